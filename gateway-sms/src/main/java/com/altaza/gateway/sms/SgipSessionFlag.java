/*
 * Runs an SGIP listening service instead of a client connection. init starts a named thread whose
 * run binds a MINA NioSocketAcceptor on the configured server port, using an SgipMO_Handler bean.
 * The thread then idles until the gateway run flag drops and finally disposes the acceptor. If
 * binding fails, the run flag is cleared, so the loop ends after one attempt. checkSession always
 * returns false, so callers never see a reconnect request from it.
 */
package com.altaza.gateway.sms;

import com.altaza.gateway.sms.codec.CumulativeProtocolCodecFactory;
import com.altaza.gateway.sms.protocol.sgip.SgipMO_Handler;

import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 
 * Sgip协议网关状态处理
 *
 */
public class SgipSessionFlag implements ISessionFlag , ApplicationContextAware{
	
	// 网关配置信息
	private GatewayConfig gwconfig = null;
	//Handler
	private String handler = null;
	// 网关对接的相关参数
	private IParameter param = null;
	// 连接时间
	private int connectRepeatTime = 10;
	//服务端监听
	private SocketAcceptor acceptor = null;
	
	/**
	 * Records whether the acceptor is bound; run tries to bind only while it is false.
	 */
	private boolean flag = false;

	private ApplicationContext appCtx;
	//等待同步对象
	private Object lock = new Object();	
	
	@Override
	public boolean checkSession() {
		return false;
	}
	
	public void run(){		
		while (gwconfig.isRunFlag()) {
			if(!flag){			
				try {
					// 创建监听
					flag = acceptor();				
					// A failed bind clears the gateway run flag and throws into the catch below,
					// which only logs, so the while condition then ends the loop.
					if( flag == false){
						gwconfig.setRunFlag(false);
						throw new Exception("Sgip 网关："+gwconfig.getGatewayID()+"启动失败.....请检查相关配置文件");
					}
				} catch (Throwable ex) {
					if (gwconfig.logger.isErrorEnabled()) {
						gwconfig.logger.error("", ex);
					}
				} 
			}else{				
				// Once bound, the thread waits connectRepeatTime ms at a time, and destroy wakes
				// it early.
				lockSleep(connectRepeatTime);
			}
		}		
		// Disposal runs only after the loop ends; it unbinds the port and resets flag so that a
		// later run could bind again.
		try {
			if(acceptor != null){
				acceptor.dispose();
				acceptor = null;
				flag = false;
			}
		} catch (Exception e) {		
			if (gwconfig.logger.isErrorEnabled()) {
				gwconfig.logger.error("", e);
			}			
		}
	}
	
	/**
	 * 
	 * 启动SGIP监听线程
	 */
	public void init(){	
		try{	
			Thread t = new Thread(this);
			t.setName("GatewayID:"+gwconfig.getGatewayID()+" SgipSessionFlag");
			t.start();	
		}catch(Exception e){
			if (gwconfig.logger.isErrorEnabled()) {
				gwconfig.logger.error(e.getMessage());
			}		
		}
		
	}
	
	/**
	 * Unlike destroy, this only clears the run flag and does not notify the lock, so run exits
	 * only after its current wait ends.
	 */
	public void destory(){
		gwconfig.setRunFlag(false);
	}
	
	public boolean acceptor() throws Exception{
		boolean flag = false;
		try{	
			IParameter param = this.param;	
			//连接的等待时间
			connectRepeatTime = param.getConnectRepeatTime();		
			acceptor = null;
			// Any positive processor count is used here, unlike SessionFlag, which requires more
			// than one; zero or less gives the MINA default.
			if (param.getCountProcessor() > 0) {  
			        acceptor = new NioSocketAcceptor(param.getCountProcessor());  
			    } else {  
			        acceptor = new NioSocketAcceptor();  
			    } 
				DefaultIoFilterChainBuilder chain = acceptor
						.getFilterChain();
				chain.addLast("objectFilter", new ProtocolCodecFilter(
						new CumulativeProtocolCodecFactory()));
				chain.addLast("executor1", new ExecutorFilter());
				// The bean must be an SgipMO_Handler, because it is handed the parameter object
				// directly before being installed.
				SgipMO_Handler ioHandler = (SgipMO_Handler)getBean(handler);
				ioHandler.setParam(param);
				acceptor.setHandler(ioHandler);
				// Address reuse is set before bind so the port can be bound again soon after a
				// previous acceptor released it.
				acceptor.setReuseAddress(true);
				// Binds the wildcard address on serverPort, so the service listens on all local
				// interfaces.
				acceptor.bind(new InetSocketAddress(param.getServerPort()));
				if (gwconfig.logger.isDebugEnabled()) {
					gwconfig.logger.debug("Listening on port " + param.getServerPort());
				}
			flag = true;
		}catch(Exception ex){										
			if (gwconfig.logger.isErrorEnabled()) {
				gwconfig.logger.error("", ex);
			}	
			flag = false;
		}
		
		return flag;
	}	
	
	@Override
	public void destroy() {		
		// Clearing the flag and then waking the lock lets run leave its wait and dispose the
		// acceptor on its own thread.
		gwconfig.setRunFlag(false);
		synchronized (lock) {
			try {
				lock.notifyAll();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 等待时间控制
	 * @param time ms
	 */
	public void lockSleep(long time) {
		synchronized (lock) {
			try {
				lock.wait(time);
			} catch (InterruptedException e) {}
		}
	}
	
	public GatewayConfig getGwconfig() {
		return gwconfig;
	}
	public void setGwconfig(GatewayConfig gwconfig) {
		this.gwconfig = gwconfig;
	}
	public String getHandler() {
		return handler;
	}
	public void setHandler(String handler) {
		this.handler = handler;
	}
	public IParameter getParam() {
		return param;
	}
	public void setParam(IParameter param) {
		this.param = param;
	}
	public int getConnectRepeatTime() {
		return connectRepeatTime;
	}
	public void setConnectRepeatTime(int connectRepeatTime) {
		this.connectRepeatTime = connectRepeatTime;
	}
	
	private Object getBean(String beanName){
		return appCtx.getBean(beanName);
		
	}
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Kept per instance here, unlike the static field in SessionFlag.
		appCtx = applicationContext;		
	}
	

}
