/*
 * Receives recorded audio as a byte array.
 */
package com.braredex.chat.socket.Component.Audio.Interface;

public interface onRecorderAudioBytesBack {
    public void onRecoderAudioBytesBack(byte[] data);
}
