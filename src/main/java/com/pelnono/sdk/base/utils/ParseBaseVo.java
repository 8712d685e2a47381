/*
 * Base for value objects filled from a JSONObject. Subclasses implement parseJson and can use
 * getString, which turns missing keys into empty strings.
 */
package com.pelnono.sdk.base.utils;

import org.json.JSONObject;

/** JSON解析的实体基类
 *
 */
public abstract class ParseBaseVo {

	public abstract void parseJson(JSONObject obj);

	/** 取key对应的字符串，不存在时返回空字符串 */
	public String getString(JSONObject obj, String key) {
		return obj.optString(key, "");
	}
}
