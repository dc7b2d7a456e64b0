package com.galnera.bean;

/**
 * A released version of the app or of the area database; isforce "0" means the update is optional.
 */
public class VersionInfo {

	private String appType;
	private String description;
	private String isforce;
	private String url;
	private String versionCode;
	private String versionName;

	public String getAppType() {
		return appType;
	}

	public String getDescription() {
		return description;
	}

	public String getIsforce() {
		return isforce;
	}

	public String getUrl() {
		return url;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
