/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.empp, EMPP: China Mobile's enterprise messaging protocol), which cannot
 * be had. Written from its callers. The published EMPP spec was not to hand: this package keeps
 * to its callers (Empp_Handler, ProtocolFactory) and to CMPP 3.0 framing and field sizes, which
 * EMPP follows; only the connect packet differs (AccountId/Password, per the public notes on EMPP 2.0).
 */
package com.altaza.protocol.empp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * EMPP 的 Sequence_Id 生成器: 1..0x7FFFFFFF 循环.
 */
public class Empp_SeqNum {

	private static final Empp_SeqNum INSTANCE = new Empp_SeqNum();

	private static final AtomicInteger SEQ = new AtomicInteger(0);

	public static Empp_SeqNum getInstance() {
		return INSTANCE;
	}

	public static int computeSequence() {
		int seq = SEQ.incrementAndGet() & 0x7FFFFFFF;
		return seq == 0 ? computeSequence() : seq;
	}
}
