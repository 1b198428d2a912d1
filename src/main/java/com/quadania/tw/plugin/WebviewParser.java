/*
 * Picks a bundled asset page to show in a WebView after a load failure, choosing by connectivity
 * first and then by the WebViewClient error code. It also supplies a separate reload page.
 */
package com.quadania.tw.plugin;

import android.content.Context;
import android.webkit.WebViewClient;

import com.quadania.tw.utils.NetworkUtils;

public class WebviewParser {
	
	private final static String NETWORK_WARNING = "file:///android_asset/webview/default/network_warning.htm";//无网络重试
	private final static String NETWORK_ERROR_ADDRESS = "file:///android_asset/webview/default/network_error_address.html";//请检查网址
	private final static String NETWORK_RELOAD = "file:///android_asset/webview/default/network_reload.html";//重新加载
	private final static String NETWORK_RETRY = "file:///android_asset/webview/default/network_error_retry.html";//重试
	
	private static WebviewParser instance;
	
	public static WebviewParser getInstance() {
		if (null == instance) {
			instance = new WebviewParser();
		}
		
		return instance;
	}



	/**
	 * 返回错误页面
	 */
	public String getErrorShowUri(Context context,int errorCode) {
	    String url = null;

	    
	    // With no network the warning page is returned whatever errorCode is.
	    if (!NetworkUtils.isNetworkAvailable(context)) {
	    	url = NETWORK_WARNING;
	    }else {
	        switch (errorCode) {
	            // Timeout, connection and host lookup failures all map to the check-address page;
	            // every other code falls through to the retry page.
	            case WebViewClient.ERROR_TIMEOUT:
	            case WebViewClient.ERROR_CONNECT:
	            case WebViewClient.ERROR_HOST_LOOKUP:
	                url = NETWORK_ERROR_ADDRESS;
	                break;
	            default:
	            	url = NETWORK_RETRY;
	        }	
	    }
	    
	    return url;
	}

	/**
	 * 返回重新加载页面
	 */
	public String getReloadUri () {
	    return NETWORK_RELOAD;
	}

}
