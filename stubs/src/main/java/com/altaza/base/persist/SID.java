/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 流水号发生器: each call to current() gives a new sid, unique in this JVM.
 */
public class SID {

	private static final AtomicLong SEQ = new AtomicLong(0L);

	/** 取一个新的流水号 */
	public long current() {
		return next();
	}

	static long next() {
		return SEQ.incrementAndGet();
	}
}
