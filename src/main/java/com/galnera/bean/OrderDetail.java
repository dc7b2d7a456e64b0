/*
 * Full view of one order: header values such as state, pay channel, total amount and times, plus
 * its list of OrderGoodsList lines and one OrderAddress. Only getters exist, and they hand back
 * the held list and address themselves.
 */
package com.galnera.bean;

import java.util.List;

/**
 * An order with its goods and address.
 */
public class OrderDetail {

	private String orderNo;
	/**
	 * An int here, unlike Order.getState, which returns a String.
	 */
	private int state;
	private String payChannel;
	private String totAmount;
	private String orderTime;
	private String deliveryTime;
	/**
	 * An int flag; TakeOrder.setIsWait takes the same int type when an order is placed.
	 */
	private int isWait;
	private String remark;
	private List<OrderGoodsList> goodsList;
	private OrderAddress address;

	public String getOrderNo() {
		return orderNo;
	}

	public int getState() {
		return state;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getTotAmount() {
		return totAmount;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public int getIsWait() {
		return isWait;
	}

	public String getRemark() {
		return remark;
	}

	public List<OrderGoodsList> getGoodsList() {
		return goodsList;
	}

	public OrderAddress getAddress() {
		return address;
	}
}
