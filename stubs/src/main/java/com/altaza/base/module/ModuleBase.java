/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.module;

import com.altaza.base.IEntity;
import com.altaza.framework.base.FunctionStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台模块的基类. The host calls init(), start(), then pushEntity() for each entity routed to the
 * module, and pause()/resume()/stop(); subclasses call super for the last three.
 */
public abstract class ModuleBase {

	private static final Logger log = LoggerFactory.getLogger(ModuleBase.class);

	private int id;

	private volatile FunctionStatus status = FunctionStatus.STOP;

	/** 接收平台推送的实体 */
	public abstract void pushEntity(IEntity entity);

	/** 恢复时是否需要平台重新推送缓存的数据 */
	public abstract boolean cacheNeedData();

	public abstract void init() throws Exception;

	public abstract void start() throws Exception;

	public void pause() throws Exception {
		status = FunctionStatus.PAUSE;
	}

	public void stop() throws Exception {
		status = FunctionStatus.STOP;
	}

	public void resume() throws Exception {
		status = FunctionStatus.START;
	}

	/**
	 * 重新加载缓存. The stand-in host keeps no cache of routed entities (its runner pushes each
	 * entity directly), so there is nothing to hand back here.
	 */
	protected void reloadCache() throws Exception {
		if (log.isInfoEnabled()) {
			log.info("module {} reloadCache, cacheNeedData={}", id, cacheNeedData());
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public FunctionStatus getStatus() {
		return status;
	}

	public void setStatus(FunctionStatus status) {
		this.status = status;
	}
}
