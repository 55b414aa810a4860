/*
 * Stand-in: a small working replacement for the maker's client library (com.techcenter.client),
 * which cannot be had. Written from its callers (gateway-cbip).
 */
package com.techcenter.client.api;

import com.altaza.base.persist.Report;

/**
 * 状态报告接收者.
 */
public interface IReportReceiver {

	void receive(Report report);
}
