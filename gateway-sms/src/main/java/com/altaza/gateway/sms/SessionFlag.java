/*
 * Keeps one outbound gateway connection alive through Apache MINA. run builds the connector once
 * with init, then polls every second; whenever checkSession reports a missing, closed or
 * not-logged-in session, it drops that session and calls connect again. connect opens the socket,
 * applies buffer and idle settings, and stores the gateway config and a cloned parameter object on
 * the session, where SubmitSender reads them back. A shared lock lets destroy wake a sleeping run
 * loop. setGwconfig, setParam, setHandler and setApplicationContext must all be called before run.
 */
package com.altaza.gateway.sms;

import com.altaza.gateway.sms.codec.CumulativeProtocolCodecFactory;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SessionFlag implements ApplicationContextAware,ISessionFlag{

	// 网关配置信息
	private GatewayConfig gwconfig = null;	
	//Handler
	private String handler = null;
	// 网关对接的参数
	private IParameter param = null;
	// session连接
	private IoSession session = null;
	// 连接时间
	private int connectRepeatTime = 10;
	// 客户端连接
	private NioSocketConnector connector = null;	
	//等待同步对象
	private Object lock = new Object();	
	
	/**
	 * Volatile because destroy clears it from a different thread than the one running run.
	 */
	private volatile boolean runFlag = true;			
	private ExecutorFilter filter;	
	/**
	 * spring的上下文，用于获得spring的context
	 */
	private static ApplicationContext appCtx;	
	
	public void run(){	
		//根据配置初始化相应的连接器
		init();
		// Either GatewayConfig's run flag or destroy stops the loop, while any Throwable inside is
		// only logged and the loop continues.
		while (gwconfig.isRunFlag() && runFlag) {
			try {	           
				// 检查连接
				if(checkSession()){
					try {	
						// The old session is closed before reconnecting, and failures here are
						// ignored so that connect is still attempted.
						disconnected();	
					} catch (Exception e) {}
					// 创建连接
					if (!connect()) {
						if(gwconfig.getLogger().isInfoEnabled()){
							gwconfig.getLogger().info("======reconnect mt session false======");
						}
						// connect refreshes connectRepeatTime from the parameter, so a configured
						// value above 20000 ms becomes the retry delay (30000 waits 30 s);
						// anything up to 20000 falls back to a fixed 5 s wait.
						if (connectRepeatTime > 20000) {
							lockSleep(connectRepeatTime);
							continue;
						}
						lockSleep(5000);
						continue;
					} else {
						lockSleep(1000);
					}
				} else {
					// A healthy session is rechecked after one second, and lockNotify or destroy
					// can end the wait early.
					lockSleep(1000);
				}

			} catch (Throwable ex) {
				if (gwconfig.getLogger().isErrorEnabled()) {
					gwconfig.getLogger().error("", ex);
				}
			}
		}
		System.err.println("sessionFlag close!");
	}
	/**
	 * 连接配置
	 */
	private void init() {			
		/**
		 * 根据处理器数量配置创建连接器
		 */
		IParameter param2 = this.param;
		// Only a processor count above 1 is passed to the connector; 0, 1 or a null parameter use
		// the MINA default.
		if (param2 != null && param2.getCountProcessor() > 1) {
			connector = new NioSocketConnector(param2.getCountProcessor());
		} else {
			connector = new NioSocketConnector();
		}	
		//连接超时
		connector.setConnectTimeoutMillis(1000);				
		filter = new ExecutorFilter();
		DefaultIoFilterChainBuilder chain = connector.getFilterChain();
		// The codec goes first so raw bytes are decoded before the ExecutorFilter hands the
		// handler's work to its thread pool instead of the I/O processor thread.
		chain.addLast("objectFilter", new ProtocolCodecFilter(new CumulativeProtocolCodecFactory()));
		chain.addLast("executor1", filter);		
		/**
		 * 绑定handler，需要实现mina的handler接口
		 */
		IoHandler ioHandler = (IoHandler) appCtx.getBean(handler);
		// The handler is looked up by bean name in the static context, so setApplicationContext
		// and setHandler must have run first; a bean that is not an IoHandler fails the cast.
		connector.setHandler(ioHandler);
	}
	/**
	 * 等待时间控制
	 * @param time ms
	 */
	public void lockSleep(long time) {
		synchronized (lock) {
			try {
				// Waiting on the lock instead of sleeping lets lockNotify cut the pause short, and
				// an interrupt also just ends the wait.
				lock.wait(time);
			} catch (InterruptedException e) {}
		}
	}
	
	public void lockNotify() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	/**
	 * 停止进程
	 */
	public void destroy() {
		// The flag is cleared and waiters are woken first, so run leaves its loop instead of
		// reconnecting while the connector is torn down.
		runFlag = false;
		lockNotify();
		if (connector != null) {
			try { 
				// 关闭session
				if (session != null) {
					session.close(false).awaitUninterruptibly();
				}
				gwconfig.setRunFlag(false);
				// 关闭连接器
				if (connector != null) {
					// dispose(true) waits for the connector's threads to finish, and nulling the
					// field makes a second destroy skip this block.
					connector.dispose(true);
					connector = null;
				}
				// 释放线程资源
				if (filter != null) {
					filter.destroy();
				}
			} catch (Exception e) {					
				if(gwconfig.getLogger().isErrorEnabled())gwconfig.getLogger().error(e.getMessage(), e);
			}
		}
	}
	/**
	 * 连接网关
	 * @return 成功true
	 */
	private boolean connect() {
		// 如果连接正常，直接返回
		if(session != null && session.isConnected()){
			return true;			
		}				
		String ip = "";
		int port = 0;
		try{
			// 从网关配置中，拷贝相关参数
			Common_Parameter param = ((Common_Parameter)this.param).clone();
			//连接的等待时间
			connectRepeatTime = param.getConnectRepeatTime();				
			// Values come from a clone of the configured parameter, so every new connection gets
			// its own ControlWindow built from controlSize and messageRepeatTime.
			ip = param.getServerIP();
			port = param.getServerPort();
			// 绑定滑动窗口
			param.setControlWindow(new ControlWindow(param.getControlSize(),param.getMessageRepeatTime()));
			// ip，port配置				
			SocketAddress address = new InetSocketAddress(ip, port);				
			// 连接网关
			ConnectFuture future = connector.connect(address);			
			// The wait is capped at 30 s, though the connector gives up after the 1 s timeout set
			// in init; an unconnected result is closed below and exceptions go to the catch.
			future.awaitUninterruptibly(30000);
			session = future.getSession();
			// 连接失败处理
			if (!session.isConnected()) {
				session.close(false).awaitUninterruptibly();
				return false;
			}				
			// 链接配置
			int idletime = 0;
			// Idle time is the smaller of connectIdleTime and connectRepeatTime: 60 and 30 give
			// 30, while 20 and 30 give 20. MINA then raises a both-idle event after that many
			// seconds without traffic.
			if(param.getConnectIdleTime() > param.getConnectRepeatTime()){
				idletime = param.getConnectRepeatTime();
			} else {
				idletime = param.getConnectIdleTime();
			}
			SocketSessionConfig socketSessionConfig = (SocketSessionConfig)session.getConfig();
			socketSessionConfig.setIdleTime(IdleStatus.BOTH_IDLE,idletime);		
			socketSessionConfig.setReceiveBufferSize(param.getSizeInBuffer());
			socketSessionConfig.setSendBufferSize(param.getSizeInBuffer());
			// 存储相关配置信息
			session.setAttribute(Constant.GWCONFIG, gwconfig);
			session.setAttribute(Constant.PARAM, param);
			if(gwconfig.getLogger().isInfoEnabled()){
				gwconfig.getLogger().info("成功建立连接！网关ID={}",gwconfig.getGatewayID());
			}	
		}catch(Exception ex){
			if (gwconfig.getLogger().isErrorEnabled()) {
				gwconfig.getLogger().error(ex.getMessage()+"[ip:"+ip+",port:"+port+"]");
			}
			// 关闭连接
			disconnected();
			return false;
		}
		return true;
	}
	/**
	 * 网关断开处理
	 */
	private void disconnected() {
		if(gwconfig.getLogger().isInfoEnabled())gwconfig.getLogger().info("disconnected, 网关ID={}",gwconfig.getGatewayID());
		if (session != null) {				
			try {	
				// The field is cleared only when close succeeds; on an exception the reference is
				// kept and the failure is just logged.
				session.close(false).awaitUninterruptibly();
				session = null;
			} catch (Exception e) {				
				if(gwconfig.getLogger().isErrorEnabled())gwconfig.getLogger().error(e.getMessage()+"["+"断开连接失败！"+"] 网关ID={}",gwconfig.getGatewayID());
			}
		}
		if(gwconfig.getLogger().isInfoEnabled())gwconfig.getLogger().info("成功断开连接！网关ID={}",gwconfig.getGatewayID());
	}
	/**
	 * 检查连接是否存在，及登陆状态
	 * @return boolean true 重连
	 */
	public boolean checkSession(){
		// True means reconnect: there is no session, it is closed or closing, or its LOGIN_STATUS
		// attribute is not TRUE.
		if (session == null || !session.isConnected() || session.isClosing() || !getLoginStatus() ) {
    		return true;		// 网关重连
    	}
    	return false;
	}
	
    /**
     * 获得登陆状态值。
     * false：表示未登陆成功，true：表示登陆成功。
     * @return boolean
     */
    private boolean getLoginStatus(){
    	boolean loginStatus=false;    	
    	// A missing attribute counts as not logged in, and a value that is not a Boolean would
    	// fail the cast.
    	if(session.getAttribute(Constant.LOGIN_STATUS)!=null){
    		loginStatus=(Boolean)session.getAttribute(Constant.LOGIN_STATUS);
    	}
    	return loginStatus;
    }
	
	public void setGwconfig(GatewayConfig gwconfig) {
		this.gwconfig = gwconfig;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}
	public void setParam(IParameter param){
		this.param = param;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The context is stored in a static field, so the last one set is shared by every
		// instance.
		appCtx = applicationContext;
	}

	
}
