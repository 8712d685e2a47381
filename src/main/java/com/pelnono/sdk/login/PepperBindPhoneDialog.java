/*
 * Shows a dialog in which the player enters a phone number, asks for an SMS code for it, and
 * submits that code to bind the phone to the signed-in account. The two buttons each start
 * NetWork_RequestSDK work on a new thread, first TRANSTYPE.SEND_SMS and then TRANSTYPE.BIND_PHONE,
 * and the results come back as Messages to mHandler. The phone number, verify type and code are
 * passed through static fields of PepperManageCenter, not as arguments, so they are written before
 * each request thread starts. A broadcast-driven codeHandler can fill in the code field, and a
 * successful bind notifies the account handler passed in and closes the dialog.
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
import com.pelnono.sdk.base.utils.DensityUtil;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

public class PepperBindPhoneDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Points at the most recently built instance so the result handler and onBackPressed can
     * dismiss it; the constructor sets it, and it goes back to null after a successful bind or a
     * back press.
     */
    public static PepperBindPhoneDialog mBindPhoneDialog = null;
    private Button btn_float_phone_find_finish;
    private Button btn_float_phone_find_verificationcode;
    private EditText et_float_phone_find_username_set;
    private EditText et_float_phone_find_verificationcode;
    /**
     * Receives every payload of mHandler that is not a response VO, so it holds either a server
     * error text or, during the resend countdown, the label shown on the code button.
     */
    private String fail_msg;
    private Handler mAccountHandler;
    private OnOutListener onCancelListener;
    private TextView tv_float_phone_find_pwd_msg_tips;
    private TextView tv_float_phone_find_pwd_tips;
    /**
     * Countdown started after each successful SMS send; while it runs, the static
     * Again_timerUtils.isRunning flag makes the code button skip a new send.
     */
    private Again_timerUtils again_timer = null;
    private NetWork_RequestSDK bindPhone_network = null;
    @SuppressLint({"HandlerLeak"})
    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.GET_SMS_PATTERNCODE:
                    PepperBindPhoneDialog.this.et_float_phone_find_verificationcode.setText(String.valueOf(msg.obj));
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
            // The payload is sorted by type before the switch: a response VO replaces
            // loginResponse and anything else becomes text in fail_msg, so each case below reads
            // whichever field fits its message.
            if (msg.obj instanceof Pepper_BaseInfoResponseVo) {
                PepperBindPhoneDialog.this.loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
            } else {
                PepperBindPhoneDialog.this.fail_msg = String.valueOf(msg.obj);
            }
            switch (msg.what) {
                // Shows the SMS hint rows, saves the server's verify id on the online user, and
                // starts a countdown that is given this same handler; the BTN_GETTIME cases below
                // then update the code button.
                case MessageHandler.SEND_SMS_RESULT_SUCCESS:
                    PepperBindPhoneDialog.this.showMsgTipsView(true);
                    PepperManageCenter.mOnlineUserVo.setVerifyId(PepperBindPhoneDialog.this.loginResponse.getVerifyId());
                    PepperBindPhoneDialog.this.again_timer = new Again_timerUtils(PepperBindPhoneDialog.this.mHandler);
                    PepperBindPhoneDialog.this.again_timer.execute(0);
                    return;
                case MessageHandler.SEND_SMS_RESULT_FAIL:
                    PepperBindPhoneDialog.this.showMsgTipsView(false);
                    ToastUtils.show(PepperBindPhoneDialog.this.mBaseActivity, PepperBindPhoneDialog.this.fail_msg);
                    return;
                // Tells the account dialog the bind worked, then stores temp_account, the number
                // validated when the code was sent, as the user's phone, sets account type 2 and
                // calls updateAccountInfoInTime before the dialog closes.
                case MessageHandler.BIND_PHONE_RESULT_SUCCESS:
                    MessageHandler.sendMessages(PepperBindPhoneDialog.this.mAccountHandler, PepperAccountDialog.BIND_PHONE_SUCCESS);
                    PepperManageCenter.mOnlineUserVo.setPhone(PepperManageCenter.temp_account);
                    PepperManageCenter.mOnlineUserVo.setAccountType(2);
                    PepperManageCenter.updateAccountInfoInTime(PepperBindPhoneDialog.this.mBaseActivity);
                    if (PepperBindPhoneDialog.mBindPhoneDialog != null) {
                        PepperBindPhoneDialog.mBindPhoneDialog.dismiss();
                        PepperBindPhoneDialog.mBindPhoneDialog = null;
                        return;
                    }
                    return;
                case MessageHandler.BIND_PHONE_RESULT_FAIL:
                    ToastUtils.show(PepperBindPhoneDialog.this.mBaseActivity, String.valueOf(msg.obj));
                    return;
                // Countdown tick: the button shows the message text, already copied into fail_msg
                // above, and its size is 15 dp converted to pixels, because setTextSize is given
                // COMPLEX_UNIT_PX.
                case MessageHandler.BTN_GETTIME_REDUCE:
                    PepperBindPhoneDialog.this.btn_float_phone_find_verificationcode.setText(PepperBindPhoneDialog.this.fail_msg);
                    PepperBindPhoneDialog.this.btn_float_phone_find_verificationcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(PepperBindPhoneDialog.this.mBaseActivity, 15.0f));
                    return;
                // End of the countdown: only the text is replaced, so the size set by the ticks
                // stays.
                case MessageHandler.BTN_GETTIME_REDO:
                    PepperBindPhoneDialog.this.btn_float_phone_find_verificationcode.setText(PepperBindPhoneDialog.this.fail_msg);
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
     * Registers itself in mBindPhoneDialog, keeps the account handler for the success notice, and
     * inflates the layout by resource name before the title bar and initView, which both need the
     * inflated views.
     */
    public PepperBindPhoneDialog(Activity context, Handler accountHandler) {
        super(context, accountHandler);
        this.mBaseActivity = context;
        mBindPhoneDialog = this;
        this.mAccountHandler = accountHandler;
        setContentView(ResourceUtil.getLayoutId(context, "pp_float_dialog_phone_bind"));
        setAllCustome_Title_Layout(mBindPhoneDialog, "绑定手机号", true);
        initView();
    }

    @Override
    public void initView() {
        this.tv_float_phone_find_pwd_tips = (TextView) findViewById(ResourceUtil.getId(this.mBaseActivity, "tv_float_phone_find_pwd_tips"));
        this.et_float_phone_find_username_set = (EditText) findViewById(ResourceUtil.getId(this.mBaseActivity, "et_float_phone_find_username_set"));
        this.et_float_phone_find_verificationcode = (EditText) findViewById(ResourceUtil.getId(this.mBaseActivity, "et_float_phone_find_verificationcode"));
        this.btn_float_phone_find_verificationcode = (Button) findViewById(ResourceUtil.getId(this.mBaseActivity, "btn_float_phone_find_verificationcode"));
        this.btn_float_phone_find_finish = (Button) findViewById(ResourceUtil.getId(this.mBaseActivity, "btn_float_phone_find_finish"));
        this.tv_float_phone_find_pwd_msg_tips = (TextView) findViewById(ResourceUtil.getId(this.mBaseActivity, "tv_float_phone_find_pwd_msg_tips"));
        this.btn_float_phone_find_verificationcode.setOnClickListener(this);
        this.btn_float_phone_find_finish.setOnClickListener(this);
        // The SMS hint rows start hidden and appear only once a send succeeds.
        showMsgTipsView(false);
        // Every dismissal, whether by bind success, back press or any other path, reaches the
        // OnOutListener if one was set through setOnOutListener.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PepperBindPhoneDialog.this.onCancelListener != null) {
                    PepperBindPhoneDialog.this.onCancelListener.OnCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The receiver is registered and focus moves on every press, before the countdown check,
        // so a press during the countdown still does both but sends nothing.
        if (v == this.btn_float_phone_find_verificationcode) {
            registerBroadcastReceiver(this.codeHandler);
            this.et_float_phone_find_username_set.clearFocus();
            this.et_float_phone_find_verificationcode.requestFocus();
            if (Again_timerUtils.isRunning) {
                return;
            }
            String phoneNumber = this.et_float_phone_find_username_set.getText().toString();
            // Only a number that passes validatePhone is copied to temp_account along with verify
            // type "2"; both statics are written before the thread starts, so the request sees
            // this dialog's values.
            if (PepperTools.validatePhone(this.mBaseActivity, phoneNumber)) {
                PepperManageCenter.temp_account = phoneNumber;
                PepperManageCenter.temp_verifyType = "2";
                this.bindPhone_network = new NetWork_RequestSDK();
                // The request runs on its own thread to keep network work off the UI thread; its
                // results reach mHandler, which handles them on the looper it was created on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PepperBindPhoneDialog.this.bindPhone_network.startWork(PepperBindPhoneDialog.this.mBaseActivity, TRANSTYPE.SEND_SMS, PepperBindPhoneDialog.this.mHandler);
                    }
                }).start();
            }
        } else if (v == this.btn_float_phone_find_finish) {
            // Binding uses the temp_account saved when the code was sent; only the code is read
            // here, and it must pass validateVerificationCode before the BIND_PHONE request
            // starts.
            String verificationcode = this.et_float_phone_find_verificationcode.getText().toString();
            if (PepperTools.validateVerificationCode(this.mBaseActivity, verificationcode)) {
                PepperManageCenter.temp_verificationcode = verificationcode;
                this.bindPhone_network = new NetWork_RequestSDK();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PepperBindPhoneDialog.this.bindPhone_network.startWork(PepperBindPhoneDialog.this.mBaseActivity, TRANSTYPE.BIND_PHONE, PepperBindPhoneDialog.this.mHandler);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the static reference along with dismissing, then unregisters the SMS receiver.
        if (mBindPhoneDialog != null) {
            mBindPhoneDialog.dismiss();
            mBindPhoneDialog = null;
        }
        unRegisterBroadcastReceiver();
    }

    public void setOnOutListener(OnOutListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * With true, fills the tip from showPhoneMessageTips for the number now in the phone field and
     * shows both tip rows; with false, both rows are set to GONE.
     */
    private void showMsgTipsView(boolean isVISIBLE) {
        if (isVISIBLE) {
            String tips = PepperTools.showPhoneMessageTips(this.et_float_phone_find_username_set.getText().toString());
            this.tv_float_phone_find_pwd_tips.setVisibility(View.VISIBLE);
            this.tv_float_phone_find_pwd_tips.setText(tips);
            this.tv_float_phone_find_pwd_msg_tips.setVisibility(View.VISIBLE);
            return;
        }
        this.tv_float_phone_find_pwd_tips.setVisibility(View.GONE);
        this.tv_float_phone_find_pwd_msg_tips.setVisibility(View.GONE);
    }
}
