package com.pelnono.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK screens. It calls the IBaseActivity methods from the Activity lifecycle:
 * initBeforeView, bindLayout, initView and doBusiness in onCreate, resume in onResume and destroy
 * in onDestroy.
 */
public abstract class BaseActivity extends Activity implements IBaseActivity {

	/** 当前Activity */
	protected Activity mActivity;

	/**
	 * Runs before any content is set, so window features can still be requested here.
	 */
	public abstract void initBeforeView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		initBeforeView();
		// A null layout leaves the window without content; the screens show dialogs instead.
		View view = bindLayout(this);
		if (view != null) {
			setContentView(view);
		}
		initView();
		doBusiness(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	@Override
	protected void onDestroy() {
		destroy();
		super.onDestroy();
	}

}
