/*
 * Provides one lazily created pool of four threads with an unbounded queue, so extra tasks wait
 * instead of being rejected. Core threads time out after 30 idle seconds, so an unused pool holds
 * no threads.
 */
package com.braredex.chat.socket.Util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共享线程池，用于连接、上传、下载等异步任务
 */
public class ThreadPoolUtil {
	private static ThreadPoolUtil instance;
	private ThreadPoolExecutor executor;

	private ThreadPoolUtil() {
		executor = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return executor;
	}
}
