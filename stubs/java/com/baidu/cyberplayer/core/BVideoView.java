// Stand-in for the Baidu Cloud CyberPlayer com.baidu.cyberplayer.core.BVideoView (vendor jar and
// native decoder, not served by any Maven registry). It plays the path through
// android.media.MediaPlayer on this SurfaceView. As the callers (MplayerView) read them, positions
// and durations are whole seconds. The player is created on the main thread, so its events (and the
// listener calls) arrive there whatever thread start() is called from; stopPlayback() reports a
// completion at once on its caller's thread, as the player ends the stream it stopped. The access key, the decryption token of
// setVideoPath(path, token) and the tuning settings are not used.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BVideoView extends SurfaceView {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnCompletionWithParamListener {
        void OnCompletionWithParam(int param);
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    public interface OnPositionUpdateListener {
        boolean onPositionUpdate(long position);
    }

    public interface OnTotalCacheUpdateListener {
        void onTotalCacheUpdate(long total);
    }

    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3, COMPLETED = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile MediaPlayer player;
    private volatile int state = IDLE;
    private volatile int durationSec;
    private volatile int pendingSeekMs;
    private volatile String path;
    private volatile boolean surfaceReady;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnCompletionWithParamListener onCompletionWithParam;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnPlayingBufferCacheListener onBufferCache;

    public BVideoView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                MediaPlayer mp = player;
                if (mp != null) {
                    mp.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                MediaPlayer mp = player;
                if (mp != null) {
                    mp.setDisplay(null);
                }
            }
        });
    }

    public static void setAK(String ak) {
    }

    public void setLogLevel(int level) {
    }

    public void setEnableDolby(boolean enable) {
    }

    public void setDecodeMode(int mode) {
    }

    public void selectResolutionType(int type) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void showCacheInfo(boolean show) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnCompletionWithParamListener(OnCompletionWithParamListener listener) {
        onCompletionWithParam = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        onBufferCache = listener;
    }

    /** MediaPlayer reports no total cache size, so this listener is never called. */
    public void setOnTotalCacheUpdateListener(OnTotalCacheUpdateListener listener) {
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void setVideoPath(String path, String token) {
        this.path = path;
    }

    /** Opens the path set last and starts playing once prepared (onPrepared follows). */
    public void start() {
        state = PREPARING;
        final String source = path;
        main.post(new Runnable() {
            @Override
            public void run() {
                open(source);
            }
        });
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            main.post(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mp = player;
                    if (mp != null && state == PAUSED) {
                        mp.pause();
                    }
                }
            });
        }
    }

    public void resume() {
        if (state == PAUSED) {
            state = PLAYING;
            main.post(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mp = player;
                    if (mp != null && state == PLAYING) {
                        mp.start();
                    }
                }
            });
        }
    }

    public void seekTo(long seconds) {
        final int ms = (int) Math.max(0, seconds * 1000);
        if (state == PLAYING || state == PAUSED) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mp = player;
                    if (mp != null) {
                        mp.seekTo(ms);
                    }
                }
            });
        } else {
            pendingSeekMs = ms;
        }
    }

    public void seekTo(int seconds) {
        seekTo((long) seconds);
    }

    /**
     * Releases the player and reports the completion before returning, on the calling thread:
     * MplayerView.destroyPlay waits on the main thread for that completion.
     */
    public void stopPlayback() {
        final int was = state;
        state = IDLE;
        release();
        if (was == PREPARING || was == PLAYING || was == PAUSED) {
            completed();
        }
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public int getDuration() {
        return durationSec;
    }

    public int getCurrentPosition() {
        int s = state;
        if (s == COMPLETED) {
            return durationSec;
        }
        MediaPlayer mp = player;
        if (mp == null || (s != PLAYING && s != PAUSED)) {
            return 0;
        }
        try {
            return mp.getCurrentPosition() / 1000;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Runs on the main thread. */
    private void open(String source) {
        release();
        if (state != PREPARING) {
            return; // stopped before it was opened
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        durationSec = 0;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (player != mp || state != PREPARING) {
                    return;
                }
                durationSec = Math.max(0, mp.getDuration() / 1000);
                if (pendingSeekMs > 0) {
                    mp.seekTo(pendingSeekMs);
                }
                pendingSeekMs = 0;
                state = PLAYING;
                mp.start();
                if (onPrepared != null) {
                    onPrepared.onPrepared();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (player == mp && state != IDLE) {
                    state = COMPLETED;
                    completed();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (player == mp) {
                    failed(what, extra);
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (player != mp) {
                    return false;
                }
                if (onBufferCache != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    onBufferCache.onPlayingBufferCache(0);
                } else if (onBufferCache != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    onBufferCache.onPlayingBufferCache(100);
                }
                return onInfo != null && onInfo.onInfo(what, extra);
            }
        });
        try {
            mp.setDataSource(source);
            if (surfaceReady) {
                mp.setDisplay(getHolder());
            }
            mp.prepareAsync();
        } catch (Exception e) {
            failed(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void failed(int what, int extra) {
        state = IDLE;
        release();
        if (onError != null) {
            onError.onError(what, extra);
        }
    }

    private void completed() {
        if (onCompletion != null) {
            onCompletion.onCompletion();
        }
        if (onCompletionWithParam != null) {
            onCompletionWithParam.OnCompletionWithParam(0);
        }
    }

    private void release() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            mp.release();
        }
    }
}
