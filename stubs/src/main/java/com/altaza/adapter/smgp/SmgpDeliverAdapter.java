/*
 * Stand-in: a small working replacement for the maker's protocol adapters (com.altaza.adapter),
 * which cannot be had. Written from its callers (gateway-sms report and deliver queue adapters).
 */
package com.altaza.adapter.smgp;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.adapter.MsgContentUtil;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.Deliver;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.smgp.Smgp_Deliver;

/**
 * SMGP Deliver (上行短信, IsReport 0) -> Deliver: msgId 为 20 位十六进制 MsgID, 内容按 MsgFormat 解码.
 */
public class SmgpDeliverAdapter implements IProtocolAdapter<IDataPackage, Deliver> {

	private byte gatewayId;

	public Deliver toPersistent(IDataPackage pkg) {
		Smgp_Deliver d = (Smgp_Deliver) pkg;
		Deliver dlv = new Deliver();
		dlv.entityType(EntityType.DELIVER);
		dlv.msgType(MsgType.SMS);
		dlv.setMsgID(d.getMsgID());
		dlv.setMobile(d.getSrcTermID());
		dlv.setDestId(d.getDestTermID());
		dlv.setCont(MsgContentUtil.decode(d.getSMsgContent(), d.getMsgFormat(), d.getTP_udhi()));
		dlv.setMsgfmt(d.getMsgFormat());
		dlv.setLinkID(d.getLinkID());
		dlv.setGatewayID(gatewayId);
		return dlv;
	}

	/** 写入Deliver的网关标识 */
	public void setGatewayId(byte gatewayId) {
		this.gatewayId = gatewayId;
	}
}
