/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SGIP 三段式序列号: 第二段为时间 MMDDHHMMSS, 第三段为循环序号.
 * getSeq(int,int) 与 getSeq(long) 互为逆运算 (高 32 位为第二段, 低 32 位为第三段).
 */
public class Sgip_Seq {

	private static final AtomicInteger SEQ = new AtomicInteger(0);

	/** 当前时间 MMDDHHMMSS */
	public static int getGlobalSeq_2() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.MONTH) + 1) * 100000000 + c.get(Calendar.DAY_OF_MONTH) * 1000000
				+ c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	}

	/** 下一个序号 (正整数, 循环) */
	public static int getGlobalSeq_3() {
		return SEQ.incrementAndGet() & 0x7FFFFFFF;
	}

	/** 长整型序列号拆成 {第二段, 第三段} */
	public static int[] getSeq(long seq) {
		return new int[] { (int) (seq >>> 32), (int) seq };
	}

	/** 第二段, 第三段合成长整型序列号 */
	public static long getSeq(int seq2, int seq3) {
		return ((long) seq2 << 32) | (seq3 & 0xFFFFFFFFL);
	}

	/**
	 * SGIP 的 msgId: 三段序列号各按无符号数补足 10 位后连接 (共 30 位数字).
	 * Submit_Resp 与 Report (其 SubmitSequenceNumber) 由同一个 Submit 的序列号得到相同的 msgId.
	 */
	public static String toMsgId(int seq1, int seq2, int seq3) {
		return pad(seq1) + pad(seq2) + pad(seq3);
	}

	private static String pad(int v) {
		String s = Long.toString(v & 0xFFFFFFFFL);
		return "0000000000".substring(s.length()) + s;
	}
}
