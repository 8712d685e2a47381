package com.pelnono.sdk.base.callback;

/** 移出账号的回调接口
 *
 */
public interface OnRemoveListener {

	/**移出账号时回调
	 * @param pepper_id
	 */
	void remove(String pepper_id);

}
