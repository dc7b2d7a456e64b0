/*
 * Groups the ShopCartGoods lines of one shop under that shop's id and name; all three fields are
 * settable, so a cart can be assembled shop by shop.
 */
package com.galnera.bean;

import java.util.List;

/**
 * The cart lines of one shop.
 */
public class ShopCartInfo {

	private String shopId;
	private String shopName;
	private List<ShopCartGoods> goodsList;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public List<ShopCartGoods> getGoodsList() {
		return goodsList;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getGoodsList.
	 */
	public void setGoodsList(List<ShopCartGoods> goodsList) {
		this.goodsList = goodsList;
	}
}
