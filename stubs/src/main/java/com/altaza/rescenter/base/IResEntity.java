/*
 * Stand-in: a small working replacement for the host platform's resource center API
 * (com.altaza.rescenter), which cannot be had. Written from its callers.
 */
package com.altaza.rescenter.base;

import com.altaza.rescenter.Entity.ResData;

/**
 * 一个资源 (例如一条彩信).
 */
public interface IResEntity {

	ResData getData();
}
