/*
 * Lists the share channels a share panel can offer, each pairing a drawable resource id for its
 * icon with the label shown under it.
 */
package com.zalterix.sdk.share.global;

import com.zalterix.sdk.share.R;

/**
 *  分享渠道枚举
 */
public enum SHARE_TYPE {

    XIAOXI(R.drawable.xiaoxi_moments_2x,"消息"),
    COPY(R.drawable.lianjie_moments_2x,"复制链接"),
    QQ(R.drawable.qq_moments_2x, "QQ"),
    SINA(R.drawable.qq_moments_2x, "新浪"),
    WEIXIN(R.drawable.weixin_moments_2x, "微信好友"),
    WEIXIN_CIRCLE(R.drawable.weixin_moments_circle_2x, "微信朋友圈"),
    QZONE(R.drawable.qq_moments_2x, "QQ空间"),

    OTHER_1(R.drawable.umeng_socialize_more, "其他1"),
    OTHER_2(R.drawable.umeng_socialize_more, "其他2"),
    OTHER_3(R.drawable.umeng_socialize_more, "其他3"),

    MORE(R.drawable.umeng_socialize_more, "更多"),
    ;
    private int _value;
    private String _name;
    SHARE_TYPE(int value,String name){
        this._value = value;
        this._name = name;
    }

    public int get_value() {
        return _value;
    }

    /**
     * Enum constants are single shared instances, so these setters change the icon or label for
     * every later use of that constant in the process.
     */
    public void set_value(int _value) {
        this._value = _value;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }
}
