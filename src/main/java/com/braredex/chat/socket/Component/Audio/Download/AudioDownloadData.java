/*
 * Mutable request record that travels through the disk task and the network tag; its isPlayer flag
 * may be cleared while the request is pending, which suppresses playback.
 */
package com.braredex.chat.socket.Component.Audio.Download;

import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;

import java.util.Map;

public class AudioDownloadData {
    /**
     * 硬盘还是网络路径
     */
    public String url;
    /**
     * 网络传输参数
     */
    public Map<String, String> param;
    /**
     * 播放回调中使用的音频标识
     */
    public String key;
    /**
     * 保存在硬盘的文件名称
     */
    public String name;

    /**
     * 是否立即播放 下载完成后
     */
    public boolean isPlayer;

    /**
     * Playback environment passed to AudioFactory when starting or stopping audio.
     */
    public AudioFactory.AudioEnviroment type;

    private onPlayerAudioEventLisenter listener;

    public void setOnPlayerAudioEventLisenter(onPlayerAudioEventLisenter item) {
        this.listener = item;
    }

    public onPlayerAudioEventLisenter getOnPlayerAudioEventLisenter() {
        return this.listener;
    }
}
