/*
 * Builds the CBIP 2.0 login and keep-alive packets for the client handler. The login carries the
 * handler's client ID, credentials and session type narrowed to a byte, and its version byte is
 * fixed at 32.
 */
package com.altaza.gateway.cbip.handler;

import com.altaza.protocol.IApiLogin;
import com.altaza.protocol.cbip20.CbipActive;
import com.altaza.protocol.cbip20.CbipLogin;
import com.altaza.protocol.common.Standard_Head;
import com.techcenter.client.handler.ClientIoHandler;

public class Cbip20Handler extends ClientIoHandler {
	public IApiLogin getStandard_Login() throws Exception {
		CbipLogin login  = new CbipLogin();
		login.setClientID(getClientId());
		login.setUserName(getLoginName());
		login.setPassword(getPassword());
		login.setLoginType((byte)getSessionType());
		login.setVersion((byte) 32);
		return login;
	}
	
	public Standard_Head getActive() throws Exception {
		return new CbipActive();
	}
}
