/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.protocol;

import java.io.UnsupportedEncodingException;

/**
 * 协议工具.
 */
public final class ProtocolUtil {

	private ProtocolUtil() {
	}

	/**
	 * 按消息格式把字符串编码为字节: 0 ASCII, 8 UCS-2, 其它 (15) GBK.
	 */
	public static byte[] str2BytesGBK(String s, byte msgFmt) throws UnsupportedEncodingException {
		if (s == null) {
			return new byte[0];
		}
		if (msgFmt == 0) {
			return s.getBytes("US-ASCII");
		}
		if (msgFmt == 8) {
			return s.getBytes("UTF-16BE");
		}
		return s.getBytes("GBK");
	}
}
