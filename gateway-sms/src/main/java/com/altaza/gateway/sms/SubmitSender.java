/*
 * Drives sending for one connected session. run pulls ISubmit messages from the gateway's submit
 * queue and passes each to GatewayConfig.trySend. A second thread started by run sweeps the
 * session's ControlWindow, resending unacknowledged messages or reporting them as failed. Both
 * loops stop when the session drops, the gateway run flag clears, or destroy is called. On exit,
 * an unsent message goes back to the queue and the session is closed. It needs the PARAM and
 * GWCONFIG session attributes that SessionFlag.connect stores.
 */
package com.altaza.gateway.sms;

import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;

import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;

/**
 * 发送模块
 * 
 *
 */
public class SubmitSender implements Runnable {
	
	private boolean runFlag = true;	
	// session连接
	private IoSession session = null;
	//等待同步对象
	private Object lock = new Object();
	
	private Logger log;
	
	/**
	 * 构造函数
	 * @param session Session对象
	 */
	public SubmitSender(IoSession session){
		this.session = session;
	} 
	
	/** 
	 * 运行子线程
	 */
	@Override
	public void run() {		
		// Both attributes must already be on the session; a missing GWCONFIG fails on the next
		// line.
		final IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
		final GatewayConfig gwconfig = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);	
		this.log = gwconfig.getLogger();
		/**
		 * 数据统计类
		 */
		IDataGather dataGather = gwconfig.getDataGather();
		// 检测相关参数
		if(gwconfig.getSubmitQueue() == null){
			if(log.isWarnEnabled())log.warn("队列为空！");
			return;	
		}	
		/**
		 * 处理超窗口的信息,单开一个线程处理
		 */
		java.lang.Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// The sweeper reads the attributes again and shares runFlag and lock with the
				// outer loop, so destroy stops both.
				IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
				GatewayConfig gwconfig = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);
				// After each pass the sweeper waits controlClearTime seconds on the shared lock (5
				// gives 5000 ms), and destroy can cut that wait short.
				while(gwconfig.isRunFlag() && runFlag){					
					try{	
						// 取得需要重复发送的值
						ControlWindow controlWindow = param.getControlWindow();	
						Map<Long,IDataPackage> map = param.getControlWindow().selectControlWindow();	
						if (map != null && map.size() > 0) {
							for (Map.Entry<Long,IDataPackage>entry: map.entrySet()) {
								ISubmit scs = (ISubmit) entry.getValue();
								// Entries below messageRepeatCount are resent: with a limit of 3,
								// sendCount 2 is resent, while sendCount 3 is removed below with
								// status -7.
								if(scs.getSendCount() < param.getMessageRepeatCount()){
									//重发 
									if(gwconfig.reSend(session,scs,param,entry.getKey())){
										if (log.isInfoEnabled()) {
											log.info("重发：{}",scs);
										}
									}
									else{    
										//移除控制窗口
										controlWindow.removeControlWindow(entry.getKey());
										//重发失败，按失败处理
										scs.setRespStatus((byte) -13);
										// A failed resend is removed from the window and reported
										// with status -13 instead of being retried on the next
										// pass.
										if(log.isWarnEnabled()){
											log.warn("程序终止清理滑动窗口：{}" , scs.toDataString());
										}
										scs.setMsgID(entry.getKey()+"");
										//更新状态
										ExceptionHandleUtil.submitFail2Bus(scs, gwconfig);
									}
								}else{                                      
									/**
									 * 从滑动窗口中删除
									 */										
									controlWindow.removeControlWindow(entry.getKey());								
									//超出发送次数，按失败处理										
									scs.setRespStatus((byte) -7);	
									if(log.isWarnEnabled()){
										log.warn("超时清理：{}", scs.toDataString());
									}			
									// The window key becomes the message ID carried in the failure
									// report.
									scs.setMsgID(entry.getKey()+"");
									//更新状态
									ExceptionHandleUtil.submitFail2Bus(scs, gwconfig);	        				
								}
							}
						}    
	        			// 控制时间
						sleepNotify(param.getControlClearTime()*1000);
					}catch(Throwable e){						
						try {
							// After an error the sweep pauses for one second before looping again.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {}					
						if(log.isErrorEnabled())log.error(e.getMessage(),e);
					}
        		}//end while
				if(log.isInfoEnabled()){
					log.info("clear cw");
				}	
			}
		});
		t.setName("GatewayID:"+gwconfig.getGatewayID()+ " SubmitSender Clear cw");
		t.start();
		if (log.isInfoEnabled()) {
			log.info("启动滑动窗口清理线程！");
			log.info("启动发送线程！");
		}		
		ISubmit scs = null;
		// 主循环
		while(gwconfig.isRunFlag() && runFlag){
			try {
				if (isNotConnect()) {
					runFlag = false;
					break;
				}
				// 取队列数据
				if (scs == null) {
					scs = (ISubmit)gwconfig.getSubmitQueue().receive();
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("gwId:" + gwconfig.getGatewayID() + " SubmitQueue receive Exception",e);
				}
				scs = null;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {}
			}
			if(scs != null){
				try {					
					if (isNotConnect()) {
						runFlag = false;
						break;
					}
					// 发送信息
					if(!gwconfig.trySend(session,scs,param)){
						// When trySend returns false, the message is dropped after a warning and a
						// 10 ms pause; it is not requeued.
						if(log.isWarnEnabled())log.warn(" send message false "+scs.toDataString());
						//发送有误
						Thread.sleep(10);
					}else{	
						// On success, the delay from the message's receive time to
						// Timestamp.nowLxt() is recorded in the data gatherer.
						int begin = scs.getRecvTime();
						long end = Timestamp.nowLxt();
						dataGather.setSmsDelay(end - begin);
						if (log.isDebugEnabled()) {
							log.debug("submitSender 发送成功！{}", scs.toDataString());
						}
					}
					scs = null;
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("trySend Exception \n"+scs.toDataString(),e);
					}
					scs = null;
				}
			}else{
				// With nothing to send, the loop waits 10 ms on the lock, which destroy can end
				// early.
				sleepNotify(10);
			}			
			if (isNotConnect()) {
				runFlag = false;
			}
		}//end while
		// A message still held when the loop stops on a lost connection is sent back to the queue
		// rather than discarded.
		if(scs != null){
			try {
				gwconfig.getSubmitQueue().send(scs);
				if(log.isWarnEnabled()){
					log.warn("关闭网关，数据插回队列:{}" , scs.toDataString());
				}
				scs = null;
			} catch (Exception e) {		
				if(log.isErrorEnabled()) log.error(e.getMessage(),e);						
			}					
		}
		// 唤醒并结束滑动窗口清理线程
		destroy();
		try {					
			session.close(false).awaitUninterruptibly();
		} catch (Exception e) {
			log.error("关闭失败！session："+session.toString());
			return;
		} finally {
			session = null;
			if(log.isInfoEnabled())log.info("send close");
		}
	}
	/**
	 * 判断是否断开连接
	 */
	private boolean isNotConnect(){
		// Disconnected means there is no session, it is closed, or it is already closing.
		if(session == null || !session.isConnected() || session.isClosing()){
			return true;
		}
		return false;
	}
	/**
	 * 停止进程
	 */
	public void destroy(){
		runFlag = false;		
		synchronized (lock) {
			// runFlag is not volatile, so setting it again inside the synchronized block, before
			// notifyAll, makes the change visible to threads waking from lock.wait.
			runFlag = false;
			try {
				lock.notifyAll();
			} catch (Exception e) {}
		}	
	}
	private void sleepNotify(long time){
		synchronized (lock) {
			try {
				// Any exception, including an interrupt, just ends the wait early.
				lock.wait(time);
			} catch (Exception e) {}
		}
	}
	
	public boolean isRunFlag() {
		return runFlag;
	}

	public void setRunFlag(boolean runFlag) {
		this.runFlag = runFlag;
	}
	
}
