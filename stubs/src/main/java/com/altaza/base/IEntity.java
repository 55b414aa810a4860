/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base;

/**
 * 总线上的一个消息实体, identified by its sid.
 */
public interface IEntity {

	/** 实体流水号 */
	long sid();
}
