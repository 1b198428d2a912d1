/*
 * Base fragment for screens hosted by MainActivity. It keeps the application and the logged-in
 * user model and id, takes them from saved state when the application has none, refreshes the
 * model on resume, and saves both for recreation.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quadania.tw.MyApplication;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.model.LoginModel;

public class BaseMainFragment extends Fragment {

	protected MainActivity mContext;
	protected MyApplication mApp;
	protected LoginModel mLoginModel;
	protected String mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();
		mApp = (MyApplication) mContext.getApplication();
		mLoginModel = mApp.getMineModel(mContext);
		// Saved state is used only when the application returns no login model; when both are
		// null, mUserId stays null.
		if (mLoginModel == null && savedInstanceState != null) {// 从已经存在的状态中恢复的，这里进行还原
			mLoginModel = (LoginModel) savedInstanceState.getParcelable("model");
			mUserId = savedInstanceState.getString("id");
		} else if (mLoginModel != null) {
			mUserId = mLoginModel.getId();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null result keeps the model already held, so the fragment keeps working with the last
		// known user.
		LoginModel model = mApp.getMineModel(mContext);
		if (model != null) {
			mLoginModel = model;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存，可通过Bundle类型的savedInstanceState带回
		outState.putParcelable("model", mLoginModel);
		outState.putString("id", mUserId);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {// 从已经存在的状态中恢复的，这里进行还原
			// This runs after onCreate, so saved values override the model the application
			// returned there.
			mLoginModel = (LoginModel) savedInstanceState.getParcelable("model");
			mUserId = savedInstanceState.getString("id");
		}
	}
}
