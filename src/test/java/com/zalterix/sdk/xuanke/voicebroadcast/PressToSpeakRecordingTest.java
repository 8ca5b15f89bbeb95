/*
 * Drives PressToSpeakUtils on a plain Activity with external storage marked mounted. The callback
 * stores what onFinished and cancel receive in one-element arrays, where -1 or null means "not
 * called". record starts a recording for a given position and writes the requested number of zero
 * bytes into the current file. It then waits and stops, so each test only picks a byte count and
 * checks which callback fired.
 */
package com.zalterix.sdk.xuanke.voicebroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.zalterix.sdk.xuanke.utils.PressToSpeakUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recorder behind PressToSpeakUtils: AudioManagerXk records into a new file under ldm_voice,
 * and the recording is kept only when that file holds more than 3000 bytes. The shadow
 * MediaRecorder writes nothing, so each test writes the bytes a device would have recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PressToSpeakRecordingTest {
    /**
     * One-element arrays so the anonymous callback can write to them.
     */
    private final int[] finished = {-1};
    private final int[] cancelled = {-1};
    private final float[] seconds = {-1};
    private final String[] path = {null};
    private PressToSpeakUtils recorder;

    @Before
    public void setUp() {
        // The recordings go under external storage, which is marked mounted before the recorder is
        // made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new PressToSpeakUtils(activity);
        recorder.setRecorderCallBack(new AudioRecorderCallBack() {
            @Override
            public void start() {
            }

            @Override
            public void updateVoiceLevel(int level, float mTime) {
                // Any reported voice level has to stay within 1 to 4.
                assertTrue(level >= 1 && level <= 4);
            }

            @Override
            public void cancel(int position) {
                cancelled[0] = position;
            }

            @Override
            public void onFinished(int position, float s, String filePath) {
                finished[0] = position;
                seconds[0] = s;
                path[0] = filePath;
            }
        });
    }

    private File record(int position, int bytes) throws Exception {
        recorder.startRecord(position);
        // Runs the start work posted to the main looper so isRecording is true before the file is
        // written.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isRecording());
        // The path of the recording in progress, taken from the manager for the ldm_voice
        // directory.
        File file = new File(AudioManagerXk.getInstance(Environment.getExternalStorageDirectory() + "/ldm_voice").getCurrentFilePath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Lets some time pass so the reported length is above zero.
        Thread.sleep(300);
        recorder.stopRecord();
        // Runs the posted stop work so the callback has fired before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void recordingIsKeptWithItsLengthAndPath() throws Exception {
        // 4000 bytes is above the limit, so the recording is kept for position 3.
        File file = record(3, 4000);

        assertEquals(3, finished[0]);
        assertEquals(file.getAbsolutePath(), path[0]);
        assertEquals("ldm_voice", file.getParentFile().getName());
        assertTrue(seconds[0] > 0);
        assertEquals(-1, cancelled[0]);
    }

    @Test
    public void tooSmallRecordingIsCancelled() throws Exception {
        // 100 bytes is below the limit: cancel gets position 5 and onFinished is never called.
        record(5, 100);

        assertEquals(5, cancelled[0]);
        assertEquals(-1, finished[0]);
    }
}
