package com.pelnono.sdk.base.callback;

import android.app.Activity;
import android.os.Handler;

import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

/** SDK支付接口
 *
 */
public interface IPayment {

	/**调用支付的功能
	 * @param activity
	 * @param vo
	 * @param handler
	 */
	void pay(Activity activity, Pepper_BaseInfoResponseVo vo,
			 Handler handler);

}
