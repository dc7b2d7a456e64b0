/*
 * Stand-in for the Baidu navigation SDK's obfuscated class subview.w: the click listener of u's
 * confirm button, which hands the tapped point on to the route plan (u.h(), once a point was tapped).
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

class w implements View.OnClickListener {

	private final u a;

	w(u view) {
		a = view;
	}

	public void onClick(View view) {
		a.h();
	}
}
