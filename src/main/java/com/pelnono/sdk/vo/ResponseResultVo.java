/*
 * Plain holder with five string fields and an untyped obj; the constants hold the key strings
 * code, appid, message, transType and transTime, which this class does not read itself.
 */
package com.pelnono.sdk.vo;

public class ResponseResultVo {

	public static final String RESPONSECODE = "code";
	public static final String APPID = "appid";
	public static final String MESSAGE = "message";
	public static final String TRANSTYPE = "transType";
	public static final String TRANSTIME = "transTime";

	public String responseCode;
	public String appId;
	public String message;
	public String transType;
	public String transTime;

	public Object obj;


}
