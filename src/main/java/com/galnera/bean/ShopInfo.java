/*
 * Shop id and display name; being Serializable it can be put into a Bundle or Intent, and only the
 * name can change after creation.
 */
package com.galnera.bean;

import java.io.Serializable;

/**
 * The shop selling a goods.
 */
public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String shopName;

	public String getId() {
		return id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
