/*
 * Drives the SDK's sign-in screens end to end under Robolectric. Each test calls login on the
 * proxy and takes the activity started next. It then finds dialog views by resource name, types
 * into them and clicks them. Finally it checks the requests the backend recorded, the toasts, the
 * LoginRecorder's events, the accounts stored on the device and the views added to the window
 * manager. JUnit makes a new instance per test, so the recorder starts empty, while setUp takes a
 * backend from freshSdk and initialises a new game activity. Helpers at the end look views up by
 * name, derive a wrong code and build an SMS broadcast, so the dialog can fill its code field from
 * a received message.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import backendstub.SdkBackendStub;

import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.utils.Again_timerUtils;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.login.PepperFindPasswordDialog;
import com.pelnono.sdk.login.PepperOldUserDialog;
import com.pelnono.sdk.login.PepperOnekeyRegisterDialog;
import com.pelnono.sdk.login.PepperPhoneLoginDialog;
import com.pelnono.sdk.login.PepperUserAgreementDialog;
import com.pelnono.sdk.view.FloatControllerView_Menu;
import com.pelnono.sdk.view.FloatMenuControllerView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Sign-in from the phone screen: phone registration, one-key guest, password recovery, user agreement. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

	/**
	 * Eleven digits; the bad-input test drops the last digit to get a ten-digit number the SDK
	 * refuses.
	 */
	private static final String PHONE = "13800138000";

	/**
	 * Records every request by name (requests("SEND_SMS")) and remembers the code sent to a phone
	 * (lastSmsCode); it is not replaced by restartGame, so its recorded requests carry across a
	 * restart.
	 */
	private SdkBackendStub backend;
	private Activity game;
	/**
	 * Tests read events as strings such as "success <name> 登录成功" or "failed 登录失败", and read user
	 * after a success.
	 */
	private final SdkTestSupport.LoginRecorder login = new SdkTestSupport.LoginRecorder();

	@Before
	public void setUp() throws Exception {
		// The backend is set up before init, and init's request is the single one the bad-input
		// test expects to find.
		backend = SdkTestSupport.freshSdk();
		game = SdkTestSupport.game();
		SdkTestSupport.init(game);
	}

	@Test
	public void phoneRegistrationWithTheSmsCodeSignsInSavesTheAccountAndShowsTheFloatMenu() throws Exception {
		Activity screen = openPhoneScreen();
		Dialog dialog = SdkTestSupport.latestDialog();
		assertTrue(dialog instanceof PepperPhoneLoginDialog);
		assertEquals("手机注册", text(dialog, "tv_login_main_title"));
		// The password field stays hidden until a code has been requested; the countdown check
		// below shows it visible afterwards.
		assertEquals(View.GONE, view(dialog, "et_phonelogin_pwd_input").getVisibility());

		text(dialog, "et_phonelogin_accout_input", PHONE);
		click(dialog, "btn_phonelogin_verificationcode");
		// The regex allows 60 down to 58 because a tick or two may pass while the looper is idled.
		SdkTestSupport.idleUntil("the countdown", () -> text(dialog, "btn_phonelogin_verificationcode").startsWith("重新获取("));
		assertTrue(text(dialog, "btn_phonelogin_verificationcode").matches("重新获取\\((60|59|58)\\)"));
		assertTrue(Again_timerUtils.isRunning);
		assertEquals(View.VISIBLE, view(dialog, "et_phonelogin_pwd_input").getVisibility());
		// verifyType "1" is what registration sends; password recovery sends "3".
		JSONObject sms = backend.requests("SEND_SMS").get(0).getJSONObject("body");
		assertEquals(PHONE, sms.getString("phone"));
		assertEquals("1", sms.getString("verifyType"));

		String code = backend.lastSmsCode(PHONE);
		text(dialog, "et_phonelogin_pwd_input", "abc123");
		// Registering with a wrong code first checks the refusal path, and the empty event list
		// shows no sign-in leaked out of it.
		text(dialog, "et_phonelogin_verificationcode", wrong(code));
		click(dialog, "btn_phonelogin_phoneregister");
		SdkTestSupport.idleUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.events.isEmpty());

		// The message text wraps the right code in other characters, so the later check on the
		// code field shows the SDK pulled out just the code.
		screen.sendBroadcast(smsReceived("10690000", "【游戏】您的验证码是" + code + "，5分钟内有效。"));
		// The broadcast receiver only runs once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, text(dialog, "et_phonelogin_verificationcode"));
		click(dialog, "btn_phonelogin_phoneregister");
		SdkTestSupport.idleUntil("sign-in", () -> !login.events.isEmpty());

		assertEquals("[success " + PHONE + " 登录成功]", login.events.toString());
		assertEquals("100001", login.user.getUid());
		assertEquals(32, login.user.getToken().length());
		// Index 1, because the refused attempt with the wrong code was PHONE_REGISTER request 0.
		JSONObject register = backend.requests("PHONE_REGISTER").get(1).getJSONObject("body");
		assertEquals(PHONE + " " + code + " abc123", register.getString("phone") + " "
				+ register.getString("verifyCode") + " " + register.getString("password"));
		// Stored accounts come back as a JSON array; phone sign-up is saved with accountType 2,
		// while the guest test expects 1.
		JSONObject saved = new JSONArray(PepperTools.getLocalityAccount(game)).getJSONObject(0);
		assertEquals(PHONE, saved.getString("phone"));
		assertEquals(2, saved.getInt("accountType"));
		assertEquals(login.user.getToken(), saved.getString("token"));
		// Comparing with a fresh encryption of the same plain text holds only while DESUtil gives
		// the same output for the same input.
		assertEquals(DESUtil.getInstance().encrypt("abc123"), saved.getString("password"));
		// The float menu is added as windows through the application context's window manager, so
		// its shadow lists them.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
		assertTrue(windows.stream().anyMatch(v -> v instanceof FloatMenuControllerView));
		assertTrue(windows.stream().anyMatch(v -> v instanceof FloatControllerView_Menu));
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void oneKeyGuestGetsANameAndPasswordSetsItsOwnPasswordAndSignsIn() throws Exception {
		Activity screen = openPhoneScreen();
		Dialog phone = SdkTestSupport.latestDialog();
		click(phone, "btn_phonelogin_onekey_register");
		SdkTestSupport.idleUntil("the guest screen", () -> SdkTestSupport.latestDialog() instanceof PepperOnekeyRegisterDialog);
		Dialog guest = SdkTestSupport.latestDialog();
		assertEquals("游客登录", text(guest, "tv_login_main_title"));
		String name = text(guest, "tv_login_onekey_username_set");
		// Guest names are "XLJ#" plus eight digits, for example XLJ#12345678.
		assertTrue(name, name.matches("XLJ#\\d{8}"));
		String given = text(guest, "et_login_onekey_pwd_input");
		assertEquals(8, given.length());
		// The generated password is shown but locked until the set-password button is clicked.
		assertFalse(view(guest, "et_login_onekey_pwd_input").isEnabled());

		click(guest, "btn_login_onekey_pwd_set");
		assertTrue(view(guest, "et_login_onekey_pwd_input").isEnabled());
		text(guest, "et_login_onekey_pwd_input", "guest888");
		click(guest, "btn_onekey_finishRegister");
		SdkTestSupport.idleUntil("sign-in", () -> !login.events.isEmpty());

		assertEquals("[success " + name + " 登录成功]", login.events.toString());
		assertEquals("100001", login.user.getUid());
		// The change request carries the generated password as the old one and the token from the
		// sign-in that just happened.
		JSONObject modify = backend.requests("MODIFY_PWD").get(0).getJSONObject("body");
		assertEquals(given, modify.getString("password"));
		assertEquals("guest888", modify.getString("newPassword"));
		assertEquals(login.user.getToken(), modify.getString("token"));
		JSONObject saved = new JSONArray(PepperTools.getLocalityAccount(game)).getJSONObject(0);
		assertEquals(name, saved.getString("userName"));
		assertEquals(1, saved.getInt("accountType"));
		assertEquals(DESUtil.getInstance().encrypt("guest888"), saved.getString("password"));
		assertFalse(guest.isShowing());
		// Finishing as a guest closes the phone dialog too, not only the guest one.
		assertFalse(phone.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCodeFromTheSavedAccountScreen() throws Exception {
		// A restart after registering makes the next login open the saved-account dialog instead
		// of the phone screen.
		registerPhone("abc123");
		restartGame();

		XljGameProxy.getInstance().login(game, login);
		Activity screen = SdkTestSupport.startNext(game);
		Dialog saved = SdkTestSupport.latestDialog();
		assertTrue(saved instanceof PepperOldUserDialog);
		click(saved, "btn_login_olduserpwd");
		Dialog find = SdkTestSupport.latestDialog();
		assertTrue(find instanceof PepperFindPasswordDialog);
		assertEquals("找回密码", text(find, "tv_all_custom_main_title"));
		assertEquals(View.GONE, view(find, "et_login_findpwd_newpwd_input").getVisibility());

		text(find, "et_login_findpwd_username_set", PHONE);
		click(find, "btn_login_findpwd_verificationcode");
		SdkTestSupport.idleUntil("the countdown", () -> text(find, "btn_login_findpwd_verificationcode").startsWith("重新获取("));
		assertEquals(View.VISIBLE, view(find, "et_login_findpwd_newpwd_makesrue_input").getVisibility());
		// Index 1, because registerPhone's code request was SEND_SMS request 0 on the same backend
		// object.
		JSONObject sms = backend.requests("SEND_SMS").get(1).getJSONObject("body");
		assertEquals(PHONE, sms.getString("phone"));
		assertEquals("3", sms.getString("verifyType"));

		text(find, "et_login_findpwd_verificationcode", backend.lastSmsCode(PHONE));
		text(find, "et_login_findpwd_newpwd_input", "xyz789");
		text(find, "et_login_findpwd_newpwd_makesrue_input", "xyz789");
		click(find, "btn_findpwd_finishRegister");
		SdkTestSupport.idleUntil("sign-in", () -> !login.events.isEmpty());

		assertEquals("[success " + PHONE + " 登录成功]", login.events.toString());
		assertEquals("100001", login.user.getUid());
		assertEquals("xyz789", backend.requests("FIND_PWD").get(0).getJSONObject("body").getString("password"));
		JSONArray accounts = new JSONArray(PepperTools.getLocalityAccount(game));
		// Still one stored account: the reset updates the saved entry rather than adding a second
		// one.
		assertEquals(1, accounts.length());
		assertEquals(DESUtil.getInstance().encrypt("xyz789"), accounts.getJSONObject(0).getString("password"));
		assertEquals(login.user.getToken(), accounts.getJSONObject(0).getString("token"));
		assertFalse(find.isShowing());
		assertFalse(saved.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void userAgreementOpensFromThePhoneAndGuestScreensAndOkClosesIt() throws Exception {
		openPhoneScreen();
		Dialog phone = SdkTestSupport.latestDialog();
		// Checks the agreement opens from both screens and that closing it returns to the screen
		// that opened it.
		click(phone, "tv_phonelogin_usergareement");
		checkAgreementShowsAndCloses(phone);

		click(phone, "btn_phonelogin_onekey_register");
		SdkTestSupport.idleUntil("the guest screen", () -> SdkTestSupport.latestDialog() instanceof PepperOnekeyRegisterDialog);
		Dialog guest = SdkTestSupport.latestDialog();
		click(guest, "tv_onekey_usergareement");
		checkAgreementShowsAndCloses(guest);
		// Opening and closing the agreement never reports a login result.
		assertTrue(login.events.isEmpty());
	}

	@Test
	public void codeButtonSendsOnceUntilTheMinuteRunsOutThenAgain() throws Exception {
		openPhoneScreen();
		Dialog dialog = SdkTestSupport.latestDialog();
		text(dialog, "et_phonelogin_accout_input", PHONE);
		click(dialog, "btn_phonelogin_verificationcode");
		SdkTestSupport.idleUntil("the countdown", () -> text(dialog, "btn_phonelogin_verificationcode").startsWith("重新获取("));
		// A second click during the countdown must not send another SMS, so the count stays at 1.
		click(dialog, "btn_phonelogin_verificationcode");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, backend.requests("SEND_SMS").size());

		// The minute passing: the shared counter is put at its last second.
		ReflectionHelpers.setStaticField(Again_timerUtils.class, "time_count", 0);
		// The next tick after the counter is put at 0 ends the countdown, leaving the plain label
		// with no number and isRunning false.
		SdkTestSupport.idleUntil("the countdown's end", () -> text(dialog, "btn_phonelogin_verificationcode").equals("重新获取"));
		assertFalse(Again_timerUtils.isRunning);

		click(dialog, "btn_phonelogin_verificationcode");
		SdkTestSupport.idleUntil("the second countdown", () -> text(dialog, "btn_phonelogin_verificationcode").startsWith("重新获取("));
		// After the countdown ends, the button sends again, raising the count to 2.
		assertEquals(2, backend.requests("SEND_SMS").size());
		assertTrue(Again_timerUtils.isRunning);
	}

	@Test
	public void registerBeforeACodeOrACodeForABadPhoneSendsNothingAndBackReportsTheFailure() throws Exception {
		Activity screen = openPhoneScreen();
		Dialog dialog = SdkTestSupport.latestDialog();
		text(dialog, "et_phonelogin_accout_input", PHONE);
		text(dialog, "et_phonelogin_verificationcode", "123456");
		// A code typed before any was requested is refused with a toast before any request is
		// made.
		click(dialog, "btn_phonelogin_phoneregister");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先点击获取验证码后，再输入密码", ShadowToast.getTextOfLatestToast());

		// Ten digits, one short, so the code button refuses it and no countdown starts.
		text(dialog, "et_phonelogin_accout_input", "1380013800");
		click(dialog, "btn_phonelogin_verificationcode");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(Again_timerUtils.isRunning);

		// Both key-down and key-up are sent: a Dialog starts tracking Back on down and acts on it
		// only on the matching up.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[failed 登录失败]", login.events.toString());
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
		// Neither refused action reached the backend, so only the request from init is recorded.
		assertEquals(1, backend.requests().size()); // SDK_INIT only
	}

	// ---------------------------------------------------------------------------------------

	private Activity openPhoneScreen() throws InterruptedException {
		// login starts the SDK's screen from the game; startNext hands that activity back so tests
		// can check that it finishes.
		XljGameProxy.getInstance().login(game, login);
		return SdkTestSupport.startNext(game);
	}

	/** Registers PHONE through the phone screen, typing the code the stand-in sent. */
	private void registerPhone(String password) throws InterruptedException {
		// Waits for both the code and a running countdown, because the password field is shown
		// only once a code has been requested.
		openPhoneScreen();
		Dialog dialog = SdkTestSupport.latestDialog();
		text(dialog, "et_phonelogin_accout_input", PHONE);
		click(dialog, "btn_phonelogin_verificationcode");
		SdkTestSupport.idleUntil("the SMS code", () -> backend.lastSmsCode(PHONE) != null && Again_timerUtils.isRunning);
		text(dialog, "et_phonelogin_verificationcode", backend.lastSmsCode(PHONE));
		text(dialog, "et_phonelogin_pwd_input", password);
		click(dialog, "btn_phonelogin_phoneregister");
		SdkTestSupport.idleUntil("the registration", () -> !login.events.isEmpty());
		// Clearing the events keeps the caller's later wait for a sign-in from being met at once
		// by this registration's event.
		login.events.clear();
	}

	/** The player comes back later: a new process (no countdown running) and a new game activity, initialised. */
	private void restartGame() throws Exception {
		// Only the SDK and the game are renewed; the backend field, and with it the recorded
		// requests, stays the same.
		SdkTestSupport.restartSdk();
		game = SdkTestSupport.game();
		SdkTestSupport.init(game);
	}

	private void checkAgreementShowsAndCloses(Dialog from) throws InterruptedException {
		Dialog agreement = SdkTestSupport.latestDialog();
		assertTrue(agreement instanceof PepperUserAgreementDialog);
		assertEquals("用户协议", text(agreement, "tv_all_custom_main_title"));
		// The content is awaited because it is only present after the main looper has run.
		SdkTestSupport.idleUntil("the agreement text", () -> text(agreement, "tv_login_user_agreement_content")
				.contains("欢迎使用本游戏账号服务"));
		assertTrue(text(agreement, "tv_login_user_agreement_content").contains("五、协议变更"));
		Spanned content = (Spanned) ((TextView) view(agreement, "tv_login_user_agreement_content")).getText();
		// A StyleSpan in the text shows the agreement keeps rich text rather than being flattened
		// to plain characters.
		assertTrue("the heading keeps its style", content.getSpans(0, content.length(), StyleSpan.class).length > 0);
		click(agreement, "btn_login_user_agreement_ok");
		assertFalse(agreement.isShowing());
		// OK closes only the agreement; the screen it was opened from stays showing.
		assertTrue(from.isShowing());
	}

	private static View view(Dialog dialog, String name) {
		// ResourceUtil.getId turns a resource name into an id at run time, so the tests name views
		// the way the SDK's layouts do.
		return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name));
	}

	private static String text(Dialog dialog, String name) {
		// Reading overload; the three-argument overload below sets the text instead.
		return ((TextView) view(dialog, name)).getText().toString();
	}

	private static void text(Dialog dialog, String name, String value) {
		((TextView) view(dialog, name)).setText(value);
	}

	private static void click(Dialog dialog, String name) {
		// performClick returns true only when a click listener is set, so a view with no handler
		// fails with its name as the message.
		assertTrue(name, view(dialog, name).performClick());
	}

	/** The code with its last digit changed. */
	private static String wrong(String code) {
		// Expects a code of at least six characters whose sixth is a digit. The digit is raised by
		// one modulo 10: 123456 becomes 123457, and 123459 becomes 123450.
		return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
	}

	/** An incoming SMS as the phone's radio layer broadcasts it: one GSM SMS-DELIVER PDU, text in UCS-2. */
	private static Intent smsReceived(String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// The address length counts digits, not bytes: eight for "10690000".
		pdu.write(sender.length());
		pdu.write(0x81); // unknown numbering, ISDN plan
		// An odd number of digits is padded with F so the pairs below come out whole.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair goes in with its digits swapped into nibbles: "10690000" becomes the bytes
			// 0x01, 0x96, 0x00, 0x00.
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x23 }); // service centre time stamp
		// UCS-2 is written as UTF-16 big-endian; the test body has 24 characters, so 48 octets.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The length is one octet of byte count; write keeps only the low eight bits, so the body
		// must stay short enough for a single PDU.
		pdu.write(text.length);
		pdu.writeBytes(text);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// "pdus" (an array of byte arrays) and "format" are the extras Android's SMS parsing reads
		// from this broadcast.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}
}
