/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

/**
 * 登录应答: header only; Command_Status 0 = accepted, 1 = bad client id, user name or password.
 */
public class CbipLoginResp extends Standard_Head {

	public CbipLoginResp() {
		super(CbipCommand.LOGIN | CbipCommand.RESP);
	}

	public CbipLoginResp(CbipLogin login) {
		this();
		setSeqNum(login.getSeqNum());
	}
}
