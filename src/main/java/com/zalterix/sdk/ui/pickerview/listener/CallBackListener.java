/*
 * Callbacks from the confirm dialogs for confirm, cancel or entered text.
 */
package com.zalterix.sdk.ui.pickerview.listener;

/**
 * 回调接口
 */
public interface CallBackListener {

    // 点击确认按钮的回调
    void onSuccess();

    // 点击取消按钮的回调
    void onFailure();

    void  onSuccess(String content);

}
