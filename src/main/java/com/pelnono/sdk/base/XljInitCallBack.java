package com.pelnono.sdk.base;

/**
 * Receives the outcome of initPepperSdk as a code and message.
 */
public abstract class XljInitCallBack implements ICallback{

	/**
	 * SDK初始化回调
	 * @param code
	 * @param msg
	 */
    public abstract void onResult(int code, String msg);

}
