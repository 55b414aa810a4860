/*
 * Stand-in: a small working replacement for the maker's protocol adapters (com.altaza.adapter),
 * which cannot be had. Written from its callers (gateway-sms report and deliver queue adapters).
 */
package com.altaza.adapter.sgip;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.Report;
import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.sgip.Sgip_Report;

/**
 * SGIP Report -> Report. msgId 为所报告 Submit 的三段序列号 (与 Sgip_Submit_Resp.getMsgID() 相同);
 * State 0 为成功 (reportStatus 0, errorCode "DELIVRD"), 否则 reportStatus 1, errorCode 为 ErrorCode.
 */
public class SgipReportAdapter implements IProtocolAdapter<IDataPackage, Report> {

	private byte gatewayId;

	public Report toPersistent(IDataPackage pkg) {
		Sgip_Report r = (Sgip_Report) pkg;
		Report rpt = new Report();
		rpt.entityType(EntityType.RPT);
		rpt.msgType(MsgType.SMS);
		rpt.setMsgID(r.getSubmitMsgID());
		rpt.setMobile(r.getUserNumber());
		if (r.getState() == 0) {
			rpt.setReportStatus((byte) 0);
			rpt.setErrorCode("DELIVRD");
		} else {
			rpt.setReportStatus((byte) 1);
			rpt.setErrorCode(String.valueOf(r.getErrorCode()));
		}
		rpt.setReportRecvTime(Timestamp.nowLxt());
		rpt.setGatewayID(gatewayId);
		return rpt;
	}

	/** 写入Report的网关标识 */
	public void setGatewayId(byte gatewayId) {
		this.gatewayId = gatewayId;
	}
}
