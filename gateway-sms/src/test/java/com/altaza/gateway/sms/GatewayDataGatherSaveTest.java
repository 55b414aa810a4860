/*
 * Counts recorded on a GatewayDataGather are saved to a properties file and read back by a second
 * instance initialised on the same path.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 统计数存入属性文件, 同一天重启 (新的 init) 时读回.
 */
public class GatewayDataGatherSaveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsSurviveSaveAndNewInit() throws Exception {
		String path = new File(tmp.getRoot(), "gw.properties").getPath();
		GatewayDataGather gather = gather(path);
		gather.addSubmit(3);
		gather.addResp((byte) 0);
		// A response code of -7 counts as a response, an error and a timeout, so the two responses
		// give respCount 2, respError 1 and respOutTime 1.
		gather.addResp((byte) -7);
		gather.incrementReportCount((byte) 0);
		gather.incrementReportCount((byte) 1);
		gather.save();

		Properties file = new Properties();
		InputStream in = new FileInputStream(path);
		file.load(in);
		in.close();
		// Keys end with today's yyyyMMdd date, so the saved count belongs to the current day.
		assertEquals("3", file.getProperty("submitCount" + new SimpleDateFormat("yyyyMMdd").format(new Date())));

		GatewayDataGather again = gather(path);
		assertEquals(3, again.getSubmitCount());
		assertEquals(2, again.getRespCount());
		assertEquals(1, again.getRespError());
		assertEquals(1, again.getRespOutTime());
		assertEquals(2, again.getReportCount());
		assertEquals(1, again.getReportFailCount());
	}

	private static GatewayDataGather gather(String path) {
		GatewayDataGather gather = new GatewayDataGather();
		gather.setPath(path);
		gather.init();
		return gather;
	}
}
