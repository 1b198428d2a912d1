/*
 * Records microphone audio with MediaRecorder to a named file under a root folder, creating that
 * folder when the object is built. startRecord builds, prepares and starts a recorder.
 * finishRecord stops it and reports the output path. cancelRecord stops it and deletes the partial
 * file. The isRecordering flag makes a repeated startRecord do nothing until finish, cancel or a
 * failed start clears it. The listener receives onStart, onFinish and onCancel at those points.
 */
package com.quadania.component.media;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioFunc {

    /**
     * Non-null only between a started recording and the finish, cancel or release that ends it.
     */
    private MediaRecorder mMediaRecorder;
    private final String mRootPath;
    /**
     * Absolute path of the most recent recording, still set after finish or cancel.
     */
    private String mOutputPath;
    private String mFilePath;
    private boolean isRecordering;
    private OnMediaRecordListener onMediaRecordListener;

    public AudioFunc(String rootPath) {
        this.mRootPath = rootPath;
        File file = new File(mRootPath);
        if(!file.exists()){
            file.mkdirs();
        }

    }

    public void startRecord(String fileName) {
        // The flag is set before setup, so a failed start must clear it; releaseRecorder does that
        // on every catch path.
        if (!isRecordering) {
            isRecordering = true;
            // 开始录音
            /* ①Initial：实例化MediaRecorder对象 */
            mMediaRecorder = new MediaRecorder();
            /* ②setAudioSource/setVedioSource */
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
            // MediaRecorder requires the output format to be set after the audio source and before
            // the encoder and its settings.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 设置音频格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setAudioChannels(2);//设置录制的音频通道数
            mMediaRecorder.setAudioSamplingRate(44100);//设置录制的音频采样率
            mMediaRecorder.setAudioEncodingBitRate(96000);//设置录制的音频编码比特率

            File mRecAudioFile = null;
            try {
                mRecAudioFile = new File(mRootPath, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mOutputPath = mRecAudioFile.getAbsolutePath();
            // The output file must be set before prepare is called.
            mMediaRecorder.setOutputFile(mOutputPath);
            try {
                // A failure in prepare or start is logged and the recorder is released, so a later
                // startRecord call can try again.
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                if(onMediaRecordListener != null){
                    // The listener gets the recorder only after start has succeeded.
                    onMediaRecordListener.onStart(mMediaRecorder);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                releaseRecorder();
            } catch (IOException e) {
                e.printStackTrace();
                releaseRecorder();
            } catch (RuntimeException e1) {
                e1.printStackTrace();
                releaseRecorder();
            }
        }

    }

    /**
     * Stops the recorder, calls onFinish with the path, then releases the recorder. If stop
     * throws, onFinish is skipped. The finally call to releaseRecorder does nothing to a recorder
     * already released and set to null, but it still clears the flag.
     */
    public void finishRecord() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                if (onMediaRecordListener != null) {
                    onMediaRecordListener.onFinish(mOutputPath);
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            // If stop throws, this line is skipped; the finally block releases the recorder and
            // clears the flag.
            isRecordering = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            releaseRecorder();
        }
    }

    /**
     * Can be called repeatedly: later calls only clear the flag.
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        isRecordering = false;
    }

    /**
     * The partial file is deleted before onCancel fires; an exception from stop is logged and
     * cleanup continues.
     */
    public void cancelRecord() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            // Uses the path set by the current startRecord, so the deleted file is the one just
            // recorded.
            File file = new File(mOutputPath);
            if (file.exists()) {
                file.delete();
            }
            if (onMediaRecordListener != null) {
                onMediaRecordListener.onCancel();
            }
            mMediaRecorder = null;
        }
        isRecordering = false;
    }

    public OnMediaRecordListener getOnMediaRecordListener() {
        return onMediaRecordListener;
    }

    public void setOnMediaRecordListener(OnMediaRecordListener onMediaRecordListener) {
        this.onMediaRecordListener = onMediaRecordListener;
    }

    /**
     * Stays set even after cancelRecord has deleted the file.
     */
    public String getOutputPath() {
        return mOutputPath;
    }
}
