package com.pelnono.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnono.sdk.base.utils.PepperConstants;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户协议；现在这个只当显示用
 */
public class PepperUserAgreementDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_login_user_agreement_content;
    private Button   btn_login_user_agreement_ok;
    private OnOutListener onCancelListener;
    public static PepperUserAgreementDialog mUserAgreementDialog;
    private CharSequence agreementText;

    /**
     * Instantiates a new user agreement dialog.
     *
     * @param context
     *            the context
     */
    public PepperUserAgreementDialog(final Activity context) {
        super(context);
        mBaseActivity = context;
        // Static reference to the latest instance.
        mUserAgreementDialog = PepperUserAgreementDialog.this;
        setContentView(ResourceUtil.getLayoutId(context, "pp_login_dialog_user_agreement"));
        setAllCustome_Title_Layout(mUserAgreementDialog, "用户协议", false);
        initView();
    }

    @Override
    public void initView() {
        tv_login_user_agreement_content = (TextView) findViewById(ResourceUtil
                .getId(mBaseActivity, "tv_login_user_agreement_content"));
        btn_login_user_agreement_ok = (Button) findViewById(ResourceUtil.getId(mBaseActivity, "btn_login_user_agreement_ok"));
        // The asset is read once on a Timer thread after 100 ms, and the timer then ends. The text
        // is handed to the handler because views may only be changed on the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                agreementText = PepperTools.getTXTFromAssets(PepperUserAgreementDialog.this.mBaseActivity,
                        PepperConstants.PEPPER_USERAGREMENT);
                Message msg = new Message();
                msg.what = 101;
                // msg.obj carries the asset's HTML text.
                msg.obj = agreementText;
                handler.sendMessage(msg);
            }
        }, 100);
        btn_login_user_agreement_ok.setOnClickListener(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onCancelListener != null) {
                            onCancelListener.OnCancel();
                        }
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() { // 在主线程中显示协议内容
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // Line breaks become <br /> before the HTML is parsed, so they are kept.
                    String message = String.valueOf(msg.obj);
                    message = message.replace("\r\n", "<br />");
                    tv_login_user_agreement_content.setText(Html.fromHtml(message));
                    // Lets links in the text respond to taps.
                    tv_login_user_agreement_content.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        if (v == btn_login_user_agreement_ok) {
            dismiss();
        }
    }

    /**
     * Left empty so the back key does not close the dialog; only the OK button dismisses it.
     */
    @Override
    public void onBackPressed() {
    }

    public interface OnOutListener {
        /**
         * Adds the listener.
         */
        public void OnCancel();

    }

    /**
     * Sets the on cancel listener.
     *
     * @param onCancelListener
     *            the new on cancel listener
     */
    public void setOnOutListener(OnOutListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
