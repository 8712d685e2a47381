/*
 * Drives GameActivity under Robolectric. It registers the game's id and key with SdkBackendStub
 * and puts the same pair into the application's meta-data. It then builds the Activity through its
 * lifecycle and polls until the SDK starts another Activity. That Activity is built from the
 * recorded Intent, and its class name is printed with the title of the newest dialog.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import backendstub.SdkBackendStub;

import com.pelnono.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the backend stand-in, and prints the init
 * result and the SDK screen that opened. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		SdkBackendStub.start().addApp(GameActivity.APP_ID, GameActivity.APP_KEY);

		// The game's manifest meta-data.
		Bundle metaData = new Bundle();
		metaData.putString("PepperSdk_Appid", GameActivity.APP_ID);
		metaData.putString("PepperSdk_Appkey", GameActivity.APP_KEY);
		// This must be set before the Activity is built, because onCreate starts the SDK init,
		// which reads these keys.
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;

		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Intent screen = null;
		// Up to 200 rounds of 50 ms, about 10 seconds. Each round runs the queued main-looper
		// tasks, including results posted from worker threads, and then checks for a started
		// Activity.
		for (int i = 0; i < 200 && screen == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			screen = shadowOf(game).getNextStartedActivity();
			Thread.sleep(50);
		}
		if (screen == null) {
			System.out.println("no SDK screen opened");
			return;
		}
		// Robolectric records a started Activity but does not launch it. Building it from the
		// Intent runs its lifecycle, so its dialog exists for getLatestDialog.
		Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
				.asSubclass(Activity.class), screen).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = (TextView) dialog.findViewById(R.id.tv_login_main_title);
		System.out.println("SDK screen: " + screen.getComponent().getShortClassName()
				+ ", dialog title: " + title.getText());
	}
}
