/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip10;

import com.altaza.protocol.cbip20.CbipCommand;

/**
 * cbip10 内部状态报告 (not answered). Body: see AbstractReport.
 */
public class Standard_Inner_Report extends AbstractReport {

	public Standard_Inner_Report() {
		super(CbipCommand.STANDARD_INNER_REPORT);
	}
}
