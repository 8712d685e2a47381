package com.jaltabex.volley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltabex.volley.ExecutorDelivery;
import com.jaltabex.volley.RequestQueue;

public class Volley {

	/**
	 * Creates a request queue over {@link BasicNetwork} whose results are delivered on the main
	 * looper.
	 *
	 * @param context unused; kept for the caller's signature
	 */
	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(new BasicNetwork(),
				new ExecutorDelivery(new Handler(Looper.getMainLooper())));
	}
}
