package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 消息免打扰 Helper
 *
 */

public class WhiteListSharedHelper {

    private static final String WHITE_LIST_SP = "white_list";
    private static SharedPreferences mWhiteListHelper;

    private static final String LIST_SET = "list";
    private static final String LAST_UPDATE_TIME = "lastUpdateTime";

    public static synchronized SharedPreferences getPreferenceWhiteList(Context context) {
        if (mWhiteListHelper == null) {
            mWhiteListHelper = context.getSharedPreferences(WHITE_LIST_SP, Context.MODE_PRIVATE);
        }
        return mWhiteListHelper;
    }

    public static Set<String> getWhiteList(Context context) {
        return getPreferenceWhiteList(context).getStringSet(LIST_SET, null);
    }

    public static long getUpdateTime(Context context) {
        SharedPreferences sp = getPreferenceWhiteList(context);
        long lastUpdateTime = sp.getLong(LAST_UPDATE_TIME, 0);
        Set<String> whiteSet = sp.getStringSet(LIST_SET, null);
        if (whiteSet == null || whiteSet.isEmpty())
            lastUpdateTime = 0;
        return lastUpdateTime;
    }

    public static void updateWhiteList(Context context, Set<String> whiteSet, long updateTime) {
        SharedPreferences sp = getPreferenceWhiteList(context);
        SharedPreferences.Editor edit = sp.edit();

        // 清空以前的消息免打扰列表
        edit.remove(LIST_SET).commit();

        if (whiteSet != null && !whiteSet.isEmpty()) {
            edit.putStringSet(LIST_SET, whiteSet).commit();
        }
        edit.putLong(LAST_UPDATE_TIME, updateTime).commit();
    }

    public static void clear(Context mContext) {
        getPreferenceWhiteList(mContext).edit().clear().commit();
    }

}
