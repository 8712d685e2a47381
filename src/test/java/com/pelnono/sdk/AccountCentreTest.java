/*
 * Drives the account centre dialog against a stubbed backend. Each test starts a fresh SDK and
 * signs in a guest, then checks what the dialog shows, which requests reach the stub, and what the
 * SDK saves in its local account list. Views are read through the dialog field, which openCentre,
 * centreFor and serviceRows each replace. Saved data is found by the online account's uid, and
 * role data passed to setExtData is checked for its defaults.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backendstub.SdkBackendStub;

import com.pelnono.lib.R;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.SharedPreferencesUtils;
import com.pelnono.sdk.center.PepperAccountActivity;
import com.pelnono.sdk.login.PepperAccountDialog;
import com.pelnono.sdk.login.PepperBindPhoneDialog;
import com.pelnono.sdk.login.PepperModifyPwdDialog;
import com.pelnono.sdk.login.PepperSetUsernameDialog;
import com.pelnono.sdk.vo.Pepper_AccountVo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account centre behind the float menu, and the game's role data. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

	/**
	 * An 11-digit number, shown masked as 138****5678: the first three and last four digits are
	 * kept and the middle four starred.
	 */
	private static final String PHONE = "13812345678";

	private SdkBackendStub backend;
	private Activity game;
	/**
	 * Collects the login callbacks: user is the signed-in account, and events holds the calls so
	 * far.
	 */
	private final SdkTestSupport.LoginRecorder login = new SdkTestSupport.LoginRecorder();
	/**
	 * The guest's plain password from sign-in, needed as the old password when changing it.
	 */
	private String password;
	private Activity centre;
	/**
	 * The dialog that view and text read from.
	 */
	private Dialog dialog;

	@Before
	public void setUp() throws Exception {
		backend = SdkTestSupport.freshSdk();
		// These stub values are the ones the centre's QQ group and service rows are expected to
		// show.
		backend.setUserQqGroup("123456789");
		backend.setServicePhone("4001234567");
		game = SdkTestSupport.game();
		SdkTestSupport.init(game);
		password = SdkTestSupport.signInAsGuest(game, login);
	}

	@Test
	public void theCentreShowsTheGuestItsSetNameButtonAndTheServiceRows() throws Exception {
		openCentre();

		assertEquals("个人中心", text(R.id.tv_all_custom_main_title));
		// A guest's generated name starts with XLJ#, and the centre shows it with the set-name
		// button and the unbound phone row.
		assertTrue(login.user.getUserName().startsWith("XLJ#"));
		assertEquals(login.user.getUserName(), text(R.id.tv_float_account_username_input));
		assertTrue(view(R.id.btn_float_account_username_set).isShown());
		assertEquals("未绑定", text(R.id.tv_float_account_bindphone_content));

		assertTrue(view(R.id.lin_float_account_qqgroup).isShown());
		// Tapping the QQ group copies it to the clipboard and toasts the copied value.
		view(R.id.tv_float_account_qqgroup_content).performClick();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已经将 123456789 复制到剪贴板", ShadowToast.getTextOfLatestToast());

		assertTrue(view(R.id.lin_float_account_service).isShown());
		view(R.id.tv_float_account_service_content).performClick();
		// The dial intent is started from the centre activity hosting the dialog, so it is read
		// from that activity's shadow.
		Intent call = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void settingTheUserNameShowsAndSavesIt() throws Exception {
		openCentre();
		view(R.id.btn_float_account_username_set).performClick();
		Dialog setName = SdkTestSupport.latestDialog();
		assertTrue(setName instanceof PepperSetUsernameDialog);
		((EditText) setName.findViewById(R.id.et_float_setusername_username_set)).setText("player01");
		setName.findViewById(R.id.btn_float_setusername_finish).performClick();
		// Waits for the dialog to close, then idles the main looper once more so work posted by
		// the dismissal runs before the centre is read.
		SdkTestSupport.idleUntil("the name to be set", () -> !setName.isShowing());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("player01", text(R.id.tv_float_account_username_input));
		assertFalse(view(R.id.btn_float_account_username_set).isShown());
		// Each recorded request holds the stub's reply code under "code" and the sent payload
		// under "body".
		JSONObject sent = backend.requests("SET_USERNAME").get(0);
		assertEquals("0000", sent.getString("code"));
		assertEquals(login.user.getUid(), sent.getJSONObject("body").getString("uid"));
		// The local account list is updated as well as the screen.
		assertEquals("player01", savedAccount().getString("userName"));
	}

	@Test
	public void changingThePasswordSavesTheNewPasswordEncrypted() throws Exception {
		openCentre();
		view(R.id.lin_float_account_modify_pwd).performClick();
		Dialog modify = SdkTestSupport.latestDialog();
		assertTrue(modify instanceof PepperModifyPwdDialog);
		// The old password is the guest's plain one from setUp; the new and confirm passwords
		// match.
		typePasswords(modify, password, "newpass88", "newpass88");
		SdkTestSupport.idleUntil("the password change", () -> !modify.isShowing());

		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The last MODIFY_PWD payload carries both old and new passwords in plain form, while the
		// saved copy holds the new one DES-encrypted.
		JSONObject body = last(backend.requests("MODIFY_PWD")).getJSONObject("body");
		assertEquals(password, body.getString("password"));
		assertEquals("newpass88", body.getString("newPassword"));
		assertEquals("newpass88", DESUtil.getInstance().decrypt(savedAccount().getString("password")));
	}

	@Test
	public void bindingAPhoneMakesTheGuestAPhoneAccount() throws Exception {
		openCentre();
		view(R.id.lin_float_account_bindphone).performClick();
		Dialog bind = SdkTestSupport.latestDialog();
		assertTrue(bind instanceof PepperBindPhoneDialog);
		sendBindCode(bind);
		// The tip shows the number masked: 13812345678 becomes 138****5678.
		assertEquals("验证码短信已发送至 138****5678",
				((TextView) bind.findViewById(R.id.tv_float_phone_find_pwd_tips)).getText().toString());
		JSONObject sms = backend.requests("SEND_SMS").get(0).getJSONObject("body");
		// Phone and verifyType are joined so one assertion checks both; 2 is the type the bind
		// dialog sends.
		assertEquals(PHONE + " 2", sms.getString("phone") + " " + sms.getString("verifyType"));

		((EditText) bind.findViewById(R.id.et_float_phone_find_verificationcode)).setText(backend.lastSmsCode(PHONE));
		// The code typed above is the one the stub last issued for PHONE.
		bind.findViewById(R.id.btn_float_phone_find_finish).performClick();
		SdkTestSupport.idleUntil("the phone to be bound", () -> !bind.isShowing());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("0000", backend.requests("BIND_PHONE").get(0).getString("code"));
		// After binding, the name field shows the phone and the row is disabled with its arrow
		// hidden. The saved account becomes type 2, a phone account.
		assertEquals(PHONE, text(R.id.tv_float_account_username_input));
		assertEquals("已绑定 138****5678", text(R.id.tv_float_account_bindphone_content));
		assertFalse(view(R.id.lin_float_account_bindphone).isEnabled());
		assertFalse(view(R.id.iv_float_account_bindphone_nextstep).isShown());
		assertEquals(2, savedAccount().getInt("accountType"));
		assertEquals(PHONE, savedAccount().getString("phone"));
	}

	@Test
	public void eachRefusalShowsTheBackendsMessage() throws Exception {
		// A first guest takes "player01"; a second guest on this device then asks for it.
		openCentre();
		view(R.id.btn_float_account_username_set).performClick();
		Dialog first = SdkTestSupport.latestDialog();
		((EditText) first.findViewById(R.id.et_float_setusername_username_set)).setText("player01");
		first.findViewById(R.id.btn_float_setusername_finish).performClick();
		SdkTestSupport.idleUntil("the first guest's name", () -> !first.isShowing());
		// Logout and login bring up the saved-users screen. From there, the new-user and one-key
		// buttons register a second guest.
		XljGameProxy.getInstance().logout(game);
		XljGameProxy.getInstance().login(game, login);
		Activity savedUsers = SdkTestSupport.startNext(game);
		SdkTestSupport.latestDialog().findViewById(R.id.btn_login_olduser_newuser_register).performClick();
		SdkTestSupport.startNext(savedUsers);
		SdkTestSupport.latestDialog().findViewById(R.id.btn_phonelogin_onekey_register).performClick();
		// The finish button is awaited rather than assumed, since the latest dialog may not yet be
		// the one-key dialog.
		SdkTestSupport.idleUntil("the one-key dialog", () -> SdkTestSupport.latestDialog().findViewById(R.id.btn_onekey_finishRegister) != null);
		SdkTestSupport.latestDialog().findViewById(R.id.btn_onekey_finishRegister).performClick();
		// The third login event marks the second guest as signed in.
		SdkTestSupport.idleUntil("the second guest", () -> login.events.size() == 3);
		// The online account keeps its password DES-encrypted, so it is decrypted for typing.
		String secondPassword = DESUtil.getInstance().decrypt(PepperManageCenter.mOnlineUserVo.getPassword());
		openCentre();

		view(R.id.btn_float_account_username_set).performClick();
		Dialog setName = SdkTestSupport.latestDialog();
		((EditText) setName.findViewById(R.id.et_float_setusername_username_set)).setText("player01");
		setName.findViewById(R.id.btn_float_setusername_finish).performClick();
		// The stub refuses the name the first guest took; the dialog stays open and shows the
		// backend's message.
		awaitToast("用户名已存在");
		assertTrue(setName.isShowing());
		setName.dismiss();

		view(R.id.lin_float_account_modify_pwd).performClick();
		Dialog modify = SdkTestSupport.latestDialog();
		int sent = backend.requests("MODIFY_PWD").size();
		// First the same old and new password, then a mismatched confirm. Both are refused
		// locally, which the unchanged request count below proves.
		typePasswords(modify, secondPassword, secondPassword, secondPassword);
		assertEquals("旧密码不能与新密码保持一致", ShadowToast.getTextOfLatestToast());
		typePasswords(modify, secondPassword, "newpass88", "newpass89");
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, backend.requests("MODIFY_PWD").size());
		// A wrong old password does reach the stub, which refuses it, and the saved password stays
		// the second guest's.
		typePasswords(modify, "wrongpw1", "newpass88", "newpass88");
		awaitToast("原密码错误");
		assertTrue(modify.isShowing());
		assertEquals(secondPassword, DESUtil.getInstance().decrypt(savedAccount().getString("password")));
		modify.dismiss();

		view(R.id.lin_float_account_bindphone).performClick();
		Dialog bind = SdkTestSupport.latestDialog();
		sendBindCode(bind);
		// Picks a code certain to differ from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		String wrong = "000000".equals(backend.lastSmsCode(PHONE)) ? "111111" : "000000";
		((EditText) bind.findViewById(R.id.et_float_phone_find_verificationcode)).setText(wrong);
		bind.findViewById(R.id.btn_float_phone_find_finish).performClick();
		awaitToast("验证码错误");
		assertTrue(bind.isShowing());
		assertEquals("未绑定", text(R.id.tv_float_account_bindphone_content));
		// After the refused bind the account is still type 1, a guest account.
		assertEquals(1, savedAccount().getInt("accountType"));
	}

	@Test
	public void roleDataIsPostedWithTheDefaultsAndBadJsonSendsNothing() throws Exception {
		// Nothing is posted for this malformed JSON, so exactly one ROLE_EXTDATA request is
		// expected.
		XljGameProxy.getInstance().setExtData(game, "{pepper_roleId: ");
		XljGameProxy.getInstance().setExtData(game,
				"{\"pepper_roleId\":\"r42\",\"pepper_roleName\":\"Hero\",\"pepper_zoneName\":\"S1\",\"pepper_roleLevel\":30}");
		// Waits until that single entry also has "code", that is, until the stub has replied.
		SdkTestSupport.idleUntil("the role's reply", () -> backend.requests("ROLE_EXTDATA").size() == 1
				&& backend.requests("ROLE_EXTDATA").get(0).has("code"));
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject role = backend.requests("ROLE_EXTDATA").get(0).getJSONObject("body");
		// Missing fields get defaults: an empty pepper_id, zone and vip "1", and partyName 无帮派.
		// The numeric level 30 is sent as the string "30".
		assertEquals("{\"pepper_id\":\"\",\"pepper_roleId\":\"r42\",\"pepper_roleName\":\"Hero\",\"pepper_roleLevel\":\"30\","
				+ "\"pepper_zoneId\":\"1\",\"pepper_zoneName\":\"S1\",\"pepper_vip\":\"1\",\"pepper_partyName\":\"无帮派\"}",
				sorted(role));
		assertEquals("0000", backend.requests("ROLE_EXTDATA").get(0).getString("code"));
	}

	/** What the centre shows for an account: the name, the set-name button and the bind row. */
	@Test
	public void theNameAndBindRowsFollowTheAccount() throws Exception {
		// Each result reads name|set-button|bind row and arrow, with "disabled" added when the row
		// is not enabled. Example: type 2 with PHONE gives the phone as the name, no button, the
		// masked bound text, and a disabled row with no arrow.
		assertEquals("XLJ#1|set|未绑定 >", centreFor(1, "XLJ#1", ""));
		// A guest with a chosen name keeps it and loses the set button.
		assertEquals("player01||未绑定 >", centreFor(1, "player01", ""));
		assertEquals(PHONE + "||已绑定 138****5678 disabled", centreFor(2, "XLJ#1", PHONE));
		// A phone account whose phone is not 11 digits keeps the row as laid out.
		assertEquals("1381234||>", centreFor(2, "", "1381234"));
		// A phone account with an empty phone shows its user name and an enabled, empty row.
		assertEquals("player01||>", centreFor(2, "player01", ""));
	}

	/** The QQ group and service rows show only when the value from init equals the saved one. */
	@Test
	public void theQqAndServiceRowsShowOnlyWhenTheSavedValuesMatch() throws Exception {
		assertEquals("qq 123456789, tel 4001234567", serviceRows("123456789", "4001234567"));
		SharedPreferencesUtils.setValueByKey(game, "userQqGroup", "QQgroup");
		SharedPreferencesUtils.setValueByKey(game, "servicePhone", "400-ABC");
		// The saved "QQgroup" matches the init value "QQGROUP" ignoring case, and the row shows
		// the init value.
		assertEquals("qq QQGROUP, tel 400-abc", serviceRows("QQGROUP", "400-abc")); // case is ignored
		// Values that differ beyond case hide both rows.
		assertEquals("", serviceRows("QQgroup2", "400-ABD"));
		// Empty init values hide the rows against non-empty saved ones.
		assertEquals("", serviceRows("", ""));
		SharedPreferencesUtils.setValueByKey(game, "userQqGroup", "");
		SharedPreferencesUtils.setValueByKey(game, "servicePhone", "");
		// Empty on both sides also hides them, so empty never counts as a match.
		assertEquals("", serviceRows("", ""));
	}

	/** PepperTools.validateAccount and the name field's key listener: letters and digits only. */
	@Test
	public void userNamesAreALetterThenFiveToFifteenLettersOrDigits() throws Exception {
		// a12345 is the shortest accepted name at 6 characters, and Player0123456789 the longest
		// at 16.
		assertTrue(PepperTools.validateAccount(game, "a12345"));
		assertTrue(PepperTools.validateAccount(game, "Player0123456789"));
		assertFalse(PepperTools.validateAccount(game, ""));
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// Refused in turn for being 5 long, being 17 long, starting with a digit, holding an
		// underscore, and holding #.
		for (String bad : new String[] { "a1234", "Player01234567890", "1player", "play_er", "XLJ#1234" }) {
			assertFalse(bad, PepperTools.validateAccount(game, bad));
			assertEquals("用户名须为字母开头的6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		}
		// The filter keeps only ASCII letters and digits: from "a#B_1 é" it drops #, _, the space
		// and é, leaving "aB1".
		CharSequence kept = ((android.text.method.NumberKeyListener) PepperTools.ABCListener)
				.filter("a#B_1 é", 0, 7, new SpannableStringBuilder(), 0, 0);
		assertEquals("aB1", kept.toString());

		// The set-name dialog sends nothing for a refused name.
		openCentre();
		view(R.id.btn_float_account_username_set).performClick();
		Dialog setName = SdkTestSupport.latestDialog();
		((EditText) setName.findViewById(R.id.et_float_setusername_username_set)).setText("ab");
		setName.findViewById(R.id.btn_float_setusername_finish).performClick();
		// Idling lets any request from the tap go out, so the empty request list shows that none
		// was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户名须为字母开头的6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("SET_USERNAME").isEmpty());
	}

	/**
	 * Changes the shared online account in place, then builds a fresh centre dialog for it without
	 * showing it.
	 */
	private String centreFor(int accountType, String userName, String phone) {
		Pepper_AccountVo account = PepperManageCenter.mOnlineUserVo;
		account.setAccountType(accountType);
		account.setUserName(userName);
		account.setPhone(phone);
		dialog = new PepperAccountDialog(game);
		String row = text(R.id.tv_float_account_bindphone_content);
		// The row text is followed by a space only when it is non-empty, so an empty row with an
		// arrow reads as just ">".
		return text(R.id.tv_float_account_username_input) + "|"
				+ (view(R.id.btn_float_account_username_set).getVisibility() == View.VISIBLE ? "set" : "") + "|"
				+ row + (row.isEmpty() ? "" : " ")
				+ (view(R.id.iv_float_account_bindphone_nextstep).getVisibility() == View.VISIBLE ? ">" : "")
				+ (view(R.id.lin_float_account_bindphone).isEnabled() ? "" : "disabled");
	}

	private String serviceRows(String qqGroup, String servicePhone) {
		// Sets the values the centre compares with the saved ones directly, without going through
		// init.
		PepperManageCenter.userQqGroup = qqGroup;
		PepperManageCenter.servicePhone = servicePhone;
		dialog = new PepperAccountDialog(game);
		boolean qq = view(R.id.lin_float_account_qqgroup).getVisibility() == View.VISIBLE;
		boolean tel = view(R.id.lin_float_account_service).getVisibility() == View.VISIBLE;
		// Each divider must be visible exactly when its row is.
		assertEquals(qq, view(R.id.view_Divider_account001).getVisibility() == View.VISIBLE);
		assertEquals(tel, view(R.id.view_Divider_account002).getVisibility() == View.VISIBLE);
		return (qq ? "qq " + text(R.id.tv_float_account_qqgroup_content) : "") + (qq && tel ? ", " : "")
				+ (tel ? "tel " + text(R.id.tv_float_account_service_content) : "");
	}

	/** Opens the account centre as the float menu's user item does. */
	private void openCentre() {
		// setup takes the activity through create, start and resume, and the centre dialog it
		// shows becomes the latest dialog.
		centre = Robolectric.buildActivity(PepperAccountActivity.class).setup().get();
		dialog = SdkTestSupport.latestDialog();
		assertTrue(dialog instanceof PepperAccountDialog && dialog.isShowing());
	}

	private void sendBindCode(Dialog bind) throws Exception {
		((EditText) bind.findViewById(R.id.et_float_phone_find_username_set)).setText(PHONE);
		bind.findViewById(R.id.btn_float_phone_find_verificationcode).performClick();
		// The tips line becomes visible once the code has been sent, so that is the wait
		// condition.
		SdkTestSupport.idleUntil("the SMS code",
				() -> bind.findViewById(R.id.tv_float_phone_find_pwd_tips).getVisibility() == View.VISIBLE);
	}

	private static void typePasswords(Dialog modify, String old, String newPassword, String again) {
		((EditText) modify.findViewById(R.id.et_float_password_modify_oldpwd_input)).setText(old);
		((EditText) modify.findViewById(R.id.et_float_password_modify_newpwd_input)).setText(newPassword);
		((EditText) modify.findViewById(R.id.et_float_password_modify_newpwd_makesrue_input)).setText(again);
		// Taps finish without waiting. Toasts from local checks can therefore be read at once,
		// while replies from the stub need awaitToast.
		modify.findViewById(R.id.btn_float_password_modify_finish).performClick();
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Polls until the latest toast text equals the expected one.
		SdkTestSupport.idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The saved copy of the signed-in account. */
	private JSONObject savedAccount() throws Exception {
		// The saved accounts are a JSON array string, and the signed-in one is found by its uid.
		JSONArray saved = new JSONArray(PepperTools.getLocalityAccount(game));
		for (int i = 0; i < saved.length(); i++) {
			if (saved.getJSONObject(i).getString("uid").equals(PepperManageCenter.mOnlineUserVo.getUid())) {
				return saved.getJSONObject(i);
			}
		}
		// Lists the saved accounts in the failure message.
		throw new AssertionError("not saved: " + saved);
	}

	private View view(int id) {
		return dialog.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static JSONObject last(java.util.List<JSONObject> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}

	private static String sorted(JSONObject object) throws Exception {
		java.util.Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
		// Copies the eight expected keys in a set order, so the string comparison does not depend
		// on the JSON key order.
		for (String key : new String[] { "pepper_id", "pepper_roleId", "pepper_roleName", "pepper_roleLevel",
				"pepper_zoneId", "pepper_zoneName", "pepper_vip", "pepper_partyName" }) {
			map.put(key, object.get(key));
		}
		// Exactly eight keys, so an extra field fails the test.
		assertEquals(8, object.length());
		return new JSONObject(map).toString();
	}
}
