/*
 * Lets the signed-in user change their password. The finish button reads the old, new and
 * confirmation fields and checks them with PepperTools. It then puts the values in static
 * PepperManageCenter fields and starts a MODIFY_PWD request on a background thread. The request
 * reports back through mHandler: on success it stores the DES-encrypted new password on the online
 * user, refreshes account info and dismisses; on failure it shows the message text. Any dismissal
 * calls the registered OnOutListener.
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
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.vo.PwdType;

public class PepperModifyPwdDialog extends BaseDialog implements View.OnClickListener{
	
	// 旧密码输入框
	private EditText et_float_password_modify_oldpwd_input;

	// 新密码输入框
	private EditText et_float_password_modify_newpwd_input;
    
	// 新密码再次确认输入框
	private EditText et_float_password_modify_newpwd_makesrue_input;
	
	// 完成按钮
	private Button btn_float_password_modify_finish;
	/**
	 * Set by the constructor to the newest instance; the handler and onBackPressed dismiss through
	 * this reference, so building a second dialog redirects those calls to it.
	 */
	public static PepperModifyPwdDialog mModifyPwdDialog;
	private OnOutListener onCancelListener;
	private NetWork_RequestSDK modifyPwd_network;

	public interface OnOutListener{
		/**修改密码界面关闭时回调
		 */
		void OnCancel();
	}
	/**
	 * The layout and title must be set before initView, which looks its views up in the inflated
	 * content.
	 */
	public PepperModifyPwdDialog(Activity context) {
		super(context);
		this.mBaseActivity = context;
		mModifyPwdDialog = this;
		setContentView(ResourceUtil.getLayoutId(context, "pp_float_dialog_password_modify"));
		setAllCustome_Title_Layout(mModifyPwdDialog, "更改密码", true);
		initView();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MessageHandler.MODIFY_PWD_RESULT_SUCCESS:
				try {
					// Uses the temp_newPassword saved by onClick before the request started; if
					// encryption throws, the stored password stays unchanged but success is still
					// shown.
					PepperManageCenter.mOnlineUserVo.setPassword(DESUtil.getInstance().encrypt(PepperManageCenter.temp_newPassword));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils.show(mBaseActivity, "修改密码成功");
				PepperManageCenter.updateAccountInfoInTime(mBaseActivity);
				mModifyPwdDialog.dismiss();
				break;

			case MessageHandler.MODIFY_PWD_RESULT_FAIL:
				ToastUtils.show(mBaseActivity, String.valueOf(msg.obj));
				break;
			}
		}
	};
	@Override
	public void initView() {
		et_float_password_modify_oldpwd_input = (EditText) findViewById(ResourceUtil.getId(mBaseActivity, "et_float_password_modify_oldpwd_input"));
		et_float_password_modify_newpwd_input = (EditText) findViewById(ResourceUtil.getId(mBaseActivity, "et_float_password_modify_newpwd_input"));
		et_float_password_modify_newpwd_makesrue_input = (EditText) findViewById(ResourceUtil.getId(mBaseActivity, "et_float_password_modify_newpwd_makesrue_input"));
		btn_float_password_modify_finish = (Button) findViewById(ResourceUtil.getId(mBaseActivity, "btn_float_password_modify_finish"));
		btn_float_password_modify_finish.setOnClickListener(this);
		
		// Registered once here so every dismissal, whether on success or from the back key,
		// notifies the listener.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(onCancelListener!=null){
					onCancelListener.OnCancel();
				}
			}
		});

	}

	public void onClick(View v) {
		if(v == btn_float_password_modify_finish){
			String oldpwd = et_float_password_modify_oldpwd_input.getText().toString();
			String newPwd = et_float_password_modify_newpwd_input.getText().toString();
			String surePwd = et_float_password_modify_newpwd_makesrue_input.getText().toString();
			//新的密码和旧密码不能一样
			if(oldpwd.equals(newPwd)){
				ToastUtils.show(mBaseActivity, "旧密码不能与新密码保持一致");
				return;
			}
			// Checks run in order: old, new, confirmation, then new against confirmation; the
			// request starts only when all four pass.
			if(PepperTools.validatePwd(mBaseActivity, oldpwd,PwdType.OLD_PWD)){
				if(PepperTools.validatePwd(mBaseActivity, newPwd, PwdType.NEW_PWD)){
					if(PepperTools.validatePwd(mBaseActivity, surePwd, PwdType.SURE_PWD)){
						if(PepperTools.comparePwd(mBaseActivity,newPwd,PwdType.NEW_PWD,surePwd,PwdType.SURE_PWD)){
							modifyPwd_network = new NetWork_RequestSDK();
							// The network layer reads these static fields, so they must be set
							// before the thread starts.
							PepperManageCenter.temp_newPassword = newPwd;
							PepperManageCenter.temp_modifyPwd_type = 2;
							PepperManageCenter.temp_oldPassword = oldpwd;
							// The request runs off the main thread; its result arrives as a
							// message on mHandler.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									modifyPwd_network.startWork(mBaseActivity, TRANSTYPE.MODIFY_PWD, mHandler);
								}
							}).start();
						}
					}
				}
			}
		}
	}
	/**
	 * Dismissing also fires the OnOutListener set up in initView.
	 */
	public void onBackPressed(){
		mModifyPwdDialog.dismiss();
	}
	
	
	public void setOnOutListener(OnOutListener listener) {
		this.onCancelListener = listener;
	}
}
