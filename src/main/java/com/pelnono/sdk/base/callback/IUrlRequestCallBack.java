package com.pelnono.sdk.base.callback;

import com.pelnono.sdk.base.utils.CallBackResult;

/** URL请求回调接口
 *
 */
public interface IUrlRequestCallBack {

	/**URL访问开始的时候回调
	 * @param result
	 */
	void urlRequestStart(CallBackResult result);

	/**URL访问完毕的时候回调
	 * @param result
	 */
	void urlRequestEnd(CallBackResult result);

	/**当出现异常的回调
	 * @param result
	 */
	void urlRequestException(CallBackResult result);



}
