package com.pelnono.sdk.base;

/**
 * Passed to login; the same object also receives later logout notifications.
 */
public abstract class XljLoginUserCallback implements ICallback{

	/**
	 * 用户登陆成功回调
	 * @param user  登录用户
	 * @param ext 游戏使用对象
	 */
	public abstract void onLoginSuccess(XljLoginUser user,Object ext);

	/**
	 * 登录失败的回调
	 * @param content
	 */
	public abstract void onLoginFailed(String content);

	/**
	 * 登出回调
	 */
	public abstract void onLogout(Object obj);
}
