/*
 * Drives a comment bar for one knowledge item. The bar shows a comment count badge, collect,
 * download and like buttons, and a bottom dialog for writing a comment. The host calls getData
 * once the fragment is attached: it stores the ids and URLs, builds the dialog once and requests
 * the item's collect flag, comment count and like flag. Those values land in the shared fields
 * isCollected, commentCount and isSupport, and the refresh methods copy them into the views. Each
 * click branches on isCommunity between the community endpoints and the course endpoints.
 */
package com.zalterix.comment.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalterix.comment.R;
import com.zalterix.comment.activity.AC_Comment;
import com.zalterix.comment.listener.DownLoadListener;
import com.zalterix.comment.listener.ReturnDataListener;
import com.zalterix.sdk.xuanke.utils.Utils;
import com.zalterix.http.HttpUtil;
import com.zalterix.http.JsonHttpHandler;
import com.zalterix.log.Log;
import com.zalterix.log.alert.Alert;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论模块
 */
public class CommentFragment extends Fragment implements View.OnClickListener {
    /*-----布局-----*/
    private LinearLayout ll_comment_frame;      /* 评论框部分的父布局*/
    private FrameLayout fl_comment_chat;        /* 写评论外边框*/
    private LinearLayout ll_comment_count;      /* 评论数量的背景部分*/
    private TextView tv_comment_count;          /* 评论数量*/
    private ImageView iv_comment_collect;       /* 收藏按钮*/
    private ImageView iv_comment_download;      /* 下载按钮*/
    private ImageView iv_comment_zan;           /* 点赞按钮*/

    /**
     * The dialog and its view are built once in initEdit and reused for every show. Both stay null
     * until getData runs while the fragment is attached.
     */
    private Dialog dialog;
    private View dialogView;
    private EditText et_editComment;            /* 编辑的评论*/
    private RatingBar rb_score;                 /* 评分控件*/
    /**
     * Photo panel inside the dialog. In community mode the pick-picture icon toggles it, and
     * showCommentEditDialog collapses it again before each show.
     */
    private LinearLayout linear_ask_question_add_photo;



    private View allView;                       /* 整个布局*/
    /*-----数据-----*/
    public String KEY_MASTER_ID = "masterId";/*问题课程ID*/
    public String KEY_COMMENT_SCORE = "commentScore";/*评论标星*/
    public String KEY_COMMENT_CONTENT = "commentContent";/*评论内容*/
    public String KEY_COMMENT_COUNT = "commentCount";/*评论数量*/
    public String KEY_COMMENT_STUDY_HOUR = "standardStudyHours";/*课程学习时长*/
    public String KEY_SOURCE_TYPE = "sourceType";
    public String KEY_IS_COLLECTED = "isFav";
    /**
     * Paths such as "newcomments" and "myCollection" are appended to this prefix with no
     * separator, so it must already end with one.
     */
    public String BaseHostUrl = "";
    public String Base_Agent_Url = "";
    /**
     * The knowledge id is appended directly to this URL for the play-info request. Community
     * collect also appends "/collect" after the id.
     */
    public String getPlayUrl = "";
    public String ORGID = "";
    public String UUId = "";
    public String versionName = "";
    public String lookType = "";
    /**
     * 0 maps to SingleStudy, 1 to DistributePlan and 2 to PositionStudy. Each method handles any
     * other value in its own way.
     */
    private int sourceType;
    private String knowledgeId = "";
    private String pid = "";
    private String cid = "";
    /**
     * Replaced by the server count when play info arrives, then raised by one locally after each
     * successful comment post.
     */
    private int commentCount;                               /* 评论数量*/
    /**
     * Only the like requests set this, always to true. The getData responses can set it either
     * way.
     */
    protected boolean isSupport;
    /**
     * 0 means not collected. changeCollectStatus and the collect icon treat every other value as
     * collected.
     */
    private int isCollected;
    /* 是否需要打开评论界面 */
    protected boolean isNeedGo;
    private ReturnDataListener returnDataListener;
    private DownLoadListener downLoadListener;
    //是否需要显示限制评分部分
    protected boolean isNeedShowRatingBar;
    // 判断当前的模块是否为社区模块
    protected boolean isCommunity;

    /**
     * Found through the activity's fragment manager, so community commenting needs the host layout
     * to contain R.id.fragment_add_photo.
     */
    private AddPhotoFragment fragment_add_photo;

    /**
     * Inflates the bar, keeps the root in allView for setVisibility and routes the five tappable
     * views to onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("创建评论");
        View v = inflater.inflate(R.layout.layout_comment, container, false);
        ll_comment_frame = (LinearLayout) v.findViewById(R.id.ll_comment_frame);
        allView = v;
        fl_comment_chat = (FrameLayout) v.findViewById(R.id.fl_comment_chat);
        ll_comment_count = (LinearLayout) v.findViewById(R.id.ll_comment_count);
        tv_comment_count = (TextView) v.findViewById(R.id.tv_comment_count);
        iv_comment_collect = (ImageView) v.findViewById(R.id.iv_comment_collect);
        iv_comment_download = (ImageView) v.findViewById(R.id.iv_comment_download);
        iv_comment_zan = (ImageView) v.findViewById(R.id.iv_comment_zan);
        ll_comment_frame.setOnClickListener(this);
        fl_comment_chat.setOnClickListener(this);
        iv_comment_collect.setOnClickListener(this);
        iv_comment_download.setOnClickListener(this);
        iv_comment_zan.setOnClickListener(this);
        return v;
    }

    /**
     * 当点击事件发生的时候
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. The ids are not nested, so only one branch
        // runs.
        if (v.getId() == R.id.fl_comment_chat) {/*点击评论*/
            //判断是视频还是文档
            //   1为视频  2为文档
            if (isNeedGo) {
                // For v other than 1, the full comment list opens as AC_Comment.
                gotoCommentPage();
            } else {
                returnDataListener.videoDetail();
            }
        } else if (v.getId() == R.id.iv_comment_collect) {
            //收藏
            if (isCommunity) {
                // Community items toggle through a PUT on the play URL. Course items add or remove
                // through myCollection.
                communityShouCang();
            } else {
                changeCollectStatus(true);
            }
        } else if (v.getId() == R.id.ll_comment_frame) {/* 写评论 */
            // If getData has not yet built the dialog, this tap does nothing.
            showCommentEditDialog();
        } else if (v.getId() == R.id.iv_comment_download) {
            //下载
            if (downLoadListener != null) {
                // Download is handled entirely by the host. With no listener set, the tap is
                // ignored.
                downLoadListener.onClick();
            }
        } else if (v.getId() == R.id.iv_comment_zan) {
            //点赞
            if (isCommunity) {
                // The community like sends supportType 6. The course like sends only masterId.
                communityDianZan();
            } else {
                sendSupport();
            }
        }
    }

    /**
     * 设置可见性
     * Gone,INVISIABLE,VISIABLE   8 4 0
     * View.GONE, View.INVISIBLE, View.VISIABLE
     *
     * @param visibility
     */
    public void setVisibility(int visibility) {
        // Values other than View.VISIBLE, INVISIBLE and GONE are ignored. allView exists only
        // after onCreateView.
        switch (visibility) {
            case View.VISIBLE:
                allView.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                allView.setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                allView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化填写评论界面
     */
    private void initEdit() {
        Log.w("初始化评论填写");
        // The dialog is built only once. isCommunity is read only at that first build; the rating
        // bar follows each markFlag check (getIsNeenShowRatingBar).
        if (dialogView == null) {
            // Inflated with a null parent because the Dialog becomes its container through
            // setContentView.
            dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_comment_commit, null);
            dialog = new Dialog(getActivity(), R.style.custom_dialog);
            et_editComment = (EditText) dialogView.findViewById(R.id.et_comment);
            rb_score = (RatingBar) dialogView.findViewById(R.id.rb_score);
            ImageView im_pick_pic = (ImageView) dialogView.findViewById(R.id.im_pick_pic);
            linear_ask_question_add_photo = (LinearLayout) dialogView.findViewById(R.id.linear_ask_question_add_photo);
            // Returns null when the activity layout has no such fragment.
            fragment_add_photo = (AddPhotoFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_add_photo);
            // The submit button sends trimmed text. Community posts skip the rating, course posts
            // include the current star value.
            dialogView.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCommunity) {
                        communityComment(et_editComment.getText().toString().trim());
                    } else {
                        sendComment(et_editComment.getText().toString().trim(), rb_score.getRating());
                    }
                }
            });
            // 是否需要显示评分条
            rb_score.setVisibility(isNeedShowRatingBar ? View.VISIBLE : View.GONE);
            // Community comments never carry a score, so the stars are hidden whatever markFlag
            // says.
            if (isCommunity) {
                rb_score.setVisibility(View.GONE);
            }
            dialog.setContentView(dialogView);
            // Focusing the input here lets the soft keyboard, which the window forces visible,
            // type straight into it.
            et_editComment.setFocusable(true);
            et_editComment.setFocusableInTouchMode(true);
            et_editComment.requestFocus();

            // Only community comments can carry pictures, so only they get the picture icon and
            // its toggle.
            if (isCommunity) {
                im_pick_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (linear_ask_question_add_photo.getVisibility() == View.GONE) {
                            //添加照片
                            linear_ask_question_add_photo.setVisibility(View.VISIBLE);
                        } else {
                            linear_ask_question_add_photo.setVisibility(View.GONE);
                        }
                    }
                });
                im_pick_pic.setVisibility(View.VISIBLE);
            }
            Window window = dialog.getWindow();
            // 弹出软键盘，对话框贴底并占满宽度
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.setGravity(Gravity.BOTTOM);
            // Width and height go in through the window attributes after setContentView, so the
            // dialog spans the screen width and wraps its content.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
    }

    /**
     * 弹出评论界面
     */
    private void showCommentEditDialog() {
        // Collapsed on every show, so the panel starts closed even if it was left open last time.
        if (linear_ask_question_add_photo != null) {
            linear_ask_question_add_photo.setVisibility(View.GONE);
        }
        // Skips the show when the dialog is not built yet or is already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 发送评论内容,并刷新评论数量
     */
    protected void sendComment(final String comment, final float score) {
        // Rejects only when the text is empty and the score is zero. With 3 stars and no text, the
        // comment is sent with empty content. With "good" and 0 stars, it is sent with score 0.
        if (TextUtils.isEmpty(comment.trim()) && score == 0) {
            Alert.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.toast_empty_comment));
            return;
        } else {
            // Starts at PositionStudy, so a sourceType outside 0 to 2 is sent as PositionStudy.
            String thirdType = "PositionStudy";
            if (1 == sourceType) {
                thirdType = "DistributePlan";
            } else if (2 == sourceType) {
                thirdType = "PositionStudy";
            } else if (0 == sourceType) {
                thirdType = "SingleStudy";
            }
            Map<String, Object> params = new HashMap<>();
            params.put(KEY_MASTER_ID, knowledgeId);
            // The float rating is truncated, so a rating of 3.5 is sent as 3.
            params.put(KEY_COMMENT_SCORE, (int) score);
            params.put(KEY_COMMENT_CONTENT, comment.trim());
            // Without a pid, thirdType is forced to SingleStudy and no thirdId is sent, whatever
            // the sourceType.
            if (!TextUtils.isEmpty(pid)) {
                params.put("thirdType", thirdType);
                params.put("thirdId", pid);//没有PID，传SingleStudy
            } else {
                params.put("thirdType", "SingleStudy");
            }
            params.put("packageId", cid);
            params.put("commentType", lookType);
            HttpUtil.post(BaseHostUrl + "newcomments", HttpUtil.getGson().toJson(params), new JsonHttpHandler() {
                @Override
                public void onSuccessJSONObject(int statusCode, JSONObject response) {
                    // The same steps run in both success callbacks: the count goes up by one, the
                    // badge is redrawn, markFlag is checked again so the star bar matches the
                    // server after this comment, and the listener gets the text and truncated
                    // score.
                    super.onSuccessJSONObject(statusCode, response);
                    commentCount++;
                    refreshCommentCount();
                    getIsNeenShowRatingBar();
                    if (null != returnDataListener) {
                        returnDataListener.videoCommentReturn(comment, (int) score);
                    }
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    commentCount++;
                    refreshCommentCount();
                    getIsNeenShowRatingBar();
                    if (null != returnDataListener) {
                        returnDataListener.videoCommentReturn(comment, (int) score);
                    }
                }

                @Override
                public void onFinish() {
                    // The dialog closes when the request ends, whether it succeeded or not.
                    super.onFinish();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The input and the stars are cleared as soon as the request is issued, before any response arrives.
            if (et_editComment != null) {  //为了防止再次输入所以清空原有输入
                et_editComment.setText("");
                // The stars go back to zero together with the text, so the next open starts blank.
                rb_score.setRating(0);
            }
        }
    }

    /**
     * 收藏状态修改
     */
    private void changeCollectStatus(final boolean isUserAction) {
        // masterId carries pid here, unlike the comment and like requests, which put knowledgeId
        // in masterId.
        Map<String, Object> params = new HashMap<>();
        params.put("packageId", cid);
        params.put("knowledgeId", knowledgeId);
        params.put("masterId", pid);
        // masterType is left out when sourceType is outside 0 to 2.
        if (1 == sourceType) {
            params.put("masterType", "DistributePlan");
        } else if (2 == sourceType) {
            params.put("masterType", "PositionStudy");
        } else if (0 == sourceType) {
            params.put("masterType", "SingleStudy");
        }
        // Not collected means a POST to add. Anything else means a DELETE keyed only by
        // knowledgeId in the query string.
        if (0 == isCollected) {
            HttpUtil.post(BaseHostUrl + "myCollection", HttpUtil.getGson().toJson(params), new JsonHttpHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    // The local flag changes only on success, so a failed request leaves the icon
                    // as it was.
                    isCollected = 1;

                    refreshCollectStatus(isUserAction);
                }
            });
        } else {
            HttpUtil.delete(BaseHostUrl + "myCollection?knowledgeId=" + knowledgeId, "", new JsonHttpHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    isCollected = 0;
                    refreshCollectStatus(isUserAction);
                }
            });
        }
    }

    /**
     * 进入评论详情页面
     */
    private void gotoCommentPage() {
        // AC_Comment gets the ids, URLs and community flag under these literal extra keys. Only
        // the source type uses the KEY_SOURCE_TYPE field.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AC_Comment.class);
        intent.putExtra("KnowledgeID", knowledgeId);
        intent.putExtra(KEY_SOURCE_TYPE, sourceType);
        intent.putExtra("pid", pid);
        intent.putExtra("cid", cid);
        intent.putExtra("ORGID", ORGID);
        intent.putExtra("isCommunity", isCommunity);
        intent.putExtra("UUId", UUId);
        intent.putExtra("versionName", versionName);
        intent.putExtra("Base_Agent_Url", Base_Agent_Url);
        getActivity().startActivity(intent);
    }

    /**
     * 刷新收藏状态
     */
    private void refreshCollectStatus(boolean isUserAction) {
        // A reply that arrives after the fragment left its activity has no screen to update.
        if (!isAdded()) return;
        // Whenever isCollected is nonzero, the lit star is drawn.
        iv_comment_collect.setImageDrawable(0 == isCollected ? getResources().getDrawable(R.drawable.iv_comment_discollected) : getResources().getDrawable(R.drawable.iv_common_star_light));
        if (isUserAction) {
            // The toast appears only for user taps. getData passes false, so loading the initial
            // state stays silent.
            Alert.showToast(getActivity().getApplicationContext(), 1 == isCollected ? getActivity().getString(R.string.toast_collected) : getActivity().getString(R.string.toast_discollected));
        }
    }

    /**
     * 刷新支持状态
     */
    private void refreshSupportStatus() {
        if (!isAdded()) return;
        // Uses the filled icon when isSupport is true and the empty one when it is false.
        iv_comment_zan.setImageDrawable(isSupport ? getResources().getDrawable(R.drawable.iv_zan) : getResources().getDrawable(R.drawable.iv_zan_empty));
    }

    /**
     * 刷新评论数量
     */
    private void refreshCommentCount() {
        // Counts above 999 show as "999+", so 1000 reads "999+" and 42 reads "42". The badge is
        // hidden at 0.
        tv_comment_count.setText(commentCount > 999 ? "999+" : String.valueOf(commentCount));
        ll_comment_count.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否需要限制评分
     */
    private void getIsNeenShowRatingBar() {
        // The server's markFlag decides whether stars may be given. A missing markFlag reads as
        // false, so the stars are shown.
        HttpUtil.get(BaseHostUrl + "newcomments/knowledge/" + knowledgeId + "/checkmark", new JsonHttpHandler() {
            @Override
            public void onSuccessJSONObject(int statusCode, JSONObject response) {
                isNeedShowRatingBar = !response.optBoolean("markFlag", false);
                // Can run before the dialog exists, so a null rb_score is skipped. The stored flag
                // is still applied when initEdit builds the dialog.
                if (rb_score != null && !isCommunity) rb_score.setVisibility(isNeedShowRatingBar ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 给服务器点赞
     */
    private void sendSupport() {
        // Sends only a like. Success sets isSupport to true and nothing in this class turns it
        // back off.
        Map<String, String> m = new HashMap<>();
        m.put("masterId", knowledgeId);
        HttpUtil.post(BaseHostUrl + "supporthistory", HttpUtil.getGson().toJson(m), new JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                isSupport = true;
                refreshSupportStatus();
            }
        });
    }

    /**
     * 获取评论页面需要关注的接口请求
     *
     * @param BaseHostUrl
     * @param playUrl       添加课件播放记录
     * @param agent_url
     * @param sourceType
     * @param pid
     * @param cid
     * @param KnowledgeID
     * @param needHttp      是否需要请求
     * @param orgID
     * @param UUId
     * @param versionName
     * @param lookType      课程类型
     * @param v             1为视频，2为文档
     */
    public void getData(String BaseHostUrl, String playUrl, String agent_url, final int sourceType, final String pid, final String cid, final String KnowledgeID, final boolean needHttp, String orgID, String UUId, String versionName, String lookType, int v, boolean isSupport, boolean isCommunity) {
        this.BaseHostUrl = BaseHostUrl;
        this.Base_Agent_Url = agent_url;
        this.getPlayUrl = playUrl;
        this.knowledgeId = KnowledgeID;
        this.ORGID = orgID;
        this.sourceType = sourceType;
        this.pid = pid;
        this.cid = cid;
        this.UUId = UUId;
        this.versionName = versionName;
        this.lookType = lookType;
        // v = 1 (video) gives false. v = 2 (document) and any other value give true.
        this.isNeedGo = v != 1;
        this.isSupport = isSupport;
        this.isCommunity = isCommunity;
        // While detached, the values are only stored: no dialog is built and no request is sent,
        // so getData must be called again after attach.
        if (isAdded()) {
            refreshSupportStatus();
            initEdit();

            if (needHttp) {
                Map<String, String> mapurl = new HashMap<>();
                // Starts as the numeric code. With a pid and sourceType 0, the request keeps "0"
                // together with planId and sends no MasterType. With an empty pid it becomes
                // SingleStudy.
                mapurl.put(KEY_SOURCE_TYPE, String.valueOf(sourceType));
                if (!TextUtils.isEmpty(pid)) {//判断是否有PID，如果有则是分发或岗位学习，如果没有，则是公共课程。
                    mapurl.put("planId", pid);
                    if (1 == sourceType) {//判断是分发还是岗位
                        mapurl.put("MasterType", "Plan");
                        mapurl.put(KEY_SOURCE_TYPE, "DistributePlan");
                    } else if (2 == sourceType) {
                        mapurl.put("MasterType", "Position");
                        mapurl.put(KEY_SOURCE_TYPE, "PositionStudy");
                    }
                } else {
                    mapurl.put(KEY_SOURCE_TYPE, "SingleStudy");
                }
                // v = 2为文档  v = 1为视频
                if (v == 2) { // 如果是文档
                    HttpUtil.get(getPlayUrl + KnowledgeID, new JsonHttpHandler() {
                        @Override
                        public void onSuccessJSONObject(int statusCode, JSONObject response) {
                            super.onSuccessJSONObject(statusCode, response);
                            // optInt and optString turn missing keys into 0 and "". The lookType
                            // from the server replaces the one passed in, and the comment requests
                            // send it as commentType.
                            isCollected = response.optInt(KEY_IS_COLLECTED);
                            commentCount = response.optInt(KEY_COMMENT_COUNT);
                            CommentFragment.this.lookType = response.optString("knowledgeType");
                            // Any nonzero isSupport counts as liked.
                            CommentFragment.this.isSupport = response.optInt("isSupport", 0) == 0 ? false : true;
                            // The markFlag request goes out first, then count, like and collect
                            // icons are drawn from the fields just set.
                            getIsNeenShowRatingBar();
                            refreshCommentCount();
                            refreshSupportStatus();
                            refreshCollectStatus(false);
                            if (null != returnDataListener) {
                                // The listener receives the whole play-info response.
                                returnDataListener.returnData(response);
                            }
                        }
                    });
                } else { // 表示视频
                    // Same response handling as the document branch; only the HTTP method and body
                    // differ.
                    HttpUtil.post(getPlayUrl + KnowledgeID, HttpUtil.getGson().toJson(mapurl), new JsonHttpHandler() {
                        @Override
                        public void onSuccessJSONObject(int statusCode, JSONObject response) {
                            super.onSuccessJSONObject(statusCode, response);
                            isCollected = response.optInt(KEY_IS_COLLECTED);
                            commentCount = response.optInt(KEY_COMMENT_COUNT);
                            CommentFragment.this.lookType = response.optString("knowledgeType");
                            CommentFragment.this.isSupport = response.optInt("isSupport", 0) == 0 ? false : true;
                            getIsNeenShowRatingBar();
                            refreshCommentCount();
                            refreshSupportStatus();
                            refreshCollectStatus(false);
                            if (null != returnDataListener) {
                                returnDataListener.returnData(response);
                            }
                        }
                    });
                }
            }

            if (isCommunity) {
                // The current-time query parameter gives each call a distinct URL. targetType=2 is
                // sent as a literal value.
                HttpUtil.get(BaseHostUrl + "cm/" + KnowledgeID + "/iscollected?targetType=2&m=" + System.currentTimeMillis(), new JsonHttpHandler() {
                    @Override
                    public void onSuccessJSONObject(int statusCode, JSONObject response) {
                        super.onSuccessJSONObject(statusCode, response);
                        // Maps the boolean onto the 0/1 encoding used by the toggle logic.
                        isCollected = response.optBoolean("isCollected", false) ? 1 : 0;
                        // Sets the icon directly without the toast path, guarded against a
                        // detached fragment.
                        if (isAdded()) iv_comment_collect.setImageDrawable(0 == isCollected ? getResources().getDrawable(R.drawable.iv_comment_discollected) : getResources().getDrawable(R.drawable.iv_common_star_light));
                    }
                });

                HttpUtil.get(BaseHostUrl + "supporthistory/" + KnowledgeID + "/issupport?m=" + System.currentTimeMillis(), new JsonHttpHandler() {
                    @Override
                    public void onSuccessJSONObject(int statusCode, JSONObject response) {
                        super.onSuccessJSONObject(statusCode, response);
                        CommentFragment.this.isSupport = response.optBoolean("isSupport", false);
                        refreshSupportStatus();
                    }
                });
            }
        }
    }

    /**
     * 评论后返回的数据
     *
     * @param listener
     */
    public void setReturnDataListener(ReturnDataListener listener) {
        // getData with v = 1 makes comment-frame taps call this listener directly, so it must be
        // set before such a tap.
        this.returnDataListener = listener;
    }

    /**
     * 下载点击事件返回
     *
     * @param downLoadListener
     */
    public void setDownLoadListener(DownLoadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    /**
     * 对外调用方法
     * 隐藏下载按键
     */
    public void hideDownload() {
        // Before onCreateView the views are null and these hide/show calls do nothing.
        if (iv_comment_download != null) {
            iv_comment_download.setVisibility(View.GONE);
        }
    }

    /**
     * 对外调用方法
     * 隐藏赞按钮
     */
    public void hideZan() {
        if (iv_comment_zan != null) {
            iv_comment_zan.setVisibility(View.GONE);
        }
    }

    /**
     * 对外调用方法
     * 隐藏收藏按钮
     */
    public void hideCollect() {
        if (iv_comment_collect != null) {
            iv_comment_collect.setVisibility(View.GONE);
        }
    }

    /**
     * 对外调用方法
     * 显示下载按键
     */
    public void showDownload() {
        if (iv_comment_download != null) {
            iv_comment_download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对外调用方法
     * 显示赞按钮
     */
    public void showZan() {
        if (iv_comment_zan != null) {
            iv_comment_zan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对外调用方法
     * 显示收藏按钮
     */
    public void showCollect() {
        if (iv_comment_zan != null) {
            iv_comment_collect.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 社区发送评论文字内容,并刷新评论数量
     */
    private void communityComment(final String comment) {
        // Blocks submission while picture uploads are still running. The text then stays in the
        // dialog.
        if (!fragment_add_photo.isUpdateFinish()) {
            Alert.showToast(getActivity(), getString(R.string.submit_next_tips));
            return;
        }
        // Unlike sendComment, empty text is rejected even when pictures are attached.
        if (!TextUtils.isEmpty(comment.trim())) {
            StringBuilder stringBuilder = new StringBuilder();
            for (UploadImgBean image : fragment_add_photo.getUploadedImages()) {
                // Each image becomes domain + path followed by ";". The trailing ";" is removed
                // below, so two images give "h/a.jpg;h/b.jpg".
                stringBuilder.append(image.getDomain() + image.getPath() + ";");
            }

            Map<String, Object> params = new HashMap<>();
            //话题id
            params.put(KEY_MASTER_ID, knowledgeId);
            //评论内容
            params.put(KEY_COMMENT_CONTENT, comment.trim());
            //评论上级id
            params.put("parentId", pid);
            //评论姓名
            params.put("commentedCname", Utils.getSharedPreferences().getString("USERNAME", ""));
            //评论用户id
            params.put("commentedUserId", Utils.getSharedPreferences().getString("USERID", ""));
            //类型1为回复2为评论
            params.put("type", 1);
            //图片地址有的话
            params.put("images", stringBuilder.toString().isEmpty() ? "" : stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));
            params.put("commentType", lookType);

            // Only the count is updated here. There is no markFlag check and no listener callback,
            // since community comments carry no score.
            HttpUtil.post(BaseHostUrl + "newcomments", HttpUtil.getGson().toJson(params), new JsonHttpHandler() {
                @Override
                public void onSuccessJSONObject(int statusCode, JSONObject response) {
                    super.onSuccessJSONObject(statusCode, response);
                    commentCount++;
                    refreshCommentCount();
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    commentCount++;
                    refreshCommentCount();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if (et_editComment != null) {  //为了防止再次输入所以清空原有输入
                et_editComment.setText("");
                //清除图片
                if (fragment_add_photo != null) {
                    // Empties the uploaded list and both adapter lists, then adds one placeholder
                    // entry whose path is the add-photo drawable id and whose id is
                    // DEFAULT_PIC_ID, so the grid shows only the add tile.
                    fragment_add_photo.getUploadedImages().clear();
                    fragment_add_photo.getmAdapter().getData().clear();
                    fragment_add_photo.getmAdapter().getTmp().clear();
                    PhotoInfo info = new PhotoInfo();
                    info.setPhotoPath(R.drawable.icon_add_photo_new + "");
                    info.setPhotoId(AddPhotoAdapter.DEFAULT_PIC_ID);
                    fragment_add_photo.getmAdapter().getData().add(info);
                    fragment_add_photo.getmAdapter().notifyDataSetChanged();
                }
            }

        } else {
            // The trailing return changes nothing, because nothing follows the if/else.
            Alert.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.toast_empty_comment));
            return;
        }
    }


    /**
     * 社区收藏状态修改
     */
    private void communityShouCang() {
        // The new flag goes in both the query and the JSON body. With isCollected 0, the call
        // sends "?flag=true" and the body {"flag":true}.
        HttpUtil.put(getPlayUrl + knowledgeId + "/collect?flag=" + (0 == isCollected), "{\"flag\":" + (0 == isCollected) + "}", new JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                // Toggles on success, so any nonzero value becomes 0 and 0 becomes 1.
                isCollected = (1 == isCollected) ? 0 : 1;
                refreshCollectStatus(true);
            }
        });
    }

    /**
     * 社区点赞
     */
    private void communityDianZan() {
        Map<String, Object> m = new HashMap<>();
        m.put("masterId", knowledgeId);
        m.put("supportType", 6);
        HttpUtil.post(BaseHostUrl + "supporthistory", HttpUtil.getGson().toJson(m), new JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                isSupport = true;
                refreshSupportStatus();
            }
        });
    }
}
