/*
 * Drives a client link over an Apache MINA session. messageReceived peeks the length and command
 * id at the head of each incoming buffer, decodes the matching package and routes it. A successful
 * connect response marks the session logged in and starts one SubmitSender thread, which is stored
 * on the session. Submit responses are matched by sequence number against the parameter's
 * ControlWindow, then forwarded, resent or reported as failed. sessionIdle sends keep-alives and
 * closes stale links, relying on messageReceived to timestamp each active test response.
 */
package com.altaza.gateway.sms.protocol.cmpp30;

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
import com.altaza.protocol.cmpp30.Cmpp_Active_Test;
import com.altaza.protocol.cmpp30.Cmpp_Active_Test_Resp;
import com.altaza.protocol.cmpp30.Cmpp_Connect;
import com.altaza.protocol.cmpp30.Cmpp_Connect_Resp;
import com.altaza.protocol.cmpp30.Cmpp_Deliver;
import com.altaza.protocol.cmpp30.Cmpp_Deliver_Resp;
import com.altaza.protocol.cmpp30.Cmpp_SeqNum;
import com.altaza.protocol.cmpp30.Cmpp_Submit_Resp;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class Cmpp30_Handler extends AbstractHandler {

	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		try {
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug("sessionIdle");
			}
			IParameter param = (IParameter) session
					.getAttribute(Constant.PARAM);
			// Checked first, so an exhausted reconnect budget closes the link before any
			// keep-alive is tried.
			if(this.reconnectionCountOverflow(param)){
				//重连 \u21BB
				session.close(false).awaitUninterruptibly();
				return;
			} 
			// A keep-alive goes out only once the time since the connect start reaches
			// getConnectRepeatTime, and a failed write counts as a dead link.
			if(this.getConnectOldTime(param)>=param.getConnectRepeatTime()){
				IDataPackage idp = this.getActive_Test();
				if(!MsgSendUtil.sessionWrite(session, idp, true)){
					//重连 \u21BB
					session.close(false).awaitUninterruptibly();
				}else{
					if(gwconfig.logger.isInfoEnabled()){
						gwconfig.logger.info(idp.toString());
					}
				}
			}
			// Only the active test response branch of messageReceived sets this attribute. If none
			// has arrived yet, the session is closed. Otherwise it closes when the last response
			// is over 180000 ms old: a response at t and an idle event at t+200000 gives 200000 >
			// 180000.
			Object obj = session.getAttribute(ACTIVE_TEST_RESP_UPDATE);
			if(obj!=null){
				long update = (long)obj;
				long now = System.currentTimeMillis();
				//若时间差>三分钟
				long respDate = now-update;
				if(respDate>180000){
					//重连 \u21BB
					session.close(false).awaitUninterruptibly();
				}
			}else{
				//重连 \u21BB
				session.close(false).awaitUninterruptibly();
			}
		} catch (Exception e) {
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error(e.getMessage(),e);
			}
			// The exception is logged, then rethrown so the caller still receives it.
			throw e;
		}
	}
	
	protected long getConnectOldTime(IParameter param){
		return System.currentTimeMillis()-param.getConnectStartTime();
	}
	
	/**
	 * The comparison is strict: with a limit of 3, a count of 3 passes and 4 overflows.
	 */
	protected boolean reconnectionCountOverflow(IParameter param){
		return param.getReconnectCount()>param.getConnectRepeatCount();
	}
	
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		super.messageReceived(session, message);
		//\u672C\u5730\u8FDE\u63A5\u53C2\u6570
		IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
		//\u7F51\u5173\u914D\u7F6E\u53C2\u6570
		GatewayConfig gwconfig = (GatewayConfig)session.getAttribute(Constant.GWCONFIG);
		ByteBuffer inBuf = null;
		try {
			// A message that is not an IoBuffer fails this cast and is rethrown as a generic
			// exception after logging.
			inBuf = ((IoBuffer) message).buf();
		}catch (Exception ex) {
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error("", ex);
			}
			throw new Exception("Expanded bufferHandler" +
					"   buf : "+inBuf+"   \tmessage : "+(IoBuffer) message);
		}
		if (inBuf == null){
			return;
		}
		
		// Absolute getInt reads leave the position untouched, so readPackage can decode from the
		// start. The first four bytes hold the length and the next four the command id.
		int len = inBuf.getInt(inBuf.position());
		int cmd = inBuf.getInt(inBuf.position() + 4);
		
		if(gwconfig.logger.isDebugEnabled()){
			StringBuffer sb = new StringBuffer();
			sb.append("gatewayID : ").append(gwconfig.getGatewayID()).append("\t");
			sb.append("LinkType : ").append(param.getTypeLink()).append("\t");
			sb.append("len : ").append(len).append("\t");
			sb.append("cmd : ").append(cmd).append("\t");
			sb.append("inBuf : ").append(inBuf).append("\t");
			gwconfig.logger.debug(sb.toString());
		}
		
		switch (cmd) {
		// Terminate is matched only so that it does not reach the default branch, which throws.
		case 0x00000002: {// terminate
			break;
		}
		case 0x80000001: {// connect resp
			Cmpp_Connect_Resp ccr = new Cmpp_Connect_Resp();
			ccr.readPackage(inBuf);
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(ccr.toString());
			}
			
			// Status 0 is success. A sender thread starts only if none is stored yet, so a
			// repeated connect response does not start a second one.
			if (ccr.getStatus() == 0) {
				if(gwconfig.logger.isInfoEnabled()){
					gwconfig.logger.info("登录成功！");
				}
				//修改登录状态为true
				session.setAttribute(Constant.LOGIN_STATUS, true);
				SubmitSender send = (SubmitSender) session.getAttribute(Constant.SEND);
				if (send == null) {
					send = new SubmitSender(session);
					Thread sender = new Thread(send);
					sender.setName("GatewayID:"+gwconfig.getGatewayID()+" SubmitSender");
					sender.start();
					session.setAttribute(Constant.SEND, send);
					if(gwconfig.logger.isInfoEnabled()){
						gwconfig.logger.info("INSERT SEND");
					}
				}
			} else {
				session.close(false).awaitUninterruptibly();
				if(gwconfig.logger.isWarnEnabled()){
					gwconfig.logger.warn("登录失败，关闭发送程序！");
				}
			}
			break;
		}
		case 0x80000004: {// submit resp
			Cmpp_Submit_Resp csr = new Cmpp_Submit_Resp();
			csr.readPackage(inBuf);
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(csr.toString());
			}
			ISubmit scs = null;
			ControlWindow controlWindow = param.getControlWindow();
			// A zero result removes the submit from the window, fills in its id, status and
			// receive time, and queues it.
			if (csr.getResult() == 0) {//如果状态正常
				scs = (ISubmit) this.getSentSubmit(controlWindow, csr);
				if (scs != null) {
					//发送到重组队列中
					gwconfig.getRespQueue().send(scs);
				}else{
					//没找到submit的resp
					if(gwconfig.logger.isWarnEnabled()){
						gwconfig.logger.warn("没找到submit的resp：{}",csr.toString());
					}
				}
			} else {// 如果返回异常
				// A nonzero result is resent only when the error-resend map has an entry for that
				// result code. Otherwise the submit is removed and reported as failed.
				if(gwconfig.getErrorReSendMap()!=null&&
						gwconfig.getErrorReSendMap().get(csr.getResult())!=null){//如果需要重发则进行下面流程
					// Here the submit is only looked up, not removed. getSentSubmit removes it
					// only when a resend fails or the limit is hit.
					scs =(ISubmit) controlWindow.getControlWindow(csr.getSeqNum());
					if(scs!=null){
						if(gwconfig.isErrorReSendCountLimitFlag()){//如果超出发送次数限制则返回失败
							//如果小于包最大重发次数
							if(scs.getSendCount()<param.getMessageRepeatCount()){
								if (gwconfig.reSend(session, scs, param,csr.getSeqNum())){
									if(gwconfig.logger.isInfoEnabled()){
										gwconfig.logger.info("重发：{}",scs);
									}
								}else{
									scs = (ISubmit) this.getSentSubmit(controlWindow, csr);
									if(gwconfig.logger.isWarnEnabled()){
										gwconfig.logger.warn(scs.toString());
									}
									this.submitFail2Bus(scs,gwconfig);
								}
							}else{//超过重发次数退出重发
								scs = (ISubmit) this.getSentSubmit(controlWindow, csr);
								if(gwconfig.logger.isErrorEnabled()){
									gwconfig.logger.error(scs.toString());
								}
								this.submitFail2Bus(scs,gwconfig);
							}
						}else{
							// With the limit flag off, the submit is resent on every matching
							// error until reSend reports failure.
							if (gwconfig.reSend(session, scs, param,csr.getSeqNum())) {
								//如果发送成功则进行下面流程
								if(gwconfig.logger.isInfoEnabled()){
									gwconfig.logger.info("重发：{}",scs);
								}
							}else{
								scs = (ISubmit) this.getSentSubmit(controlWindow, csr);
								if(gwconfig.logger.isWarnEnabled()){
									gwconfig.logger.warn(scs.toString());
								}
								this.submitFail2Bus(scs,gwconfig);
							}
						}
					}else{
						//没找到submit的resp
						if(gwconfig.logger.isWarnEnabled()){
							gwconfig.logger.warn("没找到submit的resp：{}",csr.toString());
						}
					}
				}else{//如果不需要重发则直接返回失败
					scs = (ISubmit) getSentSubmit(controlWindow, csr);
					if (scs != null) {
						// Reporting errors are logged and swallowed here, so the handler keeps
						// running.
						try {
							this.submitFail2Bus(scs, gwconfig);
						} catch (Throwable e) {
							gwconfig.getLogger().error(e.getMessage(),e);
						}
					}else{
						//没找到submit的resp
						if(gwconfig.logger.isWarnEnabled()){
							gwconfig.logger.warn("没找到submit的resp：{}",csr.toString());
						}
					}
				}
			}
			break;
		}
		case 0x00000005: {// deliver
			Cmpp_Deliver cd = new Cmpp_Deliver();
			cd.readPackage(inBuf);
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(cd.toString());
			}
			// Every deliver is acknowledged with result 0, echoing its sequence number and message
			// bytes, before it is queued.
			Cmpp_Deliver_Resp cdr = new Cmpp_Deliver_Resp(cd.getSeqNum());
			cdr.setMsgId(cd.getMsgByte());
			cdr.setResult(0);
			MsgSendUtil.sessionWrite(session, cdr, false);
			// Any value other than 1 goes to the deliver queue.
			if (cd.getRegistered_Delivery() == 1) {
				/**是DELIVER报告*/
				gwconfig.getReportQueue().send(cd);
			} else {
				/** 是DELIVER消息*/
				gwconfig.getDeliverQueue().send(cd);
			}
			break;
		}
		case 0x80000008: {// active test resp
			Cmpp_Active_Test_Resp catr = new Cmpp_Active_Test_Resp();
			catr.readPackage(inBuf);
			// sessionIdle compares its three-minute limit against this timestamp.
			session.setAttribute(ACTIVE_TEST_RESP_UPDATE,System.currentTimeMillis());
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(catr.toString());
			}
			break;
		}
		case 0x00000008: {// active test
			Cmpp_Active_Test cat = new Cmpp_Active_Test();
			cat.readPackage(inBuf);
			// The response reuses the peer's sequence number.
			Cmpp_Active_Test_Resp catr = new Cmpp_Active_Test_Resp(cat.getSeqNum());
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.info(catr.toString());
			}
			MsgSendUtil.sessionWrite(session, catr, false);
			break;
		}
		default: {
			// An unknown command id clears the buffer and throws, so nothing more is decoded from
			// it.
			inBuf.clear();
			inBuf = null;
			throw new Exception("Expanded command is error");
		}
		}
		inBuf = null;
	}
	
	/**
	 * Removes the pending submit keyed by the response's sequence number, so a second response for
	 * the same number returns null. Lookup errors are logged and also yield null. On a hit, the
	 * submit is stamped with the receive time, the message id and the result cast to a byte.
	 */
	public IDataPackage getSentSubmit(ControlWindow control,
			IDataPackage message) {
		Cmpp_Submit_Resp scr = (Cmpp_Submit_Resp) message;
		ISubmit ss = null;
		try{
			ss =(ISubmit) control.removeControlWindow(scr.getSeqNum());
		}catch(Exception ex){
			if(gwconfig.logger.isErrorEnabled()){
				gwconfig.logger.error("", ex);
			}			
		}
		if (ss == null) {
			if(gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn("no SeqNum : "+scr.getSeqNum());
			}
			if(gwconfig.logger.isWarnEnabled()){
				gwconfig.logger.warn(scr.toString());
			}
			return null;
		}
		ss.setRespRecvTime(Timestamp.nowLxt());
		ss.setMsgID(scr.getMsgId());
		ss.setRespStatus((byte)scr.getResult());
		return ss;
	}

	@Override
	protected IDataPackage getConnect(IParameter param) {
		// Each login gets a fresh sequence number. The socket symbol is sent as the version, along
		// with the SP id, the password and the current timestamp.
		Cmpp_Connect cmppConnect = new Cmpp_Connect(Cmpp_SeqNum.computeSequence());
		cmppConnect.setSource_Addr(param.getSpID());
		cmppConnect.setShareKey(param.getSpPassWord());
		cmppConnect.setVersion(param.getSocketSymbol());
		cmppConnect.setTimetamp(Cmpp_Connect.getSysDate());
		return cmppConnect;		
	}

	private Cmpp_Active_Test getActive_Test() {
		return new Cmpp_Active_Test(Cmpp_SeqNum.computeSequence());
	}

	/**
	 * The close does not wait, and the field is nulled afterwards.
	 */
	@Override
	public void disconnected() {
		//会话关闭
		session.close(false);
		//设为空值
		session = null;
	}

	@Override
	public IParameter getParam() {
		return null;
	}

	@Override
	public ControlWindow getControl() {
		return null;
	}
}
