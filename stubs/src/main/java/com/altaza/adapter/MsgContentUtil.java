/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter), which cannot be had. A helper of RespAdapter and the Deliver adapters.
 */
package com.altaza.adapter;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 短信内容按消息格式编解码: 0 ASCII, 8 UCS-2 (UTF-16BE), 15 GBK, 4/31 二进制 (内容串为十六进制), 其它按 GBK.
 */
public final class MsgContentUtil {

	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final Charset UCS2 = Charset.forName("UTF-16BE");
	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private MsgContentUtil() {
	}

	public static byte[] encode(String cont, int msgFmt) {
		String s = cont == null ? "" : cont;
		switch (msgFmt) {
			case 0:
				return s.getBytes(ASCII);
			case 8:
			case 32:
				return s.getBytes(UCS2);
			case 4:
			case 31:
				return isHex(s) ? fromHex(s) : s.getBytes(LATIN1);
			default:
				return s.getBytes(GBK);
		}
	}

	/**
	 * @param udhi 1 时内容以 UDH 开头, 解码前先去掉
	 */
	public static String decode(byte[] content, int msgFmt, int udhi) {
		byte[] b = content == null ? new byte[0] : content;
		if (udhi == 1 && b.length > 0 && (b[0] & 0xFF) < b.length) {
			b = Arrays.copyOfRange(b, (b[0] & 0xFF) + 1, b.length);
		}
		switch (msgFmt) {
			case 0:
				return new String(b, ASCII);
			case 8:
				return new String(b, UCS2);
			case 15:
				return new String(b, GBK);
			case 4:
			case 246:
				return toHex(b);
			default:
				return new String(b, GBK);
		}
	}

	private static boolean isHex(String s) {
		return s.length() % 2 == 0 && s.matches("[0-9a-fA-F]*");
	}

	private static byte[] fromHex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
