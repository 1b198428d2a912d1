/*
 * Shows a progress-style dialog whose title comes from the "alert-message" argument. newInstance
 * stores that title and the cancelable flag, and onCreateView reads the title back.
 */
package com.quadania.tw.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.tw.R;

public class MyDialogFragment extends DialogFragment {

	public static MyDialogFragment newInstance(String title, boolean cancelable) {
		MyDialogFragment fragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putString("alert-message", title);
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set here, before the dialog is created, for it to take effect.
		setStyle(STYLE_NORMAL, R.style.ProgressDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_custom_progress, null);
		TextView textTitle = (TextView) view.findViewById(R.id.text_title);
		// A null or empty title keeps the text defined in the layout.
		String title = getArguments().getString("alert-message");
		if (!TextUtils.isEmpty(title)) {
			textTitle.setText(title);
		}

		return view;
	}

}
