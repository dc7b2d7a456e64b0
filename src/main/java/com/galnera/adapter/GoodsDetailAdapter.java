/*
 * Inflates activity_goods_detail_item rows for Goods items using its own inflater created from the
 * constructor's context.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnera.bean.Goods;
import com.lorrefen.life.consumer.R;

public class GoodsDetailAdapter extends AdapterBase<Goods>{
	/**
	 * This private field hides any same-named inflater inherited from AdapterBase, so getViews in
	 * this class uses the one built in the constructor.
	 */
	private LayoutInflater mInflater = null;
	public GoodsDetailAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent){
		
		ViewHolder mGoodsDetailAdapterHolder = null;
		// A row is inflated only when none is offered for reuse; otherwise the passed view is
		// returned as it is.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.activity_goods_detail_item, null);
			mGoodsDetailAdapterHolder = new ViewHolder();
		}else{
			mGoodsDetailAdapterHolder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	
	class ViewHolder {
		ImageView mIaImageView;
	}

}
