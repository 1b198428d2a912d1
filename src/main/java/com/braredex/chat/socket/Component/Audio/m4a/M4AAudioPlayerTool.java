package com.braredex.chat.socket.Component.Audio.m4a;

import android.content.Context;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.Log.BnLog;

public class M4AAudioPlayerTool {
	private static final String TAG = M4AAudioPlayerTool.class.getName();
	
	private static M4AAudioPlayerTool mAudioPlayer;
	
	private M4AAudioPlayerThread mThread;
	private boolean isRun;
	private Context mContext;
	
	private M4AAudioPlayerTool(){
		onInit();
	}
	
	private void onInit(){
		mThread = new M4AAudioPlayerThread();
	}
	
	/**
	 * The playback thread starts at most once until destroy; later calls only log.
	 */
	public void init(){
		if(isRun){
			BnLog.d(TAG, "audioFactory is running");
		}else{
			isRun = true;
			mThread.start();
		}
	}
	
	/**
	 * This is a process-wide singleton that is not synchronized, and each call replaces the stored
	 * context.
	 */
	public static M4AAudioPlayerTool newInstance(Context context){
		if(mAudioPlayer==null){
			mAudioPlayer = new M4AAudioPlayerTool();
		}
		mAudioPlayer.setContext(context);
		return mAudioPlayer;
	}
	
	private void setContext(Context context){
		this.mContext = context;
	}
	
	public void playerAudio(byte[] bytes,onPlayerAudioEventLisenter lisenter, String key){
		mThread.startAudio(bytes, lisenter, key);
	}
	
	public void stopAudio(){
		mThread.stopAudio();
	}
	
	/**
	 * After destroy the playback thread is stopped; isRun is reset and a fresh thread prepared, so
	 * a later init starts playback again.
	 */
	public void destroy(){
		mThread.destroy();
		isRun = false;
		onInit();
	}
}
