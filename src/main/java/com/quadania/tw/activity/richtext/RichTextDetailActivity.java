/*
 * Base screen for detail pages whose body is rich text shown in a GWebView. A subclass calls
 * setRichContentView with its header view and item id to insert the webview. After its own data
 * loads, it calls showPage(true) to fill the webview for the logged-in user. onDestroy detaches
 * and destroys the webview.
 */
package com.quadania.tw.activity.richtext;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quadania.component.richtext.view.GWebView;
import com.quadania.component.richtext.view.GWebViewClient;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 富文本正文详情页的基类：在正文头部的 llMyWebView 中放入富文本 webview，
 * 正文数据加载成功后（showPage）按正文 id 显示服务器上的富文本内容。
 */
public class RichTextDetailActivity extends BaseActionBarActivity {

	/** 富文本内容的容器（正文头部布局中的 llMyWebView） */
	protected LinearLayout llMyWebView;
	/** 显示富文本内容的 webview */
	protected GWebView mRichWebView;
	/** 正文 id */
	private String mRichItemId;

	/**
	 * 在 mainView 中找到富文本容器并放入 webview
	 *
	 * @param mainView 含有 llMyWebView 的布局
	 * @param itemId   正文 id
	 */
	public void setRichContentView(View mainView, String itemId) {
		mRichItemId = itemId;
		llMyWebView = (LinearLayout) mainView.findViewById(R.id.llMyWebView);
		// The webview is created and added only on the first call. Later calls update the item id
		// and container field but keep the existing webview.
		if (mRichWebView == null) {
			mRichWebView = new GWebView(this);
			mRichWebView.setWebViewClient(new GWebViewClient());
			llMyWebView.addView(mRichWebView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 正文数据加载完毕
	 *
	 * @param isShow true 时（重新）加载富文本内容
	 */
	public void showPage(boolean isShow) {
		// Does nothing before setRichContentView or without a logged-in user, so an early call
		// loads nothing.
		if (isShow && mRichWebView != null && mLoginModel != null) {
			mRichWebView.showPage(URLList.getFullUrl(""), mLoginModel.getId(), mRichItemId);
		}
	}

	@Override
	protected void onDestroy() {
		if (mRichWebView != null) {
			// The webview is detached from its container before it is destroyed, and both happen
			// before super.onDestroy.
			llMyWebView.removeView(mRichWebView);
			mRichWebView.destroy();
			mRichWebView = null;
		}
		super.onDestroy();
	}
}
