package com.zalterix.sdk.xuanke.voicebroadcast;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The app's one voice recorder. Each recording goes with MediaRecorder into a new file of the
 * folder last given to getInstance (AAC audio in an MPEG-4 file), and the current loudness is
 * read as a level from 1 to 4.
 */
public class AudioManagerXk {
    private static AudioManagerXk mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private AudioStateListener mListener;

    public interface AudioStateListener {
        /**
         * The microphone has started recording.
         */
        void wellPrepared();
    }

    private AudioManagerXk(String dir) {
        mDir = dir;
    }

    /**
     * Every caller shares one recorder; the folder of the latest call is where the next
     * recording goes.
     */
    public static synchronized AudioManagerXk getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioManagerXk(dir);
        } else {
            mInstance.mDir = dir;
        }
        return mInstance;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * Starts recording into a new file, then calls wellPrepared. When the folder cannot be made
     * or the microphone cannot start, nothing is recording and IllegalStateException is thrown.
     */
    public void prepareAudio() {
        release();
        File dir = new File(mDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + mDir);
        }
        File file = new File(dir, UUID.randomUUID().toString() + ".m4a");
        mCurrentFilePath = file.getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mCurrentFilePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw new IllegalStateException("recorder did not start", e);
        }
        mMediaRecorder = recorder;
        if (mListener != null) {
            mListener.wellPrepared();
        }
    }

    /**
     * Loudness since the last call, 1 (silent) to 4 (loudest); 1 when nothing is recording.
     */
    public int getVoiceLevelIn4() {
        if (mMediaRecorder != null) {
            try {
                return 4 * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (IllegalStateException e) {
                // Not recording any more.
            }
        }
        return 1;
    }

    /**
     * Stops recording and closes the file. A recording stopped before any audio was written
     * leaves an unusable file, which is deleted.
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                new File(mCurrentFilePath).delete();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * The finished recording. Nothing converts it to MP3: it is the same file as
     * getCurrentFilePath, in the format it was recorded in.
     */
    public String getMp3FilePath() {
        return mCurrentFilePath;
    }
}
