/*
 * Turns request events from any thread into main-thread calls. Each send*Message method posts a
 * Runnable to a Handler bound to the main looper, and that Runnable runs this handler's own on*
 * method first, then the optional ResponseHandlerCallBack. Subclasses must implement onSuccess,
 * onFailure and onFinish, while onStart and both onProgress overloads do nothing by default. All
 * events go through the same main-looper Handler, so events sent from one thread run in the order
 * they were sent.
 */
package com.zalterix.sdk.http.Interface;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the OkHttp layer's callbacks. The send*Message methods may be called from any thread;
 * each posts to the main thread, then calls the matching on* method and the registered
 * ResponseHandlerCallBack.
 */
public abstract class HttpResponseHandler implements ResponseHandlerInterface {

	/**
	 * The Handler is built from the main looper explicitly, so this class can be constructed on
	 * any thread, including one without a Looper.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * This field is read on the main thread when each posted Runnable runs, so a callback set
	 * after an event was sent, but before it ran, still receives it.
	 */
	private ResponseHandlerCallBack handlerCallBack;

	/**
	 * 请求各阶段的额外回调（由拦截器使用）
	 */
	public interface ResponseHandlerCallBack {
		void onStart();

		void onFinish();

		void onSuccess(int statusCode, String responseString, String errorMsg);

		void onFailure(int statusCode, String responseString, Throwable throwable);

		void onProgress(double bytesWritten, double totalSize);
	}

	public void setHandlerCallBack(ResponseHandlerCallBack handlerCallBack) {
		this.handlerCallBack = handlerCallBack;
	}

	public abstract void onSuccess(int statusCode, String responseString, String errorMsg);

	public abstract void onFailure(int statusCode, String responseString, Throwable throwable);

	public abstract void onFinish();

	public void onStart() {

	}

	public void onProgress(double bytesWritten, double totalSize) {

	}

	/**
	 * The same progress as whole byte counts, for handlers that declare this overload.
	 */
	public void onProgress(long bytesWritten, long totalSize) {

	}

	@Override
	public void sendProgressMessage(final double bytesWritten, final double bytesTotal) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onProgress(bytesWritten, bytesTotal);
				// Both overloads run on every progress event, and the cast truncates: 1536.7 bytes
				// becomes 1536. A subclass that overrides both overloads hears each event twice.
				onProgress((long) bytesWritten, (long) bytesTotal);
				if (handlerCallBack != null) {
					handlerCallBack.onProgress(bytesWritten, bytesTotal);
				}
			}
		});
	}

	@Override
	public void sendSuccessMessage(final int statusCode, final String responseString, final String errorMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The handler's own method runs before the extra callback, so an exception thrown
				// in onSuccess skips handlerCallBack for this event; the other send methods follow
				// the same order.
				onSuccess(statusCode, responseString, errorMsg);
				if (handlerCallBack != null) {
					handlerCallBack.onSuccess(statusCode, responseString, errorMsg);
				}
			}
		});
	}

	@Override
	public void sendFailureMessage(final int statusCode, final String responseString, final Throwable throwable) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, responseString, throwable);
				if (handlerCallBack != null) {
					handlerCallBack.onFailure(statusCode, responseString, throwable);
				}
			}
		});
	}

	@Override
	public void sendStartMessage() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onStart();
				if (handlerCallBack != null) {
					handlerCallBack.onStart();
				}
			}
		});
	}

	@Override
	public void sendFinishMessage() {
		// onFinish is posted separately from the success or failure message, so it runs after them
		// only when the sender calls sendFinishMessage after them on the same thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onFinish();
				if (handlerCallBack != null) {
					handlerCallBack.onFinish();
				}
			}
		});
	}
}
