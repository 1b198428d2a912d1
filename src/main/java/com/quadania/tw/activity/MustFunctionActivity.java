/*
 * Shows the introduction web page in a web fragment, with a refresh menu item. initFragment builds
 * the URL with the app's version code. It reuses a fragment already in the root container or adds
 * a new one. In both cases it attaches a link listener that loads clicked links in the same
 * WebView.
 */
package com.quadania.tw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.CommonWebFragment;
import com.quadania.tw.utils.AppUtils;

public class MustFunctionActivity extends BaseActionBarActivity {
	
	private CommonWebFragment mWebFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_must);
		setTitle(R.string.settings_about_must_introduction);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		initFragment();
	}
	
	/**
	 * Example: if getMustFullUrl returns B/introduction and the version code is 42, the url
	 * becomes B/introduction?system=Android&code=42.
	 */
	private void initFragment() {
		String url = URLList.getMustFullUrl("/introduction");
		url +="?system=Android&code=";
		url += AppUtils.getVersionCode(this);
		Bundle b1 = new Bundle();
		b1.putString("url", url);
		mWebFragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.root);
		boolean isNewFragment = mWebFragment == null;
		if (isNewFragment) {
			mWebFragment = new CommonWebFragment();
			mWebFragment.setArguments(b1);
		}
		// Set outside the isNewFragment checks, so a fragment found in the manager also gets this
		// instance's listener.
		mWebFragment.setOnClickUrlLoadingListener(onClickUrlLoadingListener);
		if (isNewFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.root, mWebFragment).commit();
		}
	}

	/**
	 * 点击链接的回调监听
	 */
	CommonWebFragment.OnClickUrlLoadingListener onClickUrlLoadingListener = new CommonWebFragment.OnClickUrlLoadingListener() {
		@Override
		public void onLoading(WebView webView, String url) {
			webView.loadUrl(url);
		}

		@Override
		public void onLoadFinished(WebView webView, String url) {

		}
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh: {
			mWebFragment.doRefresh();
			// Returning here after the refresh means the base class handler is not called for this
			// item.
			return false;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_list_menu, menu);
		return true;
	}
}
