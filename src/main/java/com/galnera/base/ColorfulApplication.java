package com.galnera.base;

import android.app.Application;
import android.content.Context;

import com.elvinex.utils.DBManager;
import com.umeng.message.IUmengRegisterCallback;

/**
 * The application: gives the caches and managers their Context and sets where local.db lives.
 */
public class ColorfulApplication extends Application {

	public static Context instance;

	/** Cleared by HomeActivity once it has taken the first location. */
	public static boolean isLoaction = true;

	/** Handed to PushAgent.enable by SplashActivity; no callback is registered. */
	public static IUmengRegisterCallback mRegisterCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DBManager.DB_PATH = getDatabasePath("local.db").getParent();
	}
}
