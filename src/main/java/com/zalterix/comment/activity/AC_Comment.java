/*
 * Shows a web-based comment page inside a pull-to-refresh web view. onCreate reads the launch
 * parameters from the Intent into fields, then configures the web view, then loads the page. Each
 * step reads fields set by the one before, so the order is fixed. The user agent carries the org
 * id, version name and device id. The URL is one of two routes, chosen by the community flag. The
 * toolbar is rebuilt on every resume, and both the toolbar back button and the hardware back key
 * walk the web history before the screen finishes.
 */
package com.zalterix.comment.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshUIWebView;
import com.handmark.pulltorefresh.library.view.UIWebView;
import com.zalterix.comment.R;

import java.io.File;

public class AC_Comment extends Activity {
    /**
     * All are filled from the launching Intent in initData. An absent extra stays null, and string
     * concatenation then inserts the text "null" into the user agent or page URL.
     */
    private String cid,pid,knowledgeId,ORGID,UUId,vname,Base_Agent_Url;
    public PullToRefreshUIWebView mPulltoRefresh;
    protected boolean isCommunity;
    public UIWebView webView;
    private int sourceType;
    /**
     * Intent extra keys read by initData; the remaining extras use literal key names there.
     */
    public String KEY_KNOWLEDGEID = "KnowledgeID";
    /**
     * Prefix of the version token in the user agent; File.separator and vname follow it, then a
     * semicolon.
     */
    public String USER_AGENT = "yunxuetang/";
    public String KEY_SOURCE_TYPE = "sourceType";
    public String KEY_PID = "pid";
    public String KEY_CID = "cid";

    private RelativeLayout toolBarLayout;
    private TextView toolBarCenterText;
    private RelativeLayout toolBarLeftIcon;
    private ImageView toolBarRightIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWebview, which looks up the pull-to-refresh view by
        // id.
        setContentView(R.layout.layout_comment_list);
        // initData fills the fields that initWebview uses for the user agent and that
        // loadCommentPage uses to build the URL.
        initData();
        initWebview();
        loadCommentPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a fresh toolbar view is inflated and replaces the previous
        // custom view each time.
        initToolBar();
    }
    private void initWebview() {
        mPulltoRefresh= ((PullToRefreshUIWebView) findViewById(R.id.pulltorefreshview));


        // Shows the refresh indicator right away while the first page is loading.
        mPulltoRefresh.setRefreshing(true);
        webView = mPulltoRefresh.getRefreshableView();
        // WebView timers are shared across the process, so this restarts them in case an earlier
        // screen left them paused.
        webView.resumeTimers();
        // Remote debugging is turned on only for debuggable builds, and only on API 19+, where the
        // static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            UIWebView.setWebContentsDebuggingEnabled(true);
        }

        // The app-private "database" directory is created if needed and used as the geolocation
        // database path.
        String dir = this.getDir("database", MODE_PRIVATE).getPath();
        String userAgent = webView.getSettings().getUserAgentString();
        // Example: ORGID "42", vname "3.1", UUId "abc" appends ";orgid/42;", then the prefix,
        // "/3.1;" and "deviceid/abc". When ORGID is null or empty, only the "orgid/" label is
        // dropped; the value and the ";" are still appended.
        userAgent += (!TextUtils.isEmpty(ORGID) ? ";orgid/" : "") + ORGID + ";";
        userAgent += USER_AGENT + File.separator + vname + ";";
        userAgent += "deviceid/" + UUId;
        WebSettings websettings = webView.getSettings();
        websettings.setUserAgentString(userAgent);
        websettings.setDatabaseEnabled(true);
        websettings.setGeolocationDatabasePath(dir);
        websettings.setGeolocationEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setAppCacheEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportZoom(true);
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // File-URL access settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setAllowFileAccessFromFileURLs(true);
            websettings.setAllowUniversalAccessFromFileURLs(true);
        }
        // API 17+: lets the page start media playback without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }

    }

    public void initToolBar() {
        // An activity embedded in a parent activity uses the parent's action bar. When neither has
        // one, the result is null and the toolbar setup is skipped.
        ActionBar actionBar = getValidActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            View titleView= LayoutInflater.from(this).inflate(R.layout.toolbar, null);
            toolBarLayout = (RelativeLayout) titleView.findViewById(R.id.actionbar_layout);
            toolBarLeftIcon = (RelativeLayout) titleView.findViewById(R.id.back_relative_layout);
            toolBarCenterText = (TextView) titleView.findViewById(R.id.actionbar_title);
            toolBarRightIcon = (ImageView) titleView.findViewById(R.id.actionbar_right_icon);
            // The custom view fills the bar's width and height. Home, title and logo display are
            // switched off above, so only this view is shown.
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER));
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
            toolBarCenterText.setVisibility(View.VISIBLE);
            toolBarCenterText.setText(getString(R.string.title_comment));
            toolBarRightIcon.setVisibility(View.GONE);
            toolBarLeftIcon.setVisibility(View.VISIBLE);
            // The toolbar back arrow behaves exactly like the hardware back key.
            toolBarLeftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    public ActionBar getValidActionBar() {
        ActionBar actionBar;
        if(getParent() != null){
            actionBar = getParent().getActionBar();
        }else{
            actionBar = getActionBar();
        }
        return actionBar;
    }
    /**
     * Steps back through the page's own history first and finishes the activity only when there is
     * no earlier entry.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; every other key falls through to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载html页面
     */
    private void loadCommentPage() {
        // Nothing is inserted between Base_Agent_Url and the route. Example: knowledgeId "k1", pid
        // "p", cid "c", sourceType 2 gives base + "#/knowledges/k1/commentapp?pid=p&cid=c&t=2".
        // The community route gives base + "c/#/commenthistory/k1".
        if (!isCommunity) {
            /**学习页面跳转到评论页面**/
            webView.loadUrl(Base_Agent_Url + "#/knowledges/" + knowledgeId + "/commentapp?pid=" + pid + "&cid=" + cid + "&t=" + sourceType);
        }else{
            /**社区页面跳转到评论页面**/
            webView.loadUrl(Base_Agent_Url + "c/#/commenthistory/" + knowledgeId );
        }
    }

    private void initData() {
        Intent intent = getIntent();
        cid = intent.getStringExtra(KEY_CID);
        pid = intent.getStringExtra(KEY_PID);
        knowledgeId = intent.getStringExtra(KEY_KNOWLEDGEID);
        ORGID = intent.getStringExtra("ORGID");
        // When the extras are absent, isCommunity defaults to false and sourceType defaults to 0.
        isCommunity = intent.getBooleanExtra("isCommunity", false);
        UUId = intent.getStringExtra("UUId");
        vname = intent.getStringExtra("versionName");
        Base_Agent_Url = intent.getStringExtra("Base_Agent_Url") ;
        sourceType = intent.getIntExtra(KEY_SOURCE_TYPE, 0);

    }

    @Override
    public void onDestroy() {
        // webView is null if onCreate stopped before initWebview. Otherwise the view is detached
        // from its parent and emptied before destroy(), so the layout no longer holds the
        // destroyed view.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

}
