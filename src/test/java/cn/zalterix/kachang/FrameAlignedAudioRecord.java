package cn.zalterix.kachang;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Mends a fault of the host (Robolectric), not of the app: its AudioRecord answers
 * getMinBufferSize for 44.1 kHz stereo with a size that is not a whole number of frames (22050
 * bytes, frame size 4), which a device never does, so PressToSpeakUtils.isHasPermission's
 * microphone probe throws "Invalid audio buffer size" and every recording screen fails to open.
 * This answers a frame-aligned size and a started microphone. Named in robolectric.properties, so
 * every run in the host has it.
 */
@Implements(AudioRecord.class)
public class FrameAlignedAudioRecord {
	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		return 4096;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		return AudioRecord.SUCCESS;
	}
}
