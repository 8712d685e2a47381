/*
 * Sends JSON POST requests through a Volley queue and reports progress to an IUrlRequestCallBack.
 * doPost stores the callback and parser on the instance, fires urlRequestStart with a fresh
 * CallBackResult, then queues the request. The listener or errorlistener later fills that same
 * result and calls urlRequestEnd or urlRequestException. getSdkActiveRequest builds the signed
 * request text, with createJsonBody choosing body fields from the transaction type and the shared
 * state in PepperManageCenter.
 */
package com.pelnono.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.jaltabex.volley.Request;
import com.jaltabex.volley.RequestQueue;
import com.jaltabex.volley.Response;
import com.jaltabex.volley.error.VolleyError;
import com.jaltabex.volley.request.JsonObjectRequest;
import com.jaltabex.volley.toolbox.Volley;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.base.callback.IUrlRequestCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** HTTP请求
 *
 */
public class HttpUtils {


	/** 打印Log的tag */
	private static final String TAG = "HttpUtils";

	/** 一次请求的回调数据 */
	private CallBackResult result;

	/** 设置的请求需要的回调 */
	private IUrlRequestCallBack urlRequestCallBack;

	/**解析得到的响应结果*/
	private IJsonParse parse ;

	/** Volley网络请求类：封装一个请求队列，所有请求共用 */
	private static RequestQueue mQueue;

	public HttpUtils(){

		urlRequestCallBack = null;
	}

	/** 请求方式：POST
	 * @param context 上下文
	 * @param url 请求的url地址
	 * @param params 请求中参数
	 * @param callBack 设置的请求需要的回调接口
	 * @param parse 解析返回内容的接口
	 */
	@SuppressWarnings("static-access")
	public void doPost(Context context, String url, JSONObject params,
			IUrlRequestCallBack callBack,IJsonParse parse
			) {

		// An empty or null url returns without any callback, so the caller gets neither a start
		// nor an end call.
		if(TextUtils.isEmpty(url)){
			return;
		}
		// Callback, parser and result are instance fields read by the listeners, so they report
		// into whatever the most recent doPost on this instance set.
		urlRequestCallBack = callBack;
		this.parse = parse ;

		// result is created only when a callback is given; params must be non-null here because
		// toString is called on it.
		if (urlRequestCallBack != null) {
			result = new CallBackResult();
			result.tag = 0;
			result.url = url;

			result.param = params.toString();
			urlRequestCallBack.urlRequestStart(result);// 启动URL
		}

		try {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.POST, url, params, listener, errorlistener);
			MLog.d(TAG, "requestUrl=" + url);

			// The queue is created once from the first context passed and is then shared by all
			// instances.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(context); //请求队列
			}
			mQueue.add(jsonObjectRequest);



		} catch (Exception e) {

			// Exceptions while building or queuing the request are only logged; the callback then
			// has had its start call but gets no end or exception call.
			MLog.d(TAG, "网络交互异常doPost");
		}

	}


	/**
	 * 回调结果
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@SuppressWarnings("static-access")
		@Override
		public void onResponse(JSONObject response) {

			// Responses without a callback are only logged; with a callback, result was already
			// created in doPost on the same instance.
			if (urlRequestCallBack != null) {

				//这里需要反序列化成指定对象
				if(parse != null){

					// With a parser, obj holds its ResponseResultVo, or null for empty or
					// malformed text; without one, obj is the raw response text, and backString
					// carries the raw text either way.
					result.obj = parse.parseJesonByUrl(response.toString());

				}else{
					result.obj = response.toString();
				}


				result.backString = response.toString();
				MLog.d(TAG, "onResponse-->result.backString="+result.backString);
				urlRequestCallBack.urlRequestEnd(result);
			} else {

				MLog.d(TAG, "网络请求回调为空");
			}

		}
	};

	Response.ErrorListener errorlistener = new Response.ErrorListener() {

		@SuppressWarnings("static-access")
		@Override
		public void onErrorResponse(VolleyError error) {

			if (urlRequestCallBack != null) {

				// tag -1 marks the failure; backString gets the Volley error message, which may be
				// null.
				result.tag = -1;
				result.backString = error.getMessage();

				MLog.d(TAG, "onErrorResponse-->result.backString="+result.backString);

				urlRequestCallBack.urlRequestException(result);
			}
		}
	};


	/**网络不可用：联网检测
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvaiable(Context context) {
		// Returns true only when an active network exists and reports itself connected; no active
		// network gives false.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**交互请求转换成Json，带签名
	 * @param context
	 * @param transType
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSdkActiveRequest(Context context,TRANSTYPE transType){

		// transTime uses the fourteen-digit yyyyMMddHHmmss form and is both sent and signed, so
		// the same value must appear in both places.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String transTime = df.format(new Date());

		Map<String,String> jsonMain = new HashMap<String, String>();//json
		jsonMain.put("appId", PepperConstants.PepperSDK_APPID);
		jsonMain.put("transType", transType.toString());
		jsonMain.put("clientIdent", UniqueUtils.getUniqueUUID(context));
		jsonMain.put("transTime", transTime);

		Map<String,String> json_body = new HashMap<String, String>();//json
		// The body map is filled by transaction type and placed in the outer object as a JSON
		// string, not as a nested object.
		createJsonBody(context, json_body, transType);
		jsonMain.put("body", JSONTools.toJSON(json_body));

		// The signature is the MD5 in utf-8 of appId, appKey, client id, transTime and body JSON
		// joined by '#', so for A, K, U, T and B the signed text is A#K#U#T#B; the key itself is
		// not put in the request. The body is serialized a second time here, so the signed text
		// relies on toJSON giving the same text on both calls.
		StringBuilder sb = new StringBuilder();
		sb.append(PepperConstants.PepperSDK_APPID).append("#").append(PepperConstants.PepperSDK_APPKEY)
		.append("#").append(UniqueUtils.getUniqueUUID(context)).append("#")
		.append(transTime).append("#").append(JSONTools.toJSON(json_body));
		jsonMain.put("sign", MD5Utils.encodeString(sb.toString(), "utf-8"));
		return JSONTools.toJSON(jsonMain);
	}

	private static void createJsonBody(Context context,Map<String,String> json_body,TRANSTYPE transType){

		// Switches on transType.getCode() against the TransType codes; codes without a case,
		// REPORT_EXCEPTION among them, leave the body map empty.
		switch (transType.getCode() ) {
		case PepperConstants.TransType.SDK_INIT://sdk初始化
			json_body.put("imei", UniqueUtils.getImei());// 必填，IMEI
			json_body.put("mac", UniqueUtils.getMacAddress(context));//手机mac地址
			// Hyphens are stripped from the device model name.
			json_body.put("phoneModel", Build.MODEL.replaceAll("\\-", ""));//必填，型号
			json_body.put("sysVersion", Build.VERSION.RELEASE);//手机系统版本
			json_body.put("packageName", PepperTools.getPackageName(context));//应用包名
			json_body.put("versionName", PepperConstants.PepperSDK_VERSION_NAME);//SDK版本名称
			json_body.put("versionCode", String.valueOf(PepperConstants.PepperSDK_VERSION_CODE));//SDK版本号
			json_body.put("gameVersion", String.valueOf(ParamsUtils.getVersionCode(context)));//游戏版本号
			json_body.put("isActive", PepperManageCenter.isActive);
			break;
		case PepperConstants.TransType.SEND_SMS://发送手机验证码
			json_body.put("phone", PepperManageCenter.temp_account);
			json_body.put("verifyType", PepperManageCenter.temp_verifyType);
			json_body.put("imei", UniqueUtils.getImei());// 必填，IMEI
			json_body.put("mac", UniqueUtils.getMacAddress(context));//手机mac地址
			break;
		case PepperConstants.TransType.PHONE_REGISTER://手机号注册
			json_body.put("phone", PepperManageCenter.temp_account);
			json_body.put("password", PepperManageCenter.temp_pwd_input);
			json_body.put("verifyCode", PepperManageCenter.temp_verificationcode);
			// mOnlineUserVo, and mPayParsms for the payment cases, are dereferenced directly, so
			// they must be set before these transaction types are built.
			json_body.put("verifyId", PepperManageCenter.mOnlineUserVo.getVerifyId());
			json_body.put("clientIdent", UniqueUtils.getUniqueUUID(context));
			break;
		case PepperConstants.TransType.ONEKEY_REGISTER:  //一键注册
			json_body.put("clientIdent", UniqueUtils.getUniqueUUID(context));
			json_body.put("imei", UniqueUtils.getImei());
			json_body.put("mac", UniqueUtils.getMacAddress(context));
			break;
		case PepperConstants.TransType.SDK_LOGIN: //登录
			json_body.put("loginName", PepperManageCenter.temp_account);
			json_body.put("password", PepperManageCenter.temp_pwd_input);
			json_body.put("loginType", PepperManageCenter.loginType);
			break;
		case PepperConstants.TransType.SET_USERNAME: //用户设置用户名
			json_body.put("uid", PepperManageCenter.mOnlineUserVo.getUid());
			json_body.put("token", PepperManageCenter.mOnlineUserVo.getToken());
			json_body.put("userName", PepperManageCenter.temp_account);
			break;
		case PepperConstants.TransType.BIND_PHONE: //手机号绑定
			json_body.put("uid", PepperManageCenter.mOnlineUserVo.getUid());
			json_body.put("token", PepperManageCenter.mOnlineUserVo.getToken());
			json_body.put("verifyCode", PepperManageCenter.temp_verificationcode);
			json_body.put("verifyId", PepperManageCenter.mOnlineUserVo.getVerifyId());
			json_body.put("phone", PepperManageCenter.temp_account);
			break;
		case PepperConstants.TransType.MODIFY_PWD: // 密码修改
			json_body.put("uid", PepperManageCenter.mOnlineUserVo.getUid());
			json_body.put("token", PepperManageCenter.mOnlineUserVo.getToken());
			try{
				// A temp_modifyPwd_type of 1 sends the stored password after DES decryption, and
				// any other value sends the typed old password; a decryption failure is only
				// logged, so the request then goes without a password field.
				if(PepperManageCenter.temp_modifyPwd_type == 1){  //1:解密本地保存的密码
					json_body.put("password", DESUtil.getInstance().decrypt(PepperManageCenter.mOnlineUserVo.getPassword()));
				}else{
					json_body.put("password", PepperManageCenter.temp_oldPassword);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			json_body.put("newPassword",PepperManageCenter.temp_newPassword);
			break;
		case PepperConstants.TransType.FIND_PWD: // 密码找回
			json_body.put("password", PepperManageCenter.temp_newPassword);
			json_body.put("verifyCode", PepperManageCenter.temp_verificationcode);
			json_body.put("verifyId", PepperManageCenter.mOnlineUserVo.getVerifyId());
			break;
		case PepperConstants.TransType.FUNC_CLICK:// SDK功能点击统计
			json_body.put("uid", PepperManageCenter.mOnlineUserVo.getUid());
			json_body.put("clickType", PepperManageCenter.temp_clickType);
			break;
			//支付相关
		case PepperConstants.TransType.SUBMIT_ORDER: //下单
			// The order fields go into a nested map serialized as the orderParam string, while
			// token and versionCode sit beside it in the body.
			json_body.put("token", PepperManageCenter.mOnlineUserVo.getToken());
			json_body.put("versionCode",String.valueOf(PepperConstants.PepperSDK_VERSION_CODE));
			Map<String,String> temp_json_body = new HashMap<String, String>();
			temp_json_body.put("uid", PepperManageCenter.mOnlineUserVo.getUid());
			temp_json_body.put("cpOrderId", PepperManageCenter.mPayParsms.getCpOrderId());
			temp_json_body.put("amount", String.valueOf(PepperManageCenter.mPayParsms.getAmount()));
			temp_json_body.put("goodsName", PepperManageCenter.mPayParsms.getGoodsName());
			temp_json_body.put("goodsDesc", PepperManageCenter.mPayParsms.getGoodsDesc());
			temp_json_body.put("extInfo", PepperManageCenter.mPayParsms.getExtInfo());
			temp_json_body.put("sign", PepperManageCenter.mPayParsms.getSign());
			json_body.put("orderParam", JSONTools.toJSON(temp_json_body));
			break;
		case PepperConstants.TransType.PAY_INIT: //支付初始化
			json_body.put("cpOrderId", PepperManageCenter.mPayParsms.getCpOrderId());
			json_body.put("channelId", PepperManageCenter.temp_channelId);
			break;
		case PepperConstants.TransType.PAY_NOTIFY: //SDK到CP服务器
			json_body.put("cpOrderId", PepperManageCenter.mPayParsms.getCpOrderId());
			json_body.put("result", PepperManageCenter.payResCode);
			json_body.put("resultDesc", PepperManageCenter.payResDesc);
			break;
		case PepperConstants.TransType.ROLE_EXTDATA: //角色扩展数据
			json_body.put("pepper_id", PepperManageCenter.mGameRole.get_id());
			json_body.put("pepper_roleId", PepperManageCenter.mGameRole.getRoleId());
			json_body.put("pepper_roleName", PepperManageCenter.mGameRole.getRoleName());
			json_body.put("pepper_roleLevel", PepperManageCenter.mGameRole.getRoleLevel());
			json_body.put("pepper_zoneId", PepperManageCenter.mGameRole.getZoneId());
			json_body.put("pepper_zoneName", PepperManageCenter.mGameRole.getZoneName());
			json_body.put("pepper_vip", PepperManageCenter.mGameRole.getVip());
			json_body.put("pepper_partyName", PepperManageCenter.mGameRole.getPartyName());
			break;

		default:
			break;
		}

	}



}
