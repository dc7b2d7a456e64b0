package com.galnera.bean;

/**
 * A coupon; type 1 takes faceValue off directly, others need an order of at least condition.
 */
public class Coupon {

	private String id;
	private String faceValue;
	private String condition;
	private int type;
	private String startDate;
	private String endDate;

	public String getId() {
		return id;
	}

	public String getFaceValue() {
		return faceValue;
	}

	public String getCondition() {
		return condition;
	}

	public int getType() {
		return type;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
