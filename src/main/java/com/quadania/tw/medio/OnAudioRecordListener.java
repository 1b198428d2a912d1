package com.quadania.tw.medio;

import android.media.MediaRecorder;

/**
 * Callbacks from AudioRecorderFunc2; onRecording and onFinish are called on the main thread.
 */
public interface OnAudioRecordListener {
    /**
     * 开始录音
     */
    void onStart(MediaRecorder mediaRecorder);

    /**
     * 录音中
     * @param level 音量等级
     */
    void onRecording(int level);

    /**
     * 录音结束
     * @param fileName 录音文件路径
     */
    void onFinish(String fileName);

    /**
     * 录音失败
     */
    void onCancel();

}
