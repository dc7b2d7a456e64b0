/*
 * Binds each Balance record into an inflated item_balance row showing its add time, source and
 * total amount. Rows come from the inflater that AdapterBase supplies, and a ViewHolder stored in
 * the row's tag lets a recycled row skip the findViewById lookups.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnera.bean.Balance;
import com.lorrefen.life.consumer.R;

public class BalanceAdapter extends AdapterBase<Balance>{

	public BalanceAdapter(Context context){
		super(context);
	}
	
	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated and its holder attached only when there is no view to reuse;
		// otherwise the holder saved at the earlier inflation is read back from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_balance, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.item_balance_tv_time);
			mViewHolder.tv_explain = (TextView) convertView.findViewById(R.id.item_balance_tv_explain);
			mViewHolder.tv_money = (TextView) convertView.findViewById(R.id.item_balance_tv_money);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Balance balance = getItem(position);
		mViewHolder.tv_time.setText(balance.getAddTime());
		mViewHolder.tv_explain.setText(balance.getSource());
		mViewHolder.tv_money.setText(balance.getTotAmount());
		return convertView;
	}
	private class ViewHolder{
		TextView tv_time;
		TextView tv_explain;
		TextView tv_money;
	}
}
