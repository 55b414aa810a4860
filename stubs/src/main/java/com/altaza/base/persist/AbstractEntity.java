/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

import com.altaza.base.IEntity;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;

/**
 * 实体的核心字段 (core): sid, 处理模块 proc, 优先级 prior, 拆分条数, 状态标志和时间.
 */
public abstract class AbstractEntity implements IEntity {

	private long sid;
	private short proc;
	private byte prior;
	private int splitCount;
	/** 状态标志位 (1024 已发送, 2048 已应答), set through a CoreVisitor */
	private int flag;
	/** 最近一次状态变化的时间, 秒 */
	private int times;
	private EntityType entityType;
	private MsgType msgType;
	private byte phase;

	public long sid() {
		return sid;
	}

	public AbstractEntity sid(long sid) {
		this.sid = sid;
		return this;
	}

	public short proc() {
		return proc;
	}

	public AbstractEntity proc(short proc) {
		this.proc = proc;
		return this;
	}

	public byte prior() {
		return prior;
	}

	public AbstractEntity prior(byte prior) {
		this.prior = prior;
		return this;
	}

	public int splitCount() {
		return splitCount;
	}

	public AbstractEntity splitCount(int splitCount) {
		this.splitCount = splitCount;
		return this;
	}

	public int flag() {
		return flag;
	}

	public AbstractEntity flag(int flag) {
		this.flag = flag;
		return this;
	}

	public int times() {
		return times;
	}

	public AbstractEntity times(int times) {
		this.times = times;
		return this;
	}

	public EntityType entityType() {
		return entityType;
	}

	public AbstractEntity entityType(EntityType entityType) {
		this.entityType = entityType;
		return this;
	}

	public MsgType msgType() {
		return msgType;
	}

	public AbstractEntity msgType(MsgType msgType) {
		this.msgType = msgType;
		return this;
	}

	public byte phase() {
		return phase;
	}

	public AbstractEntity phase(byte phase) {
		this.phase = phase;
		return this;
	}
}
