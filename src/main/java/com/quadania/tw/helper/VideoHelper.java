package com.quadania.tw.helper;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.camera.AudioFileUtil;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpFileHandler;
import com.quadania.tw.model.message.MessageFileDownLoadProgressEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;

public class VideoHelper {
	/**
	 * 下载Media
	 */
	public static void postDownLoadVideo(Context context, final String fileUrl, final String tag, final OnVideoDownLoadListener l) {
		String rootPath = AudioFileUtil.getVideoCachePath();
		MediaManager msgManager = MediaManager.getInstance();
		if (msgManager.isMediaFileExist(rootPath, fileUrl, ".mp4")) {
			if (l != null) {
				l.onFinish(tag, fileUrl);
			}
			return;
		}
		String fileName = msgManager.getFileName(rootPath, fileUrl, ".mp4");
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		XHttpClient.getFile(context, fileUrl, fileName, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpFileHandler(context) {
			@Override
			public void onStart() {
				super.onStart();
				EventBus.getDefault().post(new MessageFileDownLoadProgressEvent(tag, 0, null));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				super.onSuccess(statusCode, headers, response);
				if (l != null) {
					l.onFinish(tag, response.getAbsolutePath());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				EventBus.getDefault().post(new MessageFileDownLoadProgressEvent(tag, 100, null));
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				int temp = (int) (bytesWritten * 100L / totalSize);
				EventBus.getDefault().post(new MessageFileDownLoadProgressEvent(tag, temp, null));
			}
		});
	}
	
	/**
	 * 检测视频是否下载
	 */
	public static boolean checkVideoValid(String fileUrl) {
		MediaManager msgManager = MediaManager.getInstance();
		return msgManager.isMediaFileExist(AudioFileUtil.getVideoCachePath(), fileUrl, ".mp4");
	}
	
	/**
	 * 获取本地下载的视频地址
	 */
	public static String getLocalVideoFile(String fileUrl) {
		MediaManager msgManager = MediaManager.getInstance();
		return msgManager.getFileName(AudioFileUtil.getVideoCachePath(), fileUrl, ".mp4");
	}

	public interface OnVideoDownLoadListener {
		void onFinish(String messageId, String filePath);
	}
}
