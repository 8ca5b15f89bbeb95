/*
 * Builds GET requests for a video token, a document token and a video list. Each request is sent
 * through OKHttpUtil with network-only caching, and the response goes to the caller's handler.
 * Each URL is one of two base addresses, chosen by isTestEnvironment, followed by an action path;
 * the two convertitem paths get the file id in place of their '?'. One shared instance is created
 * lazily, and its environment is fixed by the getInstance call that created it.
 */
package com.zalterix.sdk.course.lib.http;

import android.content.Context;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpAPI {
    //正式环境URl
    private static final String ENVIRONMENT_URL = "https://api.courseplatform.example/v1";
    //测试环境URl
    private static final String TEST_ENVIRONMENT_URL = "https://test.courseplatform.example/componentapi/v1";
    /**
     * Read by each request method to choose the base address; only the constructors set it.
     */
    boolean isTestEnvironment = false;

    /**
     * Created by the first getInstance call under a class lock. Later calls return it no matter
     * which flag they pass.
     */
    private static HttpAPI httpAPI;
    //获取网络视频所需参数token的接口
    private static final String VIDEO_TOKEN_ACTION = "/authex/bce/valid";
    //获取文档所需参数token的接口
    private static final String DOC_TOKEN_ACTION = "/convertitem/?/getDocToken";
    //获取视频列表接口
    private static final String VIDEO_LIST_ACTION = "/convertitem/?/getVideoList";

    private HttpAPI() {
        isTestEnvironment = false;
    }

    private HttpAPI(boolean isTestEnvironment) {
        this.isTestEnvironment = isTestEnvironment;
    }

    public static HttpAPI getInstance(boolean isTestEnvironment) {
        if(httpAPI==null){
            synchronized (HttpAPI.class){
                if(httpAPI==null){
                    httpAPI= new HttpAPI(isTestEnvironment);
                }
            }
        }
        return httpAPI;
    }

    public void getVideoToken(Context context, String kngId, String kngUrl, String videoId, TextHttpResponseHandler textHttpResponseHandler) {
        StringBuilder url = new StringBuilder();
        if (isTestEnvironment) {
            url.append(TEST_ENVIRONMENT_URL);
        } else {
            url.append(ENVIRONMENT_URL);
        }

        url.append(VIDEO_TOKEN_ACTION);
        Map<String, String> map = new HashMap<>();
        map.put("f", kngUrl);
        map.put("m", videoId);
        map.put("k", kngId);
        // Expiry value: the current Unix time in seconds plus 36000, which is ten hours ahead. At
        // 1,000,000 s it sends e=1036000.
        long millis = System.currentTimeMillis()/1000 + 10*60*60;
        String e = String.valueOf(millis);
        map.put("e", e);
        OKHttpUtil.getInstance().get(context, CacheType.ONLY_NETWORK, url.toString(), map, textHttpResponseHandler);
    }

    public void getDocToken(Context context, String fileId, TextHttpResponseHandler textHttpResponseHandler) {
        StringBuilder url = new StringBuilder();
        if (isTestEnvironment) {
            url.append(TEST_ENVIRONMENT_URL);
        } else {
            url.append(ENVIRONMENT_URL);
        }
        // replaceFirst reads '?' as regex syntax, hence the escape. It also treats fileId as a
        // replacement string, so a '$' or backslash in it is not copied literally.
        url.append(DOC_TOKEN_ACTION.replaceFirst("\\?", fileId));
        Map<String, String> map = new HashMap<>();
        // The document token request sends no query parameters; the file id goes in the path.
        OKHttpUtil.getInstance().get(context, CacheType.ONLY_NETWORK, url.toString(), map, textHttpResponseHandler);
    }

    public void getVideoList(Context context, String fileId, TextHttpResponseHandler textHttpResponseHandler) {
        StringBuilder url = new StringBuilder();
        if (isTestEnvironment) {
            url.append(TEST_ENVIRONMENT_URL);
        } else {
            url.append(ENVIRONMENT_URL);
        }
        Map<String, String> map = new HashMap<>();
        // Same construction as getDocToken, using the video list path.
        url.append(VIDEO_LIST_ACTION.replaceFirst("\\?", fileId));
        OKHttpUtil.getInstance().get(context, CacheType.ONLY_NETWORK, url.toString(), map, textHttpResponseHandler);
    }

}
