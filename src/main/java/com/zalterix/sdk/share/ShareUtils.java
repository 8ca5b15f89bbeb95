/*
 * Wraps the Umeng social SDK to register platform keys, run OAuth login and share content to QQ,
 * Qzone, Sina Weibo, WeChat and WeChat Moments, and to show a bottom popup for picking a target.
 * Caller-facing SHARE_TYPE values are turned into Umeng SHARE_MEDIA values by getShare_Media
 * before each SDK call. SDK results come back through listeners that map SHARE_MEDIA back with
 * getShare_Type before reaching LoginCallBack or ShareCallBack. The host activity forwards its
 * onActivityResult here so the SDK can finish login and share flows.
 */
package com.zalterix.sdk.share;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.zalterix.sdk.share.global.LoginCallBack;
import com.zalterix.sdk.share.global.SHARE_TYPE;
import com.zalterix.sdk.share.global.ShareCallBack;
import com.zalterix.sdk.share.ui.SelectPicPopupWindow;

import java.util.Map;

/**
 * Every member is static and no state is kept between calls, so callers never create an instance.
 */
public class ShareUtils {

    /**
     * 初始化分享类
     * @param application  context
     */
    public static void initShare(Application application) {
        // The returned SDK instance is discarded; the call is made only so the SDK is set up with
        // the application context.
        UMShareAPI.get(application);
    }

    /**
     * 自己定义所有权限
     * @param id  微信分配的id
     * @param key 微信分配的key
     */
    public static void setWeixin(String id,String key){
        // Values are passed to PlatformConfig unchanged, with no check, so null or empty ids reach
        // the SDK as given; the Weibo and QQ setters below work the same way.
        PlatformConfig.setWeixin(id, key);
    }

    /**
     * 自己定义所有权限
     * @param id  微博分配的id
     * @param key 微博分配的key
     */
    public static void setSinaWeibo(String id,String key){
        PlatformConfig.setSinaWeibo(id, key);
    }

    /**
     * 自己定义所有权限
     * @param id  腾讯QQ分配的id
     * @param key 腾讯QQ分配的key
     */
    public static void setQQZone(String id,String key){
        PlatformConfig.setQQZone(id, key);
    }

    /**
     * 登录账号
     *
     * @param activity      activity
     * @param shareType     分享类型
     * @param loginCallBack 完成后的回调
     */
    public static void login(final Activity activity, SHARE_TYPE shareType, final LoginCallBack loginCallBack) {
        // Only QQ, SINA and WEIXIN start a login; any other type, such as QZONE, WEIXIN_CIRCLE,
        // COPY or null, returns at once and no callback is ever invoked.
        if (shareType == SHARE_TYPE.QQ || shareType == SHARE_TYPE.SINA || shareType == SHARE_TYPE.WEIXIN) {//然后进行登录授权
            SHARE_MEDIA share_media = getShare_Media(shareType);
            UMShareAPI mShareAPI = UMShareAPI.get(activity);
            // Each listener method null-checks loginCallBack, so passing null is allowed and
            // simply drops the result.
            mShareAPI.doOauthVerify(activity, share_media, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // The platform is mapped back to SHARE_TYPE and the SDK's key-value data map
                    // is handed over as received.
                    if (loginCallBack != null) loginCallBack.onSuccess(getShare_Type(platform), action, data);
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                    if (loginCallBack != null) loginCallBack.onError(getShare_Type(platform), action, throwable);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    if (loginCallBack != null) loginCallBack.onCancel(getShare_Type(platform), action);
                }
            });
        }
    }


    /**
     * 分享
     *
     * @param activity      activity
     * @param shareType     分享类型
     * @param imgUrl        分享图片地址
     * @param title         分享标题
     * @param txt           分享的文本
     * @param targetUrl     分享的地址
     * @param shareCallBack 分享完成后的回调
     */
    public static void share(final Activity activity, SHARE_TYPE shareType, String imgUrl, String title, String txt, String targetUrl,
                             ShareCallBack shareCallBack) {
        // Only these five types are shared; COPY, MORE or null fall through silently with no
        // callback.
        if (shareType == SHARE_TYPE.QQ || shareType == SHARE_TYPE.QZONE || shareType == SHARE_TYPE.SINA
                || shareType == SHARE_TYPE.WEIXIN || shareType == SHARE_TYPE.WEIXIN_CIRCLE) {

            SHARE_MEDIA share_media = getShare_Media(shareType);

            ShareAction shareAction = new ShareAction(activity);
            // ShareListener adapts the SDK's share events to shareCallBack, translating the
            // platform on each event.
            shareAction.setPlatform(share_media).setCallback(new ShareListener(activity, shareCallBack));

            if (!TextUtils.isEmpty(targetUrl) && targetUrl.contains("http")) {
                shareAction.withTargetUrl(targetUrl);
            }
            // Empty or null title and text are skipped rather than sent as blank fields.
            if (!TextUtils.isEmpty(title)) {
                shareAction.withTitle(title);
            }
            if (!TextUtils.isEmpty(txt)) {
                shareAction.withText(txt);
            }

            //设置分享图标
            if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains("http")) {
                // The same URL serves as both the shared image and its thumbnail.
                UMImage image = new UMImage(activity, imgUrl);
                image.setThumb(new UMImage(activity, imgUrl));
                shareAction.withMedia(image);
            } else {//否则就是用默认图片
                // Reached for a null, empty or non-http imgUrl, such as a local file path, so a
                // share always carries an image.
                UMImage image = new UMImage(activity, getAppIcon(activity));
                image.setThumb(new UMImage(activity, getAppIcon(activity)));
                shareAction.withMedia(image);
            }
            shareAction.share();
        }
    }

    /**
     * 得到apk的icon
     *
     * @return icon
     */
    public static int getAppIcon(Activity activity){
        // Fallback resource returned only when the package lookup throws NameNotFoundException.
        int icon = R.drawable.umeng_socialize_more;
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            // ApplicationInfo.icon is the manifest icon resource id, and is 0 when the manifest
            // declares none.
            icon = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }


    /**
     * 使用分享弹窗分享，其中的一个选项
     *
     * @param activity      activity
     * @param shareTypes    分享类型,分享的集合
     * @param imgUrl        分享图片地址
     * @param title         分享标题
     * @param txt           分享的文本
     * @param targetUrl     分享的地址
     * @param shareCallBack 点击分享后的回调
     */
    public static void shareWithWindows(final Activity activity, SHARE_TYPE[] shareTypes, final String imgUrl,
                                        final String title, final String txt, final String targetUrl,
                                        final ShareCallBack shareCallBack) {

        // On a click, onclick fires first, then COPY writes to the clipboard and any other type
        // goes through share, so the same ShareCallBack later also receives that share's result
        // events.
        SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(activity, shareTypes, new SelectPicPopupWindow.PopupWindowItemClick() {
            @Override
            public void clickCallBack(int pos, SHARE_TYPE shareType) {
                if (shareCallBack != null) {
                    shareCallBack.onclick(pos, shareType);
                }
                if (shareType == SHARE_TYPE.COPY) {//复制到剪切板
                    ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // targetUrl is copied as given, even when null or lacking "http", unlike
                    // share, which filters it.
                    cbm.setText(targetUrl);
                } else {//分享的操作
                    share(activity, shareType, imgUrl, title, txt, targetUrl, shareCallBack);
                }
            }
        });
        //显示窗口
        //设置layout在PopupWindow中显示的位置
        menuWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Converts UMShareListener events into ShareCallBack calls, mapping each platform with
     * getShare_Type and tolerating a null callback.
     */
    private static class ShareListener implements UMShareListener {

        Activity activity;
        ShareCallBack shareCallBack;

        public ShareListener(Activity activity, ShareCallBack shareCallBack) {
            this.activity = activity;
            this.shareCallBack = shareCallBack;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.e("TAG", "platform" + platform);
            if (shareCallBack != null) shareCallBack.onResult(getShare_Type(platform));
            // 收藏到微信不算作分享成功
            if (!platform.name().equals("WEIXIN_FAVORITE")) {
                if (shareCallBack != null) shareCallBack.onSuccess(getShare_Type(platform));
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            // The error is forwarded before logging; throwable may be null, which is guarded only
            // for the log call.
            if (shareCallBack != null) shareCallBack.onError(getShare_Type(platform), throwable);
            if (throwable != null) {
                com.umeng.socialize.utils.Log.e("TAG", "throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (shareCallBack != null) shareCallBack.onCancel(getShare_Type(platform));
        }
    }

    /**
     * 此方法必须在主activity中重写：public void onActivityResult(int requestCode, int resultCode, Intent data)
     *
     * @param context     Context
     * @param requestCode code
     * @param resultCode  code
     * @param data        Intent
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Without this call from the host activity's onActivityResult, the SDK never receives the
        // platform's returned result and the login or share listeners are not reached.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.e("TAG", "onActivityResult");
    }


    /**
     * @param shareType 自定义的分享类型
     * @return UM中的分享类型
     */
    private static SHARE_MEDIA getShare_Media(SHARE_TYPE shareType) {
        // Any type not listed, for example COPY or null, yields MORE; login and share filter their
        // types beforehand, so MORE is not passed to the SDK from those paths.
        SHARE_MEDIA share_media = SHARE_MEDIA.MORE;
        if (shareType == SHARE_TYPE.QQ) {
            share_media = SHARE_MEDIA.QQ;
        } else if (shareType == SHARE_TYPE.QZONE) {
            share_media = SHARE_MEDIA.QZONE;
        } else if (shareType == SHARE_TYPE.WEIXIN) {
            share_media = SHARE_MEDIA.WEIXIN;
        } else if (shareType == SHARE_TYPE.WEIXIN_CIRCLE) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (shareType == SHARE_TYPE.SINA) {
            share_media = SHARE_MEDIA.SINA;
        }
        return share_media;
    }

    /**
     * @param share_media 友盟的分享类型
     * @return 自定义的分享类型
     */
    private static SHARE_TYPE getShare_Type(SHARE_MEDIA share_media) {
        // Inverse of getShare_Media for the five supported platforms, so a round trip such as
        // WEIXIN_CIRCLE to SHARE_MEDIA and back returns WEIXIN_CIRCLE; every other SHARE_MEDIA
        // becomes MORE.
        SHARE_TYPE shareType = SHARE_TYPE.MORE;
        if (share_media == SHARE_MEDIA.QQ) {
            shareType = SHARE_TYPE.QQ;
        } else if (share_media == SHARE_MEDIA.QZONE) {
            shareType = SHARE_TYPE.QZONE;
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            shareType = SHARE_TYPE.WEIXIN;
        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            shareType = SHARE_TYPE.WEIXIN_CIRCLE;
        } else if (share_media == SHARE_MEDIA.SINA) {
            shareType = SHARE_TYPE.SINA;
        }
        return shareType;
    }
}
