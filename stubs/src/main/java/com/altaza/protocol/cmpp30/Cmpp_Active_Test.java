/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;

/**
 * CMPP_ACTIVE_TEST: 只有包头.
 */
public class Cmpp_Active_Test extends Cmpp_MsgHead {

	public Cmpp_Active_Test() {
		this(0);
	}

	public Cmpp_Active_Test(int seq) {
		super(ACTIVE_TEST, seq);
	}

	@Override
	protected int getBodyLength() {
		return 0;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
	}

	@Override
	protected String bodyString() {
		return "";
	}
}
