/*
 * Holds a single constant, the base URL string for the client API.
 */
package com.galnera.config;

public class Urls {

	public static final String BASIC_URL = "http://api.eoe.cn/client";

}
