/*
 * Stand-in for the Baidu navigation SDK's JarUtils, which reaches the SDK's own resources: here they
 * are the app's (com.baidu.navisdk.R is generated from the app's res), so inflate uses the
 * activity's inflater and getResources() gives the app's resources once something was inflated.
 */
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {

	private static Resources resources;

	public static View inflate(Activity activity, int id, ViewGroup root) {
		resources = activity.getApplicationContext().getResources();
		return activity.getLayoutInflater().inflate(id, root);
	}

	public static Resources getResources() {
		return resources;
	}
}
