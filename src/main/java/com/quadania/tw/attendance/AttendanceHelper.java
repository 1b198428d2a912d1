/*
 * Uploads stored attendance records in the background. initAttendanceHelper saves the context and
 * comm id and starts a single worker thread. Every 30 seconds, while not closed, not submitting
 * and online, the worker calls doHttpSubmitTask. That method reads the records not yet uploaded
 * from AttendanceDbHelper and posts them as a JSON array, with each record's picture files
 * attached. For every client id the server returns, it deletes that record and its files, then
 * broadcasts an update. onFinish clears submiting. The close flag is set when there is nothing to
 * upload or the HTTP check fails, and that ends the worker's loop.
 */
package com.quadania.tw.attendance;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.AttendanceUploadModel;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHelper {

	/**
	 * Static flags shared by the worker thread and the HTTP callbacks; close is volatile so the
	 * worker sees it.
	 */
	private static boolean submiting;
	private static volatile boolean close=false;
	private static Context mContext;
	private static String commId;

	/**
	 * This counter is 1 while a worker thread is running and 0 otherwise.
	 */
	private static final AtomicInteger mOpenCounter = new AtomicInteger();

	public static void initAttendanceHelper(final Context context,String commrelationid) {
		LogUtils.d("initSignInHelper");
		commId=commrelationid;
		submiting = false;
		// If init runs again before a closed worker has left its sleep, clearing close here keeps
		// that same worker running, since the counter is still 1.
		close = false;
		mContext = context;
		// The counter is claimed atomically here, so only one init call can start a worker.
		if (mOpenCounter.compareAndSet(0, 1)) {
			new Thread(new Runnable() {
				// This is the pause between upload attempts, in seconds. The first attempt runs as
				// soon as the thread starts.
				private int time = 30;

				@Override
				public void run() {
					android.os.Process.setThreadPriority(1);
					while (!close) {
						if (!submiting && NetworkUtils.isNetworkAvailable(mContext)) {
							doHttpSubmitTask(mContext);
						}
						try {
							Thread.sleep(time * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The counter is released only after the loop ends, which lets a later init
					// start a new worker.
					mOpenCounter.decrementAndGet();
				}
			}).start();
		}
	}

	/**
	 * The worker sees this flag only after its current sleep ends, so it can take up to 30 seconds
	 * to stop.
	 */
	public static void close() {
		close = true;
	}

	public static void doHttpSubmitTask(final Context context) {
		// Set before any work starts, so the worker skips its next ticks while a request is still
		// in flight.
		submiting = true;
		if (XHttpHelper.checkHttp(context, false)) {
			AttendanceDbHelper locationDbHelper = AttendanceDbHelper.getInstance();
			locationDbHelper.openDatabase();
			final List<AttendanceUploadModel> listData = locationDbHelper.queryListNotUpload();
			locationDbHelper.closeDatabase();
			if(listData!=null&&listData.size()!=0){
				JSONArray array=new JSONArray();
				ArrayList<String> picList=new ArrayList<String>();
				for(AttendanceUploadModel model:listData){
					JSONObject object=model.getJson();
					array.put(object);
					// 生成图片列表
					List<String> l = model.getMediaNameList();
					if (l != null && l.size() > 0) {
						for (String picPath : l) {
							// A picture path shared by several records is attached only once.
							if (!picList.contains(picPath)) {
								picList.add(picPath);
							}
						}
					}
				}
				// The parameters are built from the static context saved by init, not from the
				// context argument.
				XHttpParams params = new XHttpParamsWithToken(mContext);
				String url = URLList.getFullUrl("/rest/worksign/sign.json");
				params.put("comUuid", commId);
				params.put("json", array.toString());
				if (picList != null && picList.size() > 0) {
					for (int i = 0; i < picList.size(); i++) {
						// Each picture is sent as a file part named by its own path.
						params.put(picList.get(i), BitmapUtils.inputStreamBitmap(picList.get(i)), picList.get(i));
						LogUtils.d("picture" + i + ":" + picList.get(i));
					}
				}
				LogUtils.i("发送请求：\n" + url);

				XHttpClient.post(url, params, false,  true, 1000*60, new XHttpHandler(context) {
					@Override
					public void onSuccess(int statusCode, Header[] header, String responseBody) {
						super.onSuccess(statusCode, header, responseBody);
						LogUtils.d("success:" + responseBody);
						// Results are processed only when checkError returns a payload.
						JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
						if (payload != null) {
							if (payload.has("content")){
								JSONArray content = payload.optJSONArray("content");
								try {
									if (content != null) {
										for (int i = 0; i < content.length(); i++) {
											// Each entry in content is a client id. The matching
											// database row is deleted, and so are the media files
											// of every record in this batch with that id.
											String uuid = content.getString(i);
											if (!TextUtils.isEmpty(uuid)) {
												AttendanceDbHelper locationDbHelper = AttendanceDbHelper.getInstance();
												locationDbHelper.openDatabase();
												locationDbHelper.deleteDataByUUID(uuid);
												locationDbHelper.closeDatabase();
												for(AttendanceUploadModel m:listData){
													if(m.getClientId().equals(uuid)){
														FileUtils.deleteFiles(m.getMediaNameList());
													}
												}
											}
										}
									}
									// The update broadcast is sent whenever the payload has a
									// content key, even when no rows were deleted.
									Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_MY_TODAY_ATTENDANCE_UPDATE);
									context.sendBroadcast(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
						super.onFailure(statusCode, header, responseBody, throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure. Clearing the flag lets the next worker
						// tick retry any records still in the database.
						submiting = false;
					}
				});
			}else{
				// With nothing left to upload, the worker stops after its current sleep. submiting
				// stays true until init runs again.
				close=true;
			}
		} else {
			close = true;
			submiting = false;
		}
	}
}
