package com.pelnono.sdk.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Splash that shows one image: subclasses put the image into the ImageView, then the view stays
 * visible for SPLASH_TIME ms before it is hidden and the listener is told.
 */
public abstract class Pepper_SplashBaseImage implements Pepper_ISplash {

	/** 闪屏显示时长(毫秒) */
	private static final long SPLASH_TIME = 2000L;

	private View view;
	private ImageView imageView;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Pepper_SplashBaseImage(View view, ImageView imageView) {
		this.view = view;
		this.imageView = imageView;
	}

	/**
	 * Puts the splash image into imageView and reports to callback once it is there.
	 */
	abstract void loadImage(Activity activity, ImageView imageView, LoadSplashCallback callback);

	@Override
	public void play(Activity activity, final Pepper_SplashListener listener) {
		view.setVisibility(View.VISIBLE);
		loadImage(activity, imageView, new LoadSplashCallback() {

			@Override
			public void onLoadSuccess() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						view.setVisibility(View.GONE);
						listener.onFinish();
					}
				}, SPLASH_TIME);
			}
		});
	}

}
