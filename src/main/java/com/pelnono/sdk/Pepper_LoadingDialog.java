/*
 * Builds a progress dialog with no title that shows the given message, and that neither the back
 * button nor an outside touch can dismiss, so it stays until code closes it.
 */
package com.pelnono.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class Pepper_LoadingDialog extends ProgressDialog {

    public Pepper_LoadingDialog(Context context, String strMessage) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);//当触控旁边Dialog区域时，Dialog是否自动关闭（true自动关闭）。
        this.setMessage(strMessage);
        this.setCancelable(false);//点击“返回按钮”时Dialog是否自动关闭（false不自动关闭）。
    }
}
