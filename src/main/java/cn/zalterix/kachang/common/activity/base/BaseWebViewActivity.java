/*
 * Hosts a web page in a WebView and acts as the native side of a URL-scheme bridge. The page
 * navigates to yxtapp: URLs, and shouldOverrideUrlLoading matches the text before the last colon
 * to run a native action: playing media, opening a screen, paying, uploading a photo or sharing.
 * Results go back to the page by loading a javascript: URL that calls window.y_bridge_public.ntvCB
 * with a URL-encoded JSON string naming the callback plugin and tag. onCreate finishes setting up
 * the WebView and both clients before it loads the start URL. Callback names for screens started
 * for a result are kept in fields until onActivityResult, and payment results arrive through the
 * static App.golbelInterface hook.
 */
package cn.zalterix.kachang.common.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.App;
import cn.zalterix.kachang.common.activity.ui.CommonPlayActivity;
import cn.zalterix.kachang.common.activity.ui.PDFViewActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.UtilsUrl;
import cn.zalterix.kachang.common.utils.Utils_DeviceInfo;
import cn.zalterix.kachang.mine.activity.MineAnswerVoiceActivity;
import cn.zalterix.kachang.zhida.activity.ZhidaMyAnswerActivity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.share.ShareUtils;
import com.zalterix.sdk.share.global.SHARE_TYPE;
import com.zalterix.sdk.share.global.ShareCallBack;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.xuanke.utils.CommonUtil;
import com.zalterix.sdk.webview.YXTWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page screen with a toolbar title, pull-to-refresh that reloads the page, and back handling
 * that walks the WebView history before closing. The title comes from the page or from its
 * set_navbar bridge call.
 */
public class BaseWebViewActivity extends BaseToolBarActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Log tag for the payment-callback error logs. Other logs in this class use the literal "TAG"
     * instead.
     */
    private static final String TAG = BaseWebViewActivity.class.getSimpleName();
    /**
     * Intent extra key that callers use to pass the start URL. If the extra is missing, url stays
     * empty and onCreate loads nothing.
     */
    public static String key_url = "BaseWebViewActivity_key_url";
    /**
     * Request codes for screens started for a result; onActivityResult picks its reply by matching
     * them. 21 only reloads the page, 22 sends a null param callback, and 23 sends audio details
     * back.
     */
    private static final int Result_Code_reload = 21;
    private static final int Result_Code_reload_js = 22;
    private static final int Result_Code_reload_voice_js = 23;


    /**
     * Start URL read from the intent. It is shadowed by same-named locals and parameters in
     * several callbacks below.
     */
    protected String url = "";
    protected YXTWebView yxt_kc_webview;
    protected BGARefreshLayout refreshLayout;

    /**
     * Callback plugin and tag names saved by the open_native bridge call. They are read later in
     * onActivityResult, after the started screen returns, to address the page callback.
     */
    String CBPluginName = "";
    String CBTagName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_base_webview);

        setTitleName(true, "");

        // The start URL must be read before the WebView is set up, because the last step of
        // onCreate loads it.
        Intent intent = getIntent();
        if (intent.hasExtra(key_url))
            url = intent.getStringExtra(key_url);
        Log.i("TAG", "url : " + url);

        refreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        yxt_kc_webview = (YXTWebView) findViewById(R.id.yxt_kc_webview);
        // The delegate is this activity, so a pull-down gesture calls
        // onBGARefreshLayoutBeginRefreshing, which reloads the page. onPageFinished ends the
        // refresh animation.
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));

        yxt_kc_webview.setProgressHeight(3);
        yxt_kc_webview.setProgressColor(ContextCompat.getColor(this, R.color.c_kc_23c788));

        // JavaScript must be on for the page to run and for the javascript: callback URLs loaded
        // later to execute.
        yxt_kc_webview.getSettings().setJavaScriptEnabled(true);
        yxt_kc_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Private app directory named "database". It is used only as the geolocation permission
        // database path.
        final String appCachePath = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        this.yxt_kc_webview.setHorizontalScrollBarEnabled(false);
        this.yxt_kc_webview.setVerticalScrollBarEnabled(true);
        WebSettings settings = this.yxt_kc_webview.getSettings();
        // Extends the default user agent. For example, orgid abc gives
        // ";orgid/abc;yunxuetang/<versionName>;deviceid/<uuid>" appended to the old string, since
        // File.separator is "/" on Android. With an empty org id only ";" is added before the app
        // part.
        String uaOld = yxt_kc_webview.getSettings().getUserAgentString();

        String orgid=UserInfo.getUserInfo().getOrgId();
        String ua_orgid=TextUtils.isEmpty(orgid)? "" :";orgid/";
        uaOld+=ua_orgid+orgid+";";
        uaOld+="yunxuetang"+File.separator+ Utils_DeviceInfo.getAppVersionName(mContext)+";";

        uaOld+="deviceid/"+Utils_DeviceInfo.getUUId(mContext);

        yxt_kc_webview.getSettings().setUserAgentString(uaOld);

        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(appCachePath);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        this.yxt_kc_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Web SQL database path is a daxue/cache folder on external storage, not the private
        // directory used for geolocation.
        settings.setDatabasePath(Environment.getExternalStorageDirectory() + File.separator + "daxue" + File.separator + "cache" + File.separator);
        // File-URL access settings exist from API 16. Pages loaded from file: URLs may not read
        // other files or any other origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // From API 17, media may start playing without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Remote WebView debugging is turned on only from API 19 and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            yxt_kc_webview.setWebContentsDebuggingEnabled(true);
        }

        // From API 21, an HTTPS page never loads HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Wide viewport from API 19. Older versions fall back to single-column layout so text fits
        // the screen width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            settings.setUseWideViewPort(true);
        else
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   //android 19 以下textview 自适应

        yxt_kc_webview.setHorizontalScrollbarOverlay(false);
        yxt_kc_webview.setVerticalScrollbarOverlay(false);

        // Chrome client: it handles the title, JS prompts, geolocation requests and progress.
        yxt_kc_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    setTitleName(title);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                com.zalterix.log.Log.i("--> onJsPrompt() message = " + message);
                if (result != null) result.cancel();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                CommonUtil.askLocation(BaseWebViewActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }



        });


        // Navigation client. It runs the bridge, blocks pages with SSL errors, and updates the
        // toolbar when loading ends.
        yxt_kc_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG","---shouldOverrideUrlLoading--url--: "+url);
                String protocol = url.substring(0, url.lastIndexOf(":"));
                // A JSONException in any branch is only logged, and the URL then goes to the
                // default handling instead of returning true.
                try {
                    // The param query value is parsed as JSON. Its orgid, uid and type are used to
                    // request a signed video play address.
                    if (protocol.equals("yxtapp:ntv_util:play_video")) {  //播放视频
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        getPlayVideoUrl(jsonInfo);
                        return true;
                    } else if (protocol.equals("yxtapp:ntv_util:play_doc")) {  //播放文档
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        getPlayDocUrl(jsonInfo);
                        return true;
                    } else if (protocol.equals("yxtapp:ntv_util:open_native")) {
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        CBPluginName = mapTmp.get("CBPluginName");
                        CBTagName = mapTmp.get("CBTagName");
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        String ntvName = jsonInfo.optString("ntvName");
                        // Voice screen: it gets the audio url and duration from passParam. Its
                        // result arrives under request code 23, which reports audioUrl and
                        // audioLength to the page.
                        if (jsonInfo.optString("ntvName").equals("userqr_recordintro")) {
                            JSONObject jsonObject = jsonInfo.getJSONObject("passParam");
                            Intent voiceIntent = new Intent(BaseWebViewActivity.this, MineAnswerVoiceActivity.class);
                            voiceIntent.putExtra(MineAnswerVoiceActivity.key_url, jsonObject.optString("url"));
                            voiceIntent.putExtra(MineAnswerVoiceActivity.key_duration, jsonObject.optInt("duration"));
                            startActivityForResult(voiceIntent, Result_Code_reload_voice_js);
                        } else if (ntvName.equals("application_zhida_answer")) {//我的回答
                            JSONObject passParam = jsonInfo.getJSONObject("passParam");
                            Intent answerIntent = new Intent(mContext, ZhidaMyAnswerActivity.class);
                            answerIntent.putExtra("pid", passParam.optString("id"));
                            startActivityForResult(answerIntent, Result_Code_reload_voice_js);

                        }
                        return true;
                    } else if (protocol.equals("yxtapp:ntv_bar:set_navbar")) {
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        String titleTmp = jsonInfo.optString("title");
                        if (!TextUtils.isEmpty(titleTmp))
                            setTitleName(true, titleTmp);
                        return true;
                    } else if (protocol.equals("yxtapp:ntv_util:pay_weixin")) {//微信支付
                        final Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        if (jsonInfo.has("param_wx")) {
                            JSONObject wxParam = new JSONObject(jsonInfo.optString("param_wx"));
                            // The loading dialog stays up until one of the hook callbacks
                            // dismisses it.
                            loadingDialog.show();
                            IWXAPI api = WXAPIFactory.createWXAPI(BaseWebViewActivity.this, wxParam.optString("appid"));
                            api.registerApp(wxParam.optString("appid"));
                            PayReq request = new PayReq();
                            request.appId = wxParam.optString("appid");
                            request.partnerId = wxParam.optString("partnerid");
                            request.prepayId = wxParam.optString("prepayid");
                            request.packageValue = wxParam.optString("package");
                            request.nonceStr = wxParam.optString("noncestr");
                            request.timeStamp = wxParam.optString("timestamp");
                            request.sign = wxParam.optString("sign");
                            // sendReq returns whether the pay request was handed off. The outcome
                            // itself comes later through App.golbelInterface.
                            boolean sent = api.sendReq(request);

                            // Global hook that other code calls with the pay result. CallBack
                            // reads errCode from the map. This page's hook replaces any earlier
                            // one.
                            App.golbelInterface = new App.GolbelInterface() {
                                @Override
                                public void CallBack(Activity activity, Map<String, Object> map) {
                                    // resultStatus is the errCode text. For example, errCode 0
                                    // gives
                                    // {"pluginname":"<CBPluginName>","tagname":"","param":{"resultStatus":"0"}}.
                                    String s =
                                            String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"resultStatus\":\"%s\"}}",
                                                    mapTmp.get("CBPluginName"),
                                                    "",
                                                    map.get("errCode").toString(),
                                                    -3);
                                    try {

                                        // The JSON is URL-encoded before it is put into the
                                        // javascript: URL, so quotes and braces pass through the
                                        // single-quoted JS string. ntvCB receives the encoded
                                        // form.
                                        String param = URLEncoder.encode(s, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        // Clearing the hook makes the result deliver once. It is
                                        // cleared only when encoding succeeds, but the dialog
                                        // always closes in finally.
                                        App.golbelInterface = null;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } finally {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void Cancle(Activity activity, Map<String, Object> map) {
                                    // Cancel in this shape always reports resultStatus "-2". It
                                    // ignores map, which may be null.
                                    String s =
                                            String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"resultStatus\":\"%s\"}}",
                                                    mapTmp.get("CBPluginName"),
                                                    "",
                                                    "-2",
                                                    -3);
                                    try {
                                        String param = URLEncoder.encode(s, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        App.golbelInterface = null;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } finally {
                                        loadingDialog.dismiss();
                                    }

                                }
                            };
                            // When the request could not be handed off, the cancel path runs at
                            // once, so the page gets a reply and the dialog closes.
                            if (!sent)
                                App.golbelInterface.Cancle(BaseWebViewActivity.this, null);
                        } else {
                            // Flat shape: the pay fields are read directly from param.
                            loadingDialog.show();
                            IWXAPI api = WXAPIFactory.createWXAPI(BaseWebViewActivity.this, jsonInfo.optString("appid"));
                            api.registerApp(jsonInfo.optString("appid"));
                            PayReq request = new PayReq();
                            request.appId = jsonInfo.optString("appid");
                            request.partnerId = jsonInfo.optString("partnerid");
                            request.prepayId = jsonInfo.optString("prepayid");
                            request.packageValue = jsonInfo.optString("package");
                            request.nonceStr = jsonInfo.optString("noncestr");
                            request.timeStamp = jsonInfo.optString("timestamp");
                            request.sign = jsonInfo.optString("sign");
                            boolean sent = api.sendReq(request);
                            // The page's order id is echoed back in both the success and failure
                            // replies.
                            final String wxOrderId = jsonInfo.optString("wxOrderId");
                            App.golbelInterface = new App.GolbelInterface() {
                                @Override
                                public void CallBack(Activity activity, Map<String, Object> map) {
                                    String wxPayResult = "";
                                    String wxPayDesc = "";
                                    // errCode must be an Integer in the map. Only 0 counts as
                                    // success ("ok"), and any other code reports failure.
                                    int errorCode = (int) map.get("errCode");
                                    if (errorCode == 0) {
                                        wxPayResult = "ok";
                                        wxPayDesc = "支付成功！";
                                    } else {
                                        wxPayResult = "不ok";
                                        wxPayDesc = "支付失败！";
                                    }
                                    String param = String.format(
                                            "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"orderId\":\"%s\",\"status\":\"%s\",\"desc\":\"%s\"}}",
                                            mapTmp.get("CBPluginName"), "", wxOrderId, wxPayResult, wxPayDesc);
                                    System.out.println("param:" + param);
                                    try {
                                        param = URLEncoder.encode(param, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        Log.e("微信支付结果", "javascript:window.y_bridge_public.ntvCB(\"" + param + "\")");
                                    } catch (Exception e) {
                                        Log.i(TAG, e.getMessage(), e);
                                    } finally {
                                        loadingDialog.dismiss();
                                        // The hook is cleared in finally, so it is released even
                                        // if encoding or loading fails.
                                        App.golbelInterface = null;
                                    }

                                }

                                @Override
                                public void Cancle(Activity activity, Map<String, Object> map) {//失败
                                    String wxPayResult = "不ok";
                                    String wxPayDesc = "支付失败！";
                                    String param =
                                            String.format(
                                                    "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"orderId\":\"%s\",\"status\":\"%s\",\"desc\":\"%s\"}}",
                                                    mapTmp.get("CBPluginName"), "", wxOrderId, wxPayResult, wxPayDesc);
                                    System.out.println("param:" + param);
                                    try {
                                        param = URLEncoder.encode(param, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        Log.e("微信支付结果", "javascript:window.y_bridge_public.ntvCB(\"" + param + "\")");
                                    } catch (Exception e) {
                                        Log.i(TAG, e.getMessage(), e);
                                    } finally {
                                        loadingDialog.dismiss();
                                        App.golbelInterface = null;
                                    }

                                }
                            };
                            if (!sent)
                                App.golbelInterface.Cancle(BaseWebViewActivity.this, null);
                        }

                        return true;
                    } else if (protocol.equals("yxtapp:ntv_util:user_uploadphotoes")) {//上传头像
                        final Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        // from selects the upload endpoint. Values containing userqr_avator or
                        // xiaokt_avator are recognised, and anything else uses the bizphoto
                        // endpoint.
                        final String from = jsonInfo.optString("from");//技能头像:userqr_avator 部门头像:xiaokt_avator
                        PhotoViewerUtils.openSingleSelectPopupWindow(BaseWebViewActivity.this, true, true, 250, 250, new GalleryFinal.OnHanlderResultCallback() {
                            @Override
                            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Source", "303");
                                headers.put("Token", UserInfo.getUserInfo().getToken());
                                String url = "https://upload.example/v1/bizphoto/upload";
                                if (from.contains("userqr_avator"))
                                    url = "https://upload.example/v1/bizphoto/upload";
                                else if (from.contains("xiaokt_avator"))
                                    url = "https://upload.example/v1/xktlogo/upload";

                                // Only the first picked photo is uploaded. The same URL string
                                // fills both URL parameters of the upload call.
                                OKHttpUtil.getInstance().UploadFileByMultipartBodyAndProgress(BaseWebViewActivity.this, url, url, headers, null, new File(resultList.get(0).getPhotoPath()), new FileHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                                        super.onSuccess(statusCode, responseString, errorMsg);
                                        try {
                                            String s;
                                            String url = "";
                                            // On a status other than 200, url stays empty, and the
                                            // page still gets a callback with param [""].
                                            if (statusCode == 200) {
                                                JSONObject urlJson = new JSONObject(responseString);
                                                url = urlJson.optString("url");
                                            }
                                            // For example, a response {"url":"u"} gives
                                            // {"pluginname":"<CBPluginName>","tagname":"<CBTagName>","param":["u"]}.
                                            s = String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":[\"%s\"]}",
                                                    mapTmp.get("CBPluginName"),
                                                    mapTmp.get("CBTagName").toString(),
                                                    "" + url);
                                            String param = URLEncoder.encode(s, "UTF-8");
                                            yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                            com.zalterix.log.Log.e("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                                        super.onFailure(statusCode, responseString, throwable);
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                    }
                                });

                            }

                            @Override
                            public void onHanlderFailure(int reqeustCode, String errorMsg) {
                                String s;
                                try {
                                    String url = null;
                                    s = String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":%s}",
                                            mapTmp.get("CBPluginName"),
                                            mapTmp.get("CBTagName").toString(),
                                            url);
                                    String param = URLEncoder.encode(s, "UTF-8");
                                    yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                    com.zalterix.log.Log.e("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true;
                    } else if (protocol.equals("yxtapp:ntv_bar:set_navbar_share")) {//分享
                        final Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        String title = jsonInfo.optString("title");
                        String desc = jsonInfo.optString("desc");
                        // Text longer than 15 characters is cut to its first 12 plus "...". A
                        // 20-character title becomes 15 characters, and one of exactly 15 is left
                        // whole.
                        if (!TextUtils.isEmpty(title) && title.length() > 15)
                            title = title.substring(0, 12) + "...";
                        if (!TextUtils.isEmpty(desc) && desc.length() > 15)
                            desc = desc.substring(0, 12) + "...";
                        ShareUtils.shareWithWindows(BaseWebViewActivity.this, new SHARE_TYPE[]{SHARE_TYPE.WEIXIN, SHARE_TYPE.WEIXIN_CIRCLE}, jsonInfo.optString("shareImg"), title, desc, jsonInfo.optString("shareUrl"), new ShareCallBack() {
                            @Override
                            public void onResult(SHARE_TYPE share_type) {

                            }

                            @Override
                            public void onError(SHARE_TYPE share_type, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_TYPE share_type) {

                            }

                            @Override
                            public void onSuccess(SHARE_TYPE share_type) {

                            }

                            @Override
                            public void onclick(int id, SHARE_TYPE share_type) {

                            }
                        });
                        return true;
                    } else if (protocol.equals("tel")) {   //跳转拨号
                        Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(dialIntent);
                        return true;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                yxt_kc_webview.setShowProgress(false);
                refreshLayout.endRefreshing();

                // A "关闭" text button appears only when the WebView has history, giving a way to
                // close the screen without stepping back through each page.
                if (yxt_kc_webview.canGoBack())
                    setTitleBackText(true, "关闭");
                else
                    setTitleBackText(false, "");
            }


        });

        // Nothing is loaded when no URL was passed.
        if (!TextUtils.isEmpty(url))
            yxt_kc_webview.loadUrl(url);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        yxt_kc_webview.reload();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i("TAG", "加载更多");
        return false;
    }

    @Override
    protected void onDestroy() {
        yxt_kc_webview.reload();

        yxt_kc_webview.clearCache(true);


        if (yxt_kc_webview != null) {
            yxt_kc_webview.loadData("", "text/html", "utf-8");
            yxt_kc_webview.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_title_back) {  //左上角返回
            if (yxt_kc_webview.canGoBack())
                yxt_kc_webview.goBack();
            else
                finish();

        } else if (v.getId() == R.id.title_back_text) {
            finish();
            yxt_kc_webview.clearHistory();
        }

    }

    @Override
    public void onBackPressed() {
        if (yxt_kc_webview.canGoBack())
            yxt_kc_webview.goBack();
        else
            super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && yxt_kc_webview != null) {
            if (requestCode == Result_Code_reload) {
                yxt_kc_webview.reload();
            } else if (requestCode == Result_Code_reload_js) {
                String s;
                try {
                    String url = null;
                    // The reply for code 22 carries "param":null, since url is null and %s writes
                    // null.
                    s = String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":%s}",
                            CBPluginName,
                            CBTagName,
                            url);
                    String param = URLEncoder.encode(s, "UTF-8");
                    yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                    com.zalterix.log.Log.e("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Result_Code_reload_voice_js) {
                try {
                    String audioUrl = "";
                    long duration = 0;
                    // Missing extras default to an empty audioUrl and a duration of 0. The
                    // duration is sent as a quoted string, for example "audioLength":"42".
                    if (data != null && data.hasExtra("url"))
                        audioUrl = data.getStringExtra("url");
                    if (data != null && data.hasExtra("duration"))
                        duration = data.getLongExtra("duration", 0);
                    String s = String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"audioUrl\":\"%s\",\"audioLength\":\"%s\"}}",
                            CBPluginName,
                            CBTagName,

                            audioUrl,
                            duration
                    );

                    String param = URLEncoder.encode(s, "UTF-8");
                    yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");

                    com.zalterix.log.Log.e("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests a signed play address for a video and opens the player screen with it. Nothing is
     * shown to the user when the request or the parsing fails.
     */
    private void getPlayVideoUrl(final JSONObject jsonInfo) {
        // The salt is a random six-digit number. The signature is the SHA-256 of the secret text
        // followed by that salt, and both go in the form so the server can check them.
        int salt = nextInt(100000, 999999);
        String signature = "YOUR_API_SECRET" + salt;
        signature = CryptoUtil.encryptSHA_256(signature);

        Map<String, String> map = new HashMap<>();
        map.put("salt", "" + salt);
        map.put("signature", "" + signature);
        map.put("apikey", "YOUR_API_KEY");
        // Values come from the page's JSON. A missing key becomes the text "null", because opt
        // returns null and "" + null is "null".
        map.put("orgid", "" + jsonInfo.opt("orgid"));
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("uid", "" + jsonInfo.opt("uid"));
        map.put("type", "" + jsonInfo.opt("type"));
        String url = "https://play.example/es/study/getplay";

        OKHttpUtil.getInstance().postForm(this, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);
                // The player opens only for status 200 with a data object. A missing url in data
                // passes an empty string to the player.
                if (200 == statusCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("data")) {
                            String url = jsonObject.getJSONObject("data").optString("url");
                            Intent intent = new Intent(BaseWebViewActivity.this, CommonPlayActivity.class);
                            intent.putExtra(CommonPlayActivity.key_url, url);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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



    /**
     * Same signed request as getPlayVideoUrl, with an extra islogined field. The returned address
     * opens in the PDF viewer instead of the video player.
     */
    private void getPlayDocUrl(final JSONObject jsonInfo) {
        int salt = nextInt(100000, 999999);
        String signature = "YOUR_API_SECRET" + salt;
        signature = CryptoUtil.encryptSHA_256(signature);

        Map<String, String> map = new HashMap<>();
        map.put("salt", "" + salt);
        map.put("signature", "" + signature);
        map.put("apikey", "YOUR_API_KEY");
        map.put("orgid", "" + jsonInfo.opt("orgid"));
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("uid", "" + jsonInfo.opt("uid"));
        map.put("type", "" + jsonInfo.opt("type"));
        map.put("islogined", ""+jsonInfo.opt("islogined"));
        String url = "https://play.example/es/study/getplay";

        OKHttpUtil.getInstance().postForm(this, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);
                if (200 == statusCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("data")) {
                            String url = jsonObject.getJSONObject("data").optString("url");
                            Intent intent = new Intent(BaseWebViewActivity.this, PDFViewActivity.class);
                            intent.putExtra(PDFViewActivity.key_url, url);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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

    /**
     * Returns a pseudo-random int in [min, max] by folding a non-negative random int into the
     * range size. For example, with min 100000 and max 999999 the size is 900000, and tmp 1234567
     * gives 1234567 % 900000 + 100000 = 434567. A new Random is created on each call.
     */
    public int nextInt(final int min, final int max) {
        Random rand = new Random();
        int tmp = Math.abs(rand.nextInt());
        return tmp % (max - min + 1) + min;
    }
}
