/*
 * Delivery address attached to an order, as read-only strings: contact person, area code, detailed
 * address, phone, type and defaultAddr, none of them settable from outside.
 */
package com.galnera.bean;

/**
 * The delivery address of an order.
 */
public class OrderAddress {

	private String contactMan;
	private String areaCode;
	private String detailAddress;
	private String contactTel;
	private String type;
	private String defaultAddr;

	public String getContactMan() {
		return contactMan;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getType() {
		return type;
	}

	public String getDefaultAddr() {
		return defaultAddr;
	}
}
