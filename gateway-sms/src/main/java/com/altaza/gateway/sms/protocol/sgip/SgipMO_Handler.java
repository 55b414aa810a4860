/*
 * Handles SGIP sessions over MINA: it sets up each opened socket, answers the peer's SGIP requests
 * and forwards the messages it receives. When a session opens, sessionOpened sets the idle time
 * and buffer sizes and stores the gateway config and a timestamp in the session. For non-MO links
 * it also sends the bind built by getConnect. messageReceived dispatches on the command id in the
 * packet head. It answers bind, unbind, deliver and report requests with success responses and
 * hands delivers and reports to the gateway config's queues. sessionIdle closes sessions past the
 * reconnect limit, and for non-MO links it sends an unbind once the connection reaches its repeat
 * time.
 */
package com.altaza.gateway.sms.protocol.sgip;

import com.altaza.gateway.sms.AbstractHandler;
import com.altaza.gateway.sms.Constant;
import com.altaza.gateway.sms.ControlWindow;
import com.altaza.gateway.sms.GatewayConfig;
import com.altaza.gateway.sms.IParameter;
import com.altaza.gateway.sms.MsgSendUtil;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.sgip.Sgip_Bind;
import com.altaza.protocol.sgip.Sgip_Bind_Resp;
import com.altaza.protocol.sgip.Sgip_Deliver;
import com.altaza.protocol.sgip.Sgip_Deliver_Resp;
import com.altaza.protocol.sgip.Sgip_MsgHead;
import com.altaza.protocol.sgip.Sgip_Report;
import com.altaza.protocol.sgip.Sgip_Report_Resp;
import com.altaza.protocol.sgip.Sgip_Seq;
import com.altaza.protocol.sgip.Sgip_UnBind;
import com.altaza.protocol.sgip.Sgip_UnBind_Resp;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SgipMO_Handler extends AbstractHandler
{
	private Logger log=LoggerFactory.getLogger(SgipMO_Handler.class);
	
	/**
	 * One parameter object serves every session of this handler and must be set through setParam
	 * before sessions open. sessionIdle, messageReceived and getConnect cast it to Sgip_Parameter.
	 */
	private IParameter param;	
	
	
	@Override
	public void sessionOpened(IoSession session) throws Exception 	
	{
		try{
			if(log.isDebugEnabled())
			{
				log.debug("session Opened");
			}
			
			if (param == null)
			{
				if(log.isWarnEnabled())
				{
					log.warn("param is null");
				}
				session.close(true).awaitUninterruptibly();
				return;
			}
			
			int idletime = 0;
			// Takes the smaller of the two settings, so an idle setting of 300 with a repeat
			// setting of 120 gives 120.
			if (param.getConnectIdleTime() > param.getConnectRepeatTime())
			{
				idletime = param.getConnectRepeatTime();
			}
			else
			{
				idletime = param.getConnectIdleTime();
			}
			
			SocketSessionConfig socketSessionConfig = (SocketSessionConfig) session.getConfig();
			socketSessionConfig.setIdleTime(IdleStatus.BOTH_IDLE, idletime);
			socketSessionConfig.setReceiveBufferSize(param.getSizeInBuffer());
			socketSessionConfig.setSendBufferSize(param.getSizeOutBuffer());
			GatewayConfig gwconfig = this.gwconfig;
			session.setAttribute(Constant.GWCONFIG,gwconfig);
			// The bind and unbind responses in messageReceived refresh this timestamp later.
			session.setAttribute(ACTIVE_TEST_RESP_UPDATE,System.currentTimeMillis());
			// An MO link waits for the peer to bind, so it sends nothing here.
			if (!param.getTypeLink().equals(IParameter.LinkType_MO))
			{
				//MO通道无需向提供商发送CONNECT
				IDataPackage cc = getConnect(param);
				if(log.isDebugEnabled())
				{
					log.debug("发送connect");
				}
				if (!MsgSendUtil.sessionWrite(session,cc, true))
				{
					session.close(true).awaitUninterruptibly();
					return;
				}
			}
			
			//Sgip 协议 与提供商建立连接，三分钟没有响应连接信息，释放连接
			long update = (Long)session.getAttribute(ACTIVE_TEST_RESP_UPDATE);
			long now = System.currentTimeMillis();		
			long respDate = now - update;
			if (respDate > 180000)
			{
				session.close(false).awaitUninterruptibly();
			}	
		}catch(Exception e)
		{
			if(log.isErrorEnabled())
			{				
				log.error(e.getMessage(),e);
			}
			// The exception is logged and then rethrown to the caller.
			throw e;
		}	
		
	}
	
	
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception 
	{
		try{
			
			Sgip_Parameter param  = (Sgip_Parameter)this.param;
			if (log.isInfoEnabled()) {
				log.info(param.getTypeLink()+"  IDLE #"+	session.getIdleCount(IdleStatus.BOTH_IDLE));
			}
			
			//如果连接是MO通道，则不需要检查将要连接的时间，只要检查重连次数，直接关闭连接
			if(param.getTypeLink().equals(IParameter.LinkType_MO))
			{
				if (reconnectionCountOverflow(param)) 
				{
					if(log.isDebugEnabled())
					{
						log.debug("MO sessionIdle session close");
					}
					session.close(false).awaitUninterruptibly();
				}
			}
			else
			{
				//如果 重连次数超过 或者 将要连接的时间超过  预设的  连接建立时间
				if (reconnectionCountOverflow(param)) {
					//地址超过最大重连次数，不需要连接服务器， 直接关闭连接
					session.close(false).awaitUninterruptibly();
					return;
				}
				
				// The connection's age is compared against the repeat time, and an unbind is sent
				// once the age reaches it.
				if(getConnectOldTime(param) >= param.getConnectRepeatTime())	//到达了连接重建时间，发送UNBIND
				{
					
					Sgip_UnBind su = new Sgip_UnBind();
					// seq1 carries the node ID, while seq2 and seq3 come from the global sequence
					// counters.
					su.setSeq1(Sgip_MsgHead.str2int(param.nodeID));
					su.setSeq2(Sgip_Seq.getGlobalSeq_2());
					su.setSeq3(Sgip_Seq.getGlobalSeq_3());
					IDataPackage idp = su;

					if (!MsgSendUtil.sessionWrite(session, idp, false)) 
					{
						session.close(false).awaitUninterruptibly();
					}else
					{
						if (log.isInfoEnabled()) {
							log.info(idp.toString());
						}
					}
				}
			}
		}catch(Exception e)
		{
			if(log.isErrorEnabled())
			{				
				log.error(e.getMessage(),e);
			}
			throw e;
		}	
	}

	

	/**
	 * 计算当前距离连接建立时间的时间长度
	 * @param param
	 */
	protected long getConnectOldTime(IParameter param)
	{
		// Subtracts the stored connect start time from the current millisecond clock.
		return System.currentTimeMillis() - param.getConnectStartTime();
	}
	
	/**
	 * 是否超过最大连接重试次数
	 * @param param
	 */
	protected boolean reconnectionCountOverflow(IParameter param)
	{
		//已经连接的次数超过最大连接数
		return param.getReconnectCount() > param.getConnectRepeatCount();
	}
	
	
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception
	{
		Sgip_Parameter param = (Sgip_Parameter)this.param;
		GatewayConfig gwconfig = this.gwconfig;
		
		ByteBuffer inBuf = null;
		try {
			inBuf = ((IoBuffer) message).buf();
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("", ex);
			}
			// inBuf is still null here because the assignment failed.
			throw new Exception("Expanded bufferHandler   buf : "+inBuf+"   \tmessage : " + (IoBuffer) message);
		}
				
		
		if (inBuf == null) {
			return;
		}
		
		// These absolute reads leave the buffer position unchanged, so readPackage later parses
		// from the packet head. The length read here is used only for logging.
		int len=inBuf.getInt(inBuf.position());		//数据包总长度
		int cmd=inBuf.getInt(inBuf.position()+4);	
		
		if(gwconfig.logger.isDebugEnabled())
		{
			String logLine = "gatewayID : "+ gwconfig.getGatewayID() +"  LinkType : " + param.getTypeLink()+  "  len : "+len + "  cmd : "+Integer.toHexString(cmd)+"  ";
			
			gwconfig.logger.debug(logLine);
		}
		
		// Response commands are the request id with the high bit set, so 0x80000001 answers bind
		// (1).
		switch (cmd) {
		case 0x80000001: {// SGIP_BIND_RESP
			// Only the timestamp is refreshed, and the response status is not read.
			session.setAttribute(ACTIVE_TEST_RESP_UPDATE,System.currentTimeMillis());
			break;
		}

		case 0x80000002:// SGIP_UNBIND_RESP
		{
			Sgip_UnBind_Resp sur = new Sgip_UnBind_Resp();
			sur.readPackage(inBuf);
			session.setAttribute(ACTIVE_TEST_RESP_UPDATE,System.currentTimeMillis());
			if(gwconfig.logger.isDebugEnabled()){
				gwconfig.logger.debug(sur.toString());
			}
			// The session closes once the peer confirms the unbind.
			session.close(false).awaitUninterruptibly();
			break;
		}
		case 0x80000003:// SGIP_SUBMIT_RESP
		{
			// Submit responses are ignored on this handler.
			break;
		}
		case 1:// SGIP_BIND
		{
			Sgip_Bind sb = new Sgip_Bind();
			sb.readPackage(inBuf);
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(sb.toString());
			}

			Sgip_Bind_Resp sbr = new Sgip_Bind_Resp();
			sbr.setSeq1(sb.getSeq1());
			sbr.setSeq2(sb.getSeq2());
			sbr.setSeq3(sb.getSeq3());
			
			//直接应答登陆成功
			sbr.setStatus(0);
			param.setConnectFlag(true);
			if(log.isDebugEnabled()){
				log.debug("BIND connectFlag : "+ param.isConnectFlag());
			}
			MsgSendUtil.sessionWrite(session, sbr,false);
			
			break;
		}
		case 2:// SGIP_UNBIND
		{
			Sgip_UnBind sb = new Sgip_UnBind();
			sb.readPackage(inBuf);
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(sb.toString());
			}

			Sgip_UnBind_Resp sbr = new Sgip_UnBind_Resp();
			sbr.setSeq1(sb.getSeq1());
			sbr.setSeq2(sb.getSeq2());
			sbr.setSeq3(sb.getSeq3());
			
			// The peer's unbind gets a response, but the session is not closed here.
			MsgSendUtil.sessionWrite(session, sbr,false);
			break;
		}
		case 4:// SGIP_DELIVER
		{
			Sgip_Deliver sd = new Sgip_Deliver();
			sd.readPackage(inBuf);
			
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(sd.toString());
			}
			
			Sgip_Deliver_Resp sdr = new Sgip_Deliver_Resp();
			sdr.setSeq1(sd.getSeq1());
			sdr.setSeq2(sd.getSeq2());
			sdr.setSeq3(sd.getSeq3());
			sdr.setResult(0);
			
			// The response is written before the deliver is queued, and the write result is not
			// checked.
			MsgSendUtil.sessionWrite(session, sdr,false);
			gwconfig.getDeliverQueue().send(sd);
			break;
		}
		
		case 5:// SGIP_REPORT
		{
			Sgip_Report sd = new Sgip_Report();
			sd.readPackage(inBuf);

			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(sd.toString());
			}

			Sgip_Report_Resp sdr = new Sgip_Report_Resp();
			sdr.setSeq1(sd.getSeq1());
			sdr.setSeq2(sd.getSeq2());
			sdr.setSeq3(sd.getSeq3());
			sdr.setResult(0);
			
			MsgSendUtil.sessionWrite(session, sdr,false);
			// Reports go to the report queue, while delivers go to the deliver queue.
			gwconfig.getReportQueue().send(sd);
			break;
		}
		default:{
			System.err.println("Expanded");
			// For an unknown command id, the buffer is cleared and an exception is thrown.
			inBuf.clear();
			throw new Exception("Expanded");
		}
		}
		
		inBuf = null;

		
	}
	
	
	@Override
	public void sessionClosed(IoSession session) throws Exception
	{
		if(log.isDebugEnabled())
		{
			log.debug("session Closed");
		}
	}

	
	@Override
	protected IDataPackage getConnect(IParameter param)
	{
		Sgip_Parameter chp = (Sgip_Parameter)param;
		
		
		Sgip_Bind sgipbind = new Sgip_Bind();
		// Unlike the unbind in sessionIdle, only seq1 is set, using the node ID.
		sgipbind.setSeq1(Sgip_MsgHead.str2int(chp.nodeID));
		sgipbind.setLoginType(chp.getSocketSymbol());
		sgipbind.setLoginName(chp.getSpUserName());
		sgipbind.setLoginPassword(chp.getSpPassWord());
		return sgipbind;
	}
	
	
	@Override
	public IParameter getParam() {
		return param;
	}
	public void setParam(IParameter param) {
		this.param = param;
	}




	@Override
	public void disconnected() {
		
	}




	@Override
	public ControlWindow getControl() {
		return null;
	}

}
