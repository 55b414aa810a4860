package com.altaza.gateway.yz.http.service;

import com.altaza.base.IHub;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.sms.MsgIdUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常处理: the HTTP module's one, plus a send failure reported under the provider's streaming number.
 */
public class ExceptionHandle extends com.altaza.gateway.http.service.ExceptionHandle {

	private static final Logger logger = LoggerFactory.getLogger(ExceptionHandle.class);

	private MsgIdUtil msgIdUtil = new MsgIdUtil();

	/**
	 * 发送失败: 每个手机号一个失败应答(记日志)和一个错误报告(进总线, errorCode为status),
	 * msgId为提供商的流水号, 没有时生成一个; 然后从总线删除submit.
	 */
	public void submitFail2Bus(Submit submit, IHub hub, int status, String msgId) {
		String msgID = (msgId == null || msgId.length() == 0) ? msgIdUtil.msgString() : msgId;
		short moduleID = getModuleId(submit.getClientID());
		String[] mobiles = submit.getMobile();
		for (String mobile : mobiles) {
			Resp resp = new Resp(sid.current(), submit);
			resp.setMsgID(msgID);
			resp.setRespRecvTime(Timestamp.nowLxt());
			resp.setRespStatus((byte) 2);
			resp.setMobile(mobile);
			saveLogger.save(resp);
			Report rpt = createErrorReport(submit);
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
		try {
			hub.discard(submit);
		} catch (Exception e) {
			logger.error("discard submit error:" + submit.toString());
			logger.error(e.getMessage());
		}
	}
}
