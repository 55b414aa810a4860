/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.command;

/**
 * KPI 的键.
 */
public enum CommandView {
	MODULE_ID("moduleId"),
	MODULE_STATUS("moduleStatus"),
	SUBMIT_SPEED("submitSpeed"),
	RESPONSE_OUTOFTIME_COUNT("responseOutOfTimeCount"),
	RESPONSE_SPEED("responseSpeed"),
	RESPONSE_ERROR("responseError"),
	RESPONSE_COUNT("responseCount"),
	QUEUE_COUNT("queueCount"),
	RPT_COUNT("rptCount"),
	RPT_FAIL_COUNT("rptFailCount"),
	CONNECTION_STATUS("connectionStatus"),
	SMS_DELAY("smsDelay");

	private final String key;

	private CommandView(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
