/*
 * Loads the gateway channel table, a map from numeric gateway id to a protocol-specific
 * AbstractEntity, from XML. init reads gateway.xml and gateway_telmms.xml under persistDir and
 * merges the second over the first. loadRouters later fetches fresh XML by running the configured
 * command, parses it, folds the telmms entries back in, swaps the live map and writes the fetched
 * XML back to gateway.xml. All three parseData overloads end in the InputSource one, which walks
 * fixed element names under the root and hands each element to a per-protocol builder. Every
 * builder goes through createAbstractEntity for the shared fields, then reads its own extras;
 * persistDir and cmd need to be set before init and loadRouters use them.
 */
package com.altaza.gateway.parse;

import com.altaza.base.ISystemConfig;
import com.altaza.base.command.CommandUtil;
import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.CbipEntity;
import com.altaza.gateway.xmlentity.Cmpp20Entity;
import com.altaza.gateway.xmlentity.Cmpp30Entity;
import com.altaza.gateway.xmlentity.EmppEntity;
import com.altaza.gateway.xmlentity.IsagMMSEntity;
import com.altaza.gateway.xmlentity.LongSplit;
import com.altaza.gateway.xmlentity.MasEntity;
import com.altaza.gateway.xmlentity.Mm7Entity;
import com.altaza.gateway.xmlentity.NormalSplit;
import com.altaza.gateway.xmlentity.OperatorConfig;
import com.altaza.gateway.xmlentity.SgipEntity;
import com.altaza.gateway.xmlentity.SmSplit;
import com.altaza.gateway.xmlentity.SmgpEntity;
import com.altaza.gateway.xmlentity.SmgpMMSEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class TelMmsGatewayXmlParser extends GatewayXmlParser {
	private final Logger logger = LoggerFactory.getLogger(TelMmsGatewayXmlParser.class);
	/**
	 * Main configuration file name, resolved under persistDir; each successful loadRouters
	 * overwrites this file with the fetched command output.
	 */
	private String xmlFileName = "gateway.xml";
	/**
	 * Separate file for the extra MMS channels; it is only read, in init, and never rewritten
	 * here.
	 */
	private String telmmsxmlFileName = "gateway_telmms.xml";
	private String persistDir;// 持久化目录
	/**
	 * Live id-to-entity map served by getVerifyMap, getEntity and getOperatorIDbyGateWayId; init,
	 * refreshData and setVerifyMap replace it as a whole rather than editing it.
	 */
	private Map<Integer, AbstractEntity> verifyMap = new HashMap<Integer, AbstractEntity>();
	/**
	 * Entries parsed from the telmms file in init, kept so every reload can merge them back over
	 * the command result; null when that file could not be read or parsed.
	 */
	private Map<Integer, AbstractEntity> telmmsverifyMap = new HashMap<Integer, AbstractEntity>();
	private ISystemConfig systemConfig = null;

	public void setSystemConfig(ISystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}

	/**
	 * Static, so reloads are serialized across all instances of this class, not just per object;
	 * only loadRouters takes it.
	 */
	private static  Object lock = new Object();
	/**
	 * get data from xml file and init
	 */
	@Override
	public void init() {
		// If the file is missing or any element fails to parse, parseData returns null, and
		// verifyMap stays null unless the telmms file supplies entries below.
		File file = new File(persistDir + "/" + xmlFileName);
		verifyMap = parseData(file);
		
		//初始化电信彩信通道
		File telmmsfile = new File(persistDir + "/" + telmmsxmlFileName);

		telmmsverifyMap = parseData(telmmsfile);
		//将电信彩信通道合并到网关配置中
		System.out.println("GatewayXmlParser:telmmsverifyMap="+telmmsverifyMap);
		// Telmms entries are put after the main ones, so an id present in both files ends up with
		// the telmms entity: gateway.xml id 7 as cmpp30 and gateway_telmms.xml id 7 as mm7 leave
		// the mm7 entity under 7.
		if(telmmsverifyMap!=null)
		{
			// Main file failed but the telmms file loaded: start an empty map so the telmms
			// channels are still served.
			if (verifyMap == null) {
				verifyMap = new HashMap<Integer, AbstractEntity>();
			}
			Iterator<Integer> iterator = telmmsverifyMap.keySet().iterator();
			Integer key = null;
			while(iterator.hasNext())
			{
				key=iterator.next();
				System.out.println("GatewayXmlParser:key="+key);
				verifyMap.put(key, telmmsverifyMap.get(key));
			}
		}

	}

	/**
	 * 重新加载网关配置信息
	 */
	@Override
	public boolean loadRouters() {
		boolean isSuccess = false;
		// Fetch, parse and swap run under the static lock, so two reloads cannot interleave their
		// map replacement and file write.
		synchronized (lock) {
			// Null when the command fails; parsing is then skipped and the method returns false
			// without touching verifyMap.
			String xmlConfig = getDataByCmd();
			if (logger.isDebugEnabled()) {
				logger.debug("网关配置XML：" + xmlConfig);
			}
			Map<Integer, AbstractEntity> result = xmlConfig == null ? null : this.parseData(xmlConfig);
			// An empty result, from XML with no recognized channel elements, counts as a failure
			// as well, so a fetch that yields nothing never replaces the current channels.
			if (result != null && result.size() > 0) {
				this.refreshData(xmlConfig, result);
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Returns the operator id from a gateway's operatorConfig; gwyId must be present in verifyMap,
	 * because a missing id makes get return null and the chained call then throws
	 * NullPointerException.
	 */
	@Override
	public Integer getOperatorIDbyGateWayId(Integer gwyId)
	{
		return verifyMap.get(gwyId).getOperatorConfig().getOperatorId();
	}
	
	
	/**
	 * 更新持久化数据
	 * @param data
	 * @param tempMap
	 */
	private void refreshData(String data, Map<Integer, AbstractEntity> tempMap) {
		// 加载配置信息
		if (telmmsverifyMap != null) {
			// Telmms entries win over command entries with the same id, matching the merge order
			// in init.
			tempMap.putAll(telmmsverifyMap);
		}
		// The live map is switched before the file write, so an exception while writing still
		// leaves the new channels in use.
		verifyMap = tempMap;
		// 写入文件
		OutputStreamWriter fw = null;
		try {
			// The file receives the fetched XML text, not the merged map, so gateway.xml holds
			// only command data while the telmms channels stay in their own file.
			fw = new OutputStreamWriter(new FileOutputStream(persistDir + "/" + xmlFileName), "GBK");
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(new StringReader(data));
			// 设置输出格式
			OutputFormat format = OutputFormat.createPrettyPrint();
			// 设置字符编码
			format.setEncoding("GBK");
			// 设置换行系统分隔符
			format.setLineSeparator(System.getProperty("line.separator"));
			// 写入文件流
			XMLWriter xmlWriter = new XMLWriter(fw, format);
			// 写入数据
			xmlWriter.write(document);
			// 关闭writer
			xmlWriter.close();
		} catch (Exception e) {
			// A failed write is only logged; the in-memory map has already been replaced and the
			// method returns normally.
			if (logger.isErrorEnabled()) {
				logger.error("文件写入到" + persistDir + "/" + xmlFileName + "异常！", e);
			}
			// On the error path the writer is closed here; on success xmlWriter.close() closes the
			// underlying stream.
			if (null != fw) {
				try {
					fw.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将配置文件解析成AbstractEntity.
	 * @param data parse data
	 * @return Map collection
	 */
	private Map<Integer, AbstractEntity> parseData(String data) {
		// Wraps the command output as a character source, so no byte decoding takes place before
		// parsing.
		InputSource is = new InputSource(new StringReader(data));
		return this.parseData(is);
	}

	/** 当前配置命令行 **/
	private String cmd;
	
	/**
	 * 重新加载配置信息
	 * @return 配置信息
	 */
	private String getDataByCmd() {
		// The local name shadows the field: the field holds the raw command line, and
		// CommandUtil.parseCommand produces the form that is actually executed.
		String cmd = CommandUtil.parseCommand(this.cmd);
		String xmlConfig = null;
		try {
			// The invoker's result is cast to String; any exception, including a failed cast, is
			// logged and yields null, which loadRouters treats as no data.
			xmlConfig = (String) GlobleStaticHandler.networkUnit.getInvoker().exeCmd(cmd);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("命令加载配置信息异常!", e);
			}
		}
		return xmlConfig;
	}
	
	/**
	 *  从文件中获取网关数据
	 */
	private Map<Integer, AbstractEntity> parseData(File file) {
		try {
			// A missing file raises FileNotFoundException, which the IOException handler turns
			// into null, the same result as a parse failure inside parseData(InputSource).
			InputStream is = new FileInputStream(file);
			try {
				return this.parseData(new InputSource(is));
			} finally {
				// Closed in finally so the stream is released whatever the parse returns.
				is.close();
			}
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("加载网关信息失败！", e);
			}
			return null;
		}
	}

	/**
	 * 解析配置XML数据。
	 * @param is 配置数据流
	 * @return Map collection
	 */
	private Map<Integer, AbstractEntity> parseData(InputSource is) {
		// Filled section by section, and put replaces, so a later section wins for a repeated id
		// in the order cmpp30, cmpp20, sgip, smgp, mm7, cbip, empp, mas, smgpmms; an sgip and an
		// smgpmms element both with id 12 leave the smgpmms entity.
		Map<Integer, AbstractEntity> temp = new HashMap<Integer, AbstractEntity>();
		// 读入配置文件
		try {
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(is);
			Element root = document.getRootElement();
			/** 1. cmpp30 */
			List<?> cvList = root.elements("cmpp30");
			for (int i = 0; i < cvList.size(); i++) {
				Element element = (Element) cvList.get(i);
				// A missing or non-numeric id attribute throws here, and the outer catch then
				// drops the whole document, not just this element.
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getCmpp30Entity(element);
				temp.put(id, entity);
			}
			/** 2. CMPP20 */
			List<?> cvList1 = root.elements("cmpp20");
			for (int i = 0; i < cvList1.size(); i++) {
				Element element = (Element) cvList1.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getCmpp20Entity(element);
				temp.put(id, entity);
			}
			/** 3. Sgip */
			List<?> cvList2 = root.elements("sgip");
			for (int i = 0; i < cvList2.size(); i++) {
				Element element = (Element) cvList2.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getSgipEntity(element);
				temp.put(id, entity);
			}
			/** 4. SMGP */
			List<?> cvList3 = root.elements("smgp");
			for (int i = 0; i < cvList3.size(); i++) {
				Element element = (Element) cvList3.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getSmgpEntity(element);
				temp.put(id, entity);
			}
			/** 5. MM7 */
			List<?> cvList4 = root.elements("mm7");
			for (int i = 0; i < cvList4.size(); i++) {
				Element element = (Element) cvList4.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				// Every mm7 element needs operatorConfig/operatorId, and its trimmed text decides
				// which entity class is built.
				String operatorId = element.element("operatorConfig").element("operatorId").getTextTrim();
				AbstractEntity entity = null;
				// Operator id 3 marks an MMS channel: a gateway name containing the fixed
				// substring below selects IsagMMSEntity, any other name an SmgpMMSEntity built
				// exactly as for a smgpmms element; every other operator id gives a plain
				// Mm7Entity.
				if ("3".equals(operatorId)) {
					// 彩信
					String gatewayName = element.element("operatorConfig").element("gatewayName").getTextTrim();
					if(gatewayName.indexOf("上海电信")>=0){
						//电信梦网MM7接口
						entity = getIsagMMSEntity(element);
					} else {
						//自有网关
						entity = getSmgpMMSEntity(element);
					}
				} else {
					entity = getMm7Entity(element);
				}
				temp.put(id, entity);

			}
			/** 6. CBIP */
			List<?> cvList5 = root.elements("cbip");
			for (int i = 0; i < cvList5.size(); i++) {
				Element element = (Element) cvList5.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getCbipEntity(element);
				temp.put(id, entity);
			}
			/** 7. empp */
			List<?> cvList6 = root.elements("empp");
			for (int i = 0; i < cvList6.size(); i++) {
				Element element = (Element) cvList6.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getEmppEntity(element);
				temp.put(id, entity);
			}
			/** 8. mas */
			List<?> cvList7 = root.elements("mas");
			for (int i = 0; i < cvList7.size(); i++) {
				Element element = (Element) cvList7.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getMasEntity(element);
				temp.put(id, entity);
			}
			/** 9. smgpmms */
			List<?> cvList8 = root.elements("smgpmms");
			for (int i = 0; i < cvList8.size(); i++) {
				Element element = (Element) cvList8.get(i);
				int id = Integer.parseInt(element.attributeValue("id"));
				AbstractEntity entity = getSmgpMMSEntity(element);
				temp.put(id, entity);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			// Any failure, such as NumberFormatException or NullPointerException from a missing
			// child element, returns null instead of a partial map; callers treat null as a failed
			// load.
			return null;
		}
		return temp;
	}

	// 创建smsplit
	private SmSplit createSmSplit(Element smSplitElement) {
		// Both normalSplit and longSplit children are required: a missing one throws
		// NullPointerException, which fails the whole parse.
		Element normalElement = smSplitElement.element("normalSplit");
		// In normalSplit only splitType is an attribute and the other settings are child elements;
		// longSplit below reads all three of its settings as attributes.
		String splitType = normalElement.attributeValue("splitType");
		String smLength = normalElement.elementText("smLength");
		String smSplitLength = normalElement.elementText("smSplitLength");
		String smSplitType = normalElement.elementText("smSplitType");
		String splitCount = normalElement.elementText("splitCount");
		String splitIndex = normalElement.elementText("splitIndex");
		String smLastSplitCount = normalElement.elementText("smLastSplitCount");
		NormalSplit normalSplit = new NormalSplit();
		// Empty or absent values are skipped, leaving NormalSplit's own defaults; a present value
		// must parse as int or the whole document is rejected.
		if (StringUtils.isNotEmpty(splitType)) {
			normalSplit.setSplitType(Integer.parseInt(splitType));
		}
		if (StringUtils.isNotEmpty(smLength)) {
			normalSplit.setSmLength(Integer.parseInt(smLength));
		}
		if (StringUtils.isNotEmpty(smSplitLength)) {
			normalSplit.setSmSplitLength(Integer.parseInt(smSplitLength));
		}
		if (StringUtils.isNotEmpty(smSplitType)) {
			// smSplitType, splitCount and splitIndex are passed through as strings, unparsed.
			normalSplit.setSmSplitType(smSplitType);
		}
		if (StringUtils.isNotEmpty(splitCount)) {
			normalSplit.setSplitCount(splitCount);
		}
		if (StringUtils.isNotEmpty(splitIndex)) {
			normalSplit.setSplitIndex(splitIndex);
		}
		if (StringUtils.isNotEmpty(smLastSplitCount)) {
			normalSplit.setSmLastSplitCount(Integer.parseInt(smLastSplitCount));
		}
		Element longSplitElement = smSplitElement.element("longSplit");
		String splitTypeLong = longSplitElement.attributeValue("splitType");
		String headType7 = longSplitElement.attributeValue("headType7");
		String smLastSplitCountLong = longSplitElement.attributeValue("smLastSplitCount");
		LongSplit longSplit = new LongSplit();
		if (StringUtils.isNotEmpty(splitTypeLong)) {
			longSplit.setSplitType(Integer.parseInt(splitTypeLong));
		}
		if (StringUtils.isNotEmpty(headType7)) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
			// such as "yes" or "1", sets false.
			longSplit.setHeadType7(Boolean.parseBoolean(headType7));
		}

		if (StringUtils.isNotEmpty(smLastSplitCountLong)) {
			longSplit.setSmLastSplitCount(Integer.parseInt(smLastSplitCountLong));
		}
		SmSplit smSplitTemp = new SmSplit();
		smSplitTemp.setNormalSplit(normalSplit);
		smSplitTemp.setLongSplit(longSplit);
		return smSplitTemp;
	}

	/**
	 * 解析扩展网关参数AbstractExtendData
	 * @param extendData AbstractExtendData实体
	 * @param extendDataElement xml元素
	 * @return AbstractExtendData
	 */
	private AbstractExtendData getAbstractExtendData(AbstractExtendData extendData, Element extendDataElement) {
		// elementText returns null for an absent child, which isNotEmpty rejects, so each missing
		// field keeps the object's default; extendDataElement itself must be non-null.
		String controlSize = extendDataElement.elementText("controlSize");
		String countProcessor = extendDataElement.elementText("countProcessor");
		String sizeInBuffer = extendDataElement.elementText("sizeInBuffer");
		String sizeOutBuffer = extendDataElement.elementText("sizeOutBuffer");
		String connectIdleTime = extendDataElement.elementText("connectIdleTime");
		String connectRepeatTime = extendDataElement.elementText("connectRepeatTime");
		String connectRepeatCount = extendDataElement.elementText("connectRepeatCount");
		String messageRepeatTime = extendDataElement.elementText("messageRepeatTime");
		String messageRepeatCount = extendDataElement.elementText("messageRepeatCount");
		String controlClearTime = extendDataElement.elementText("controlClearTime");
		String signType = extendDataElement.elementText("signType");
		String signMessage = extendDataElement.elementText("signMessage");
		// 短信拆分配置
		Element smSplitElement = extendDataElement.element("smSplit");
		SmSplit smSplit = null;
		// smSplit is optional here, unlike the normalSplit and longSplit children it must contain
		// when present.
		if (smSplitElement != null) {
			smSplit = createSmSplit(smSplitElement);
		}
		if (StringUtils.isNotEmpty(controlSize)) {
			extendData.setControlSize(Integer.parseInt(controlSize));
		}
		if (StringUtils.isNotEmpty(countProcessor)) {
			extendData.setCountProcessor(Integer.parseInt(countProcessor));
		}
		if (StringUtils.isNotEmpty(sizeInBuffer)) {
			extendData.setSizeInBuffer(Integer.parseInt(sizeInBuffer));
		}
		if (StringUtils.isNotEmpty(sizeOutBuffer)) {
			extendData.setSizeOutBuffer(Integer.parseInt(sizeOutBuffer));
		}
		if (StringUtils.isNotEmpty(connectIdleTime)) {
			extendData.setConnectIdleTime(Integer.parseInt(connectIdleTime));
		}
		if (StringUtils.isNotEmpty(connectRepeatTime)) {
			extendData.setConnectRepeatTime(Integer.parseInt(connectRepeatTime));
		}
		if (StringUtils.isNotEmpty(connectRepeatCount)) {
			extendData.setConnectRepeatCount(Integer.parseInt(connectRepeatCount));
		}
		if (StringUtils.isNotEmpty(messageRepeatTime)) {
			extendData.setMessageRepeatTime(Integer.parseInt(messageRepeatTime));
		}
		if (StringUtils.isNotEmpty(messageRepeatCount)) {
			extendData.setMessageRepeatCount(Integer.parseInt(messageRepeatCount));
		}
		if (StringUtils.isNotEmpty(controlClearTime)) {
			extendData.setControlClearTime(Integer.parseInt(controlClearTime));
		}
		if (StringUtils.isNotEmpty(signType)) {
			extendData.setSignType(Integer.parseInt(signType));
		}
		if (StringUtils.isNotEmpty(signMessage)) {
			extendData.setSignMessage(signMessage);
		}else {
			extendData.setSignMessage("");
		}
		// Without a smSplit element the setter is not called at all, leaving whatever split the
		// extend-data object started with.
		if (smSplit != null){
			extendData.setSmSplit(smSplit);
		}
		return extendData;
	}

	/**
	 * 解析配置参数OperatorConfig。
	 * @param operatorConfig operatorConfig
	 * @param operator xml元素
	 * @return OperatorConfig
	 */
	private OperatorConfig getOperatorConfig(OperatorConfig operatorConfig, Element operator) {
		// Texts are taken untrimmed, so numeric fields such as serverPort must hold only digits; "
		// 8080" would throw NumberFormatException and fail the parse.
		String gatewayName = operator.elementText("gatewayName");
		String operatorId = operator.elementText("operatorId");
		String serverIP = operator.elementText("serverIP");
		String serverPort = operator.elementText("serverPort");
		String moServerIP = operator.elementText("moServerIP");
		String moServerPort = operator.elementText("moServerPort");
		String spID = operator.elementText("spID");
		String spNumber = operator.elementText("spNumber");
		String spUserName = operator.elementText("spUserName");
		String spPassWord = operator.elementText("spPassWord");
		String numGroupMemberMax = operator.elementText("numGroupMemberMax");
		String speeder = operator.elementText("speeder");
		operatorConfig = new OperatorConfig();
		if (StringUtils.isNotEmpty(gatewayName)) {
			operatorConfig.setGatewayName(gatewayName);
		}
		if (StringUtils.isNotEmpty(operatorId)) {
			operatorConfig.setOperatorId(Integer.parseInt(operatorId));
		}
		if (StringUtils.isNotEmpty(serverIP)) {
			operatorConfig.setServerIP(serverIP);
		}
		if (StringUtils.isNotEmpty(serverPort)) {
			operatorConfig.setServerPort(Integer.parseInt(serverPort));
		}
		if (StringUtils.isNotEmpty(moServerIP)) {
			operatorConfig.setMoServerIP(moServerIP);
		}
		if (StringUtils.isNotEmpty(moServerPort)) {
			operatorConfig.setMoServerPort(Integer.parseInt(moServerPort));
		}
		if (StringUtils.isNotEmpty(spID)) {
			operatorConfig.setSpID(spID);
		}
		if (StringUtils.isNotEmpty(spNumber)) {
			operatorConfig.setSpNumber(spNumber);
		}
		if (StringUtils.isNotEmpty(spUserName)) {
			operatorConfig.setSpUserName(spUserName);
		}
		if (StringUtils.isNotEmpty(spPassWord)) {
			operatorConfig.setSpPassWord(spPassWord);
		}
		if (StringUtils.isNotEmpty(numGroupMemberMax)) {
			operatorConfig.setNumGroupMemberMax(Integer.parseInt(numGroupMemberMax));
		}
		if (StringUtils.isNotEmpty(speeder)) {
			operatorConfig.setSpeeder(Integer.parseInt(speeder));
		}
		return operatorConfig;
	}

	/**
	 * 创建AbstractEntity。
	 * @param element xml元素
	 * @param abstractEntity AbstractEntity
	 * @param extendDataEntity 扩展网关参数
	 * @return AbstractEntity
	 */
	private AbstractEntity createAbstractEntity(Element element, 
			AbstractEntity abstractEntity, AbstractExtendData extendDataEntity) {
		// Both id and type attributes are mandatory; id is read from the same attribute parseData
		// used as the map key, so key and entity id agree.
		int id = Integer.parseInt(element.attributeValue("id"));
		int type = Integer.parseInt(element.attributeValue("type"));
		// Both children are needed: a missing operatorConfig or extendData makes the helper calls
		// below throw NullPointerException.
		Element operator = element.element("operatorConfig");
		Element extendData = element.element("extendData");
		OperatorConfig operatorConfig = new OperatorConfig();
		operatorConfig = this.getOperatorConfig(operatorConfig, operator);
		extendDataEntity = this.getAbstractExtendData(extendDataEntity, extendData);
		abstractEntity.setId(id);
		abstractEntity.setType(type);
		abstractEntity.setExtendData(extendDataEntity);
		abstractEntity.setOperatorConfig(operatorConfig);
		// Returns the same object it was given, which is why each builder can cast the result back
		// to its concrete type.
		return abstractEntity;
	}

	/**
	 * cmpp30 通道entity.
	 * <br>元素：<cmpp30 >
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getCmpp30Entity(Element element) {
		//创建实体
		Cmpp30Entity cmpp30Entity = new Cmpp30Entity();
		//创建扩展数据
		Cmpp30Entity.Cmpp30ExtendData cmpp30ExtendData = cmpp30Entity.new Cmpp30ExtendData();
		//创建基类实体
		cmpp30Entity = (Cmpp30Entity) this.createAbstractEntity(element, cmpp30Entity, cmpp30ExtendData);
		// Shared fields are already filled; only the protocol-specific socketSymbol is read here,
		// from the same extendData element.
		Element extendData = element.element("extendData");
		String socketSymbol = extendData.elementText("socketSymbol");
		if (StringUtils.isNotEmpty(socketSymbol)) {
			cmpp30ExtendData.setSocketSymbol(Integer.parseInt(socketSymbol));
		}
		return cmpp30Entity;
	}
	
	/**
	 * empp 通道ENTITY
	 * <br>元素：<empp>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getEmppEntity(Element element) {
		//创建实体
		EmppEntity entity = new EmppEntity();
		//创建扩展数据
		EmppEntity.EmppExtendData extendData = entity.new EmppExtendData();
		//创建基类实体
		entity = (EmppEntity) this.createAbstractEntity(element, entity, extendData);
		// EMPP has no fields beyond the shared extend data, so the common builder's result is
		// returned as is.
		return entity;
	}

	/**
	 * cmpp20 通道entity.
	 * <br>元素：<cmpp20>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getCmpp20Entity(Element element) {
		//创建实体
		Cmpp20Entity cmpp20Entity = new Cmpp20Entity();
		//创建扩展数据
		Cmpp20Entity.Cmpp20ExtendData cmpp20ExtendData = cmpp20Entity.new Cmpp20ExtendData();
		//创建基类实体
		cmpp20Entity = (Cmpp20Entity) this.createAbstractEntity(element, cmpp20Entity, cmpp20ExtendData);
		// cmpp20 adds msgSrc, kept as text, and socketSymbol, parsed as int.
		Element extendData = element.element("extendData");
		String msgSrc = extendData.elementText("msgSrc");
		String socketSymbol = extendData.elementText("socketSymbol");
		if (StringUtils.isNotEmpty(msgSrc)) {
			cmpp20ExtendData.setMsgSrc(msgSrc);
		}
		if (StringUtils.isNotEmpty(socketSymbol)) {
			cmpp20ExtendData.setSocketSymbol(Integer.parseInt(socketSymbol));
		}
		return cmpp20Entity;
	}

	/**
	 * SGIP 通道entity.
	 * <br>元素：<sgip>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getSgipEntity(Element element) {
		//创建实体
		SgipEntity sgipEntity = new SgipEntity();
		//创建扩展数据
		SgipEntity.SgipExtendData sgipExtendData = sgipEntity.new SgipExtendData();
		//创建基类实体
		sgipEntity = (SgipEntity) this.createAbstractEntity(element, sgipEntity, sgipExtendData);
		// SGIP extras: nodeID, chargeNumber and the MO login pair stay strings; only socketSymbol
		// is numeric.
		Element extendData = element.element("extendData");
		String nodeID = extendData.elementText("nodeID");
		String chargeNumber = extendData.elementText("chargeNumber");
		String socketSymbol = extendData.elementText("socketSymbol");
		String moSpUserName = extendData.elementText("moSpUserName");
		String moSpPassWord = extendData.elementText("moSpPassWord");
		if (StringUtils.isNotEmpty(nodeID)) {
			sgipExtendData.setNodeID(nodeID);
		}
		if (StringUtils.isNotEmpty(chargeNumber)) {
			sgipExtendData.setChargeNumber(chargeNumber);
		}
		if (StringUtils.isNotEmpty(socketSymbol)) {
			sgipExtendData.setSocketSymbol(Integer.parseInt(socketSymbol));
		}
		if (StringUtils.isNotEmpty(moSpUserName)) {
			sgipExtendData.setMoSpUserName(moSpUserName);
		}
		if (StringUtils.isNotEmpty(moSpPassWord)) {
			sgipExtendData.setMoSpPassWord(moSpPassWord);
		}
		return sgipEntity;
	}

	/**
	 * SMGP 通道entity.
	 * <br>元素：<smgp>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getSmgpEntity(Element element) {
		//创建实体
		SmgpEntity smgpEntity = new SmgpEntity();
		//创建扩展数据
		SmgpEntity.SmgpExtendData smgpExtendData = smgpEntity.new SmgpExtendData();
		//创建基类实体
		smgpEntity = (SmgpEntity) this.createAbstractEntity(element, smgpEntity, smgpExtendData);
		// socketVersion and loginMode are both parsed as int; empty values keep the defaults.
		Element extendData = element.element("extendData");
		String socketVersion = extendData.elementText("socketVersion");
		String loginMode = extendData.elementText("loginMode");
		if (StringUtils.isNotEmpty(socketVersion)) {
			smgpExtendData.setSocketVersion(Integer.parseInt(socketVersion));
		}
		if (StringUtils.isNotEmpty(loginMode)) {
			smgpExtendData.setLoginMode(Integer.parseInt(loginMode));
		}
		return smgpEntity;
	}

	/**
	 * Mm7 通道entity.
	 * <br>元素：<mm7>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getMm7Entity(Element element) {
		//创建实体
		Mm7Entity mm7Entity = new Mm7Entity();
		//创建扩展数据
		Mm7Entity.Mm7ExtendData mm7ExtendData = mm7Entity.new Mm7ExtendData();
		//创建基类实体
		mm7Entity = (Mm7Entity) this.createAbstractEntity(element, mm7Entity, mm7ExtendData);
		// mmscURL is kept as text while mmscID must be an integer.
		Element extendData = element.element("extendData");
		String mmscURL = extendData.elementText("mmscURL");
		String mmscID = extendData.elementText("mmscID");
		if (StringUtils.isNotEmpty(mmscURL)) {
			mm7ExtendData.setMmscURL(mmscURL);
		}
		if (StringUtils.isNotEmpty(mmscID)) {
			mm7ExtendData.setMmscID(Integer.parseInt(mmscID));
		}
		return mm7Entity;
	}

	/**
	 * SmgpMMS 通道entity.
	 * <br>元素：<smgpmms>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getSmgpMMSEntity(Element element) {
		//创建实体
		SmgpMMSEntity smgpMMSEntity = new SmgpMMSEntity();
		//创建扩展数据
		SmgpMMSEntity.SmgpMMSExtendData smgpMMSExtendData = smgpMMSEntity.new SmgpMMSExtendData();
		//创建基类实体
		smgpMMSEntity = (SmgpMMSEntity) this.createAbstractEntity(element, smgpMMSEntity, smgpMMSExtendData);
		// Also used for mm7 elements with operator id 3 whose gateway name lacks the substring, so
		// these extendData field names apply to such mm7 entries too.
		Element extendData = element.element("extendData");
		String wsdlAddress = extendData.elementText("wsdlAddress");
		String SIID = extendData.elementText("SIID");
		// Prints the raw SIID text, which is null when the child is absent.
		System.out.println("SIID="+SIID);
		String custID = extendData.elementText("custID");
		String chargePartyType = extendData.elementText("chargePartyType");
		String bizID = extendData.elementText("bizID");
		String productID = extendData.elementText("productID");
		String sessionToken = extendData.elementText("sessionToken");
		String capacityID = extendData.elementText("capacityID");
		String orderVersion = extendData.elementText("orderVersion");
		// All nine fields are strings, copied only when non-empty.
		if (StringUtils.isNotEmpty(wsdlAddress)) {
			smgpMMSExtendData.setWsdlAddress(wsdlAddress);
		}
		if (StringUtils.isNotEmpty(SIID)) {
			smgpMMSExtendData.setSIID(SIID);
		}
		if (StringUtils.isNotEmpty(custID)) {
			smgpMMSExtendData.setCustID(custID);
		}
		if (StringUtils.isNotEmpty(chargePartyType)) {
			smgpMMSExtendData.setChargePartyType(chargePartyType);
		}
		if (StringUtils.isNotEmpty(bizID)) {
			smgpMMSExtendData.setBizID(bizID);
		}
		if (StringUtils.isNotEmpty(productID)) {
			smgpMMSExtendData.setProductID(productID);
		}
		if (StringUtils.isNotEmpty(sessionToken)) {
			smgpMMSExtendData.setSessionToken(sessionToken);
		}
		if (StringUtils.isNotEmpty(capacityID)) {
			smgpMMSExtendData.setCapacityID(capacityID);
		}
		if (StringUtils.isNotEmpty(orderVersion)) {
			smgpMMSExtendData.setOrderVersion(orderVersion);
		}
		return smgpMMSEntity;
	}

	/**
	 * IsagMMS 通道entity.
	 * <br>元素：<mm7>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getIsagMMSEntity(Element element) {
		//创建实体
		IsagMMSEntity isagMMSEntity = new IsagMMSEntity();
		//创建扩展数据
		IsagMMSEntity.IsagMMSExtendData isagMMSExtendData = isagMMSEntity.new IsagMMSExtendData();
		//创建基类实体
		isagMMSEntity = (IsagMMSEntity) this.createAbstractEntity(element, isagMMSEntity, isagMMSExtendData);
		// Reached only from the mm7 branch of parseData; wsdlAddress, senderAddress, SIID,
		// productID and moUrl are all kept as strings.
		Element extendData = element.element("extendData");
		String wsdlAddress = extendData.elementText("wsdlAddress");
		String senderAddress = extendData.elementText("senderAddress");
		String SIID = extendData.elementText("SIID");
		System.out.println("SIID="+SIID);
		String productID = extendData.elementText("productID");
		String moUrl = extendData.elementText("moUrl");
		if (StringUtils.isNotEmpty(wsdlAddress)) {
			isagMMSExtendData.setWsdlAddress(wsdlAddress);
		}
		if (StringUtils.isNotEmpty(senderAddress)) {
			isagMMSExtendData.setSenderAddress(senderAddress);
		}
		if (StringUtils.isNotEmpty(productID)) {
			isagMMSExtendData.setProductID(productID);
		}
		if (StringUtils.isNotEmpty(SIID)) {
			isagMMSExtendData.setSIID(SIID);
		}
		if (StringUtils.isNotEmpty(moUrl)) {
			isagMMSExtendData.setMoUrl(moUrl);
		}
		return isagMMSEntity;
	}
	
	/**
	 * mas 通道entity.
	 * <br>元素：<mas>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getMasEntity(Element element) {
		//创建实体
		MasEntity entity = new MasEntity();
		//创建扩展数据
		MasEntity.MasExtendData masExtendData = entity.new MasExtendData();
		//创建基类实体
		entity = (MasEntity) this.createAbstractEntity(element, entity, masExtendData);
		// jdbcUrl, seqIdPrefix and beginTime stay strings; mtSize, mtWaitTime, mtMaxTime, moSize
		// and moWaitTime feed the MasMT and MasMO setters and, like beforeDay, must be integers.
		Element extendData = element.element("extendData");
		String jdbcUrl = extendData.elementText("jdbcUrl");
		String seqIdPrefix = extendData.elementText("seqIdPrefix");
		String beginTime = extendData.elementText("beginTime");
		String mtSize = extendData.elementText("mtSize");
		String mtWaitTime = extendData.elementText("mtWaitTime");
		String mtMaxTime = extendData.elementText("mtMaxTime");
		String moSize = extendData.elementText("moSize");
		String moWaitTime = extendData.elementText("moWaitTime");
		String beforeDay = extendData.elementText("beforeDay");
		if (StringUtils.isNotEmpty(jdbcUrl)) {
			masExtendData.setJdbcUrl(jdbcUrl);
		}
		if (StringUtils.isNotEmpty(seqIdPrefix)) {
			masExtendData.setSeqIdPrefix(seqIdPrefix);
		}
		if (StringUtils.isNotEmpty(beginTime)) {
			masExtendData.setBeginTime(beginTime);
		}
		if (StringUtils.isNotEmpty(mtSize)) {
			masExtendData.setMasMTSize(Integer.parseInt(mtSize));
		}
		if (StringUtils.isNotEmpty(mtWaitTime)) {
			masExtendData.setMasMTWaitTime(Integer.parseInt(mtWaitTime));
		}
		if (StringUtils.isNotEmpty(mtMaxTime)) {
			masExtendData.setMasMTMaxTime(Integer.parseInt(mtMaxTime));
		}
		if (StringUtils.isNotEmpty(moSize)) {
			masExtendData.setMasMOSize(Integer.parseInt(moSize));
		}
		if (StringUtils.isNotEmpty(moWaitTime)) {
			masExtendData.setMasMOWaitTime(Integer.parseInt(moWaitTime));
		}
		if (StringUtils.isNotEmpty(beforeDay)) {
			masExtendData.setBeforeDay(Integer.parseInt(beforeDay));
		}
		return entity;
	}

	/**
	 * Cbip 通道entity.
	 * <br>元素：<cbip>
	 * @param element xml元素
	 * @return AbstractEntity
	 */
	private AbstractEntity getCbipEntity(Element element) {
		//创建实体
		CbipEntity cbipEntity = new CbipEntity();
		//创建扩展数据
		CbipEntity.CbipExtendData cbipExtendData = cbipEntity.new CbipExtendData();
		//创建基类实体
		cbipEntity = (CbipEntity) this.createAbstractEntity(element, cbipEntity, cbipExtendData);
		// clientId must be an integer; security follows Boolean.parseBoolean, so only "true" in
		// any letter case enables it.
		Element extendData = element.element("extendData");
		String clientId = extendData.elementText("clientId");
		String security = extendData.elementText("security");
		if (StringUtils.isNotEmpty(clientId)) {
			cbipExtendData.setClientId(Integer.parseInt(clientId));
		}
		if (StringUtils.isNotEmpty(security)) {
			cbipExtendData.setSecurity(Boolean.parseBoolean(security));
		}
		return cbipEntity;
	}

	/**
	 * 得到配置文件所在目录
	 * @return 配置文件所在目录路径
	 */
	public String getPersistDir() {
		return persistDir;
	}

	/**
	 * 设置配置文件所在目录
	 * @param persistDir 配置文件所在目录路径
	 */
	public void setPersistDir(String persistDir) {
		// Base directory for both config files; paths are built by appending "/" and the file
		// name.
		this.persistDir = persistDir;
	}

	/**
	 * 返回全部网关
	 * @return 网关列表
	 */
	@Override
	public Map<Integer, AbstractEntity> getVerifyMap() {
		// Returns the live map itself, which may be null if init could read neither file; a reload
		// swaps in a new map rather than changing this one.
		return verifyMap;
	}

	/**
	 * 返回指定ID网关
	 * @param id 网关ID
	 * @return 网关相应ID的entity
	 */
	@Override
	public AbstractEntity getEntity(int id) {
		// Null when the map itself is null or holds no entry for id; the int is boxed to Integer
		// for the lookup.
		AbstractEntity entity = null;
		if (verifyMap != null) {
			entity = verifyMap.get(id);
		}
		return entity;
	}

	/**
	 * 加载完成网关信息
	 * @param verifyMap 网关列表
	 */
	public void setVerifyMap(Map<Integer, AbstractEntity> verifyMap) {
		// Replaces the live map directly, without the telmms merge that init and refreshData
		// apply.
		this.verifyMap = verifyMap;
	}

	/**
	 * Raw command line that getDataByCmd passes through CommandUtil.parseCommand on each reload.
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

}
