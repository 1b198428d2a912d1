/*
 * Plays M4A clips handed over as byte arrays on one background thread at urgent-audio priority.
 * startAudio stops any clip that is playing, stores the new request in data under mutex and wakes
 * the loop. execute moves that request into current, writes its bytes to a timestamp-named file
 * under external storage and plays it with the shared MediaPlayer. The completion listener, also
 * called by hand when playback is stopped, reports the end to the clip's listener and deletes its
 * file. destroy releases the player and ends the loop.
 */
package com.braredex.chat.socket.Component.Audio.m4a;

import android.media.MediaPlayer;
import android.os.Environment;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Util.FileUtil;

import java.io.File;

public class M4AAudioPlayerThread implements Runnable {
	private static final String TAG = M4AAudioPlayerThread.class.getName();
	private Thread mThread;
	private MediaPlayer mediaPlayer;
	/**
	 * current is the request the loop last took from data; listenerCurrent is the clip actually
	 * playing, kept until its end has been reported.
	 */
	private M4AAudioPlayerData current;
	private M4AAudioPlayerData listenerCurrent;
	/**
	 * Holds at most one pending request; a newer startAudio overwrites it, so only the latest
	 * waiting request is played.
	 */
	private M4AAudioPlayerData data;
	private boolean isCancel;

	private final Object mutex = new Object();

	public M4AAudioPlayerThread() {
		init();
	}

	private void init() {
		mediaPlayer = new MediaPlayer();
		// The listener is registered once; the same player is reused for every clip through reset.
		mediaPlayer.setOnCompletionListener(onCompletionListener);
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		execute();
	}

	private void execute() {
		try {
			while (!isCancel) {
				synchronized (mutex) {
					current = data;
					data = null;
					if (current == null) {
						// Waits only when nothing is pending; startAudio posts under the same lock,
						// so its notify cannot arrive before this wait.
						mutex.wait();
					}
				}
				if (current != null) {
					decode();
				}
			}
		} catch (Exception e) {
			// An exception that escapes the loop hands playback over to a fresh thread.
			start();
		}
	}

	public void start() {
		if (mThread != null)
			mThread.interrupt();
		mThread = new Thread(this);
		mThread.start();
	}

	private void decode() {
		if (current != null) {
			onPlayerAudioEventLisenter onPlayerAudioEventLisenter = current.getOnPlayerAudioEventLisenter();
			try {
				String recorderName = System.currentTimeMillis() + ".m4a";
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "/Im/" + recorderName;
				FileUtil.createParentPath(path);
				// MediaPlayer is given a path rather than bytes, so the clip is written to disk
				// first; filepath records it for deletion after playback.
				File file = FileUtil.getFileFromBytes(current.array, path);
				current.filepath = path;
				
				// reset returns the player to the idle state so a new data source may be set after
				// an earlier clip.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getPath());
				
				// prepare is synchronous, so it blocks this worker thread, not the caller of
				// startAudio.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// listenerCurrent is set for every clip, so its file is deleted on completion;
				// callbacks go only to clips that have a listener.
				listenerCurrent = current;
				if (onPlayerAudioEventLisenter != null) {
					onPlayerAudioEventLisenter.callBackStartAudioPlayer(listenerCurrent.key);
				}
						
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the clip counts as finished: its file is deleted if it was
				// recorded, and the listener gets the end callback, possibly without a start
				// callback.
				listenerCurrent = null;
				if (current.filepath != null)
					FileUtil.deleteFile(current.filepath);
				if (onPlayerAudioEventLisenter != null)
					onPlayerAudioEventLisenter.callBackEndAudioPlayer(current.key);
			}
		}
	}

	public void stopAudio() {
		if (current != null)
			current.isPlayer = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
				// stop does not fire completion by itself, so the listener is called by hand to
				// report the end and delete the file.
				onCompletionListener.onCompletion(mediaPlayer);
			} catch (Exception e) {
				BnLog.d(TAG, "track msg : " + e.getMessage());
			}
		}
		// Drops any pending request; the wake-up lets the loop find data empty and wait again.
		data = null;
		process();
	}

	public void destroy() {
		if (current != null)
			current.isPlayer = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				BnLog.d(TAG, "track msg : " + e.getMessage());
			}
		}
		// The player is released whether or not it was playing; isCancel still ends the
		// loop after the notify.
		mediaPlayer.release();

		isCancel = true;
		// The notify wakes a waiting loop so it checks isCancel and exits.
		process();
	}

	/**
	 * The previous clip's end is reported before the new request is queued; key comes back to the
	 * listener in both the start and end callbacks.
	 */
	public void startAudio(byte[] item, onPlayerAudioEventLisenter lisenter, String key) {
		if (current != null)
			current.isPlayer = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
				onCompletionListener.onCompletion(mediaPlayer);
			} catch (Exception e) {
				BnLog.d(TAG, "track msg : " + e.getMessage());
			}
		}
		synchronized (mutex) {
			data = new M4AAudioPlayerData();
			data.array = item;
			data.isPlayer = true;
			data.key = key;
			data.setOnPlayerAudioEventLisenter(lisenter);
		}
		process();
	}

	private void process() {
		synchronized (mutex) {
			mutex.notify();
		}
	}
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
	      @Override
	      public void onCompletion(MediaPlayer mp) {
	   	// listenerCurrent is cleared after the first report, so a manual call from stop followed
	   	// by a later completion reports and deletes only once.
	   	if(listenerCurrent!=null){
	   		if(listenerCurrent.getOnPlayerAudioEventLisenter()!=null){
	   			listenerCurrent.getOnPlayerAudioEventLisenter().callBackEndAudioPlayer(listenerCurrent.key);
	   		}
	   		FileUtil.deleteFile(listenerCurrent.filepath);
	   		listenerCurrent = null;
	   	}
	     }
	};
}
