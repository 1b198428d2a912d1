/*
 * Adds a delete action to the image viewer and returns the remaining urls with RESULT_OK whenever
 * finish() runs, including the image tap that closes the viewer.
 */
package com.quadania.tw.activity.common;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.quadania.tw.R;

/**
 * 已选图片的大图浏览，可删除当前图片；返回时以 "urls" 带回剩下的图片
 */
public class BigImageChooseListActivity extends BigImageListActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.big_image_choose_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete) {
			if (!mUrls.isEmpty()) {
				// Removes the url of the current page; the adapter's POSITION_NONE makes the pager
				// rebuild its pages.
				mUrls.remove(mPager.getCurrentItem());
				mPager.getAdapter().notifyDataSetChanged();
				showIndex();
			}
			// Deleting the last image closes the viewer, which then returns an empty list.
			if (mUrls.isEmpty()) {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("urls", mUrls);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
