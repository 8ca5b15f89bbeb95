/*
 * Forwards handler results to an HttpCallBackInterceptor. Each success or failure is passed on
 * with the context, and then the request's url, headers and body are reported to ReQuestMessage
 * together with the outcome. Nothing is forwarded when the interceptor is null.
 */
package com.zalterix.sdk.http.utils;

import android.content.Context;

import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.Interface.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class mResponseHandlerCallBack implements HttpResponseHandler.ResponseHandlerCallBack{
    private Context mContext = null;
    private String url = null;
    private String paramsEntity = null;
    private HttpCallBackInterceptor callBackInterceptor = null;
    /**
     * The constructor replaces this empty map with its argument, which may be null.
     */
    private Map headermap = new HashMap();

    public mResponseHandlerCallBack(Context context, HttpCallBackInterceptor callBackInterceptor, String url, Map headermap,String paramsEntity)
    {
        this.mContext = context;
        this.url = url;
        this.headermap = headermap;
        this.callBackInterceptor = callBackInterceptor;

        // A null body becomes an empty string, so ReQuestMessage never receives null for it.
        if(paramsEntity != null ){
            this.paramsEntity = paramsEntity;
        }else {
            this.paramsEntity = "";
        }
    }

    /**
     * Start, finish and progress events are accepted and ignored.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, String responseString, String errorMsg) {
        if(callBackInterceptor!=null){
            // SuccessMessage runs first, and then ReQuestMessage gets the same status and body
            // along with the request details.
            callBackInterceptor.SuccessMessage(mContext,statusCode,responseString,errorMsg);
        }
        if(callBackInterceptor!=null){
            callBackInterceptor.ReQuestMessage(url,headermap,paramsEntity, statusCode, responseString);
        }
    }

    @Override
    public void onFailure(int statusCode, String responseString, Throwable throwable) {
        if(callBackInterceptor!=null){
            callBackInterceptor.FailureMessage(mContext,statusCode,responseString,throwable);
        }
        if(callBackInterceptor!=null){
            // A failure reaches ReQuestMessage with status 0 and an empty body, whatever status
            // and text the failure carried.
            callBackInterceptor.ReQuestMessage(url,headermap,paramsEntity, 0, "");
        }
    }

    @Override
    public void onProgress(double bytesWritten, double totalSize) {
    }
}
