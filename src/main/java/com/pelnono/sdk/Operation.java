package com.pelnono.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * 操作类（封装intent、activity）
 * 
 */
public class Operation {

	/**
	 * The context must be an Activity, so startActivity needs no new-task flag.
	 */
	public Operation(Activity mContext) {
		this.mContext = mContext;
	}

	/**
	 * One Intent is reused, so extras from earlier addParameter calls carry into every later
	 * forward.
	 */
	private Intent mIntent = new Intent();
	private Activity mContext = null;

	/**
	 * 跳转到指定Activity
	 * 
	 * @param des
	 */
	public void forward(Class<? extends Activity> des) {
		// setClass only swaps the target, and earlier extras remain.
		mIntent.setClass(mContext, des);
		mContext.startActivity(mIntent);
	}

	/**
	 * 传递类似Map结构的参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, Bundle value) {
		mIntent.putExtra(key, value);
	}

	/**
	 * 传递类似对象的参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, Serializable value) {
		mIntent.putExtra(key, value);
	}

	/**
	 * 传递基本字符串参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, String value) {
		// A String argument picks this overload over the Serializable one, because it is more
		// specific.
		mIntent.putExtra(key, value);
	}


}
