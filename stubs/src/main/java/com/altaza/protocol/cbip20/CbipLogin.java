/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.IApiLogin;
import com.altaza.protocol.common.Standard_Head;

import java.nio.ByteBuffer;

/**
 * 登录, answered with CbipLoginResp. Body:
 * <pre>
 * Client_Id   4
 * User_Name   string
 * Password    string
 * Login_Type  1  session type
 * Version     1  32 = CBIP 2.0
 * </pre>
 */
public class CbipLogin extends Standard_Head implements IApiLogin {

	private int clientID;

	private String userName;

	private String password;

	private byte loginType;

	private byte version;

	public CbipLogin() {
		super(CbipCommand.LOGIN);
	}

	protected int getBodyLength() {
		return 4 + strLength(userName) + strLength(password) + 2;
	}

	protected void writeBody(ByteBuffer buf) throws Exception {
		buf.putInt(clientID);
		putString(buf, userName);
		putString(buf, password);
		buf.put(loginType);
		buf.put(version);
	}

	protected void readBody(ByteBuffer buf) throws Exception {
		clientID = buf.getInt();
		userName = getString(buf);
		password = getString(buf);
		loginType = buf.get();
		version = buf.get();
	}

	public int getClientID() {
		return clientID;
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte getLoginType() {
		return loginType;
	}

	public void setLoginType(byte loginType) {
		this.loginType = loginType;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public String toString() {
		return super.toString() + "[clientID=" + clientID + ",userName=" + userName + ",loginType=" + loginType
				+ ",version=" + version + "]";
	}
}
