/*
 * Reports a share flow in two steps: first the panel item that was tapped, then the outcome
 * through onResult and the success, error or cancel methods.
 */
package com.zalterix.sdk.share.global;

/**
 * 分享的回调：面板上点了哪一项，以及之后分享的结果
 */
public interface ShareCallBack {

    /**
     * 点击分享面板的一项（position 是面板上的位置）
     */
    void onclick(int position, SHARE_TYPE shareType);

    /**
     * 分享有了结果（收藏到微信也算）
     */
    void onResult(SHARE_TYPE shareType);

    void onSuccess(SHARE_TYPE shareType);

    void onError(SHARE_TYPE shareType, Throwable throwable);

    void onCancel(SHARE_TYPE shareType);
}
