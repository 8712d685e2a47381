/*
 * Checks the sign-in rules PepperTools keeps, both directly and through the sign-in screens: the
 * input checks and their toasts, the merging of one account into the saved JSON array, DES round
 * trips of stored passwords, the order the saved screen lists accounts in when the preferences and
 * the file copy differ, and SMS codes filling the code box. Each test starts from freshSdk. The
 * expect helper keeps a running toast count, so each failing check must show one toast and each
 * passing check none. Small helpers build account JSON and summarise saved arrays as "uid token
 * state".
 */
package com.pelnono.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnono.lib.R;
import com.pelnono.sdk.SdkTestSupport;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.login.PepperOldUserDialog;
import com.pelnono.sdk.login.PepperPhoneLoginDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the sign-in screens rest on: input checks, saved accounts, stored passwords, SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class PepperToolsTest {

	/**
	 * The application context is enough for the checks, which only show toasts.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Running count of toasts expected so far in the test.
	 */
	private int toasts;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.freshSdk();
	}

	@Test
	public void phonePasswordAndCodeChecksToastWhatIsWrong() {
		expect(PepperTools.validatePhone(context, ""), "请输入手机号");
		// Ten digits, twelve digits, a leading 2 and a letter each fail; the 11-digit 13800138000
		// passes.
		for (String phone : new String[] { "1380013800", "138001380001", "23800138000", "1380013800a" }) {
			expect(PepperTools.validatePhone(context, phone), "请输入正确的11位手机号");
		}
		expect(PepperTools.validatePhone(context, "13800138000"), null);

		expect(PepperTools.validatePwd(context, "", 1), "请输入登录密码");
		// Five characters, seventeen, a space, a hyphen and non-Latin letters each break the 6-16
		// letters-or-digits rule.
		for (String pwd : new String[] { "abc12", "abc123abc123abc12", "abc 123", "abc-123", "密码abc123" }) {
			expect(PepperTools.validatePwd(context, pwd, 1), "登录密码须为6-16位字母或数字");
		}
		// Type 3 names the new password in the toast, where type 1 names the login password.
		expect(PepperTools.validatePwd(context, "abc12", 3), "新密码须为6-16位字母或数字");
		expect(PepperTools.validatePwd(context, "abc123", 1), null);
		expect(PepperTools.validatePwd(context, "A1b2C3d4E5f6G7h8", 4), null);

		// When the new password and its confirmation differ, the check fails with the mismatch
		// toast.
		expect(PepperTools.comparePwd(context, "abc123", 3, "abc124", 2), "新密码与确认密码不一致");
		expect(PepperTools.comparePwd(context, "abc123", 3, "abc123", 2), null);

		expect(PepperTools.validateVerificationCode(context, ""), "请输入验证码");
		for (String code : new String[] { "12345", "1234567", "12a456", " 12345" }) {
			expect(PepperTools.validateVerificationCode(context, code), "请输入6位数字验证码");
		}
		// A leading zero is accepted, so the code is checked as six digit characters rather than
		// as a number.
		expect(PepperTools.validateVerificationCode(context, "012345"), null);
	}

	@Test
	public void mergingAnAccountReplacesTheSameUidAppendsNewOnesAndLeavesOneCurrent() throws Exception {
		// Merging into an empty string starts a new array; the second current account then clears
		// guestA's state, giving [1 t1 false, 2 t2 true].
		String saved = PepperTools.saveUserInfoByJson("", account("1", "guestA", "t1", true));
		saved = PepperTools.saveUserInfoByJson(saved, account("2", "guestB", "t2", true));
		assertEquals("[1 t1 false, 2 t2 true]", summary(saved));

		// Uid 1 is replaced in place, keeping its position, takes token t3 and becomes current, so
		// uid 2 drops to false.
		saved = PepperTools.saveUserInfoByJson(saved, account("1", "guestA", "t3", true));
		assertEquals("[1 t3 true, 2 t2 false]", summary(saved));

		// An account merged as not current changes no other account's state.
		saved = PepperTools.saveUserInfoByJson(saved, account("3", "guestC", "t4", false));
		assertEquals("[1 t3 true, 2 t2 false, 3 t4 false]", summary(saved));

		// Text that is not a JSON array comes back unchanged, with nothing merged.
		assertEquals("not json", PepperTools.saveUserInfoByJson("not json", account("4", "guestD", "t5", true)));
	}

	@Test
	public void storedPasswordsRoundTripThroughDes() throws Exception {
		DESUtil des = DESUtil.getInstance();
		for (String pwd : new String[] { "abc123", "A1b2C3d4E5f6G7h8", "密码" }) {
			String stored = des.encrypt(pwd);
			// The stored form must not contain the plain password, and decryption restores it,
			// non-ASCII text included.
			assertFalse(stored, stored.contains(pwd));
			assertEquals(pwd, des.decrypt(stored));
		}
		assertNotEquals(des.encrypt("abc123"), des.encrypt("abc124"));
	}

	@Test
	public void theSavedScreenListsTheCurrentAccountFirstThenTheNewestAndTakesAccountsOnlyInTheCopy() throws Exception {
		Activity game = SdkTestSupport.game();
		SdkTestSupport.init(game);
		// The copy holds guestA and a phone account; the preferences hold guestA, guestB (current), guestC.
		PepperTools.saveLocalityAccount(game, "[" + account("1", "guestA", "ta", false) + ",{\"uid\":\"4\","
				+ "\"userName\":\"13800138000\",\"phone\":\"13800138000\",\"token\":\"td\",\"accountType\":2}]");
		game.getSharedPreferences(PepperConstants.PEPPER_SYS_FILE_NAME, 0).edit().putString(PepperConstants.PEPPER_USER_KEY,
				"[" + account("1", "guestA", "ta", false) + "," + account("2", "guestB", "tb", true) + ","
						+ account("3", "guestC", "tc", false) + "]").commit();

		// With accounts saved, login opens the saved-account screen, whose dialog is the one read
		// below.
		XljGameProxy.getInstance().login(game, new SdkTestSupport.LoginRecorder());
		SdkTestSupport.startNext(game);
		Dialog dialog = PepperOldUserDialog.mOldUserDialog;
		frames();
		dialog.findViewById(R.id.btn_login_account_drop_down).performClick();
		frames();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.login_account_drop_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.btn_login_account_text)).getText().toString());
		}

		// The current guestB comes first, then the rest in reverse order of the merged list 1, 2,
		// 3, 4: uid 4, then 3, then 1.
		assertEquals("[guestB, 13800138000, guestC, guestA]", names.toString());
		// Afterwards the saved accounts hold all four in uid order, with the copy-only uid 4
		// appended and its state false.
		assertEquals("[1 ta false, 2 tb true, 3 tc false, 4 td false]", summary(PepperTools.getLocalityAccount(game)));
	}

	@Test
	public void anSmsFillsTheCodeWithItsFirstSixDigitsStandingAlone() throws Exception {
		Activity game = SdkTestSupport.game();
		SdkTestSupport.init(game);
		XljGameProxy.getInstance().login(game, new SdkTestSupport.LoginRecorder());
		SdkTestSupport.startNext(game);
		Dialog dialog = PepperPhoneLoginDialog.mLoginDialog;
		TextView code = (TextView) dialog.findViewById(R.id.et_phonelogin_verificationcode);
		// Asking for a code starts listening for the SMS, even before the phone number is checked.
		dialog.findViewById(R.id.btn_phonelogin_verificationcode).performClick();

		// A run of seven digits and a run of five are not six digits standing alone, so the box
		// stays empty.
		sms(game, "验证码1234567，请勿泄露");
		sms(game, "【游戏】验证码12345");
		assertEquals("", code.getText().toString());

		// A longer digit run earlier in the text is skipped, and the six digits standing alone
		// fill the box.
		sms(game, "单号20240101，验证码246810。5分钟内有效");
		assertEquals("246810", code.getText().toString());
		// With two six-digit runs, the first one wins.
		sms(game, "code:135790,next 975310");
		assertEquals("135790", code.getText().toString());
	}

	// ---------------------------------------------------------------------------------------

	/** A check's result: null toast means it passes silently, otherwise it fails with that toast. */
	private void expect(boolean result, String toast) {
		if (toast == null) {
			assertTrue(result);
		} else {
			assertFalse(toast, result);
			toasts++;
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		// Comparing against the running count also fails a passing check that showed a toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	private static String account(String uid, String name, String token, boolean current) throws Exception {
		// Builds one account as JSON text, with accountType fixed at 1 and state marking the
		// current account.
		return new JSONObject().put("uid", uid).put("userName", name).put("token", token).put("accountType", 1)
				.put("state", current).toString();
	}

	/** "uid token state" of each saved account, in order. */
	private static String summary(String saved) throws Exception {
		JSONArray array = new JSONArray(saved);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// optString and optBoolean give "" and false for entries without those fields, such as
			// the phone account, which has no state.
			items.add(item.getString("uid") + " " + item.optString("token") + " " + item.optBoolean("state"));
		}
		return items.toString();
	}

	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Delivers an incoming SMS (one GSM part, UCS-2 text, from 10690000). */
	private static void sms(Context context, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x52, 0x10, 0x21, 0x31, 0x42, 0x00, 0x00 });
		byte[] text = body.getBytes("UTF-16BE");
		// write(int) keeps only the low eight bits, so a body must stay under 256 UTF-16 bytes.
		pdu.write(text.length);
		pdu.write(text);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		context.sendBroadcast(intent);
		// Idling lets the registered receiver handle the broadcast before the test reads the code
		// box.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
