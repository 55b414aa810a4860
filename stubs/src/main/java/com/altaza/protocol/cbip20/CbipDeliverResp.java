/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

/**
 * 上行信息应答: header only, with the CbipDeliver's Sequence_Id.
 */
public class CbipDeliverResp extends Standard_Head {

	public CbipDeliverResp() {
		super(CbipCommand.DELIVER | CbipCommand.RESP);
	}

	public CbipDeliverResp(CbipDeliver deliver) {
		this();
		setSeqNum(deliver.getSeqNum());
	}
}
