package com.quadania.tw.keeplive.singlepix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * 锁屏时打开一个 1 像素的界面(SinglePixelActivity)让进程保持前台优先级, 亮屏时关闭
 */
public class ScreenManager {

    private static ScreenManager instance;

    private final Context mContext;
    private WeakReference<Activity> mActivityRef;

    private ScreenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenManager getScreenManagerInstance(Context context) {
        if (instance == null) {
            instance = new ScreenManager(context);
        }
        return instance;
    }

    /** 由 SinglePixelActivity 创建时登记 **/
    void setSingleActivity(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(mContext, SinglePixelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void finishActivity() {
        Activity activity = mActivityRef == null ? null : mActivityRef.get();
        if (activity != null) {
            activity.finish();
        }
        mActivityRef = null;
    }
}
