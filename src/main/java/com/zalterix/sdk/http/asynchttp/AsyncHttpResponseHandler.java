package com.zalterix.sdk.http.asynchttp;

import org.apache.http.Header;

/**
 * Subclasses must supply success and failure handlers that receive Apache HTTP headers. Progress,
 * finish and start default to doing nothing.
 */
public abstract class AsyncHttpResponseHandler {

	private static final String LOG_TAG = "AsyncHttpResponseHandler";

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	// 返回当前进度
	public void onProgress(double bytesWritten, double bytesTotal) {
		
	}

	// 在这之后没有更多的数据被请求
	public void onFinish() {
		
	}

	public void onStart() {
		
	}
}
