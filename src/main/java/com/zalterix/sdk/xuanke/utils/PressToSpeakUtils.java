/*
 * Records voice clips through AudioManagerXk and reports progress to an AudioRecorderCallBack. The
 * constructor probes microphone access and gets a recorder for a directory on external storage.
 * startRecord asks the recorder to prepare, and its wellPrepared notice posts MSG_AUDIO_PREPARED,
 * which sets isRecording and starts a timer thread that feeds time and volume updates back through
 * mHandler. stopRecord releases the recorder and posts MSG_VOICE_FINISH, which hands the file to
 * the callback or falls back to mp3handler's -4 path. The position given to startRecord is passed
 * back with cancel and finish events.
 */
package com.zalterix.sdk.xuanke.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zalterix.sdk.xuanke.voicebroadcast.AudioManagerXk;
import com.zalterix.sdk.xuanke.voicebroadcast.AudioRecorderCallBack;
import com.zalterix.sdk.xuanke.voicebroadcast.MediaPlayerManager;
import com.zalterix.sdk.xuanke.voicebroadcast.VoiceBroadcastUtils;

import java.io.File;

public class PressToSpeakUtils {
    private final static int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_CANCEL = 3;
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private static final int MSG_VOICE_FINISH = 0x113;

    private int mCurrentState = STATE_NORMAL;
    private boolean isRecording = false;
    private boolean mReady;

    /**
     * Elapsed recording time in seconds, advanced by the timer thread in 0.1 steps and read on the
     * handler's thread.
     */
    private float mTime;
    private final int DISTANCE_Y_CANCEL = 100;
    private int count = 0;
    /**
     * The recorder that every recording method uses; it is assigned only when external storage is
     * present.
     */
    private AudioManagerXk mAudioManager;
    AudioManagerXk mAudioManagerXk;
    private int position = 0;
    public boolean isRecording() {
        return isRecording;
    }


    public int getPosition() {
        return position;
    }

    /**
     * 获取音量
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass adds 0.1s, and every fourth pass posts a volume update, about every 400
            // ms: after 2s there have been 20 passes and 5 updates. The loop ends once isRecording
            // is cleared.
            while (isRecording) {
                try {
                    mTime += 0.1f;
                    count++;
                    if (count % 4 == 0) {
                        mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                        count = 0;
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Only -4 has an effect: a toast asking the user to check the recording permission in
     * settings, a cancel for the current position and a reset of the flags.
     */
    private Handler mp3handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    break;
                case -2:
                    break;

                case -3:
                    break;
                case -4:
                    Toast.makeText(activity, "录音权限被屏蔽或者录音设备损坏！\n请在设置中检查是否开启权限！", Toast.LENGTH_SHORT).show();
                    if (recorderCallBack != null){
                        recorderCallBack.cancel(position);
                    }
                    reset();
                    break;
            }
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    //在这里开一个子线程，进行了录音单位的获取
                    isRecording = true;
                    mTime = 0;
                    new Thread(mGetVoiceLevelRunnable).start();
                    if (recorderCallBack != null) {
                        recorderCallBack.start();
                    }
                    if (recorderCallBack != null) {
                        recorderCallBack.updateVoiceLevel(mAudioManager.getVoiceLevelIn4(), mTime);
                    }
                    break;
                case MSG_VOICE_CHANGED:
                    if (recorderCallBack != null) {
                        recorderCallBack.updateVoiceLevel(mAudioManager.getVoiceLevelIn4(), mTime);
                    }
                    break;
                case MSG_DIALOG_DIMISS:
                    if (recorderCallBack != null) {
                        recorderCallBack.cancel(position);
                    }
                    isRecording = false;
                    break;
                case MSG_VOICE_FINISH:
                    File mp3 = new File(mAudioManager.getMp3FilePath());
                    // The mp3 file must exist and exceed 3000 bytes, and a callback must be set;
                    // otherwise the -4 path runs, so a 2500-byte clip counts as a failure. The
                    // path reported on success comes from getCurrentFilePath.
                    if (mp3.exists() && mp3.length() > 3000 && recorderCallBack != null) {
                        recorderCallBack.onFinished(position, mTime, mAudioManager.getCurrentFilePath());
                    } else {
                        mp3handler.sendEmptyMessage(-4);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Recording format used only by the permission probe: microphone, 44100 Hz, stereo, 16-bit
     * PCM.
     */
    public boolean isPermission = false;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int sampleRateInHz = 44100;
    public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int bufferSizeInBytes = 0;
    private Activity activity;

    /**
     * With a null activity nothing is set up. The probe runs first and may show a dialog. The
     * recorder is created only when external storage exists, and its readiness is routed to
     * mHandler.
     */
    public PressToSpeakUtils(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            isHasPermission(activity);
            if (VoiceBroadcastUtils.isExitsSdcard()) {
                String dir = Environment.getExternalStorageDirectory() + "/nickming_recorder_audios";
                mAudioManagerXk = AudioManagerXk.getInstance(dir);
            }
            if (VoiceBroadcastUtils.isExitsSdcard()) {
                String dir = Environment.getExternalStorageDirectory() + "/ldm_voice";
                mAudioManager = AudioManagerXk.getInstance(dir);
                mAudioManager.setOnAudioStateListener(new AudioManagerXk.AudioStateListener() {
                    public void wellPrepared() {
                        mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
                    }
                });
            }
        }
    }

    /**
     * Opens an AudioRecord with the minimum buffer and tries to start it. If it isn't recording
     * afterwards, a dialog offers the app settings screen, isPermission records the choice and
     * false is returned; otherwise the probe is stopped and released and true is returned.
     */
    public boolean isHasPermission(final Activity activity) {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        final AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("设置录音权限吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isPermission = true;
                    dialog.dismiss();
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isPermission = false;
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

    /**
     * position is stored even while a recording runs, but preparation starts only when none does;
     * a refused prepare goes to the -4 path.
     */
    public void startRecord(int position) {
        this.position = position;
        if (!isRecording) {
            try {
                mTime = 0;
                mAudioManager.prepareAudio();
                mReady = true;
            } catch (IllegalStateException e) {
                mp3handler.sendEmptyMessage(-4);
            }

        }

    }

    public void stopRecord() {
        // Only a recording that reached MSG_AUDIO_PREPARED is released and reported; stopping
        // earlier just clears the flags. Clearing isRecording first stops the timer, so mTime
        // keeps the final length.
        if (isRecording) {
            isRecording = false;
            mAudioManager.release();
            mHandler.sendEmptyMessage(MSG_VOICE_FINISH);
        }
        reset();
    }

    /**
     * Static pass-throughs to MediaPlayerManager for playback, independent of any recording.
     */
    public static void onPause() {
        MediaPlayerManager.pause();
    }

    public static void onDestroy() {
        MediaPlayerManager.release();
    }

    /**
     * Clearing isRecording also ends the timer loop.
     */
    private void reset() {
        isRecording = false;
        mReady = false;
    }

    private AudioRecorderCallBack recorderCallBack;

    public void setRecorderCallBack(AudioRecorderCallBack listener) {
        this.recorderCallBack = listener;
    }
}
