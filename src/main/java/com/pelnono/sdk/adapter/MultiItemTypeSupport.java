/*
 * Lets an adapter pick a view type and layout id per item.
 */
package com.pelnono.sdk.adapter;

public interface MultiItemTypeSupport<T> {
	int getItemViewType(int position, T t);

	int getViewTypeCount();

	int getLayoutId(int viewType, T t);
}
