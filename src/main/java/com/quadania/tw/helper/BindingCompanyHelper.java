/*
 * Holds the app-private "about_company" preferences file and can wipe it.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存绑定公司json信息和扫码后返回的json信息
 */

public class BindingCompanyHelper {
    private static SharedPreferences mBindingCompanyPreferences;

    /**
     * Synchronized lazy init: the first caller's context opens the file, and later calls reuse it
     * and ignore their own context.
     */
    public synchronized static SharedPreferences getPreferenceBindingCompany(Context c) {
        if (mBindingCompanyPreferences == null) {
            mBindingCompanyPreferences = c.getSharedPreferences("about_company", Context.MODE_PRIVATE);
        }
        return mBindingCompanyPreferences;
    }


    public static void clear(Context mContext) {
        getPreferenceBindingCompany(mContext).edit().clear().commit();
    }
}
