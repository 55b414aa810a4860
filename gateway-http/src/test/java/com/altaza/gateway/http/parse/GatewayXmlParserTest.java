/*
 * Checks that loadRouters reads a new gateway.xml through the host's network unit in the encoding
 * it declares, and saves it so that a fresh parser over the persist dir sees it. On a bad value it
 * returns false and keeps the last good config.
 */
package com.altaza.gateway.http.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altaza.framework.util.GlobleStaticHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTTP modules' gateway.xml parser reloading through the host's network unit.
 */
public class GatewayXmlParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// networkUnit is static, so it is cleared after each test.
		GlobleStaticHandler.networkUnit = null;
	}

	private static void write(File file, String encoding, String gateways) throws IOException {
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?><gateways>" + gateways
				+ "</gateways>").getBytes(encoding));
	}

	private static String empp(int id, String operator) {
		return "<empp id=\"" + id + "\" type=\"0\"><operatorConfig>" + operator + "</operatorConfig><extendData/></empp>";
	}

	private static GatewayXmlParser parser(File dir) {
		GatewayXmlParser parser = new GatewayXmlParser();
		parser.setPersistDir(dir.getPath());
		parser.init();
		return parser;
	}

	@Test
	public void loadRoutersReadsTheDeclaredEncodingAndRefusesABadGateway() throws IOException {
		File dir = tmp.newFolder();
		write(new File(dir, "gateway.xml"), "UTF-8", empp(7, "<moServerIP>8081</moServerIP>"));
		GatewayXmlParser parser = parser(dir);
		File source = tmp.newFile();
		new GlobleStaticHandler.NetworkUnit().init();
		// setCmd points the reload at the source file; the parser had first loaded gateway 7 from
		// the persist dir.
		parser.setCmd(source.getPath());

		// 声明 GBK 的配置按声明的编码读入, 并照样写回
		write(source, "GBK", empp(8, "<spUserName>上海</spUserName>"));
		assertTrue(parser.loadRouters());
		assertEquals("上海", parser.getEntity(8).getOperatorConfig().getSpUserName());
		assertEquals("上海", parser(dir).getEntity(8).getOperatorConfig().getSpUserName());

		// 一个网关元素有非数字的值: 返回 false, 保留原配置
		write(source, "UTF-8", empp(7, "") + empp(9, "<speeder>fast</speeder>"));
		assertFalse(parser.loadRouters());
		// Gateway 7 stays absent: the GBK load had replaced the first config, and the failed load
		// left that config as it was.
		assertNull(parser.getEntity(7));
		assertEquals("上海", parser.getEntity(8).getOperatorConfig().getSpUserName());
	}
}
