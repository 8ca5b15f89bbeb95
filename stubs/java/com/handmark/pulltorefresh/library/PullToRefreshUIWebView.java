// Stand-in for PullToRefreshUIWebView, a project addition to a vendored copy of Android-PullToRefresh
// (com.handmark.pulltorefresh.library; never published to Maven Central): a pull-to-refresh frame
// (the Support Library's SwipeRefreshLayout) around a UIWebView it creates itself. Pulling down
// reloads the page; the refreshing indicator stops when the page has loaded.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.view.UIWebView;

public class PullToRefreshUIWebView extends SwipeRefreshLayout {

    private final UIWebView webView;

    public PullToRefreshUIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new UIWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    setRefreshing(false);
                }
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    public UIWebView getRefreshableView() {
        return webView;
    }
}
