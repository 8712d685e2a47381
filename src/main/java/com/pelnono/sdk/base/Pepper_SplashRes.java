/*
 * Splash whose image comes from a bundled drawable resource id. Loading is synchronous:
 * setImageResource, then onLoadSuccess at once, so this load never reports failure.
 */
package com.pelnono.sdk.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class Pepper_SplashRes extends Pepper_SplashBaseImage {
	private int resourceId;

	public Pepper_SplashRes(View view, ImageView imageView, int resourceId) {
		super(view, imageView);
		this.resourceId = resourceId;
	}

	@Override
	void loadImage(Activity activity, ImageView imageView, LoadSplashCallback callback) {
		imageView.setImageResource(resourceId);
		callback.onLoadSuccess();
	}

}
