/*
 * Records a ValueAnimator's play time on each update while running. Once pause is called, each
 * update hands the last recorded time to CountDownTimerListener.onAnimationPaused instead, so the
 * callback can hold the animator there. play clears the flag, and updates record the time again
 * from wherever the animator now is. The isPinning guard lets a setCurrentPlayTime made inside the
 * callback trigger a nested update without recursing.
 */
package com.zalterix.sdk.course.bplayer.bplayermodulely;

import android.animation.ValueAnimator;

/**
 * 可暂停的动画监听：暂停期间每一帧都把动画拉回暂停时的播放时间，继续后从该处接着转
 */
public class PlayerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final CountDownTimerListener countDownTimerListener;
    private boolean isPaused = false;
    /** 最近一帧（未暂停时）的播放时间 */
    private long mCurrentPlayTime = 0;
    /**
     * The listener pins the animator with setCurrentPlayTime, which reports one more update from
     * inside this one; that nested update is ignored.
     */
    private boolean isPinning = false;

    public PlayerAnimatorUpdateListener(CountDownTimerListener countDownTimerListener) {
        this.countDownTimerListener = countDownTimerListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!isPaused) {
            // The time is recorded only while running, so the value kept during a pause is the one
            // from the last frame before pause was called.
            mCurrentPlayTime = animation.getCurrentPlayTime();
        } else if (!isPinning && countDownTimerListener != null) {
            // The flag is set before the callback and cleared in finally, so an exception from the
            // callback cannot leave later updates ignored.
            isPinning = true;
            try {
                countDownTimerListener.onAnimationPaused(mCurrentPlayTime);
            } finally {
                isPinning = false;
            }
        }
    }

    public void pause() {
        isPaused = true;
    }

    public void play() {
        isPaused = false;
    }

    public boolean isAnimationPaused() {
        return isPaused;
    }

    public interface CountDownTimerListener {
        void onAnimationPaused(long mCurrentPlayTime);
    }
}
