/*
 * Base map fragment that keeps the host activity, the application, the logged-in user and its id,
 * and the AMap instance for its subclasses.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.quadania.tw.MyApplication;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.LoginModel;

public class BaseMapFragment extends SupportMapFragment {

	protected BaseActionBarActivity mContext;
	protected MyApplication mApp;
	protected LoginModel mLoginModel;
	protected AMap mAMap;
	protected String mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ((BaseActionBarActivity) getActivity());
		mApp = (MyApplication) mContext.getApplication();
		mLoginModel = mApp.getMineModel(mContext);
		// The application must return a login model, since getId is called on it directly.
		mUserId = mLoginModel.getId();
		// The map is fetched once here and kept for subclasses to use.
		mAMap = getMap();
	}
}
