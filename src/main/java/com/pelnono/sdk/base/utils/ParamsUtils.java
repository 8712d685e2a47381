/*
 * Reads the running app's own versionCode from PackageManager and falls back to 0 when the package
 * lookup fails.
 */
package com.pelnono.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** 应用参数
 *
 */
public class ParamsUtils {

	/** 游戏自身的versionCode，取不到时为0 */
	public static int getVersionCode(Context context) {
		try {
			// Flags 0 requests only the basic PackageInfo, which already carries versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e("ParamsUtils", "getVersionCode:" + e.toString());
			return 0;
		}
	}
}
