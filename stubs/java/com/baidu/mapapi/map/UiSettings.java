/*
 * Stand-in for the Baidu map SDK's UiSettings: holds whether zoom gestures are on.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	public boolean zoomGesturesEnabled = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
