/*
 * Base list fragment that keeps the host MainActivity, the application and the logged-in user
 * model for its subclasses.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.quadania.tw.MyApplication;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.model.LoginModel;

public class BaseListFragment extends ListFragment {

	protected MainActivity mContext;
	protected MyApplication mApp;
	protected LoginModel mLoginModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws if the host activity is not a MainActivity.
		mContext = (MainActivity) getActivity();
		mApp = (MyApplication) mContext.getApplication();
		mLoginModel = mApp.getMineModel(mContext);
	}
}
