/*
 * An EditText that only stores three callback objects, a remove, a selected and a cancel listener,
 * behind getters and setters. Nothing in it invokes them, so other code must read them back
 * through the getters to call them. The three constructors pass straight to EditText, so the view
 * can be built in code or inflated from XML.
 */
package com.pelnono.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelnono.sdk.base.callback.CancelListener;
import com.pelnono.sdk.base.callback.OnRemoveListener;
import com.pelnono.sdk.base.callback.OnSelectedListener;

public class EditTextUtils extends EditText {

	public EditTextUtils(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextUtils(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextUtils(Context context) {
		super(context);
	}

	private OnRemoveListener onRemoveListener;

	public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
		this.onRemoveListener = onRemoveListener;
	}

	public OnSelectedListener getSelectedListener() {
		return selectedListener;
	}

	public void setSelectedListener(OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	private OnSelectedListener selectedListener;

	public OnRemoveListener getOnRemoveListener() {
		return onRemoveListener;
	}

	private CancelListener cancelListener;

	public void setCancelListener(CancelListener onCancelListener) {
		this.cancelListener = onCancelListener;
	}

	public CancelListener getCancelListener() {
		return cancelListener;
	}
}
