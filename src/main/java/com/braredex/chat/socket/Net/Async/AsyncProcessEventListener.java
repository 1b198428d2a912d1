/*
 * Bridges network progress callbacks, which may arrive on any thread, onto the thread that built
 * the listener. Each onProcessEventListener method packs its arguments into an Object array. It
 * posts that array as a Message whose what code names the event. handleMessage later unpacks the
 * array and calls the matching onAsync method on the Handler's looper thread. On completion, the
 * raw response first passes through onComplishBefore on the calling thread, so subclasses can
 * convert it to T before it crosses threads. Subclasses must implement onAsyncStart,
 * onAsyncComplished and onAsyncFailed; the progress and cancel hooks do nothing by default.
 */
package com.braredex.chat.socket.Net.Async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Interface.onProcessEventListener;
import com.braredex.chat.socket.Net.NetParamsReg;

public abstract class AsyncProcessEventListener<T> implements
		onProcessEventListener, Handler.Callback {

	private static final String TAG = AsyncBitmapProcessEventListener.class.getName();

	private final static int ASYNC_DOWNBUFFERD = 1;
	private final static int ASYNC_UPBUFFERD = 2;
	private static final int ASYNC_ONSTART = 0;
	private static final int ASYNC_ONCOMPPLISHED = 3;
	private static final int ASYNC_ONFAILED = 4;
	private static final int ASYNC_ONCANCEL = 5;

	/**
	 * Bound to the Looper of the thread that ran the constructor, so every onAsync callback runs
	 * on that thread.
	 */
	private Handler handler;

	public AsyncProcessEventListener()
    {
		init();
	}

    /**
     * new Handler(this) throws on a thread without a Looper, so the handler is only created when
     * Looper.myLooper returns one; otherwise it stays null.
     */
    private void init()
    {
		if (Looper.myLooper() != null)
        {
			
			handler = new Handler(this);
		}
	}

    public void downBufferd(NetParamsReg paramRequestParameter, long current,
			long len, long total) {
		
		// The long arguments are autoboxed to Long here, and handleMessage casts them back in the
		// same order: params, current, len, total.
		Object[] obj = new Object[] { paramRequestParameter, current,len, total };
		send2Handler(ASYNC_DOWNBUFFERD, obj);
	}
	
	public void onAsyncDownBufferd(NetParamsReg paramRequestParameter,
			long current, long len, long total)
    {
	}

	@Override
	public void upBufferd(NetParamsReg paramRequestParameter, long current,
			long len, long total) 
    {
		Object[] obj = new Object[] { paramRequestParameter, current,len, total };
		send2Handler(ASYNC_UPBUFFERD, obj);

	}

	public void onAsyncUpBufferd(NetParamsReg paramRequestParameter,
			long current, long len, long total) 
    {

	}

	@Override
	public void onStart(NetParamsReg params)
    {
		
		Object[] obj = new Object[] { params };
		send2Handler(ASYNC_ONSTART, obj);
	}

	public abstract void onAsyncStart(NetParamsReg params);

	@Override
	public void onComplished(NetParamsReg parmas, Object response) {
		// Conversion runs on the caller's thread before posting, so heavy parsing in an override
		// does not block the handler thread.
		T t = onComplishBefore(parmas, response);
		Object[] obj = new Object[] {parmas, t };
		send2Handler(ASYNC_ONCOMPPLISHED, obj);
	}

	public abstract void onAsyncComplished(NetParamsReg params, T result);

	@SuppressWarnings("unchecked")
	public T onComplishBefore(NetParamsReg parmas, Object object) {
		return (T) object;
	}

	@Override
	public void onFailed(NetParamsReg params, Exception paramException) {
		Object[] obj = new Object[] { params, paramException };
		send2Handler(ASYNC_ONFAILED, obj);

	}

	public abstract void onAsyncFailed(NetParamsReg params, Exception exception);

	@Override
	public void onCancel(NetParamsReg parmas)
    {
		Object[] obj = new Object[] { parmas };
		send2Handler(ASYNC_ONCANCEL, obj);
	}

	public void onAsyncCancel(NetParamsReg params)
    {
	}

	@Override
	public boolean handleMessage(Message msg)
    {
		// Every message from send2Handler carries an Object array whose layout depends on what; a
		// message with null obj is ignored.
		Object[] obj = (Object[]) msg.obj;
		if (obj != null)
        {
			int what = msg.what;
			switch (what)
            {
                case ASYNC_ONSTART:
                {
                    onAsyncStart((NetParamsReg) obj[0]);
                    break;
                }
                case ASYNC_ONCOMPPLISHED:
                {
                    T t = (T) obj[1];
                    BnLog.d(TAG, "ASYNC_ONCOMPPLISHED");
                    onAsyncComplished((NetParamsReg) obj[0], t);
                    break;
                }
                case ASYNC_ONFAILED:
                {
                    onAsyncFailed((NetParamsReg) obj[0],
                            (Exception) obj[1]);
                    break;
                }
                case ASYNC_ONCANCEL:
                {
                    onAsyncCancel((NetParamsReg) obj[0]);
                    break;
                }
                case ASYNC_DOWNBUFFERD:
                {
                    onAsyncDownBufferd((NetParamsReg) obj[0],
                            (Long) obj[1], (Long) obj[2],
                            (Long) obj[3]);
                    break;
                }
                case ASYNC_UPBUFFERD:
                {
                    onAsyncUpBufferd((NetParamsReg) obj[0],
                            (Long) obj[1], (Long) obj[2],
                            (Long) obj[3]);
			}
			}
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a Handler built with only this callback.
		return false;
	}

	private void send2Handler(int what, Object[] obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// With no handler (no Looper at construction), the event and its arguments are simply
		// discarded.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
