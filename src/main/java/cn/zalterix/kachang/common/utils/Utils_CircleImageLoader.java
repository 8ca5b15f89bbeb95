package cn.zalterix.kachang.common.utils;

import android.widget.ImageView;

import cn.zalterix.kachang.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Loads a network image into an ImageView through Universal-Image-Loader: round for heads,
 * as it is for work thumbnails.
 */
public class Utils_CircleImageLoader {

    private static DisplayImageOptions circleOptions;
    private static DisplayImageOptions plainOptions;

    /**
     * @param isCircle true for heads (drawn as a circle), false for thumbnails
     */
    public static void loadCircleImg(String url, ImageView iv, boolean isCircle) {
        try {
            ImageLoader.getInstance().displayImage(url, iv, isCircle ? circleOptions() : plainOptions());
        } catch (Exception e) {
            iv.setImageResource(R.drawable.kc_common_empty_photo);
        }
    }

    private static DisplayImageOptions circleOptions() {
        if (circleOptions == null) {
            circleOptions = builder().displayer(new CircleBitmapDisplayer()).build();
        }
        return circleOptions;
    }

    private static DisplayImageOptions plainOptions() {
        if (plainOptions == null) {
            plainOptions = builder().build();
        }
        return plainOptions;
    }

    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.kc_common_empty_photo)
                .showImageForEmptyUri(R.drawable.kc_common_empty_photo)
                .showImageOnFail(R.drawable.kc_common_empty_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }
}
