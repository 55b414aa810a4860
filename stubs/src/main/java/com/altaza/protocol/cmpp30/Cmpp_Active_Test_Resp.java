/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;

/**
 * CMPP_ACTIVE_TEST_RESP: Reserved(1). 读包时也接受不带 Reserved 的 12 字节包.
 */
public class Cmpp_Active_Test_Resp extends Cmpp_MsgHead {

	public Cmpp_Active_Test_Resp() {
		this(0);
	}

	public Cmpp_Active_Test_Resp(int seq) {
		super(ACTIVE_TEST_RESP, seq);
	}

	@Override
	protected int getBodyLength() {
		return 1;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.put((byte) 0);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		if (bodyLength > 0) {
			buf.get();
		}
	}

	@Override
	protected String bodyString() {
		return "reserved=0";
	}
}
