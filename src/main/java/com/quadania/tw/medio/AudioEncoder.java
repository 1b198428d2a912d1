/*
 * Encodes raw 16-bit stereo PCM into an AAC file and puts a 7-byte ADTS header on every frame. The
 * constructor opens the output file and starts a MediaCodec encoder. offerEncoder is then called
 * repeatedly with PCM chunks: it queues them into input buffers and drains whatever frames are
 * finished. close must come last, to signal end of stream, flush the remaining frames and release
 * the codec and the file. The running presentation time is shared state that each queued chunk
 * advances.
 */
package com.quadania.tw.medio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 把录音的 PCM(44100Hz, 双声道, 16 位)用系统的 AAC 编码器编码, 写成带 ADTS 头的 aac 文件
 */
public class AudioEncoder {

    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BIT_RATE = 64000;
    /** ADTS 头中 44100Hz 的采样率序号 **/
    private static final int FREQ_INDEX = 4;
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec mCodec;
    private final FileOutputStream mOut;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private long mPresentationUs = 0;

    public AudioEncoder(String aacPath) throws IOException {
        mOut = new FileOutputStream(aacPath);
        mCodec = MediaCodec.createEncoderByType(MIME);
        MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        // Asks for input buffers of up to 16 KiB, but offerEncoder still splits each chunk by the
        // capacity the buffer actually has.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
    }

    /** 送入一段 PCM 并写出已编码好的帧 **/
    @SuppressWarnings("deprecation")
    public void offerEncoder(byte[] pcm) throws IOException {
        // 每次最多送入编码器输入缓冲区能容纳的字节数
        for (int offset = 0; offset < pcm.length; ) {
            // A timeout of -1 blocks until an input buffer is free. An empty pcm array skips the
            // loop, so nothing is queued or drained.
            int index = mCodec.dequeueInputBuffer(-1);
            if (index >= 0) {
                ByteBuffer input = mCodec.getInputBuffers()[index];
                input.clear();
                int size = Math.min(input.capacity(), pcm.length - offset);
                input.put(pcm, offset, size);
                mCodec.queueInputBuffer(index, 0, size, mPresentationUs, 0);
                // Time advances by the chunk's duration at 4 bytes per stereo sample. For 4096
                // bytes that is 1000000 * 4096 / 176400 = 23219 microseconds, with integer
                // division dropping the fraction.
                mPresentationUs += 1000000L * size / (SAMPLE_RATE * CHANNELS * 2);
                offset += size;
            }
            // Draining after every chunk hands output buffers back to the codec so it can keep
            // taking input.
            drain(false);
        }
    }

    @SuppressWarnings("deprecation")
    private void drain(boolean endOfStream) throws IOException {
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
            // Mid-stream, having no output yet means going back to feeding input. After end of
            // stream, polling continues until the end flag arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
                continue;
            }
            // Other negative results, such as format or buffer changes, carry no frame data and
            // are skipped.
            if (index < 0) {
                continue;
            }
            // Codec config data is not written to the file. Only buffers holding frame data get a
            // header.
            if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                ByteBuffer output = mCodec.getOutputBuffers()[index];
                // The length given to the header is the whole frame, the seven header bytes plus
                // the payload.
                byte[] frame = new byte[mInfo.size + 7];
                addAdtsHeader(frame, frame.length);
                output.position(mInfo.offset);
                output.get(frame, 7, mInfo.size);
                mOut.write(frame);
            }
            mCodec.releaseOutputBuffer(index, false);
            // Returning on the end flag is what ends the loop during close. Every buffer is
            // released back to the codec before this check.
            if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    /** ADTS 头(7 字节): AAC LC, 44100Hz, 双声道 **/
    private static void addAdtsHeader(byte[] packet, int length) {
        int profile = 2;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // The channel count is split across two bytes: CHANNELS >> 2 is 0 here, and CHANNELS & 3 =
        // 2 goes into the next byte.
        packet[2] = (byte) (((profile - 1) << 6) + (FREQ_INDEX << 2) + (CHANNELS >> 2));
        // The 13-bit frame length is spread over bytes 3 to 5. For 378 bytes: 378 >> 11 = 0, (378
        // & 0x7FF) >> 3 = 47, and (378 & 7) << 5 = 64, plus 0x1F gives 95.
        packet[3] = (byte) (((CHANNELS & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /** 结束编码, 写完剩余的帧并关闭文件 **/
    public void close() throws IOException {
        try {
            int index = mCodec.dequeueInputBuffer(-1);
            if (index >= 0) {
                mCodec.queueInputBuffer(index, 0, 0, mPresentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
        } finally {
            mCodec.stop();
            mCodec.release();
            mOut.close();
        }
    }
}
