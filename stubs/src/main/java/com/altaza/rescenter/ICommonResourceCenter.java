/*
 * Stand-in: a small working replacement for the host platform's resource center API
 * (com.altaza.rescenter), which cannot be had. Written from its callers.
 */
package com.altaza.rescenter;

import com.altaza.rescenter.base.IResEntity;

/**
 * 彩信资源中心.
 */
public interface ICommonResourceCenter {

	/** 按资源ID取彩信资源 */
	IResEntity getMms(String resourceId) throws Exception;

	/**
	 * 存放彩信资源, 返回新的资源ID.
	 *
	 * @param validTime 有效期 (秒), 0 = 默认
	 * @param overwrite 已存在时是否覆盖
	 */
	String putMms(IResEntity res, long validTime, boolean overwrite) throws Exception;
}
