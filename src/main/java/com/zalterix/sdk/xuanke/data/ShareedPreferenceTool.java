/*
 * Caches one preferences object for file "xuanke"; destroy() drops it, so the next call opens it
 * again.
 */
package com.zalterix.sdk.xuanke.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 炫课模块的本地存储（文件 "xuanke"），实例缓存到 destroy() 为止。
 */
public class ShareedPreferenceTool {
	private static SharedPreferences sharedPreferences;

	public static synchronized SharedPreferences getSharedPreferences(Context context) {
		if (sharedPreferences == null) {
			// The application context is used so the static field never holds on to a screen.
			sharedPreferences = context.getApplicationContext().getSharedPreferences("xuanke", Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	/**
	 * 释放缓存的实例，下次使用时重新取。
	 */
	public static synchronized void destroy() {
		// Only the cached reference is cleared; the stored data stays in the file.
		sharedPreferences = null;
	}
}
