/*
 * Drives the SDK's saved-account sign-in end to end under Robolectric. Each test creates one or
 * two guest accounts through the phone screen's one-key sign-up, then logs out and logs in again
 * so that the SDK opens the saved-account screen. It then checks that screen's dialog, its
 * drop-down of names, the stored account JSON and the callbacks the recorder saw. setUp gives each
 * test a fresh SDK, a backend stub and an initialised game activity. After that, loginScreen is
 * only called while no account is saved, and savedScreen is only called once one is. Screens are
 * reached through the SDK's static dialog fields, which the helpers read after each activity
 * starts.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backendstub.SdkBackendStub;

import com.pelnono.lib.R;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.PepperConstants;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.center.PepperOldUserActivity;
import com.pelnono.sdk.center.PepperPhoneLoginActivity;
import com.pelnono.sdk.login.PepperOldUserDialog;
import com.pelnono.sdk.login.PepperOnekeyRegisterDialog;
import com.pelnono.sdk.login.PepperPhoneLoginDialog;
import com.pelnono.sdk.login.PepperRemoveUsernameDialog;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with saved accounts: the saved-account screen and the accounts it keeps. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountTest {

	/**
	 * Backend stub from freshSdk; tests read the request bodies it received, such as those of
	 * SDK_LOGIN.
	 */
	private SdkBackendStub backend;
	private Activity game;
	/**
	 * Holds one text line per sign-in callback; tests compare the whole list or clear it just
	 * before the step they check.
	 */
	private final SdkTestSupport.LoginRecorder login = new SdkTestSupport.LoginRecorder();

	@Before
	public void setUp() throws Exception {
		// freshSdk runs before init so that static fields, the saved-account copy and the
		// backend's app list start clean.
		backend = SdkTestSupport.freshSdk();
		game = SdkTestSupport.game();
		SdkTestSupport.init(game);
	}

	@Test
	public void choosingASavedNameFillsItsPasswordAndLogsIn() throws Exception {
		// The first guest signs up on the phone screen a fresh SDK opens, and the second through
		// the saved screen's new-user button, so two accounts end up saved.
		String[] first = guestThroughPhoneScreen(loginScreen());
		String[] second = guestThroughPhoneScreen(clickAndStartNext(savedScreen(), R.id.btn_login_olduser_newuser_register));

		Activity screen = savedScreen();
		Dialog dialog = savedScreenDialog(screen);
		ListView list = dropDown(dialog);
		// The account signed in last is listed first: the second guest at row 0, the first guest
		// at row 1.
		assertEquals(second[0], text(list.getChildAt(0), R.id.btn_login_account_text));
		assertEquals(first[0], text(list.getChildAt(1), R.id.btn_login_account_text));
		// Picking row 1 selects the older account, and its stored password is shown decrypted in
		// the password box.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(first[1], text(dialog, R.id.et_login_olduserpwd_input));

		// Clearing here leaves only this login's callback, so the list can be compared with a
		// single success line.
		login.events.clear();
		dialog.findViewById(R.id.btn_login_olduser_login).performClick();
		SdkTestSupport.idleUntil("login", () -> !login.events.isEmpty());

		assertEquals("[success " + first[0] + " 登录成功]", login.events.toString());
		// The first SDK_LOGIN request carries the password filled in from the saved account; the
		// guest sign-ups made none.
		assertEquals(first[1], backend.requests("SDK_LOGIN").get(0).getJSONObject("body").getString("password"));
		// A successful login finishes the saved-account screen.
		assertTrue(screen.isFinishing());
		// Now the older account is the current one: it comes first next time.
		assertEquals(first[0], text(savedScreenDialog(savedScreen()), R.id.et_login_account_drop_down));
	}

	@Test
	public void aWrongPasswordShowsTheBackendsMessage() throws Exception {
		String[] guest = guestThroughPhoneScreen(loginScreen());
		Dialog dialog = savedScreenDialog(savedScreen());
		assertEquals(guest[1], text(dialog, R.id.et_login_olduserpwd_input));
		((EditText) dialog.findViewById(R.id.et_login_olduserpwd_input)).setText("wrong123");
		login.events.clear();

		dialog.findViewById(R.id.btn_login_olduser_login).performClick();
		// The wait matches only the message prefix, because earlier toasts may exist; the full
		// text is checked next.
		SdkTestSupport.idleUntil("the failure toast", () -> ShadowToast.shownToastCount() > 0
				&& ShadowToast.getTextOfLatestToast().startsWith("普通登录"));

		assertEquals("普通登录：失败密码错误", ShadowToast.getTextOfLatestToast());
		// The password typed over the saved one is what the backend receives.
		assertEquals("wrong123", backend.requests("SDK_LOGIN").get(0).getJSONObject("body").getString("password"));
		// A failed login calls no callback and keeps the dialog open for another try.
		assertTrue(login.events.isEmpty());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void deletingASavedNameAsksThenRemovesItFromTheSavedAccounts() throws Exception {
		String[] first = guestThroughPhoneScreen(loginScreen());
		String[] second = guestThroughPhoneScreen(clickAndStartNext(savedScreen(), R.id.btn_login_olduser_newuser_register));
		Dialog dialog = savedScreenDialog(savedScreen());

		// Row 1 is the first guest; its delete icon opens the confirmation dialog, which is read
		// from a static field.
		dropDown(dialog).getChildAt(1).findViewById(R.id.iv_login_delete_btn).performClick();
		Dialog ask = PepperRemoveUsernameDialog.mRemoveUsernameDialog;
		assertTrue(ask.isShowing());
		assertEquals("确定要删除" + first[0] + "的信息吗?", text(ask, R.id.tv_login_account_remove_user_tips));
		ask.findViewById(R.id.tv_login_account_remove_user_ok).performClick();

		assertFalse(ask.isShowing());
		String saved = PepperTools.getLocalityAccount(game);
		// Only the confirmed account leaves the stored JSON; the other stays.
		assertFalse(saved, saved.contains(first[0]));
		assertTrue(saved, saved.contains(second[0]));
		// After the removal, the preferences and the file copy still hold the same text.
		assertEquals(saved, PepperTools.readUserinfoFromSDCard(game));
		// The dialog falls back to the remaining account with its password, and the drop-down
		// shrinks to one row.
		assertEquals(second[0], text(dialog, R.id.et_login_account_drop_down));
		assertEquals(second[1], text(dialog, R.id.et_login_olduserpwd_input));
		assertEquals(1, dropDown(dialog).getCount());
	}

	@Test
	public void clearingTheShownPasswordForgetsOnlyThatAccountsPassword() throws Exception {
		String[] first = guestThroughPhoneScreen(loginScreen());
		String[] second = guestThroughPhoneScreen(clickAndStartNext(savedScreen(), R.id.btn_login_olduser_newuser_register));
		Dialog dialog = savedScreenDialog(savedScreen());
		ListView list = dropDown(dialog);
		list.performItemClick(list.getChildAt(1), 1, 1);
		EditText password = (EditText) dialog.findViewById(R.id.et_login_olduserpwd_input);

		// Deleting just one character of a filled-in saved password empties the whole box; the
		// idle lets that change be handled.
		password.getText().delete(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(first[0], text(dialog, R.id.et_login_account_drop_down));
		assertEquals("", password.getText().toString());
		JSONArray saved = new JSONArray(PepperTools.getLocalityAccount(game));
		// Index 0 holds the first account, now with an empty password, while index 1 keeps the
		// second's encrypted one.
		assertEquals(first[0], saved.getJSONObject(0).getString("userName"));
		assertEquals("", saved.getJSONObject(0).getString("password"));
		assertEquals(second[1], DESUtil.getInstance().decrypt(saved.getJSONObject(1).getString("password")));
	}

	@Test
	public void unreadableSavedAccountsOpenTheSavedScreenWithNoAccount() throws Exception {
		guestThroughPhoneScreen(loginScreen());
		// Replaces the stored accounts with text that is not JSON; the screen still opens, with
		// both fields empty.
		PepperTools.saveLocalityAccount(game, "not json");

		Dialog dialog = savedScreenDialog(savedScreen());

		assertEquals("", text(dialog, R.id.et_login_account_drop_down));
		assertEquals("", text(dialog, R.id.et_login_olduserpwd_input));
	}

	@Test
	public void registerNewUserOpensThePhoneScreenWhoseOldUserButtonComesBack() throws Exception {
		String[] guest = guestThroughPhoneScreen(loginScreen());
		Activity saved = savedScreen();
		assertEquals("用户登录", text(savedScreenDialog(saved), R.id.tv_login_main_title));

		// The new-user button finishes the saved screen and starts the phone screen, titled for
		// registration.
		Activity phone = clickAndStartNext(saved, R.id.btn_login_olduser_newuser_register);
		assertTrue(phone.toString(), phone instanceof PepperPhoneLoginActivity);
		assertTrue(saved.isFinishing());
		assertEquals("手机注册", text(PepperPhoneLoginDialog.mLoginDialog, R.id.tv_login_main_title));

		// The phone screen's old-user button leads back to the saved screen, which still offers
		// the guest.
		PepperPhoneLoginDialog.mLoginDialog.findViewById(R.id.btn_phonelogin_olduser).performClick();
		Activity back = SdkTestSupport.startNext(phone);
		assertTrue(back.toString(), back instanceof PepperOldUserActivity);
		assertTrue(phone.isFinishing());
		assertEquals(guest[0], text(savedScreenDialog(back), R.id.et_login_account_drop_down));
		// The recorder saw only the guest's success and the logout done by savedScreen; moving
		// between the screens added no callback.
		assertEquals("[success " + guest[0] + " 登录成功, logout 登出成功]", login.events.toString());
	}

	@Test
	public void backOnTheSavedScreenReportsLoginFailed() throws Exception {
		guestThroughPhoneScreen(loginScreen());
		Activity screen = savedScreen();
		Dialog dialog = savedScreenDialog(screen);
		login.events.clear();

		// Back on the saved dialog reports a failed login to the game, closes the dialog and
		// finishes the screen.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[failed 登录失败]", login.events.toString());
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedAccountsAreKeptInPreferencesAndTheCopySoTheNextLoginOffersThem() throws Exception {
		String[] guest = guestThroughPhoneScreen(loginScreen());
		// After one guest sign-in, the preferences and the file copy hold the same JSON array.
		String saved = PepperTools.getLocalityAccount(game);
		assertEquals(saved, PepperTools.readUserinfoFromSDCard(game));
		JSONObject account = new JSONArray(saved).getJSONObject(0);
		assertEquals(guest[0], account.getString("userName"));
		// Passwords are stored DES-encrypted, and state true marks the current account.
		assertEquals(guest[1], DESUtil.getInstance().decrypt(account.getString("password")));
		assertTrue(account.getBoolean("state"));

		// The preferences lose the accounts; the copy still has them.
		game.getSharedPreferences(PepperConstants.PEPPER_SYS_FILE_NAME, 0).edit()
				.remove(PepperConstants.PEPPER_USER_KEY).commit();
		// The preferences entry was removed above, so the name and password shown must come from
		// the file copy.
		Dialog dialog = savedScreenDialog(savedScreen());

		assertEquals(guest[0], text(dialog, R.id.et_login_account_drop_down));
		assertEquals(guest[1], text(dialog, R.id.et_login_olduserpwd_input));
		// Afterwards getLocalityAccount returns the same text as before the removal.
		assertEquals(saved, PepperTools.getLocalityAccount(game));
	}

	// ---------------------------------------------------------------------------------------

	/** The game asks for login; returns the SDK screen that opens. */
	private Activity loginScreen() throws Exception {
		// The recorder passed here receives every sign-in callback for the test.
		XljGameProxy.getInstance().login(game, login);
		// Starts whichever activity the SDK asked for after login.
		return SdkTestSupport.startNext(game);
	}

	/** After a sign-in, the game logs out and asks for login again: the saved-account screen opens. */
	private Activity savedScreen() throws Exception {
		// Logging out first makes the login that follows offer saved accounts; the recorder gets a
		// logout line here.
		XljGameProxy.getInstance().logout(game);
		Activity screen = loginScreen();
		assertTrue(screen.toString(), screen instanceof PepperOldUserActivity);
		return screen;
	}

	/** The saved-account dialog the screen shows. */
	private static Dialog savedScreenDialog(Activity screen) {
		// The dialog comes from a static field, so the assertSame makes sure it belongs to this
		// screen rather than to one left over from an earlier step.
		PepperOldUserDialog dialog = PepperOldUserDialog.mOldUserDialog;
		assertSame(screen, dialog.mBaseActivity);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** On the phone screen, one-key guest sign-up then 完成注册; returns {name, password}. */
	private String[] guestThroughPhoneScreen(Activity phoneScreen) throws Exception {
		// Counts the events first, so that only the success line added by this sign-up is checked.
		int events = login.events.size();
		assertTrue(phoneScreen.toString(), phoneScreen instanceof PepperPhoneLoginActivity);
		assertSame(phoneScreen, PepperPhoneLoginDialog.mLoginDialog.mBaseActivity);
		PepperPhoneLoginDialog.mLoginDialog.findViewById(R.id.btn_phonelogin_onekey_register).performClick();
		// The one-key dialog appears after a backend round trip, so the looper is run until it
		// shows.
		SdkTestSupport.idleUntil("the guest dialog", () -> PepperOnekeyRegisterDialog.mOnekeyDialog != null
				&& PepperOnekeyRegisterDialog.mOnekeyDialog.isShowing());
		Dialog onekey = PepperOnekeyRegisterDialog.mOnekeyDialog;
		// The generated name and password are read before finishing, while the dialog still shows
		// them.
		String[] guest = { text(onekey, R.id.tv_login_onekey_username_set), text(onekey, R.id.et_login_onekey_pwd_input) };
		onekey.findViewById(R.id.btn_onekey_finishRegister).performClick();
		SdkTestSupport.idleUntil("guest login", () -> login.events.size() > events);
		assertEquals("success " + guest[0] + " 登录成功", login.events.get(events));
		return guest;
	}

	private Activity clickAndStartNext(Activity screen, int button) throws Exception {
		// The button is looked up in the current saved dialog, which must belong to this screen.
		savedScreenDialog(screen).findViewById(button).performClick();
		return SdkTestSupport.startNext(screen);
	}

	/** Opens the drop-down of saved names and returns its laid-out list. */
	private ListView dropDown(Dialog dialog) {
		// Idling before and after the click lets the dialog lay out and the popup show; only then
		// does the list have child rows.
		frames();
		dialog.findViewById(R.id.btn_login_account_drop_down).performClick();
		frames();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.login_account_drop_list);
	}

	private static void frames() {
		// Advances the main looper's clock by 100 ms, running anything due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(Object parent, int id) {
		// Takes a Dialog or a View, because rows of the drop-down list are Views, not dialogs.
		View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
