package com.zalterix.sdk.http.utils;

import com.google.gson.Gson;

/**
 * Parses a whole response body into a bean with one shared Gson.
 */
public class HttpJsonCommonParser {
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static <T> T getResponse(String json, Class<T> cls) {
        return getGson().fromJson(json, cls);
    }
}
