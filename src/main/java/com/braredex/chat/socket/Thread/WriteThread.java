/*
 * Sends queued MessageBags over an OutputStream from a background loop. sendMessageBag adds to a
 * queue guarded by mLock. The loop polls that queue, serializes each bag with MessagehelpUtil and
 * reports through onWriteReceipt: code 0 after a flush, -1 on an IOException. With no stream or an
 * empty queue the loop waits until process() sets notified, so callers need process() after
 * queuing or setting a stream. stop() clears isLoop before signalling, so the woken loop exits.
 */
package com.braredex.chat.socket.Thread;

import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;
import com.braredex.chat.socket.Util.MessagehelpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class WriteThread implements Runnable
{
	private static final String TAG = "WriteThread";
	private byte[] lock = new byte[1];
	/**
	 * process() sets this and blockThread clears it, so a signal sent before the loop waits is
	 * kept rather than lost. Several signals in a row wake the loop just once.
	 */
	private boolean notified = false;
	private byte[] mBuffer = new byte[1048576];
	private OutputStream mWriteOS;
	private Thread writeTH;
	private boolean isLoop = true;
	private OnWriteSocketEventLisenter listener;
	private LinkedList<MessageBag> queue = new LinkedList<MessageBag>();
	private ReentrantLock mLock = new ReentrantLock();

	private MessageBag getMessageFrom()
	{
		try
		{
			mLock.lock();
			return queue.poll();
		}
		finally
		{
			mLock.unlock();
		}
	}

	public void breakWriteOutputStream()
	{
		if (mWriteOS != null)
		{
			try
			{
				mWriteOS.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		mWriteOS = null;
	}

	public void setOutputStream(OutputStream oStream)
	{
		if (mWriteOS != null)
		{
			try
			{
				mWriteOS.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		this.mWriteOS = oStream;
	}

	public void setOnWriteSocketEventLisenter(OnWriteSocketEventLisenter listen)
	{
		this.listener = listen;
	}

	@Override
	public void run()
	{
		BnLog.d(TAG, "WriteThread run");
		try
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			BnLog.d(TAG, "on write thread init");
			while (isLoop)
			{
				// Without a stream the queue is not polled, so queued bags wait for the next
				// stream.
				MessageBag bag = mWriteOS == null ? null : getMessageFrom();
				if (mWriteOS == null || bag == null)
				{
					blockThread();
					if(!isLoop){
						break;
					}
					continue;
				}
				try
				{
					byte[] fullData = MessagehelpUtil.MessageBag2ByteArray(bag);
					// mWriteOS is read once into os because stop() or
					// breakWriteOutputStream() can null it from another thread at any time.
					OutputStream os = mWriteOS;
					if (os != null)
					{
						os.write(fullData);
					}
					// Checking mWriteOS again skips the flush and the receipt when the stream was
					// dropped during the write.
					if (os != null && mWriteOS != null)
					{
						os.flush();
						{
							printfBuffer(fullData);
							BnLog.d(TAG, "write message Length:" + fullData.length);
						}
						if (listener != null)
						{
							listener.onWriteReceipt(0, bag);
						}
					}
				}
				catch (IOException e)
				{
					BnLog.d(TAG, e.getClass().getName());
					if (listener != null)
					{
						listener.onWriteReceipt(-1, bag);
						// A SocketException also reports a connection failure. Other exceptions go
						// to the outer catch, which restarts the loop while isLoop is true.
						if(e instanceof SocketException){
							listener.onHandlerFail();
						}
						BnLog.d(TAG, "send error data : " + MessagehelpUtil.MessageBag2ByteArray(bag).length);
					}
				}
			}
		}
		catch (Exception e)
		{
			String message = e != null ? e.getMessage() : "";
			BnLog.d(TAG, "Run exception : " + message);
			if (isLoop)
			{
				start();
			}
			BnLog.d(TAG, "on write end init");
		}
		BnLog.d(TAG, "on write end");
	}

	private void printfBuffer(byte[] buffer){
		StringBuffer bf=new StringBuffer();
		for(int i=0;i<buffer.length;i++){
			bf.append(buffer[i]).append("|");
		}
		BnLog.d(TAG, "write msg content : "+bf.toString());
	}
	private void blockThread() throws InterruptedException
	{
		synchronized (lock)
		{
			while (!notified)
			{
				lock.wait();
			}
			notified = false;
		}
	}

	public void start()
	{
		if (writeTH != null)
		{
			writeTH.interrupt();
		}
		writeTH = new Thread(this);
		writeTH.start();
	}

	public void sendMessageBag(MessageBag bar)
	{
		try
		{
			mLock.lock();
			// heartbeats jump the queue, other messages keep their order
			if(isBagOfHeart(bar)){
				// Example: with [A, B] queued, heartbeat H gives [H, A, B]; a second heartbeat H2
				// then goes ahead of H.
				queue.addFirst(bar);
			}
			else{
				queue.addLast(bar);
			}
		}
		finally
		{
			mLock.unlock();
		}
	}

	private boolean isBagOfHeart(MessageBag bag)
	{
		boolean flag = false;
		if (ProtobufTool.isClassProperty(bag, IBaseCommand.ClientHeartCmd.Property.class) || ProtobufTool.isClassProperty(bag, IBaseCommand.ServerHeartCmd.Property.class))
		{
			flag = true;
		}
		return flag;
	}

	public void process()
	{
		synchronized (lock)
		{
			notified = true;
			lock.notify();
		}
	}

	public void stop()
	{
		isLoop = false;
		if (mWriteOS != null)
		{
			try
			{
				mWriteOS.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mWriteOS = null;
		}
		process();
		BnLog.d(TAG, "WriteThread break");
	}

	public interface OnWriteSocketEventLisenter
	{
		void onWriteReceipt(int code, MessageBag bag);
		void onHandlerFail();
	}
}
