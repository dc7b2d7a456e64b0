package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnera.bean.Resource;
import com.lorrefen.life.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * The goods images of the detail screen's ViewFlow, one image_item per resource.
 */
public class ImageAdapter extends AdapterBase<Resource> {

	public ImageAdapter(Context context, DisplayImageOptions options, List<Resource> resources) {
		super(context);
		this.options = options;
		setList(resources);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		imageLoader.displayImage(getItem(position).getImgUrl(),
				(ImageView) convertView.findViewById(R.id.imgView), options);
		return convertView;
	}
}
