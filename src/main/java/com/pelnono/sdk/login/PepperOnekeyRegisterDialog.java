/*
 * Shows a guest account that one-key registration has just created, so the user can view its
 * password, optionally edit it, and submit it as the account's new password. The constructor
 * stores the account, records itself in the static mOnekeyDialog, inflates the layout and wires
 * the views in initView. The finish button validates the text, stores it in PepperManageCenter
 * statics and starts a MODIFY_PWD request on a new thread with mHandler. On success the handler
 * encrypts that stored password into the shared online user, passes the user to onLoginWork and
 * dismisses the dialog. Any dismissal notifies the optional OnOutListener.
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
import android.widget.TextView;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.vo.Pepper_AccountVo;
import com.pelnono.sdk.vo.PwdType;

public class PepperOnekeyRegisterDialog extends BaseDialog implements
		View.OnClickListener {
	private EditText et_login_onekey_pwd_input;
	private Button btn_login_onekey_pwd_set;
	private Button btn_onekey_finishRegister;
	private Button btn_reBack2login;
	private TextView tv_login_onekey_username_set;
	private TextView tv_onekey_usergareement;
	/**
	 * Assigned in the constructor, so it refers to the most recently built instance; the back
	 * button, back press and success path all dismiss through it.
	 */
	public static PepperOnekeyRegisterDialog mOnekeyDialog;
	/**
	 * Supplies the user name shown in the dialog and the encrypted password that is decrypted into
	 * the input field.
	 */
	private Pepper_AccountVo mAccount;
	private OnOutListener onCancelListener;

	/**
	 * A new instance is created on each valid finish tap, and the worker thread reads it back from
	 * this field.
	 */
	private NetWork_RequestSDK onekey_network;

	public PepperOnekeyRegisterDialog(Activity context,
			Pepper_AccountVo account) {
		super(context);
		this.mBaseActivity = context;
		this.mAccount = account;
		mOnekeyDialog = this;
		setContentView(ResourceUtil.getLayoutId(context,
				"pp_login_dialog_onekey_register_main"));
		setLogo_Title_Layout(this.mBaseActivity, "游客登录");
		initView();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, normally
	 * the UI thread, so messages sent to it from the request thread are handled there and can
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageHandler.MODIFY_PWD_RESULT_SUCCESS:
				// The password comes from the static temp_newPassword set in onClick, not from the
				// input field; if encryption throws, only the stack trace is printed and the
				// remaining steps still run with the previously stored password.
				try {
					PepperManageCenter.mOnlineUserVo.setPassword(DESUtil
							.getInstance()
							.encrypt(PepperManageCenter.temp_newPassword));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These fields are set before onLoginWork so that it receives the completed user
				// object.
				PepperManageCenter.mOnlineUserVo.setState(true);
				PepperManageCenter.mOnlineUserVo.setAccountType(1);
				PepperManageCenter.mOnlineUserVo.setPhone("");
				PepperManageCenter.getInstance().onLoginWork(
						PepperOnekeyRegisterDialog.this.mBaseActivity,
						PepperManageCenter.mOnlineUserVo);
				PepperOnekeyRegisterDialog.mOnekeyDialog.dismiss();
				break;
			case MessageHandler.MODIFY_PWD_RESULT_FAIL:
				// String.valueOf turns a null obj into the text "null" instead of throwing.
				ToastUtils.show(PepperOnekeyRegisterDialog.this.mBaseActivity, String.valueOf(msg.obj));
				break;

			}
		}
	};

	public void initView() {
		this.tv_login_onekey_username_set = ((TextView) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "tv_login_onekey_username_set")));
		this.tv_onekey_usergareement = ((TextView) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "tv_onekey_usergareement")));
		this.et_login_onekey_pwd_input = ((EditText) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "et_login_onekey_pwd_input")));
		this.btn_login_onekey_pwd_set = ((Button) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "btn_login_onekey_pwd_set")));
		this.btn_onekey_finishRegister = ((Button) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "btn_onekey_finishRegister")));
		this.btn_reBack2login = ((Button) findViewById(ResourceUtil.getId(
				this.mBaseActivity, "btn_reBack2login")));
		this.btn_login_onekey_pwd_set.setOnClickListener(this);
		this.btn_onekey_finishRegister.setOnClickListener(this);
		this.btn_reBack2login.setOnClickListener(this);
		this.tv_onekey_usergareement.setOnClickListener(this);
		this.tv_login_onekey_username_set.setText(this.mAccount
				.getUserName());
		// If decryption throws, the field keeps its layout text; it is disabled right after, so
		// the password is read-only until the set-password button is pressed.
		try {
			this.et_login_onekey_pwd_input.setText(DESUtil.getInstance()
					.decrypt(this.mAccount.getPassword()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.et_login_onekey_pwd_input.setEnabled(false);

		// Runs on every exit path (return button, back press, successful change), so the listener
		// hears about each one.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != PepperOnekeyRegisterDialog.this.onCancelListener) {
					PepperOnekeyRegisterDialog.this.onCancelListener.OnCancel();
				}

			}
		});
	}

	public void onClick(View v) {
		if (v == this.btn_login_onekey_pwd_set) {
			this.et_login_onekey_pwd_input.setEnabled(true);
			// Moves the cursor to the end of the text, e.g. a 6-character password puts it at
			// index 6.
			this.et_login_onekey_pwd_input.setSelection(this.et_login_onekey_pwd_input.length());
		} else if (v == this.btn_onekey_finishRegister) {
			final String newPwd = this.et_login_onekey_pwd_input.getText().toString();
			// If validation fails, nothing is stored and no request starts.
			if (PepperTools.validatePwd(this.mBaseActivity, newPwd, PwdType.NEW_PWD)) {
				onekey_network = new NetWork_RequestSDK();
				// Set before the thread starts; the success case of mHandler reads
				// temp_newPassword back.
				PepperManageCenter.temp_newPassword = newPwd;
				PepperManageCenter.temp_modifyPwd_type = 1;
				new Thread(new Runnable() {
					public void run() {
						PepperOnekeyRegisterDialog.this.onekey_network.startWork(
								PepperOnekeyRegisterDialog.this.mBaseActivity,
								TRANSTYPE.MODIFY_PWD,
								PepperOnekeyRegisterDialog.this.mHandler);
					}
				}).start();
			}
		} else if (v == this.tv_onekey_usergareement) {
			PepperUserAgreementDialog userDialog = new PepperUserAgreementDialog(
					this.mBaseActivity);
			userDialog.showDialog(userDialog);
		} else if (v == this.btn_reBack2login) {
			mOnekeyDialog.dismiss();
		}
	}

	public void onBackPressed() {
		mOnekeyDialog.dismiss();
	}

	public void setOnOutListener(OnOutListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public interface OnOutListener {
		public void OnCancel();
	}

}
