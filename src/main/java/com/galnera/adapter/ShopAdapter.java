/*
 * Lists shops from JSON objects, showing each shop's name and a logo loaded by a background task.
 * The constructor reads only the bounds of a placeholder drawable to learn its width and height,
 * and each bind passes those sizes with the logo URL to a LoadImageTask after showing the
 * placeholder. setDataList swaps the backing list, which getCount, getItem and getView read on
 * every call.
 */
package com.galnera.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.https.LoadImageTask;

import java.util.List;

import org.json.JSONObject;

public class ShopAdapter extends BaseAdapter {
	private Activity context;
	private List<JSONObject> dataList = null;
	private LayoutInflater layoutInflater = null;
	private int destHeight;// 配图高
	private int destWidth;// 配图宽

	public ShopAdapter(Activity context, List<JSONObject> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.layoutInflater = LayoutInflater.from(context);
		// 获得原始位图尺寸
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeResource fill outWidth and outHeight without allocating
		// the bitmap, so only the placeholder's size is taken.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nsdk_drawable_rg_ic_car3d, opts);
		destHeight = opts.outHeight;
		destWidth = opts.outWidth;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					com.lorrefen.life.consumer.R.layout.adapter_shop_item, null);
			holder.logoView = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.iv_logo);
			holder.nameView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_name);
			convertView.setTag(holder);
		}
		JSONObject obj = dataList.get(position);
		holder.nameView.setText(obj.optString("shopName"));
		String logo = obj.optString("logo");
		// A recycled row drops the load and the logo of the shop it showed before.
		if (holder.loadImageTask != null) {
			holder.loadImageTask.cancel(false);
		}
		// The placeholder is shown first so the row never shows an old logo while the new one
		// loads, and it stays when no logo is given.
		holder.logoView.setImageResource(R.drawable.nsdk_drawable_rg_ic_car3d);
		// Only a non-empty logo starts a task; the target width and height are passed as strings
		// ahead of the URL.
		if (logo.length() > 0) {
			holder.loadImageTask = new LoadImageTask(context, holder.logoView);
			holder.loadImageTask.execute(String.valueOf(destWidth),
					String.valueOf(destHeight), logo);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView logoView;
		TextView nameView;
		LoadImageTask loadImageTask;
	}

	/**
	 * Replaces the backing list reference; nothing here notifies the list view of the change.
	 */
	public void setDataList(List<JSONObject> dataList) {
		this.dataList = dataList;
	}

}
