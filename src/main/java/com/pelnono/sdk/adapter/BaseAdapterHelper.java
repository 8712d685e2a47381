package com.pelnono.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds one adapter row and caches its child views by id. The helper is kept as the row's tag so
 * a recycled row reuses it.
 */
public class BaseAdapterHelper {

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * Returns the helper of convertView, or inflates layoutId into a new row when there is none.
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		return (BaseAdapterHelper) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V retrieveView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}

	public BaseAdapterHelper setText(int viewId, String value) {
		TextView view = retrieveView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
		ImageView view = retrieveView(viewId);
		view.setTag(null);
		view.setImageResource(imageResId);
		return this;
	}

	/**
	 * Downloads the image on a worker thread and sets it on the main thread. The url is kept as
	 * the view's tag, so a row recycled in the meantime does not get a stale image; a failed
	 * download leaves the view as it was.
	 */
	public BaseAdapterHelper setImageByUrl(int viewId, final String imageUrl) {
		final ImageView view = retrieveView(viewId);
		view.setTag(imageUrl);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
					final Bitmap bitmap;
					try {
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} finally {
						conn.disconnect();
					}
					if (bitmap == null) {
						return;
					}
					MAIN_HANDLER.post(new Runnable() {

						@Override
						public void run() {
							if (imageUrl.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return this;
	}

	/** 行布局 */
	public View getView() {
		return convertView;
	}

}
