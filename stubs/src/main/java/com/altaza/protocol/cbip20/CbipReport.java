/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.cbip10.AbstractReport;

/**
 * CBIP 2.0 状态报告, answered with CbipReportResp. Body: see cbip10.AbstractReport.
 */
public class CbipReport extends AbstractReport {

	public CbipReport() {
		super(CbipCommand.REPORT);
	}
}
