/*
 * Stand-in: a small working replacement for the maker's protocol adapters (com.altaza.adapter),
 * which cannot be had. Written from its callers (gateway-sms report and deliver queue adapters).
 */
package com.altaza.adapter.smgp;

import java.nio.charset.Charset;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.Report;
import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.smgp.Smgp_Deliver;
import com.altaza.protocol.smgp.Smgp_MsgHead;

/**
 * SMGP Deliver (IsReport 1) -> Report. 解析状态报告内容
 * "id:IIIIIIIIII sub:SSS dlvrd:DDD Submit_date:... done_date:... stat:DDDDDDD err:EEE Text:...":
 * id 按规范为 10 字节二进制 MsgID, 转为 20 位十六进制 (与 Smgp_Submit_Resp.getMsgID() 相同);
 * 若 id 已是文本则原样使用. stat 为 DELIVRD 时 reportStatus 0, 否则 1; errorCode 为 stat.
 */
public class SmgpReportAdapter implements IProtocolAdapter<IDataPackage, Report> {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private byte gatewayId;

	public Report toPersistent(IDataPackage pkg) {
		Smgp_Deliver d = (Smgp_Deliver) pkg;
		byte[] c = d.getSMsgContent();
		String text = new String(c, LATIN1);
		String msgId;
		if (text.startsWith("id:") && text.startsWith(" sub:", 13)) {
			msgId = Smgp_MsgHead.hex(c, 3, 10);
		} else {
			msgId = field(text, "id:");
		}
		String stat = field(text, "stat:");

		Report rpt = new Report();
		rpt.entityType(EntityType.RPT);
		rpt.msgType(MsgType.SMS);
		rpt.setMsgID(msgId);
		rpt.setMobile(d.getSrcTermID());
		rpt.setDestId(d.getDestTermID());
		rpt.setReportStatus((byte) ("DELIVRD".equals(stat) ? 0 : 1));
		rpt.setErrorCode(stat);
		rpt.setReportRecvTime(Timestamp.nowLxt());
		rpt.setGatewayID(gatewayId);
		return rpt;
	}

	/** 取 "name" 之后到下一个空格的值 */
	private static String field(String text, String name) {
		int i = text.indexOf(name);
		if (i < 0) {
			return "";
		}
		i += name.length();
		int j = text.indexOf(' ', i);
		return (j < 0 ? text.substring(i) : text.substring(i, j)).trim();
	}

	/** 写入Report的网关标识 */
	public void setGatewayId(byte gatewayId) {
		this.gatewayId = gatewayId;
	}
}
