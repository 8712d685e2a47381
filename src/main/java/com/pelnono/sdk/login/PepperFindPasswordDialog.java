/*
 * Shows a dialog that resets a forgotten password by phone: the player enters a number, gets an
 * SMS code, types the code and a new password twice, and on success is logged in with the new
 * details. The buttons start NetWork_RequestSDK work on new threads, TRANSTYPE.SEND_SMS and then
 * TRANSTYPE.FIND_PWD, and the results return as Messages to mHandler. Inputs are passed through
 * static fields of PepperManageCenter, which are set before each request thread starts. On success
 * the handler fills the shared online user from the response and the typed values, calls
 * onLoginWork, and dismisses both this dialog and any open old-user dialog.
 */
package com.pelnono.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.utils.Again_timerUtils;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.DensityUtil;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;
import com.pelnono.sdk.vo.PwdType;

public class PepperFindPasswordDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set to each new instance so the result handler and onBackPressed can reach it; nothing in
     * this class sets it back to null.
     */
    public static PepperFindPasswordDialog mfindpwdDialog = null;
    private Button btn_findpwd_finishRegister;
    private Button btn_login_findpwd_verificationcode;
    private NetWork_RequestSDK findpwd_network;
    /**
     * Receives every payload of mHandler that is not a response VO, so it holds either a server
     * error text or, during the resend countdown, the label for the code button.
     */
    private String fail_msg;
    private EditText et_login_findpwd_newpwd_input;
    private EditText et_login_findpwd_newpwd_makesrue_input;
    private EditText et_login_findpwd_username_set;
    private EditText et_login_findpwd_verificationcode;
    private OnOutListener onCancelListener;
    private TextView tv_login_findpwd_pwd_tips;
    private View view_Divider_findpwd002;
    private View view_Divider_findpwd003;
    /**
     * Countdown started after each successful SMS send; while it runs, the static
     * Again_timerUtils.isRunning flag makes the code button skip a new send.
     */
    private Again_timerUtils again_timer = null;
    @SuppressLint({"HandlerLeak"})
    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.GET_SMS_PATTERNCODE:
                    PepperFindPasswordDialog.this.et_login_findpwd_verificationcode.setText(String.valueOf(msg.obj));
                    return;
                default:
                    return;
            }
        }
    };
    private Pepper_BaseInfoResponseVo loginResponse = null;
    @SuppressLint({"HandlerLeak"})
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sorts the payload before the switch: a response VO replaces loginResponse, and
            // anything else becomes text in fail_msg for the toast and countdown cases.
            if (msg.obj instanceof Pepper_BaseInfoResponseVo) {
                PepperFindPasswordDialog.this.loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
            } else {
                PepperFindPasswordDialog.this.fail_msg = String.valueOf(msg.obj);
            }
            switch (msg.what) {
                // Saves the verify id on the online user and starts the countdown, which is given
                // this handler; the BTN_GETTIME cases below then update the code button.
                case MessageHandler.SEND_SMS_RESULT_SUCCESS:
                    PepperManageCenter.mOnlineUserVo.setVerifyId(PepperFindPasswordDialog.this.loginResponse.getVerifyId());
                    PepperFindPasswordDialog.this.again_timer = new Again_timerUtils(PepperFindPasswordDialog.this.mHandler);
                    PepperFindPasswordDialog.this.again_timer.execute(0);
                    return;
                case MessageHandler.SEND_SMS_RESULT_FAIL:
                    ToastUtils.show(PepperFindPasswordDialog.this.mBaseActivity, PepperFindPasswordDialog.this.fail_msg);
                    return;
                // Builds the logged-in user: uid and token come from the response, while user name
                // and phone both take temp_account, the number read from the field at submit time.
                case MessageHandler.FIND_PWD_RESULT_SUCCESS:
                    PepperFindPasswordDialog.this.loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
                    PepperManageCenter.mOnlineUserVo.setUid(PepperFindPasswordDialog.this.loginResponse.getUid());
                    PepperManageCenter.mOnlineUserVo.setUserName(PepperManageCenter.temp_account);
                    PepperManageCenter.mOnlineUserVo.setPhone(PepperManageCenter.temp_account);
                    try {
                        // Only the DES-encrypted form of the new password is kept; if encryption
                        // throws, the trace is printed and the remaining fields are still set.
                        PepperManageCenter.mOnlineUserVo.setPassword(DESUtil.getInstance().encrypt(PepperManageCenter.temp_newPassword));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PepperManageCenter.mOnlineUserVo.setAccountType(2);
                    PepperManageCenter.mOnlineUserVo.setToken(PepperFindPasswordDialog.this.loginResponse.getToken());
                    PepperManageCenter.mOnlineUserVo.setState(true);
                    // onLoginWork receives the user only after every field above, including
                    // account type 2 and state true, has been set.
                    PepperManageCenter.getInstance().onLoginWork(PepperFindPasswordDialog.this.mBaseActivity, PepperManageCenter.mOnlineUserVo);
                    // A login here also closes the old-user dialog if it is open, and then this
                    // dialog.
                    if (PepperOldUserDialog.mOldUserDialog != null) {
                        PepperOldUserDialog.mOldUserDialog.dismiss();
                    }
                    if (PepperFindPasswordDialog.mfindpwdDialog != null) {
                        PepperFindPasswordDialog.mfindpwdDialog.dismiss();
                        return;
                    }
                    return;
                case MessageHandler.FIND_PWD_RESULT_FAIL:
                    ToastUtils.show(PepperFindPasswordDialog.this.mBaseActivity, String.valueOf(msg.obj));
                    return;
                // Countdown tick: the button shows the message text, already copied into fail_msg
                // above, at 15 dp converted to pixels, because setTextSize is given
                // COMPLEX_UNIT_PX.
                case MessageHandler.BTN_GETTIME_REDUCE:
                    PepperFindPasswordDialog.this.btn_login_findpwd_verificationcode.setText(PepperFindPasswordDialog.this.fail_msg);
                    PepperFindPasswordDialog.this.btn_login_findpwd_verificationcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(PepperFindPasswordDialog.this.mBaseActivity, 15.0f));
                    return;
                // End of the countdown: only the text is replaced, so the size set by the ticks
                // stays.
                case MessageHandler.BTN_GETTIME_REDO:
                    PepperFindPasswordDialog.this.btn_login_findpwd_verificationcode.setText(PepperFindPasswordDialog.this.fail_msg);
                    return;
                default:
                    return;
            }
        }
    };

    public interface OnOutListener {
        void OnCancel();
    }

    /**
     * Takes no account handler: it registers itself in mfindpwdDialog, inflates the layout by
     * resource name and passes false as the last title-bar argument, all before initView, which
     * needs the inflated views.
     */
    public PepperFindPasswordDialog(Activity context) {
        super(context);
        this.mBaseActivity = context;
        mfindpwdDialog = this;
        setContentView(ResourceUtil.getLayoutId(context, "pp_login_dialog_password_find"));
        setAllCustome_Title_Layout(mfindpwdDialog, "找回密码", false);
        initView();
    }

    @Override
    public void initView() {
        this.tv_login_findpwd_pwd_tips = (TextView) findViewById(ResourceUtil.getId(this.mBaseActivity, "tv_login_findpwd_pwd_tips"));
        this.et_login_findpwd_username_set = (EditText) findViewById(ResourceUtil.getId(this.mBaseActivity, "et_login_findpwd_username_set"));
        this.et_login_findpwd_verificationcode = (EditText) findViewById(ResourceUtil.getId(this.mBaseActivity, "et_login_findpwd_verificationcode"));
        this.btn_login_findpwd_verificationcode = (Button) findViewById(ResourceUtil.getId(this.mBaseActivity, "btn_login_findpwd_verificationcode"));
        this.btn_findpwd_finishRegister = (Button) findViewById(ResourceUtil.getId(this.mBaseActivity, "btn_findpwd_finishRegister"));
        this.view_Divider_findpwd002 = findViewById(ResourceUtil.getId(this.mBaseActivity, "view_Divider_findpwd002"));
        this.view_Divider_findpwd003 = findViewById(ResourceUtil.getId(this.mBaseActivity, "view_Divider_findpwd003"));
        this.et_login_findpwd_newpwd_input = (EditText) findViewById(ResourceUtil.getId(this.mBaseActivity, "et_login_findpwd_newpwd_input"));
        this.et_login_findpwd_newpwd_makesrue_input = (EditText) findViewById(ResourceUtil.getId(this.mBaseActivity, "et_login_findpwd_newpwd_makesrue_input"));
        // The tip, the two dividers and both new-password fields stay hidden until a valid number
        // has been submitted for a code.
        showModifyPwdView(false);
        this.btn_login_findpwd_verificationcode.setOnClickListener(this);
        this.btn_findpwd_finishRegister.setOnClickListener(this);
        // Every dismissal, including the one after a successful reset, reaches the OnOutListener
        // if one was set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PepperFindPasswordDialog.this.onCancelListener != null) {
                    PepperFindPasswordDialog.this.onCancelListener.OnCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The receiver is registered and focus moves on every press, before the countdown check,
        // so a press during the countdown does both but sends nothing.
        if (v == this.btn_login_findpwd_verificationcode) {
            registerBroadcastReceiver(this.codeHandler);
            this.et_login_findpwd_username_set.clearFocus();
            this.et_login_findpwd_verificationcode.requestFocus();
            if (Again_timerUtils.isRunning) {
                return;
            }
            String phoneNumber = this.et_login_findpwd_username_set.getText().toString();
            if (PepperTools.validatePhone(this.mBaseActivity, phoneNumber)) {
                // A valid number reveals the password fields right away, before the SMS request
                // has returned, and then stores temp_account and verify type "3" before the thread
                // starts.
                showModifyPwdView(true);
                PepperManageCenter.temp_account = phoneNumber;
                PepperManageCenter.temp_verifyType = "3";
                this.findpwd_network = new NetWork_RequestSDK();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PepperFindPasswordDialog.this.findpwd_network.startWork(PepperFindPasswordDialog.this.mBaseActivity, TRANSTYPE.SEND_SMS, PepperFindPasswordDialog.this.mHandler);
                    }
                }).start();
            }
        } else if (v == this.btn_findpwd_finishRegister) {
            String verificationcode = this.et_login_findpwd_verificationcode.getText().toString();
            String newPwd = this.et_login_findpwd_newpwd_input.getText().toString();
            String surePwd = this.et_login_findpwd_newpwd_makesrue_input.getText().toString();
            // The && chain stops at the first failure, so the checks run in order: the code, the
            // new password, the confirmation, then comparePwd on the two; nothing is sent unless
            // all four pass.
            if (PepperTools.validateVerificationCode(this.mBaseActivity, verificationcode) && PepperTools.validatePwd(this.mBaseActivity, newPwd, PwdType.NEW_PWD) && PepperTools.validatePwd(this.mBaseActivity, surePwd, PwdType.SURE_PWD) && PepperTools.comparePwd(this.mBaseActivity, newPwd, PwdType.NEW_PWD, surePwd, PwdType.SURE_PWD)) {
                this.findpwd_network = new NetWork_RequestSDK();
                // The statics are written before the thread starts, so the FIND_PWD request sees
                // the values typed into this dialog.
                PepperManageCenter.temp_verificationcode = verificationcode;
                PepperManageCenter.temp_newPassword = newPwd;
                // temp_account is read again from the phone field here, so a number edited after
                // the code was sent is the one the FIND_PWD request and the success handler use.
                PepperManageCenter.temp_account = this.et_login_findpwd_username_set.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PepperFindPasswordDialog.this.findpwd_network.startWork(PepperFindPasswordDialog.this.mBaseActivity, TRANSTYPE.FIND_PWD, PepperFindPasswordDialog.this.mHandler);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses through the static reference and unregisters the SMS receiver; the static
        // keeps pointing at this dialog afterwards.
        mfindpwdDialog.dismiss();
        unRegisterBroadcastReceiver();
    }

    public void setOnOutListener(OnOutListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * With true, fills the tip from showPhoneMessageTips for the number now in the phone field and
     * shows the tip, both dividers and both password fields; with false, all five are set to GONE.
     */
    private void showModifyPwdView(boolean isVISIBLE) {
        if (isVISIBLE) {
            this.tv_login_findpwd_pwd_tips.setText(PepperTools.showPhoneMessageTips(this.et_login_findpwd_username_set.getText().toString()));
            this.tv_login_findpwd_pwd_tips.setVisibility(View.VISIBLE);
            this.view_Divider_findpwd002.setVisibility(View.VISIBLE);
            this.view_Divider_findpwd003.setVisibility(View.VISIBLE);
            this.et_login_findpwd_newpwd_input.setVisibility(View.VISIBLE);
            this.et_login_findpwd_newpwd_makesrue_input.setVisibility(View.VISIBLE);
            return;
        }
        this.tv_login_findpwd_pwd_tips.setVisibility(View.GONE);
        this.view_Divider_findpwd002.setVisibility(View.GONE);
        this.view_Divider_findpwd003.setVisibility(View.GONE);
        this.et_login_findpwd_newpwd_input.setVisibility(View.GONE);
        this.et_login_findpwd_newpwd_makesrue_input.setVisibility(View.GONE);
    }
}
