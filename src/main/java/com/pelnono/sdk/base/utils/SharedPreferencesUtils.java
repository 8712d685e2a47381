package com.pelnono.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 采用SharedPreferences是一种轻量级的数据存储方式，
 */
public class SharedPreferencesUtils {

	public static String fileName = "pp_sysfile";

	/*
	 * 获取存储文件
	 */
	@SuppressLint("WorldReadableFiles")
	public static String getValueByKey(Context cxt,String key) {
		SharedPreferences settings = cxt.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	

	/**
	 * 读取String类型数据，不存在返回空字符串。
	 * 
	 * @param key
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
    public static String getStringByKey(Context context, String key)
	{
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * 读取Long类型数据，不存在返回0。
	 * 
	 * @param key
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
    public static Long getLongByKey(Context context, String key)
	{
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return settings.getLong(key, 0L);
	}
	/**
	 * 获取数据  
	 * @param cxt Activity 上下文
	 * @param filename SharedPreferences 读取的文件
	 * @param key SharedPreferences 文件中的key
	 */
	@SuppressLint("WorldReadableFiles")
	public static String getValueByKey(Context cxt,String filename,String key) {
		SharedPreferences settings = cxt.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	/**
	 * 获取数据
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param defaults
	 *            为空时提供的默认值
	 */
	@SuppressLint("WorldReadableFiles")
	public static Boolean getValueByKey(Context cxt, String key,
                                        Boolean defaults) {
		SharedPreferences settings = cxt.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaults);
	}

	/**
	 * 获取数据
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param filename
	 *            SharedPreferences 读取的文件
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param defaults
	 *            为空时提供的默认值
	 */
	@SuppressLint("WorldReadableFiles")
	public static String getValueByKey(Context cxt, String filename,
                                       String key, String defaults) {
		SharedPreferences settings = cxt.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		return settings.getString(key, defaults);
	}


	/**
	 * 存入数据 Boolean
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param value
	 *            boolean 类型
	 */
	public static void setValueByKey(Context cxt, String key, Boolean value) {
		SharedPreferences settings = cxt.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		settings.edit()
				.putBoolean(key, value)
				.commit();
	}

	/**
	 * 存入数据
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param value
	 *            数据
	 */
	public static void setValueByKey(Context cxt, String key, String value) {
		if (TextUtils.isEmpty(value))
			return;
		SharedPreferences settings = cxt.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	/**
	 * 存入数据
	 *
	 * @param cxt
	 *            Activity 上下文
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param value
	 *            数据
	 */
	public static void setValueByKey(Context cxt, String key, Long value) {
		if (value==null)
			return;
		SharedPreferences settings = cxt.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		settings.edit().putLong(key, value).commit();
	}
	
	/**
	 * 清除指定KEY的值
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param key
	 *            SharedPreferences 文件中的key
	 */
	public static void cleanValueByKey(Context cxt, String key) {
		SharedPreferences settings = cxt.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		settings.edit().putString(key, "").commit();
	}

	/**
	 * 存入数据
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param filename
	 *            SharedPreferences 操作的文件
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param value
	 *            数据
	 */
	public static void setValueByKey(Context cxt, String filename, String key,
                                     String value) {
		if (TextUtils.isEmpty(value))
			return;
		SharedPreferences settings = cxt.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	/**
	 * 存入数据
	 * 
	 * @param cxt
	 *            Activity 上下文
	 * @param filename
	 *            SharedPreferences 操作的文件
	 * @param key
	 *            SharedPreferences 文件中的key
	 * @param value
	 *            数据
	 */
	public static void setValueByKey(Context cxt, String filename, String key,
                                     Boolean value) {
		SharedPreferences settings = cxt.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		settings.edit()
				.putBoolean(key, value)
				.commit();
	}
}
