/*
 * Batches bursts of counts into one callback. Each post adds to a running total and schedules a
 * check one second later. The check flushes only if no later post has changed the total in the
 * meantime. The flush hands the total to the listener and resets it to zero.
 */
package com.quadania.tw.socket;

import android.os.Handler;
import android.os.Message;

import com.quadania.tw.utils.LogUtils;

public class MessageOffLineCache implements ISocketCache {
	private static final String TAG = "TW_IM_OFF";
	
	private static final int MSG_EXEC = 0x65;
	
	//多少时间之内是一个消息组
	private static final long POST_HOLD_GAP_TIME = 1000L; 
	
	private static MessageOffLineCache instance;
	
	private OnCacheExecListener<Integer> onCacheExecListener;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXEC:
				Integer size =  (Integer) msg.obj;
				// The total captured at post time is compared with the current one. For example,
				// posts of 3 then 2 within a second schedule checks for 3 and 5, so only the
				// second check flushes 5.
				if(mCounter==size){
					exec(mCounter);
				}
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	private int mCounter = 0;

	public static MessageOffLineCache getInstance() {
		if (null == instance)
			instance = new MessageOffLineCache();
		return instance;
	}
	
	

	public OnCacheExecListener<Integer> getOnCacheExecListener() {
		return onCacheExecListener;
	}

	public void setOnCacheExecListener(
			OnCacheExecListener<Integer> onCacheExecListener) {
		this.onCacheExecListener = onCacheExecListener;
	}

	@Override
	public synchronized void post(int counter) {
		LogUtils.d(TAG, "post count : "+counter);
		
		mCounter +=counter;
		
		Message msg = mHandler.obtainMessage(MSG_EXEC, mCounter);
		mHandler.sendMessageDelayed(msg, POST_HOLD_GAP_TIME);
	}

	@Override
	public synchronized void exec(int counter) {
		LogUtils.d(TAG, "exec count : "+counter);
		
		// The argument is only logged; the stored total is what gets delivered.
		int tempCount= mCounter;
		 mCounter=0;
		 if(onCacheExecListener!=null){
			 onCacheExecListener.onExec(tempCount);
		 }
	}

}
