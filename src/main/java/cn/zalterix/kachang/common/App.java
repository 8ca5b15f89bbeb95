/*
 * Sets up process-wide services once when the application starts: sharing keys, the image cache
 * folder, layout scaling by device size, default HTTP headers, the universal image loader, an HTTP
 * response interceptor and the photo picker's image display. onCreate runs these in a fixed order.
 * The Source, Token and clientToken headers are placed on the shared OKHttpUtil instance before
 * any activity exists to send a request. The image loader is initialised before the picker's
 * displayImage callbacks can use it. The static ins field gives other code the running Application
 * once onCreate has started.
 */
package cn.zalterix.kachang.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.WelcomeActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.ActivityManagerUtils;
import cn.zalterix.kachang.common.utils.Utils_DeviceInfo;
import cn.zalterix.kachang.common.utils.Utils_SharedPreferences;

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
import com.zalterix.sdk.xuanke.data.ConstantsData;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.util.Map;

public class App extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    public static App ins;
    public static App getInstance() {
        return ins;
    }
    /**
     * Static hook of type GolbelInterface; it starts as null and nothing in this class assigns it.
     */
    public static GolbelInterface golbelInterface = null;
    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;

        ShareUtils.initShare(this);//初始化分享
        ShareUtils.setWeixin("YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");//微信分享的appId和appSecret
        ShareUtils.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");//qq分享的appId和appSecret




        File fileExternal=new File(ConstantsData.DEFAULT_IMG_CACHE_FOLDER);
        // Creates the image cache folder, including any missing parent folders, when it does not
        // exist yet.
        if (!fileExternal.exists())fileExternal.mkdirs();
        /***布局中属性标准化以及margin高度、宽度自适应使用*/
        AutoLayoutConifg.getInstance().useDeviceSize();

        OKHttpUtil.getInstance().setHeaderStatic("Source","303");
        //token
        if (UserInfo.getUserInfo().isLogin()){
            // Only a logged-in user gets a Token header, carrying the stored token.
            OKHttpUtil.getInstance().setHeaderStatic("Token", UserInfo.getUserInfo().getToken());
        }else{
            // When no login is recorded, any Token left in the shared header map is removed, so
            // requests go out without one.
            OKHttpUtil.getInstance().getHeadermap().remove("Token");
        }
        //clienttoken
        String clientToken= Utils_SharedPreferences.getInstance().getString("clientToken","");
        // A stored clientToken that is empty or shorter than 6 characters is replaced by the
        // device id; for example a 5-character value is overwritten while a 6-character one is
        // kept.
        if (TextUtils.isEmpty(clientToken)||clientToken.length()<6) Utils_SharedPreferences.getInstance().putString("clientToken",Utils_DeviceInfo.getDeviceId(this));
        // Runs after the write above, so the header is read from preferences that already hold the
        // replaced value.
        OKHttpUtil.getInstance().setHeaderFromSharePreferences(Utils_SharedPreferences.getInstance().getmSharedPreferences(),"clientToken","clientToken");

        // Must run before GalleryFinal is set up below, because its displayImage callbacks call
        // the universal image loader singleton, which needs this configuration first.
        initImageLoader(this);
        /*HttpCallBackInterceptor*/
        OKHttpUtil.getInstance().setCallBackInterceptor(new HttpCallBackInterceptor() {
            @Override
            public void SuccessMessage(Context context, int statusCode, String responseString, String message) {
                // Only 401 and 408 take action; 500, 403, 404 and any other status leave the
                // switch with nothing done.
                switch (statusCode) {
                    case 500:
                        break;

                    case 401:
                        /**
                         * token过期，重新登录
                         * */
                        if (UserInfo.getUserInfo().isLogin()){
                            // Runs only while a login is recorded: clears the stored user,
                            // finishes every activity the manager tracks, then starts
                            // WelcomeActivity from the given context.
                            UserInfo.exiteUserInfo();
                            ActivityManagerUtils.getInstance().finishAllActivity();
                            context.startActivity(new Intent(context, WelcomeActivity.class));
                        }
                        break;

                    case 403:
                        // 无权限
                        break;

                    case 404:
                        break;

                    case 408:
                        // 服务器链接超时
                        Toast.makeText(context,statusCode+" 请求超时",Toast.LENGTH_SHORT).show();
                        break;

                }
            }

            @Override
            public void FailureMessage(Context context, int statusCode, String responseString, Throwable throwable) {
                if (statusCode==0){
                    Toast.makeText(context, "请求失败,请检查网络", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "请求失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void ReQuestMessage(String url, Map headermap, String paramsEntity, int statusCode, String responseString) {
                // Logs response bodies and params at error level, in debuggable builds only. The
                // headers are logged by name only.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.e(url,statusCode+" : "+responseString);
                    // 只记录请求头的名称，不记录Token等值
                    Log.e(url,statusCode+":headermap : "+headermap.keySet().toString());
                    Log.e(url,statusCode+":paramsEntity : "+paramsEntity);
                }
            }

        });

        //galleryfinal
        ThemeConfig themeConfig = new ThemeConfig.Builder()
                .setTitleBarBgColor(Color.parseColor("#393A3F"))
                .setTitleBarTextColor(Color.WHITE)
                .setTitleBarIconColor(Color.WHITE)
                .setCropControlColor(Color.parseColor("#41aa92"))
                .setTitleBarTitleBarIconConfirmTextColor(Color.parseColor("#ffffff"))
                .setTitleBarIconConfirmBg(R.drawable.btn_green_selector_rectangle)
                .build();
        // The picker's image display is routed through this adapter, which forwards to the
        // universal image loader with one shared options object.
        GalleryFinal.getInstance().init(this, themeConfig, new ImageLoader() {
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and
            // IN_SAMPLE_POWER_OF_2 downsamples by factors of 2, 4, 8 and so on; results are cached
            // both in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();//设置图片以如何的编码方式显示

            @Override
            public void displayImage(Activity activity, String path, ImageView imageView,
                                     Drawable theme, int width, int height, PhotoLoadingListener photoLoadingListener) {
                // width and height become the target size the loader decodes toward.
                ImageSize imageSize = new ImageSize(width, height);
                String p=path;
                if (path.indexOf("http")==-1&&path.indexOf("file:")<0){
                    p="file:///"+path;
                }
                // Null is passed for both listeners, so photoLoadingListener and theme play no
                // part in loading here.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(p, new ImageViewAware(imageView), options, imageSize, null, null);
            }

            @Override
            public void displayImageNet(Activity activity, String path, ImageView imageView,
                                        Drawable theme, int width, int height, PhotoLoadingListener photoLoadingListener) {
                ImageSize imageSize = new ImageSize(width, height);
                String p=path;
                // Same conversion as displayImage, so local and network paths are handled alike by
                // both methods.
                if (path.indexOf("http")==-1&&path.indexOf("file:")<0){
                    p="file:///"+path;
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(p, new ImageViewAware(imageView), options, imageSize, null, null);
            }

            // Left empty, so a clear request from the picker does not touch the universal image
            // loader's caches.
            @Override
            public void clearMemoryCache() {
            }
        });
    }

    /**
     * Pair of callbacks that take the calling activity and a map of values; the static
     * golbelInterface field is typed to hold an implementation.
     */
    public interface GolbelInterface {
        void CallBack(Activity context, Map<String,Object> map);
        void Cancle(Activity context, Map<String,Object> map);
    }


    /**
     * Configures the universal image loader singleton with 3 worker threads at one below normal
     * priority (Thread.NORM_PRIORITY - 1 = 4), an LRU memory cache of 3 * 1024 * 1024 = 3,145,728
     * bytes and a disk cache capped at 50 * 1024 * 1024 bytes and 100 files, named by MD5 hash.
     * LIFO ordering loads the newest request first, and the default display options cache in
     * memory and on disk using RGB_565.
     */
    private void initImageLoader(Context context) {
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image URI in the
        // memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(3 * 1024 * 1024))
                .memoryCacheSize(3 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build())
                .build();
        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

}
