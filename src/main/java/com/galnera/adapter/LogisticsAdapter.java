/*
 * Draws logistics tracking entries as a vertical timeline, each row with a tip text, a time and
 * three images: a top connector, a center marker and a bottom connector. Row position decides
 * which connectors show and which marker is highlighted, and the constructor's mySize tells the
 * adapter which position is last.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.bean.LogisticsInfo;
import com.lorrefen.life.consumer.R;

public class LogisticsAdapter extends AdapterBase<LogisticsInfo> {
	/**
	 * Expected to equal the number of items; only position mySize - 1 loses its bottom connector.
	 */
	private int mySize;
	/**
	 * Hides any inflater field of the same name from AdapterBase; getViews inflates with this one.
	 */
	private LayoutInflater mInflater;

	public LogisticsAdapter(Context context,int mySize) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.mySize = mySize;
		
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder mLogisticsAdapterHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_logistics_item, null);
			mLogisticsAdapterHolder = new ViewHolder();
			mLogisticsAdapterHolder.iv_logistics_item_top = (ImageView) convertView.findViewById(R.id.iv_logistics_item_top);
			mLogisticsAdapterHolder.iv_logistics_item_center = (ImageView) convertView.findViewById(R.id.iv_logistics_item_center);
			mLogisticsAdapterHolder.iv_logistics_item_bottom = (ImageView) convertView.findViewById(R.id.iv_logistics_item_bottom);
			mLogisticsAdapterHolder.tv_logistics_content = (TextView) convertView.findViewById(R.id.tv_logistics_content);
			mLogisticsAdapterHolder.tv_logistics_time = (TextView) convertView.findViewById(R.id.tv_logistics_time);
			convertView.setTag(mLogisticsAdapterHolder);
		}else{
			mLogisticsAdapterHolder = (ViewHolder) convertView.getTag();
		}
		final LogisticsInfo mLogisticsInfo = getItem(position);
		// The first row has no line above it and gets the selected center marker. Each branch sets
		// visibility explicitly because a recycled row keeps the settings of its previous
		// position.
		if(position == 0){
			mLogisticsAdapterHolder.iv_logistics_item_top.setVisibility(View.GONE);
		}else{
			mLogisticsAdapterHolder.iv_logistics_item_top.setVisibility(View.VISIBLE);
		}
		// With mySize 3, row 0 hides the top, row 2 hides the bottom and row 1 shows both; with
		// mySize 1 the single row hides both.
		if(position == mySize -1){
			mLogisticsAdapterHolder.iv_logistics_item_bottom.setVisibility(View.GONE);
		}else{
			mLogisticsAdapterHolder.iv_logistics_item_bottom.setVisibility(View.VISIBLE);
		}
		if(position == 0){
			mLogisticsAdapterHolder.iv_logistics_item_center.setSelected(true);
		}else{
			mLogisticsAdapterHolder.iv_logistics_item_center.setSelected(false);
		}
		mLogisticsAdapterHolder.tv_logistics_content.setText(mLogisticsInfo.getTip());
		mLogisticsAdapterHolder.tv_logistics_time.setText(mLogisticsInfo.getAddTime());
		return convertView;
	}
	
	private class ViewHolder{
		ImageView iv_logistics_item_top;
		ImageView iv_logistics_item_center;
		ImageView iv_logistics_item_bottom;
		TextView tv_logistics_content;
		TextView tv_logistics_time;
	}

}
