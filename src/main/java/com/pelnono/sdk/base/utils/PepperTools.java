/*
 * Static helpers for the SDK screens. They read the app id and key from application meta-data and
 * settings from an assets JSON file. They keep the saved account list both in SharedPreferences
 * and in USER_FILE, validate user input, build tip texts, and open other apps or URLs. Each
 * validator shows a toast for the first rule that fails and returns false, so callers only need to
 * stop on false. The account list is a JSON array: saveUserInfoByJson merges accounts into it, and
 * saveLocalityAccount writes it to both stores.
 */
package com.pelnono.sdk.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import com.pelnono.sdk.base.XljPayParams;
import com.pelnono.sdk.vo.MetaDataType;
import com.pelnono.sdk.vo.PayType;
import com.pelnono.sdk.vo.PwdType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** SDK工具：meta-data与配置读取、本地账号存取、输入校验、应用跳转
 *
 */
public class PepperTools {

	private static final String TAG = "PepperTools";

	/** SD卡上保存账号信息的文件，与SharedPreferences中的内容相同 */
	private static final File USER_FILE = new File(PepperConstants.CONFIG_USER_TEMP_PATH, PepperConstants.PEPPER_USER_KEY);

	/** 用户名输入：只接受字母和数字 */
	public static final KeyListener ABCListener = new NumberKeyListener() {

		// NumberKeyListener drops any typed character outside this array, so spaces, symbols and
		// non-ASCII letters never reach the field.
		private final char[] accepted = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

		@Override
		protected char[] getAcceptedChars() {
			return accepted;
		}

		@Override
		public int getInputType() {
			// TYPE_CLASS_TEXT keeps a full text keyboard; the accepted characters, not the
			// keyboard, limit the input.
			return InputType.TYPE_CLASS_TEXT;
		}
	};

	/***********************************meta-data与配置***********************************/

	/** manifest中application的meta-data：PepperSdk_Appid，未配置时为空字符串 */
	public static String getPepperAppid(Context context) {
		return getMetaData(context, MetaDataType.APPID_DATA);
	}

	/** manifest中application的meta-data：PepperSdk_Appkey，未配置时为空字符串 */
	public static String getPepperAppkey(Context context) {
		return getMetaData(context, MetaDataType.APPKEY_DATA);
	}

	/**
	 * type picks the meta-data key through MetaDataType.getMetaDataType, so both public getters
	 * share this one lookup.
	 */
	private static String getMetaData(Context context, int type) {
		Object value = null;
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				// The value is read as an Object because a numeric meta-data value such as 10001
				// comes back as an Integer; String.valueOf turns it into "10001".
				value = metaData.get(MetaDataType.getMetaDataType(type));
			}
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, "getMetaData:" + e.toString());
		}
		// A missing bundle, a missing key and an unknown package all end as an empty string.
		return value == null ? "" : String.valueOf(value);
	}

	/** meta-data的值不能为空，type为MetaDataType中的常量 */
	public static boolean checkMetadataValue(Context context, String value, int type) {
		// TextUtils.isEmpty treats null and "" alike, matching the empty string that getMetaData
		// returns for anything missing.
		if (TextUtils.isEmpty(value)) {
			ToastUtils.show(context, "请在AndroidManifest.xml中配置meta-data：" + MetaDataType.getMetaDataType(type));
			return false;
		}
		return true;
	}

	/** assets中配置文件(PepperConstants.Pepper_CONFIG_FILENAME)里key对应的值，没有时为空字符串 */
	public static String getConfig(Context context, String key) {
		try {
			// The config file is read and parsed on every call. An unreadable file gives "", and
			// parsing "" throws JSONException, so every key then yields "".
			return new JSONObject(getTXTFromAssets(context, PepperConstants.Pepper_CONFIG_FILENAME)).optString(key, "");
		} catch (JSONException e) {
			MLog.e(TAG, "getConfig:" + e.toString());
			return "";
		}
	}

	/** 读取assets中的文本文件(UTF-8)，读取失败时为空字符串 */
	public static String getTXTFromAssets(Context context, String fileName) {
		try {
			// readText closes the asset stream even when reading fails.
			return readText(context.getAssets().open(fileName));
		} catch (IOException e) {
			MLog.e(TAG, "getTXTFromAssets:" + e.toString());
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/***********************************本地账号***********************************/

	/** 本地（SharedPreferences或SD卡）是否保存有账号 */
	public static boolean checkOldUserExist(Context context) {
		// Either store alone is enough, so an account counts even when only the file holds it.
		return !TextUtils.isEmpty(getLocalityAccount(context)) || !TextUtils.isEmpty(readUserinfoFromSDCard(context));
	}

	/** SharedPreferences中保存的账号JSON数组，没有时为空字符串 */
	public static String getLocalityAccount(Context context) {
		return context.getSharedPreferences(PepperConstants.PEPPER_SYS_FILE_NAME, Context.MODE_PRIVATE)
				.getString(PepperConstants.PEPPER_USER_KEY, "");
	}

	/** 保存账号JSON数组到SharedPreferences，同时写入SD卡 */
	public static void saveLocalityAccount(Context context, String msg) {
		// commit writes synchronously before the file is written. A failed file write is only
		// logged and leaves the two stores holding different text.
		context.getSharedPreferences(PepperConstants.PEPPER_SYS_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(PepperConstants.PEPPER_USER_KEY, msg).commit();
		try {
			// The result of mkdirs is ignored; if the folder cannot be created, the
			// FileOutputStream below throws and the error is logged.
			USER_FILE.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(USER_FILE);
			try {
				out.write(msg.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			MLog.e(TAG, "saveLocalityAccount:" + e.toString());
		}
	}

	/** 清除本地账号：以value（空字符串）覆盖SharedPreferences和SD卡中保存的账号 */
	public static void cleanLocalityAccount(Context context, String value) {
		// Clearing is an ordinary save: the file is overwritten with value, not deleted, so
		// readUserinfoFromSDCard then returns value.
		saveLocalityAccount(context, value);
	}

	/** 读取SD卡中保存的账号JSON数组，没有或读取失败时为空字符串 */
	public static String readUserinfoFromSDCard(Context context) {
		// A missing file is the normal empty case and is not logged.
		if (!USER_FILE.exists()) {
			return "";
		}
		try {
			return readText(new FileInputStream(USER_FILE));
		} catch (IOException e) {
			MLog.e(TAG, "readUserinfoFromSDCard:" + e.toString());
			return "";
		}
	}

	/** 把一个账号合并进账号JSON数组：uid相同的一项被替换，否则追加到末尾。
	 * 合并的账号state为true（当前登录）时，其余账号的state置为false。
	 * @return 合并后的JSON数组；解析失败时原样返回arrayJson
	 */
	public static String saveUserInfoByJson(String arrayJson, String accountJson) {
		try {
			// Empty input starts a new array, so the first saved account lands at index 0.
			JSONArray array = TextUtils.isEmpty(arrayJson) ? new JSONArray() : new JSONArray(arrayJson);
			JSONObject account = new JSONObject(accountJson);
			boolean isCurrent = account.optBoolean("state");
			// Starting past the end means the account is appended when no uid matches.
			int index = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Example: merging {uid:b,state:true} into [{uid:a,state:true},{uid:b}] sets a's
				// state to false and then replaces index 1. With duplicate uids, only the last
				// match is replaced.
				if (item.optString("uid").equals(account.optString("uid"))) {
					index = i;
				} else if (isCurrent) {
					item.put("state", false);
				}
			}
			// put at length() appends; put at an existing index overwrites that entry.
			array.put(index, account);
			return array.toString();
		} catch (JSONException e) {
			MLog.e(TAG, "saveUserInfoByJson:" + e.toString());
			// Invalid array or account text leaves arrayJson unchanged.
			return arrayJson;
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are collected first and decoded once, so a multibyte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/***********************************输入校验：失败时Toast提示并返回false***********************************/

	/** 手机号：1开头的11位数字 */
	public static boolean validatePhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(context, "请输入手机号");
			return false;
		}
		// matches requires the whole string to fit: "13812345678" passes, while "+8613812345678"
		// or a number containing spaces fails.
		if (!phone.matches("1\\d{10}")) {
			ToastUtils.show(context, "请输入正确的11位手机号");
			return false;
		}
		return true;
	}

	/** 密码：6-16位字母或数字，type为PwdType中的常量，用于提示 */
	public static boolean validatePwd(Context context, String pwd, int type) {
		if (TextUtils.isEmpty(pwd)) {
			ToastUtils.show(context, "请输入" + PwdType.getPwdType(type));
			return false;
		}
		// "abc123" passes, while "abc12" (5 characters) and "abc 123" fail.
		if (!pwd.matches("[A-Za-z0-9]{6,16}")) {
			ToastUtils.show(context, PwdType.getPwdType(type) + "须为6-16位字母或数字");
			return false;
		}
		return true;
	}

	/** 两次输入的密码须一致 */
	public static boolean comparePwd(Context context, String pwd1, int type1, String pwd2, int type2) {
		// pwd1 must not be null. The comparison is exact, so a difference in letter case counts as
		// a mismatch.
		if (!pwd1.equals(pwd2)) {
			ToastUtils.show(context, PwdType.getPwdType(type1) + "与" + PwdType.getPwdType(type2) + "不一致");
			return false;
		}
		return true;
	}

	/** 验证码：6位数字 */
	public static boolean validateVerificationCode(Context context, String code) {
		if (TextUtils.isEmpty(code)) {
			ToastUtils.show(context, "请输入验证码");
			return false;
		}
		if (!code.matches("\\d{6}")) {
			ToastUtils.show(context, "请输入6位数字验证码");
			return false;
		}
		return true;
	}

	/** 用户名：字母开头的6-16位字母或数字 */
	public static boolean validateAccount(Context context, String account) {
		if (TextUtils.isEmpty(account)) {
			ToastUtils.show(context, "请输入用户名");
			return false;
		}
		// A leading letter plus 5 to 15 more characters gives 6 to 16 in all: "a12345" passes,
		// "1abcde" fails.
		if (!account.matches("[A-Za-z][A-Za-z0-9]{5,15}")) {
			ToastUtils.show(context, "用户名须为字母开头的6-16位字母或数字");
			return false;
		}
		return true;
	}

	/** 支付参数：金额大于0，游戏订单号、商品名称、商品描述、订单签名不能为空 */
	public static boolean validatePayParsms(Context context, XljPayParams params) {
		// The amount is checked first and then the strings in order. && stops at the first
		// failure, so only one toast shows.
		if (params.getAmount() <= 0) {
			ToastUtils.show(context, PayType.getPayType(PayType.AMOUNT) + "须大于0");
			return false;
		}
		return checkPayParam(context, params.getCpOrderId(), PayType.CPORDER_ID)
				&& checkPayParam(context, params.getGoodsName(), PayType.GOODS_NAME)
				&& checkPayParam(context, params.getGoodsDesc(), PayType.GOODS_DESC)
				&& checkPayParam(context, params.getSign(), PayType.SIGN);
	}

	private static boolean checkPayParam(Context context, String value, int type) {
		if (TextUtils.isEmpty(value)) {
			ToastUtils.show(context, PayType.getPayType(type) + "不能为空");
			return false;
		}
		return true;
	}

	/** 是否已绑定手机号 */
	public static boolean checkBindPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(context, "请先绑定手机号");
			return false;
		}
		return true;
	}

	/** 是否全为数字（空字符串为false） */
	public static boolean is_number(String str) {
		// str must not be null; "0123" gives true and "12a" gives false.
		return str.matches("\\d+");
	}

	/***********************************提示文字***********************************/

	/** 已绑定手机号的提示，中间四位隐藏 */
	public static String showBindPhoneTips(String phone) {
		return "已绑定 " + hidePhone(phone);
	}

	/** 验证码发送的提示，中间四位隐藏 */
	public static String showPhoneMessageTips(String phone) {
		return "验证码短信已发送至 " + hidePhone(phone);
	}

	/** 13812345678 -> 138****5678，不是11位数字时原样返回 */
	private static String hidePhone(String phone) {
		// phone must not be null, and both tip methods inherit that requirement.
		return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
	}

	/***********************************应用跳转***********************************/

	/** 指定包名的应用是否已安装 */
	public static boolean checkAppIsInstalled(Context context, String packageName) {
		try {
			// Only whether the package exists matters; NameNotFoundException means it is not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 启动指定包名应用的入口Activity */
	public static void startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a missing app or one without a launcher
		// Activity, and then nothing starts.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/** 用浏览器打开网址 */
	public static void openUrl(Context context, String url) {
		// If no installed app handles the URL, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 清理加速的提示：提升的百分比在min/100%到max/100%之间随机，保留两位小数 */
	public static String createRandomPercent(int min, int max) {
		// nextInt(max - min + 1) covers min to max inclusive and throws when max < min. With min
		// 1000 and max 3000, a draw giving 1234 prints 12.34%.
		int value = min + new Random().nextInt(max - min + 1);
		return "清理完成，运行速度提升了" + String.format(Locale.US, "%.2f", value / 100.0) + "%";
	}
}
