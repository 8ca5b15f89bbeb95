// Stand-in for UIWebView, a project addition to a vendored copy of Android-PullToRefresh
// (com.handmark.pulltorefresh.library.view; never published to Maven Central): the WebView that
// PullToRefreshUIWebView wraps. Everything the callers use is plain WebView.
package com.handmark.pulltorefresh.library.view;

import android.content.Context;
import android.webkit.WebView;

public class UIWebView extends WebView {

    public UIWebView(Context context) {
        super(context);
    }
}
