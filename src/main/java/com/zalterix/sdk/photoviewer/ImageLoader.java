package com.zalterix.sdk.photoviewer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 选图、预览界面显示图片用的加载器，由使用方在 GalleryFinal.init 时提供。
 */
public interface ImageLoader {

    /** 显示本地图片，path 为文件路径 */
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable,
                      int width, int height, PhotoLoadingListener listener);

    /** 显示网络图片，path 为 http(s) 地址 */
    void displayImageNet(Activity activity, String path, ImageView imageView, Drawable defaultDrawable,
                         int width, int height, PhotoLoadingListener listener);

    /** 选图、预览界面关闭时调用 */
    void clearMemoryCache();
}
