package com.zalterix.sdk.http.utils;

/**
 * How a GET uses the OkHttp disk cache (see OkHttpCallBack).
 */
public enum CacheType {
    // 只走网络
    ONLY_NETWORK,
    // 先读缓存，没有缓存再走网络
    CACHED_ELSE_NETWORK,
    // 先走网络，网络失败时读缓存
    NETWORK_ELSE_CACHED
}
