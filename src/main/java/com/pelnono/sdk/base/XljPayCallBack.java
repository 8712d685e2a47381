package com.pelnono.sdk.base;

/**
 * Passed to startPay; the result arrives as a code plus display message.
 */
public abstract class XljPayCallBack implements ICallback{


	/**
	 * 支付结果回调
	 * @param code 支付返回码
	 * @param msg 显示消息
	 */
	public abstract void onPayCallback(int code, String msg);
	
}
