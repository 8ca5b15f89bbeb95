package com.zalterix.sdk.xuanke.voicebroadcast;

/**
 * What PressToSpeakUtils reports while a voice is recorded. Positions and times are the
 * recorder's: the caller's position tag and the elapsed seconds.
 */
public interface AudioRecorderCallBack {
    /**
     * The microphone is recording.
     */
    void start();

    /**
     * About every 400 ms while recording; level is 1 (quiet) to 4 (loud).
     */
    void updateVoiceLevel(int level, float seconds);

    /**
     * The recording failed or was too small to keep; position is the caller's tag.
     */
    void cancel(int position);

    /**
     * A recording was kept in filePath.
     */
    void onFinished(int position, float seconds, String filePath);
}
