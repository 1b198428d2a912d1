package com.quadania.tw.activity.base;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import com.quadania.tw.R;
import com.quadania.tw.fragment.MyDialogFragment;
import com.quadania.tw.model.LoginModel;

/**
 * Base screen of the logged-in pages: NoUserActionBaseActivity's action bar, page-stay logging and
 * error layouts, plus the logged-in member, a loading dialog, a coloured top banner and the root
 * and finish-on-result helpers; closes on a sign-out and, in front, tells of a session the server ends
 * (LogoutReceiver).
 */
public class BaseActionBarActivity extends NoUserActionBaseActivity {
	/** 请求码：打开的页面返回 RESULT_OK 时关闭本页面 */
	private static final int REQUEST_FINISH_RESULT = 0x7f00;
	/** 主页面（MainActivity）置为 true */
	protected boolean isBackground = false;
	protected String mUserId;
	private boolean isFinishRoot = false;
	private MyDialogFragment mLoadingDialog;
	private final LogoutReceiver mLogoutReceiver = new LogoutReceiver(this) {
		@Override
		protected boolean isInFront() {
			return isResumed;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mLoginModel != null) {
			mUserId = mLoginModel.getId();
		}
		mLogoutReceiver.register();
	}

	/**
	 * The banner with its own text, left icon, background colour and (when showRight) right arrow;
	 * a tap on it runs listener instead of opening the no-network screen. Does nothing without the
	 * wrapper layout of setContentView(..., true).
	 */
	public void showErrorOnTop(String msg, int leftIcon, int bgColor, int rightIcon, boolean showRight,
			View.OnClickListener listener) {
		LinearLayout topNetErrorMsg = (LinearLayout) findViewById(R.id.top_net_error_msg);
		if (topNetErrorMsg == null) {
			return;
		}
		TextView topMsg = (TextView) findViewById(R.id.top_msg);
		topMsg.setText(msg);
		topMsg.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, showRight ? rightIcon : 0, 0);
		topNetErrorMsg.setBackgroundColor(getResources().getColor(bgColor));
		topNetErrorMsg.setOnClickListener(listener);
		topNetErrorMsg.setVisibility(View.VISIBLE);
	}

	public void hideNetErrorPage() {
		RelativeLayout netErrorPageLayout = (RelativeLayout) findViewById(R.id.net_error_page_layout);
		if (netErrorPageLayout != null && netErrorPageLayout.getVisibility() == View.VISIBLE) {
			netErrorPageLayout.setVisibility(View.GONE);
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

	protected void onDestroy() {
		hideLoadingDialog();
		for (SoftReference<Bitmap> ref : mSoftBitmaps.values()) {
			Bitmap bm = ref.get();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		mSoftBitmaps.clear();
		unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}
}
