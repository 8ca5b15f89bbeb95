// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.media.UMImage (not served by
// Maven Central): the image of a share, given as a URL or a drawable resource. The stand-in
// ShareAction sends nothing anywhere, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }

    public void setThumb(UMImage thumb) {
    }
}
