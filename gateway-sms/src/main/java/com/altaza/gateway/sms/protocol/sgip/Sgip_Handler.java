/*
 * Drives one SGIP connection as a MINA handler, with the per-link settings read from the PARAM
 * session attribute. On open it sets idle time and buffer sizes and, except on MO links, sends a
 * Bind. Incoming packets are routed by the command ID in their header. Replies to our own packets
 * update the login state, start the SubmitSender thread or settle submits held in the
 * ControlWindow. Bind, UnBind, Deliver and Report packets sent by the peer are answered, and
 * Deliver and Report packets are also queued. The session attributes PARAM, GWCONFIG,
 * LOGIN_STATUS, SEND and ACTIVE_TEST_RESP_UPDATE carry the state shared between the callbacks, and
 * sessionClosed reports every submit still pending as failed.
 */
package com.altaza.gateway.sms.protocol.sgip;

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
import com.altaza.protocol.sgip.Sgip_Bind;
import com.altaza.protocol.sgip.Sgip_Bind_Resp;
import com.altaza.protocol.sgip.Sgip_Deliver;
import com.altaza.protocol.sgip.Sgip_Deliver_Resp;
import com.altaza.protocol.sgip.Sgip_MsgHead;
import com.altaza.protocol.sgip.Sgip_Report;
import com.altaza.protocol.sgip.Sgip_Report_Resp;
import com.altaza.protocol.sgip.Sgip_Seq;
import com.altaza.protocol.sgip.Sgip_Submit_Resp;
import com.altaza.protocol.sgip.Sgip_UnBind;
import com.altaza.protocol.sgip.Sgip_UnBind_Resp;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sgip_Handler extends AbstractHandler {
    private static final Logger log = LoggerFactory.getLogger(Sgip_Handler.class);

    // 会话开始执行动作 发送联接报文
    @Override
    public void sessionOpened(IoSession session) throws Exception {
        try {
            if (this.gwconfig.logger.isDebugEnabled()) {
                this.gwconfig.logger.debug("session Opened");
            }
            // The loop polls every 100 ms until other code sets PARAM, with no timeout, so this
            // callback blocks until the parameter object is attached.
            IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
            while (param == null) {
                Thread.sleep(100L);
                param = (IParameter) session.getAttribute(Constant.PARAM);
            }
            if (param == null) {
                if (this.gwconfig.logger.isWarnEnabled()) {
                    this.gwconfig.logger.warn("param is null");
                }
                session.close(false).awaitUninterruptibly();
                return;
            }
            // Idle time is the smaller of connect idle time and connect repeat time, so
            // sessionIdle runs often enough for its repeat-time check. For example, idle 60 and
            // repeat 30 gives 30.
            int idletime = 0;
            if (param.getConnectIdleTime() > param.getConnectRepeatTime()) {
                idletime = param.getConnectRepeatTime(); }
            else {
                idletime = param.getConnectIdleTime();
            }
            SocketSessionConfig socketSessionConfig = (SocketSessionConfig) session.getConfig();
            socketSessionConfig.setIdleTime(IdleStatus.BOTH_IDLE, idletime);

            socketSessionConfig.setReceiveBufferSize(param.getSizeInBuffer());
            socketSessionConfig.setSendBufferSize(param.getSizeOutBuffer());
            // sessionIdle unboxes this attribute, so it must hold a value before the first idle
            // event. Here it seeds the 180-second response check.
            session.setAttribute(ACTIVE_TEST_RESP_UPDATE, System.currentTimeMillis());
            // MO links send nothing and wait for the peer's Bind, which is handled as command 1 in
            // messageReceived.
            if (param.getTypeLink().equals(IParameter.LinkType_MO))
                return;
            IDataPackage cc = getConnect(param);
            if (this.gwconfig.logger.isDebugEnabled()) {
                this.gwconfig.logger.debug("发送connect"); }
            // If the Bind cannot be written, the session is closed and sessionClosed then performs
            // the cleanup.
            if (MsgSendUtil.sessionWrite(session, cc, true))
                return;
            session.close(false).awaitUninterruptibly();
        }
        catch (Exception e) {
            if (this.gwconfig.logger.isErrorEnabled()) {
                this.gwconfig.logger.error(e.getMessage(), e);
            }
            throw e;
        }
    }

    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        try {
            // For MO links, the session closes only once the reconnect count exceeds its limit.
            // Other links also close on that overflow, or otherwise send an UnBind once the
            // connection is older than the repeat time. The UnBind reply (0x80000002) then closes
            // the session.
            Sgip_Parameter param = (Sgip_Parameter) session.getAttribute(Constant.PARAM);
            if (this.gwconfig.logger.isInfoEnabled()) {
                this.gwconfig.logger.info(param.getTypeLink() + "  IDLE #" + session.getIdleCount(IdleStatus.BOTH_IDLE));
            }
            if (param.getTypeLink().equals(IParameter.LinkType_MO)) {
                if (reconnectionCountOverflow(param)) {
                    if (this.gwconfig.logger.isDebugEnabled())
                        this.gwconfig.logger.debug("MO sessionIdle session close");
                    session.close(false).awaitUninterruptibly();
                }
            } else {
                if (reconnectionCountOverflow(param)) {
                    session.close(false).awaitUninterruptibly();
                    return;
                }
                // getConnectOldTime gives the milliseconds elapsed since the parameter's connect
                // start time.
                if (getConnectOldTime(param) >= param.getConnectRepeatTime()) {
                    Sgip_UnBind su = new Sgip_UnBind();
                    // seq1 is the node ID converted by str2int, and seq2/seq3 come from the global
                    // counters, matching how getConnect and submits are stamped.
                    su.setSeq1(Sgip_MsgHead.str2int(param.nodeID));
                    su.setSeq2(Sgip_Seq.getGlobalSeq_2());
                    su.setSeq3(Sgip_Seq.getGlobalSeq_3());
                    IDataPackage idp = su;
                    if (!MsgSendUtil.sessionWrite(session, idp, false)) {
                        session.close(false).awaitUninterruptibly();
                    } else if (this.gwconfig.logger.isInfoEnabled()) {
                        this.gwconfig.logger.info(idp.toString());
                    }
                }
            }
            // Applies to every link type. In this class the timestamp is refreshed only on open
            // and on Bind and UnBind replies. For example, update at 0 and idle at 200000 gives
            // 200000 > 180000, so the session closes.
            long update = ((Long) session.getAttribute(ACTIVE_TEST_RESP_UPDATE)).longValue();
            long now = System.currentTimeMillis();
            long respDate = now - update;
            if (respDate > 180000L) {
                session.close(false).awaitUninterruptibly();
            }
        }
        catch (Exception e) {
            if (this.gwconfig.logger.isErrorEnabled()) {
                this.gwconfig.logger.error(e.getMessage(), e);
            }
            throw e;
        }
    }

    /**
     * Age of the current connection in milliseconds, measured from the connect start time stored
     * on the parameter.
     */
    protected long getConnectOldTime(IParameter param) {
        return System.currentTimeMillis() - param.getConnectStartTime();
    }

    /**
     * True once the reconnect count is strictly above the allowed repeat count. With a limit of 3,
     * count 4 overflows and count 3 does not.
     */
    protected boolean reconnectionCountOverflow(IParameter param) {
        return param.getReconnectCount() > param.getConnectRepeatCount();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        Sgip_Parameter param = (Sgip_Parameter) session.getAttribute(Constant.PARAM);
        GatewayConfig gwconfig = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);

        ByteBuffer inBuf = null;
        try {
            inBuf = ((IoBuffer) message).buf();
        } catch (Exception ex) {
            if (gwconfig.logger.isErrorEnabled()) {
                gwconfig.logger.error("", ex);
            }
            throw new Exception("Expanded bufferHandler   buf : " + inBuf + "   \tmessage : " + (IoBuffer) message);
        }
        if (inBuf == null)
            return;
        // Absolute getInt reads the header without moving the position, so each readPackage below
        // still parses from the packet start. Bytes 0–3 hold the length and bytes 4–7 the command
        // ID.
        int len = inBuf.getInt(inBuf.position());
        int cmd = inBuf.getInt(inBuf.position() + 4);
        String logLine = "gatewayID : " + gwconfig.getGatewayID() + "  LinkType : " + param.getTypeLink() + "  len : "
                + len + "  cmd : " + Integer.toHexString(cmd) + "  ";
        if (gwconfig.logger.isDebugEnabled()) {
            gwconfig.logger.debug(logLine);
        }
        // Command IDs with the high bit set are replies to packets this side sent. The small
        // values 1, 2, 4 and 5 are requests from the peer.
        switch (cmd) {
            case 0x80000001: // SGIP_BIND_RESP
                Sgip_Bind_Resp sbr = new Sgip_Bind_Resp();
                sbr.readPackage(inBuf);

                session.setAttribute(ACTIVE_TEST_RESP_UPDATE, System.currentTimeMillis());
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(sbr.toString());
                }
                // Status 0 means login accepted. The SubmitSender is created only when SEND is
                // empty, so a repeated Bind reply never starts a second thread. sessionClosed
                // stops it through setRunFlag(false).
                if (sbr.getStatus() == 0) {
                    if (gwconfig.logger.isInfoEnabled()) {
                        gwconfig.logger.info("登录成功！");
                    }
                    session.setAttribute(Constant.LOGIN_STATUS, true);
                    SubmitSender send = (SubmitSender) session.getAttribute(Constant.SEND);
                    if (send == null) {
                        send = new SubmitSender(session);
                        Thread sender = new Thread(send);
                        sender.setName("GatewayID:" + gwconfig.getGatewayID() + " SubmitSender");

                        sender.start();
                        session.setAttribute(Constant.SEND, send);
                    }
                }
                else {
                    session.close(false).awaitUninterruptibly();
                    if (gwconfig.logger.isWarnEnabled()) {
                        gwconfig.logger.warn("登录失败，关闭发送程序！"); }
                }
                break;
            case 0x80000002: // SGIP_UNBIND_RESP
                Sgip_UnBind_Resp sur = new Sgip_UnBind_Resp();
                sur.readPackage(inBuf);

                session.setAttribute(ACTIVE_TEST_RESP_UPDATE, System.currentTimeMillis());
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(sur.toString());
                }
                // Closing here finishes the UnBind that sessionIdle started.
                session.close(false).awaitUninterruptibly();
                break;
            case 0x80000003: // SGIP_SUBMIT_RESP
                Sgip_Submit_Resp csr = new Sgip_Submit_Resp();
                csr.readPackage(inBuf);
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(csr.toString());
                }
                // A submit reply takes one of three paths. Result 0 removes the submit from the
                // window and sends it to the response queue. A nonzero result missing from the
                // error-resend map (or with no map) removes it and reports failure. A result
                // listed in the map leads to a resend attempt.
                ISubmit scs = null;
                ControlWindow controlWindow = param.getControlWindow();
                if (csr.getResult() == 0) {
                    scs = (ISubmit) getSentSubmit(controlWindow, csr);
                    if (scs != null) {
                        gwconfig.getRespQueue().send(scs);
                    } else {
                        if (gwconfig.logger.isInfoEnabled()) {
                            gwconfig.logger.info("没找到submit的resp：{}", csr.toString()); }
                    }
                } else if (gwconfig.getErrorReSendMap() == null
                        || gwconfig.getErrorReSendMap().get(csr.getResult()) == null) {
                    scs = (ISubmit) getSentSubmit(controlWindow, csr);
                    if (scs != null) {
                        submitFail2Bus(scs, gwconfig);
                    } else {
                        if (gwconfig.logger.isInfoEnabled()) {
                            gwconfig.logger.info("没找到submit的resp：{}", csr.toString()); }
                    }
                } else {
                    // The submit is looked up by the same sequence key built from seq2/seq3 so
                    // that reSend can reuse that key.
                    scs = (ISubmit) controlWindow.getControlWindow(Sgip_Seq.getSeq(csr.getSeqNum2(), csr.getSeqNum3()));
                    if (scs == null) {
                        if (gwconfig.logger.isInfoEnabled())
                            gwconfig.logger.info("没找到submit的resp：{}", csr.toString());
                    } else if (gwconfig.isErrorReSendCountLimitFlag()) {
                        if (scs.getSendCount() < param.getMessageRepeatCount()) {
                            if (gwconfig.reSend(session, scs, param, Sgip_Seq.getSeq(csr.getSeqNum2(), csr.getSeqNum3()))) {
                                if (gwconfig.logger.isInfoEnabled()) {
                                    gwconfig.logger.info("重发：{}", scs); }
                            } else {
                                scs = (ISubmit) getSentSubmit(controlWindow, csr);
                                if (gwconfig.logger.isErrorEnabled()) {
                                    gwconfig.logger.error(scs.toString());
                                }
                                submitFail2Bus(scs, gwconfig);
                            }
                        } else {
                            scs = (ISubmit) getSentSubmit(controlWindow, csr);
                            if (gwconfig.logger.isErrorEnabled()) {
                                gwconfig.logger.error(scs.toString()); }
                            submitFail2Bus(scs, gwconfig);
                        }
                    } else if (gwconfig.reSend(session, scs, param,
                            Sgip_Seq.getSeq(csr.getSeqNum2(), csr.getSeqNum3()))) {
                        if (gwconfig.logger.isInfoEnabled()) {
                            gwconfig.logger.info("重发：{}", scs); }
                    } else {
                        scs = (ISubmit) getSentSubmit(controlWindow, csr);
                        if (gwconfig.logger.isErrorEnabled()) {
                            gwconfig.logger.error(scs.toString()); }
                        submitFail2Bus(scs, gwconfig);
                    }
                }
                break;
            // 1 Bind
            case 1:
                // The peer's login name and password are compared with the configured SP
                // credentials, which init replaces with the MO credentials on MO links. The reply
                // echoes all three sequence parts so the peer can match it, with status 0 on
                // success and 1 on failure.
                Sgip_Bind sb = new Sgip_Bind();
                sb.readPackage(inBuf);
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(sb.toString());
                }
                Sgip_Bind_Resp sbr1 = new Sgip_Bind_Resp();
                sbr1.setSeq1(sb.getSeq1());
                sbr1.setSeq2(sb.getSeq2());
                sbr1.setSeq3(sb.getSeq3());

                if ((sb.getLoginName().equals(param.getSpUserName()))
                        && (sb.getLoginPassword().equals(param.getSpPassWord()))) {
                    sbr1.setStatus(0);
                    param.setConnectFlag(true);
                    session.setAttribute(Constant.LOGIN_STATUS, Boolean.TRUE);
                } else {
                    sbr1.setStatus(1);
                    param.setConnectFlag(false);
                    session.setAttribute(Constant.LOGIN_STATUS, Boolean.FALSE);
                }
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug("BIND connectFlag : " + param.isConnectFlag());
                }
                MsgSendUtil.sessionWrite(session, sbr1, false);
                break;
            // 2 UnBind
            case 2:
                // A peer UnBind is only acknowledged here; the session is not closed by this case.
                Sgip_UnBind sb1 = new Sgip_UnBind();
                sb1.readPackage(inBuf);
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(sb1.toString());
                }
                Sgip_UnBind_Resp sbr2 = new Sgip_UnBind_Resp();
                sbr2.setSeq1(sb1.getSeq1());
                sbr2.setSeq2(sb1.getSeq2());
                sbr2.setSeq3(sb1.getSeq3());
                MsgSendUtil.sessionWrite(session, sbr2, false);
                break;
            // 4 Deliver

            case 4:
                Sgip_Deliver sd = new Sgip_Deliver();
                sd.readPackage(inBuf);
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(sd.toString());
                }
                // On MO links a Deliver arriving before a successful Bind closes the session
                // without any reply or queueing.
                if (!isBoundSession(session, param)) {
                    if (gwconfig.logger.isWarnEnabled()) {
                        gwconfig.logger.warn("Deliver received before Bind, session close");
                    }
                    session.close(false).awaitUninterruptibly();
                    break;
                }

                Sgip_Deliver_Resp sdr = new Sgip_Deliver_Resp();
                sdr.setSeq1(sd.getSeq1());
                sdr.setSeq2(sd.getSeq2());
                sdr.setSeq3(sd.getSeq3());
                sdr.setResult(0);

                // The response is written before the packet is queued, and the write result is not
                // checked.
                MsgSendUtil.sessionWrite(session, sdr, false);
                gwconfig.getDeliverQueue().send(sd);
                break;
            // 5 Report

            case 5: Sgip_Report sd1 = new Sgip_Report();
                sd1.readPackage(inBuf);
                if (gwconfig.logger.isDebugEnabled()) {
                    gwconfig.logger.debug(sd1.toString());
                }
                // Same guard as for Deliver: on MO links, a Report received before a successful
                // Bind closes the session.
                if (!isBoundSession(session, param)) {
                    if (gwconfig.logger.isWarnEnabled()) {
                        gwconfig.logger.warn("Report received before Bind, session close");
                    }
                    session.close(false).awaitUninterruptibly();
                    break;
                }
                Sgip_Report_Resp sdr1 = new Sgip_Report_Resp();
                sdr1.setSeq1(sd1.getSeq1());
                sdr1.setSeq2(sd1.getSeq2());
                sdr1.setSeq3(sd1.getSeq3());
                sdr1.setResult(0);

                MsgSendUtil.sessionWrite(session, sdr1, false);
                gwconfig.getReportQueue().send(sd1);
                break;
            // An unknown command clears the buffer and throws, so the exception propagates out of
            // messageReceived.
            default:
                inBuf.clear();
                throw new Exception("Expanded");
        }
        inBuf = null;
    }

    /**
     * A missing parameter or any non-MO link counts as bound. An MO link counts only after a Bind
     * from the peer has set LOGIN_STATUS to TRUE.
     */
    private boolean isBoundSession(IoSession session, IParameter param) {
        if (param == null || !IParameter.LinkType_MO.equals(param.getTypeLink())) {
            return true;
        }
        return Boolean.TRUE.equals(session.getAttribute(Constant.LOGIN_STATUS));
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        try {
            GatewayConfig config = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);
            IParameter param = (IParameter) session.getAttribute(Constant.PARAM);

            // If either attribute is already gone, nothing is drained or removed.
            if ((config == null) || (param == null)) {
                if (log.isWarnEnabled()) {
                    log.warn("param is {}, gwconfig is{}", param, this.gwconfig);
                }
                return;
            }

            // Only non-MO links hold submits. stopControlWindow returns the pending ones keyed by
            // sequence key. Each is marked status -13, given the key as its msgID and reported as
            // failed.
            if (!IParameter.LinkType_MO.equals(param.getTypeLink())) {
                Map<Long, IDataPackage> stopControlWindow = param.getControlWindow().stopControlWindow();
                for (Map.Entry<Long, IDataPackage> entry : stopControlWindow.entrySet()) {
                    ISubmit scs = (ISubmit) entry.getValue();
                    scs.setRespStatus((byte) -13);
                    if (this.gwconfig.logger.isWarnEnabled())
                        this.gwconfig.logger.warn("程序终止清空滑动窗口{}", scs.toDataString());
                    scs.setMsgID(entry.getKey() + "");
                    submitFail2Bus(scs, this.gwconfig);
                }
                if (this.gwconfig.logger.isInfoEnabled()) {
                    this.gwconfig.logger.info("清理滑动窗口的数据个数为：{}", stopControlWindow.size());
                }
                if (this.gwconfig.logger.isWarnEnabled()) {
                    this.gwconfig.logger.warn("sessionClosed()");
                }
                try {
                    session.removeAttribute(Constant.GWCONFIG);

                    // Removing SEND and clearing its run flag stops the thread started on the Bind
                    // reply.
                    SubmitSender sender = (SubmitSender) session.removeAttribute(Constant.SEND);
                    if (sender != null)
                        sender.setRunFlag(false);
                } catch (Exception ex) {
                    if (this.gwconfig.logger.isErrorEnabled()) {
                        this.gwconfig.logger.error("", ex);
                    }
                }
            }
            try {
                // PARAM is removed for every link type, after the window has been drained.
                session.removeAttribute(Constant.PARAM);
            } catch (Exception ex) {
                if (this.gwconfig.logger.isErrorEnabled())
                    this.gwconfig.logger.error("", ex);
            }
        } catch (Exception e) {
            if (this.gwconfig.logger.isErrorEnabled()) {
                this.gwconfig.logger.error(e.getMessage(), e);
            }
            throw e;
        }
    }

    @Override
    protected IDataPackage getConnect(IParameter param) {
        Sgip_Parameter chp = (Sgip_Parameter) param;
        Sgip_Bind sgipbind = new Sgip_Bind();
        sgipbind.setSeq1(Sgip_MsgHead.str2int(chp.nodeID));
        sgipbind.setLoginType(chp.getSocketSymbol());
        sgipbind.setLoginName(chp.getSpUserName());
        sgipbind.setLoginPassword(chp.getSpPassWord());

        return sgipbind;
    }

    @Override
    public void disconnected() {
    }

    /**
     * Removes the submit keyed by the reply's seq2/seq3. It returns null, after logging, when the
     * submit is absent or the removal throws. Otherwise it stamps the reply receive time, msgID
     * and result (cast to byte) onto the submit for the caller to route.
     */
    public IDataPackage getSentSubmit(ControlWindow control, IDataPackage message) {
        Sgip_Submit_Resp scr = (Sgip_Submit_Resp) message;
        ISubmit ss = null;
        try {
            ss = (ISubmit) control.removeControlWindow(Sgip_Seq.getSeq(scr.getSeqNum2(), scr.getSeqNum3()));
        } catch (Exception ex) {
            if (this.gwconfig.logger.isErrorEnabled()) {
                this.gwconfig.logger.error("", ex);
            }
        }
        if (ss == null) {
            if (this.gwconfig.logger.isWarnEnabled())
                try {
                    this.gwconfig.logger.warn("no SeqNum : "
                            + Sgip_Seq.getSeq(scr.getSeqNum2(), scr.getSeqNum3()));
                } catch (Exception e) {
                }
            if (this.gwconfig.logger.isWarnEnabled())
                this.gwconfig.logger.warn(scr.toString());
            return null;
        }
        ss.setRespRecvTime(Timestamp.nowLxt());
        ss.setMsgID(scr.getMsgID());
        ss.setRespStatus((byte) scr.getResult());
        return ss;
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
