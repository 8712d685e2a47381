/*
 * After a channel's payment SDK finishes, sdkResult stores the result code and description
 * statically in PepperManageCenter and sends a PAY_NOTIFY request. The reply arrives at mHandler.
 * A Pepper_BaseInfoResponseVo reply is kept in loginResponse, and any other obj is kept as text in
 * fail_msg. The handler takes no action based on msg.what.
 */
package com.pelnono.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.XljPayParams;
import com.pelnono.sdk.base.callback.IPayment;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

public abstract class PaymentHttp implements IPayment {
	protected XljPayParams _request;
	protected Activity _activity;
	/**
	 * Static, so all subclasses share it; each sdkResult call replaces it.
	 */
	private static NetWork_RequestSDK payNotify_network;
	private Pepper_BaseInfoResponseVo loginResponse;
	private String fail_msg = "";
	
	protected void sdkResult(Activity activity, String sdkResult,
			String resultDesc) throws Exception {
		_activity = activity;
		PepperManageCenter.payResCode = sdkResult;
		PepperManageCenter.payResDesc = resultDesc;
		payNotify_network = new NetWork_RequestSDK();
		// Unlike the dialogs, this calls startWork on the caller's own thread.
		payNotify_network.startWork(activity, TRANSTYPE.PAY_NOTIFY, mHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Pepper_BaseInfoResponseVo) {
				loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
			} else {
				fail_msg = String.valueOf(msg.obj);
			}
			switch (msg.what) {
			default:
				break;
			}

		}
	};
	
}
