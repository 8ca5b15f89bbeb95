/*
 * Shows a web page whose URL arrives in the key_url extra, in a WebView under the base toolbar
 * with the back area visible and an empty title. The WebView is set up for JavaScript, DOM
 * storage, file access, zoom and wide-viewport layout, and SSL errors stop the load. The page
 * title goes to the default handler and is not copied into the toolbar.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;

/**
 *  带toolBar的webView
 */
public class CommonWebViewNoConfigActivity extends BaseToolBarActivity {
    private static final String TAG=CommonWebViewNoConfigActivity.class.getSimpleName();
    /**
     * Callers put the URL under this key in the launching Intent.
     */
    public static String key_url="CommonWebViewNoConfigActivity_key_url";
    protected WebView yxt_kc_webview;
    protected String url="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setTitleName, because the toolbar views are looked up during
        // setContentView.
        setContentView(R.layout.activity_common_webview_noconfig);
        setTitleName(true, "");

        Intent intent = getIntent();
        // Without the extra, the WebView is asked to load the empty string.
        if (intent.hasExtra(key_url)) url = intent.getStringExtra(key_url);

        Log.e("TAG","url : "+url);
        yxt_kc_webview = findView(R.id.yxt_kc_webview);
        yxt_kc_webview.getSettings().setJavaScriptEnabled(true);
        yxt_kc_webview.getSettings().setSupportZoom(true);
        yxt_kc_webview.getSettings().setDomStorageEnabled(true);
        yxt_kc_webview.getSettings().setAllowFileAccess(true);
        yxt_kc_webview.getSettings().setUseWideViewPort(true);
        yxt_kc_webview.getSettings().setBuiltInZoomControls(true);
        yxt_kc_webview.requestFocus();
        yxt_kc_webview.getSettings().setLoadWithOverviewMode(true);
        yxt_kc_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from API 21 (Lollipop); compatibility mode lets some
        // insecure content, such as images, load on secure pages.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            yxt_kc_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        yxt_kc_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });
        yxt_kc_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // Loading starts last, after both clients are attached, so the SSL handler already applies
        // to the first request.
        yxt_kc_webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
