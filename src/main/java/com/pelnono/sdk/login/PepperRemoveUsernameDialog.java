/*
 * Confirmation dialog that asks whether to delete the saved information for one account name.
 * Confirming calls OnRemoveListener.remove with that name and then dismisses; cancel and back
 * press only dismiss. Every dismissal, including the one after confirming, triggers the optional
 * OnOutListener.
 */
package com.pelnono.sdk.login;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pelnono.sdk.base.callback.OnRemoveListener;
import com.pelnono.sdk.base.utils.ResourceUtil;

public class PepperRemoveUsernameDialog extends BaseContextDialog implements
		View.OnClickListener {
	private TextView tv_login_account_remove_user_tips;
	private TextView tv_login_account_remove_user_cancel;
	private TextView tv_login_account_remove_user_ok;
	/**
	 * Assigned in the constructor; every dismissal in this class goes through it, so it refers to
	 * the most recently built instance.
	 */
	public static PepperRemoveUsernameDialog mRemoveUsernameDialog;

	/**
	 * The constructor argument replaces the empty default; this value is shown in the prompt and
	 * passed to remove.
	 */
	private String mAccount = "";
	private OnRemoveListener mOnRemoveListener;
	private OnOutListener onCancelListener;

	public PepperRemoveUsernameDialog(Context context, String account,
			OnRemoveListener onRemoveListener) {
		super(context);
		this.mBaseActivity = context;
		mRemoveUsernameDialog = this;
		mAccount = account;
		mOnRemoveListener = onRemoveListener;
		setContentView(ResourceUtil.getLayoutId(context,
				"pp_login_dialog_remove_user"));
		initView();
	}

	public void initView() {
		tv_login_account_remove_user_tips = ((TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_login_account_remove_user_tips")));

		tv_login_account_remove_user_cancel = ((TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_login_account_remove_user_cancel")));

		tv_login_account_remove_user_ok = ((TextView) findViewById(ResourceUtil
				.getId(mBaseActivity, "tv_login_account_remove_user_ok")));

		// Built by string concatenation, so a null account appears as the text "null".
		tv_login_account_remove_user_tips.setText("确定要删除"+mAccount+"的信息吗?");
		tv_login_account_remove_user_cancel.setOnClickListener(this);
		tv_login_account_remove_user_ok.setOnClickListener(this);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != onCancelListener) {
					onCancelListener.OnCancel();
				}

			}
		});
	}

	public void onClick(View v) {
		// remove runs first, and the dismissal that follows then leads to the OnOutListener
		// callback.
		if (v == tv_login_account_remove_user_ok) {
			mOnRemoveListener.remove(mAccount);
			mRemoveUsernameDialog.dismiss();
		}else if(v == tv_login_account_remove_user_cancel){
			mRemoveUsernameDialog.dismiss();
		}

	}

	public void onBackPressed() {
		mRemoveUsernameDialog.dismiss();
	}
	
	public void setOnOutListener( OnOutListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}
	
	public interface OnOutListener
	{
		public void OnCancel();
	}

}
