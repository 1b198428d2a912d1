/*
 * Shows a group's task report web page in a CommonWebFragment, using a URL built from the group id
 * and the user's session values. onCreate sets the title from the intent, with a default as
 * fallback, and creates or reuses the fragment only when a groupId is present. The static
 * shouldRefresh flag lets other code ask for a reload: onResume reloads the page once while the
 * flag is set, then clears it. The home button steps back through web history before closing the
 * screen.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.CommonWebFragment;
import com.quadania.tw.helper.SharedHelper;

public class GroupReportActivity extends BaseActionBarActivity {
	String mGroupId;
	private CommonWebFragment mWebFragment;
	/**
	 * Static, so it is shared across all instances. onCreate clears it, so a request raised before
	 * this screen opens is ignored.
	 */
	public static boolean shouldRefresh = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_report);
		setTitle(R.string.group_report_title);
		Intent intent = getIntent();
		mGroupId = intent.getStringExtra("groupId");
		String title = intent.getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			setTitle(title);
		}else{
			setTitle(R.string.group_report_title);
		}
		if (!TextUtils.isEmpty(mGroupId)) {
			initView();
		}
		shouldRefresh = false;
	}
	@Override
	public void onResume() {
	    super.onResume();
	    if(shouldRefresh){
	    	if (mWebFragment != null) {
	    		mWebFragment.doRefresh();
	    	}
	    	shouldRefresh = false;
	    }
	}
	private void initView(){
		initFragment();
	}
    /**
     * Adds the session values only when a token is stored. The URL then reads base + groupId +
     * "?rangeType=m&userId=…&__token=…&deviceId=…"; without a token it ends at rangeType=m.
     */
    private void appendToken(StringBuilder sb) {
        String token = SharedHelper.getAppToekn(mContext);
        if (!TextUtils.isEmpty(token)) {
            sb.append("&");
            sb.append("userId=" + mUserId);
            sb.append("&");
            sb.append("__token=" + token);
            sb.append("&");
            sb.append("deviceId=" + SharedHelper.getDeviceId(mContext));
        }
    }
	private void initFragment(){
		String url =URLList.getFullUrl("/taskReport/");
		StringBuilder sb = new StringBuilder();
		sb.append(url).append(mGroupId).append("?");
		sb.append("rangeType=m");
		appendToken(sb);
		String flowUrl = sb.toString();
		
		Bundle b1 = new Bundle();
    	b1.putString("url", flowUrl);
    	// After the activity is recreated, the fragment already in R.id.root is reused and keeps
    	// its original arguments, so b1 only reaches a new fragment. The click listener is set
    	// again either way, because it is not carried over.
    	mWebFragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.root);
    	boolean isNewFragment = mWebFragment == null;
    	if (isNewFragment) {
    		mWebFragment = new CommonWebFragment();
    		mWebFragment.setArguments(b1);
    	}
    	mWebFragment.setOnClickUrlLoadingListener(onClickUrlLoadingListener);
    	if (isNewFragment) {
    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    		ft.add(R.id.root, mWebFragment).commit();
    	}
	}
	CommonWebFragment.OnClickUrlLoadingListener onClickUrlLoadingListener = new CommonWebFragment.OnClickUrlLoadingListener() {
		
		@Override
		public void onLoading(WebView view, String url) {
			// Links the user taps load inside the same WebView instead of leaving the app.
			view.loadUrl(url);
		}
		
		@Override
		public void onLoadFinished(WebView view, String url) {
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			
 			// Moves back through the web history first. Only once it cannot go back does the
 			// activity close, and only the go-back case reports the item as handled.
 			if (mWebFragment != null && mWebFragment.mWebView != null && mWebFragment.mWebView.canGoBack()) {
 				mWebFragment.mWebView.goBack();// 返回前一个页面
 				result = true;
 			} else {
				finish();
			}
			break;
		case R.id.refresh:
			mWebFragment.doRefresh();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
