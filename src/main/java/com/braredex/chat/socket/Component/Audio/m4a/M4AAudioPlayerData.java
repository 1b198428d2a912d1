/*
 * Holds one clip for playback: its encoded bytes, the key passed back to callbacks, the temporary
 * file path and the listener told when it starts and ends.
 */
package com.braredex.chat.socket.Component.Audio.m4a;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;

public class M4AAudioPlayerData {
	
	/**
	 * False when the byte array is null or empty.
	 */
	public boolean isValid(){
		boolean bool = true;
		if(array==null || array.length==0){
			bool = false;
		}
		return bool;
	}
	
	public byte[] array;
	public boolean isPlayer = true;
	public String filepath;
	public String key;
	private onPlayerAudioEventLisenter audioEventListener;
	public void setOnPlayerAudioEventLisenter(onPlayerAudioEventLisenter lisenter){
		audioEventListener = lisenter;
	}
	public onPlayerAudioEventLisenter getOnPlayerAudioEventLisenter(){
		return audioEventListener;
	}
}
