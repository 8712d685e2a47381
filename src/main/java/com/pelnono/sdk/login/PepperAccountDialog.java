/*
 * Shows the logged-in user's personal center, reading account data from static fields in
 * PepperManageCenter and from SharedPreferences. The center shows the phone number or user name,
 * along with rows for setting a username, changing the password and binding a phone, each of which
 * opens a sub-dialog. The set-username and bind-phone dialogs receive mHandler. When that handler
 * gets SETUSERNAME_SUCCESS or BIND_PHONE_SUCCESS, it refreshes the name row from
 * PepperManageCenter.temp_account. Optional QQ-group and service-phone rows appear only when the
 * in-memory value matches the stored one. Any dismissal notifies the OnOutListener, if one is set.
 */
package com.pelnono.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.SharedPreferencesUtils;
import com.pelnono.sdk.base.utils.ToastUtils;

public class PepperAccountDialog extends BaseDialog implements
		View.OnClickListener {

	/**
	 * Overwritten by each constructor call; onBackPressed dismisses whichever instance it holds at
	 * that moment.
	 */
	public static PepperAccountDialog mAccountDialog;

	/**
	 * The what codes that mHandler reacts to, which the sub-dialogs given mHandler can post back.
	 */
	public static final int SETUSERNAME_SUCCESS = 301;
	public static final int BIND_PHONE_SUCCESS = 302;

	private TextView tv_float_account_username_input;
	private LinearLayout lin_float_account_modify_pwd;
	private LinearLayout lin_float_account_bindphone;
	private Button btn_float_account_username_set;
	private TextView tv_float_account_bindphone_content;
	private ImageView iv_float_account_bindphone_nextstep;

	public interface OnOutListener {
		public void OnCancel();
	}

	/**
	 * Optional; null means dismissal notifies nobody.
	 */
	private OnOutListener onCancelListener;

	public PepperAccountDialog(Activity context) {
		super(context);
		this.mBaseActivity = context;
		mAccountDialog = this;
		// The layout must be set before the title-bar setup and initView, because both look up
		// views in it.
		this.setContentView(ResourceUtil.getLayoutId(context,
				"pp_float_dialog_account_layout"));

		// With showBackButton false the back button is gone, which leaves the close icon as the only way
		// out of the title bar.
		setAllCustome_Title_Layout(mAccountDialog, "个人中心", false);
		initView();

	}

	private View view_Divider_account001;
	private View view_Divider_account002;
	private LinearLayout lin_float_account_qqgroup;
	private LinearLayout lin_float_account_service;
	private TextView tv_float_account_qqgroup_content;
	private TextView tv_float_account_service_content;

	@Override
	public void initView() {
		tv_float_account_username_input = (TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_float_account_username_input"));
		lin_float_account_modify_pwd = (LinearLayout) findViewById(ResourceUtil
				.getId(mBaseActivity, "lin_float_account_modify_pwd"));
		lin_float_account_bindphone = (LinearLayout) findViewById(ResourceUtil
				.getId(mBaseActivity, "lin_float_account_bindphone"));
		btn_float_account_username_set = (Button) findViewById(ResourceUtil
				.getId(mBaseActivity, "btn_float_account_username_set"));
		tv_float_account_bindphone_content = (TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_float_account_bindphone_content"));
		iv_float_account_bindphone_nextstep = (ImageView) findViewById(ResourceUtil
				.getId(mBaseActivity, "iv_float_account_bindphone_nextstep"));

		view_Divider_account001 = findViewById(ResourceUtil.getId(
				mBaseActivity, "view_Divider_account001"));
		view_Divider_account002 = findViewById(ResourceUtil.getId(
				mBaseActivity, "view_Divider_account002"));
		lin_float_account_qqgroup = (LinearLayout) findViewById(ResourceUtil
				.getId(mBaseActivity, "lin_float_account_qqgroup"));
		lin_float_account_service = (LinearLayout) findViewById(ResourceUtil
				.getId(mBaseActivity, "lin_float_account_service"));
		tv_float_account_qqgroup_content = (TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_float_account_qqgroup_content"));
		tv_float_account_service_content = (TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_float_account_service_content"));

		// A non-empty phone is shown in preference to the user name.
		if (!TextUtils.isEmpty(PepperManageCenter.mOnlineUserVo.getPhone())) {
			tv_float_account_username_input
					.setText(PepperManageCenter.mOnlineUserVo.getPhone());
		} else
			tv_float_account_username_input
					.setText(PepperManageCenter.mOnlineUserVo.getUserName());

		btn_float_account_username_set.setOnClickListener(this);
		lin_float_account_modify_pwd.setOnClickListener(this);
		lin_float_account_bindphone.setOnClickListener(this);

		// Only text starting with "XLJ#" keeps the set-username button visible; "XLJ#123" keeps
		// it, while a phone number or any other name hides it.
		if (!tv_float_account_username_input.getText().toString()
				.startsWith("XLJ#")) {
			tv_float_account_username_input.setEnabled(true);
			btn_float_account_username_set.setVisibility(View.GONE);
		}

		isShowBindPhone();
		checkIsShowQQ_Service();

		// Fires on every dismissal, whether from the close icon, back press or code, so the
		// listener cannot tell them apart.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onCancelListener != null) {
					onCancelListener.OnCancel();
				}
			}
		});
	}

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
	 * dialog, so messages are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SETUSERNAME_SUCCESS:
				// Both success cases show the new account from temp_account and hide the set
				// button; the bind case also refreshes the phone row.
				tv_float_account_username_input
						.setText(PepperManageCenter.temp_account);

				tv_float_account_username_input.setEnabled(true);
				btn_float_account_username_set.setVisibility(View.GONE);

				break;
			case BIND_PHONE_SUCCESS:
				tv_float_account_username_input
						.setText(PepperManageCenter.temp_account);

				tv_float_account_username_input.setEnabled(true);
				btn_float_account_username_set.setVisibility(View.GONE);
				isShowBindPhone();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by comparing the clicked view against the stored references.
		if (v == btn_float_account_username_set) {
			PepperSetUsernameDialog mSetUserName = new PepperSetUsernameDialog(
					mBaseActivity, mHandler);
			// Unlike the other two branches, this uses plain show without the retry in showDialog.
			mSetUserName.show();

		} else if (v == lin_float_account_modify_pwd) {
			PepperModifyPwdDialog modifyPwdDialog = new PepperModifyPwdDialog(
					mBaseActivity);
			modifyPwdDialog.showDialog(modifyPwdDialog);
		} else if (v == lin_float_account_bindphone) {
			PepperBindPhoneDialog bindPhoneDialog = new PepperBindPhoneDialog(
					mBaseActivity, mHandler);
			bindPhoneDialog.showDialog(bindPhoneDialog);
		}
	}

	@Override
	public void onBackPressed() {
		mAccountDialog.dismiss();
	}

	public void setOnOutListener(OnOutListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	private void isShowBindPhone() {
		String phone = PepperManageCenter.mOnlineUserVo.getPhone();
		// Account type 1 shows the "未绑定" text and leaves the row clickable. Otherwise an 11-digit
		// numeric phone, such as "12345678901", shows the text from showBindPhoneTips and disables
		// the row. Any other case leaves the row as the layout defines it.
		if (1 == PepperManageCenter.mOnlineUserVo.getAccountType()) {
			tv_float_account_bindphone_content.setVisibility(View.VISIBLE);
			iv_float_account_bindphone_nextstep.setVisibility(View.VISIBLE);
			tv_float_account_bindphone_content.setText("未绑定");// 提示
			lin_float_account_bindphone.setEnabled(true);
		} else if (!TextUtils.isEmpty(phone)
				&& PepperTools.is_number(phone)
				&& phone.length() == 11) {
			// The phone is read again here rather than reusing the local variable checked above;
			// both come from the same getter.
			String phoneTips = PepperTools.showBindPhoneTips(PepperManageCenter.mOnlineUserVo.getPhone());
			tv_float_account_bindphone_content.setVisibility(View.VISIBLE);
			tv_float_account_bindphone_content.setText(phoneTips);// 提示
			iv_float_account_bindphone_nextstep.setVisibility(View.GONE);
			lin_float_account_bindphone.setEnabled(false);
		}
	}

	/**
	 * 显示或隐藏QQ群或者客服电话
	 */
	private void checkIsShowQQ_Service() {

		// 每次进入账户中心做比较
		String mUserQqGroup = SharedPreferencesUtils.getValueByKey(
				mBaseActivity, "userQqGroup");
		// The stored values come from SharedPreferences under fixed keys and are compared with the
		// in-memory ones each time the center opens.
		String mServicePhone = SharedPreferencesUtils.getValueByKey(
				mBaseActivity, "servicePhone");

		// The QQ row and its divider appear only when the in-memory group is non-empty and equals
		// the stored one ignoring case; "AbC" and "abc" match, while an empty in-memory value
		// hides the row.
		if (!TextUtils.isEmpty(PepperManageCenter.userQqGroup)
				&& mUserQqGroup
						.equalsIgnoreCase(PepperManageCenter.userQqGroup)) {
			view_Divider_account001.setVisibility(View.VISIBLE);
			lin_float_account_qqgroup.setVisibility(View.VISIBLE);
			tv_float_account_qqgroup_content
					.setText(PepperManageCenter.userQqGroup);

			tv_float_account_qqgroup_content
					.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// Tapping the group text copies that text to the clipboard and
							// confirms with a toast that quotes it.
							ClipboardManager cmb = (ClipboardManager) mBaseActivity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(tv_float_account_qqgroup_content
									.getText().toString());
							ToastUtils.show(
									mBaseActivity,
									"已经将 "
											+ tv_float_account_qqgroup_content
													.getText().toString()
											+ " 复制到剪贴板");

						}
					});

		} else {
			view_Divider_account001.setVisibility(View.GONE);
			lin_float_account_qqgroup.setVisibility(View.GONE);
		}

		// Same rule for the service phone, with the equality checked the other way round; an empty
		// in-memory phone hides the row.
		if (!TextUtils.isEmpty(PepperManageCenter.servicePhone)
				&& PepperManageCenter.servicePhone
						.equalsIgnoreCase(mServicePhone)) {
			view_Divider_account002.setVisibility(View.VISIBLE);
			lin_float_account_service.setVisibility(View.VISIBLE);
			// The dialed number is taken from PepperManageCenter.servicePhone at click time, not
			// from the displayed text.
			tv_float_account_service_content
					.setText(PepperManageCenter.servicePhone);
			// The try covers only attaching the listener. startActivity runs later, at click time,
			// inside its own try.
			try {
				tv_float_account_service_content
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL places the call directly rather than opening the
								// dialer, and it needs the CALL_PHONE permission; without it the
								// dialer opens.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ PepperManageCenter.servicePhone));
								try {
									mBaseActivity.startActivity(intent);
								} catch (SecurityException e) {
									// The fallback reuses the same tel: URI from the first intent.
									mBaseActivity.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
								}
							}
						});
			} catch (Exception e) {
			}

		} else {
			// Hiding the divider together with the row keeps no stray separator when the row is
			// absent.
			view_Divider_account002.setVisibility(View.GONE);
			lin_float_account_service.setVisibility(View.GONE);
		}
	}

}
