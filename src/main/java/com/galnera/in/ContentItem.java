/*
 * A second-level category row for the category list. It inflates a new category_two view on every
 * call, ignoring convertView, and shows the category name. A tap on the row posts a SEND_CATEGORY
 * message carrying its TwoCategory to the ColorfulHandler that ColorfulManager returns.
 * isClickable returns false even though the row handles its own click.
 */
package com.galnera.in;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnera.base.ColorfulHandler;
import com.galnera.base.ColorfulManager;
import com.galnera.config.Constants;
import com.lorrefen.life.consumer.R;

public class ContentItem implements ListItems {
	/**
	 * The constructor always replaces this default, so a null argument leaves getView to throw
	 * NullPointerException at getmCategory.
	 */
	private TwoCategory category = new TwoCategory();
	
	

	
	public ContentItem(TwoCategory category) {
		super();
		this.category = category;
	}

	@Override
	public int getLayout() {
		return R.layout.category_two;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(Context context, View convertView, LayoutInflater inflater) {
			// With a null root, layout parameters on the XML root element are not applied.
			View v = inflater.inflate(getLayout(), null);
			TextView title = (TextView) v.findViewById(R.id.tv_content);
			title.setText(category.getmCategory().getName());
			v.findViewById(R.id.rl_category_two).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// SEND_CATEGORY carries a TwoCategory in obj, which the handler must cast to
					// match.
					Message msg = new Message();
					msg.obj = category;
					msg.what = Constants.SEND_CATEGORY;
					ColorfulManager.getBean(ColorfulHandler.class).sendMessage(msg);
				}
			});
			
			return v;
	}

}
