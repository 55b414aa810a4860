package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altaza.base.persist.Deliver;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * 短信网关模块经 CMPP 3.0, SMGP 3.0 (状态报告为 IsReport=1 的 Deliver), EMPP 的 SMSC 模拟: 发送, 回执, 状态报告, 上行; 登录被拒.
 */
@RunWith(Parameterized.class)
public class ClientProtocolsGatewayTest {

	@Parameters(name = "{0}")
	public static List<Object[]> protocols() {
		return Arrays.asList(new Object[][] { { "cmpp30", 7891 }, { "smgp", 8890 }, { "empp", 9981 } });
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String protocol;
	private final int confPort;
	private SmsJob job;

	public ClientProtocolsGatewayTest(String protocol, int confPort) {
		this.protocol = protocol;
		this.confPort = confPort;
	}

	private SmsJob start(String secret) throws Exception {
		job = new SmsJob(protocol, "sms-" + protocol + ".xml", confPort, secret, tmp.getRoot());
		return job;
	}

	@After
	public void tearDown() throws Exception {
		job.close();
	}

	@Test
	public void sendsAndBringsBackRespReportAndDeliver() throws Exception {
		start("secret");
		job.push("13800000001", "你好");
		job.push("13800000002", "hello");

		List<Resp> resps = job.await(Resp.class, 2);
		assertEquals(2, resps.size());
		Set<String> msgIds = new HashSet<String>();
		for (Resp resp : resps) {
			assertEquals(0, resp.getRespStatus());
			msgIds.add(resp.getMsgID());
		}
		assertEquals(2, msgIds.size());

		List<Report> reports = job.await(Report.class, 2);
		assertEquals(2, reports.size());
		Set<String> reported = new HashSet<String>();
		for (Report report : reports) {
			assertEquals("DELIVRD", report.getErrorCode());
			assertEquals(0, report.getReportStatus());
			reported.add(report.getMsgID());
		}
		assertEquals(msgIds, reported);

		List<Deliver> delivers = job.await(Deliver.class, 1);
		assertEquals("reports are not delivers", 1, delivers.size());
		assertEquals("hello", delivers.get(0).getCont());
		assertEquals("13800000000", delivers.get(0).getMobile());
	}

	@Test
	public void wrongPasswordSendsNothing() throws Exception {
		start("other");
		job.push("13800000001", "hello");
		Thread.sleep(1500);
		assertTrue(job.smsc.getRefusedLogins() > 0);
		assertEquals(0, job.smsc.getSubmitCount());
		assertEquals(0, job.hub.getEntered(Resp.class).size());
	}
}
