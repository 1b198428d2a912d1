/*
 * Keeps per-menu remind counts and "new" flags in one private preferences file, which is opened on
 * first use and cached in a static field. A count is keyed by the menu id itself, and a flag by
 * "new-" plus the menu id, so both kinds sit side by side. Because of this, getRemindMap returns
 * both kinds and clear wipes both.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SquareRemindSharedHelper {

    private static final String SQUARE_REMIND_SP = "square_remind";
    private static final String NEW = "new";

    private static SharedPreferences mSquareRemindHelper;

    /**
     * Synchronized so that concurrent first calls open the file only once; after that the given
     * context is ignored.
     */
    public static synchronized SharedPreferences getPreferenceSquareRemind(Context mContext) {
        if (mSquareRemindHelper == null) {
            mSquareRemindHelper = mContext.getSharedPreferences(SQUARE_REMIND_SP, Context.MODE_PRIVATE);
        }
        return mSquareRemindHelper;
    }

    public static void updateOrInsertSquareRemind(final Context mContext, final String menuId, final int count) {
        // An empty or null menu id is dropped, so no count is stored under an empty key.
        if (TextUtils.isEmpty(menuId)) {
            return;
        }
        // commit writes synchronously before returning.
        getPreferenceSquareRemind(mContext).edit().putInt(menuId, count).commit();
    }

    public static void clear(final Context mContext) {
        getPreferenceSquareRemind(mContext).edit().clear().commit();
    }

    public static Map<String, ?> getRemindMap(Context mContext) {
        return getPreferenceSquareRemind(mContext).getAll();
    }

    public static int getSquareRemindCountByMenuId(Context mContext, String menuId) {
        // A menu with no stored count reads as 0.
        return getPreferenceSquareRemind(mContext).getInt(menuId, 0);
    }
    
    public static boolean getSquareRemindNewByMenuId(Context mContext, String menuId) {
        // The "new-" prefix keeps this boolean from colliding with the int count stored under the
        // bare menu id.
        return getPreferenceSquareRemind(mContext).getBoolean(NEW + "-" + menuId, false);
    }
    
    public static boolean setSquareRemindNewByMenuId(Context mContext, String menuId) {
        return getPreferenceSquareRemind(mContext).edit().putBoolean(NEW + "-" + menuId, true).commit();
    }
    
    public static boolean resetSquareRemindNewByMenuId(Context mContext, String menuId) {
        // Removing the key rather than storing false makes the getter fall back to its default
        // false.
        return getPreferenceSquareRemind(mContext).edit().remove(NEW + "-" + menuId).commit();
    }
    
    public static boolean resetSquareRemindCountByMenuId(Context mContext, String menuId) {
        // After removal the count reads as 0 again.
        return getPreferenceSquareRemind(mContext).edit().remove(menuId).commit();
    }
}
