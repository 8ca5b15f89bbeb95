/*
 * Static helper class; the private constructor blocks instances.
 */
package com.zalterix.sdk.course.bplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWork_Utils {

    private NetWork_Utils() {
    }

    /**
     * 当前连接的网络是否为移动网络（播放前据此弹出流量提示）
     */
    public static boolean isNetworkMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when the active network is connected and of TYPE_MOBILE. No network, no
        // ConnectivityManager, or a Wi-Fi connection all return false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
