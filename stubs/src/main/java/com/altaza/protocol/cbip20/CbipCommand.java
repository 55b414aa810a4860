/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.cbip10.Standard_Inner_Report;
import com.altaza.protocol.cbip10.Standard_Report;
import com.altaza.protocol.cbip10.Standard_Report_Old;
import com.altaza.protocol.cbip10.Standard_Report_Resp;
import com.altaza.protocol.common.Standard_Head;

/**
 * CBIP 命令字 (Command_Id) and the packet class for each.
 */
public final class CbipCommand {

	public static final int RESP = 0x80000000;

	public static final int LOGIN = 0x00000001;

	public static final int SUBMIT = 0x00000004;

	public static final int DELIVER = 0x00000005;

	public static final int REPORT = 0x00000006;

	public static final int ACTIVE = 0x00000008;

	/** cbip10 状态报告 */
	public static final int STANDARD_REPORT = 0x00000106;

	/** cbip10 旧状态报告 (no answer) */
	public static final int STANDARD_REPORT_OLD = 0x00000107;

	/** cbip10 内部状态报告 (no answer) */
	public static final int STANDARD_INNER_REPORT = 0x00000108;

	private CbipCommand() {
	}

	/** 按命令字生成空包, 再由 readPackage 填充; 未知命令字返回 null */
	public static Standard_Head newPackage(int commandId) {
		switch (commandId) {
		case LOGIN:
			return new CbipLogin();
		case LOGIN | RESP:
			return new CbipLoginResp();
		case ACTIVE:
			return new CbipActive();
		case ACTIVE | RESP:
			return new CbipActiveResp();
		case SUBMIT:
			return new CbipSubmit();
		case SUBMIT | RESP:
			return new CbipSubmitResp();
		case DELIVER:
			return new CbipDeliver();
		case DELIVER | RESP:
			return new CbipDeliverResp();
		case REPORT:
			return new CbipReport();
		case REPORT | RESP:
			return new CbipReportResp();
		case STANDARD_REPORT:
			return new Standard_Report();
		case STANDARD_REPORT | RESP:
			return new Standard_Report_Resp();
		case STANDARD_REPORT_OLD:
			return new Standard_Report_Old();
		case STANDARD_INNER_REPORT:
			return new Standard_Inner_Report();
		default:
			return null;
		}
	}
}
