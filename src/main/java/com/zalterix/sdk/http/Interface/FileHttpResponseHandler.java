/*
 * Gives HttpResponseHandler empty success, failure and finish callbacks, so results are ignored
 * unless a subclass overrides them.
 */
package com.zalterix.sdk.http.Interface;

public class FileHttpResponseHandler extends HttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, String responseString, String errorMsg) {
		
	}

	@Override
	public void onFailure(int statusCode, String responseString, Throwable throwable) {
		
	}

	@Override
	public void onFinish() {
		
	}
}
