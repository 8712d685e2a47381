/*
 * Game-facing SDK entry points: account actions (login, logout, pay, exit, extra data) plus SDK
 * init and activity lifecycle hooks. Pepper_BaseGameProxy implements it, sending account actions
 * to a Pepper_IBaseUserManager on the UI thread and lifecycle calls to a Pepper_BaseActivityLife;
 * XljGameProxy.getInstance returns it.
 */
package com.pelnono.sdk.base;

import android.app.Activity;
import android.content.Intent;

public interface Pepper_IBaseGameProxy {
	/**
	 * 登录验证
	 */
	void login(Activity activity,XljLoginUserCallback loginCallback);

	/**
	 * 退出登录操作
	 */
	void logout(Activity activity);
	
	void startPay(Activity activity,
			XljPayParams payParams, XljPayCallBack payCallBack);

	void initPepperSdk(Activity mActivity , XljInitCallBack mInitListener);
	
	void onCreate(Activity activity);
	
	void onStop(Activity activity);
	
	void onResume(Activity activity);
	
	void onPause(Activity activity);
	
	void onRestart(Activity activity);
	
	void onDestroy(Activity activity);
	
	void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent intent);

	void onNewIntent(Intent intent);
	

	/**
	 * 退出通知ppsdk
	 */
	void exit(Activity activity,XljExitCallback exitCallback);
	
	void setExtData(Activity activity, String extData);
}
