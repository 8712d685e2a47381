/*
 * Serializes a string map into JSON object text through org.json's JSONObject.
 */
package com.pelnono.sdk.base.utils;

import org.json.JSONObject;

import java.util.Map;

/** Map转JSON字符串
 *
 */
public class JSONTools {

	/** 按Map的遍历顺序输出JSON文本 */
	public static String toJSON(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
