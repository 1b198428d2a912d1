/*
 * Checks network availability and reads the server's JSON reply, which carries a "code" field
 * ("SUCCESS" on success), an "errorCode" and an optional "payload" object. The shorter checkError
 * overloads pass defaults down to one of two full versions: the four-argument one, or the
 * six-argument one that can also show a dialog for one error code the caller picks. getErrorString
 * classifies the reply the same way but returns the message instead of showing it, and getPayload
 * only pulls out a success payload with no side effects. Forced-logout codes and token-failure
 * messages write an error log line with the user id when one is known, then send a logout
 * broadcast carrying the failed_login text. Every method is static and keeps no state.
 */
package com.quadania.tw.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XHttpHelper {

	/**
	 * Shows the check_net toast when offline; the same as checkHttp(context, true).
	 */
	public static boolean checkHttp(Context context) {
		return checkHttp(context, true);
	}

	/**
	 * 不显示 网络错误提示框
	 * @param context
	 * @return true：网络可用  false:网络不可用
	 */
	public static boolean onlyCheckHttp(Context context) {
		return checkHttp(context, false);
	}

	/**
	 * Returns false only when NetworkUtils reports no network; the toast goes through
	 * ToastUtils.showGapTime rather than Toast directly.
	 */
	public static boolean checkHttp(Context context, boolean isShow) {
		boolean isNet = true;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			isNet = false;
			if (isShow) {
				ToastUtils.showGapTime(context, context.getResources()
						.getString(R.string.check_net), Toast.LENGTH_SHORT);
			}
		}
		return isNet;
	}
	
	/**
	 * 检测网络但不弹出toast提示
	 * @param context
	 * @return true：网络可用  false:网络不可用
	 */
	public static boolean checkHttpSilent(Context context) {
		// Gives the same result as onlyCheckHttp and checkHttp(context, false) and never shows
		// anything.
		boolean isNet = true;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			isNet = false;
		}
		return isNet;
	}
	
	// 下面就是就Http的结果进行校验处理
	// 成功时返回Payload，失败或没有Payload返回null
	public static JSONObject checkError(Context context, String result) {
		// Passes a null custom error, so a coded error with no message in its payload falls back
		// to the loading_fail string; isShow becomes true through the three-argument overload.
		return checkError(context, result, null);
	}
	
	/**
	 * 成功时返回Payload，失败或没有Payload返回null。 除了 must-000001，must-000002，must-000003 为强制登出错误码之外，isShowDialogOtherErrorCode 为 true 时对otherErrorCode对应的错误码进行dialog弹窗提示。
	 * 
	 * @param context
	 * @param result
	 */
	public static JSONObject checkError(Context context, String result, boolean isShowDialogOtherErrorCode,
			String otherErrorCode) {
		// Goes to the six-argument version with no custom error text and isShow true;
		// otherErrorCode gets the dialog only when isShowDialogOtherErrorCode is true and the code
		// is non-empty.
		return checkError(context, result, null, true, isShowDialogOtherErrorCode, otherErrorCode);
	}
	
	/**
	 * 错误提示可自定义 成功时返回Payload，失败或没有Payload返回null
	 * 
	 * @param context
	 * @param result
	 */
	public static JSONObject checkError(Context context, String result, String error) {
		// error is used only when the payload yields no message, and it takes the place of the
		// loading_fail fallback.
		return checkError(context, result, error, true);
	}
	
	public static JSONObject checkError(Context context, String result, boolean isShow) {
		// isShow false suppresses toasts, but logout broadcasts and the disabled-user dialog still
		// happen.
		return checkError(context, result, null, isShow);
	}
	
	/**
	 * Returns the payload on success (null when the answer has none). Returns null for any handled
	 * error and for unparsable input.
	 */
	public static JSONObject checkError(Context context, String result, String error, boolean isShow) {
		
		try {
			// Malformed text throws JSONException here; it is caught below, which gives a
			// loading_fail toast when isShow is true and a null result.
			JSONObject json = new JSONObject(result);
			JSONObject payload = json.optJSONObject("payload");
			// On SUCCESS the payload is returned as it is, so a successful answer without a
			// payload object also returns null, the same result as an error.
			if (json.optString("code").equals("SUCCESS")) {
				return payload;
			}
			// An error answer without a payload is handled as one with no message.
			if (payload == null) {
				payload = new JSONObject();
			}
			
			// A missing errorCode reads as "", which skips every coded branch and lands in the
			// last else.
			String code = json.optString("errorCode");
			// Common
			if (code.equals("must-000001") || code.equals("must-000002") || code.equals("must-000003")) {
				// Codes must-000001 to must-000003 force a logout: the log line names the user id
				// if a login model exists, then a BROADCAST_INTENT_IM_LOGOUT broadcast with the
				// failed_login text is sent. No toast is shown, whatever isShow is.
				LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
				if (mineModel != null) {
					ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out must-00000x 接口登出错误码");
				} else {
					ErrorUtil.newInstance().writeErrorLog("user null。 login out must-00000x 接口登出错误码");
				}
				Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
				intent.putExtra("msg", context.getString(R.string.failed_login));
				context.sendBroadcast(intent);
			}
			// 用戶已被禁用
			else if (code.equals("must-540001")) {
				// The disabled-user dialog is shown whatever isShow is; the message is looked up
				// under the payload keys message, msg and errorMsg in that order, with no
				// fallback, so it can stay empty.
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				
				CommonMethod.dialogShow(context, msg);
			}
			// 服务器错误
			else if (isShow && code.equals("must-000004")) {
				// With isShow false this branch is skipped and must-000004 falls into the next
				// one; the toast there is also suppressed, but a payload message equal to a
				// token-failure string still triggers a logout.
				Toast.makeText(context, R.string.load_error, Toast.LENGTH_LONG).show();
			}
			// 不同的服务器，分情况处理
			else if (!TextUtils.isEmpty(code)) {
				// Example: a payload {"msg":"Bad input"} with no "message" key gives "Bad input";
				// an empty payload with error null gives the loading_fail string.
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TextUtils.isEmpty(error) ? context.getString(R.string.loading_fail) : error;
				}
				
				// A message equal to the token_lose, userid_deviceid_lose or token_error string is
				// handled like the forced-logout codes: it is logged and broadcast, never toasted.
				if (context.getString(R.string.token_lose).equals(msg) || context.getString(R.string.userid_deviceid_lose).equals(msg) || context.getString(R.string.token_error).equals(msg)) {
					LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
					if (mineModel != null) {
						ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out 接口返回token不正确");
					} else {
						ErrorUtil.newInstance().writeErrorLog("user null。 login out login out 接口返回token不正确");
					}
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
					intent.putExtra("msg", context.getString(R.string.failed_login));
					context.sendBroadcast(intent);
				} else {
					// The message is shown at any length here; only the branch for a missing code
					// applies the 100-character cap.
					if (isShow && !TextUtils.isEmpty(msg)) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
				}
			}
			// 未归类
			else {
				// Reached when errorCode is missing or empty; the message is looked up the same
				// way as in the coded branch.
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TextUtils.isEmpty(error) ? context.getString(R.string.loading_fail) : error;
				}
				
				if (context.getString(R.string.token_lose).equals(msg) || context.getString(R.string.userid_deviceid_lose).equals(msg) || context.getString(R.string.token_error).equals(msg)) {
					LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
					if (mineModel != null) {
						ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out 接口返回token不正确");
					} else {
						ErrorUtil.newInstance().writeErrorLog("user null。 login out login out 接口返回token不正确");
					}
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
					intent.putExtra("msg", context.getString(R.string.failed_login));
					context.sendBroadcast(intent);
				} else {
					// A message over 100 characters, such as a 150-character server dump, is
					// replaced by the error_server string; 100 characters or fewer are shown as
					// they are.
					if (msg != null && msg.length() > 100) {
						if (isShow) {
							Toast.makeText(context, context.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
						}
					} else {
						if (isShow) {
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		} catch (JSONException e) {
			// The parse error is printed and also logged through LogUtils.
			e.printStackTrace();
			LogUtils.e(e.toString());
			if (isShow) {
				Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_LONG).show();
			}
		} catch (WindowManager.BadTokenException e) {
			// A BadTokenException raised while showing a window on this path is swallowed, and
			// null is returned.
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure, such as a NullPointerException, is only printed, and the method
			// still returns null.
			e.printStackTrace();
		}
		
		// Every error path ends here.
		return null;
	}
	
	/**
	 * Follows the four-argument checkError as if isShow were true but returns text instead of
	 * showing a toast: "" for success, the forced-logout codes, token-failure messages and the
	 * disabled-user case, and the resolved message otherwise.
	 */
	public static String getErrorString(Context context, String result, String error) {
		
		try {
			JSONObject json = new JSONObject(result);
			JSONObject payload = json.optJSONObject("payload");
			if (json.optString("code").equals("SUCCESS")) {
				return "";
			}
			// An error answer without a payload is handled as one with no message.
			if (payload == null) {
				payload = new JSONObject();
			}
			
			String code = json.optString("errorCode");
			// Common
			if (code.equals("must-000001") || code.equals("must-000002") || code.equals("must-000003")) {
				LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
				if (mineModel != null) {
					ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out must-00000x 接口登出错误码");
				} else {
					ErrorUtil.newInstance().writeErrorLog("user null。 login out must-00000x 接口登出错误码");
				}
				Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
				intent.putExtra("msg", context.getString(R.string.failed_login));
				context.sendBroadcast(intent);
			}
			// 用戶已被禁用
			else if (code.equals("must-540001")) {
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				
				// The dialog is still shown here, and the method then falls through to return "".
				CommonMethod.dialogShow(context, msg);
			}
			// 服务器错误
			else if (code.equals("must-000004")) {
				// Unlike checkError, must-000004 is matched with no isShow condition and always
				// returns the load_error text.
				return context.getString(R.string.load_error);
			}
			// 不同的服务器，分情况处理
			else if (!TextUtils.isEmpty(code)) {
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TextUtils.isEmpty(error) ? context.getString(R.string.loading_fail) : error;
				}
				
				if (context.getString(R.string.token_lose).equals(msg) || context.getString(R.string.userid_deviceid_lose).equals(msg) || context.getString(R.string.token_error).equals(msg)) {
					LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
					if (mineModel != null) {
						ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out 接口返回token不正确");
					} else {
						ErrorUtil.newInstance().writeErrorLog("user null。 login out login out 接口返回token不正确");
					}
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
					intent.putExtra("msg", context.getString(R.string.failed_login));
					context.sendBroadcast(intent);
				} else {
					// Returned at any length; only the branch for a missing code applies the
					// 100-character cap.
					return msg;
				}
			}
			// 未归类
			else {
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TextUtils.isEmpty(error) ? context.getString(R.string.loading_fail) : error;
				}
				
				if (context.getString(R.string.token_lose).equals(msg) || context.getString(R.string.userid_deviceid_lose).equals(msg) || context.getString(R.string.token_error).equals(msg)) {
					LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
					if (mineModel != null) {
						ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out 接口返回token不正确");
					} else {
						ErrorUtil.newInstance().writeErrorLog("user null。 login out login out 接口返回token不正确");
					}
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
					intent.putExtra("msg", context.getString(R.string.failed_login));
					context.sendBroadcast(intent);
				} else {
					if (msg != null && msg.length() > 100) {
						// A message over 100 characters gives the error_server text instead of the
						// raw message.
						return context.getResources().getString(R.string.error_server);
					} else {
						return msg;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
			// Unparsable input returns the loading_fail text rather than "", so callers get a
			// non-empty error.
			return context.getString(R.string.loading_fail);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * 除了 must-000001，must-000002，must-000003 为强制登出错误码之外，isShowDialogOtherErrorCode 为 true 时对otherErrorCode对应的错误码进行dialog弹窗提示。
	 * 
	 * @param context
	 * @param result
	 * @param error
	 * @param isShow
	 */
	public static JSONObject checkError(Context context, String result, String error, boolean isShow, boolean isShowDialogOtherErrorCode, String otherErrorCode) {
		
		try {
			// Same flow as the four-argument checkError, apart from the extra dialog code and the
			// must-000004 toast.
			JSONObject json = new JSONObject(result);
			JSONObject payload = json.optJSONObject("payload");
			if (json.optString("code").equals("SUCCESS")) {
				return payload;
			}
			// An error answer without a payload is handled as one with no message.
			if (payload == null) {
				payload = new JSONObject();
			}
			
			String code = json.optString("errorCode");
			// Common
			if (code.equals("must-000001") || code.equals("must-000002") || code.equals("must-000003")) {
				
				LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
				if (mineModel != null) {
					ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out must-00000x 接口登出错误码");
				} else {
					ErrorUtil.newInstance().writeErrorLog("user null。 login out must-00000x 接口登出错误码");
				}
				
				Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
				intent.putExtra("msg", context.getString(R.string.failed_login));
				context.sendBroadcast(intent);
			}
			// 用戶已被禁用
			else if (code.equals("must-540001") || (!TextUtils.isEmpty(otherErrorCode) && code.equals(otherErrorCode) && isShowDialogOtherErrorCode == true)) {
				// otherErrorCode joins must-540001 only when it is non-empty, equals errorCode and
				// isShowDialogOtherErrorCode is true; for example, otherErrorCode "must-100" with
				// errorCode "must-100" shows a dialog instead of a toast.
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				
				CommonMethod.dialogShow(context, msg);
			}
			// 服务器错误
			else if (code.equals("must-000004")) {
				// This toast is shown whatever isShow is, unlike in the four-argument version.
				Toast.makeText(context, R.string.load_error, Toast.LENGTH_LONG).show();
			}
			// 不同的服务器，分情况处理
			else if (!TextUtils.isEmpty(code)) {
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TextUtils.isEmpty(error) ? context.getString(R.string.loading_fail) : error;
				}
				
				if (context.getString(R.string.token_lose).equals(msg) || context.getString(R.string.userid_deviceid_lose).equals(msg) || context.getString(R.string.token_error).equals(msg)) {
					
					LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
					if (mineModel != null) {
						ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out 接口返回token不正确");
					} else {
						ErrorUtil.newInstance().writeErrorLog("user null。 login out login out 接口返回token不正确");
					}
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
					intent.putExtra("msg", context.getString(R.string.failed_login));
					context.sendBroadcast(intent);
				} else {
					if (isShow && !TextUtils.isEmpty(msg)) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
				}
			}
			// 未归类
			else {
				String msg = payload.optString("message");
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("msg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = payload.optString("errorMsg");
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TextUtils.isEmpty(error) ? context.getString(R.string.loading_fail) : error;
				}
				
				if (context.getString(R.string.token_lose).equals(msg) || context.getString(R.string.userid_deviceid_lose).equals(msg) || context.getString(R.string.token_error).equals(msg)) {
					
					LoginModel mineModel = MyApplication.getAppInstance().getMineModel(context);
					if (mineModel != null) {
						ErrorUtil.newInstance().writeErrorLog("user id:" + mineModel.getId() + "。 login out 接口返回token不正确");
					} else {
						ErrorUtil.newInstance().writeErrorLog("user null。 login out login out 接口返回token不正确");
					}
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
					intent.putExtra("msg", context.getString(R.string.failed_login));
					context.sendBroadcast(intent);
				} else {
					// Same 100-character cap as in the four-argument version: longer messages
					// become the error_server text.
					if (msg != null && msg.length() > 100) {
						if (isShow) {
							Toast.makeText(context, context.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
						}
					} else {
						if (isShow) {
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
			if (isShow) {
				Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_LONG).show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Has no side effects: it returns null for null or empty text, unparsable JSON, a code other
	 * than SUCCESS, or a missing payload.
	 */
	public static JSONObject getPayload(String result) {
		JSONObject payload = null;
		
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			payload = json.optJSONObject("payload");
			if (json.optString("code").equals("SUCCESS")) {
				return payload;
			}
		} catch (JSONException e) {
			// Parse errors are only printed, with no toast and no LogUtils entry, unlike in
			// checkError.
			e.printStackTrace();
		}
		
		return null;
	}
	
}
