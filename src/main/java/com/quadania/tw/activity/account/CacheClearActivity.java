/*
 * Shows how much space the app cache directory takes and, when the button is tapped, empties it
 * together with the image loader's memory and disk caches. The size is recomputed after clearing,
 * and the button is enabled only while the directory holds any bytes.
 */
package com.quadania.tw.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.FileUtils;

import java.io.File;

/**
 * 清除缓存：显示缓存目录占用的大小，确认后清空缓存目录和图片缓存
 */
public class CacheClearActivity extends BaseActionBarActivity implements View.OnClickListener {

	private TextView mCacheSize;
	private Button mBtnClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_clear);
		getSupportActionBar().setTitle(R.string.cache_clear_title);
		mCacheSize = (TextView) findViewById(R.id.cache_size);
		mBtnClear = (Button) findViewById(R.id.btn_clear);
		mBtnClear.setOnClickListener(this);
		showCacheSize();
	}

	private void showCacheSize() {
		long size = sizeOf(new File(FileUtils.getMustAppCaChePath()));
		// Bytes are shown as megabytes, so 3,145,728 bytes gives 3.0.
		mCacheSize.setText(getString(R.string.cache_size, size / 1024f / 1024f));
		mBtnClear.setEnabled(size > 0);
	}

	/**
	 * Sums file lengths recursively; a null or missing path counts as 0, and so does a directory
	 * whose listing comes back null.
	 */
	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	@Override
	public void onClick(View v) {
		FileUtils.deleteDir(new File(FileUtils.getMustAppCaChePath()), false);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		Toast.makeText(mContext, R.string.cache_clear_done, Toast.LENGTH_SHORT).show();
		// Recomputing refreshes the label and disables the button once the directory is empty.
		showCacheSize();
	}
}
