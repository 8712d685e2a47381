/*
 * Connects a game Activity to the SDK proxy from XljGameProxy.getInstance(). Each lifecycle
 * callback runs the Activity's own super call first and then forwards the same event to the proxy.
 * onCreate registers the Activity with the proxy before calling initPepperSdk. The init callback
 * starts login only on code 0, so a failed init never shows a login screen. Init and login results
 * are only printed.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnono.sdk.base.Pepper_IBaseGameProxy;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.XljInitCallBack;
import com.pelnono.sdk.base.XljLoginUser;
import com.pelnono.sdk.base.XljLoginUserCallback;

/**
 * A game's Activity, doing only what a game does with the SDK: it forwards its lifecycle, starts
 * the SDK in onCreate, asks for a login once init succeeds, and prints each callback.
 */
public class GameActivity extends Activity {

	/** What a game's manifest carries as meta-data PepperSdk_Appid and PepperSdk_Appkey. */
	public static final String APP_ID = "10001";
	/**
	 * RunExample registers this id and key with the backend and also copies them into the
	 * application meta-data, so both sides see the same pair.
	 */
	public static final String APP_KEY = "example-app-key";

	/**
	 * Fetched once, when the Activity is constructed, and used for every forwarded call below.
	 */
	private final Pepper_IBaseGameProxy sdk = XljGameProxy.getInstance();

	/**
	 * Kept as a field so that login always receives this same listener object.
	 */
	private final XljLoginUserCallback loginCallback = new XljLoginUserCallback() {
		@Override
		public void onLoginSuccess(XljLoginUser user, Object ext) {
			System.out.println("login: " + user.getUserName() + " (uid " + user.getUid() + ") " + ext);
		}

		@Override
		public void onLoginFailed(String content) {
			System.out.println("login failed: " + content);
		}

		@Override
		public void onLogout(Object obj) {
			System.out.println("logout: " + obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk.onCreate(this);
		sdk.initPepperSdk(this, new XljInitCallBack() {
			@Override
			public void onResult(int code, String msg) {
				System.out.println("init: " + code + " " + msg);
				// Only code 0 leads on to login; any other code is printed and nothing more
				// happens.
				if (code == 0) {
					sdk.login(GameActivity.this, loginCallback);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The proxy's onNewIntent takes only the Intent, unlike the other forwarded callbacks,
		// which also pass the Activity.
		sdk.onNewIntent(intent);
	}
}
