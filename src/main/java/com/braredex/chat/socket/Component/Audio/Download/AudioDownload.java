/*
 * Resolves an audio request to bytes and hands them to AudioFactory for playback. handlerAudio
 * wraps the request in an AudioDownloadData, stops current playback when the request is meant to
 * play, and queues a disk read on the shared thread pool. The disk task's onPostExecute either
 * plays the bytes or falls back to a NetCore GET, and that GET's callbacks play the result or
 * report failure. The isPlayer flag on each pending entry is shared state: stopping playback
 * clears it, so results for superseded requests arrive but are not played. The byte-array overload
 * of handlerAudio skips both disk and network.
 */
package com.braredex.chat.socket.Component.Audio.Download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Net.Async.AsyncAudioBytesArrayProcessEventLisenter;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Util.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Singleton that plays audio from the local file store when present and otherwise downloads it;
 * mCache holds entries whose disk read or download is still in flight.
 */
public class AudioDownload {
    private Context context;
    //内存缓存 记录所有正在下载的音频
    private LinkedList<AudioDownloadData> mCache;
    /**
     * Lazily created by newInstance and shared by all callers.
     */
    private static AudioDownload audioDownload;
    private AudioFactory mAudioFactoy;
    private ConfigueDownLoadInfo mInfo;
    private NetCore netCore;

    /**
     * Template for the read buffer size; getByteArrayFromDisk, which runs on pool threads,
     * allocates its own array of this length per call.
     */
    private byte[] buffer = new byte[512];

    private void initAudioFactory() {
        mAudioFactoy = AudioFactory.newInstance(context);
        mAudioFactoy.init();
    }

    private AudioDownload() {
        initNetCore();
        mCache = new LinkedList<>();
    }

    /**
     * The instance is created when none exists, but every call replaces the context and calls
     * AudioFactory.newInstance and init again, so the most recent caller's context is the one in
     * use.
     */
    public static AudioDownload newInstance(Context context) {
        if (audioDownload == null) {
            audioDownload = new AudioDownload();
        }
        audioDownload.context = context;
        audioDownload.initAudioFactory();
        return audioDownload;
    }

    /**
     * 初始化NetCore 用于音频数据的 异步下载
     */
    private void initNetCore() {
        // Started in the constructor, so the service runs before any request can reach
        // fetchAudioFromNet.
        netCore = NetCore.newInstance(NetCore.STREAM.BIGSTREAM);
        netCore.startService();
    }

    /**
     * Supplies the local audio directory through getSmallStreamPath; while it is null or the path
     * is empty, isInDisk is false and getByteArrayFromDisk returns null, so every request goes to
     * the network.
     */
    public void setConfigueDownLoadInfo(ConfigueDownLoadInfo info) {
        this.mInfo = info;
    }

    /**
     * 处理音频数据 如果存在于本地直接播放 如果不存在下载本地然后播放
     *
     * @param url
     * @param param
     * @param fileName
     * @param isPlay   是否播放
     */
    public void handlerAudio(final
                             AudioFactory.AudioEnviroment type, String url, Map<String, String> param, String key, String fileName, boolean isPlay, onPlayerAudioEventLisenter item) {

        AudioDownloadData data = new AudioDownloadData();
        data.url = url;
        data.param = param;
        data.key = key;
        data.name = fileName;
        data.isPlayer = isPlay;
        data.type = type;
        data.setOnPlayerAudioEventLisenter(item);

        //如果是播放 则先暂停现在的播放
        if (isPlay) {
            // Playback is stopped and pending entries lose isPlayer before fetchAudioFromDisk adds
            // the new entry to mCache, so the new request keeps its own isPlayer true.
            mAudioFactoy.stopPlayerAudio(data.type);
            changeCacheState();
        }

        //优先从硬盘中找资源
        fetchAudioFromDisk(data);

    }

    /**
     * Plays an already-loaded buffer directly, always stopping current playback and cancelling
     * pending playback first, whatever the caller wants.
     */
    public void handlerAudio(final
                             AudioFactory.AudioEnviroment type, byte[] buffer, String key, onPlayerAudioEventLisenter item) {
        mAudioFactoy.stopPlayerAudio(type);
        changeCacheState();

        onPlayerAudio(type, buffer, key, item);
    }


    /**
     * 从硬盘从找资源
     */
    private void fetchAudioFromDisk(final AudioDownloadData data) {

        // Added before the task starts so that a stop during the disk read can clear this entry's
        // isPlayer.
        mCache.add(data);

        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {

                byte[] tempBuffer = null;
                // The file is read only when playback is wanted; a non-play request returns null
                // here and relies on isInDisk to decide whether to download.
                if (data.isPlayer)
                    tempBuffer = getByteArrayFromDisk(data.name);

                return tempBuffer;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                // onPostExecute runs on the main thread; the entry leaves the cache here and
                // fetchAudioFromNet adds it back if a download follows.
                mCache.remove(data);
                // If the file is absent, bytes is null and isInDisk is false, so it is downloaded;
                // if bytes is null but a non-empty file exists (a non-play request, or a read that
                // threw), nothing happens.
                if (bytes == null && !isInDisk(data.name))//本地不存在则从网络下载
                {
                    fetchAudioFromNet(data);
                } else if (bytes != null && data.isPlayer)//本地 存在的情况下直接播放
                {
                    // isPlayer is checked again because a stop may have cleared it while the file
                    // was being read.
                    onPlayerAudio(data.type, bytes, data.key, data.getOnPlayerAudioEventLisenter());
                }

                super.onPostExecute(bytes);
            }
        };

        // Runs on ThreadPoolUtil's executor, not AsyncTask's default serial executor; the Void
        // array is ignored by doInBackground.
        task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);
    }


    /**
     * A file of length zero counts as missing, so such a file is downloaded again.
     */
    private boolean isInDisk(String fileName) {
        if (mInfo != null && !TextUtils.isEmpty(mInfo.getSmallStreamPath())) {
            String FilePath = mInfo.getSmallStreamPath() + File.separator + fileName;
            File file = new File(FilePath);
            if (file.exists() && file.isFile() && file.length() > 0)
                return true;
        }

        return false;
    }

    /**
     * 从硬盘从找资源
     *
     * @param fileName
     * @return
     */
    private byte[] getByteArrayFromDisk(String fileName) {
        byte[] bytes = null;
        byte[] buffer = new byte[this.buffer.length];

        if (mInfo != null && !TextUtils.isEmpty(mInfo.getSmallStreamPath())) {
            String FilePath = mInfo.getSmallStreamPath() + File.separator + fileName;
            File file = new File(FilePath);

            if (file.exists() && file.isFile()) {
                FileInputStream stream = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    stream = new FileInputStream(file);
                    // Copies the file in chunks of buffer length until read returns -1; a
                    // 1300-byte file is read as 512, 512 and 276 bytes.
                    while (true) {
                        int length = stream.read(buffer);
                        if (length < 0) {
                            break;
                        }
                        //如果存在直接读取
                        baos.write(buffer, 0, length);
                    }
                    bytes = baos.toByteArray();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // On any exception bytes stays null, because it is assigned only after the
                    // loop finishes.
                    try {
                        if (stream != null)
                            stream.close();
                        if (baos != null)
                            baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }


        return bytes;
    }

    /**
     * 异步访问后台 从net中找资源
     *
     * @param data
     */
    private void fetchAudioFromNet(final AudioDownloadData data) {
        AsyncAudioBytesArrayProcessEventLisenter<byte[]> lisenter = new AsyncAudioBytesArrayProcessEventLisenter<byte[]>() {
            @Override
            public void onAsyncStart(NetParamsReg params) {
            }

            @Override
            public void onAsyncFailed(NetParamsReg params, Exception e) {
                // The request comes back through the tag set in fetchAudioFromNet; this local
                // shadows the method parameter.
                AudioDownloadData data = (AudioDownloadData) params.getTag();
                if (data != null) {
                    // The entry is removed on both failure and completion, so mCache keeps only
                    // requests still in flight.
                    mCache.remove(data);
                }

                // Only requests that still want playback are told of failure; onFailAudioPlayer is
                // called directly, not through callBackFailAudioPlayer, so it runs on whatever
                // thread NetCore uses for callbacks.
                if (data != null && data.isPlayer && data.isPlayer && data.getOnPlayerAudioEventLisenter() != null)
                    data.getOnPlayerAudioEventLisenter().onFailAudioPlayer(data.key);
            }

            @Override
            public void onAsyncComplished(NetParamsReg params, byte[] buffer) {
                AudioDownloadData data = (AudioDownloadData) params.getTag();
                if (data != null) {
                    mCache.remove(data);
                }

                // A null buffer for a request that still wants playback is reported through the
                // failure callback.
                if (data != null && data.isPlayer) {
                    if (data.isPlayer && buffer != null) {
                        onPlayerAudio(data.type, buffer, data.key, data.getOnPlayerAudioEventLisenter());
                    } else if (data.isPlayer && buffer == null && data.getOnPlayerAudioEventLisenter() != null) {
                        data.getOnPlayerAudioEventLisenter().onFailAudioPlayer(data.key);
                    }

                }

            }
        };

        lisenter.setConfigueDownLoadInfo(mInfo);

        NetParamsReg params = NetParamsReg
                .build(data.url, data.param);
        // The tag lets the callbacks find this request, and the file name is handed to the request
        // with the download parameters.
        params.setTag(data);
        params.setFileName(data.name);

        // Re-added so that a stop during the download can clear isPlayer before the bytes arrive.
        mCache.add(data);

        netCore.doGet(params, lisenter);
    }

    /**
     * 播放 音频
     *
     * @param buffer
     */
    private void onPlayerAudio(AudioFactory.AudioEnviroment type, byte[] buffer, String key, onPlayerAudioEventLisenter item) {
        mAudioFactoy.startPlayerAudio(type, buffer, item, key);
    }


    /**
     * 设置播放 状态
     */
    private void changeCacheState() {
        // Entries stay in the list; only their isPlayer flag is cleared, and each leaves mCache
        // when its own result arrives.
        Iterator<AudioDownloadData> iterator = this.mCache.iterator();
        while (iterator.hasNext()) {
            AudioDownloadData audioDownloadData = iterator.next();
            audioDownloadData.isPlayer = false;
        }
    }

    /**
     * Stops playback in every environment through the no-argument overload and cancels playback
     * for all pending requests.
     */
    public void stopAudio() {
        this.mAudioFactoy.stopPlayerAudio();
        changeCacheState();
    }

}
