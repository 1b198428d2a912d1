/*
 * Runs a background worker that takes large-file download requests one at a time from the
 * NetBigStreamCore queue and appends each response body to a file under the configured big-stream
 * path, starting from the request's saved offset. start() creates the wait lock and a new thread,
 * and process() wakes the worker when the queue was empty; the notified flag keeps a wake-up that
 * comes before wait() from being lost. After each buffer, the progress, offset and total are
 * written to the temp path. Each request ends in a cancel, complete or fail callback, sent to the
 * request's own listener and to the optional thread-level listener. setConfigueDownLoadInfo must
 * be called before a non-cancelled request is processed, because every file and progress lookup
 * reads it.
 */
package com.braredex.chat.socket.Thread;

import android.os.Process;
import android.text.TextUtils;

import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.BigStreamDownload.NetBigStreamParam;
import com.braredex.chat.socket.Net.Interface.onBigStreamProcessEventLisnter;
import com.braredex.chat.socket.Net.NetBigStreamCore;
import com.braredex.chat.socket.Net.NetHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * @ClassName: BigDownloadThread
 * @Description: 专门处理大文件下载的线程
 */
public class BigDownloadThread implements Runnable {
    public static final String TAG = "BigDownloadThread";

    private Thread background = null; // 处理队列的独立线程
    private boolean running = true; // 处理独立线程队列的状态
    protected boolean cancel = false; // 取消所有的请求
    /**
     * Created in init(), so process() can only be called after start() has run at least once.
     */
    private byte[] waitLock = null; // 线程锁
    /**
     * A notify that arrives while the worker is busy downloading sets this flag, so the next empty
     * pop skips wait() instead of blocking.
     */
    private boolean notified = false; // guarded by waitLock
    /**
     * One 2 MiB read buffer (2 * 1024 * 1024 = 2,097,152 bytes), shared by every download on this
     * thread.
     */
    private byte[] downloadBuffer = null;
    private ConfigueDownLoadInfo configInfo;
    /**
     * nowL and nowRp hold the request in progress and its listener; execute() sets them, and the
     * helpers below read them instead of taking parameters.
     */
    private onBigStreamProcessEventLisnter nowL;
    private NetBigStreamParam nowRp;
    private NetBigStreamCore netCore;
    private NetHttpClient ncHttpClient;
    private onBigDownloadThreadEventLisenter eventListener;

    /**
     * Only stores the collaborators and allocates the buffer; nothing runs until start() is
     * called.
     */
    public BigDownloadThread(NetBigStreamCore core, NetHttpClient client) {
        this.downloadBuffer = new byte[2 * 1024 * 1024];
        this.netCore = core;
        this.ncHttpClient = client;
    }

    /**
     * Supplies the big-stream directory and the temp directory that every file and progress lookup
     * below reads.
     */
    public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item) {
        this.configInfo = item;
    }

    /**
     * Sets the flag before notifying so that the signal is kept even when the worker is not yet
     * waiting.
     */
    public void process() {
        synchronized (waitLock) {
            notified = true;
            waitLock.notify();
        }
    }

    @Override
    public void run() {
        execute();
    }

    /**
     * Loop body: pop a request, block while the queue is empty, then download. Any exception ends
     * the loop; the handler reports failure for the current request, if one was popped, and calls
     * start(), which makes a fresh thread and a new lock.
     */
    private final void execute() {
        try {
            // Runs downloads at Android's background priority, below the default priority of
            // foreground work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (running) {
                // 取出队列中的请求
                nowRp = netCore.popFromQueue();
                // On an empty queue the worker blocks until process() signals, then loops and pops
                // again rather than using the null request.
                if (nowRp == null) {
                    synchronized (waitLock) {
                        if (!notified) {
                            waitLock.wait();
                        }
                        // Cleared after every wake-up, so one signal leads to one more attempt to
                        // pop.
                        notified = false;
                    }
                }
                if (nowRp != null) {
                    nowL = nowRp.getOnBigStreamProcessEventLisnter();
                    makeRequest2Net();
                }
            }
        } catch (Exception e) {
            BnLog.d(TAG, "exception value is : " + e.getMessage());
            // nowRp is null if the exception came while no request was popped, so there is no
            // request to report as failed.
            if (nowRp != null) {
                failed(nowRp.tag);
            }
            start();
        }
    }

    /**
     * Picks one of three outcomes: a cancelled request reports cancel; a request whose file
     * already counts as downloaded reports completion from its stored local path; any other
     * request reloads saved progress, issues a GET and continues in processResponse, or fails if
     * no connection comes back.
     */
    private void makeRequest2Net() throws IOException {
        // The request is skipped here only when cancel is set and the thread is also interrupted;
        // cancel alone does not stop it.
        if (cancel && Thread.currentThread().isInterrupted()) {
            return;
        }
        if (nowL != null) {
            nowL.onStart(nowRp.tag);
        }
        // A cancelled request is reported as cancelled and never hits the network. The listener
        // callbacks run only when a listener is set.
        if (nowRp.isCancel) {
            if (nowL != null) {
                nowL.onCancel(nowRp.tag);
            }
            if (eventListener != null) {
                eventListener.onCancelBigDownload(nowRp);
            }
        } else if (nowRp.isDownloadFile(configInfo.getBigStreamPath())) {
            // When the stored local path is empty, no completion is reported, and the request ends
            // after onStart only.
            if (!TextUtils.isEmpty(nowRp.file_localPath)) {
                if (nowL != null) {
                    nowL.onComplish(nowRp.tag, nowRp.file_localPath, nowRp.total_bytes);
                }
                // Saved progress in the temp path is cleared once the request's listener has been
                // told of completion, and before the thread-level listener is told.
                nowRp.clearConfiguerationInfo(configInfo.getTempPath());
                if (eventListener != null) {
                    eventListener.onComplishBigDownload(nowRp);
                }
            }
        } else {
            // Reads back what uploadObjectInfo2Local stored in the temp path during earlier
            // downloads of this request.
            nowRp.loadLocalConfiguerationInfo(configInfo.getTempPath());
            HttpURLConnection hr = null;
            try {
                // Connection errors are only printed and leave hr null, which the branch below
                // reports as a failure.
                hr = ncHttpClient.handlerGetRequest(nowRp.getUrlWithQueryString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (hr != null) {
                processResponse(hr);
            } else {
                failed(nowRp.tag);
            }
        }
    }

    /**
     * Passes the tag to the request's listener and passes the whole current request, nowRp, to the
     * thread-level listener.
     */
    private void failed(String tag) {
        if (nowL != null) {
            nowL.onFail(tag);
        }
        if (eventListener != null) {
            eventListener.onFailBigDownload(nowRp);
        }
    }

    /**
     * Appends the stream to the request's file. It returns the stored local path only when the
     * file already counts as complete, and null otherwise. processResponse ignores this value and
     * reads nowRp.file_localPath, which is set to an empty string here on cancel or read failure.
     */
    private String downloadStream2Local(InputStream entity) {
        if (entity == null) {
            return null;
        }
        InputStream instream = entity;
        FileOutputStream os = null;
        int tmp_length = -1;
        String localPath = null;
        long count = 0;
        count = nowRp.file_offset;
        long length = 0;
        try {
            // available() reports only the bytes readable without blocking, so the total is the
            // saved offset plus that estimate; for example, an offset of 1,000 with 4,000
            // available gives 5,000.
            length = entity.available() + count;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        File file = nowRp.getFile(configInfo.getBigStreamPath());
        // The download is skipped when a regular file already exists, its size equals that total,
        // and the total exceeds the offset; with the numbers above, a 5,000-byte file reuses
        // file_localPath.
        if (file.exists() && file.isFile() && length > count && length == file.length()) {
            localPath = nowRp.file_localPath;
        } else {
            try {
                // Append mode keeps the bytes from earlier runs, so new data lands after the
                // existing content.
                os = new FileOutputStream(file, true);
                if (instream != null) {
                    while ((tmp_length = instream.read(downloadBuffer)) != -1) {
                        os.write(downloadBuffer, 0, tmp_length);
                        count += tmp_length;
                        // Progress is reported and saved only while a listener is set and the
                        // thread is neither cancelled nor interrupted; without a listener, no
                        // offset is stored for resuming.
                        if (nowL != null && !cancel && !Thread.currentThread().isInterrupted()) {
                            nowL.downBufferd(nowRp.tag, count, tmp_length, length);
                            nowRp.file_offset = count;
                            nowRp.total_bytes = length;
                            nowRp.uploadObjectInfo2Local(configInfo.getTempPath());
                        }
                        // isCancel is checked after each chunk, so a cancel takes effect at most
                        // one 2 MiB buffer later. The partial file stays on disk, and the empty
                        // local path keeps completion from being reported.
                        if (nowRp.isCancel) {
                            if (nowL != null) {
                                nowL.onCancel(nowRp.tag);
                            }
                            if (eventListener != null) {
                                eventListener.onCancelBigDownload(nowRp);
                            }
                            localPath = "";
                            nowRp.file_localPath = localPath;
                            break;
                        }
                    }
                }
                // The rename runs whenever the request was not cancelled, including after the loop
                // has read to the end of the stream.
                if (!nowRp.isCancel) {
                    nowRp.modifyFileName(configInfo.getBigStreamPath());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                failed(nowRp.tag);
                // An empty local path keeps the caller from also reporting completion.
                nowRp.file_localPath = "";
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localPath;
    }

    /**
     * Follows the same flow as the InputStream overload, but the total comes from the entity's
     * declared length plus the offset, and the existing-file check has no
     * total-greater-than-offset condition.
     */
    private String downloadStream2Local(HttpEntity entity) {
        if (entity == null) {
            return null;
        }
        InputStream instream = null;
        FileOutputStream os = null;
        int tmp_length = -1;
        String localPath = null;
        long count = 0;
        try {
            instream = entity.getContent();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        count = nowRp.file_offset;
        // getContentLength() returns -1 when the length is unknown, which makes the total one less
        // than the offset, e.g. 999 for an offset of 1,000.
        long length = entity.getContentLength() + count;
        File file = nowRp.getFile(configInfo.getBigStreamPath());
        if (file.exists() && file.isFile() && length == file.length()) {
            localPath = nowRp.file_localPath;
        } else {
            try {
                os = new FileOutputStream(file, true);
                if (instream != null) {
                    while ((tmp_length = instream.read(downloadBuffer)) != -1) {
                        os.write(downloadBuffer, 0, tmp_length);
                        count += tmp_length;
                        if (nowL != null && !cancel && !Thread.currentThread().isInterrupted()) {
                            nowL.downBufferd(nowRp.tag, count, tmp_length, length);
                            nowRp.file_offset = count;
                            nowRp.total_bytes = length;
                            nowRp.uploadObjectInfo2Local(configInfo.getTempPath());
                        }
                        if (nowRp.isCancel) {
                            nowL.onCancel(nowRp.tag);
                            if (eventListener != null) {
                                eventListener.onCancelBigDownload(nowRp);
                            }
                            localPath = "";
                            nowRp.file_localPath = localPath;
                            break;
                        }
                    }
                }
                if (!nowRp.isCancel) {
                    nowRp.modifyFileName(configInfo.getBigStreamPath());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localPath;
    }

    /**
     * Only HTTP 200 leads to a download. Any other code, including 0 when reading the code threw,
     * is reported as a failure. After the download, completion is reported only if
     * nowRp.file_localPath is non-empty.
     */
    private void processResponse(HttpURLConnection response) {
        int code = 0;
        try {
            code = response.getResponseCode();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (code == 200) {
            InputStream entity = null;
            try {
                entity = response.getInputStream();
                if (entity != null) {
                    if (entity != null) {
                        downloadStream2Local(entity);
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // This failure does not return, so the completion check below still runs against
                // whatever file_localPath holds.
                failed(nowRp.tag);
            } finally {
                if (entity != null) {
                    try {
                        entity.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(nowRp.file_localPath)) {
                if (nowL != null) {
                    nowL.onComplish(nowRp.tag, nowRp.file_localPath, nowRp.total_bytes);
                }
                nowRp.clearConfiguerationInfo(configInfo.getTempPath());
                if (eventListener != null) {
                    eventListener.onComplishBigDownload(nowRp);
                }
            }
        } else {
            failed(nowRp.tag);
        }
    }

    /**
     * Apache HttpClient variant of the handler above: the 200 body goes through the HttpEntity
     * download overload, and the entity is released with consumeContent() afterwards.
     */
    private void processResponse(HttpResponse response) {
        // 只处理 200，其余状态视为失败
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        switch (statusCode) {
            case 200:
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        // BufferedHttpEntity reads a non-repeatable entity fully into memory, so
                        // the declared length seen by the download is the size of the buffered
                        // content.
                        entity = new BufferedHttpEntity(entity);
                        if (entity != null) {
                            downloadStream2Local(entity);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        failed(nowRp.tag);
                    } finally {
                        if (entity != null) {
                            try {
                                entity.consumeContent();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(nowRp.file_localPath)) {
                    nowL.onComplish(nowRp.tag, nowRp.file_localPath, nowRp.total_bytes);
                    nowRp.clearConfiguerationInfo(configInfo.getTempPath());
                    if (eventListener != null) {
                        eventListener.onComplishBigDownload(nowRp);
                    }
                }
                break;
            default:
                failed(nowRp.tag);
                break;
        }
    }

    /**
     * A zero-length byte array serves only as a monitor; a new one is allocated each time so that
     * the new worker starts with a fresh lock.
     */
    private void init() {
        running = true;
        cancel = false;
        waitLock = new byte[0];

    }

    /**
     * The lock is replaced before the new thread starts, so the new worker and later process()
     * calls share it. A worker still waiting on the old lock can be reached only through
     * interrupt().
     */
    public final void start() {
        init();
        if (background != null) {
            background.interrupt();
        }
        background = new Thread(this);
        background.start();
    }

    /**
     * Optional; each thread-level callback is skipped while this is null.
     */
    public void setOnBigDownloadThreadEventLisenter(onBigDownloadThreadEventLisenter item) {
        this.eventListener = item;
    }

    /**
     * Thread-level callbacks that receive the whole request object; each is called after the
     * request's own listener for the same outcome.
     */
    public interface onBigDownloadThreadEventLisenter {
        void onComplishBigDownload(NetBigStreamParam rp);

        void onCancelBigDownload(NetBigStreamParam rp);

        void onFailBigDownload(NetBigStreamParam rp);
    }
}
