package com.quadania.tw.http;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.base.BaseActivity;
import com.quadania.tw.fragment.MyDialogFragment;

import org.apache.http.Header;

/**
 * 请求结果处理类
 */
public class XHttpHandler {
	/**
	 * Wraps the callbacks of a string request. The dialog is a MyDialogFragment rather than a
	 * plain Dialog, so it goes through the activity's FragmentManager.
	 */
	private final Context context;
	private MyDialogFragment mdf;
	private boolean showDialog;// 是否显示加载Dialog
	private String dialogMessage;
	private boolean cancelable;// Dialog是否可取消，默认false
	private boolean showFailureToast;// 是否显示接口请求失败的Toast
	
	public XHttpHandler(final Context context) {
		this.context = context;
	}
	
	/**
	 * showDialog stays false here, so onStart and onFinish do nothing.
	 */
	public XHttpHandler(final Context context, boolean showFailureToast) {
		this.context = context;
		this.showFailureToast = showFailureToast;
	}
	
	/**
	 * With this constructor the failure toast is always on.
	 */
	public XHttpHandler(final Context context, boolean showDialog,
			String dialogMessage, boolean cancelable) {
		this.context = context;
		this.dialogMessage = dialogMessage;
		this.cancelable = cancelable;
		this.showDialog = showDialog;
		this.showFailureToast = true;
	}
	
	public XHttpHandler(final Context context, boolean showDialog,
			String dialogMessage, boolean cancelable, boolean showFailureToast) {
		this.context = context;
		this.dialogMessage = dialogMessage;
		this.cancelable = cancelable;
		this.showDialog = showDialog;
		this.showFailureToast = showFailureToast;
	}
	
	public void onProgress(int bytesWritten, int totalSize) {
		
	}
	
	/**
	 * Will be called before request will be sent
	 */
	public void onStart() {
		if (showDialog) {
			// 跳转未完成，不显示dialog
			boolean isActivityResumed = false;
			// A context that is neither base activity type leaves isActivityResumed false, so no
			// dialog is shown. The Activity cast below is reached only after one of these type
			// checks.
			if(context instanceof BaseActionBarActivity){
				isActivityResumed = ((BaseActionBarActivity) context).isActivityResumed();
			}else if(context instanceof BaseActivity){
				isActivityResumed = ((BaseActivity) context).isActivityResumed();
			}
			if (isActivityResumed) {
				mdf = MyDialogFragment.newInstance(dialogMessage, cancelable);
				FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.add(mdf, "df");
				// Allowing state loss avoids an IllegalStateException when the commit lands after
				// the activity has saved its state.
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Will be called when response successfully parsed
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            return headers, if any
	 * @param response
	 *            the response, if any
	 */
	public void onSuccess(final int statusCode, final Header[] headers,
			final String response) {
		
	}
	
	/**
	 * Will be called when the request fails
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            return headers, if any
	 * @param response
	 *            the response, if any
	 * @param e
	 *            the underlying cause of the failure
	 */
	public void onFailure(final int statusCode, final Header[] headers,
			final String response, final Throwable e) {
		// Off the main thread no toast is shown, even when showFailureToast is true.
		if (showFailureToast && Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context,
					context.getResources().getString(R.string.http_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Will be called after onSuccess or onFailure
	 */
	public void onFinish() {
		if (showDialog) {
			// mdf stays null when the activity was not resumed in onStart, so there is nothing to
			// dismiss.
			if (mdf != null) {
				mdf.dismissAllowingStateLoss();
			}
		}
	}
	
}
