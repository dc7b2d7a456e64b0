/*
 * Lists an order's goods for commenting, showing name, price, amount and image, each with a select
 * icon. The icon's selected state is stored in the GoodsByOrder type field, 1 for selected and any
 * other value for not, and clicks toggle both the field and the icon so the choice persists when
 * rows are recycled.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.bean.GoodsByOrder;

public class CommentGoodsAdapter extends AdapterBase<GoodsByOrder>{

	public CommentGoodsAdapter(Context context){
		super(context);
	}
	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(com.lorrefen.life.consumer.R.layout.activity_comment_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.iv_comment_goods = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.iv_comment_goods);
			mViewHolder.iv_comment_select = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.iv_comment_select);
			mViewHolder.tv_comment_name = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_comment_name);
			mViewHolder.tv_comment_goods_price = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_comment_goods_price);
			mViewHolder.tv_comment_scount = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_comment_scount);
			mViewHolder.goods_number_count = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.goods_number_count);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final GoodsByOrder goods = getItem(position);
		mViewHolder.tv_comment_name.setText(goods.getName());
		mViewHolder.tv_comment_goods_price.setText(goods.getPrice());
		mViewHolder.tv_comment_scount.setText(goods.getAmount());
		imageLoader.displayImage(goods.getImgUrl(), mViewHolder.iv_comment_goods, options);
		// State is restored from the bean on each bind; without this a reused row would show the
		// previous item's selection.
		if(goods.getType() == 1){
			mViewHolder.iv_comment_select.setSelected(true);
		}else{
			mViewHolder.iv_comment_select.setSelected(false);
		}
		// A final copy of the holder lets the click listener reach this row's icon; the listener
		// is reset on each bind so it points at the current goods item.
		final ViewHolder clickHolder = mViewHolder;
		mViewHolder.iv_comment_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon's current state, not the bean, decides which way the click flips; the
				// two agree because the bind step synced them.
				if(clickHolder.iv_comment_select.isSelected()){
					goods.setType(0);
					clickHolder.iv_comment_select.setSelected(false);
				}else{
					goods.setType(1);
					clickHolder.iv_comment_select.setSelected(true);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder{
		ImageView iv_comment_goods;
		ImageView iv_comment_select;
		TextView tv_comment_name;
		TextView tv_comment_goods_price;
		TextView tv_comment_scount;
		TextView goods_number_count;
	}
}
