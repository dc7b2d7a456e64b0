/*
 * Keeps the current UserInfo as one JSON string under a single key in the "userinfo_pref" store
 * inherited from ColorfulCache. Writing serializes with JsonUtil and reading parses with Gson, so
 * the two must produce and accept the same field layout.
 */
package com.galnera.db;

import com.galnera.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvinex.utils.JsonUtil;

import java.lang.reflect.Type;

public class UserInfoCache extends ColorfulCache {

	private static final String USERINFO_PREF  = "userinfo_pref";
	private static final String USERINFO = "userinfo";
	public UserInfoCache() {
		super(USERINFO_PREF);
	}

	public UserInfo getUserInfoCache() {
		UserInfo mResInfo = null;
		// A null default means a missing key skips parsing and returns null.
		String mJsonStr = this.getStringByKey(USERINFO, null);
		if (mJsonStr != null) {
			Type type = new TypeToken<UserInfo>() {}.getType();
			Gson gson = new GsonBuilder().create();  //转化器
			mResInfo = gson.fromJson(mJsonStr, type);  //json字符串转化成实体类
		}
	
		return mResInfo;
	}

	public void setUserInfoCache(UserInfo mUserInfo) {
		try {
			if(mUserInfo == null) {
				saveStringValue(USERINFO, null);
			}else{
				String  mJsonStr = JsonUtil.toStringFromEntity(mUserInfo);
				saveStringValue(USERINFO, mJsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
