/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.entity;

/**
 * 实体类型.
 */
public enum EntityType {
	SUBMIT, RESP, RPT, DELIVER
}
