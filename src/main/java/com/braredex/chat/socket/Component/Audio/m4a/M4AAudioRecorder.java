/*
 * Records the microphone on the calling thread into a stereo AAC MPEG-4 file at 44.1 kHz and 96
 * kbps. While recording, a Handler re-runs updateMicStatus every 200 ms to report a volume level
 * from 0 to 7 and elapsed seconds, and it stops the recording itself at 60 seconds. stopAudio
 * reads the file into an M4A AudioData, passes it to onEndRecorder, releases the recorder and
 * deletes the file.
 */
package com.braredex.chat.socket.Component.Audio.m4a;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.braredex.chat.socket.Component.Audio.AudioData;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Util.FileUtil;

import java.io.File;

public class M4AAudioRecorder {
	private static final String TAG = M4AAudioRecorder.class.getName();
	private MediaRecorder mMediaRecorder;
	private onRecorderAudioInfoBack infoCallback;
	private long startTime = -1;
	private boolean isRecordering;
	private File mRecAudioFile;

	private Runnable mUpdateMicStatusTimer = new Runnable() {
		@Override
		public void run() {
			updateMicStatus();
		}
	};

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds this
	 * object.
	 */
	private final Handler mHandlerRecoder = new Handler();
	/**
	 * BASE divides the raw amplitude before the decibel step; SPACE is the polling delay in
	 * milliseconds.
	 */
	private int BASE = 600;
	private int SPACE = 200;

	public void startAudio() {
		try {
			// A second call while recording is ignored.
			if (!isRecordering) {
				isRecordering = true;
				mRecAudioFile = null;
				try {
					String recorderName = System.currentTimeMillis() + ".m4a";
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
							+ "/Im/" + recorderName;
					FileUtil.createParentPath(path);
					mRecAudioFile = new File(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mMediaRecorder.setAudioChannels(2);
				mMediaRecorder.setAudioSamplingRate(44100);
				mMediaRecorder.setAudioEncodingBitRate(96000);
				mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				
				if(infoCallback!=null){
					infoCallback.onStartRecorder();
				}
				startTime = System.currentTimeMillis();
				// The first poll runs at once; each later one is scheduled by updateMicStatus
				// itself.
				updateMicStatus();
				BnLog.d(TAG, "onStartRecorder time : "+startTime);
			}
		} catch (Exception e) {
			Log.d(TAG, new StringBuilder("error : ").append(e.getMessage())
					.append("||error class : ").append(e.getClass().getName())
					.toString());
		}
	}
	
	public void stopAudio() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();			
				
				long endTime = System.currentTimeMillis();
				// The cast to int comes before the division, so whole seconds are truncated: 4700
				// ms gives 4.
				int time = (int) (endTime-startTime)/1000;
				AudioData data = new AudioData();
				data.mAduioBytes = FileUtil.getBytesFromFile(mRecAudioFile.getAbsolutePath());
				data.setTime(time);
				data.type = AudioFactory.AudioEnviroment.M4A;
				if(infoCallback!=null){
					infoCallback.onEndRecorder(data);
				}
			}catch (RuntimeException e) {
				// You must catch RuntimeException
				// because it will be thrown when the time is too short.
				BnLog.d(TAG, "录音时间过短");
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The recorder is released whether or not stop succeeded.
			mMediaRecorder.release();
			// The recording is read into memory before its temporary file is deleted, and on
			// failure the file is deleted as well.
			if (mRecAudioFile != null) {
				FileUtil.deleteFile(mRecAudioFile.getAbsolutePath());
			}
			mMediaRecorder = null;
		}
		// Cleared even when no recorder exists, so startAudio can always begin again afterwards.
		isRecordering = false;
		
	}
	
	/**
	 * 获取相对得声音值
	 * 
	 * @param ratio
	 *            分贝值
	 * @return 相对值
	 */
	private int getRelativeVolume(int ratio) {
		// The level rises with the decibel value: 1 to 16 gives 1, 17 to 20 gives 2, and so on in
		// steps of 4 up to 33 to 36 giving 6, while anything above 40 gives 7.
		int i = 0;
		if (ratio == 0) {
			i = 0;
		} else if (ratio <= 16) {
			i = 1;// 1情况
		} else if (ratio <= 20) {
			i = 2;// 2情况
		} else if (ratio <= 24) {
			i = 3;// 3情况
		} else if (ratio <= 28) {
			i = 4;// 4情况
		} else if (ratio <= 32) {
			i = 5;// 5情况
		} else if (ratio <= 36) {
			i = 6;// 6情况
		} else if (ratio > 40) {
			i = 7;// 7情况
		}
		return i;
	}
	

	private void updateMicStatus() {
		if (mMediaRecorder != null) {
			 // getMaxAmplitude returns the peak since the last call, at most 32767 for 16-bit
			 // input; 32767 / 600 = 54, and 20 * log10(54) is about 34.6, which truncates to 34
			 // and gives level 6.
			 int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
		        int db = 0;// 分贝
		        // A ratio of 0 or 1 leaves db at 0 and also keeps log10 away from 0.
		        if (ratio > 1)
		          db = (int) (20 * Math.log10(ratio));//相对音量
			if (infoCallback != null) {
				long cur = System.currentTimeMillis();
				int time = (int) (cur-startTime)/1000;
				infoCallback.onDoingRecorder(getRelativeVolume(db), time);
				if(time==60){
					// After stopAudio the recorder is null, so the poll posted below finds nothing
					// to read and the polling chain ends.
					stopAudio();
				}
			}
			// The next poll is posted even without a callback; the chain ends only when
			// mMediaRecorder becomes null.
			mHandlerRecoder.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}
	
	public void setOnRecorderAudioInfoBack(onRecorderAudioInfoBack callback){
		this.infoCallback = callback;
	}
}
