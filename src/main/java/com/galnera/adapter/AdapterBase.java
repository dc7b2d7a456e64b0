package com.galnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrefen.life.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Adapter over a list the caller owns: setList keeps the reference, so the caller can change the
 * list and call notifyDataSetChanged.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private List<T> mList;

	public AdapterBase(Context context) {
		mInflater = LayoutInflater.from(context);
		imageLoader = sharedImageLoader(context);
		options = displayOptions();
	}

	/** The app's image loader, set up with the default configuration on first use. */
	public static ImageLoader sharedImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		return loader;
	}

	/** How the app's images show: placeholders for an empty or failed image, cached. */
	public static DisplayImageOptions displayOptions() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				.showImageOnFail(R.drawable.nsdk_drawable_rg_ic_north2d).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViews(position, convertView, parent);
	}

	public abstract View getViews(int position, View convertView, ViewGroup parent);
}
