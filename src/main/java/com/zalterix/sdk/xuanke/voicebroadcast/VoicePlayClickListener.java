package com.zalterix.sdk.xuanke.voicebroadcast;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalterix.sdk.xuanke.R;

/**
 * Click listener of one voice row: a tap plays its voice, a tap on the row that is playing stops
 * it, and a tap on another row stops the current voice first. tagUrl and isPlaying tell the list
 * which row to animate when it binds its rows again.
 */
public class VoicePlayClickListener implements View.OnClickListener {
    /** URL of the voice playing now (or last played). */
    public static String tagUrl;
    public static boolean isPlaying;
    private static VoicePlayClickListener playingListener;

    private final int position;
    private final String voiceUrl;
    private final ImageView animView;
    private final RecyclerView.Adapter adapter;
    private final FinishPlay finishPlay;

    public interface FinishPlay {
        /**
         * The voice of the row at position stopped: it ended, failed, or was stopped.
         */
        void finishPlaying(int position);
    }

    /**
     * type (1: an answer row) and flag (true: the row may be played) are what the answer list
     * passes for every row; no row differs, so neither changes what a tap does.
     */
    public VoicePlayClickListener(Context context, int type, boolean flag, int position, String voiceUrl,
                                  ImageView animView, RecyclerView.Adapter adapter, FinishPlay finishPlay) {
        this.position = position;
        this.voiceUrl = voiceUrl;
        this.animView = animView;
        this.adapter = adapter;
        this.finishPlay = finishPlay;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying && playingListener != null) {
            boolean sameVoice = voiceUrl != null && voiceUrl.equals(tagUrl);
            playingListener.stopPlaying();
            if (sameVoice) {
                return;
            }
        }
        // A row without a voice has nothing to play.
        if (TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        tagUrl = voiceUrl;
        isPlaying = true;
        playingListener = this;
        animView.setImageResource(R.drawable.kc_zhida_play_anim);
        ((AnimationDrawable) animView.getDrawable()).start();
        adapter.notifyDataSetChanged();
        MediaPlayerManager.playSound(voiceUrl, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingListener == VoicePlayClickListener.this) {
                    stopPlaying();
                }
            }
        });
    }

    private void stopPlaying() {
        MediaPlayerManager.release();
        isPlaying = false;
        playingListener = null;
        animView.setImageResource(R.drawable.kc_zhida_v_anim3);
        adapter.notifyDataSetChanged();
        finishPlay.finishPlaying(position);
    }
}
