/*
 * Handles CMPP 2.0 traffic on a MINA session. messageReceived reads the length and command ID from
 * the head of each incoming buffer and decodes the matching packet. A successful connect response
 * marks the session logged in and starts one SubmitSender thread. Submit responses are matched to
 * sent submits through the parameter's ControlWindow, then forwarded, resent or reported as
 * failed, and deliveries are acknowledged and queued. sessionIdle sends active tests and closes
 * the session when reconnects overflow or active-test responses stop. The PARAM and GWCONFIG
 * session attributes must be set before traffic arrives.
 */
package com.altaza.gateway.sms.protocol.cmpp20;

import com.altaza.base.util.Timestamp;
import com.altaza.gateway.sms.AbstractHandler;
import com.altaza.gateway.sms.Constant;
import com.altaza.gateway.sms.ControlWindow;
import com.altaza.gateway.sms.GatewayConfig;
import com.altaza.gateway.sms.IParameter;
import com.altaza.gateway.sms.MsgSendUtil;
import com.altaza.gateway.sms.SubmitSender;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;
import com.altaza.protocol.cmpp20.Cmpp_Active_Test;
import com.altaza.protocol.cmpp20.Cmpp_Active_Test_Resp;
import com.altaza.protocol.cmpp20.Cmpp_Connect;
import com.altaza.protocol.cmpp20.Cmpp_Connect_Resp;
import com.altaza.protocol.cmpp20.Cmpp_Deliver;
import com.altaza.protocol.cmpp20.Cmpp_Deliver_Resp;
import com.altaza.protocol.cmpp20.Cmpp_SeqNum;
import com.altaza.protocol.cmpp20.Cmpp_Submit_Resp;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class Cmpp20_Handler extends AbstractHandler{
	
	long begin = System.currentTimeMillis();//初始化时间
	
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		try {
			if(this.gwconfig.logger.isDebugEnabled()){
				this.gwconfig.logger.debug("sessionIdle, 网关ID={}", this.gwconfig.getGatewayID());
			}
			IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
			
			//超过重练次数
			if(reconnectionCountOverflow(param)){//重连接次数大于配置的重连接次数
				// Closes the session and waits for it; the return skips the keepalive and
				// response-age checks below.
				session.close(false).awaitUninterruptibly();
				return;
			}
			
			// getConnectOldTime is in milliseconds, so ConnectRepeatTime is compared in
			// milliseconds: a connection started 30000 ms ago with a repeat time of 30000 sends an
			// active test.
			if (getConnectOldTime(param) >= param.getConnectRepeatTime()) {
				IDataPackage idp = getActive_Test();
				
				// A failed write closes the session instead of logging the packet.
				if(!MsgSendUtil.sessionWrite(session, idp, true)){
					session.close(false).awaitUninterruptibly();
				}else{
					if(this.gwconfig.logger.isInfoEnabled()){
						this.gwconfig.logger.info(idp.toString());
					}
				}
			}
			
			//已连接，但无数据时的处理
			Object obj = session.getAttribute(ACTIVE_TEST_RESP_UPDATE);
			
			// messageReceived sets this timestamp on every active-test response, so a session that
			// has never received one is closed on this idle event.
			if (null != obj) {
				long update = (Long) obj;
				
				long now = System.currentTimeMillis();
				
				long respDate = now - update;
				
				// 180 * 1000 = 180000 ms; a last response 200 s ago gives 200000 > 180000 and
				// closes the session.
				if (respDate > 180 * 1000) {
					session.close(false).awaitUninterruptibly();
				}
			} else {
				session.close(false).awaitUninterruptibly();
			}
			
		} catch (Exception e) {
			if(this.gwconfig.logger.isErrorEnabled()){
				this.gwconfig.logger.error(e.getMessage(), e);
			}
			// Rethrown after logging so MINA's exception handling still sees it.
			throw e;
		}
	}
	
	/**
	 * 获取连接过去的时间
	 * @param param
	 * @return 距连接开始时间的毫秒数
	 */
	protected long getConnectOldTime(IParameter param){
		//当前系统时间减去初始时间
		return System.currentTimeMillis() - param.getConnectStartTime();
	}
	
	/**
	 * 判断连接超过次数
	 * @param param
	 * @return 重连接次数是否超过配置的次数
	 */
	protected boolean reconnectionCountOverflow(IParameter param){
		// Strictly greater, so with a configured limit of 3 the counts 0 to 3 pass and only 4 or
		// more overflow.
		return param.getReconnectCount() > param.getConnectRepeatCount();
	}
	
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
		GatewayConfig gwconfig  = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);
		ByteBuffer inBuf = null;
		
		try {
			// The message must be an IoBuffer; a failed cast is logged and rethrown as a plain
			// Exception.
			inBuf = ((IoBuffer) message).buf();
		} catch (Exception ex) {
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error("", ex);
			}
			
			throw new Exception("Expanded bufferHandler   buf : " + inBuf + "   	message : " + (IoBuffer) message);
		}
		
		if(inBuf == null){
			return;
		}
		
		// Absolute reads leave the position unchanged, so each readPackage below still starts at
		// the header: total length at offset 0, command ID at offset 4.
		int len = inBuf.getInt(inBuf.position());
		int cmd = inBuf.getInt(inBuf.position() + 4);
		if(gwconfig.logger.isDebugEnabled()){
			StringBuffer sb = new StringBuffer();
			sb.append("gatewayID : ").append(gwconfig.getGatewayID()).append("	");
			sb.append("LinkType : ").append(param.getTypeLink()).append("	");
			sb.append("len : ").append(len).append("	");
			sb.append("cmd : ").append(cmd).append("	");
			sb.append("inBuf : ").append(inBuf).append("	");
			gwconfig.logger.debug(sb.toString());
		}
		
		switch (cmd) {
			case 0x80000001: { //CMPP_CONNECT_RESP
				Cmpp_Connect_Resp ccr = new Cmpp_Connect_Resp();
				ccr.readPackage(inBuf);
				if(gwconfig.logger.isDebugEnabled()){
					gwconfig.logger.debug(ccr.toString());
				}
				
				if (0 == ccr.getStatus()) {
					if(gwconfig.logger.isInfoEnabled()){
						gwconfig.logger.info("登录成功！");
					}
					// Marks the session as logged in.
					session.setAttribute(Constant.LOGIN_STATUS, true);
					SubmitSender send = (SubmitSender) session.getAttribute(Constant.SEND);
					
					// The SEND attribute keeps a second connect response on the same session from
					// starting another sender thread.
					if(send == null){
						send = new SubmitSender(session);
						//起send线程
						Thread sender = new Thread(send);
						sender.setName("GatewayID:" + gwconfig.getGatewayID() + " SubmitSender");
						sender.start();
						
						session.setAttribute(Constant.SEND, send);
					}
				}else{
					// Any non-zero connect status closes the session.
					session.close(false).awaitUninterruptibly();
					if(gwconfig.logger.isWarnEnabled()){
						gwconfig.logger.warn("登录失败，关闭发送程序！");
					}
				}
				break;
			}
			case 0x80000008:{ //CMPP_ACTIVE_TEST_RESP
				Cmpp_Active_Test_Resp catr = new Cmpp_Active_Test_Resp();
				catr.readPackage(inBuf);
				// Records the response time that sessionIdle checks against the 180-second limit.
				session.setAttribute(ACTIVE_TEST_RESP_UPDATE, System.currentTimeMillis());
				if(gwconfig.logger.isDebugEnabled()){
					gwconfig.logger.debug(catr.toString());
				}
				break;
			}
			case 0x80000004: //CMPP_SUBMIT_RESP
				
				Cmpp_Submit_Resp csr = new Cmpp_Submit_Resp();
				csr.readPackage(inBuf);
				if(gwconfig.logger.isDebugEnabled()){
					gwconfig.logger.debug(csr.toString());
				}
				ISubmit scs = null;
				ControlWindow controlWindow = param.getControlWindow();
				//发送成功
				if(csr.getResult() == 0){
					// getSentSubmit removes the submit from the window and stamps its response
					// fields before it goes to the response queue.
					scs = (ISubmit) getSentSubmit(controlWindow, csr);
					if(scs != null){
						gwconfig.getRespQueue().send(scs);
					}else{
						if(gwconfig.logger.isWarnEnabled()){
							gwconfig.logger.warn("没找到submit的resp：{}", csr.toString());
						}
					}
				}else{
					//发送失败
					//判断是否可以重发
					if(gwconfig.getErrorReSendMap() != null && gwconfig.getErrorReSendMap().get(csr.getResult()) != null){
						// Resends are looked up with getControlWindow; getSentSubmit, which calls
						// removeControlWindow, is used only on the paths that give up on the
						// submit.
						scs = (ISubmit) controlWindow.getControlWindow(csr.getSeqNum());
						if(scs != null){
							//判断是否有次数限制
							if(gwconfig.isErrorReSendCountLimitFlag()){
								//判断是否超过次数
								if(scs.getSendCount() < param.getMessageRepeatCount()){
									// The submit is resent under the sequence number of the failed
									// response.
									boolean sendFlag = gwconfig.reSend(session, scs, param, csr.getSeqNum());
									if(sendFlag){
										if(gwconfig.logger.isInfoEnabled()){
											gwconfig.logger.info("重发：{}", scs);
										}
									}else{
										scs = (ISubmit) getSentSubmit(controlWindow, csr);
										if(gwconfig.logger.isWarnEnabled()){
											gwconfig.logger.warn("重发失败：{}", scs.toString());
										}
										
										submitFail2Bus(scs, gwconfig);
									}
								}else{
									//超过次数
									scs = (ISubmit) getSentSubmit(controlWindow, csr);
									if(gwconfig.logger.isErrorEnabled()){
										gwconfig.logger.error(scs.toString());
									}
									//submit失败，返回报文到总线
									submitFail2Bus(scs, gwconfig);
								}
							}else{
								//无次数限制
								boolean sendFlag = gwconfig.reSend(session, scs, param, csr.getSeqNum());
								if(sendFlag){
									if(gwconfig.logger.isInfoEnabled()){
										gwconfig.logger.info("重发：{}", scs);
									}
								}else{
									scs = (ISubmit) getSentSubmit(controlWindow, csr);
									if(gwconfig.logger.isWarnEnabled()){
										gwconfig.logger.warn("重发失败：{}", scs.toString());
									}
									
									submitFail2Bus(scs, gwconfig);
								}
							}
						}else{
							if(gwconfig.logger.isWarnEnabled()){
								gwconfig.logger.warn("没找到submit的resp：{}", csr.toString());
							}
						}
					}else{
						//不需要重发
						scs = (ISubmit) getSentSubmit(controlWindow, csr);
						if(scs != null){
							//submit失败，返回报文到总线
							submitFail2Bus(scs, gwconfig);
						}else{
							if(gwconfig.logger.isWarnEnabled()){
								gwconfig.logger.warn("没找到submit的resp：{}", csr.toString());
							}
						}
					}
				}
				
				break;
				
			case 0x00000002: //CMPP_TERMINATE，不处理
				break;
				
			case 0x00000005: //CMPP_DELIVER
				Cmpp_Deliver cd = new Cmpp_Deliver();
				cd.readPackage(inBuf);
				if(gwconfig.logger.isDebugEnabled()){
					gwconfig.logger.debug(cd.toString());
				}
				
				
				// The response echoes the deliver's sequence number and message ID with result 0,
				// and it is written before the deliver is queued.
				Cmpp_Deliver_Resp cdr = new Cmpp_Deliver_Resp(cd.getSeqNum());
				cdr.setMsgId(cd.getMsgByte());
				cdr.setResult(0);
				
				MsgSendUtil.sessionWrite(session, cdr, false);

				// Registered_Delivery 1 sends the deliver to the report queue; any other value
				// treats it as an ordinary message.
				if(cd.getRegistered_Delivery() == 1){
					gwconfig.getReportQueue().send(cd);
				}else{
					//处理普通短信
					gwconfig.getDeliverQueue().send(cd);
				}
				
				
				break;
				
			case 0x00000008: { //CMPP_ACTIVE_TEST
				Cmpp_Active_Test cat = new Cmpp_Active_Test();
				cat.readPackage(inBuf);
				// The reply reuses the incoming sequence number.
				Cmpp_Active_Test_Resp catr = new Cmpp_Active_Test_Resp(cat.getSeqNum());
				if(gwconfig.logger.isDebugEnabled()){
					if(gwconfig.logger.isInfoEnabled()){
						gwconfig.logger.info(catr.toString());
					}
				}
				
				MsgSendUtil.sessionWrite(session, catr, false);
				break;
			}
			default:
				// Any command ID not handled above clears the buffer and fails with an exception.
				inBuf.clear();
				inBuf = null;
				throw new Exception("Expanded command is error");
		}

		inBuf = null;
	}


	@Override
	protected IDataPackage getConnect(IParameter chp) {
		// Takes a fresh sequence number; the version comes from the socket symbol, which
		// Cmpp20_Parameter.init copies from the XML extend data.
		Cmpp_Connect cmppConnect = new Cmpp_Connect(Cmpp_SeqNum.computeSequence());
		cmppConnect.setSource_Addr(chp.getSpID());
		cmppConnect.setShareKey(chp.getSpPassWord());
		cmppConnect.setVersion(chp.getSocketSymbol());
		cmppConnect.setTimetamp(Cmpp_Connect.getSysDate());
		return cmppConnect;
	}

	private IDataPackage getActive_Test() {
		return new Cmpp_Active_Test(Cmpp_SeqNum.computeSequence());
	}

	/**
	 * 获取已发送submit
	 * @param control 发送窗口
	 * @param message submit的resp
	 * @return 找到的submit，没找到时为null
	 */
	public IDataPackage getSentSubmit(ControlWindow control, IDataPackage message) {
		// Removes the submit keyed by the response's sequence number. An exception from the window
		// is logged and treated as not found, so the method returns null. On a hit it stamps the
		// receive time and the message ID, and narrows the result to a byte: result 8 becomes
		// status 8.
		ISubmit ss = null;
		Cmpp_Submit_Resp scr = (Cmpp_Submit_Resp) message;
		//查找并从缓存移除
		try {
			ss = (ISubmit) control.removeControlWindow(scr.getSeqNum());
		} catch (Exception ex) {
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error("", ex);
			}
		}
		if (ss == null) {
			if (gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn("no SeqNum : " + scr.getSeqNum());
			}
			if (gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn(scr.toString());
			}
			return null;
		}

		ss.setRespRecvTime(Timestamp.nowLxt());
		ss.setMsgID(scr.getMsgId());
		ss.setRespStatus((byte) scr.getResult());

		return ss;
	}
	
	@Override
	public ControlWindow getControl() {
		return null;
	}

	@Override
	public IParameter getParam() {
		return null;
	}

	@Override
	public void disconnected() {
		
	}
}
