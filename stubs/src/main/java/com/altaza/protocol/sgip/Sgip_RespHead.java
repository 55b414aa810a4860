/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

/**
 * SGIP 应答包的公共包体: Result (1) + Reserve (8).
 */
public abstract class Sgip_RespHead extends Sgip_MsgHead {

	private int result;

	protected Sgip_RespHead(int commandId) {
		super(commandId);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	protected int getBodyLength() {
		return 9;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.put((byte) result);
		buf.put(new byte[8]);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		result = buf.get() & 0xFF;
		buf.position(buf.position() + 8);
	}

	@Override
	protected String bodyString() {
		return "result=" + result;
	}
}
