/*
 * Stand-in: a small working replacement for the maker's common utilities
 * (com.altaza.common), which cannot be had. Written from its callers.
 */
package com.altaza.common.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要.
 */
public final class MD5Class {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5Class() {
	}

	/** 字符串 (UTF-8) 的MD5, 32位小写十六进制 */
	public static String toMD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[d.length * 2];
			for (int i = 0; i < d.length; i++) {
				out[i * 2] = HEX[(d[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[d[i] & 0x0F];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
