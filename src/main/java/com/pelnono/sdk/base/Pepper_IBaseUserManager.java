/*
 * Account operations that Pepper_BaseGameProxy calls from inside activity.runOnUiThread;
 * XljGameProxy wires PepperManageCenter in as the implementation.
 */
package com.pelnono.sdk.base;

import android.app.Activity;

public interface Pepper_IBaseUserManager {
	/**
	 * 登录验证
	 */
	void doLogin(Activity activity, XljLoginUserCallback loginCallback);

	/**
	 * 退出登录操作
	 */
	void doLogout(Activity activity);
	
	void doPay(Activity activity,
			XljPayParams payParams, XljPayCallBack payCallBack);
	
	void exit(Activity activity, XljExitCallback exitCallback);

    void setExtData(Activity activity, String extData);
}
