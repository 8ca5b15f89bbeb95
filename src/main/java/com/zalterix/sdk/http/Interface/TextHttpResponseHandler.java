/*
 * Replaces the success, failure, progress and finish callbacks with empty bodies but keeps the
 * parent's start behaviour, as a neutral base for the JSON handler.
 */
package com.zalterix.sdk.http.Interface;

public class TextHttpResponseHandler extends HttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, String responseString, String errorMsg) {
		
	}

	@Override
	public void onFailure(int statusCode, String responseString, Throwable throwable) {
		
	}

	@Override
	public void onProgress(double bytesWritten, double totalSize) {
		
	}

	@Override
	public void onFinish() {
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
