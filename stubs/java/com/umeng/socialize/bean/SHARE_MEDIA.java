// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.bean.SHARE_MEDIA (not served by
// Maven Central): the share platforms the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    MORE
}
