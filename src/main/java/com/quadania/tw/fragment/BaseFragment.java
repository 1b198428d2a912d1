/*
 * Base fragment that, on creation, keeps the host activity, the application, the logged-in user
 * model and its id, and records the screen size. The login model and id are saved to and restored
 * from instance state.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.quadania.tw.MyApplication;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.LoginModel;

public class BaseFragment extends Fragment {

	protected BaseActionBarActivity mContext;
	protected MyApplication mApp;
	protected LoginModel mLoginModel;
	protected String mUserId;

	/**
	 * These are static, so they are shared by all instances and overwritten by each onCreate.
	 */
	static int h1;// 屏幕高
	static int w1;// 屏幕宽
	
	DisplayMetrics dm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseActionBarActivity, or the cast throws.
		mContext = ((BaseActionBarActivity) getActivity());
		mApp = (MyApplication) mContext.getApplication();
		mLoginModel = mApp.getMineModel(mContext);
		// The application must return a login model here, since getId is called on it directly.
		mUserId = mLoginModel.getId();

		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		w1 = dm.widthPixels;
		h1 = dm.heightPixels;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys "loginModel" and "id" must match the ones read in onViewStateRestored.
		outState.putParcelable("loginModel", mLoginModel);
		outState.putString("id", mUserId);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// This runs after onCreate, so on a restore the saved values replace the ones taken from
		// the application.
		if (savedInstanceState != null) {// 从已经存在的状态中恢复的，这里进行还原
			mLoginModel = savedInstanceState.getParcelable("loginModel");
			mUserId = savedInstanceState.getString("id");
		}
	}
}
