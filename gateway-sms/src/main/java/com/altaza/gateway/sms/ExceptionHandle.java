/*
 * Converts a failed submit, or a failed submit response, into status-2 Resp and Report records.
 * Each report is entered into the hub, both records are written through saveLogger, and the
 * original submit is discarded from the hub. Gateway statistics are also updated when the failure
 * arrives as a protocol response package. Every public failure path reads the module ID through
 * verifyService and takes record IDs from sid, so setSid, setVerifyService and setSaveLogger must
 * be called before use.
 */
package com.altaza.gateway.sms;

import com.altaza.adapter.persistent.RespAdapter;
import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.entity.ReportPhase;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.EntityUtil;
import com.altaza.base.util.Timestamp;
import com.altaza.clientinfo.ClientVerifyBase;
import com.altaza.clientinfo.IClientVerifyService;
import com.altaza.protocol.IDataPackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandle {

    private static final Logger logger = LoggerFactory
            .getLogger(ExceptionHandle.class);

    /**
     * Dereferenced by getModuleId without a null check, so it must be set before any failure
     * method runs.
     */
    private IClientVerifyService verifyService;

    private SID sid;

    private MsgIdUtil msgIdUtil = new MsgIdUtil();

    /**
     * With the default empty value, respFail2Bus stores the bare gateway ID on the Resp with no
     * node prefix.
     */
    private String nodeId = "";

    private ISaveLogger saveLogger ;

    /**
     * Status 2 and error code "-9" are defaults that both callers overwrite. respFail2Bus passes a
     * Resp here, so Resp must be a Submit subtype. Zero part counts become 1: pkNumber 0 and
     * pkTotal 0 give 1/1, while 2 of 3 stays 2/3.
     */
    private Report createErrorReport(Submit submit) {
        Report rpt = new Report();
        rpt.sid(sid.current());
        rpt.setClientID(submit.getClientID());
        rpt.setClientSeq(submit.getClientSeq());
        rpt.setSysSeq(submit.getSysSeq());
        rpt.setReportRecvTime(Timestamp.nowLxt());
        rpt.setReportStatus((byte) 2);
        rpt.setErrorCode("-9");

        // 必填字段
        rpt.setMsgfmt(submit.getMsgFmt());
        rpt.setCont(submit.getCont());
        rpt.setMobile(submit.getMobileAll());
        rpt.setPkNumber(submit.getPkNumber() == 0 ? 1 : submit.getPkNumber());
        rpt.setPkTotal(submit.getPkTotal() == 0 ? 1 : submit.getPkTotal());
        rpt.setCustom(submit.getCustom());
        return rpt;
    }

    public void setSaveLogger(ISaveLogger saveLogger) {
        this.saveLogger = saveLogger;
    }

    /**
     * The cast throws ClassCastException for anything but a RespAdapter. A response status of 0 is
     * replaced by -9 both in the statistics and in the status forwarded. For example, status 5
     * records resp 5 and forwards 5, and status 0 records -9 and forwards -9. The report counter
     * is incremented with -9 in every case.
     */
    public void orgSubmitFail2Bus(IDataPackage resp,
            GatewayConfig gatewayConfig) {
        RespAdapter adapter = (RespAdapter) resp;
        byte respStatus = adapter.getResp().getRespStatus();
        gatewayConfig.getDataGather().addResp(respStatus != 0 ? respStatus : (byte) -9);
        gatewayConfig.getDataGather().incrementReportCount((byte) -9);
        respFail2Bus(adapter.getResp(), gatewayConfig.getHub(),
                respStatus != 0 ? respStatus : -9);
    }

    public void submitFail2Bus(AbstractEntity submit, IHub hub, int status) {
        submitFail2Bus(submit, hub, status, null);
    }

    /**
     * msgId: 失败报告用的msgId (如提供商的流水号), 为空时生成一个
     */
    public void submitFail2Bus(AbstractEntity submit, IHub hub, int status, String msgId) {
        // A null or empty msgId yields one generated ID, which is shared by every mobile's Resp
        // and Report below.
        String msgID = (msgId == null || msgId.length() == 0) ? msgIdUtil.msgString() : msgId;
        short moduleID = getModuleId(((Submit) submit).getClientID());
        String[] mobiles = ((Submit) submit).getMobile();
        // One Resp and one Report are produced per mobile. A submit with three mobiles saves three
        // Resps and enters and saves three Reports. A non-Submit argument fails at the casts
        // above.
        for (String mobile : mobiles) {
            Resp resp = new Resp(sid.current(), (Submit) submit);
            resp.setMsgID(msgID);
            resp.setRespRecvTime(Timestamp.nowLxt());
            resp.setRespStatus((byte) 2);
            resp.setMobile(mobile);
            saveLogger.save(resp); 
            Report rpt = createErrorReport((Submit) submit);
            rpt.setReportStatus((byte) 2);
            rpt.setErrorCode(status + "");
            rpt.setRespStatus((byte) 2);
            rpt.setRespErrorCode(status + "");
            rpt.setMsgID(msgID);
            rpt.proc(moduleID);
            rpt.setMobile(mobile);
            hub.enter(rpt, true);
            saveLogger.save(rpt);
        }
        // The discard runs once after all reports are entered. Its failure is only logged, so the
        // reports already entered and saved remain.
        try {
            hub.discard(submit);
        } catch (Exception e) {
            logger.error("discard submit error:" + submit.toString());
            logger.error(e.getMessage());
        }
    }

    /**
     * 参数status应该传入整型
     */
    public void respFail2Bus(AbstractEntity entity, IHub hub, int status) {
        // Only an empty msgID triggers generation; any other value, including one set by the
        // provider, is kept.
        Resp oldResp = (Resp) entity;
        String msgID = "";
        if ("".equals(oldResp.getMsgID())) {
            msgID = msgIdUtil.msgString();
        } else {
            msgID = oldResp.getMsgID();
        }

        short moduleID = getModuleId(oldResp.getClientID());

        long submitSid = oldResp.getSubmitSid();

        // The original submit is discarded by its sid before the report is built. A failure here
        // is logged and processing continues.
        try {
            hub.discard(submitSid);
        } catch (Exception e) {
            logger.error("discard submit error:" + submitSid);
            logger.error(e.getMessage());
        }
        // The incoming Resp is modified in place and saved at the end with the same msgID as the
        // report.
        oldResp.setMsgID(msgID);
        oldResp.setRespRecvTime(Timestamp.nowLxt());
        oldResp.setRespStatus((byte) 2);

        // 给Report的部分字段赋值
        Report rpt = createErrorReport(oldResp);
        rpt.setReportStatus((byte) 2);
        rpt.setErrorCode(String.valueOf(status));
        rpt.setRespStatus((byte) 2);
        rpt.setRespErrorCode(String.valueOf(status));
        rpt.setMsgID(msgID);

        // Fills the report's core fields as an SMS report in the PROCED phase, tagged with the
        // client's module ID.
        EntityUtil.newEntityFillCore(rpt, EntityType.RPT, MsgType.SMS,
                ReportPhase.PROCED.getPhaseCode(), false, (byte) 0, moduleID);
        hub.enter(rpt, true);
        StringBuilder gatewayId = new StringBuilder();
        // For node "3", gateway 5 gives "305" and gateway 12 gives "312"; with no node, gateway 5
        // gives "5". The text must parse as a short, otherwise Short.valueOf throws: node "400"
        // with gateway 12 makes "40012", which is out of range.
        if (!"".equals(nodeId)) {
            gatewayId.append(nodeId);
            if (oldResp.getGatewayID() < 10) {
                gatewayId.append("0");
            }
        }
        gatewayId.append(oldResp.getGatewayID());
        oldResp.proc(Short.valueOf(gatewayId.toString()));
        saveLogger.save(oldResp);
        saveLogger.save(rpt);
    }

    /**
     * A client unknown to the verify service maps to module 0.
     */
    private Short getModuleId(int clientId) {
        ClientVerifyBase verify = verifyService.getVerify(clientId);
        if(verify == null) {
            return 0 ;
        }
        
        return verify.getModuleId();

    }

    public void setSid(SID sid) {
        this.sid = sid;
    }

    public void setVerifyService(IClientVerifyService verifyService) {
        this.verifyService = verifyService;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

}
