/*
 * Holds one account's eleven fields and converts them to and from a JSONObject under identical
 * keys. parseJson overwrites only the fields whose key is present and non-null. getJSONObject
 * writes all of them, so a fresh object serializes as empty strings, 0 and false.
 */
package com.pelnono.sdk.vo;

import com.pelnono.sdk.base.utils.ParseBaseVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号信息。getJSONObject writes the keys parseJson reads, so saved accounts read back as
 * they were stored.
 */
public class Pepper_AccountVo extends ParseBaseVo {

	/**
	 * String fields start as "" rather than null, so every key is written even for an unfilled
	 * account.
	 */
	private String uid = "";
	private String userName = "";
	private String phone = "";
	/** Stored DES-encrypted. */
	private String password = "";
	private String token = "";
	private String verifyId = "";
	/** 1: 游客(用户名)账号; 2: 手机号码账号 */
	private int accountType = 0;
	/** true for the account that was last logged in. */
	private boolean state = false;
	/**
	 * clientIdent, imei and mac have setters but no getters here; their values leave this object
	 * only through getJSONObject.
	 */
	private String clientIdent = "";
	private String imei = "";
	private String mac = "";

	@Override
	public void parseJson(JSONObject obj) {
		// Absent or JSON-null keys keep their defaults. A failure stops parsing there.
		try {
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
			if (!obj.isNull("verifyId")) {
				this.verifyId = this.getString(obj, "verifyId");
			}
			if (!obj.isNull("accountType")) {
				// getInt accepts a number or a numeric string such as "2". Anything else throws,
				// and the catch below then leaves state, clientIdent, imei and mac at their
				// defaults while uid through verifyId keep their parsed values.
				this.accountType = obj.getInt("accountType");
			}
			if (!obj.isNull("state")) {
				// getBoolean accepts a JSON boolean or the strings "true" and "false".
				this.state = obj.getBoolean("state");
			}
			if (!obj.isNull("clientIdent")) {
				this.clientIdent = this.getString(obj, "clientIdent");
			}
			if (!obj.isNull("imei")) {
				this.imei = this.getString(obj, "imei");
			}
			if (!obj.isNull("mac")) {
				this.mac = this.getString(obj, "mac");
			}
		} catch (Exception e) {
			// The exception is printed, not rethrown, so a caller cannot tell a partial parse from
			// a full one.
			e.printStackTrace();
		}
	}

	/**
	 * Every field under the key parseJson reads. A null field is left out.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// These keys must match the ones in parseJson. Renaming one on only one side loses
			// that field when a saved account is read back.
			obj.put("uid", uid);
			obj.put("userName", userName);
			obj.put("phone", phone);
			obj.put("password", password);
			obj.put("token", token);
			obj.put("verifyId", verifyId);
			obj.put("accountType", accountType);
			// state is written as a JSON boolean, which parseJson reads back with getBoolean.
			obj.put("state", state);
			obj.put("clientIdent", clientIdent);
			obj.put("imei", imei);
			obj.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On failure the object still holds whatever was put before the failure, and it is
		// returned rather than null.
		return obj;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVerifyId() {
		return verifyId;
	}

	public void setVerifyId(String verifyId) {
		this.verifyId = verifyId;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setClientIdent(String clientIdent) {
		this.clientIdent = clientIdent;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
