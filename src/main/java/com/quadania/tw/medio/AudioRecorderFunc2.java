/*
 * Records microphone audio into a raw PCM file and later turns it into an M4A file. startRecord
 * runs a background task that appends PCM bytes until isRecord goes false, and every eleventh
 * buffer it posts a decibel reading through the handler. The handler tracks the loudest and
 * quietest readings and reports a level from 1 to 8 to the listener. stopRecord runs a second task
 * that feeds the PCM file to an AudioEncoder and converts the resulting AAC file to M4A under the
 * cache path. That task then deletes the working files and reports success or failure to the
 * listener.
 */
package com.quadania.tw.medio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.todoroo.aacenc.AACEncoder;
import com.todoroo.aacenc.AACToM4A;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.ToastUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioRecorderFunc2 {
    private final int audioSource = MediaRecorder.AudioSource.MIC;

    /**
     * 44100 Hz, two channels and 16-bit samples make 44100 × 2 × 2 = 176400 bytes of PCM per
     * second of recording.
     */
    private final int sampleRateInHz = 44100;
    private final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private Context mContext;
    private int inBufSize = 0;
    private boolean isRecord = false;
    private AudioRecord audioRecord;
    /**
     * Modes for deleteAllFiles; mode 0 runs on construction, on reRecord and after a successful
     * encode.
     */
    private static final int RECORDED_INIT_DELETE = 0;
    private static final int RECORDED_COMPLETED_DELETE = 1;
    private static final int RECORDED_AAC_DELETE = 2;
    private String mAudioRecordFileName;

    private OnAudioRecordListener onAudioRecordListener;
    private AudioEncoder audioEncoder;

    private double minVb = 0.0;
    private double maxVb = 0.0;

    private List<Double> vbList;

    private AACEncoder encoder;

    /**
     * Construction already creates the AudioRecord and encoder and empties the record directory,
     * so any PCM or AAC file left there by an earlier instance is lost.
     */
    public AudioRecorderFunc2(Context context, String audioRecordFileName) {
        this.mContext = context;
        this.mAudioRecordFileName = audioRecordFileName;
        vbList = new ArrayList<Double>();
        initAudioRecord();
    }

    private void initAudioRecord() {
        inBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, inBufSize);

        encoder = new AACEncoder();

        deleteAllFiles(RECORDED_INIT_DELETE);
    }

    private long audioTime;

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    /**
     * Each call starts a new task that appends to the same PCM file, so pauseRecord followed by
     * startRecord continues one recording; reRecord is needed to start over.
     */
    public void startRecord() {
        new AudioRecordTask().executeNew();
    }

    /**
     * Only clears the flag; the record loop finishes its current read, then stops the recorder and
     * closes the file.
     */
    public void pauseRecord() {
        isRecord = false;
    }

    public void stopRecord() {
        new AudioEncoderTask().executeNew();
    }

    public void reRecord() {
        deleteAllFiles(RECORDED_INIT_DELETE);
    }

    /**
     * Shows a progress dialog while encodeAudio runs in the background, then reports through the
     * listener, which must be set because it is called without a null check.
     */
    public class AudioEncoderTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show(mContext.getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return encodeAudio();
        }

        /**
         * The success path rebuilds the same M4A path that encodeAudio writes, so both must change
         * together.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                ToastUtils.show(mContext, "录音失败请重试", Toast.LENGTH_SHORT);
                onAudioRecordListener.onCancel();
            } else
                onAudioRecordListener.onFinish(FileUtils.getCaCheFilePath() + File.separator + mAudioRecordFileName + ".m4a");
        }
    }

    /**
     * Returns false if any step throws, whether reading the PCM file, encoding or conversion; on
     * success the working files in the record directory are removed after the M4A is written.
     */
    private boolean encodeAudio() {
        boolean isSuccess = true;
        DataInputStream mDataInputStream = null;
        try {
            mDataInputStream = new DataInputStream(new FileInputStream(FileUtils.getPcmFilePath(mAudioRecordFileName)));
            // At 176400 bytes per second each 2048-byte chunk carries 512 stereo frames, about
            // 11.6 ms of sound.
            byte[] buffer = new byte[2048];
            audioEncoder = new AudioEncoder(FileUtils.getAAcFilePath(mAudioRecordFileName));
            // Each read hands over only the bytes it filled, so a final short read is passed
            // trimmed.
            int len;
            while ((len = mDataInputStream.read(buffer)) > 0) {
                audioEncoder.offerEncoder(len == buffer.length ? buffer : Arrays.copyOf(buffer, len));
            }
            audioEncoder.close();
            // Set to null after a normal close so the finally block does not close them a second
            // time.
            audioEncoder = null;
            mDataInputStream.close();
            mDataInputStream = null;
            Thread.sleep(200);
            AACToM4A aacToM4A = new AACToM4A();
            String out = FileUtils.getCaCheFilePath() + File.separator + mAudioRecordFileName + ".m4a";
            aacToM4A.convert(mContext, FileUtils.getAAcFilePath(mAudioRecordFileName), out);
            // Mode 0 also removes the PCM and AAC files just used.
            deleteAllFiles(RECORDED_INIT_DELETE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            try {
                if (mDataInputStream != null) mDataInputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (audioEncoder != null) audioEncoder.close();
            } catch (Exception ignored) {
            }
            audioEncoder = null;
        }
        return isSuccess;
    }

    /**
     * 录音线程
     */
    class AudioRecordTask extends AsyncTask<Void, Void, Void> {

        /**
         * Recreates the recorder if it is absent, then reads a quarter of the minimum buffer size
         * per pass and appends each read to the PCM file until isRecord is cleared.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (audioRecord == null) {
                initAudioRecord();
            }
            RandomAccessFile mRandomAccessFile = null;
            try {
                mRandomAccessFile = new RandomAccessFile(new File(FileUtils.getPcmFilePath(mAudioRecordFileName)), "rw");
                byte[] buffer = new byte[inBufSize / 4];
                audioRecord.startRecording();
                isRecord = true;

                // i counts reads against num: i reaches 11 before it resets to 0, so one reading
                // in every 11 reads is posted.
                long i = 0;
                long num = 10;
                while (isRecord) {
                    int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);

                    long v = 0;
                    for (int k = 0; k < buffer.length; k++) {
                        v += buffer[k] * buffer[k];
                    }
                    // Power in decibels: the squares of the buffer's bytes are summed and divided
                    // by the byte count read. A silent buffer gives v = 0 and vb = negative
                    // infinity.
                    double vb = 10 * Math.log10(v / (double) bufferReadResult);

                    i++;
                    if (i > num) {
                        i = 0;
                        Log.d(getClass().getName(), "分贝值:" + vb + " " + (vb > 0));
                        Message msg = new Message();
                        msg.obj = vb;
                        handler.sendMessage(msg);
                    }


                    // Seeking to the current length makes every write an append, also when the
                    // file already holds data from an earlier startRecord.
                    mRandomAccessFile.seek(mRandomAccessFile.length());
                    if (bufferReadResult > 0)
                        mRandomAccessFile.write(buffer, 0, bufferReadResult);
                }
                try {
                    // stop can throw IllegalStateException when the recorder is not in a stoppable
                    // state; it is only logged so the file still gets closed.
                    audioRecord.stop();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
                mRandomAccessFile.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (mRandomAccessFile != null) mRandomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs this object
     * and onRecording is called there, not on the record thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            double vbV = (double) msg.obj;

            LogUtils.d("分贝值:" + vbV);

            // A max of 0 or below, or a min of 25 or below, is replaced by each new reading; after
            // that only readings above 25 can lower the min. Example: readings 40, 30, 20 give max
            // 40 and min 40, then min 30, and 20 leaves min at 30.
            if (!(maxVb > 0))
                maxVb = vbV;
            if (!(minVb > 25))
                minVb = vbV;
            if (vbV > maxVb)
                maxVb = vbV;
            if (vbV > 25)
                if (vbV < minVb)
                    minVb = vbV;
            if (onAudioRecordListener != null)
                onAudioRecordListener.onRecording(getVBLevel(vbV));
        }
    };

    public OnAudioRecordListener getOnMediaRecordListener() {
        return onAudioRecordListener;
    }

    public void setOnAudioRecordListener(OnAudioRecordListener onMediaRecordListener) {
        this.onAudioRecordListener = onMediaRecordListener;
    }


    /**
     * @param isRecorded 删除方式：0 全部删除，1 保留 m4a 文件，2 只删除 aac 文件
     */
    public void deleteAllFiles(int isRecorded) {
        // Works on every entry of the record directory; a mode other than 0, 1 or 2 deletes
        // nothing.
        File file = new File(FileUtils.getAudioRecordFilePath());
        File[] filelist = file
                .listFiles();
        switch (isRecorded) {
            case RECORDED_INIT_DELETE:
                for (File data : filelist) {
                    data.delete();
                }
                break;
            case RECORDED_COMPLETED_DELETE:
                for (File data : filelist) {
                    if (!data.getName().equals(mAudioRecordFileName + ".m4a")) {
                        data.delete();
                    }
                }
                break;
            case RECORDED_AAC_DELETE:
                for (File data : filelist) {
                    if (data.getName().equals(mAudioRecordFileName + ".aac")) {
                        data.delete();
                    }
                }
                break;
        }

    }

    /**
     * Stops the recorder only while a recording is in progress; the record loop then ends on its
     * next check. The recorder is then released.
     */
    public void onDestroy() {
        if (isRecord) {
            isRecord = false;
            audioRecord.stop();
        }
        audioRecord.release();
    }

    /**
     * Mean of the list; an empty list gives 0 / 0, which is NaN.
     */
    private double getAverage(List<Double> vList) {
        double v = 0;
        for (int i = 0; i < vList.size(); i++) {
            v += vList.get(i);
        }
        return v / (double) vList.size();
    }

    /**
     * Splits the span from min to max into eighths. Example: min 30, max 70 gives vS 5; 42 is
     * above 40 and at most 45, so level 2; up to 40 gives 1 and above 70 gives 8. With max equal
     * to min, vS is 0 and the result is 1 or 8; a NaN reading falls through to 1.
     */
    private int getVBLevel(double v) {
        double vS = (maxVb - minVb) / 8.0;
        return minVb + 2 * vS >= v ? 1 :
                minVb + 3 * vS >= v && v > minVb + 2 * vS ? 2 :
                        minVb + 4 * vS >= v && v > minVb + 3 * vS ? 3 :
                                minVb + 5 * vS >= v && v > minVb + 4 * vS ? 4 :
                                        minVb + 6 * vS >= v && v > minVb + 5 * vS ? 5 :
                                                minVb + 7 * vS >= v && v > minVb + 6 * vS ? 6 :
                                                        minVb + 8 * vS >= v && v > minVb + 7 * vS ? 7 :
                                                                v > minVb + 8 * vS ? 8 : 1;
    }
}
