/*
 * Reports recording start, progress as time and volume, and the final AudioData.
 */
package com.braredex.chat.socket.Component.Audio.Interface;

import com.braredex.chat.socket.Component.Audio.AudioData;

public interface onRecorderAudioInfoBack {
    public void onStartRecorder();

    public void onEndRecorder(AudioData audioData);

    public void onDoingRecorder(int time, int volum);
}
