/*
 * Order request for one shop, filled field by field before it is posted: every field has a setter
 * and none has a getter. The goods are the same ShopCartGoods lines the cart holds, and the user's
 * token is carried in the same object as the order data.
 */
package com.galnera.bean;

import java.util.List;

/**
 * One shop's part of a new order, as posted to takeOrder.
 */
public class TakeOrder {

	private String orderUserId;
	private String addressId;
	private String couponId;
	private String deliveryTime;
	private String from;
	private String inviteCode;
	private String payChannel;
	private String remark;
	private String score;
	/**
	 * The only int field; score and all the other values are strings.
	 */
	private int isWait;
	private String token;
	private List<ShopCartGoods> goodsList;

	public void setOrderUserId(String orderUserId) {
		this.orderUserId = orderUserId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setIsWait(int isWait) {
		this.isWait = isWait;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Keeps the caller's list by reference, so later edits to that list also appear in this order.
	 */
	public void setGoodsList(List<ShopCartGoods> goodsList) {
		this.goodsList = goodsList;
	}
}
