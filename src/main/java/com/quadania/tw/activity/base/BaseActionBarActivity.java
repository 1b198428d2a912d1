package com.quadania.tw.activity.base;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import com.umeng.analytics.MobclickAgent;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MessageNoNetActivity;
import com.quadania.tw.fragment.MyDialogFragment;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.UpLoadLogUtils;

/**
 * Base screen of the logged-in pages: the action bar's up arrow, page-stay logging, the logged-in
 * member, a loading dialog, and an optional wrapper layout carrying a top network banner, a
 * delete-message page and a network error page.
 */
public class BaseActionBarActivity extends ActionBarActivity {
	/** 请求码：打开的页面返回 RESULT_OK 时关闭本页面 */
	private static final int REQUEST_FINISH_RESULT = 0x7f00;
	protected MyApplication mApp;
	protected boolean isResumed = false;
	/** 主页面（MainActivity）置为 true */
	protected boolean isBackground = false;
	protected Context mContext;
	private long stayPageTime;
	private Long startPageTime;
	private Long endPageTime;
	protected LoginModel mLoginModel;
	protected String mUserId;
	private String currentClassName;
	private boolean isFinishRoot = false;
	private MyDialogFragment mLoadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置上下文
		mContext = this;
		// 设置程序对象
		mApp = (MyApplication) getApplication();
		// 设置返回箭头
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Read once at creation; later changes to the login state are not picked up here.
		mLoginModel = mApp.getMineModel(mContext);
		if (mLoginModel != null) {
			mUserId = mLoginModel.getId();
		}

		// 获取当前类名称
		currentClassName = getCurrentActivtyName();
		// 在此类中添加当前活动名称
		mApp.addActivityName(currentClassName);

	}

	/** 获取当前Activity的名字 */
	private String getCurrentActivtyName() {

		// Simple name only, so two activities with the same simple name share one entry.
		String titleName = getClass().getName().toString();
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
		// Stay time is end minus the start stamped in onResume; for example, a resume at 1000 ms
		// and a pause at 4500 ms log "3500".
		endPageTime = Long.valueOf(System.currentTimeMillis());
		// Runs on every pause, not only when leaving, so each resume/pause pair writes its own log
		// entry.
		toWriteLog();
	}

	/** 仅在标志为 true 时套用带错误提示的基础布局 */
	public void setContentView(int layoutId, boolean isTop) {
		// With false nothing is set, and the banner and error-page fields stay null, so the
		// show/hide helpers do nothing.
		if (isTop) {
			super.setContentView(R.layout.base_activity_layout);
			LayoutInflater inflater = LayoutInflater.from(this);
			// 内容部分 父容器
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
			ll.addView(inflater.inflate(layoutId, null), layoutParams);
			// Must follow the wrapper inflation, because it looks up views that only the wrapper
			// layout holds.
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

	private RelativeLayout delete_message_layout;
	private RelativeLayout net_error_page_layout;
	private TextView top_msg;
	private LinearLayout top_net_error_msg;
	private View mViewExit;

	public void initTitleInfo() {

		top_net_error_msg = (LinearLayout) findViewById(R.id.top_net_error_msg);
		top_msg = (TextView) findViewById(R.id.top_msg);
		// Looked up inside the banner, so a tap on it hides the banner instead of reaching the
		// banner's own click listener.
		mViewExit = top_net_error_msg.findViewById(R.id.view_exit);

		mViewExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideErrorOnTop();
			}
		});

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
		// Only a page that is hidden is shown, and only then is the listener attached; the
		// listener is called without a null check.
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
		// Only these codes open the delete-message page; any other code, null or empty, does
		// nothing.
		if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("must-540002") || errorCode.equals("must-300005")
				|| errorCode.equals("must-560101") || errorCode.equals("must-560103"))) {
			showDeleteMessagePage();
		}
	}

	public void showErrorOnTop(String msg) {

		// The text is set only when the banner was hidden, so a second call while it shows keeps
		// the first message; empty text keeps the old one.
		if (top_net_error_msg != null && top_net_error_msg.getVisibility() == View.GONE) {
			top_net_error_msg.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(msg)) {
				top_msg.setText(msg);
			}
		}
	}

	/**
	 * The banner with its own text, left icon, background colour and (when showRight) right arrow;
	 * a tap on it runs listener instead of opening the no-network screen.
	 */
	public void showErrorOnTop(String msg, int leftIcon, int bgColor, int rightIcon, boolean showRight,
			View.OnClickListener listener) {
		if (top_net_error_msg == null) {
			return;
		}
		top_msg.setText(msg);
		top_msg.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, showRight ? rightIcon : 0, 0);
		top_net_error_msg.setBackgroundColor(getResources().getColor(bgColor));
		top_net_error_msg.setOnClickListener(listener);
		top_net_error_msg.setVisibility(View.VISIBLE);
	}

	public void hideErrorPage() {
		hideDeleteMessagePage();
	}

	public void hideNetErrorPage() {
		if (net_error_page_layout != null && net_error_page_layout.getVisibility() == View.VISIBLE) {
			net_error_page_layout.setVisibility(View.GONE);
		}
	}

	/** 当前登录的用户（每次从程序对象读取） */
	public LoginModel getLoginModel() {
		return mApp.getMineModel(mContext);
	}

	/** 当前登录用户的id */
	public String getUserId_2() {
		LoginModel model = getLoginModel();
		return model == null ? null : model.getId();
	}

	/** 根页面：返回键时退到后台而不关闭 */
	public void setFinishRoot(boolean finishRoot) {
		isFinishRoot = finishRoot;
	}

	@Override
	public void onBackPressed() {
		if (isFinishRoot) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}

	/** 打开页面，该页面以 RESULT_OK 返回时本页面一起关闭 */
	public void startActivityForFinishResult(Intent intent) {
		startActivityForResult(intent, REQUEST_FINISH_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FINISH_RESULT && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** 暂存的图片（软引用），页面关闭时回收 */
	private final Map<String, SoftReference<Bitmap>> mSoftBitmaps = new HashMap<String, SoftReference<Bitmap>>();

	public void putSoftBitmap(String key, Bitmap bitmap) {
		mSoftBitmaps.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/** 显示对话框：标题、内容取自 args 的 "title"、"message"；id 为 1 时确定后关闭页面 */
	public void showMyDialog(final int id, Bundle args) {
		new AlertDialog.Builder(this).setTitle(args.getString("title")).setMessage(args.getString("message"))
				.setCancelable(false).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (id == 1) {
							finish();
						}
					}
				}).show();
	}

	/** 显示加载中对话框，页面不在前台时不显示 */
	public void showLoadingDialog(String message, boolean cancelable) {
		hideLoadingDialog();
		if (isResumed) {
			mLoadingDialog = MyDialogFragment.newInstance(message, cancelable);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(mLoadingDialog, "loading");
			ft.commitAllowingStateLoss();
		}
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismissAllowingStateLoss();
			mLoadingDialog = null;
		}
	}

	/**
	 * 记录操作日志
	 */
	private void toWriteLog() {
		try {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The fields are read on the new thread, so a quick second resume or pause can
					// change them before this runs.
					stayPageTime = endPageTime - startPageTime;
					UpLoadLogUtils.toWriteOperateLog(mContext, currentClassName, UpLoadLogUtils.PREVIOUS_ACTIVITY_NAME,
							String.valueOf(stayPageTime), null, null);
					// The next logged page records this one as its previous page.
					UpLoadLogUtils.PREVIOUS_ACTIVITY_NAME = currentClassName;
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

		// Only the up arrow is handled here, by acting like back; other items go to the
		// superclass.
		return handled ? handled : super.onOptionsItemSelected(item);
	}

	protected void onDestroy() {
		hideLoadingDialog();
		for (SoftReference<Bitmap> ref : mSoftBitmaps.values()) {
			Bitmap bm = ref.get();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		mSoftBitmaps.clear();
		super.onDestroy();
		mApp.removeActivityName(currentClassName);
	}

	public boolean isActivityResumed() {
		return isResumed;
	}
	/**
	 * Not registered here; a subclass has to register and unregister it. Any connected network
	 * hides the banner, and none shows it.
	 */
	protected BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = false;
			ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				NetworkInfo[] info = conMgr.getAllNetworkInfo();
				if (info != null) {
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
				showErrorOnTop(getString(R.string.net_header_error));
			}

		}
	};
}
