/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip10;

import com.altaza.protocol.cbip20.CbipCommand;
import com.altaza.protocol.common.Standard_Head;

/**
 * Standard_Report 的应答: header only, with the report's Sequence_Id.
 */
public class Standard_Report_Resp extends Standard_Head {

	public Standard_Report_Resp() {
		super(CbipCommand.STANDARD_REPORT | CbipCommand.RESP);
	}

	public Standard_Report_Resp(Standard_Report report) {
		this();
		setSeqNum(report.getSeqNum());
	}
}
