package com.zalterix.sdk.ui.pickerview.listener;

import com.zalterix.sdk.ui.pickerview.bean.Children;

/**
 * 两级选择器的回调接口
 */
public interface PickerTwoCallBackListener {

    // 点击确认按钮的回调：选中的一级和二级
    void onSuccess(Children province, Children city);

}
