/*
 * Process-wide unbounded FIFO of workers, shared through the lazily created instance that
 * getInstance returns.
 */
package com.quadania.tw.socket;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageSendQueue extends LinkedBlockingQueue<Worker> {

	private static MessageSendQueue mInstance;

	public MessageSendQueue() {
		super();
	}

	public static synchronized MessageSendQueue getInstance() {
		if (mInstance == null)
			mInstance = new MessageSendQueue();
		return mInstance;
	}

}
