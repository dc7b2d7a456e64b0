package com.galnera.bean;

/**
 * One step of an order's delivery.
 */
public class LogisticsInfo {

	private String tip;
	private String addTime;
	private String trackNo;

	public String getTip() {
		return tip;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getTrackNo() {
		return trackNo;
	}
}
