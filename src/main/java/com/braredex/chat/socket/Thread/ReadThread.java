/*
 * Runs a background loop that reads raw bytes from an InputStream, splits them into
 * length-prefixed frames and hands each parsed MessageBag to the listener. Each read lands in
 * mTempBuffer and is appended to mBuffer between the start and end offsets. Complete frames are
 * cut off the front, and a partial frame waits for the next read. With no stream the loop waits on
 * lock until process() is called, so setInputStream needs a following process() to wake it. stop()
 * clears isLoop before notifying, and a failed loop restarts itself through start() while isLoop
 * is still true.
 */
package com.braredex.chat.socket.Thread;

import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Util.MessagehelpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ReadThread implements Runnable
{
	private static final String TAG = "ReadThread";
	private byte[] lock = new byte[1];
	private byte[] mBuffer = new byte[1048576];
	private byte[] mTempBuffer = new byte[524288];
	private InputStream mReadIS;
	private boolean isLoop = true;
	/**
	 * start and end mark the unconsumed bytes in mBuffer; start == end means it holds nothing.
	 */
	private int start = 0;
	private int end = 0;
	private Thread mReadTh;
	private onReadThreadLisenter listener;

	@Override
	public void run()
	{
		BnLog.d(TAG, "ReadThread run");
		try
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			BnLog.d(TAG, "on read thread init");
			while (isLoop)
			{
				if (mReadIS == null)
				{
					blockThread();
					if(!isLoop){
						break;
					}
					continue;
				}
				// A return of 0 just loops again.
				int t = mReadIS.read(mTempBuffer);
				if (t > 0)
				{
					{
						BnLog.d(TAG, "read msg length : "+t);
						printfBuffer(mTempBuffer,t);
					}
					List<byte[]> list = getListBytes(mTempBuffer, t);
					for (byte[] b : list)
					{
						onHanderData(b);
					}
				}
				else
				{
					// End of stream closes and drops the stream, so the next pass waits in
					// blockThread for a new one.
					if (t < 0 && mReadIS != null)
					{
						mReadIS.close();
						mReadIS = null;
						continue;
					}
					continue;
				}
			}
		}
		catch (Exception e)
		{
			// Only a SocketException reaches the listener. Any exception ends this thread, and a
			// new one is started while isLoop is true.
			if(e instanceof SocketException){
				if(listener!=null){
					listener.onHandlerFail();
				}
			}
			String message = e != null ? e.getMessage() : "";
			BnLog.d(TAG, "Read Run exception : " + message);
			BnLog.d(TAG, "Read Run exception : " + e.getClass().getName());
			if (isLoop)
			{
				start();
			}
			BnLog.d(TAG, "on read thread end");
		}
		BnLog.d(TAG, "on Read end");
	}
	
	private void printfBuffer(byte[] buffer,int t){
		StringBuffer bf=new StringBuffer();
		for(int i=0;i<t;i++){
			bf.append(buffer[i]).append("|");
		}
		BnLog.d(TAG, "read msg content : "+bf.toString());
	}

	public void breakReadInputStream()
	{
		if (mReadIS != null)
		{
			try
			{
				mReadIS.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		mReadIS = null;
	}

	public void setonReadThreadLisenter(onReadThreadLisenter lisenter)
	{
		listener = lisenter;
	}

	private List<byte[]> getListBytes(byte[] temp, int len)
	{
		List<byte[]> d = new LinkedList<byte[]>();
		// When nothing is buffered, the offsets rewind to 0 so new bytes always start at the
		// front.
		if (start == end)
		{
			start = 0;
			end = 0;
			System.arraycopy(temp, 0, mBuffer, end, len);
			end = end + len;
			d = getListBytes();
		}
		else if (end > start)
		{
			int total = end + len;
			if (total <= mBuffer.length)
			{
				System.arraycopy(temp, 0, mBuffer, end, len);
				end = total;
				d = getListBytes();
			}
			else
			{
				// The tail has no room, so the unconsumed bytes move to the front first. Example
				// with the 1048576-byte buffer, start 1000000, end 1040000 and len 20000: 40000
				// bytes move to 0, the new bytes go at 40000, end becomes 60000 and start 0.
				System.arraycopy(mBuffer, start, mBuffer, 0, end - start);
				System.arraycopy(temp, 0, mBuffer, end - start, len);
				end = (end - start) + len;
				start = 0;
				d = getListBytes();
			}
		}
		else if (end < start)
		{
			// start past end means the offsets are corrupt, so everything buffered is discarded
			// and this read yields no frames.
			BnLog.d(TAG, "end < start error");
			start=0;
			end=0;
			Arrays.fill(mBuffer, (byte) 0);
		}
		return d;
	}

	private List<byte[]> getListBytes()
	{
		List<byte[]> d = new LinkedList<byte[]>();
		// Frames are cut until too few bytes remain for a header, or until getSegmentBytes returns
		// null for an incomplete frame or an invalid length.
		while (true)
		{
			if ((end - start) < 4)
			{
				break;
			}
			byte[] segment = getSegmentBytes(start, mBuffer);
			if (segment != null)
			{
				d.add(segment);
				// start moves past the whole returned segment, so the next pass reads the
				// following header.
				start = start + segment.length;
			}
			else
			{
				break;
			}
			if ((end - start) <= 4)
			{
				break;
			}
		}
		return d;
	}

	private byte[] getSegmentBytes(int start, byte[] buffer)
	{
		BnLog.d(TAG, "segment start : " + start);
		byte[] tempByte = new byte[4];
		byte[] segment = null;
		//reverse copy
		for (int i = start; i < start + 4; i++)
		{
			// Header bytes b0 b1 b2 b3 at start..start+3 become b3 b2 b1 b0 before byteArray2Int
			// reads them.
			tempByte[i - start] = buffer[start + 3 + start -i];
			BnLog.d(TAG, "segment temp : " + tempByte[i - start]);
		}
		int length = MessagehelpUtil.byteArray2Int(tempByte);
		BnLog.d(TAG, "segment length : " + length);
		// Lengths of 0 or less, or above 525312, mean the framing is lost: start and end are reset and the
		// buffer zeroed, so getListBytes stops and any later read starts over.
		if (length > 0&&length<= 525312)
		{
			// The payload must lie wholly between start + 4 and end; otherwise null is returned
			// and the bytes stay buffered for the next read.
			if (length <= (end - start - 4))
			{
				segment = MessagehelpUtil.getMessageByteArray(buffer, start, length + 4);
			}
			else if (length > (end - start - 4))
			{
				BnLog.d(TAG, "length > end");
			}
		}
		else
		{
			BnLog.d(TAG, "segment length is invalid : " + length);
			this.start = 0;
			end = 0;
			Arrays.fill(mBuffer, (byte) 0);
		}
		return segment;
	}

	private void onHanderData(byte[] buffer)
	{
		MessageBag bag = MessagehelpUtil.getMessagePkg(buffer);
		// Frames that getMessagePkg cannot turn into a bag are dropped silently.
		if (listener != null&&bag!=null)
		{
			listener.onReadMsg(bag);
		}
	}

	public void process()
	{
		synchronized (lock)
		{
			lock.notify();
		}
	}

	private void blockThread() throws InterruptedException
	{
		synchronized (lock)
		{
			// Checking under the lock skips the wait if a stream is already set or stop() has
			// cleared isLoop; run checks both again after waking.
			if (mReadIS == null && isLoop)
			{
				lock.wait();
			}
		}
	}

	public void setInputStream(InputStream is)
	{
		if (mReadIS != null)
		{
			try
			{
				mReadIS.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// The offsets reset so leftover bytes from the old stream never join the new one's data.
		start = 0;
		end = 0;
		this.mReadIS = is;
	}

	public void start()
	{
		if (mReadTh != null)
		{
			// The new thread runs this same Runnable and shares every buffer and offset with the
			// previous one.
			mReadTh.interrupt();
		}
		mReadTh = new Thread(this);
		mReadTh.start();
	}

	public void stop()
	{
		isLoop = false;
		if (mReadIS != null)
		{
			try
			{
				mReadIS.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mReadIS = null;
		}
		process();
		BnLog.d(TAG, "ReadThread break");
	}
	public interface onReadThreadLisenter
	{
		void onReadMsg(MessageBag bag);
		void onHandlerFail();
	}
}
