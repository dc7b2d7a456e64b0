/*
 * One row of an order list, held entirely as strings: ids, image URL, gname, order time and
 * number, total amount, transport message, state and the ordering user's id. There are no setters
 * or constructor arguments, so code outside the class cannot assign these fields directly.
 */
package com.galnera.bean;

/**
 * A row of the order list.
 */
public class Order {

	private String id;
	private String imgUrl;
	private String gname;
	private String orderTime;
	private String orderNo;
	private String totAmount;
	private String transportMsg;
	/**
	 * Kept as a String here, while OrderDetail keeps its state as an int.
	 */
	private String state;
	private String orderUserId;

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getGname() {
		return gname;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTotAmount() {
		return totAmount;
	}

	public String getTransportMsg() {
		return transportMsg;
	}

	public String getState() {
		return state;
	}

	public String getOrderUserId() {
		return orderUserId;
	}
}
