/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.empp, EMPP: China Mobile's enterprise messaging protocol), which cannot
 * be had. Written from its callers. The published EMPP spec was not to hand: this package keeps
 * to its callers (Empp_Handler, ProtocolFactory) and to CMPP 3.0 framing and field sizes, which
 * EMPP follows; only the connect packet differs (AccountId/Password, per the public notes on EMPP 2.0).
 */
package com.altaza.protocol.empp;

import com.altaza.protocol.cmpp30.Cmpp_MsgHead;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * EMPP_CONNECT: AccountId(21) AuthenticatorSource(16) Version(1) Timestamp(4).
 * AuthenticatorSource = MD5(AccountId + 9 字节 0 + Password + MMDDHHMMSS), 写出时算出.
 */
public class Empp_Connect extends Cmpp_MsgHead {

	private String accountId = "";
	private String password = "";
	private int version;
	private int timetamp;
	/** 读入的 AuthenticatorSource */
	private byte[] authenticatorSource;

	/** 服务端读包用 */
	public Empp_Connect() {
		this(0);
	}

	public Empp_Connect(int seq) {
		super(CONNECT, seq);
	}

	/** 当前时间 MMDDHHMMSS */
	public static int getSysDate() {
		return timestampNow();
	}

	@Override
	protected int getBodyLength() {
		return 42;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putString(buf, accountId, 21);
		buf.put(authenticator(accountId, password, timetamp));
		buf.put((byte) version);
		buf.putInt(timetamp);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		accountId = getString(buf, 21);
		authenticatorSource = new byte[16];
		buf.get(authenticatorSource);
		version = buf.get() & 0xFF;
		timetamp = buf.getInt();
	}

	/** 服务端: 用密码校验读入的 AuthenticatorSource */
	public boolean checkAuthenticator(String key) {
		return Arrays.equals(authenticatorSource, authenticator(accountId, key, timetamp));
	}

	@Override
	protected String bodyString() {
		return "accountId=" + accountId + ", version=0x" + Integer.toHexString(version) + ", timestamp=" + timetamp;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setTimetamp(int timetamp) {
		this.timetamp = timetamp;
	}
}
