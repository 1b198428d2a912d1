/*
 * Holds one lazily created, process-wide ThreadPoolExecutor behind a synchronized getInstance.
 */
package com.quadania.tw.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
	
	private static ThreadPoolUtil instance;
	
	private BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	/**
	 * Core and maximum are both 10, so with the unbounded queue at most 10 threads run and extra
	 * tasks wait.
	 */
	private ThreadPoolExecutor exec = new ThreadPoolExecutor(10, 10, 1,
			TimeUnit.DAYS, queue);
	
	
	public synchronized static ThreadPoolUtil getInstance(){
		if(instance == null){
			instance = new ThreadPoolUtil();
		}
		return instance;
	}
	
	private ThreadPoolUtil(){
	
	}
	/**
	 * 获取全局唯一的线程池
	 * @return
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return exec;
	}

}
