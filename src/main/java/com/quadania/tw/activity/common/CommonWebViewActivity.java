/*
 * Hosts a web fragment that loads a page given as the intent data or a "url" extra; the data wins
 * when both are present. The fragment is reused if one is already attached to R.id.root; otherwise
 * it is created with the url and added. Listeners are set in both cases. Clicked links load in the
 * same WebView, and the page title fills the action bar only when no "title" extra was given. Back
 * steps through web history first, and the menu offers a refresh.
 */
package com.quadania.tw.activity.common;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.CommonWebFragment;

/**
 * 通用网页：地址来自 Intent 的 data（或 "url"），"title" 为标题，不传则用网页标题
 */
public class CommonWebViewActivity extends BaseActionBarActivity {
	private CommonWebFragment mWebFragment;
	/**
	 * True when the caller supplied a title; the page title then never replaces it.
	 */
	private boolean hasTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_must);
		String title = getIntent().getStringExtra("title");
		hasTitle = !TextUtils.isEmpty(title);
		setTitle(hasTitle ? title : "");
		Uri data = getIntent().getData();
		String url = data != null ? data.toString() : getIntent().getStringExtra("url");
		Bundle args = new Bundle();
		args.putString("url", url);
		mWebFragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.root);
		// After recreation the fragment manager restores the fragment, so arguments and the add
		// transaction apply only to a new one, while the listeners below must be set again every
		// time.
		boolean isNewFragment = mWebFragment == null;
		if (isNewFragment) {
			mWebFragment = new CommonWebFragment();
			mWebFragment.setArguments(args);
		}
		mWebFragment.setOnClickUrlLoadingListener(new CommonWebFragment.OnClickUrlLoadingListener() {
			@Override
			public void onLoading(WebView webView, String url) {
				// Every clicked url is loaded in the same WebView.
				webView.loadUrl(url);
			}

			@Override
			public void onLoadFinished(WebView webView, String url) {
			}
		});
		mWebFragment.setOnReceivedTitleListener(new CommonWebFragment.OnReceivedTitleListener() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!hasTitle) {
					setTitle(title);
				}
			}
		});
		if (isNewFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.root, mWebFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Only a false result from goBack lets the activity handle back.
		if (!mWebFragment.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			mWebFragment.doRefresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
