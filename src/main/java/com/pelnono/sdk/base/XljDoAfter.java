package com.pelnono.sdk.base;

/**
 * 当前接口是关于任务执行成功、失败的回调。
 * @param <T>
 */ 


public interface XljDoAfter<T>{
	
	/**
	 * 成功后的数据
	 * @param t
	 */
	void afterSuccess(T t) ;
	
	/**
	 * 失败时调用
	 * @param content
	 */
	void afterFailed(String content,Exception ex);
	
}
