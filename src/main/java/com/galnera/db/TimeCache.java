/*
 * Keeps an SMS rest time as an int that defaults to 0, and an SMS time as a string that defaults
 * to empty, in the "time_pref" store. Each setter overwrites its own key.
 */
package com.galnera.db;

/**
 * 时间缓存
 */
public class TimeCache extends ColorfulCache {

	private static final String SMS_TIME_PREF = "time_pref";
	private static final String SMS_REST_TIME = "rest_time";
	private static final String SMS_TIME = "time";

	public TimeCache() {
		super(SMS_TIME_PREF);
	}

	public int getSmsRestTimeCache() {
		return getIntByKey(SMS_REST_TIME, 0);
	}

	public void setSmsRestTimeCache(int time) {
		saveIntValue(SMS_REST_TIME, time);
	}

	public String getSmsTimeCache() {
		return getStringByKey(SMS_TIME, "");
	}

	public void setSmsTimeCache(String time) {
		saveStringValue(SMS_TIME, time);
	}
}
