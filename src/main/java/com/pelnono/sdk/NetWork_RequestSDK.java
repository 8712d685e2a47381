/*
 * Sends one SDK transaction to the service endpoint and turns the outcome into MessageHandler
 * codes posted to the caller's Handler. startWork stores the context, transaction type and
 * handler, builds the JSON parameters and hands the post to HttpUtils, with this object as the
 * callback. The start callback shows a loading dialog or an offline toast through the private
 * resultHandler. The end and exception callbacks close it, and then exportTransTypeInfo picks the
 * code from the type and the outcome. The callbacks share the fields set in startWork and the last
 * response held in resultVO and temp_mUserInfo.
 */
package com.pelnono.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelnono.sdk.base.Pepper_BaseInfoParser;
import com.pelnono.sdk.base.callback.IUrlRequestCallBack;
import com.pelnono.sdk.base.utils.CallBackResult;
import com.pelnono.sdk.base.utils.HttpUtils;
import com.pelnono.sdk.base.utils.IJsonParse;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.base.utils.PepperConstants;
import com.pelnono.sdk.base.utils.ProgressUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;
import com.pelnono.sdk.vo.ResponseResultVo;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWork_RequestSDK implements IUrlRequestCallBack {

	private static final String TAG = "PPSDK";
	private HttpUtils mHttpUtils;
	// 存储用户信息
	private Pepper_BaseInfoResponseVo temp_mUserInfo;

	private Context mContext;
	private TRANSTYPE mTranstype;
	private Handler mHandler;

	/**
	 * startWork ignores calls while this is true. It becomes true only inside urlRequestStart and
	 * false again in the end or exception callback.
	 */
	public boolean isRunning = false;

	/**
	 * Holds the last response seen. Failure codes, and the success codes of some types, send its
	 * message field.
	 */
	private ResponseResultVo resultVO;
	private JSONObject paramsJson;
	
	public NetWork_RequestSDK() {
		mHttpUtils = new HttpUtils();
	}

	/**
	 * 显示加载对话框
	 */
	public static final int DIALOG_SHOW = 98;
	//网络异常，提示检查网络
	public static final int NETWORK_ERROR = 99;

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construction must happen on a Looper thread, and the dialog and toast run there. Codes 98
	 * and 99 are private to this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case DIALOG_SHOW:
				ProgressUtil.showDialog(mContext, "正在连接，请耐心等待...");
				break;
			case NETWORK_ERROR:
				ToastUtils.show(mContext, "亲，网络不给力哦,请先检查网络");
				break;
			}
		}
	};

		
	/**
	 * All three arguments go into fields that the callbacks read. If building the parameter JSON
	 * throws JSONException, it is only logged and the caller's handler receives nothing.
	 */
	public void startWork(Context context, TRANSTYPE transtype,
			Handler handler) {
		if (!isRunning) {
			mContext = context;
			mTranstype = transtype;
			mHandler = handler;
			
			IJsonParse mJsonParser = null;
			

				
				mJsonParser = new Pepper_BaseInfoParser();
				try {
					
					paramsJson = new JSONObject(HttpUtils.getSdkActiveRequest(context,
							transtype));
					mHttpUtils.doPost(mContext, "https://sdk.example/sdk_service/process",
							paramsJson, this, mJsonParser);
				} catch (JSONException e) {
					MLog.e(TAG, "-->JSONException:" + e.toString());
				}
			
		}
	}

	/**
	 * When offline, only the network toast is shown and the method returns with isRunning already
	 * true. Pay-init requests skip the dialog and just log.
	 */
	@Override
	public void urlRequestStart(CallBackResult result) {
		isRunning = true;
		if (!HttpUtils.isNetworkAvaiable(mContext)) {
			MessageHandler.sendMessages(resultHandler, NETWORK_ERROR);
			return;
		} else  if (mTranstype.getCode()!= PepperConstants.TransType.PAY_INIT) {
			MessageHandler.sendMessages(resultHandler, DIALOG_SHOW);
		} else {
			MLog.d(TAG,"PAY_INIT show dialog");
		}
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {

		isRunning = false;
	    // Mirrors urlRequestStart: pay-init never opened a dialog, so only other types close one.
	    if (mTranstype.getCode()!= PepperConstants.TransType.PAY_INIT) {
			ProgressUtil.closeLoadingDialog();
		}  else {
			MLog.d(TAG,"PAY_INIT close dialog");
	    }
	
		try {
			// A null result or a null result.obj delivers nothing to the caller. A
			// non-ResponseResultVo obj or a null responseCode throws and is handled by the catch
			// below.
			if (result != null && result.obj != null) {
				resultVO = (ResponseResultVo) result.obj;
				// "0000" is the one success code. Any other code reports failure with
				// resultVO.message.
				if (resultVO.responseCode.equals("0000")) {
					
					// temp_mUserInfo changes only when the payload is a Pepper_BaseInfoResponseVo;
					// otherwise it keeps the value from an earlier response.
					if (resultVO.obj != null
							&& resultVO.obj instanceof Pepper_BaseInfoResponseVo) {
						temp_mUserInfo = (Pepper_BaseInfoResponseVo) resultVO.obj;
					} 

					// The transType echoed in the response, not mTranstype, selects the message.
					// valueOf throws on an unknown or missing name, which lands in the catch below.
					exportTransTypeInfo(true,
							TRANSTYPE.valueOf(resultVO.transType), mHandler);
					
				} else {
					exportTransTypeInfo(false,
							TRANSTYPE.valueOf(resultVO.transType), mHandler);
				}
				
			}
		} catch (Exception e) {
			// The dialog is closed here whatever the type code, then failure is reported against
			// the transaction this request was started for.
			ProgressUtil.closeLoadingDialog();
			exportTransTypeInfo(false, mTranstype, mHandler);
			
			e.printStackTrace();
			 
		}
	}

	/**
	 * result.obj is never read here. A null obj swaps in a fresh ResponseResultVo whose message
	 * says the server is not running, while a non-null obj leaves the resultVO from an earlier
	 * response in place.
	 */
	@Override
	public void urlRequestException(CallBackResult result) {
		isRunning = false;
		
		if (result.obj == null) {
			resultVO = new ResponseResultVo();
			resultVO.message = "服务器未启动，请联系服务端";
		}
		try {
			// The dialog is closed whatever the type. A backString naming EOFException or
			// UnknownFormatConversionException reports REPORT_EXCEPTION (411), and any other
			// backString reports failure for the started type. With no backString, the echoed
			// transType is used if present, else REPORT_EXCEPTION.
			ProgressUtil.closeLoadingDialog();
			if (result.backString != null) {
				if (result.backString.contains("EOFException")
						|| result.backString
								.contains("UnknownFormatConversionException")) {
					exportTransTypeInfo(false,
							TRANSTYPE.REPORT_EXCEPTION, mHandler);
				} else {
					exportTransTypeInfo(false, mTranstype, mHandler);
				}
			} else {
				
				if (!TextUtils.isEmpty(resultVO.transType)) {
					exportTransTypeInfo(false,
							TRANSTYPE.valueOf(resultVO.transType), mHandler);
				} else {
					
					exportTransTypeInfo(false,
							TRANSTYPE.REPORT_EXCEPTION, mHandler);
				}
			}
		

		} catch (Exception e) {
			e.printStackTrace();
			 MLog.e(TAG,"*****************************");

		}
		
		MLog.e(TAG,"urlRequestException:"
				+ result.url + "," + result.param + ","
				+ result.backString);
	}

	// 按请求类型的编码把结果转发给调用方的Handler
	private void exportTransTypeInfo(boolean isSUCCESS, TRANSTYPE transtype,
			Handler handler) {
		// Switches on the type's numeric code. For a type coded SDK_LOGIN, success sends 50 with
		// temp_mUserInfo and failure sends 51 with resultVO.message.
		switch (transtype.getCode()) {
		case PepperConstants.TransType.SDK_INIT: // SDK初始化
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.SDK_INIT_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.SDK_INIT_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.SEND_SMS: // 发送短信验证码
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.SEND_SMS_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.SEND_SMS_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.PHONE_REGISTER: // 手机注册
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.PHONE_REGISTER_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.PHONE_REGISTER_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.ONEKEY_REGISTER: // 快速注册
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.ONEKEY_REGISTER_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.ONEKEY_REGISTER_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.SDK_LOGIN: // SDK登陆
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.SDK_LOGIN_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.SDK_LOGIN_RESULT_FAIL, resultVO.message);
			}
			break;

		// Set username, bind phone, modify password and pay notify send resultVO.message on
		// success rather than the user info.
		case PepperConstants.TransType.SET_USERNAME: // 设置游戏昵称
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.SET_USERNAME_RESULT_SUCCESS,
						resultVO.message);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.SET_USERNAME_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.BIND_PHONE: // 绑定手机号
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.BIND_PHONE_RESULT_SUCCESS,
						resultVO.message);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.BIND_PHONE_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.MODIFY_PWD: // 修改密码
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.MODIFY_PWD_RESULT_SUCCESS,
						resultVO.message);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.MODIFY_PWD_RESULT_FAIL, resultVO.message);
			}
			break;

		case PepperConstants.TransType.FIND_PWD: // 找回密码
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.FIND_PWD_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.FIND_PWD_RESULT_FAIL, resultVO.message);
			}
			break;


		case PepperConstants.TransType.SUBMIT_ORDER: // 提交订单
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.SUBMIT_ORDER_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.SUBMIT_ORDER_RESULT_FAIL, resultVO.message);
			}
			break;
			
		case PepperConstants.TransType.PAY_INIT:
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.PAY_INIT_RESULT_SUCCESS,
						temp_mUserInfo);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.PAY_INIT_RESULT_FAIL, resultVO.message);
			}
			
			break;
			
		case PepperConstants.TransType.PAY_NOTIFY: // 支付通知
			if (isSUCCESS) {
				MessageHandler.sendMessages(mHandler, MessageHandler.PAY_NOTIFY_RESULT_SUCCESS,
						resultVO.message);
			} else {
				MessageHandler.sendMessages(mHandler, MessageHandler.PAY_NOTIFY_RESULT_FAIL, resultVO.message);
			}
			break;
			
		// Sends 411 whether isSUCCESS is true or false, falling back to a fixed network-error text
		// when the message is null.
		case PepperConstants.TransType.REPORT_EXCEPTION: // 上报异常
			MessageHandler.sendMessages(mHandler, MessageHandler.REPORT_EXCEPTION_RESULT_FAIL,
					resultVO.message != null ? resultVO.message : "网络异常");
			
			break;

		// Codes not listed send nothing, so the caller gets no reply.
		default:
			break;
		}
	}

}
