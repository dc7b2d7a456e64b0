/*
 * One goods line inside an order: name, price, num and image URL, all strings with getters only.
 */
package com.galnera.bean;

/**
 * A goods line of an order.
 */
public class OrderGoodsList {

	private String name;
	private String price;
	private String num;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
