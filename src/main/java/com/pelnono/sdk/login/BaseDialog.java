/*
 * Gives Activity-based login dialogs the same window setup and title bar as BaseContextDialog, and
 * can also keep a Handler. When the dialog is a PepperBindPhoneDialog, the back and close buttons
 * send a bind-phone cancel to that Handler. The class also listens for SMS:
 * registerBroadcastReceiver installs a receiver that pulls a six-digit code out of each incoming
 * message and posts it to the handler it was given. unRegisterBroadcastReceiver removes that
 * receiver and is meant to be paired with it, since the receiver stays registered on the Activity
 * until then.
 */
package com.pelnono.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.base.utils.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDialog extends Dialog {
	public Activity mBaseActivity;
	public LinearLayout lin_phonelogin_title;
	public TextView tv_login_main_title;
	public LinearLayout lin_all_custom_main_title;
	public Button btn_all_custom_main_back;
	public TextView tv_all_custom_main_title;
	public ImageView iv_all_custom_main_loginClose;

	public Drawable windowDrawable = null;
	/**
	 * Set only by the two-argument constructor and null otherwise; it is the target of the
	 * bind-phone cancel message.
	 */
	private Handler mAccountHandler;

	public abstract void initView();

	public BaseDialog(Activity context) {
		super(context);
		this.mBaseActivity = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.dimAmount = 0.0f;
		mWindow.setBackgroundDrawableResource(ResourceUtil.getDrawableId(
				mBaseActivity, "pp_loading_icon"));
	}

	/**
	 * Identical window setup to the one-argument constructor, plus storing the handler that the
	 * title-bar cancel messages go to.
	 */
	public BaseDialog(Activity context, Handler handler) {
		super(context);
		this.mBaseActivity = context;
		this.mAccountHandler = handler;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.dimAmount = 0.0f;
		mWindow.setBackgroundDrawableResource(ResourceUtil.getDrawableId(
				mBaseActivity, "pp_loading_icon"));
	}

	/**
	 * 设置无Logo的布局
	 */
	public void setLogo_Title_Layout(Context context, String login_title) {

		lin_phonelogin_title = (LinearLayout) findViewById(ResourceUtil.getId(
				context, "lin_phonelogin_title"));
		tv_login_main_title = (TextView) lin_phonelogin_title
				.findViewById(ResourceUtil.getId(context,
						"tv_login_main_title"));
		tv_login_main_title.setText(login_title);
	}

	/**
	 * 设置整个客户自己的标题栏
	 */
	public void setAllCustome_Title_Layout(final BaseDialog dialog,
			String titleStr, boolean showBackButton) {
		// As in BaseContextDialog, views are found in this dialog, while the passed dialog
		// supplies the Context and is the one dismissed.
		lin_all_custom_main_title = (LinearLayout) findViewById(ResourceUtil
				.getId(dialog.mBaseActivity, "lin_all_custom_main_title"));

		btn_all_custom_main_back = (Button) lin_all_custom_main_title
				.findViewById(ResourceUtil.getId(dialog.mBaseActivity,
						"btn_all_custom_main_back"));

		tv_all_custom_main_title = (TextView) lin_all_custom_main_title
				.findViewById(ResourceUtil.getId(dialog.mBaseActivity,
						"tv_all_custom_main_title"));
		tv_all_custom_main_title.setText(titleStr);

		iv_all_custom_main_loginClose = (ImageView) lin_all_custom_main_title
				.findViewById(ResourceUtil.getId(dialog.mBaseActivity,
						"iv_all_custom_main_loginClose"));

		if (showBackButton) {
			btn_all_custom_main_back.setVisibility(View.VISIBLE);
			btn_all_custom_main_back.setEnabled(true);
		} else {
			btn_all_custom_main_back.setVisibility(View.GONE);
			btn_all_custom_main_back.setEnabled(true);
		}

		btn_all_custom_main_back
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// The dialog is dismissed first, and BIND_PHONE_CANCEL is sent only when
						// it is a bind-phone dialog; other subclasses just close.
						if (dialog instanceof PepperBindPhoneDialog) {
							MessageHandler.sendMessages(mAccountHandler, MessageHandler.BIND_PHONE_CANCEL);
						}

					}
				});

		iv_all_custom_main_loginClose
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// The close icon behaves exactly like the back button, so either exit
						// reports the same cancel.
						if (dialog instanceof PepperBindPhoneDialog) {
							MessageHandler.sendMessages(mAccountHandler, MessageHandler.BIND_PHONE_CANCEL);
						}

					}
				});

	}

	public BroadcastReceiver smsReceiver;
	private IntentFilter smsFilter;
	/**
	 * Matches exactly six digits with no digit directly before or after; "code 123456." yields
	 * "123456", while "1234567" yields nothing.
	 */
	private String smsCodePattern = "(?<!\\d)\\d{6}(?!\\d)";

	public void registerBroadcastReceiver(final Handler mHandler) {
		smsFilter = new IntentFilter();// 用于接收短信的filter
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE is the highest filter priority, placing this receiver as early as
		// possible among receivers of the same broadcast.
		smsFilter.setPriority(Integer.MAX_VALUE);

		smsReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {

				Bundle bundle = intent.getExtras();// 一条短信可能超过140个字节，这时就把短信分成了n段
				// Each element of the "pdus" array is one raw PDU byte array; every one is parsed
				// and searched on its own.
				Object messages[] = (Object[]) bundle.get("pdus");

				for (Object message : messages) {
					byte[] pdu = (byte[]) message;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 获取短信基本信息
					String body = sms.getMessageBody();
					String sender = sms.getOriginatingAddress();
					// Messages without an originating address are skipped before any pattern
					// matching.
					if (!TextUtils.isEmpty(sender)) {
						String code = patternCode(body);
						if (!TextUtils.isEmpty(code)) {
							// Two messages are posted in order: an empty message with what 1, then
							// GET_SMS_PATTERNCODE carrying the code.
							mHandler.sendEmptyMessage(1);
							MessageHandler.sendMessages(mHandler,
									MessageHandler.GET_SMS_PATTERNCODE, code);
						}
					}

				}
			}
		};

		// The receiver is registered on the Activity rather than the dialog, so it outlives
		// dismissal until unRegisterBroadcastReceiver runs.
		mBaseActivity.registerReceiver(smsReceiver, smsFilter);

	}

	public void unRegisterBroadcastReceiver() {

		try {
			// Throws if the receiver was never registered or was already removed, for example on a
			// second call; the catch absorbs that.
			mBaseActivity.unregisterReceiver(smsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String patternCode(String body) {
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(smsCodePattern);
		Matcher matcher = p.matcher(body);
		// find returns only the first match, so "111111 or 222222" yields "111111".
		if (matcher.find())
			return matcher.group();
		return null;
	}

	/**
	 * Same double-show logic as BaseContextDialog, and likewise acts on the argument.
	 */
	public void showDialog(BaseDialog alertDialog) {
        alertDialog.show();

        // 若未显示成功则再显示一次
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
