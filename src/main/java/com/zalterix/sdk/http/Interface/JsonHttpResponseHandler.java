/*
 * Turns a successful text response into a JSONObject and hands it, with the status code and error
 * message, to onSuccessJSONObject for subclasses to override.
 */
package com.zalterix.sdk.http.Interface;

import android.util.Log;

import org.json.JSONObject;

public class JsonHttpResponseHandler extends TextHttpResponseHandler {
	private String TAG = "JsonHttpResponseHandler";


	@Override
	public void onProgress(double bytesWritten, double totalSize) {
		super.onProgress(bytesWritten, totalSize);
	}

	@Override
	public void onSuccess(int statusCode, String responseString, String errorMsg) {
		try {
			// A null or non-JSON string makes this throw, and so does any exception raised inside
			// onSuccessJSONObject. Both are caught below, so a bad body only logs and no JSON
			// callback runs.
			onSuccessJSONObject(statusCode, new JSONObject(responseString), errorMsg);
		} catch (Exception e) {
			Log.e(TAG, "--onSuccess--onSuccessJSONObject-: " + e.toString(), e);
		}
	}

	/**
	 * Failures reach no JSON callback, and nothing is logged for them.
	 */
	@Override
	public void onFailure(int statusCode, String responseString, Throwable throwable) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		
	}

	/**
	 * 返回 成功!
	 * @param response
	 * @param errorMsg 错误码，提示
	 */
	public void onSuccessJSONObject(int statusCode, JSONObject response, String errorMsg) {

	}

}
