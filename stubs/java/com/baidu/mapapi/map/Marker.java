/*
 * Stand-in for the Baidu map SDK's Marker: an overlay at a position with an icon; setIcon swaps the
 * icon it holds.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	public BitmapDescriptor icon;
	public final boolean draggable;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable, Bundle extraInfo) {
		super(zIndex, extraInfo);
		this.position = position;
		this.icon = icon;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
