package com.zalterix.sdk.xuanke.data;

import android.os.Environment;

/**
 * 常量
 */
public class ConstantsData {
	/** 图片缓存目录（图片加载的磁盘缓存） */
	public static final String DEFAULT_IMG_CACHE_FOLDER = Environment.getExternalStorageDirectory().getPath()
			+ "/xuanke/imgcache/";
}
