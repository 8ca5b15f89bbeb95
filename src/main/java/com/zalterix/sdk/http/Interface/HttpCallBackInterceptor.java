/*
 * Gives each HttpCallBackInterceptorBase callback an empty body, so a subclass can override only
 * the success, failure or request hook it needs.
 */
package com.zalterix.sdk.http.Interface;

import android.content.Context;

import java.util.Map;

/**
 * 此类 是针对http请求的回调支持的空实现
 */
public class HttpCallBackInterceptor implements HttpCallBackInterceptorBase {
	@Override
	public void SuccessMessage(Context context, int statusCode, String responseBody, String context_message) {

	}

	@Override
	public void FailureMessage(Context context, int statusCode, String responseString, Throwable throwable) {

	}

	/**
	 * The URL, headers, params, state and through values are all dropped here.
	 */
	@Override
	public void ReQuestMessage(String urls, Map headers, String requestParams, int state, String through) {

	}
}
