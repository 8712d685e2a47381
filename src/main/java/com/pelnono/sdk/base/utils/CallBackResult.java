/*
 * Holds one request's URL, sent parameters, response text and parsed object for callbacks.
 */
package com.pelnono.sdk.base.utils;

/** URL请求的回调构造
 *
 */
public class CallBackResult {

	public int tag;  // 0-开始，-1-出现错误
	public String url;
	public String param;
	public String backString;
	public Object obj;

}
