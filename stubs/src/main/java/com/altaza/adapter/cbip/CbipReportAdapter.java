/*
 * Stand-in: a small working replacement for the maker's protocol adapters (com.altaza.adapter),
 * which cannot be had. Written from its callers (gateway-cbip ReportReceiverHandler).
 */
package com.altaza.adapter.cbip;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.Report;
import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cbip10.AbstractReport;

/**
 * CBIP 状态报告 -> Report, for the four report kinds (cbip10 Standard_Report, Standard_Report_Old,
 * Standard_Inner_Report and cbip20 CbipReport), which share one body.
 */
public class CbipReportAdapter implements IProtocolAdapter<IDataPackage, Report> {

	private byte gatewayId;

	public Report toPersistent(IDataPackage pkg) {
		AbstractReport r = (AbstractReport) pkg;
		Report rpt = new Report();
		rpt.entityType(EntityType.RPT);
		rpt.msgType(MsgType.SMS);
		rpt.setMsgID(r.getMsgId());
		rpt.setMobile(r.getMobile());
		rpt.setReportStatus((byte) r.getStatus());
		rpt.setErrorCode(r.getStat());
		rpt.setReportRecvTime(Timestamp.nowLxt());
		rpt.setGatewayID(gatewayId);
		return rpt;
	}

	/** 写入Report的网关标识 */
	public void setGatewayId(byte gatewayId) {
		this.gatewayId = gatewayId;
	}
}
