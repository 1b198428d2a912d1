/*
 * Callbacks for a recording's life; AudioFunc calls onStart, onFinish and onCancel.
 */
package com.quadania.component.media;

import android.media.MediaRecorder;

public interface OnMediaRecordListener {

    void onStart(MediaRecorder mediaRecorder);

    void onFinish(String outputPath);

    void onRecording(MediaRecorder mediaRecorder );

    void onCancel();

}
