/*
 * Holds the SGIP-specific connection settings (node ID, charge number, flags and close time) on
 * top of the common parameters. init first runs the common initialisation, then loads the
 * gateway's SgipEntity from the XML parser and copies its extend data over these fields.
 * Sgip_Handler reads nodeID and the credentials when it builds Bind and UnBind packets.
 */
package com.altaza.gateway.sms.protocol.sgip;

import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.sms.Common_Parameter;
import com.altaza.gateway.sms.IParameter;
import com.altaza.gateway.xmlentity.SgipEntity;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SGIP协议连接参数
 *
 */
public class Sgip_Parameter extends Common_Parameter implements IParameter {
    private final Logger logger = LoggerFactory.getLogger(Sgip_Parameter.class);

    /**
     * Sgip_Handler turns this into seq1 of Bind and UnBind packets through str2int. init replaces
     * it only when the configured node ID is non-empty.
     */
    public String nodeID = "30000"; // 网关序列前5位 , 每个网关号都应不同

    private String chargeNumber = null;
    private int givenValue = 0;
    private int agentFlag = 0;
    private int morelatetoMTFlag = 2;
    /**
     * Both getColsetime/setColsetime and getConnectcloseTime/setConnectcloseTime read and write
     * this one field.
     */
    private int connectcloseTime = 60; // 主动断连接时间

    public int getColsetime() // 获得主动断连接时间
    {
        return this.connectcloseTime;
    }

    public void setColsetime(int connectcloseTime) // 设置主动断连接时间
    {
        this.connectcloseTime = connectcloseTime;
    }

    public void setChargeNumber(String chargeNumber) {
        this.chargeNumber = chargeNumber;
    }

    public String getChargeNumber() {
        return this.chargeNumber;
    }

    public void setGivenValue(int givenValue) {
        this.givenValue = givenValue;
    }

    public int getConnectcloseTime()// 获得主动断连接时间
    {
        return this.connectcloseTime;
    }

    public void setConnectcloseTime(int connectcloseTime) // 设置主动断连接时间
    {
        this.connectcloseTime = connectcloseTime;
    }

    public int getGivenValue() {
        return this.givenValue;
    }

    public void setAgentFlag(int agentFlag) {
        this.agentFlag = agentFlag;
    }

    public int getAgentFlag() {
        return this.agentFlag;
    }

    public void setMorelatetoMTFlag(int morelatetoMTFlag) {
        this.morelatetoMTFlag = morelatetoMTFlag;
    }

    public int getMorelatetoMTFlag() {
        return this.morelatetoMTFlag;
    }

    public String getNodeID() {
        return this.nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    @Override
    public void init() throws Exception 
    {
        try {
            SgipEntity entity = null;
            String id = "";
            GatewayXmlParser gatewayXmlParser = this.getGatewayXmlParser();

            // With no parser, init logs and returns before super.init, leaving every field at its
            // default and without throwing.
            if (this.getGatewayXmlParser() == null) {
                if (this.logger.isErrorEnabled()) {
                    this.logger.error("initialize Sgip_Parameter error! gatewayXmlParser is null.");
                }
                return;
            }
            super.init();

            // A nonzero node gateway ID is concatenated with the gateway ID padded to two digits
            // to form the entity key. For example, node 12 with gateway 5 gives "12"+"0"+"5" =
            // 1205, and gateway 15 gives 1215.
            if (this.getNodeGatewayID() != 0) {
                if (this.getGatewayId().intValue() < 10)
                    id = String.valueOf(this.getNodeGatewayID()) + "0" + String.valueOf(this.getGatewayId());
                else {
                    id = String.valueOf(this.getNodeGatewayID()) + String.valueOf(this.getGatewayId());
                }
                entity = (SgipEntity) gatewayXmlParser.getEntity(Integer.parseInt(id));
            } else {
                entity = (SgipEntity) gatewayXmlParser.getEntity(this.getGatewayId());
            }

            SgipEntity.SgipExtendData extendData = (SgipEntity.SgipExtendData) entity.getExtendData();
            // MO links switch to the MO credentials that the handler checks incoming Binds
            // against. Other links keep the credentials already set on the object.
            if (StringUtils.equalsIgnoreCase(this.getTypeLink(), IParameter.LinkType_MO)) {
                setSpUserName(extendData.getMoSpUserName());
                setSpPassWord(extendData.getMoSpPassWord());
            }
            setSocketSymbol(extendData.getSocketSymbol());
            // Node ID and charge number change only when configured non-empty, so the defaults
            // survive blank entries.
            if (StringUtils.isNotEmpty(extendData.getNodeID()))
                setNodeID(extendData.getNodeID());
            if (StringUtils.isNotEmpty(extendData.getChargeNumber())) {
                setChargeNumber(extendData.getChargeNumber());
            }
            return;
        } catch (Exception e) {
            // Failures are logged with the gateway ID and rethrown, so the caller sees that the
            // parameter did not initialise.
            if (this.logger.isErrorEnabled())
                this.logger.error(e.getMessage() + "[Sgip_Parameter初始化失败,GatewayId:" + this.getGatewayId()
                        + "]");
            throw e;
        }
    }
}
