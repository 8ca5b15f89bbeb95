/*
 * Static fields hold the session and values passed between screens, shared by every screen in the
 * process. getDeviceId works out the device id once, then serves it from memory.
 */
package com.zalterix.sdk.xuanke.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalterix.sdk.xuanke.activity.BaseActivity;
import com.zalterix.sdk.xuanke.bean.KuserInfoBean;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.bean.UserInfoBean;

import java.util.UUID;

/**
 * 炫课模块的会话：登录信息、用户资料、小课堂账号，以及页面之间传递的几个状态。
 * 退出登录时 loginBean、userInfoBean 置为 null。
 */
public class AppContext {
	/** 登录返回（UserInfo.setUserInfo 也会用咔场的登录填它），null 表示未登录 */
	public static LoginBean loginBean;
	/**
	 * Profile read after login; null after logout.
	 */
	public static UserInfoBean userInfoBean;
	/** 小课堂账号（LoginActivity.getUserType 取得），null 表示没有 */
	public static KuserInfoBean kuserInfo;
	/** 作品有增删时置 1（重新读本地草稿和第一页），退出登录置 2；"我的"页处理后归 0 */
	public static int flag;
	/**
	 * Screen size and the current screen, kept here so any class can reach them without a Context.
	 */
	public static int screenWidth;
	public static DisplayMetrics metrics;
	public static BaseActivity currentActivity;
	/** 发布页的标签、公开/私密（0 公开，1 私密）和分类，返回编辑页时暂存 */
	public static String text = "";
	public static int gender;
	public static String classText = "";

	/**
	 * Cached after the first getDeviceId call, so later calls skip the settings and preference
	 * lookups.
	 */
	private static String deviceId;

	/**
	 * 本机标识（点赞的 clientId、请求头 clientToken）：优先用 ANDROID_ID，取不到时生成一个保存在本地。
	 */
	public static String getDeviceId(Context context) {
		if (deviceId == null) {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID can be null or empty, so the fallback id stored locally is used instead.
			if (TextUtils.isEmpty(id)) {
				SharedPreferences sp = context.getSharedPreferences("xuanke_device", Context.MODE_PRIVATE);
				id = sp.getString("deviceId", null);
				if (id == null) {
					id = UUID.randomUUID().toString();
					// Saved so the same generated id survives restarts; apply writes in the
					// background, while this process keeps using the cached field.
					sp.edit().putString("deviceId", id).apply();
				}
			}
			deviceId = id;
		}
		return deviceId;
	}
}
