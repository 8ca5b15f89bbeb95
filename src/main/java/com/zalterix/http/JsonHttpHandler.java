/*
 * Watches HTTP response bodies for token-expiry text and turns failure bodies into a toast or a
 * log line. Each success callback and the failure path call cleanUser, which forwards to the
 * CleanListener set through setCleanListener and does nothing if none is set. On failure, the key
 * in a JSON body's error object is looked up in the ErrorMsgInfo table for the current locale.
 */
package com.zalterix.http;

import com.zalterix.log.Log;
import com.zalterix.log.alert.Alert;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpHandler{
	private CleanListener cleanListener;
	/**
	 * 请求成功回调
	 * @param statusCode
	 * @param response
	 */
	public  void onSuccessJSONObject(int statusCode, JSONObject response){
		
		// Matches against the whole serialized text, so the phrase anywhere in the body, even
		// inside a nested value, triggers cleanup.
		if(response.toString().contains("Token is invalid")||response.toString().contains("Token is empty")){
			Log.w("请求token失效.");
			cleanUser();
		}
	}

	/**
	 * 请求成功回调
	 * @param statusCode
	 * @param responseString
	 */
	public  void onSuccess(int statusCode, String responseString) {
		if(responseString.contains("Token is invalid")||responseString.contains("Token is empty")){
			Log.w("请求token失效");
			cleanUser();
		}

	}

	/**
	 * 请求成功回调
	 * @param statusCode
	 * @param response
	 */
	public  void onSuccessJSONArray(int statusCode,JSONArray response) {
		if(response.toString().contains("Token is invalid")||response.toString().contains("Token is empty")){
			Log.w("请求token失效");
			cleanUser();
		}
	}

	/**
	 *   请求失败回调
	 * @param statusCode
	 * @param responseString
	 */
	public  void onFailure(int statusCode, String responseString) {
		if (responseString == null) return; // a failure with no body has nothing to read
		//token失效 重新登陆
		if (responseString.contains("Token is invalid") || responseString.contains("Token is empty")) {
			Alert.showToast(HttpUtil.getContext(), HttpUtil.getContext().getString(R.string.chongxindenglu));
			cleanUser();
		} else if (responseString.contains("global.user.kicked.out")){
			Alert.showToast(HttpUtil.getContext(), HttpUtil.getContext().getString(R.string.chongxindenglu));
			cleanUser();
		}
		// Runs whether or not a token branch fired, so a token failure still goes on to the
		// error-table lookup below.
		if (responseString.contains("SocketTimeoutException")) {
			Alert.showToast(HttpUtil.getContext(), "网络异常");
		} else {
			if (responseString.contains("<body") && responseString.contains("<h1>")) {
				try {
					// Logs the text between the first <h1> and </h1>; if </h1> is missing,
					// substring throws and the empty catch drops the message.
					Log.e(responseString.substring(responseString.indexOf("<h1>")+4, responseString.indexOf("</h1>")));
				} catch (Exception e) {

				}
			} else {
				try {
					// Throws JSONException, caught below, when the body is not a JSON object or
					// has no object under error.
					JSONObject errorInfo = new JSONObject(responseString).getJSONObject("error");
					String key = errorInfo.optString("key");
					String msg = "";
					// Any language other than zh, such as fr, uses the English table.
					if (!Locale.getDefault().getLanguage().equals("zh")) {
						JSONObject jsonObject = new JSONObject(ErrorMsgInfo.error_us_en);
						msg = jsonObject.optString(key, "");
					} else {
						JSONObject jsonObject = new JSONObject(ErrorMsgInfo.error_zh_cn);
						msg = jsonObject.optString(key, "");
					}
					// When the table has no entry for the key, the server's own error.message is
					// logged instead of shown.
					if (!"".equals(msg))
						Alert.showToast(HttpUtil.getContext(), msg);
					else
						Log.e(errorInfo.optString("message"), true);

				} catch (JSONException e) {
					Log.e(e.getMessage(), true);
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 *   请求结束处理
	 */
	public  void onFinish(){}

	public void onProgress(long bytesWritten, long totalSize) {

	}
	public void onProgress(long bytesWritten, long totalSize, int percent) {

	}

	private void  cleanUser(){
		if(cleanListener!=null)
			cleanListener.clean();
	}

	public void setCleanListener(CleanListener cleanListener) {
		this.cleanListener = cleanListener;
	}
}
