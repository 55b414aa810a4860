/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * SMGP 序列号 (SequenceID) 生成器.
 */
public class Smgp_SeqNum {

	private static final Smgp_SeqNum INSTANCE = new Smgp_SeqNum();

	private static final AtomicInteger SEQ = new AtomicInteger(0);

	public static Smgp_SeqNum getInstance() {
		return INSTANCE;
	}

	/** 下一个序列号 (正整数, 循环) */
	public static int computeSequence() {
		return SEQ.incrementAndGet() & 0x7FFFFFFF;
	}
}
