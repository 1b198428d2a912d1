/*
 * Opens the flow list for one system id in an embedded web page and marks that conversation as
 * read. The URL always carries systemId, and it also carries userId, token and device id when a
 * stored token exists. A web fragment already held by the fragment manager is reused rather than
 * added again. After the session is marked read locally, a read-message broadcast with the type
 * and id is sent.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.CommonWebFragment;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.obj.MessageBase;

/**
 * 流程消息：按会话 "id"（流程系统 id）在网页中打开流程列表，并把该会话标为已读。
 */
public class FlowMessageActivity extends BaseActionBarActivity {

	private String mSystemId;
	private CommonWebFragment mWebFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_report);
		setTitle(R.string.flow_message_title);
		mSystemId = getIntent().getStringExtra("id");

		// For example, id "s1" with a stored token gives the list URL followed by
		// ?systemId=s1&userId=…&__token=…&deviceId=…; without a token, only ?systemId=s1 is added.
		StringBuilder sb = new StringBuilder(URLList.getFullUrl(URLList.URL_FLOW_LIST));
		sb.append("?systemId=").append(mSystemId);
		String token = SharedHelper.getAppToekn(mContext);
		if (!TextUtils.isEmpty(token)) {
			sb.append("&userId=").append(mUserId);
			sb.append("&__token=").append(token);
			sb.append("&deviceId=").append(SharedHelper.getDeviceId(mContext));
		}
		Bundle b = new Bundle();
		b.putString("url", sb.toString());
		// After recreation the fragment manager already holds the fragment with its earlier
		// arguments, so the new URL bundle is applied only to a fresh fragment.
		mWebFragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.root);
		boolean isNewFragment = mWebFragment == null;
		if (isNewFragment) {
			mWebFragment = new CommonWebFragment();
			mWebFragment.setArguments(b);
		}
		// Set on both new and reused fragments; links that are clicked load in the same web view.
		mWebFragment.setOnClickUrlLoadingListener(new CommonWebFragment.OnClickUrlLoadingListener() {
			@Override
			public void onLoading(WebView view, String url) {
				view.loadUrl(url);
			}

			@Override
			public void onLoadFinished(WebView view, String url) {
			}
		});
		if (isNewFragment) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.root, mWebFragment).commit();
		}

		// Marks the session read locally, then broadcasts the type and id so that other screens
		// can update.
		MessageHelper.readSession(mContext, new MSessionKey(MessageBase.TYPE_FLOW, mSystemId));
		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
		it.putExtra("type", MessageBase.TYPE_FLOW);
		it.putExtra("id", mSystemId);
		sendBroadcast(it);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 返回键先在网页历史中后退
		if (item.getItemId() == android.R.id.home && mWebFragment.mWebView != null
				&& mWebFragment.mWebView.canGoBack()) {
			mWebFragment.mWebView.goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
