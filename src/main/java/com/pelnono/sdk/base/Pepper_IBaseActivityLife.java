/*
 * Contract for SDK setup plus the host activity's lifecycle events, each forwarded so the SDK sees
 * the activity's state. In Pepper_BaseActivityLife, initPepperSdk must come before the others.
 */
package com.pelnono.sdk.base;

import android.app.Activity;
import android.content.Intent;

public interface Pepper_IBaseActivityLife {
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
	

	
}
