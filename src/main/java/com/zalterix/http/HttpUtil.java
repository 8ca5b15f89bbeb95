/*
 * Static front end that sends JSON-style GET, POST, PUT and DELETE requests, downloads and uploads
 * files, and turns each raw response into typed callbacks on a JsonHttpHandler. Every request
 * method follows the same path: it logs what is sent, checks connectivity through the stored
 * context, attaches the shared clean listener, hands the call to the OKHttpUtil singleton, and
 * routes its success or failure text through onSuccessMy or onFailureMy. That text is parsed by
 * parseResponse into a JSONObject, a JSONArray or the plain string. initData must run before any
 * request, because it stores the context that every offline check and toast reads, and it
 * registers the common headers and the logging interceptor. The Qiniu upload goes to the Qiniu SDK
 * instead of OKHttpUtil.
 */
package com.zalterix.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zalterix.log.Log;
import com.zalterix.log.alert.Alert;
import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtil {

	/**
	 * Created lazily by getGson on first use and reused after that.
	 */
	private static Gson gson;
	/**
	 * Read by every request method for the connectivity check and the no-network toast, so it has
	 * to be set through initData or setContext first.
	 */
	private static Context mContext;

	/**
	 * Status passed to onFailure when the device is offline; it is negative, so it cannot be
	 * mistaken for a real HTTP status.
	 */
	public static final int NO_NETWORK = -999;

	/**
	 * Writes the two strings into static fields of ErrorMsgInfo; this class does not read them
	 * anywhere.
	 */
	public  static  void initErrorMsg(String zh,String en){
		ErrorMsgInfo.error_zh_cn = zh;
		ErrorMsgInfo.error_us_en = en;
	}

	/**
	 * Stores the context first, then registers static headers on the shared OKHttpUtil instance,
	 * so later requests through this class carry the source, version, device model, OS release and
	 * language values.
	 */
	public static void initData(Context context, String Source, String sourcetype, String appVersion,String appVersionName,String language,SharedPreferences mSharedPreferences){
		HttpUtil.setContext(context);
		OKHttpUtil.getInstance().setHeaderStatic("Source",Source);
		OKHttpUtil.getInstance().setHeaderStatic("Sourcetype",sourcetype);
		OKHttpUtil.getInstance().setHeaderStatic("App-Version",appVersion);
		OKHttpUtil.getInstance().setHeaderStatic("Device-Model",android.os.Build.MODEL);
		OKHttpUtil.getInstance().setHeaderStatic("Sys-Version",android.os.Build.VERSION.RELEASE);
		OKHttpUtil.getInstance().setHeaderStatic("Language",language);
		// The agent header is the literal "sampleclient" with appVersionName appended, e.g.
		// "sampleclient" plus "2.1" gives "sampleclient2.1".
		OKHttpUtil.getInstance().setHeaderStatic("UserLoginInfo-Agent","sampleclient"+appVersionName);
		// These three calls fill the token, device id and client key headers from the given
		// SharedPreferences rather than from arguments.
		OKHttpUtil.getInstance().setHeaderFromSharePreferences(mSharedPreferences,"TOKEN","token");
		OKHttpUtil.getInstance().setHeaderFromSharePreferences(mSharedPreferences,"DEVICEID","deviceId");
		OKHttpUtil.getInstance().setHeaderFromSharePreferences(mSharedPreferences,"CLIENTKEY","clientKey");

		// 统一的回调拦截：只记录请求结果日志
		OKHttpUtil.getInstance().setCallBackInterceptor(new HttpCallBackInterceptor() {

			// Left empty: successes are only logged through ReQuestMessage.
			@Override
			public void SuccessMessage(Context context, int statusCode, String requestMethodname, String responseString) {

			}

			@Override
			public void FailureMessage(Context context, int statusCode, String requestMethodname, Throwable throwable) {

			}

			// Logs in result mode (isSend false), so the params map is printed under "http head"
			// and responseString under "http Result"; responseString must not be null, because
			// that branch calls replace on it.
			@Override
			public void ReQuestMessage(String url, Map params, String requestMethodname, int statusCode, String responseString) {
				writeLog(params,url,responseString,false,null);
			}
		});
	}

	public  static  void setHeader(String key,String value){
		OKHttpUtil.getInstance().setHeaderStatic(key,value);
	}

	/**
	 * Returns one shared Gson instance, building it on the first call.
	 */
	public static Gson getGson() {
		if (null == gson) {
			gson = new Gson();
		}
		return gson;
	}

	public static Context getContext(){
		return mContext;
	}

	/**
	 * Overwrites the context used by all later offline checks and toasts.
	 */
	public static void setContext(Context context){
		mContext = context;
	}

	/**
	 * @param url
	 * @param jsonHttpHandler
	 *            基本无参的get方法
	 */
	public static void get(final String url, final JsonHttpHandler jsonHttpHandler) {

		get(url, null, jsonHttpHandler);
	}

	/**
	 * @param url
	 * @param params
	 * @param jsonHttpHandler
	 *            基本带参的get方法
	 */
	public static void get(final String url, final Map<String, String> params, final JsonHttpHandler jsonHttpHandler) {
		// The request is logged before the connectivity check, so it is logged even when no
		// network is found and nothing is sent.
		writeLog(params,url,"GET");
		// With no network the request is never handed to OKHttpUtil; the toast is always shown,
		// but the NO_NETWORK failure only reaches a non-null handler.
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				// Each handler receives the clean listener held at the moment of the call; a later
				// setCleanListener does not change listeners already given out.
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			// The stored context, not a caller-supplied one, goes to OKHttpUtil along with the
			// params map, which may be null when called from the one-argument get.
			OKHttpUtil.getInstance().get(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					// Raw text goes through onSuccessMy, which picks the typed success callback or
					// treats a status outside 200 to 299 as a failure.
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					// The second argument becomes the "response" text in onFailureMy, so the
					// handler's failure message is built from requestMethodname.
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}

				@Override
				public void onFinish() {
					// onFinish is forwarded on its own, separate from the success or failure
					// callback.
					jsonHttpHandler.onFinish();
				}
			});
		}
	}

	/**
	 * @param url
	 * @param params
	 * @param jsonHttpHandler
	 *            基本带参数的post方法
	 */
	public static void post(final String url, final Map<String, Object> params, final JsonHttpHandler jsonHttpHandler) {
		// Same flow as get, but the map values are Objects and go to OKHttpUtil's post.
		writeLog(params,url,"POST");
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			OKHttpUtil.getInstance().post(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					jsonHttpHandler.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}
			});
		}
	}

	/**
	 * Variant taking the body as one string; writeLog's string overload reformats it by splitting
	 * at commas and braces.
	 */
	public static void post(final String url, final String params, final JsonHttpHandler jsonHttpHandler) {
		writeLog(params,url,"POST");
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			OKHttpUtil.getInstance().post(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					jsonHttpHandler.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}
			});
		}
	}

	/**
	 * @param url
	 * @param params
	 * @param jsonHttpHandler
	 *            基本带参数的put方法
	 */
	public static void put(final String url, final Map<String, Object> params, final JsonHttpHandler jsonHttpHandler) {
		// Map-bodied PUT, following the same offline check, listener and callback path as post.
		writeLog(params,url,"PUT");
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			OKHttpUtil.getInstance().put(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					jsonHttpHandler.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}
			});
		}
	}

	/**
	 * String-bodied PUT; only the OKHttpUtil method differs from the string post.
	 */
	public static void put(final String url, final String params, final JsonHttpHandler jsonHttpHandler) {
		writeLog(params,url,"PUT");
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			OKHttpUtil.getInstance().put(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					jsonHttpHandler.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}
			});
		}
	}

	/**
	 * @param url
	 * @param params
	 * @param jsonHttpHandler
	 *            基本带参数的delete方法
	 */
	public static void delete(final String url, final Map<String, Object> params, final JsonHttpHandler jsonHttpHandler) {
		// Map-bodied DELETE with the same flow as put.
		writeLog(params,url,"DELETE");
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			OKHttpUtil.getInstance().delete(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					jsonHttpHandler.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}
			});
		}
	}

	/**
	 * String-bodied DELETE with the same flow as the string put.
	 */
	public static void delete(final String url, final String params, final JsonHttpHandler jsonHttpHandler) {
		writeLog(params,url,"DELETE");
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			OKHttpUtil.getInstance().delete(getContext(),url, params, new TextHttpResponseHandler() {

				@Override
				public void onFinish() {
					jsonHttpHandler.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, String responseString , String requestMethodname) {
					onSuccessMy(statusCode, responseString, jsonHttpHandler);
				}

				@Override
				public void onFailure(int statusCode, String requestMethodname, Throwable error) {
					onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
				}
			});
		}
	}

	/**
	 * No request log is written for downloads; progress arrives through onProgress with bytes
	 * written and total size.
	 */
	public static void downloadFile(String tag, String url,
									String folderPath, String filename, final JsonHttpHandler jsonHttpHandler){
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			// The catch only prints the stack trace of an exception thrown synchronously by the
			// call, and no callback is made from here in that case.
			try {
				OKHttpUtil.getInstance().downloadFile(getContext(),tag,url,folderPath,filename,new FileHttpResponseHandler() {
					@Override
					public void onFinish() {
						jsonHttpHandler.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String responseString , String requestMethodname) {
						onSuccessMy(statusCode, responseString, jsonHttpHandler);
					}

					@Override
					public void onFailure(int statusCode, String requestMethodname, Throwable error) {
						onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
					}

					public void onProgress(long bytesWritten, long totalSize) {
						jsonHttpHandler.onProgress(bytesWritten,totalSize);
					}
				});
			} catch (Exception e ){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Token and Source go in a fresh header map built for this upload only; the file at folderPath
	 * is passed whether or not it exists.
	 */
	public static void uploadFileToBaiduProgress(String tag, String url,
										  String folderPath, String baiduToken, String source, final JsonHttpHandler jsonHttpHandler){

		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}

			// folderPath is used as the path of the file itself.
			File file = new File(folderPath);
			Map<String,String> headers = new HashMap<>();
			headers.put("Token",baiduToken);
			headers.put("Source",source);
			try {
				OKHttpUtil.getInstance().UploadFileProgress(getContext(),tag,url,headers,file,new FileHttpResponseHandler() {
					@Override
					public void onFinish() {
						jsonHttpHandler.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String responseString, String requestMethodname) {
						onSuccessMy(statusCode, responseString, jsonHttpHandler);
					}

					@Override
					public void onFailure(int statusCode, String requestMethodname, Throwable error) {
						onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
					}

					public void onProgress(long bytesWritten, long totalSize) {
						jsonHttpHandler.onProgress(bytesWritten,totalSize);
					}
				});
			} catch (Exception e ){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the Baidu upload except that the file is checked for existence first.
	 */
	public static void uploadFileToApiProgress(String tag, String url,
										  String folderPath, String token, String source, final JsonHttpHandler jsonHttpHandler){

		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			File file = new File(folderPath);
			// When the file is absent no request is made and no handler callback fires, not even
			// onFinish.
			if(file.exists()) {
				Map<String, String> headers = new HashMap<>();
				headers.put("Token", token);
				headers.put("Source", source);
				try {
					OKHttpUtil.getInstance().UploadFileProgress(getContext(), tag, url, headers, file, new FileHttpResponseHandler() {
						@Override
						public void onFinish() {
							jsonHttpHandler.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, String responseString, String requestMethodname) {
							onSuccessMy(statusCode, responseString, jsonHttpHandler);
						}

						@Override
						public void onFailure(int statusCode, String requestMethodname, Throwable error) {
							onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
						}

						public void onProgress(long bytesWritten, long totalSize) {
							jsonHttpHandler.onProgress(bytesWritten, totalSize);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The upload goes through the Qiniu SDK; the token and the derived key are passed to
	 * UploadManager.put, and progress is reported as a percentage.
	 */
	public static void uploadFileByFQiNiuProgress(String qiniuToken, String path,
										  String serverFilePath, final JsonHttpHandler jsonHttpHandler){
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			// path names the local file to upload.
			File file = new File(path);
			// With kachang.server set, the upload goes to that host (a fixed zone) instead of Qiniu's.
			String server = System.getProperty("kachang.server");
			// HTTPS is used only when the property value starts with "https:" exactly; the zone
			// host is the authority part (host and optional port) of the parsed value.
			UploadManager uploadManager = server == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
					.zone(new FixedZone(new String[]{Uri.parse(server).getAuthority()})).useHttps(server.startsWith("https:")).build());
			// The stored key is serverFilePath followed by part of the local file name (the whole
			// name when it has no dot). Its format has to match what the receiving side expects.
			uploadManager.put(file, serverFilePath+file.getName().substring(Math.max(file.getName().indexOf(".") - 1, 0)), qiniuToken, new UpCompletionHandler() {
				// The key handed to onSuccess is the stored key: for "photo.jpg", indexOf(".") is
				// 5, minus 1 gives 4, so the key is serverFilePath + "o.jpg"; a name starting with
				// a dot also keeps the whole name, as max clamps -1 to 0.
				public void complete(String key, ResponseInfo info, JSONObject res) {
					jsonHttpHandler.onSuccess(HttpURLConnection.HTTP_OK,key);
				}
			}, new UploadOptions(null, null, false, new UpProgressHandler() {
				public void progress(String key, double percent) {
					// percent is a fraction, so 0.456 becomes 45.6 and rounds to 46; the byte
					// counts are passed as zero because the SDK reports no sizes here.
					jsonHttpHandler.onProgress(0L, 0L, (int)Math.round(percent * 100));
				}
			}, null));
		}
	}

	/**
	 * The caller's context goes to OKHttpUtil, but the connectivity check and toast still use the
	 * stored mContext.
	 */
	public static void downloadFile(Context context, String tag, String url,
									String folderPath, String filename, final JsonHttpHandler jsonHttpHandler){
		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			try {
				OKHttpUtil.getInstance().downloadFile(context,tag,url,folderPath,filename,new FileHttpResponseHandler() {
					@Override
					public void onFinish() {
						jsonHttpHandler.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String responseString , String requestMethodname) {
						onSuccessMy(statusCode, responseString, jsonHttpHandler);
					}

					@Override
					public void onFailure(int statusCode, String requestMethodname, Throwable error) {
						onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
					}

					public void onProgress(long bytesWritten, long totalSize) {
						jsonHttpHandler.onProgress(bytesWritten,totalSize);
					}
				});
			} catch (Exception e ){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Context-taking form of the Baidu upload: the given context goes to the uploader, while the
	 * offline check keeps using mContext.
	 */
	public static void uploadFileToBaiduProgress(Context context, String tag, String url,
										  String folderPath, String baiduToken, String source, final JsonHttpHandler jsonHttpHandler){

		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			File file = new File(folderPath);
			Map<String,String> headers = new HashMap<>();
			headers.put("Token",baiduToken);
			headers.put("Source",source);
			try {
				OKHttpUtil.getInstance().UploadFileProgress(context,tag,url,headers,file,new FileHttpResponseHandler() {
					@Override
					public void onFinish() {
						jsonHttpHandler.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String responseString , String requestMethodname) {
						onSuccessMy(statusCode, responseString, jsonHttpHandler);
					}

					@Override
					public void onFailure(int statusCode, String requestMethodname, Throwable error) {
						onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
					}

					public void onProgress(long bytesWritten, long totalSize) {
						jsonHttpHandler.onProgress(bytesWritten,totalSize);
					}
				});
			} catch (Exception e ){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Context-taking form of the API upload, with the same existence check before any request.
	 */
	public static void uploadFileToApiProgress(Context context, String tag, String url,
										  String folderPath, String token, String source, final JsonHttpHandler jsonHttpHandler){

		if (!NetUtils.isNetworkConnected(mContext)) {
			Alert.showToast(mContext, mContext.getString(R.string.no_network));
			if (jsonHttpHandler != null) {
				jsonHttpHandler.onFailure(NO_NETWORK, mContext.getString(R.string.no_network));
			}
		} else {
			if (jsonHttpHandler != null) {
				jsonHttpHandler.setCleanListener(getCleanListener());
			}
			File file = new File(folderPath);
			if(file.exists()) {
				Map<String, String> headers = new HashMap<>();
				headers.put("Token", token);
				headers.put("Source", source);
				try {
					OKHttpUtil.getInstance().UploadFileProgress(context, tag, url, headers, file, new FileHttpResponseHandler() {
						@Override
						public void onFinish() {
							jsonHttpHandler.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, String responseString, String requestMethodname) {
							onSuccessMy(statusCode, responseString, jsonHttpHandler);
						}

						@Override
						public void onFailure(int statusCode, String requestMethodname, Throwable error) {
							onFailureMy(statusCode, requestMethodname, jsonHttpHandler);
						}

						public void onProgress(long bytesWritten, long totalSize) {
							jsonHttpHandler.onProgress(bytesWritten, totalSize);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Inner parse logic for all helper methods
	protected static Object parseResponse(int statusCode , String requestString) throws JSONException {
		Object result = null;
		// A null body yields null, which onSuccessMy maps to an empty JSONObject and onFailureMy
		// maps to a null message.
		if (requestString == null) {
			return null;
		}

		String jsonString = requestString;
		if (jsonString != null) {
			jsonString = jsonString.trim();
			// Only text whose first non-blank character is an opening brace or bracket is parsed,
			// so "{...}" gives a JSONObject, "[...]" a JSONArray, and "ok" stays a string.
			if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
				// A malformed body such as "{bad" makes JSONTokener throw JSONException, which the
				// callers catch.
				result = new JSONTokener(jsonString).nextValue();
			}
		}
		// Anything not parsed is returned as the trimmed text, not the original.
		if (result == null) {
			result = jsonString;
		}
		return result;
	}

	/**
	 * Status codes 200 to 299 count as success; anything else is passed on to onFailureMy with the
	 * body text.
	 */
	protected static void onSuccessMy(int statusCode  , String responseString, JsonHttpHandler jsonHttpHandler) {
		if (statusCode > 199 && statusCode < 300) {
			try {
				Object jsonResponse = parseResponse(statusCode, responseString);
				// A success with no body, such as 204 with null text, still reaches
				// onSuccessJSONObject, with an empty object.
				if (jsonResponse == null) {
					jsonHttpHandler.onSuccessJSONObject(statusCode, new JSONObject());
				} else if (jsonResponse instanceof JSONObject) {
					jsonHttpHandler.onSuccessJSONObject(statusCode, (JSONObject) jsonResponse);
				} else if (jsonResponse instanceof JSONArray) {
					jsonHttpHandler.onSuccessJSONArray(statusCode, (JSONArray) jsonResponse);
				} else {
					// Non-JSON text gets the untrimmed original string, not the trimmed copy.
					jsonHttpHandler.onSuccess(statusCode, responseString);
				}
			} catch (JSONException ex) {
				// On a parse error the handler gets both callbacks in this order: onSuccess with
				// the raw text, then onFailure with the exception text.
				jsonHttpHandler.onSuccess(statusCode, responseString);
				jsonHttpHandler.onFailure(statusCode,ex.toString());
			}
		} else {
			onFailureMy(statusCode,responseString,jsonHttpHandler);
		}
	}

	/**
	 * The failure message is the body re-serialized, so JSON whitespace is normalized, e.g. { "a"
	 * : 1 } arrives as {"a":1}; a parse error sends the exception text instead.
	 */
	protected static void onFailureMy(int statusCode  , String responseString, JsonHttpHandler jsonHttpHandler) {
		try {
			Object jsonResponse = parseResponse(statusCode, responseString);
			if (jsonResponse == null) {
				jsonHttpHandler.onFailure(statusCode,null);
			} else if (jsonResponse instanceof JSONObject) {
				// Only the JSON text is passed on; the handler must parse it again to read fields.
				jsonHttpHandler.onFailure(statusCode,(((JSONObject) jsonResponse)).toString());
			} else if (jsonResponse instanceof JSONArray) {
				jsonHttpHandler.onFailure(statusCode,(((JSONArray) jsonResponse)).toString());
			} else if (jsonResponse instanceof String) {
				jsonHttpHandler.onFailure(statusCode,(String) jsonResponse);
			} else {
				jsonHttpHandler.onFailure(statusCode,"未知的数据类型:" + jsonResponse.getClass().getName());
			}
		} catch (JSONException ex) {
			jsonHttpHandler.onFailure(statusCode,ex.toString());
			return;
		}
	}

	/**
	 * One listener shared by all requests and copied into each handler just before its request is
	 * sent; it stays null until setCleanListener is called.
	 */
	private static CleanListener cleanListener;

	public static CleanListener getCleanListener() {
		return cleanListener;
	}

	/**
	 * Affects only requests started after this call.
	 */
	public static void setCleanListener(CleanListener cleanListener) {
		HttpUtil.cleanListener = cleanListener;
	}

	/**
	 * Send-mode log of a string body.
	 */
	private static void writeLog(String body,String url,String type){
		writeLog(null,url,body,true,type);
	}

	/**
	 * Send-mode log of a parameter map.
	 */
	private static void writeLog(Map map, String url,String type){
		writeLog(map,url,null,true,type);
	}

	/**
	 * Builds one log entry; a non-null map takes precedence over body, and isSend chooses between
	 * the request layout and the result layout.
	 */
	private static void writeLog(Map map, String url, String body,boolean isSend,String type){
		try {
			StringBuilder log = new StringBuilder();
			// Each key becomes its own tab-indented line "key:value" between braces; values are
			// printed with their toString.
			if(map != null) {
				Set<String> strings = map.keySet();
				log.append("\r\n{\r\n");
				for (String key : strings) {
					log.append("\t" + key + ":" + map.get(key)+"\r\n");
				}
				log.append("\r\n}");
			}else if(body != null){
				// Line breaks are added after every comma and around every brace, including those
				// inside string values, so "{a:1,b:2}" becomes "\r\n{\r\na:1,\r\n\tb:2\r\n}".
				log.append(body.replace(",", ",\r\n\t")
						.replace("{","\r\n{\r\n")
						.replace("}","\r\n}"));
			}

			// Send mode prints the HTTP method, while result mode prints the map under "head" and
			// the reformatted body as the result.
			if(isSend){
				Log.i("\r\nhttp type:"+type+"\r\nhttp url:"+url+"\r\nhttp send:"+log.toString());
			} else {
				Log.i("\r\nhttp url:" + url + "\r\nhttp head:" + log.toString() +"\r\nhttp Result:" + body
						.replace(",", ",\r\n\t")
						.replace("{", "\r\n{\r\n")
						.replace("}", "\r\n}"));
			}

		}finally {
			// An empty line is logged after every entry, even when building the entry throws.
			Log.i("");
		}
	}

	/**
	 * Cancels by the same string tag given to the download and upload methods.
	 */
	public static void cancel(String tag){
		OKHttpUtil.getInstance().cancelTag(tag);
	}
	/**
	 * Passes the context to OKHttpUtil's cancelTag as the tag.
	 */
	public static void cancel(Context tag){
		OKHttpUtil.getInstance().cancelTag(tag);
	}
}
