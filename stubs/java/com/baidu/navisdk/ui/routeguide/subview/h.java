/*
 * Stand-in for the Baidu navigation SDK's obfuscated class subview.h, the base of its route-guide
 * sub-views (u extends it): it keeps the host's listener and whether the sub-view is shown; d()
 * shows it and e() hides it.
 */
package com.baidu.navisdk.ui.routeguide.subview;

public class h {

	protected b a_4;
	public boolean shown;

	protected void d() {
		shown = true;
	}

	protected void e() {
		shown = false;
	}
}
