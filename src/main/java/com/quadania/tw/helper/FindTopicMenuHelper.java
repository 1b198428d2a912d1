/*
 * Lazily opens and caches the "find_look_all_models" preferences file under synchronization, and
 * clear wipes it with a synchronous commit.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存发现主题页
 */

public class FindTopicMenuHelper {

    private static SharedPreferences mFindMenuPreferences;

    /**
     * Later calls reuse the first file opened and ignore the context they pass.
     */
    public synchronized static SharedPreferences getPreferenceFindTopicMenu(Context c) {
        if (mFindMenuPreferences == null) {
            mFindMenuPreferences = c.getSharedPreferences("find_look_all_models", Context.MODE_PRIVATE);
        }
        return mFindMenuPreferences;
    }

    public static void clear(Context mContext) {
        getPreferenceFindTopicMenu(mContext).edit().clear().commit();
    }
}
