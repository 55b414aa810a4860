/*
 * Exercises TelMmsGatewayXmlParser against gateway XML written to temporary folders. gw builds one
 * gateway element, write wraps elements in a gateways document, and parser sets persistDir before
 * init so that gateway.xml and gateway_telmms.xml are read from that folder. Tests check the
 * entity class chosen per id and element kind, the values copied into OperatorConfig and the
 * extend data with their defaults, how loadRouters accepts or rejects a new source and writes it
 * back, and how telmms gateways override others and survive reloads. The system property and
 * GlobleStaticHandler.networkUnit are static, so tearDown clears both.
 */
package com.altaza.gateway.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.CbipEntity;
import com.altaza.gateway.xmlentity.Cmpp20Entity;
import com.altaza.gateway.xmlentity.Cmpp30Entity;
import com.altaza.gateway.xmlentity.EmppEntity;
import com.altaza.gateway.xmlentity.IsagMMSEntity;
import com.altaza.gateway.xmlentity.MasEntity;
import com.altaza.gateway.xmlentity.Mm7Entity;
import com.altaza.gateway.xmlentity.OperatorConfig;
import com.altaza.gateway.xmlentity.SgipEntity;
import com.altaza.gateway.xmlentity.SmgpEntity;
import com.altaza.gateway.xmlentity.SmgpMMSEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TelMmsGatewayXmlParserTest {

	/**
	 * Used inside the command as ${...}, so loadRouters finds the source location through this
	 * system property.
	 */
	private static final String SOURCE_PROPERTY = "gateway.test.source";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs after each test so a source property or network unit set by one test cannot reach the
	 * next.
	 */
	@After
	public void tearDown() {
		System.clearProperty(SOURCE_PROPERTY);
		GlobleStaticHandler.networkUnit = null;
	}

	/** 一个网关元素 */
	private static String gw(String kind, int id, String operator, String extend) {
		return "<" + kind + " id=\"" + id + "\" type=\"1\"><operatorConfig><serverIP>127.0.0.1</serverIP>"
				+ operator + "</operatorConfig><extendData>" + extend + "</extendData></" + kind + ">";
	}

	private static void write(File file, String... gateways) throws IOException {
		// Declares UTF-8 and writes UTF-8 bytes, so Chinese gateway names survive; with no
		// gateways the result is an empty gateways element.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gateways>");
		for (String g : gateways) {
			sb.append(g);
		}
		sb.append("</gateways>");
		OutputStream out = new FileOutputStream(file);
		// close sits in finally so the file handle is released even if the write throws.
		try {
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private TelMmsGatewayXmlParser parser(File dir) throws IOException {
		File telmms = new File(dir, "gateway_telmms.xml");
		// An existing telmms file, as in the merge test, is kept; otherwise an empty gateways
		// document is written, which adds no gateways.
		if (!telmms.exists()) {
			write(telmms);
		}
		TelMmsGatewayXmlParser parser = new TelMmsGatewayXmlParser();
		// persistDir must be set before init, which reads the files from it; calling parser(dir)
		// again builds a fresh instance that rereads whatever loadRouters wrote back.
		parser.setPersistDir(dir.getPath());
		parser.init();
		return parser;
	}

	@Test
	public void initParsesEveryElementKind() throws IOException {
		File dir = tmp.newFolder();
		// normalSplit carries its values as child elements and longSplit as attributes; the string
		// is nested in cmpp20's extendData.
		String split = "<smSplit><normalSplit splitType=\"1\"><smLength>70</smLength><smSplitLength>67</smSplitLength>"
				+ "<smSplitType>1</smSplitType><splitCount>2</splitCount><splitIndex>1</splitIndex>"
				+ "<smLastSplitCount>3</smLastSplitCount></normalSplit>"
				+ "<longSplit splitType=\"2\" headType7=\"true\" smLastSplitCount=\"3\"/></smSplit>";
		// Nine gateways with ids 1 to 9, one per element kind; cmpp20's operatorConfig sets every
		// OperatorConfig field except gatewayName and the MO server pair.
		write(new File(dir, "gateway.xml"),
				gw("cmpp20", 1, "<operatorId>1</operatorId><serverPort>7890</serverPort><spID>901234</spID>"
						+ "<spNumber>10690001</spNumber><spUserName>u</spUserName><spPassWord>p</spPassWord>"
						+ "<numGroupMemberMax>100</numGroupMemberMax><speeder>50</speeder>",
						"<msgSrc>901234</msgSrc><socketSymbol>2</socketSymbol><controlSize>8</controlSize>"
						+ "<signType>1</signType><signMessage>[sign]</signMessage>" + split),
				gw("cmpp30", 2, "<serverPort>7891</serverPort>", "<socketSymbol>1</socketSymbol>"),
				gw("sgip", 3, "<operatorId>2</operatorId><moServerIP>127.0.0.1</moServerIP><moServerPort>8802</moServerPort>",
						"<nodeID>30001</nodeID><chargeNumber>000</chargeNumber><moSpUserName>mu</moSpUserName>"
						+ "<moSpPassWord>mp</moSpPassWord>"),
				gw("smgp", 4, "<operatorId>3</operatorId>", "<loginMode>2</loginMode>"),
				gw("empp", 5, "", ""),
				gw("cbip", 6, "", "<clientId>7</clientId><security>true</security>"),
				gw("mm7", 7, "<operatorId>1</operatorId><gatewayName>mm7</gatewayName>",
						"<mmscURL>http://127.0.0.1/mm7</mmscURL><mmscID>1</mmscID>"),
				gw("mas", 8, "", "<jdbcUrl>jdbc:x</jdbcUrl><mtSize>10</mtSize><beforeDay>1</beforeDay>"),
				gw("smgpmms", 9, "", "<wsdlAddress>http://127.0.0.1/ws</wsdlAddress><SIID>1</SIID>"));
		TelMmsGatewayXmlParser parser = parser(dir);

		assertTrue(parser.getEntity(1) instanceof Cmpp20Entity);
		assertTrue(parser.getEntity(2) instanceof Cmpp30Entity);
		assertTrue(parser.getEntity(3) instanceof SgipEntity);
		assertTrue(parser.getEntity(4) instanceof SmgpEntity);
		assertTrue(parser.getEntity(5) instanceof EmppEntity);
		assertTrue(parser.getEntity(6) instanceof CbipEntity);
		assertTrue(parser.getEntity(7) instanceof Mm7Entity);
		assertTrue(parser.getEntity(8) instanceof MasEntity);
		assertTrue(parser.getEntity(9) instanceof SmgpMMSEntity);
		// An id with no gateway returns null rather than throwing.
		assertNull(parser.getEntity(10));
		// One verify-map entry per parsed gateway, nine here.
		assertEquals(9, parser.getVerifyMap().size());
		// Read from the sgip element's operatorId of 2.
		assertEquals(Integer.valueOf(2), parser.getOperatorIDbyGateWayId(3));

		// 网关参数与扩展参数
		OperatorConfig config = parser.getEntity(1).getOperatorConfig();
		assertEquals("127.0.0.1", config.getServerIP());
		assertEquals(7890, config.getServerPort());
		assertEquals("901234", config.getSpID());
		assertEquals("10690001", config.getSpNumber());
		assertEquals("u", config.getSpUserName());
		assertEquals("p", config.getSpPassWord());
		assertEquals(50, config.getSpeeder());
		Cmpp20Entity.Cmpp20ExtendData cmpp20 = (Cmpp20Entity.Cmpp20ExtendData) parser.getEntity(1).getExtendData();
		assertEquals("901234", cmpp20.getMsgSrc());
		assertEquals(2, cmpp20.getSocketSymbol());
		// controlSize, signType and signMessage are not declared in Cmpp20ExtendData, so the
		// inherited AbstractExtendData stores them.
		assertEquals(8, cmpp20.getControlSize());
		assertEquals(1, cmpp20.getSignType());
		assertEquals("[sign]", cmpp20.getSignMessage());
		assertEquals(1, ((Cmpp30Entity.Cmpp30ExtendData) parser.getEntity(2).getExtendData()).getSocketSymbol());

		SgipEntity.SgipExtendData sgip = (SgipEntity.SgipExtendData) parser.getEntity(3).getExtendData();
		assertEquals("30001", sgip.getNodeID());
		assertEquals("000", sgip.getChargeNumber());
		assertEquals("mu", sgip.getMoSpUserName());
		assertEquals("mp", sgip.getMoSpPassWord());
		assertEquals("127.0.0.1", parser.getEntity(3).getOperatorConfig().getMoServerIP());
		assertEquals(8802, parser.getEntity(3).getOperatorConfig().getMoServerPort());

		// 省略的扩展参数取缺省值(同 Common_Parameter / Smgp_Parameter)
		SmgpEntity.SmgpExtendData smgp = (SmgpEntity.SmgpExtendData) parser.getEntity(4).getExtendData();
		// socketVersion is absent from the XML and keeps its field default 0x20, while loginMode 2
		// replaces the default 0.
		assertEquals(0x20, smgp.getSocketVersion());
		assertEquals(2, smgp.getLoginMode());
		// empp's extendData is empty, so every value checked below is a default.
		AbstractExtendData empp = parser.getEntity(5).getExtendData();
		assertEquals(16, empp.getControlSize());
		assertEquals(1, empp.getCountProcessor());
		assertEquals(1024, empp.getSizeInBuffer());
		assertEquals(1024, empp.getSizeOutBuffer());
		assertEquals(60, empp.getConnectIdleTime());
		assertEquals(30, empp.getConnectRepeatTime());
		assertEquals(3, empp.getConnectRepeatCount());
		assertEquals(30, empp.getMessageRepeatTime());
		assertEquals(3, empp.getMessageRepeatCount());
		assertEquals(30, empp.getControlClearTime());
		assertEquals("", empp.getSignMessage());
	}

	@Test
	public void loadRoutersThroughTheNetworkUnit() throws IOException {
		File dir = tmp.newFolder();
		write(new File(dir, "gateway.xml"), gw("cmpp20", 1, "<serverPort>7890</serverPort>", ""));
		TelMmsGatewayXmlParser parser = parser(dir);
		// Sets up the static network unit that tearDown later clears; the reloads below go through
		// it.
		new GlobleStaticHandler.NetworkUnit().init();
		// The command is a ${...} placeholder, resolved from the system property set before each
		// load.
		parser.setCmd("${" + SOURCE_PROPERTY + "}");

		// 没有可加载的配置: 返回 false, 保留原配置
		File source = new File(tmp.newFolder(), "routers.xml");
		System.setProperty(SOURCE_PROPERTY, source.toURI().toString());
		// The property points at routers.xml, which does not exist yet.
		assertFalse(parser.loadRouters());
		assertTrue(parser.getEntity(1) instanceof Cmpp20Entity);

		// 新配置: 返回 true, 立即生效, 并按声明的 GBK 写回 persistDir 下的 gateway.xml
		write(source, gw("smgp", 4, "<serverPort>8890</serverPort><spUserName>新用户</spUserName>", ""));
		assertTrue(parser.loadRouters());
		// The loaded source replaces the whole gateway set, so id 1 from gateway.xml is gone.
		assertNull(parser.getEntity(1));
		assertEquals(8890, parser.getEntity(4).getOperatorConfig().getServerPort());
		// A new parser on the same folder sees gateway 4 with its Chinese user name, which shows
		// that gateway.xml was written back.
		AbstractEntity reread = parser(dir).getEntity(4);
		assertTrue(reread instanceof SmgpEntity);
		assertEquals(8890, reread.getOperatorConfig().getServerPort());
		assertEquals("新用户", reread.getOperatorConfig().getSpUserName());

		// 命令也可以直接是文件路径; 文件被删除后又是 false
		parser.setCmd(source.getPath());
		assertTrue(parser.loadRouters());
		assertTrue(source.delete());
		// With the file deleted the load fails and gateway 4 stays.
		assertFalse(parser.loadRouters());
		assertTrue(parser.getEntity(4) instanceof SmgpEntity);

		// 一个网关元素有非数字的值: 返回 false, 保留原配置
		write(source, gw("cmpp30", 2, "", ""), gw("smgp", 5, "<speeder>fast</speeder>", ""));
		// speeder "fast" is not a number, so the whole file is rejected: the valid cmpp30 gateway
		// 2 in the same file is not loaded either.
		assertFalse(parser.loadRouters());
		assertNull(parser.getEntity(2));
		assertTrue(parser.getEntity(4) instanceof SmgpEntity);

		// 声明 GBK 的配置按声明的编码读入, 并照样写回
		Files.write(source.toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?><gateways>"
				+ gw("mm7", 9, "<operatorId>3</operatorId><gatewayName>上海电信彩信</gatewayName>", "")
				+ "</gateways>").getBytes("GBK"));
		assertTrue(parser.loadRouters());
		// operatorId 3 with a name containing 上海电信 selects IsagMMSEntity, and the persisted copy
		// rereads the same way.
		assertTrue(parser.getEntity(9) instanceof IsagMMSEntity);
		assertTrue(parser(dir).getEntity(9) instanceof IsagMMSEntity);
	}

	@Test
	public void telmmsGatewaysAreMergedAndMm7Branches() throws IOException {
		File dir = tmp.newFolder();
		// gateway.xml and gateway_telmms.xml both define id 9; the telmms version wins below.
		write(new File(dir, "gateway.xml"), gw("cmpp20", 1, "", ""),
				gw("mm7", 9, "<operatorId>3</operatorId><gatewayName>mm7</gatewayName>", ""));
		write(new File(dir, "gateway_telmms.xml"),
				gw("mm7", 9, "<operatorId>3</operatorId><gatewayName>上海电信彩信</gatewayName>",
						"<wsdlAddress>http://127.0.0.1/isag</wsdlAddress><senderAddress>10690001</senderAddress>"),
				gw("mm7", 10, "<operatorId>3</operatorId><gatewayName>江苏电信彩信</gatewayName>", ""),
				gw("mm7", 11, "<operatorId>1</operatorId><gatewayName>上海电信</gatewayName>", ""));
		TelMmsGatewayXmlParser parser = parser(dir);

		assertTrue(parser.getEntity(1) instanceof Cmpp20Entity);
		// gateway_telmms.xml 的网关覆盖 gateway.xml 中同 ID 的网关
		assertTrue(parser.getEntity(9) instanceof IsagMMSEntity);
		// Id 10 has operatorId 3 but a name without 上海电信, giving SmgpMMSEntity; id 11 has that
		// name but operatorId 1, giving Mm7Entity.
		assertTrue(parser.getEntity(10) instanceof SmgpMMSEntity);
		assertTrue(parser.getEntity(11) instanceof Mm7Entity);
		assertEquals(Integer.valueOf(3), parser.getOperatorIDbyGateWayId(10));

		// 重新加载后电信彩信通道仍在
		File source = new File(tmp.newFolder(), "routers.xml");
		write(source, gw("sgip", 3, "", ""));
		new GlobleStaticHandler.NetworkUnit().init();
		parser.setCmd(source.getPath());
		// The reload source holds only sgip 3, yet telmms ids 9, 10 and 11 remain, which makes
		// four verify-map entries.
		assertTrue(parser.loadRouters());
		assertNull(parser.getEntity(1));
		assertTrue(parser.getEntity(3) instanceof SgipEntity);
		// assertSame checks the exact class, where instanceof would also accept a subclass.
		assertSame(IsagMMSEntity.class, parser.getEntity(9).getClass());
		assertEquals(4, parser.getVerifyMap().size());
	}

	@Test
	public void shippedConfiguration() throws IOException {
		// ../conf is relative to the working directory, and parser() writes an empty
		// gateway_telmms.xml there if none exists.
		TelMmsGatewayXmlParser parser = parser(new File("../conf"));
		assertTrue(parser.getEntity(1) instanceof Cmpp20Entity);
		assertTrue(parser.getEntity(2) instanceof Cmpp30Entity);
		assertTrue(parser.getEntity(3) instanceof SgipEntity);
		assertTrue(parser.getEntity(4) instanceof SmgpEntity);
		assertTrue(parser.getEntity(5) instanceof EmppEntity);
		assertTrue(parser.getEntity(6) instanceof CbipEntity);
		assertTrue(parser.getEntity(9) instanceof IsagMMSEntity);
		// HTTP 网关的 URL 由 HttpSmsSender 拼成 "http://" + serverIP + ":" + moServerIP
		OperatorConfig http = parser.getEntity(7).getOperatorConfig();
		assertEquals("127.0.0.1:8081", http.getServerIP() + ":" + http.getMoServerIP());
		// Gateways 7 and 8 keep the port in moServerIP, giving 8081 and 8082.
		http = parser.getEntity(8).getOperatorConfig();
		assertEquals("127.0.0.1:8082", http.getServerIP() + ":" + http.getMoServerIP());
		assertNotNull(parser.getEntity(3).getOperatorConfig().getMoServerIP());
	}
}
