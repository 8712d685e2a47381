package com.pelnono.sdk.base;

/**
 * The user handed to the game on login. userName is the phone when one is bound.
 */
public class XljLoginUser {

	private String uid;
	private String userName;
	private String token;

	public XljLoginUser(String uid, String userName, String token) {
		this.uid = uid;
		this.userName = userName;
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

}
