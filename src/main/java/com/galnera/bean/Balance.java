package com.galnera.bean;

/**
 * A money or points record.
 */
public class Balance {

	private String addTime;
	private String source;
	private String totAmount;

	public String getAddTime() {
		return addTime;
	}

	public String getSource() {
		return source;
	}

	public String getTotAmount() {
		return totAmount;
	}
}
