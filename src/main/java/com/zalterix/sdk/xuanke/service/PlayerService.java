/*
 * Plays one audio path at a time through a single MediaPlayer and reports a once-per-second
 * countdown of the remaining whole seconds to a FinishCallBack. playMusic either resumes the last
 * source or resets and prepares a new one. It then starts a ticker thread that decrements mTime
 * and posts to mHandler, which calls the callback on the handler's looper thread. Completion,
 * pause and error clear isPlaying, which ends the ticker, and onDestroy stops and releases the
 * player.
 */
package com.zalterix.sdk.xuanke.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class PlayerService implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public MediaPlayer mMediaPlayer = null;
    private static boolean isLoop = false;
    private String lastPath = null;
    public boolean isPlaying = false;

    float total_time = 0;
    float mTime = 0;
    // the one ticker that may still count; an older one ends at its next wake-up
    private volatile Thread ticker = null;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per playMusic call and stops after isPlaying is cleared or a later
            // playMusic starts another. Each second, if at least 1s remains, it posts a tick and
            // decrements. With total 4, four ticks are sent and later loops send nothing.
            while (isPlaying && Thread.currentThread() == ticker) {
                try {
                    if (mTime >= 1) {
                        mHandler.sendEmptyMessage(0);
                        mTime -= 1;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * A Handler built with no looper binds to the constructing thread's looper, so the instance
     * must be created on a thread that has one, and callbacks run there; the level passed is
     * always 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (finishCallBack != null) {
                finishCallBack.updatePlayVoiceLevel(0, mTime);
            }
        }
    };
    public FinishCallBack finishCallBack = null;


    public PlayerService() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // getDuration is in milliseconds and the division is integral, so a 4500 ms clip
                // gives total_time 4.
                total_time = mMediaPlayer.getDuration() / 1000;
                mTime = total_time;
            }
        });
    }

    public void onDestroy() {
        isPlaying = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        System.out.println("service onDestroy");

    }


    public void playMusic(String path) {
        try {
            if (path != null) {
                // The same path as last time only restarts a paused player without reloading. A
                // new path needs reset because setDataSource is only allowed on an idle player,
                // and prepare blocks the calling thread until the source is ready.
                if (path.equals(lastPath)) {
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                } else {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mMediaPlayer.setLooping(isLoop);
                    lastPath = path;
                }
                // The countdown restarts from the full length even on resume, and assigning ticker
                // makes any older ticker leave its loop at its next check.
                mTime = total_time;
                isPlaying = true;
                ticker = new Thread(countdownRunnable);
                ticker.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            isPlaying = false;
        }

    }

    /**
     * Acts only while the player is really playing; it reports the reset time and clears isPlaying
     * so the ticker stops.
     */
    public void pauseMusic() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mTime = total_time;
            if (finishCallBack != null) {
                finishCallBack.finishCallBack(mTime);
            }
            isPlaying = false;
        }
    }


    public interface FinishCallBack {
        void finishCallBack(float mTime);

        void updatePlayVoiceLevel(int level, float time);

        void cancel();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mTime = total_time;
        if (finishCallBack != null) {
            finishCallBack.finishCallBack(mTime);
        }
        isPlaying = false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        isPlaying = false;
        if (finishCallBack != null) {
            finishCallBack.cancel();
        }

        // Returning false makes MediaPlayer call onCompletion afterwards, so the callback receives
        // cancel followed by finishCallBack.
        return false;
    }

    public void setFinishCallBack(FinishCallBack finishCallBack) {
        this.finishCallBack = finishCallBack;
    }


}
