/*
 * Has one callback with no arguments, so the host must know by itself what to download.
 */
package com.zalterix.comment.listener;

/**
 * 评论栏下载按钮点击，由宿主处理下载
 */
public interface DownLoadListener {
    void onClick();
}
