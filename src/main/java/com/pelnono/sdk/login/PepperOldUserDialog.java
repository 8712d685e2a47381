/*
 * Login dialog for returning users. On construction it loads saved accounts from app storage and
 * from the SD card, merges them, and feeds the names to the account picker. Picking or typing a
 * name fills the password field with that account's decrypted saved password. The login button
 * puts the account and password in static PepperManageCenter fields and runs SDK_LOGIN on a
 * background thread; mHandler takes the result, fills mOnlineUserVo and passes it to onLoginWork.
 * accounts, mData and mOldUserDialog are static, so they are shared by every instance.
 */
package com.pelnono.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.callback.CancelListener;
import com.pelnono.sdk.base.callback.OnRemoveListener;
import com.pelnono.sdk.base.callback.OnSelectedListener;
import com.pelnono.sdk.base.utils.DESUtil;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.view.EditTextUtils;
import com.pelnono.sdk.view.Pepper_AccountLinearLayout;
import com.pelnono.sdk.vo.Pepper_AccountVo;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;
import com.pelnono.sdk.vo.PwdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取本地账号和传入本地记住的账号，使用AccountLinearlayout控件，显示账号
 */
public class PepperOldUserDialog extends BaseDialog implements View.OnClickListener{
	/**日志TAG标签
	 */
	private static final String TAG = "ppsdk";
	/**登陆流程处理的主线程handler
	 */
	private Handler resultHandler;
	//老用户登陆
	private Button btn_login_olduser_login;
	//忘记密码
	private Button btn_login_olduserpwd;
	//注册新用户
	private Button btn_login_olduser_newuser_register;
	//账号输入
	private Pepper_AccountLinearLayout mEt_Account;
	//密码输入
	private EditTextUtils mEt_Password;
	/**
	 * False while the password shown was filled from a saved account; set true once the user types
	 * past the first position or cleanPassword runs.
	 */
	private boolean isUserEnter=false;
	//列表中存储得账号列表
	public static List<String> mData;
	//存储账号密码的list
	public static ArrayList<Pepper_AccountVo> accounts = new ArrayList<Pepper_AccountVo>();
	public static PepperOldUserDialog mOldUserDialog;
	
	private NetWork_RequestSDK login_network;//普通登录
	private Pepper_BaseInfoResponseVo loginResponse;
	private String fail_msg;
	
	
	/**
	 * Local message id that getLocalityAccount posts to mHandler once the account list is ready.
	 */
	public static final int GETLOCAL_ACCOUNT_SUCCESS = 5001;
	/**构造方法，读取本地账号，初始化界面视图，设置登陆监听
	 * @param context
	 */
	public PepperOldUserDialog(Activity context,Handler handler) {
		super(context);
		this.mBaseActivity = context;
		mOldUserDialog = this;
		this.resultHandler = handler;
		// Runs before the layout exists, so mEt_Account is still null and initUsername skips
		// initData; the list reaches the view later through the GETLOCAL_ACCOUNT_SUCCESS message.
		getLocalityAccount();
		setContentView(ResourceUtil.getLayoutId(context, "pp_login_dialog_olduser"));
		setLogo_Title_Layout(mBaseActivity,"用户登录");
		initView();
		setView();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A response object is kept in loginResponse; anything else becomes fail_msg text for
			// the failure toast.
			if(msg.obj instanceof Pepper_BaseInfoResponseVo){
				loginResponse = (Pepper_BaseInfoResponseVo)msg.obj;
			}else{
				fail_msg = String.valueOf(msg.obj);
			}
			switch(msg.what){
			case MessageHandler.SDK_LOGIN_RESULT_SUCCESS://登陆成功，保存登陆之后的信息，并且调用登陆结束方法，关闭登陆流程。
				if(mOldUserDialog != null){
					mOldUserDialog.dismiss();
				}
				//需要对所以登录信息进行存储。
				PepperManageCenter.mOnlineUserVo.setUid(loginResponse.getUid());
				// Account type is 2 whenever a phone number is present, and 1 when only a user
				// name is; if both are empty no branch runs and the earlier type, phone and name
				// stay.
				if(!TextUtils.isEmpty(loginResponse.getPhone())&&!TextUtils.isEmpty(loginResponse.getUserName())){
					//手机号和账号都不为空。账号类型为手机号
					PepperManageCenter.mOnlineUserVo.setAccountType(2);
					PepperManageCenter.mOnlineUserVo.setPhone(loginResponse.getPhone());
					PepperManageCenter.mOnlineUserVo.setUserName(loginResponse.getUserName());
				}else if(!TextUtils.isEmpty(loginResponse.getPhone())&&TextUtils.isEmpty(loginResponse.getUserName())){
					//账号为空，手机号不为空。账号类型为手机号
					PepperManageCenter.mOnlineUserVo.setAccountType(2);
					PepperManageCenter.mOnlineUserVo.setPhone(loginResponse.getPhone());
					PepperManageCenter.mOnlineUserVo.setUserName("");
				}else if(TextUtils.isEmpty(loginResponse.getPhone())&&!TextUtils.isEmpty(loginResponse.getUserName())){
					//账号不为空，手机号为空。账号类型为账号
					PepperManageCenter.mOnlineUserVo.setAccountType(1);
					PepperManageCenter.mOnlineUserVo.setPhone("");
					PepperManageCenter.mOnlineUserVo.setUserName(loginResponse.getUserName());
				}
				try {
					// Saves the password typed at login (temp_pwd_input, set in onClick) in
					// DES-encrypted form.
					PepperManageCenter.mOnlineUserVo.setPassword(DESUtil.getInstance().encrypt(PepperManageCenter.temp_pwd_input));
				} catch (Exception e) {
					e.printStackTrace();
				}
				PepperManageCenter.mOnlineUserVo.setToken(loginResponse.getToken());
				PepperManageCenter.mOnlineUserVo.setState(true);
				//调用登陆结束方法
				PepperManageCenter.getInstance().onLoginWork(mBaseActivity,PepperManageCenter.mOnlineUserVo);
				// Cleared after success, so a later message won't dismiss again.
				mOldUserDialog = null;
				break;
			case MessageHandler.SDK_LOGIN_RESULT_FAIL://登陆失败，提示错误信息
				ToastUtils.show(mBaseActivity, "普通登录：失败"+fail_msg);
				break;
			// The list is read from the static mData, not from msg.obj.
			case GETLOCAL_ACCOUNT_SUCCESS:
				if(mEt_Account != null){
					mEt_Account.updateData(mData);
				}
				break;
			}
		}
	};
	
	/**获取视图
	 */
	@Override
	public void initView() {
		//登陆
		btn_login_olduser_login = (Button) findViewById(ResourceUtil.getId(mBaseActivity, "btn_login_olduser_login"));
		//密码
		mEt_Password = (EditTextUtils) findViewById(ResourceUtil.getId(mBaseActivity, "et_login_olduserpwd_input"));
		//账号
		mEt_Account = (Pepper_AccountLinearLayout) findViewById(ResourceUtil.getId(mBaseActivity, "lin_login_olduser_accout_input"));
		//忘记密码
		btn_login_olduserpwd = (Button) findViewById(ResourceUtil.getId(mBaseActivity, "btn_login_olduserpwd"));
		//注册新用户
		btn_login_olduser_newuser_register = (Button) findViewById(ResourceUtil.getId(mBaseActivity, "btn_login_olduser_newuser_register"));
	}
	
	/**设置视图监听
	 */
	private void setView() {
		btn_login_olduser_login.setOnClickListener(this);
		btn_login_olduserpwd.setOnClickListener(this);
		btn_login_olduser_newuser_register.setOnClickListener(this);
	
		
		/**点中文本的事件
		 */
		mEt_Account.setSelectedListener(new OnSelectedListener() {

			@Override
			public void onSelected(String value) {
				// Marks the password as auto-filled, so a later deletion clears the saved copy.
				isUserEnter = false;
				mEt_Password.setText(getPassword(value));
			}
		});
		
		/**点击删除文本的事件
		 */
		mEt_Account.setOnRemoveListener(new OnRemoveListener() {

			@Override
			public void remove(String account) {
				removeCurrentAccount(account);
			}
		});
		
		/**手动输入自动跟随切换密码
		 */
		mEt_Account.addTextChangeListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")){
	    			
	    		}else{
    				
	    		}
				isUserEnter = false;
				// Each edit to the account text looks the password up again; a name with no saved
				// account gives "" and empties the field.
				mEt_Password.setText(getPassword(s.toString()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")){
	    			
	    		}else{
    				
	    		}
			}
		});
		/**点击密码后面的清除按钮，把本地保存的该项password和当前显示框的password清空
		 */
		mEt_Password.setCancelListener(new CancelListener() {
			
			@Override
			public void onCancel() {
				cleanPassword(mEt_Account.getText().toString());
			}
		});
		
		/**手动输入密码但别的用户的密码不会受影响
		 */
		mEt_Password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//before不为0且count为0，即删除了字符；且不是用户自行输入的密码
				if(before != 0 && count == 0 && !isUserEnter){
					cleanPassword(mEt_Account.getText().toString());
					//start不为0且count不为0，即在已有内容后输入了字符
				}else if(start != 0 && count != 0){
					isUserEnter = true;
				}
				 
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		isUserEnter = false;
		// Pre-fills the password for whatever account the picker shows first.
		mEt_Password.setText(getPassword(mEt_Account.getText().toString()));
		if(mEt_Password.getText().equals("")){
		}
		mEt_Account.setSelection();		
	}
	
	public void onClick(View v) {//标签的点击事件
		if(v==btn_login_olduser_login){
			//登录
			PepperManageCenter.temp_account = mEt_Account.getText().toString();
			PepperManageCenter.temp_pwd_input = mEt_Password.getText().toString();
			// Only the password is validated; the account text is sent as typed.
			if(PepperTools.validatePwd(mBaseActivity, PepperManageCenter.temp_pwd_input,PwdType.LOGIN_PWD)){
				login_network = new NetWork_RequestSDK();
				new Thread(new Runnable() {
					@Override
					public void run() {
						login_network.startWork(mBaseActivity, TRANSTYPE.SDK_LOGIN, mHandler);
					}
				}).start();
			}
		}
		else if(v==btn_login_olduserpwd){//忘记密码
			PepperFindPasswordDialog	mFindPwdDialog = new PepperFindPasswordDialog(mBaseActivity);
			mFindPwdDialog.showDialog(mFindPwdDialog);
		}
		else if(v==btn_login_olduser_newuser_register){
			MessageHandler.sendMessages(resultHandler, MessageHandler.OLDUSER_TO_PhoneLoginDialog);
		}else {
			ToastUtils.show(mBaseActivity, "点击fail");
		}
	}
	
	/**重写返回按钮事件的方法，关闭对话框并通知登陆流程。
	 */
	public void onBackPressed(){
		mOldUserDialog.dismiss();
		MessageHandler.sendMessages(resultHandler, MessageHandler.LOGIN_CLOSE_DIALOG_CALLBACK);
	}
	
	/**根据给定用户名清除对应该用户的密码
	 */
	private void cleanPassword(String account){
		//清空缓存
		isUserEnter = true;
		mEt_Password.setText("");  
		String name="";
		// Matches by user name for type 1 and by phone for type 2; for any other type, name keeps
		// the previous entry's value. Only the first match is changed.
		for(int i=0;i<accounts.size();i++){
			if(accounts.get(i).getAccountType()==1){
				name = accounts.get(i).getUserName();
			}else if(accounts.get(i).getAccountType()==2){
				name = accounts.get(i).getPhone();
			}
			if(name.equals(account)){
				accounts.get(i).setPassword("");
				Pepper_AccountVo accountVo = accounts.get(i);
				// Reads the saved JSON, merges this entry into it through saveUserInfoByJson and
				// writes it back.
				PepperTools.saveLocalityAccount(mBaseActivity, PepperTools.saveUserInfoByJson(PepperTools.getLocalityAccount(mBaseActivity),accountVo.getJSONObject().toString()));
				accounts.get(i).setPassword("");
				break;
			}
		}
	}
	
	/**读取本地账号信息
	 * @return
	 */
	private String getLocalityAccount(){
		// Rebuilds the static lists from scratch. If both sources are empty it returns "" and
		// sends no message. If only one source has data, that source is used. If they differ, app
		// storage is used plus any SD-card account not found there.
		mData = new ArrayList<String>();
		accounts.clear();
		
		String SDLocalityMsg = PepperTools.readUserinfoFromSDCard(mBaseActivity);
		String msg = PepperTools.getLocalityAccount(mBaseActivity);
		
		JSONArray array = null;
		int k=0;
		JSONArray arraySD = null;  
		try {
			//如果本地没有账号，则直接返回空字符串
			if(msg.equals("")&&SDLocalityMsg.equals("")){
				return "";
			}else if(msg.equals("")&&!SDLocalityMsg.equals("")){
				array = new JSONArray(SDLocalityMsg);
			}else if(!msg.equals("")&&SDLocalityMsg.equals("")){
				array = new JSONArray(msg);
			}else if(!msg.equals(SDLocalityMsg)){
				//合并SD卡中有而本地没有的账号
				array = new JSONArray(msg);
				arraySD =  new JSONArray(SDLocalityMsg);
				for(int i=0;i<arraySD.length();i++)
				{
					Pepper_AccountVo voSD = new Pepper_AccountVo(); 
					voSD.parseJson(arraySD.getJSONObject(i));
					
					for( k=0;k<array.length();k++)
					{
						Pepper_AccountVo vo = new Pepper_AccountVo(); 
						vo.parseJson(array.getJSONObject(k));
						// An SD-card account matches a stored one when its non-empty user name or
						// phone is equal; k reaches array.length() only when no match broke the
						// loop.
						if(!TextUtils.isEmpty(vo.getUserName())&&vo.getUserName().equals(voSD.getUserName())
								||!TextUtils.isEmpty(vo.getPhone())&&vo.getPhone().equals(voSD.getPhone()))
						{
							break;
						}
					}
					if(k>=array.length())
					{
						// Added entries get state false, so initUsername will not move them to the
						// front.
						voSD.setState(false);
						array.put(voSD.getJSONObject());
					}
				}
				
			}else{
				array = new JSONArray(msg);
			}
			
			Pepper_AccountVo accountVo = null;
			JSONObject object;
			// On any parse error the method returns "" early, skipping the save and the message
			// below.
			for(int i = 0; i < array.length(); i ++){
				accountVo = new Pepper_AccountVo();
				object = array.getJSONObject(i);
				accountVo.parseJson(object);
				accounts.add(accountVo);
			}
			mData = initUsername(accounts);
		} catch (Exception e) {
			//无法解析的账号按没有账号处理
			e.printStackTrace();
			return "";
		}
		// Writes the merged list back to app storage, so accounts found only on the SD card become
		// local.
		PepperTools.saveLocalityAccount(mBaseActivity, array.toString());
		MessageHandler.sendMessages(mHandler, GETLOCAL_ACCOUNT_SUCCESS, mData);
		return array.toString();
	}
	
	/**初始化账号下拉列表
	 * @param accounts 所有账号列表
	 * @return
	 */
	public ArrayList<String> initUsername(ArrayList<Pepper_AccountVo> accounts){
		// Reverses the caller's list in place, then moves each account with state true to the
		// front of both lists. For example, [A,B,C] where only B is true becomes [C,B,A], then
		// [B,C,A], and the names follow the same order.
		Collections.reverse(accounts);
		ArrayList<String> data = new ArrayList<String>();
		    if (accounts.size()>0) {
		    	//加载本地保存的用户名
		    	for(int i = 0; i < accounts.size(); i++){
		    		Pepper_AccountVo account = accounts.get(i);
		    		if(account.getAccountType()==1){
		    			//用户名注册
		    			data.add(account.getUserName());
		    		}else if(account.getAccountType()==2){
		    			//手机号注册
		    			data.add(account.getPhone());
		    		}
		    		if(account.isState()){
		    			accounts.add(0,accounts.remove(i));
		    			data.add(0,data.remove(i));
		    		}
		    	}
				// Null during the load in the constructor; later calls push the names straight
				// into the view.
				if(mEt_Account != null){
					mEt_Account.initData(data);
				}
			}
		return data;
	}
		
	/**根据选择的用户名获取对应该用户的密码
	 */
	private String getPassword(String account){
		for(int i=0;i<accounts.size();i++)
		{
			try {
				if((!TextUtils.isEmpty(accounts.get(i).getUserName())&&accounts.get(i).getUserName().equals(account))
						||(!TextUtils.isEmpty(accounts.get(i).getPhone())&&accounts.get(i).getPhone().equals(account))){
					
					return DESUtil.getInstance().decrypt(accounts.get(i).getPassword());
				}
			} catch (Exception e) {
				MLog.e(TAG,"getPassword:"+e.toString());
			}
		}
		return "";
	}

	/**重新读取本地账号并刷新界面
	 */
	public void onRestart() {
		// Resets the flag so the refreshed password counts as auto-filled.
		isUserEnter = false;
		getLocalityAccount();
		if(mEt_Account != null){
			mEt_Account.updateData(mData);
		}
		mEt_Password.setText(getPassword(mEt_Account.getText().toString()));
	}
	
	/**删除本地保存的指定账号
	 * @param account
	 */
	private void removeCurrentAccount(String account){
		if(TextUtils.isEmpty(account)){
			return;
		}
		isUserEnter = false;
		// Drops each account whose user name or phone equals the given text.
		for(int i = 0; i < accounts.size(); i++){
			if((accounts.get(i).getUserName()!=null&&accounts.get(i).getUserName().equals(account))||(accounts.get(i).getPhone()!=null&&accounts.get(i).getPhone().equals(account))){
				accounts.remove(i);
			}
		}
		// When none remain, both fields are cleared and the stored list is emptied; otherwise the
		// rest is saved and the first name's password is shown.
		if(accounts.size()==0){
		
			mEt_Account.setText("");
			mEt_Password.setText("");
			mData = initUsername(accounts);
			if(mEt_Account != null){
				mEt_Account.updateData(mData);
			}
			//此代码为了删除文件中保存的账号，保存空字符即可
			PepperTools.cleanLocalityAccount(mBaseActivity, "");
		}else{
			// Built before initUsername reorders the list, so the saved order is the order before
			// that reordering.
			JSONArray array = new JSONArray();
			for(int i = 0; i < accounts.size(); i++){
				array.put(accounts.get(i).getJSONObject());
			}
			mData = initUsername(accounts);
			if(mEt_Account != null){
				mEt_Account.updateData(mData);
			}
			PepperTools.saveLocalityAccount(mBaseActivity, array.toString());
			// mData is non-empty here because accounts still holds at least one entry.
			mEt_Password.setText(getPassword(mData.get(0)));
		}
	}
}
