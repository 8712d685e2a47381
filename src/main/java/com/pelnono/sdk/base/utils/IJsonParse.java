/*
 * Converts a response: parseJesonByUrl parses the text, and toObject builds the payload from its
 * JSONObject.
 */
package com.pelnono.sdk.base.utils;

import com.pelnono.sdk.vo.ResponseResultVo;

import org.json.JSONObject;

/** JSON响应解析接口
 *
 */
public interface IJsonParse {

	Object toObject(JSONObject jsonObj);

	ResponseResultVo parseJesonByUrl(String string);

}
