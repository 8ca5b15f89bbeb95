/*
 * Configures the shared OKHttpUtil client when the app starts. It sets four static headers for
 * requests and installs an interceptor that passes each callback on to its base behavior. For
 * request records, it also logs the url, headers, parameters and response, but only in debuggable
 * builds.
 */
package com.zalterix.sdk.course.lib;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.Map;

public class CourseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once in onCreate, on the same OKHttpUtil instance that HttpAPI sends its requests
        // through.
        OKHttpUtil.getInstance().setHeaderStatic("Source","503");
        OKHttpUtil.getInstance().setHeaderStatic("Sourcetype","50");
        OKHttpUtil.getInstance().setHeaderStatic("source","10");
        OKHttpUtil.getInstance().setHeaderStatic("token","10001");
        // The success and failure hooks add nothing to the base class; they only call super.
        OKHttpUtil.getInstance().setCallBackInterceptor(new HttpCallBackInterceptor() {
            @Override
            public void SuccessMessage(Context context, int statusCode, String responseBody, String msg) {
                super.SuccessMessage(context, statusCode, responseBody, msg);
            }

            @Override
            public void FailureMessage(Context context, int statusCode, String responseString, Throwable throwable) {
                super.FailureMessage(context, statusCode, responseString, throwable);
            }

            @Override
            public void ReQuestMessage(String url, Map headerMap, String paramsEntity, int statusCode, String responseString) {
                super.ReQuestMessage(url, headerMap, paramsEntity, statusCode, responseString);
                // headerMap and paramsEntity must be non-null here, since toString is called on
                // them. They carry the token, so they are logged in debuggable builds only.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.i("http--","url: "+url+",headerMap: "+headerMap.toString());
                    Log.i("http--","url: "+url+",paramsEntity: "+paramsEntity.toString());
                    Log.i("http--","url: "+url+",responseString: "+responseString);
                }
            }
        });
    }

    /**
     * Adds nothing beyond the base call.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
