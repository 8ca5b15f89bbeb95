/*
 * Converts dp to px by handing straight to Utils.dip2px.
 */
package com.zalterix.sdk.xuanke.utils;

import android.content.Context;

/**
 * 尺寸换算，同 Utils.dip2px。
 */
public class DisplayUtils {
	public static int dip2px(Context context, float dpValue) {
		return Utils.dip2px(context, dpValue);
	}
}
