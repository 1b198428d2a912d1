/*
 * Subclass of the framework AsyncTask that adds executeNew, which runs tasks on the shared
 * THREAD_POOL_EXECUTOR.
 */
package com.quadania.tw.utils;

/**
 * 异步任务: executeNew 在共用线程池中并行执行(系统 AsyncTask 的 execute 是串行的)
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final android.os.AsyncTask<Params, Progress, Result> executeNew(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
