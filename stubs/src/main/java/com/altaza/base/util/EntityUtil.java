/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.util;

import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.SID;

/**
 * 实体工具.
 */
public final class EntityUtil {

	private static final SID SEQ = new SID();

	private EntityUtil() {
	}

	/**
	 * 填写实体的核心字段.
	 *
	 * @param newSid true 时分配新的sid
	 */
	public static AbstractEntity newEntityFillCore(AbstractEntity entity, EntityType type, MsgType msgType,
			byte phase, boolean newSid, byte prior, short proc) {
		if (newSid) {
			entity.sid(SEQ.current());
		}
		entity.entityType(type);
		entity.msgType(msgType);
		entity.phase(phase);
		entity.prior(prior);
		entity.proc(proc);
		return entity;
	}
}
