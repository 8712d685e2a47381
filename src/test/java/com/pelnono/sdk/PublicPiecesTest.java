/*
 * Calls public SDK classes directly, without a login flow. It checks the splash timing, reading
 * values from the bundled config, Operation's forwarding of extras, the counting stream's progress
 * callbacks and preferences stored under a chosen file name. Each test builds what it needs from
 * the game activity field. Results are checked through Robolectric's main-looper control and
 * shadows.
 */
package com.pelnono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltabex.volley.Response;
import com.jaltabex.volley.misc.CountingOutputStream;
import com.pelnono.sdk.base.Pepper_SplashRes;
import com.pelnono.sdk.base.utils.DataFromAssets;
import com.pelnono.sdk.base.utils.SharedPreferencesUtils;
import com.pelnono.sdk.center.PepperAccountActivity;
import com.pelnono.sdk.center.PepperPaymentActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Public pieces a game can call that no SDK flow reaches: splash, assets config, Operation, upload progress, preferences by file. */
@RunWith(RobolectricTestRunner.class)
public class PublicPiecesTest {

	/**
	 * Built anew for each test, since JUnit makes a fresh instance per test.
	 */
	private final Activity game = SdkTestSupport.game();

	@Test
	public void splashShowsTheBundledImageForTwoSecondsThenHidesAndFinishes() {
		FrameLayout view = new FrameLayout(game);
		// Starting hidden means the VISIBLE check right after play proves that play showed it.
		view.setVisibility(View.GONE);
		ImageView image = new ImageView(game);
		view.addView(image);
		int resId = com.pelnono.lib.R.drawable.pp_loading_icon;
		final List<String> finished = new ArrayList<String>();

		new Pepper_SplashRes(view, image, resId).play(game, () -> finished.add("finish"));

		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(resId, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Idling 1999 ms and then 1 ms pins the hide and the callback to exactly the 2000 ms mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(finished.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.GONE, view.getVisibility());
		assertEquals("[finish]", finished.toString());
	}

	@Test
	public void dataFromAssetsReadsTheConfigFileAndTheKeysItIsGiven() {
		DataFromAssets data = new DataFromAssets(game);

		// These values come from the config bundled with the test assets.
		assertFalse(data.ismIsLandscape());
		assertEquals("10", data.getExchangeRate());
		assertEquals("元宝", data.getProductName());
		assertEquals("https://game.example/pay/notify", data.getNotifyUri());
		assertEquals("https://game.example/login/callback", data.getCallBackUrl());

		// Each expand parameter is set to a key name, and its getter returns that key's value from
		// the same config.
		data.setmExpandParam1("productName");
		data.setmExpandParam2("exchangeRate");
		data.setmExpandParam3("notifyUri");
		data.setmExpandParam4("callBackUrl");
		data.setmExpandParam5("noSuchKey");
		assertEquals("元宝", data.getmExpandParam1());
		assertEquals("10", data.getmExpandParam2());
		assertEquals("https://game.example/pay/notify", data.getmExpandParam3());
		assertEquals("https://game.example/login/callback", data.getmExpandParam4());
		// A key the config lacks gives the empty string, not null.
		assertEquals("", data.getmExpandParam5());
	}

	@Test
	public void operationForwardsWithEveryParameterAddedSoFar() {
		Operation operation = new Operation(game);
		Bundle bundle = new Bundle();
		bundle.putInt("n", 7);
		operation.addParameter("text", "hello");
		operation.addParameter("bundle", bundle);
		operation.forward(PepperAccountActivity.class);
		// Android copies an Intent when it starts an Activity; Robolectric keeps the reused one.
		Intent first = new Intent(shadowOf(game).getNextStartedActivity());
		// An ArrayList, so it travels as a Serializable extra.
		operation.addParameter("list", new ArrayList<String>(List.of("a", "b")));
		operation.forward(PepperPaymentActivity.class);

		assertEquals(PepperAccountActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("hello", first.getStringExtra("text"));
		assertEquals(7, first.getBundleExtra("bundle").getInt("n"));
		// This holds only because the copy was taken before "list" was added to the reused Intent.
		assertFalse(first.hasExtra("list"));
		// getNextStartedActivity takes started intents in order; the first was already taken, so
		// this is the payment one.
		Intent second = shadowOf(game).getNextStartedActivity();
		assertEquals(PepperPaymentActivity.class.getName(), second.getComponent().getClassName());
		assertEquals("hello", second.getStringExtra("text"));
		assertEquals(7, second.getBundleExtra("bundle").getInt("n"));
		assertEquals("[a, b]", second.getSerializableExtra("list").toString());
	}

	@Test
	public void countingOutputStreamReportsBytesAndPercent() throws Exception {
		final List<String> progress = new ArrayList<String>();
		Response.ProgressListener listener = (bytes, percent) -> progress.add(bytes + ":" + percent);
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// The total is 8 bytes, and percent is bytes times 100 divided by 8, truncated: byte 1
		// gives 12, and byte 3 gives 37.
		CountingOutputStream out = new CountingOutputStream(sink, 8, listener);

		out.write('a');
		// Offset 1 and length 3 write "bcd" out of "xbcdy"; the expected list shows one progress
		// call per byte even for array writes.
		out.write("xbcdy".getBytes("UTF-8"), 1, 3);
		out.write('e');
		out.write("fgh".getBytes("UTF-8"));

		assertEquals("abcdefgh", sink.toString("UTF-8"));
		assertEquals("[1:12, 2:25, 3:37, 4:50, 5:62, 6:75, 7:87, 8:100]", progress.toString());
	}

	@Test
	public void preferencesSavedUnderAFileNameReadBackFromThatFile() {
		// The file-name argument picks which preferences file holds the key.
		SharedPreferencesUtils.setValueByKey(game, "other_file", "key", "value");

		assertEquals("value", SharedPreferencesUtils.getValueByKey(game, "other_file", "key"));
		assertEquals("value", SharedPreferencesUtils.getValueByKey(game, "other_file", "key", "none"));
		// "pp_sysfile" is a different file without this key, so the default is returned.
		assertEquals("none", SharedPreferencesUtils.getValueByKey(game, "pp_sysfile", "key", "none"));
	}
}
