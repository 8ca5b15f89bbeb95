package cn.zalterix.kachang.common.utils;

import android.widget.ImageView;

import com.zalterix.sdk.xuanke.utils.Utils;

/**
 * Image loading of the main app; the loading itself is the xuanke Utils one.
 */
public class Utils_ImageLoader {

    /**
     * Loads url into iv, see Utils.loadImg (isHead: round head image).
     */
    public static void loadImg(String url, ImageView iv, boolean isHead) {
        Utils.loadImg(url, iv, isHead);
    }
}
