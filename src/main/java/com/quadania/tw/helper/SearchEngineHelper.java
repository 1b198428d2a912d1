/*
 * Fans one keyword search out by a bitmask scope: 0x1 searches members, 0x2 groups, 0x4 messages
 * and 0x8 tasks, all with the same callback. For example, scope 5 runs the member and message
 * searches. A single lazily created instance holds a five-thread pool and a Handler bound to the
 * thread that first calls getInstance.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.os.Handler;

import com.quadania.tw.model.SearchModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description：搜索帮助类
 */
public class SearchEngineHelper {
    private static SearchEngineHelper instance;
    private final ExecutorService mSearchPool = Executors.newFixedThreadPool(5);
    private final Handler handler = new Handler();

    public static SearchEngineHelper getInstance() {
        if (instance == null) {
            instance = new SearchEngineHelper();
        }
        return instance;
    }

    // scope为按位组合的搜索范围
    public void search(final Context context, String keyWord, int scope, OnSearchCallback callback) {
        if ((scope & 0x1) == 0x1) {
            doSearchMember(context, keyWord, callback);
        }
        if ((scope & 0x2) == 0x2) {
            doSearchGroup(context, keyWord, callback);
        }
        if ((scope & 0x4) == 0x4) {
            doSearchMessage(context, keyWord, callback);
        }
        if ((scope & 0x8) == 0x8) {
            doSearchTask(context, keyWord, callback);
        }
    }

    /**
     * Receives a list of SearchModel results; one callback is shared by every search kind in a
     * call.
     */
    public interface OnSearchCallback {
        void onCallback(List<SearchModel> result);
    }

    private void doSearchTask(final Context context, String keyWord, final OnSearchCallback callback) {

    }

    private void doSearchMessage(final Context context, String keyWord, final OnSearchCallback callback) {

    }

    private void doSearchGroup(final Context context, String keyWord, final OnSearchCallback callback) {

    }

    private void doSearchMember(final Context context, String keyWord, final OnSearchCallback callback) {

    }
}
