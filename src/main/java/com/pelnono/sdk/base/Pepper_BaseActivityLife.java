/*
 * Forwards SDK setup and the host activity's lifecycle events to the shared PepperManageCenter
 * singleton. initPepperSdk must run first: it stores that singleton in the static mUserManager
 * field, and every other method uses the field without a null check.
 */
package com.pelnono.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.utils.MLog;

public class Pepper_BaseActivityLife implements Pepper_IBaseActivityLife{
	private static final String TAG = "PPSDK";
	/**
	 * Static, so every instance shares the one manager stored by initPepperSdk.
	 */
	public static PepperManageCenter mUserManager;

	@Override
	public void initPepperSdk(Activity mActivity , XljInitCallBack mInitListener) {
		try {
			mUserManager = PepperManageCenter.getInstance();
			mUserManager.initPepperSdk(mActivity,mInitListener);
		} catch (Exception e) {
			MLog.e(TAG, "Pepper_StatBaseActivity-->Exception:" + e.toString());
		}
	}
	
	
	@Override
	public void onCreate(Activity activity) {
		mUserManager.onCreate(activity);
	}

	@Override
	public void onStop(Activity activity) {
		mUserManager.onStop(activity);
	}

	@Override
	public void onResume(Activity activity) {
		mUserManager.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		mUserManager.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		mUserManager.onRestart(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		mUserManager.onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent intent) {
		mUserManager.onActivityResult(activity, requestCode,resultCode, intent);
	}

	@Override
	public void onNewIntent(Intent intent) {
		mUserManager.onNewIntent(intent);
	}
	
}
