/*
 * A floating menu panel kept beside the draggable FloatMenuControllerView in its own overlay
 * window. After inflation, addToWindow looks up the child views, reads the screen width and adds
 * the panel to the WindowManager. The first pre-draw then records the panel's width. The
 * controller calls layout on each drag step; layout picks the left or right side, places the panel
 * next to the controller and switches which placeholders take up space. setControllerVisible shows
 * or hides the menu body, controller_bg.
 */
package com.pelnono.sdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pelnono.sdk.base.utils.ResourceUtil;

public class FloatControllerView_Menu extends FrameLayout implements FloatMenuControllerView.LayoutChangeListener {

	private Context mContext;

	WindowManager wm;

	public WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	public static int STATUS_BAR_HEIGHT = 0;

	private int x;
	private int y;

	private FloatMenuControllerView controller;
	public View controller_bg;

//	要显示Controller
	public boolean isControllerViewVisible;

//	是否在左边 
	public boolean isLeft;

	/**
	 * Call this on an inflated instance: the findViewById lookups find the children only if they
	 * already exist, and layout and setControllerLayout use these fields.
	 */
	public void addToWindow(Context context, int x, int y) {
		mContext = context;
		windowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		placeholder_left = findViewById(ResourceUtil.getId(mContext, "lin_placeholder_left"));
		placeholder_left_0 = findViewById(ResourceUtil.getId(mContext, "placeholder_left_0"));
		placeholder_right = findViewById(ResourceUtil.getId(mContext, "placeholder_right"));
		placeholder_right_0 = findViewById(ResourceUtil.getId(mContext, "placeholder_right_0"));

		controller_bg = findViewById(ResourceUtil.getId(mContext, "controller_bg"));

		wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// 设置浮动窗口布局参数
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// A TYPE_PHONE overlay. FLAG_NOT_FOCUSABLE sends key input to the window beneath, and
		// FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it.
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.format = PixelFormat.RGBA_8888;

		// 设置悬浮窗口位置
		params.x = x;
		params.y = y;
		wm.addView(this, params);
		getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	// 首次绘制前记录自身宽度
	private android.view.ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			// isCompute makes only the first pre-draw record the width, and returning true lets
			// every draw go ahead. Until that first pre-draw, mWidth is 0.
			if (!isCompute) {
				mWidth = getWidth();
				isCompute = true;
			}
			return true;
		}

	};

	public FloatControllerView_Menu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取WindowManager
		wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The panel starts on the left side.
		isLeft = true;
	}

	@Override
	public void layout(FloatMenuControllerView controller, int x, int y) {
		this.controller = controller;
		this.x = x;
		this.y = y;

		// Example: mWidth 400 and controller width 100 give with = 350.
		int with = mWidth - controller.getWidth() / 2;
		// Side switching has a dead zone. With windowWidth 1080 and the numbers above, x > 730
		// moves the panel to the right and x <= 300 moves it to the left. Any x in between keeps
		// the current side.
		if (x > windowWidth - with) {
			if (isLeft) {
				// The visibility flag is inverted on each change of side, without touching
				// controller_bg's actual visibility.
				isControllerViewVisible = !isControllerViewVisible;
			}
			isLeft = false;
		} else if (x <= with - controller.getWidth() / 2) {
			if (!isLeft) {
				isControllerViewVisible = !isControllerViewVisible;
			}
			isLeft = true;
		}

		if (!isLeft) {
			// On the right, the panel's right edge lines up with the controller's. With x = 600,
			// params.x = 600 - 350 + 50 = 300, so the 400-wide panel ends at 700, which equals x +
			// 100. Past x = 980, the panel is pinned at 1080 - 350 - 50 = 680, so it ends at the
			// screen edge.
			if (x <= windowWidth - controller.getWidth())
				params.x = x - with + controller.getWidth() / 2;
			else
				params.x = windowWidth - with - controller.getWidth() / 2;
		} else {
			params.x = x;
		}

		setControllerLayout(isLeft);

		params.y = y;

		wm.updateViewLayout(this, params);
	}

	private void setControllerLayout(boolean isLeft) {
		// Both sides use the same background. INVISIBLE placeholders keep their layout space,
		// while GONE ones give it up, so only the placeholders on the panel's own side take space.
		controller_bg.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "pp_float_controller_m_bg_l"));
		if (isLeft) {
			placeholder_left.setVisibility(View.INVISIBLE);
			placeholder_left_0.setVisibility(View.INVISIBLE);
			placeholder_right.setVisibility(View.GONE);
			placeholder_right_0.setVisibility(View.GONE);
		} else {
			placeholder_left.setVisibility(View.GONE);
			placeholder_left_0.setVisibility(View.GONE);
			placeholder_right.setVisibility(View.INVISIBLE);
			placeholder_right_0.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * 设置Controller view的显示隐藏
	 */
	public void setControllerVisible()  {

		Animation animation = null;

		if (isControllerViewVisible) {
			if (isLeft)
				animation = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimId(mContext, "pp_float_translate_gone"));
			else
				animation = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimId(mContext, "pp_float_l_translate_visible"));
		} else {
			if (isLeft) {
				animation = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimId(mContext, "pp_float_translate_visible"));
			} else {
				animation = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimId(mContext, "pp_float_translate_gone"));
			}
		}
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (isControllerViewVisible) {
					controller_bg.setVisibility(View.VISIBLE);
				} else {
					controller_bg.setVisibility(View.GONE);
				}
			}
		});

		controller_bg.clearAnimation();
		isControllerViewVisible = !isControllerViewVisible;
		// The flip reads controller_bg's real visibility, not isControllerViewVisible, so it
		// switches between VISIBLE and GONE even when layout has changed the flag.
		if (controller_bg.getVisibility() == View.INVISIBLE || controller_bg.getVisibility() == View.GONE) {
			controller_bg.setVisibility(View.VISIBLE);
		} else {
			controller_bg.setVisibility(View.GONE);
		}
	}

	private int windowWidth;// window width
	private View placeholder_left, placeholder_right, placeholder_left_0, placeholder_right_0;

	private boolean isCompute;
	
	int mWidth;

}
