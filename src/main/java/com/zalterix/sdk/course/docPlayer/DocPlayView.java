/*
 * Shows a document in a Baidu BDocView, with a loading panel and a tap-to-retry failure panel in
 * the same inflated layout. Online documents go through the public playOnlineDoc, which stores its
 * arguments and fetches a token through HttpAPI; a successful response builds a BDocInfo and hands
 * it to loadDoc. Local documents reach loadDoc directly through playLocalDoc. Viewer events are
 * posted through mHandler to the caller's DocPlayViewCallBack. The stored arguments and isLocalDoc
 * decide what a retry tap replays.
 */
package com.zalterix.sdk.course.docPlayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.lib.bean.DocTokenInfo;
import com.zalterix.sdk.course.lib.http.HttpAPI;
import com.zalterix.sdk.course.lib.utils.CourseLogUtil;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;

import java.net.HttpURLConnection;

public class DocPlayView extends LinearLayout {
    private static final String TAG = DocPlayView.class.getSimpleName();
    private RelativeLayout rlDocLoading;//loading框
    private BDocView baiduDocView;//文档展示view
    private ImageView imgRefresh;//loading框刷新按钮
    private RelativeLayout rlDocLoadFailed;//文档加载失败时展示的界面

    private BDocInfo docInfo; //百度doc文档的基本信息
    private Context context;
    /**
     * Chooses the retry path in refreshLoadDoc: false requests a new token, true reloads docInfo.
     * It becomes true as soon as a BDocInfo is built, including after an online token arrives.
     */
    private boolean isLocalDoc = false;
    /**
     * Kept between 0.5 and 2.0 in steps of 0.5 by the zoom methods.
     */
    float currentSize = 1.0f;// 文档字体大小
    private HttpAPI httpAPI;//获取doc token的网络服务类
    private Handler mHandler = new Handler(); // 将回调切换回主线程

    //听课时需要保存的Doc的信息
    private DocTokenInfoListener docTokenInfoListener;
    /**
     * fileId, docTitle and startPage hold the last online request so a retry tap can send it
     * again.
     */
    private String fileId;
    private String docTitle;
    private int startPage;
    /**
     * Last callback passed to a play method; retries reuse it, and it may be null, which each use
     * checks.
     */
    private DocPlayViewCallBack docPlayViewCallBack;

    /**
     * Each constructor stores the context before initView, because initView inflates only when the
     * context is non-null.
     */
    public DocPlayView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DocPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DocPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates the layout and adds it so it fills this view. bindListener runs after the
     * findViewById calls because it uses imgRefresh and rlDocLoadFailed. With a null context
     * nothing is inflated and the view fields stay null.
     */
    private void initView() {
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root the layout's own root params are not kept; the explicit
            // MATCH_PARENT params below supply them instead.
            View parentView = inflater.inflate(R.layout.view_doc_play, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(parentView, lp);

            baiduDocView = parentView.findViewById(R.id.view_baidu_doc);
            rlDocLoading = parentView.findViewById(R.id.rl_doc_loading);
            imgRefresh = parentView.findViewById(R.id.img_refresh);
            rlDocLoadFailed = parentView.findViewById(R.id.rl_doc_load_failed);
            bindListener();
        }
    }

    /**
     * The refresh icon and the whole failure panel both trigger the same retry.
     */
    private void bindListener() {
        imgRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLoadDoc();
            }
        });
        rlDocLoadFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLoadDoc();
            }
        });
    }

    /**
     * Returns to the loading state by hiding the failure panel and the viewer, then replays the
     * last request.
     */
    private void refreshLoadDoc() {
        rlDocLoading.setVisibility(View.VISIBLE);
        rlDocLoadFailed.setVisibility(View.GONE);
        baiduDocView.setVisibility(View.GONE);
        if (!isLocalDoc) { //刷新在线doc
            playOnlineDoc(fileId, docTitle, startPage, docPlayViewCallBack);
        } else { //刷新本地docs操作
            loadDoc(docInfo, docPlayViewCallBack);
        }
    }

    /**
     * 播放在线doc
     */
    public void playOnlineDoc(String fileId, String docTitle, int startPage, DocPlayViewCallBack docPlayViewCallBack) {
        isLocalDoc = false;
        this.fileId = fileId;
        this.docTitle = docTitle;
        this.startPage = startPage;
        this.docPlayViewCallBack = docPlayViewCallBack;
        // The token request is asynchronous; the viewer is loaded only from its success callback.
        playWithToken(fileId, docTitle, startPage, docPlayViewCallBack);
    }


    /**
     * 播放在线doc
     */
    private void playOnlineDoc(String docId, String docTitle, String fileType, String host, String token, int totalPage, int startPage, DocPlayViewCallBack docPlayViewCallBack) {
        // Called once a token is known. The online document is loaded like a local one with an
        // empty file path, and isLocalDoc is set so later retries reload the built BDocInfo
        // instead of requesting a new token.
        isLocalDoc = true;
        playLocalDoc(docId, docTitle, fileType, host, token, "", totalPage, startPage, docPlayViewCallBack);
    }


    /**
     * 播放本地doc
     */
    public void playLocalDoc(String docId, String docTitle, String fileType, String host, String token, String filePath, int totalPage, int startPage, DocPlayViewCallBack docPlayViewCallBack) {
        this.docPlayViewCallBack = docPlayViewCallBack;
        isLocalDoc = true;
        // Kept in docInfo so refreshLoadDoc can reload the same document.
        docInfo = new BDocInfo(host, docId, fileType, token, filePath, totalPage, docTitle, startPage);
        loadDoc(docInfo, docPlayViewCallBack);
    }

    /**
     * Registers a new state listener before each load, replacing any earlier one, so events reach
     * the callback passed with this load. An exception from either step is only logged, and the
     * panels are not changed.
     */
    private void loadDoc(final BDocInfo docInfo, final DocPlayViewCallBack docPlayViewCallBack) {
        try {
            baiduDocView.setOnDocLoadStateListener(new BDocView.OnDocLoadStateListener() {
                @Override
                public void onDocLoadComplete() {
                    // Completion is posted to mHandler; the panels then switch to show the viewer.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (docPlayViewCallBack != null) {
                                docPlayViewCallBack.onDocLoadComplete();
                            }
                            rlDocLoading.setVisibility(View.GONE);
                            rlDocLoadFailed.setVisibility(View.GONE);
                            baiduDocView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onDocLoadFailed(String message) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (docPlayViewCallBack != null) {
                                docPlayViewCallBack.onDocLoadFailed();
                            }
                            afterLoadFailed();
                        }
                    });
                }

                @Override
                public void onCurrentPageChanged(final int currentPage) {
                    // Any page above 0 hides the refresh icon. The viewer is made visible on the
                    // listener's own thread, while only the callback is posted.
                    if (currentPage > 0)
                        imgRefresh.setVisibility(View.GONE);
                    if (baiduDocView.getVisibility() != View.VISIBLE)
                        baiduDocView.setVisibility(View.VISIBLE);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (docPlayViewCallBack != null) {
                                docPlayViewCallBack.onCurrentPageChanged(currentPage);
                            }
                        }
                    });
                }
            });

            baiduDocView.loadDoc(docInfo);
        } catch (Exception e) {
            CourseLogUtil.e(TAG, "playDoc", e);
        }
    }

    /**
     * Requests a document token for fileId, with the environment read from the player session.
     * HttpAPI keeps whichever environment its first getInstance call used.
     */
    private void playWithToken(final String fileId, final String docTitle, final int startPage, final DocPlayViewCallBack docPlayViewCallBack) {

        boolean isTestEnvironment = PlaymoduleLogic.getIns().getPlayerSession().isTestEnvironment();
        HttpAPI.getInstance(isTestEnvironment).getDocToken(context, fileId, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                // Only status 200 continues. Any other status, a null parse result or a parse
                // exception shows the failure panel.
                if (statusCode == HttpURLConnection.HTTP_OK) {//请求成功
                    DocTokenInfo docTokenInfo = null;
                    try {
                        docTokenInfo = HttpJsonCommonParser.getResponse(responseString, DocTokenInfo.class);
                        if (docTokenInfo == null) {
                            afterLoadFailed();
                            return;
                        }

                        // A registered token listener first receives the token details and then
                        // supplies the start page, which overrides the one passed in. Without a
                        // listener, the passed startPage is used.
                        int newStartPage = startPage;
                        if (docTokenInfoListener != null) {
                            docTokenInfoListener.onTokenInfoGenerated(fileId, docTokenInfo.getDocId(), docTitle, docTokenInfo.getType(), docTokenInfo.getPageSize(), docTokenInfo.getToken(), docTokenInfo.getHost());
                            newStartPage = docTokenInfoListener.getDocStartPage();
                        }
                        // This overload marks the document as local and loads it straight away.
                        playOnlineDoc(docTokenInfo.getDocId(), docTitle, docTokenInfo.getType(), docTokenInfo.getHost(), docTokenInfo.getToken(), docTokenInfo.getPageSize(), newStartPage, docPlayViewCallBack);
                    } catch (Exception e) {
                        CourseLogUtil.e("playWithToken", "e: ", e);
                        afterLoadFailed();
                    }
                } else {
                    afterLoadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                afterLoadFailed();
            }
        });
    }

    /**
     * Shows the failure panel and hides both the loading panel and the refresh icon, so a retry is
     * made by tapping the failure panel. For token failures this is the only reaction: the
     * callback's onDocLoadFailed is sent only by the viewer's own failure event.
     */
    private void afterLoadFailed() {
        rlDocLoading.setVisibility(View.GONE);
        rlDocLoadFailed.setVisibility(View.VISIBLE);
        imgRefresh.setVisibility(View.GONE);
    }

    /**
     * 设置doc文档字体放大
     */
    public void setFontZoomIn() {
        // The compound += changes currentSize before min clamps it. Starting from 1.0, it goes to
        // 1.5, then 2.0, then 2.5, which is clamped back to 2.0.
        currentSize = Math.min(2.0f, currentSize += 0.5f);
        baiduDocView.setFontSize(currentSize);
    }

    /**
     * 设置doc文档字体缩小
     */
    public void setFontZoomOut() {
        // Mirrors zoom in: starting from 1.0, it goes to 0.5, then 0.0, which is clamped back to
        // 0.5.
        currentSize = Math.max(0.5f, currentSize -= 0.5f);
        baiduDocView.setFontSize(currentSize);
    }


    /**
     * The listener is read only when a token response arrives, so it must be registered before
     * that to change the start page.
     */
    public void registerDocTokenInfoListener(DocTokenInfoListener docTokenInfoListener) {
        this.docTokenInfoListener = docTokenInfoListener;
    }
}
