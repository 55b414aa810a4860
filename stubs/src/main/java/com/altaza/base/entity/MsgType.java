/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.entity;

/**
 * 消息类型.
 */
public enum MsgType {
	SMS, MMS
}
