/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.entity;

/**
 * 状态报告的处理阶段.
 */
public enum ReportPhase {
	/** 新收到 */
	NEW((byte) 0),
	/** 已处理 */
	PROCED((byte) 1);

	private final byte phaseCode;

	private ReportPhase(byte phaseCode) {
		this.phaseCode = phaseCode;
	}

	public byte getPhaseCode() {
		return phaseCode;
	}
}
