/*
 * Plays Speex audio packed in Ogg pages on a dedicated worker thread. startAudio leaves one clip
 * in a pending slot under mutex and wakes the worker. The worker moves that clip into current and
 * decodes it page by page. The first packet is a Speex header and creates the AudioTrack. The
 * second packet is skipped. Every later packet is decoded into 160-sample frames that are written
 * to the track. Clearing current.isPlayer from another thread ends the decode loop, and the
 * listener's start and end callbacks run on the worker thread. start() must be called before any
 * clip plays.
 */
package com.braredex.chat.socket.Component.Audio.Thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.braredex.chat.socket.Component.Audio.C.Speex;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.Component.Audio.Player.AudioPlayerData;
import com.braredex.chat.socket.Component.Audio.Writer.OggCrc;
import com.braredex.chat.socket.Log.BnLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class AudioPlayerThread implements Runnable {

	private Thread mThread;
	private boolean isCancel;
	private static final String TAG = AudioPlayerThread.class.getName();
	/**
	 * mutex guards the handoff of data between callers and the worker; trackLock separately guards
	 * writes to and release of the track.
	 */
	private final Object mutex = new Object();
	private final Object trackLock = new Object();
	private AudioPlayerData current;
	/**
	 * Single pending slot: a second startAudio before the worker takes the clip replaces the
	 * first, which is then never played.
	 */
	private AudioPlayerData data;
	private AudioTrack track;
	private Speex speex;
	private static final String OGGID = "OggS"; // ID
	/**
	 * An Ogg page header is 27 bytes, and the byte at offset 26 holds the number of lacing values
	 * that follow it.
	 */
	private static final int OGG_HEADERSIZE = 27; // Minimum Size
	private static final int OGG_SEGOFFSET = 26;

	public AudioPlayerThread() {
		init();
	}

	private void init() {
		speex = new Speex();
		speex.init();
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		execute();
	}

	private void execute() {
		try {
			while (!isCancel) {
				// 同步停止.
				synchronized (mutex) {
					// Taking and clearing data in one synchronized step means each clip is decoded
					// at most once. A clip posted while the worker was busy is found here without
					// waiting.
					current = data;
					data = null;
					if (current == null) {
						mutex.wait();
					}
				}

				if (current != null) {

					decode();

				}
			}
		} catch (Exception e) {
			// Any exception escaping the loop, including an interrupt during wait, hands the work
			// to a fresh thread through start().
			start();
		}

	}

	/**
	 * 将音频播放线程开启
	 */

	public void start() {
		if (mThread != null) {
			mThread.interrupt();
		}
		mThread = new Thread(this);
		mThread.start();
	}

	/**
	 * 解码
	 */
	private void decode() {
		// The 2048-byte header buffer fits the 27 fixed bytes plus up to 255 lacing values. Each
		// segment read into payload is at most 254 bytes here.
		byte[] header = new byte[2048];
		byte[] payload = new byte[65536];
		int packetNumber = 0;
		int origchksum;
		int chksum;
		int curseg;
		int bodybytes;
		int decsize;
		short[] decoded;
		int segments;

		ByteArrayInputStream tempIs = null;

		onPlayerAudioEventLisenter curL = current
				.getOnPlayerAudioEventLisenter();// 当前回调
		String key = current.key;// 当前数值key
		tempIs = new ByteArrayInputStream(current.array);
		BnLog.d(TAG, "available : " + tempIs.available());
		try {
			if (curL != null) {
				curL.callBackStartAudioPlayer(key);
				BnLog.d(TAG, "~~callBackStartAudioPlayer");
			}
			// Each pass handles one Ogg page. The loop ends when isPlayer is cleared, when a page
			// lacks the Ogg ID, or through an exception.
			while (current.isPlayer) {

				int flag = tempIs.read(header, 0, OGG_HEADERSIZE);

				// ByteArrayInputStream returns -1 once the clip is used up, so the normal end of a
				// clip also leaves through the thrown exception. The catch logs it, and finally
				// delivers the end callback.
				if (flag >= 0) {

					origchksum = readInt(header, 22);
					readLong(header, 6);
					// The CRC field at bytes 22–25 is saved first and then zeroed, because the Ogg
					// checksum is computed with that field set to zero.
					header[22] = 0;
					header[23] = 0;
					header[24] = 0;
					header[25] = 0;

					chksum = OggCrc.checksum(0, header, 0, OGG_HEADERSIZE);

					if (OGGID.equals(new String(header, 0, 4))) {

						// Masking with 0xFF keeps counts above 127 from turning negative.
						segments = header[OGG_SEGOFFSET] & 0xFF;

						if (tempIs.read(header, OGG_HEADERSIZE, segments) < 0)
							throw new Exception("flag is -1");

						chksum = OggCrc.checksum(chksum, header,
								OGG_HEADERSIZE, segments);
						// 下数据进行解码播放
						curseg = 0;
						while ((curseg < segments) && current.isPlayer) {
							bodybytes = header[OGG_HEADERSIZE + curseg] & 0xFF;

							// A lacing value of 255 means the packet continues into the next
							// segment. That is not reassembled here, so reading of this page's
							// segments stops.
							if (bodybytes == 255) {
								BnLog.d(TAG, "sorry, don't handle 255 sizes!");
								break;
							}

							Arrays.fill(payload, (byte) 0);
							if (tempIs.read(payload, 0, bodybytes) < 0)
								throw new Exception("flag is -1");

							chksum = OggCrc.checksum(chksum, payload, 0,
									bodybytes);

							// packetNumber drives the decoder. Packet 0 must be a valid Speex
							// header, and until one is found every packet is tried as a header.
							// Packet 1 is skipped, and every packet after that is audio.
							if (packetNumber == 0) {
								if (readSpeexHeader(payload, 0, bodybytes, true)) {
									packetNumber++;
									track.play();
								} else {
									packetNumber = 0;
								}
							} else if (packetNumber == 1) {
								packetNumber++;
							} else {
								decoded = new short[160];
								// A decode result of zero or less writes nothing, but the packet
								// still counts toward packetNumber.
								decsize = speex.decode(payload, decoded, 160);

								if (decsize > 0) {
									synchronized (trackLock) {
										// The state is checked under trackLock, so releaseTrack on
										// another thread cannot release the track between this
										// check and the write.
										if (track.getState() == AudioTrack.STATE_INITIALIZED) {
											track.write(decoded, 0, decsize);
											track.setStereoVolume(0.7F, 0.7F);
										}
									}
								}
								packetNumber++;
							}

							// next packet
							curseg++;

						}

						// The checksum is compared only after all of the page's segments are read.
						// A mismatch throws and ends playback of this clip.
						if (chksum != origchksum)
							throw new IOException("Ogg CheckSums do not match");

					} else {
						BnLog.d(TAG, "missing ogg id!");
						break;
					}
				} else {
					throw new Exception("flag is -1");
				}
			}
		} catch (Exception e) {

			BnLog.d(TAG, "error exception : " + e.getClass().getName()
					+ "error Msg: " + e.getMessage());

		} finally {
			// Runs on every exit path, so a listener that got the start callback always gets the
			// end callback with the same key, and the track is released.
			BnLog.d(TAG, "..........");
			if (curL != null) {
				curL.callBackEndAudioPlayer(key);
				BnLog.d(TAG, "~~onEndAudioPlayer");
			}

			if (tempIs != null) {
				try {
					tempIs.close();
				} catch (Exception e) {
				}
			}

			releaseTrack();
		}

	}

	// Only for Speex Header Packet,
	private boolean readSpeexHeader(byte[] packet, int offset, int bytes,
			boolean init) throws Exception {
		boolean result = false;

		// Only an 80-byte packet starting with the eight-byte "Speex   " tag is accepted as the
		// header.
		if (bytes != 80) {
			BnLog.d(TAG, "Oooops");
		} else {
			if ("Speex   ".equals(new String(packet, offset, 8))) {
				int mode = packet[offset + 40] & 0xFF;
				int sampleRate = readInt(packet, offset + 36);
				int channels = readInt(packet, offset + 48);
				int nframes = readInt(packet, offset + 64);
				int frameSize = readInt(packet, offset + 56);

				System.out.println("mode=" + mode + " sampleRate=="
						+ sampleRate + " channels=" + channels + "nframes="
						+ nframes + "framesize=" + frameSize);

				// Of the fields read, only sampleRate configures the output; the others are just
				// printed.
				initializeAndroidAudio(sampleRate);
				result = true;
			}
		}
		return result;
	}

	private void initializeAndroidAudio(int sampleRate) throws Exception {
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A negative minimum buffer size is an error code. The exception goes through
		// readSpeexHeader to decode's catch, which ends the clip.
		if (minBufferSize < 0) {
			throw new Exception("Failed to get minimum buffer size: "
					+ Integer.toString(minBufferSize));
		}

		// Mono, 16-bit PCM matches the short samples decode writes, and the buffer is exactly the
		// reported minimum.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);
	}

	// Integers are little endian
	protected static int readInt(byte[] data, int offset) {
		// Little-endian: the bytes 0x40 0x1F 0x00 0x00 give 0x1F40 = 8000. The top byte needs no
		// mask, because shifting it left by 24 pushes any sign-extension bits out of the int.
		return ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3]) << 24));
	}

	protected static long readLong(byte[] data, int offset) {
		return ((data[offset] & 0xFF)
				| ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16)
				| ((data[offset + 3] & 0xFF) << 24)
				| ((data[offset + 4] & 0xFF) << 32)
				| ((data[offset + 5] & 0xFF) << 40)
				| ((data[offset + 6] & 0xFF) << 48) | (data[offset + 7] << 56));
	}

	// Shorts are little endian
	protected static int readShort(byte[] data, int offset) {
		// The high byte is left unmasked, so the result is signed 16-bit: the bytes 0xFF 0xFF give
		// -1.
		return (data[offset] & 0xFF) | ((data[offset + 1]) << 8);
	}

	/**
	 * 停止播放线程
	 */
	public void stopAudio() {
		// Clearing isPlayer makes decode stop at its next loop check. Dropping the pending clip
		// keeps anything queued from starting.
		if (current != null) {
			current.isPlayer = false;
		}

		releaseTrack();
		data = null;
		process();
	}

	public void destroy() {
		// Same as stopAudio, but it also sets isCancel so execute leaves its loop, and it keeps
		// the pending slot untouched.
		if (current != null) {
			current.isPlayer = false;
		}

		releaseTrack();
		isCancel = true;
		process();
	}

	/** Stops and releases the track under trackLock, so that decode() never writes to a released track. */
	private void releaseTrack() {
		synchronized (trackLock) {
			if (track != null) {
				if (track.getState() == AudioTrack.STATE_INITIALIZED) {
					try {
						track.stop();
					} catch (Exception e2) {
						BnLog.d(TAG, "track msg : " + e2.getMessage());
					}
					track.release();
				}
			}
		}
	}

	public void startAudio(byte[] data,
			onPlayerAudioEventLisenter listener, String key) {
		// The old track is only stopped here. The old decode returns and its finally releases the
		// track before the worker takes the new clip, because both run on the worker thread.
		if (current != null) {
			current.isPlayer = false;
		}

		if (track != null) {
			if (track.getState() == AudioTrack.STATE_INITIALIZED) {
				try {
					track.stop();
				} catch (Exception e2) {
					BnLog.d(TAG, "track msg : " + e2.getMessage());
				}
			}
		}

		synchronized (mutex) {
			this.data = new AudioPlayerData();
			this.data.array = data;
			this.data.isPlayer = true;
			this.data.key = key;
			this.data.setOnPlayerAudioEventLisenter(listener);
			process();
		}
	}

	/**
	 * 线程启动
	 */
	private void process() {
		synchronized (mutex) {
			// notify wakes the worker only if it is waiting. Otherwise the pending clip is still
			// picked up, because execute reads data before it decides to wait.
			mutex.notify();
		}
	}

}
