/*
 * Each public method passes one resource type ("id", "layout", "drawable" or "anim") to a single
 * private lookup that searches only the calling app's own package, so a name from another package
 * is not found.
 */
package com.pelnono.sdk.base.utils;

import android.content.Context;

/** 按名称查找资源Id（资源不存在时为0）
 *
 */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
