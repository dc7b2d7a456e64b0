package com.galnera.bean;

/**
 * A goods of an order to comment on; type 1 marks it selected.
 */
public class GoodsByOrder {

	private String id;
	private String name;
	private String price;
	private String amount;
	private String imgUrl;
	private int type;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
