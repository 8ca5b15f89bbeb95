/*
 * Displays images through the shared Universal Image Loader instance with one set of options: a
 * default picture while loading, for an empty URI and on failure, memory and disk caching,
 * power-of-two downsampling and RGB_565 bitmaps at two bytes per pixel. Any exception from
 * displayImage is caught and discarded without logging.
 */
package com.zalterix.sdk.xuanke.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.zalterix.sdk.xuanke.R;

public class ImageLoadUtil{
	@SuppressWarnings("unused") 
	private static final String TAG  = ImageLoadUtil.class.getSimpleName();
	private ImageLoader imageLoader  = ImageLoader.getInstance();
	public ImageLoadUtil() {
		super();
	}
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.pic_default)
			.showImageForEmptyUri(R.mipmap.pic_default)
			.showImageOnFail(R.mipmap.pic_default)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	public void LoadImg(ImageView img, String url) {
		try{
			imageLoader.displayImage(url, img, options);
		}catch(Exception e){
		}
	}
	
	/**
	 * Uses the caller's options in place of the shared ones.
	 */
	public void LoadImgOption(ImageView img, String url,DisplayImageOptions opt) {
		try{
			imageLoader.displayImage(url, img, opt);
		}catch(Exception e){
		}
	}
	public void  displayImage(String uri, ImageAware imageAware){
		try{
			imageLoader.displayImage(uri, imageAware, options);
		}catch(Exception e){

		}
	}
}
