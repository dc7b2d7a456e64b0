/*
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, with its z-index and the
 * extra Bundle its options carried.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	public final int zIndex;
	private final Bundle extraInfo;

	Overlay(int zIndex, Bundle extraInfo) {
		this.zIndex = zIndex;
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
