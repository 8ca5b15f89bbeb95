/*
 * Delivers the result of an OkHttp call to an HttpResponseHandler and can fall back on the
 * client's HTTP cache. The constructor sends the start message and installs an
 * mResponseHandlerCallBack, so results also reach the interceptor. With CACHED_ELSE_NETWORK a
 * cached response is delivered at construction; with NETWORK_ELSE_CACHED it replaces a network
 * failure. Both paths end in onResponse, which reads the body as text and sends success and
 * finish.
 */
package com.zalterix.sdk.http.utils;

import android.content.Context;
import android.util.Log;

import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.Interface.HttpResponseHandler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpCallBack implements Callback{
    private final String LOG_TAG = "TAG";
    private OkHttpClient mOkHttpClient;
    private Request request;
    private HttpResponseHandler handlerInterface;
    /**
     * Stays ONLY_NETWORK when the constructor gets null, and then the cache is never read.
     */
    private CacheType cacheType = CacheType.ONLY_NETWORK;

    public OkHttpCallBack(Context context, OkHttpClient okHttpClient, HttpCallBackInterceptor callBackInterceptor, CacheType cacheType,String url, Map headermap, String paramsEntity, Request request,
                          HttpResponseHandler handlerInterface) {

        if(paramsEntity == null ){
            paramsEntity = "";
        }
        if(cacheType!=null){
            this.cacheType = cacheType;
        }


        this.handlerInterface = handlerInterface;
        this.mOkHttpClient = okHttpClient;
        this.request = request;
        if (this.handlerInterface != null) {
            this.handlerInterface.sendStartMessage();
            // With a null handler no start, success, failure or finish message is ever sent.
            handlerInterface.setHandlerCallBack(new mResponseHandlerCallBack(context,callBackInterceptor,url,headermap,paramsEntity));
        }

        try {
            /**
             * 先读取缓存数据，缓存存在则直接回调
             */
            if(this.cacheType == CacheType.CACHED_ELSE_NETWORK){
                Cache cache = okHttpClient.cache();
                // The lookup runs only when the client was built with a cache; a hit goes to
                // onResponse with a null Call, which onResponse never reads.
                Response response = cache!=null ? OKHttpUtil.cached(okHttpClient, request) : null;
                if(response!=null) {
                    onResponse(null, response);
                }
            }
        }catch (IOException e){
            // A failed cache read is only logged and does not stop the constructor.
            Log.e(LOG_TAG, "-ResponseHandlerCallBack-IOException-onFailure--: " + e.toString(), e);
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this.handlerInterface != null) {
            try {
                // Only NETWORK_ELSE_CACHED turns a network failure into a cached success; any
                // other cache type reports the failure as is.
                if(this.cacheType == CacheType.NETWORK_ELSE_CACHED ){
                    Cache cache = mOkHttpClient.cache();
                    Response response = cache!=null ? OKHttpUtil.cached(mOkHttpClient, request) : null;
                    if(response!=null) {
                        onResponse(call, response);
                    }else {
                        // The Call's hash code is passed in the status-code argument.
                        this.handlerInterface.sendFailureMessage(call.hashCode(), e.toString(), e);
                    }
                }else {
                    this.handlerInterface.sendFailureMessage(call.hashCode(), e.toString(), e);
                }
            } catch (IOException e2) {
                Log.e(LOG_TAG, "-ResponseHandlerCallBack-IOException-onFailure--: " + e.toString(), e);
            } finally {
                // Runs whichever branch was taken, including the cached path, where onResponse has
                // already sent its own finish message.
                this.handlerInterface.sendFinishMessage();
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (this.handlerInterface != null) {
            try {
                int statusCode = response.code();
                String responseBody = null;
                // string() reads the whole body into memory and closes it, so it cannot be read a
                // second time.
                responseBody = response.body().string();
                if (this.handlerInterface != null) {
                    // Every status code, 4xx and 5xx included, goes out as a success message, so
                    // receivers must check statusCode.
                    this.handlerInterface.sendSuccessMessage(statusCode, responseBody, response.message());
                    this.handlerInterface.sendFinishMessage();
                }
            } catch (IOException e) {
                // A body read error ends the request as a failure (status 0: no reply was read).
                Log.e(LOG_TAG, "-ResponseHandlerCallBack-IOException-onResponse--: " + e.toString(), e);
                this.handlerInterface.sendFailureMessage(0, e.toString(), e);
                this.handlerInterface.sendFinishMessage();
            }
        }
    }
}
