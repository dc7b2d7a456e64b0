/*
 * Stand-in for the Baidu navigation SDK's obfuscated class subview.v: the click listener of u's back
 * button, which runs u's back action.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

class v implements View.OnClickListener {

	private final u a;

	v(u view) {
		a = view;
	}

	public void onClick(View view) {
		a.f();
	}
}
