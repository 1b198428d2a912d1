package com.quadania.tw.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quadania.tw.MyApplication;
import com.quadania.tw.security.md5.Md5Util;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.UpLoadLogUtils;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HTTP 客户端
 * */
public class XHttpClient {

	public static final int DEFAULT_TIMEOUT_60000 = 60000;
	private static final int DEFAULT_TIMEOUT = 30000;
	private static final int DEFAULT_TIMEOUT_8000 = 8000;
	private static final int DEFAULT_TIMEOUT_5000 = 5000;
	private static AsyncHttpClient asyncClient;
	private static SyncHttpClient syncClient;

	private static AsyncHttpClient getInstance(boolean async, int timeout) {
		if (async) {
			if (asyncClient == null) {
				asyncClient = new AsyncHttpClient(80, 443);
			}

			if (timeout == -1) {
				asyncClient.setTimeout(DEFAULT_TIMEOUT_8000);
				asyncClient.setMaxRetriesAndTimeout(0, 1500);
			} else if (timeout == -2) {
				asyncClient.setTimeout(DEFAULT_TIMEOUT_5000);
				asyncClient.setMaxRetriesAndTimeout(0, 1500);
			} else {
				asyncClient.setTimeout(timeout);
				asyncClient.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
			}
			return asyncClient;
		} else {
			if (syncClient == null) {
				syncClient = new SyncHttpClient(80, 443);
			}

			if (timeout == -1) {
				syncClient.setTimeout(DEFAULT_TIMEOUT_8000);
				syncClient.setMaxRetriesAndTimeout(0, 1500);
			} else {
				syncClient.setTimeout(timeout);
				syncClient.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
			}
			return syncClient;
		}
	}

	public static void get(String url, XHttpParams params, XHttpHandler handler) {
		get(url, params, true, true, DEFAULT_TIMEOUT, handler);
	}

	/**
	 * @param timeout
	 *            -1->"DEFAULT_TIMEOUT_8000" <br />
	 *            -2->"DEFAULT_TIMEOUT_5000"
	 */
	public static void get(final String url, final XHttpParams params, int timeout, final XHttpHandler handler) {
		get(url, params, true, true, timeout, handler);
	}

	public static void get(String url, XHttpParams params, boolean async, XHttpHandler handler) {
		get(url, params, async, true, DEFAULT_TIMEOUT, handler);
	}

	public static void get(String url, XHttpParams params, boolean async, boolean showLog, XHttpHandler handler) {
		get(url, params, async, showLog, DEFAULT_TIMEOUT, handler);
	}

	public static void get(final String url, final XHttpParams params, boolean async, final boolean showLog, final int timeout, final XHttpHandler handler) {
		AsyncHttpClient client = getInstance(async, timeout);
		Md5Url(params, params.getRequestMap());
		client.get(url, params.getRequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				handler.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onStart() {
				handler.onStart();
				if (showLog) {
					LogUtils.d("===发起请求===\n" + url + "?" + params.getRequestParams().toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
				handler.onFailure(statusCode, header, responseBody, throwable);
				if (showLog) {
					LogUtils.d("===请求失败===\n" + url);
				}
				// 切换服务器ip
				HttpAddress.setNextServerIp(MyApplication.getAppInstance());
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				handler.onSuccess(statusCode, header, responseBody);
				if (showLog) {
					LogUtils.d("===请求成功===\n" + url + "\n===请求结果===\n" + responseBody);
				}
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}

		});
	}

	public static void post(String url, XHttpParams params, XHttpHandler handler) {
		post(url, params, true, true, DEFAULT_TIMEOUT, handler);
	}

	/**
	 * @param timeout
	 *            -1->"DEFAULT_TIMEOUT_8000" <br />
	 *            -2->"DEFAULT_TIMEOUT_5000"
	 */
	public static void post(final String url, final XHttpParams params, int timeout, final XHttpHandler handler) {
		post(url, params, true, true, timeout, handler);
	}

	public static void post(String url, XHttpParams params, boolean async, XHttpHandler handler) {
		post(url, params, async, true, DEFAULT_TIMEOUT, handler);
	}

	public static void post(String url, XHttpParams params, boolean async, boolean showLog, XHttpHandler handler) {
		post(url, params, async, showLog, DEFAULT_TIMEOUT, handler);
	}

	public static void post(final String url, final XHttpParams params, boolean async, final boolean showLog, final int timeout, final XHttpHandler handler) {
		AsyncHttpClient client = getInstance(async, timeout);
		Md5Url(params, params.getRequestMap());
		client.post(url, params.getRequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				handler.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onStart() {
				handler.onStart();
				if (showLog) {
					LogUtils.d("===发起请求===\n" + url + "?" + params.getRequestParams().toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
				handler.onFailure(statusCode, header, responseBody, throwable);
				if (showLog) {
					LogUtils.d("===请求失败===\n" + url);
				}
				// 记录请求失败日志
				saveRequestFailLog(System.currentTimeMillis(), url, params, responseBody,statusCode);
				// 切换服务器ip
				HttpAddress.setNextServerIp(MyApplication.getAppInstance());
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				handler.onSuccess(statusCode, header, responseBody);
				if (showLog) {
					LogUtils.d("===请求成功===\n" + url + "\n===请求结果===\n" + responseBody);
				}
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}
		});
	}

	/**
	 * 下载文件到缓存
	 * */
	public static void getFile(Context context, final String downUrl, boolean async, final boolean showLog, final int timeout, final XHttpFileHandler handler) {
		AsyncHttpClient client = getInstance(async, timeout);

		String finalUrl = downUrl;
		try {
			URL url = new URL(downUrl);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			finalUrl = uri.toURL().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		client.get(finalUrl, new FileAsyncHttpResponseHandler(context) {
			@Override
			public void onStart() {
				handler.onStart();
				if (showLog) {
					LogUtils.d("===获取文件===\n" + downUrl);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				handler.onSuccess(statusCode, headers, response);
				if (showLog) {
					LogUtils.d("===请求成功===\n" + downUrl);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				handler.onFailure(statusCode, headers, throwable, file);
				if (showLog) {
					LogUtils.d("===请求失败===\n" + downUrl);
				}
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				handler.onProgress(bytesWritten, totalSize);
			}
		});
	}

	/**
	 * 下载文件到指定路径
	 * */
	public static void getFile(Context context, final String downUrl, String filePath, boolean async, final boolean showLog, final int timeout, final XHttpFileHandler handler) {
		AsyncHttpClient client = getInstance(async, timeout);
		File file = new File(filePath);

		String finalUrl = downUrl;
		try {
			URL url = new URL(downUrl);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			finalUrl = uri.toURL().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		client.get(finalUrl, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onStart() {
				handler.onStart();
				if (showLog) {
					LogUtils.d("===获取文件===\n" + downUrl);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				handler.onSuccess(statusCode, headers, response);
				if (showLog) {
					LogUtils.d("===请求成功===\n" + downUrl);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				handler.onFailure(statusCode, headers, throwable, file);
				if (showLog) {
					LogUtils.d("===请求失败===\n" + downUrl);
				}
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				handler.onProgress(bytesWritten, totalSize);
			}
		});
	}

	public static void cancleAllRequest() {
		if (asyncClient != null) {
			asyncClient.cancelAllRequests(true);
		}
		if (syncClient != null) {
			syncClient.cancelAllRequests(true);
		}
	}

	private static void Md5Url(XHttpParams params, TreeMap<String, Object> treeMapPost) {
		String paramsStr = "";
		for (String key : treeMapPost.keySet()) {
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			if (treeMapPost.get(key) == null) {
				continue;
			}
			if (TextUtils.isEmpty(paramsStr)) {
				paramsStr += (key + "=" + treeMapPost.get(key).toString());
			} else {
				paramsStr += ("&" + key + "=" + treeMapPost.get(key).toString());
			}
		}

		if (!TextUtils.isEmpty(paramsStr)) {
			params.put("urlSignature", Md5Util.strMD5(paramsStr).toLowerCase());
		}
	}

	private static JSONObject parseJson(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * 记录操作失败的请求
	 * */
	private static void saveRequestFailLog(final long responseTime, final String url, final XHttpParams params, String result, int statusCode) {
		final JSONObject obj = new JSONObject();
		try {
			if (statusCode==200 && !TextUtils.isEmpty(result)) {
				JSONObject jsonResp = parseJson(result);
				String code = jsonResp.optString("code");
				if (code.equalsIgnoreCase("SUCCESS")) {
					return;
				}
				obj.put("result", result);
			}else if (!TextUtils.isEmpty(result)) {
				obj.put("result", result);
			}
			obj.put("userId", XHttpParamsWithToken.getUserId(MyApplication.getAppInstance().getApplicationContext()));
			obj.put("responseTime", responseTime);
			if (!TextUtils.isEmpty(url)) {
				obj.put("url", url);
			}
			if (!TextUtils.isEmpty(params.getRequestParams().toString())) {
				obj.put("requestTime", params.getCreateTime());
				obj.put("params", params); 
				obj.put("attachments", params.getAttachments());
			}  
			obj.put("statusCode", statusCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj != null) {
			Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    UpLoadLogUtils.writeRequestFailLog(obj.toString());
                    LogUtils.d("thread == " + Thread.currentThread().getName());
                }
            }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe();
		}
	}
}
