/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers.
 */
package com.altaza.protocol.cmpp30;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * CMPP 3.0 的 Sequence_Id 生成器: 1..0x7FFFFFFF 循环.
 */
public class Cmpp_SeqNum {

	private static final AtomicInteger SEQ = new AtomicInteger(0);

	public static int computeSequence() {
		int seq = SEQ.incrementAndGet() & 0x7FFFFFFF;
		return seq == 0 ? computeSequence() : seq;
	}
}
