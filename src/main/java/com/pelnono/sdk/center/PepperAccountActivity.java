/*
 * Shows a PepperAccountDialog in place of a layout of its own. The activity finishes when the
 * dialog reports a cancel. destroy dismisses the dialog's static instance and clears it before
 * finishing.
 */
package com.pelnono.sdk.center;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.pelnono.sdk.BaseActivity;
import com.pelnono.sdk.login.PepperAccountDialog;

public class PepperAccountActivity extends BaseActivity {

    @Override
    public View bindLayout(Activity mContext) {
        return null;
    }

    @Override
    public void initView() {
        final PepperAccountDialog accountDialog = new PepperAccountDialog(this);
        accountDialog.showDialog(accountDialog);
        accountDialog.setOnOutListener(new PepperAccountDialog.OnOutListener() {

            @Override
            public void OnCancel() {
                mActivity.finish();
            }

        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // Clearing the static reference after dismissing means a later destroy does not dismiss
        // the same dialog again.
        if (PepperAccountDialog.mAccountDialog != null) {
            PepperAccountDialog.mAccountDialog.dismiss();
            PepperAccountDialog.mAccountDialog = null;
        }
        mActivity.finish();
    }

    @Override
    public void initBeforeView() {
        // 去除window标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
