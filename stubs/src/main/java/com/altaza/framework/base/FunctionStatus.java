/*
 * Stand-in: a small working replacement for the host platform's framework (com.altaza.framework),
 * which cannot be had. Written from its callers.
 */
package com.altaza.framework.base;

/**
 * 功能 (模块) 的运行状态.
 */
public enum FunctionStatus {
	START, PAUSE, STOP
}
