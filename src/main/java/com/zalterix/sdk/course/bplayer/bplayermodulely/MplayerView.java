package com.zalterix.sdk.course.bplayer.bplayermodulely;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.adapter.CodeRateAdapter;
import com.zalterix.sdk.course.bplayer.adapter.SelectedAdapter;
import com.zalterix.sdk.course.bplayer.bean.BaiduBean;
import com.zalterix.sdk.course.bplayer.bean.SelectBean;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.bplayer.utils.DialogUtils;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.ImageLoadUtil;
import com.zalterix.sdk.course.bplayer.utils.NetWork_Utils;
import com.zalterix.sdk.course.bplayer.utils.ScreenSwitchUtils;
import com.zalterix.sdk.course.lib.bean.VideoInfo;
import com.zalterix.sdk.course.lib.http.HttpAPI;
import com.zalterix.sdk.course.lib.utils.CourseLogUtil;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view handles its own clicks and acts as the player's listener; initView registers it for
 * preparation, completion, completion with a parameter, errors, buffer cache, total cache and info
 * events, so these callbacks arrive without further setup.
 */
public class MplayerView extends LinearLayout implements View.OnClickListener,
    BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
    BVideoView.OnErrorListener, BVideoView.OnCompletionWithParamListener, BVideoView.OnInfoListener,
    BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPositionUpdateListener,
    BVideoView.OnTotalCacheUpdateListener {

    /** 获取BVideoView类的实例 */
    private BVideoView bVideoView;
    /** 顶部返回按钮 */
    private LinearLayout llTopBarBack;
    /** 返回按钮 */
    private ImageView imgBack;
    /** 选集视频 */
    private TextView tvSelectedVideoPosition;
    /** 选集列表 */
    private LinearLayout llSelectVideoSelections;
    /** 中间播放与暂停按钮 */
    private ImageView imgVideoStatus;
    /** 加载动画图片 */
    private ImageView imgLoadingVideo;
    /** 标题 */
    private TextView tvVideoTitle;
    /** seekBbar当前条目的时间长度 */
    private TextView tvCurrentTime;
    /** 底部状态栏进度条 */
    private SeekBar seekBarProgress;
    /** 底部状态栏当前进度的总时长 */
    private TextView tvVideoTotalDuration;
    /** 锁屏 */
    private ImageView imgLockScreen;
    /** 全屏切换图片按钮 */
    private ImageView imgFullScreen;
    /** 下载按钮 */
    private ImageView imgDownloadVideo;
    /** 多码率按钮 */
    private TextView tvVideoRate;

    /** TopBar */
    private RelativeLayout rlTopBar;
    /** 底部topbar滑动时弹出的提示框 */
    private RelativeLayout rlSeekProgressSpeed;
    /** 显示当前进度 */
    private TextView tvDragSpeed;
    /** 显示拖动方向 */
    private ImageView imgDragDirection;
    /** 码率 */
    private RelativeLayout rlVideoRate;
    /** 下载 */
    private RelativeLayout rlDownloadVideo;
    /** 全屏 */
    private RelativeLayout rlFullScreen;
    /** 屏幕状态/亮度条*/
    private RelativeLayout rlBrightnessVolume;
    /** 音量/亮度 */
    private ImageView imgBrightnessVolume;
    /** 音量/亮度进度条 */
    private ImageView imgBrightnessVolumeProgress;
    /** volume */
    private AudioManager mAudioManager;
    /** videoView */
    private RelativeLayout rlVideoPlayerContainer;
    /** video播放状态RelativeLayout */
    private RelativeLayout rlVideoStatus;

    /** 单点视频拖动的速度总时长 */
    private long videoCurrentLength;
    /**
     * Together with videoCurrentLength, which holds the drag target that actionUp seeks to, this
     * holds the duration read at each horizontal drag step, used to scale and clamp that target.
     */
    private long videoTotalLength;

    /** 是否试看 */
    private boolean isStore;
    /** 是否可下载 */
    private boolean isDownload;

    /** 音频旋转动画图片 */
    private ImageView imgAudioAnimation;
    /** 重播窗口 */
    private RelativeLayout rlReplayView;
    /** 视频播放完成--提示 */
    private TextView tvReplayAlert;
    /** 视频播放完成--重播按钮 */
    private TextView tvReplay;
    /** 自定义 dialog 等待*/
    private ProgressDialog mProgress;

    /**
     * Always the Activity passed to the constructor; many methods cast it back to Activity for
     * window flags, orientation changes and finish calls.
     */
    private Context mContext;

    /**
     * Key handed to BVideoView.setAK in initView before the player view instance is created.
     */
    private String AK = "YOUR_BAIDU_AK";

    /** 发送video播放相应错误,一般为url 数据结构错误*/
    private final int UI_EVENT_ERROR = 7;
    /**发送视频播放相应完成*/
    private final int UI_EVENT_COMPLETE = 5;
    /**处于移动网络状态*/
    private final int MOBILE_NET = 0;

    /**视频播放状态, 播放结束或出错时会调用notify通知 */
    private Object syncPlaying = new Object();

    private final String TAG = "MplayerView";

    /**更新UI,一般为currentPosition相关*/
    private final int UI_EVENT_UPDATE_CURRENT_POSITION  = 3;
    /** Play_Bar  消息取消*/
    private final int UI_EVENT_INVISIBLE = 6;
    /** 底层通用消息Handler */
    private HandlerThread handlerThread;
    /** 播放事件Handler*/
    private EventHandler eventHandler;
    /** 控制TopBar和BottomBar 的隐藏和显示*/
    private final int CONTROL_HIDDEN = 9;
    /** Play_Lock --消息取消 时间 */
    private final int CONTROL_LOCK = 19;

    /** 缓冲提示 */
    private final int SHOW_DIALOG = 20;
    /**
     * Message that refreshes only the total-duration label, reading the player's duration when it
     * is handled.
     */
    private final int SET_MAX_TIME = 21;
    /** seekBar progress */
    private boolean isFastPlay = false;
    /**
     * Pending position to restore: set from a start position, a pause, a rate switch or
     * destroyPlay, consumed by initVideo (seek before start) or uiEventInvisible, and reset to 0
     * once used.
     */
    private long mLastPos = 0;
    /**
     * Last value returned by getCurrent, reused by replay when it restarts the token flow.
     */
    private long current = 0;
    /**
     * True after pausePlay paused a loaded stream; playVideo uses it to choose between pause and
     * resume, and notFastPlay keeps the loading image hidden while it is set.
     */
    private boolean isPause = false;
    /**
     * Local playback forces the landscape fullscreen layout through initLocal and keeps the back
     * key and top back button from leaving fullscreen.
     */
    private boolean isLocal = false;

    /**
     * Set when playback is stopped to switch source; onCompletion then returns to IDLE instead of
     * showing the replay screen, and loadingPercentAll does not fill the bar. onPrepared clears
     * it.
     */
    private boolean isChangedPlayUrl = false;
    /** 播放地址是否加密 */
    private boolean isPlayEncryptVideo;

    /*锁屏状态*/
    private boolean isScreenLock = false;

    /**
     * Gate for buffering messages: true when buffering is at 100 percent or the stream is
     * prepared; showDialog clears it while below 100, so only the first low reading is posted.
     */
    private boolean isPrepareCompleted = true;
    /**
     * False while a second finger is down, which stops every scroll gesture in MyGestureListener
     * until that pointer lifts or the gesture ends.
     */
    private boolean isSinglePoint = true;
    /**
     * Set by onCompletion and cleared by onPrepared; it ends the 200 ms polling loop and blocks
     * drag seeking, actionDefault seeking and the direct EVENT_PLAY in playVideo.
     */
    private boolean isCompleted = false;
    /**
     * Last positive duration seen, kept so the bar can still be filled to the end when the player
     * stops reporting a duration.
     */
    private int maxVideoDuration = 0;
    /**
     * False from initVideo until onCompletion or afterError; destroyPlay waits on syncPlaying
     * until it is true again. Volatile because it is written and read on different threads.
     */
    private volatile boolean isReadyForQuit = true;
    /** 横竖屏切换由本view主动触发 **/
    private boolean isHandle = false;
    /**
     * Set when the seek bar restarts a completed stream; loadingPercentAll then holds the bar
     * until the player reports a position above 0.
     */
    private boolean isRestart = false;
    /** 第几节视频 **/
    private int currentSelectedNum = 1;

    /** 顶部定时隐藏 */
    private Timer timer;
    /**
     * Current countdown task, replaced each time startBottomBarInvisibleTimer runs.
     */
    private MyTimerTask timerTask;
    /** 底部状态栏主动定时隐藏时间 */
    private long timerTimeUnit = 1000;
    /**
     * Milliseconds left before the bars hide, counted down by MyTimerTask in steps of
     * timerTimeUnit and reset to 5000 by initTimerStatus.
     */
    private long timerTotalTime = 5000;
    /**
     * 方向
     */
    private int direction = 0;
    /**
     * Direction codes for onVideoSpeed: SMB_LEFT selects the rewind icon and SMB_RIGHT the
     * fast-forward icon.
     */
    private final int SMB_LEFT = 1;
    private final int SMB_RIGHT = -1;

    /**
     * Previous drag fraction passed to onVideoSpeed, compared with the next one to choose the
     * direction icon.
     */
    private float lastMoveValue = 0.000f;

    /** 码率列表*/
    private List<BaiduBean> entities;

    /**
     * Holds whichever pop-up, rate list or episode list, was shown last; fullscreen and rotation
     * changes dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Rebuilt each time the rate list opens, over the shared entities list.
     */
    private CodeRateAdapter mVideoResourceAdapter;

    /**
     * Reference point for actionMove; reset to 0 in actionUp and only moved when a move passes the
     * threshold.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Offsets from the reference point computed in actionMove; actionDefault reads deltaX and
     * absDeltaX afterwards.
     */
    private float deltaX;
    private float deltaY;
    private float absDeltaX;
    private float absDeltaY;
    /**
     * True when the last classified move was mostly vertical; it stops actionDefault from seeking.
     */
    private boolean isAdjustAudio;

    /**
     * mp3动画暂停与继续
     */
    private PlayerAnimatorUpdateListener updateListener = new PlayerAnimatorUpdateListener(new PlayerAnimatorUpdateListener.CountDownTimerListener() {
        // Writes the given play time back into the rotation animator, holding the artwork at the
        // angle reached when playback paused.
        @Override
        public void onAnimationPaused(long mCurrentPlayTime) {
            if (mp3RotateAnimator != null) {
                mp3RotateAnimator.setCurrentPlayTime(mCurrentPlayTime);
            }
        }
    });
    /** 播放view播放animator*/
    private ObjectAnimator mp3RotateAnimator;

    /**
     * Latest duration and position read on each polling tick; getCurrPosition and getCurrent
     * report currPosition.
     */
    private int videoTotalDuration;
    private int currPosition;
    /**
     * False when playback was given a start position above 0; onPrepared then posts
     * UI_EVENT_INVISIBLE once and sets it back to true.
     */
    private boolean isFromStart = true;

    /** 播放视频token 信息*/
    private String sourceKngId;
    /**
     * Identifiers sent to the token and download requests; for plain urls the video id is empty or
     * absent.
     */
    private String sourceFileId;
    private String sourceVideoId;
    /** 播放视频url */
    private String sourceUrl;
    /** 播放视频标题 */
    private String sourceVideoTitle;
    /**
     * Counts 200 ms polling ticks while playing and not dragging, capped at 1024 * 1024 = 1048576
     * ticks; getLearnTime divides it by 5.
     */
    private int learnTime;
    /**
     * 缓冲百分比
     */
    private int loadingPercent = 100;
    /**
     * Set by a horizontal drag; actionUp seeks to videoCurrentLength and clears it. While set,
     * learnTime does not count.
     */
    private boolean isMoveSeekBar = false;
    /**
     * Image drawn into the loading view, remembered so changeUrl can load it again for the next
     * source.
     */
    private String logoUrl;

    /** 加载logo图片 */
    private ImageLoadUtil imageLoadUtil;
    /**
     * Starts false for app type 1 and true for others; rotation, back, lock and fullscreen
     * handlers change it, and most bar logic branches on it.
     */
    private boolean isFullscreen = false;
    /**
     * Starts and stops orientation sensing through onStartChangeOrientation and
     * onStopChangeOrientation.
     */
    private ScreenSwitchUtils instanceSSU;

    /**
     * Scroll coordinates: down values are the gesture start, move values the current point,
     * OldMove values the anchor for volume and brightness steps; actionUp resets the anchors to 0.
     */
    private float downX = 0;
    private float downY = 0;
    private float moveY = 0;
    private float moveX = 0;
    private float OldMoveX = 0;
    private float OldMoveY = 0;
    /**
     * Gesture mode flags: once one is set during a gesture, onScroll ignores the other two modes
     * until actionUp clears them.
     */
    private boolean isVideo = false;
    private boolean isVoice = false;
    private boolean isBright = false;
    /**
     * 声音（单位为个数，最大为mMaxVolume）
     */
    private int mVolume = -1;
    /**
     * Window brightness in the 0 to 1 range from which each brightness step starts.
     */
    private float mBrightness = -1f;
    /**
     * 获取屏幕高度
     */
    private int width;
    /**
     * Taken from the display in initView and replaced by this view's own size on each scroll
     * event.
     */
    private int height;

    /**
     * Tag for the wake lock created in initView.
     */
    private static final String POWER_LOCK = "MplayerView";
    private LayoutInflater inflater;
    /**
     * Root inflated from controllerplaying_ly; most controls are looked up inside it.
     */
    private View parentView;
    /**
     * 底部栏
     */
    private RelativeLayout rlBottomBar = null;
    /** 底部栏非播放view */
    private RelativeLayout rlBottomContainerView;
    /**多码率,是否显示*/
    private boolean isRateVisibility = true;

    /**
     * Needs an Activity because the view changes that window's flags and orientation and can
     * finish it. Controls are built before setParticularViews adjusts them, and the event thread
     * starts last.
     */
    public MplayerView(Activity context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        // Changes the host window's pixel format before initView adds the player surface.
        context.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initView();
        setParticularViews();
        initThreadAndHandler();
    }
    /** 视频播放完成,显示重播*/
    private void uiEventComplete() {
        // Shows the play icon and the replay overlay with the completion text and hides the audio
        // background; the overlay's replay button leads to replay().
        imgVideoStatus.setImageResource(R.drawable.start_video_df_ly);
        tvReplayAlert.setText(getResources().getString(R.string.replay_alert_complete));
        rlReplayView.setVisibility(View.VISIBLE);
        tvReplay.setEnabled(true);
        rlAudio.setVisibility(GONE);
    }
    private void uiEventError() {
        // Same overlay as on completion but with the error text; the loading image is removed
        // because playback has stopped.
        imgVideoStatus.setImageResource(R.drawable.start_video_df_ly);
        if (imgLoadingVideo.getVisibility() == View.VISIBLE) {
            imgLoadingVideo.setVisibility(View.GONE);
        }
        rlReplayView.setVisibility(View.VISIBLE);
        tvReplayAlert.setText(getResources().getString(R.string.replay_alert_error));
        tvReplay.setEnabled(true);
        rlAudio.setVisibility(GONE);
    }
    /** 缓冲提示框*/
    private void showDialog(Message msg) {
        // obj is the Integer percent from onPlayingBufferCache. Below 100 it shows the loading
        // image and clears isPrepareCompleted; exactly 100 hides the image and sets the flag
        // again.
        int percent = (Integer) msg.obj;
        if (percent < 100) {
            imgLoadingVideo.setVisibility(View.VISIBLE);
        }
        isPrepareCompleted = false;
        if (percent == 100) {
            imgLoadingVideo.setVisibility(View.GONE);
            isPrepareCompleted = true;
        }
    }

    /**控制 bar 隐藏*/
    private void controlHidden() {
        // When locked only the lock icon is hidden; otherwise both bars and the lock icon go.
        if (isScreenLock) {
            imgLockScreen.setVisibility(View.GONE);
        } else {
            rlTopBar.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            imgLockScreen.setVisibility(View.GONE);
        }
    }

    /**InVisible*/
    private void uiEventInvisible() {
        // Hides the loading image; if a source switch is still marked, seeks to the saved position
        // and clears it.
        imgLoadingVideo.setVisibility(View.GONE);
        if (isChangedPlayUrl) {
            bVideoView.seekTo(mLastPos);
            // 恢复原值
            mLastPos = 0;
        }
    }

    /**更新seekbar时间进度*/
    private void uiEventUpdateCurrPosition(Message msg) {
        // One polling tick: reads duration and position, syncs icons and overlays while playing,
        // updates the bar unless the user is dragging, and schedules the next tick 200 ms later
        // until playback completes.
        videoTotalDuration = bVideoView.getDuration();
        if (videoTotalDuration > 0) {
            // Only positive durations are kept, so maxVideoDuration keeps the last known length
            // when the player reports 0 or less.
            maxVideoDuration = videoTotalDuration;
        }
        currPosition = bVideoView.getCurrentPosition();
        if (bVideoView.isPlaying()) {
            if (isPrepareCompleted) {
                imgLoadingVideo.setVisibility(View.GONE);
            }
            imgVideoStatus.setImageResource(R.drawable.pause_video_df_ly);
            // Counts only while playing and not dragging; 5 ticks of 200 ms make one unit returned
            // by getLearnTime.
            if (learnTime < 1024 * 1024 && !isMoveSeekBar) {
                learnTime++;
            }
            // mp3 sources show the spinning audio background once playback is running.
            if (sourceUrl.endsWith("mp3") && rlAudio.getVisibility() == GONE) {
                rlAudio.setVisibility(View.VISIBLE);
            }
            if (rlReplayView.getVisibility() == VISIBLE) {
                rlReplayView.setVisibility(GONE);
                tvReplay.setEnabled(false);
            }
        }
        if (videoTotalDuration > 0) {
            seekBarProgress.setMax(videoTotalDuration);
            updateVideoTimeView(tvVideoTotalDuration, videoTotalDuration);
        }
        // While the seek bar is held, isFastPlay leaves the bar where the finger put it.
        if (!isFastPlay) {
            notFastPlay(msg);
        }
        // The loop stops at completion; onPrepared or a seek-bar release starts it again.
        if (!isCompleted) {
            mUIhandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRENT_POSITION, 200);
        }
    }

    /**
     * Moves the bar when buffering is complete and the message carries no explicit position.
     * previousPosition remembers the last non-negative position so a negative reading can be told
     * apart from a fresh start.
     */
    private void loadingPercentAll() {
        // After a restart from the completed state the bar waits for a real position above 0, then
        // clears isRestart.
        if (isRestart) {
            if (bVideoView.getCurrentPosition() > 0) {
                seekBarProgress.setProgress(currPosition);
                previousPosition = currPosition;
                isRestart = !isRestart;
            }
        } else {
            if (currPosition >= 0) {
                seekBarProgress.setProgress(currPosition);
                previousPosition = currPosition;
            } else {
                // A negative position with no earlier position and no completion is passed
                // through; otherwise the bar is filled to maxVideoDuration unless a source switch
                // is in progress.
                if (previousPosition == 0 && !isCompleted) {
                    seekBarProgress.setProgress(currPosition);
                } else if (!isChangedPlayUrl) {
                    seekBarProgress.setProgress(maxVideoDuration);
                }
            }
        }
    }

    /** 刷新底部 seekbar 时间进度 */
    private void notFastPlay(Message msg) {
        // obj is present only on messages from onStopTrackingTouch or pausePlay and must be a
        // Long. Example: position 120 with maxVideoDuration 600 sets progress 120 and shows
        // loading unless paused; 600 or more only hides the loading image.
        if (msg.obj != null) {
            long pos = (long) msg.obj;
            int position = (int) pos;
            if (position < maxVideoDuration) {
                if (imgLoadingVideo.getVisibility() == View.GONE && !isPause) {
                    imgLoadingVideo.setVisibility(View.VISIBLE);
                }

                if (rlReplayView.getVisibility() == VISIBLE) {
                    rlReplayView.setVisibility(GONE);
                    tvReplay.setEnabled(false);
                }
                seekBarProgress.setProgress(position);
            } else {
                if (imgLoadingVideo.getVisibility() == View.VISIBLE) {
                    imgLoadingVideo.setVisibility(View.GONE);
                }
            }
            // The position is consumed here: mLastPos goes back to 0, so a later initVideo will
            // not seek to it.
            msg.obj = null;
            // 恢复原值
            mLastPos = 0;
        } else {
            // A tick without a position: with full buffering the bar follows the player; with
            // partial buffering it only jumps to the end once completion is flagged, which also
            // resets the buffering state.
            if (loadingPercent == 100) {
                loadingPercentAll();
            } else {
                if (isCompleted) {
                    loadingPercent = 100;
                    isPrepareCompleted = true;
                    seekBarProgress.setProgress(maxVideoDuration);
                }
            }
        }
    }

    private void initView() {
        // Does nothing without a context. Keeps the screen on while the host window is visible.
        if (null == mContext) {
            return;
        }
        ((Activity) mContext).getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(mContext);
        // Inflated without a parent and added as this LinearLayout's child.
        parentView = inflater.inflate(R.layout.controllerplaying_ly, null);
        addView(parentView);
        rlVideoPlayerContainer =
            (RelativeLayout) parentView.findViewById(R.id.rl_video_player_container);
        // Detector fed from onTouchEvent: single taps toggle bars, double taps toggle playback,
        // scrolls drive seeking, volume and brightness.
        mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
        llTopBarBack = (LinearLayout) findViewById(R.id.ll_top_bar_back);
        llTopBarBack.setOnClickListener(this);
        tvSelectedVideoPosition = (TextView) findViewById(R.id.tv_selected_video_position);
        llSelectVideoSelections = (LinearLayout) findViewById(R.id.ll_select_video_selections);
        tvSelectedVideoPosition.setOnClickListener(this);
        llSelectVideoSelections.setOnClickListener(this);
        // 后退按钮
        imgBack = (ImageView) parentView.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        rlAudio = (RelativeLayout) parentView.findViewById(R.id.rl_audio_bg);
        imgAudioAnimation = (ImageView) parentView.findViewById(R.id.img_audio_animation);
        imgLoadingVideo = (ImageView) parentView.findViewById(R.id.img_loading_video);
        imgVideoStatus = (ImageView) parentView.findViewById(R.id.img_video_status);
        rlVideoStatus = (RelativeLayout) parentView.findViewById(R.id.rl_video_status);
        /**
         * 状态栏
         */
        tvCurrentTime = (TextView) parentView.findViewById(R.id.tv_current_time);
        tvVideoTotalDuration = (TextView) parentView.findViewById(R.id.tv_total_time);
        seekBarProgress = (SeekBar) parentView.findViewById(R.id.seek_bar_video_progress);
        rlVideoStatus.setOnClickListener(this);
        imgLockScreen = (ImageView) parentView.findViewById(R.id.img_lock_screen);
        imgLockScreen.setOnClickListener(this);

        rlSeekProgressSpeed = (RelativeLayout) findViewById(R.id.rl_drag_progress_speed);
        tvDragSpeed = (TextView) findViewById(R.id.tv_drag_speed);
        /**
         * 下载按钮
         */
        rlDownloadVideo = (RelativeLayout) findViewById(R.id.rl_download_video);
        rlVideoRate = (RelativeLayout) findViewById(R.id.rl_video_rate);
        rlFullScreen = (RelativeLayout) findViewById(R.id.rl_full_screen);
        rlDownloadVideo.setOnClickListener(this);
        rlVideoRate.setOnClickListener(this);
        rlFullScreen.setOnClickListener(this);
        // Not cancelable by outside touches; destroyPlay dismisses it if it is showing.
        mProgress = new ProgressDialog(mContext);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在加载...");
        /**
         * 重播界面
         */
        rlReplayView = (RelativeLayout) findViewById(R.id.rl_replay_view);
        tvReplayAlert = (TextView) findViewById(R.id.tv_finished_play_alert);
        tvReplay = (TextView) findViewById(R.id.tv_replay_video);
        tvReplay.setOnClickListener(this);

        // Built with the application context; the activity is passed only when sensing starts.
        instanceSSU = new ScreenSwitchUtils(mContext.getApplicationContext());
        // App type 1 starts in the embedded, non-fullscreen layout; every other type starts as
        // fullscreen.
        int type = PlaymoduleLogic.getIns().getAppType();
        if (type == 1) {
            isFullscreen = false;
        } else {
            isFullscreen = true;
        }

        /**
         * 屏幕亮度/音量背景
         */
        rlBrightnessVolume = (RelativeLayout) parentView.findViewById(R.id.rl_brightness_volume);
        imgBrightnessVolume = (ImageView) parentView.findViewById(R.id.img_brightness_volume);
        imgBrightnessVolumeProgress =
            (ImageView) parentView.findViewById(R.id.img_brightness_volume_progress);
        imgDragDirection = (ImageView) parentView.findViewById(R.id.img_drag_direction);

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
            | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
        imgVideoStatus.setOnClickListener(this);
        /**
         * 状态栏滑动监听
         */
        seekBarProgress.setOnSeekBarChangeListener(seekBarChangeListener);
        // 下载按钮
        imgDownloadVideo = (ImageView) parentView.findViewById(R.id.img_download_video);

        imgDownloadVideo.setOnClickListener(this);
        // 全屏切换图片按钮
        imgFullScreen = (ImageView) parentView.findViewById(R.id.img_full_screen);
        imgFullScreen.setOnClickListener(this);

        tvVideoRate = (TextView) parentView.findViewById(R.id.tv_video_rate);
         /*
         * 创建BVideView对象设置播放源
         */
        BVideoView.setAK(AK);

        // The key is registered on the class first, then the player view is created and stretched
        // to fill its container.
        bVideoView = new BVideoView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rlVideoPlayerContainer.addView(bVideoView, params);

        // SDK日志设置
        bVideoView.setLogLevel(5);

        bVideoView.setEnableDolby(false);
        bVideoView.setDecodeMode(1);

        bVideoView.selectResolutionType(-1);

        bVideoView.setVideoScalingMode(1);

        tvVideoRate.setOnClickListener(this);

        // 播放相关事件监听
        bVideoView.setOnPreparedListener(this);
        bVideoView.setOnCompletionListener(this);
        bVideoView.setOnCompletionWithParamListener(this);
        bVideoView.setOnErrorListener(this);
        bVideoView.setOnPlayingBufferCacheListener(this);
        bVideoView.setOnTotalCacheUpdateListener(this);
        bVideoView.setOnInfoListener(this);

        //view
        rlBottomContainerView = (RelativeLayout) parentView.findViewById(R.id.rl_bottom_container_view);
        // The custom bottom container stays hidden until addBottomCustomView puts a view into it.
        rlBottomContainerView.setVisibility(View.GONE);
        rlBottomBar = (RelativeLayout) parentView.findViewById(R.id.rl_bottom_bar);
        rlBottomBar.setOnClickListener(this);
        rlTopBar = (RelativeLayout) parentView.findViewById(R.id.rl_top_bar);
        rlTopBar.setOnClickListener(this);
        tvVideoTitle = (TextView) parentView.findViewById(R.id.tv_video_title);

        // App type 1 hides the top bar and lock icon and shows the small back button; other types
        // switch the loading image instead.
        if (PlaymoduleLogic.getIns().getAppType() == 1) {
            rlTopBar.setVisibility(GONE);
            imgLockScreen.setVisibility(GONE);
            imgBack.setVisibility(View.VISIBLE);
            imgBack.setClickable(true);
        } else {
            imgLoadingVideo.setImageResource(R.drawable.icon_golden_team_loading);
        }

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Maximum music stream volume, used by setVoiceNum to clamp the level and size the volume
        // bar.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Display size at creation; onScroll replaces these with the view's size.
        width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        initRotateAnimation();
    }

    private void initRotateAnimation() {
        // One full turn every 5000 ms, repeated without end; updateListener sees every frame so
        // pause and resume can keep the angle.
        mp3RotateAnimator = ObjectAnimator.ofFloat(imgAudioAnimation, "rotation", 0F, 360F);
        mp3RotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mp3RotateAnimator.setDuration(5000);
        mp3RotateAnimator.addUpdateListener(updateListener);
    }

    /** 几个独立的 view  配置确认 */
    private void setParticularViews() {
        // 如果只有一个播放视频，不显示选集按钮
        if (PlaymoduleLogic.getIns().getSelectNum() > 1) {
        } else {
            // With one episode or none, the episode button is hidden and disabled;
            // confirmSelectedNum shows it again if a later count is larger.
            tvSelectedVideoPosition.setVisibility(View.GONE);
            tvSelectedVideoPosition.setEnabled(false);
            llSelectVideoSelections.setEnabled(false);
        }
        // Hides the rate switch when rates are turned off; at construction the flag still holds
        // its default of true.
        if (!isRateVisibility) {
            rlVideoRate.setVisibility(View.GONE);
            tvVideoRate.setEnabled(false);
            rlVideoRate.setEnabled(false);
        }
    }
    /** 如果多个播放视频，显示选集按钮 */
    private void confirmSelectedNum() {
        // Only ever shows the episode controls; hiding is left to setParticularViews and
        // initLocal.
        if (PlaymoduleLogic.getIns().getSelectNum() > 1) {
            tvSelectedVideoPosition.setVisibility(View.VISIBLE);
            tvSelectedVideoPosition.setEnabled(true);
            llSelectVideoSelections.setEnabled(true);
        }
    }

    private void initEntities() {
        // Rebuilt on each call, so slots from an earlier list never carry over. Indices 0 to 3 are
        // the slots initRatesList fills for 360p, 480p, 720p and 1080p urls.
        entities = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BaiduBean baiduBean = new BaiduBean();
            entities.add(baiduBean);
        }
        entities.get(0).setCodeRate("普清");
        entities.get(1).setCodeRate("标清");
        entities.get(2).setCodeRate("高清");
        entities.get(3).setCodeRate("超清");
    }

    private void initThreadAndHandler() {
        // Background thread whose looper runs EventHandler, so EVENT_PLAY can block on syncPlaying
        // without stalling the UI thread. initPlayer calls this again after destroyPlay quits the
        // old looper.
        handlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        eventHandler = new EventHandler(handlerThread.getLooper());
    }

    /**
     * Last non-negative position written to the bar; seek-bar release and completion reset it to
     * 0.
     */
    private int previousPosition;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ends the drag and acts on the chosen position. On a completed stream a position
            // before the end restarts playback and seeks there; releasing at the very end leaves
            // it completed.
            isFastPlay = false;
            int soughtPosition = seekBar.getProgress();
            previousPosition = 0;
            if (playerStatus == PlayerStatus.PLAYER_COMPLETED) {
                if (soughtPosition < maxVideoDuration) { // 有进度向前,没进度,结束播放
                    bVideoView.start();
                    isReadyForQuit = false;
                    isRestart = true;
                    bVideoView.seekTo(soughtPosition);
                    changeStatus(PlayerStatus.PLAYER_PREPARING);
                }
            } else {
                // Otherwise seek in place, and if the user had paused a loaded stream, releasing
                // also resumes it and clears isPause.
                bVideoView.seekTo(soughtPosition);
                if (!bVideoView.isPlaying()
                    && (playerStatus != PlayerStatus.PLAYER_IDLE)
                    && (playerStatus != PlayerStatus.PLAYER_COMPLETED)
                    && isPause) {
                    resumeMP3Animation();
                    bVideoView.resume();
                    isPause = isPause ? false : true;
                }
            }
            // Restarts the hide countdown only when the bottom bar is visible.
            if (rlBottomBar.getVisibility() == View.VISIBLE) {
                startBottomBarInvisibleTimer();
            }

            /** 修改相应的 seekbar */
            Message msg = new Message();
            // Posts the sought position as a Long so the next tick shows it at once and the
            // polling loop restarts.
            msg.what = UI_EVENT_UPDATE_CURRENT_POSITION ;
            msg.obj = (long) soughtPosition;
            mUIhandler.sendMessage(msg);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            /**
             * 中断更新currentPosition 进度
             */
            mUIhandler.removeMessages(UI_EVENT_UPDATE_CURRENT_POSITION);
            // Polling stays stopped until the release posts a new position message; isFastPlay
            // guards the bar and the hide timer is stopped so the bars stay while dragging.
            isFastPlay = true;
            stopTimer();
        }
        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            // Updates the current-time label on every change, from the user or from polling.
            updateVideoTimeView(tvCurrentTime, progress);
        }
    };
    /**
     * Event-thread messages: EVENT_PLAY starts the current source, EVENT_PLAY_WITH_TOKEN carries a
     * fetched token string in obj.
     */
    private static final int EVENT_PLAY = 0;
    private static final int EVENT_PLAY_WITH_TOKEN = 1;

    /**
     * 播放框点击触发器
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; several controls share a branch with their surrounding layout so
        // either can be tapped.
        int i = v.getId();
        if (i == R.id.img_video_status || i == R.id.rl_video_status) {
            startPlay();

        } else if (i == R.id.tv_video_rate || i == R.id.rl_video_rate) {
            showPopupWindow(tvVideoRate);
            startBottomBarInvisibleTimer();

        } else if (i == R.id.img_lock_screen) {
            // The lock icon toggles the lock state through refreshMenuBar(true).
            refreshMenuBar(true);
            //save file
        } else if (i == R.id.img_download_video || i == R.id.rl_download_video) {
            // Encrypted sources pass their video id to the download request; plain urls pass an
            // empty id.
            if (isPlayEncryptVideo) {
                PlaymoduleLogic.getIns().downloadVideo(sourceKngId, sourceFileId, sourceVideoId, sourceUrl, sourceVideoTitle);
            } else {
                PlaymoduleLogic.getIns().downloadVideo(sourceKngId, sourceFileId, "", sourceUrl, sourceVideoTitle);
            }
            startBottomBarInvisibleTimer();
        } else if (i == R.id.rl_top_bar) {

        } else if (i == R.id.img_full_screen || i == R.id.rl_full_screen) {
            fullScreen();

        } else if (i == R.id.ll_top_bar_back) {
            topBarBackClicked();
        } else if (i == R.id.tv_replay_video) {
            replay();
        } else if (i == R.id.tv_selected_video_position) {
            showSelectedWindow(tvSelectedVideoPosition);
        } else if (i == R.id.ll_select_video_selections) {
            showSelectedWindow(tvSelectedVideoPosition);
        } else if (i == R.id.img_back) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * 顶部返回按钮：退出全屏或关闭页面
     */
    private void topBarBackClicked() {
        // isHandle marks the coming configuration change as caused by this view, so
        // onViewConfigChanged skips it. Only app type 1 non-local playback leaves fullscreen here;
        // every other case closes the activity.
        isHandle = true;
        if (isFullscreen && PlaymoduleLogic.getIns().getAppType() == 1 && !isLocal) {
            isFullscreen = false;
            refreshMenuBar(false);
            quitFullScreen();
            PlaymoduleLogic.getIns().changeOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            ((Activity) mContext).finish();
        }
    }

    private void fullScreen() {
        // Switches to landscape fullscreen; refreshMenuBar(false) then applies the fullscreen bar
        // layout.
        isHandle = true;
        isFullscreen = true;
        PlaymoduleLogic.getIns().changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
        setFullScreen();
        refreshMenuBar(false);
    }

    private void replay() {
        // An encrypted source without a url restarts the whole token flow with the stored
        // identifiers and the last getCurrent value. Otherwise the player is reset and play
        // queued, and the overlay is swapped for the loading image.
        if (TextUtils.isEmpty(sourceUrl) && isPlayEncryptVideo) {
            playVideoWithToken(sourceKngId, sourceFileId, sourceVideoTitle, isLocal, current, isDownload, isStore, isRateVisibility);
        } else {
            initPlayer();
            // initPlayer sets the status to IDLE, so resumePlay queues EVENT_PLAY rather than
            // resuming in place.
            if (!bVideoView.isPlaying()) {
                resumeMP3Animation();
                resumePlay();
            }
            if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.endsWith("mp3")
                && rlAudio.getVisibility() == GONE) {
                rlAudio.setVisibility(View.VISIBLE);
            }
            if (rlReplayView.getVisibility() == VISIBLE) {
                rlReplayView.setVisibility(GONE);
                tvReplay.setEnabled(false);
            }
            if (imgLoadingVideo.getVisibility() == GONE) {
                imgLoadingVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startPlay() {
        // Centre button: a completed stream is reset and started again, a playing one is paused,
        // anything else is resumed or started.
        if (playerStatus == PlayerStatus.PLAYER_COMPLETED) {
            if (rlReplayView.getVisibility() == VISIBLE) {
                rlReplayView.setVisibility(GONE);
            }
            if (imgLoadingVideo.getVisibility() == GONE) {
                imgLoadingVideo.setVisibility(View.VISIBLE);
            }
            initPlayer();
            if (!bVideoView.isPlaying()) {
                resumeMP3Animation();
                resumePlay();
            }
            //如果正在播放，点击停止播放
        } else if (bVideoView.isPlaying()) {
            pauseMP3Animation();
            pausePlay();
            //如果暂停，点击播放
        } else {
            resumeMP3Animation();
            resumePlay();
        }
        //隐藏重播按钮
        if (rlReplayView.getVisibility() == VISIBLE) {
            rlReplayView.setVisibility(GONE);
            tvReplay.setEnabled(false);
        }
        startBottomBarInvisibleTimer();
    }

    /**
     * Remembers whether interruptPlayingVideo actually paused playback, so resumeInterruptedVideo
     * restarts only what it stopped.
     */
    private boolean isVideoInterrupted;
    public void interruptPlayingVideo() {
        // Pauses only a running stream that has not completed.
        if ((playerStatus != PlayerStatus.PLAYER_COMPLETED) && bVideoView.isPlaying()) {
            pauseMP3Animation();
            pausePlay();
            isVideoInterrupted = true;
        } else {
            isVideoInterrupted = false;
        }
        startBottomBarInvisibleTimer();
    }

    public void resumeInterruptedVideo() {
        // Resumes only when the interrupt paused it and the stream is still stopped; the flag is
        // cleared either way.
        if ((playerStatus != PlayerStatus.PLAYER_COMPLETED) && !bVideoView.isPlaying()) {
            if (isVideoInterrupted) {
                resumeMP3Animation();
                resumePlay();
            }
        }
        isVideoInterrupted = false;
        startBottomBarInvisibleTimer();
    }

    private void resumeMP3Animation() {
        // Only for mp3 sources. A paused animation continues from its stored time; otherwise the
        // animator is started.
        if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.endsWith("mp3")) {
            if (updateListener.isAnimationPaused()) {
                updateListener.play();
            } else {
                mp3RotateAnimator.start();
            }
        }
    }

    private void pauseMP3Animation() {
        // Pausing goes through updateListener, which holds the angle through onAnimationPaused.
        if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.endsWith("mp3")) {
            updateListener.pause();
        }
    }

    private void setFullScreen() {
        // Changes only the window and the requested orientation; isFullscreen and the bar layout
        // are updated by the callers.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Counterpart of setFullScreen: clears the fullscreen flag and requests portrait, leaving
     * isFullscreen to the caller.
     */
    private void quitFullScreen() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 表示当前播放器的状态
     */
    private enum PlayerStatus {
        /**
         * PREPARING covers the time from start until onPrepared; IDLE and COMPLETED are the only
         * states in which EVENT_PLAY proceeds past its wait.
         */
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED,
        PLAYER_COMPLETED
    }

    /** 视频播放状态*/
    private PlayerStatus playerStatus = PlayerStatus.PLAYER_IDLE;

    @Override
    public void onPrepared() {
        /**
         * 视图已暂停时不开始播放; the stream is still recorded as prepared, so a later resume plays it
         * with the position updates running.
         */
        if (isViewPaused) {
            bVideoView.pause();
        }
        // A new stream is ready: completion and source-switch markers are cleared and buffering
        // counts as full.
        isCompleted = false;
        isChangedPlayUrl = false;
        // 初始情况，该方法会在播放开始后被调用
        loadingPercent = 100;
        isPrepareCompleted = true;
        // Runs only when a start position was given; the flag is flipped back to true, so later
        // preparations skip this step.
        if (!isFromStart) {
            if (mUIhandler.hasMessages(UI_EVENT_INVISIBLE)) {
                mUIhandler.removeMessages(UI_EVENT_INVISIBLE);
            }
            mUIhandler.sendEmptyMessage(UI_EVENT_INVISIBLE);
            isFromStart = isFromStart ? false : true;
        }
        changeStatus(PlayerStatus.PLAYER_PREPARED);

        // Any pending tick is removed first so exactly one polling loop runs.
        if (mUIhandler.hasMessages(UI_EVENT_UPDATE_CURRENT_POSITION)) {
            mUIhandler.removeMessages(UI_EVENT_UPDATE_CURRENT_POSITION);
        }
        mUIhandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRENT_POSITION);
    }

    @Override
    public void OnCompletionWithParam(int param) {
    }

    @Override
    public void onCompletion() {
        // A completion caused by a source switch just returns to IDLE for the queued EVENT_PLAY; a
        // real completion stops polling and shows the replay overlay.
        isCompleted = true;
        previousPosition = 0;
        if (isChangedPlayUrl) {
            changeStatus(PlayerStatus.PLAYER_IDLE);
        } else {
            changeStatus(PlayerStatus.PLAYER_COMPLETED);
            mUIhandler.removeMessages(UI_EVENT_UPDATE_CURRENT_POSITION);
            mUIhandler.sendEmptyMessage(UI_EVENT_COMPLETE);
        }
        // 当前播放器的状态改为播放未开始; the waiters are woken only once the status is set, so
        // a waiting EVENT_PLAY sees IDLE or COMPLETED.
        synchronized (syncPlaying) {
            isReadyForQuit = true;
            syncPlaying.notifyAll();
        }
    }

    /**
     * 重置播放器并重建事件线程
     */
    private void initPlayer() {
        // Status goes to IDLE before destroyPlay, so destroyPlay skips its stop branch and only
        // quits the old looper, stops polling and waits on isReadyForQuit; a new thread and
        // EventHandler then replace the old ones.
        changeStatus(PlayerStatus.PLAYER_IDLE);
        destroyPlay();
        initThreadAndHandler();
    }

    /**
     * 播放错误提示
     */
    @Override
    public boolean onError(int where, int detail) {
        // Returns true to report the error as handled after switching to the error state.
        afterError();
        return true;
    }

    private void afterError() {
        // Shared error path for player errors and failed HTTP requests: status goes to IDLE, any
        // waiting EVENT_PLAY or destroyPlay is woken, polling stops and the error overlay is
        // shown.
        changeStatus(PlayerStatus.PLAYER_IDLE);
        synchronized (syncPlaying) {
            isReadyForQuit = true;
            syncPlaying.notifyAll();
        }
        mUIhandler.removeMessages(UI_EVENT_UPDATE_CURRENT_POSITION);
        mUIhandler.sendEmptyMessage(UI_EVENT_ERROR);
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Buffering end clears isFastPlay so polling moves the bar again.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                isFastPlay = false;
                break;
            default:
                break;
        }
        //使用自带的百度提示框
        return false;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // Example with isPrepareCompleted true: 40 is posted, shows loading and clears the flag;
        // 70 is then dropped; 100 sets the flag and is posted, hiding the loading image.
        loadingPercent = percent;
        Message msg = new Message();
        msg.what = SHOW_DIALOG;
        msg.obj = percent;
        if (percent == 100) {
            isPrepareCompleted = true;
        }
        if (isPrepareCompleted) {
            mUIhandler.sendMessage(msg);
        }
    }

    @Override
    public void onTotalCacheUpdate(long cacheTotal) {
    }

    @Override
    public boolean onPositionUpdate(long position) {
        return false;
    }

    /**
     * Created without a looper, so it is bound to the thread that builds the view; it runs every
     * view update posted from player callbacks, the event thread and the timer.
     */
    private Handler mUIhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_DIALOG:
                    showDialog(msg);
                    break;
                case SET_MAX_TIME:
                    // Reads the duration at the moment the message is handled.
                    int max = bVideoView.getDuration();
                    updateVideoTimeView(tvVideoTotalDuration, max);
                    break;
                case UI_EVENT_UPDATE_CURRENT_POSITION:
                    uiEventUpdateCurrPosition(msg);
                    break;
                case CONTROL_HIDDEN:
                    controlHidden();
                    break;
                case UI_EVENT_INVISIBLE:
                    uiEventInvisible();
                    break;
                case UI_EVENT_COMPLETE:
                    uiEventComplete();
                    break;
                case UI_EVENT_ERROR:
                    uiEventError();
                    break;
                case CONTROL_LOCK:
                    /**
                     * 隐藏锁屏按钮
                     */
                    imgLockScreen.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 恢复播放, 未在播放时重新开始播放
     */
    private void resumePlay() {
        // Without a source nothing happens. Otherwise the replay overlay is hidden and loading
        // shown before deciding how to play.
        if (null != sourceUrl) {
            if (rlReplayView.getVisibility() == View.VISIBLE) {
                rlReplayView.setVisibility(View.GONE);
            }
            if (imgLoadingVideo.getVisibility() == GONE) {
                imgLoadingVideo.setVisibility(View.VISIBLE);
            }
            // mp3 sources disable rate switching and show the audio background.
            if (sourceUrl.endsWith(".mp3")) {
                rlAudio.setVisibility(View.VISIBLE);
                tvVideoRate.setEnabled(false);
                rlVideoRate.setVisibility(View.GONE);
                rlVideoRate.setEnabled(false);
            } else {
                rlAudio.setVisibility(GONE);
            }

            // If nothing is loaded (IDLE or COMPLETED) or it is playing, a fresh EVENT_PLAY
            // replaces any pending one; a paused or preparing stream is resumed in place.
            if (bVideoView.isPlaying()
                || (playerStatus == PlayerStatus.PLAYER_IDLE)
                || (playerStatus == PlayerStatus.PLAYER_COMPLETED)) {
                if (eventHandler.hasMessages(EVENT_PLAY)) {
                    eventHandler.removeMessages(EVENT_PLAY);
                }
                eventHandler.sendEmptyMessage(EVENT_PLAY);
            } else {
                bVideoView.resume();
                imgVideoStatus.setImageResource(R.drawable.pause_video_df_ly);
                isPause = false;
            }
        }
    }

    /**
     * Rate slot chosen last, kept across initRatesList calls and rate pop-up picks.
     */
    int previousRatePosition = -1;
    /**
     * Sorts each url into a slot by its resolution tag and picks the slot to play; later urls with
     * the same tag overwrite earlier ones. Example: urls tagged 720p then 360p keep slot 2; 720p
     * then 480p end on slot 1.
     */
    private void initRatesList(List<VideoInfo> videoInfoList) {
        initEntities();
        int urlNumber = 0;
        int position = -1;
        for (int i = 0; i < videoInfoList.size(); i++) {
            String url = videoInfoList.get(i).getVideoUrl();
            String videoId = videoInfoList.get(i).getVideoId();
            String videoTitle = videoInfoList.get(i).getVideoTitle();
            String kngId = videoInfoList.get(i).getKngId();
            if (url.contains("360p")) {
                urlNumber++;
                position = updateRateData(0, position, videoId, videoTitle, url, kngId);
            } else if (url.contains("480p")) {
                urlNumber++;
                position = updateRateData(1, position, videoId, videoTitle, url, kngId);
            } else if (url.contains("720p")) {
                urlNumber++;
                position = updateRateData(2, position, videoId, videoTitle, url, kngId);
            } else if (url.contains("1080p")) {
                urlNumber++;
                position = updateRateData(3, position, videoId, videoTitle, url, kngId);
            }
        }
        // 如果设置不显示多码率切换 ，不显示
        if (!isRateVisibility) {
            rlVideoRate.setVisibility(View.GONE);
            tvVideoRate.setEnabled(false);
            rlVideoRate.setEnabled(false);
        }

        // url中没有码率信息时，默认放在标清位置
        if (urlNumber < 1 || position < 0) {
            position = updateRateData(1, position, videoInfoList.get(0).getVideoId(),
                videoInfoList.get(0).getVideoTitle(), videoInfoList.get(0).getVideoUrl(),
                videoInfoList.get(0).getKngId());
            tvVideoRate.setText(entities.get(position).getCodeRate());
        } else {
            if (position >= 0) {
                tvVideoRate.setText(entities.get(position).getCodeRate());
            }
        }
        // Media already loaded but not playing (paused or preparing) keeps the slot chosen earlier
        // instead of the new default, when the new list has a url in that slot.
        if (!bVideoView.isPlaying() && playerStatus != PlayerStatus.PLAYER_IDLE
            && !TextUtils.isEmpty(entities.get(previousRatePosition).getUrl())) {
            tvVideoRate.setText(entities.get(previousRatePosition).getCodeRate());
            sourceUrl = entities.get(previousRatePosition).getUrl();
            sourceVideoTitle = entities.get(previousRatePosition).getVideoTitle();
            sourceVideoId = entities.get(previousRatePosition).getVideoId();
            sourceKngId = entities.get(previousRatePosition).getKngId();
        } else {
            previousRatePosition = position;
            // The range check leaves the caller's source fields untouched when no slot was chosen.
            if (position >= 0 && position < entities.size()) {
                sourceUrl = entities.get(position).getUrl();
                sourceVideoTitle = entities.get(position).getVideoTitle();
                sourceVideoId = entities.get(position).getVideoId();
                sourceKngId = entities.get(position).getKngId();
            }
        }
    }

    /**
     * Fills slot index and returns the chosen position: the first filled slot wins unless slot 1
     * is filled later, which takes over. Example: position 2 with index 0 stays 2; position 2 with
     * index 1 becomes 1.
     */
    private int updateRateData(int index, int position, String videoId, String videoTitle, String url, String kngId) {
        entities.get(index).setUrl(url);
        entities.get(index).setVideoTitle(videoTitle);
        entities.get(index).setVideoId(videoId);
        entities.get(index).setKngId(kngId);
        if (position < 0) {
            position = index;
        } else {
            if (index == 1) {
                position = index; // 默认标清
            }
        }
        return position;
    }

    private boolean canContinuePlay(List<VideoInfo> videoInfoList) {
        boolean isReturn = false;
        for (VideoInfo videoInfo : videoInfoList) {
            String url = "";
            if (videoInfo != null) {
                url = videoInfo.getVideoUrl();
            }
            if (!url.endsWith("mp4")
                && !url.endsWith("m3u8")
                && !url.endsWith("mp3")
                && !url.startsWith("rtmp://")
                || playerStatus == PlayerStatus.PLAYER_COMPLETED
                ) {
                isReturn = true;
                break;
            }
        }
        return isReturn;
    }

    /**
     * 播放视频接口
     *
     * @param videoUrlList
     */
    public void play(List<String> videoUrlList, Boolean isLocal, long current, String title,
                     boolean isDownLoad, String logoUrl, boolean isStore, boolean isRateVisibility) {
        // Wraps each url with the shared title and no video id, so this path never uses the token
        // request.
        List<VideoInfo> videoInfoList = new ArrayList<>();
        for (String url : videoUrlList) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setVideoUrl(url);
            videoInfo.setVideoTitle(title);
            videoInfoList.add(videoInfo);
        }
        play(videoInfoList, isLocal, current, isDownLoad, logoUrl, isStore, isRateVisibility);
    }

    /**
     * 播放视频接口
     *
     * @param videoInfoList    视频信息的集合
     * @param isLocal          是否本地播放
     * @param current          播放进度
     * @param isDownLoad       是否可下载
     * @param logoUrl          图片加载url
     * @param isStore          是否试看
     * @param isRateVisibility 是否显示码率描述和切换(本地视频默认显示本地字样)
     */
    public void play(List<VideoInfo> videoInfoList, boolean isLocal, long current, boolean isDownLoad, String logoUrl, boolean isStore, boolean isRateVisibility) {
        // A null or empty list is ignored without touching current playback.
        if (videoInfoList == null || videoInfoList.isEmpty()) {
            return;
        }
        this.isRateVisibility = isRateVisibility;
        // Each list decides anew: it goes through the token request only if an item carries a
        // video id.
        isPlayEncryptVideo = false;
        for (VideoInfo videoInfo : videoInfoList) {
            if (!TextUtils.isEmpty(videoInfo.getVideoId())) {
                isPlayEncryptVideo = true;
                break;
            }
        }

        // The first item is the default source; initRatesList may replace it with the chosen rate
        // slot.
        sourceVideoId = (videoInfoList.get(0)).getVideoId();
        sourceKngId = (videoInfoList.get(0)).getKngId();
        sourceUrl = videoInfoList.get(0).getVideoUrl();
        sourceVideoTitle = videoInfoList.get(0).getVideoTitle();
        this.isLocal = isLocal;
        initRatesList(videoInfoList);
        playVideo(sourceVideoTitle, current, isDownLoad, logoUrl, isStore);
    }

    /**
     * Stores identifiers and flags, prepares the view for video, then asks the server for the rate
     * list; playback continues in the getVideoList success handler. The logo url passed on is
     * whatever an earlier playVideo stored.
     */
    public void playVideoWithToken(String kngId, String fileId, String title, boolean isLocal, long current, boolean isDownLoad, boolean isStore, boolean isRateVisibility) {
        this.isRateVisibility = isRateVisibility;
        sourceKngId = kngId;
        sourceFileId = fileId;
        sourceVideoTitle = title;
        isPlayEncryptVideo = true;
        this.isLocal = isLocal;
        isDownload = isDownLoad;
        this.isStore = isStore;
        initTokenVideoView(false);
        getVideoList(sourceKngId, sourceFileId, sourceVideoTitle, current, isDownLoad, logoUrl, isStore);
    }

    /**
     * Same flow as playVideoWithToken with the audio background shown; the isDownload and isStore
     * fields keep earlier values, while the arguments still reach playVideo.
     */
    public void playAudioWithToken(String kngId, String fileId, String title, boolean isLocal, long current, boolean isDownLoad, boolean isStore, boolean isRateVisibility) {
        this.isRateVisibility = isRateVisibility;
        sourceKngId = kngId;
        sourceFileId = fileId;
        sourceVideoTitle = title;
        isPlayEncryptVideo = true;
        this.isLocal = isLocal;
        initTokenVideoView(true);
        getVideoList(sourceKngId, sourceFileId, sourceVideoTitle, current, isDownLoad, logoUrl, isStore);
    }

    private void initTokenVideoView(boolean isAudio) {
        // Hides download for token playback; app type 0 also hides the fullscreen controls,
        // switches the loading image and stops orientation sensing.
        if (isAudio) {
            rlAudio.setVisibility(View.VISIBLE);
        } else {
            rlAudio.setVisibility(GONE);
        }
        rlDownloadVideo.setVisibility(View.GONE);
        if (PlaymoduleLogic.getIns().getAppType() == 0) {  //hidden bottom_fullscreen_button
            imgFullScreen.setVisibility(View.GONE);
            imgFullScreen.setEnabled(false);
            rlFullScreen.setVisibility(View.GONE);
            rlFullScreen.setEnabled(false);
            imgLoadingVideo.setImageResource(R.drawable.icon_golden_team_loading);
            onStopChangeOrientation();
        }
    }

    private void playVideo(String title, long current, boolean isDownLoad, String logoUrl, boolean isStore) {
        // Applies per-call options to the controls, then starts through playVideo(). Local
        // playback always keeps the rate label visible, which then shows the local marker.
        if (isLocal) {
            isRateVisibility = true;
        }
        // A start position is stored for initVideo to seek to and marks the start as resumed,
        // which onPrepared acts on.
        if (current > 0) {
            mLastPos = current;
            isFromStart = false;
        }
        if (!TextUtils.isEmpty(title)) {
            tvVideoTitle.setText(title);
        }
        // The logo is remembered and drawn into the loading image; changeUrl reuses imageLoadUtil
        // for it.
        if (!TextUtils.isEmpty(logoUrl)) {
            this.logoUrl = logoUrl;
            imageLoadUtil = new ImageLoadUtil();
            imageLoadUtil.LoadImg(imgLoadingVideo, logoUrl);
        }
        // Non-local mp4 sources have no rate switch.
        if (sourceUrl.endsWith("mp4") && !isLocal) {
            tvVideoRate.setEnabled(false);
            rlVideoRate.setVisibility(View.GONE);
            rlVideoRate.setEnabled(false);
        }
        if (PlaymoduleLogic.getIns().getAppType() == 0) {
            //hidden bottom_fullscreen_button
            imgFullScreen.setVisibility(View.GONE);
            imgFullScreen.setEnabled(false);
            rlFullScreen.setVisibility(View.GONE);
            rlFullScreen.setEnabled(false);
            //info_loading icon
            imgLoadingVideo.setImageResource(R.drawable.icon_golden_team_loading);
            onStopChangeOrientation();
        }
        if (sourceUrl.endsWith(".mp3")) {
            initMp3View();
        } else {
            rlAudio.setVisibility(GONE);
        }
        if (isFullscreen) {
            tvCurrentTime.setVisibility(View.VISIBLE);
            seekBarProgress.setVisibility(View.VISIBLE);
            tvVideoTotalDuration.setVisibility(View.VISIBLE);
        }
        // initLocal runs before the store and download options, so the trial label replaces the
        // local label, and isDownLoad true shows the download button again after initLocal hid it.
        if (isLocal) {
            initLocal();
        }
        if (isStore) {
            rlVideoRate.setVisibility(View.VISIBLE);
            tvVideoRate.setText("试看");
            tvVideoRate.setEnabled(false);
            rlVideoRate.setEnabled(false);
        }
        if (!isDownLoad) {
            imgDownloadVideo.setVisibility(View.GONE);
            imgDownloadVideo.setEnabled(false);
            rlDownloadVideo.setVisibility(View.GONE);
            rlDownloadVideo.setEnabled(false);
        } else {
            imgDownloadVideo.setVisibility(View.VISIBLE);
            imgDownloadVideo.setEnabled(true);
            rlDownloadVideo.setVisibility(View.VISIBLE);
            rlDownloadVideo.setEnabled(true);
        }
        if (rlBottomBar.getVisibility() == VISIBLE) {
            startBottomBarInvisibleTimer();
        }
        playVideo();
    }

    /**
     * A loaded stream that is not playing follows isPause. Otherwise a start is queued, after a
     * prompt on mobile networks: confirming queues EVENT_PLAY, cancelling closes the activity.
     */
    private void playVideo() {
        if (!bVideoView.isPlaying() &&
            (playerStatus != PlayerStatus.PLAYER_IDLE) &&
            (playerStatus != PlayerStatus.PLAYER_COMPLETED)) {
            if (isPause) {
                bVideoView.pause();
            } else {
                bVideoView.resume();
            }
        } else {
            final Activity instance = (Activity) mContext;
            if (NetWork_Utils.isNetworkMobile(instance)) {
                DialogUtils.showFlowPromptDialog(instance, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventHandler.sendEmptyMessage(EVENT_PLAY);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instance.finish();
                    }
                });
            } else if (!isCompleted) {
                // Off mobile networks the start is queued directly unless the stream has
                // completed.
                eventHandler.sendEmptyMessage(EVENT_PLAY);
            }
        }
    }

    /**
     * Background with the spinning artwork shown for audio sources.
     */
    private RelativeLayout rlAudio;
    private void initMp3View() {
        rlAudio.setVisibility(View.VISIBLE);
        tvVideoRate.setEnabled(false);
        rlVideoRate.setVisibility(View.GONE);
        rlVideoRate.setEnabled(false);
        // Started only once; a running or paused animator is left alone.
        if (mp3RotateAnimator != null && !mp3RotateAnimator.isStarted()) {
            mp3RotateAnimator.start();
        }
    }

    /**
     * Local playback is forced into landscape fullscreen with both bars and the lock icon shown,
     * while the rate label becomes the local marker and download, fullscreen, small back and
     * episode controls are hidden.
     */
    private void initLocal() {
        rlVideoRate.setVisibility(View.VISIBLE);
        tvVideoRate.setText("本地");
        tvVideoRate.setEnabled(false);
        rlVideoRate.setEnabled(false);
        imgDownloadVideo.setVisibility(View.GONE);
        imgDownloadVideo.setEnabled(false);
        rlDownloadVideo.setVisibility(View.GONE);
        rlDownloadVideo.setEnabled(false);
        imgFullScreen.setVisibility(View.GONE);
        imgFullScreen.setEnabled(false);
        rlFullScreen.setVisibility(View.GONE);
        rlFullScreen.setEnabled(false);
        //横屏切换判断及水平切换
        onStopChangeOrientation();
        setFullScreen();
        PlaymoduleLogic.getIns().changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
        tvVideoTitle.setMaxEms(20);
        rlTopBar.setVisibility(View.VISIBLE);
        imgLockScreen.setVisibility(View.VISIBLE);
        rlBottomBar.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.INVISIBLE);
        imgBack.setClickable(false);
        tvSelectedVideoPosition.setVisibility(View.GONE);
        tvSelectedVideoPosition.setEnabled(false);
        llSelectVideoSelections.setEnabled(false);
    }

    /**
     * Pauses only a playing, loaded stream, remembering its position. With full buffering the bar
     * is then set to mLastPos through a position message; the return value is the old mLastPos if
     * nothing was paused.
     */
    private long pausePlay() {
        if (bVideoView.isPlaying()
            && (playerStatus != PlayerStatus.PLAYER_IDLE)
            && (playerStatus != PlayerStatus.PLAYER_COMPLETED)) {
            imgVideoStatus.setImageResource(R.drawable.start_video_df_ly);
            mLastPos = bVideoView.getCurrentPosition();
            bVideoView.pause();
            isPause = true;
        }
        if (loadingPercent == 100) {
            if (mUIhandler.hasMessages(UI_EVENT_UPDATE_CURRENT_POSITION)) {
                mUIhandler.removeMessages(UI_EVENT_UPDATE_CURRENT_POSITION);
            }
            Message msg = new Message();
            msg.what = UI_EVENT_UPDATE_CURRENT_POSITION;
            msg.obj = mLastPos;
            mUIhandler.sendMessage(msg);
        }
        return mLastPos;
    }

    /**
     * Set by onPausePlay and cleared by onResumePlay; while set, EventHandler drops play and token
     * messages and onPrepared pauses the new stream.
     */
    private boolean isViewPaused = false; //监听视图的生命周期

    /**
     * isViewPaused is set first so queued EVENT_PLAY and token messages return without starting.
     */
    public long onPausePlay() {
        isViewPaused = true;
        // A loaded stream's position is read from the player; before that, a pending start
        // position (or 0) is returned.
        long position = playerStatus == PlayerStatus.PLAYER_PREPARED ? bVideoView.getCurrentPosition() : mLastPos;
        // A preparing stream is paused as well as a playing one.
        if (((bVideoView.isPlaying()
            && (playerStatus != PlayerStatus.PLAYER_IDLE)
            && (playerStatus != PlayerStatus.PLAYER_COMPLETED)) || (playerStatus == PlayerStatus.PLAYER_PREPARING))
            && (!sourceUrl.endsWith("mp3"))) {  //暂停mp3照常播放
            bVideoView.pause();
            imgVideoStatus.setImageResource(R.drawable.start_video_df_ly);
        }
        return position;
    }

    /**
     * Only clears the flag; it does not restart playback itself.
     */
    public void onResumePlay() {
        isViewPaused = false;
    }

    /**
     * Stops a loaded stream after saving its position, quits the event looper, stops polling and
     * dismisses the dialog, then blocks the calling thread until isReadyForQuit is true,
     * re-checking at least every 3000 ms.
     */
    public void destroyPlay() {
        if ((playerStatus != PlayerStatus.PLAYER_IDLE)
            && (playerStatus != PlayerStatus.PLAYER_COMPLETED)) {
            mLastPos = bVideoView.getCurrentPosition();
            bVideoView.stopPlayback();
        }
        if (handlerThread != null && handlerThread.getLooper() != null) {
            handlerThread.getLooper().quit();
        }
        if (mUIhandler != null) {
            mUIhandler.removeMessages(UI_EVENT_UPDATE_CURRENT_POSITION);
        }
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
        synchronized (syncPlaying) {
            while (!isReadyForQuit) {
                try {
                    syncPlaying.wait(3000);
                } catch (Exception e) {
                    CourseLogUtil.e(TAG, "destroyPlay-e: ", e);
                }
            }
        }
    }

    /**
     * Example: 600 ticks of 200 ms return 120.
     */
    public int getLearnTime() {
        return learnTime / 5;
    }

    /** 当前的播放位置*/
    public int getCurrPosition(){
        return currPosition;
    }

    /**
     * 返回键的控制
     */
    public void onPlayBack() {
        // In fullscreen, non-local playback leaves fullscreen unless the screen is locked, where
        // back does nothing; otherwise the activity is closed.
        if (isFullscreen && !isLocal) {
            if (!isScreenLock) {
                isHandle = true;
                isFullscreen = isFullscreen ? false : true;
                refreshMenuBar(false);
                quitFullScreen();
                PlaymoduleLogic.getIns().changeOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        } else {
            ((Activity) mContext).finish();
        }
    }

    /** return 为0代表播放完成 */
    public long getCurrent() {
        // Stores the value in current, which replay reuses.
        current = isCompleted ? 0 : currPosition;
        return current;
    }
    /**
     * 当前播放Url
     *
     * @return Url
     */
    public String getUrl() {
        return sourceUrl;
    }

    /**
     * 获取多码率列表
     */
    private void getVideoList(final String kngId, String fileId, final String title, final long current, final boolean isDownLoad, final String logoUrl, final boolean isStore) {
        // Requests the rate list for fileId. On HTTP 200 it expects a JSON object whose datas
        // array holds fileFullUrl and videoKeyId per entry; each becomes a VideoInfo with the
        // given title and kngId. An empty array, a parse error, another status or a failed request
        // all end in afterError.
        boolean isTestEnvironment = PlaymoduleLogic.getIns().getPlayerSession().isTestEnvironment();
        HttpAPI.getInstance(isTestEnvironment).getVideoList(mContext, fileId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                afterError();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.e("视频ID：", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        JSONArray jsonArray = object.getJSONArray("datas");
                        List<VideoInfo> videoInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideoInfo videoInfo = new VideoInfo();
                            String fileFulUrl = jsonArray.getJSONObject(i).getString("fileFullUrl");
                            String videoKeyId = jsonArray.getJSONObject(i).getString("videoKeyId");
                            videoInfo.setVideoTitle(title);
                            videoInfo.setVideoId(videoKeyId);
                            videoInfo.setVideoUrl(fileFulUrl);
                            videoInfo.setKngId(kngId);
                            videoInfoList.add(videoInfo);
                        }
                        if (videoInfoList == null || videoInfoList.isEmpty()) {
                            Toast.makeText(mContext, "空数据", Toast.LENGTH_LONG).show();
                            afterError();
                        } else {
                            // Entries carry video ids, so playback goes through the token request.
                            sourceUrl = videoInfoList.get(0).getVideoUrl();
                            sourceKngId = kngId;
                            sourceVideoId = videoInfoList.get(0).getVideoId();
                            initRatesList(videoInfoList);
                            playVideo(sourceVideoTitle, current, isDownLoad, logoUrl, isStore);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        afterError();
                    }
                } else {
                    afterError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 初始化视频加载
     */
    private void initVideo() {
        // Seeks to a pending position before start, so a resumed or rate-switched stream continues
        // where it was. isReadyForQuit stays false until completion or error.
        if (mLastPos > 0) {
            bVideoView.seekTo(mLastPos);
            mLastPos = 0;
        }
        bVideoView.showCacheInfo(false);
        bVideoView.start();
        isReadyForQuit = false;
        changeStatus(PlayerStatus.PLAYER_PREPARING);
    }

    /**
     * Asks for a play token for the current source; on success the token reaches the event thread
     * as EVENT_PLAY_WITH_TOKEN, and any other outcome ends in afterError.
     */
    private void getVideoToken(final String kngId, String kngUrl, String videoId) {
        boolean isTestEnvironment = PlaymoduleLogic.getIns().getPlayerSession().isTestEnvironment();
        HttpAPI.getInstance(isTestEnvironment).getVideoToken(getContext(), kngId, kngUrl, videoId, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Message msg = eventHandler.obtainMessage();
                    try {
                        JSONObject object = new JSONObject(responseString);
                        String responseToken = object.getString("token");
                        // One pair of surrounding double quotes is removed: a token read as "abc"
                        // with the quotes becomes abc.
                        if (responseToken.startsWith("\"") && responseToken.endsWith("\"")) {
                            msg.obj = responseToken.substring(1, responseToken.length() - 1); //去除多余的双引号
                        } else {
                            msg.obj = responseToken;
                        }
                        msg.what = EVENT_PLAY_WITH_TOKEN;
                        eventHandler.sendMessage(msg);
                    } catch (Exception e) {
                        CourseLogUtil.e("getVideoToken--", "e: ", e);
                        afterError();
                    }
                } else {
                    afterError();
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                afterError();
            }
        });
    }

    // 转化时间函数
    /**
     * 底部栏updateVideoTimeView
     */
    private void updateVideoTimeView(TextView view, int time) {
        // Splits the value as seconds: 3725 gives 01:02:05, and 125 gives 02:05 since a zero hour
        // part is dropped.
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        String strTemp;
        if (hour != 0) {
            strTemp = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            strTemp = String.format("%02d:%02d", minute, second);
        }
        view.setText(strTemp);
    }

    /**
     * Same split for both values joined by a slash: 65 and 600 give 01:05/10:00.
     */
    private void updateTextViewOnwindow(TextView view, int currentTime, int totalTime) {
        int curHour = currentTime / 3600;
        int curMinute = currentTime % 3600 / 60;
        int curSecond = currentTime % 60;
        int totHour = totalTime / 3600;
        int totMinute = totalTime % 3600 / 60;
        int totSecond = totalTime % 60;
        String strTemp1;
        String strTemp2;
        if (curHour != 0) {
            strTemp1 = String.format("%02d:%02d:%02d", curHour, curMinute, curSecond);
        } else {
            strTemp1 = String.format("%02d:%02d", curMinute, curSecond);
        }
        if (totHour != 0) {
            strTemp2 = String.format("%02d:%02d:%02d", totHour, totMinute, totSecond);
        } else {
            strTemp2 = String.format("%02d:%02d", totMinute, totSecond);
        }
        String videoTime = strTemp1 + "/" + strTemp2;
        view.setText(videoTime);
    }

    /** 切换选集列表 */
    private void showSelectedWindow(View view) {
        // Hides the bars, then lists episodes 1 to getSelectNum with the current one marked; a
        // count of 0 or less shows nothing.
        if (rlTopBar.getVisibility() == View.VISIBLE) {
            rlTopBar.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            imgLockScreen.setVisibility(View.GONE);
        }
        List<SelectBean> selectBeanList = new ArrayList<>();
        int selectedNum = PlaymoduleLogic.getIns().getSelectNum();
        if (selectedNum <= 0) {
            return;
        }
        for (int i = 1; i <= selectedNum; i++) {
            SelectBean selectBeans = new SelectBean(i + "");
            selectBeanList.add(selectBeans);
        }
        // currentSelectedNum is 1-based, so it must lie between 1 and the episode count here.
        selectBeanList.get(currentSelectedNum - 1).setCurrent(true);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.selected_window, null);
        GridView gradView = (GridView) contentView.findViewById(R.id.selected_videos);
        SelectedAdapter selectedAdapter = new SelectedAdapter(mContext, selectBeanList);
        gradView.setAdapter(selectedAdapter);
        int windowWidth = DisplayUtils.dip2px(mContext, 150);
        int screen_width = this.getWidth();
        popupWindow = new PopupWindow(contentView, windowWidth, this.getHeight(), true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Centres the window horizontally: a 1080 wide view with a 450 wide window gives x = 540 -
        // 225 = 315.
        int x = screen_width / 2 - windowWidth / 2;
        popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, x, 0);
        gradView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking another episode stops a loaded stream with isChangedPlayUrl set, so its
                // completion returns to IDLE without the replay screen, then hands the 1-based
                // number to PlaymoduleLogic.
                if (currentSelectedNum != position + 1) {
                    if ((playerStatus != PlayerStatus.PLAYER_IDLE) &&
                        (playerStatus != PlayerStatus.PLAYER_COMPLETED)) {
                        isChangedPlayUrl = true;
                        imgLoadingVideo.setVisibility(View.VISIBLE);
                        bVideoView.stopPlayback();
                    }
                    PlaymoduleLogic.getIns().changerSelectedUrl(position + 1);
                    currentSelectedNum = position + 1;
                    popupWindow.dismiss();
                }
            }
        });
    }

    /** 多码率选择 */
    private void showPopupWindow(View view) {
        // Hides the bars, marks the slot whose label matches the rate text and shows the four
        // slots in a list.
        if (rlBottomBar.getVisibility() == View.VISIBLE) {
            rlTopBar.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            imgLockScreen.setVisibility(View.GONE);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popuwindow_list_ly, null);
        ListView playList = (ListView) contentView.findViewById(R.id.play_more_sourse);
        for (BaiduBean entity : entities) {
            if (entity.getCodeRate().equals(tvVideoRate.getText().toString())) {
                entity.setCurrent(true);
            } else {
                entity.setCurrent(false);
            }
        }
        mVideoResourceAdapter = new CodeRateAdapter(mContext, entities);
        playList.setAdapter(mVideoResourceAdapter);
        int windowWidth = DisplayUtils.dip2px(mContext, 150);
        popupWindow = new PopupWindow(contentView, windowWidth, this.getHeight(), true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Outside fullscreen the centred window moves up by half the difference between screen and
        // view height: a 600 high view on a 1920 high screen gives y = 300 - 960 = -660.
        int screenHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        int screenWith = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        // 播放器view的高度
        int windoHeight = getHeight();
        if (isFullscreen) {
            popupWindow.showAtLocation(view, Gravity.CENTER, screenWith / 2 - windowWidth / 2, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.CENTER, screenWith / 2 - windowWidth / 2, windoHeight / 2 - screenHeight / 2);
        }
        playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //url不为空，并且不与当前url相同
                if (entities.get(position).getUrl() != null && !entities.get(position).getUrl().equals(getUrl())) {
                    // Only a filled slot with a different url switches. A loaded stream is stopped
                    // as a source switch with its position kept in mLastPos, so initVideo seeks
                    // back there after the new url starts.
                    previousRatePosition = position;
                    if (playerStatus != PlayerStatus.PLAYER_IDLE &&
                        playerStatus != PlayerStatus.PLAYER_COMPLETED) {
                        isChangedPlayUrl = true;
                        imgLoadingVideo.setVisibility(View.VISIBLE);
                        mLastPos = bVideoView.getCurrentPosition();
                        bVideoView.stopPlayback();
                    }
                    sourceUrl = entities.get(position).getUrl();
                    // Identifiers are copied only for encrypted sources, where the token request
                    // reads them.
                    if (isPlayEncryptVideo) {
                        sourceVideoId = entities.get(position).getVideoId();
                        sourceVideoTitle = entities.get(position).getVideoTitle();
                        sourceKngId = entities.get(position).getKngId();
                    }
                    if (rlReplayView.getVisibility() == View.VISIBLE) {
                        rlReplayView.setVisibility(View.GONE);
                    }
                    if (imgLoadingVideo.getVisibility() != View.VISIBLE) {
                        imgLoadingVideo.setVisibility(View.VISIBLE);
                    }

                    tvVideoRate.setText(entities.get(position).getCodeRate());
                    // 开始执行事件

                    if (eventHandler.hasMessages(EVENT_PLAY)) {
                        eventHandler.removeMessages(EVENT_PLAY);
                    }
                    eventHandler.sendEmptyMessage(EVENT_PLAY);

                    // isPause is cleared so the new source is not treated as paused.
                    isPause = false;
                    popupWindow.dismiss();
                }
            }
        });
    }
    /**
     * @param mListView
     * @return ListView所有子项与分隔符的总高度
     */
    public int getTotalHeightofListView(ListView mListView) {
        // Adds each row's unbounded measured height plus the dividers between rows and writes it
        // to the list's layout height. Example: 4 rows of 100 px and a 2 px divider give 400 + 2 *
        // 3 = 406. The adapter must be a CodeRateAdapter.
        CodeRateAdapter mAdapter = (CodeRateAdapter) mListView.getAdapter();
        if (mAdapter == null) {
            return 0;
        }
        // 获取mListView的高度
        int totalHeight = 0;
        for (int position = 0; position < mAdapter.getCount(); position++) {
            View mView = mAdapter.getView(position, null, mListView);
            mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }

        // mListView.getDividerHeight()获取子项间分隔符占用的高度
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * (mAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
        mListView.requestLayout();
        return params.height;
    }

    /**
     * 触屏事件
     */
    private void onTouchScreen() {
        // Single tap: when locked only the lock icon toggles in fullscreen; unlocked fullscreen
        // toggles both bars and the lock icon together, and the embedded layout toggles only the
        // bottom bar. The hide countdown restarts either way.
        if (isScreenLock) {
            if (isFullscreen) {
                if (imgLockScreen.getVisibility() == View.VISIBLE) {
                    imgLockScreen.setVisibility(View.GONE);
                } else {
                    imgLockScreen.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (isFullscreen) {
                if (rlBottomBar.getVisibility() == View.GONE) {
                    rlTopBar.setVisibility(View.VISIBLE);
                    imgLockScreen.setVisibility(View.VISIBLE);
                    rlBottomBar.setVisibility(View.VISIBLE);
                } else {
                    rlTopBar.setVisibility(View.GONE);
                    imgLockScreen.setVisibility(View.GONE);
                    rlBottomBar.setVisibility(View.GONE);
                }
            } else {
                if (rlBottomBar.getVisibility() == View.GONE) {
                    rlBottomBar.setVisibility(View.VISIBLE);
                } else {
                    rlBottomBar.setVisibility(View.GONE);
                }
            }
        }
        startBottomBarInvisibleTimer();
    }

    /**
     * With false it lays out controls for the current fullscreen state, doing nothing while
     * locked; with true it toggles the lock, stores it in PlaymoduleLogic and swaps the icon.
     */
    private void refreshMenuBar(boolean isTouchtLock) {
        if (!isTouchtLock) {
            if (!isScreenLock) {
                if (isFullscreen) {
                    imgBack.setVisibility(View.INVISIBLE);
                    imgBack.setClickable(false);
                    imgFullScreen.setVisibility(View.GONE);
                    imgFullScreen.setEnabled(false);
                    rlFullScreen.setVisibility(View.GONE);
                    rlFullScreen.setEnabled(false);
                    // Top bar and lock icon appear only if the bottom bar is currently shown,
                    // keeping the bars in step.
                    if (rlBottomBar.getVisibility() == View.VISIBLE) {
                        rlTopBar.setVisibility(View.VISIBLE);
                        tvVideoTitle.setMaxEms(20);
                        // 横屏才显示锁屏控件
                        imgLockScreen.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.INVISIBLE);
                        imgBack.setClickable(false);
                        startBottomBarInvisibleTimer();
                    }
                } else {
                    if (rlTopBar.getVisibility() == View.VISIBLE) {
                        rlTopBar.setVisibility(View.GONE);
                    }
                    imgBack.setVisibility(View.VISIBLE);
                    imgBack.setClickable(true);
                    // 横屏才显示锁屏控件
                    imgLockScreen.setVisibility(View.GONE);
                    imgFullScreen.setImageResource(R.drawable.iv_full_screen_ly);
                    imgFullScreen.setVisibility(View.VISIBLE);
                    imgFullScreen.setEnabled(true);
                    rlFullScreen.setVisibility(View.VISIBLE);
                    rlFullScreen.setEnabled(true);
                }
            }
        } else {
            // Unlocking shows both bars again in fullscreen; locking hides them.
            if (isScreenLock) {
                isScreenLock = isScreenLock ? false : true;
                PlaymoduleLogic.getIns().setIsLock(isScreenLock);
                imgLockScreen.setImageResource(R.drawable.lock_ly);
                if (isFullscreen) {
                    rlTopBar.setVisibility(View.VISIBLE);
                    rlBottomBar.setVisibility(View.VISIBLE);
                    imgBack.setVisibility(View.INVISIBLE);
                    imgBack.setClickable(false);
                    startBottomBarInvisibleTimer();
                }
            } else {
                isScreenLock = isScreenLock ? false : true;
                PlaymoduleLogic.getIns().setIsLock(isScreenLock);
                imgLockScreen.setImageResource(R.drawable.locked_ly);
                if (isFullscreen) {
                    rlTopBar.setVisibility(View.GONE);
                    rlBottomBar.setVisibility(View.GONE);
                    startBottomBarInvisibleTimer();
                }
            }
        }
    }

    /**
     * distanceX大于0　后退，小于0快进
     *
     */
    private void onVideoSpeed(float distanceX) {
        // distanceX is the drag as a share of the view width, positive when the finger moves left.
        // The target is the current position minus half the duration times that share, clamped to
        // 0 and the duration. Example: position 100, duration 600, share 0.1 gives 100 - 300 * 0.1
        // = 70.
        videoCurrentLength = bVideoView.getCurrentPosition();
        videoTotalLength = bVideoView.getDuration();
        if (distanceX > 0) {
            resumeMP3Animation();
            imgDragDirection.setVisibility(View.VISIBLE);
            rlSeekProgressSpeed.setVisibility(View.VISIBLE);
            tvDragSpeed.setVisibility(View.VISIBLE);
            rlBrightnessVolume.setVisibility(View.GONE);
            if (videoCurrentLength < 0) {
                videoCurrentLength = 0;
            } else {
                videoCurrentLength = (long) (videoCurrentLength - videoTotalLength / 2 * distanceX);
            }
            if (videoCurrentLength < 0) {
                videoCurrentLength = 0;
            }
            updateTextViewOnwindow(tvDragSpeed, (int) videoCurrentLength, (int) videoTotalLength);
        } else if (distanceX < 0) {
            resumeMP3Animation();
            imgDragDirection.setVisibility(View.VISIBLE);
            rlSeekProgressSpeed.setVisibility(View.VISIBLE);
            tvDragSpeed.setVisibility(View.VISIBLE);
            rlBrightnessVolume.setVisibility(View.GONE);
            if (videoCurrentLength > bVideoView.getDuration()) {
                videoCurrentLength = bVideoView.getDuration();
            } else {
                videoCurrentLength = (long) (videoCurrentLength - videoTotalLength / 2 * distanceX);
                if (videoCurrentLength < 0) {
                    videoCurrentLength = 0;
                }
            }
            if (videoCurrentLength > videoTotalLength) {
                videoCurrentLength = videoTotalLength;
            }
            updateTextViewOnwindow(tvDragSpeed, (int) videoCurrentLength, (int) videoTotalLength);
        }

        // A larger share than the last call means the drag moved further left, shown with the
        // rewind icon; otherwise the fast-forward icon.
        if (distanceX > lastMoveValue) {
            direction = SMB_LEFT;
        } else {
            direction = SMB_RIGHT;
        }
        lastMoveValue = distanceX;
        if (direction == SMB_LEFT) {
            imgDragDirection.setImageResource(R.drawable.retreat_video_ly);
        } else {
            imgDragDirection.setImageResource(R.drawable.speed_video_ly);
        }
    }

    /**
     * Counts volume scroll events; only every fourth one changes the volume.
     */
    private int volumeScrollEvents = 0;

    /** 设置音量*/
    private void setVoiceNum(float top) {
        // Reads the music volume and moves it one step when the count is a multiple of 4, in the
        // sign of top (positive when dragging up), then clamps to 0 and mMaxVolume. The bar width
        // is that share of 100 dp: volume 6 of 15 gives 40 dp.
        volumeScrollEvents++;
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0) {
            mVolume = 0;
        }
        if (top < 0f && volumeScrollEvents % 4 == 0) {
            mVolume--;
        } else if (top > 0f && volumeScrollEvents % 4 == 0) {
            mVolume++;
        }
        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        imgBrightnessVolume.setImageResource(R.drawable.video_voice_bg_ly);
        rlBrightnessVolume.setVisibility(View.VISIBLE);
        imgDragDirection.setVisibility(View.GONE);
        rlSeekProgressSpeed.setVisibility(View.GONE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        ViewGroup.LayoutParams lp = imgBrightnessVolumeProgress.getLayoutParams();
        lp.width = DisplayUtils.dip2px(mContext, 100) * mVolume / mMaxVolume;
        imgBrightnessVolumeProgress.setLayoutParams(lp);
    }

    /**
     * 得到当前界面的亮度值
     * 0--255
     */
    private int getScreenBrightness(Activity activity) {
        // Falls back to 0 when the system setting cannot be read.
        int result = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            result = android.provider.Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            CourseLogUtil.e(TAG, "getScreenBrightness-e: ", e);
        }
        return result;
    }

    /**
     * 亮度设置
     */
    private void onBrightnessSlide(float percent) {
        // Starts from the window override if one is set; otherwise converts the system setting
        // into the 0 to 1 range, where the factor maps 255 to about 1.0, and writes it back. The
        // slide adds twice the share, clamped to 0.01 and 1.0: 0.5 plus 0.1 gives 0.7.
        WindowManager.LayoutParams lpa = ((Activity) mContext).getWindow().getAttributes();
        if (lpa.screenBrightness > WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            mBrightness = lpa.screenBrightness;
        } else {
            int currentBrightness = getScreenBrightness((Activity) mContext);
            mBrightness = currentBrightness * 0.003921569F;
            lpa.screenBrightness = mBrightness;
            saveScreenBrightness((int) (lpa.screenBrightness * 255));
        }
        imgBrightnessVolume.setImageResource(R.drawable.video_brightness_bg_ly);
        rlBrightnessVolume.setVisibility(View.VISIBLE);
        imgDragDirection.setVisibility(View.GONE);
        rlSeekProgressSpeed.setVisibility(View.GONE);
        lpa.screenBrightness = mBrightness + percent * 2.000f;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        ((Activity) mContext).getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = imgBrightnessVolumeProgress.getLayoutParams();
        lp.width = (int) (DisplayUtils.dip2px(mContext, 100) * lpa.screenBrightness);
        imgBrightnessVolumeProgress.setLayoutParams(lp);
    }

    /**
     * 保存亮度
     */
    private void saveScreenBrightness(int value) {
        // Writes the system brightness setting; any exception is logged and ignored.
        try {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception e) {
            CourseLogUtil.e(TAG, "saveScreenBrightness-e: ", e);
        }
    }

    /**
     * Pixel distance a move must exceed on an axis before actionMove classifies it.
     */
    private int threshold = 20;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches only bring back the lock icon in fullscreen and never reach the
        // gesture detector. Otherwise the detector sees each event before the raw action handlers.
        // The event is always consumed.
        float x = event.getX();
        float y = event.getY();

        // 加锁时禁止滑动事件
        if (isScreenLock) {
            if (isFullscreen) {
                imgLockScreen.setVisibility(View.VISIBLE);
                startBottomBarInvisibleTimer();
            }
        } else {
            int action;
            mGestureDetector.onTouchEvent(event);
            action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    actionDown(x, y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    actionPointerDown(action, event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    actionPointerUp(action, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(actionMove(x,y)){
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    actionUp();
                    break;
                default:
                    // Other actions, such as cancel, can still seek through actionDefault unless
                    // playback has completed.
                    if (!isCompleted) {
                        actionDefault();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Seeks by the last horizontal offset when it exceeds 30 px either way and the move was not
     * mostly vertical.
     */
    private void actionDefault() {
        if (!isAdjustAudio) {
            if (deltaX > 30) {
                forward(absDeltaX, false);
            } else if ((deltaX + 30) < 0) {
                backward(absDeltaX, false);
            }
        }
    }
    private void actionPointerDown(int action, MotionEvent event) {
        // 多点触控时不再是单点操作
        isSinglePoint = false;
    }
    private void actionPointerUp(int action, MotionEvent event) {
        // 第二个触点松开后恢复单点操作
        int mPointerIndexUp = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (mPointerIndexUp == 1) {
            isSinglePoint = true;
        }
    }
    private void actionDown(float x, float y) {
        mLastMotionX = x;
        mLastMotionY = y;
    }

    /**
     * Classifies the move against the threshold and advances the reference point. Example: dx 25
     * and dy 10 is horizontal; dx 25 and dy 40 is vertical. Moves within the threshold on both
     * axes return true and keep the old reference point, so small moves add up.
     */
    private boolean actionMove(float x, float y) {
        deltaX = x - mLastMotionX;
        deltaY = y - mLastMotionY;
        absDeltaX = Math.abs(deltaX);
        absDeltaY = Math.abs(deltaY);
        isAdjustAudio = false;
        if (absDeltaX > threshold && absDeltaY > threshold) {
            if (absDeltaX < absDeltaY) {
                isAdjustAudio = true;
            } else {
                isAdjustAudio = false;
            }
        } else if (absDeltaX < threshold && absDeltaY > threshold) {
            isAdjustAudio = true;
        } else if (absDeltaX > threshold && absDeltaY < threshold) {
            isAdjustAudio = false;
        } else {
            return true;
        }
        mLastMotionX = x;
        mLastMotionY = y;
        return false;
    }
    /**
     * Ends a gesture: a horizontal drag seeks to its computed target and resumes if needed,
     * overlays are hidden and all gesture state is reset for the next down event.
     */
    private void actionUp() {
        // 如果ACTION_UP后，我们就清除所有数据，为下次ACTION_DOWN做准备
        isSinglePoint = true;
        if (isMoveSeekBar) {
            bVideoView.seekTo((int) videoCurrentLength);
            isMoveSeekBar = isMoveSeekBar ? false : true;
            if (!bVideoView.isPlaying()) {
                bVideoView.resume();
            }
        }
        if (tvDragSpeed.getVisibility() == View.VISIBLE) {
            tvDragSpeed.setVisibility(View.GONE);
        }

        if (rlBrightnessVolume.getVisibility() == View.VISIBLE) {
            rlBrightnessVolume.setVisibility(View.GONE);
        }
        mLastMotionX = 0;
        mLastMotionY = 0;
        isVideo = false;
        isVoice = false;
        isBright = false;
        OldMoveX = 0;
        OldMoveY = 0;
        imgDragDirection.setVisibility(View.GONE);
        rlSeekProgressSpeed.setVisibility(View.GONE);
    }

    /**
     * 倒退
     *
     * @param delataX the delata x
     */
    private void backward(float delataX, boolean touch) {
        // Jumps back by the drag's share of half the duration: 200 px on a 1000 px wide view with
        // duration 600 seeks 60 back. touch true only shows the overlay without seeking.
        imgDragDirection.setVisibility(View.VISIBLE);
        rlSeekProgressSpeed.setVisibility(View.VISIBLE);
        rlBrightnessVolume.setVisibility(View.GONE);
        imgDragDirection.setImageResource(R.drawable.retreat_video_ly);
        int current = bVideoView.getCurrentPosition();
        int backwardTime = (int) ((delataX / width) * (bVideoView.getDuration()) / 2);
        int currentTime = current - backwardTime;
        if (!touch) {
            bVideoView.seekTo(currentTime);
        }
        resumeMP3Animation();
    }

    /**
     * 前进
     *
     * @param delataX the delata x
     */
    private void forward(float delataX, boolean touch) {
        // Same as backward in the other direction; here the division is done in double.
        imgDragDirection.setVisibility(View.VISIBLE);
        rlSeekProgressSpeed.setVisibility(View.VISIBLE);
        rlBrightnessVolume.setVisibility(View.GONE);
        imgDragDirection.setImageResource(R.drawable.speed_video_ly);
        int current = bVideoView.getCurrentPosition();
        int forwardTime = (int) (((double) delataX / width) * (bVideoView.getDuration()) / 2.0);
        int currentTime = current + forwardTime;
        if (!touch) {
            bVideoView.seekTo(currentTime);
        }
        resumeMP3Animation();
    }

    /**
     * 刷新ui 显示的元素
     */
    private void refreshScreenImage() {
        // Applies the embedded or fullscreen control set according to isFullscreen, including the
        // title width and whether the top bar's back area is enabled.
        if (!isFullscreen) {
            imgBack.setVisibility(View.VISIBLE);
            imgBack.setClickable(true);
            tvVideoTitle.setMaxEms(10);
            imgFullScreen.setVisibility(View.VISIBLE);
            imgFullScreen.setEnabled(true);
            rlFullScreen.setVisibility(View.VISIBLE);
            rlFullScreen.setEnabled(true);
            rlTopBar.setVisibility(View.GONE);
            llTopBarBack.setEnabled(false);
        } else {
            tvCurrentTime.setVisibility(View.VISIBLE);
            seekBarProgress.setVisibility(View.VISIBLE);
            tvVideoTotalDuration.setVisibility(View.VISIBLE);
            imgFullScreen.setVisibility(View.GONE);
            imgFullScreen.setEnabled(false);
            rlFullScreen.setVisibility(View.GONE);
            rlFullScreen.setEnabled(false);
            rlTopBar.setVisibility(View.VISIBLE);
            llTopBarBack.setEnabled(true);
            imgBack.setVisibility(View.INVISIBLE);
            imgBack.setClickable(false);
            tvVideoTitle.setMaxEms(20);
        }
    }

    /**
     * Starts orientation sensing against the host activity.
     */
    public void onStartChangeOrientation() {
        instanceSSU.start((Activity) mContext);
    }

    public void onStopChangeOrientation(){
        instanceSSU.stop();
    }

    /**
     * 监测横竖屏状态
     */
    public void onViewConfigChanged(Configuration newConfig) {
        // A change this view requested only clears isHandle. Any other change sets isFullscreen
        // from the new orientation, informs PlaymoduleLogic, dismisses an open pop-up and rebuilds
        // the bars.
        if (isHandle) {
            isHandle = isHandle ? false : true;
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullscreen = false;
                PlaymoduleLogic.getIns().changeOrientation(Configuration.ORIENTATION_PORTRAIT);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } else {
                isFullscreen = true;
                PlaymoduleLogic.getIns().changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
            refreshMenuBar(false);
        }
    }

    /**
     * 切换地址
     *
     * @param title         视频标题
     * @param url           切换地址
     * @param isDownLoad    是否可下载
     */
    public void changeUrl(String title, String url, boolean isDownLoad, int itemNum, boolean isRateVisibility) {
        // Wraps the title and url without an id, so the encrypted flag keeps its earlier value.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoTitle(title);
        videoInfo.setVideoUrl(url);
        changeUrl(videoInfo, isDownLoad, itemNum, isRateVisibility);
    }

    /**
     * 切换地址
     *
     * @param videoInfo     当前需要播放的地址信息
     * @param isDownLoad    是否可下载
     * @param itemNum       播放选集数，从1开始
     * @param isRateVisibility 是否显示码率描述和切换(本地视频默认显示本地字样)
     */
    public void changeUrl(VideoInfo videoInfo, boolean isDownLoad, int itemNum, boolean isRateVisibility) {
        // Title and url are both required; otherwise nothing changes. The item becomes the only
        // rate-list entry, so initRatesList puts it in its tag's slot or in slot 1.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVideoTitle()) || TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            return;
        }
        this.isRateVisibility = isRateVisibility;
        // A video id switches to token playback; a missing id leaves the flag as it was.
        if (!TextUtils.isEmpty(videoInfo.getVideoId())) {
            isPlayEncryptVideo = true;
        }
        sourceUrl = videoInfo.getVideoUrl();
        sourceVideoTitle = videoInfo.getVideoTitle();
        sourceVideoId = videoInfo.getVideoId();
        sourceKngId = videoInfo.getKngId();
        List<VideoInfo> videoInfoList = new ArrayList<>();
        videoInfoList.add(videoInfo);
        initRatesList(videoInfoList);
        changeUrl(isDownLoad, itemNum);
    }

    private void changeUrl(boolean isDownLoad, int itemNum) {
        // A completed player is reset with a fresh event thread before the new source is queued.
        if (playerStatus == PlayerStatus.PLAYER_COMPLETED) {
            initPlayer();
        }
        if (rlReplayView.getVisibility() == VISIBLE) {
            rlReplayView.setVisibility(GONE);
            tvReplay.setEnabled(false);
        }
        // 如果多个视频，显示选集
        confirmSelectedNum();
        PlaymoduleLogic.getIns().returnSelectedNum(itemNum);
        currentSelectedNum = itemNum;
        tvVideoTitle.setText(sourceVideoTitle);
        imgLoadingVideo.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(logoUrl)) {
            imageLoadUtil.LoadImg(imgLoadingVideo, logoUrl);
        }

        // 处理码率——当前地址为mp4时，码率描述重置为隐藏
        if (rlVideoRate.getVisibility() == View.GONE && isRateVisibility) {
            rlVideoRate.setVisibility(View.VISIBLE);
        }
        if (sourceUrl.endsWith("mp4")) {
            tvVideoRate.setEnabled(false);
            rlVideoRate.setVisibility(View.GONE);
            rlVideoRate.setEnabled(false);
        }
        // mp3格式播放
        if (sourceUrl.endsWith(".mp3")) {
            initMp3View();
        } else {
            rlAudio.setVisibility(GONE);
        }
        if (PlaymoduleLogic.getIns().getAppType() == 0) {
            //hidden bottom_fullscreen_button
            imgFullScreen.setVisibility(View.GONE);
            imgFullScreen.setEnabled(false);
            rlFullScreen.setVisibility(View.GONE);
            rlFullScreen.setEnabled(false);
            //info_loading icon
            imgLoadingVideo.setImageResource(R.drawable.icon_golden_team_loading);
        }
        if (isFullscreen) {
            tvCurrentTime.setVisibility(View.VISIBLE);
            seekBarProgress.setVisibility(View.VISIBLE);
            tvVideoTotalDuration.setVisibility(View.VISIBLE);
        }
        if (!isDownLoad) {
            imgDownloadVideo.setVisibility(View.GONE);
            imgDownloadVideo.setEnabled(false);
            rlDownloadVideo.setVisibility(View.GONE);
            rlDownloadVideo.setEnabled(false);
        }
        if (rlBottomBar.getVisibility() == VISIBLE) {
            startBottomBarInvisibleTimer();
        }
        // A loaded stream is stopped and marked as a source switch, so a reported completion goes
        // to IDLE rather than the replay screen; the queued EVENT_PLAY waits on syncPlaying for
        // IDLE or COMPLETED.
        if ((playerStatus != PlayerStatus.PLAYER_IDLE) &&
            (playerStatus != PlayerStatus.PLAYER_COMPLETED)) {
            isChangedPlayUrl = true;
            bVideoView.stopPlayback();
        }
        if (eventHandler.hasMessages(EVENT_PLAY)) {
            eventHandler.removeMessages(EVENT_PLAY);
        }
        eventHandler.sendEmptyMessage(EVENT_PLAY);
    }

    public void changerWindowOrientation(int st) {
        PlaymoduleLogic.getIns().changeOrientation(st);
    }

    /** 网络变化提示, 移动网络时暂停并弹出流量提示 */
    public void networkListener(int state) {
        switch (state) {
            // Only MOBILE_NET is handled, and other states are ignored. Stopping leaves playback
            // paused.
            case MOBILE_NET:
                pauseMP3Animation();
                pausePlay();
                final Activity instance = (Activity) mContext;
                // The confirm button resumes playback; no cancel action is given, so declining
                // leaves it paused.
                DialogUtils.showFlowPromptDialog(instance, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeMP3Animation();
                        resumePlay();
                    }
                }, null);
                break;
        }
    }
    // 底部状态栏自动隐藏
    private void startBottomBarInvisibleTimer() {
        // Resets the countdown to 5000 ms and replaces any timer with one ticking every 1000 ms
        // from now. Ticks at 0, 1, 2, 3 and 4 s bring it to 0, so the bars hide about 4 seconds
        // after the call.
        initTimerStatus();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0, timerTimeUnit);
    }

    /**
     * Cancels without resetting timerTotalTime; the next start resets it.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initTimerStatus() {
        timerTotalTime = 5000;
    }

    /**
     * Runs on the Timer's thread, so hiding is posted to mUIhandler as CONTROL_HIDDEN.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timerTotalTime = timerTotalTime - timerTimeUnit;
            if (timerTotalTime == 0) {
                cancel();
                initTimerStatus();
                mUIhandler.sendEmptyMessage(CONTROL_HIDDEN);
            }
        }
    }



    private GestureDetector mGestureDetector;
    /**
     * Read in initView; setVoiceNum divides by it.
     */
    private int mMaxVolume;

    /**
     * 播放状态改变
     */
    private void changeStatus(final PlayerStatus status) {
        // The field changes at once on the calling thread; the seek-bar update runs later on the
        // UI thread and reads playerStatus then, so it reflects the latest status rather than the
        // argument. The bar is disabled while preparing or idle.
        playerStatus = status;
        mUIhandler.post(new Runnable() {
            public void run() {
                if ((playerStatus == PlayerStatus.PLAYER_PREPARING) || (playerStatus == PlayerStatus.PLAYER_IDLE)) {
                    seekBarProgress.setEnabled(false);
                } else {
                    seekBarProgress.setEnabled(true);
                }
            }
        });
    }



    /**
     * 播放handler
     */
    public class EventHandler extends Handler {
        /**
         * Bound to handlerThread's looper by initThreadAndHandler.
         */
        public EventHandler(Looper looper) {
            super(looper);
        }
        /**
         * Runs on the background looper. EVENT_PLAY first waits on syncPlaying until the status is
         * IDLE or COMPLETED, woken by onCompletion or afterError, then drops the request if the
         * view is paused, and either fetches a token or sets the path and starts.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EVENT_PLAY) {
                synchronized (syncPlaying) {
                    while ((playerStatus != PlayerStatus.PLAYER_IDLE)
                        && (playerStatus != PlayerStatus.PLAYER_COMPLETED)) {
                        try {
                            syncPlaying.wait();
                        } catch (InterruptedException e) {
                            CourseLogUtil.e(TAG, "EventHandler-e: ", e);
                        }
                    }

                }
                if (isViewPaused) { //如果停止播放
                    return;
                }

                if (isPlayEncryptVideo) {
                    getVideoToken(sourceKngId, sourceUrl, sourceVideoId);
                } else {
                    // An empty url keeps the player's previous path, and initVideo still starts
                    // it.
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        bVideoView.setVideoPath(sourceUrl);
                    }
                    initVideo();
                }
            } else if (msg.what == EVENT_PLAY_WITH_TOKEN) {
                // The token message is also dropped while the view is paused.
                String token = (String) msg.obj;
                if (isViewPaused) { //如果停止播放
                    return;
                }
                if (!TextUtils.isEmpty(sourceUrl)) {
                    bVideoView.setVideoPath(sourceUrl, token);
                }
                initVideo();
            }
        }
    }



    /**
     * 给代码添加自定义的view....
     *
     * @param view
     */
    public void addBottomCustomView(View view) {
        // Null is ignored; each call adds another child and shows the container.
        if (view != null) {
            rlBottomContainerView.setVisibility(View.VISIBLE);
            rlBottomContainerView.addView(view);
        }
    }

    /**
     * Receives events from mGestureDetector, which onTouchEvent feeds only while the screen is
     * unlocked.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onTouchScreen();
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap switches between pausePlay and resumePlay depending on whether the player
            // is playing.
            if (bVideoView.isPlaying()) {
                pauseMP3Animation();
                pausePlay();
            } else {
                resumeMP3Animation();
                resumePlay();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the gesture's down event, so offsets are measured from the start or from the
            // OldMove anchor. The first scroll after actionUp anchors to the down point: the
            // raw-bits test matches only the positive zero set there.
            downX = e1.getX();
            downY = e1.getY();
            moveX = e2.getX();
            moveY = e2.getY();
            width = getWidth();
            height = getHeight();
            if (Float.floatToRawIntBits(OldMoveX) == 0) {
                OldMoveX = downX;
                OldMoveY = downY;
            }
            // Mostly horizontal single-finger drags seek; vertical drags on the right half set
            // volume and on the left half brightness; the flags keep one mode per gesture.
            if (Math.abs(moveY - downY) < Math.abs(moveX - downX) &&
                !isVoice && !isBright && isSinglePoint) {
                if (!isCompleted) {
                    // The horizontal share is measured from the down point, since OldMoveX is not
                    // moved in this branch.
                    onVideoSpeed((OldMoveX - moveX) / width);
                    isVideo = true;
                    isMoveSeekBar = true;
                }
            } else if (downX > width / 2 && !isVideo && !isBright && isSinglePoint) {
                setVoiceNum((OldMoveY - moveY) / height);
                // Moving the anchor makes each volume or brightness step use only the distance
                // since the last event.
                OldMoveY = moveY;
                isVoice = true;
            } else if (downX < width / 2 && !isVideo && !isVoice && isSinglePoint) {
                onBrightnessSlide((OldMoveY - moveY) / height);
                OldMoveY = moveY;
                isBright = true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

}
