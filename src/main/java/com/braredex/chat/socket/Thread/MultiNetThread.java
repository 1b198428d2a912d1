/*
 * Runs a background worker that takes small request objects from the listener's queue, performs
 * each one over HttpURLConnection, reads the whole body into memory and hands it back to the same
 * listener. start() creates the lock and a new thread, and process() wakes the worker when the
 * queue was empty; the pending flag keeps early signals from being lost. The listener is both the
 * queue and the receiver of start, progress, completion and failure events. Within a request, the
 * progress, completion and failure callbacks are suppressed once cancel is set or the thread is
 * interrupted.
 */
package com.braredex.chat.socket.Thread;

import android.os.Process;

import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Interface.onNcProcessEventListener;
import com.braredex.chat.socket.Net.NetHttpClient;
import com.braredex.chat.socket.Net.NetParamsReg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.ClientProtocolException;

/**
 * @类名: MultiNetThread
 * @描述: 小文件网络连接处理线程, 仅支持 字符串类型、非流式数据
 */
public class MultiNetThread implements Runnable {
    // log tag
    protected final String TAG = getClass().getName();
    private Thread background = null;  // 处理队列的独立线程
    private boolean running = true;  // 处理独立线程队列的状态
    protected boolean cancel = false;  // 取消所有的请求，如果为true则所有Response的处理都不执行
    /**
     * Created in init(), so process() needs start() to have run first.
     */
    private byte[] waitLock = null;  // 线程锁
    private boolean pending = false;  // process() 已通知但尚未被处理线程消费
    private NetParamsReg nowRp;  // 从数据队列中 pop 出来的数据

    private NetHttpClient ncHttpClient; // NetHttpClient 实例
    /**
     * execute() and makeRequest2Net call this without a null check, so it must be non-null.
     */
    protected onNcProcessEventListener ncProcessListener;  // 事件回调监听

    public MultiNetThread(onNcProcessEventListener ncProcessListener, NetHttpClient ncHttpClient) {
        this.ncHttpClient = ncHttpClient;
        this.ncProcessListener = ncProcessListener;
    }

    /**
     * Because pending is set before notify, a signal sent while the worker is busy makes the next
     * empty pop skip wait().
     */
    public void process() {
        synchronized (waitLock) {
            pending = true;
            waitLock.notify();
        }
    }

    @Override
    public void run() {
        execute();
    }

    private final void execute() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (running) {
                nowRp = ncProcessListener.onPopDataFromQueue();

                // On an empty queue the worker blocks until process() signals, then the loop pops
                // again.
                if (nowRp == null) {
                    synchronized (waitLock) {
                        if (!pending) {
                            waitLock.wait();
                        }
                        pending = false;
                    }
                }

                // While cancel is set, popped requests are dropped without any callback.
                if (nowRp != null && !cancel) {
                    BnLog.d(TAG, "first stemp : " + System.currentTimeMillis());
                    makeRequestEntry(nowRp);
                }
            }
        } catch (InterruptedException e) {
            return;
        } catch (Exception e) {
            ncProcessListener.onFailed(nowRp, e);
            BnLog.e(TAG, "uncatch exception" + e.getMessage() + "\n exception class name" + e + "\n\t restart Task...");
            start();
        }
    }

    /**
     * init() swaps in a new lock before the old thread is interrupted, so only the new worker and
     * later process() calls share that lock.
     */
    public final void start() {
        init();
        if (background != null) {
            background.interrupt();
        }
        background = new Thread(this);
        background.start();
    }

    private void init() {
        running = true;
        cancel = false;
        waitLock = new byte[0];

    }

    private void makeRequestEntry(NetParamsReg rp) {
        if (!cancel) {
            makeRequest2Net(rp);
        }
    }

    /**
     * Registers the listener for IO events, reports onStart, opens the connection and copies the
     * Content-Compress header onto the request, then handles the response and disconnects in every
     * case.
     */
    protected void makeRequest2Net(NetParamsReg rp) {
        // Returns early only when cancel is set and the thread is also interrupted.
        if (cancel && Thread.currentThread().isInterrupted()) {
            return;
        }

        // 设置 IO 事件监听
        if (ncProcessListener != null) {
            rp.setIOListener(ncProcessListener);
        }

        ncProcessListener.onStart(rp);

        HttpURLConnection hr = null;
        Exception error = null;
        try {
            hr = ncHttpClient.getHttpURLConnection(rp);
            BnLog.d(TAG, "end step : " + System.currentTimeMillis());
            // When the Content-Compress header is absent, the request is left unchanged.
            String he = hr.getHeaderField("Content-Compress");
            if (he != null) {
                rp.setRequestHeader(he);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = e;
        } catch (IOException e) {
            e.printStackTrace();
            error = e;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            error = e;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            error = e;
        }


        if (hr != null) {
            try {
                processResponse(hr, rp);
            } finally {
                hr.disconnect();
            }
        } else {
            // A null connection means connecting threw; the caught cause is passed on when there
            // is one.
            failed(rp, error != null ? error : new Exception());
        }
    }

    /**
     * Reads the stream into memory in 1,024-byte chunks and closes it. A read error is rethrown as
     * a RuntimeException, which processResponse turns into a failure. Progress uses available() as
     * the total, so the count can pass it, e.g. 3,000 bytes read against 1,024 available.
     */
    private ByteArrayOutputStream getByteArrayInputStream(NetParamsReg rp, InputStream entity) throws InterruptedException {
        if (entity == null) {
            return null;
        }

        InputStream instream = entity;

        // 返回的数据流
        ByteArrayOutputStream os = null;
        int tmp_length = -1;
        long count = 0;
        // 流中可读取的字节数，用于进度回调
        long length = 0;
        try {
            length = entity.available();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (instream == null) {
            return null;
        }

        os = new ByteArrayOutputStream();
        try {
            byte[] tmp = new byte[1024];
            while ((tmp_length = instream.read(tmp)) != -1) {
                os.write(tmp, 0, tmp_length);
                count += tmp_length;
                if (ncProcessListener != null && !cancel && !Thread.currentThread().isInterrupted()) {
                    ncProcessListener.downBufferd(rp, count, tmp_length, length);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return os;
    }

    /**
     * If reading the status code throws, the method reports failure and returns, so code 0 never
     * reaches the non-200 branch.
     */
    private void processResponse(HttpURLConnection response, NetParamsReg rp) {
        ByteArrayOutputStream responseBody = null;
        int code = 0;
        try {
            code = response.getResponseCode();
        } catch (IOException e1) {
            e1.printStackTrace();
            failed(rp, e1);
            return;
        }

        // Non-200 responses report onFailed only, so listeners receive one callback per request.
        if (code == 200) {
            InputStream entity = null;
            try {
                entity = response.getInputStream();
                if (entity != null) {
                    if (entity != null) {
                        responseBody = getByteArrayInputStream(rp, entity);
                    }
                }

                // Logging runs after the body has been read and before completion; an exception
                // thrown here is also reported as a failure.
                finishOutLog(rp);

                // ByteArrayOutputStream.toString() decodes the body with the platform charset for
                // this log line, and a null body prints as "null".
                BnLog.d(TAG, "http response string[" + responseBody + "]");
            } catch (Exception e) {
                failed(rp, e);
                return;
            }
        } else {
            if (ncProcessListener != null && !cancel && !Thread.currentThread().isInterrupted()) {
                ncProcessListener.onFailed(rp, new Exception("网络连接错误"));
            }
            return;
        }
        // This runs only after a successful read; the body is null if no stream was returned.
        if (ncProcessListener != null && !cancel && !Thread.currentThread().isInterrupted()) {
            ncProcessListener.onComplished(rp, responseBody);
        }
    }

    /**
     * Suppressed once cancel is set or the thread is interrupted, so no failure reaches the
     * listener in that case.
     */
    protected void failed(NetParamsReg rp, Exception e) {
        if (ncProcessListener != null && !cancel && !Thread.currentThread().isInterrupted()) {
            ncProcessListener.onFailed(rp, e);
        }
    }

    /**
     * Logs the URL, the outgoing request parameters and the request content taken from the request
     * object.
     */
    protected void finishOutLog(NetParamsReg params) {
        BnLog.d(TAG, "[url: " + params.getUrl() + "]");
        BnLog.d(TAG, "[request params: " + params.outRequestParams() + "]");
        BnLog.d(TAG, "[original params: " + params.getOutRequestContent() + "]");
    }

}
