/*
 * Shows PepperOldUserDialog and acts on the messages that reach this activity's handler.
 * OLDUSER_TO_PhoneLoginDialog swaps this screen for PepperPhoneLoginActivity.
 * LOGIN_CLOSE_DIALOG_CALLBACK reports a failure to the login callback unless
 * PepperManageCenter.isLogin is set. On both paths, and in destroy, the static dialog instance is
 * dismissed and nulled before the activity finishes.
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
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.login.PepperOldUserDialog;

public class PepperOldUserActivity extends BaseActivity {

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The dialog is dismissed before the phone login activity starts, so no old-user
                // dialog is left behind once this activity finishes.
                case MessageHandler.OLDUSER_TO_PhoneLoginDialog:
                    if (PepperOldUserDialog.mOldUserDialog != null) {
                        PepperOldUserDialog.mOldUserDialog.dismiss();
                        PepperOldUserDialog.mOldUserDialog = null;
                    }
                    Intent intent_Login = new Intent();
                    intent_Login.setClass(mActivity, PepperPhoneLoginActivity.class);
                    mActivity.startActivity(intent_Login);
                    mActivity.finish();
                    break;
                case MessageHandler.LOGIN_CLOSE_DIALOG_CALLBACK:
                    if (PepperOldUserDialog.mOldUserDialog != null) {
                        PepperOldUserDialog.mOldUserDialog.dismiss();
                        PepperOldUserDialog.mOldUserDialog = null;
                    }
                    // A failure is reported only while isLogin is false, so after that flag is
                    // set, closing the dialog sends no callback. A null callback skips the report.
                    if (PepperManageCenter.isLogin == false) {
                        if (PepperManageCenter.getInstance().mLoginCallback != null) {
                            PepperManageCenter.getInstance().mLoginCallback
                                    .onLoginFailed("登录失败");
                        }
                    }
                    mActivity.finish();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public View bindLayout(Activity mContext) {
        return null;
    }

    @Override
    public void initView() {
        // The dialog receives this activity's handler, which is where the message codes handled
        // above arrive.
        final PepperOldUserDialog loginDialog = new PepperOldUserDialog(mActivity, handler);
        loginDialog.showDialog(loginDialog);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (PepperOldUserDialog.mOldUserDialog != null) {
            PepperOldUserDialog.mOldUserDialog.dismiss();
            PepperOldUserDialog.mOldUserDialog = null;
        }
        mActivity.finish();
    }

    @Override
    public void initBeforeView() {
        // 去除window标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
