/*
 * Keeps a single boolean login flag in the "login_pref" store. It reads false until something
 * saves true.
 */
package com.galnera.db;

/**
 * 登录状态缓存
 */
public class LoginCache extends ColorfulCache {
	private static final String LOGIN_PREF = "login_pref";
	private static final String LOGIN = "login";

	public LoginCache() {
		super(LOGIN_PREF);
	}

	public boolean getLoginStateCache() {
		return getBooleanByKey(LOGIN, false);
	}

	public void setLoginStateCache(boolean isLogin) {
		saveBooleanValue(LOGIN, isLogin);
	}
}
