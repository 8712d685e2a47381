package com.pelnono.sdk.base;

import android.app.Activity;

/**
 * 此接口来规范 平台闪屏 与 自有闪屏的规范
 */
public interface Pepper_ISplash {
	/** 开始播放 */
	public void play(Activity activity, Pepper_SplashListener listener);

}
