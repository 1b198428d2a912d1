/*
 * Debounces taps with a single shared timestamp. Each variant reports a repeat when the last
 * accepted tap was less than its threshold ago (800, 200 or 1500 ms, or a caller value). Only
 * accepted taps move the timestamp, so calls to one variant affect the others.
 */
package com.quadania.tw.utils;

public class Utils {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // With taps at 1000 and 1500 ms, the gap of 500 < 800 returns true and the timestamp stays
        // 1000. A tap at 1900 gives 900, returns false and records 1900. A gap of zero or less
        // counts as a new tap.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClick2() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClick3() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClick4(long customTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < customTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
