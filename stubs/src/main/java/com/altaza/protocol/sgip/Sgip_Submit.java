/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

/**
 * SGIP Submit (SP -> SMG). 包体: SPNumber (21), ChargeNumber (21), UserCount (1), UserNumber (21 x UserCount),
 * CorpId (5), ServiceType (10), FeeType (1), FeeValue (6), GivenValue (6), AgentFlag (1), MorelatetoMTFlag (1),
 * Priority (1), ExpireTime (16), ScheduleTime (16), ReportFlag (1), TP_pid (1), TP_udhi (1), MessageCoding (1),
 * MessageType (1), MessageLength (4), MessageContent, Reserve (8).
 * UserCount 与 MessageLength 按数组实际长度写出, 以保证包长一致.
 */
public class Sgip_Submit extends Sgip_MsgHead {

	private String spNumber = "";
	private String chargeTermID = "";
	private String[] userNumber = new String[0];
	private String corpId = "";
	private String serviceType = "";
	private int feeType;
	private String feeValue = "0";
	private int givenValue;
	private int agentFlag;
	private int morelatetoMTFlag;
	private int priority;
	private int reportFlag;
	private int tpPid;
	private int tpUdhi;
	private int messageCoding;
	private byte[] content = new byte[0];
	private String reserve = "";

	public Sgip_Submit() {
		super(SGIP_SUBMIT);
	}

	public String getSpNumber() {
		return spNumber;
	}

	public void setSpNumber(String spNumber) {
		this.spNumber = spNumber;
	}

	public void setChargeTermID(String chargeTermID) {
		this.chargeTermID = chargeTermID;
	}

	/** UserCount 取 UserNumber 数组长度 */
	public void setUserCount(int userCount) {
	}

	public String[] getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String[] userNumber) {
		this.userNumber = userNumber == null ? new String[0] : userNumber;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}

	public void setGivenValue(int givenValue) {
		this.givenValue = givenValue;
	}

	public void setAgentFlag(int agentFlag) {
		this.agentFlag = agentFlag;
	}

	public void setMorealatetoMTFlag(int morelatetoMTFlag) {
		this.morelatetoMTFlag = morelatetoMTFlag;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setTP_Pid(int tpPid) {
		this.tpPid = tpPid;
	}

	public void setTP_udhi(int tpUdhi) {
		this.tpUdhi = tpUdhi;
	}

	public int getMessageCoding() {
		return messageCoding;
	}

	public void setMessageCoding(int messageCoding) {
		this.messageCoding = messageCoding;
	}

	/** MessageLength 取内容的实际字节数 */
	public void setMessageLength(int messageLength) {
	}

	public byte[] getSMsgContent() {
		return content;
	}

	public void setSMsgContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	/** Reserve (8), 调用方放入 LinkID */
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	@Override
	protected int getBodyLength() {
		return 123 + 21 * userNumber.length + content.length;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putString(buf, spNumber, 21);
		putString(buf, chargeTermID, 21);
		buf.put((byte) userNumber.length);
		for (int i = 0; i < userNumber.length; i++) {
			putString(buf, userNumber[i], 21);
		}
		putString(buf, corpId, 5);
		putString(buf, serviceType, 10);
		buf.put((byte) feeType);
		putString(buf, feeValue, 6);
		putString(buf, String.valueOf(givenValue), 6);
		buf.put((byte) agentFlag);
		buf.put((byte) morelatetoMTFlag);
		buf.put((byte) priority);
		putString(buf, "", 16);
		putString(buf, "", 16);
		buf.put((byte) reportFlag);
		buf.put((byte) tpPid);
		buf.put((byte) tpUdhi);
		buf.put((byte) messageCoding);
		buf.put((byte) 0);
		buf.putInt(content.length);
		buf.put(content);
		putString(buf, reserve, 8);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		spNumber = getString(buf, 21);
		chargeTermID = getString(buf, 21);
		userNumber = new String[buf.get() & 0xFF];
		for (int i = 0; i < userNumber.length; i++) {
			userNumber[i] = getString(buf, 21);
		}
		corpId = getString(buf, 5);
		serviceType = getString(buf, 10);
		feeType = buf.get() & 0xFF;
		feeValue = getString(buf, 6);
		givenValue = Integer.parseInt("0" + getString(buf, 6));
		agentFlag = buf.get() & 0xFF;
		morelatetoMTFlag = buf.get() & 0xFF;
		priority = buf.get() & 0xFF;
		buf.position(buf.position() + 32);
		reportFlag = buf.get() & 0xFF;
		tpPid = buf.get() & 0xFF;
		tpUdhi = buf.get() & 0xFF;
		messageCoding = buf.get() & 0xFF;
		buf.get();
		content = new byte[buf.getInt()];
		buf.get(content);
		reserve = getString(buf, 8);
	}

	@Override
	protected String bodyString() {
		StringBuilder sb = new StringBuilder();
		sb.append("spNumber=").append(spNumber).append(" userNumber=");
		for (int i = 0; i < userNumber.length; i++) {
			sb.append(i > 0 ? "," : "").append(userNumber[i]);
		}
		sb.append(" serviceType=").append(serviceType).append(" feeType=").append(feeType).append(" feeValue=")
				.append(feeValue).append(" reportFlag=").append(reportFlag).append(" tp_udhi=").append(tpUdhi)
				.append(" coding=").append(messageCoding).append(" length=").append(content.length).append(" content=")
				.append(decode(content, messageCoding));
		return sb.toString();
	}
}
