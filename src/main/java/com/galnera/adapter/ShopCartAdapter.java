/*
 * Binds each ShopCartGoods item to a cart row and lets the row edit that item in place. getViews
 * inflates my_shop_car_item only for a new row and caches its child views in a ViewHolder kept as
 * the view's tag, so recycled rows reuse the holder. Each bind fills in the name, price, quantity
 * and line total, loads the image, and attaches fresh click listeners that change the bound item's
 * amount or type. Amount changes call notifyDataSetChanged so the list rebinds and shows the new
 * values, while a selection change only flips the icon.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.bean.ShopCartGoods;
import com.lorrefen.life.consumer.R;

public class ShopCartAdapter extends AdapterBase<ShopCartGoods> {

	public ShopCartAdapter(Context context) {
		super(context);

	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_shop_car_item, null);
			holder = new ViewHolder();
			holder.shopCartSelect = (ImageView) convertView
					.findViewById(R.id.iv_shop_cart_select);
			holder.goodsIcon = (ImageView) convertView
					.findViewById(R.id.goods_icon);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_time);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goodsNumber = (TextView) convertView
					.findViewById(R.id.goods_number);
			holder.goodsNumberCount = (TextView) convertView
					.findViewById(R.id.goods_number_count);
			holder.shopCartNum = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_num);
			holder.shopCartDesc = (ImageView) convertView
					.findViewById(R.id.iv_shop_cart_desc);
			holder.ivShopCartAdd = (ImageView) convertView
					.findViewById(R.id.iv_shop_cart_add);
			holder.goodsIcon = (ImageView) convertView
					.findViewById(R.id.goods_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listeners below can capture this row's item, and they change
		// that list element directly.
		final ShopCartGoods mShopCart = getItem(position);

		holder.goodsName.setText(mShopCart.getName());
		holder.goodsPrice.setText("￥" + mShopCart.getPrice());
		holder.goodsNumber.setText("数量：" + mShopCart.getAmount());
		// The line total is price times amount as a float, so price "12.5" and amount "3" give
		// "37.5". A non-numeric price or amount throws NumberFormatException here.
		holder.goodsNumberCount.setText(""
				+ Float.parseFloat(mShopCart.getPrice())
				* Integer.parseInt(mShopCart.getAmount()));
		holder.shopCartNum.setText(mShopCart.getAmount());
		imageLoader.displayImage(mShopCart.getImgUrl(), holder.goodsIcon,
				options);

		holder.ivShopCartAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read back from the row's text, which this bind set from the item's
				// amount. The new value appears in that text only after notifyDataSetChanged
				// rebinds the row.
				int addNum = Integer.parseInt(holder.shopCartNum.getText().toString());
				++addNum;
				mShopCart.setAmount(addNum + "");
				notifyDataSetChanged();
			}
		});
		holder.shopCartDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int descNum = Integer.parseInt(holder.shopCartNum.getText().toString());
				--descNum;
				// The decrement is applied only when the result stays at least 1, so tapping minus
				// at 1 changes nothing.
				if (descNum >= 1) {
					holder.shopCartNum.setText(descNum + "");
					mShopCart.setAmount(descNum + "");
					notifyDataSetChanged();
				}

			}
		});

		// A bound row shows selected exactly when its goods' type is 1.
		holder.shopCartSelect.setSelected(mShopCart.getType() == 1);
		holder.shopCartSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The item's type and the icon's selected state stay in step: selected means type
				// 1 and cleared means type 0.
				if (holder.shopCartSelect.isSelected()) {
					mShopCart.setType(0);
					holder.shopCartSelect.setSelected(false);

				} else {
					mShopCart.setType(1);

					holder.shopCartSelect.setSelected(true);

				}
			}
		});

		return convertView;

	}

	/**
	 * Created once per inflated row and kept in the row's tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	private class ViewHolder {
		ImageView shopCartSelect;
		ImageView goodsIcon;
		TextView time;
		TextView goodsName;
		TextView goodsPrice;
		TextView goodsNumber;
		TextView goodsNumberCount;
		TextView shopCartNum;
		ImageView shopCartDesc;
		ImageView ivShopCartAdd;

	}

}
