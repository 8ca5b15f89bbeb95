/*
 * Uses the shared account/password login screen unchanged and adds one static helper. The helper
 * fetches the logged-in user's account type with the session token and stores it in
 * AppContext.kuserInfo, or stores null when nothing usable comes back.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Context;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.bean.KuserInfoBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 炫课登录页：就是账号密码登录的界面 cn.zalterix.kachang.common.activity.ui.RegistActivity
 * （/user/login，注册、短信登录、找回密码）。
 */
public class LoginActivity extends cn.zalterix.kachang.common.activity.ui.RegistActivity {

	/**
	 * 取登录用户的小课堂账号（kToken、kuserType、kuserId）存到 AppContext.kuserInfo；
	 * 没有小课堂账号或请求失败时为 null（分享时就没有"小课堂"一项）。
	 */
	public static void getUserType(Context context, String token) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		OKHttpUtil.getInstance().get(context, "https://api.service.example/user/getUserType", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				// Starts as null, so a parse error, a non-200 HTTP status, a body status other
				// than "200", or missing data/result all leave null in AppContext.
				KuserInfoBean kuserInfo = null;
				try {
					KuserInfoBean bean = HttpJsonCommonParser.getResponse(responseString, KuserInfoBean.class);
					if (statusCode == 200 && "200".equals(bean.getStatus()) && bean.getData() != null
							&& bean.getData().getResult() != null) {
						kuserInfo = bean;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Assigned after the try block, so an earlier value is always overwritten, even
				// when this reply is unusable.
				AppContext.kuserInfo = kuserInfo;
			}

			@Override
			public void onFailure(int statusCode, String responseString, Throwable throwable) {
				// A network failure also clears the stored value instead of keeping the old one.
				AppContext.kuserInfo = null;
			}
		});
	}
}
