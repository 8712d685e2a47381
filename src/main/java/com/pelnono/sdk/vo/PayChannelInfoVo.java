/*
 * Holds one pay channel's id, name and icon URL. parseJson reads them in that order, so a
 * non-numeric channelId throws, is printed, and leaves all three at their defaults.
 */
package com.pelnono.sdk.vo;

import com.pelnono.sdk.base.utils.ParseBaseVo;

import org.json.JSONObject;

public class PayChannelInfoVo extends ParseBaseVo {

	public int channelId = 0;
	public String channelName = "";
	public String iconUrl = "";

	@Override
	public void parseJson(JSONObject obj) {
		try {
			if (!obj.isNull("channelId")) {
				channelId = Integer.parseInt(getString(obj, "channelId"));
			}
			if (!obj.isNull("channelName")) {
				channelName = getString(obj, "channelName");
			}
			if (!obj.isNull("iconUrl")) {
				iconUrl = getString(obj, "iconUrl");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
