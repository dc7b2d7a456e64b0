/*
 * Shows the results of a Baidu map search as rows that give each PoiInfo's name and address.
 * getView inflates adapter_search_poi only when no recycled view is passed in. Otherwise it reuses
 * the ViewHolder stored as that view's tag.
 */
package com.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lorrefen.life.consumer.R;

import java.util.List;

public class SearchPoiAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater = null;
	private List<PoiInfo> poiList = null;
	
	public SearchPoiAdapter(Context context, List<PoiInfo> poiList) {
		this.poiList = poiList;
		layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public Object getItem(int pos) {
		return poiList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		
		ViewHolder holder = null;
		// A recycled view always carries a ViewHolder, because the inflate branch below sets one
		// as its tag.
		if(view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.adapter_search_poi, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.addrView = (TextView) view.findViewById(R.id.tv_addr);
			view.setTag(holder);
		}
		
		PoiInfo poi = poiList.get(pos);
		holder.nameView.setText(poi.name);
		holder.addrView.setText(poi.address);
		return view;
	}
	
	/**
	 * Only swaps the list reference; the list view redraws once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setPoiList(List<PoiInfo> poiList) {
		this.poiList = poiList;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView addrView;
	}

}
