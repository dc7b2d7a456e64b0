/*
 * Cart line that extends BaseGoods with cart, shop and selection data. Only gid, num, shopId,
 * shopName, isCollected and type can be set after creation; cartId and addTime are read-only.
 */
package com.galnera.bean;

/**
 * A cart line: num is the quantity in the cart, amount the goods' unit amount; type 1 marks it selected.
 */
public class ShopCartGoods extends BaseGoods {

	private String gid;
	private String cartId;
	/**
	 * Quantity kept as a String, so it needs parsing before any arithmetic, and setNum stores it
	 * back as a String.
	 */
	private String num;
	private String addTime;
	private String shopId;
	private String shopName;
	private String isCollected;
	/**
	 * int selection marker; per the class comment 1 means selected, and setType lets the cart
	 * change it.
	 */
	private int type;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCartId() {
		return cartId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getAddTime() {
		return addTime;
	}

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

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
