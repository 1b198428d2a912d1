/*
 * Implements every OnMediaRecordListener callback as an empty method, so a subclass can override
 * only the ones it needs.
 */
package com.quadania.component.media;

import android.media.MediaRecorder;

public class SimpleMediaRecordListener implements OnMediaRecordListener {

    @Override
    public void onStart(MediaRecorder mediaRecorder) {

    }

    @Override
    public void onFinish(String outputPath) {

    }

    @Override
    public void onRecording(MediaRecorder mediaRecorder) {

    }

    @Override
    public void onCancel() {

    }
}
