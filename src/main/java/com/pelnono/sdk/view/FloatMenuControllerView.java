/*
 * A draggable handle in its own overlay window. onInterceptTouchEvent watches each gesture: on
 * down it remembers where inside the view the finger landed. On move and up, updatePosition moves
 * the window so that point stays under the finger. It then reports the new position to the
 * LayoutChangeListener, which the menu panel uses to follow along.
 */
package com.pelnono.sdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatMenuControllerView extends FrameLayout {

	/**
	 * 悬浮窗口位置变化的回调
	 */
	public interface LayoutChangeListener {

		public void layout(FloatMenuControllerView controller, int x, int y);
	}

	WindowManager wm;
	public WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	public static int STATUS_BAR_HEIGHT = 0;

	public float x;
	public float y;

	private int startX = 0;
	private int startY = 0;

	public FloatMenuControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取WindowManager
		wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Raw coordinates are screen-based; STATUS_BAR_HEIGHT, 0 unless set, shifts them into window
		// space.
		x = ev.getRawX();
		y = ev.getRawY() - STATUS_BAR_HEIGHT;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is the offset within the view. A finger 20 px from the left edge at raw x 500
			// gives params.x = 480 on the next move, so the view does not jump under the finger.
			startX = (int) ev.getX();
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			updatePosition();
			// The offsets are reset so that a later updatePosition without a new down uses the raw
			// point directly.
			startX = startY = 0;
			break;
		}
		// The decision is left to FrameLayout, so this handler only observes the touches on their
		// way to the children.
		return super.onInterceptTouchEvent(ev);
	}

	public void addToWindow(Context mContext, int x, int y) {
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// 设置浮动窗口布局参数
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.format = PixelFormat.RGBA_8888;

		// 设置悬浮窗口位置
		params.x = x;
		params.y = y;
		wm.addView(this, params);
	}

	private LayoutChangeListener layoutListener;
	public void updatePosition() {

		params.x = (int) (x - startX);
		params.y = (int) (y - startY);

		wm.updateViewLayout(this, params);
		// The listener is optional. It gets the same coordinates that were just applied to this
		// window.
		if (layoutListener != null)
			layoutListener.layout(this, params.x, params.y);
	}
	
	public void setLayoutChangeListener(LayoutChangeListener layoutListener){
		this.layoutListener = layoutListener;
	}

}
