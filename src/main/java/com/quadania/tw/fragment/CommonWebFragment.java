/*
 * Hosts a WebView page whose start address, zoom, cache use and overview mode come from the
 * fragment arguments read in onCreate. onCreateView builds the view, and initView configures the
 * settings and loads initUrl 100 ms later. In-page navigation goes through MyWebViewClient, which
 * either hands each URL to an OnClickUrlLoadingListener or loads valid URLs itself and records
 * them in currentUrl, while MyWebChromeClient drives the progress bar and forwards page titles. A
 * touch listener records whether the page sits at its left edge, which onScrollViewLeft reports to
 * SwipeBackLayout.
 */
package com.quadania.tw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quadania.tw.R;
import com.quadania.tw.plugin.WebviewParser;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.view.SwipeBackLayout;

import java.util.HashMap;

/**
 * 通用型的网页显示
 */
public class CommonWebFragment extends BaseFragment implements  SwipeBackLayout.OnScrollViewLeftClick {
	private static final String TAG = "CommonWebFragment";
	public WebView mWebView;
	private ProgressBar mProgressBar;
	private boolean builtInZoomControls;
	private boolean loadOnCache=false;
	private boolean overviewMode=false;
	private OnClickUrlLoadingListener onClickUrlLoadingListener;
	private OnReceivedTitleListener onReceivedTitleListener;
	/**
	 * Start page; the delayed load in initView reads it when it runs.
	 */
	private String initUrl;
	/**
	 * Starts equal to initUrl and changes only when this fragment loads a clicked URL itself or
	 * setCurrentUrl is called.
	 */
	private String currentUrl;
	/**
	 * True when the last touch found the page scrolled no further right than its left edge.
	 */
	private boolean onScrollViewLeft;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b=getArguments();
		initUrl=b.getString("url");
		// Missing flags default to false, so without them there are no zoom controls, no cache use
		// and no overview mode.
		builtInZoomControls=b.getBoolean("zoom",false);
		loadOnCache=b.getBoolean("cache",false);
		overviewMode=b.getBoolean("overviewMode",false);
		currentUrl=initUrl;
	}

 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.fragment_common_web, container,false);
		initView(root);
		return root;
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
	private void initView(View root) {
		mProgressBar=(ProgressBar)root.findViewById(R.id.progressBar);
		mProgressBar.setMax(100);
		mWebView=(WebView)root.findViewById(R.id.webView);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings=mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if(loadOnCache){
			// With caching on, a stored copy is used when present and the network otherwise; with
			// it off, every load goes to the network.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		//增加缩放 
		webSettings.setBuiltInZoomControls(builtInZoomControls);
		// Pinch zoom can be enabled by the argument while the on-screen zoom buttons stay hidden.
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(overviewMode);
		
		String ua=webSettings.getUserAgentString();
		// A fixed suffix is appended to the default user agent, so every request from this view
		// carries it.
		webSettings.setUserAgentString(ua+" MustWebView/android");
		mWebView.getSettings().setBlockNetworkImage(false);
		webSettings.setDefaultFontSize(18);
		 
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.i("webView getX:" + v.getX() + ",getScrollX:" + v.getScrollX() + ",width:" + mWebView.getWidth() + ",height:" + mWebView.getHeight());
				// Returning false leaves the event to the WebView, so this listener only observes;
				// a scrollX of 0 or less counts as the left edge.
				onScrollViewLeft=v.getScrollX()<=0;
				return false;
			}
		});
		// initUrl is read when the task runs, not when it is posted, so a setInitUrl within those
		// 100 ms changes the page loaded; the extra headers map is empty.
		mWebView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.d(TAG, initUrl);
				mWebView.loadUrl(initUrl,new HashMap<String, String>());
				
			}
		}, 100);
	}
	
	/**
	 * Unlike the "zoom" argument this changes the live settings, so it needs mWebView from
	 * onCreateView, as do the navigation methods below.
	 */
	public void setBuiltInZoomControls(boolean enable){
		mWebView.getSettings().setBuiltInZoomControls(enable);
	}
	

	public OnClickUrlLoadingListener getOnClickUrlLoadingListener() {
		return onClickUrlLoadingListener;
	}

	public void setOnClickUrlLoadingListener(
			OnClickUrlLoadingListener onClickUrlLoadingListener) {
		this.onClickUrlLoadingListener = onClickUrlLoadingListener;
	}

	public OnReceivedTitleListener getOnReceivedTitleListener() {
		return onReceivedTitleListener;
	}


	public void setOnReceivedTitleListener(
			OnReceivedTitleListener onReceivedTitleListener) {
		this.onReceivedTitleListener = onReceivedTitleListener;
	}


	public void doRefresh(){
		mWebView.reload();
	}
	
	
	/**
	 * Returns true only when a back step was taken, so the caller can fall back to its own
	 * handling; goForward works the same way.
	 */
	public boolean goBack(){
		if(mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return false;
	}
	
	public boolean goForward(){
		if(mWebView.canGoForward()){
			mWebView.goForward();
			return true;
		}
		return false;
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
		super.onDestroy();
	} 
	@Override
	public void onResume() {
		// Forwards resume and pause to the WebView, which exists by then because onCreateView has
		// run.
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}


	/**
	 * 自定义的WebviewClient
	 */
	class MyWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Network images are blocked while a page loads and unblocked in onPageFinished, so
			// text appears before images are fetched.
			mWebView.getSettings().setBlockNetworkImage(true);
			super.onPageStarted(view, url, favicon);
			
		}
		 

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(onClickUrlLoadingListener!=null){
				onClickUrlLoadingListener.onLoading(view, url);
			}else{
				if(URLUtil.isValidUrl(url)){
					view.loadUrl(url);
					currentUrl=url;
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Lifts the image block set in onPageStarted before notifying the listener.
			mWebView.getSettings().setBlockNetworkImage(false);
			if(onClickUrlLoadingListener!=null){
				onClickUrlLoadingListener.onLoadFinished(view, url);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
			super.onReceivedSslError(view, handler, error);
			// The load is cancelled on every SSL error.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) { 

			// Replaces the failed page with an error page address that WebviewParser builds from
			// the error code.
			view.loadUrl(WebviewParser.getInstance().getErrorShowUri(mContext,errorCode));
		}

	}
	/**
	 * 自定义的WebChromeClient 
	 */
	class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) { 
			// At 100 the bar hides; any lower value shows it again and sets its progress against
			// the maximum of 100 set in initView.
			if (newProgress == 100) {  
				mProgressBar.setVisibility(View.GONE);
			} else {  
				if (mProgressBar.getVisibility() == View.GONE)  
					mProgressBar.setVisibility(View.VISIBLE);  

				mProgressBar.setProgress(newProgress);}  

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Titles reach the listener only when one has been set.
			if(onReceivedTitleListener!=null){
				onReceivedTitleListener.onReceivedTitle(view, title);
			}
			super.onReceivedTitle(view, title);
		} 

	}
	
	/**
	 * 标题装载监听 
	 */
	public interface OnReceivedTitleListener{
		/**
		 * 标题获取 
		 * @param view
		 * @param title
		 */
		void onReceivedTitle(WebView view,String title);
	}

	/**
	 * 网址加载监听 
	 */
	public interface OnClickUrlLoadingListener{
		/**
		 * 加载前处理
		 * @param view
		 * @param url
		 */
		void onLoading(WebView view,String url);
		/**
		 * 加载完成后的处理
		 * @param view
		 * @param url
		 */
		void onLoadFinished(WebView view,String url);
	}
 


	@Override
	public boolean onScrollViewLeft() { 
		// Reports the state recorded by the last touch, so it stays false until the page has been
		// touched.
		return onScrollViewLeft;
	}
}
