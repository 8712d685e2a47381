package com.pelnono.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list where every item uses one layout; subclasses fill a row in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final int layoutResId;
	/** The caller's list itself, not a copy. */
	protected final List<T> data;

	public QuickAdapter(Context context, List<T> data, int layoutResId) {
		this.context = context;
		this.data = data;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.getView();
	}

	/**
	 * Binds item to the row views held by helper.
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item);

}
