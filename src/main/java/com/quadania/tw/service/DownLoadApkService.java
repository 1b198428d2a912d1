/*
 * Downloads one of two known apk files into the public Downloads directory through the system
 * DownloadManager, then installs it. Each start intent names a url and a fileName, and the file
 * name picks the preference key under which the download id is stored across starts. A file that
 * is already present, with no unfinished recorded download, is installed at once; otherwise any
 * old download is removed and a new one is enqueued. A receiver that lives as long as the service
 * installs the apk when a recorded download completes. It then stops the service unless the other
 * apk is still downloading.
 */
package com.quadania.tw.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ToastUtils;

import java.io.File;

public class DownLoadApkService extends Service {

	private Context mContext;
	private String downloadApkUrl;
	private DownloadManager mManager;
	private SharedPreferences mPrefs;
	private String downloadFileName;
	private String wpsApkName = "wps_office.apk";
	private String qqApkName = "qq_browser.apk";
	private final String WPS_APK_DOWNLOAD_ID = "wps_apk_downloadId";
	private final String QQ_APK_DOWNLOAD_ID = "qq_apk_downloadId";
	/**
	 * Chosen on each start from the file name; any other name leaves the key from the previous
	 * start in place.
	 */
	private static String APK_DOWNLOAD_ID;
	private static final String DOWNLOAD_DIR_TYPE = Environment.DIRECTORY_DOWNLOADS;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		onRegister();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mManager = null;
		mPrefs = null;
		onUnRegister();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			downloadApkUrl = intent.getStringExtra("url");
			downloadFileName = intent.getStringExtra("fileName");
			if (wpsApkName.equals(downloadFileName)) {
				APK_DOWNLOAD_ID = WPS_APK_DOWNLOAD_ID;
			} else if (qqApkName.equals(downloadFileName)) {
				APK_DOWNLOAD_ID = QQ_APK_DOWNLOAD_ID;
			}

			String filePath = getDownloadFileName();
			File file = new File(filePath);
			long downloadId = mPrefs.getLong(APK_DOWNLOAD_ID, 0);
			// For example, a present file with id 0 installs directly. A present file whose stored
			// id has status RUNNING, or has no row and so status 0, triggers a fresh download.
			if (!file.exists() || (downloadId != 0 && getStatus(downloadId) != DownloadManager.STATUS_SUCCESSFUL)) {
				doDown();
				// Announces which of the two apks began downloading.
				if (wpsApkName.equals(downloadFileName)) {
					mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DOWNLOAD_WPS));
				} else if (qqApkName.equals(downloadFileName)) {
					mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DOWNLOAD_QQ));
				}
			}else{
				doInstall(file);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Removes the previously recorded download first, so each apk key tracks only one download id.
	 */
	public void doDown() {
		long downloadId = mPrefs.getLong(APK_DOWNLOAD_ID, 0);
		if (downloadId != 0) {
			reset(downloadId);
		}
		Uri res = Uri.parse(downloadApkUrl);
		DownloadManager.Request request = new DownloadManager.Request(res);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadApkUrl));
		request.setMimeType(mimeString);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		request.allowScanningByMediaScanner();
		request.setDestinationInExternalPublicDir(DOWNLOAD_DIR_TYPE, downloadFileName);

		String title = mContext.getString(R.string.app_name);
		request.setTitle(title);
		// The later title replaces the app name, so the notification shows the file name.
		request.setTitle(downloadFileName);

		try {
			long id = mManager.enqueue(request);
			// The stored id is what the completion receiver and later starts match against. If
			// enqueue throws IllegalArgumentException, a hint toast is shown and no id is stored.
			mPrefs.edit().putLong(APK_DOWNLOAD_ID, id).commit();
		} catch (IllegalArgumentException e) {
			ToastUtils.show(mContext, R.string.download_disabled_hint, Toast.LENGTH_SHORT);
		}
	}

	private void reset(long downLoadId) {
		if (mManager != null) {
			mManager.remove(downLoadId);
		}
		mPrefs.edit().remove(APK_DOWNLOAD_ID).commit();
	}

	/**
	 * Creates the Downloads directory if needed and returns the absolute path of downloadFileName
	 * inside it, which is where the request's destination also points.
	 */
	private String getDownloadFileName() {
		File f = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR_TYPE);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath() + File.separator + downloadFileName;
	}

	/**
	 * Returns the DownloadManager status for the id, or 0 when the cursor is null or has no row; 0
	 * matches no STATUS constant. The cursor is closed in every case.
	 */
	private int getStatus(long id) {
		Cursor c = mManager.query(new DownloadManager.Query().setFilterById(id));
		try {
			return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void doInstall(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A service context is not an activity, so starting an activity from it needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android 7 a file URI may not leave the app; the installer reads the apk through the
		// app's FileProvider.
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority must match the FileProvider declared for the app. The read grant lets
			// the installer open the content URI.
			uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing id, or one not stored for either apk, maps to null and the broadcast is
			// ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			String name = id == mPrefs.getLong(WPS_APK_DOWNLOAD_ID, 0) ? wpsApkName
					: id == mPrefs.getLong(QQ_APK_DOWNLOAD_ID, 0) ? qqApkName : null;
			if (name == null) {
				return;
			}
			String file = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR_TYPE).getAbsolutePath() + File.separator + name;
			if (FileUtils.isFileExit(file)) {
				doInstall(new File(file));
				// Status of the other apk's recorded download; an unrecorded id gives 0, so the
				// service stops unless the other download is pending, running or paused.
				int other = getStatus(mPrefs.getLong(name.equals(wpsApkName) ? QQ_APK_DOWNLOAD_ID : WPS_APK_DOWNLOAD_ID, 0));
				if (other != DownloadManager.STATUS_PENDING && other != DownloadManager.STATUS_RUNNING
						&& other != DownloadManager.STATUS_PAUSED) {
					stopSelf();
				}
			}
		}
	};

	/**
	 * Paired with onUnRegister through onCreate and onDestroy, so the receiver is registered
	 * exactly while the service exists.
	 */
	public void onRegister() {
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void onUnRegister() {
		mContext.unregisterReceiver(receiver);
	}
}
