/*
 * A first-level category row for the category list. It inflates a new category_one view, shows the
 * label's name and picks a background from the label's color index. A tap posts a SEND_CATEGORY1
 * message carrying the OneCategory to the ColorfulHandler from ColorfulManager.
 */
package com.galnera.in;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.base.ColorfulHandler;
import com.galnera.base.ColorfulManager;
import com.galnera.config.Constants;
import com.lorrefen.life.consumer.R;

public class LabelItem implements ListItems {
	
	private OneCategory mLabel = null;
	private Context context = null;
	public LabelItem(Context context,OneCategory label) {
		mLabel = label;
		// Stored, but getView's parameter of the same name shadows it, so colors are resolved with
		// the caller's context.
		this.context = context;
	}
	
	@Override
	public int getLayout() {
		return R.layout.category_one;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public View getView(Context context, View convertView, LayoutInflater inflater) {
		View v = inflater.inflate(getLayout(), null);
		TextView title = (TextView) v.findViewById(R.id.tv_label);
		RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.rl_label);
		bg.setBackgroundColor(Color.WHITE);
		title.setText(mLabel.getmCategory().getName());
		
		// Indices 0 to 3 map to bg_blue_01 to bg_blue_04. Any other value, such as 7 or -1, falls
		// back to bg_blue_01.
		if(mLabel.getColor() == 0){
			bg.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_01));
		}else if(mLabel.getColor() == 1){
			bg.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_02));
		}
		else if(mLabel.getColor() == 2){
			bg.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_03));
		}
		else if(mLabel.getColor() == 3){
			bg.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_04));
		}else{
			bg.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_01));
		}
		bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// SEND_CATEGORY1 carries a OneCategory in obj, which keeps it apart from the
				// second-level rows' SEND_CATEGORY.
				Message msg = new Message();
				msg.obj = mLabel;
				msg.what = Constants.SEND_CATEGORY1;
				ColorfulManager.getBean(ColorfulHandler.class).sendMessage(msg);
			}
		});
		return v;
	}

}
