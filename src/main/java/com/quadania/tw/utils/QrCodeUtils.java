/*
 * Routes a scanned QR code string to the matching screen and builds the user and group codes this
 * app shares. disposeCode and isDisposeCode test the text in a fixed order (user link, group link,
 * any valid URL, web-login token) and open member detail, group detail or the web view, or start a
 * login request. disposeCode also sends unmatched text to the scan-result screen, while
 * isDisposeCode returns false instead. getUserQrCodeUrl and getGroupQrCodeUrl produce strings that
 * the first two tests recognise. requestLogin posts the login token with the user and device ids,
 * then opens the login confirmation screen from the server reply.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.QrCodeScanActivity;
import com.quadania.tw.activity.chat.GroupSimpleDetailActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.square.GoLoginActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;

import org.apache.http.Header;
import org.json.JSONObject;

public class QrCodeUtils {
	
	/**
	 * These hosts are accepted alongside TW_CODE_HEAD when a user or group link is scanned, but
	 * codes are never built with them.
	 */
	private static final String TW_CODE_HEAD_TW = "http://live.company.example";
	private static final String TW_CODE_HEAD_TWTEST = "http://test.company.example";
	private static final String TW_CODE_HEAD_TWPRE= "http://pre.company.example";
	
	/**
	 * This host is used both to build outgoing codes and to recognise scanned ones; the id is
	 * whatever follows the "id=" at the end of TW_CODE_USER or TW_CODE_GROUP.
	 */
	private static final String TW_CODE_HEAD = "http://api.service.example";
	private static final String TW_CODE_USER = "/user?id=";
	private static final String TW_CODE_GROUP = "/group?id=";
	/**
	 * This prefix marks a web-login code; what remains after removing it is sent to the server as
	 * the uuid.
	 */
	private static final String TW_CODE_HEAD_LOGIN = "mustErcode:ercodeLogin:";
	
	/**
	 * 处理二维码:
	 * 1) 用户二维码 -> 成员详情
	 * 2) 群组二维码 -> 群组详情
	 * 3) 网址 -> 网页
	 * 4) 网页登录码 -> 登录确认
	 * 5) 其他文本信息 -> 扫描结果页
	 */
	public static void disposeCode(Context context , String code){
		
		LogUtils.i("zxy", "Qr disposeCode :" + code.toString());
		
		Intent intent = null;
		String id;
		String[] slips ;
		
		// The user and group tests must run before URLUtil.isValidUrl, because these links are
		// valid URLs themselves and would otherwise open in the web view.
		if(code.contains(TW_CODE_HEAD + TW_CODE_USER) ||
				code.contains(TW_CODE_HEAD_TW+ TW_CODE_USER) ||
				code.contains(TW_CODE_HEAD_TWTEST+ TW_CODE_USER) ||
				code.contains(TW_CODE_HEAD_TWPRE + TW_CODE_USER)){
			
			// The matched text contains "id=", so the split always yields two parts, and the limit
			// of 2 keeps any later "id=" inside the id; ".../user?id=42" gives "42", and a
			// trailing "?id=" gives "".
			slips = code.split("id=", 2);
			id = slips[1];
			intent = new Intent(context, MemberDetailActivity.class);
			intent.putExtra("id", id);
			
		}else if(code.contains(TW_CODE_HEAD + TW_CODE_GROUP) ||
				code.contains(TW_CODE_HEAD_TW + TW_CODE_GROUP) ||
				code.contains(TW_CODE_HEAD_TWTEST + TW_CODE_GROUP) ||
				code.contains(TW_CODE_HEAD_TWPRE + TW_CODE_GROUP)){
			
			// The split works the same way as in the user branch, e.g. ".../group?id=7" gives "7".
			slips = code.split("id=", 2);
			id = slips[1];
			intent = new Intent(context, GroupSimpleDetailActivity.class);
			intent.putExtra("id", id);
			
		}else if(URLUtil.isValidUrl(code)){
			// Any other text that URLUtil accepts as a URL is opened in CommonWebViewActivity as
			// the intent data.
			LogUtils.i("zxy", "Qr URLUtil :" + code.toString());
			intent = new Intent(context, CommonWebViewActivity.class);
			Uri uri = Uri.parse(code);
			intent.setData(uri);
		}else if(code.contains(TW_CODE_HEAD_LOGIN)){
			// Login codes start no activity here, so intent stays null; requestLogin opens the
			// screen later from its network callback.
			intent = null;
			requestLogin(context, code);
		}else{
			// Text that matches no rule goes to the scan screen under the "data" extra.
			intent = new Intent(context, QrCodeScanActivity.class);
			intent.putExtra("data", code);
		}
		
		if(intent != null){
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * 处理二维码  并返回跳转状况
	 * @param context
	 * @param code
	 * @return 是否处理
	 */
	public static boolean isDisposeCode(Context context , String code){
		
		// A null or empty code skips every branch and returns false.
		if(!TextUtils.isEmpty(code)){
		
			LogUtils.i("zxy", "Qr disposeCode :" + code.toString());
			
			Intent intent = null;
			String id;
			String[] slips ;
			
			// The tests run in the same order as in disposeCode, but there is no fallback branch,
			// so plain text leaves intent null and the method returns false.
			if(code.contains(TW_CODE_HEAD + TW_CODE_USER) ||
					code.contains(TW_CODE_HEAD_TW+ TW_CODE_USER) ||
					code.contains(TW_CODE_HEAD_TWTEST+ TW_CODE_USER) ||
					code.contains(TW_CODE_HEAD_TWPRE + TW_CODE_USER)){
				
				slips = code.split("id=", 2);
				id = slips[1];
				intent = new Intent(context, MemberDetailActivity.class);
				intent.putExtra("id", id);
				
			}else if(code.contains(TW_CODE_HEAD + TW_CODE_GROUP) ||
					code.contains(TW_CODE_HEAD_TW + TW_CODE_GROUP) ||
					code.contains(TW_CODE_HEAD_TWTEST + TW_CODE_GROUP) ||
					code.contains(TW_CODE_HEAD_TWPRE + TW_CODE_GROUP)){
				
				slips = code.split("id=", 2);
				id = slips[1];
				intent = new Intent(context, GroupSimpleDetailActivity.class);
				intent.putExtra("id", id);
				
			}else if(URLUtil.isValidUrl(code)){
				LogUtils.i("zxy", "Qr URLUtil :" + code.toString());
				intent = new Intent(context, CommonWebViewActivity.class);
				Uri uri = Uri.parse(code);
				intent.setData(uri);
			}else if(code.contains(TW_CODE_HEAD_LOGIN)){
				intent = null;
				requestLogin(context, code);
				// This returns true as soon as requestLogin is called, whatever the server later
				// answers, and also when checkHttp fails and no request is sent.
				return true;
			}
			
			if(intent != null){
				context.startActivity(intent);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 是否为网页登录二维码
	 * @param context
	 * @param code
	 * @return
	 */
	public static boolean onlyDisposeLogin(Context context , String code){
		
		// This only tests for the login prefix anywhere in the text; unlike the dispatch methods
		// it launches nothing.
		boolean isHandled = code.contains(TW_CODE_HEAD_LOGIN);
		
		return isHandled;
	}

	/**
	 * This builds the link that disposeCode routes to MemberDetailActivity, e.g. id "42" gives
	 * TW_CODE_HEAD + "/user?id=42"; a null or empty id gives null.
	 */
	public static String getUserQrCodeUrl(String id) {
		return TextUtils.isEmpty(id) ? null : TW_CODE_HEAD + TW_CODE_USER
				+ id;
	}
	
	/**
	 * This is the group counterpart, read back by the group branch of disposeCode; a null or empty
	 * id gives null.
	 */
	public static String getGroupQrCodeUrl(String id) {
		return TextUtils.isEmpty(id) ? null : TW_CODE_HEAD + TW_CODE_GROUP
				+ id;
	}
	
	/**
	 * 网页登录
	 * @param activity
	 * @param code
	 */
	private static void requestLogin(final Context activity,  String code) {
		// replace removes every occurrence of the prefix, so "mustErcode:ercodeLogin:abc" yields
		// the uuid "abc".
		final String uuid = code.replace( TW_CODE_HEAD_LOGIN, "");
		// This final copy of the raw code lets the anonymous handler pass it on to
		// GoLoginActivity.
		final String code1 = code;
		String deviceId = getDeviceId(activity);
		LoginModel model = MyApplication.getAppInstance().getMineModel(
				activity);
		// userId stays empty when no logged-in model is available, and the request is still sent
		// with it.
		String userId = "";
		if (model != null){
			userId = StringUtils.checkNull(model.getId());
		}
		
		// Without a usable connection the method returns silently and no screen opens.
		if(XHttpHelper.checkHttp(activity)){
			
			String url = URLList.getFullUrl("/82D54457892845DAA341B4887D2F5997FFC16F4F0C724E499B10660A5BC7F700.json");
			XHttpParams params = new XHttpParamsWithToken(activity);
			params.put("userId", userId);
			params.put("uuid", uuid);
			params.put("deviceid", deviceId);

			XHttpClient.post(url, params,
					new XHttpHandler(activity, true, activity.getResources().getString(R.string.loading), true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {

							// A non-null result from checkError opens the confirmation screen with
							// only the raw code; otherwise the body is parsed for an error message
							// as well.
							if (XHttpHelper.checkError(activity, content, false) != null) {
								Intent intent = new Intent(activity,GoLoginActivity.class);
								intent.putExtra("data", code1);
								activity.startActivity(intent);
							} else {

								// An empty body opens no screen.
								if (!StringUtils.isEmpty(content)) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(content);
										// This default message is replaced by payload.errorMsg
										// whenever a payload object exists; a payload without
										// errorMsg gives "", since optString falls back to an
										// empty string.
										String error = activity.getResources().getString(
												R.string.login_permission_failed);
										if (jsonObject != null) {
											JSONObject errorObject = jsonObject.optJSONObject("payload");
											if (errorObject != null) {
												error = errorObject.optString("errorMsg");
											}
										}
										Intent intent = new Intent(activity,GoLoginActivity.class);
										intent.putExtra("errorMsg", error);
										intent.putExtra("data", code1);
										activity.startActivity(intent);
									} catch (Exception e) {
										// A body that is not valid JSON only prints the stack
										// trace, and no screen opens.
										e.printStackTrace();
									}
								}
							}
						}
					});
		}
		
	}
	
	/**
	 * This uses the id cached by SharedHelper, falls back to PhoneUtils when that is empty, and
	 * turns a null result into "" so the request parameter is never null.
	 */
	private static String getDeviceId(Context context){
		String deviceId;
		deviceId = SharedHelper.getDeviceId(context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = PhoneUtils.getDeviceId(context);
		}
		
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}
}
