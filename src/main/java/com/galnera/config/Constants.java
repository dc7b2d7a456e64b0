package com.galnera.config;

public class Constants {

	public static final int NET_REQUEST_SUCCESS = 1;
	public static final int NET_REQUEST_ERROR = 2;

	public static final int SUCCESS = 0;

	public static final int SEND_CATEGORY = 50011;
	
	public static final int SEND_CATEGORY1 = 50012;

	/**
	 * Tags the cart count result sent by ShopCartManager.
	 */
	public static final int SEND_DIAN = 7000;

}
