/*
 * Holds account, order and pay-channel fields read from one JSON object. parseJson copies each key
 * that is present and non-null into its field, and keys that are absent keep their empty-string
 * defaults. Channel entries become PayChannelInfoVo objects. isValid treats the object as usable
 * only when uid is non-empty, and two getter pairs read the same field under different names.
 */
package com.pelnono.sdk.vo;

import android.text.TextUtils;

import com.pelnono.sdk.base.utils.ParseBaseVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道用户登录信息
 */
public class Pepper_BaseInfoResponseVo extends ParseBaseVo implements Serializable {


	/**
	 * An explicit value keeps the serialized form compatible across builds while the field set is
	 * unchanged, instead of relying on a computed one.
	 */
	private static final long serialVersionUID = -5447092279428340530L;

	private String verifyId = "";
	private String uid = "";
	private String userName = "";
	private String password = "";
	private String token = "";
	private String phone = "";
	private String payParam = "";
	private String pepperOrderId = "";
	private String gameOrderId = "";
	/**
	 * Public and also reachable through its getter and setter; parseJson appends to this list
	 * rather than replacing it.
	 */
	public List<PayChannelInfoVo> payChannelList = new ArrayList<PayChannelInfoVo>();
	private String payable = "";
	private String customInfo = "";
	private String userQqGroup = "";
	private String servicePhone = "";

	@Override
	public void parseJson(JSONObject obj) {
		// Any exception stops parsing at that key and is only printed: fields handled earlier keep
		// their new values, and later ones keep their previous values.
		try {
			if (!obj.isNull("verifyId")) {
				this.verifyId = this.getString(obj, "verifyId");
			}
			if (!obj.isNull("uid")) {
				this.uid = this.getString(obj, "uid");
			}
			if (!obj.isNull("userName")) {
				this.userName = this.getString(obj, "userName");
			}
			if (!obj.isNull("phone")) {
				this.phone = this.getString(obj, "phone");
			}
			if (!obj.isNull("password")) {
				this.password = this.getString(obj, "password");
			}
			if (!obj.isNull("token")) {
				this.token = this.getString(obj, "token");
			}
			if (!obj.isNull("pepperOrderId")) {
				this.pepperOrderId = this.getString(obj, "pepperOrderId");
			}
			if (!obj.isNull("payParam")) {
				this.payParam = this.getString(obj, "payParam");
			}
			if (!obj.isNull("gameOrderId")) {
				this.gameOrderId = this.getString(obj, "gameOrderId");
			}
			if (!obj.isNull("customInfo")) {
				this.customInfo = this.getString(obj, "customInfo");
			}

			if (!obj.isNull("userQqGroup")) {
				this.userQqGroup = this.getString(obj, "userQqGroup");
			}

			if (!obj.isNull("servicePhone")) {
				this.servicePhone = this.getString(obj, "servicePhone");
			}

			if (!obj.isNull("payable")) {
				this.payable = this.getString(obj, "payable");
			}

			// The JSON key channelList fills payChannelList, and each element is parsed into its
			// own PayChannelInfoVo. Calling parseJson twice on one object puts the second array's
			// channels after the first.
			if (!obj.isNull("channelList")) {
				JSONArray arrays = obj.getJSONArray("channelList");
				int i;
				for (i = 0; i < arrays.length(); i++) {
					JSONObject objs = arrays.getJSONObject(i);
					PayChannelInfoVo info = new PayChannelInfoVo();
					info.parseJson(objs);
					this.payChannelList.add(info);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only uid is checked, so other fields such as token may still be empty.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(uid);
	}

	/**
	 * Reads the same field as getUserName.
	 */
	public String getChannelUserName() {
		return userName;
	}

	public void setChannelUserName(String channelUserName) {
		this.userName = channelUserName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reads the same field as getPepperOrderId.
	 */
	public String getV5OrderId() {
		return pepperOrderId;
	}

	public void setV5OrderId(String v5OrderId) {
		this.pepperOrderId = v5OrderId;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}

	public String getVerifyId() {
		return verifyId;
	}

	public void setVerifyId(String verifyId) {
		this.verifyId = verifyId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserQqGroup() {
		return userQqGroup;
	}

	public void setUserQqGroup(String userQqGroup) {
		this.userQqGroup = userQqGroup;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getPepperOrderId() {
		return pepperOrderId;
	}

	public void setPepperOrderId(String pepperOrderId) {
		this.pepperOrderId = pepperOrderId;
	}

	public String getPayable() {
		return payable;
	}

	public void setPayable(String payable) {
		this.payable = payable;
	}

	public List<PayChannelInfoVo> getPayChannelList() {
		return payChannelList;
	}

	public void setPayChannelList(List<PayChannelInfoVo> payChannelList) {
		this.payChannelList = payChannelList;
	}

}
