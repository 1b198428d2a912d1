/*
 * Builds a whole Ogg Speex file in memory. start() writes the header page and the comment page.
 * writeTag() queues each encoded frame and flushes a data page after every FRAMES_PER_PAGE frames.
 * stop() writes the remaining frames as an end-of-stream page and hands the bytes to the listener.
 * A null out means no recording is in progress, so writeTag() and stop() do nothing before start()
 * or after stop(). Page sequence numbers and the granule position run on across all pages of one
 * file.
 */
package com.braredex.chat.socket.Component.Audio.Writer;

import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioBytesBack;

import java.io.ByteArrayOutputStream;

/**
 * 将一次录音的 Speex 帧写成 Ogg 文件（Speex 头、注释、数据页），
 * stop() 时把整个文件的字节交给 onRecorderAudioBytesBack。
 * 每个数据包须小于255字节，一页最多放 FRAMES_PER_PAGE 个包。
 */
public class SpeexWriteClient {
	private static final int FRAME_SIZE = 160; // 8000Hz 窄带一帧的采样数
	private static final int FRAMES_PER_PAGE = 50;
	private static final String VENDOR = "Encoded with Speex";

	/**
	 * This value only goes into the header built in start(), so it must be set before start() to
	 * take effect.
	 */
	private int sampleRate = 8000;
	private onRecorderAudioBytesBack listener;
	private ByteArrayOutputStream out;
	private ByteArrayOutputStream pagePackets;
	/**
	 * Holds one lacing value per queued packet of the current page. packetCount is reset on every
	 * flush and never passes FRAMES_PER_PAGE, so the 255 slots are never overrun.
	 */
	private byte[] lacing = new byte[255];
	private int packetCount;
	private int pageSequence;
	/**
	 * Counts samples written so far. After 120 frames it is 120 × 160 = 19200, which becomes the
	 * granule of the page flushed at that point.
	 */
	private long granulePos;
	private int streamSerial;

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setOnRecoderAudioBytesBack(onRecorderAudioBytesBack listener) {
		this.listener = listener;
	}

	/** 开始新文件：写入 Speex 头页和注释页 */
	public synchronized void start() {
		out = new ByteArrayOutputStream();
		pagePackets = new ByteArrayOutputStream();
		packetCount = 0;
		pageSequence = 0;
		granulePos = 0;
		streamSerial = (int) System.nanoTime();
		byte[] header = buildSpeexHeader();
		// Flag 0x02 marks the first page. A single lacing byte carries the packet length, so the
		// header (80 bytes) and the comment (4 + 18 + 4 = 26 bytes) must each stay under 255.
		writePage(0x02, 0, new byte[] { (byte) header.length }, header, header.length);
		byte[] comment = buildComment();
		writePage(0, 0, new byte[] { (byte) comment.length }, comment, comment.length);
	}

	/** 写入一个编码后的帧（data 的前 size 个字节） */
	public synchronized void writeTag(byte[] data, int size) {
		// Frames that arrive before start(), that are empty, or that would need more than one
		// lacing byte are ignored, so the page's segment table stays valid.
		if (out == null || size <= 0 || size >= 255) {
			return;
		}
		pagePackets.write(data, 0, size);
		lacing[packetCount++] = (byte) size;
		granulePos += FRAME_SIZE;
		// Flushing as soon as the count reaches FRAMES_PER_PAGE keeps both the lacing table and
		// the segment count byte within range.
		if (packetCount == FRAMES_PER_PAGE) {
			flushPage(0);
		}
	}

	/** 结束文件：写出最后一页（EOS）并回调整个文件 */
	public void stop() {
		byte[] file;
		synchronized (this) {
			if (out == null) {
				return;
			}
			// Flag 0x04 marks the last page. It is written even when no frames are queued, and is
			// then an empty page.
			flushPage(0x04);
			file = out.toByteArray();
			out = null;
		}
		// The callback runs outside the lock, so writeTag() callers on other threads are not held
		// up while the listener handles the file.
		if (listener != null) {
			listener.onRecoderAudioBytesBack(file);
		}
	}

	private void flushPage(int flags) {
		byte[] body = pagePackets.toByteArray();
		byte[] segs = new byte[packetCount];
		System.arraycopy(lacing, 0, segs, 0, packetCount);
		writePage(flags, granulePos, segs, body, body.length);
		pagePackets.reset();
		packetCount = 0;
	}

	private void writePage(int flags, long granule, byte[] segs, byte[] body, int bodyLen) {
		// The page is 27 header bytes, then one lacing byte per segment, then the body.
		byte[] page = new byte[27 + segs.length + bodyLen];
		page[0] = 'O';
		page[1] = 'g';
		page[2] = 'g';
		page[3] = 'S';
		page[4] = 0;
		page[5] = (byte) flags;
		writeLong(page, 6, granule);
		writeInt(page, 14, streamSerial);
		writeInt(page, 18, pageSequence++);
		page[26] = (byte) segs.length;
		System.arraycopy(segs, 0, page, 27, segs.length);
		System.arraycopy(body, 0, page, 27 + segs.length, bodyLen);
		// The CRC field at bytes 22 to 25 is still zero here, as the Ogg checksum requires when it
		// is computed over the whole page.
		writeInt(page, 22, OggCrc.checksum(0, page, 0, page.length));
		out.write(page, 0, page.length);
	}

	private byte[] buildSpeexHeader() {
		byte[] h = new byte[80];
		writeString(h, 0, "Speex   ");
		writeString(h, 8, "speex-1.2");
		writeInt(h, 28, 1); // speex_version_id
		writeInt(h, 32, 80); // header_size
		writeInt(h, 36, sampleRate);
		writeInt(h, 40, 0); // 窄带模式
		writeInt(h, 44, 4); // mode_bitstream_version
		writeInt(h, 48, 1); // 单声道
		writeInt(h, 52, -1); // bitrate
		writeInt(h, 56, FRAME_SIZE);
		writeInt(h, 60, 0); // vbr
		writeInt(h, 64, 1); // frames_per_packet
		writeInt(h, 68, 0); // extra_headers
		return h;
	}

	private byte[] buildComment() {
		byte[] c = new byte[4 + VENDOR.length() + 4];
		writeInt(c, 0, VENDOR.length());
		writeString(c, 4, VENDOR);
		writeInt(c, 4 + VENDOR.length(), 0);
		return c;
	}

	private static void writeString(byte[] buf, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			buf[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void writeInt(byte[] buf, int offset, int v) {
		buf[offset] = (byte) v;
		buf[offset + 1] = (byte) (v >>> 8);
		buf[offset + 2] = (byte) (v >>> 16);
		buf[offset + 3] = (byte) (v >>> 24);
	}

	private static void writeLong(byte[] buf, int offset, long v) {
		writeInt(buf, offset, (int) v);
		writeInt(buf, offset + 4, (int) (v >>> 32));
	}
}
