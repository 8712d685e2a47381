/*
 * Maps four password-kind codes to Chinese labels for login, confirm, new and old password, and
 * returns an empty string for any other code.
 */
package com.pelnono.sdk.vo;

public class PwdType {

	public static final int LOGIN_PWD = 1;// 登录密码
	public static final int SURE_PWD = 2;// 确认密码
	public static final int NEW_PWD = 3;// 新密码
	public static final int OLD_PWD = 4;// 旧密码

	public static String getPwdType(int pwdType) {
		if (pwdType == LOGIN_PWD) {
			return "登录密码";
		} else if (pwdType == SURE_PWD) {
			return "确认密码";
		} else if (pwdType == NEW_PWD) {
			return "新密码";
		} else if (pwdType == OLD_PWD) {
			return "旧密码";
		} else {
			return "";
		}
	}

}
