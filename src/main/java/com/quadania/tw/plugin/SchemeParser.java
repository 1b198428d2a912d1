/*
 * Recognises app-specific URIs whose scheme equals a value read from the manifest meta-data key
 * MUST_URL, and routes them to screens by host. getInstance builds the single instance from the
 * application context, so SCHEME is read once and then kept. The isMust checks test a URI or a
 * string. directTo starts GroupSimpleDetailActivity for host group or QrCaptureActivity for host
 * qr, and starts nothing for any other host.
 */
package com.quadania.tw.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.activity.chat.GroupSimpleDetailActivity;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.LogUtils;

public class SchemeParser {

	//组织详情
	public static final String HOST_GROUP = "group";
	public static final String HOST_QR = "qr";
	
	
	public static final String PARAM_GROUP_KEY = "groupId";
	public static final String IS_WITHOUTVERIFY = "isWithoutVerify";
	
	/**
	 * Compared by exact, case-sensitive equals in every check except isMustAppScheme.
	 */
	public String SCHEME;
	
	private static SchemeParser instance;
	
	public static SchemeParser getInstance() {
		if (null == instance) {
			instance = new SchemeParser(MyApplication.getAppInstance());
		}
		
		return instance;
	}
	
	private SchemeParser(Context context) {
		
		SCHEME = AppUtils.getMetaDataString(context, "MUST_URL");
	}
	
	public boolean isMustScheme(Uri uri) {
		boolean will = false;
		
		String scheme = uri.getScheme();
		
		will = SCHEME.equals(scheme);
		
		return will;
	}

	/**
	 * Like isMustScheme, but also requires a non-empty host, so a URI with the right scheme and no
	 * host gives false.
	 */
	public boolean isMustHost(Uri uri) {
		boolean will = false;

		String scheme = uri.getScheme();
		String host = uri.getHost();
		
        will = SCHEME.equals(scheme) && !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host);
		
		return will;
	}
	
	/**
	 * Empty or null strings give false without parsing.
	 */
	public boolean isMustScheme(String url) {
		boolean will = false;
		

		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			
			if (uri != null) {
				String scheme = uri.getScheme();
				will = SCHEME.equals(scheme);
			}
			
		}
		
		return will;
	}
	
	
	////////////////////////////////////////////////url必须是拥有scheme的
	public boolean isMustAppScheme(String url) {
		boolean will = false;
		

		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			
			if (uri != null) {
				String scheme = uri.getScheme();
				will = !TextUtils.isEmpty(scheme) && scheme.startsWith("must");
			}
			
		}
		
		return will;
	}
	
	
	
	public boolean directTo(Context context,Uri uri) {
		boolean directed = false;
		
		if (isMustScheme(uri)) {
			LogUtils.d("SchemeParser", "directTo - " + uri.getQuery());
	        Intent intent = new Intent();
	        
	        String host = uri.getHost();
	        
	        if (HOST_GROUP.equals(host)) {//group
	        	intent.setClass(context, GroupSimpleDetailActivity.class);
	        	String groupId = uri.getQueryParameter(PARAM_GROUP_KEY);
	        	String isWithoutVerify = uri.getQueryParameter(IS_WITHOUTVERIFY);
	        	intent.putExtra("id",groupId);
	        	// The flag becomes 1 only for the exact text 1. For example,
	        	// ?groupId=7&isWithoutVerify=true gives id "7" and flag 0, and a missing groupId
	        	// puts a null id.
	        	intent.putExtra(IS_WITHOUTVERIFY,"1".equals(isWithoutVerify)? 1: 0);
	        	
				context.startActivity(intent);
				directed = true;
	        }else if (HOST_QR.equals(host)) {
	        	intent.setClass(context, QrCaptureActivity.class);
				context.startActivity(intent);
				directed = true;
	        }
			
		}
		
		
		return directed;
	}
}
