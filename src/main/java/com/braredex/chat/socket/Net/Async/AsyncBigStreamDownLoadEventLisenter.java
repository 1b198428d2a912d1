/*
 * Moves big-stream download events (start, buffer progress, completion, failure, cancel) from the
 * calling thread onto the thread that built the listener. Each interface callback packs its
 * arguments into an Object[] and posts it under an event code. handleMessage unpacks the array in
 * the same order and calls the matching onAsync method. A listener built on a thread without a
 * Looper has no Handler and drops every event.
 */
package com.braredex.chat.socket.Net.Async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braredex.chat.socket.Net.Interface.onBigStreamProcessEventLisnter;

public abstract class AsyncBigStreamDownLoadEventLisenter implements
		onBigStreamProcessEventLisnter, Handler.Callback {
	/**
	 * Event codes travel in Message.what, and each must stay distinct because handleMessage
	 * switches on them.
	 */
	private final static int ASYNC_ONSTART = 0, ASYNC_DOWNBUFFERD = 1;
	private final static int ASYNC_ONCOMPPLISHED = 3, ASYNC_ONFAILED = 4;
	private final static int ASYNC_ONCANCEL = 5;
	private Handler handler;

	public AsyncBigStreamDownLoadEventLisenter() {
		init();
	}

	private void init() {
		// callbacks are only dispatched when created on a thread with a looper
		if (Looper.myLooper() != null) {
			handler = new Handler(this);
		}
	}

	@Override
	public void onStart(String id) {
		Object[] obj = { id };
		send2Handler(ASYNC_ONSTART, obj);
	}

	@Override
	public void downBufferd(String id, long buffered, long fileSize,
			long readSize) {
		// The longs are boxed to Long here, and handleMessage casts positions 1 to 3 back to Long,
		// so the order must match.
		Object[] obj = { id, buffered, fileSize, readSize };
		send2Handler(ASYNC_DOWNBUFFERD, obj);
	}

	@Override
	public void onComplish(String id, String fileName, long fileSize) {
		Object[] obj = { id, fileName, fileSize };
		send2Handler(ASYNC_ONCOMPPLISHED, obj);
	}

	@Override
	public void onCancel(String id) {
		Object[] obj = { id };
		send2Handler(ASYNC_ONCANCEL, obj);
	}

	public abstract void onAsyncStart(String id);

	public abstract void onAsyncDownBufferd(String id, long buffered,
			long fileSize, long readSize);

	public abstract void onAsyncCancel(String id);

	public abstract void onAsyncComplished(String id, String fileName,
			long fileSize);

	public abstract void onAsyncFailed(String id);

	@Override
	public boolean handleMessage(Message msg) {
		Object[] obj = (Object[]) msg.obj;
		if (obj != null) {
			switch (msg.what) {
			case ASYNC_ONSTART:
				onAsyncStart((String) obj[0]);
				break;
			case ASYNC_DOWNBUFFERD:
				onAsyncDownBufferd((String) obj[0], (Long) obj[1],
						(Long) obj[2], (Long) obj[3]);
				break;
			case ASYNC_ONCOMPPLISHED:
				String fileName = (String) obj[1];
				long fileSize = (Long) obj[2];
				onAsyncComplished((String) obj[0], fileName, fileSize);
				break;
			case ASYNC_ONFAILED:
				onAsyncFailed((String) obj[0]);
				break;
			case ASYNC_ONCANCEL:
				onAsyncCancel((String) obj[0]);
				break;
			}
		}
		// Returning false lets the Handler also run its own handleMessage, which for a plain
		// Handler does nothing.
		return false;
	}

	@Override
	public void onFail(String id) {
		Object[] obj = { id };
		send2Handler(ASYNC_ONFAILED, obj);
	}

	private void send2Handler(int what, Object[] obj) {
		Message msg;
		msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

}
