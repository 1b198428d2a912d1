/*
 * Keeps one process-wide player: newInstance creates the instance on its first call and replaces
 * the stored context on every call, and that instance owns a single AudioPlayerThread. Callers run
 * init() once to launch the worker, then hand clips to playerAudio and cut them short with
 * stopAudio, each of which goes straight to the thread. destroy() shuts the worker down and builds
 * a new, not yet started one in its place.
 */
package com.braredex.chat.socket.Component.Audio.Player;

import android.content.Context;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.Component.Audio.Thread.AudioPlayerThread;
import com.braredex.chat.socket.Log.BnLog;

public class AudioPlayerTool {

	private static final String TAG = AudioPlayerTool.class.getName();
	private static AudioPlayerTool mAudioPlayer;
	private Context mContext;
	private boolean isRun;
	private AudioPlayerThread mThread;

	private AudioPlayerTool() {
		onInit();
	}

	private void onInit() {
		mThread = new AudioPlayerThread();
	}

	/**
	 * Guards against starting the thread twice; destroy() resets isRun and prepares a fresh
	 * thread, so a later call starts playback again.
	 */
	public void init() {
		if (isRun) {
			BnLog.d(TAG, "audioFactory is running");
		} else {
			isRun = true;
			mThread.start();
		}
	}

	public static AudioPlayerTool newInstance(Context context) {
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayerTool();
		}
		mAudioPlayer.setContext(context);
		return mAudioPlayer;
	}

	private void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 开启播放线程
	 * 
	 * @param data
	 */
	public void playerAudio(byte[] data, onPlayerAudioEventLisenter listener,
			String key) {

		 mThread.startAudio(data, listener, key);

	}

	/**
	 * 停止当前音频
	 */
	public void stopAudio() {
		mThread.stopAudio();
	}

	/**
	 * 关闭管理工具
	 */
	public void destroy() {
		 mThread.destroy();
		 isRun = false;
		 onInit();
	}

}
