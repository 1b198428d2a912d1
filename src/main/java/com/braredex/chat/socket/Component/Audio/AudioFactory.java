/*
 * Process-wide audio controller that owns an SPX and an M4A recorder thread and player tool. The
 * first newInstance call creates the single instance and builds all four components. It also saves
 * the current audio settings, switches the phone to in-call mode on the speakerphone, and points
 * both recorders at one relay listener. init then starts the recorders and players once. Recording
 * follows the current audio type, while playback follows the type each call passes, and destroy
 * tears everything down, clears the singleton and puts the saved settings back.
 */
package com.braredex.chat.socket.Component.Audio;

import android.content.Context;
import android.media.AudioManager;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.braredex.chat.socket.Component.Audio.Player.AudioPlayerTool;
import com.braredex.chat.socket.Component.Audio.Thread.AudioRecorderThread;
import com.braredex.chat.socket.Component.Audio.m4a.M4AAudioPlayerTool;
import com.braredex.chat.socket.Component.Audio.m4a.M4AAudioRecorderThread;
import com.braredex.chat.socket.Log.BnLog;

public class AudioFactory {
	
	private static final String TAG = AudioFactory.class.getName();
	
	/**
	 * Later newInstance calls return this instance and ignore their Context until destroy sets it
	 * back to null.
	 */
	private static AudioFactory mAudioFactory;
	
	private Context mContext;
	
	private AudioRecorderThread mAudioRecordThread;
	
	private AudioPlayerTool mAudioPlayerTool;
	
	private M4AAudioRecorderThread m4aAudioRecordThread;
	
	private M4AAudioPlayerTool m4aAudioPlayerTool;
	
	/**
	 * 音频环境
	 *
	 */
	public enum AudioEnviroment {
		SPX,M4A
	}
	
	/**
	 * Keep it unchanged between startRecorderAudio and stopRecoderAudio, because stop picks its
	 * thread from the current value.
	 */
	private AudioEnviroment audio_type = AudioEnviroment.SPX;
	
	/**
	 * Makes init run once per instance; destroy resets it.
	 */
	private boolean isRun;
	
	private boolean isRecording;
	
	/**
	 * Set once the previous audio settings are saved, so restoreSpeakerPhone acts at most once per
	 * open.
	 */
	private boolean speakerOpened;
	
	private int prevAudioMode;
	
	private boolean prevSpeakerOn;
	
	private int prevCallVolume;
	
	private onRecorderAudioInfoBack audioInfoListener;
	
	public static AudioFactory newInstance(Context item)
	{
		if(mAudioFactory==null)
		{
			mAudioFactory = new AudioFactory();
			
			mAudioFactory.setContext(item);
		}
		
		return mAudioFactory;
	}
	
	private void setContext(Context item)
	{
		mContext = item;
		
		onInit();
	}
	
	private void onInit()
	{
		mAudioPlayerTool = AudioPlayerTool.newInstance(mContext);
		
		m4aAudioPlayerTool = M4AAudioPlayerTool.newInstance(mContext);
		
		mAudioRecordThread = new AudioRecorderThread();
		
		m4aAudioRecordThread = new M4AAudioRecorderThread();
		
		// The speaker change happens when the instance is built, not in init.
		openSpeakerPhone();
		
		// Both threads report to the relay, so a listener set later through
		// setOnRecorderAudioInfoBack still gets their events.
		m4aAudioRecordThread.setOnRecorderAudioInfoBack(onRecorderAudioInfoBack);
		
		mAudioRecordThread.setOnRecorderAudioInfoBack(onRecorderAudioInfoBack);
	}
	
	public void init()
	{
		if(isRun)
		{
			BnLog.d(TAG, "audioFactory is running");
			
			return;
		}
		
		isRun = true;
		
		// Both recorders and both players start, whatever the audio type is.
		mAudioRecordThread.start();
		
		m4aAudioRecordThread.start();
		
		mAudioPlayerTool.init();
		
		m4aAudioPlayerTool.init();
	}
	
	/**
	 * 开启扬声器
	 */
	private void openSpeakerPhone() {
		try {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
			
			prevAudioMode = audioManager.getMode();
			
			prevSpeakerOn = audioManager.isSpeakerphoneOn();
			
			prevCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			
			// Set after the previous values are read and before anything changes, so destroy
			// restores them even if a later call here throws.
			speakerOpened = true;
			
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			
			// If the speaker was already on, the call volume is left as it was.
			if (!audioManager.isSpeakerphoneOn()){
				
				audioManager.setSpeakerphoneOn(true);
				
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void restoreSpeakerPhone() {
		if (!speakerOpened) {
			return;
		}
		
		speakerOpened = false;
		
		try {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
			
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, prevCallVolume, 0);
			
			audioManager.setSpeakerphoneOn(prevSpeakerOn);
			
			audioManager.setMode(prevAudioMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始录入音频
	 */
	public void startRecorderAudio()
	{
		// While a recording runs, further calls do nothing until stopRecoderAudio clears the flag.
		if(!isRecording)
		{
			isRecording = !isRecording;
			
			if(audio_type==AudioEnviroment.M4A)
			{
				m4aAudioRecordThread.startAudio();
			}
			else
			{
				mAudioRecordThread.startAudio();
			}
		}
	}
	
	/**
	 * 停止录入音频
	 */
	public void stopRecoderAudio()
	{
		isRecording = false;
		
		if(audio_type==AudioEnviroment.M4A)
		{
			m4aAudioRecordThread.stopAudio();
		}
		else
		{
			mAudioRecordThread.stopAudio();
		}
	}
	
	/**
	 * 启动录音播放
	 */
	public void startPlayerAudio(AudioEnviroment envi,byte[] bytes,onPlayerAudioEventLisenter item,String key)
	{
		// Anything other than SPX, including null, goes to the M4A player.
		if(envi==AudioEnviroment.SPX)
		{
			mAudioPlayerTool.playerAudio(bytes,item,key);
		}
		else
		{
			m4aAudioPlayerTool.playerAudio(bytes,item,key);
		}
	}
	
	/**
	 * 停止录音播放,当前播放必须是停止当前录音播放类型
	 * @param envi
	 */
	public void stopPlayerAudio(AudioEnviroment envi)
	{
		if(envi==AudioEnviroment.SPX)
		{
			mAudioPlayerTool.stopAudio();
		}
		else
		{
			m4aAudioPlayerTool.stopAudio();
		}
	}
	
	/**
	 * 强制停止所有音频
	 */
	public void stopPlayerAudio()
	{
		mAudioPlayerTool.stopAudio();
		
		m4aAudioPlayerTool.stopAudio();
	}
	
	/**
	 * 销毁
	 */
	public void destroy()
	{
		isRun = false;
		
		// Cleared first, so the next newInstance builds a fresh instance and switches the speaker
		// on again; references held elsewhere still point to this destroyed one.
		mAudioFactory = null;
		
		mAudioRecordThread.destory();
		
		mAudioPlayerTool.destroy();
		
		m4aAudioRecordThread.destory();
		
		m4aAudioPlayerTool.destroy();
		
		restoreSpeakerPhone();
	}
	
	/**
	 * 
	 * 录音监听
	 */
	onRecorderAudioInfoBack onRecorderAudioInfoBack = new onRecorderAudioInfoBack() {
		
		@Override
		public void onEndRecorder(AudioData data)
		{
			if(audioInfoListener!=null)
			{
				audioInfoListener.onEndRecorder(data);
			}
		}
		
		@Override
		public void onStartRecorder()
		{
			if(audioInfoListener!=null)
			{
				audioInfoListener.onStartRecorder();
			}
		}
		
		@Override
		public void onDoingRecorder(int level,int time)
		{
			if(audioInfoListener!=null)
			{
				audioInfoListener.onDoingRecorder(level,time);
			}
		}
	};
	
	public void setOnRecorderAudioInfoBack(onRecorderAudioInfoBack listener)
	{
		// Only one listener is kept; a new one replaces the old.
		audioInfoListener = listener;
	}
	
	public AudioEnviroment getAudioType() {
		return audio_type;
	}
	
	public void setAudioType(AudioEnviroment audioType) {
		this.audio_type = audioType;
	}
}
