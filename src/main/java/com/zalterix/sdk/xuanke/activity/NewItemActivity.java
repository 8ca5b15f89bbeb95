/*
 * Shows one work in a web view opened from an intent, with a bottom bar holding praise and read
 * counts, a report entry and a share entry. onCreate requires the url and workId extras and
 * finishes early when either is empty. Otherwise it copies the remaining extras into fields, binds
 * the bar, configures the web view, appends the login token when a user is logged in, and loads
 * the page. Bar taps go through onClick: praise writes the server's new count back into the bar,
 * and share asks the sign endpoint first when logged in, then opens the share window with the
 * intent's title, image, description and work URL. Pause, resume and destroy are passed on to the
 * web view.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.share.ShareUtils;
import com.zalterix.sdk.share.global.SHARE_TYPE;
import com.zalterix.sdk.share.global.ShareCallBack;
import com.zalterix.sdk.webview.YXTWebView;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.BaseBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class NewItemActivity extends Activity implements View.OnClickListener {
    private String TAG = "ItemActivity";
    private LinearLayout praiseLayout, readLayout, reportLayout, shareLayout;
    private TextView praiseTv, readTv;
    private RelativeLayout toolsLine;
    private Intent intent;
    private YXTWebView webView = null;
    private String url = "";
    private Animation anim_2;
    private String workId = "";
    /**
     * Both defaults are replaced by the praiseNum and readNum extras in onCreate, and initData
     * copies them into the bar.
     */
    private String praiseNum = "0";
    private String readNum = "0";
    /**
     * The share parameters are static, so every instance shares them. Each onCreate that passes
     * the url and workId checks overwrites them with its own extras, and share reads whatever the
     * latest such onCreate wrote.
     */
    private static String title = "";
    private static String imgUrl = "";
    private static String workUrl = "";
    private static String desc = "";
    private String isDefault = "";
    private String tag = "";
    private String push = "1";
    private FrameLayout flayout_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除系统自带标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myitem_web);
        intent = getIntent();
        webView = (YXTWebView) findViewById(R.id.webview);
        //设置进度条高度和颜色
        webView.setProgressHeight(1);
        webView.setProgressColor(Color.BLACK);
        url = intent.getStringExtra("url");
        // With no url there is nothing to load, so the activity toasts and finishes, and all web
        // view setup below is skipped.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "无链接", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            workId = intent.getStringExtra("workId");
            if (TextUtils.isEmpty(workId)) {
                Toast.makeText(this, "无作品ID", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // 获取传的点赞和阅读数
                praiseNum = intent.getStringExtra("praiseNum");
                readNum = intent.getStringExtra("readNum");
                // 分享时需要的参数
                imgUrl = intent.getStringExtra("imgUrl");
                if (imgUrl == null) {// 没有缩略图的作品
                    imgUrl = "";
                } else if (imgUrl.contains("http:")) {
                    imgUrl = imgUrl.replace("http:", "https:");
                }
                title = intent.getStringExtra("title");
                workUrl = intent.getStringExtra("workUrl");
                desc = intent.getStringExtra("desc");
                tag = intent.getStringExtra("tag");
                isDefault = intent.getStringExtra("isDefault");
                // 推送标识
                push = intent.getStringExtra("push");

                // initView must run first, because initData writes into the TextViews that
                // initView looks up.
                initView();
                initData();
                WebSettings settings = webView.getSettings();

                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                //  打开本地缓存提供JS调用
                settings.setDatabaseEnabled(true);
                // One private app directory serves as both the web database path and the
                // geolocation database path.
                final String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
                settings.setDatabasePath(cacheDirPath);
                settings.setDomStorageEnabled(true);
                //  启用地理定位
                settings.setGeolocationEnabled(true);
                settings.setGeolocationDatabasePath(cacheDirPath);
                // Every navigation is loaded in this same view and reported as handled, so links
                // never leave for an outside browser. These follow-up loads do not carry the extra
                // header or the token added below.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The progress window feature takes 0 to 10000 while newProgress runs 0 to
                        // 100, so 45 percent becomes 4500.
                        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
                        super.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // The activity title follows the page's title.
                        setTitle(title);
                        super.onReceivedTitle(view, title);
                    }

                    @Override
                    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        // Grants twice the size the page asked for; an estimate of 5 MB yields a
                        // 10 MB quota.
                        quotaUpdater.updateQuota(estimatedSize * 2);
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        // CommonUtil.askLocation receives the origin and the callback, so the
                        // page's location request is decided there.
                        CommonUtil.askLocation(NewItemActivity.this, origin, callback);
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }

                    @Override
                    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        // App cache requests are doubled the same way, so spaceNeeded of 2 MB
                        // grants 4 MB.
                        quotaUpdater.updateQuota(spaceNeeded * 2);
                    }
                });
                webView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back is consumed only on key-down and only while the page has history.
                        // Otherwise false lets the key reach the activity, whose default back
                        // handling finishes it.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                                //返回上一页面
                                webView.goBack();
                                return true;
                            }
                        }
                        return false;
                    }
                });

                // 已登录时在链接上附加token
                if (AppContext.loginBean != null) {
                    // The separator depends on whether a query already exists, so "page?id=7"
                    // becomes "page?id=7&token=T" and "page" becomes "page?token=T".
                    if (url.contains("?")) {
                        url = url + "&token=" + AppContext.loginBean.getData().getResult().getToken();
                    } else {
                        url = url + "?token=" + AppContext.loginBean.getData().getResult().getToken();
                    }
                }
                //  添加客户端信息
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // The source header goes only with this first load, because loadUrl(url, headers)
                // applies headers to that one request.
                extraHeaders.put("source", "803");
                webView.loadUrl(url, extraHeaders);
            }
        }
    }

    /**
     * Finishes the activity and sets the alpha_action animation on the tapped view.
     */
    public void back(View view) {
        finish();
        anim_2 = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        view.setAnimation(anim_2);
    }

    private void initView() {
        praiseLayout = (LinearLayout) findViewById(R.id.praise_ll);
        readLayout = (LinearLayout) findViewById(R.id.read_ll);
        reportLayout = (LinearLayout) findViewById(R.id.report_ll);
        shareLayout = (LinearLayout) findViewById(R.id.share_ll);
        praiseLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        praiseTv = (TextView) findViewById(R.id.title1);
        readTv = (TextView) findViewById(R.id.title2);
        toolsLine = (RelativeLayout) findViewById(R.id.toolsLine);
        flayout_back = (FrameLayout) findViewById(R.id.flayout_back);
        flayout_back.setOnClickListener(this);
    }

    private void initData() {
        praiseTv.setText(praiseNum);
        readTv.setText(readNum);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. The read entry has no action, and the back frame
        // finishes the activity the same way the back method does.
        int id = v.getId();
        if (id == R.id.praise_ll) {
            //点赞
            //未登录也可点赞
            praise();
        } else if (id == R.id.read_ll) {
            //阅读
        } else if (id == R.id.report_ll) {
            //举报
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("workId", workId);
            startActivity(intent);
        } else if (id == R.id.share_ll) {
            //分享
            getSignUrl(v);
        } else if (id == R.id.flayout_back) {
            finish();
        }
    }

    /**
     * Requires a logged-in user, because the token is read from AppContext.loginBean without a
     * null check. Token and workId travel in the query string, and a success response toasts and
     * closes the activity.
     */
    private void deleteWork() {
        Log.e("333333333", "::" + workId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AppContext.loginBean.getData().getResult().getToken());
        map.put("wordId", workId);
        String url = "https://api.service.example/in/delete?token=" + AppContext.loginBean.getData().getResult().getToken() + "&workId=" + workId;
        OKHttpUtil.getInstance().get(this, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Toast.makeText(NewItemActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * When logged in, the share window opens only from onSuccess, so a failed sign request shows
     * nothing and the response body is never read. When logged out, the window opens at once.
     */
    private void getSignUrl(final View v) {
        if (AppContext.loginBean != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", AppContext.loginBean.getData().getResult().getToken());
            map.put("wordId", workId);
            Log.e("123456", "----" + workId);
            OKHttpUtil.getInstance().get(this, "https://api.service.example/in/sign", map, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, responseString, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String responseString, String errorMsg) {
                    super.onSuccess(statusCode, responseString, errorMsg);
                    share(v);
                }
            });
        } else {
            share(v);
        }
    }

    private void share(final View v) {
       // Four targets are offered, with COPY fourth. An empty or null description falls back to
       // the fixed slogan, and the web link shared is workUrl, not the loaded url.
       ShareUtils.shareWithWindows(this,new SHARE_TYPE[]{SHARE_TYPE.WEIXIN,SHARE_TYPE.WEIXIN_CIRCLE,SHARE_TYPE.QQ,SHARE_TYPE.COPY},imgUrl,
                title,
               TextUtils.isEmpty(desc)?"专业的微课创作神器，带给你不一样的微课体验！":desc,
                workUrl, new ShareCallBack() {
                   @Override
                   public void onResult(SHARE_TYPE share_media) {

                   }

                   @Override
                   public void onSuccess(SHARE_TYPE share_media) {

                   }

                   @Override
                   public void onError(SHARE_TYPE share_media, Throwable throwable) {

                   }

                   @Override
                   public void onCancel(SHARE_TYPE share_media) {

                   }

                   @Override
                   public void onclick(int position, SHARE_TYPE share_media) {
                       // Position 3 is COPY, the fourth entry of the array above, so the copy
                       // confirmation appears only for that target.
                       if (position == 3) {
                           Toast.makeText(NewItemActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                       }
                   }
               });

    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    /**
     * Needs no login, because the device id from AppContext identifies the client as clientId.
     */
    private void praise() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("workId", workId);
        map.put("clientId", AppContext.getDeviceId(this));
        OKHttpUtil.getInstance().get(this, "https://api.service.example/work/praise", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    BaseBean baseBean = HttpJsonCommonParser.getResponse(responseString, BaseBean.class);
                    // Status 200 with msg "Y" puts the new count from data.result into praiseTv,
                    // for example turning "12" into "13" as the server returns it. Status 200 with
                    // "N" means this client already praised. Any other reply, a non-numeric status
                    // or a parse error ends silently in the empty catch.
                    if (200 == (Integer.parseInt(baseBean.getStatus())) && "Y".equals(baseBean.getMsg())) {
                        praiseTv.setText(baseBean.getData().getResult());
                        Toast.makeText(NewItemActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                    } else if (200 == (Integer.parseInt(baseBean.getStatus())) && "N".equals(baseBean.getMsg())) {
                        Toast.makeText(NewItemActivity.this, "你已点过赞", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    private boolean isFullScreen = false;

    @Override
    public void onResume() {
        super.onResume();
        //让webview也和activity一样处理资源的暂停与释放
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();

        }
    }

    @Override
    public void onPause() {
        //webview也和activity一块暂停
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        // Reloads the current page on every pause, before the activity's own pause handling runs.
        webView.reload();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.reload();
        // Passing true clears disk-cached files as well as the in-memory cache.
        webView.clearCache(true);
        if (webView != null) {
            // Loads an empty HTML page before destroy so the old page stops running first.
            webView.loadData("", "text/html", "utf-8");
            webView.destroy();
        }
        super.onDestroy();
    }
}
