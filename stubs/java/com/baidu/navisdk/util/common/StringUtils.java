/*
 * Stand-in for the Baidu navigation SDK's StringUtils: whether a string is null or has no
 * characters.
 */
package com.baidu.navisdk.util.common;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
