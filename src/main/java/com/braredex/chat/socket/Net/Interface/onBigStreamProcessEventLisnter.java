/*
 * Callbacks for one large stream transfer, identified by a string key: start, completion with path
 * and size, cancel, failure and buffered progress.
 */
package com.braredex.chat.socket.Net.Interface;

public interface onBigStreamProcessEventLisnter {
    public void onStart(String key);
    public void onComplish(String key , String path , long size);
    public void onCancel(String key);
    public void onFail(String key);
    void downBufferd(String key, long transfered, long count, long total);
}
