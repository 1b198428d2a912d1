/*
 * A base activity that gives each screen a back arrow in the action bar and registers its simple
 * class name with the application from onCreate until onDestroy. Each resume/pause pair is
 * reported to the analytics agent and timed, and on pause the stay time is written to the operate
 * log on a new thread, together with the page that paused before it. With the flag set to true,
 * setContentView wraps the given content in a shared layout that holds a top network-error banner,
 * a delete-message page and a network-error page. The show and hide methods toggle these views,
 * and a connectivity receiver, once registered, shows or hides the banner.
 */
package com.quadania.tw.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MessageNoNetActivity;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.UpLoadLogUtils;

public class NoUserActionBaseActivity extends ActionBarActivity {
	protected MyApplication mApp;
	/**
	 * True only between onResume and onPause; read through isActivityResumed.
	 */
	protected boolean isResumed = false;
	protected Context mContext;
	private long stayPageTime;
	/**
	 * Stays null until the first onResume; if onPause ran first, unboxing it in toWriteLog throws,
	 * the catch takes it, and no log is written.
	 */
	private Long startPageTime;
	private Long endPageTime;
	private String logContents = "";
	protected LoginModel mLoginModel;
	private String currentClassName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置上下文
		mContext = this;
		// 设置程序对象
		mApp = (MyApplication) getApplication();
		// 设置返回箭头
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mLoginModel = mApp.getMineModel(mContext);

		// 获取当前类名称
		currentClassName = getCurrentActivtyName();
		// 在此类中添加当前活动名称
		mApp.addActivityName(currentClassName);

	}

	/** 获取当前Activity的名字 */
	private String getCurrentActivtyName() {

		// Simple name only: "com.quadania.tw.activity.base.NoUserActionBaseActivity" becomes
		// "NoUserActionBaseActivity", so two activities with the same simple name share one entry.
		String titleName = getClass().getName().toString();
		// With no dot, lastIndexOf gives -1, so substring starts at 0 and returns the whole name.
		int lastIndexTitle = titleName.lastIndexOf(".");
		return titleName.substring(lastIndexTitle + 1, titleName.length());
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;

		// 记录统计
		MobclickAgent.onResume(this);

		// 代码段，计算页面停留时间
		startPageTime = Long.valueOf(System.currentTimeMillis());
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		// 统计
		MobclickAgent.onPause(this);
		// Example: resumed at 1000 ms and paused at 4500 ms, the logged stay time is "3500".
		endPageTime = Long.valueOf(System.currentTimeMillis());
		toWriteLog();
	}

	/** 仅在标志为 true 时套用带错误提示的基础布局 */
	public void setContentView(int layoutId, boolean isTop) {
		// With false, no layout is set at all; with true, the caller's content fills ll_content
		// inside the base layout.
		if (isTop) {
			super.setContentView(R.layout.base_activity_layout);
			LayoutInflater inflater = LayoutInflater.from(this);
			// 内容部分 父容器
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
			// The layout is inflated with a null root, so its own root layout params are dropped
			// and the params above are used.
			ll.addView(inflater.inflate(layoutId, null), layoutParams);
			// This must come after the base layout is set, or the findViewById calls in
			// initTitleInfo find nothing.
			initTitleInfo();
		}
	}

	public void setContentView(View contentView, boolean isTop) {
		if (isTop) {
			super.setContentView(R.layout.base_activity_layout);
			// 内容部分 父容器
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
			ll.addView(contentView, layoutParams);
			initTitleInfo();
		}
	}

	/**
	 * These stay null until initTitleInfo runs, so every show/hide method is a no-op for screens
	 * that did not use setContentView with true.
	 */
	private RelativeLayout delete_message_layout;
	private RelativeLayout net_error_page_layout;
	private TextView top_msg;
	private LinearLayout top_net_error_msg;
	private View mViewExit;

	public void initTitleInfo() {

		top_net_error_msg = (LinearLayout) findViewById(R.id.top_net_error_msg);
		top_msg = (TextView) findViewById(R.id.top_msg);
		mViewExit = top_net_error_msg.findViewById(R.id.view_exit);

		mViewExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideErrorOnTop();
			}
		});

		// A tap on the banner body opens MessageNoNetActivity, while the exit view inside it has
		// its own listener that only hides the banner.
		top_net_error_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity((new Intent(mContext, MessageNoNetActivity.class)));
			}
		});

		delete_message_layout = (RelativeLayout) findViewById(R.id.delete_message_layout);
		net_error_page_layout = (RelativeLayout) findViewById(R.id.net_error_page_layout);

	}

	public void hideErrorOnTop() {

		if (top_net_error_msg != null && top_net_error_msg.getVisibility() == View.VISIBLE) {
			top_net_error_msg.setVisibility(View.GONE);
		}
	}

	public void showDeleteMessagePage() {
		if (delete_message_layout != null && delete_message_layout.getVisibility() == View.GONE) {
			delete_message_layout.setVisibility(View.VISIBLE);
		}
	}

	public void hideDeleteMessagePage() {
		if (delete_message_layout != null && delete_message_layout.getVisibility() == View.VISIBLE) {
			delete_message_layout.setVisibility(View.GONE);
		}
	}

	public void showNetErrorPage(final View.OnClickListener listener) {
		// Nothing happens unless the page is GONE. A click forwards to the given listener, so it
		// must not be null.
		if (net_error_page_layout != null && net_error_page_layout.getVisibility() == View.GONE) {
			net_error_page_layout.setVisibility(View.VISIBLE);
			net_error_page_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClick(v);

				}
			});
		}
	}

	public void showErrorPage(String errorCode) {
		// Only these four codes open the delete-message page; any other code, or an empty one,
		// changes nothing.
		if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("must-540002") || errorCode.equals("must-300005")
				|| errorCode.equals("must-560101") || errorCode.equals("must-560103"))) {
			showDeleteMessagePage();
		}
	}

	public void showErrorOnTop(String msg) {

		// Text is set only when the banner goes from GONE to VISIBLE, so a second call while it is
		// shown keeps the old text, and an empty message keeps whatever was there.
		if (top_net_error_msg != null && top_net_error_msg.getVisibility() == View.GONE) {
			top_net_error_msg.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(msg)) {
				top_msg.setText(msg);
			}
		}
	}

	public void hideErrorPage() {
		// Only the delete-message page is hidden; the network-error page stays as it is.
		hideDeleteMessagePage();
	}

	/**
	 * 记录操作日志
	 */
	private void toWriteLog() {
		try {
			// The values are taken on the calling thread, so a quick second resume or pause cannot
			// change them before the log is written.
			stayPageTime = endPageTime - startPageTime;
			final String stayTime = String.valueOf(stayPageTime);
			final String previousName = UpLoadLogUtils.PREVIOUS_ACTIVITY_NAME;
			// Reading before overwriting builds a chain: if page A pauses and then page B, B's
			// entry logs A as its previous page.
			UpLoadLogUtils.PREVIOUS_ACTIVITY_NAME = currentClassName;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					UpLoadLogUtils.toWriteOperateLog(mContext, currentClassName, previousName,
							stayTime, null, null);
				}
			});

			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			this.onBackPressed();
			handled = true;
			break;
		}

		// The home arrow is consumed here as a back press; any other item goes to the superclass.
		return handled ? handled : super.onOptionsItemSelected(item);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate, matched by simple class name.
		mApp.removeActivityName(currentClassName);
	}

	public boolean isActivityResumed() {
		return isResumed;
	}
	protected BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = false;
			// Uses the activity context kept in mContext, not the context passed to onReceive.
			ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				NetworkInfo[] info = conMgr.getAllNetworkInfo();
				if (info != null) {
					// A single network in the CONNECTED state is enough; the loop still visits
					// every entry.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							connected = true;
						}
					}
				}
			}

			if (connected) {
				hideErrorOnTop();
			} else {
				// Shows the banner with the shared error string, but only if it is currently GONE.
				showErrorOnTop(getString(R.string.net_header_error));
			}

		}
	};
}
