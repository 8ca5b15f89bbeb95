package com.zalterix.comment.utils;

import android.os.Environment;

import java.io.File;

/**
 * 评论模块的默认配置，宿主可在使用前改写
 */
public class CommentConstant {
    /** 评论图片压缩后的缓存目录（外部存储根目录下一级） */
    public static String DEFAULT_IMG_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kccomment";

    /** 社区接口地址，后接 /{ORGCODE}/community/posts */
    public static String DEFAULT_COMMON_URL = "https://api.community.example/common";
}
