package com.quadania.tw.activity.account.set;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号安全设置流程（验证身份、改手机/邮箱、密保问题）的页面登记：流程完成时一起关闭
 */
public class SetApplication {

	private static SetApplication instance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private boolean mCallbacksRegistered;

	/** 页面销毁时从登记列表中移除 */
	private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mActivities.remove(activity);
		}
	};

	private SetApplication() {
	}

	public static synchronized SetApplication getInstance() {
		if (instance == null) {
			instance = new SetApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!mCallbacksRegistered) {
			activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
			mCallbacksRegistered = true;
		}
		mActivities.add(activity);
	}

	/** 关闭流程中登记过的页面和 current */
	public void exit(Activity current) {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
		if (current != null && !current.isFinishing()) {
			current.finish();
		}
	}
}
