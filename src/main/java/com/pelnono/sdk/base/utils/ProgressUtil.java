/*
 * Keeps one loading dialog on screen at a time through static state. showDialog creates and shows
 * a new dialog only when the flag is clear, and closeLoadingDialog dismisses it and clears the
 * flag.
 */
package com.pelnono.sdk.base.utils;

import android.content.Context;

import com.pelnono.sdk.Pepper_LoadingDialog;

/** 加载 - 一个自定义的Dialog的显示与隐藏的工具类
 *
 */
public class ProgressUtil {

    private static Pepper_LoadingDialog loadingDialog;
    private static boolean isShowDialog = false;

    /**
     * 关闭ProgressDialog
     */
    public static void closeLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            isShowDialog = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ProgressDialog内容并显示
     *
     * @param msg
     */
    public static void showDialog(Context context, String msg) {
        // A second call while a dialog is shown is ignored, so its message is not displayed.
        if (!isShowDialog) {
            isShowDialog = true;
            loadingDialog = new Pepper_LoadingDialog(context, msg);
            loadingDialog.show();
        }
    }
}
