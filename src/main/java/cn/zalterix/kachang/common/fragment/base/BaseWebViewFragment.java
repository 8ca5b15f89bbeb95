/*
 * Hosts a configured WebView under a pull-to-refresh layout and turns page navigations to custom
 * "yxtapp:" URLs into native actions: playing a video, opening a document, setting the toolbar
 * title, or starting a WeChat payment. Each action reads a JSON "param" value from the URL. Video
 * and document requests are signed, posted to a server, and the returned URL opens a player or PDF
 * activity. Payment results go back to the page by loading a javascript: URL that calls
 * window.y_bridge_public.ntvCB. The pending payment callback is kept in the static
 * App.golbelInterface slot, and loadingDialog stays open until that callback runs.
 */
package cn.zalterix.kachang.common.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.App;
import cn.zalterix.kachang.common.activity.ui.CommonPlayActivity;
import cn.zalterix.kachang.common.activity.ui.MainActivity;
import cn.zalterix.kachang.common.activity.ui.PDFViewActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.UtilsUrl;
import cn.zalterix.kachang.common.utils.Utils_DeviceInfo;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.webview.YXTWebView;
import com.zalterix.sdk.xuanke.utils.CommonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment that acts as the refresh delegate for its own layout. Subclasses set up their
 * content in initViewData, which runs after the WebView is fully configured.
 */
public class BaseWebViewFragment extends BaseToolBarFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Root view inflated once and reused. A second onCreateView on the same instance returns the
     * same tree, so the WebView keeps its page and history.
     */
    @Nullable
    private View contentView;

    /**
     * Set in initView. The refresh callbacks and onPageFinished use it together: a pull reloads
     * the page, and page finish stops the spinner.
     */
    protected BGARefreshLayout refreshLayout;
    /**
     * Assigned once in initView. onClick, onKeyDown and the refresh delegate read it without a
     * null check, except onKeyDown.
     */
    protected YXTWebView yxt_kc_webview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only when nothing is cached, so the setup in initView runs at most once per
        // fragment instance.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    /**
     * Inflates the layout and wires the toolbar, refresh header, WebView settings, user agent and
     * both clients, then calls initViewData last. A subclass loading a URL there therefore gets
     * every setting and interceptor already in place.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_common_base_webview, null, false);
        initToolbar(view);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        yxt_kc_webview = (YXTWebView) view.findViewById(R.id.yxt_kc_webview);
        // The fragment receives the begin-refreshing and load-more callbacks below.
        refreshLayout.setDelegate(this);
        // 设置下拉刷新头
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        // Progress bar 3 px high in the theme accent colour. onPageFinished hides it again.
        yxt_kc_webview.setProgressHeight(3);
        yxt_kc_webview.setProgressColor(ContextCompat.getColor(getContext(), R.color.c_kc_23c788));
        // JavaScript and DOM storage are needed by the page bridge, which both sends yxtapp: URLs
        // and receives ntvCB calls.
        yxt_kc_webview.getSettings().setJavaScriptEnabled(true);
        yxt_kc_webview.getSettings().setDomStorageEnabled(true);
        //设置应用缓存的大小
        yxt_kc_webview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // A private app directory named "database" holds both the app cache and the geolocation
        // database.
        String appCachePath = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        yxt_kc_webview.getSettings().setAppCachePath(appCachePath);
        yxt_kc_webview.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        yxt_kc_webview.getSettings().setAppCacheEnabled(true);// 启用应用缓存
        yxt_kc_webview.getSettings().setDatabaseEnabled(true);// 应用可以有数据库
        yxt_kc_webview.getSettings().setGeolocationDatabasePath(appCachePath);
        yxt_kc_webview.getSettings().setGeolocationEnabled(true);// 启用地理定位
        yxt_kc_webview.getSettings().setDomStorageEnabled(true);
        yxt_kc_webview.getSettings().setAppCacheEnabled(true);
        yxt_kc_webview.getSettings().setAllowFileAccess(true);
        yxt_kc_webview.getSettings().setJavaScriptEnabled(true);
        //页面缩放至屏幕宽度
        yxt_kc_webview.getSettings().setLoadWithOverviewMode(true);
        //设置显示缩放按钮
        yxt_kc_webview.getSettings().setBuiltInZoomControls(true);
        yxt_kc_webview.getSettings().setDisplayZoomControls(false);
        yxt_kc_webview.getSettings().setSupportZoom(true);
        // From API 16, pages loaded from file URLs may not read other file URLs or any other
        // origin, even though general file access is enabled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //4.1
            yxt_kc_webview.getSettings().setAllowFileAccessFromFileURLs(false);
            yxt_kc_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // From API 17, media may start playing without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 4.2
            yxt_kc_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Remote WebView debugging is turned on only from API 19 and only when the installed app
        // has the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // 4.4
            //启用远程调试
            yxt_kc_webview.setWebContentsDebuggingEnabled(true);
        }
        // From API 21, HTTP resources on an HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //http和https混合处理
            yxt_kc_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Wide viewport from API 19; older versions fall back to single-column layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            yxt_kc_webview.getSettings().setUseWideViewPort(true);
        } else {
            yxt_kc_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // Appends app identity to the stock agent. For example, with orgid "123", version "2.1"
        // and device id "abc" the result is base + ";orgid/123;exampleapp/2.1;deviceid/abc". With
        // an empty orgid, the orgid segment collapses to a bare ";".
        String userAgent = yxt_kc_webview.getSettings().getUserAgentString();
        String orgid = UserInfo.getUserInfo().getOrgId();
        userAgent += (!TextUtils.isEmpty(orgid) ? ";orgid/" : "") + orgid + ";";
        userAgent += "exampleapp" + File.separator;
        userAgent += Utils_DeviceInfo.getAppVersionName(getActivity()) + ";";
        userAgent += "deviceid/" + Utils_DeviceInfo.getUUId(getActivity());
        yxt_kc_webview.getSettings().setUserAgentString(userAgent);
        // The chrome client suppresses JavaScript prompt dialogs and forwards location permission
        // requests.
        yxt_kc_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Every window.prompt call is cancelled, and returning true tells the WebView the
            // prompt was handled, so no dialog ever appears.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (null != result) {
                    result.cancel();
                }
                return true;
            }

            // Hands the origin and callback to CommonUtil.askLocation, which decides whether to
            // grant location to the page.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                CommonUtil.askLocation(getActivity(), origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // The navigation client intercepts bridge URLs, keeps the toolbar in step with page
        // history, and refuses pages with certificate errors.
        yxt_kc_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG", "---shouldOverrideUrlLoading--url--: " + url);
                try {
                    // The command is everything before the last colon. For
                    // "yxtapp:ntv_util:play_doc:x", the command is "yxtapp:ntv_util:play_doc".
                    String protocol = url.substring(0, url.lastIndexOf(":"));
                    com.zalterix.log.Log.i("--> onJsPrompt() message = " + url);
                    // Each recognised command returns true, so the WebView does not try to load
                    // the custom URL. Any other URL falls through to the default handling at the
                    // end.
                    if (protocol.equals("yxtapp:ntv_util:play_video")) {
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        getPlayVideoUrl(jsonInfo);
                        return true; // 已由本地处理，WebView不再加载
                    } else if (protocol.equals("yxtapp:ntv_util:play_doc")) {
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        getPlayDocUrl(jsonInfo);
                        return true; // 已由本地处理，WebView不再加载
                    } else if (protocol.equals("yxtapp:ntv_bar:set_navbar")) {
                        // Only a non-empty "title" in the param JSON changes the toolbar.
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        String titleTmp = jsonInfo.optString("title");
                        if (!TextUtils.isEmpty(titleTmp)) {
                            setTitleName(titleTmp);
                        }
                        return true; // 已由本地处理，WebView不再加载
                    } else if (protocol.equals("yxtapp:ntv_util:pay_weixin")) {
                        // The payment param comes in one of two shapes: a nested "param_wx" JSON
                        // string with the WeChat fields, or those same fields at the top level,
                        // which also carry "wxOrderId".
                        Map<String, String> mapTmp = UtilsUrl.URLParseParam3(url);
                        JSONObject jsonInfo = new JSONObject(mapTmp.get("param"));
                        // Without a network connection, no request is sent. The page is told at
                        // once that the order in wxOrderId failed, and any pending payment
                        // callback is cleared.
                        if (!CommonUtil.isNetWork(getActivity())) {
                            String wxPayResult = "不ok";
                            String wxPayDesc = "支付失败！";
                            String pluginname = mapTmp.get("CBPluginName");
                            // The JSON is built by string formatting, so values are inserted
                            // verbatim. For pluginname "pay" and orderId "42", the result is
                            // {"pluginname":"pay","tagname":"","param":{"orderId":"42","status":"不ok","desc":"支付失败！"}}.
                            String param = String.format(
                                    "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"orderId\":\"%s\",\"status\":\"%s\",\"desc\":\"%s\"}}", pluginname, "", jsonInfo.optString("wxOrderId"), wxPayResult, wxPayDesc);
                            System.out.println("param:" + param);
                            try {
                                // URL-encoding keeps quotes and non-ASCII text intact inside the
                                // single-quoted JavaScript argument. The page receives the encoded
                                // string.
                                param = URLEncoder.encode(param, "UTF-8");
                                yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                Log.e("微信支付结果", "javascript:window.y_bridge_public.ntvCB(\"" + param + "\")");
                            } catch (Exception e) {
                                android.util.Log.i("TAG", e.getMessage(), e);
                            } finally {
                                App.golbelInterface = null;
                            }
                            return true;
                        }
                        // Nested form. The WeChat API is created and registered with the appid
                        // from param_wx, and the signed order fields are copied into a PayReq.
                        if (jsonInfo.has("param_wx")) {
                            JSONObject wxParam = new JSONObject(jsonInfo.optString("param_wx"));
                            // The loading dialog stays visible until one of the two callbacks
                            // below dismisses it.
                            loadingDialog.show();
                            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), wxParam.optString("appid"));
                            api.registerApp(wxParam.optString("appid"));
                            PayReq request = new PayReq();
                            request.appId = wxParam.optString("appid");
                            request.partnerId = wxParam.optString("partnerid");
                            request.prepayId = wxParam.optString("prepayid");
                            request.packageValue = wxParam.optString("package");
                            request.nonceStr = wxParam.optString("noncestr");
                            request.timeStamp = wxParam.optString("timestamp");
                            request.sign = wxParam.optString("sign");
                            boolean sent = api.sendReq(request);
                            // The callback is stored before the sent check so that a failed send
                            // can run Cancle through the same slot. CallBack reports the result's
                            // errCode as resultStatus, and both paths clear the slot after loading
                            // the script.
                            App.golbelInterface = new App.GolbelInterface() {
                                @Override
                                public void CallBack(Activity activity, Map<String, Object> map) {
                                    // Requires map to hold an "errCode" entry; its string form
                                    // becomes resultStatus.
                                    String s = String.format(
                                            "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"resultStatus\":\"%s\"}}", mapTmp.get("CBPluginName"), "", map.get("errCode").toString(), -3);
                                    try {
                                        s = URLEncoder.encode(s, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + s + "')");
                                        App.golbelInterface = null;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } finally {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void Cancle(Activity activity, Map<String, Object> map) {
                                    // A cancel always reports resultStatus "-2", and the map
                                    // argument is not read, so passing null is accepted.
                                    String s = String.format(
                                            "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"resultStatus\":\"%s\"}}", mapTmp.get("CBPluginName"), "", "-2", -3);
                                    try {
                                        s = URLEncoder.encode(s, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + s + "')");
                                        App.golbelInterface = null;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } finally {
                                        loadingDialog.dismiss();
                                    }
                                }
                            };
                            // If sendReq returns false, WeChat was not reached, so the cancel path
                            // runs immediately. It tells the page, closes the dialog and clears
                            // App.golbelInterface.
                            if (!sent) {
                                App.golbelInterface.Cancle(getActivity(), null);
                            }
                        } else {
                            // Flat form. The same request is built from top-level fields, and the
                            // result is reported with the order id, status and description, as in
                            // the offline case.
                            loadingDialog.show();
                            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), jsonInfo.optString("appid"));
                            api.registerApp(jsonInfo.optString("appid"));
                            PayReq request = new PayReq();
                            request.appId = jsonInfo.optString("appid");
                            request.partnerId = jsonInfo.optString("partnerid");
                            request.prepayId = jsonInfo.optString("prepayid");
                            request.packageValue = jsonInfo.optString("package");
                            request.nonceStr = jsonInfo.optString("noncestr");
                            request.timeStamp = jsonInfo.optString("timestamp");
                            request.sign = jsonInfo.optString("sign");
                            String wxOrderId = jsonInfo.optString("wxOrderId");
                            boolean sent = api.sendReq(request);
                            // Unlike the nested form, the slot is cleared in finally, so it is
                            // emptied even when encoding or loading throws.
                            App.golbelInterface = new App.GolbelInterface() {
                                @Override
                                public void CallBack(Activity activity, Map<String, Object> map) {
                                    // errCode 0 is the only value reported as "ok"/"支付成功！"; every
                                    // other code reports failure. The value must be an Integer, or
                                    // the cast fails.
                                    Integer errCode = (Integer) map.get("errCode");
                                    String wxPayResult = "不ok";
                                    String wxPayDesc = "支付失败！";
                                    if (errCode == 0) {
                                        wxPayResult = "ok";
                                        wxPayDesc = "支付成功！";
                                    }
                                    String pluginname = mapTmp.get("CBPluginName");
                                    String param = String.format(
                                            "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"orderId\":\"%s\",\"status\":\"%s\",\"desc\":\"%s\"}}", pluginname, "", wxOrderId, wxPayResult, wxPayDesc);
                                    System.out.println("param:" + param);
                                    try {
                                        param = URLEncoder.encode(param, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        Log.e("微信支付结果", "javascript:window.y_bridge_public.ntvCB(\"" + param + "\")");
                                    } catch (Exception e) {
                                        android.util.Log.i("TAG", e.getMessage(), e);
                                    } finally {
                                        loadingDialog.dismiss();
                                        App.golbelInterface = null;
                                    }
                                }

                                @Override
                                public void Cancle(Activity activity, Map<String, Object> map) {
                                    String wxPayResult = "不ok";
                                    String wxPayDesc = "支付失败！";
                                    String pluginname = mapTmp.get("CBPluginName");
                                    String param = String.format(
                                            "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"orderId\":\"%s\",\"status\":\"%s\",\"desc\":\"%s\"}}", pluginname, "", wxOrderId, wxPayResult, wxPayDesc);
                                    System.out.println("param:" + param);
                                    try {
                                        param = URLEncoder.encode(param, "UTF-8");
                                        yxt_kc_webview.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
                                        android.util.Log.e("微信支付结果", "javascript:window.y_bridge_public.ntvCB(\"" + param + "\")");
                                    } catch (Exception e) {
                                        android.util.Log.i("TAG", e.getMessage(), e);
                                    } finally {
                                        loadingDialog.dismiss();
                                        App.golbelInterface = null;
                                    }
                                }
                            };
                            // A failed send reports failure for wxOrderId right away through
                            // Cancle.
                            if (!sent) {
                                App.golbelInterface.Cancle(getActivity(), null);
                            }
                        }

                        // Every pay_weixin URL is consumed here, whether it was sent, refused or
                        // offline.
                        return true; // 已由本地处理，WebView不再加载
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for non-bridge URLs and after a JSONException in a bridge param. The
                // default WebViewClient result lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Runs on every load, including reloads started by pull-to-refresh, and is where the
            // refresh spinner and progress bar are stopped.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();

                // Empty titles and titles containing "http" are ignored, so the toolbar keeps its
                // previous name instead of showing a URL.
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    setTitleName(title);
                }

                yxt_kc_webview.setShowProgress(false);
                refreshLayout.endRefreshing();

                // Inside MainActivity, having history shows the back arrow and a "关闭" text and
                // hides the bottom bar. At the first page, both are hidden and the bottom bar
                // returns.
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    if (yxt_kc_webview.canGoBack()) {
                        showBack(true);
                        setTitleBackText(true, "关闭");
                        ((MainActivity) activity).hideBottomBar();
                    } else {
                        showBack(false);
                        setTitleBackText(false, "");
                        ((MainActivity) activity).showBottomBar();
                    }
                }
            }

            // Any certificate error cancels the load, so the page is not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不加载页面
            }
        });
        // Runs after all settings and clients are installed.
        initViewData();
        return view;
    }

    /**
     * Asks the server for a playable video URL. On HTTP 200 with a "data" object, it opens
     * CommonPlayActivity with data.url. Any other status or a parse error only logs.
     */
    private void getPlayVideoUrl(JSONObject jsonInfo) {
        // Six-digit salt, 100000 to 999999, sent in plain form together with its hash so the
        // server can check the pair.
        int salt = nextInt(100000, 999999);
        // The signature is the SHA-256 of a fixed secret followed by the salt digits.
        String signature = "YOUR_SIGNATURE_SECRET" + salt;
        signature = CryptoUtil.encryptSHA_256(signature);
        Map<String, String> map = new HashMap<>();
        map.put("salt", "" + salt);
        map.put("signature", "" + signature);
        map.put("apikey", "YOUR_API_KEY");
        // opt returns null for a missing key, so absent orgid, uid or type are sent as the text
        // "null".
        map.put("orgid", "" + jsonInfo.opt("orgid"));
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("uid", "" + jsonInfo.opt("uid"));
        map.put("type", "" + jsonInfo.opt("type"));
        // The user token comes from the stored UserInfo, not from the page param.
        OKHttpUtil.getInstance().postForm(getActivity(), "https://api.example/es/study/getplay", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);
                // Only status 200 is handled. A body without "data" does nothing, and a missing
                // url gives an empty extra because optString is used.
                if (200 == statusCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("data")) {
                            String url = jsonObject.getJSONObject("data").optString("url");
                            Intent intent = new Intent(getActivity(), CommonPlayActivity.class);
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
     * Same signed request and endpoint as the video case, with an added "islogined" field. The
     * returned URL opens in PDFViewActivity.
     */
    private void getPlayDocUrl(JSONObject jsonInfo) {
        int salt = nextInt(100000, 999999);
        String signature = "YOUR_SIGNATURE_SECRET" + salt;
        signature = CryptoUtil.encryptSHA_256(signature);
        Map<String, String> map = new HashMap<>();
        map.put("salt", "" + salt);
        map.put("signature", "" + signature);
        map.put("apikey", "YOUR_API_KEY");
        map.put("orgid", "" + jsonInfo.opt("orgid"));
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("uid", "" + jsonInfo.opt("uid"));
        map.put("type", "" + jsonInfo.opt("type"));
        // Forwarded as text; when the key is absent, it is sent as "null".
        map.put("islogined", "" + jsonInfo.opt("islogined"));
        OKHttpUtil.getInstance().postForm(getActivity(), "https://api.example/es/study/getplay", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);
                if (200 == statusCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("data")) {
                            String url = jsonObject.getJSONObject("data").optString("url");
                            // Opened only when the response has a "data" object.
                            Intent intent = new Intent(getActivity(), PDFViewActivity.class);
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
     * 获取指定范围的随机数<br/>
     *
     * @param min 最小数
     * @param max 最大数
     */
    public int nextInt(int min, final int max) {
        // A new Random is created on each call. The absolute value is reduced modulo the span and
        // shifted by min.
        Random rand = new Random();
        int tmp = Math.abs(rand.nextInt());
        // Span is max - min + 1. For 100000..999999, the span is 900000, so tmp = 1234567 gives
        // 334567 + 100000 = 434567.
        return tmp % (max - min + 1) + min;
    }

    /**
     * Returns false for any input; subclasses may override it.
     */
    public boolean OverrideUrlLoading(WebView view, String url) {


        return false;
    }

    public void PageFinished(WebView view, String url) {

    }

    /**
     * Empty hook that subclasses override to load their page once the WebView is set up.
     */
    protected void initViewData() {
    }

    /**
     * Pull-to-refresh reloads the current page. onPageFinished ends the refreshing state
     * afterwards.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        yxt_kc_webview.reload();
    }

    /**
     * Returning false declines load-more, so only pull-down refresh is active.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i("TAG", "加载更多");
        return false;
    }

    /**
     * The back arrow steps one page back. The "关闭" text instead returns to the oldest history
     * entry and then clears history, which makes onPageFinished restore the first-page toolbar.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.linear_title_back) {
            if (yxt_kc_webview.canGoBack()) {
                yxt_kc_webview.goBack();
            }
        } else if (view.getId() == R.id.title_back_text) {
            // Offsets run from -size up to -1. The first offset the WebView accepts is applied;
            // for example, at index 2 of 3 entries, -3 is refused and -2 lands on entry 0.
            WebBackForwardList webBackForwardList = yxt_kc_webview.copyBackForwardList();//清除网页访问记录
            for (int i = webBackForwardList.getSize() * -1; i < 0; i++) {
                if (yxt_kc_webview.canGoBackOrForward(i)) {
                    yxt_kc_webview.goBackOrForward(i);
                }
            }
            // Clearing history makes canGoBack false, so later back presses are not consumed by
            // the WebView.
            yxt_kc_webview.clearHistory();//清除网页访问
        }
    }

    /**
     * Returns true only when it consumed the key by moving the WebView back one page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canGoBack = false;
        // Null check covers calls that arrive before onCreateView has built the WebView.
        if (yxt_kc_webview != null && yxt_kc_webview.canGoBack()) {
            yxt_kc_webview.goBack();
            canGoBack = true;
        }
        return canGoBack;
    }

}
