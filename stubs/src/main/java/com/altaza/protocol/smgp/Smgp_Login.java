/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * SMGP Login: ClientID (8), AuthenticatorClient (16), LoginMode (1), TimeStamp (4), ClientVersion (1).
 * AuthenticatorClient = MD5(ClientID + 7 字节 0 + Shared secret + TimeStamp 的 10 位 MMDDHHMMSS 字符串).
 */
public class Smgp_Login extends Smgp_MsgHead {

	private String clientID = "";
	private String shareKey = "";
	private byte[] authenticatorClient = new byte[16];
	private int loginMode;
	private int timeStamp;
	private int version = 0x30;

	public Smgp_Login() {
		super(SMGP_LOGIN, 0);
	}

	public Smgp_Login(int seq) {
		super(SMGP_LOGIN, seq);
	}

	/** 当前时间 MMDDHHMMSS */
	public static int getSysDate() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.MONTH) + 1) * 100000000 + c.get(Calendar.DAY_OF_MONTH) * 1000000
				+ c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/** 共享密码, 只用于计算 AuthenticatorClient, 不上线路 */
	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** 服务端: 用共享密码核对读到的 AuthenticatorClient */
	public boolean isAuthenticated(String secret) {
		return Arrays.equals(authenticatorClient, authenticator(clientID, secret, timeStamp));
	}

	private static byte[] authenticator(String clientID, String secret, int timeStamp) {
		String ts = String.valueOf(timeStamp);
		ts = "0000000000".substring(Math.min(ts.length(), 10)) + ts;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(clientID.getBytes(LATIN1));
			md5.update(new byte[7]);
			md5.update(secret.getBytes(LATIN1));
			md5.update(ts.getBytes(LATIN1));
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected int getBodyLength() {
		return 30;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putString(buf, clientID, 8);
		buf.put(authenticator(clientID, shareKey, timeStamp));
		buf.put((byte) loginMode);
		buf.putInt(timeStamp);
		buf.put((byte) version);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		clientID = getString(buf, 8);
		buf.get(authenticatorClient);
		loginMode = buf.get() & 0xFF;
		timeStamp = buf.getInt();
		version = buf.get() & 0xFF;
	}

	@Override
	protected String bodyString() {
		return "clientID=" + clientID + " loginMode=" + loginMode + " timeStamp=" + timeStamp + " version=0x"
				+ Integer.toHexString(version);
	}
}
