/*
 * Hosts a single web page in a YXTWebView inside an activity: onCreate reads the "url" extra from
 * the launching intent, shows each page title in the action bar text, takes JavaScript prompt()
 * calls as a command channel keyed by ProxyCollection strings, then loads the page. The back key
 * walks the WebView's own history before closing the activity, and onDestroy detaches and destroys
 * the WebView as the activity goes away.
 */
package com.zalterix.sdk.webview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalterix.sdk.webview.R;
import com.zalterix.sdk.webview.YXTWebView;
import com.zalterix.sdk.webview.proxy.ProxyCollection;

public class WebViewSDKActivity extends Activity {

    private YXTWebView mWebView;

    private String url;
    private String name;
    TextView actionbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webviewsdk_customview);
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);

        mWebView = (YXTWebView) findViewById(R.id.webview);

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return true;
            }
        });

//设置webchromeclient,目的是拦截js中某些弹框以此来拦截js做交互

        mWebView.setWebChromeClient(new WebChromeClient() {

            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);

                // Concatenating with an empty string means a null title is shown as the text
                // "null" instead of being passed as null.
                actionbar_title.setText("" + title);
            }

            //对webview中的js prompt做拦截，带yxtapp前缀的scheme在这里识别
            //todo 切记，scheme用一定要是我们自定义的合理的方法，这样可以防止我们的scheme是正常的url而产生误会
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                String scheme = message;

                // The message is tested against the branches in order and only the first match
                // runs; the document and video keys are found anywhere in the message, every other
                // key only at its start.
                if (scheme.startsWith(ProxyCollection.PROXY_SET_NAVIGATION_TITLE)) { //标题

                } else if (scheme.contains(ProxyCollection.PROXY_PLAY_DOC)) { //文档

                } else if (scheme.contains(ProxyCollection.PROXY_PLAY_VIDEO)) { //视频

                } else if (scheme.startsWith(ProxyCollection.PROXY_DOWNLOAD_COURSE)) { //下载

                } else if (scheme.startsWith(ProxyCollection.PROXY_PLAY_PICTURE)) { //图片

                } else if (scheme.startsWith(ProxyCollection.PROXY_PLAY_XUANYE)) { //选页

                } else if (scheme.startsWith(ProxyCollection.PROXY_PLAY_ARTICLE)) { //文章阅读

                } else if (scheme.startsWith(ProxyCollection.PROXY_REGIST)) { //注册

                } else if (scheme.startsWith(ProxyCollection.PROXY_LOGIN)) { //登录

                } else if (scheme.startsWith(ProxyCollection.PROXY_LOGOUT)) { //退出登录

                } else if (scheme.startsWith(ProxyCollection.PROXY_GET_APP_INFO)) { //获取本地的版本名和版本号

                } else if (scheme.startsWith(ProxyCollection.PROXY_LAUNCH_SCAN)) { //启动扫描器

                } else if (scheme.startsWith(ProxyCollection.PROXY_bind_mobile_success)) { //绑定成功

                } else if (scheme.startsWith(ProxyCollection.PROXY_GOTO_DIAL)) { //拨打电话

                }

                // Cancelling the result makes the page's prompt() call return null, and returning
                // true tells the WebView the prompt was handled so no dialog appears; this happens
                // for every message, matched or not.
                if (null != result) result.cancel();
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient());
        //自定义加载颜色
        mWebView.setProgressColor(0xff39ed42);
        //自定义高度
        mWebView.setProgressHeight(3);
        //自定义显示隐藏
        mWebView.setShowProgress(true);

        // The clients are set before this load so the Chrome client is already in place to receive
        // this page's title and prompts.
        mWebView.loadUrl(url);

        findViewById(R.id.actionbar_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed: it goes back one page when the WebView has history and
        // otherwise closes the activity, returning true; any other key returns false.
        boolean isBack = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //如果可以回退 回退
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else   finish();
                isBack = true;
                break;
        }
        return isBack;
    }


    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // WebView.destroy() is meant to run once the view is out of the view hierarchy, so it
            // is detached from its parent and its children are cleared first.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

}
