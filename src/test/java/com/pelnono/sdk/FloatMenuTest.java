/*
 * Tests that the float ball and its menu appear after a guest sign-in, and how they respond to
 * touch and to the game's pause, resume, logout and exit calls. Each test drives the real views
 * with synthetic touch events and then idles the main looper so that posted work runs. The tests
 * check window layout params, visibility, started activities, toasts and the FUNC_CLICK requests
 * the backend stub recorded. setUp must run init and then the sign-in before the two views exist
 * in the window manager. It waits for their first layout because the edge tests derive positions
 * from the measured widths.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import backendstub.SdkBackendStub;

import com.pelnono.lib.R;
import com.pelnono.sdk.base.XljExitCallback;
import com.pelnono.sdk.base.XljGameProxy;
import com.pelnono.sdk.center.PepperAccountActivity;
import com.pelnono.sdk.login.PepperAccountDialog;
import com.pelnono.sdk.view.FloatControllerView_Menu;
import com.pelnono.sdk.view.FloatMenuControllerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float ball and its menu after sign-in, and the game's logout, exit and lifecycle calls. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	/**
	 * Records every request by transaction type; the click and logout tests read it through
	 * requests("FUNC_CLICK").
	 */
	private SdkBackendStub backend;
	private Activity game;
	/**
	 * Collects the login callback's events as strings, and the signed-in user whose uid each click
	 * report must carry.
	 */
	private final SdkTestSupport.LoginRecorder login = new SdkTestSupport.LoginRecorder();
	/**
	 * Both views are found in setUp among the window manager's views, by type rather than by id.
	 */
	private FloatMenuControllerView ball;
	private FloatControllerView_Menu menu;

	@Before
	public void setUp() throws Exception {
		backend = SdkTestSupport.freshSdk();
		game = SdkTestSupport.game();
		SdkTestSupport.init(game);
		SdkTestSupport.signInAsGuest(game, login);
		for (View view : windowViews()) {
			if (view instanceof FloatMenuControllerView) {
				ball = (FloatMenuControllerView) view;
			} else if (view instanceof FloatControllerView_Menu) {
				menu = (FloatControllerView_Menu) view;
			}
		}
		// Widths must be non-zero before any test runs, because the side-switching test computes
		// its drag targets from ball and menu widths.
		SdkTestSupport.idleUntil("the float views' first layout", () -> ball.getWidth() > 0 && menu.getWidth() > 0);
	}

	@Test
	public void theBallAndMenuAreInTheWindowAndTheMenuFollowsTheDraggedBall() throws Exception {
		assertTrue(ball.isAttachedToWindow() && menu.isAttachedToWindow());
		assertEquals(View.VISIBLE, ball.getVisibility());
		// The ball starts at window x 50 and the menu at window y 100; the drag offsets below are
		// computed from the ball's current params.
		assertEquals(50, windowParams(ball).x);
		assertEquals(100, windowParams(menu).y);

		// drag grips the ball 10 px inside its top-left corner, so for a release at raw (130, 250)
		// the ball lands at x 120 and at y 240 minus the status bar height.
		drag(130, 250);

		assertEquals(130 - 10, windowParams(ball).x);
		assertEquals(250 - FloatMenuControllerView.STATUS_BAR_HEIGHT - 10, windowParams(ball).y);
		// The menu window is moved to the ball's origin, so the two stay stacked.
		assertEquals(windowParams(ball).x, windowParams(menu).x);
		assertEquals(windowParams(ball).y, windowParams(menu).y);
		// A drag alone must not open the menu panel.
		assertFalse(panel().isShown());
	}

	@Test
	public void aTapOnTheBallShowsThenHidesTheMenu() throws Exception {
		assertFalse(panel().isShown());
		tap(ball.findViewById(R.id.lin_pp_floatview_mainicon));
		assertTrue(panel().isShown());
		tap(ball.findViewById(R.id.lin_pp_floatview_mainicon));
		// The second tap sets the panel to GONE, so no space is kept for it.
		assertEquals(View.GONE, panel().getVisibility());
		// Opening and closing the menu is not reported; only item taps send FUNC_CLICK.
		assertTrue(backend.requests("FUNC_CLICK").isEmpty());
	}

	@Test
	public void theUserItemReportsItsClickAndOpensTheAccountCentre() throws Exception {
		openMenuAndTap(R.id.controller_user);

		// The user item starts an activity from the game; the test expects it to be the account
		// centre, which shows the account dialog.
		Activity centre = SdkTestSupport.startNext(game);
		assertTrue(centre instanceof PepperAccountActivity);
		assertTrue(SdkTestSupport.latestDialog() instanceof PepperAccountDialog);
		assertEquals(View.GONE, panel().getVisibility());
		// Each item reports its own clickType: "1" for the user item, "2" for the platform item
		// and "3" for the clean item.
		assertClicks("1");
	}

	@Test
	public void thePlatformItemReportsItsClickAndOpensTheMarketPage() throws Exception {
		openMenuAndTap(R.id.controller_index);

		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://game-market.example", page.getDataString());
		assertClicks("2");
	}

	@Test
	public void theCleanItemShowsAPercentageAndWithinFiveSecondsTheBestState() throws Exception {
		openMenuAndTap(R.id.controller_cleanBall);
		// The regex accepts 5.00 to 25.99 with two decimals: the alternatives cover 5–9, 10–19 and
		// 20–25 before the point, so "12.34%" matches and "4.50%" or "26.00%" do not.
		assertTrue(ShadowToast.getTextOfLatestToast(),
				ShadowToast.getTextOfLatestToast().matches("清理完成，运行速度提升了([5-9]|1\\d|2[0-5])\\.\\d\\d%"));
		assertEquals(View.GONE, panel().getVisibility());

		// A second clean tap made straight away gets the best-state message instead of a
		// percentage, yet both taps are still reported as "3".
		openMenuAndTap(R.id.controller_cleanBall);
		assertEquals("已达到最佳状态", ShadowToast.getTextOfLatestToast());
		assertClicks("3", "3");
	}

	@Test
	public void theLogoutItemLogsOutAndHidesTheFloatMenu() throws Exception {
		openMenuAndTap(R.id.controller_exitaccount);

		// The logout result is the last event the login callback received.
		assertEquals("logout 登出成功", login.events.get(login.events.size() - 1));
		assertEquals(View.GONE, ball.getVisibility());
		assertFalse(panel().isShown());
		assertFalse(PepperManageCenter.isLogin);
		// The logout item is not reported as a click.
		assertTrue(backend.requests("FUNC_CLICK").isEmpty());
	}

	/** FloatControllerView_Menu.layout: the menu changes side near the screen edges, else keeps it. */
	@Test
	public void theMenuSwitchesSideNearTheScreenEdges() throws Exception {
		// The ball's side rule is checked against the real screen width, so every target below is
		// derived from it rather than hard-coded.
		int screen = game.getResources().getDisplayMetrics().widthPixels;
		int half = ball.getWidth() / 2;
		// Precondition for the arithmetic: the menu is wider than the whole ball plus the panel.
		assertTrue(panel().getWidth() > 0 && menu.getWidth() > 2 * half + panel().getWidth());
		int with = menu.getWidth() - half; // the menu's first measured width, panel included
		// The first ball x at which the menu flips to the right. For example, with a 480 px screen
		// and with = 200, this is 281.
		int rightFrom = screen - with + 1;
		// The last ball x at which the menu flips back to the left; with half = 20 and with = 200,
		// this is 180.
		int leftTo = with - half;
		// A point 60 px inside the band where neither edge rule fires; the assertion that follows
		// proves the band exists.
		int between = leftTo + 60;
		assertTrue(between < rightFrom);

		// Releasing at target + 10 puts the ball's x exactly at the target, because of the 10 px
		// grip in drag.
		drag(between + 10, 200); // between the two edges: stays left
		assertLeft(true);
		// On the left, the menu's x equals the ball's x.
		assertEquals(between, windowParams(menu).x);

		drag(rightFrom + 10, 200); // right: the menu's right placeholder sits under the ball
		assertLeft(false);
		// On the right, the menu sits at ballX - with + half. With ballX 281, with 200 and half
		// 20, that gives 101.
		assertEquals(rightFrom - with + half, windowParams(menu).x);
		// The ball's x is screen - 2*half + 15, putting about 15 px of it past the right edge. The
		// menu is clamped at screen - with - half instead of following the ball.
		drag(screen - 2 * half + 15 + 10, 200); // ball partly off screen: the menu is held on screen
		assertEquals(screen - with - half, windowParams(menu).x);
		// Between the edges the side is kept, so the menu stays right after a right-side drag.
		drag(between + 10, 200); // back between the edges: stays right
		assertLeft(false);

		// On the right the ball still opens the menu, and its items answer while it is shown.
		openMenuAndTap(R.id.controller_index);
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		// Tapping an item also hides the panel.
		assertFalse(panel().isShown());

		// Reaching leftTo flips the side back, and the menu's x again equals the ball's x.
		drag(leftTo + 10, 200);
		assertLeft(true);
		assertEquals(leftTo, windowParams(menu).x);
		tap(ball.findViewById(R.id.lin_pp_floatview_mainicon));
		assertTrue(panel().isShown());
	}

	@Test
	public void pauseAndResumeFollowTheLoginAndTheGamesLogoutHidesTheBall() throws Exception {
		// Pause hides both windows with GONE; resume shows them again only while signed in.
		XljGameProxy.getInstance().onPause(game);
		assertEquals(View.GONE, ball.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		XljGameProxy.getInstance().onResume(game);
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());

		XljGameProxy.getInstance().logout(game);
		// The logout result is delivered only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("logout 登出成功", login.events.get(login.events.size() - 1));
		assertEquals(View.GONE, ball.getVisibility());
		// After logout, resume leaves both views hidden.
		XljGameProxy.getInstance().onResume(game);
		assertEquals(View.GONE, ball.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void exitTellsTheGameAndLogsOut() throws Exception {
		final List<String> exits = new ArrayList<String>();
		XljGameProxy.getInstance().exit(game, new XljExitCallback() {
			@Override
			public void onExitSdk() {
				// Records the login flag as it stands when the game's exit callback runs.
				exits.add("exit, logged in " + PepperManageCenter.isLogin);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		// The callback ran while still signed in; only after it did the SDK clear the login flag
		// and hide the ball.
		assertEquals("[exit, logged in true]", exits.toString());
		assertFalse(PepperManageCenter.isLogin);
		assertEquals(View.GONE, ball.getVisibility());
		XljGameProxy.getInstance().onResume(game);
		assertEquals(View.GONE, ball.getVisibility());
		// The single event is the sign-in from setUp.
		assertEquals(1, login.events.size()); // the sign-in only: exit sends no logout
	}

	private void assertLeft(boolean left) {
		// The placeholders on the ball's side are INVISIBLE and keep their space, while those on
		// the other side are GONE. On the left, this makes the left pair INVISIBLE and the right
		// pair GONE.
		int ballSide = left ? View.INVISIBLE : View.GONE;
		int otherSide = left ? View.GONE : View.INVISIBLE;
		assertEquals(ballSide, menu.findViewById(R.id.lin_placeholder_left).getVisibility());
		assertEquals(ballSide, menu.findViewById(R.id.placeholder_left_0).getVisibility());
		assertEquals(otherSide, menu.findViewById(R.id.placeholder_right).getVisibility());
		assertEquals(otherSide, menu.findViewById(R.id.placeholder_right_0).getVisibility());
	}

	/**
	 * isShown on this view also requires every ancestor to be visible, so it tracks both the panel
	 * and the menu window.
	 */
	private View panel() {
		return menu.findViewById(R.id.controller_bg);
	}

	/** Taps the ball to show the menu, then taps one of its items. */
	private void openMenuAndTap(int item) throws Exception {
		tap(ball.findViewById(R.id.lin_pp_floatview_mainicon));
		// The item tap is made only once the panel is confirmed shown.
		assertTrue(panel().isShown());
		tap(menu.findViewById(item));
	}

	/** The FUNC_CLICK reports the backend received, once their replies are in. */
	private void assertClicks(String... clickTypes) throws Exception {
		// Waits until the report count matches, the last report has its reply code and no loading
		// dialog is still showing. The checks below therefore see finished exchanges.
		SdkTestSupport.idleUntil("the FUNC_CLICK replies", () -> {
			List<JSONObject> clicks = backend.requests("FUNC_CLICK");
			return clicks.size() == clickTypes.length && clicks.get(clicks.size() - 1).has("code")
					&& !(SdkTestSupport.latestDialog() instanceof Pepper_LoadingDialog
							&& SdkTestSupport.latestDialog().isShowing());
		});
		List<String> seen = new ArrayList<String>();
		for (JSONObject click : backend.requests("FUNC_CLICK")) {
			// Every report carries the signed-in uid and was answered with code "0000".
			assertEquals(login.user.getUid(), click.getJSONObject("body").getString("uid"));
			assertEquals("0000", click.getString("code"));
			seen.add(click.getJSONObject("body").getString("clickType"));
		}
		// Order matters: the reports must arrive in the order the items were tapped.
		assertEquals(java.util.Arrays.asList(clickTypes), seen);
	}

	/** A tap as the view's touch listener gets it: down and up at one point. */
	private static void tap(View view) {
		// Down and up both land at local (5, 5), 50 ms apart, and the looper is then idled so that
		// posted handlers run.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the ball, held 10 px inside its corner, to a point on the screen. */
	private void drag(int toRawX, int toRawY) {
		WindowManager.LayoutParams at = windowParams(ball);
		// Offsets shift the events into the ball's own coordinates, while getRawX/getRawY keep the
		// screen point the ball's listener positions by.
		float offsetX = -at.x, offsetY = -(at.y + FloatMenuControllerView.STATUS_BAR_HEIGHT);
		long now = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, at.x + 10, at.y + FloatMenuControllerView.STATUS_BAR_HEIGHT + 10, offsetX, offsetY));
		// One move halfway between grip and target comes before the release.
		ball.dispatchTouchEvent(event(now, MotionEvent.ACTION_MOVE, (at.x + 10 + toRawX) / 2, (at.y + 10 + toRawY) / 2, offsetX, offsetY));
		ball.dispatchTouchEvent(event(now, MotionEvent.ACTION_UP, toRawX, toRawY, offsetX, offsetY));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent event(long downTime, int action, float rawX, float rawY, float offsetX, float offsetY) {
		// Event time is 20 ms after the down time for every event of one drag.
		MotionEvent event = MotionEvent.obtain(downTime, downTime + 20, action, rawX, rawY, 0);
		event.offsetLocation(offsetX, offsetY);
		return event;
	}

	private static WindowManager.LayoutParams windowParams(View view) {
		// Views added through WindowManager carry WindowManager.LayoutParams, whose x and y are
		// the window position.
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	private static List<View> windowViews() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Robolectric's window manager shadow lists every view added to the application's window
		// manager.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}
}
