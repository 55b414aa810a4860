/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip10;

/**
 * 消息格式判断. SMS formats: 0 ASCII, 4 binary, 8 UCS-2, 15 GBK, 31 binary long-message part, 32 UCS-2 long-message part.
 * MMS: 100 (this stand-in's value; the submit's RID names the resource).
 */
public final class MsgFmtUtil {

	/** 彩信的消息格式 */
	public static final short MMS = 100;

	private MsgFmtUtil() {
	}

	public static boolean isSms(short msgFmt) {
		return msgFmt == 0 || msgFmt == 4 || msgFmt == 8 || msgFmt == 15 || msgFmt == 31 || msgFmt == 32;
	}

	public static boolean isMms(short msgFmt) {
		return msgFmt == MMS;
	}
}
