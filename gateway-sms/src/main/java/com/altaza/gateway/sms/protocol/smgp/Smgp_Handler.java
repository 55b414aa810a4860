/*
 * Runs one SMGP link: on each idle event it decides whether to send a heartbeat or drop the
 * connection, and on each received packet it reads the command id from the header and handles that
 * command. A successful Login_Resp marks the session logged in and starts one SubmitSender thread
 * per session. A Submit_Resp is matched by sequence number to a pending submit in the parameter's
 * ControlWindow, then passed to the response queue, resent, or reported as failed. A Deliver is
 * acknowledged and then routed to the report or deliver queue. Each Active_Test_Resp stamps a
 * session attribute that sessionIdle checks against a 180-second limit. getConnect supplies the
 * login packet for the inherited connect logic.
 */
package com.altaza.gateway.sms.protocol.smgp;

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
import com.altaza.protocol.smgp.Smgp_Active_Test;
import com.altaza.protocol.smgp.Smgp_Active_Test_Resp;
import com.altaza.protocol.smgp.Smgp_Deliver;
import com.altaza.protocol.smgp.Smgp_Deliver_Resp;
import com.altaza.protocol.smgp.Smgp_Exit_Resp;
import com.altaza.protocol.smgp.Smgp_Login;
import com.altaza.protocol.smgp.Smgp_Login_Resp;
import com.altaza.protocol.smgp.Smgp_SeqNum;
import com.altaza.protocol.smgp.Smgp_Submit_Resp;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class Smgp_Handler extends AbstractHandler {

	public Smgp_SeqNum seq = Smgp_SeqNum.getInstance();

	public Smgp_Handler() {
		super();
	}

	/**
	 * The checks run in order: the reconnect limit first, then a heartbeat once the connection is
	 * old enough, then the liveness check. A session can be closed by the first check before any
	 * heartbeat is attempted.
	 */
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		try {
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug("sessionIdle, 网关ID={}", gwconfig.getGatewayID());
			}
			IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
			if (reconnectionCountOverflow(param)) {
				session.close(false).awaitUninterruptibly();
				return;
			}
			long connectOldTime = getConnectOldTime(param);
			// connectOldTime is in milliseconds. For example, start time 1000, now 31000 and
			// repeat time 30000 gives 30000 >= 30000, so an Active_Test is sent.
			if (connectOldTime >= param.getConnectRepeatTime()) {
				IDataPackage idp = getActive_Test();
				// A failed write closes the session at once. Only a successful write is logged.
				if (!MsgSendUtil.sessionWrite(session, idp, true)) {
					session.close(false).awaitUninterruptibly();
				} else {
					if (gwconfig.logger.isInfoEnabled()) {
						gwconfig.logger.info(idp.toString());
					}
				}
			}
			// close the link when no active test response arrived within 180 seconds
			Object obj = session.getAttribute(ACTIVE_TEST_RESP_UPDATE);
			// The attribute holds the time of the last Active_Test_Resp. For example, update 0 and
			// now 181000 gives 181000 > 180000, so the link is closed. If the attribute is absent,
			// the link is closed as well.
			if (obj != null) {
				long update = ((Long) obj).longValue();
				long now = System.currentTimeMillis();
				long difTime = (now - update);
				if (difTime > 180000) {
					session.close(false).awaitUninterruptibly();
				}
			} else {
				session.close(false).awaitUninterruptibly();
			}
		} catch (Exception e) {
			if (gwconfig.logger.isErrorEnabled()) {
				gwconfig.logger.error(e.getMessage(), e);
			}
			throw e;
		}
	}

	/**
	 * Returns the milliseconds elapsed since the parameter's connect start time. It is protected
	 * so a subclass can change how connection age is measured.
	 */
	protected long getConnectOldTime(IParameter param) {
		return System.currentTimeMillis() - param.getConnectStartTime();
	}

	/**
	 * The test is strict: with a repeat count of 3, a reconnect count of 3 still passes and a
	 * count of 4 overflows.
	 */
	protected boolean reconnectionCountOverflow(IParameter param) {
		return param.getReconnectCount() > param.getConnectRepeatCount();
	}

	@Override
	public void disconnected() {
	}

	@Override
	public IParameter getParam() {
		return null;
	}

	@Override
	public ControlWindow getControl() {
		return null;
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
		// This session-scoped config shadows the inherited gwconfig field for the rest of the
		// method.
		GatewayConfig gwconfig = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);
		java.nio.ByteBuffer inBuf = null;
		try {
			inBuf = ((IoBuffer) message).buf();
		} catch (Exception ex) {
			if (gwconfig.logger.isErrorEnabled()) {
				gwconfig.logger.error("", ex);
			}
			throw new Exception("Expanded bufferHandler   buf : " + inBuf + "   \tmessage : " + ((IoBuffer) message));
		}
		if (inBuf == null) {
			return;
		}

		// Absolute gets read the length at offset 0 and the command id at offset 4 without moving
		// the position, so each readPackage call below parses from the start of the header.
		int len = inBuf.getInt(inBuf.position());
		int cmd = (inBuf.getInt(inBuf.position() + 4));

		if (gwconfig.logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("gatewayID : ").append(gwconfig.getGatewayID()).append("\t");
			sb.append("LinkType : ").append(param.getTypeLink()).append("\t");
			sb.append("len : ").append(len).append("\t");
			sb.append("cmd : ").append(cmd).append("\t");
			sb.append("inBuf : ").append(inBuf).append("\t");
			gwconfig.logger.debug(sb.toString());
		}

		// Response command ids are the request ids with the high bit set, so 0x00000004 is
		// Active_Test and 0x80000004 is its response.
		switch (cmd) {
		case 0x80000001: // Login_Resp
			Smgp_Login_Resp slr = new Smgp_Login_Resp();
			slr.readPackage(inBuf);
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(slr.toString());
			}
			if (slr.getStatus() == 0) {
				if (gwconfig.logger.isInfoEnabled()) {
					gwconfig.logger.info("登录成功！");
				}
				session.setAttribute(Constant.LOGIN_STATUS, true);
				SubmitSender send = (SubmitSender) session.getAttribute(Constant.SEND);
				// The SEND attribute check means a second Login_Resp on the same session reuses
				// the existing sender instead of starting another thread.
				if (send == null) {
					send = new SubmitSender(session);
					Thread sender = new Thread(send);
					sender.setName("GatewayID:" + gwconfig.getGatewayID() + " SubmitSender");
					sender.start();
					session.setAttribute(Constant.SEND, send);
				}

			} else {
				session.close(false).awaitUninterruptibly();
				if (gwconfig.logger.isWarnEnabled()) {
					gwconfig.logger.warn("登录失败，关闭发送程序！");
				}
			}
			break;
		case 0x80000002: // Submit_Resp
			Smgp_Submit_Resp csr = new Smgp_Submit_Resp();
			csr.readPackage(inBuf);
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(csr.toString());
			}
			ISubmit scs = null;
			ControlWindow controlWindow = param.getControlWindow();
			// Status 0 removes the submit from the window, stamps it with the response fields and
			// queues it. A nonzero status listed in the resend map is resent, while any other
			// nonzero status is removed and reported as failed.
			if (csr.getStatus() == 0) {
				scs = (ISubmit) getSentSubmit(controlWindow, csr);
				if (scs != null) {
					gwconfig.getRespQueue().send(scs);
				} else {
					if (gwconfig.logger.isWarnEnabled()) {
						gwconfig.logger.warn("没找到submit的resp：{}", csr.toString());
					}
				}
			} else {
				if (gwconfig.getErrorReSendMap() != null && gwconfig.getErrorReSendMap().get(csr.getStatus()) != null) {// 错误代码需要重发
					// The submit is looked up here by sequence number; it leaves the window only
					// through getSentSubmit when resending is given up.
					scs = (ISubmit) controlWindow.getControlWindow(csr.getSeqNum()); // 错误代码重发;
					if (scs != null) {
						if (gwconfig.isErrorReSendCountLimitFlag()) { // 同条错误代码重发处理
							// For example, with a message repeat count of 3, a send count of 2 is
							// resent, while a send count of 3 is removed and reported as failed.
							if (scs.getSendCount() < param.getMessageRepeatCount()) {
								if (gwconfig.reSend(session, scs, param, csr.getSeqNum())) {
									if (gwconfig.logger.isInfoEnabled()) {
										gwconfig.logger.info("重发：{}", scs);
									}
								} else {
									scs = (ISubmit) getSentSubmit(controlWindow, csr);
									if (gwconfig.logger.isErrorEnabled()) {
										gwconfig.logger.error(scs.toString());
									}
									submitFail2Bus(scs, gwconfig);

								}
							} else {
								scs = (ISubmit) getSentSubmit(controlWindow, csr);
								if (gwconfig.logger.isWarnEnabled()) {
									gwconfig.logger.warn(scs.toString());
								}
								submitFail2Bus(scs, gwconfig);
							}
						} else {
							// With the limit flag off, a listed status is resent every time it
							// comes back; the submit is removed only if reSend returns false.
							if (gwconfig.reSend(session, scs, param, csr.getSeqNum())) {
								if (gwconfig.logger.isInfoEnabled()) {
									gwconfig.logger.info("重发：{}", scs);
								}
							} else {
								scs = (ISubmit) getSentSubmit(controlWindow, csr);
								if (gwconfig.logger.isWarnEnabled()) {
									gwconfig.logger.warn(scs.toString());
								}
								submitFail2Bus(scs, gwconfig);
							}
						}
					} else {
						if (gwconfig.logger.isWarnEnabled()) {
							gwconfig.logger.warn("没找到submit的resp：{}", csr.toString());
						}
					}
				} else {
					// The status is not in the resend map, or the map is null, so the failure is
					// treated as final.
					scs = (ISubmit) getSentSubmit(controlWindow, csr);
					if (scs != null) {
						submitFail2Bus(scs, gwconfig);
					} else {
						if (gwconfig.logger.isWarnEnabled()) {
							gwconfig.logger.warn("没找到submit的resp：{}", csr.toString());
						}
					}
				}
			}
			break;

		case 0x00000003: // 状态报告或MO上行
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(inBuf.toString());
			}
			Smgp_Deliver cd = new Smgp_Deliver();
			cd.readPackage(inBuf);
			if (gwconfig.logger.isWarnEnabled()) {
				gwconfig.logger.warn(cd.toString());
			}
			// The acknowledgement echoes the Deliver's sequence number and is written before the
			// packet is queued. An isReport of 1 sends it to the report queue; any other value
			// sends it to the deliver queue.
			Smgp_Deliver_Resp cdr = new Smgp_Deliver_Resp(cd.getSeqNum());
			if (gwconfig.logger.isWarnEnabled()) {
				gwconfig.logger.warn(cdr.toString());
			}
			MsgSendUtil.sessionWrite(session, cdr, false);
			if (cd.getIsReport() == 1) {
				gwconfig.getReportQueue().send(cd);
			} else {
				gwconfig.getDeliverQueue().send(cd);
			}
			break;
		case 0x80000006: // Exit_Resp
			Smgp_Exit_Resp exr = new Smgp_Exit_Resp();
			exr.readPackage(inBuf);
			// The Exit_Resp body is read to consume the packet, then the session is closed.
			session.close(false).awaitUninterruptibly();
			break;
		case 0x80000004: // Active_Test_resp
			Smgp_Active_Test_Resp catr = new Smgp_Active_Test_Resp();
			catr.readPackage(inBuf);
			// sessionIdle compares this timestamp against its 180-second limit.
			session.setAttribute(ACTIVE_TEST_RESP_UPDATE, System.currentTimeMillis());
			break;
		case 0x00000004: // Active_Test
			Smgp_Active_Test cat = new Smgp_Active_Test();
			cat.readPackage(inBuf);
			if (gwconfig.logger.isDebugEnabled()) {
				gwconfig.logger.debug(cat.toString());
			}
			// A server-initiated heartbeat is answered with a response that carries the same
			// sequence number.
			Smgp_Active_Test_Resp catr1 = new Smgp_Active_Test_Resp(cat.getSeqNum());
			MsgSendUtil.sessionWrite(session, catr1, false);
			break;
		default:
			// An unknown command clears the buffer and throws, so this packet is not processed
			// further.
			inBuf.clear();
			inBuf = null;
			throw new Exception("Expanded command is error");
		}
		inBuf = null;
	}

	/**
	 * The cast requires an Smgp_Parameter; any other IParameter throws ClassCastException. The
	 * login gets a fresh sequence number plus the credentials, version, login mode and current
	 * timestamp.
	 */
	private Smgp_Login getLogin(IParameter shp) {
		Smgp_Parameter shpp = (Smgp_Parameter) shp;
		Smgp_Login SmgpLogin = new Smgp_Login(Smgp_SeqNum.computeSequence());
		SmgpLogin.setClientID(shpp.getSpUserName());
		SmgpLogin.setShareKey(shpp.getSpPassWord());
		SmgpLogin.setVersion(shpp.getSocketVersion());
		SmgpLogin.setLoginMode(shpp.getLoginMode());
		SmgpLogin.setTimeStamp(Smgp_Login.getSysDate());
		return SmgpLogin;
	}

	private Smgp_Active_Test getActive_Test() {
		return new Smgp_Active_Test(Smgp_SeqNum.computeSequence());
	}

	@Override
	protected IDataPackage getConnect(IParameter param) {
		return getLogin(param);
	}

	/**
	 * Removes the pending submit keyed by the response's sequence number, then stamps it with the
	 * receive time, message id and status. The status keeps only its low 8 bits because of the
	 * byte cast. Returns null if nothing was found or the removal threw, in which case the
	 * exception is logged.
	 */
	public IDataPackage getSentSubmit(ControlWindow control, IDataPackage message) {
		ISubmit ss = null;
		Smgp_Submit_Resp scr = (Smgp_Submit_Resp) message;
		try {
			ss = (ISubmit) control.removeControlWindow(scr.getSeqNum());
		} catch (Exception ex) {
			if (gwconfig.logger.isErrorEnabled()) {
				gwconfig.logger.error("", ex);
			}
		}
		if (ss == null) {
			if (gwconfig.logger.isWarnEnabled()) {
				gwconfig.logger.warn("no SeqNum : " + scr.getSeqNum());
			}
			if (gwconfig.logger.isWarnEnabled()) {
				gwconfig.logger.warn(scr.toString());
			}
			return null;
		}

		ss.setRespRecvTime(Timestamp.nowLxt());
		ss.setMsgID(scr.getMsgID());
		ss.setRespStatus((byte) scr.getStatus());
		return ss;
	}

}
