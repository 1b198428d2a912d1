/*
 * Stand-in for the Xiaomi MiPush SDK's result codes.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {

    public static final long SUCCESS = 0;
}
