/*
 * Hosts a web page for an app described by the OpenAppModel in the "model" argument, with an
 * optional "zoom" flag. When the model has an app id but no open id, it requests one from the
 * server while the page loads. doJs hands the open id to the page's getOpenId script only once the
 * page has finished and the id is known, so whichever happens last makes the call. Link taps go to
 * an optional listener or load in place, a progress bar tracks loading, and SwipeBackLayout is
 * told whether the web view sits at its left edge.
 */
package com.quadania.tw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.OpenAppModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.view.SwipeBackLayout;

import org.apache.http.Header;
import org.json.JSONObject;

public class OpenAppWebFragment extends BaseFragment implements SwipeBackLayout.OnScrollViewLeftClick {
	private final static String TAG = "CommonWebFragment";

	/**
	 * Read from the "zoom" argument in onCreate and applied in initView; setBuiltInZoomControls
	 * changes the setting without updating this field.
	 */
	private boolean builtInZoomControls;// 是否开启缩放

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private OnClickUrlLoadingListener onClickUrlLoadingListener;
	private OnReceivedTitleListener onReceivedTitleListener;
	private String initUrl;// 初始url
	private String currentUrl;// 当前url
	/**
	 * Progress at or below this value is drawn as this value, so the bar never looks empty while
	 * loading.
	 */
	private final static int MIN_PROGRESS = 10;// 滚动条最小值

	private String mAppId;// appId
	private String mOpenId;// openId

	/**
	 * Set by onPageFinished; together with a non-empty mOpenId it gates the script call in doJs.
	 */
	private boolean mPageLoaded;// 页面是否加载完成
	private OpenAppModel mOpenAppModel;
	/**
	 * Updated on every touch: true while the web view's horizontal scroll is zero or less.
	 */
	private boolean onScrollViewLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments bundle and its "model" entry must both be present, since they are
		// dereferenced right away.
		mOpenAppModel = bundle.getParcelable("model");
		builtInZoomControls = bundle.getBoolean("zoom", false);
		mAppId = mOpenAppModel.getAppId();
		initUrl = mOpenAppModel.getUrl();
		mOpenId = mOpenAppModel.getOpenId();
		currentUrl = initUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_web, container, false);
		initView(view);
		return view;
	}

	public String getInitUrl() {
		return initUrl;
	}

	public void setInitUrl(String initUrl) {
		this.initUrl = initUrl;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(MIN_PROGRESS);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBuiltInZoomControls(builtInZoomControls);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultFontSize(18);
		LogUtils.d(TAG, initUrl);
		// The token request runs only when an app id exists without an open id; the page load
		// below starts at once without waiting for the response.
		if (TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mAppId)) {
			doHttpGetAppToken();
		}
		mWebView.loadUrl(initUrl);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.i("webView getX:" + v.getX() + ",getScrollX:" + v.getScrollX() + ",width:" + mWebView.getWidth() + ",height:" + mWebView.getHeight());
				
				if (v.getScrollX() <= 0) {
					onScrollViewLeft = true;
				} else {
					onScrollViewLeft = false;
				}
				// Returning false leaves the touch to the web view, so scrolling and link taps
				// still work.
				return false;
			}
		});
	}

	/**
	 * Does nothing without network per XHttpHelper.checkHttp; on a parsed response it stores
	 * openId and calls doJs, which injects it only if the page has already finished.
	 */
	public void doHttpGetAppToken() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/api/open-id/get.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("appId", mAppId);

			XHttpClient.post(url, params, new XHttpHandler(mContext, false, null, true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					XHttpHelper.checkError(mContext, responseBody);
					JSONObject json = XHttpHelper.checkError(mContext, responseBody, mContext.getResources().getString(R.string.data_load_error));
					if (json != null) {
						mOpenId = json.optString("openId");
						LogUtils.e("get_openId:" + mOpenId);
						doJs();
					}
				}

				@Override
				public void onFinish() {
				}
			});

		}

	}

	/**
	 * Example: if the open id arrives before the page finishes, this returns without injecting,
	 * and the later onPageFinished calls it again; isAdded skips a response that comes back after
	 * the fragment is detached.
	 */
	private void doJs() {
		LogUtils.e("mPageLoaded" + mPageLoaded + ",mOpenId:" + mOpenId);
		if (isAdded()) {
			if (mPageLoaded && !TextUtils.isEmpty(mOpenId)) {
				LogUtils.e("loadUrl:js");
				mWebView.loadUrl("javascript:getOpenId('" + mOpenId + "');");
			}
		}
	}

	/**
	 * Needs initView to have run, since it uses mWebView.
	 */
	public void setBuiltInZoomControls(boolean flag) {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(flag);
	}

	public OnClickUrlLoadingListener getOnClickUrlLoadingListener() {
		return onClickUrlLoadingListener;
	}

	public void setOnClickUrlLoadingListener(OnClickUrlLoadingListener onClickUrlLoadingListener) {
		this.onClickUrlLoadingListener = onClickUrlLoadingListener;
	}

	public OnReceivedTitleListener getOnReceivedTitleListener() {
		return onReceivedTitleListener;
	}

	public void setOnReceivedTitleListener(OnReceivedTitleListener onReceivedTitleListener) {
		this.onReceivedTitleListener = onReceivedTitleListener;
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (onClickUrlLoadingListener != null) {
				onClickUrlLoadingListener.onLoading(view, url);
			} else {
				view.loadUrl(url);
				currentUrl = url;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.e("onPageFinished:" + url);
			// The first finished page counts as the initial page even if its url differs from
			// initUrl; afterwards only an exact match with initUrl counts.
			if (!mPageLoaded || url.equals(initUrl)) {
				mPageLoaded = true;
				doJs();
			}

			if (onClickUrlLoadingListener != null) {
				onClickUrlLoadingListener.onLoadFinished(view, url);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// the default implementation cancels the load
			super.onReceivedSslError(view, handler, error);
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Example: progress 5 shows the bar at 10, 60 shows it at 60 and makes it visible, and
			// 100 hides it.
			if (progress <= MIN_PROGRESS) {
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mProgressBar.setProgress(MIN_PROGRESS);
			} else if (progress > MIN_PROGRESS && progress < 100) {
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mProgressBar.setProgress(progress);
			} else if (progress >= 100) {
				mProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, progress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (onReceivedTitleListener != null) {
				onReceivedTitleListener.onReceivedTitle(view, title);
			}
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * Clears the cache, disk files included, then reloads currentUrl, which changes only for links
	 * loaded without a listener or through setCurrentUrl.
	 */
	public void doRefresh() {
		mWebView.clearCache(true);
		if (!TextUtils.isEmpty(currentUrl)) {
			mWebView.loadUrl(currentUrl);
		}
	}

	/**
	 * Returns whether there was history to go back to, so the caller can handle the back key
	 * itself when this returns false.
	 */
	public boolean goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}

	public boolean goForward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
			return true;
		} else {
			return false;
		}
	}

	public interface OnClickUrlLoadingListener {

		public abstract void onLoading(WebView view, String url);

		public abstract void onLoadFinished(WebView view, String url);
	}

	public interface OnReceivedTitleListener {
		public abstract void onReceivedTitle(WebView view, String title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The web view is detached from its parent before destroy so no view still holds it once
		// destroyed.
		if (mWebView != null) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Forwards the fragment lifecycle so the web view resumes and pauses its page work along
		// with the screen.
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public boolean onScrollViewLeft() {
		return onScrollViewLeft;
	}
}
