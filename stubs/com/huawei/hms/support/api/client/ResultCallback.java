/*
 * Stand-in for Huawei HMS 2.x ResultCallback.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
