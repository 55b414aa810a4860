/*
 * Acknowledges submits locally instead of sending them. A loop takes items from the gateway's
 * submit queue and turns each into a CMPP 3.0 submit. It then at once builds a successful response
 * and a DELIVRD status report for it, with no network I/O. The response is recorded on the submit
 * itself, which goes to the response queue, and the report goes to the report queue. Message ids
 * come from a static, synchronized generator whose clock string and per-second counter are shared
 * by every instance. destroy() ends the loop and wakes it if it is idle.
 */
package com.altaza.gateway.sms;

import com.altaza.base.util.Timestamp;
import com.altaza.protocol.ISubmit;
import com.altaza.protocol.cmpp30.Cmpp_Deliver;
import com.altaza.protocol.cmpp30.Cmpp_MsgHead;
import com.altaza.protocol.cmpp30.Cmpp_Submit;
import com.altaza.protocol.cmpp30.Cmpp_Submit_Resp;
import com.techcenter.util.DateTimeUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 发送线程
 *
 */
public class SubmitSenderTest implements ApplicationContextAware,ISessionFlag {

	Logger log = LoggerFactory.getLogger(SubmitSenderTest.class);
	
	/**
	 * Per-second sequence for getMsgId, reset to 0 whenever the MMddHHmmss string changes.
	 */
	private static AtomicInteger seqid = new AtomicInteger(0);
	
	/**
	 * Last MMddHHmmss seen by getMsgId, compared to decide whether to increment or reset seqid.
	 */
	private static String curTime = "";
	
	private boolean runFlag = true;
	
	private GatewayConfig gwconfig = null;

	public GatewayConfig getGwconfig() {
		return gwconfig;
	}

	public void setGwconfig(GatewayConfig gwconfig) {
		this.gwconfig = gwconfig;
	}
	
	/**
	 * Monitor used by sleepNotify to idle and by destroy to wake the loop early.
	 */
	private Object lock = new Object();

	private static ApplicationContext appCtx ;
	
	/**
	 * 参数
	 */
	private String param = null;
	
	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
	
	private SpeedRecorderPlugIn speedRecorder = new SpeedRecorderPlugIn("Sender");

	/**
	 * Waits up to time ms on lock and returns early when destroy() calls notifyAll. An interrupt
	 * is swallowed, so callers simply re-check the loop flags.
	 */
	private void sleepNotify( long time ){
		synchronized( lock ){
			try{
				lock.wait( time );
			}catch( Exception e ){				
			}
		}
	}
	
	@Override
	public void run() {
		// The bean named by the param field supplies the protocol parameters for building each
		// CMPP submit; this local shadows the field.
		IParameter param = (IParameter)appCtx.getBean(this.param);
		GatewayConfig gwconfig = this.gwconfig;
		if( gwconfig.getSubmitQueue() == null ){
			if( log.isErrorEnabled() ){
				log.error("队列为空！");
			}
			return;
		}
		if( log.isInfoEnabled() ){
			log.info("启动发送线程！");
		}
		ISubmit scs = null ;
		while( gwconfig.isRunFlag() && this.runFlag ){
			if (scs == null) {
				// A new item is taken only when nothing is pending; a null result means nothing
				// was received and leads to the one-second wait below.
				scs = (ISubmit)gwconfig.getSubmitQueue().receive();
			}
			if( scs != null ){
				try{
					if (!this.trySend(gwconfig,scs,param)) { //发送失败处理
						if (log.isDebugEnabled()) {
							log.debug(" send message false "+scs);
						}
						Thread.sleep(10);
					} else {
						speedRecorder.add();
						if (log.isInfoEnabled()) {
							log.info("submitSender trysend");
						}
					}
					// Cleared whether or not the send succeeded, so a false result drops the
					// message rather than retrying it.
					scs = null;
				}catch( Exception e ){
					if( log.isErrorEnabled() ){
						log.error("trySend Exception",e);
					}
					scs = null;
					 // Any exception ends this sender: the flag is cleared and the loop exits on
					 // its next check.
					 runFlag = false;							
				}
			} else {
				sleepNotify(1000);
			}
		} 
		if (scs != null) {
			try{
				gwconfig.getSubmitQueue().send(scs);
				scs = null;
			}catch(Exception e){
				if( log.isErrorEnabled() ){
					log.error(e.getMessage(),e);
				}
			}
		}
		if (log.isInfoEnabled()) {
			log.info("send close");
		}
	}
	
	/**
	 * runFlag is cleared, then notifyAll runs under the lock, so a loop parked in sleepNotify
	 * wakes and sees the stop at once rather than after its 1 s wait.
	 */
	public void destroy(){
		runFlag = false;
		speedRecorder.destroy();
		synchronized( lock ){
			runFlag = false;
			try{
				lock.notifyAll();
			}catch( Exception e ){				
			}
		}
	}
	
	/**
	 * Returns true in every shown path; problems surface only as exceptions from building the
	 * submit or from the queues. The response carries result 0, the submit's sequence number and a
	 * fresh id, and the report reuses that id with state DELIVRD.
	 */
	public boolean trySend( GatewayConfig gwconfig,ISubmit scs,IParameter param ){
		Cmpp_Submit submit = (Cmpp_Submit)ProtocolFactory.getSubmit(GatewayConfig.CMPP30, scs, param);
		Cmpp_Submit_Resp csr = new Cmpp_Submit_Resp();
		csr.setResult(0);
		csr.setSeqNum(submit.getSeqNum());
		byte[] msgId = getMsgId();
		ByteBuffer byteBuff = ByteBuffer.wrap(msgId);
		String mId = Cmpp_MsgHead.getCmppMsgId(byteBuff);
		csr.setMsgId(mId);
		scs.setMsgID(csr.getMsgId());
		scs.setRespRecvTime(Timestamp.nowLxt());
		scs.setRespStatus((byte)csr.getResult());
		gwconfig.getRespQueue().send(scs);
		
		Cmpp_Deliver cd = new Cmpp_Deliver();
		cd.setRegistered_Delivery(1);
		cd.setMsgByte(msgId);
		cd.setMsgId(mId);
		cd.setSourceMsgId(mId);
		cd.setDest_Id("0000");
		// Reports to the first destination number, or an empty string when the submit has none.
		cd.setDest_terminal_Id(submit.getDest_terminal_Id().length>0 ? submit.getDest_terminal_Id()[0] :"");
		cd.setService_Id("");
		cd.setSeqNum(submit.getSeqNum());
		cd.setLinkId("");
		cd.setMsg_Fmt(8);
		cd.setStat("DELIVRD");
		gwconfig.getReportQueue().send(cd);
		return true;
	}
	
	/**
	 * True once this sender has been told to stop.
	 */
	public boolean checkSession() {
		return !runFlag;
	}

	public boolean isRunFlag() {
		return runFlag;
	}

	/**
	 * Packs a 64-bit id from month (4 bits), day (5), hour (5), minute (6), second (6), 22 zero
	 * bits and the low 16 bits of seqid, then cuts it into 8 bytes. Example: 03-15 14:07:09 begins
	 * 0011 01111 01110 000111 001001. It is static and synchronized so the compare-and-reset of
	 * curTime and seqid happens as one step across all instances.
	 */
	public static synchronized byte[] getMsgId() {
		String currDateTimeString = DateTimeUtil.getCurrDateTimeString("MMddHHmmss");
		String msgId = currDateTimeString;
		String strMsgId = "";
		if (currDateTimeString.equalsIgnoreCase(curTime)) {
			seqid.getAndIncrement();
		} else {
			curTime = currDateTimeString;
			seqid.set(0);
		}
		// Each field is left-padded with zeros and cut to exactly its width, so the fields line up
		// bit for bit.
		String s = Integer.toBinaryString(Integer.parseInt(msgId.substring(0, 2)));
		s = "0000" + s;
		strMsgId += s.substring(s.length() - 4, s.length());
		s = Integer.toBinaryString(Integer.parseInt(msgId.substring(2, 4)));
		s = "00000" + s;
		strMsgId += s.substring(s.length() - 5, s.length());
		s = Integer.toBinaryString(Integer.parseInt(msgId.substring(4, 6)));
		s = "00000" + s;
		strMsgId += s.substring(s.length() - 5, s.length());
		s = Integer.toBinaryString(Integer.parseInt(msgId.substring(6, 8)));
		s = "000000" + s;
		strMsgId += s.substring(s.length() - 6, s.length());
		s = Integer.toBinaryString(Integer.parseInt(msgId.substring(8, 10)));
		s = "000000" + s;
		strMsgId += s.substring(s.length() - 6, s.length());
		strMsgId += "0000000000000000000000";
		s = Integer.toBinaryString(seqid.get());
		s = "0000000000000000" + s;
		strMsgId += s.substring(s.length() - 16, s.length());

		byte[] b = new byte[8];
		// Each 8-character group is parsed as a base-2 number (0–255) and narrowed to a signed
		// byte, most significant group first.
		for (int i = 0; i < strMsgId.length(); i += 8) {
			b[i / 8] = Integer.valueOf(Integer.parseInt(strMsgId.substring(i, i + 8), 2)).byteValue();
		}
		return b;
	}

	public void setRunFlag(boolean runFlag) {
		this.runFlag = runFlag;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appCtx =applicationContext;
	}
}
