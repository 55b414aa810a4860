/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base;

/**
 * 实体存档日志.
 */
public interface ISaveLogger {

	void save(IEntity entity);
}
