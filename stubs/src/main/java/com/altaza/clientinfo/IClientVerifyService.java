/*
 * Stand-in: a small working replacement for the host platform's client information API
 * (com.altaza.clientinfo), which cannot be had. Written from its callers.
 */
package com.altaza.clientinfo;

/**
 * 客户端校验服务.
 */
public interface IClientVerifyService {

	/** 客户端的校验信息, 未知客户端返回null */
	ClientVerifyBase getVerify(int clientId);
}
