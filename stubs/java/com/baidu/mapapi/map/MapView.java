/*
 * Stand-in for the Baidu map SDK's MapView: a FrameLayout that layouts can hold, drawing no map. It
 * owns one BaiduMap, which keeps the map's state; resumed tells whether it is between onResume and
 * onPause, and onDestroy clears the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	public boolean resumed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		map.clear();
	}
}
