/*
 * Lists City entries in a plain BaseAdapter backed by the list given to the constructor, with
 * positions as item ids. Each row is a horizontal LinearLayout built in code holding the city name
 * and a hidden code text.
 */
package com.galnera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.bean.City;

import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {
	private List<City> myList;
	private Context context;

	public SelectAddressAdapter(Context context, List<City> myList) {
		super();
		this.context = context;
		this.myList = myList;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 动态创建ListView组件
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new row view rather than reusing one.
		return new MyAdapterView(context, myList.get(position));
	}

	/**
	 * 动态创建自己的ListView组件
	 */
	class MyAdapterView extends LinearLayout {

		public final static String LOG_TAG = "MyAdapterView";

		public MyAdapterView(Context context, City cityNew) {
			super(context);
			this.setOrientation(HORIZONTAL);
			// Each text gets a fixed width of 200 pixels, wrap-content height and 6-pixel margins
			// on all sides.
			LayoutParams params = new LayoutParams(200,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(6, 6, 6, 6);
			TextView name = new TextView(context);
			name.setText(cityNew.getName());
			this.addView(name, params);

			LayoutParams params2 = new LayoutParams(200,
					LayoutParams.WRAP_CONTENT);
			params2.setMargins(6, 6, 6, 6);
			TextView pcode = new TextView(context);
			pcode.setText(cityNew.getCode());
			this.addView(pcode, params2);
			// The code view is added to the layout but set to GONE, so it takes no space and only
			// the name is visible.
			pcode.setVisibility(View.GONE);
		}

	}

}
