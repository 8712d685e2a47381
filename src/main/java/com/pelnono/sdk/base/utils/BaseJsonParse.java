/*
 * Parses a response string into a ResponseResultVo: the common header fields are copied when
 * present and not JSON null, and the subclass's toObject turns the same JSONObject into the
 * payload object.
 */
package com.pelnono.sdk.base.utils;

import android.text.TextUtils;

import com.pelnono.sdk.vo.ResponseResultVo;

import org.json.JSONException;
import org.json.JSONObject;

/** 解析得到的响应结果
 *
 */
public abstract class BaseJsonParse implements IJsonParse{

	/**根据返回值的结果，解析出各字段的值，封装成ResponseResultVo并进行返回
	 * @param string
	 * @return
	 */
	@Override
	public ResponseResultVo parseJesonByUrl(String string) {
		// Empty or null input returns null, and so does malformed JSON or a JSONException thrown
		// from toObject, which also discards the header fields already read; callers must check
		// for null.
		if (TextUtils.isEmpty(string)) {
			return null;
		}

		ResponseResultVo result = new ResponseResultVo();
		try {
			JSONObject jsonObjects = new JSONObject(string);
			if (!jsonObjects.isNull("message")) {
				result.message = jsonObjects.getString("message");
			}
			if (!jsonObjects.isNull("code")) {
				result.responseCode = jsonObjects.getString("code");
			}
			if (!jsonObjects.isNull("appid")) {
				result.appId = jsonObjects.getString("appid");
			}
			if (!jsonObjects.isNull("transType")) {
				result.transType = jsonObjects.getString("transType");
			}
			if (!jsonObjects.isNull("transTime")) {
				result.transTime = jsonObjects.getString("transTime");
			}
			result.obj = toObject(jsonObjects);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}
}
