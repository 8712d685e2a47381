/*
 * Dismisses the loading dialog and opens the Weixin payment page from the pay parameter in a
 * WebViewManager web view. Static fields then record that a payment is in progress and which
 * prepay id it uses.
 */
package com.pelnono.sdk.pay.weixin;

import android.app.Activity;
import android.os.Handler;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.pay.PaymentHttp;
import com.pelnono.sdk.pay.PepperPaymentDialog;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;
import com.zwxpay.android.h5_library.manager.WebViewManager;

public class Weixinpayment extends PaymentHttp {

	public static String prepay_id;
	public static boolean isPaying = false;

	@Override
	public void pay(Activity context, Pepper_BaseInfoResponseVo vo,
			Handler handler) {
		MessageHandler.sendMessages(handler, PepperPaymentDialog.DIALOG_DISMISS);
		new WebViewManager(context).showWebView(vo.getPayParam());
		PepperPaymentDialog.isLoadingRunning=false;
		isPaying = true;
		prepay_id = getPrepay_id(vo.getPayParam());
	}

	// 取支付地址中最后一个“=”之后的部分
	private String getPrepay_id(String url) {
		// For "a?prepay_id=abc" this gives "abc". With no "=", lastIndexOf returns -1, so the
		// whole string comes back.
		return url.substring(url.lastIndexOf("=") + 1);
	}

}
