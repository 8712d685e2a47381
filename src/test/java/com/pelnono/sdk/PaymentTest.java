/*
 * Tests for the payment flow from the game's startPay call to the result the game receives and the
 * PAY_NOTIFY the backend stub records. startPay validates the order, needs a signed-in user, sends
 * SUBMIT_ORDER and starts the payment centre activity. The tests build that activity and drive its
 * dialog. A channel tap sends PAY_INIT under a loading dialog and then hands over to the Alipay,
 * WeChat or UnionPay SDK stubs. The tests script those stubs' answers before the tap or the
 * return. A counter gives each order a fresh cpOrderId, so backend order snapshots never collide
 * within a test.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backendstub.SdkBackendStub;

import com.alipay.sdk.app.PayTask;
import com.pelnono.lib.R;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.base.XljPayCallBack;
import com.pelnono.sdk.base.XljPayParams;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.center.PepperPaymentActivity;
import com.pelnono.sdk.login.PepperBindPhoneDialog;
import com.pelnono.sdk.pay.PepperPaymentDialog;
import com.pelnono.sdk.pay.alipay.AliPayment;
import com.pelnono.sdk.pay.weixin.Weixinpayment;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.UPPayAssistEx;
import com.zwxpay.android.h5_library.manager.CheckOderManager;
import com.zwxpay.android.h5_library.manager.WebViewManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment: the order, the payment centre, each channel, and the result the game and the backend get. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * The phone number used to register, and shown later as the account in the payment centre.
	 */
	private static final String PHONE = "13800138000";
	private static final int ALIPAY = 0, WECHAT = 1, UNIONPAY = 2; // grid positions, in the order the backend lists

	private SdkBackendStub backend;
	private Activity game;
	private final SdkTestSupport.LoginRecorder login = new SdkTestSupport.LoginRecorder();
	/**
	 * Each payment result is stored as "code message": 0 for success, 1 for failure and 2 for
	 * cancel in these tests.
	 */
	private final List<String> results = new ArrayList<String>();
	private final XljPayCallBack payCallback = new XljPayCallBack() {
		@Override
		public void onPayCallback(int code, String msg) {
			results.add(code + " " + msg);
		}
	};
	/**
	 * Set by openCentre to the latest payment centre, whose finishing state and lifecycle the
	 * tests drive.
	 */
	private ActivityController<PepperPaymentActivity> centre;
	/**
	 * Incremented before use, so the first order is cp-1; the first test's third order is cp-3.
	 */
	private int orders;

	@Before
	public void setUp() throws Exception {
		backend = SdkTestSupport.freshSdk();
		game = SdkTestSupport.game();
		SdkTestSupport.init(game);
	}

	@Test
	public void payNeedsSignInAndValidParamsThenSubmitsTheOrderAndOpensThePaymentCentre() throws Exception {
		// Without sign-in, payment stops at a toast, before any order request.
		XljGameProxy.getInstance().startPay(game, order(600), payCallback);
		assertEquals("亲，请登录后再支付", ShadowToast.getTextOfLatestToast());
		// Only the request from setUp has reached the backend.
		assertEquals(1, backend.requests().size()); // SDK_INIT only

		signInByPhone();
		XljPayParams noDesc = order(600);
		noDesc.setGoodsDesc("");
		// An empty description is rejected locally, so no SUBMIT_ORDER is sent.
		XljGameProxy.getInstance().startPay(game, noDesc, payCallback);
		assertEquals("商品描述不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("SUBMIT_ORDER").isEmpty());

		XljPayParams order = order(600);
		XljGameProxy.getInstance().startPay(game, order, payCallback);
		Intent next = startedByGame();
		assertEquals(PepperPaymentActivity.class.getName(), next.getComponent().getClassName());
		// The amount is passed to the centre in fen, unchanged.
		assertEquals(600, next.getIntExtra("amount", 0));
		JSONObject body = backend.requests("SUBMIT_ORDER").get(0).getJSONObject("body");
		assertEquals(login.user.getToken(), body.getString("token"));
		// orderParam is a JSON object encoded as a string inside the request body.
		JSONObject param = new JSONObject(body.getString("orderParam"));
		assertEquals(login.user.getUid(), param.getString("uid"));
		assertEquals("cp-3 600 60钻石 60颗钻石 zone=1 cp-sign", param.getString("cpOrderId") + " " + param.getString("amount")
				+ " " + param.getString("goodsName") + " " + param.getString("goodsDesc") + " "
				+ param.getString("extInfo") + " " + param.getString("sign"));
		// The stub stored the order under its cpOrderId with the submitted amount.
		assertEquals(600, backend.order("cp-3").getLong("amount"));
		// Submitting the order is not a payment result; the game's callback stays silent.
		assertTrue(results.isEmpty());
	}

	@Test
	public void paymentCentreShowsAccountGoodsPayableAndTheBackendsChannels() throws Exception {
		// A local HTTP server on a free port serves a generated 7×5 PNG as channel 101's icon, so
		// the icon download can be checked.
		HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] png = png(7, 5);
		icons.createContext("/alipay.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		icons.start();
		try {
			String url = "http://127.0.0.1:" + icons.getAddress().getPort() + "/alipay.png";
			// Channel 101 is the first grid entry, Alipay, in the stub's channel order.
			backend.setChannelIconUrl(101, url);
			signInByPhone();
			Dialog dialog = openCentre(order(600));

			assertEquals("充值中心", text(dialog, "tv_all_custom_main_title"));
			assertEquals(PHONE, text(dialog, "tv_payment_center_account_input"));
			assertEquals("60颗钻石", text(dialog, "tv_payment_center_product_name_input"));
			// The 600 fen order is shown as 6.00 yuan.
			assertEquals("6.00元", text(dialog, "tv_payment_center_paymoney_input"));
			GridView grid = dialog.findViewById(id("gv_payment_grid"));
			assertEquals(3, grid.getChildCount());
			assertEquals("支付宝 微信支付 银联支付", item(grid, ALIPAY, "tv_payment_grid_pay_text") + " "
					+ item(grid, WECHAT, "tv_payment_grid_pay_text") + " " + item(grid, UNIONPAY, "tv_payment_grid_pay_text"));
			ImageView alipay = grid.getChildAt(ALIPAY).findViewById(id("iv_payment_grid_pay_icon"));
			// The icon loads asynchronously; the tag holds its URL, and the bitmap width 7 proves
			// the served image was used.
			SdkTestSupport.idleUntil("the icon from its URL", () -> alipay.getDrawable() != null);
			assertEquals(url, alipay.getTag());
			assertEquals(7, ((BitmapDrawable) alipay.getDrawable()).getBitmap().getWidth());
			// Channels with no icon URL fall back to the built-in drawables.
			assertEquals(R.drawable.pp_pay_wxpay_icon, shadowOf(icon(grid, WECHAT).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.pp_pay_unionpay_icon, shadowOf(icon(grid, UNIONPAY).getDrawable()).getCreatedFromResId());
		} finally {
			// The server is stopped even when an assertion fails.
			icons.stop(0);
		}
	}

	@Test
	public void channelTapSendsPayInitUnderTheLoadingDialogWhichARefusalClosesAndTheWatchdogAfter45Seconds() throws Exception {
		signInByPhone();
		XljPayParams order = order(600);
		openCentre(order);
		// The order is gone, but the app is re-registered, so PAY_INIT is answered with a refusal
		// rather than failing on the app.
		backend.reset(); // the backend loses the order: PAY_INIT is refused and no payment starts
		backend.addApp(SdkTestSupport.APP_ID, SdkTestSupport.APP_KEY);

		tapChannel(ALIPAY);
		SdkTestSupport.idleUntil("the refusal", () -> "支付初始化fail".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject body = backend.requests("PAY_INIT").get(0).getJSONObject("body");
		// PAY_INIT names the order and channel 101, the Alipay entry.
		assertEquals(order.getCpOrderId() + " 101", body.getString("cpOrderId") + " " + body.getString("channelId"));
		Dialog loading = lastLoadingDialog();
		assertEquals("正在连接支付...", shadowOf((ProgressDialog) loading).getMessage());
		assertFalse(loading.isShowing());

		// The request stays unanswered, so only the 45-second watchdog can close the loading
		// dialog. At 44999 ms of looper time the dialog is still showing, and one more millisecond
		// closes it.
		synchronized (backend) { // the backend stand-in answers nothing while this is held
			tapChannel(ALIPAY);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(loading.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(44999));
			assertTrue(loading.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertFalse(loading.isShowing());
			assertEquals("哎呀，网络不太好，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		}
		// Once the lock is released, the stub answers the second PAY_INIT, which it received.
		SdkTestSupport.idleUntil("the second request", () -> backend.requests("PAY_INIT").size() == 2);
		// Neither the refusal nor the timeout is reported to the game as a payment result.
		assertTrue(results.isEmpty());
	}

	@Test
	public void alipaySuccessReachesTheGameAndIsNotified() throws Exception {
		signInByPhone();
		XljPayParams order = order(600);
		openCentre(order);
		// Scripts the Alipay stub's next answer with status 9000.
		PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");

		tapChannel(ALIPAY);
		SdkTestSupport.idleUntil("the pay result", () -> !results.isEmpty());
		assertEquals("[0 支付成功]", results.toString());
		assertEquals("101", backend.requests("PAY_INIT").get(0).getJSONObject("body").getString("channelId"));
		// Success finishes the payment centre.
		assertTrue(centre.get().isFinishing());
		SdkTestSupport.idleUntil("PAY_NOTIFY", () -> !backend.requests("PAY_NOTIFY").isEmpty());
		// PAY_NOTIFY reports SUCCESS with Alipay's status 9000 as the description.
		assertEquals("SUCCESS 9000", notified(order));
	}

	@Test
	public void weChatNeedsTheAppThenOpensThePageAndChecksTheTradeOnReturn() throws Exception {
		signInByPhone();
		XljPayParams order = order(600);
		Dialog dialog = openCentre(order);

		tapChannel(WECHAT);
		assertEquals("亲，请先安装微信客户端，才可以尽心微信支付哦", ShadowToast.getTextOfLatestToast());
		// Without the WeChat app installed, the tap stops at a toast before PAY_INIT.
		assertTrue(backend.requests("PAY_INIT").isEmpty());

		installWeChat();
		tapChannel(WECHAT);
		SdkTestSupport.idleUntil("the WeChat page", () -> WebViewManager.lastShownUrl() != null);
		// The backend's payParam is the page URL; prepay_id is the text after "prepay_id=", whose
		// 10 characters are skipped.
		String page = backend.order(order.getCpOrderId()).getString("payParam");
		assertEquals(page, WebViewManager.lastShownUrl());
		assertEquals(page.substring(page.indexOf("prepay_id=") + 10), Weixinpayment.prepay_id);
		assertTrue(results.isEmpty());

		// The trade check runs when the centre resumes; this scripts what it reports.
		CheckOderManager.setNextPayState("SUCCESS");
		centre.pause().resume(); // back from the page
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0 支付成功]", results.toString());
		assertFalse(dialog.isShowing());
		assertTrue(centre.get().isFinishing());
		SdkTestSupport.idleUntil("PAY_NOTIFY", () -> !backend.requests("PAY_NOTIFY").isEmpty());
		assertEquals("SUCCESS 支付成功", notified(order));
	}

	@Test
	public void unionPayOffersThePluginThenTakesThePluginsResult() throws Exception {
		signInByPhone();
		XljPayParams order = order(600);
		openCentre(order);

		// Tapping UnionPay with the plugin not installed ends in an install prompt once PAY_INIT
		// is answered.
		tapChannel(UNIONPAY);
		// The loading dialog is an AlertDialog too, and shows first.
		SdkTestSupport.idleUntil("the install prompt", () -> SdkTestSupport.latestDialog() instanceof AlertDialog
				&& !(SdkTestSupport.latestDialog() instanceof Pepper_LoadingDialog));
		AlertDialog prompt = (AlertDialog) SdkTestSupport.latestDialog();
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts exactly one plugin install; the prompt and the loading dialog are both
		// closed.
		assertEquals(1, UPPayAssistEx.installPluginCalls());
		assertFalse(prompt.isShowing());
		assertFalse(lastLoadingDialog().isShowing());

		// Scripts the plugin to start, so the second tap waits for the activity result.
		UPPayAssistEx.setNextStartPayResult(0);
		tapChannel(UNIONPAY);
		SdkTestSupport.idleUntil("the plugin to start",
				() -> backend.requests("PAY_INIT").size() == 2 && !lastLoadingDialog().isShowing());
		assertEquals("103", backend.requests("PAY_INIT").get(1).getJSONObject("body").getString("channelId"));
		assertTrue(results.isEmpty());

		// The plugin's answer arrives as request code 10 with a pay_result extra.
		shadowOf(centre.get()).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertEquals("[0 支付成功]", results.toString());
		SdkTestSupport.idleUntil("PAY_NOTIFY", () -> !backend.requests("PAY_NOTIFY").isEmpty());
		assertEquals("SUCCESS 支付成功", notified(order));
		SdkTestSupport.idleUntil("the centre to close", () -> centre.get().isFinishing());
	}

	@Test
	public void backCloseOrBackKeyOnThePaymentCentreCancels() throws Exception {
		signInByPhone();
		// Each way of leaving reports a cancel; the loop opens a new centre and order each time.
		for (String way : new String[] { "btn_all_custom_main_back", "iv_all_custom_main_loginClose", "back key" }) {
			results.clear();
			Dialog dialog = openCentre(order(600));
			if (way.equals("back key")) {
				dialog.onBackPressed();
			} else {
				assertTrue(dialog.findViewById(id(way)).performClick());
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(way, "[2 用户取消了支付]", results.toString());
			assertFalse(way, dialog.isShowing());
			assertTrue(way, centre.get().isFinishing());
		}
		// Cancelling before any channel tap sends neither PAY_INIT nor PAY_NOTIFY.
		assertTrue(backend.requests("PAY_INIT").isEmpty());
		assertTrue(backend.requests("PAY_NOTIFY").isEmpty());
	}

	// ---------------------------------------------------------------------------------------
	// The rules the flows rest on

	@Test
	public void channelTapWithoutABoundPhoneOpensTheBindPhoneDialogAndSendsNothing() throws Exception {
		// A guest account has no bound phone, so a channel tap opens phone binding instead of
		// paying.
		SdkTestSupport.signInAsGuest(game, login);
		openCentre(order(600));

		tapChannel(ALIPAY);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SdkTestSupport.latestDialog() instanceof PepperBindPhoneDialog);
		assertEquals("绑定手机号", text(SdkTestSupport.latestDialog(), "tv_all_custom_main_title"));
		assertTrue(backend.requests("PAY_INIT").isEmpty());
	}

	@Test
	public void eachChannelsOtherOutcomesReachTheGameAndTheBackend() throws Exception {
		signInByPhone();
		installWeChat();
		// A null answer means nothing is scripted: for Alipay the stub's default becomes a 6001
		// cancel, and for WeChat no trade state means a cancel.
		Object[][] cases = { // channel, what the payment SDK answers, the game's result, PAY_NOTIFY
				{ ALIPAY, null, "2 用户取消了支付", "CANCEL 6001" },
				{ ALIPAY, "resultStatus={4000};memo={订单支付失败};result={}", "1 支付失败", "FAILURE 4000" },
				{ WECHAT, null, "2 用户取消了支付", "CANCEL 用户取消了支付" },
				{ WECHAT, "PAYERROR", "1 支付失败", "FAILURE 支付失败" },
				{ WECHAT, "CLOSED", "1 支付失败", "FAILURE 支付失败" },
				{ UNIONPAY, "fail", "1 支付失败", "FAILURE 支付失败" },
				{ UNIONPAY, "cancel", "2 用户取消了支付", "CANCEL 用户取消了支付" } };
		for (Object[] c : cases) {
			results.clear();
			XljPayParams order = order(600);
			openCentre(order);
			// Only a scripted Alipay answer and the UnionPay plugin start are set before the tap;
			// WeChat's state is set before its return.
			if (c[0].equals(ALIPAY) && c[1] != null) {
				PayTask.setNextResult((String) c[1]);
			} else if (c[0].equals(UNIONPAY)) {
				UPPayAssistEx.setNextStartPayResult(0);
			}
			tapChannel((Integer) c[0]);
			// The loading dialog closes once the payment SDK has been handed the order.
			SdkTestSupport.idleUntil("the payment SDK to start", () -> !lastLoadingDialog().isShowing());
			if (c[0].equals(WECHAT)) {
				if (c[1] != null) {
					CheckOderManager.setNextPayState((String) c[1]);
				}
				centre.pause().resume();
			} else if (c[0].equals(UNIONPAY)) {
				shadowOf(centre.get()).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", (String) c[1]));
			}
			SdkTestSupport.idleUntil("the pay result", () -> !results.isEmpty());
			assertEquals(c[2], results.get(0));
			// notified joins two optString values with a space, so a length above 1 means
			// PAY_NOTIFY has filled at least one of them.
			SdkTestSupport.idleUntil("PAY_NOTIFY", () -> notified(order).length() > 1);
			assertEquals(c[3], notified(order));
		}
	}

	@Test
	public void alipayWithoutItsPayInfoReportsAFailure() {
		final List<String> got = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + " " + msg.arg1);
			}
		};

		// With null pay info, the handler receives what 97 with arg1 0, then what 1003 with arg1
		// 1.
		new AliPayment().pay(game, null, handler);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[97 0, 1003 1]", got.toString());
	}

	@Test
	public void amountShownIsThePayableElseTheAmountInFenAsYuanAndAMissingDescKeepsTheLastOne() {
		PepperManageCenter.getInstance();
		String[] shown = new String[4];
		int[] fen = { 1999, 5, 100 };
		// 1999 fen shows as 19.99, 5 as 0.05 and 100 as 1.00. The third order's null description
		// leaves the previous dialog's text in place.
		for (int i = 0; i < fen.length; i++) {
			XljPayParams params = order(fen[i]);
			params.setGoodsDesc(i == 2 ? null : "desc" + i);
			Dialog dialog = new PepperPaymentDialog(game, params, new Handler());
			shown[i] = text(dialog, "tv_payment_center_paymoney_input") + " " + text(dialog, "tv_payment_center_product_name_input");
		}
		// A payable amount set on PepperManageCenter overrides the order's amount in the display.
		PepperManageCenter.mPayable_amount = "8.88";
		shown[3] = text(new PepperPaymentDialog(game, order(1999), new Handler()), "tv_payment_center_paymoney_input");
		assertEquals("[19.99元 desc0, 0.05元 desc1, 1.00元 desc1, 8.88元]", Arrays.toString(shown));
	}

	@Test
	public void validatePayParsmsNamesTheFirstMissingFieldByItsLabel() {
		List<String> toasts = new ArrayList<String>();
		// Cases 0 to 4 each break one required field; case 5 drops only the optional extInfo.
		for (int field = 0; field <= 5; field++) {
			XljPayParams p = order(field == 0 ? 0 : 600);
			if (field <= 1) p.setCpOrderId(""); // with amount 0 too: the amount is named first
			if (field == 2) p.setGoodsName(null);
			if (field == 3) p.setGoodsDesc("");
			if (field == 4) p.setSign(null);
			if (field == 5) p.setExtInfo(null); // optional
			// Resetting before each call makes a null toast mean none was shown.
			ShadowToast.reset();
			toasts.add(PepperTools.validatePayParsms(game, p) + " " + ShadowToast.getTextOfLatestToast());
		}
		assertEquals("[false 订单金额须大于0, false 游戏订单号不能为空, false 商品名称不能为空, false 商品描述不能为空, "
				+ "false 订单签名不能为空, true null]", toasts.toString());
		// A negative amount is rejected like zero.
		assertFalse(PepperTools.validatePayParsms(game, order(-1)));
	}

	// ---------------------------------------------------------------------------------------

	private static int id(String name) {
		// Views are found by resource name through ResourceUtil, as the SDK's own layouts are
		// looked up.
		return ResourceUtil.getId(org.robolectric.RuntimeEnvironment.getApplication(), name);
	}

	private static String text(Dialog dialog, String name) {
		TextView view = dialog.findViewById(id(name));
		// Returns null when the dialog has no such view, instead of failing.
		return view == null ? null : view.getText().toString();
	}

	private static void click(Dialog dialog, String name) {
		assertTrue(name, dialog.findViewById(id(name)).performClick());
	}

	private static String item(GridView grid, int position, String name) {
		return ((TextView) grid.getChildAt(position).findViewById(id(name))).getText().toString();
	}

	private static ImageView icon(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(id("iv_payment_grid_pay_icon"));
	}

	/** Registers by phone on the phone screen, as a new user does; the account has a bound phone. */
	private void signInByPhone() throws Exception {
		XljGameProxy.getInstance().login(game, login);
		SdkTestSupport.startNext(game);
		Dialog dialog = SdkTestSupport.latestDialog();
		((TextView) dialog.findViewById(id("et_phonelogin_accout_input"))).setText(PHONE);
		click(dialog, "btn_phonelogin_verificationcode");
		SdkTestSupport.idleUntil("the SMS code", () -> text(dialog, "btn_phonelogin_verificationcode").startsWith("重新获取("));
		((TextView) dialog.findViewById(id("et_phonelogin_verificationcode"))).setText(backend.lastSmsCode(PHONE));
		((TextView) dialog.findViewById(id("et_phonelogin_pwd_input"))).setText("abc12345");
		click(dialog, "btn_phonelogin_phoneregister");
		SdkTestSupport.idleUntil("sign-in", () -> !login.events.isEmpty());
		assertEquals("[success " + PHONE + " 登录成功]", login.events.toString());
	}

	private XljPayParams order(int amount) {
		XljPayParams p = new XljPayParams();
		p.setAmount(amount);
		// Pre-increment gives unique cpOrderIds cp-1, cp-2 and so on within a test.
		p.setCpOrderId("cp-" + (++orders));
		p.setGoodsName("60钻石");
		p.setGoodsDesc("60颗钻石");
		p.setExtInfo("zone=1");
		p.setSign("cp-sign");
		return p;
	}

	private Intent startedByGame() throws InterruptedException {
		final Intent[] next = new Intent[1];
		// Polls until the game's next started activity is recorded, since startPay starts it after
		// SUBMIT_ORDER is answered.
		SdkTestSupport.idleUntil("the payment centre", () -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The game pays; the payment centre opens and is the top screen; returns its dialog. */
	private Dialog openCentre(XljPayParams order) throws Exception {
		XljGameProxy.getInstance().startPay(game, order, payCallback);
		// Builds and sets up the centre from the intent the game started.
		centre = Robolectric.buildActivity(PepperPaymentActivity.class, startedByGame()).setup();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, PepperPaymentActivity.class);
		// Makes the payment centre the top task in ActivityManager, for code that reads the
		// running task.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Dialog dialog = SdkTestSupport.latestDialog();
		assertTrue(dialog instanceof PepperPaymentDialog);
		return dialog;
	}

	private void tapChannel(int position) {
		// Reads the grid from the dialog PepperPaymentDialog keeps in its static field, the one
		// shown last.
		GridView grid = PepperPaymentDialog.mPaymentDialog.findViewById(id("gv_payment_grid"));
		View item = grid.getChildAt(position);
		// The position doubles as the item id.
		grid.performItemClick(item, position, position);
	}

	/** The loading dialog shown last (the payment centre's after a channel tap). */
	private static Dialog lastLoadingDialog() {
		// Picks the last loading dialog ever shown; get throws if none was.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Pepper_LoadingDialog).reduce((a, b) -> b).get();
	}

	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		// The package the WeChat channel checks for before paying.
		weChat.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(weChat);
	}

	/** What PAY_NOTIFY told the backend about the order: result and description. */
	private String notified(XljPayParams order) {
		JSONObject snapshot = backend.order(order.getCpOrderId());
		// Missing fields read as empty strings, so an order not yet notified gives a single space.
		return snapshot.optString("notifyResult") + " " + snapshot.optString("notifyDesc");
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image encoded as PNG in memory, so only its size matters to the test.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
