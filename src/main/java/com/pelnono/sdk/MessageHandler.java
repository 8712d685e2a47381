/*
 * Holds the integer codes that SDK results and UI events are reported under, plus static helpers
 * that fill a pooled Message with a code and an optional object or arg1 and queue it on a given
 * Handler. Results come in pairs per operation, with success ending in 0 and failure in 1, and the
 * receiving Handler tells them apart by msg.what.
 */
package com.pelnono.sdk;

import android.os.Handler;
import android.os.Message;

import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

public class MessageHandler {

	// SDK初始化
	public static final int SDK_INIT_RESULT_SUCCESS = 10;
	public static final int SDK_INIT_RESULT_FAIL = 11;

	// 发送短信验证码
	public static final int SEND_SMS_RESULT_SUCCESS = 20;
	public static final int SEND_SMS_RESULT_FAIL = 21;

	// 手机注册
	public static final int PHONE_REGISTER_RESULT_SUCCESS = 30;
	public static final int PHONE_REGISTER_RESULT_FAIL = 31;
	// 快速注册
	public static final int ONEKEY_REGISTER_RESULT_SUCCESS = 40;
	public static final int ONEKEY_REGISTER_RESULT_FAIL = 41;

	// SDK登陆
	public static final int SDK_LOGIN_RESULT_SUCCESS = 50;
	public static final int SDK_LOGIN_RESULT_FAIL = 51;

	// 设置游戏昵称
	public static final int SET_USERNAME_RESULT_SUCCESS = 60;
	public static final int SET_USERNAME_RESULT_FAIL = 61;

	// 绑定手机号
	public static final int BIND_PHONE_RESULT_SUCCESS = 70;
	public static final int BIND_PHONE_RESULT_FAIL = 71;
	/**
	 * Binding is the one operation with a third code, 72, besides success and failure.
	 */
	public static final int BIND_PHONE_CANCEL = 72;

	// 修改密码
	public static final int MODIFY_PWD_RESULT_SUCCESS = 80;
	public static final int MODIFY_PWD_RESULT_FAIL = 81;

	// 找回密码
	public static final int FIND_PWD_RESULT_SUCCESS = 90;
	public static final int FIND_PWD_RESULT_FAIL = 91;

	
	//提交订单
	public static final int SUBMIT_ORDER_RESULT_SUCCESS = 210;
	public static final int SUBMIT_ORDER_RESULT_FAIL = 211;
	
	//支付
	public static final int PAY_INIT_RESULT_SUCCESS = 220;
	public static final int PAY_INIT_RESULT_FAIL = 221;
	public static final int PAY_NOTIFY_RESULT_SUCCESS = 230;
	public static final int PAY_NOTIFY_RESULT_FAIL = 231;
	
	
	//上报异常失败
	public static final int REPORT_EXCEPTION_RESULT_FAIL = 411;
	
	
	
	/**
	 * Codes from 1001 up sit apart from the paired result codes and have no success/failure split.
	 */
	public static final int BTN_GETTIME_REDUCE = 1001;
	public static final int BTN_GETTIME_REDO = 1002;
	public static final int PAYMENT_SDK_RESULT_CLOSE_DIALOG = 1003;
	public static final int GET_SMS_PATTERNCODE = 1004;
	public static final int WEIXIN_RESULT_CODE = 1005;
	public static final int OLDUSER_TO_PhoneLoginDialog = 1006;
	public static final int LOGIN_CLOSE_DIALOG_CALLBACK = 1007;
	
	
	/**
	 * Message.obtain takes an instance from the global pool, and sendMessage queues it on the
	 * handler's thread. A null handler throws NullPointerException.
	 */
	public static void sendMessages(Handler mHandler, int msg_what){
		Message msg = Message.obtain();
		msg.what = msg_what;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Java picks this overload over the Object one whenever the argument's static type is
	 * Pepper_BaseInfoResponseVo. Both overloads store the argument in obj the same way.
	 */
	public static void sendMessages(Handler mHandler, int msg_what,Pepper_BaseInfoResponseVo loginResponse) {
		Message msg = Message.obtain();
		msg.what = msg_what;
		msg.obj = loginResponse;
		mHandler.sendMessage(msg);
	}

	public static void sendMessages(Handler mHandler, int msg_what,Object obj) {
		Message msg = Message.obtain();
		msg.what = msg_what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	/**
	 * Leaves obj null and carries only the int in arg1.
	 */
	public static void sendMessagesArg1(Handler mHandler, int msg_what,int arg1) {
		Message msg = Message.obtain();
		msg.what = msg_what;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}
	
	public static void sendMessages(Handler mHandler, int msg_what,Object obj,int arg1) {
		Message msg = Message.obtain();
		msg.what = msg_what;
		msg.obj = obj;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}
	
	
}
