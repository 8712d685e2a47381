/*
 * Runs an Alipay payment and turns Alipay's result string into a result code of 0, 1 or 2. pay
 * first closes the loading dialog and stores the activity and the caller's handler. It then calls
 * PayTask.pay on a new thread, because that call blocks until the Alipay flow ends. The thread
 * posts the raw result to mHandler, which uses the looper of the thread that created this object,
 * so parsing and sdkResult reporting happen there. For SDK_PAY_FLAG messages, mHandler ends by
 * sending PAYMENT_SDK_RESULT_CLOSE_DIALOG to the caller's handler with the code as arg1.
 */
package com.pelnono.sdk.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.pay.PaymentHttp;
import com.pelnono.sdk.pay.PepperPaymentDialog;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

public class AliPayment extends PaymentHttp {

	/**
	 * Caller's handler, set in pay before the payment thread starts. Every outcome's close-dialog
	 * message is sent to it.
	 */
	private Handler callHandler;
	private String payInfo;

	private static final int SDK_PAY_FLAG = 1;

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strRet = "";
			try {

				// The raw result is kept here so that, if PayResult parsing throws, the inner
				// catch can still put it into respDesc.
				strRet = (String) msg.obj;
				switch (msg.what) {
					case SDK_PAY_FLAG: {

						try {
							PayResult payResult = new PayResult((String) msg.obj);
							// 同步返回需要验证的信息
							String tradeStatus = payResult.getResultStatus();
							PaymentResult paymentResult = new PaymentResult();

							// respCode keeps Alipay's raw status, while payResCode is the 0/1/2
							// value that is actually sent to callHandler.
							paymentResult.respCode = tradeStatus;

							// 判断resultStatus 为“9000”则代表支付成功，“6001”代表用户取消支付
							if (TextUtils.equals(tradeStatus, "9000")) {
								paymentResult.payResCode = 0;
								paymentResult.payResDesc = "支付成功";
								paymentResult.respDesc = "支付成功";
								sdkResult(_activity, "SUCCESS", tradeStatus);
							} else if (TextUtils.equals(tradeStatus, "6001")) {
								paymentResult.payResCode = 2;
								paymentResult.payResDesc = "用户取消支付";
								paymentResult.respDesc = "用户取消支付";
								sdkResult(_activity, "CANCEL",tradeStatus);
							}else {
								paymentResult.payResCode = 1;
								paymentResult.payResDesc = "支付失败";
								paymentResult.respDesc = "支付失败";
								sdkResult(_activity, "FAILURE", tradeStatus);
							}

							MessageHandler.sendMessagesArg1(callHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, paymentResult.payResCode);

						} catch (Exception e) {
							e.printStackTrace();
							PaymentResult paymentResult = new PaymentResult();
							paymentResult.payResCode = 1;
							paymentResult.payResDesc = "支付失败";
							paymentResult.respDesc = strRet + "";
							MessageHandler.sendMessagesArg1(callHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, paymentResult.payResCode);
						}
						break;
					}
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				PaymentResult paymentResult = new PaymentResult();
				paymentResult.payResCode = 1;
				paymentResult.payResDesc = "支付失败";
				paymentResult.respDesc = e.getMessage() + "";
				MessageHandler.sendMessagesArg1(callHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, paymentResult.payResCode);
			}

		}

	};

	@Override
	public void pay(Activity context, Pepper_BaseInfoResponseVo vo, Handler handler) {

		// DIALOG_DISMISS goes out before the payment thread starts.
		MessageHandler.sendMessages(handler, PepperPaymentDialog.DIALOG_DISMISS);
		_activity = context;
		this.callHandler = handler;
		try {
			// payInfo is held in a field so the runnable can read it. If anything here throws, for
			// example a null vo, no thread starts and code 1 is sent at once.
			payInfo = vo.getPayParam();
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(_activity);
					String result = alipay.pay(payInfo, true);
					// The loading flag is cleared from the worker thread as soon as PayTask
					// returns, before the result reaches mHandler.
					PepperPaymentDialog.isLoadingRunning = false;

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					// Posting to mHandler moves the handling of the result off the worker thread.
					mHandler.sendMessage(msg);
				}
			};
			// 在子线程中调用支付接口
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageHandler.sendMessagesArg1(callHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, 1);
		}
	}

}
