/*
 * Base listener that delivers start, end and failure events for an audio key on the thread where
 * the listener was created. Each callBack method posts a Message holding an event code and the key
 * to a Handler, and handleMessage routes it to the matching abstract method. A listener built on a
 * thread without a Looper has no handler, so its callBack methods do nothing.
 */
package com.braredex.chat.socket.Component.Audio.Interface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public abstract class onPlayerAudioEventLisenter implements Handler.Callback {
    private static final int StartAudio = 1;
    private static final int EndAudio = 2;
    private static final int FailAudio = 3;

    private Handler handler;

    public void callBackStartAudioPlayer(String key) {
        // Messages with a null or empty key are dropped here and again in handleMessage.
        if (!TextUtils.isEmpty(key) && handler != null) {
            Message message = handler.obtainMessage();
            message.what = StartAudio;
            message.obj = key;
            handler.sendMessage(message);
        }
    }

    public void callBackEndAudioPlayer(String key) {
        if (!TextUtils.isEmpty(key) && handler != null) {
            Message message = handler.obtainMessage();
            message.what = EndAudio;
            message.obj = key;
            handler.sendMessage(message);
        }
    }

    public void callBackFailAudioPlayer(String key) {
        if (!TextUtils.isEmpty(key) && handler != null) {
            Message message = handler.obtainMessage();
            message.what = FailAudio;
            message.obj = key;
            handler.sendMessage(message);
        }
    }

    /**
     * Handler(this) binds to the current thread's Looper, so a listener built on the main thread
     * receives its events there.
     */
    public onPlayerAudioEventLisenter() {
        if (Looper.myLooper() != null)
            handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String audioKey = (String) msg.obj;
        int code = msg.what;

        switch (code) {
            case StartAudio:
                if (!TextUtils.isEmpty(audioKey))
                    onStartAudioPlayer(audioKey);
                break;
            case EndAudio:
                if (!TextUtils.isEmpty(audioKey))
                    onEndAudioPlayer(audioKey);
                break;
            case FailAudio:
                if (!TextUtils.isEmpty(audioKey))
                    onFailAudioPlayer(audioKey);
                break;
        }

        // Returning false lets Handler's own handleMessage run afterwards, which does nothing for
        // this plain Handler.
        return false;
    }

    public abstract void onStartAudioPlayer(String key);

    public abstract void onEndAudioPlayer(String key);

    public abstract void onFailAudioPlayer(String key);
}
