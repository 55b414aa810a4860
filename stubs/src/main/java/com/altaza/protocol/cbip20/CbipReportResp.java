/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

/**
 * CbipReport 的应答: header only, with the report's Sequence_Id.
 */
public class CbipReportResp extends Standard_Head {

	public CbipReportResp() {
		super(CbipCommand.REPORT | CbipCommand.RESP);
	}

	public CbipReportResp(CbipReport report) {
		this();
		setSeqNum(report.getSeqNum());
	}
}
