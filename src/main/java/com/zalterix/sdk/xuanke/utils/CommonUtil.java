/*
 * Static helpers: one checks for a usable network connection, and one asks the user about a web
 * page's location request.
 */
package com.zalterix.sdk.xuanke.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.GeolocationPermissions;

public class CommonUtil {
	/**
	 * 有可用的网络连接时为 true。
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 网页请求定位时先问用户（允许 / 拒绝），回答只对这一次请求有效。
	 */
	public static void askLocation(Context context, final String origin, final GeolocationPermissions.Callback callback) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener and which tells them apart. Dismissing the
				// dialog without a button never invokes the callback.
				callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			}
		};
		new AlertDialog.Builder(context).setMessage(origin + " 请求获取您的位置")
				.setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
	}
}
