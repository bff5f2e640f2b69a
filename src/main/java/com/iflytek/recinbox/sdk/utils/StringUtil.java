/*
 * String helpers that accept null. isEmpty treats null and a zero-length string alike. parseInt
 * trims before parsing, so " 42 " gives 42.
 */
package com.iflytek.recinbox.sdk.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return null == str || str.length() == 0;
	}

	/**
	 * 非数字的文本返回0
	 */
	public static int parseInt(String str) {
		try {
			// Null, non-numeric text such as "12a", and values outside the int range such as
			// "3000000000" all fall into the catch and give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
