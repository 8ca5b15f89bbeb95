/*
 * Shows one work in a web view and offers praise, report, share, edit and delete actions around
 * it. onCreate reads the work's fields from the launching Intent and closes at once if url or
 * workId is empty. Otherwise it configures the YXTWebView, adds login tokens to the address and to
 * extraHeaders, and loads the page. Two seconds after each page finishes, injected JavaScript
 * sends the page HTML to InJavaScriptLocalObj, which fills list with image addresses, and gives
 * each img an onclick that calls JavascriptInterface.openImage to open the photo viewer over list.
 * Sharing fetches a signed address into the static workUrl before share opens the share window.
 */
package com.zalterix.sdk.xuanke.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.share.ShareUtils;
import com.zalterix.sdk.share.global.SHARE_TYPE;
import com.zalterix.sdk.share.global.ShareCallBack;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.webview.YXTWebView;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.BaseBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * JavaScript must stay enabled because the injected scripts and both bridge objects registered in
 * onCreate rely on it.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class ItemActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String TAG = "ItemActivity";

    private YXTWebView webView = null;
    private String url = "";//加载的地址
    private String workId = "";//作品id
    private String praiseNum = "0";//点赞数
    private String readNum = "0";//阅读数
    // These fields are static, so they are shared by every ItemActivity instance and the latest
    // onCreate overwrites them; share and shareSchool read them after asynchronous requests
    // complete.
    private static String imgUrl = "";//预览图
    private static String title = "";
    // Starts as the intent's workUrl and is replaced by the signed address when getUrl succeeds,
    // while schoolUrl keeps the unsigned copy for shareSchool.
    private static String workUrl = "";
    private static String schoolUrl = "";
    private static String desc = "";
    private Intent intent = null;
    private boolean isPause;
    // The defaults here are overwritten in onCreate by getStringExtra, which returns null for a
    // missing extra.
    private String isPrivate = "0";
    // getSignUrl acts only on "3" (refuses to share) and "1" (fetches a signed address); any other
    // value, null included, does nothing.
    private String push = "1";
    // delete_tv is made visible only when tag is "mine" and this is "false".
    private String isDefault = "";
    private String tag = "";
    private TextView delete_tv;
    // Popup with the edit and delete entries, built by initMenu and toggled by delete_tv in
    // onClick.
    private PopupWindow menu = null;
    private String workType = "";
    // True while the toolbar is hidden; hideOrShowToolsline flips it after each toggle.
    private boolean isFullScreen = false;
    private TextView full_tv;
    private RelativeLayout toolsLine;
    // An empty string means no design was passed. Any other value adds design=2 to the address
    // when logged in, and is also sent as the design header.
    private String design="";

    // The greedy ".*" runs to the last data-original= on the same line, so a single match can span
    // several img tags. Jsoup then reads every img inside the matched text.
    private static final String IMAGE_URL_TAG = "<img.*data-original=(.*?)[^>]*?>";
    private static final String IMAGE_URL_CONTENT = "http\"?(.*?)(\"|>|\\s+)";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_item_web);
        // Kept in a field because onPause, the focus listener and onDestroy all use the same
        // manager.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        intent = getIntent();

        webView = (YXTWebView) findViewById(R.id.webview);
        webView.setProgressHeight(1);
        webView.setProgressColor(Color.BLACK);
        url = intent.getStringExtra("url");
        // finish() does not stop onCreate. Because all later setup sits inside the else branches,
        // nothing else is configured for a missing url or workId.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "无链接", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            workId = intent.getStringExtra("workId");
            if (TextUtils.isEmpty(workId)) {
                Toast.makeText(this, "无作品ID", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                praiseNum = intent.getStringExtra("praiseNum");
                readNum = intent.getStringExtra("readNum");
                imgUrl = intent.getStringExtra("imgUrl");
                if (imgUrl == null) {//没有缩略图的作品
                    imgUrl = "";
                } else if (imgUrl.contains("http:")) {
                    imgUrl = imgUrl.replace("http:", "https:");
                }
                title = intent.getStringExtra("title");
                workUrl = intent.getStringExtra("workUrl");
                // Stores the unsigned address before getUrl can overwrite workUrl with the signed
                // one.
                schoolUrl = workUrl;
                desc = intent.getStringExtra("desc");
                tag = intent.getStringExtra("tag");
                isDefault = intent.getStringExtra("isDefault");
                isPrivate = intent.getStringExtra("isPrivate");
                push = intent.getStringExtra("push");
                workType = intent.getStringExtra("workType");
                // design changes only when the extra exists. If the extra holds null, design
                // becomes null, and the later !"".equals checks treat that as set.
                if(intent.hasExtra("design")){
                    design = intent.getStringExtra("design");
                }

                // initView has to run before initData, because initData writes into praiseTv and
                // readTv, which initView looks up. tag and isDefault are already read at this
                // point for the delete button check.
                initMenu();
                initView();
                initData();
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setDatabaseEnabled(true);
                // The database and the app cache share one app-private directory obtained through
                // getDir.
                String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
                webSettings.setDatabasePath(dbPath);
                webSettings.setAppCachePath(dbPath);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setDomStorageEnabled(true);
                webView.setWebViewClient(new WebViewClient() {

                    // Returning true tells the WebView that navigation was handled here, so every
                    // link reloads inside this view. A URL with no host, such as one that isn't
                    // hierarchical, compares as unequal and gets an empty header map.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //token等请求头只发给作品页所在的主机
                        view.loadUrl(url, TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ItemActivity.this.url).getHost()) ? extraHeaders : new HashMap<String, String>());
                        return true;
                    }

                    @Override
                    public void onPageFinished(final WebView view, String url) {
                        super.onPageFinished(view, url);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                parseHTML(view);
                                addImageClickListner();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                        super.onReceivedSslError(view, handler, error);
                    }
                });

                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Converts the WebView's 0–100 progress to the window's 0–10000 progress
                        // scale, so 50 becomes 5000.
                        ItemActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
                        super.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // The activity title follows the title of each page that loads.
                        setTitle(title);
                        super.onReceivedTitle(view, title);
                    }

                    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
                                                        WebStorage.QuotaUpdater quotaUpdater) {
                        // Grants twice the estimated size, so an estimate of 5 MB is given a 10 MB
                        // quota.
                        quotaUpdater.updateQuota(estimatedSize * 2);
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        // The allow-or-deny decision is passed to CommonUtil.askLocation together
                        // with the callback that reports it.
                        CommonUtil.askLocation(ItemActivity.this, origin, callback);
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }

                    @Override
                    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        // As with the database quota, the grant is double the space requested.
                        quotaUpdater.updateQuota(spaceNeeded * 2);
                    }
                });

                webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only back key presses with history are consumed. With no history the
                        // method returns false, and the activity handles back itself.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (webView.canGoBack()) {
                                    webView.goBack();//返回上一页面
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                // Parameters are joined with "?" or "&" depending on whether the address already
                // has a query. kToken always uses "&" because token was appended just before it.
                // For example, "w/1" becomes "w/1?token=T&kToken=K&design=2" for tag "mine". All
                // of this applies only when logged in.
                if (AppContext.loginBean != null) {
                    if (url.contains("?")) {
                        url += "&token=" + AppContext.loginBean.getData().getResult().getToken();
                    } else {
                        url += "?token=" + AppContext.loginBean.getData().getResult().getToken();
                    }

                    if (AppContext.loginBean.getData() != null && !TextUtils.isEmpty(AppContext.loginBean.getData().getResult().getkToken())) {
                        url += "&kToken=" + AppContext.loginBean.getData().getResult().getkToken();
                    }
                    if ("mine".equals(tag) || !"".equals(design)) {
                        if (url.contains("?")) {
                            url += "&design=" + 2;
                        } else {
                            url += "?design=" + 2;
                        }
                    }
                }
                // Built after the address. The same map goes with the first load and with later
                // navigations to the same host.
                extraHeaders.put("source", "803");
                if (AppContext.loginBean != null) {

                    if (AppContext.loginBean.getData() != null && AppContext.loginBean.getData().getResult() != null && AppContext.loginBean.getData().getResult().getToken() != null) {
                        extraHeaders.put("token", AppContext.loginBean.getData().getResult().getToken());
                    }
                    if (AppContext.loginBean.getData() != null && !TextUtils.isEmpty(AppContext.loginBean.getData().getResult().getkToken())) {
                        extraHeaders.put("kToken", AppContext.loginBean.getData().getResult().getkToken());

                    }

                }

                // A non-empty design overwrites the "2" put here, because HashMap.put replaces the
                // value. Tag "mine" with design "3" therefore sends header "3" while the address
                // carries design=2.
                if ("mine".equals(tag)) {
                    extraHeaders.put("design", "2");
                }
                if (!"".equals(design)) {
                    extraHeaders.put("design", design);
                }
                // The names "imagelistner" and "local_obj" must match the window properties used
                // by addImageClickListner and parseHTML. Registering them before loadUrl makes
                // them present on the first page.
                webView.addJavascriptInterface(new ItemActivity.JavascriptInterface(this), "imagelistner");
                webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                webView.loadUrl(url, extraHeaders);
            }
        }
    }

    /**
     * 对图片进行添加点击事件js
     */
    private void addImageClickListner() { // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        // Only img elements present when the script runs, 2000 ms after load, get a handler.
        // this.src is the browser-resolved address, which openImage matches against list.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "          window.imagelistner.openImage(this.src);" +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * 解析html
     */
    private void parseHTML(WebView view) {
        // Wraps the html element's innerHTML in head tags and hands the text to showSource. Only
        // the img pattern in getAllImageUrlFromHtml reads it, so the wrapper does not affect the
        // result.
        view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
                + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    // Bridge object whose openImage is called from the injected onclick handlers; the platform
    // calls bridge methods on a background thread, not the UI thread.
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            if (!img.contains("stemp.png") && !img.contains("thumb.png") && !img.contains("close.png") && !img.contains("check.png")) {
                Log.e("-=-=-=-img=-=-=-=", img);
                int j = 0;
                for (int i = 0, size = list.size(); i < size; i++) {
                    if (list.get(i).contains(img)) {
                        j = i;
                    }
                }
                PhotoViewerUtils.openPrewiewPic(ItemActivity.this, list, j);
            }
        }
    }

    // Receives the HTML sent by parseHTML. The list returned by getAllImageUrlFromHtml is
    // discarded, and only its side effect on list matters.
    private class InJavaScriptLocalObj {
        @android.webkit.JavascriptInterface
        public void showSource(String html) {
            getAllImageUrlFromHtml(html);
        }
    }

    /**
     * 从扫描得到的html中找到图片
     */
    ArrayList<String> list = new ArrayList<String>();

    private List<String> getAllImageUrlFromHtml(String html) {
        listImgSrc.clear();
        list.clear();
        Matcher matcher = Pattern.compile(IMAGE_URL_TAG).matcher(html);
        List<String> listImgUrl = new ArrayList<String>();
        while (matcher.find()) {
            Log.e("=====1", matcher.group());
            Document document = Jsoup.parse(matcher.group());

            Elements imgeles = document.getElementsByTag("img");

            for (Element element : imgeles) {
                String mg = element.attr("data-original");
                Log.e("=====", mg);
                if (mg.startsWith("http")) {
                    list.add(mg);
                } else {
                    list.add("http:" + mg);
                }
            }

        }
        getAllImageUrlFormSrcObject(listImgUrl);
        return listImgUrl;
    }

    ArrayList<String> listImgSrc = new ArrayList<String>();

    // Appends every IMAGE_URL_CONTENT match found in each input string to listImgSrc, without the
    // match's last character.
    private List<String> getAllImageUrlFormSrcObject(List<String> listImageUrl) {
        for (String image : listImageUrl) {
            Matcher matcher = Pattern.compile(IMAGE_URL_CONTENT).matcher(image);
            while (matcher.find()) {
                listImgSrc.add(matcher.group().substring(0, matcher.group().length() - 1));
            }
        }
        return listImgSrc;
    }


    private Animation anim_2;

    // finish() only schedules the close, so the animation lines after it still run on the tapped
    // view.
    public void back(View v) {
        finish();
        anim_2 = AnimationUtils.loadAnimation(ItemActivity.this, R.anim.alpha_action);
        v.setAnimation(anim_2);
    }

    private LinearLayout praiseLayout;
    private LinearLayout readLayout;
    private LinearLayout reportLayout;
    private LinearLayout shareLayout;
    private TextView praiseTv;//点赞数
    private TextView readTv;//阅读数

    // Binds the toolbar and its click targets. delete_tv keeps the visibility from the layout
    // unless the work is the user's own and is not a default one.
    private void initView() {
        praiseLayout = (LinearLayout) findViewById(R.id.praise_ll);
        readLayout = (LinearLayout) findViewById(R.id.read_ll);
        reportLayout = (LinearLayout) findViewById(R.id.report_ll);
        shareLayout = (LinearLayout) findViewById(R.id.share_ll);
        praiseLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);


        praiseTv = (TextView) findViewById(R.id.title_1);
        readTv = (TextView) findViewById(R.id.title_2);

        toolsLine = (RelativeLayout) findViewById(R.id.toolsLine);
        full_tv = (TextView) findViewById(R.id.full_tv);
        full_tv.setOnClickListener(this);

        delete_tv = (TextView) findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener(this);
        if ("mine".equals(tag) && "false".equals(isDefault)) {
            delete_tv.setVisibility(View.VISIBLE);
        }
    }

    // Shows the counts that came with the intent; praise later replaces the praise count with the
    // server's value.
    private void initData() {
        praiseTv.setText(praiseNum);
        readTv.setText(readNum);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.praise_ll) {//点赞
            praise();

        } else if (i == R.id.read_ll) {//阅读

        } else if (i == R.id.report_ll) {
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("workId", workId);
            startActivity(intent);

        } else if (i == R.id.share_ll) {//分享
            getSignUrl(v);

        } else if (i == R.id.full_tv) {//显示隐藏工具栏
            Log.e(TAG, "==");
            hideOrShowToolsline();

        } else if (i == R.id.delete_tv) {
            // Toggles the popup under delete_tv. xPos converts 0 dp to pixels, which is 0, so the
            // popup lines up with the left edge of delete_tv.
            if (menu != null) {
                if (menu.isShowing()) {
                    menu.dismiss();
                } else {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int xPos = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    menu.showAsDropDown(findViewById(R.id.delete_tv), xPos, 0);
                }
            }
        }
    }


    // Dismisses and drops any earlier popup, then builds a new one from the menu layout. It is
    // dp180 wide and wraps its content in height.
    private void initMenu() {

        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }

        if (menu != null) {
            menu = null;
        }

        final View view = LayoutInflater.from(this).inflate(R.layout.menu_arena_detail_more, null);

        view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // workType chooses the editor: "004", "005" and "006" each open their own activity
                // with workId. Any other value opens nothing, but the menu is still dismissed and
                // this screen still finishes.
                if ("004".equals(workType)) {
                    Intent intent = new Intent(ItemActivity.this, AddNewActivity.class);
                    intent.putExtra("workId", workId);
                    startActivity(intent);
                }
                if ("005".equals(workType)) {
                    Intent intent = new Intent(ItemActivity.this, AddNewVoiceActivity.class);
                    intent.putExtra("workId", workId);
                    startActivity(intent);
                }
                if ("006".equals(workType)) {
                    Intent intent = new Intent(ItemActivity.this, VoiceBroadcastActivity.class);
                    intent.putExtra("workId", workId);
                    startActivity(intent);
                }


                if (menu != null && menu.isShowing()) {
                    menu.dismiss();
                }
                finish();
            }
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the no-argument onSuccess of the confirmation deletes the work. The other
                // callbacks leave everything unchanged.
                ConfirmDialogUtil.getInstance(ItemActivity.this).showConfirm("炫课", "确定要删除吗？", new String[]{"取消", "确定"}, new CallBackListener() {
                    @Override
                    public void onSuccess() {
                        deleteWork();
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
        menu = new PopupWindow(view, (int) getResources().getDimension(R.dimen.dp180), ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.setOutsideTouchable(true);
        // The background drawable is set together with setOutsideTouchable so that touches outside
        // the popup dismiss it.
        menu.setBackgroundDrawable(new BitmapDrawable());
    }

    // When the toolbar is shown it gets hidden and the label becomes "显示"; when hidden it gets
    // shown and the label becomes "隐藏".
    private void hideOrShowToolsline() {
        if (isFullScreen) {
            toolsLine.setVisibility(View.VISIBLE);
            full_tv.setText("隐藏");
        } else {
            toolsLine.setVisibility(View.GONE);
            full_tv.setText("显示");
        }
        isFullScreen = !isFullScreen;
    }

    private void deleteWork() {
        Map<String, String> map = new HashMap<>();
        // Requires AppContext.loginBean and its data and result to be non-null, because the token
        // is read without checks. The request sends token and workId in the address query.
        map.put("token", AppContext.loginBean.getData().getResult().getToken());
        map.put("workId", workId);
        String url = "https://api.microcourse.example/in/delete?token=" + AppContext.loginBean.getData().getResult().getToken() + "&workId=" + workId;
        OKHttpUtil.getInstance().get(this, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // AppContext.flag is set to 1 from onFinish, not from onSuccess.
                AppContext.flag = 1;
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Toast.makeText(ItemActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 得到作品签名后的url供分享使用
     */
    private void getSignUrl(final View v) {
        // Guards sharing by push: a private work only gets a toast, and the signed address is
        // requested only for "1".
        if ("3".equals(push)) {//"3":私密
            Toast.makeText(this, "私密作品不允许分享！", Toast.LENGTH_SHORT).show();
        } else if ("1".equals(push)) {
            getUrl(v);
        }
    }

    // The token is sent only when logged in. A JSON status of 200 replaces workUrl with the result
    // from BaseBean. share(v) runs for any parsed status, using the previous workUrl when the
    // status is not 200. Malformed JSON or a non-numeric status throws, is caught, and no share
    // window opens.
    private void getUrl(final View v) {
        Map<String, String> map = new HashMap<>();
        if (AppContext.loginBean != null) {
            map.put("token", AppContext.loginBean.getData().getResult().getToken());
            map.put("workId", workId);
        } else {
            map.put("workId", workId);
        }
        OKHttpUtil.getInstance().get(this, "https://api.microcourse.example/in/sign", map, new TextHttpResponseHandler() {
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
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (200 == Integer.parseInt(jsonObject.getString("status"))) {
                        BaseBean baseBean = HttpJsonCommonParser.getResponse(responseString, BaseBean.class);
                        workUrl = baseBean.getData().getResult();
                    }
                    share(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    // Picks the share entries from AppContext.kuserInfo. When kToken is non-empty, kuserType "3"
    // or "4" adds MORE, whose tap runs shareSchool, and "1" or "2" adds MORE, whose tap runs
    // shareNullSchool. Every other user gets the window without MORE. An empty description, or one
    // containing "null", is replaced by the fixed default text.
    private void share(View v) {
        Log.e("55555", imgUrl);
        if (AppContext.kuserInfo != null && !TextUtils.isEmpty(AppContext.kuserInfo.getData().getResult().getkToken()) && (AppContext.kuserInfo.getData().getResult().getKuserType().equals("3") || AppContext.kuserInfo.getData().getResult().getKuserType().equals("4"))) {
            // Sets the label and icon on the enum constant, which is one instance shared by every
            // use of SHARE_TYPE.MORE.
            SHARE_TYPE.MORE.set_name("小课堂");
            SHARE_TYPE.MORE.set_value(R.drawable.ketang_moments2);
            ShareUtils.shareWithWindows(
                    this,
                    new SHARE_TYPE[]{SHARE_TYPE.WEIXIN, SHARE_TYPE.WEIXIN_CIRCLE, SHARE_TYPE.QQ, SHARE_TYPE.MORE, SHARE_TYPE.COPY},
                    imgUrl,
                    title,
                    TextUtils.isEmpty(desc) || desc.contains("null") ? "专业的微课创作神器，带给你不一样的微课体验！" : desc,
                    workUrl,
                    new ShareCallBack() {
                        @Override
                        public void onResult(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onSuccess(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onError(SHARE_TYPE shareType, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onclick(int which, SHARE_TYPE shareType) {
                            // 3 is MORE's index in the entry array passed to shareWithWindows
                            // above.
                            if (which == 3) {
                                shareSchool();
                            }
                        }

                    }
            );
        } else if (AppContext.kuserInfo != null && !TextUtils.isEmpty(AppContext.kuserInfo.getData().getResult().getkToken()) && (AppContext.kuserInfo.getData().getResult().getKuserType().equals("1") || AppContext.kuserInfo.getData().getResult().getKuserType().equals("2"))) {
            SHARE_TYPE.MORE.set_name("小课堂");
            SHARE_TYPE.MORE.set_value(R.drawable.ketang_moments2);
            ShareUtils.shareWithWindows(
                    this,
                    new SHARE_TYPE[]{SHARE_TYPE.WEIXIN, SHARE_TYPE.WEIXIN_CIRCLE, SHARE_TYPE.QQ, SHARE_TYPE.MORE, SHARE_TYPE.COPY},
                    imgUrl,
                    title,
                    TextUtils.isEmpty(desc) || desc.contains("null") ? "专业的微课创作神器，带给你不一样的微课体验！" : desc,
                    workUrl,
                    new ShareCallBack() {
                        @Override
                        public void onResult(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onSuccess(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onError(SHARE_TYPE shareType, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onclick(int which, SHARE_TYPE shareType) {
                            if (which == 3) {
                                shareNullSchool();
                            }
                        }

                    }
            );
        } else {
            ShareUtils.shareWithWindows(
                    this,
                    new SHARE_TYPE[]{SHARE_TYPE.WEIXIN, SHARE_TYPE.WEIXIN_CIRCLE, SHARE_TYPE.QQ, SHARE_TYPE.COPY},
                    imgUrl,
                    title,
                    TextUtils.isEmpty(desc) || desc.contains("null") ? "专业的微课创作神器，带给你不一样的微课体验！" : desc,
                    workUrl,
                    new ShareCallBack() {
                        @Override
                        public void onResult(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onSuccess(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onError(SHARE_TYPE shareType, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_TYPE shareType) {

                        }

                        @Override
                        public void onclick(int which, SHARE_TYPE shareType) {

                        }

                    }
            );
        }

    }

    private void shareSchool() {
        try {
            // nextInt(999999) gives a salt from 0 to 999998. The signature is
            // CryptoUtil.encryptSHA_256 over the salt followed by the secret.
            String salt = String.valueOf(new Random().nextInt(999999));
            Map<String, String> map = new HashMap<>();
            map.put("kUserId", AppContext.kuserInfo.getData().getResult().getKuserId());
            map.put("apikey", "YOUR_API_KEY");
            map.put("salt", salt);
            map.put("signature", CryptoUtil.encryptSHA_256(salt + "YOUR_API_SECRET"));
            map.put("workId", workId);
            Log.e("ItemActivity----", workId);
            // String.valueOf turns a null title or desc into the text "null" before URL encoding.
            map.put("title", URLEncoder.encode(String.valueOf(title), "utf-8"));
            map.put("desc", URLEncoder.encode(String.valueOf(desc), "utf-8"));
            String src ;
            // A null schoolUrl throws here inside the try, so nothing is opened. Otherwise
            // "view1." becomes "ssl1" and "view." becomes "ssl", so "view.a/b" becomes
            // "ssla/b?nobg=1" after the next step.
            if(!"".equals(schoolUrl)&&schoolUrl.contains("view1.")){
                src = schoolUrl.replace("view1.","ssl1");
            }else if(!"".equals(schoolUrl)&&schoolUrl.contains("view.")){
                src = schoolUrl.replace("view.","ssl");
            }else {
                src = schoolUrl;
            }
            if(src.contains("?")){
                src +="&nobg=1";
            }else {
                src +="?nobg=1";
            }
            map.put("src", URLEncoder.encode(src,"utf-8"));
            map.put("width", "520");
            map.put("height", "504");
            if (getIntent().hasExtra("smallThumbnailUrl"))
                map.put("extrImg", getIntent().getStringExtra("smallThumbnailUrl"));
            if (getIntent().hasExtra("pageNum"))
                map.put("extrPages", getIntent().getStringExtra("pageNum"));
            // Joins the pairs in HashMap iteration order, which is unspecified. Only title, desc
            // and src are URL-encoded.
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

            String query = "";

            while (iterator.hasNext()) {
                Map.Entry me = iterator.next();
                if ("".equals(query)) {
                    query += me.getKey() + "=" + me.getValue();
                } else {
                    query += "&" + me.getKey() + "=" + me.getValue();
                }
            }
            // the query carries the api key and signature, so only the base address is logged
            Log.e("ItemActivity----", "https://school.learning.example/m/Course/Index");
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("type", "school");
            intent.putExtra("url", "https://school.learning.example/m/Course/Index" + "?" + query);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // When kToken is non-empty it is added to the fixed address as the token parameter. Otherwise
    // the address opens as it is. Any exception is caught and nothing opens.
    private void shareNullSchool() {
        try {
            String url = "https://school.learning.example/#/apply/class";
            if (!TextUtils.isEmpty(AppContext.kuserInfo.getData().getResult().getkToken())) {

                if (url.contains("?")) {
                    url += "@token=" + AppContext.kuserInfo.getData().getResult().getkToken();
                } else {
                    url += "?token=" + AppContext.kuserInfo.getData().getResult().getkToken();
                }
            }


            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("type", "school");
            intent.putExtra("url", url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every activity result to ShareUtils.onActivityResult after the default handling.
        ShareUtils.onActivityResult(this, requestCode, resultCode, data);

    }

    // Sends workId and the device's clientId. Status 200 with msg "Y" shows the returned count and
    // a success toast, while msg "N" reports an earlier praise. Parse errors are caught and
    // ignored, so no message is shown.
    private void praise() {
        Map<String, String> map = new HashMap<>();
        map.put("workId", workId);
        map.put("clientId", AppContext.getDeviceId(this));
        OKHttpUtil.getInstance().get(this, "https://api.microcourse.example/work/praise", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    BaseBean baseBean = HttpJsonCommonParser.getResponse(responseString, BaseBean.class);
                    if (200 == Integer.parseInt(baseBean.getStatus()) && "Y".equals(baseBean.getMsg())) {
                        praiseTv.setText(baseBean.getData().getResult());
                        Toast.makeText(ItemActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                    } else if (200 == Integer.parseInt(baseBean.getStatus()) && "N".equals(baseBean.getMsg())) {
                        Toast.makeText(ItemActivity.this, "你已点过赞", Toast.LENGTH_SHORT).show();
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


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        }

    }

    @Override
    public void onPause() {

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
        }
        isPause = true;
        requestAudioFocus();
        Log.e("ItemActivity.java", "webView.reload");
        super.onPause();
    }


    @Override
    public void onDestroy() {
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        webView.reload();
        webView.clearCache(true);
        if (webView != null) {
            webView.loadData("", "text/html", "utf-8");
            webView.destroy();
        }
        super.onDestroy();
    }

    // Shared by the first loadUrl in onCreate and by shouldOverrideUrlLoading. It is filled in
    // onCreate before the first load.
    private Map<String, String> extraHeaders = new HashMap<>();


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

    // Requests transient focus on the music stream. Called from onPause and from the focus
    // listener, and only a granted request is logged.
    private void requestAudioFocus() {
        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e(TAG, "audio focus been granted");
        }
    }


    // Re-requests focus only when focus is lost permanently while paused, for example when another
    // app takes focus for good. Every other change is only logged.
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.e(TAG, "focusChange: " + focusChange);
            if (isPause && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                requestAudioFocus();
            }
            return;
        }
    };
    // Assigned in onCreate. onPause, requestAudioFocus and onDestroy depend on it having been set.
    AudioManager mAudioManager;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
