/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

/**
 * SGIP Bind: Login Type (1), Login Name (16), Login Password (16), Reserve (8).
 * Login Type 1 为 SP 连 SMG, 2 为 SMG 连 SP.
 */
public class Sgip_Bind extends Sgip_MsgHead {

	private int loginType = 1;
	private String loginName = "";
	private String loginPassword = "";

	public Sgip_Bind() {
		super(SGIP_BIND);
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	@Override
	protected int getBodyLength() {
		return 41;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.put((byte) loginType);
		putString(buf, loginName, 16);
		putString(buf, loginPassword, 16);
		buf.put(new byte[8]);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		loginType = buf.get() & 0xFF;
		loginName = getString(buf, 16);
		loginPassword = getString(buf, 16);
		buf.position(buf.position() + 8);
	}

	@Override
	protected String bodyString() {
		return "loginType=" + loginType + " loginName=" + loginName;
	}
}
