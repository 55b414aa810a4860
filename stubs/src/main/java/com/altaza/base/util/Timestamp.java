/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.util;

/**
 * 平台时间: int 秒 (epoch seconds).
 */
public final class Timestamp {

	private Timestamp() {
	}

	/** 当前时间, 秒 */
	public static int nowLxt() {
		return (int) (System.currentTimeMillis() / 1000L);
	}
}
