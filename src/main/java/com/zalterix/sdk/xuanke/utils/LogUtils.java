/*
 * Thin wrapper that writes error-level messages to the Android log.
 */
package com.zalterix.sdk.xuanke.utils;

import android.util.Log;

/**
 * 调试日志。
 */
public class LogUtils {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
