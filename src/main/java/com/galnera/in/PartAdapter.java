/*
 * Adapter that hands each row's view building and clickability to the ListItems at that position,
 * passing along the context, the recycled view and one shared inflater. Positions double as item
 * ids.
 */
package com.galnera.in;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The category popup's list: each ListItems builds its own row.
 */
public class PartAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ListItems> mItems;

	public PartAdapter(Context context, List<ListItems> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ListItems getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A false here disables the row, so the list gives it no click or selection highlight.
		return mItems.get(position).isClickable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getViewTypeCount is not overridden, so there is one view type and the convertView passed
		// on may have been built by a different ListItems.
		return mItems.get(position).getView(mContext, convertView, mInflater);
	}
}
