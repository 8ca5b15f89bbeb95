/*
 * Lets the user record, play back and upload one voice note per item while paging through a list
 * of items in a ViewPager, then returns the edited list to the caller. The item list and the start
 * page come from the intent. initValue redraws the voice controls from the current item's paths,
 * and the recorder and player callbacks update both the views and the item. A finished recording
 * is stored as the item's local path and then uploaded; the upload callback writes the network
 * path and posts to handler. The handler then either moves to the next page after a submit tap or
 * redraws the current one. The title-bar buttons, the back key and a submit on the last page all
 * set RESULT_OK with the whole list under PHOTO_LIST.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.adapter.PhotoPreviewNetAdapter;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;
import com.zalterix.sdk.xuanke.bean.ScreenManager;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;
import com.zalterix.sdk.xuanke.service.PlayerService;
import com.zalterix.sdk.xuanke.utils.FileUpload;
import com.zalterix.sdk.xuanke.utils.PressToSpeakUtils;
import com.zalterix.sdk.xuanke.voicebroadcast.AudioRecorderCallBack;

import java.io.File;
import java.util.ArrayList;

public class SoundRecordActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Intent extra keys: the start page index, and the item list that comes in and is sent back
     * out with its voice fields edited.
     */
    public static final String PHOTO_POSITION = "photo_position";
    public static final String PHOTO_LIST = "photo_list";
    /**
     * Items, one per pager page; onCreate replaces this with the list from the intent, and entries
     * are then edited in place.
     */
    private ArrayList<AddListItemBean> addListItemBeen = new ArrayList<>();
    private ViewPager mVpPager;
    private PhotoPreviewNetAdapter mPhotoPreviewAdapter;
    private TextView tv_current_page;
    /**
     * Index of the page shown; recording, playback, re-record and submit all act on the item at
     * this index.
     */
    int currentPos = 0;
    /*语音录制*/
    private TextView tv_voice_duration;
    private LinearLayout linear_voice_record_again;
    private LinearLayout linear_voice_listening;
    private TextView tv_voice_listening;
    private ImageView im_voice_record;
    private ImageView im_voice_record_anim;
    private LinearLayout linear_voice_submit;
    private TextView tv_voice_tips;
    private PlayerService playerService = null;
    private PressToSpeakUtils pressToSpeakUtils;
    /**
     * Supplies the oss number and id that make up the upload path in onFinished.
     */
    private WorkPermitBean wpb;
    /**
     * When set, the next handler message advances a page instead of only redrawing; initValue
     * clears it.
     */
    boolean isClick_submit = false;//是否是点击提交
    /**
     * Set when the user stops listening, re-records or reaches the ten-minute limit; the next
     * initValue then shows submit unselected and clears it.
     */
    boolean isClick_pause = false;//是否主动暂停

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_record);
        addListItemBeen = (ArrayList<AddListItemBean>) getIntent().getSerializableExtra(PHOTO_LIST);
        currentPos = getIntent().getIntExtra(PHOTO_POSITION, 0);
        wpb = (WorkPermitBean) getIntent().getSerializableExtra("wpb");
        initView();
        pressToSpeakUtils = new PressToSpeakUtils(this);
        pressToSpeakUtils.setRecorderCallBack(audioRecorderCallBack);
        playerService = new PlayerService();
        playerService.setFinishCallBack(finishCallBack);
        mPhotoPreviewAdapter = new PhotoPreviewNetAdapter(this, addListItemBeen);
        mVpPager.setAdapter(mPhotoPreviewAdapter);
        mVpPager.addOnPageChangeListener(this);
        // The listener is added first, so a non-zero start page is redrawn through onPageSelected.
        mVpPager.setCurrentItem(currentPos);
        if (currentPos == 0) {
            //如果当前点击的是第一张，点击的时候不回调onPageSelected，所以在这里主动调用
            initValue(currentPos);
            // The page label is 1-based: start index 0 with 3 items shows "1/3".
            tv_current_page.setText(currentPos + 1 + "/" + addListItemBeen.size());
        }

        // This replaces the listener that initView set on the same icon; a tap here still goes
        // through onClick, which returns the edited list before finishing.
        findViewById(R.id.actionbar_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundRecordActivity.this.onClick(v);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Recorder and player are shared by all pages, so an active recording is stopped and
        // playback paused before the controls are redrawn for the new page.
        currentPos = position;
        tv_current_page.setText(position + 1 + "/" + addListItemBeen.size());
        if (pressToSpeakUtils.isRecording()) {
            pressToSpeakUtils.stopRecord();
        }
        playerService.pauseMusic();
        initValue(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 根据有无语音设置内容
     *
     * @param pos
     */
    void initValue(int pos) {
        // Controls are rebuilt from this item alone: with neither path set, only the record button
        // and tips remain; otherwise re-record, listen and submit are shown.
        AddListItemBean addListItemBean = addListItemBeen.get(pos);
        String voiceLocalPath = addListItemBean.getVoiceLocalPath();
        String voiceNetPath = addListItemBean.getVoiceNetPath();
        if (voiceLocalPath == null && voiceNetPath == null) {//没有本地路径也没有网络路径
            linear_voice_record_again.setVisibility(View.GONE);
            linear_voice_listening.setVisibility(View.GONE);
            linear_voice_submit.setVisibility(View.GONE);
            linear_voice_submit.setSelected(false);
            im_voice_record.setImageResource(R.drawable.xuanke_voice_record);
            tv_voice_tips.setText("点击开始录音(10分钟内)");
            tv_voice_duration.setText("");
        } else {//有本地路径或网络路径
            // Submit shows as selected once a network path exists, meaning the upload finished;
            // onClick ignores taps on a selected submit.
            if (voiceNetPath == null) {//没有网络路径，说明未上传成功
                linear_voice_submit.setSelected(false);
            } else {
                linear_voice_submit.setSelected(true);
            }
            if (isClick_pause) {//主动切换，则保持暂停
                linear_voice_submit.setSelected(false);
                isClick_pause = false;
            }
            linear_voice_record_again.setVisibility(View.VISIBLE);
            linear_voice_listening.setVisibility(View.VISIBLE);
            linear_voice_submit.setVisibility(View.VISIBLE);
            linear_voice_listening.setSelected(false);
            im_voice_record.setImageResource(R.drawable.xuanke_voice_record);
            tv_voice_listening.setText("试听");
            tv_voice_tips.setText("点击开始录音(10分钟内)");
            // Voice time is stored in milliseconds: 65400 becomes 65 seconds and shows "01:05".
            tv_voice_duration.setText(getSecondFormat(addListItemBean.getVoiceTime() / 1000));
        }
        im_voice_record_anim.setVisibility(View.GONE);
        // Clearing isClick_submit means a later handler message only redraws, until submit is
        // tapped again.
        isClick_submit = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the recorder and pauses playback.
        if (pressToSpeakUtils != null) PressToSpeakUtils.onPause();
        if (playerService != null) playerService.pauseMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pressToSpeakUtils != null) PressToSpeakUtils.onDestroy();
        if (playerService != null) playerService.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mVpPager = (ViewPager) findViewById(R.id.vp_pager);
        findViewById(R.id.tv_last_page).setOnClickListener(this);
        findViewById(R.id.tv_next_page).setOnClickListener(this);
        tv_current_page = (TextView) findViewById(R.id.tv_current_page);

        tv_voice_duration = (TextView) findViewById(R.id.tv_voice_duration);
        linear_voice_record_again = (LinearLayout) findViewById(R.id.linear_voice_record_again);
        linear_voice_listening = (LinearLayout) findViewById(R.id.linear_voice_listening);
        tv_voice_listening = (TextView) findViewById(R.id.tv_voice_listening);
        im_voice_record = (ImageView) findViewById(R.id.im_voice_record);
        im_voice_record_anim = (ImageView) findViewById(R.id.im_voice_record_anim);
        linear_voice_submit = (LinearLayout) findViewById(R.id.linear_voice_submit);
        tv_voice_tips = (TextView) findViewById(R.id.tv_voice_tips);

        TextView center_text = (TextView) findViewById(R.id.actionbar_title);
        TextView right_text = (TextView) findViewById(R.id.actionbar_right_text);
        center_text.setText("编辑录音");
        right_text.setOnClickListener(this);
        findViewById(R.id.actionbar_left_icon).setOnClickListener(this);
        right_text.setText("完成");

        linear_voice_record_again.setOnClickListener(this);
        linear_voice_listening.setOnClickListener(this);
        im_voice_record.setOnClickListener(this);
        linear_voice_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_last_page) {
            //上一页
            if (currentPos > 0) {
                // Goes back only when not already on the first page; onPageSelected then redraws.
                mVpPager.setCurrentItem(currentPos - 1);
            }
        } else if (i == R.id.tv_next_page) {
            //下一页
            if (currentPos <= addListItemBeen.size() - 1) {
                mVpPager.setCurrentItem(currentPos + 1);
            }
        } else if (i == R.id.linear_voice_record_again) {//重新录制
            // Recorder and player are stopped before the dialog opens, so cancelling leaves the
            // item unchanged but idle.
            isClick_pause = true;
            linear_voice_listening.setSelected(false);
            tv_voice_listening.setText("试听");
            pressToSpeakUtils.stopRecord();
            playerService.pauseMusic();
            ConfirmDialogUtil.getInstance(this).showConfirm("录音", "确定要重新录制吗？", new String[]{"取消", "确定"}, new CallBackListener() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    // Confirming clears both paths and the duration, so initValue shows the empty
                    // state and the next recording starts fresh.
                    addListItemBeen.get(currentPos).setVoiceLocalPath(null);
                    addListItemBeen.get(currentPos).setVoiceNetPath(null);
                    addListItemBeen.get(currentPos).setVoiceTime(0);
                    initValue(currentPos);
                }

                @Override
                public void onSuccess(String s) {

                }
            });
        } else if (i == R.id.linear_voice_listening) {//试听
            // The listen button doubles as stop: it is selected while playing and also while
            // recording (see start), so a tap in that state stops both.
            if (linear_voice_listening.isSelected()) {
                isClick_pause = true;
                linear_voice_listening.setSelected(false);
                tv_voice_listening.setText("试听");
                pressToSpeakUtils.stopRecord();
                playerService.pauseMusic();
            } else {
                linear_voice_listening.setSelected(true);
                tv_voice_listening.setText("停止");
                // The local file is preferred; the network path is played only when no local path
                // is set.
                if (addListItemBeen.get(currentPos).getVoiceLocalPath() != null) {
                    playerService.playMusic(addListItemBeen.get(currentPos).getVoiceLocalPath());
                } else if (addListItemBeen.get(currentPos).getVoiceNetPath() != null) {
                    playerService.playMusic(addListItemBeen.get(currentPos).getVoiceNetPath());
                }
            }
        } else if (i == R.id.im_voice_record) {//录音按钮
            if (pressToSpeakUtils.isRecording()) {
                pressToSpeakUtils.stopRecord();
            } else {
                // The page index goes to the recorder; onFinished later stores the result in the
                // item at the position it reports.
                pressToSpeakUtils.startRecord(currentPos);
            }
        } else if (i == R.id.linear_voice_submit) {//完成按钮
            // A selected submit means the item is already uploaded, so the tap does nothing.
            if (!linear_voice_submit.isSelected()) {
                isClick_submit = true;
                if (pressToSpeakUtils.isRecording()) {
                    // Stopping leads to onFinished, whose upload callback posts to handler; with
                    // isClick_submit set, that moves to the next page.
                    pressToSpeakUtils.stopRecord();
                } else {
                    //如果是最后一页，则点击完成时，直接返回结果并关闭
                    if (currentPos == addListItemBeen.size() - 1) {
                        Intent intent = new Intent();
                        intent.putExtra(PHOTO_LIST, addListItemBeen);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Not recording and not on the last page: with isClick_submit set, the
                        // handler moves straight on to the next page.
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        } else if (i == R.id.actionbar_left_icon || i == R.id.actionbar_right_text) {
            // Both title-bar buttons return the edited list, the same as the back key.
            Intent intent = new Intent();
            intent.putExtra(PHOTO_LIST, addListItemBeen);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 返回键的事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns the list with RESULT_OK rather than cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(PHOTO_LIST, addListItemBeen);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自动切换到下一个语音
     */
    private Handler handler = new Handler() {
        // Created with the no-argument Handler constructor while the activity is built, and the
        // message contents are ignored. It advances only when a submit tap is pending and a later
        // page exists. With 3 items, page 1 moves to page 2, while on page 2 it just redraws.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentPos < addListItemBeen.size() - 1 && isClick_submit) {
                mVpPager.setCurrentItem(currentPos + 1);
            } else {
                initValue(currentPos);
            }
        }
    };

    /**
     * 音频播放完毕回调
     */
    private PlayerService.FinishCallBack finishCallBack = new PlayerService.FinishCallBack() {
        // During playback the duration shows elapsed time; at the end it goes back to the stored
        // length and the listen button resets.
        @Override
        public void finishCallBack(float mTime) {
            linear_voice_listening.setSelected(false);
            tv_voice_listening.setText("试听");
            tv_voice_duration.setText(getSecondFormat(addListItemBeen.get(currentPos).getVoiceTime() / 1000));
        }

        @Override
        public void cancel() {

        }

        @Override
        public void updatePlayVoiceLevel(int level, float mTime) {
            tv_voice_duration.setText(getSecondFormat(mTime));
        }
    };

    /**
     * Recorder callbacks drive the controls while recording and save each result on its item.
     */
    private AudioRecorderCallBack audioRecorderCallBack = new AudioRecorderCallBack() {
        @Override
        public void start() {
            // Submit and listen appear even on an empty item, so the recording can be ended from
            // either one.
            linear_voice_submit.setVisibility(View.VISIBLE);
            linear_voice_listening.setVisibility(View.VISIBLE);
            im_voice_record_anim.setVisibility(View.VISIBLE);
            linear_voice_listening.setSelected(true);
            im_voice_record.setImageResource(R.drawable.xuanke_voice_record_sel);
            tv_voice_listening.setText("停止");
            tv_voice_tips.setText("麦克风正在录制中");
        }

        @Override
        public void onFinished(final int position, final float seconds, final String filePath) {
            // Only recordings shorter than 610 seconds are stored on the item; updateVoiceLevel
            // already stops the recorder at 600.
            if (seconds < 610) {//10分钟以内
                // The old network path is cleared, so submit stays unselected until the new file
                // is uploaded.
                addListItemBeen.get(position).setVoiceNetPath(null);
                addListItemBeen.get(position).setVoiceLocalPath(filePath);
                // The cast applies to seconds before the multiply: 12.8 s is stored as 12000 ms.
                addListItemBeen.get(position).setVoiceTime((long) seconds * 1000);
                linear_voice_record_again.setVisibility(View.VISIBLE);
                linear_voice_listening.setVisibility(View.VISIBLE);
                im_voice_record_anim.setVisibility(View.GONE);
                im_voice_record.setImageResource(R.drawable.xuanke_voice_record);

                linear_voice_listening.setSelected(false);
                tv_voice_listening.setText("试听");
                tv_voice_tips.setText("点击继续");
                tv_voice_duration.setText(getSecondFormat(seconds));
            }

            // An upload runs whenever the item's local path points to an existing file, including
            // an older file if this recording was not stored.
            final AddListItemBean addListItemBean = addListItemBeen.get(position);
            if (addListItemBean.getVoiceLocalPath() != null) {
                File file = new File(addListItemBean.getVoiceLocalPath());
                if (file.exists()) {
                    // Remote path is works/, then the oss number with dots turned into slashes,
                    // the id, and the file name: oss number a.b, id 7 and file x give
                    // works/a/b/7/x.
                    new FileUpload().uploadVoice(SoundRecordActivity.this, "works/" +
                            wpb.getData().getResult().getOssNum().replace(".", "/")
                            + "/" + wpb.getData().getResult().getId()
                            + "/" + file.getName(), file.getAbsolutePath(), addListItemBean.getVoiceTime() + "", wpb,
                            new FileUpload.FileUploadCallBack() {
                                @Override
                                public void FilePathCallBack(String neturl) {
                                    // Once uploaded, the item gets its network path; the handler
                                    // then advances, or redraws with submit selected unless
                                    // isClick_pause is set.
                                    addListItemBeen.get(position).setVoiceNetPath(neturl);
                                    handler.sendEmptyMessage(0);
                                }

                            });
                }
            }
        }

        @Override
        public void updateVoiceLevel(int level, float mTime) {
            // The level picks a drawable by name: level 3 uses anim_xuanke_record_3.
            int i = getResources().getIdentifier("anim_xuanke_record_" + level, "drawable", getPackageName());
            im_voice_record_anim.setImageResource(i);
            tv_voice_duration.setText(getSecondFormat(mTime));
            // At 600 seconds the recording is stopped and isClick_pause is set, so the next redraw
            // leaves submit unselected.
            if (mTime >= 600) {
                isClick_pause = true;
                pressToSpeakUtils.stopRecord();
                tv_voice_tips.setText("已录满10分钟");
            }
        }

        @Override
        public void cancel(int pos) {
            // Restores the idle controls without touching the item's data.
            linear_voice_record_again.setVisibility(View.VISIBLE);
            linear_voice_listening.setVisibility(View.VISIBLE);
            im_voice_record_anim.setVisibility(View.GONE);
            im_voice_record.setImageResource(R.drawable.xuanke_voice_record);

            linear_voice_listening.setSelected(false);
            tv_voice_listening.setText("试听");
            tv_voice_tips.setText("点击继续");
        }
    };

    /**
     * 时间的格式化
     *
     * @param second_f
     * @return
     */
    private String getSecondFormat(float second_f) {
        // Whole seconds are split into minutes and seconds: 125.7 gives "02:05". Zero or less
        // gives an empty string, which clears the label.
        String result = "";
        if (second_f > 0) {
            int second = (int) second_f;
            int minute = second / 60;
            second = second % 60;
            result = String.format("%02d:%02d", minute, second);
        }
        return result;
    }

}
