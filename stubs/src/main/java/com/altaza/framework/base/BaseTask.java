/*
 * Stand-in: a small working replacement for the host platform's framework (com.altaza.framework),
 * which cannot be had. Written from its callers.
 */
package com.altaza.framework.base;

/**
 * 平台定时任务: the host calls init() once, then start() each time the task is due.
 */
public abstract class BaseTask {

	public abstract void init() throws Exception;

	public abstract void start() throws Exception;
}
