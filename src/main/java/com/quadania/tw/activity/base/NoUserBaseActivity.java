package com.quadania.tw.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.quadania.tw.MyApplication;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.UpLoadLogUtils;

/**
 * Same lifecycle bookkeeping as NoUserActionBaseActivity, on a plain Activity with no action bar
 * or error layouts.
 */
public class NoUserBaseActivity extends Activity {
	protected MyApplication mApp;
	private boolean isResumed = false;
	protected Context mContext;
	private long stayPageTime;
	private Long startPageTime;
	private Long endPageTime;
	private String logContents = "";
	private String currentClassName;
	protected LoginModel mLoginModel;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置上下文
		mContext = this;
		//设置程序对象
		mApp = (MyApplication) getApplication();
		
		mLoginModel = mApp.getMineModel(mContext);
		
		//获取当前类名称
		currentClassName = getCurrentActivtyName();
		//在此类中添加当前活动名称
		mApp.addActivityName(currentClassName);
	}
	
	/** 获取当前Activity的名字 */  
	private String getCurrentActivtyName() {
		
		String titleName =  getClass().getName().toString();
		int lastIndexTitle = titleName.lastIndexOf(".");
		// Keeps the text after the last dot, so the same simple class name is both the registry
		// key and the log name.
		return titleName.substring(lastIndexTitle + 1,titleName.length());
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		
		// 记录统计
		MobclickAgent.onResume(this);
		
		//代码段，计算页面停留时间
		startPageTime = Long.valueOf(System.currentTimeMillis());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		// 统计
		MobclickAgent.onPause(this);
		// Paired with the resume time; stay time is worked out as end minus start before the log thread starts.
		endPageTime = Long.valueOf(System.currentTimeMillis());
		
		toWriteLog();
	}
	
	/**
	 * 记录操作日志
	 */
	private void toWriteLog(){
		try {
			stayPageTime = endPageTime - startPageTime;
			final String stayTime = String.valueOf(stayPageTime);
			final String previousName = UpLoadLogUtils.PREVIOUS_ACTIVITY_NAME;
			// The global previous page name is set on the main thread; this page's log entry
			// keeps the name that was current before it.
			UpLoadLogUtils.PREVIOUS_ACTIVITY_NAME = currentClassName;
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					UpLoadLogUtils.toWriteOperateLog(mContext,currentClassName,previousName, stayTime,null,null);
				}
			});
			
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Removes the name added in onCreate, matched by simple class name.
		mApp.removeActivityName(currentClassName);
	}
	
	public boolean isActivityResumed(){
		return isResumed;
	}
}
