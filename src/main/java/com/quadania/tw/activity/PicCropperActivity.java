/*
 * Lets the user rotate and crop an image at a fixed square ratio, preview the crop, then upload it
 * as an avatar. init loads the intent's path into the crop view. Each Crop press replaces
 * croppedBitmap, recycling the previous one, and records it through putSoftBitmap under a numbered
 * key. Done requires a crop. It scales the crop to 720 by 720, recycles both bitmaps after they
 * have fed the upload, and posts to the endpoint chosen by type. The server's message text comes
 * back in the avatar extra.
 */
package com.quadania.tw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class PicCropperActivity extends BaseActionBarActivity {
	private CropImageView cropImageView;
	private ImageView croppedImageView;
	/**
	 * Each rotate press turns the image by this many degrees.
	 */
	private static final int ROTATE_NINETY_DEGREES = 90;
	/**
	 * Used for both width and height, so the crop frame is square.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	/**
	 * Suffix of the putSoftBitmap key for each crop: _middle_0, then _middle_1, and so on.
	 */
	private int cropCount = 0;

	private boolean isCropFinish = true;

	public static final int MY_AVATER = 0;
	public static final int GROUP_AVATER = 1;
	public static final int COMPANY_AVATER = 2;
	private int mType;
	private Bundle mBundle;
	private Bitmap originBitmap;
	private Bitmap croppedBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_cropper);
		getSupportActionBar().setTitle(R.string.upload_head_image);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		croppedImageView = (ImageView) findViewById(R.id.croppedImageView);

		Button rotateButton = (Button) findViewById(R.id.Button_rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// originBitmap is null when no path was given, so the log line checks for it
				// first.
				LogUtils.i("PicCropperActivity onCreate onClick rotateImage originBitmap:" + (originBitmap != null ? originBitmap.isRecycled() : "null"));
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		Button cropButton = (Button) findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCropFinish) {
					isCropFinish = false;
					Bitmap bm = cropImageView.getCroppedImage();

					// The previous crop is recycled before the new one replaces it in the field
					// and the preview.
					if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
						croppedBitmap.recycle();
					}

					putSoftBitmap("_middle_" + cropCount, bm);

					croppedBitmap = bm;

					LogUtils.i("PicCropperActivity onCreate onClick croppedBitmap.isRecycled:" + croppedBitmap.isRecycled());
					LogUtils.i("PicCropperActivity onCreate onClick bm:" + bm);

					croppedImageView.setImageBitmap(croppedBitmap);

					cropCount++;

					isCropFinish = true;

				}
			}
		});

		// Fixes the crop frame to the square ratio set on the next line.
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setGuidelines(1);
		init();
	}

	public void init() {
		Intent intent = getIntent();
		String imgUrl = intent.getStringExtra("path");
		mType = intent.getIntExtra("type", 0);
		mBundle = intent.getBundleExtra("bundle");

		if (!TextUtils.isEmpty(imgUrl)) {
			originBitmap = BitmapUtils.decodeShowBigBitmap(imgUrl,
					PxUtils.dip2px(mContext, 400),
					PxUtils.dip2px(mContext, 400));
			putSoftBitmap("_before", originBitmap);

		} else {
			// With no path, originBitmap stays null and the crop view is given null.
			LogUtils.e("errorerror");
		}
		cropImageView.setImageBitmap(originBitmap);

		LogUtils.i("PicCropperActivity onCreate init originBitmap:"
				+ originBitmap);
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
			// Done before any Crop press only shows a hint.
			if (croppedBitmap == null) {
				Toast.makeText(mContext,
						getResources().getString(R.string.crop_head_image_first), Toast.LENGTH_SHORT).show();
			} else {
				if (isCropFinish) {
					// After a submit the field still holds the crop, now recycled, so another Done
					// does nothing until Crop is pressed again.
					if(croppedBitmap!=null && !croppedBitmap.isRecycled()){
						doHttpSubmit();
					}
				}
			}
			// Returns false whether or not an upload started.
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	private void doHttpSubmit() {
		if (XHttpHelper.checkHttp(mContext)) {

			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);

			// Scaled before the crop is recycled below, since scaling reads from it.
			Bitmap newBitmap = Bitmap.createScaledBitmap(croppedBitmap, 720,
					720, true);
			if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
				// The preview is cleared before recycling so it does not keep showing the recycled
				// bitmap.
				croppedImageView.setImageBitmap(null);
				croppedBitmap.recycle();
			}
			params.put("file", PhotoUtils.Bitmap2InputStream(newBitmap),
					"picture.png");
			params.put("userId", mLoginModel.getId());

			putSoftBitmap("_after", newBitmap);

			// Recycled right after the stream and putSoftBitmap calls above have used it.
			if (newBitmap != null && !newBitmap.isRecycled()) {
				newBitmap.recycle();
			}

			String url = null;
			if (mType == MY_AVATER) {// 用户默认头像

				url = URLList.getFullUrl("/rest/user/upload-avatar.json");
			} else if (GROUP_AVATER == mType) {// 组的头像
				url = URLList.getFullUrl("/rest/group/update-avatar.json");
			} else if(COMPANY_AVATER == mType){
				url = URLList.getFullUrl("/rest/registercompany/update-companylogo.json");
			}

			if (mBundle != null) {
				params.put(mBundle);
			}

			XHttpClient.post(url, params,
					new XHttpHandler(mContext, true, getResources().getString(R.string.upload_head_ing), false) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {

							JSONObject json = XHttpHelper.checkError(mContext, responseBody, getResources().getString(R.string.upload_head_error));

							if (json != null) {
								Toast.makeText(mContext, getResources().getString(R.string.upload_head_success), Toast.LENGTH_SHORT).show();
								// Only message, then msg, is read here; there is no logoUrl
								// fallback.
								String msg = json.optString("message");
								if(TextUtils.isEmpty(msg)){
									msg = json.optString("msg");
								}
								Intent intent = getIntent();
								intent.putExtra("avatar", msg);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					});
		}
	}
}
