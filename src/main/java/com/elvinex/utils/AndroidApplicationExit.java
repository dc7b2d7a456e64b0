package com.elvinex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens opened so far; exit() finishes them all.
 */
public class AndroidApplicationExit {

	private static AndroidApplicationExit instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AndroidApplicationExit getInstance() {
		if (instance == null) {
			instance = new AndroidApplicationExit();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
