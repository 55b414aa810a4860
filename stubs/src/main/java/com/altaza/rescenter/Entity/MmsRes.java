/*
 * Stand-in: a small working replacement for the host platform's resource center API
 * (com.altaza.rescenter), which cannot be had. Written from its callers.
 */
package com.altaza.rescenter.Entity;

import com.altaza.rescenter.base.IResEntity;

/**
 * 一条彩信资源.
 */
public class MmsRes implements IResEntity {

	private final ResData data;

	public MmsRes(ResData data) {
		this.data = data;
	}

	public ResData getData() {
		return data;
	}
}
