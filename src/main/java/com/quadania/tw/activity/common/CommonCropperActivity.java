package com.quadania.tw.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.PxUtils;

import java.io.File;

/**
 * 通用裁剪："path" 为原图，"rate" 为裁剪框的高宽比（不传则自由裁剪）；
 * 裁剪结果存为新文件，以 "resultUri" 返回其 file:// 地址
 */
public class CommonCropperActivity extends BaseActionBarActivity {
	/**
	 * Width term of the aspect ratio; the height is this value times the rate, so rate 0.75 gives
	 * 1000:750.
	 */
	private static final int RATIO_BASE = 1000;

	private CropImageView mCropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_cropper);
		setTitle(R.string.edit_crop);
		mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
		mCropImageView.setGuidelines(1);
		// Zero, a negative value or a missing extra all mean free cropping.
		float rate = getIntent().getFloatExtra("rate", 0f);
		if (rate > 0) {
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(RATIO_BASE, Math.round(RATIO_BASE * rate));
		} else {
			mCropImageView.setFixedAspectRatio(false);
		}
		String path = getIntent().getStringExtra("path");
		Bitmap bitmap = TextUtils.isEmpty(path) ? null
				: BitmapUtils.decodeShowBigBitmap(path, PxUtils.dip2px(mContext, 400), PxUtils.dip2px(mContext, 400));
		if (bitmap == null) {
			Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCropImageView.setImageBitmap(bitmap);
		findViewById(R.id.Button_rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCropImageView.rotateImage(90);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			Bitmap cropped = mCropImageView.getCroppedImage();
			// A millisecond timestamp gives each crop its own file name.
			String path = FileUtils.getCaChePictureEditorPath() + File.separator + "crop_" + System.currentTimeMillis() + ".jpg";
			String saved = cropped == null ? null : FileUtils.saveBitmapRePath(cropped, path);
			// A null crop or a failed save both leave the screen open with an error toast.
			if (TextUtils.isEmpty(saved)) {
				Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("resultUri", "file://" + saved);
				setResult(RESULT_OK, intent);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
