/*
 * Crops an image inside a clip area, then either returns a locally saved JPEG path or uploads the
 * crop as an avatar. init reads the source path, type and extra bundle from the intent and shows
 * the image decoded within a 400 dp bound. On Done, the contact and new-member types write the
 * clip to the cache picture folder and return its path in the avatar extra. The other types post
 * the clip to an endpoint chosen by type and return the server's reply text. isCropFinish blocks a
 * second upload while one is running, and onDestroy recycles both bitmaps.
 */
package com.quadania.tw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.jarlen.photoedit.crop.ClipImageView;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewPicCropperActivity extends BaseActionBarActivity {

	private boolean isCropFinish = true;

	private Bitmap bitmap = null;
	/**
	 * Values of the type intent extra; a missing extra defaults to 0, MY_AVATER.
	 */
	public static final int MY_AVATER = 0;
	public static final int GROUP_AVATER = 1;
	public static final int COMPANY_AVATER = 2;
	public static final int TERMINAL_CONTACT_AVATER = 3;
	public static final int NEW_MEMBER_AVATER = 4;
	private ClipImageView clipImageLayout;
	private int mType;
	private Bundle mBundle;
	
	private Bitmap originBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropper);

		clipImageLayout = (ClipImageView) findViewById(R.id.clipImageLayout);

		init();

		if (mType == TERMINAL_CONTACT_AVATER || mType == NEW_MEMBER_AVATER) {
			getSupportActionBar().setTitle(R.string.crop_head_image);
		} else {
			getSupportActionBar().setTitle(R.string.upload_head_image);
		}

	}

	public void init() {
		Intent intent = getIntent();
		String imgUrl = intent.getStringExtra("path");
		mType = intent.getIntExtra("type", 0);
		mBundle = intent.getBundleExtra("bundle");

		if (!TextUtils.isEmpty(imgUrl)) {
			// Decoded within 400 dp in each direction; with an empty path nothing is set on the
			// clip view.
			originBitmap = BitmapUtils.decodeShowBigBitmap(imgUrl, PxUtils.dip2px(mContext, 400), PxUtils.dip2px(mContext, 400));
			clipImageLayout.setImageBitmap(originBitmap);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_done:

			if (mType == TERMINAL_CONTACT_AVATER || mType == NEW_MEMBER_AVATER) {
				Intent intent = getIntent();
				StringBuilder sb = new StringBuilder();
				sb.append(FileUtils.getCaChePicturePath()).append(File.separator);
				// The file name comes from the current time in milliseconds, giving
				// contact_<millis>.jpg under the cache picture path.
				sb.append("contact_").append(System.currentTimeMillis()).append(".jpg");
				String pic = sb.toString();
				FileUtils.saveBitmap(clipImageLayout.clip(), pic);
				// The result travels back on the launching intent itself, with the saved file path
				// as avatar.
				intent.putExtra("avatar", pic);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// Ignored while isCropFinish is false, that is, between the request's onStart and
				// onFinish.
				if (isCropFinish) {
					doHttpSubmit();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doHttpSubmit() {
		if (XHttpHelper.checkHttp(mContext)) {

			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);

			// Kept in the field so onDestroy can recycle it.
			bitmap = clipImageLayout.clip();
			params.put("file", PhotoUtils.Bitmap2InputStream(bitmap), "picture.png");
			params.put("userId", mLoginModel.getId());

			String url = null;
			// Types 0, 1 and 2 each pick their endpoint; the contact types never reach here
			// because onOptionsItemSelected handles them locally.
			if (mType == MY_AVATER) {// 用户默认头像

				url = URLList.getFullUrl("/rest/user/upload-avatar.json");
			} else if (GROUP_AVATER == mType) {// 组的头像
				url = URLList.getFullUrl("/rest/group/update-avatar.json");
			} else if(COMPANY_AVATER == mType){
				url = URLList.getFullUrl("/rest/registercompany/update-companylogo.json");
			}

			if(mBundle!=null){
				// The caller's bundle adds extra form fields next to file and userId.
				params.put(mBundle);
			}

			XHttpClient.post(url, params, new XHttpHandler(mContext, true, getResources().getString(R.string.upload_head_ing), false) {

				@Override
				public void onStart() {
					super.onStart();
					isCropFinish = false;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {

					JSONObject json = XHttpHelper.checkError(mContext, responseBody, getResources().getString(R.string.upload_head_error));

					if (json != null) {
						Toast.makeText(mContext, getResources().getString(R.string.upload_head_success), Toast.LENGTH_SHORT).show();
						// Reply text fallback order: message, then msg, then logoUrl. For example,
						// a reply carrying only logoUrl returns that value as avatar.
						String msg = json.optString("message");
						if(TextUtils.isEmpty(msg)){
							msg = json.optString("msg");
						}
						if(TextUtils.isEmpty(msg)){
							msg = json.optString("logoUrl");
						}
						Intent intent = getIntent();
						intent.putExtra("avatar", msg);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Re-enables the Done action once the request finishes.
					isCropFinish = true;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		if (originBitmap != null && !originBitmap.isRecycled()) {
			originBitmap.recycle();
		}
	}
}
