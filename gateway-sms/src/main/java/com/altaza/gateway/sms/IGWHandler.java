package com.altaza.gateway.sms;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;

/**
 * 接口handler定义协议处理函数
 */
public interface IGWHandler extends IoHandler {
	
	/**
	 * 设置接口参数
	 * 
	 * @param gwconfig 接口参数
	 */
	public void setGwconfig(GatewayConfig gwconfig);

	/**
	 * 清理网关数据函数，当网关断开的时候，调用此函数
	 *
	 */
	public void disconnected();
	
	/**
	 * 获取当前会话信息
	 * 
	 * @return 当前会话
	 */
	public IoSession getSession();
	
	/**
	 * 获取接口参数
	 * 
	 * @return 接口参数
	 */
	public IParameter getParam();
	
	/**
	 * 获取发送控制窗口
	 * 
	 * @return 控制窗口
	 */
	public ControlWindow getControl();
	
	/**
	 * 检查是否准备好发送消息，此函数将等待通讯链路连接好，以及协议初始化完成方能返回
	 * 
	 * @return 可以
	 * @throws Exception
	 */
	public boolean acceptor() throws Exception;

}
