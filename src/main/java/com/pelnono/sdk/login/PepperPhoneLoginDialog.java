/*
 * Phone-registration dialog offering three routes: registering with a phone number, SMS code and
 * password; one-key guest registration; or switching to account login through resultHandler. Each
 * network request runs startWork on a new thread with mHandler. Its handleMessage first caches
 * msg.obj, as loginResponse when it is a Pepper_BaseInfoResponseVo and otherwise as the string
 * fail_msg, and then acts on msg.what. Inputs reach the request through PepperManageCenter
 * statics, and successful responses fill the shared mOnlineUserVo. The password field stays hidden
 * until the SMS-code button is pressed, and a successful one-key registration opens
 * PepperOnekeyRegisterDialog with the new account.
 */
package com.pelnono.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnono.lib.R;
import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.utils.Again_timerUtils;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.DensityUtil;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;
import com.pelnono.sdk.vo.PwdType;

@SuppressLint("HandlerLeak")
public class PepperPhoneLoginDialog extends BaseDialog implements
		View.OnClickListener {
	private EditText et_phonelogin_pwd_input;
	private EditText mEt_phonelogin_accout_input;
	private EditText et_phonelogin_verificationcode;
	private Button btn_phonelogin_verificationcode;// 获取验证码
	private Button btn_phonelogin_phoneregister;// 手机注册登录
	private Button btn_phonelogin_olduser;// 已有账号
	private Button btn_onekey_register;// 一键注册
	private TextView tv_phonelogin_usergareement;// 《用户协议》
	/**
	 * Set in the constructor and cleared in onBackPressed.
	 */
	public static PepperPhoneLoginDialog mLoginDialog;
	private View viewDivider01_phonelogin;
	private NetWork_RequestSDK onekey_network;
	/**
	 * Each message overwrites only one of loginResponse and fail_msg, so a success case reads
	 * whichever response object arrived last.
	 */
	private Pepper_BaseInfoResponseVo loginResponse;
	private String fail_msg;
	/**
	 * The caller's handler; it receives 1006 when the user picks an existing account and
	 * LOGIN_CLOSE_DIALOG_CALLBACK on back press.
	 */
	private Handler resultHandler;

	private OnLoginOutListener onCancelListener;

	/**
	 * Created anew after each successful SMS send; the static Again_timerUtils.isRunning flag
	 * decides whether another SMS request may start.
	 */
	private Again_timerUtils again_timer;
	private static final String TAG = "ppsdk";

	public PepperPhoneLoginDialog(Activity context, Handler mResultHandler) {
		super(context);
		this.mBaseActivity = context;
		mLoginDialog = this;
		this.resultHandler = mResultHandler;
		setContentView(ResourceUtil.getLayoutId(context,
				"pp_login_dialog_phonelogin_layout"));
		setLogo_Title_Layout(this.mBaseActivity, "手机注册");
		initView();
		setView();
	}

	/**
	 * Handed to registerBroadcastReceiver on each SMS-button tap; a GET_SMS_PATTERNCODE message
	 * puts its obj text into the verification-code field.
	 */
	private Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageHandler.GET_SMS_PATTERNCODE:// 短信验证码
				et_phonelogin_verificationcode.setText(String.valueOf(msg.obj));
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Caching happens before the switch, so every case below reads loginResponse or
			// fail_msg rather than msg.obj.
			if (msg.obj instanceof Pepper_BaseInfoResponseVo) {
				loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
			} else {
				fail_msg = String.valueOf(msg.obj);
			}
			switch (msg.what) {
			case MessageHandler.SEND_SMS_RESULT_SUCCESS:// 验证码发送
				// The verify id is stored on the shared user, and then a countdown is started that
				// is given this same handler.
				PepperManageCenter.mOnlineUserVo.setVerifyId(loginResponse
						.getVerifyId());
				again_timer = new Again_timerUtils(mHandler);
				again_timer.execute(0);
				break;
			case MessageHandler.SEND_SMS_RESULT_FAIL:
				ToastUtils.show(mBaseActivity, fail_msg);
				break;

			case MessageHandler.PHONE_REGISTER_RESULT_SUCCESS:// 验证码手机注册请求
				// Builds the logged-in user with account type 2, using the phone both as phone and
				// as user name; the password is encrypted from temp_pwd_input captured at click
				// time, and an encryption failure only prints the trace.
				PepperManageCenter.mOnlineUserVo.setUid(loginResponse.getUid());
				PepperManageCenter.mOnlineUserVo.setAccountType(2);
				PepperManageCenter.mOnlineUserVo.setPhone(loginResponse
						.getPhone());
				PepperManageCenter.mOnlineUserVo.setUserName(loginResponse
						.getPhone());
				PepperManageCenter.mOnlineUserVo.setToken(loginResponse
						.getToken());
				try {
					PepperManageCenter.mOnlineUserVo.setPassword(DESUtil
							.getInstance().encrypt(
									PepperManageCenter.temp_pwd_input));
				} catch (Exception e) {
					e.printStackTrace();
				}
				PepperManageCenter.mOnlineUserVo.setState(true);
				PepperManageCenter.getInstance().onLoginWork(mBaseActivity,
						PepperManageCenter.mOnlineUserVo);
				break;
			case MessageHandler.PHONE_REGISTER_RESULT_FAIL:
				ToastUtils.show(mBaseActivity, fail_msg);
				break;

			case MessageHandler.ONEKEY_REGISTER_RESULT_SUCCESS:// 一键注册请求
				// Stores the server-issued uid, name, encrypted password and token, then hands the
				// user to PepperOnekeyRegisterDialog, which decrypts the password for display;
				// onLoginWork is not called here but from that dialog after its password change
				// succeeds.
				PepperManageCenter.mOnlineUserVo.setUid(loginResponse.getUid());
				PepperManageCenter.mOnlineUserVo.setUserName(loginResponse
						.getUserName());
				try {
					PepperManageCenter.mOnlineUserVo.setPassword(DESUtil
							.getInstance()
							.encrypt(loginResponse.getPassword()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				PepperManageCenter.mOnlineUserVo.setToken(loginResponse
						.getToken());
				PepperOnekeyRegisterDialog onekeyDialog = new PepperOnekeyRegisterDialog(
						PepperPhoneLoginDialog.this.mBaseActivity, PepperManageCenter.mOnlineUserVo);
				onekeyDialog.showDialog(onekeyDialog);
				break;
			case MessageHandler.ONEKEY_REGISTER_RESULT_FAIL:
				ToastUtils.show(mBaseActivity, fail_msg);
				break;
			case MessageHandler.REPORT_EXCEPTION_RESULT_FAIL:
				// Logs the failure text under the "ppsdk" tag and also shows it to the user.
				MLog.e(TAG, "网络异常：" + fail_msg);
				ToastUtils.show(mBaseActivity, fail_msg);
				break;
			// Countdown messages carry the button label in obj, which the code above placed in
			// fail_msg; REDUCE also converts 15 dp to pixels through DensityUtil and applies it
			// with COMPLEX_UNIT_PX so the size is not scaled again.
			case MessageHandler.BTN_GETTIME_REDUCE:
				btn_phonelogin_verificationcode.setText(fail_msg);
				btn_phonelogin_verificationcode.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						DensityUtil.dip2px(mBaseActivity, 15.0F));
				break;
			// Only restores the label text; the text size set during the countdown is left as it
			// is.
			case MessageHandler.BTN_GETTIME_REDO:
				btn_phonelogin_verificationcode.setText(fail_msg);
				break;
			}
		}
	};

	/**
	 * Finds the title TextView inside the title LinearLayout through generated R ids rather than
	 * ResourceUtil lookups, and sets fixed title text.
	 */
	public void setTextView(Context context, int layoutId, int textViewId,
			String title) {
		LinearLayout lin_phonelogin_title = (LinearLayout) findViewById(R.id.lin_phonelogin_title);
		TextView tv_login_main_title = (TextView) lin_phonelogin_title.findViewById(R.id.tv_login_main_title);
		tv_login_main_title.setText("手机注册");
	}

	public void initView() {
		this.btn_phonelogin_verificationcode = ((Button) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "btn_phonelogin_verificationcode")));
		this.btn_phonelogin_phoneregister = ((Button) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "btn_phonelogin_phoneregister")));
		this.btn_phonelogin_olduser = ((Button) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "btn_phonelogin_olduser")));
		this.btn_onekey_register = ((Button) findViewById(ResourceUtil.getId(
				this.mBaseActivity, "btn_phonelogin_onekey_register")));
		this.mEt_phonelogin_accout_input = ((EditText) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "et_phonelogin_accout_input")));
		this.et_phonelogin_verificationcode = ((EditText) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "et_phonelogin_verificationcode")));
		this.et_phonelogin_pwd_input = ((EditText) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "et_phonelogin_pwd_input")));
		this.tv_phonelogin_usergareement = ((TextView) findViewById(ResourceUtil
				.getId(this.mBaseActivity, "tv_phonelogin_usergareement")));
		this.viewDivider01_phonelogin = findViewById(ResourceUtil.getId(
				this.mBaseActivity, "viewDivider01_phonelogin"));
		// The password field starts hidden, which is why registering is refused until the SMS
		// button has been pressed.
		showPwdView(false);
	}

	public void setView() {
		this.btn_phonelogin_verificationcode.setOnClickListener(this);
		this.btn_phonelogin_phoneregister.setOnClickListener(this);
		this.btn_phonelogin_olduser.setOnClickListener(this);
		this.btn_onekey_register.setOnClickListener(this);
		this.tv_phonelogin_usergareement.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == this.btn_phonelogin_verificationcode) {// 验证码
			// The receiver is registered and focus moves to the code field on every tap, even
			// while a countdown is running.
			registerBroadcastReceiver(this.codeHandler);
			this.mEt_phonelogin_accout_input.clearFocus();
			this.et_phonelogin_verificationcode.requestFocus();
			// While the countdown runs, the tap does nothing more; otherwise the password field is
			// revealed first, so an invalid phone still leaves it shown but sends no request.
			if (!Again_timerUtils.isRunning) {
				showPwdView(true);
				final String phoneNumber = this.mEt_phonelogin_accout_input
						.getText().toString();
				if (PepperTools.validatePhone(this.mBaseActivity, phoneNumber)) {// 验证手机号
					PepperManageCenter.temp_account = phoneNumber;
					PepperManageCenter.temp_verifyType = "1";
					this.onekey_network = new NetWork_RequestSDK();
					new Thread(new Runnable() {
						public void run() {
							PepperPhoneLoginDialog.this.onekey_network.startWork(
									PepperPhoneLoginDialog.this.mBaseActivity,
									TRANSTYPE.SEND_SMS,
									PepperPhoneLoginDialog.this.mHandler);
						}
					}).start();
				}
			}
		} else if (v == this.btn_phonelogin_phoneregister) {// 请求注册
			// All three inputs are copied into statics before validation, so they are overwritten
			// even when the request is not sent.
			PepperManageCenter.temp_account = this.mEt_phonelogin_accout_input
					.getText().toString();
			PepperManageCenter.temp_pwd_input = this.et_phonelogin_pwd_input
					.getText().toString();
			PepperManageCenter.temp_verificationcode = this.et_phonelogin_verificationcode
					.getText().toString();
			this.onekey_network = new NetWork_RequestSDK();
			if (PepperTools.validatePhone(this.mBaseActivity,
					PepperManageCenter.temp_account)
					&& PepperTools.validateVerificationCode(
							this.mBaseActivity,
							PepperManageCenter.temp_verificationcode)) {
				// Example: phone and code are valid but the SMS button was never pressed, so the
				// field is hidden and the toast below appears; if the field is visible but
				// validatePwd fails, no request is sent and this branch shows no toast.
				if ((this.et_phonelogin_pwd_input.getVisibility() == View.VISIBLE)
						&& (PepperTools.validatePwd(this.mBaseActivity,
								PepperManageCenter.temp_pwd_input, PwdType.LOGIN_PWD))) {
					new Thread(new Runnable() {
						public void run() {
							PepperPhoneLoginDialog.this.onekey_network.startWork(
									PepperPhoneLoginDialog.this.mBaseActivity,
									TRANSTYPE.PHONE_REGISTER,
									PepperPhoneLoginDialog.this.mHandler);
						}
					}).start();
				} else if (this.et_phonelogin_pwd_input.getVisibility() != View.VISIBLE) {
					ToastUtils.show(this.mBaseActivity,
							"请先点击获取验证码后，再输入密码");
				}
			}
		} else if (v == this.btn_phonelogin_olduser) {// 跳转账号登录页面
			MessageHandler.sendMessages(this.resultHandler, 1006);
		} else if (v == this.tv_phonelogin_usergareement) {// 用户协议
			PepperUserAgreementDialog userDialog = new PepperUserAgreementDialog(
					this.mBaseActivity);
			userDialog.showDialog(userDialog);
		}else if (v == this.btn_onekey_register) {// 一键注册
			// One-key registration needs no input and only starts the request.
			this.onekey_network = new NetWork_RequestSDK();
			new Thread(new Runnable() {
				public void run() {
					PepperPhoneLoginDialog.this.onekey_network.startWork(
							PepperPhoneLoginDialog.this.mBaseActivity,
							TRANSTYPE.ONEKEY_REGISTER,
							PepperPhoneLoginDialog.this.mHandler);
				}
			}).start();
		} else {
			ToastUtils.show(this.mBaseActivity, "点击fail");
		}
	}

	@Override
	public void onBackPressed() {
		// Dismisses, clears the static reference, notifies the caller and unregisters the SMS
		// receiver only if one was registered.
		mLoginDialog.dismiss();
		mLoginDialog = null;
		MessageHandler.sendMessages(this.resultHandler, MessageHandler.LOGIN_CLOSE_DIALOG_CALLBACK);
		if (smsReceiver != null) {
			unRegisterBroadcastReceiver();
		}
	}

	/**
	 * The divider and the password field always change together; GONE also removes them from the
	 * layout.
	 */
	private void showPwdView(boolean isVISIBLE) {
		if (isVISIBLE) {
			this.viewDivider01_phonelogin.setVisibility(View.VISIBLE);
			this.et_phonelogin_pwd_input.setVisibility(View.VISIBLE);
		} else {
			this.viewDivider01_phonelogin.setVisibility(View.GONE);
			this.et_phonelogin_pwd_input.setVisibility(View.GONE);
		}
	}

	public void setOnLoginOutListener(OnLoginOutListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public interface OnLoginOutListener {
		public void OnCancel();
	}

}
