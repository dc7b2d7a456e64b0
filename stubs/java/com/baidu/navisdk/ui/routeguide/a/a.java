/*
 * Stand-in for the Baidu navigation SDK's obfuscated class routeguide.a.a: keeps the state code the
 * route guide's sub-views set through b().b(int) (u sets 4 when its pick-point view shows, 3 when it
 * hides), for the host to read.
 */
package com.baidu.navisdk.ui.routeguide.a;

public class a {

	private static final a instance = new a();
	public int state;

	public static a b() {
		return instance;
	}

	public void b(int state) {
		this.state = state;
	}
}
