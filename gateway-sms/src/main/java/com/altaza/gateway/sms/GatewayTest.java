/*
 * Starts and stops a set of session workers for a gateway. startSystem sets the run flag in the
 * shared config, then creates socketCount workers from the Spring bean named by supportName and
 * runs each on its own thread. It records each worker in connections and then pushes the resulting
 * connected/total string to the data gatherer. stopSystem destroys and removes each worker before
 * clearing the run flag. The Spring context is held statically and must be injected before
 * startSystem or getBean is called.
 */
package com.altaza.gateway.sms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GatewayTest extends Gateway implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(GatewayTest.class);

	/**
	 * spring上下文对象
	 */
	private static ApplicationContext appCtx;

	/**
	 * 同时连接的个数
	 */
	private int socketCount = 1;

	/**
	 * 配置接口属性
	 */
	private GatewayConfig config = null;

	public int getSocketCount() {
		return socketCount;
	}

	public void setSocketCount(int countSocket) {
		this.socketCount = countSocket;
	}

	/**
	 * 处理类的名字
	 */
	private String supportName = null;

	/**
	 * 启动发送线程
	 */
	public void startSystem() throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("网关发送线程启动开始");
		}
		// 设置系统的运行标志
		config.setRunFlag(true);
		// Each pass needs a distinct worker, which Spring returns only when the supportName bean
		// is not a singleton.
		for (int i = 0; i < this.getSocketCount(); i++) {
			ISessionFlag is = (ISessionFlag) appCtx.getBean(supportName);
			Thread t = new Thread(is);
			t.start();
			connections.add(is);
		}
		// Reported right after the threads start, so it reflects whatever checkSession returns at
		// that moment.
		config.getDataGather().setConnectionStatus(getConnectionStatus());
		if (logger.isInfoEnabled()) {
			logger.info("网关发送线程启动结束");
		}

	}

	/**
	 * 连接会话列表
	 */
	public List<ISessionFlag> connections = new ArrayList<ISessionFlag>();

	/**
	 * 停止发送线程
	 */
	public void stopSystem() throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("网关发送线程停止开始");
		}
		for (Iterator<ISessionFlag> it = connections.iterator(); it.hasNext();) {
			it.next().destroy();
			it.remove();
		}
		// 表示系统停止
		config.setRunFlag(false);

		if (logger.isInfoEnabled()) {
			logger.info("网关发送线程停止结束");
		}
	}

	public String getSupportName() {
		return supportName;
	}

	public void setSupportName(String supportName) {
		this.supportName = supportName;
	}

	public boolean isConnected() {
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			ISessionFlag support = (ISessionFlag) iterator.next();
			if (!support.checkSession()) {
				return true;
			}
		}
		return false;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appCtx = applicationContext;

	}

	public static Object getBean(String beanName) {
		return appCtx.getBean(beanName);
	}

	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	public GatewayConfig getConfig() {
		return config;
	}

	/**
	 * Counts workers whose checkSession returns false and puts the configured socketCount after
	 * the slash, not the list size. With three workers of which two return false, the result is
	 * 2/3; after stopSystem empties the list, it is 0 over socketCount.
	 */
	public String getConnectionStatus() {
		int connectCount = 0;
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			ISessionFlag support = (ISessionFlag) iterator
					.next();
			if (!support.checkSession()) {
				connectCount = connectCount + 1;
			}
		}
		return connectCount + "/" + socketCount;
	}
}
