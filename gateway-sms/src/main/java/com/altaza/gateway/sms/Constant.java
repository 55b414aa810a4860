/*
 * Session attribute keys under which handlers store and fetch per-connection objects.
 */
package com.altaza.gateway.sms;

public class Constant {

	public static final String PARAM = "PARAM";
	
	public static final String GWCONFIG = "GWCONFIG";

	public static final String SEND = "SEND";

	public static final String LOGIN_STATUS = "loginStatus";
	
}
