/*
 * Stand-in for Huawei HMS 2.x ConnectionResult: the result code of a failed connect.
 */
package com.huawei.hms.api;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
