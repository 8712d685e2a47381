/*
 * Shows PepperPhoneLoginDialog, giving it a handler for its messages and an OnLoginOutListener for
 * cancel. Message 1006 switches to PepperOldUserActivity. LOGIN_CLOSE_DIALOG_CALLBACK and the
 * cancel listener both report "登录失败" to the login callback if PepperManageCenter.isLogin is false,
 * then finish. The static mLoginDialog is dismissed and cleared by the handler cases and by
 * destroy.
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
import com.pelnono.sdk.login.PepperPhoneLoginDialog;

public class PepperPhoneLoginActivity extends BaseActivity {

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1006 is a raw code, not a MessageHandler constant. It opens the old-user screen,
                // the reverse of the switch PepperOldUserActivity makes to this activity.
                case 1006:
                    if (PepperPhoneLoginDialog.mLoginDialog != null) {
                        PepperPhoneLoginDialog.mLoginDialog.dismiss();
                        PepperPhoneLoginDialog.mLoginDialog = null;
                    }
                    Intent intent_Login = new Intent();
                    intent_Login.setClass(mActivity, PepperOldUserActivity.class);
                    mActivity.startActivity(intent_Login);
                    mActivity.finish();
                    break;
                case MessageHandler.LOGIN_CLOSE_DIALOG_CALLBACK:
                    if (PepperPhoneLoginDialog.mLoginDialog != null) {
                        PepperPhoneLoginDialog.mLoginDialog.dismiss();
                        PepperPhoneLoginDialog.mLoginDialog = null;
                    }
                    // A failure is reported only while isLogin is false, so once that flag is set,
                    // closing the dialog sends no callback.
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
        final PepperPhoneLoginDialog loginDialog = new PepperPhoneLoginDialog(mActivity, handler);
        loginDialog.showDialog(loginDialog);
        loginDialog.setOnLoginOutListener(new PepperPhoneLoginDialog.OnLoginOutListener() {

            @Override
            public void OnCancel() {
                // The cancel path repeats the failure check but leaves mLoginDialog set. destroy
                // is where that instance is dismissed and cleared.
                if (PepperManageCenter.isLogin == false) {
                    if (PepperManageCenter.getInstance().mLoginCallback != null) {
                        PepperManageCenter.getInstance().mLoginCallback
                                .onLoginFailed("登录失败");
                    }
                }
                // The qualified this is needed because a bare this here would refer to the
                // anonymous listener.
                PepperPhoneLoginActivity.this.finish();
            }

        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (PepperPhoneLoginDialog.mLoginDialog != null) {
            PepperPhoneLoginDialog.mLoginDialog.dismiss();
            PepperPhoneLoginDialog.mLoginDialog = null;
        }
        mActivity.finish();
    }

    @Override
    public void initBeforeView() {
        // 去除window标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
