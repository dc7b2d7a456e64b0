/*
 * Stores the version name and version code as strings in the "area_pref" store. Each getter
 * returns an empty string when nothing has been saved.
 */
package com.galnera.db;

/**
 *版本号码缓存
 */
public class AreaCache extends ColorfulCache {
	private static final String AREA_PREF = "area_pref";
	private static final String VERSION_NAME = "version_name";
	private static final String VERSION_CODE = "version_code";

	public AreaCache() {
		super(AREA_PREF);
	}

	public String getVersionCode() {
		return getStringByKey(VERSION_CODE, "");
	}

	public void setVersionCode(String versionCode) {
		saveStringValue(VERSION_CODE, versionCode);
	}

	public String getVersionName() {
		return getStringByKey(VERSION_NAME, "");
	}

	public void setVersionName(String versionName) {
		saveStringValue(VERSION_NAME, versionName);
	}

}
