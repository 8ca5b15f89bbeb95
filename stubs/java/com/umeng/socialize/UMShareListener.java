// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.UMShareListener (not served by
// Maven Central): the outcome of ShareAction.share().
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
