package com.pelnono.sdk.base;

/**
 * Told by Pepper_SplashBaseImage.loadImage when the splash image is in place.
 */
interface LoadSplashCallback {
	/** 图片加载成功 */
	void onLoadSuccess();
}
