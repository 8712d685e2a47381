package com.pelnono.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import backendstub.SdkBackendStub;

import com.alipay.sdk.app.PayTask;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.XljInitCallBack;
import com.pelnono.sdk.base.XljLoginUser;
import com.pelnono.sdk.base.XljLoginUserCallback;
import com.pelnono.sdk.base.utils.PepperConstants;
import com.unionpay.UPPayAssistEx;
import com.zwxpay.android.h5_library.manager.CheckOderManager;
import com.zwxpay.android.h5_library.manager.WebViewManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up for the SDK's Robolectric tests: the backend stand-in, the game's meta-data, the
 * SDK's static state put back as it was first loaded, and main-looper waits.
 */
public final class SdkTestSupport {

	public static final String APP_ID = "10001";
	public static final String APP_KEY = "test-app-key";

	/** Classes whose static state outlives a test in Robolectric's shared sandbox. */
	private static final String[] STATEFUL = {
			"com.pelnono.sdk.PepperManageCenter", "com.pelnono.sdk.base.XljGameProxy",
			"com.pelnono.sdk.base.Pepper_BaseActivityLife", "com.pelnono.sdk.base.utils.ProgressUtil",
			"com.pelnono.sdk.base.utils.Again_timerUtils", "com.pelnono.sdk.base.utils.HttpUtils",
			"com.pelnono.sdk.base.utils.UniqueUtils",
			"com.pelnono.sdk.base.utils.PepperConstants", "com.pelnono.sdk.login.PepperPhoneLoginDialog",
			"com.pelnono.sdk.login.PepperOldUserDialog", "com.pelnono.sdk.login.PepperFindPasswordDialog",
			"com.pelnono.sdk.login.PepperOnekeyRegisterDialog", "com.pelnono.sdk.login.PepperModifyPwdDialog",
			"com.pelnono.sdk.login.PepperAccountDialog", "com.pelnono.sdk.login.PepperSetUsernameDialog",
			"com.pelnono.sdk.login.PepperUserAgreementDialog", "com.pelnono.sdk.login.PepperRemoveUsernameDialog",
			"com.pelnono.sdk.login.PepperBindPhoneDialog", "com.pelnono.sdk.pay.PepperPaymentDialog",
			"com.pelnono.sdk.pay.PaymentHttp", "com.pelnono.sdk.center.PepperPaymentActivity",
			"com.pelnono.sdk.pay.weixin.Weixinpayment", "com.pelnono.sdk.view.FloatMenuControllerView",
			"com.pelnono.sdk.view.FloatControllerView_Menu" };

	private static Map<Field, Object> initial;

	/** Runs the SMS countdowns of one test; the default serial executor would queue them behind older ones. */
	private static ExecutorService countdowns;

	private SdkTestSupport() {
	}

	/**
	 * Puts the SDK back as a fresh process would have it: static fields at their first values,
	 * no saved-account file, payment stand-ins unpaid; then starts the backend stand-in, empty but
	 * for the test app, and gives the game's meta-data.
	 */
	public static SdkBackendStub freshSdk() throws Exception {
		restartSdk();
		new File(PepperConstants.CONFIG_USER_TEMP_PATH, PepperConstants.PEPPER_USER_KEY).delete();
		PayTask.reset();
		UPPayAssistEx.reset();
		CheckOderManager.reset();
		WebViewManager.reset();
		metaData(APP_ID, APP_KEY);
		SdkBackendStub backend = SdkBackendStub.start();
		backend.reset();
		backend.addApp(APP_ID, APP_KEY);
		return backend;
	}

	/**
	 * The game started again in a new process: the SDK's static fields at their first values; the
	 * saved accounts, preferences and the backend stand-in's state kept.
	 */
	public static void restartSdk() throws Exception {
		if (countdowns != null) {
			countdowns.shutdownNow();
			assertTrue(countdowns.awaitTermination(5, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
		countdowns = Executors.newCachedThreadPool();
		ShadowPausedAsyncTask.overrideExecutor(countdowns);
		if (initial == null) {
			initial = new LinkedHashMap<Field, Object>();
			for (String name : STATEFUL) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : initial.entrySet()) {
			Object value = e.getValue();
			if (value instanceof Collection) {
				value = new ArrayList<Object>();
			}
			e.getKey().set(null, value);
		}
	}

	/** The meta-data a game's manifest carries; null leaves a name out. */
	public static void metaData(String appId, String appKey) {
		Bundle bundle = new Bundle();
		if (appId != null) {
			bundle.putString("PepperSdk_Appid", appId);
		}
		if (appKey != null) {
			bundle.putString("PepperSdk_Appkey", appKey);
		}
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = bundle;
	}

	/** A plain Activity standing for the game's. */
	public static Activity game() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, failing after 15 s. */
	public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Initialises the SDK through the game proxy and waits for its result, which must be success. */
	public static void init(Activity game) throws InterruptedException {
		final List<String> results = new ArrayList<String>();
		XljGameProxy.getInstance().initPepperSdk(game, new XljInitCallBack() {
			@Override
			public void onResult(int code, String msg) {
				results.add(code + " " + msg);
			}
		});
		idleUntil("init", () -> !results.isEmpty());
		assertTrue(results.toString(), results.get(0).startsWith("0 "));
	}

	/** Starts the Activity that {@code from} last asked for, as Android would, and returns it. */
	public static Activity startNext(Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		idleUntil("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Signs the game in as a new one-key guest (login, phone screen, one-key register, finish) and
	 * returns the password the guest was given. Needs init and no saved account.
	 */
	public static String signInAsGuest(Activity game, LoginRecorder login) throws InterruptedException {
		int before = login.events.size();
		XljGameProxy.getInstance().login(game, login);
		startNext(game);
		latestDialog().findViewById(com.pelnono.lib.R.id.btn_phonelogin_onekey_register).performClick();
		idleUntil("the one-key dialog", () -> latestDialog() instanceof com.pelnono.sdk.login.PepperOnekeyRegisterDialog);
		String password = ((android.widget.TextView) latestDialog()
				.findViewById(com.pelnono.lib.R.id.et_login_onekey_pwd_input)).getText().toString();
		latestDialog().findViewById(com.pelnono.lib.R.id.btn_onekey_finishRegister).performClick();
		idleUntil("the guest's sign-in", () -> login.events.size() > before);
		return password;
	}

	/** The dialog shown last. */
	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Records what the SDK tells the game about sign-in, one line per call. */
	public static class LoginRecorder extends XljLoginUserCallback {
		public final List<String> events = new ArrayList<String>();
		public XljLoginUser user;

		@Override
		public void onLoginSuccess(XljLoginUser user, Object ext) {
			this.user = user;
			events.add("success " + user.getUserName() + " " + ext);
		}

		@Override
		public void onLoginFailed(String content) {
			events.add("failed " + content);
		}

		@Override
		public void onLogout(Object obj) {
			events.add("logout " + obj);
		}
	}
}
