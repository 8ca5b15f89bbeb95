package com.zalterix.sdk.photoviewer;

/**
 * 图片加载进度的监听，随 ImageLoader.displayImage / displayImageNet 传给使用方的图片加载器。
 * 选图和预览界面不关心加载进度，传入 null。
 */
public interface PhotoLoadingListener {
}
