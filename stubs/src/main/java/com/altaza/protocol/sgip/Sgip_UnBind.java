/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

/**
 * SGIP UnBind: 只有消息头, 没有包体.
 */
public class Sgip_UnBind extends Sgip_MsgHead {

	public Sgip_UnBind() {
		super(SGIP_UNBIND);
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
