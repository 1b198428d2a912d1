package com.quadania.tw.activity.account.set;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号安全设置流程（验证身份、改手机/邮箱、密保问题）的页面登记：流程完成时一起关闭
 */
public class SetApplication {

	private static SetApplication instance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private SetApplication() {
	}

	public static synchronized SetApplication getInstance() {
		if (instance == null) {
			instance = new SetApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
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
