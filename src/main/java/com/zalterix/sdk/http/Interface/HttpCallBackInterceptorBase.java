package com.zalterix.sdk.http.Interface;

import android.content.Context;

import java.util.Map;

/**
 * 此类 是针对http请求的接口实现进行回调支持
 */
public interface HttpCallBackInterceptorBase {
	// 成功 实现
	void SuccessMessage(Context context, int statusCode, String responseBody, String context_message);

	// 失败 实现
	void FailureMessage(Context context, int statusCode, String responseString, Throwable throwable);

	// 请求数据传输实现
	void ReQuestMessage(String urls, Map headers, String requestParams, int state, String through);
}
