/*
 * Records about one second of a generated tone through AudioRecorderThread, with the shadowed
 * microphone feeding the samples. It then walks the Ogg pages of the delivered bytes. Each page's
 * checksum is checked with OggCrc, and the page's segments are gathered as packets. Finally it
 * checks the Speex header and decodes every remaining packet with Speex, showing the signal
 * survived.
 */
package com.braredex.chat.socket.Component.Audio.Thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.braredex.chat.socket.Component.Audio.AudioData;
import com.braredex.chat.socket.Component.Audio.C.Speex;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.braredex.chat.socket.Component.Audio.Writer.OggCrc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A recorded voice goes through Speex into an Ogg file that reads and decodes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecorderThreadTest {

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordingIsSpeexEncodedIntoAnOggFileThatDecodesBack() throws Exception {
		// the microphone hears a 440 Hz tone
		final AtomicInteger samples = new AtomicInteger();
		// The shadow source replaces the microphone, so every read the recorder makes is filled by
		// this callback.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int len, boolean blocking) {
				for (int i = 0; i < len; i++) {
					// Sample n is 8000·sin(2π·440·n/8000). The shared counter keeps the wave
					// continuous across buffers and also counts samples read, which the wait loop
					// below uses.
					buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples.getAndIncrement() / 8000.0));
				}
				return len;
			}
		});
		final AudioData[] result = new AudioData[1];
		AudioRecorderThread recorder = new AudioRecorderThread();
		recorder.setOnRecorderAudioInfoBack(new onRecorderAudioInfoBack() {
			@Override
			public void onStartRecorder() {
			}

			@Override
			public void onEndRecorder(AudioData audioData) {
				result[0] = audioData;
			}

			@Override
			public void onDoingRecorder(int time, int volum) {
			}
		});
		recorder.start();
		recorder.startAudio();
		long end = System.currentTimeMillis() + 10000;
		// 8000 samples at 8000 Hz is one second of audio. The 10 s deadline keeps a stalled
		// recorder from hanging the test.
		while (samples.get() < 8000 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		recorder.stopAudio();
		// The main looper's queued tasks are run while waiting, so a result posted there can reach
		// onEndRecorder; the same deadline applies.
		while (result[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		recorder.destory();
		assertNotNull("no recording delivered", result[0]);

		// read the file page by page, as AudioPlayerThread does: checksum, Speex header, comment, frames
		byte[] ogg = result[0].mAduioBytes;
		List<byte[]> packets = new ArrayList<>();
		int pos = 0;
		while (pos < ogg.length) {
			assertEquals("OggS", new String(ogg, pos, 4, "US-ASCII"));
			// Byte 26 of an Ogg page header is the segment count, and the lacing table follows the
			// fixed 27-byte header. The body length is the sum of the lacing values.
			int segments = ogg[pos + 26] & 0xff;
			int body = 0;
			for (int i = 0; i < segments; i++) {
				body += ogg[pos + 27 + i] & 0xff;
			}
			byte[] page = new byte[27 + segments + body];
			System.arraycopy(ogg, pos, page, 0, page.length);
			// The CRC is stored little-endian in bytes 22 to 25. The top byte needs no mask
			// because a shift by 24 drops its sign extension.
			int crc = (page[22] & 0xff) | (page[23] & 0xff) << 8 | (page[24] & 0xff) << 16 | page[25] << 24;
			// The Ogg checksum is defined over the page with its CRC field zeroed, so the field is
			// cleared before recomputing.
			page[22] = page[23] = page[24] = page[25] = 0;
			assertEquals("page checksum", crc, OggCrc.checksum(0, page, 0, page.length));
			int at = 27 + segments;
			// Each lacing value is taken as one whole packet. Packets are collected in file order:
			// the header, the comment, then the audio frames.
			for (int i = 0; i < segments; i++) {
				int len = page[27 + i] & 0xff;
				byte[] packet = new byte[len];
				System.arraycopy(page, at, packet, 0, len);
				packets.add(packet);
				at += len;
			}
			pos += page.length;
		}
		byte[] header = packets.get(0);
		assertEquals(80, header.length);
		assertEquals("Speex   ", new String(header, 0, 8, "US-ASCII"));
		// In the Speex header the 8-byte magic string is followed by a 20-byte version string and
		// two ints. That puts the sample rate at offset 36, read here as its low two bytes.
		assertEquals(8000, (header[36] & 0xff) | (header[37] & 0xff) << 8);

		Speex speex = new Speex();
		speex.init();
		// The first two packets are the header and the comment, so the rest are audio frames.
		int frames = packets.size() - 2;
		// One second at 160 samples per frame is 8000 / 160 = 50 frames; at least 49 are required,
		// allowing for one partial frame.
		assertTrue("frames: " + frames, frames >= 8000 / 160 - 1);
		double energy = 0;
		int decodedSamples = 0;
		for (byte[] packet : packets.subList(2, packets.size())) {
			short[] pcm = new short[160];
			// Each narrowband Speex frame must decode to exactly 160 samples. The squares are
			// summed to get the RMS over every decoded sample.
			int n = speex.decode(packet, pcm, packet.length);
			assertEquals(160, n);
			for (short s : pcm) {
				energy += (double) s * s;
			}
			decodedSamples += n;
		}
		speex.close();
		// the tone comes back: RMS near the recorded 8000 / sqrt(2), far above silence
		double rms = Math.sqrt(energy / decodedSamples);
		// A 440 Hz tone at amplitude 8000 has an RMS near 5657, so 2000 separates a surviving tone
		// from silence or noise.
		assertTrue("rms " + rms, rms > 2000);
	}
}
