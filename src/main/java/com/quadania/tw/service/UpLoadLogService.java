/*
 * Runs as a started service that, every ten minutes on a Timer thread, merges pending log entries
 * into mLog_Operate.txt and uploads that file as a multipart part to the log endpoint. The upload
 * happens only when the file has content and an app token exists. Work decides whether there is
 * anything to send and starts UpLoadLog, which builds the request in doInBackground and posts it
 * from onPostExecute. A response with a payload deletes the uploaded file; any other outcome
 * leaves it for the next tick. UploadRequestFailLogTask follows the same build-then-post pattern
 * for a named error file, which uploadErrorLog deletes after a payload-bearing response.
 */
package com.quadania.tw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.URLList;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.UpLoadLogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpLoadLogService extends Service {
    /**
     * Sent as both the key and the value of one request parameter.
     */
    private final String ANDROID_OS = "os";
    /**
     * Written by Work.run from the operate log's content and read by UpLoadLog.doInBackground to
     * decide whether to attach the file; starts true.
     */
    private boolean isLogEmpty = true;
    private Context mContext;
    private Timer timer;

    private final String START_FILE = "##startFile";
    private final String END_FILE = "##endFile";
    /**
     * Prefix of the uploaded log's file name, built as mLog_<userId>_<millis>.txt.
     */
    private final String LOG_NAME = "mLog";
    private final String CRASH_NAME = "mCrash";

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service only works while started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        timer = new Timer();
        // First run is 600000 ms (ten minutes) after creation, then every ten minutes. The Timer
        // thread is cancelled when the service is destroyed.
        timer.schedule(new Work(), 600000, 600000);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    // 上传错误文件回来成功之后删除文件
    private void uploadErrorLog(XHttpParams params, final String fileName) {
        // When checkHttp fails no request is made and the error file stays on disk.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/log/upload-error.json");
            XHttpClient.post(url, params, new XHttpHandler(mContext, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    // The file is removed only when getPayload yields a non-null object; any other
                    // response keeps it.
                    JSONObject json = XHttpHelper.getPayload(response);
                    if (json != null) {
                        try {
                            File file = new File(UpLoadLogUtils.getAllPath(fileName));
                            if (file.exists())
                                file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Falls back to an empty string when there is no login model, so both the userId param and the
     * upload file name always get a string.
     */
    private String getId() {
        LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
        String userId = mLoginModel == null ? "" : StringUtils.checkNull(mLoginModel.getId());
        return userId;
    }

    class Work extends TimerTask {

        @Override
        public void run() {
            try {
                // mLog_Write.txt collects entries and mLog_Operate.txt is the upload target: if
                // the target exists, the write file's content goes through writeLog into it and
                // the write file is deleted, otherwise copyNewFile creates it from the write file.
                File file = new File(UpLoadLogUtils.getAllPath("mLog_Operate.txt"));

                if (file.exists()) {
                    String source = UpLoadLogUtils.readFileSdcardFile("mLog_Write.txt");
                    UpLoadLogUtils.writeLog(source, "mLog_Operate.txt");
                    File file2 = new File(UpLoadLogUtils.getAllPath("mLog_Write.txt"));
                    if (file2.exists()) {
                        file2.delete();
                    }
                } else {
                    UpLoadLogUtils.copyNewFile("mLog_Write.txt", "mLog_Operate.txt");
                }
                // File.exists queries the disk each time, so this sees a file just created by
                // copyNewFile in the else branch above.
                if (file.exists()) {
                    String tempLog = UpLoadLogUtils.readFileSdcardFile("mLog_Operate.txt");
                    if (StringUtils.isEmpty(tempLog)) {
                        isLogEmpty = true;
                    } else {
                        isLogEmpty = false;
                    }
                    // Only a non-empty operate log starts an upload task; an empty or missing one
                    // sends nothing this tick.
                    if (!isLogEmpty) {
                        UpLoadLog upLoadLog = new UpLoadLog();
                        upLoadLog.executeNew();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Prefers the stored device id and falls back to PhoneUtils when it is empty; a null
         * result becomes "".
         */
        private String getDeviceId() {
            String guId = SharedHelper.getDeviceId(mContext);
            if (TextUtils.isEmpty(guId)) {
                guId = PhoneUtils.getDeviceId(mContext);
            }
            return guId == null ? "" : guId;
        }

        /**
         * Deleting only after a payload response means a failed upload keeps mLog_Operate.txt, so
         * the next tick merges newer entries into it and sends the larger file again.
         */
        private void upLoadUserLog(XHttpParams params) {
            if (XHttpHelper.checkHttp(mContext)) {
                String url = URLList.getFullUrl("/rest/log/upload.json");
                XHttpClient.post(url, params, new XHttpHandler(mContext, false) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        JSONObject json = XHttpHelper.getPayload(response);
                        if (json != null) {
                            try {
                                File file = new File(UpLoadLogUtils.getAllPath("mLog_Operate.txt"));
                                if (file.exists())
                                    file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        /**
         * The params field carries the request built in doInBackground over to onPostExecute.
         */
        private class UpLoadLog extends AsyncTask<Void, Void, Boolean> {
            private XHttpParams params;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Without an app token the task returns false and onPostExecute posts nothing.
                if (TextUtils.isEmpty(SharedHelper.getAppToekn(mContext))) {
                    return false;
                }
                this.params = new XHttpParamsWithToken(mContext);
                this.params.put("equipmentNumber", getDeviceId());
                this.params.put("source", "ANDROID");
                this.params.put("userId", getId());
                this.params.put(ANDROID_OS, ANDROID_OS);
                this.params.put("networkType", PhoneUtils.getNetInfo(mContext));
                try {
                    if (!isLogEmpty) {
                        String path = Uri.parse(UpLoadLogUtils.getAllPath("mLog_Operate.txt")).getPath();
                        // For example, userId "42" with a clock value of 1000 gives
                        // mLog_42_1000.txt; an empty id gives mLog__1000.txt.
                        String fileName = LOG_NAME + "_" + getId() + "_" + String.valueOf(System.currentTimeMillis()) + ".txt";
                        InputStream fileIn = new FileInputStream(path);
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        try {
                            // Copies in 4096-byte chunks until read returns -1; the finally block
                            // closes the file even when a read throws.
                            byte[] chunk = new byte[4096];
                            int read;
                            while ((read = fileIn.read(chunk)) != -1) {
                                buffer.write(chunk, 0, read);
                            }
                        } finally {
                            fileIn.close();
                        }
                        InputStream in = new ByteArrayInputStream(buffer.toByteArray());
                        String nameStr = "file1";
                        // The file is read into memory and closed here, and the in-memory copy is
                        // handed to the params. If opening fails, the exception is swallowed and
                        // the request still goes out without the file part.
                        this.params.put(nameStr, in, fileName);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    upLoadUserLog(params);
                }
            }
        }
    }

    /**
     * Takes the error file's name as its first argument and keeps it so onPostExecute can pass it
     * to uploadErrorLog for deletion.
     */
    private class UploadRequestFailLogTask extends AsyncTask<String, Void, Boolean> {
        private XHttpParams params;
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... errors) {
            try {
                fileName = errors[0];
                String path = Uri.parse(UpLoadLogUtils.getAllPath(fileName)).getPath();
                File file = new File(path);
                // Missing files and files under 10 bytes are skipped, e.g. a 9-byte file returns
                // false and nothing is sent.
                if (!file.exists() || file.length() < 10) {
                    return false;
                }
                if (TextUtils.isEmpty(SharedHelper.getAppToekn(mContext))) {
                    return false;
                }
                params = new XHttpParamsWithToken(mContext);
                params.put(ANDROID_OS, ANDROID_OS);
                params.put("networkType", PhoneUtils.getNetInfo(mContext));
                // Unlike UpLoadLog, the file stream itself is handed to the params rather than a
                // buffered copy.
                InputStream in = new FileInputStream(path);
                String nameKey = "errorFile";
                params.put(nameKey, in, fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                uploadErrorLog(params, fileName);
            }
        }
    }
}
