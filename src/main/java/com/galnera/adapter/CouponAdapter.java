/*
 * Binds coupons into rows whose background, amount, usage condition and validity dates come from a
 * Coupon. The face value, an integer string, picks one of three background drawables by amount,
 * and the coupon type chooses between a direct-deduction message and a minimum-order message.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.bean.Coupon;

public class CouponAdapter extends AdapterBase<Coupon> {
	public CouponAdapter(Context context) {
		super(context);
	}
	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(com.lorrefen.life.consumer.R.layout.activity_coupon_item,null);
			mViewHolder = new ViewHolder();
			mViewHolder.lnl_bg = (LinearLayout) convertView.findViewById(com.lorrefen.life.consumer.R.id.lnl_coupon_item_bg);
			mViewHolder.tv_price = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_coupon_item_price);
			mViewHolder.tv_condition = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_coupon_item_condition);
			mViewHolder.tv_start_time = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_coupon_item_start_time);
			mViewHolder.tv_end_time = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_coupon_item_end_time);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = getItem(position);
		// Bands: below 50 takes the first drawable, 50 to 99 the second, 100 and above the third;
		// for a face value of 75 the first test fails and the second matches. Integer.valueOf
		// throws NumberFormatException if the face value is not an integer string.
		if(Integer.valueOf(coupon.getFaceValue()) < 50 ){
			mViewHolder.lnl_bg.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_projection_card_selector);
		}else if(Integer.valueOf(coupon.getFaceValue()) >= 50  && Integer.valueOf(coupon.getFaceValue()) < 100){
			mViewHolder.lnl_bg.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
		}else{
			mViewHolder.lnl_bg.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_net_refresh_newbie);
		}
		mViewHolder.tv_price.setText(coupon.getFaceValue());
		// Type 1 shows the face value as directly deductible; any other type shows the order
		// minimum from getCondition.
		if(coupon.getType() == 1){
			mViewHolder.tv_condition.setText("可直接抵用"+coupon.getFaceValue()+"元");
		}else{
			mViewHolder.tv_condition.setText("订单满"+coupon.getCondition()+"元即可以使用");
		}
		
		// A dash is appended to the start date so the two text views read as a start-end range.
		mViewHolder.tv_start_time.setText(coupon.getStartDate() + "-");
		mViewHolder.tv_end_time.setText(coupon.getEndDate());
		return convertView;
	}
	private class ViewHolder{
		LinearLayout lnl_bg;
		TextView tv_price;
		TextView tv_condition;
		TextView tv_start_time;
		TextView tv_end_time;
	}
}
