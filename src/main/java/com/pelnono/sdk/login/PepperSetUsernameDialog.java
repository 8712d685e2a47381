/*
 * A dialog that lets the signed-in user enter a new account name, sends it to the server and, on
 * success, records it locally and tells the caller's handler. The finish button validates the
 * input and stores it in PepperManageCenter.temp_account. It then starts a SET_USERNAME request on
 * a background thread, and the result comes back through mHandler. On success the handler posts
 * SETUSERNAME_SUCCESS, copies temp_account into the online user, updates the stored account info
 * and dismisses. On failure it shows msg.obj as a toast. Every dismissal calls the optional
 * OnOutListener.
 */
package com.pelnono.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;

/**
 * 修改用户名dialog
 */
public class PepperSetUsernameDialog extends BaseDialog implements View.OnClickListener {

    private Button btn_float_setusername_finish;// 完成按钮
    private EditText et_float_setusername_username_set;// 新用户名
    private OnOutListener onCancelListener;
    /**
     * Set to the most recently constructed dialog; the success case and the back press dismiss
     * through this field, not through this.
     */
    public static PepperSetUsernameDialog mSetUsernameDialog;
    private Handler mAccountHandler;

    /**
     * Instantiates a new set-username dialog.
     *
     * @param context  the context
     * @param accountHandler the handler that receives SETUSERNAME_SUCCESS
     */
    public PepperSetUsernameDialog(final Activity context, Handler accountHandler) {
        super(context);
        mBaseActivity = context;
        mAccountHandler= accountHandler;
        mSetUsernameDialog = PepperSetUsernameDialog.this;
        setContentView(ResourceUtil.getLayoutId(context, "pp_float_dialog_setusername"));
        setAllCustome_Title_Layout(mSetUsernameDialog, "修改一键帐号", true);
        initView();
    }

    @Override
    public void initView() {
        btn_float_setusername_finish = (Button) findViewById(ResourceUtil.getId(mBaseActivity, "btn_float_setusername_finish"));
        et_float_setusername_username_set = (EditText) findViewById(ResourceUtil.getId(mBaseActivity, "et_float_setusername_username_set"));
        btn_float_setusername_finish.setOnClickListener(this);
        // Typed characters are limited to what PepperTools.ABCListener accepts.
        et_float_setusername_username_set.setKeyListener(PepperTools.ABCListener);
        // This fires on every dismissal, including success and back press, so OnCancel does not
        // mean the user cancelled.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.OnCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btn_float_setusername_finish) {
            String username = et_float_setusername_username_set.getText().toString();// 用户名
            // Input that fails validation sends no request.
            if (PepperTools.validateAccount(mBaseActivity, username)) {
                // The success handler reads this shared static later, so it has to be set before
                // the request starts; a second click before the reply overwrites it.
                PepperManageCenter.temp_account = username;
                setUsername_network = new NetWork_RequestSDK();
                // startWork runs on a new thread, so the click returns at once; each valid click
                // starts another request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setUsername_network.startWork(mBaseActivity, TRANSTYPE.SET_USERNAME, mHandler);
                    }
                }).start();
            }
        }
    }

    private NetWork_RequestSDK setUsername_network;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.SET_USERNAME_RESULT_SUCCESS:
                    // The caller is notified before the local user name is changed and saved.
                    MessageHandler.sendMessages(mAccountHandler, PepperAccountDialog.SETUSERNAME_SUCCESS);
                    PepperManageCenter.mOnlineUserVo.setUserName(PepperManageCenter.temp_account);
                    PepperManageCenter.updateAccountInfoInTime(mBaseActivity);
                    mSetUsernameDialog.dismiss();
                    break;
                case MessageHandler.SET_USERNAME_RESULT_FAIL:
                    // msg.obj carries the failure text; a null obj is shown as "null".
                    ToastUtils.show(mBaseActivity, String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Closing goes through dismiss, so the dismiss listener still reports OnCancel.
        mSetUsernameDialog.dismiss();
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
     * @param onCancelListener the new on cancel listener
     */
    public void setOnOutListener(OnOutListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
