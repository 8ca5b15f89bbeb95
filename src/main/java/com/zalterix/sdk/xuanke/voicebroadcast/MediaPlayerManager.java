package com.zalterix.sdk.xuanke.voicebroadcast;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The one MediaPlayer that voice items play through, so starting a new voice, pausing or
 * releasing acts on whatever is playing.
 */
public class MediaPlayerManager {
    private static MediaPlayer mMediaPlayer;

    /**
     * Plays a local file or an http(s) URL; a URL is prepared in the background. The listener
     * hears the end of the voice, and also a failure to load or play it.
     */
    static void playSound(String path, final MediaPlayer.OnCompletionListener listener) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onCompletion(mp);
                return true;
            }
        });
        try {
            player.setDataSource(path);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.prepareAsync();
            } else {
                player.prepare();
                player.start();
            }
        } catch (IOException | RuntimeException e) {
            release();
            listener.onCompletion(player);
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
