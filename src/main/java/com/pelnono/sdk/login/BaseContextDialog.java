/*
 * Provides a base for title-less login dialogs that are built from a plain Context. The
 * constructor sets up the window before any content exists. Subclasses then set their layout and
 * call initView and the title helpers, which find views by resource name through ResourceUtil.
 * Those helpers need the layout to be in place first, because findViewById searches only the
 * content that has already been set.
 */
package com.pelnono.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnono.sdk.base.utils.ResourceUtil;

public abstract class BaseContextDialog extends Dialog {
	public Context mBaseActivity;
	public LinearLayout lin_phonelogin_title;
	public TextView tv_login_main_title;
	public LinearLayout lin_all_custom_main_title;
	public Button btn_all_custom_main_back;
	public TextView tv_all_custom_main_title;
	public ImageView iv_all_custom_main_loginClose;

	public Drawable windowDrawable = null;

	public abstract void initView();

	public BaseContextDialog(Context context) {
		super(context);
		this.mBaseActivity = context;
		// requestWindowFeature must run before any content is added to the window, which is why it
		// sits here ahead of any setContentView in a subclass.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// A dim amount of 0 leaves the screen behind the dialog undimmed; the change is made on
		// the object returned by getAttributes.
		lp.dimAmount = 0.0f;
		// The background is looked up by its drawable name, so it depends on a resource with that
		// name being packaged.
		mWindow.setBackgroundDrawableResource(ResourceUtil.getDrawableId(
				mBaseActivity, "pp_loading_icon"));
	}

	/**
	 * 设置无Logo的布局
	 */
	public void setLogo_Title_Layout(Context context, String login_title) {

		// The subclass layout must contain both ids; a missing container or title view fails on
		// the next dereference.
		lin_phonelogin_title = (LinearLayout) findViewById(ResourceUtil.getId(
				context, "lin_phonelogin_title"));
		tv_login_main_title = (TextView) lin_phonelogin_title
				.findViewById(ResourceUtil.getId(context, "tv_login_main_title"));
		tv_login_main_title.setText(login_title);
	}

	/**
	 * 设置整个客户自己的标题栏
	 */
	public void setAllCustome_Title_Layout(final BaseContextDialog dialog,
			String titleStr, boolean showBackButton) {
		// Views are searched in this dialog, while the passed dialog only supplies the Context for
		// id lookups and is the one dismissed; callers pass themselves.
		lin_all_custom_main_title = (LinearLayout) findViewById(ResourceUtil.getId(dialog.mBaseActivity, "lin_all_custom_main_title"));

		btn_all_custom_main_back = (Button) lin_all_custom_main_title.findViewById(ResourceUtil.getId(dialog.mBaseActivity, "btn_all_custom_main_back"));

		tv_all_custom_main_title = (TextView) lin_all_custom_main_title.findViewById(ResourceUtil.getId(dialog.mBaseActivity, "tv_all_custom_main_title"));
		tv_all_custom_main_title.setText(titleStr);

		iv_all_custom_main_loginClose = (ImageView) lin_all_custom_main_title.findViewById(ResourceUtil.getId(dialog.mBaseActivity, "iv_all_custom_main_loginClose"));

		// The back button is enabled in both branches. Only its visibility follows showBackButton.
		if (showBackButton) {
			btn_all_custom_main_back.setVisibility(View.VISIBLE);
			btn_all_custom_main_back.setEnabled(true);
		} else {
			btn_all_custom_main_back.setVisibility(View.GONE);
			btn_all_custom_main_back.setEnabled(true);
		}

		// The back and close actions both just dismiss the passed dialog, so neither reports a
		// cancel anywhere.
		btn_all_custom_main_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		iv_all_custom_main_loginClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}
	
	/**
	 * show and isShowing are called on the argument, not on this, so callers pass the same
	 * instance; show runs a second time only when the first call left it hidden.
	 */
	public void showDialog(BaseContextDialog alertDialog) {
        alertDialog.show();

        // 若未显示成功则再显示一次
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

}
