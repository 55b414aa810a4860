/*
 * Stand-in: a small working replacement for the maker's utility library
 * (com.techcenter.util), which cannot be had. Written from its callers.
 */
package com.techcenter.util;

/**
 * 字符串工具.
 */
public class StringUtil {

	/** 去掉首尾空白, null 返回 null */
	public static String filterString(String s) {
		return s == null ? null : s.trim();
	}
}
