/*
 * Reads and keeps device identifiers in one private SharedPreferences file named by
 * PepperConstants.PEPPER_SYS_FILE_NAME. It holds a random UUID kept after its first creation, the
 * comma-separated list of activated app ids, and the package's install time, which is compared
 * later to spot a reinstall. IMEI is cached in a static field for the whole process, while MAC is
 * read again on each call. Read failures are logged and replaced by constant defaults.
 */
package com.pelnono.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/** 设备标识：唯一UUID、IMEI、MAC，以及激活判断用的已激活游戏Id和安装时间
 *
 */
public class UniqueUtils {

	private static final String TAG = "UniqueUtils";

	/** 系统拒绝读取IMEI时使用的值 */
	private static final String DEFAULT_IMEI = "000000000000000";
	/** 系统拒绝读取MAC时使用的值（与系统隐藏MAC时返回的值相同） */
	private static final String DEFAULT_MAC = "02:00:00:00:00:00";

	/**
	 * All three keys live in the one file that getPreferences opens.
	 */
	private static final String KEY_UNIQUE_UUID = "pp_unique_uuid";
	private static final String KEY_GAME_IDS = "pp_unique_gameids";
	private static final String KEY_FIRST_INSTALL_TIME = "pp_first_install_time";

	/** getDeviceInfo读取到的IMEI */
	private static String imei = DEFAULT_IMEI;

	/** 读取设备信息（IMEI），须在getImei之前调用 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static void getDeviceInfo(Context context) {
		// Any exception is logged and leaves imei as it was, such as the SecurityException thrown
		// when the phone-state permission is missing.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if (!TextUtils.isEmpty(deviceId)) {
				imei = deviceId;
			}
		} catch (Exception e) {
			MLog.e(TAG, "getDeviceInfo:" + e.toString());
		}
	}

	/** 设备唯一标识：首次调用时生成并保存，之后一直返回保存的值 */
	public static synchronized String getUniqueUUID(Context context) {
		SharedPreferences sp = getPreferences(context);
		// An empty stored value counts as absent, so a new UUID is made.
		String uuid = sp.getString(KEY_UNIQUE_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			// randomUUID prints 36 characters including four dashes; removing them leaves 32 hex
			// digits.
			uuid = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, and the method is synchronized, so two first calls in
			// this process cannot each create and store a different UUID.
			sp.edit().putString(KEY_UNIQUE_UUID, uuid).commit();
		}
		return uuid;
	}

	public static String getImei() {
		return imei;
	}

	/** WiFi的MAC地址，系统拒绝时返回默认值 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getMacAddress(Context context) {
		String mac = null;
		try {
			// The application context is used for the WIFI_SERVICE lookup. A null service or
			// connection info throws here and is caught, which leaves mac null.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mac = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			MLog.e(TAG, "getMacAddress:" + e.toString());
		}
		// Null and empty both map to DEFAULT_MAC.
		return TextUtils.isEmpty(mac) ? DEFAULT_MAC : mac;
	}

	/** 本机已激活过的游戏Id（逗号分隔），没有时为空字符串 */
	public static String getUniqueGameIds(Context context, String appId) {
		String gameIds = getPreferences(context).getString(KEY_GAME_IDS, "");
		MLog.d(TAG, "appId=" + appId + ", gameIds=" + gameIds);
		return gameIds;
	}

	/** 把当前的PepperSDK_APPID加入已激活游戏Id */
	public static void saveUniqueGameIds(Context context) {
		String gameIds = getPreferences(context).getString(KEY_GAME_IDS, "");
		// contains tests the whole stored string, so when the app id already appears in it nothing
		// is written.
		if (gameIds.contains(PepperConstants.PepperSDK_APPID)) {
			return;
		}
		// Example with app id 10002: "" becomes "10002", and "10001" becomes "10001,10002".
		gameIds = TextUtils.isEmpty(gameIds) ? PepperConstants.PepperSDK_APPID
				: gameIds + "," + PepperConstants.PepperSDK_APPID;
		getPreferences(context).edit().putString(KEY_GAME_IDS, gameIds).commit();
	}

	/** 是否为新安装：没有保存过安装时间，或保存的与当前安装时间不同（重新安装过） */
	public static boolean checkIsFirstInstallTime(Context context) {
		SharedPreferences sp = getPreferences(context);
		// The key is checked first because getLong's default of 0 could equal the 0L that
		// getFirstInstallTime returns on failure, which would wrongly read as "not new". Example:
		// stored 1000 with a current 1000 gives false; a reinstall giving 2000 gives true.
		return !sp.contains(KEY_FIRST_INSTALL_TIME)
				|| sp.getLong(KEY_FIRST_INSTALL_TIME, 0L) != getFirstInstallTime(context);
	}

	/** 保存当前的安装时间 */
	public static void saveFirstInstallTime(Context context) {
		// After this, checkIsFirstInstallTime returns false until the install time changes.
		getPreferences(context).edit().putLong(KEY_FIRST_INSTALL_TIME, getFirstInstallTime(context)).commit();
	}

	private static long getFirstInstallTime(Context context) {
		try {
			// firstInstallTime is in milliseconds since the epoch. It changes when the app is
			// removed and installed again, not when it is updated.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, "getFirstInstallTime:" + e.toString());
			// 0L stands for an unknown time.
			return 0L;
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app's uid.
		return context.getSharedPreferences(PepperConstants.PEPPER_SYS_FILE_NAME, Context.MODE_PRIVATE);
	}
}
