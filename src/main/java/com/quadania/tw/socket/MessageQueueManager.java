/*
 * Serializes sending: workers go into the shared send queue, and a block flag lets only one run at
 * a time. offerAndWork starts the head of the queue only when nothing is running. workNext clears
 * the flag and starts the next queued worker, so it must follow each finished send or the queue
 * stalls. unBlockOfferAndWork clears the flag first, so it starts a worker even while another send
 * is in flight.
 */
package com.quadania.tw.socket;

import com.quadania.tw.utils.LogUtils;

/**
 * 对消息队列的管理，添加阻塞
 * 
 */
public class MessageQueueManager {
	private static final String TAG = "MessageQueueManager";
	private static MessageQueueManager mInstance;
	private MessageSendQueue mQueue;
	private boolean mBlock;

	public static synchronized MessageQueueManager getInstance() {
		if (mInstance == null)
			mInstance = new MessageQueueManager();
		return mInstance;
	}

	private MessageQueueManager() {
		mBlock = false;
		mQueue = MessageSendQueue.getInstance();
	}

	/**
	 * 找到消息，就发送
	 * @param w
	 */
	public synchronized void offerAndWork(final Worker w) {
		mQueue.offer(w);
		LogUtils.d(TAG, "offerAndWork : offer");
		
		if(!isBlock()){
			Worker worker = mQueue.poll();
			if(worker!=null){
				LogUtils.d(TAG, "offerAndWork : work");
				setBlock(true);
				worker.work();
			}
		}
	}

	public synchronized void unBlockOfferAndWork(final Worker w) {
		setBlock(false);
		
		mQueue.offer(w);
		
		if(!isBlock()){
			Worker worker = mQueue.poll();
			if(worker!=null){
				LogUtils.d(TAG, "unBlockOfferAndWork : work");
				setBlock(true);
				worker.work();
			}
		}else{
			LogUtils.d(TAG, "unBlockOfferAndWork : Block");
		}
	}

	// 设置阻塞
	private synchronized void setBlock(boolean block) {
		mBlock = block;
	}

	private boolean isBlock() {
		return mBlock;
	}

	/**
	 * 收到后继续发送下一条
	 */
	public synchronized void workNext() {
		setBlock(false);
		if (!isBlock()) {
			Worker w = mQueue.poll();
			if (w != null){
				LogUtils.d(TAG, "workNext : work");
				setBlock(true);
				w.work();
			}
		}else{
			LogUtils.d(TAG, "workNext : block");
		}
	}
}
