/*
 * Wraps an Android Dialog that shows a progress layout with a title text. The constructor inflates
 * the layout at once, so the title, cancelable flag and rotation can be set before or while the
 * dialog is shown. show and dismiss skip calls that would not change the visible state.
 */
package com.quadania.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.component.R;

public class ProgressDialog {
	Dialog dialog;
	Context context;
	View view;
	public View root_view;
	TextView text_title;

	public ProgressDialog(Context context) {
		this.context = context;
		init();
	}

	void init() {
		dialog = new Dialog(context, R.style.ProgressDialog);
		view = View.inflate(context, R.layout.dialog_custom_progress, null);
		text_title = (TextView) view.findViewById(R.id.text_title);
		root_view = view.findViewById(R.id.root_view);
		dialog.setContentView(view);
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			text_title.setText(title);
		}
	}

	/**
	 * Zero means no string resource, so the title stays as it was.
	 */
	public void setTitle(int title) {
		if (title != 0) {
			text_title.setText(context.getString(title));
		}
	}

	public void show() {
		if (dialog == null) {
			return;
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		if (dialog == null) {
			return;
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Dismisses only while the given activity exists and is not finishing; otherwise the dialog is
	 * left showing.
	 */
	public void dismiss(Activity activity) {
		if (dialog == null) {
			return;
		}
		if (dialog.isShowing()) {
			if (activity != null && !activity.isFinishing()) {
				dialog.dismiss();
			}
		}
	}
	
	public Dialog getDialog() {
		return dialog;
	}
	public Dialog show(String message) {
		setTitle(message);
		show();
		return dialog;
	}
	
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	/**
	 * Turns the content 90 degrees and swaps its layout width and height. With 200 wide by 100
	 * high, it becomes 100 wide and 200 high, and the title takes the old width 200 so it runs
	 * along the turned length. A second call swaps the sizes back, but the rotation stays at 90
	 * because setRotation is absolute. The root view and title must sit in a LinearLayout for the
	 * casts to hold.
	 */
	public void rotate() {
		root_view.setRotation(90);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root_view.getLayoutParams();
		int height = layoutParams.height;
		int width = layoutParams.width;
		layoutParams.width = height;
		layoutParams.height = width;
		root_view.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) text_title.getLayoutParams();
		layoutParams.width = width;
		text_title.setLayoutParams(layoutParams);
	}

}
