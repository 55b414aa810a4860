/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip10;

import com.altaza.protocol.cbip20.CbipCommand;

/**
 * cbip10 备份的旧状态报告 (not answered). Body: see AbstractReport.
 */
public class Standard_Report_Old extends AbstractReport {

	public Standard_Report_Old() {
		super(CbipCommand.STANDARD_REPORT_OLD);
	}
}
