package com.pelnono.sdk.base.callback;

/** 取消事件的监听
 *
 */
public interface CancelListener {

	/**取消*/
	void onCancel();

}
