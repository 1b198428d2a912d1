/*
 * Shows toasts through one shared static Toast and cancels the previous one first, so only the
 * latest message is on screen. showGapTime adds a filter that drops a repeat of the same text
 * shown less than GAP_TIME ago.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具: 复用同一个 Toast, 新提示替换旧提示
 */
public class ToastUtils {

    /** showGapTime 两次提示的最小间隔(毫秒) **/
    private static final long GAP_TIME = 2000;

    private static Toast mToast;
    private static String mLastGapText;
    private static long mLastGapTime;

    public static void show(Context context, String text, int duration) {
        if (context == null || text == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context is used because the Toast sits in a static field and would
        // otherwise keep the caller's Activity alive.
        mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        mToast.show();
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }

    /**
     * 同一内容在间隔时间内只提示一次(如连续的网络错误)
     */
    public static void showGapTime(Context context, String text, int duration) {
        long now = System.currentTimeMillis();
        // The window runs from the last time this text was let through: with GAP_TIME 2000, the
        // same text at 0, 1500 and 2500 ms shows at 0 and at 2500 only.
        if (text != null && text.equals(mLastGapText) && now - mLastGapTime < GAP_TIME) {
            return;
        }
        mLastGapText = text;
        mLastGapTime = now;
        show(context, text, duration);
    }
}
