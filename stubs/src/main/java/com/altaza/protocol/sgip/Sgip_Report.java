/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

/**
 * SGIP Report (SMG -> SP, 状态报告). 包体: SubmitSequenceNumber (12), ReportType (1), UserNumber (21),
 * State (1: 0 发送成功, 1 等待发送, 2 发送失败), ErrorCode (1), Reserve (8).
 */
public class Sgip_Report extends Sgip_MsgHead {

	private int submitSeq1;
	private int submitSeq2;
	private int submitSeq3;
	private int reportType;
	private String userNumber = "";
	private int state;
	private int errorCode;

	public Sgip_Report() {
		super(SGIP_REPORT);
	}

	/** 所报告的 Submit 的三段序列号 */
	public void setSubmitSequence(int seq1, int seq2, int seq3) {
		this.submitSeq1 = seq1;
		this.submitSeq2 = seq2;
		this.submitSeq3 = seq3;
	}

	/** 所报告的 Submit 的 msgId, 与其 Submit_Resp 的 getMsgID() 相同 */
	public String getSubmitMsgID() {
		return Sgip_Seq.toMsgId(submitSeq1, submitSeq2, submitSeq3);
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	protected int getBodyLength() {
		return 44;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putInt(submitSeq1);
		buf.putInt(submitSeq2);
		buf.putInt(submitSeq3);
		buf.put((byte) reportType);
		putString(buf, userNumber, 21);
		buf.put((byte) state);
		buf.put((byte) errorCode);
		buf.put(new byte[8]);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		submitSeq1 = buf.getInt();
		submitSeq2 = buf.getInt();
		submitSeq3 = buf.getInt();
		reportType = buf.get() & 0xFF;
		userNumber = getString(buf, 21);
		state = buf.get() & 0xFF;
		errorCode = buf.get() & 0xFF;
		buf.position(buf.position() + 8);
	}

	@Override
	protected String bodyString() {
		return "submitMsgId=" + getSubmitMsgID() + " reportType=" + reportType + " userNumber=" + userNumber
				+ " state=" + state + " errorCode=" + errorCode;
	}
}
