/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;

/**
 * SMGP Exit_Resp: 只有消息头, 没有包体.
 */
public class Smgp_Exit_Resp extends Smgp_MsgHead {

	public Smgp_Exit_Resp() {
		super(SMGP_EXIT_RESP, 0);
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
