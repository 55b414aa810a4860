/*
 * Drives one EMPP gateway session over MINA: each inbound buffer is dispatched on its command
 * word, and idle events keep the link alive or close it. A connect response sets the session's
 * login flag and starts one SubmitSender thread. Submit responses take the pending submit out of
 * the session's ControlWindow by sequence number and send it to the response queue, a resend or
 * the failure path. Deliveries are acknowledged and queued as reports or uplink messages.
 * messageReceived stamps the ACTIVE_TEST_RESP_UPDATE session attribute on each active-test
 * response, and sessionIdle closes the link when that stamp is missing or stale.
 */
package com.altaza.gateway.sms.protocol.empp;

import com.altaza.adapter.persistent.RespAdapter;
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
import com.altaza.protocol.empp.Empp_Active_Test;
import com.altaza.protocol.empp.Empp_Active_Test_Resp;
import com.altaza.protocol.empp.Empp_Connect;
import com.altaza.protocol.empp.Empp_Connect_Resp;
import com.altaza.protocol.empp.Empp_Deliver;
import com.altaza.protocol.empp.Empp_Deliver_Resp;
import com.altaza.protocol.empp.Empp_SeqNum;
import com.altaza.protocol.empp.Empp_Submit_Resp;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class Empp_Handler extends AbstractHandler {

    public Empp_SeqNum seq = Empp_SeqNum.getInstance();

	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		try {
			IParameter param = (IParameter)session.getAttribute(Constant.PARAM);
			// The check is strictly greater: with connectRepeatCount 3, a reconnect count of 3
			// keeps the session and 4 closes it.
			if(reconnectionCountOverflow(param)){
				session.close(false).awaitUninterruptibly();
				return;
			}
			// Once the link age (now minus connect start) reaches connectRepeatTime, an active
			// test is sent on every idle event, not just the first.
			if(getConnectOldTime(param) >= param.getConnectRepeatTime()){
				IDataPackage idp = this.getActive_Test();
				
				// A failed write closes the session at once rather than waiting for the response
				// timeout.
				if(!MsgSendUtil.sessionWrite(session, idp , true)){
					session.close(false).awaitUninterruptibly();
				}else{
					if (gwconfig.logger.isInfoEnabled()) {
						gwconfig.logger.info(idp.toString());
					}
				}
			}
			Object obj = session.getAttribute(ACTIVE_TEST_RESP_UPDATE);
			if(obj != null){
				long update = ((Long)obj).longValue();
				long now = System.currentTimeMillis();
				long respDate = now - update;
				// 180*1000 ms is 180 seconds, so a last response stamped 200000 ms ago gives
				// 200000 > 180000 and closes the link; with no stamp at all the session is closed
				// as well.
				if(respDate >(180*1000)){
					session.close(false).awaitUninterruptibly();
				}
			}else{
				session.close(false).awaitUninterruptibly();
			}  
			
		}catch(Exception e){
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error(e.getMessage(),e);
			}
			throw e;
		}

	}

	protected long getConnectOldTime(IParameter param){
		return System.currentTimeMillis() - param.getConnectStartTime();
	}
	
	protected boolean reconnectionCountOverflow(IParameter param){
		return param.getReconnectCount() > param.getConnectRepeatCount();
	}

	@Override
	public void messageReceived(IoSession session, Object message)throws Exception{
		IParameter param = (IParameter)session.getAttribute(Constant.PARAM);
		// This local gwconfig, read from the session, shadows the inherited field that sessionIdle
		// and getSentSubmit log through.
		GatewayConfig gwconfig = (GatewayConfig)session.getAttribute(Constant.GWCONFIG);
		ByteBuffer inBuf = null;
		try{
			inBuf = ((IoBuffer)message).buf();
		}catch(Exception ex){
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error("",ex);
			}
			throw new Exception("Expanded bufferHandler   buf : "+ inBuf + "   \tmessage : " + ((IoBuffer)message));
		}
		
		if(inBuf == null){//组包不成功
			return;
		}
		// Absolute getInt calls leave the position unchanged, so readPackage below still starts at
		// the header; bytes 0-3 hold the length and 4-7 the command id.
		int len = inBuf.getInt(inBuf.position());		//先获取命令包的头长度（如果是命令包的话）
		int cmd = inBuf.getInt(inBuf.position()+4);		//先获取命令包的头命令（如果是命令包的话）


		if(gwconfig.logger.isDebugEnabled()){
			StringBuffer sb = new StringBuffer();
			sb.append("gatewayID : ").append(gwconfig.getGatewayID()).append("\t");
			sb.append("LinkType : ").append(param.getTypeLink()).append("\t");
			sb.append("len : ").append(len).append("\t");
			sb.append("cmd : ").append(cmd).append("\t");
			sb.append("inBuf : ").append(inBuf).append("\t");
			gwconfig.logger.debug(sb.toString());
		}
		
		switch(cmd){
		//连接回复处理
		case 0x80000001:
			Empp_Connect_Resp ccr = new Empp_Connect_Resp();
			ccr.readPackage(inBuf);
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(ccr.toString());
			}
			// Status 0 means the login was accepted; any other status closes the session.
			if(ccr.getStatus()==0){
				if(gwconfig.logger.isInfoEnabled()){
					gwconfig.logger.info("登录成功！");
				}
				session.setAttribute(Constant.LOGIN_STATUS, true);
				SubmitSender send = (SubmitSender)session.getAttribute(Constant.SEND);
				// The sender thread starts only when none is stored on the session, so a repeated
				// connect response does not start a second one.
				if(send == null){
					send = new SubmitSender(session);
					Thread sender = new Thread(send);
					sender.setName("GatewayID:"+gwconfig.getGatewayID()+" SubmitSender");
					sender.start();
					//带默认值的getAttribute在属性不存在时会写入该值
					session.getAttribute(Constant.SEND, send);
				}
			}else{
				session.close(false).awaitUninterruptibly();
				if(gwconfig.logger.isWarnEnabled()){
					gwconfig.logger.warn("登录失败，关闭发送程序！");
				}

				
			}
			break;
		case 0x80000004:
			Empp_Submit_Resp csr = new Empp_Submit_Resp();
			csr.readPackage(inBuf);
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(csr.toString());
			}
			ISubmit scs = null;
			ControlWindow controlWindow = param.getControlWindow();
			//移送发送窗口
			if(csr.getResult() ==0){
				scs = (ISubmit)this.getSentSubmit(controlWindow,csr);
				if(scs!=null){
					//成功
					String mobiles[] = scs.getMobile();
					for(String mobile: mobiles){
						RespAdapter respAdapter = (RespAdapter)scs.cloned();
						respAdapter.setMobile(mobile);
						gwconfig.getRespQueue().send(respAdapter);
					}
				}else{
					if(gwconfig.logger.isWarnEnabled()){
						gwconfig.logger.warn("没找到submit的resp：{}",csr.toString());
					}
				}
			}else if(gwconfig.getErrorReSendMap()!=null && gwconfig.getErrorReSendMap().get(csr.getResult())!=null){
				scs = (ISubmit)controlWindow.getControlWindow(csr.getSeqNum());
				if(scs != null){
					if(gwconfig.isErrorReSendCountLimitFlag()){
						// With the count limit on, a submit whose sendCount has reached
						// messageRepeatCount is removed and reported as failed instead of resent.
						if(scs.getSendCount() < param.getMessageRepeatCount()){
								if(gwconfig.reSend(session, scs, param, csr.getSeqNum())){
									if(gwconfig.logger.isInfoEnabled()){
										gwconfig.logger.info("重发：{}",scs);
									}
								}else{
									scs = (ISubmit)this.getSentSubmit(controlWindow,csr);
									if(gwconfig.logger.isWarnEnabled()){
										gwconfig.logger.warn(scs.toString());
									}
									this.submitFail2Bus(scs, gwconfig);
								}
						}else {
							scs = (ISubmit)this.getSentSubmit(controlWindow,csr);
							if(gwconfig.logger.isWarnEnabled()){
								gwconfig.logger.warn(scs.toString());
							}
							this.submitFail2Bus(scs, gwconfig);
						}
					}else{
							
						if(gwconfig.reSend(session, scs, param, csr.getSeqNum())){
							if(gwconfig.logger.isInfoEnabled()){
								gwconfig.logger.info("重发：{}",scs);
							}
						}else{
							scs = (ISubmit)this.getSentSubmit(controlWindow,csr);
							if(gwconfig.logger.isErrorEnabled()){
								gwconfig.logger.error(scs.toString());
							}
							this.submitFail2Bus(scs, gwconfig);
						}
					}
					
				}else{
					if(gwconfig.logger.isWarnEnabled()){
						gwconfig.logger.warn("没找到submit的resp：{}",csr.toString());
					}
				}
			}else{ //错误的状态码，按发送失败处理
				scs = (ISubmit)this.getSentSubmit(controlWindow,csr);
				if(scs!=null){
					this.submitFail2Bus(scs, gwconfig);
				}else{
					if(gwconfig.logger.isWarnEnabled()){
						gwconfig.logger.warn("没找到submit的resp：{}",csr.toString());
					}
				}
			}
			break;
		case 5:
			//状态报告或上行短信接收到
			//状态报告放入状态报告队列，其余放入上行队列
			Empp_Deliver cd = new Empp_Deliver();
			cd.readPackage(inBuf);
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(cd.toString());
			}
			// The acknowledgement echoes the delivery's sequence number and message id with result
			// 0, and is written before the message is queued.
			Empp_Deliver_Resp cdr = new Empp_Deliver_Resp(cd.getSeqNum());
			cdr.setMsgId(cd.getMsgByte());
			cdr.setResult(0);
			if(gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn(cdr.toString());
			}
			MsgSendUtil.sessionWrite(session, cdr, false);
			// Registered_Delivery 1 marks a status report; every other value goes to the uplink
			// deliver queue.
			if(cd.getRegistered_Delivery()==1){
				gwconfig.getReportQueue().send(cd);
			}else{
				gwconfig.getDeliverQueue().send(cd);
			}
						
			break;
		case 2:
			
			break;
		case 8:
			Empp_Active_Test cat = new Empp_Active_Test();
			cat.readPackage(inBuf);
			// The peer's active test is answered with a response carrying the same sequence
			// number.
			Empp_Active_Test_Resp catr = new Empp_Active_Test_Resp(cat.getSeqNum());
			MsgSendUtil.sessionWrite(session, catr, false);
			break;
		case 0x80000008:
			Empp_Active_Test_Resp catr1 = new Empp_Active_Test_Resp();
			catr1.readPackage(inBuf);
			session.setAttribute(ACTIVE_TEST_RESP_UPDATE, System.currentTimeMillis());
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(catr1.toString());
			}
			break;
		default:
			// An unknown command clears the buffer and raises, so the packet is dropped and the
			// exception propagates out of messageReceived.
			inBuf.clear();
			inBuf = null;
			throw new Exception("Expanded command is error");
		}
		inBuf = null;
	}

	@Override
	public void disconnected() {
	}

	/**
	 * Removes the pending submit keyed by the response's sequence number and stamps it with the
	 * receive time, message id and result. It returns null when nothing is pending under that
	 * number or the removal throws, so each response claims its submit only once.
	 */
	public IDataPackage getSentSubmit(ControlWindow control,IDataPackage message){
		Empp_Submit_Resp scr = (Empp_Submit_Resp)message;
		ISubmit ss = null;
		try{
			ss = (ISubmit)control.removeControlWindow(scr.getSeqNum());
		}catch(Exception ex){
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error("",ex);
			}
		}
		if(ss == null){
			if(gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn("no SeqNum : "+scr.getSeqNum());
			}
			if(gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn(scr.toString());
			}
			return null;
		}else{
			ss.setRespRecvTime( Timestamp.nowLxt() );	//响应接收时间
			ss.setMsgID(scr.getMsgId());
			// The int result is narrowed to a byte, keeping only its low eight bits.
			ss.setRespStatus((byte)scr.getResult());
			return ss;
		}
	}
	
	@Override
	protected IDataPackage getConnect(IParameter param){
		// Each connect takes a fresh sequence number; account, password and version come from the
		// parameters, and the current time is the timestamp.
		Empp_Connect EmppConnect = new Empp_Connect(Empp_SeqNum.computeSequence());
		EmppConnect.setAccountId(param.getSpID());
		EmppConnect.setPassword(param.getSpPassWord());
		EmppConnect.setVersion(param.getSocketSymbol());
		EmppConnect.setTimetamp(Empp_Connect.getSysDate());
		return EmppConnect;
	}
	
	private Empp_Active_Test getActive_Test(){
		return new Empp_Active_Test(Empp_SeqNum.computeSequence());
	}

	@Override
	public ControlWindow getControl() {
		return null;
	}

	@Override
	public IParameter getParam() {
		return null;
	}
	
}
