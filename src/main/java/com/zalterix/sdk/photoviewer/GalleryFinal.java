/*
 * Keeps one configuration and one pending request for the photo picker and previewer. init stores
 * the application context, theme and image loader, which PhotoSelectActivity and
 * PhotoPreviewActivity read back through the package getters. Each open* call records the request
 * code and callback, then starts PhotoSelectActivity with extras describing the mode; that
 * activity answers through deliverSuccess or deliverFailure, which clear the callback so it fires
 * at most once. The picker methods need init first and otherwise fail at once.
 */
package com.zalterix.sdk.photoviewer;

import android.content.Context;
import android.content.Intent;

import com.zalterix.sdk.photoviewer.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图、拍照、图片预览的入口。先在 Application 中 init，再用 open* 打开界面；
 * 选图结果通过 OnHanlderResultCallback 交回（用户直接返回时不回调）。
 */
public class GalleryFinal {

    public static final int REQUEST_CODE_SINGLE = 1000;
    public static final int REQUEST_CODE_MUTI = 1001;
    public static final int REQUEST_CODE_CAMERA = 1002;

    private static final GalleryFinal INSTANCE = new GalleryFinal();

    private Context mContext;
    /**
     * Default theme until init supplies one; passing null to init keeps whichever theme is set.
     */
    private ThemeConfig mThemeConfig = new ThemeConfig.Builder().build();
    /**
     * May stay null; both screens check for null and then show no images.
     */
    private ImageLoader mImageLoader;

    /**
     * Only one pending request exists: opening another picker before the first returns overwrites
     * the code and callback, and the first caller is never answered.
     */
    private int mRequestCode;
    private OnHanlderResultCallback mCallback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private GalleryFinal() {
    }

    public static GalleryFinal getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ThemeConfig themeConfig, ImageLoader imageLoader) {
        // The application context keeps the singleton from holding an Activity; starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK, which selectIntent adds.
        mContext = context.getApplicationContext();
        if (themeConfig != null) {
            mThemeConfig = themeConfig;
        }
        mImageLoader = imageLoader;
    }

    /** 从相册选一张，crop 时按 cropWidth x cropHeight 居中裁剪；camera 时界面上可以拍照 */
    public void openGallerySingle(int requestCode, boolean crop, boolean camera, int cropWidth, int cropHeight,
                                  OnHanlderResultCallback callback) {
        Intent intent = selectIntent(requestCode, callback);
        if (intent != null) {
            intent.putExtra(PhotoSelectActivity.EXTRA_CROP, crop)
                    .putExtra(PhotoSelectActivity.EXTRA_CAMERA, camera)
                    .putExtra(PhotoSelectActivity.EXTRA_CROP_WIDTH, cropWidth)
                    .putExtra(PhotoSelectActivity.EXTRA_CROP_HEIGHT, cropHeight);
            mContext.startActivity(intent);
        }
    }

    /** 从相册选多张，最多 maxSize 张；selected 为已选中的图片（可为 null） */
    public void openGalleryMuti(int requestCode, int maxSize, boolean camera, List<PhotoInfo> selected,
                                OnHanlderResultCallback callback) {
        Intent intent = selectIntent(requestCode, callback);
        if (intent != null) {
            intent.putExtra(PhotoSelectActivity.EXTRA_MUTI, true)
                    .putExtra(PhotoSelectActivity.EXTRA_MAX_SIZE, maxSize)
                    .putExtra(PhotoSelectActivity.EXTRA_CAMERA, camera);
            if (selected != null) {
                // Copied into an ArrayList so it travels as a Serializable extra, which
                // PhotoSelectActivity reads back with getSerializableExtra.
                intent.putExtra(PhotoSelectActivity.EXTRA_SELECTED, new ArrayList<>(selected));
            }
            mContext.startActivity(intent);
        }
    }

    /** 直接拍照，crop 时按 cropWidth x cropHeight 居中裁剪 */
    public void openCamera(int requestCode, boolean crop, int cropWidth, int cropHeight, OnHanlderResultCallback callback) {
        Intent intent = selectIntent(requestCode, callback);
        if (intent != null) {
            // EXTRA_MUTI stays unset here; camera-only mode builds no views and depends on single
            // mode.
            intent.putExtra(PhotoSelectActivity.EXTRA_CAMERA_ONLY, true)
                    .putExtra(PhotoSelectActivity.EXTRA_CROP, crop)
                    .putExtra(PhotoSelectActivity.EXTRA_CROP_WIDTH, cropWidth)
                    .putExtra(PhotoSelectActivity.EXTRA_CROP_HEIGHT, cropHeight);
            mContext.startActivity(intent);
        }
    }

    /** 全屏预览图片（本地路径或 http 地址），从第 index 张开始 */
    public void openPreview(Context context, ArrayList<String> paths, int index) {
        // Uses the caller's context and no pending state, so preview opens without init, though
        // with no ImageLoader its pages stay empty.
        Intent intent = new Intent(context, PhotoPreviewActivity.class)
                .putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PATHS, paths)
                .putExtra(PhotoPreviewActivity.EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    private Intent selectIntent(int requestCode, OnHanlderResultCallback callback) {
        if (mContext == null) {
            if (callback != null) {
                // Fails synchronously with the given requestCode, before any pending state is
                // changed.
                callback.onHanlderFailure(requestCode, "GalleryFinal 未初始化");
            }
            return null;
        }
        mRequestCode = requestCode;
        mCallback = callback;
        return new Intent(mContext, PhotoSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    ThemeConfig getThemeConfig() {
        return mThemeConfig;
    }

    ImageLoader getImageLoader() {
        return mImageLoader;
    }

    void deliverSuccess(List<PhotoInfo> resultList) {
        OnHanlderResultCallback callback = mCallback;
        // Cleared before the call, so a second delivery is ignored and a callback that opens a new
        // picker keeps its new registration.
        mCallback = null;
        if (callback != null) {
            callback.onHanlderSuccess(mRequestCode, resultList);
        }
    }

    void deliverFailure(String errorMsg) {
        OnHanlderResultCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onHanlderFailure(mRequestCode, errorMsg);
        }
    }
}
