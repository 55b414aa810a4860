/*
 * Stand-in: a small working replacement for the host platform's client information API
 * (com.altaza.clientinfo), which cannot be had. Written from its callers.
 */
package com.altaza.clientinfo;

/**
 * 一个客户端的校验信息: its id and the module that serves it.
 */
public class ClientVerifyBase {

	private int clientId;

	private short moduleId;

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public short getModuleId() {
		return moduleId;
	}

	public void setModuleId(short moduleId) {
		this.moduleId = moduleId;
	}
}
