/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an image for the map, kept as the drawable
 * resource id or the View it was made from (nothing is rendered); recycle() marks it released.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	public final int resourceId;
	public final View view;
	public boolean recycled;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public void recycle() {
		recycled = true;
	}
}
