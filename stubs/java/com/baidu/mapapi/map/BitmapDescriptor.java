/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an image for the map, kept as the drawable
 * resource id or the View it was made from (nothing is rendered); recycle() has nothing to release.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	public final int resourceId;
	public final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public void recycle() {
	}
}
