/*
 * Serializable holder for one recorded clip: its bytes, its SPX or M4A format, a key and a
 * duration.
 */
package com.braredex.chat.socket.Component.Audio;

import java.io.Serializable;

public class AudioData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 音频数据内容
	 */
	public byte[] mAduioBytes;
	
	private int time;
	
	/**
	 * 录音环境  SPX M4A
	 */
	public AudioFactory.AudioEnviroment type;
	
	public String key;
	
	/**
	 * A stored value below 1, such as 0, is raised to 1 and saved back on read.
	 */
	public int getTime()
	{
		if(time<1)
		{
			time = 1;
		}
		
		return time;
	}
	
	public void setTime(int item)
	{
		this.time = item;
	}
}
