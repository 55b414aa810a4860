/*
 * Stand-in: a small working replacement for the maker's client library (com.techcenter.client),
 * which cannot be had. Written from its callers (gateway-cbip).
 */
package com.techcenter.client.handler;

import com.altaza.protocol.IApiLogin;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.common.Standard_Head;
import com.techcenter.client.engine.ClientEngine;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端链路处理: logs in when the link opens, sends the active test when it is idle,
 * and hands every packet received to the engine. A subclass builds the protocol's login and active test.
 */
public abstract class ClientIoHandler extends IoHandlerAdapter {

	private static final Logger logger = LoggerFactory.getLogger(ClientIoHandler.class);

	private int clientId;

	private String loginName;

	private String password;

	private int sessionType;

	private ClientEngine clientEngine;

	/** 登录包 */
	public abstract IApiLogin getStandard_Login() throws Exception;

	/** 链路检测包 */
	public abstract Standard_Head getActive() throws Exception;

	public void sessionOpened(IoSession session) throws Exception {
		IApiLogin login = getStandard_Login();
		if (logger.isInfoEnabled()) {
			logger.info("登录: {}", login);
		}
		session.write(login);
	}

	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Standard_Head active = getActive();
		if (logger.isDebugEnabled()) {
			logger.debug("链路检测: {}", active);
		}
		session.write(active);
	}

	public void messageReceived(IoSession session, Object message) throws Exception {
		clientEngine.received(session, (IDataPackage) message);
	}

	public void sessionClosed(IoSession session) throws Exception {
		clientEngine.closed(session);
	}

	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		if (logger.isErrorEnabled()) {
			logger.error("链路异常, 关闭连接: " + cause.getMessage(), cause);
		}
		session.close(true);
	}

	/** 由引擎在启动时设置 */
	public void setClientEngine(ClientEngine clientEngine) {
		this.clientEngine = clientEngine;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}
}
