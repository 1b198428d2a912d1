package com.quadania.tw.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.FileUtils;

import java.io.File;

/**
 * 拍小视频：交给系统相机录制（最长 10 秒），返回视频 "path" 与首帧缩略图 "thumbPath"
 */
public class VideoCaptureActivity extends BaseActionBarActivity {
	private static final int REQ_VIDEO = 1001;
	private static final int MAX_SECONDS = 10;

	private String mVideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mVideoPath = savedInstanceState.getString("path");
			return;
		}
		File dir = new File(FileUtils.getOtherPath());
		dir.mkdirs();
		mVideoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mVideoPath)));
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		try {
			startActivityForResult(intent, REQ_VIDEO);
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", mVideoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_VIDEO && resultCode == RESULT_OK && new File(mVideoPath).length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("path", mVideoPath);
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (thumb != null) {
				String thumbPath = mVideoPath.replace(".mp4", "_thumb.jpg");
				if (FileUtils.saveBitmap(thumb, thumbPath)) {
					intent.putExtra("thumbPath", thumbPath);
				}
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
