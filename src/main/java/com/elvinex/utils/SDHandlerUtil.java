package com.elvinex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from any thread.
 */
public class SDHandlerUtil {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void runOnUiThread(Runnable runnable) {
		MAIN.post(runnable);
	}
}
