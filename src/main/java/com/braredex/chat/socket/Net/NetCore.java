/*
 * Runs HTTP requests on a pool of MultiNetThread workers, keeping one NetCore per STREAM value.
 * doGet and doPost give the request an ID, set its method and pass it to pushToQueue, which
 * records the caller's listener under that ID and queues the request. handlerTaskRun then wakes
 * every worker. Workers pull requests through centerLister.onPopDataFromQueue, which moves each
 * one to nowRunSmallQueue, and they report events back through centerLister, which fans them out
 * to that ID's listeners. Failure, completion and cancel then drop the request and its listeners
 * via deleteNowQueue.
 */
package com.braredex.chat.socket.Net;

import android.util.SparseArray;

import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Interface.onNcProcessEventListener;
import com.braredex.chat.socket.Net.Interface.onProcessEventListener;
import com.braredex.chat.socket.Thread.MultiNetThread;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类功能说明：网络处理中心，处理大流量和小流量
 */
public class NetCore {
	private final static String TAG = NetCore.class.getName();
	/**
	 * Worker count that openQueueTask falls back to when max is not positive.
	 */
	private static final int DEFAULTMAX = 2;
	/**
	 * Guards dispatcherSmallMap and its listener lists. Queue state is guarded separately by
	 * smallLock.
	 */
	private byte[] syncLock;

	public static enum STREAM {
		/**
		 * ,小流量网络处理
		 * */
		SMALLSTREAM,

		/**
		 * 大流量网络处理
		 * */
		BIGSTREAM

	}

	// 请求队列
	private LinkedList<NetParamsReg> requestSmallQueue;

	// 当前执行的队列
	private LinkedList<NetParamsReg> nowRunSmallQueue;

	// 通知队列
	private SparseArray<List<onProcessEventListener>> dispatcherSmallMap;

	// Http 客户端
	private NetHttpClient ncHttpClient;

	// 请求线程
	private LinkedList<MultiNetThread> taskList;

	// 请求线程数量
	private int max = DEFAULTMAX;

	// 服务是否已启动
	private boolean isRuning = false;

	/**
	 * Guards requestSmallQueue and nowRunSmallQueue. deleteNowQueue takes syncLock while holding
	 * this lock, and no path takes the two locks in the opposite order.
	 */
	private Lock smallLock = null;

	private static NetCore netCenter;

	private onNcProcessEventListener centerLister;

	/**
	 * Shared across the process; newInstance with the same STREAM always returns the same object.
	 */
	private static Map<STREAM, NetCore> netCoreCache = new HashMap<STREAM, NetCore>();

	/**
	 * 功能描述: setMax(this function is used to set the number of thread
	 * connect)
	 * 
	 * @param max
	 *            : the number you want
	 */
	public void setMax(int max) {
		this.max = max;
		if (this.max <= 0) {
			max = DEFAULTMAX;
		}

		// Raising max while running starts the extra workers at once; lowering it stops none,
		// since the loop only adds workers.
		if (isRuning) {
			for (int i = taskList.size(); i < max; i++) {
				MultiNetThread task = new MultiNetThread(centerLister, ncHttpClient);
				taskList.add(task);
				task.start();

			}
		}
	}

	public static NetCore newInstance(STREAM smallstream) {
		NetCore netCore = null;
		// A null stream is treated as SMALLSTREAM.
		if (smallstream == null) {
			smallstream = STREAM.SMALLSTREAM;
		}
		if (netCoreCache.containsKey(smallstream)) {
			netCore = netCoreCache.get(smallstream);
		} else {
			netCore = new NetCore();
			netCoreCache.put(smallstream, netCore);
		}
		return netCore;
	}

	public void configHead(Map<String, String> head) {
	}

	private void configHead(String key, String value) {
		if (!isRuning) {
		}
	}

	/**
	 * 功能描述: 启动服务
	 * 
	 */
	public void startService() {
		if (isRuning) {
			BnLog.d(TAG, "Net Center service is already started!");
			return;
		}
		BnLog.d(TAG, "Net Center service start...");
		init();
		centerLister = new onNcProcessEventListener() {

			@Override
			public void upBufferd(NetParamsReg rp, long process, long len, long total) {
				// Listeners for the request's ID are copied under syncLock and called outside it,
				// so no listener runs while holding the lock, and a concurrent pushToQueue may
				// change the list meanwhile. The other callbacks below follow the same pattern.
				List<onProcessEventListener> proess;
				synchronized (syncLock) {
					proess = dispatcherSmallMap.get(rp.getId());
					if (proess != null) {
						List<onProcessEventListener> temps = new LinkedList<onProcessEventListener>();
						for (onProcessEventListener item : proess) {
							temps.add(item);
						}
						proess = temps;
					}
				}
				if (proess != null) {
					for (onProcessEventListener item : proess) {
						item.upBufferd(rp, process, len, total);
					}
				}
			}

			@Override
			public NetParamsReg onPopDataFromQueue() {
				// Workers call this to get their next request; it returns null when nothing is
				// queued.
				BnLog.d(TAG, "onPopDataFromQueue");
				return popFromQueue();
			}

			@Override
			public void onFailed(NetParamsReg rp, Exception e) {
				List<onProcessEventListener> proess;
				synchronized (syncLock) {
					proess = dispatcherSmallMap.get(rp.getId());
					if (proess != null) {
						List<onProcessEventListener> temps = new LinkedList<onProcessEventListener>();
						for (onProcessEventListener item : proess) {
							temps.add(item);
						}
						proess = temps;
					}
				}
				if (proess != null) {
					for (onProcessEventListener item : proess) {
						item.onFailed(rp, e);
					}
				}
				// Only failures log the request details. Failure, completion and cancel unregister
				// the request, so the same object can be submitted again.
				finishOutLog(rp);
				// This runs after the listeners. During onFailed, onComplished or onCancel the
				// request is still in nowRunSmallQueue, so resubmitting the same object from
				// inside the callback is dropped by isCurrentRunning.
				deleteNowQueue(rp);
			}

			@Override
			public void downBufferd(NetParamsReg rp, long process, long len, long total) {
				List<onProcessEventListener> proess;
				synchronized (syncLock) {
					proess = dispatcherSmallMap.get(rp.getId());
					if (proess != null) {
						List<onProcessEventListener> temps = new LinkedList<onProcessEventListener>();
						for (onProcessEventListener item : proess) {
							temps.add(item);
						}
						proess = temps;
					}
				}
				if (proess != null) {
					for (onProcessEventListener item : proess) {
						item.downBufferd(rp, process, len, total);
					}
				}
			}

			@Override
			public void onComplished(NetParamsReg parmas, Object result) {
				List<onProcessEventListener> proess;
				synchronized (syncLock) {
					proess = dispatcherSmallMap.get(parmas.getId());
					if (proess != null) {
						List<onProcessEventListener> temps = new LinkedList<onProcessEventListener>();
						for (onProcessEventListener item : proess) {
							temps.add(item);
						}
						proess = temps;
					}
				}
				if (proess != null) {
					for (onProcessEventListener item : proess) {
						item.onComplished(parmas, result);
					}
				}
				deleteNowQueue(parmas);
				BnLog.d(TAG, "oncomplish");
			}

			@Override
			public void onCancel(NetParamsReg parmas) {
				List<onProcessEventListener> proess;
				synchronized (syncLock) {
					proess = dispatcherSmallMap.get(parmas.getId());
					if (proess != null) {
						List<onProcessEventListener> temps = new LinkedList<onProcessEventListener>();
						for (onProcessEventListener item : proess) {
							temps.add(item);
						}
						proess = temps;
					}
				}
				if (proess != null) {
					for (onProcessEventListener item : proess) {
						item.onCancel(parmas);
					}
				}
				deleteNowQueue(parmas);
			}

			@Override
			public void onStart(NetParamsReg parmas) {
				// onStart, like the progress callbacks, leaves the request registered; it stays in
				// nowRunSmallQueue until a failure, completion or cancel.
				List<onProcessEventListener> proess;
				synchronized (syncLock) {
					proess = dispatcherSmallMap.get(parmas.getId());
					if (proess != null) {
						List<onProcessEventListener> temps = new LinkedList<onProcessEventListener>();
						for (onProcessEventListener item : proess) {
							temps.add(item);
						}
						proess = temps;
					}
				}
				if (proess != null) {
					for (onProcessEventListener item : proess) {
						item.onStart(parmas);
					}
				}

			}

		};
		// centerLister must exist before openQueueTask, because each MultiNetThread is built with
		// it.
		isRuning = true;
		openQueueTask();
	}

	/**
	 * 功能描述: finishOutLog (打印流量信息)
	 * 
	 * @param rp
	 */
	private void finishOutLog(NetParamsReg rp) {
		BnLog.d(TAG, "[url: " + rp.getUrl() + "]");
		BnLog.d(TAG, "[commit params: " + rp.outRequestParams() + "]");
		BnLog.d(TAG, "[original params: " + rp.getOutRequestContent() + "]");
	}

	/**
	 * 功能描述: (开启请求线程，数量为 max，默认2条)
	 */
	private void openQueueTask() {
		if (max <= 0) {
			max = DEFAULTMAX;
		}
		// The loop starts from taskList.size(), so only missing workers are created; with the
		// default max, a fresh service starts two.
		for (int i = taskList.size(); i < max; i++) {
			MultiNetThread task = new MultiNetThread(centerLister, ncHttpClient);
			taskList.add(task);
			task.start();
		}
	}

	/**
	 * 功能描述: (初始化队列、锁和线程列表)
	 */
	private void init() {
		this.requestSmallQueue = new LinkedList<NetParamsReg>();
		// A one-byte array used only as a monitor for synchronized.
		syncLock = new byte[1];

		ncHttpClient = NetHttpClient.newInstance();
		this.smallLock = new ReentrantLock();
		taskList = new LinkedList<MultiNetThread>();
		dispatcherSmallMap = new SparseArray<List<onProcessEventListener>>();
		nowRunSmallQueue = new LinkedList<NetParamsReg>();
	}

	/**
	 * 功能描述: (判断该请求是否正在执行)
	 * 
	 * @param rp
	 * 
	 * @return { 返回的是true 或者 false }
	 */
	private boolean isCurrentRunning(NetParamsReg rp) {
		boolean isInRun = false;
		try {
			smallLock.lock();
			for (NetParamsReg item : nowRunSmallQueue) {
				// Matches by reference and only among running requests; a request still waiting in
				// requestSmallQueue is not found.
				if (rp == item) {
					isInRun = true;
					break;
				}
			}
		} finally {
			smallLock.unlock();
		}
		return isInRun;
	}

	/**
	 * 功能描述: (这个就是来判断当前的服务是否正常启动, 如果服务没有启动，那么相应的方法也执行不了)
	 * 
	 * @return { true 说明启动正常, false 说明启动有问题}
	 */
	private boolean isInitNcCenter() {
		if (!isRuning) {
			BnLog.d(TAG, "Net Center service can not provide services,may be you need start service first.");
			return false;
		}
		return true;
	}

	/**
	 * 功能描述: getRequest( method get)
	 * 
	 * @param rp
	 *            :( 请求参数 )
	 * @param callBack
	 *            : ( 回调函数)
	 */
	public void doGet(NetParamsReg rp, onProcessEventListener callBack) {
		if (rp == null) {
			return;
		}
		// The ID is allocated even when the service is not running or the request is already
		// running.
		rp.allocateID();
		if (!isInitNcCenter()) {
			BnLog.d(TAG, "service not start");
			return;
		}
		// A request object that is already running is ignored, and callBack is not registered for
		// it.
		if (isCurrentRunning(rp)) {
			return;
		}

		// 2 marks GET; doPost uses 1.
		rp.setMethod(2);

		processRequest(rp, callBack);
	}

	/**
	 * 功能描述:(为了规避get, post 重复调用拉取机制，所以，进行了封装)
	 * 
	 * @param rp
	 *            :(请求参数)
	 * @param callBack
	 *            : (回调函数)
	 */
	private void processRequest(NetParamsReg rp, onProcessEventListener callBack) {
		pushToQueue(rp, callBack);
		handlerTaskRun();
	}

	/* 启动线程开始拉取数据 */
	private void handlerTaskRun() {
		for (MultiNetThread task : taskList) {
			task.process();
		}
	}

	/**
	 * 功能描述: (登记回调并将请求压入请求队列，优先级大于0的放在队首)
	 * 
	 * @param rp
	 *            :(请求参数)
	 * @param callBack
	 *            :(回调函数)
	 */
	private void pushToQueue(NetParamsReg rp, onProcessEventListener callBack) {
		synchronized (syncLock) {
			List<onProcessEventListener> items = dispatcherSmallMap.get(rp.getId());
			if (items != null) {
				// A listener is registered once per ID. Requests sharing an ID share one listener
				// list, and every listener on it receives each event for that ID.
				if (!items.contains(callBack)) {
					items.add(callBack);
				}
			} else {
				items = new LinkedList<onProcessEventListener>();
				items.add(callBack);
				dispatcherSmallMap.put(rp.getId(), items);
			}
		}
		try {
			smallLock.lock();
			// Requests with priority above 0 go to the head of the queue; the others join its
			// tail, so they are taken in the order they came.
			if (rp.getPriority() > 0) {
				requestSmallQueue.addFirst(rp);
			} else {
				requestSmallQueue.addLast(rp);
			}
		} finally {
			smallLock.unlock();
		}
	}

	/**
	 * 功能描述: 删除当前队列中的一组数据
	 * 
	 * @param rp
	 */
	private void deleteNowQueue(NetParamsReg rp) {
		try {
			smallLock.lock();

			// A request that never reached nowRunSmallQueue leaves its listeners registered.
			if (nowRunSmallQueue.contains(rp)) {
				nowRunSmallQueue.remove(rp);
				// Calls allocateID for the key, which assumes it returns the same ID that was
				// assigned at submission. The SparseArray is changed under syncLock, like every
				// other use of it.
				synchronized (syncLock) {
					dispatcherSmallMap.delete(rp.allocateID());
				}
			}

		} finally {
			smallLock.unlock();
		}
	}

	/**
	 * 功能描述: (pop就是队列的基本操作，就是从队列头部取数据)
	 * 
	 * @return
	 */
	private NetParamsReg popFromQueue() {
		NetParamsReg rp = null;
		try {
			smallLock.lock();
			BnLog.d(TAG, "requestSmallQueue size : " + requestSmallQueue.size());
			// Takes from the head, where pushToQueue puts priority requests. The request moves to
			// nowRunSmallQueue under the same lock, so isCurrentRunning sees it at once.
			if (!requestSmallQueue.isEmpty())
				rp = requestSmallQueue.pop();
			if (rp != null)
				nowRunSmallQueue.add(rp);
		} finally {
			smallLock.unlock();
		}
		return rp;
	}

	public void doPost(NetParamsReg rp, onProcessEventListener callBack) {
		if (rp == null) {
			return;
		}
		// Same checks as doGet, in the same order.
		rp.allocateID();
		if (!isInitNcCenter()) {
			BnLog.d(TAG, "service not start.");
			return;
		}
		if (isCurrentRunning(rp)) {
			return;
		}
		// 1 marks POST; otherwise the path is the same as doGet.
		rp.setMethod(1);
		processRequest(rp, callBack);
	}
}
