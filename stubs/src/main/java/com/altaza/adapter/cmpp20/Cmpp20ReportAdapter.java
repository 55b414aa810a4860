/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.cmpp20), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.cmpp20;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.persist.Report;
import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cmpp20.Cmpp_Deliver;

/**
 * CMPP 2.0 状态报告 (Registered_Delivery 为 1 的 Cmpp_Deliver) 转 Report:
 * msgID 为原短信的 Msg_Id (与其 Submit_Resp 的 msgId 相同), stat 记入 errorCode, DELIVRD 为成功 (0), 其它为失败 (1).
 */
public class Cmpp20ReportAdapter implements IProtocolAdapter<IDataPackage, Report> {

	public Report toPersistent(IDataPackage pkg) {
		Cmpp_Deliver d = (Cmpp_Deliver) pkg;
		Report rpt = new Report();
		rpt.setMsgID(d.getSourceMsgId());
		String mobile = d.getDest_terminal_Id();
		rpt.setMobile(mobile != null && mobile.length() > 0 ? mobile : d.getSrc_terminal_Id());
		rpt.setDestId(d.getDest_Id());
		rpt.setErrorCode(d.getStat());
		rpt.setReportStatus("DELIVRD".equals(d.getStat()) ? (byte) 0 : (byte) 1);
		rpt.setReportRecvTime(Timestamp.nowLxt());
		return rpt;
	}
}
