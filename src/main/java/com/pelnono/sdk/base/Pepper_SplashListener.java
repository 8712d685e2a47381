/*
 * Passed to Pepper_ISplash.play; onFinish signals that the splash ended.
 */
package com.pelnono.sdk.base;

public interface Pepper_SplashListener {
	/** 闪屏结束回调 */
	public void onFinish();
}
