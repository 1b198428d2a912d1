/*
 * Downloads an APK through the system DownloadManager and starts the package installer when the
 * download finishes. The download ID is kept in the default shared preferences under
 * "download_id". As a result, at most one download is tracked, and a later doDown checks that
 * download instead of starting another. init must run before doDown to set the URL and file name.
 * onRegister and onUnRegister wrap the receiver that re-checks the status when a download
 * completes.
 */
package com.quadania.tw.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.utils.LogUtils;

import java.io.File;

public class DownloadHelper {
    private static final String APP_DOWNLOAD_ID = "download_id";
    private static final String DOWNLOAD_DIR_TYPE = Environment.DIRECTORY_DOWNLOADS;
    Context mContext;
    DownloadManager mManager;
    SharedPreferences mPrefs;

    String mUrl;
    String mDownloadFileName;

    /**
     * Any download-complete broadcast triggers a check of the stored ID; the ID carried in the
     * intent is only logged.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("down", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
            queryDownloadStatus();
        }
    };

    public DownloadHelper(Context context) {
        mContext = context;
        mManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void init(String downLoadUrl, String versionName) {
        // For example, versionName "2.1" gives "<package name>.v2.1.apk" in the public Downloads
        // folder.
        mDownloadFileName = mContext.getPackageName() + ".v" + versionName + ".apk";
        mUrl = downLoadUrl;
    }

    public void doDown() {

        // With no stored ID, a new download is enqueued and its ID saved. Otherwise the existing
        // download is checked, which may install it, retry it or clear it.
        if (!mPrefs.contains(APP_DOWNLOAD_ID)) {

            Uri res = Uri.parse(mUrl);
            DownloadManager.Request request = new DownloadManager.Request(res);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's extension; a URL without a known extension sets
            // null.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(mUrl));
            request.setMimeType(mimeString);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//通知栏在下载过程中和完成后都显示
            request.setVisibleInDownloadsUi(true);//下载管理器显示下载
            request.allowScanningByMediaScanner();
            //相对该目录的路径
            request.setDestinationInExternalPublicDir(DOWNLOAD_DIR_TYPE, mDownloadFileName);
            request.setTitle(mContext.getString(R.string.app_name));
            long id = mManager.enqueue(request);
            mPrefs.edit().putLong(APP_DOWNLOAD_ID, id).commit();

        } else {
            queryDownloadStatus();
        }
        // Both branches end by sending the logout broadcast.
        mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_LOGOUT));

    }

    public void onRegister() {
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    public void onUnRegister() {
        mContext.unregisterReceiver(receiver);
    }


    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // With no stored ID the query uses 0.
        long downloadId = mPrefs.getLong(APP_DOWNLOAD_ID, 0);
        query.setFilterById(downloadId);
        Cursor c = mManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {

                        // Paused, pending and running fall through to one break. They only log,
                        // and the next completion broadcast checks the download again.
                        case DownloadManager.STATUS_PAUSED:
                            LogUtils.d("down", "STATUS_PAUSED");
                        case DownloadManager.STATUS_PENDING:
                            LogUtils.d("down", "STATUS_PENDING");
                        case DownloadManager.STATUS_RUNNING:
                            LogUtils.d("down", "STATUS_RUNNING");

                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:

                            LogUtils.d("down", "下载完成");
                            // The file's URI: from Android 7 reading COLUMN_LOCAL_FILENAME throws.
                            int fileNameIdx =
                                    c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                            String fileName = Uri.parse(c.getString(fileNameIdx)).getPath();
                            File file = new File(fileName);

                            // If a finished download's file is gone, the download is removed from
                            // DownloadManager and its ID cleared. The recursive doDown then sees
                            // no ID and enqueues a fresh download instead of coming back here.
                            if (file.exists()) {
                                // The ID is cleared before installing, so a later doDown starts a
                                // new download.
                                mPrefs.edit().remove(APP_DOWNLOAD_ID).commit();
                                doInstall(file);
                            } else {
                                mManager.remove(downloadId);
                                mPrefs.edit().remove(APP_DOWNLOAD_ID).commit();
                                doDown();
                            }

                            break;
                        case DownloadManager.STATUS_FAILED:

                            LogUtils.d("down", "STATUS_FAILED");
                            // A failed download is removed and forgotten without a retry; the next
                            // doDown starts over.
                            mManager.remove(mPrefs.getLong(APP_DOWNLOAD_ID, 0));
                            // Clears only the stored download ID.
                            mPrefs.edit().remove(APP_DOWNLOAD_ID).commit();
                            break;
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    public void doInstall(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a non-activity context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A plain file URI before Android 7; from Android 7 a file URI may not leave the app, so the
        // installer reads the apk through the app's FileProvider.
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the read grant
            // lets the installer open the content URI.
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

}
