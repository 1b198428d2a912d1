/*
 * Records the microphone on a dedicated urgent-audio thread into a mono AAC MPEG-4 file at 8 kHz
 * and 12.2 kbps. The thread stays parked on mutex until startAudio sets isRecording. It then polls
 * the peak amplitude every 50 ms and posts a volume level and elapsed seconds through mHandler.
 * Recording ends when stopAudio clears the flag or at 60 seconds; the file is then read into an
 * M4A AudioData, posted back and deleted. handleMessage passes posted messages on to the callback
 * on the thread that built this object, while onStartRecorder is called directly from the worker
 * thread.
 */
package com.braredex.chat.socket.Component.Audio.m4a;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.braredex.chat.socket.Component.Audio.AudioData;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Util.FileUtil;

import java.io.File;

/**
 * Message codes: Back carries the finished AudioData in obj, and Recording carries the level in
 * arg1 and seconds in arg2.
 */
public class M4AAudioRecorderThread implements Runnable, Handler.Callback {
	private static final String TAG = M4AAudioRecorderThread.class.getName();
	private static final int HandlerAudioStart = 16;
	private static final int HandlerAudioBack = 8;
	private static final int HandlerAudioRecording = 9;
	private Thread mThread;
	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;
	/**
	 * Both flags are volatile because control methods write them from other threads while the
	 * worker reads them outside the lock.
	 */
	private volatile boolean isCancel;
	private onRecorderAudioInfoBack infoCallback;
	private volatile boolean isRecording;
	private Handler mHandler;
	private final Object mutex = new Object();
	private long startTime = -1;

	public M4AAudioRecorderThread() {
		init();
	}

	private void init() {
		// With no looper argument, the Handler binds to the constructing thread's looper, so
		// callbacks routed through it run there.
		mHandler = new Handler(this);
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		execute();
	}

	private void execute() {
		try {
			while (!isCancel) {
				synchronized (mutex) {
					// A loop is used here instead of a plain if to guard against spurious wakeups,
					// and the thread stays parked until startAudio sets isRecording or destory
					// sets isCancel.
					while (!isRecording && !isCancel) {
						try {
							mutex.wait();
						} catch (InterruptedException e) {
							// An interrupt from start() means a newer thread replaced this one,
							// so this one ends.
							return;
						}
					}
				}
				// destory sets isCancel as well as waking the thread, so the loop exits here
				// instead of recording.
				if (isCancel) {
					break;
				}
				mRecAudioFile = null;
				String recorderName = System.currentTimeMillis() + ".m4a";
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "/Im/" + recorderName;
				FileUtil.createParentPath(path);
				mRecAudioFile = new File(path);
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mMediaRecorder.setAudioChannels(1);
				mMediaRecorder.setAudioSamplingRate(8000);
				mMediaRecorder.setAudioEncodingBitRate(12200);
				mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				if (infoCallback != null) {
					infoCallback.onStartRecorder();
				}
				startTime = System.currentTimeMillis();
				int base = 600;
				int time = 0;
				// stopAudio or destory clearing isRecording is seen within about one 50 ms sleep.
				while (isRecording) {
					int ratio = mMediaRecorder.getMaxAmplitude() / base;
					int db = 0;// 分贝
					if (ratio > 1)
						db = (int) (20 * Math.log10(ratio));// 相对音量
					long cur = System.currentTimeMillis();
					// The int cast comes before the division: 2500 ms gives 2 seconds.
					time = (int) (cur - startTime) / 1000;
					Message msg = mHandler.obtainMessage();
					msg.arg1 = getRelativeVolume(db);
					msg.arg2 = time;
					msg.what = HandlerAudioRecording;
					mHandler.sendMessage(msg);
					// At the limit the flag is cleared here, so the loop finishes after its
					// current sleep and the clip is finalised like a manual stop.
					if (time >= 60) {
						isRecording = false;
					}
					Thread.sleep(50);
				}
				long endTime = System.currentTimeMillis();
				time = (int) (endTime - startTime) / 1000;
				final AudioData data = new AudioData();
				data.setTime(time);
				data.type = AudioFactory.AudioEnviroment.M4A;
				try {
					mMediaRecorder.stop();
					mMediaRecorder.release();
					data.mAduioBytes = FileUtil.getBytesFromFile(mRecAudioFile.getAbsolutePath());
					Message msg = mHandler.obtainMessage();
					msg.what = HandlerAudioBack;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// When stop fails, the AudioData is still posted with its time and type, but
					// the file's bytes are not read into it here.
					mMediaRecorder.release();
					// You must catch RuntimeException
					// because it will be thrown when the time is too short.
					Message msg = mHandler.obtainMessage();
					msg.what = HandlerAudioBack;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
				// Runs after both branches, so the temporary file is removed once its bytes have
				// been read or skipped.
				FileUtil.deleteFile(mRecAudioFile.getAbsolutePath());
				mMediaRecorder = null;
			}
		} catch (Exception e) {
			BnLog.d(TAG, new StringBuilder("error : ").append(e.getMessage())
					.append("||error class : ").append(e.getClass().getName())
					.toString());
			// Any failure, including a failed prepare, restarts on a new thread, which waits for the
			// next startAudio.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			isRecording = false;
			start();
		}
	}

	/**
	 * 获取相对得声音值
	 * 
	 * @param ratio
	 *            分贝值
	 * @return 相对值
	 */
	private int getRelativeVolume(int ratio) {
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

	public void setOnRecorderAudioInfoBack(onRecorderAudioInfoBack callback) {
		this.infoCallback = callback;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (infoCallback != null) {
			if (msg.what == HandlerAudioStart) {
				infoCallback.onStartRecorder();
			} else if (msg.what == HandlerAudioBack) {
				AudioData data = (AudioData) msg.obj;
				infoCallback.onEndRecorder(data);
			} else if (msg.what == HandlerAudioRecording) {
				infoCallback.onDoingRecorder(msg.arg1, msg.arg2);
			}
		}
		// Returning false lets the Handler's own handleMessage run as well, and that method does
		// nothing for a plain Handler.
		return false;
	}

	private void process() {
		synchronized (mutex) {
			mutex.notify();
		}
	}

	public void start() {
		if (mThread != null)
			mThread.interrupt();
		mThread = new Thread(this);
		mThread.start();
	}

	public void destory() {
		// If a recording is in progress, it is still finalised and delivered before the loop sees
		// isCancel and exits.
		isCancel = true;
		isRecording = false;
		process();
	}

	public void stopAudio() {
		isRecording = false;
		process();
	}

	public void startAudio() {
		// If a recording is already running, the flag is already true and the call changes
		// nothing.
		isRecording = true;
		process();
	}

}
