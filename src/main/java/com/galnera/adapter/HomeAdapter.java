/*
 * Shows home-screen categories as rows of an image and a name, and turns a tap on a row into
 * navigation. The click handler routes by category name: one fixed name opens JoinUsActivity,
 * another opens MainActivity when a cached user exists or LoginActivity otherwise, and every other
 * category opens GoodsListActivity with its id.
 */
package com.galnera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.activity.MainActivity;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Category;
import com.galnera.db.UserInfoCache;
import com.galnera.ui.GoodsListActivity;
import com.galnera.ui.JoinUsActivity;
import com.galnera.ui.LoginActivity;
import com.elvinex.utils.LogUtil;
import com.lorrefen.life.consumer.R;

public class HomeAdapter extends AdapterBase<Category> {
	/**
	 * Kept so the click listener can start activities from it.
	 */
	private Context context;
	public HomeAdapter(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	public long getItemId(int position) {
		
		// Ids are row positions, so they change whenever the list contents shift.
		return position;
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		if(position == this.getCount()-2){
			LogUtil.showLog("最后一条");
		}
		
		if(position==1){
			LogUtil.showLog("第一条");
		}
		ViewHolder mViewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_home_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.servicePicture = (ImageView) convertView
					.findViewById(R.id.lv_home_item);
			mViewHolder.txt = (TextView) convertView
					.findViewById(R.id.tv_home_item_txt);
			mViewHolder.llMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final Category mHome = getItem(position);
		mViewHolder.txt.setText(mHome.getName());
		imageLoader.displayImage(mHome.getImgUrl(),
				mViewHolder.servicePicture, options);
		
		
		// The listener is attached on each bind and captures this row's Category, so a recycled
		// row navigates for the item it now shows.
		mViewHolder.llMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				if("加盟我们".equals(mHome.getName())){
					intent.setClass(context, JoinUsActivity.class);
				}else if("上门洗车".equals(mHome.getName())){
					// Login state is judged only by whether the user info held by the
					// UserInfoCache bean from ColorfulManager is non-null.
					if(ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache()!=null){
						intent.setClass(context, MainActivity.class);
					}else{
						intent.setClass(context, LoginActivity.class);
					}
				}else{
					// GoodsListActivity receives the category id and an empty data extra.
					intent.putExtra("categoryId", mHome.getId());
					intent.putExtra("data", "");
					intent.setClass(context, GoodsListActivity.class);
				}
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	private class ViewHolder {
		ImageView servicePicture;
		TextView txt;
		LinearLayout llMain;

	}

}
