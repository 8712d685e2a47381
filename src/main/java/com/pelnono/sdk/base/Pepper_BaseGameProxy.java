/*
 * Implements the game-facing SDK calls by routing them to two collaborators. Account calls (login,
 * logout, pay, exit, extra data) go to the Pepper_IBaseUserManager set through setUserManager,
 * each posted with activity.runOnUiThread; with no manager set they do nothing but write a debug
 * log. Init and lifecycle calls go straight, on the caller's thread, to the
 * Pepper_BaseActivityLife passed to the constructor, with no null check, so they need the
 * one-argument constructor.
 */
package com.pelnono.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.pelnono.sdk.base.utils.MLog;

/**
 * 当前类是SDK接口的实现类
 *
 */
public class Pepper_BaseGameProxy implements Pepper_IBaseGameProxy{

	private static final String TAG = "PPSDK";

	/**
	 * Null until setUserManager runs; every account method checks it before posting.
	 */
	private Pepper_IBaseUserManager userManager;
	
	private Pepper_BaseActivityLife mActivityLife;
	
	public void setUserManager(Pepper_IBaseUserManager userManager) {
		this.userManager = userManager;
	}
	
	public Pepper_BaseGameProxy(){}
	
	
	public Pepper_BaseGameProxy(Pepper_BaseActivityLife activityLife) {
		mActivityLife = activityLife;
	}
	
	@Override
	public void login(final Activity activity,final XljLoginUserCallback loginCallback) {
		
		if (userManager != null) {
			
			// runOnUiThread runs the task at once when already on the UI thread and otherwise
			// queues it, so login can return before doLogin has run.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userManager.doLogin(activity, loginCallback);
				}
			});
			
		} else {
			MLog.d(TAG, "userManager为null--->login");
		}
		
	}

	@Override
	public void logout(final Activity activity){
		if (userManager != null) {
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userManager.doLogout(activity);
				}
			});
		} else {
			MLog.d(TAG, "userManager为null--->logout");
		}
		
	}
	
	@Override
	public void startPay(final Activity activity,
			final XljPayParams payParams,final XljPayCallBack payCallBack) {
		
		if (userManager != null) {
			
			// payParams and payCallBack are captured as passed and handed to doPay later on the UI
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userManager.doPay(activity, payParams,payCallBack);
				}
			});
		} else {
			MLog.d(TAG, "userManager为null--->startPay");
		}
	}
	


	@Override
	public void initPepperSdk(Activity mActivity, XljInitCallBack mInitCallBack) {
		mActivityLife.initPepperSdk(mActivity,mInitCallBack);
	}

	@Override
	public void onCreate(Activity activity) {
		mActivityLife.onCreate(activity);
	}

	@Override
	public void onStop(Activity activity) {
		mActivityLife.onStop(activity);
	}

	@Override
	public void onResume(Activity activity) {
		mActivityLife.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		mActivityLife.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		mActivityLife.onRestart(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		mActivityLife.onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent intent) {
		mActivityLife.onActivityResult(activity, requestCode,resultCode, intent);
	}

	@Override
	public void onNewIntent(Intent intent) {
		mActivityLife.onNewIntent(intent);
	}
	
	@Override
	public void exit(final Activity activity, final XljExitCallback exitCallback) {
		if (userManager != null) {
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userManager.exit(activity, exitCallback);
				}
			});
		} else {
			MLog.d(TAG, "userManager为null--->exit");
		}
	}
	
	@Override
	public void setExtData(final Activity activity, final String extData) {
		
		// Same pattern as the other account calls; extData reaches setExtData as passed.
		if (userManager != null) {
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userManager.setExtData(activity, extData);
				}
			});
		} else {
			MLog.d(TAG, "userManager为null--->setExtData");
		}
	}
}
