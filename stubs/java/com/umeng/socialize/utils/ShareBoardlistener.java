// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.utils.ShareBoardlistener (not
// served by Maven Central): a tap on the share board; platform is null for a custom button.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
