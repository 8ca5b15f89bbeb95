/*
 * Reports how a third-party login authorization on one platform ended: success with the returned
 * key-value data, an error, or cancellation.
 */
package com.zalterix.sdk.share.global;

import java.util.Map;

/**
 * 第三方登录授权的回调，action 和 data 是平台返回的原样
 */
public interface LoginCallBack {

    void onSuccess(SHARE_TYPE shareType, int action, Map<String, String> data);

    void onError(SHARE_TYPE shareType, int action, Throwable throwable);

    void onCancel(SHARE_TYPE shareType, int action);
}
