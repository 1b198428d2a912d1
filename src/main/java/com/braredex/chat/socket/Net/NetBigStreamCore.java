/*
 * Queues large-file download requests for two BigDownloadThread workers. downStreamFromNet adds a
 * request unless one with the same tag is already queued or downloading, then wakes every worker
 * with process(). popFromQueue moves the next request into downloadingCache, and the workers'
 * fail, complete and cancel events remove it again. After init, reqBigQueue and downloadingCache
 * are read and changed under bigStreamLock. startService must run first, since init creates the
 * lock, lists and client.
 */
package com.braredex.chat.socket.Net;

import android.text.TextUtils;

import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.BigStreamDownload.NetBigStreamParam;
import com.braredex.chat.socket.Thread.BigDownloadThread;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类功能说明：处理超大文件下载
 */
public class NetBigStreamCore {
	private final static String TAG = "NetBigStreamCore";
	private static NetBigStreamCore core;
	private static final int TaskMax= 2;

	private LinkedList<NetBigStreamParam> reqBigQueue;
	private Lock bigStreamLock = null;
	private NetHttpClient ncHttpClient;
	private LinkedList<NetBigStreamParam> downloadingCache;
	private LinkedList<BigDownloadThread> taskLisk;

	private boolean isRuning = false;

	private NetBigStreamCore() {
	}

	public static NetBigStreamCore newInstance() {
		if (core == null)
			core = new NetBigStreamCore();
		return core;
	}

	/**
	 *功能：启动服务
	 */
	public void startService() {
		if (isRuning) {
			BnLog.d(TAG, "Net Center service is already started!");
			return;
		}
		BnLog.d(TAG, "Net Center service start...");
		init();
		openQueueTask();
		isRuning = true;
	}

	/**
	 *功能：开始线程（单个超大文件下载独立一个线程）
	 */
	private void openQueueTask() {
		for (int i = 0; i < TaskMax; i++) {

			BigDownloadThread task = new BigDownloadThread(this, ncHttpClient);
			taskLisk.add(task);
			task.start();
			task.setOnBigDownloadThreadEventLisenter(new BigDownloadThread.onBigDownloadThreadEventLisenter() {

				@Override
				public void onFailBigDownload(NetBigStreamParam params) {
					// All three outcomes free the entry, so a later request with the same tag is
					// accepted again.
					cancelParamsInDownloadIngCache(params);
				}

				@Override
				public void onComplishBigDownload(NetBigStreamParam params) {
					cancelParamsInDownloadIngCache(params);
				}

				@Override
				public void onCancelBigDownload(NetBigStreamParam params) {
					cancelParamsInDownloadIngCache(params);
				}

			});
		}
	}

	/**
	 *功能：删除任务中已下载完成、失败或取消的下载任务
	 *@param NetBigStreamParam params 下载参数
	 */
	private void cancelParamsInDownloadIngCache(NetBigStreamParam params) {
		try {
			bigStreamLock.lock();
			LinkedList<NetBigStreamParam> tempCache = new LinkedList<NetBigStreamParam>();
			for (NetBigStreamParam item : downloadingCache) {
				// Entries are selected by reference, not by tag.
				if (item == params) {
					tempCache.add(item);
				}
			}
			downloadingCache.removeAll(tempCache);
		} finally {
			bigStreamLock.unlock();
		}
	}

	/**
	 *功能：初始化组件参数
	 */
	private void init() {
		reqBigQueue = new LinkedList<NetBigStreamParam>();
		ncHttpClient = NetHttpClient.newInstance();
		bigStreamLock = new ReentrantLock();
		downloadingCache = new LinkedList<NetBigStreamParam>();
		taskLisk = new LinkedList<BigDownloadThread>();
	}

	/**
	 *功能：下载请求入队列
	 */
	public void downStreamFromNet(NetBigStreamParam params) {
		try {
			bigStreamLock.lock();
			// push adds at the head and popFromQueue pops from the head, so the newest waiting
			// request starts first: if A and then B are queued, B downloads before A.
			if (isCanPush(params))
				reqBigQueue.push(params);
		} finally {
			bigStreamLock.unlock();
		}
		handlerTaskRun();
	}

	/**
	 *功能：检测是否可以压入下载队列
	 *@param NetBigStreamParam params
	 *@return boolean 是否可以加入队列
	 */
	private boolean isCanPush(NetBigStreamParam params) {
		boolean isCanPush = true;
		// 是否在下载队列
		for (NetBigStreamParam temp : reqBigQueue) {
			// params.tag must not be null, since equals is called on it.
			if (params.tag.equals(temp.tag)) {

				// A duplicate is not queued; instead its progress listener replaces the one on the
				// existing entry, so only the latest caller gets events.
				temp.setOnBigStreamProcessEventLisnter(params.getOnBigStreamProcessEventLisnter());
				isCanPush = false;

			}
		}
		// 是否在下载中
		for (NetBigStreamParam temp : downloadingCache) {
			if (params.tag.equals(temp.tag)) {
				temp.setOnBigStreamProcessEventLisnter(params.getOnBigStreamProcessEventLisnter());
				isCanPush = false;
			}
		}
		return isCanPush;
	}

	/**
	 *功能：取消或移除下载队列
	 *@param String tag 下载请求唯一指定
	 */
	public void cancelDownloadFromNet(String tag) {
		try {
			bigStreamLock.lock();
			// An empty tag returns from inside try, so finally still unlocks.
			if (TextUtils.isEmpty(tag)) {
				return;
			}
			LinkedList<NetBigStreamParam> tempCache = new LinkedList<NetBigStreamParam>();
			for (NetBigStreamParam item : reqBigQueue) {
				if (tag.equals(item.tag)) {
					tempCache.add(item);
					item.isCancel = true;
					// Waiting requests are notified at once, still inside the lock; downloads
					// already running are only flagged with isCancel for their thread to act on.
					item.getOnBigStreamProcessEventLisnter().onCancel(item.tag);
				}
			}
			reqBigQueue.removeAll(tempCache);

			for (NetBigStreamParam item : downloadingCache) {
				if (tag.equals(item.tag)) {
					item.isCancel = true;
				}
			}
		} finally {
			bigStreamLock.unlock();
		}
	}

	/**
	 *功能：启动下载线程
	 */
	private void handlerTaskRun() {
		for (BigDownloadThread task : taskLisk) {
			task.process();
		}
	}

	/**
	 *功能：请求从下载队列中取出
	 *@return NetBigStreamParam 下载请求
	 */
	public NetBigStreamParam popFromQueue() {
		NetBigStreamParam params = null;
		try {
			bigStreamLock.lock();
			// Returns null when the queue is empty.
			if (!reqBigQueue.isEmpty())
				params = reqBigQueue.pop();
			if (params != null)
				downloadingCache.add(params);
		} finally {
			bigStreamLock.unlock();
		}
		return params;
	}

	/**
	 *功能：设置基本下载参数
	 *@param ConfigueDownLoadInfo 基本下载信息
	 */
	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo info) {
		// Call only after startService; before it, taskLisk is null.
		for (BigDownloadThread temp : taskLisk) {
			temp.setConfigueDownLoadInfo(info);
		}
	}
}
