/*
 * Maps the three integer codes to meta-data key strings such as PepperSdk_Appid, and returns an
 * empty string for any other code.
 */
package com.pelnono.sdk.vo;

public class MetaDataType {
	public static final int APPID_DATA = 1;
	public static final int APPKEY_DATA = 2;
	public static final int PAYKEY_DATA = 3;

	public static String getMetaDataType(int type) {
		if (type == APPID_DATA) {
			return "PepperSdk_Appid";
		} else if (type == APPKEY_DATA) {
			return "PepperSdk_Appkey";
		} else if (type == PAYKEY_DATA) {
			return "PepperSdk_Paykey";
		} else {
			return "";
		}
	}

}
