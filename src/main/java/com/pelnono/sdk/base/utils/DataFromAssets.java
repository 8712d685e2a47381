/*
 * Reads SDK settings through PepperTools.getConfig when built and keeps them for later reads. The
 * plain setters overwrite the cached values directly. The expand-parameter setters instead take a
 * config key and store the value looked up under it.
 */
package com.pelnono.sdk.base.utils;

import android.app.Activity;

public class DataFromAssets {

	private Activity mActivity;

	/**
	 * Boxed Boolean that is set by the constructor through Boolean.valueOf, which never returns
	 * null, so ismIsLandscape returns null only after setmIsLandscape(null).
	 */
	private Boolean mIsLandscape; //是否是横屏, 默认是竖屏
	private String exchangeRate = ""; //元宝兑换率，充值X元 ->换取多少个游戏货币
	private String productName = ""; // 游戏货币 元宝

	private String notifyUri = ""; //游戏服支付成功后通知地址
	private String callBackUrl = ""; //登录成功后的回调地址

	private String mExpandParam1 = ""; //扩展参数1
	private String mExpandParam2 = ""; //扩展参数2
	private String mExpandParam3 = ""; //扩展参数3
	private String mExpandParam4 = ""; //扩展参数4
	private String mExpandParam5 = ""; //扩展参数5

	public String getmExpandParam1() {
		return mExpandParam1;
	}

	/**
	 * Takes a config key, not the value: the stored value is what getConfig returns for that key
	 * in mActivity; key+"" turns a null key into the text "null".
	 */
	public void setmExpandParam1(String key) {
		this.mExpandParam1 = PepperTools.getConfig(mActivity,key+"");
	}

	public String getmExpandParam2() {
		return mExpandParam2;
	}

	public void setmExpandParam2(String key) {
		this.mExpandParam2 = PepperTools.getConfig(mActivity,key+"");
	}

	public String getmExpandParam3() {
		return mExpandParam3;
	}

	public void setmExpandParam3(String key) {
		this.mExpandParam3 = PepperTools.getConfig(mActivity,key+"");
	}

	public String getmExpandParam4() {
		return mExpandParam4;
	}

	public void setmExpandParam4(String key) {
		this.mExpandParam4 = PepperTools.getConfig(mActivity,key+"");
	}

	public String getmExpandParam5() {
		return mExpandParam5;
	}

	public void setmExpandParam5(String key) {
		this.mExpandParam5 = PepperTools.getConfig(mActivity,key+"");
	}

	public DataFromAssets(Activity mContext) {

		this.mActivity = mContext;
		initData(mContext);
	}


	public void initData(Activity mContext) {

		// initData may be called again with a new Activity; it refreshes the five fixed values but
		// leaves the expand parameters as they were.
		this.mActivity = mContext;

		// Boolean.valueOf(String) yields TRUE only for "true" in any letter case, so a missing or
		// other value leaves the screen marked as portrait.
		mIsLandscape = Boolean.valueOf(PepperTools.getConfig(mContext,"isLandScape"));
		exchangeRate = PepperTools.getConfig(mContext,"exchangeRate");
		productName = PepperTools.getConfig(mContext,"productName");
		notifyUri = PepperTools.getConfig(mContext,"notifyUri");
		callBackUrl = PepperTools.getConfig(mContext,"callBackUrl");
	}


	public Boolean ismIsLandscape() {
		return mIsLandscape;
	}

	public void setmIsLandscape(Boolean mIsLandscape) {
		this.mIsLandscape = mIsLandscape;
	}

	public String getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(String exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	@Override
	public String toString() {
		return "DataFromAssets [mIsLandscape=" + mIsLandscape + ", exchangeRate=" + exchangeRate + ", productName="
				+ productName + ", notifyUri=" + notifyUri + ", callBackUrl=" + callBackUrl + ", mExpandParam1="
				+ mExpandParam1 + ", mExpandParam2=" + mExpandParam2 + ", mExpandParam3=" + mExpandParam3
				+ ", mExpandParam4=" + mExpandParam4 + ", mExpandParam5=" + mExpandParam5 + "]";
	}


}
