/*
 * Declares the hooks an SDK screen implements: build its view from an Activity, set up controls,
 * run business logic, resume and destroy.
 */
package com.pelnono.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract interface IBaseActivity {
	//加载layout
	public abstract View bindLayout(Activity context);
	//加载控件
	public abstract void initView();
	//业务操作
	public abstract void doBusiness(Context mContext);
	
	public abstract void resume();
	
	public abstract void destroy();
	
}
