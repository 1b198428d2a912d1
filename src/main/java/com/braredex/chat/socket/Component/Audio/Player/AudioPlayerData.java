/*
 * Holds one clip for the player: the encoded bytes, the isPlayer flag that the decoding loop
 * checks to keep going, the key passed back in the start and end callbacks, and that listener.
 */
package com.braredex.chat.socket.Component.Audio.Player;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;

public class AudioPlayerData {

	//	数据
	public byte[] array;

	// 标志
	public boolean isPlayer = true;

	//	外部Tag
	public String key;

	private onPlayerAudioEventLisenter listener;

	/**
	 * 校验是否合法
	 * 
	 * @return
	 */
	public boolean isValid() {
		// Only checks that bytes are present: a null or zero-length array fails, and the content
		// itself is never examined.
		boolean result = true;
		if ((array == null) || (array.length == 0)) {
			result = false;
		}
		return result;
	}

	public void setOnPlayerAudioEventLisenter(
			onPlayerAudioEventLisenter listener) {
		this.listener = listener;
	}

	public onPlayerAudioEventLisenter getOnPlayerAudioEventLisenter() {
		return listener;
	}

}
