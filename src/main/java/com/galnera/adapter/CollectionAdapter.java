/*
 * Fills collection rows with a product's name, price, weight in kilograms, image, collect time and
 * comment count, plus a selectable icon on each row. The icon's selected state mirrors the bean's
 * type field, where 1 means selected, so toggling it writes back to the Collection and the choice
 * survives row recycling. The isHide flag set by hideSelect decides only the icon's visibility at
 * bind time.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.bean.Collection;

public class CollectionAdapter extends AdapterBase<Collection> {
	private boolean isHide = false;

	public CollectionAdapter(Context context){
		super(context);
	}
	/**
	 * When true, rows bound after this call get an invisible select icon; when false, a visible one.
	 */
	public void hideSelect(boolean isHide){
		this.isHide = isHide;
	}
	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(com.lorrefen.life.consumer.R.layout.activity_collection_item, null);
			holder = new ViewHolder();
			holder.scoreNum = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_lv_merchant_list_tv_user_score);
			holder.goodsName = (TextView) convertView.findViewById(com.baidu.wallet.R.id.goods_name);
			holder.goodsPrice = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.goods_price);
			holder.goodsNumber = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.goods_number);
			holder.collectSelect = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.iv_col_select);
			holder.goodsIcon = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.goods_icon);
			holder.indentTime = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.indent_time);
			holder.mrBar = (RatingBar) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_lv_collection_list_rb_rating_star);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Collection mCollection = getItem(position);
		holder.goodsName.setText(mCollection.getName());
		// The price text is the escaped prefix character, the price, then a slash, so a price of
		// 12 ends in 12/.
		holder.goodsPrice.setText("\uFFE5" + mCollection.getPrice()+"/");
		// Weight is divided by 1000 as a float and suffixed with kg, so a weight of 2500 reads
		// 2.5kg.
		holder.goodsNumber.setText(Float.valueOf(mCollection.getWeight())/1000 +"kg");
		imageLoader.displayImage(mCollection.getImgUrl(), holder.goodsIcon, options);
		holder.indentTime.setText(mCollection.getCollectTime());
		holder.mrBar.setRating(0.6f);
		holder.scoreNum.setText("评论" + mCollection.getAmount());
		if(isHide){
			holder.collectSelect.setVisibility(View.INVISIBLE);
		}else{
			holder.collectSelect.setVisibility(View.VISIBLE);
		}
		// Selection is read from the bean rather than the view, because a recycled row still
		// carries the selected state of whatever item it showed before.
		if(mCollection.getType() == 1){
			holder.collectSelect.setSelected(true);
		}else{
			holder.collectSelect.setSelected(false);
		}
		// The listener is replaced on every bind and captures this item and holder, so a click
		// always updates the item the row currently shows.
		final ViewHolder clickHolder = holder;
		holder.collectSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips the icon and the type field together, keeping them in step;
				// type is only ever set to 0 or 1 here.
				if(clickHolder.collectSelect.isSelected()){
					mCollection.setType(0);
					clickHolder.collectSelect.setSelected(false);
				}else{
					mCollection.setType(1);
					clickHolder.collectSelect.setSelected(true);
				}
			}
		});
		return convertView;
	}
	private class ViewHolder{
		TextView goodsName;
		TextView goodsPrice;
		TextView goodsNumber;
		RatingBar mrBar;
		TextView scoreNum;
		ImageView collectSelect;
		ImageView goodsIcon;
		TextView indentTime;
	}
}
