/*
 * Uploads sign-in location records that are still pending, then updates the local database from
 * the result the server returns for each record. Each intent runs on the IntentService worker
 * thread and reads a "type". It schedules a broadcast to SignInBroadcastReceiver two minutes
 * ahead, then submits the pending records of that type. The service therefore re-runs every two
 * minutes until a pass finds nothing to upload and cancels the alarm. Accepted records with photos
 * are copied to an upload folder, stored as associated files and handed to AssociatedFileService,
 * and each handled outcome is broadcast with the record's client id.
 */
package com.quadania.tw.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.URLList;
import com.quadania.tw.broadcastReveiver.SignInBroadcastReceiver;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.signin.LocationModel;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInService extends IntentService {

    /**
     * Set to true when a submission starts, and back to false when the HTTP request finishes or
     * the network check fails.
     */
    private static boolean submiting = false;
    private static Context mContext;

    /**
     * Record type of the intent being handled. It selects which pending rows are queried and is
     * carried into the next alarm so the repeat run uploads the same type; it is 0 when the intent
     * has no "type" extra.
     */
    private int mType;

    public SignInService() {
        super("signInUpload");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LogUtils.d("onCreate 1111111 ");
        // The stop listener stays registered for the whole life of this instance, and onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_SIGNIN_UPLOAD_STOP);
        registerReceiver(stopSelfReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stopSelfReceiver != null) {
            unregisterReceiver(stopSelfReceiver);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d("onHandleIntent 1111111 ");
        mType = intent.getIntExtra("type", 0);
        // The alarm is set before submitting, so a pass that fails still leads to another run two
        // minutes later; doHttpSubmitTask cancels this alarm only when it finds no pending rows.
        setAlarm();
        doHttpSubmitTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The type is read in onHandleIntent, so each handled intent uses its own type.
        LogUtils.d("onStartCommand 1111111 ");
        // The base IntentService queues the intent and delivers it to onHandleIntent on its single
        // worker thread, one intent at a time.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 每两分钟启动
     */
    private void setAlarm() {
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 2 * 60 * 1000 = 120000 ms, so with elapsedRealtime at 500000 the broadcast is due at
        // 620000; the WAKEUP type fires it even while the device sleeps.
        long S = 2 * 60 * 1000;
        long triggerAtTime = SystemClock.elapsedRealtime() + S;
        Intent i = new Intent(this, SignInBroadcastReceiver.class);
        i.putExtra("type", mType);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its "type"
        // extra. set() replaces any alarm already scheduled for that PendingIntent, so only one
        // repeat is pending.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
    }

    private void cancelAlarm() {
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Intent equality ignores extras, so this intent without "type" still matches the
        // PendingIntent built in setAlarm, and cancel removes that alarm.
        Intent i = new Intent(this, SignInBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.cancel(pi);
    }

    public void doHttpSubmitTask() {
        submiting = true;
        // Without network no rows are touched, and the alarm already set by onHandleIntent brings
        // another attempt later.
        if (XHttpHelper.checkHttp(mContext, false)) {
            LocationDbHelper mLocationDbHelper = LocationDbHelper.getInstance();
            mLocationDbHelper.openDatabase();
            final List<LocationModel> models = mLocationDbHelper.queryListNotUpload(mType, "");
            mLocationDbHelper.closeDatabase();
            // An empty or null result means nothing is left for this type, so the repeating alarm
            // is cancelled and the service stops.
            if (models == null || models.size() == 0) {
                cancelAlarm();
                stopSelf();
                return;
            }
            JSONArray array = new JSONArray();
            for (LocationModel model : models) {
                try {
                    // Each record is wrapped as {"type":"WORK_LOG","content":<record json>}. A
                    // record whose object fails to build is left out of this request but stays in
                    // the table.
                    JSONObject object = new JSONObject();
                    object.put("type", "WORK_LOG");
                    object.put("content", model.getJson());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/upload/business-json.json");
            // The whole batch is sent as one form field named "json", along with the token
            // parameters, with a 60-second timeout.
            params.put("json", array.toString());

            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, false, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    super.onSuccess(statusCode, headers, res);

                    LogUtils.d("success:" + res);
                    // checkError yields the parsed response object or null. Its "content" array
                    // holds entries with a client "id" and a "state", and entries missing either,
                    // or with either empty, are skipped.
                    JSONObject content = XHttpHelper.checkError(mContext, res, false);
                    if (content != null && content.has("content")) {
                        JSONArray arrayData = content.optJSONArray("content");
                        if (arrayData != null) {
                            try {
                                if (arrayData.length() > 0) {
                                    for (int i = 0; i < arrayData.length(); i++) {
                                        JSONObject object = arrayData.getJSONObject(i);
                                        String clientId = object.optString("id");
                                        if (!object.has("state") || !object.has("id")) {
                                            continue;
                                        }

                                        String state = object.optString("state");
                                        if (TextUtils.isEmpty(state) || TextUtils.isEmpty(clientId)) {
                                            continue;
                                        }

                                        if (state.equals("SUCCESS")) {
                                            // For SUCCESS, the record whose detail client id
                                            // equals this id adds its media names, each followed
                                            // by FILE_UUID_TAG and a fresh random UUID and joined
                                            // by commas. Two photos p1 and p2 give
                                            // "p1<tag><uuid1>,p2<tag><uuid2>"; if no record
                                            // matches, json and date stay empty.
                                            String json = "";
                                            String date = "";
                                            for (LocationModel model : models) {
                                                if (!TextUtils.isEmpty(model.getDetailClientId()) && model.getDetailClientId().equals(clientId)) {
                                                    List<String> list = model.getMediaNameList();
                                                    date = model.getCreateTime() + "";
                                                    if (list != null && list.size() > 0) {
                                                        for (String i2 : list) {
                                                            json = json + (TextUtils.isEmpty(json) ? (i2 + FindConstant.FILE_UUID_TAG + UUID.randomUUID()) : ("," + i2 + FindConstant.FILE_UUID_TAG + UUID.randomUUID()));
                                                        }
                                                    }
                                                }
                                            }

                                            AssociatedFileModel assFileModel = new AssociatedFileModel();
                                            assFileModel.setUuid(clientId);
                                            assFileModel.setJsonData(json);
                                            assFileModel.setBusinessDate(date);
                                            assFileModel.setBusinessName("签到");
                                            assFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_SIGN_IN);
                                            assFileModel.setClientId(clientId);
                                            // With media, the photos are copied, the
                                            // associated-file row is stored under this id, the
                                            // location row is deleted and AssociatedFileService is
                                            // started for the id; result 2 is broadcast.
                                            if (!TextUtils.isEmpty(assFileModel.getJsonData())) {
                                                copyFile(clientId, json);
                                                AssociatedFileDBHelper dbHelper = AssociatedFileDBHelper.getInstance();
                                                dbHelper.openDatabase();
                                                dbHelper.toUpdate(assFileModel);
                                                dbHelper.closeDatabase();

                                                LocationDbHelper mLocationDbHelper = LocationDbHelper.getInstance();
                                                mLocationDbHelper.openDatabase();
                                                mLocationDbHelper.deleteDataByUUID(clientId);
                                                mLocationDbHelper.closeDatabase();

                                                Intent intent = new Intent(mContext, AssociatedFileService.class);
                                                intent.putExtra("type", 1001);
                                                intent.putExtra("uuid", clientId);
                                                mContext.startService(intent);
                                                sendMainUploadResult(clientId, 2);
                                            } else {
                                                // Without media, the location row is simply deleted,
                                                // an offline sign-in broadcast is sent, and result 1
                                                // is broadcast.
                                                LocationDbHelper mLocationDbHelper = LocationDbHelper.getInstance();
                                                mLocationDbHelper.openDatabase();
                                                mLocationDbHelper.deleteDataByUUID(clientId);
                                                mLocationDbHelper.closeDatabase();

                                                Intent commonIntent = new Intent(MyBroadcastIntent.BROADCAST_OFFLINE_SIGN_IN);
                                                commonIntent.putExtra("type", 256);
                                                mContext.sendBroadcast(commonIntent);
                                                sendMainUploadResult(clientId, 1);
                                            }

                                        } else if (state.equals("ERROR") || state.equals("FAILURE")) {
                                            // ERROR or FAILURE keeps the row, marks its upload
                                            // state "U" and broadcasts result 0; any other state
                                            // leaves the row unchanged.
                                            LocationDbHelper mLocationDbHelper = LocationDbHelper.getInstance();
                                            mLocationDbHelper.openDatabase();
                                            mLocationDbHelper.updateUploadByUUID(clientId, "U");
                                            mLocationDbHelper.closeDatabase();
                                            sendMainUploadResult(clientId, 0);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                    super.onFailure(statusCode, headers, res, e);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    submiting = false;
                }
            });
        } else {
            submiting = false;
        }
    }

    /**
     * Broadcasts one record's outcome: 2 when it succeeded with media, 1 when it succeeded without
     * media, 0 when the server reported ERROR or FAILURE.
     */
    private void sendMainUploadResult(String clientId, int result) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT);
        intent.putExtra("result", result);
        intent.putExtra("clientId", clientId);
        sendBroadcast(intent);
    }

    private void copyFile(String uuid, String json) {
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(json)) {
            String[] arrays = json.split("\\,");
            long time = System.currentTimeMillis();
            int n = 0;
            for (String i : arrays) {
                String[] mine = i.split(FindConstant.FILE_UUID_TAG);
                if (mine != null && !TextUtils.isEmpty(mine[0])) {
                    // The start time plus a per-copy index tells copies in this loop apart.
                    FileUtils.copy(mine[0].replace("file://", ""), FileUtils.getPictureSavePathBreakUpload(uuid, "") + File.separator + "take_" + (time + n++) + ".jpg");
                }
            }
        }
    }


    /**
     * Calls stopSelf when BROADCAST_INTENT_SIGNIN_UPLOAD_STOP arrives, so another component can
     * end the service.
     */
    private BroadcastReceiver stopSelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyBroadcastIntent.BROADCAST_INTENT_SIGNIN_UPLOAD_STOP.equals(intent.getAction()))
                stopSelf();
        }
    };

    /**
     * Starts the service without a "type" extra, so that run uploads records of type 0.
     */
    public static void startSignInService(Context mContext) {
        Intent intent = new Intent(mContext, SignInService.class);
        mContext.startService(intent);
    }
}
