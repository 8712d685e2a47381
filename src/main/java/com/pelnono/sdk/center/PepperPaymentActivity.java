/*
 * Runs one payment: initView shows PepperPaymentDialog with PepperManageCenter.mPayParsms and
 * mHandler. A result comes back one of three ways: a WeChat order query in resume, an activity
 * result carrying "pay_result", or a close message. Each path calls exit, which turns a 0/1/2 code
 * into success, failure or cancel, stores it in PepperManageCenter's static fields and calls the
 * pay callback. When asked, exit also starts a PAY_NOTIFY request, and that request's success or
 * failure message finishes the activity.
 */
package com.pelnono.sdk.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.pelnono.sdk.BaseActivity;
import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.XljPayCallBack;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.pay.PepperPaymentDialog;
import com.pelnono.sdk.pay.alipay.PaymentResult;
import com.pelnono.sdk.pay.weixin.Weixinpayment;
import com.zwxpay.android.h5_library.manager.CheckOderManager;

public class PepperPaymentActivity extends BaseActivity {

    protected final String TAG = "PepperPaymentActivity";

    private static NetWork_RequestSDK payNotify_network;

    /**
     * Written by the order-query listener and read when the WEIXIN_RESULT_CODE message reaches
     * mHandler.
     */
    private String trade_state;
    private PaymentResult paymentResult;
    private static PepperPaymentDialog paymentDialog;

    @Override
    public View bindLayout(Activity mContext) {
        return null;
    }

    @Override
    public void initView() {
        paymentDialog = new PepperPaymentDialog(this, PepperManageCenter.mPayParsms, mHandler);
        paymentDialog.showDialog(paymentDialog);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void resume() {
        PepperPaymentDialog.overNet = 0L;
//        为true说明开始调用了微信支付
        if (Weixinpayment.isPaying) {
//            查单，查看订单状态
            new CheckOderManager().checkState(mActivity, Weixinpayment.prepay_id,
                    new CheckOderManager.QueryPayListener() {
                        // The listener only stores the state and posts a message, so exit runs
                        // inside handleMessage. Clearing isPaying stops the next resume from
                        // querying the same order again.
                        public void getPayState(String tradeState) {
                            trade_state = tradeState;
                            // 停止查单
                            Weixinpayment.isPaying = false;
                            // 发送查单完成消息
                            MessageHandler.sendMessages(mHandler, MessageHandler.WEIXIN_RESULT_CODE);
                        }
                    });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.WEIXIN_RESULT_CODE:
                    // The query state maps to an exit code: "SUCCESS" gives 0 and "NOTPAY" gives
                    // 2. "PAYERROR" or any other state, including null, gives 1. Each of these
                    // also sends the server notification.
                    if ("SUCCESS".equalsIgnoreCase(trade_state)) {// 支付成功
                        exit(0, true);
                    } else if ("NOTPAY".equalsIgnoreCase(trade_state)) {// 用户取消支付
                        exit(2, true);
                    } else if ("PAYERROR".equalsIgnoreCase(trade_state)) {// 支付失败
                        exit(1, true);
                    } else {
                        exit(1, true);
                    }
                    MLog.d(TAG, "--->trade_state:" + trade_state);
                    mActivity.finish();
                    break;
                // arg1 is used directly as the exit code, and this path does not notify the
                // server.
                case MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG:
                    exit(msg.arg1, false);
                    mActivity.finish();
                    break;
                // These are the replies to the PAY_NOTIFY request started in exit. Either outcome
                // only finishes the activity.
                case MessageHandler.PAY_NOTIFY_RESULT_SUCCESS:
                case MessageHandler.PAY_NOTIFY_RESULT_FAIL:

                    mActivity.finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void destroy() {
        if (PepperPaymentDialog.mPaymentDialog != null) {
            PepperPaymentDialog.mPaymentDialog.dismiss();
            PepperPaymentDialog.mPaymentDialog = null;
        }
        paymentDialog = null;
        mActivity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // The result string maps like the query state: "success" gives 0, "fail" 1, "cancel" 2,
        // and anything else 1. A null intent returns early, so nothing is reported.
        String pay_result_str = data.getExtras().getString("pay_result");
        if (pay_result_str.equalsIgnoreCase("success")) { // 支付成功通知服务器
            exit(0, true);
        } else if (pay_result_str.equalsIgnoreCase("fail")) { // 支付失败的情况下
            exit(1, true);
        } else if (pay_result_str.equalsIgnoreCase("cancel")) { // 用户取消支付的情况下
            exit(2, true);
        } else {
            exit(1, true);
        }
    }

    /**
     * A resultCode outside 0..2 matches no case. paymentResult is then left as newly built, and
     * the static PepperManageCenter fields keep their earlier values.
     */
    private void exit(int resultCode, boolean isSendService) {
        paymentResult = new PaymentResult();
        switch (resultCode) {
            case 0:
                paymentResult.payResCode = 0;
                paymentResult.payResDesc = "支付成功";

                PepperManageCenter.payResCode = "SUCCESS";
                PepperManageCenter.payResDesc = "支付成功";

                break;
            case 1:
                paymentResult.payResCode = 1;
                paymentResult.payResDesc = "支付失败";

                PepperManageCenter.payResCode = "FAILURE";
                PepperManageCenter.payResDesc = "支付失败";

                break;
            case 2:
                paymentResult.payResCode = 2;
                paymentResult.payResDesc = "用户取消了支付";

                PepperManageCenter.payResCode = "CANCEL";
                PepperManageCenter.payResDesc = "用户取消了支付";
                break;

            default:
                break;
        }
        // The callback gets the numeric code and its description. The static fields keep a
        // separate text form such as "SUCCESS".
        XljPayCallBack payCallback = PepperManageCenter.getInstance().getPayCallBack();
        if (payCallback != null) {
            payCallback.onPayCallback(paymentResult.payResCode,paymentResult.payResDesc);
        }

        // The dialog is only dismissed here. Its static reference stays set until destroy clears
        // it.
        if (PepperPaymentDialog.mPaymentDialog != null) {
            PepperPaymentDialog.mPaymentDialog.dismiss();
        }
        // The request reports back through mHandler, where either PAY_NOTIFY result finishes the
        // activity.
        if (isSendService) {
            payNotify_network = new NetWork_RequestSDK();
            payNotify_network.startWork(mActivity, TRANSTYPE.PAY_NOTIFY, mHandler);
        }
    }

    @Override
    public void initBeforeView() {
        // 去除window标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
