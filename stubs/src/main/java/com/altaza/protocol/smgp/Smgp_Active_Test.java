/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;

/**
 * SMGP Active_Test: 只有消息头, 没有包体.
 */
public class Smgp_Active_Test extends Smgp_MsgHead {

	public Smgp_Active_Test() {
		super(SMGP_ACTIVE_TEST, 0);
	}

	public Smgp_Active_Test(int seq) {
		super(SMGP_ACTIVE_TEST, seq);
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
