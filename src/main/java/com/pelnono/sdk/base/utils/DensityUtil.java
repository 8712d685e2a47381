/*
 * Converts dp to px through the screen density, adding 0.5 before truncating: 3 dp at density 1.5
 * gives 4.5 + 0.5 = 5.
 */
package com.pelnono.sdk.base.utils;

import android.content.Context;

/** dp与px的换算
 *
 */
public class DensityUtil {

	/** dp转为px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
