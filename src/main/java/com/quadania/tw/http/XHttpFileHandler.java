package com.quadania.tw.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;

import java.io.File;

import org.apache.http.Header;

/**
 * Wraps the callbacks of a file download, with an optional blocking progress dialog shown from
 * onStart and dismissed in onFinish.
 */
public class XHttpFileHandler {

	private final Context context;
	private Dialog dialog;
	private boolean showDialog;// 是否显示加载Dialog
	private String dialogMessage;
	private boolean cancelable;

	/**
	 * With this constructor showDialog stays false, so no dialog is created or dismissed.
	 */
	public XHttpFileHandler(final Context context) {
		this.context = context;
	}

	public XHttpFileHandler(final Context context, boolean showDialog,
			String dialogMessage, boolean cancelable) {
		this.context = context;
		this.dialogMessage = dialogMessage;
		this.cancelable = cancelable;
		this.showDialog = showDialog;
	}

	public void onProgress(int bytesWritten, int totalSize) {

	}

	/**
	 * Will be called before request will be sent
	 */
	public void onStart() {
		if (showDialog) {
			dialog = new ProgressDialog(context).show(dialogMessage);
			dialog.setCancelable(cancelable);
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
			final File response) {

	}

	/**
	 * Will be called when the request fails
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            return headers, if any
	 * @param e
	 *            the underlying cause of the failure
	 * @param file
	 *            the file, if any
	 */
	public void onFailure(final int statusCode, final Header[] headers,
			final Throwable e, File file) {
		// The toast is only raised on the main thread. Failures delivered on a background thread
		// show nothing.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context,
					context.getResources().getString(R.string.http_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Will be called after onSuccess or onFailure
	 */
	public void onFinish() {
		// dialog is still null when showDialog is false or onStart was never called.
		if (showDialog && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
