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
 * 炫课账号登录：就是咔场的账号密码登录页（RegistActivity：/user/login，注册、短信登录、找回密码）。
 */
public class LoginActivity extends cn.zalterix.kachang.common.activity.ui.RegistActivity {

	/**
	 * 取这个 token 对应的小课堂账号（kToken、kuserType、kuserId），存在 AppContext.kuserInfo；
	 * 没有小课堂账号时置为 null。
	 */
	public static void getUserType(Context context, String token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token == null ? "" : token);
		OKHttpUtil.getInstance().get(context, "https://api.service.example/user/kuserInfo", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					KuserInfoBean bean = HttpJsonCommonParser.getResponse(responseString, KuserInfoBean.class);
					AppContext.kuserInfo = 200 == Integer.parseInt(bean.getStatus()) && bean.getData() != null
							&& bean.getData().getResult() != null ? bean : null;
				} catch (Exception e) {
					AppContext.kuserInfo = null;
					e.printStackTrace();
				}
			}
		});
	}
}
