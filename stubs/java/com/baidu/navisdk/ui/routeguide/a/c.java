/*
 * Stand-in for the Baidu navigation SDK's obfuscated class routeguide.a.c: what u's back action calls
 * to leave picking a point: l() drops the pending pick (the point-select node comes from nowhere
 * again), m() ends the pick mode (RGCacheStatus.sPickPointType back to 0).
 */
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;

public class c {

	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	public void l() {
		b.model().getPointSelectNode().setFrom(0);
	}

	public void m() {
		RGCacheStatus.sPickPointType = 0;
	}
}
