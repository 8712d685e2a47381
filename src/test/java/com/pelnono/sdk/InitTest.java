/*
 * Tests for SDK initialisation through XljGameProxy.initPepperSdk against the backend stub. The
 * tests cover success, missing meta-data, a refused key and an unreachable backend. Results arrive
 * through an init callback that appends "code message" to a list, and the tests wait on that list
 * because init runs over the network. Other tests feed a reply with an unknown transType straight
 * into NetWork_RequestSDK, and check that login before init only shows a toast.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backendstub.SdkBackendStub;

import com.pelnono.sdk.base.Pepper_BaseInfoParser;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.XljInitCallBack;
import com.pelnono.sdk.base.utils.CallBackResult;
import com.pelnono.sdk.base.utils.SharedPreferencesUtils;
import com.pelnono.sdk.base.utils.TRANSTYPE;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SDK start: init against the backend stand-in, login before init, and how a request's failure is reported. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	private SdkBackendStub backend;
	private Activity game;
	/**
	 * Each init result is stored as "code message"; code 0 is success and 1 is failure in the
	 * cases below.
	 */
	private final List<String> results = new ArrayList<String>();

	private final XljInitCallBack callback = new XljInitCallBack() {
		@Override
		public void onResult(int code, String msg) {
			results.add(code + " " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		backend = SdkTestSupport.freshSdk();
		game = SdkTestSupport.game();
	}

	@Test
	public void initSucceedsAndSavesTheServiceContacts() throws Exception {
		// The stub returns these values in its init reply; the test then expects them saved in
		// SharedPreferences under the keys userQqGroup and servicePhone.
		backend.setUserQqGroup("123456789");
		backend.setServicePhone("4001234567");

		XljGameProxy.getInstance().initPepperSdk(game, callback);
		SdkTestSupport.idleUntil("init", () -> !results.isEmpty());

		assertEquals("[0 初始化成功]", results.toString());
		assertEquals("123456789", SharedPreferencesUtils.getValueByKey(game, "userQqGroup"));
		assertEquals("4001234567", SharedPreferencesUtils.getValueByKey(game, "servicePhone"));
		// Exactly one SDK_INIT request is sent for one init call.
		assertEquals(1, backend.requests("SDK_INIT").size());
	}

	@Test
	public void initWithoutMetaDataFailsAndSendsNothing() throws Exception {
		// With this meta-data value null, init fails locally with code 1 and sends no request at
		// all.
		SdkTestSupport.metaData(SdkTestSupport.APP_ID, null);

		XljGameProxy.getInstance().initPepperSdk(game, callback);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[1 初始化失败，请配置好meta-data的参数值]", results.toString());
		assertTrue(backend.requests().isEmpty());
	}

	@Test
	public void initRefusedByTheBackendReportsItsMessage() throws Exception {
		// The stub refuses an unknown key, and the backend's own message is passed through to the
		// callback as the failure text.
		SdkTestSupport.metaData(SdkTestSupport.APP_ID, "wrong-key");

		XljGameProxy.getInstance().initPepperSdk(game, callback);
		SdkTestSupport.idleUntil("init", () -> !results.isEmpty());

		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("1 "));
		assertEquals("1 签名错误", results.get(0));
	}

	@Test
	public void initWithTheBackendUnreachableFailsAndClosesTheLoadingDialog() throws Exception {
		// With the stub stopped, the connection failure is reported as code 1. The loading dialog
		// shown for the request must be dismissed, not left showing.
		SdkBackendStub.stop();

		XljGameProxy.getInstance().initPepperSdk(game, callback);
		SdkTestSupport.idleUntil("init", () -> !results.isEmpty());
		assertEquals("[1 服务器未启动，请联系服务端]", results.toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof Pepper_LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A reply naming no known transaction fails the request it answers. */
	@Test
	public void aReplyWithAnUnknownTransTypeFailsTheRequestItAnswers() throws Exception {
		final List<String> got = new ArrayList<String>();
		// Records each message's what and obj, so the failure path's code and text can be compared
		// as one string.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + " " + msg.obj);
			}
		};
		NetWork_RequestSDK request = new NetWork_RequestSDK();
		// A real SDK_INIT runs first so that the request object is fully set up; its result is
		// then discarded.
		request.startWork(game, TRANSTYPE.SDK_INIT, handler);
		SdkTestSupport.idleUntil("init", () -> !got.isEmpty());
		got.clear();

		CallBackResult reply = new CallBackResult();
		// A reply whose code is "0000" but whose transType matches nothing known.
		reply.obj = new Pepper_BaseInfoParser().parseJesonByUrl("{\"code\":\"0000\",\"message\":\"成功\",\"transType\":\"NO_SUCH\"}");
		request.urlRequestEnd(reply);
		shadowOf(Looper.getMainLooper()).idle();
		// The unknown transType yields message what 11, carrying the reply's message text as obj.
		assertEquals("[11 成功]", got.toString());
	}

	@Test
	public void loginBeforeInitShowsOnlyTheInitFailureToast() throws Exception {
		SdkTestSupport.LoginRecorder login = new SdkTestSupport.LoginRecorder();

		// Login before init shows the init-failure toast only: no activity is started, no callback
		// event arrives and no request reaches the backend.
		XljGameProxy.getInstance().login(game, login);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("初始化失败，请先检查网络后，退出游戏后重新进入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(login.events.isEmpty());
		assertTrue(backend.requests().isEmpty());
	}
}
