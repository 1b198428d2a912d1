/*
 * Runs keyed file downloads for any module. A start intent carries a DownLoadEvent and an optional
 * PendingIntent. The first request for a key is queued on a single worker thread and recorded in
 * mExecutorMap, while a repeat for a key still in the map only gets a LOADING reply. The handler
 * posts DownLoadProgressEvent percentages on the default EventBus and reports each stage through
 * the stored PendingIntent. When a download finishes, its key is dropped, and the service stops
 * itself once no key remains.
 */
package com.quadania.tw.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpFileHandler;
import com.quadania.tw.model.message.DownLoadProgressEvent;
import com.quadania.tw.service.model.DownLoadEvent;
import com.quadania.tw.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * 通用的 下载服务 可以供外部任何模块下载
 * 
 */
public class CommonDownLoadService extends Service {

	public static final String DOWNLOAD_KEY = "key"; //下载的key 做区分用的
	/**
	 * Result codes passed to PendingIntent.send: onStart, onSuccess, onFailure and onFinish send
	 * START, SUCCESS, FAILURE and FINISH, and LOADING answers a duplicate key.
	 */
	public static final int PENDING_RESULT_START = 0x1;
	public static final int PENDING_RESULT_LOADING = 0x2;
	public static final int PENDING_RESULT_SUCCESS = 0x3;
	public static final int PENDING_RESULT_FAILURE = 0x4;
	public static final int PENDING_RESULT_FINISH = 0x5;

	public static final String PENDING_RESULT_EXTRA = "pending_extra";

	private static final String TAG = "down";

	/**
	 * The getFile calls for all requests run on this one thread, in arrival order.
	 */
	private ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Keys in flight mapped to their caller's PendingIntent, which may be null; every reply from
	 * the handler looks it up here.
	 */
	private HashMap<String, PendingIntent> mExecutorMap = new HashMap<>();


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			DownLoadEvent event = intent.getParcelableExtra(DOWNLOAD_KEY);
			PendingIntent pendingIntent = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
			if (event != null) {
				String key = event.getKey();
				if (!mExecutorMap.containsKey(key)) {
					postDownExec(event);
					mExecutorMap.put(key, pendingIntent);
				} else {
					reply(pendingIntent, PENDING_RESULT_LOADING);
				}
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * A null PendingIntent is skipped and a cancelled one is only logged, so a caller that has
	 * gone away does not interrupt the download.
	 */
	private void reply(PendingIntent pendingIntent,int result) {
		if (pendingIntent != null) {
			try {
				pendingIntent.send(result);
			} catch (PendingIntent.CanceledException e) {
				Log.i(TAG, "reply cancelled");
			}
		}
	}
	

	/**
	 * 提交下载任务
	 * 
	 * @param event
	 */
	private void postDownExec(final DownLoadEvent event) {
		newSingleThreadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				down(event);
			}
		});
	}
	
	
	private void down(final DownLoadEvent event) {
		XHttpClient.getFile(this, event.getDownUrl(), event.getFilePath(), false, true, XHttpClient.DEFAULT_TIMEOUT_60000,
				new XHttpFileHandler(this) {

					// Set by onFailure so that onFinish posts no 100 percent event for a failed
					// download.
					private boolean failed;

					@Override
					public void onProgress(int currentBytes, int totalBytes) {
						super.onProgress(currentBytes, totalBytes);
						// Multiplying as a long avoids int overflow: 30,000,000 of 60,000,000
						// bytes gives 50, where int math would overflow. An unknown total of 0 or
						// less reports 0.
						int progress = totalBytes > 0 ? (int) ((long) currentBytes * 100 / totalBytes) : 0;
						LogUtils.d(TAG, "url : " + event.getDownUrl() + " , progress : " + progress);
						EventBus.getDefault().post(new DownLoadProgressEvent(event.getKey(), progress));
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, File arg2) {
						super.onSuccess(arg0, arg1, arg2);
						reply(mExecutorMap.get(event.getKey()), PENDING_RESULT_SUCCESS);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!failed) {
							EventBus.getDefault().post(new DownLoadProgressEvent(event.getKey(), 100));
						}
						// The reply must come before the removal, because reply looks up the
						// PendingIntent in the map.
						reply(mExecutorMap.get(event.getKey()), PENDING_RESULT_FINISH);
						mExecutorMap.remove(event.getKey());
						checkStop();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2, File arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						reply(mExecutorMap.get(event.getKey()), PENDING_RESULT_FAILURE);
						failed = true;
					}

					@Override
					public void onStart() {
						super.onStart();
						reply(mExecutorMap.get(event.getKey()), PENDING_RESULT_START);
						EventBus.getDefault().post(new DownLoadProgressEvent(event.getKey(), 0));
					}
				});
	}

	private synchronized void checkStop(){
		if (mExecutorMap.isEmpty()) {
			Log.d(TAG, "stopSelf");
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		newSingleThreadExecutor.shutdown();
		super.onDestroy();
	}

}
