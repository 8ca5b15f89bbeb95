/*
 * Maps a popup gravity to its slide animation resource.
 */
package com.zalterix.sdk.ui.pickerview.utils;

import android.view.Gravity;

import com.zalterix.sdk.ui.R;

/**
 * 动画资源文件类
 */
public class PickerViewAnimateUtil {

	private static final int INVALID = -1;

	/**
	 * Don't let anyone instantiate this class.
	 */
	private PickerViewAnimateUtil() {}

	/**
	 * Only Gravity.BOTTOM has animations; any other gravity returns INVALID (-1) rather than a
	 * resource id.
	 */
	public static int getAnimationResource(int gravity, boolean isInAnimation) {
		switch (gravity) {
			case Gravity.BOTTOM:
				return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
			default:
				return INVALID;
		}
	}
}
