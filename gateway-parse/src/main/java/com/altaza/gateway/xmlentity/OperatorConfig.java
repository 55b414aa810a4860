/*
 * Holds one gateway's connection and account settings: server and MO server addresses and ports,
 * SP id, number, user name and password, a group-member limit and a speed value. Each has a
 * setter, and every field except gatewayName and numGroupMemberMax can also be read back.
 */
package com.altaza.gateway.xmlentity;

/**
 * 网关参数(operatorConfig): 地址, 端口, SP 信息与流速.
 */
public class OperatorConfig {
	private String gatewayName;
	/**
	 * In the parser tests this id, together with gatewayName, picks the mm7 entity: 3 with a name
	 * containing 上海电信 gives IsagMMSEntity, 3 otherwise gives SmgpMMSEntity, and 1 gives Mm7Entity.
	 */
	private int operatorId;
	private String serverIP;
	private int serverPort;
	/**
	 * For HTTP gateways the shipped-configuration test reads this value as the port part of
	 * host:port.
	 */
	private String moServerIP;
	private int moServerPort;
	private String spID;
	private String spNumber;
	private String spUserName;
	private String spPassWord;
	private int numGroupMemberMax;
	private int speeder;

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getMoServerIP() {
		return moServerIP;
	}

	public void setMoServerIP(String moServerIP) {
		this.moServerIP = moServerIP;
	}

	public int getMoServerPort() {
		return moServerPort;
	}

	public void setMoServerPort(int moServerPort) {
		this.moServerPort = moServerPort;
	}

	public String getSpID() {
		return spID;
	}

	public void setSpID(String spID) {
		this.spID = spID;
	}

	public String getSpNumber() {
		return spNumber;
	}

	public void setSpNumber(String spNumber) {
		this.spNumber = spNumber;
	}

	public String getSpUserName() {
		return spUserName;
	}

	public void setSpUserName(String spUserName) {
		this.spUserName = spUserName;
	}

	public String getSpPassWord() {
		return spPassWord;
	}

	public void setSpPassWord(String spPassWord) {
		this.spPassWord = spPassWord;
	}

	public void setNumGroupMemberMax(int numGroupMemberMax) {
		this.numGroupMemberMax = numGroupMemberMax;
	}

	public int getSpeeder() {
		return speeder;
	}

	public void setSpeeder(int speeder) {
		this.speeder = speeder;
	}
}
