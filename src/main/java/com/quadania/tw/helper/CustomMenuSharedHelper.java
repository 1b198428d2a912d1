/*
 * Caches home-page menus per company in the "custom_menu" preferences file. The company ID keys
 * the menu as a JSON array string, and "UPDATE-" plus the company ID keys its last refresh time.
 * Writers commit synchronously, and getServeMenusById turns the stored string back into ServeMenu
 * objects with Gson.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.model.ServeMenu;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * 主页的菜单在本地的保存：
 * Key:公司ID  Value:菜单数组jsonarray
 * Key:UPDATE-公司ID   Value:long time
 */

public class CustomMenuSharedHelper {

    private static SharedPreferences mCustomMenuHelper;

    private static final String CUSTOM_MENU_SP = "custom_menu";
    private static final String CUSTOM_MENU_UPDATE_TIME = "UPDATE";

    /**
     * Opened lazily once under synchronization; later calls reuse it whatever context they pass.
     */
    public synchronized static SharedPreferences getPreferenceCustomMenu(Context c) {
        if (mCustomMenuHelper == null) {
            mCustomMenuHelper = c.getSharedPreferences(CUSTOM_MENU_SP, Context.MODE_PRIVATE);
        }
        return mCustomMenuHelper;
    }

    public static void updateOrInsertMenu(Context mContext, String companyId, JSONArray menuArray) {
        // A null array leaves any stored menu unchanged.
        if (menuArray != null) {
            getPreferenceCustomMenu(mContext).edit().putString(companyId, menuArray.toString()).commit();
        }
    }

    /**
     * 判断本地是否包含该公司id
     *
     * @param context
     * @param companyId
     * @return
     */
    public static boolean containsId(Context context, String companyId) {
        // Checks only the menu key, not the update-time key.
        return getPreferenceCustomMenu(context).contains(companyId);
    }

    public static void clear(Context mContext) {
        // Removes every company's menus and update times.
        getPreferenceCustomMenu(mContext).edit().clear().commit();
    }

    public static void remove(Context context, String companyId) {
        SharedPreferences sp = getPreferenceCustomMenu(context);
        SharedPreferences.Editor editor = sp.edit();
        // Removes the menu only; the company's update time stays.
        editor.remove(companyId).commit();
    }

    /**
     * 根据comid获取集合
     *
     * @param context
     * @param companyId
     */
    public static List<ServeMenu> getServeMenusById(Context context, String companyId) {
        SharedPreferences sp = getPreferenceCustomMenu(context);
        String arrayStr = sp.getString(companyId, null);
        // A missing or empty value gives null rather than an empty list.
        if(!TextUtils.isEmpty(arrayStr)) {
            // The TypeToken keeps the List<ServeMenu> element type, so Gson builds ServeMenu
            // objects rather than maps.
            Type type = new TypeToken<List<ServeMenu>>() {
            }.getType();
            return new Gson().fromJson(arrayStr, type);
        }
        return null;
    }

    /**
     * 更新自定义菜单的时间
     *
     * @param context
     * @param companyId
     * @param time
     */
    public static void updateOrInsertMenuUpdateTime(Context context, String companyId, long time) {
        SharedPreferences sp = getPreferenceCustomMenu(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("UPDATE-" + companyId, time).commit();
    }

    /**
     * 获得自定义菜单的更新时间
     *
     * @param context
     * @param companyId
     */
    public static long getMenuUpdateTime(Context context, String companyId) {
        SharedPreferences sp = getPreferenceCustomMenu(context);
        // Returns 0 when no time has been stored for the company.
        return sp.getLong("UPDATE-" + companyId, 0L);
    }
}
