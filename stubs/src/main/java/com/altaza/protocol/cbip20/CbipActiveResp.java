/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

/**
 * 链路检测应答: header only, with the CbipActive's Sequence_Id.
 */
public class CbipActiveResp extends Standard_Head {

	public CbipActiveResp() {
		super(CbipCommand.ACTIVE | CbipCommand.RESP);
	}

	public CbipActiveResp(CbipActive active) {
		this();
		setSeqNum(active.getSeqNum());
	}
}
