package com.elvinex.utils;

import android.util.Log;

/**
 * Debug logging: app flow, a second detail channel, and network traffic.
 */
public class LogUtil {

	public static void showLog(String msg) {
		Log.d("colorful", msg);
	}

	public static void showLog2(String msg) {
		Log.d("colorful2", msg);
	}

	public static void showNet(String msg) {
		Log.d("colorful_net", msg);
	}
}
