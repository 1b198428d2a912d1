/*
 * Uploads recorded audio, images and other files to the server as multipart POSTs. Each method
 * first checks connectivity with XHttpHelper.checkHttp and does nothing if that fails. It then
 * builds token-carrying parameters and posts through XHttpClient with a handler that shows the
 * uploading string. XHttpHelper.checkError turns a successful body into JSON, and the listener is
 * called only from onSuccess. The single-image overload wraps its path in a list and delegates to
 * the list version.
 */
package com.quadania.tw.richtext.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * Sends the file at path as audio.aac with insertFlag 1 when isMR is true and 0 otherwise. If
	 * the file cannot be opened, the method returns without posting or calling the listener.
	 */
	public static void doSubmitRecord(final Context context, String channelId,
			boolean isMR, final String path, final OnUploadMediaListener listener) {
		if (XHttpHelper.checkHttp(context)) {
			String url = URLList.getFullUrl("/rest/media/upload.json");

			XHttpParams params = new XHttpParamsWithToken(context);
			params.put("userId", channelId);
			params.put("insertFlag", isMR ? 1 : 0);
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			params.put("file", inputStream, "audio.aac");
			XHttpClient.post(url, params, true, true, 20 * 1000,
					new XHttpHandler(context, true, context
							.getString(R.string.uploading), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String body) {
							JSONObject json = XHttpHelper.checkError(context, body);
							if (json != null) {
								JSONArray array = json
										.optJSONArray("mediaRURLList");
								// Only the first URL counts. A missing array leaves id null, and
								// an empty one makes getString(0) throw, which is caught, so in
								// both cases the listener is skipped.
								String id = null;
								try {
									if (array != null) {
										id = array.getString(0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (listener != null && id != null) {
									listener.onSuccess(path, id);
								}
							}
						}

					});
		}
	}

	/**
	 * Null or empty paths are ignored; otherwise a one-element list goes to the list overload.
	 */
	public static void doSubmitImage(final Context context, String channelId,
			int insertFlag, String img, final OnUploadMediaListener listener) {
		if (!StringUtils.isEmptyAndNull(img)) {
			ArrayList<String> list = new ArrayList<>();
			list.add(img);

			doSubmitImage(context, channelId, insertFlag, list, listener);
		}
	}

	public static void doSubmitImage(final Context context, String channelId,
			int insertFlag, ArrayList<String> list,
			final OnUploadMediaListener listener) {
		if (XHttpHelper.checkHttp(context)) {
			String url = URLList.getFullUrl("/rest/media/upload.json");
			XHttpParams params = new XHttpParamsWithToken(context);
			params.put("userId", channelId);
			params.put("insertFlag", insertFlag);
			// Each path is both the part name and, with .png appended, the file name: /a/b.jpg
			// becomes part /a/b.jpg with file name /a/b.jpg.png.
			for (int i = 0; i < list.size(); i++) {
				params.put(list.get(i),
						BitmapUtils.getImageInputStreamSync2(list.get(i)),
						list.get(i) + ".png");
				LogUtils.e("add pic:" + list.get(i));
			}
			XHttpClient.post(url, params, true, true, 20 * 1000,
					new XHttpHandler(context, true, context
							.getString(R.string.uploading), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String body) {
							JSONObject json = XHttpHelper.checkError(context, body);
							if (json != null) {
								Gson gson = new Gson();
								JSONArray array = json
										.optJSONArray("mediaRURLList");
								ArrayList<String>list = new ArrayList<String>();
								// Entries that fail getString are skipped, and a missing array
								// yields an empty list, which is still delivered.
								for (int i = 0; array != null && i < array.length(); i++) {
									try {
										list.add(array.getString(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (listener != null) {
									listener.onSuccess(list);
								}
							}
						}

					});
		}
	}

	/**
	 * Posts under appId to the app-media endpoint; the listener receives the raw result array,
	 * which may be null.
	 */
	public static void doSubmitFile(final Context context, String fileAppId,
			ArrayList<String> fileList, ArrayList<String>nameList,
			final OnUploadFileListener listener) {
		if (XHttpHelper.checkHttp(context)) {
			String url = URLList.getFullUrl("/extappmedia/upload.json");
			XHttpParams params = new XHttpParamsWithToken(context);
			params.put("appId", fileAppId);
			for (int i = 0; i < fileList.size(); i++) {
				String path = fileList.get(i);
				// Empty paths are skipped, and a file that fails to open is only logged, so the
				// post still goes ahead with the remaining parts.
				if(TextUtils.isEmpty(path)){
					continue;
				}
				InputStream input;
				try {
					if(path.startsWith("file://")){
						path = path.replace("file://", "");
					}
					// Names are used only when nameList pairs with fileList index for index; with
					// two paths and one name, every part falls back to its path as both part and
					// file name.
					if (nameList!=null&&nameList.size()>0&&nameList.size()==fileList.size()) {
						input = new FileInputStream(path);
						params.put(nameList.get(i), input, nameList.get(i));
					} else {
						input = new FileInputStream(path);
						params.put(path, input, path);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				LogUtils.e("add file:" + path);
			}
			XHttpClient.post(url, params, true, true, 20 * 1000,
					new XHttpHandler(context, true, context
							.getString(R.string.uploading), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String body) {
							JSONObject json = XHttpHelper.checkError(context, body);
							if (json != null) {
								JSONArray jsonArray = json.optJSONArray("result");
								if (listener != null) {
									listener.onSuccess(jsonArray);
								}
							}
						}

					});
		}
	}
	
	
}
