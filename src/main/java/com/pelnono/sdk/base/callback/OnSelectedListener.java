package com.pelnono.sdk.base.callback;

/** 选择切换账号的回调接口
 *
 */
public interface OnSelectedListener {

	/**选择某个账号之后回调的监听
	 * @param pepper_id 选择的账号userid
	 */
	void onSelected(String pepper_id);
}
