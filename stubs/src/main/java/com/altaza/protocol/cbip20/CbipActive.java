/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

/**
 * 链路检测: header only, answered with CbipActiveResp.
 */
public class CbipActive extends Standard_Head {

	public CbipActive() {
		super(CbipCommand.ACTIVE);
	}
}
