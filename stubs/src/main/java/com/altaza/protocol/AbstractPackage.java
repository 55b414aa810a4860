/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. The part the SGIP and SMGP packets share.
 */
package com.altaza.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 协议包: 包长 = 包头 + 包体; 定长字符串与内容解码.
 */
public abstract class AbstractPackage implements IDataPackage {

	protected static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	protected static final Charset UCS2 = Charset.forName("UTF-16BE");
	protected static final Charset GBK = Charset.forName("GBK");

	private final int headLength;

	protected AbstractPackage(int headLength) {
		this.headLength = headLength;
	}

	protected abstract int getBodyLength();

	protected abstract void writeBody(ByteBuffer buf) throws Exception;

	protected abstract void readBody(ByteBuffer buf, int bodyLength) throws Exception;

	/** 包体字段, 供 toString 使用 */
	protected abstract String bodyString();

	public int getPackageLength() {
		return headLength + getBodyLength();
	}

	/** 定长字符串, 不足补 0, 超长截断 */
	protected static void putString(ByteBuffer buf, String s, int len) {
		byte[] b = new byte[len];
		if (s != null) {
			byte[] src = s.getBytes(LATIN1);
			System.arraycopy(src, 0, b, 0, Math.min(src.length, len));
		}
		buf.put(b);
	}

	/** 读定长字符串, 去掉末尾的 0 */
	protected static String getString(ByteBuffer buf, int len) {
		byte[] b = new byte[len];
		buf.get(b);
		int n = 0;
		while (n < len && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, LATIN1).trim();
	}

	public static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16)).append(Character.forDigit(b[i] & 0xF, 16));
		}
		return sb.toString();
	}

	/** 按消息格式解码内容 (供 toString): 8 UCS-2, 0/15 GBK (含 ASCII), 其余 (二进制等) 转十六进制 */
	protected static String decode(byte[] content, int format) {
		if (content == null) {
			return "";
		}
		if (format == 8) {
			return new String(content, UCS2);
		}
		if (format == 0 || format == 15) {
			return new String(content, GBK);
		}
		return hex(content, 0, content.length);
	}
}
