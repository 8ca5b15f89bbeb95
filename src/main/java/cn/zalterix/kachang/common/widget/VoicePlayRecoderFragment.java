/*
 * A record-and-playback widget that records a clip of up to 60 seconds through PressToSpeakUtils
 * and plays back either the local recording or a remote URL through PlayerService. On submit it
 * hands the recorded file to a VoiceinfoCallBack. Clicks start and stop recording and playback,
 * and the recorder and player callbacks report progress and completion, resetting the buttons, tip
 * text and duration label. State shared between a click and a later callback or initValue lives in
 * voiceLocalPath, voiceNetPath, voiceTime and the flags isClick_pause and isClick_submit. The host
 * must forward onPause and onDestroy, and must build the view with an Activity context because
 * initView casts it.
 */
package cn.zalterix.kachang.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.view.LoadingCoffeDialog;

import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;
import com.zalterix.sdk.xuanke.service.PlayerService;
import com.zalterix.sdk.xuanke.utils.PressToSpeakUtils;
import com.zalterix.sdk.xuanke.voicebroadcast.AudioRecorderCallBack;

import java.io.File;

public class VoicePlayRecoderFragment extends FrameLayout implements View.OnClickListener {
    private PressToSpeakUtils pressToSpeakUtils;
    private PlayerService playerService = null;

    private TextView tv_voice_duration;
    private LinearLayout linear_voice_record_again;
    private LinearLayout linear_voice_listening;
    private TextView tv_voice_listening;
    private ImageView im_voice_record;
    private ImageView im_voice_record_anim;
    private LinearLayout linear_voice_submit;
    private TextView tv_voice_tips;

    private String voiceNetPath;    //播放网络地址
    private long voiceTime;     //录音时间
    private String voiceLocalPath;  //录音地址

    /**
     * Shown and dismissed through the handler while stopRecord waits on a background thread.
     */
    public LoadingCoffeDialog loadingDialog;         //loading

    /**
     * Default prompt, restored whenever recording or playback ends or the clip is cleared.
     */
    private String tips_records = "点击开始录音,最多可录制60秒";

    public VoicePlayRecoderFragment(Context context) {
        this(context, null);
    }

    /**
     * Stores a remote clip and its length, then reruns initValue. With a non-null URL the submit
     * button ends up selected unless isClick_pause is pending. With a null URL and no local
     * recording, the widget resets to its empty state.
     */
    public void setVoiceNetPath(String voiceUrl, long duration) {
        this.voiceNetPath=voiceUrl;
        this.voiceTime=duration;
        initValue();
    }

    public VoicePlayRecoderFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = initView(inflater);
        addView(view);
    }

    /**
     * Binds every view before initValue runs, because initValue writes to them. The cast below
     * throws ClassCastException when the context is not an Activity.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_common_voiceplay_record, null, false);
        tv_voice_duration =(TextView)view.findViewById(R.id.tv_voice_duration);
        linear_voice_record_again=(LinearLayout)view.findViewById(R.id.linear_voice_record_again);
        linear_voice_listening =(LinearLayout)view.findViewById(R.id.linear_voice_listening) ;
        tv_voice_listening=(TextView)view.findViewById(R.id.tv_voice_listening);
        im_voice_record =(ImageView) view.findViewById(R.id.im_voice_record);
        im_voice_record_anim =(ImageView) view.findViewById(R.id.im_voice_record_anim);
        linear_voice_submit =(LinearLayout)view.findViewById(R.id.linear_voice_submit);
        tv_voice_tips =(TextView)view.findViewById(R.id.tv_voice_tips);

        linear_voice_record_again.setOnClickListener(this);
        linear_voice_listening.setOnClickListener(this);
        im_voice_record.setOnClickListener(this);
        linear_voice_submit.setOnClickListener(this);

        pressToSpeakUtils=new PressToSpeakUtils((Activity) getContext());
        pressToSpeakUtils.setRecorderCallBack(audioRecorderCallBack);

        playerService = new PlayerService();
        playerService.setFinishCallBack(finishCallBack);

        loadingDialog = new LoadingCoffeDialog(getContext());
        loadingDialog.setCanceledOnTouchOutside(false);

        initValue();
        return view;
    }

    /***
     * 播放录音  结束回调
     */
    private PlayerService.FinishCallBack finishCallBack=new PlayerService.FinishCallBack() {
        // Playback ended, so the listen button goes back to its idle state and the label shows the
        // full clip length again instead of the elapsed time.
        @Override
        public void finishCallBack(float duration) {
            linear_voice_listening.setSelected(false);
            tv_voice_listening.setText("试听");

            tv_voice_duration.setText(getSecondFormat(voiceTime));
        }

        @Override
        public void cancel() {

        }

        // Elapsed playback time counts up in the label, for example 75.4 becomes 01:15.
        @Override
        public void updatePlayVoiceLevel(int level, float mTime) {
            tv_voice_duration.setText(getSecondFormat(mTime));
        }
    };


    /***
     * 录音回调
     */
    private AudioRecorderCallBack audioRecorderCallBack = new AudioRecorderCallBack() {
        // Only clips longer than 1 second and shorter than 80 seconds are kept. The length is
        // truncated and then capped at 60, so 62.7 becomes 62 and then 60, while the label shows
        // the uncapped value. A clip of exactly 1 second, or of 80 seconds or more, matches
        // neither branch and leaves the UI untouched.
        @Override
        public void onFinished(int length, float seconds, String mPath) {
            if (seconds < 80 && seconds >1) {
                voiceLocalPath = mPath;
                voiceTime = (int) seconds;
                if (voiceTime > 60) {
                    voiceTime = 60;
                }

                linear_voice_record_again.setVisibility(VISIBLE);
                linear_voice_listening.setVisibility(View.VISIBLE);
                im_voice_record_anim.setVisibility(View.GONE);
                im_voice_record.setImageResource(R.drawable.kc_common_voice_record);

                linear_voice_listening.setSelected(false);
                tv_voice_listening.setText("试听");
                tv_voice_tips.setText(tips_records);

                tv_voice_duration.setText(getSecondFormat(seconds));

                // Submit was tapped while recording was still running, and the file now exists, so
                // that submit is completed here.
                if (isClick_submit == true) {
                    File localFile = new File(voiceLocalPath);
                    if (localFile.exists() && voiceinfoCallBack != null)
                        voiceinfoCallBack.voice_infoCallback(voiceTime, voiceLocalPath, localFile);

                    // Cleared so that later recordings are not delivered automatically.
                    isClick_submit = false;
                }

            } else if (seconds < 1) {
                // A clip that is too short is discarded. Any earlier path and length stay as they
                // were, and only the controls and tip are reset.
                linear_voice_record_again.setVisibility(VISIBLE);
                linear_voice_listening.setVisibility(View.VISIBLE);
                im_voice_record_anim.setVisibility(View.GONE);
                im_voice_record.setImageResource(R.drawable.kc_common_voice_record);

                linear_voice_listening.setSelected(false);
                tv_voice_listening.setText("试听");
                tv_voice_tips.setText(tips_records);

                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void updateVoiceLevel(int level, float mTime) {
            // Picks an animation frame by drawable name. getIdentifier returns 0 when no drawable
            // of that name exists.
            int imgId = getResources().getIdentifier("anim_xuanke_record_" + level, "drawable", getContext().getPackageName());
            im_voice_record_anim.setImageResource(imgId);

            tv_voice_duration.setText(getSecondFormat(mTime));

            // Stops recording at the 60-second limit. It also sets isClick_pause, which the next
            // initValue reads to leave submit unselected.
            if (mTime >= 60 ) {
                isClick_pause=true;

                pressToSpeakUtils.stopRecord();
                tv_voice_tips.setText("已录满60秒");
            }
        }


        @Override
        public void start() {

            // Marks listen as selected with the stop label, so tapping it during recording goes
            // through the stop path in onClick.
            linear_voice_submit.setVisibility(View.VISIBLE);

            linear_voice_listening.setVisibility(View.VISIBLE);
            im_voice_record_anim.setVisibility(View.VISIBLE);

            linear_voice_listening.setSelected(true);
            im_voice_record.setImageResource(R.drawable.kc_common_voice_record_sel);
            tv_voice_listening.setText("停止");

            tv_voice_tips.setText("麦克风正在录制中");
        }

        // Resets the controls in the same way as a finished recording, leaving the path and length
        // untouched.
        @Override
        public void cancel(int errorCode) {
            linear_voice_record_again.setVisibility(VISIBLE);
            linear_voice_listening.setVisibility(View.VISIBLE);
            im_voice_record_anim.setVisibility(View.GONE);
            im_voice_record.setImageResource(R.drawable.kc_common_voice_record);

            linear_voice_listening.setSelected(false);
            tv_voice_listening.setText("试听");
            tv_voice_tips.setText(tips_records);
        }
    };


    /***
     * 初始化数据
     */
    void initValue() {
        // With no clip at all, the re-record, listen and submit buttons are hidden and the
        // duration label is cleared.
        if (voiceLocalPath == null && voiceNetPath == null) {
            linear_voice_record_again.setVisibility(GONE);
            linear_voice_listening.setVisibility(View.GONE);
            linear_voice_submit.setVisibility(View.GONE);
            linear_voice_submit.setSelected(false);

            im_voice_record.setImageResource(R.drawable.kc_common_voice_record);
            tv_voice_tips.setText(tips_records);
            tv_voice_duration.setText("");
        } else {
            // Submit starts selected only when a remote clip exists. A pending isClick_pause
            // overrides that and is used up here.
            if(voiceNetPath==null)
                linear_voice_submit.setSelected(false);
            else
                linear_voice_submit.setSelected(true);
            if(isClick_pause==true){
                linear_voice_submit.setSelected(false);
                isClick_pause=false;
            }

            linear_voice_record_again.setVisibility(VISIBLE);
            linear_voice_listening.setVisibility(View.VISIBLE);
            linear_voice_submit.setVisibility(View.VISIBLE);

            linear_voice_listening.setSelected(false);
            im_voice_record.setImageResource(R.drawable.kc_common_voice_record);
            tv_voice_listening.setText("试听");

            tv_voice_tips.setText(tips_records);

            tv_voice_duration.setText(getSecondFormat(voiceTime));
        }
        // The recording animation is hidden in both branches.
        im_voice_record_anim.setVisibility(View.GONE);
    }
    /**
     * Set by re-record, by stopping from the listen button and by the 60-second limit, and cleared
     * the next time initValue reads it.
     */
    boolean isClick_pause = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //重新录音
            case R.id.linear_voice_record_again:
                // Recording is stopped synchronously and playback paused before the confirm dialog
                // opens. Only the confirming onSuccess clears the paths and length, and initValue
                // then takes its empty branch. Cancelling keeps the existing clip.
                isClick_pause=true;

                linear_voice_listening.setSelected(false);
                tv_voice_listening.setText("试听");
                pressToSpeakUtils.stopRecord();
                playerService.pauseMusic();
                ConfirmDialogUtil.getInstance(getContext()).showConfirm("录音", "确定要重新录制吗？", new String[]{"取消","确定"}, new CallBackListener() {
                    @Override
                    public void onSuccess() {
                        voiceNetPath=null;
                        voiceLocalPath=null;
                        voiceTime=0;

                        initValue();
                    }

                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onFailure() {
                    }
                });

                break;
            //试听
            case R.id.linear_voice_listening:
                // Selected means something is playing or recording. Stopping goes through the
                // threaded stopRecord and also pauses the player.
                if (linear_voice_listening.isSelected()) {
                    isClick_pause=true;

                    linear_voice_listening.setSelected(false);
                    tv_voice_listening.setText("试听");
                    stopRecord();
                    playerService.pauseMusic();
                } else {
                    linear_voice_listening.setSelected(true);
                    tv_voice_listening.setText("停止");
                    // The local recording takes priority over the remote URL.
                    if (voiceLocalPath != null) {
                        playerService.playMusic(voiceLocalPath);
                    } else if (voiceNetPath != null) {
                        playerService.playMusic(voiceNetPath);
                    }
                }
                break;
            //录音
            case R.id.im_voice_record:
                // Playback is paused first so it does not continue while recording.
                if(playerService.isPlaying == true){
                    playerService.pauseMusic();
                }
                if (pressToSpeakUtils.isRecording()) {
                    stopRecord();
                } else {
                    pressToSpeakUtils.startRecord(0);
                }
                break;
            //确认语音提交
            case R.id.linear_voice_submit:
                // A clip that exists only as a remote URL cannot be submitted. If recording is
                // still running, it is stopped in the background and the delivery moves to
                // onFinished through isClick_submit.
                if (voiceLocalPath == null) {
                    Toast.makeText(getContext(), "你还没录音", Toast.LENGTH_LONG).show();
                } else if (pressToSpeakUtils.isRecording()) {
                    stopRecord();
                    isClick_submit = true;  //标记之后需要调用确认的方法
                } else {
                    File localFile = new File(voiceLocalPath);
                    if (localFile.exists() && voiceinfoCallBack != null)
                        voiceinfoCallBack.voice_infoCallback(voiceTime, voiceLocalPath, localFile);
                }
                break;
        }
    }

    boolean isClick_submit = false;

    /***
     * 停止录制
     */
    void stopRecord() {
        // Stops recording off the calling thread. Message 0 shows the loading dialog before the
        // stop and message 1 dismisses it afterwards. If recording has already ended by the time
        // the thread runs, no dialog appears.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (pressToSpeakUtils.isRecording()) {
                    handler.sendEmptyMessage(0);
                    pressToSpeakUtils.stopRecord();
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }


    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view, and the dialog is touched there. A what of 0 shows the dialog and any other value
     * dismisses it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        }
    };


    /***
     * 切换为分秒形式，eg 00:02
     *
     * @param second_f 秒
     * @return 格式化后的时间，秒数不大于0时为空串
     */
    private String getSecondFormat(float second_f) {
        String time = "";
        if (second_f > 0) {
            // Truncates to whole seconds, so 125.9 becomes 125 seconds, which is 2 minutes and 5
            // seconds and shows as "02:05". Minutes above 99 print with more digits.
            int second = (int) second_f;
            int m = second / 60;
            int s = second % 60;
            time = String.format("%02d:%02d", m, s);
        }
        return time;
    }


    /**
     * The recorder pause is a static call, and the instance check only confirms the view was
     * built.
     */
    public void onPause() {
        if (pressToSpeakUtils != null) {
            PressToSpeakUtils.onPause();
        }
        if (playerService != null) {
            playerService.pauseMusic();
        }
    }


    /**
     * Stops any recording, then releases the recorder's static state, then the player.
     */
    public void onDestroy() {

        if (pressToSpeakUtils != null) {
            pressToSpeakUtils.stopRecord();
        }
        if (pressToSpeakUtils != null) {
            PressToSpeakUtils.onDestroy();
        }
        if(playerService!=null){
            playerService.onDestroy();
        }
    }

    /*
     获取录音信息
     */
    public interface VoiceinfoCallBack {
        /**
         * Receives the length in whole seconds capped at 60, the local path, and a File already
         * checked to exist.
         */
        public void voice_infoCallback(long voiceTime, String voiceLocalPath, File voiceFile);
    }

    /**
     * Stays null until it is set, and until then a submit delivers nothing.
     */
    VoiceinfoCallBack voiceinfoCallBack = null;

    public void setVoiceinfoCallBack(VoiceinfoCallBack voiceinfoCallBack) {
        this.voiceinfoCallBack = voiceinfoCallBack;
    }
}
