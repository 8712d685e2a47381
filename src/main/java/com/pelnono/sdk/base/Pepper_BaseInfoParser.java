/*
 * Turns a response JSON's body field, itself a JSON string, into a Pepper_BaseInfoResponseVo. A
 * missing, empty or literal "null" body, or any parse error, yields null.
 */
package com.pelnono.sdk.base;

import android.text.TextUtils;

import com.pelnono.sdk.base.utils.BaseJsonParse;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

import org.json.JSONObject;

public class Pepper_BaseInfoParser extends BaseJsonParse{
	
	@Override
	public Object toObject(JSONObject json) {
		try {
			if(!json.has("body")) return null;
			String body = json.getString("body");
			if(TextUtils.isEmpty(body)||"null".equalsIgnoreCase(body))
				return null;
			
			Pepper_BaseInfoResponseVo userInfo = new Pepper_BaseInfoResponseVo();
			userInfo.parseJson(new JSONObject(body));
			return userInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
