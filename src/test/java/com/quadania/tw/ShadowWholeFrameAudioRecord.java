package com.quadania.tw;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

/**
 * Test host: Robolectric's AudioRecord gives a minimum buffer size that ignores the channel count (22050
 * bytes for 44100 Hz stereo, not whole frames), which AudioRecord's own constructor refuses. Here it is a
 * quarter second of whole frames, and a read returns silence at the rate a microphone fills the buffer.
 */
@Implements(AudioRecord.class)
public class ShadowWholeFrameAudioRecord {
	@RealObject
	private AudioRecord real;

	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		return bytesPerSample(audioFormat) * channelCount * sampleRateInHz / 4;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
		Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
		long bytesPerSecond = (long) real.getSampleRate() * real.getChannelCount() * bytesPerSample(real.getAudioFormat());
		try {
			Thread.sleep(sizeInBytes * 1000L / bytesPerSecond);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return sizeInBytes;
	}

	private static int bytesPerSample(int audioFormat) {
		return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
	}
}
