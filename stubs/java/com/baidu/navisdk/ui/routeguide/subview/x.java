/*
 * Stand-in for the Baidu navigation SDK's obfuscated class subview.x: u's map observer, which hands a
 * single tap on the map to u.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class x implements BNMapObserver {

	private final u a;

	x(u view) {
		a = view;
	}

	public void update(int event, Object arg) {
		if (event == EVENT_SINGLE_TAP) {
			u.access$3300(a, (MotionEvent) arg);
		}
	}
}
