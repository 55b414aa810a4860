/*
 * Runs the same two gateway scenarios once per protocol. Each row gives a protocol name and a
 * port, and start builds an SmsJob from that name, the config sms-<name>.xml, the port, a password
 * and the temporary folder.
 */
package com.altaza.gateway.sms;

import java.util.Arrays;
import java.util.List;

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

	/**
	 * Stores the job in the field so tearDown can close it; "secret" lets the login succeed and
	 * "other" gets it refused.
	 */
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
		job.sendTwoAndCheck();
	}

	@Test
	public void wrongPasswordSendsNothing() throws Exception {
		start("other");
		job.checkNothingSent();
	}
}
