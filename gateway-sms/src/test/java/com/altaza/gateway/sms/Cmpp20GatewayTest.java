/*
 * Drives the SMS gateway module against a simulated CMPP 2.0 SMSC through SmsJob, which is built
 * from the protocol, config file, port, password and temporary folder. Tests cover a normal send,
 * a refused login, a refused mobile that yields an error report, and an unanswered submit that is
 * resent and then timed out, reading KPI values after refresh.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;

import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.gateway.sms.module.SmsGatewayModuleKPI;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 短信网关模块经 CMPP 2.0 的 SMSC 模拟: 发送, 回执, 状态报告, 上行; 登录被拒; 号码被拒.
 */
public class Cmpp20GatewayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SmsJob job;

	@After
	public void tearDown() throws Exception {
		job.close();
	}

	@Test
	public void sendsAndBringsBackRespReportAndDeliver() throws Exception {
		job = new SmsJob("cmpp20", "sms-cmpp20.xml", 7890, "secret", tmp.getRoot());
		job.sendTwoAndCheck();

		SmsGatewayModuleKPI kpi = job.ctx.getBean(SmsGatewayModuleKPI.class);
		kpi.refresh(1);
		// The two messages sent by sendTwoAndCheck give submitSpeed 2 after refresh(1).
		assertEquals(2L, kpi.getKpiMap().get("submitSpeed"));
		assertEquals(true, kpi.getKpiMap().get("connectionStatus"));
	}

	@Test
	public void wrongPasswordSendsNothing() throws Exception {
		job = new SmsJob("cmpp20", "sms-cmpp20.xml", 7890, "other", tmp.getRoot());
		job.checkNothingSent();
	}

	@Test
	public void refusedMobileGivesErrorReport() throws Exception {
		job = new SmsJob("cmpp20", "sms-cmpp20.xml", 7890, "secret", tmp.getRoot());
		job.smsc.refuse("13800000009");
		job.push("13800000009", "hello");
		Report report = job.await(Report.class, 1).get(0);
		assertEquals("9", report.getErrorCode());
		assertEquals("13800000009", report.getMobile());
		// 没有校验记录的客户端: 失败报告照样进总线
		job.push("13800000009", "hello", 3);
		// await's list holds both reports, so index 1 is the second one.
		assertEquals("9", job.await(Report.class, 2).get(1).getErrorCode());
	}

	/** 没有应答的短信: 滑动窗口按 messageRepeatTime 重发, 超过 messageRepeatCount 次后按超时 (-7) 失败 */
	@Test
	public void unansweredSubmitIsResentThenTimesOut() throws Exception {
		job = new SmsJob("cmpp20", "sms-cmpp20.xml", 7890, "secret", tmp.getRoot(), 0, "<msgSrc>901234</msgSrc>",
				"<msgSrc>901234</msgSrc><messageRepeatTime>1</messageRepeatTime>"
						+ "<messageRepeatCount>2</messageRepeatCount><controlClearTime>1</controlClearTime>");
		// The simulated SMSC never answers this mobile, so only the resend and timeout path can
		// produce a report.
		job.smsc.silence("13800000008");
		job.push("13800000008", "hello");
		Report report = job.await(Report.class, 1).get(0);
		assertEquals("-7", report.getErrorCode());
		// Two submits reached the SMSC, matching messageRepeatCount 2, and no Resp reached the
		// hub.
		assertEquals(2, job.smsc.getSubmitCount());
		assertEquals(0, job.hub.getEntered(Resp.class).size());
		SmsGatewayModuleKPI kpi = job.ctx.getBean(SmsGatewayModuleKPI.class);
		kpi.refresh(1);
		assertEquals(1L, kpi.getKpiMap().get("responseOutOfTimeCount"));
	}
}
