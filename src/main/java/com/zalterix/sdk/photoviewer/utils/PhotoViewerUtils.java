/*
 * Static shortcuts over the GalleryFinal singleton. Each method fills in a request code and flags,
 * forwards to one of its open calls, and passes the caller's callback through unchanged. The popup
 * variant first shows a system list dialog, then routes to the camera or to single selection
 * depending on which row was tapped.
 */
package com.zalterix.sdk.photoviewer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import cn.zalterix.kachang.R;

/**
 * 选图、拍照、预览的常用调用方式。
 */
public class PhotoViewerUtils {

    /**
     * 多选
     *
     * @param camera      界面上是否可以拍照
     * @param requestCode 回调时带回的请求码
     * @param maxSize     最多选几张
     * @param selected    已选中的图片，可为 null
     */
    public static void openMultSelct(boolean camera, int requestCode, int maxSize, List<PhotoInfo> selected,
                                     GalleryFinal.OnHanlderResultCallback callback) {
        // The forwarded argument order differs from this method's own: request code, max size,
        // then the camera flag.
        GalleryFinal.getInstance().openGalleryMuti(requestCode, maxSize, camera, selected, callback);
    }

    /** 多选，最多 maxSize 张，不能拍照 */
    public static void openMultSelct(int maxSize, ArrayList<PhotoInfo> selected,
                                     GalleryFinal.OnHanlderResultCallback callback) {
        // Uses the multi-select request code and turns the camera entry off.
        openMultSelct(false, GalleryFinal.REQUEST_CODE_MUTI, maxSize, selected, callback);
    }

    /** 单选，crop 时按 width x height 居中裁剪 */
    public static void openSingleSelect(boolean crop, boolean camera, int width, int height,
                                        GalleryFinal.OnHanlderResultCallback callback) {
        // Always sends the single-select request code; crop, camera and the size pass through as
        // given.
        GalleryFinal.getInstance().openGallerySingle(GalleryFinal.REQUEST_CODE_SINGLE, crop, camera, width, height, callback);
    }

    /** 先弹出"拍照 / 从相册选择"，再拍照或单选 */
    public static void openSingleSelectPopupWindow(Context context, final boolean crop, final boolean camera,
                                                   final int width, final int height,
                                                   final GalleryFinal.OnHanlderResultCallback callback) {
        // The camera row, when present, is added first so it is index 0 and the album row follows;
        // onClick depends on this order.
        List<String> items = new ArrayList<>();
        if (camera) {
            items.add(context.getString(R.string.photoviewer_take_photo));
        }
        items.add(context.getString(R.string.photoviewer_from_album));
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with camera true, which 0 opens the camera and 1 the album;
                        // with camera false the album is the only row, index 0, and takes the else
                        // branch.
                        if (camera && which == 0) {
                            GalleryFinal.getInstance().openCamera(GalleryFinal.REQUEST_CODE_CAMERA, crop, width, height, callback);
                        } else {
                            // Camera is passed as false, so the album screen has no camera entry
                            // even when the dialog offered one.
                            openSingleSelect(crop, false, width, height, callback);
                        }
                    }
                })
                .setNegativeButton(R.string.photoviewer_cancel, null)
                .show();
    }

    /** 全屏预览，paths 为本地路径或 http 地址 */
    public static void openPrewiewPic(Context context, ArrayList<String> paths, int index) {
        // index chooses which entry of paths is shown first.
        GalleryFinal.getInstance().openPreview(context, paths, index);
    }
}
