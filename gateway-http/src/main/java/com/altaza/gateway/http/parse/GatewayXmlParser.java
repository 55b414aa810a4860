/*
 * Keeps an in-memory map from gateway id to a protocol-specific gateway entity, built from gateway
 * XML. At startup init reads the persisted XML file under persistDir. loadRouters fetches fresh
 * XML by running the configured command, parses it, and if at least one gateway results, swaps in
 * the new map and rewrites the file in GBK. Parsing picks a builder by root child element name
 * (cmpp30, cmpp20, sgip, smgp, mm7, cbip, empp, mas, smgpmms). Every builder shares
 * createAbstractEntity for the id, type, operator config and common extend data, then adds its own
 * fields. Call setPersistDir before init and setCmd before loadRouters.
 */
package com.altaza.gateway.http.parse;

import com.altaza.base.ISystemConfig;
import com.altaza.base.command.CommandUtil;
import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.CbipEntity;
import com.altaza.gateway.xmlentity.Cmpp20Entity;
import com.altaza.gateway.xmlentity.Cmpp30Entity;
import com.altaza.gateway.xmlentity.EmppEntity;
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

/**
 * Readers such as getEntity look ids up in verifyMap. A reload replaces that map as a whole and
 * never edits it in place, so a caller holding the old reference keeps a consistent snapshot.
 */
public class GatewayXmlParser extends com.altaza.gateway.parse.GatewayXmlParser {

    private final Logger logger = LoggerFactory.getLogger(GatewayXmlParser.class);

    /**
     * Joined to persistDir with "/" both for the startup read and for the rewrite after a reload,
     * so both use the same file.
     */
    private String xmlFileName = "gateway.xml";
    private String persistDir;


    /**
     * Keyed by each element's id attribute. It starts empty, but init stores null here when the
     * file cannot be read or parsed.
     */
    private Map<Integer, AbstractEntity> verifyMap = new HashMap<Integer, AbstractEntity>();

    private ISystemConfig systemConfig = null;

    private String cmd;

    public void setSystemConfig(ISystemConfig systemConfig) {
        this.systemConfig = systemConfig;
    }

    /**
     * Static, so all instances share it. It serializes the command fetch, the parse and the file
     * rewrite of concurrent loadRouters calls.
     */
    private static Object lock = new Object();

    /**
     * 必须提供名称为gateway.xml的校验文件，文件路径接受配置提供
     */
    public void init() {
        // If persistDir was never set, the path becomes "null/gateway.xml". A missing or malformed
        // file makes parseData return null, and that null replaces the initial empty map.
        File file = new File(persistDir + "/" + xmlFileName);
        verifyMap = parseData(file);
    }


    /**
     * Returns true only when the command returned text that parsed into at least one gateway. In
     * every other case the current map and the file stay as they are.
     */
    public boolean loadRouters() {
        boolean isSuccess = false;
        synchronized (lock) {
        	// Yields null on any command failure, and the null check on the next lines then skips
        	// parsing.
        	String xmlConfig = getDataByCmd();
        	if(logger.isDebugEnabled()){
        		logger.debug("网关配置XML："+xmlConfig);
        	}
            Map<Integer, AbstractEntity> result = xmlConfig == null ? null : parseData(xmlConfig);
            // An empty map is also rejected, so XML that holds no known protocol element keeps the
            // current configuration.
            if (result != null && result.size() > 0) {
                refreshData(xmlConfig, result);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * The id must be in the current map and its entity must carry an operator config. The read is
     * done without the lock, against whichever map is current.
     */
    public Integer getOperatorIDbyGateWayId(Integer gwyId) {
        return verifyMap.get(gwyId).getOperatorConfig().getOperatorId();
    }


    /**
     * 对网关的xml进行持久化存储
     */
    private void refreshData(String data, Map<Integer, AbstractEntity> tempList) {
        //将校验器替换为新的列表
        verifyMap = tempList;
        // The map has already been swapped at this point, so the new configuration is in use even
        // if writing the file below fails.
        OutputStreamWriter fw = null;

        try {
            // Opening a FileOutputStream truncates the existing file, and the text is written in
            // GBK.
            fw = new OutputStreamWriter(new FileOutputStream(persistDir + "/" + xmlFileName), "GBK");
            // Parses the same text again so it can be pretty-printed, with external entities and
            // external DTD loading off, as in parseData.
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new StringReader(data));
            // Pretty-printed with a GBK encoding declaration that matches the writer, and with the
            // platform line separator.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("GBK");
            format.setLineSeparator(System.getProperty("line.separator"));
            XMLWriter xmlWriter = new XMLWriter(fw, format);
            xmlWriter.write(document);
            xmlWriter.close();

        } catch (Exception e) {
            // After a failure the file may no longer match the map in memory until the next
            // successful reload.
            if (logger.isErrorEnabled())
                logger.error("文件写入到" + persistDir + "/" + xmlFileName + "异常！", e);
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
     * Wraps XML held in memory, such as command output, for the shared InputSource parser.
     */
    private Map<Integer, AbstractEntity> parseData(String data) {
        InputSource is = new InputSource(new StringReader(data));
        return parseData(is);
    }

    
    /**
     * Runs the field cmd through CommandUtil.parseCommand, executes it with the network unit's
     * invoker and casts the result to String. The local variable shadows the field. Any exception
     * is logged and gives null.
     */
    private String getDataByCmd(){
    	String cmd = CommandUtil.parseCommand(this.cmd);
    	try {
    		return (String)GlobleStaticHandler.networkUnit.getInvoker().exeCmd(cmd);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("命令加载配置信息异常!", e);
			}
		}
		return null;
	}
    
    
    /**
     * The stream is closed in finally. An IOException, such as a missing file, gives null. Parse
     * errors are already turned into null by the InputSource overload.
     */
    private Map<Integer, AbstractEntity> parseData(File file) {
        try {
            InputStream is = new FileInputStream(file);
            try {
                return parseData(new InputSource(is));
            } finally {
                is.close();
            }
        } catch (IOException e) {
            if (logger.isErrorEnabled())
                logger.error("加载网关信息失败！", e);
        }
        return null;
    }

    /**
     * 使用DOM4j 读取xml配置文件
     */
    private Map<Integer, AbstractEntity> parseData(InputSource is) {
        // Builds a fresh map and never touches verifyMap, so a failed parse cannot disturb the
        // current configuration.
        Map<Integer, AbstractEntity> temp = new HashMap<Integer, AbstractEntity>();
        try {
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(is);
            // Only direct children of the root with the names below are read, and any other
            // element is ignored.
            Element root = document.getRootElement();
            AbstractEntity entity;
            int id;
            //解析CMPP3.0协议
            List<?> cvList = root.elements("cmpp30");
            for (int i = 0; i < cvList.size(); i++) {
                Element element = (Element) cvList.get(i);
                // The id attribute is required and must be numeric. A missing or non-numeric id
                // throws NumberFormatException, which the catch below turns into a failure of the
                // whole document.
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getCmpp30Entity(element);
                // put overwrites, so the last duplicate id wins. Across types, later loops win in
                // the order cmpp30, cmpp20, sgip, smgp, mm7, cbip, empp, mas, smgpmms. For
                // example, a cmpp30 and a mas element both with id 7 leave a MasEntity under 7.
                temp.put(id, entity);
            }
            //解析CMPP2.0协议
            List<?> cvList1 = root.elements("cmpp20");
            for (int i = 0; i < cvList1.size(); i++) {
                Element element = (Element) cvList1.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getCmpp20Entity(element);
                temp.put(id, entity);
            }
            //解析SGIP协议
            List<?> cvList2 = root.elements("sgip");
            for (int i = 0; i < cvList2.size(); i++) {
                Element element = (Element) cvList2.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getSgipEntity(element);
                temp.put(id, entity);
            }
            //解析SMGP协议
            List<?> cvList3 = root.elements("smgp");
            for (int i = 0; i < cvList3.size(); i++) {
                Element element = (Element) cvList3.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getSmgpEntity(element);
                temp.put(id, entity);
            }

            //解析MM7协议
            List<?> cvList4 = root.elements("mm7");
            for (int i = 0; i < cvList4.size(); i++) {
                Element element = (Element) cvList4.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getMm7Entity(element);
                temp.put(id, entity);
            }
            
          //解析CBIP协议
            List<?> cvList5 = root.elements("cbip");
            for (int i = 0; i < cvList5.size(); i++) {
                Element element = (Element) cvList5.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getCbipEntity(element);
                temp.put(id, entity);
            }
            //解析EMPP协议
            List<?> cvList6 = root.elements("empp");
            for (int i = 0; i < cvList6.size(); i++) {
                Element element = (Element) cvList6.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getEmppEntity(element);
                temp.put(id, entity);
            }
            //解析MAS协议
            List<?> cvList7 = root.elements("mas");
            for (int i = 0; i < cvList7.size(); i++) {
                Element element = (Element) cvList7.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getMasEntity(element);
                temp.put(id, entity);
            }
            //解析SMGP彩信接口
            List<?> cvList8 = root.elements("smgpmms");
            for (int i = 0; i < cvList8.size(); i++) {
                Element element = (Element) cvList8.get(i);
                id = Integer.parseInt(element.attributeValue("id"));
                entity = getSmgpMMSEntity(element);
                temp.put(id, entity);
            }

        } catch (Exception e) {
            // Any exception from any builder, including a null child element, discards the partial
            // map and returns null.
            if (logger.isErrorEnabled())
                logger.error(e.getMessage(), e);
            return null;
        }
        return temp;
    }
    
    /**
     * Both normalSplit and longSplit children are required. If either is missing, element returns
     * null, the next call throws, and parseData fails the whole document.
     */
    private SmSplit createSmSplit(Element smSplitElement){
    	Element normalElement = smSplitElement.element("normalSplit");
        String splitType = normalElement.attributeValue("splitType");
        String smLength = normalElement.elementText("smLength");
        String smSplitLength = normalElement.elementText("smSplitLength");
        String smSplitType = normalElement.elementText("smSplitType");
        String splitCount = normalElement.elementText("splitCount");
        String splitIndex = normalElement.elementText("splitIndex");
        String smLastSplitCount = normalElement.elementText("smLastSplitCount");
    	NormalSplit normalSplit = new NormalSplit();
    	
    	// Numeric fields go through Integer.parseInt, while smSplitType, splitCount and splitIndex
    	// are kept as raw text. An absent or empty value leaves the NormalSplit default.
    	if(StringUtils.isNotEmpty(splitType))
    		normalSplit.setSplitType(Integer.parseInt(splitType));
    	
    	if(StringUtils.isNotEmpty(smLength))
            normalSplit.setSmLength(Integer.parseInt(smLength));
    	
    	if(StringUtils.isNotEmpty(smSplitLength))
            normalSplit.setSmSplitLength(Integer.parseInt(smSplitLength));
    	
    	if(StringUtils.isNotEmpty(smSplitType))
    		normalSplit.setSmSplitType(smSplitType);
    		
    	if(StringUtils.isNotEmpty(splitCount))
    		normalSplit.setSplitCount(splitCount);
    	
    	if(StringUtils.isNotEmpty(splitIndex))
    		normalSplit.setSplitIndex(splitIndex);
    	
    	if(StringUtils.isNotEmpty(smLastSplitCount))
            normalSplit.setSmLastSplitCount(Integer.parseInt(smLastSplitCount));
    	
    	Element longSplitElement = smSplitElement.element("longSplit");
    	// Long-split settings are read from attributes of longSplit, while normal-split settings
    	// come from child element text.
    	String splitTypeLong = longSplitElement.attributeValue("splitType");
    	String headType7 = longSplitElement.attributeValue("headType7");    	
    	String smLastSplitCountLong = longSplitElement.attributeValue("smLastSplitCount");
    	LongSplit longSplit = new LongSplit();
    	
    	if(StringUtils.isNotEmpty(splitTypeLong))
    		longSplit.setSplitType(Integer.parseInt(splitTypeLong));
    	
    	// Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
    	// sets false.
    	if(StringUtils.isNotEmpty(headType7))
    		longSplit.setHeadType7(Boolean.parseBoolean(headType7));
    	
    	if(StringUtils.isNotEmpty(smLastSplitCountLong))
    		longSplit.setSmLastSplitCount(Integer.parseInt(smLastSplitCountLong));
    	
    	// Both parts are always attached, even when all of their fields were left at defaults.
    	SmSplit smSplitTemp = new SmSplit();
    	smSplitTemp.setNormalSplit(normalSplit);
    	smSplitTemp.setLongSplit(longSplit);
    	
    	return smSplitTemp;
    }

    /**
     * Fills the passed-in object in place and returns it, so protocol builders keep working on
     * their own reference afterwards. extendDataElement must not be null.
     */
    private AbstractExtendData getAbstractExtendData(AbstractExtendData extendData, Element extendDataElement) {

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
        
        Element smSplitElement = extendDataElement.element("smSplit");
        SmSplit smSplit = null;
        // smSplit is optional, but once it is present both of its children are required.
        if(smSplitElement != null){
        	smSplit = createSmSplit(smSplitElement);
        }
 
        // Each numeric value is applied only when its text is non-empty, so an absent element
        // keeps the entity's default. Non-numeric text throws and fails the parse.
        if(StringUtils.isNotEmpty(controlSize))
        	extendData.setControlSize(Integer.parseInt(controlSize));
        
        if(StringUtils.isNotEmpty(countProcessor))
        	extendData.setCountProcessor(Integer.parseInt(countProcessor));
        
        if(StringUtils.isNotEmpty(sizeInBuffer))
        	extendData.setSizeInBuffer(Integer.parseInt(sizeInBuffer));
        
        if(StringUtils.isNotEmpty(sizeOutBuffer))
        	extendData.setSizeOutBuffer(Integer.parseInt(sizeOutBuffer));
        
        if(StringUtils.isNotEmpty(connectIdleTime))
        	extendData.setConnectIdleTime(Integer.parseInt(connectIdleTime));
        
        if(StringUtils.isNotEmpty(connectRepeatTime))
        	extendData.setConnectRepeatTime(Integer.parseInt(connectRepeatTime));
        
        if(StringUtils.isNotEmpty(connectRepeatCount))
        	extendData.setConnectRepeatCount(Integer.parseInt(connectRepeatCount));
        
        if(StringUtils.isNotEmpty(messageRepeatTime))
        	extendData.setMessageRepeatTime(Integer.parseInt(messageRepeatTime));
        
        if(StringUtils.isNotEmpty(messageRepeatCount))
        	extendData.setMessageRepeatCount(Integer.parseInt(messageRepeatCount));
        
        if(StringUtils.isNotEmpty(controlClearTime))
        	extendData.setControlClearTime(Integer.parseInt(controlClearTime));
        
        if(StringUtils.isNotEmpty(signType))
        	extendData.setSignType(Integer.parseInt(signType));
        
        // signMessage is always assigned: an absent or empty value becomes the empty string
        // instead of keeping any default.
        if(StringUtils.isNotEmpty(signMessage))
        	extendData.setSignMessage(signMessage);
        else
        	extendData.setSignMessage("");
        
        // When there is no smSplit element, the entity's existing smSplit value is left untouched.
        if(smSplit != null)
        	extendData.setSmSplit(smSplit);

        return extendData;
    }

    /**
     * The parameter is replaced by a new OperatorConfig, so callers must use the return value. A
     * null operator element throws and fails the parse.
     */
    private OperatorConfig getOperatorConfig(OperatorConfig operatorConfig, Element operator) {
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

        //构建关联网关信息
        if(StringUtils.isNotEmpty(gatewayName))
        	operatorConfig.setGatewayName(gatewayName);
        
        if(StringUtils.isNotEmpty(operatorId))
        	operatorConfig.setOperatorId(Integer.parseInt(operatorId));
        
        if(StringUtils.isNotEmpty(serverIP))
        	operatorConfig.setServerIP(serverIP);
        
        if(StringUtils.isNotEmpty(moServerIP))
        	operatorConfig.setMoServerIP(moServerIP);
        
        // Unlike the other numeric fields, a non-numeric serverPort is caught here and does not
        // fail the whole document.
        if (StringUtils.isNotEmpty(serverPort)) {
			try {
				operatorConfig.setServerPort(Integer.parseInt(serverPort));
			} catch (Exception e) {
				operatorConfig.setMoServerIP(serverPort);
			}
		}
        
        if(StringUtils.isNotEmpty(moServerPort))
        	operatorConfig.setMoServerPort(Integer.parseInt(moServerPort));
        
        if(StringUtils.isNotEmpty(spID))
        	operatorConfig.setSpID(spID);

        if(StringUtils.isNotEmpty(spNumber))
        	operatorConfig.setSpNumber(spNumber);
        
        if(StringUtils.isNotEmpty(spUserName))
        	operatorConfig.setSpUserName(spUserName);
        
        if(StringUtils.isNotEmpty(spPassWord))
        	operatorConfig.setSpPassWord(spPassWord);
        
        if(StringUtils.isNotEmpty(numGroupMemberMax))
        	operatorConfig.setNumGroupMemberMax(Integer.parseInt(numGroupMemberMax));
        // Applied only when present. Non-numeric text throws and fails the parse.
        if(StringUtils.isNotEmpty(speeder)) {
        	operatorConfig.setSpeeder(Integer.parseInt(speeder));
        } 
        return operatorConfig;
    }

    /**
     * Handles the fields every protocol shares: the numeric id and type attributes, which are both
     * required, plus the operatorConfig and extendData children. It returns the same
     * abstractEntity it was given, so callers cast it back to their subtype.
     */
    private AbstractEntity createAbstractEntity(Element element, AbstractEntity abstractEntity, AbstractExtendData extendDataEntity) {

        int id = Integer.parseInt(element.attributeValue("id"));
        int type = Integer.parseInt(element.attributeValue("type"));
        // 构建关联网关信息
        Element operator = element.element("operatorConfig");
        // 构建关联扩展信息
        Element extendData = element.element("extendData");

        // getOperatorConfig builds its own instance, so the one created here is only a placeholder
        // that gets replaced.
        OperatorConfig operatorConfig = new OperatorConfig();
        operatorConfig = getOperatorConfig(operatorConfig, operator);
        // The same extendDataEntity instance comes back and is attached to the entity, so later
        // subtype fields set through the caller's reference show up on the entity.
        extendDataEntity = getAbstractExtendData(extendDataEntity, extendData);

        abstractEntity.setId(id);
        abstractEntity.setType(type);
        abstractEntity.setExtendData(extendDataEntity);
        abstractEntity.setOperatorConfig(operatorConfig);

        return abstractEntity;
    }

    /**
     * Each protocol builder follows one pattern. It creates the entity and an inner extend-data
     * object bound to it with entity.new, fills the common fields through createAbstractEntity,
     * then sets protocol fields on the already-attached extend data.
     */
    private AbstractEntity getCmpp30Entity(Element element) {

        Cmpp30Entity cmpp30Entity = new Cmpp30Entity();
        Cmpp30Entity.Cmpp30ExtendData cmpp30ExtendData = cmpp30Entity.new Cmpp30ExtendData();
        cmpp30Entity = (Cmpp30Entity) createAbstractEntity(element, cmpp30Entity, cmpp30ExtendData);
        
        // The element is read again here, and createAbstractEntity has already required that it
        // exists.
        Element extendData = element.element("extendData");
        String socketSymbol = extendData.elementText("socketSymbol");
        
        if(StringUtils.isNotEmpty(socketSymbol))
        	cmpp30ExtendData.setSocketSymbol(Integer.parseInt(socketSymbol));

        return cmpp30Entity;
    }
    
    /**
     * EMPP adds no fields beyond the shared ones.
     */
    private AbstractEntity getEmppEntity(Element element) {

        EmppEntity entity = new EmppEntity();
        EmppEntity.EmppExtendData emppExtendData = entity.new EmppExtendData();
        entity = (EmppEntity) createAbstractEntity(element, entity, emppExtendData);

        return entity;
    }

    /**
     * Adds msgSrc as text and socketSymbol as an integer. Each is set only when present.
     */
    private AbstractEntity getCmpp20Entity(Element element) {
        Cmpp20Entity cmpp20Entity = new Cmpp20Entity();
        Cmpp20Entity.Cmpp20ExtendData cmpp20ExtendData = cmpp20Entity.new Cmpp20ExtendData();
        cmpp20Entity = (Cmpp20Entity) createAbstractEntity(element, cmpp20Entity, cmpp20ExtendData);
        
        Element extendData = element.element("extendData");
        String msgSrc = extendData.elementText("msgSrc");
        String socketSymbol = extendData.elementText("socketSymbol");

        if(StringUtils.isNotEmpty(msgSrc))
        	cmpp20ExtendData.setMsgSrc(msgSrc);
        
        if(StringUtils.isNotEmpty(socketSymbol))
        cmpp20ExtendData.setSocketSymbol(Integer.parseInt(socketSymbol));

        return cmpp20Entity;
    }

    /**
     * Adds the SGIP node, charge number, socket symbol and mo-side credentials. Only socketSymbol
     * is parsed as a number.
     */
    private AbstractEntity getSgipEntity(Element element) {

        SgipEntity sgipEntity = new SgipEntity();
        SgipEntity.SgipExtendData sgipExtendData = sgipEntity.new SgipExtendData();
        sgipEntity = (SgipEntity) createAbstractEntity(element, sgipEntity, sgipExtendData);

        Element extendData = element.element("extendData");

        String nodeID = extendData.elementText("nodeID");
        String chargeNumber = extendData.elementText("chargeNumber");
        String socketSymbol = extendData.elementText("socketSymbol");
        String moSpUserName = extendData.elementText("moSpUserName");
        String moSpPassWord = extendData.elementText("moSpPassWord");

        if(StringUtils.isNotEmpty(nodeID))
        	sgipExtendData.setNodeID(nodeID);
        
        if(StringUtils.isNotEmpty(chargeNumber))
        	sgipExtendData.setChargeNumber(chargeNumber);
        
        if(StringUtils.isNotEmpty(socketSymbol))
        	sgipExtendData.setSocketSymbol(Integer.parseInt(socketSymbol));
        
        if(StringUtils.isNotEmpty(moSpUserName))
        	sgipExtendData.setMoSpUserName(moSpUserName);
        
        if(StringUtils.isNotEmpty(moSpPassWord))
        	sgipExtendData.setMoSpPassWord(moSpPassWord);

        return sgipEntity;
    }

    /**
     * Adds socketVersion and loginMode, both parsed as integers when present.
     */
    private AbstractEntity getSmgpEntity(Element element) {

        SmgpEntity smgpEntity = new SmgpEntity();
        SmgpEntity.SmgpExtendData smgpExtendData = smgpEntity.new SmgpExtendData();
        smgpEntity = (SmgpEntity) createAbstractEntity(element, smgpEntity, smgpExtendData);

        Element extendData = element.element("extendData");
        String socketVersion = extendData.elementText("socketVersion");
        String loginMode = extendData.elementText("loginMode");
        
        if(StringUtils.isNotEmpty(socketVersion))
        	smgpExtendData.setSocketVersion(Integer.parseInt(socketVersion));
        
        if(StringUtils.isNotEmpty(loginMode))
        	smgpExtendData.setLoginMode(Integer.parseInt(loginMode));

        return smgpEntity;
    }

    /**
     * mmscURL is kept as text, and mmscID must be numeric when present.
     */
    private AbstractEntity getMm7Entity(Element element) {

        Mm7Entity mm7Entity = new Mm7Entity();
        Mm7Entity.Mm7ExtendData mm7ExtendData = mm7Entity.new Mm7ExtendData();
        mm7Entity = (Mm7Entity) createAbstractEntity(element, mm7Entity, mm7ExtendData);
        Element extendData = element.element("extendData");

        String mmscURL = extendData.elementText("mmscURL");
        String mmscID = extendData.elementText("mmscID");

        if(StringUtils.isNotEmpty(mmscURL))
        	mm7ExtendData.setMmscURL(mmscURL);
        
        if(StringUtils.isNotEmpty(mmscID))
        	mm7ExtendData.setMmscID(Integer.parseInt(mmscID));

        return mm7Entity;
    }
    
    /**
     * Every field added here is stored as raw text, so none of them can fail parsing.
     */
    private AbstractEntity getSmgpMMSEntity(Element element) {
    	
    	SmgpMMSEntity smgpMMSEntity = new SmgpMMSEntity();
    	SmgpMMSEntity.SmgpMMSExtendData smgpMMSExtendData = smgpMMSEntity.new SmgpMMSExtendData();
    	smgpMMSEntity = (SmgpMMSEntity)createAbstractEntity(element, smgpMMSEntity, smgpMMSExtendData);
    	
    	Element extendData = element.element("extendData");

        String wsdlAddress = extendData.elementText("wsdlAddress");
        String SIID = extendData.elementText("SIID");
        String custID = extendData.elementText("custID");
        String chargePartyType = extendData.elementText("chargePartyType");
        String bizID = extendData.elementText("bizID");
        String productID = extendData.elementText("productID");
        String sessionToken = extendData.elementText("sessionToken");
        String capacityID = extendData.elementText("capacityID");
        String orderVersion = extendData.elementText("orderVersion");
        
        if(StringUtils.isNotEmpty(wsdlAddress))
        	smgpMMSExtendData.setWsdlAddress(wsdlAddress);
        
        if(StringUtils.isNotEmpty(SIID))
        	smgpMMSExtendData.setSIID(SIID);
        
        if(StringUtils.isNotEmpty(custID))
        	smgpMMSExtendData.setCustID(custID);
        
        if(StringUtils.isNotEmpty(chargePartyType))
        	smgpMMSExtendData.setChargePartyType(chargePartyType);
        
        if(StringUtils.isNotEmpty(bizID))
        	smgpMMSExtendData.setBizID(bizID);
        
        if(StringUtils.isNotEmpty(productID))
        	smgpMMSExtendData.setProductID(productID);
        
        if(StringUtils.isNotEmpty(sessionToken))
        	smgpMMSExtendData.setSessionToken(sessionToken);
        
        if(StringUtils.isNotEmpty(capacityID))
        	smgpMMSExtendData.setCapacityID(capacityID);
        
        if(StringUtils.isNotEmpty(orderVersion))
        	smgpMMSExtendData.setOrderVersion(orderVersion);
        
        return smgpMMSEntity;
    }
    
    /**
     * jdbcUrl, seqIdPrefix and beginTime stay as text. The mt/mo sizes and times and beforeDay are
     * parsed as integers and passed to the MasMT/MasMO setters.
     */
    private AbstractEntity getMasEntity(Element element) {

        MasEntity entity = new MasEntity();
        MasEntity.MasExtendData masExtendData = entity.new MasExtendData();
        entity = (MasEntity) createAbstractEntity(element, entity, masExtendData);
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

        if(StringUtils.isNotEmpty(jdbcUrl))
        	masExtendData.setJdbcUrl(jdbcUrl);
        
        if(StringUtils.isNotEmpty(seqIdPrefix))
        	masExtendData.setSeqIdPrefix(seqIdPrefix);
        
        if(StringUtils.isNotEmpty(beginTime))
        	masExtendData.setBeginTime(beginTime);
        
        if(StringUtils.isNotEmpty(mtSize))
        	masExtendData.setMasMTSize(Integer.parseInt(mtSize));
        
        if(StringUtils.isNotEmpty(mtWaitTime))
        	masExtendData.setMasMTWaitTime(Integer.parseInt(mtWaitTime));
        
        if(StringUtils.isNotEmpty(mtMaxTime))
        	masExtendData.setMasMTMaxTime(Integer.parseInt(mtMaxTime));
        
        if(StringUtils.isNotEmpty(moSize))
        	masExtendData.setMasMOSize(Integer.parseInt(moSize));
        
        if(StringUtils.isNotEmpty(moWaitTime))
        	masExtendData.setMasMOWaitTime(Integer.parseInt(moWaitTime));
        
        if(StringUtils.isNotEmpty(beforeDay))
        	masExtendData.setBeforeDay(Integer.parseInt(beforeDay));

        return entity;
    }
    
    /**
     * clientId must be numeric, and security follows the Boolean.parseBoolean rule, so only "true"
     * enables it.
     */
    private AbstractEntity getCbipEntity(Element element) {

    	CbipEntity cbipEntity = new CbipEntity();
    	CbipEntity.CbipExtendData cbipExtendData = cbipEntity.new CbipExtendData();
    	cbipEntity = (CbipEntity) createAbstractEntity(element, cbipEntity, cbipExtendData);

        Element extendData = element.element("extendData");
        String clientId = extendData.elementText("clientId");
        String security = extendData.elementText("security");

        if(StringUtils.isNotEmpty(clientId))
        	cbipExtendData.setClientId(Integer.parseInt(clientId));
        
        if(StringUtils.isNotEmpty(security))
        	cbipExtendData.setSecurity(Boolean.parseBoolean(security));

        return cbipEntity;
    }


    public String getPersistDir() {
        return persistDir;
    }

    public void setPersistDir(String persistDir) {
        this.persistDir = persistDir;
    }

    /**
     * Returns the live map reference, which may be null after a failed init.
     */
    public Map<Integer, AbstractEntity> getVerifyMap() {
        return verifyMap;
    }


    /**
     * Returns null both for an unknown id and when verifyMap itself is null.
     */
    @Override
    public AbstractEntity getEntity(int id) {
        AbstractEntity entity = null;
        if (verifyMap != null) {
            entity = verifyMap.get(id);
        }
        return entity;
    }

    /**
     * Replaces the map outside the lock. A later successful loadRouters replaces it again.
     */
    public void setVerifyMap(Map<Integer, AbstractEntity> verifyMap) {
        this.verifyMap = verifyMap;
    }

	/**
	 * Must be set before loadRouters, because getDataByCmd parses this value into the command it
	 * runs.
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
}
