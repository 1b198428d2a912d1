/*
 * Records microphone audio at 8000 Hz, mono 16-bit PCM, and Speex-encodes it on a dedicated
 * thread. The thread waits on mutex until startAudio sets isRecording. It then opens an
 * AudioRecord and, for each 160-sample read, computes a loudness level, encodes the frame and
 * passes it to the SpeexWriteClient, reporting level and elapsed seconds to the listener. The
 * session ends on stopAudio or at 60 seconds, after which the duration is stored in mTime and the
 * client is stopped. Encoded bytes that the client hands back go through a Handler to
 * listener.onEndRecorder.
 */
package com.braredex.chat.socket.Component.Audio.Thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.braredex.chat.socket.Component.Audio.AudioData;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.C.Speex;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioBytesBack;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.braredex.chat.socket.Component.Audio.Writer.SpeexWriteClient;
import com.braredex.chat.socket.Log.BnLog;

/**
 * 此类为录音封装类
 * <br>
 * 采样频率(HZ):8000，音频格式:PCM 16位，采用SPEEX编码
 */
public class AudioRecorderThread implements Runnable, Handler.Callback {

    private Thread mThread;
    private static final String TAG = AudioRecorderThread.class.getName();
    private Handler mHandler;
    /**
     * Message code tying the client's bytes callback to handleMessage.
     */
    private static final int HandlerAudioback = 8;
    private volatile boolean isCancel;
    //录音标志
    private volatile boolean isRecording;
    private final Object mutex = new Object();
    private static final int frequency = 8000;
    private SpeexWriteClient client;
    /**
     * -1 means no session has finished since the last startAudio; otherwise it holds the last
     * session's length in whole seconds.
     */
    private volatile int mTime = -1;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private Speex mSpeex;
    public static int encoder_packagesize ;
    /**
     * Each read takes 160 samples: at 8000 Hz that is 160 / 8000 = 0.02 s, or 20 ms of audio per
     * frame.
     */
    public static int packagesize;
    /**
     * Reused output buffer of encoder_packagesize bytes for each encoded frame; it is sized once
     * in the constructor.
     */
    private byte[] speexData ;
    private onRecorderAudioInfoBack listener;

    static {
        encoder_packagesize =1024;
        packagesize = 160;
    }

    public AudioRecorderThread() {
        speexData = new byte[encoder_packagesize];
       init();
    }

    private void init() {

        client = new SpeexWriteClient();
        mSpeex = new Speex();
        mSpeex.init();
        // new Handler(Callback) binds to the Looper of the thread that builds this object, so
        // onEndRecorder runs there, not on the recording thread.
        mHandler = new Handler(this);
        client.setSampleRate(frequency);
        client.setOnRecoderAudioBytesBack(new onRecorderAudioBytesBack() {
            @Override
            public void onRecoderAudioBytesBack(byte[] mAudioSpeexBytes) {
                BnLog.d(TAG, "onRecoderAudioBytesBack");
                // Bytes are forwarded only once a finished session has set mTime and the recorder
                // is not cancelled; startAudio resets mTime to -1 to close this gate.
                if (mTime > -1 && !isCancel) {
                    AudioData mAudioData = new AudioData();
                    mAudioData.mAduioBytes = mAudioSpeexBytes;
                    mAudioData.setTime(mTime);
                    mAudioData.type = AudioFactory.AudioEnviroment.SPX;
                    Message msg = mHandler.obtainMessage();
                    msg.what = HandlerAudioback;
                    msg.obj = mAudioData;
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        execute();
        return;

    }

    private void execute() {
        // Computed once per thread and reused for each session's AudioRecord.
        int bufferSize = AudioRecord.getMinBufferSize(frequency,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                audioEncoding);

        BnLog.d(TAG, "bufferSize : " + bufferSize);

        AudioRecord recordInstance = null;
        try {
            while (!isCancel) {

                synchronized (mutex) {
                    // Waiting in a loop means a spurious wakeup or a notify from stopAudio
                    // re-checks the flags instead of starting a session.
                    while (!this.isRecording && !isCancel) {
                        try {
                            mutex.wait();
                        } catch (InterruptedException e) {
                            // start() interrupts the previous thread, so a thread waiting here
                            // ends rather than running alongside its replacement.
                            return;
                        }
                    }
                }
                // A wakeup caused by destory lands here and ends the thread before any recording
                // starts.
                if (isCancel) {
                    break;
                }
                if (listener != null) {
                    BnLog.d(TAG, "onStartRecorder");
                    listener.onStartRecorder();
                }
                short[] tempBuffer = new short[packagesize];
                int readSize = 0;
                // 根据录音配置、录音源，初始化AudioRecord对象
                recordInstance = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        frequency,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        audioEncoding, bufferSize);

                //开始录音
                recordInstance.startRecording();
                //得到开始录音的时间
                long mStartTime = System.currentTimeMillis();
                // Each pass reads one frame. isRecording is volatile, so stopAudio on another
                // thread ends the loop after the current frame.
                while (isRecording) {
                    readSize = recordInstance.read(tempBuffer, 0, tempBuffer.length);
                    switch (readSize) {
                        // Negative error codes throw, which the outer catch turns into a thread
                        // restart. Any other value, including a short read, goes to the default
                        // branch.
                        case AudioRecord.ERROR_INVALID_OPERATION:
                            throw new IllegalStateException(
                                    "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                        case AudioRecord.ERROR_BAD_VALUE:
                            throw new IllegalStateException(
                                    "read() returned AudioRecord.ERROR_BAD_VALUE");
                        // The level is taken from the raw samples before encoding, and the encoded
                        // frame goes to the client in the same order as the reads.
                        default:
                            //获取当前分贝值
                            int level = onDecibel(tempBuffer, readSize);
                            //采用spx对读取的音频数据进行编码
                            int getSize = mSpeex.encode(tempBuffer, 0, speexData, readSize);
                            //将编码后的数据发送给client
                            client.writeTag(speexData, getSize);
                            //计算当前的操作时间
                            long mNowTime = System.currentTimeMillis();
                            // The cast applies to the millisecond difference before dividing, so
                            // seconds are truncated: 59 999 ms gives 59 and 61 500 ms gives 61.
                            int time = (int) (mNowTime - mStartTime) / 1000;

                            if (listener != null) {
                                listener.onDoingRecorder(level, time);
                                BnLog.d(TAG, "Level is : " + level + " time : " + time);
                            }

                            //最长控制在60s以内
                            if (time >= 60) {
                                // Called from the recording thread itself, so it only clears
                                // isRecording and the loop exits after this frame; the notify
                                // wakes no one.
                                this.stopAudio();
                            }
                            break;
                    }
                }

                // mTime is assigned before client.stop(), so any bytes callback that runs after
                // this point sees a real duration instead of -1.
                long mStopTime = System.currentTimeMillis();
                //停止录音
                mTime = (int) (mStopTime - mStartTime) / 1000;

                BnLog.d(TAG, "onEndRecorder time : " + mTime);
                recordInstance.stop();
                recordInstance.release();
                recordInstance = null;
                client.stop();

            }
        } catch (Exception e) {
            BnLog.d(TAG, "error : " + e.getMessage() + "||error class : " + e.getClass().getName());
            if (recordInstance != null) {
                recordInstance.release();
            }
            isRecording = false;
            // Any failure, including a read error, ends the recording and restarts the thread,
            // which then waits for the next startAudio.
            this.start();
        }
    }

    /**
     * 计算分贝
     *
     * @param buffer
     * @param readSize
     * @return
     */
    private int onDecibel(short[] buffer, int readSize) {
        // Example: 160 samples all equal to 1000 give a mean square of 1 000 000, so 10·log10 =
        // 60, which getRelativeVolume maps to level 2. Each square fits in an int, since 32768² =
        // 1 073 741 824.
        long sum = 0L;
        // Sums over the samples read and divides by readSize; readSize 0 gives NaN, which casts
        // to 0.
        for (int i = 0; i < readSize; i++)
            sum += buffer[i] * buffer[i];
        double meanSquare = (double) sum / readSize;
        double volume = 10.0D * Math.log10(meanSquare);
        int result = (int) volume;
        // All-silent input gives log10(0) = -Infinity, which casts to Integer.MIN_VALUE and is
        // mapped to 0 here.
        if (result == Integer.MIN_VALUE) result = 0;
        if (result == Integer.MAX_VALUE) result = 120;
        result = getRelativeVolume(result);
        BnLog.d(TAG, "分贝值:" + result);
        return result;
    }

    /**
     * 所得到的分贝值，选进行分级处理
     *
     * @param i
     * @return
     */
    private int getRelativeVolume(int i) {
        int result = 0;
        // Buckets are 5 dB wide from 50 to 80, giving levels 0–7: for example, 62 falls in (60,
        // 65] and yields 3, and anything above 80 yields 7.
        if (i <= 50) {
            result = 0;
        } else if (i <= 55) {
            result = 1;
        } else if (i <= 60) {
            result = 2;
        } else if (i <= 65) {
            result = 3;
        } else if (i <= 70) {
            result = 4;
        } else if (i <= 75) {
            result = 5;
        } else if (i <= 80) {
            result = 6;
        } else if (i > 80) {
            result = 7;
        }
        return result;
    }

    public void stopAudio() {
        // Only flags the loop. The stop, release and client.stop steps run on the recording thread
        // once it sees the flag.
        isRecording = false;
        this.process();
    }

    public void startAudio() {
        // mTime is reset before recording is flagged. client.start() runs before the worker is
        // woken, so it precedes the first writeTag of the session.
        mTime = -1;
        isRecording = true;
        client.start();
        this.process();
    }

    /**
     * 线程启动
     */
    private void process() {
        synchronized (mutex) {
            mutex.notify();
        }
    }

    /**
     * 将录音线程开启
     */

    public void start() {
        // Interrupting the old thread makes it return if it is waiting. A new thread then runs
        // this same object.
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the Handler's Looper thread with the AudioData built in the client callback.
        if (msg.what == HandlerAudioback) {
            AudioData mAudioData = (AudioData) msg.obj;
            if (listener != null) {
                listener.onEndRecorder(mAudioData);
            }

        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    public void setOnRecorderAudioInfoBack(onRecorderAudioInfoBack item) {
        this.listener = item;
    }

    public void destory() {
        // Both flags are cleared so that either the wait loop or the read loop exits. A session in
        // progress still stops its recorder and client before the thread ends.
        this.isCancel = true;
        this.isRecording = false;
        process();
    }

}
