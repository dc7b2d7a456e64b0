/*
 * Holds the application context, taken from ColorfulApplication.instance when the object is
 * constructed.
 */
package com.galnera.base;

import android.content.Context;

public class NotifyManager {
	private Context mContext = ColorfulApplication.instance;
	 
}
