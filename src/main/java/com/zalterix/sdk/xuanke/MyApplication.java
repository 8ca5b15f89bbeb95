/*
 * Sets up process-wide services when the application starts: onCreate records the instance for
 * getInstance, configures sharing, makes sure the image cache folder exists, registers fixed HTTP
 * headers including a saved login token, initializes Universal Image Loader, installs an HTTP
 * callback interceptor, and gives GalleryFinal a theme plus an image-loading adapter. The adapter
 * sends every gallery image through Universal Image Loader, so initImageLoader has to run before
 * the gallery is set up. HTTP traffic is logged only in debuggable builds.
 */
package com.zalterix.sdk.xuanke;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.ImageLoader;
import com.zalterix.sdk.photoviewer.PhotoLoadingListener;
import com.zalterix.sdk.photoviewer.ThemeConfig;
import com.zalterix.sdk.share.ShareUtils;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.ConstantsData;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.util.Map;

public class MyApplication extends Application{

	/**
	 * 应用程序中客户端
	 */
	public static MyApplication ins;

	/**
	 * 获得App实例
	 */
	public static MyApplication getInstance()
	{
		// Returns null until onCreate has run, since the field is assigned only there.
		return ins;
	}

	/**
	 * 应用程序启动
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        ins = this;
		ShareUtils.initShare(this);
		ShareUtils.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		ShareUtils.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		// mkdirs also creates any missing parent folders; an existing folder is left as it is.
		File file = new File(ConstantsData.DEFAULT_IMG_CACHE_FOLDER);
		if(!file.exists())
		{
			file.mkdirs();
		}
		AutoLayoutConifg.getInstance().useDeviceSize();
		OKHttpUtil.getInstance().setHeaderStatic("Source","303");
		OKHttpUtil.getInstance().setHeaderStatic("clientToken",AppContext.getDeviceId(this));
        //读token值
       SharedPreferences login = getSharedPreferences("login", Context.MODE_PRIVATE);
       // The empty-string default makes a missing key and an empty stored token take the same
       // path, so no token header is registered in either case.
       if(login != null && !"".equals(login.getString("token",""))){
           OKHttpUtil.getInstance().setHeaderStatic("token",login.getString("token",""));
		}
		// Must come before GalleryFinal is set up, because the adapter below calls Universal Image
		// Loader, which refuses to display images until it has been initialized.
		initImageLoader(this);

		OKHttpUtil.getInstance().setCallBackInterceptor(new HttpCallBackInterceptor() {
			@Override
			public void ReQuestMessage(String url, Map headermap, String paramsEntity, int statusCode, String responseString) {
				// 请求参数和返回内容带着密码和token，只在可调试的包里记录
				if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					Log.e(url,statusCode+" : "+responseString);
					// 只记录请求头的名称，不记录token等值
					Log.e(url,statusCode+":headermap : "+headermap.keySet().toString());
					Log.e(url,statusCode+":paramsEntity : "+paramsEntity);
				}
			}

			@Override
			public void SuccessMessage(Context mContext, int statusCode, String url, String errorStr) {

			}

			@Override
			public void FailureMessage(Context mContext, int statusCode, String url, Throwable errorStr) {

			}
		});


		// 设置主题
		ThemeConfig themeConfig =  new ThemeConfig.Builder()
				.setTitleBarBgColor(Color.parseColor("#393A3F"))
				.setTitleBarTextColor(Color.WHITE)
				.setTitleBarIconColor(Color.WHITE)
				.setCropControlColor(Color.parseColor("#41aa92"))
				.setTitleBarTitleBarIconConfirmTextColor(Color.parseColor("#ffffff"))
				.setTitleBarIconConfirmBg(R.drawable.btn_green_selector_rectangle)
				.build();
		// GalleryFinal stores the theme and this adapter; both display methods below share the
		// options field and the same path handling.
		GalleryFinal.getInstance().init(this,themeConfig, new ImageLoader() {
			// RGB_565 stores two bytes per pixel instead of four, and IN_SAMPLE_POWER_OF_2 decodes
			// large images at a power-of-two reduction, both lowering memory use.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
					.build();

			@Override
			public void displayImage(Activity activity, String path, ImageView imageView, Drawable loadingDrawable, int width, int height, PhotoLoadingListener listener) {
				ImageSize imageSize = new ImageSize(width, height);
				String path_temp = path;
				if(path.indexOf("http") == -1 && path.indexOf("file:") < 0) {
					path_temp = "file:///"+path;
				}
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path_temp,
						new ImageViewAware(imageView), options, imageSize, null, null);
			}

			@Override
			public void displayImageNet(Activity activity, String path, ImageView imageView, Drawable loadingDrawable, int width, int height, PhotoLoadingListener listener) {
				ImageSize imageSize = new ImageSize(width, height);
				String path_temp = path;
				// Same rule as displayImage, so network and local paths are told apart by their
				// text, not by which method is called.
				if(path.indexOf("http") == -1 && path.indexOf("file:") < 0) {
					path_temp = "file:///"+path;
				}
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path_temp,
						new ImageViewAware(imageView), options, imageSize, null, null);
			}
			@Override
			public void clearMemoryCache() {
			}
		});



	}

    /**
     * 配置UIL
     */
    private void initImageLoader(Context context) {
        // Three worker threads at one step below normal priority; the LRU memory cache holds 3 *
        // 1024 * 1024 = 3,145,728 bytes, the disk cache allows 50 * 1024 * 1024 = 52,428,800 bytes
        // and 100 files named by the MD5 of the image URI, and LIFO order loads the most recently
        // requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(3 * 1024 * 1024))
                .memoryCacheSize(3 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build()).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                config);
    }
}
