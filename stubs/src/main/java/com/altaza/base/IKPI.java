/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base;

import java.util.Map;

/**
 * 模块的KPI: the host calls refresh every few seconds and reads the map or its JSON.
 */
public interface IKPI {

	int getId();

	/** 刷新KPI, seconds = 距上次刷新的秒数 */
	void refresh(int seconds);

	Map<String, Object> getKpiMap();

	String getJsonResult();
}
