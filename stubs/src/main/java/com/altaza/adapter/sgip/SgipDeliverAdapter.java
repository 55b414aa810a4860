/*
 * Stand-in: a small working replacement for the maker's protocol adapters (com.altaza.adapter),
 * which cannot be had. Written from its callers (gateway-sms report and deliver queue adapters).
 */
package com.altaza.adapter.sgip;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.adapter.MsgContentUtil;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.Deliver;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.sgip.Sgip_Deliver;
import com.altaza.protocol.sgip.Sgip_Seq;

/**
 * SGIP Deliver (上行短信) -> Deliver. SGIP 上行没有 MsgID, 用该 Deliver 自身的三段序列号作 msgId;
 * Reserve 中若有内容 (部分网关放 LinkID) 作为 linkID.
 */
public class SgipDeliverAdapter implements IProtocolAdapter<IDataPackage, Deliver> {

	private byte gatewayId;

	public Deliver toPersistent(IDataPackage pkg) {
		Sgip_Deliver d = (Sgip_Deliver) pkg;
		Deliver dlv = new Deliver();
		dlv.entityType(EntityType.DELIVER);
		dlv.msgType(MsgType.SMS);
		dlv.setMsgID(Sgip_Seq.toMsgId(d.getSeq1(), d.getSeq2(), d.getSeq3()));
		dlv.setMobile(d.getUserNumber());
		dlv.setDestId(d.getSpNumber());
		dlv.setCont(MsgContentUtil.decode(d.getSMsgContent(), d.getMessageCoding(), d.getTP_udhi()));
		dlv.setMsgfmt(d.getMessageCoding());
		dlv.setLinkID(d.getReserve());
		dlv.setGatewayID(gatewayId);
		return dlv;
	}

	/** 写入Deliver的网关标识 */
	public void setGatewayId(byte gatewayId) {
		this.gatewayId = gatewayId;
	}
}
