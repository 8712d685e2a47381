/*
 * Starts a UnionPay payment with UPPayAssistEx.startPay and acts on the plugin check code it
 * returns. If the plugin is missing or needs an upgrade, the loading dialog is dismissed and an
 * AlertDialog offers to install it. If the plugin is valid, only the loading dialog is dismissed.
 */
package com.pelnono.sdk.pay.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.pay.PaymentHttp;
import com.pelnono.sdk.pay.PepperPaymentDialog;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;
import com.unionpay.UPPayAssistEx;

public class Unionpayment extends PaymentHttp {

    private static final String TAG = "ppsdk";

    /**
     * 插件校验结果标志-插件有效
     */
    public static final int PLUGIN_VALID = 0;
    /**
     * 插件校验结果标志-插件未安装
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /**
     * 插件校验结果标志-插件需要升级
     */
    public static final int PLUGIN_NEED_UPGRADE = 2;


    @Override
    public void pay(Activity context, Pepper_BaseInfoResponseVo vo, Handler handler) {
        // A null vo or a null pay parameter does nothing at all: no payment starts, no dismiss
        // message is sent and isLoadingRunning keeps its value.
        if (vo!=null&&vo.getPayParam()!=null){
            int ret = UPPayAssistEx.startPay(context, null, null, vo.getPayParam(), "00");
            // Cleared for every return code, before the code is checked.
            PepperPaymentDialog.isLoadingRunning=false;
            MLog.d(TAG,"-->ret:"+ret);
            // 银联支付控件未安装或需要升级时，提示用户安装
            if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED){
                MessageHandler.sendMessages(handler, PepperPaymentDialog.DIALOG_DISMISS);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
                // The button labelled "确定" is registered as the negative button and is the one
                // that runs installUPPayPlugin. The "取消" positive button only dismisses the
                // dialog.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UPPayAssistEx.installUPPayPlugin(context);
                        dialog.dismiss();

                    }
                });

                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            } else if (ret == PLUGIN_VALID) {
                // DIALOG_DISMISS closes the loading dialog; any other return code sends nothing.
                MessageHandler.sendMessages(handler, PepperPaymentDialog.DIALOG_DISMISS);
            }
        }

    }

}
