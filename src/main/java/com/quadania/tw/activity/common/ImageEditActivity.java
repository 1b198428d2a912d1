package com.quadania.tw.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.DrawBaseFragment;
import com.quadania.tw.fragment.ImageCropFragment;

/**
 * 图片编辑："imgPath" 为原图；可涂鸦、加文字、打马赛克、裁剪、旋转、撤销。
 * 完成后以 "imgPath" 返回编辑后的新图片（原图不动），"isFromCamera" 原样带回
 */
public class ImageEditActivity extends BaseActionBarActivity implements View.OnClickListener,
		ImageCropFragment.OnTextChangeListener {
	static final int MODE_DRAW = 4097;
	static final int MODE_TEXT = 4098;
	static final int MODE_MOSAIC = 4100;
	private static final int REQ_ADD_TEXT = 4098;

	private String mPath;
	private boolean isFromCamera;
	private boolean isChanged;
	private View mBottomLayout;
	private DrawBaseFragment mDrawFragment;
	private ImageCropFragment mCropFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		setTitle(R.string.image_edit);
		mPath = getIntent().getStringExtra("imgPath");
		isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);
		mBottomLayout = findViewById(R.id.bottom_layout);
		int[] ids = {R.id.btn_draw, R.id.btn_text, R.id.btn_mosaic, R.id.btn_crop, R.id.btn_rotate, R.id.btn_revoke};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		mDrawFragment = new DrawBaseFragment();
		Bundle args = new Bundle();
		args.putString("path", mPath);
		args.putBoolean("isFromCamera", isFromCamera);
		mDrawFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.content_layout, mDrawFragment).commitNow();
	}

	public void showOrHideBottomLayout(int visibility) {
		mBottomLayout.setVisibility(visibility);
		if (visibility == View.GONE) {
			// 正在涂抹，图片已改变
			isChanged = true;
		}
	}

	@Override
	public void onTextChange() {
		isChanged = true;
	}

	private boolean isCropping() {
		return mCropFragment != null && mCropFragment.isAdded();
	}

	/**
	 * 结束裁剪：裁剪结果作为新的底图回到涂鸦页
	 */
	private void finishCrop() {
		if (isCropping()) {
			String path = mCropFragment.cropImage();
			if (!TextUtils.isEmpty(path)) {
				mPath = path;
				isChanged = true;
			}
			showFragment(mDrawFragment);
			mDrawFragment.updateFragment(mPath, false, false, MODE_DRAW);
		}
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commitNow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_draw:
			finishCrop();
			mDrawFragment.setMode(MODE_DRAW);
			break;
		case R.id.btn_text: {
			finishCrop();
			mDrawFragment.setMode(MODE_TEXT);
			Intent intent = new Intent(mContext, AddTextActivity.class);
			intent.putExtra("text", mDrawFragment.mAddText);
			mDrawFragment.startActivityForResult(intent, REQ_ADD_TEXT);
			isChanged = true;
			break;
		}
		case R.id.btn_mosaic:
			finishCrop();
			mDrawFragment.setMosaicViewSrcPath(mPath);
			mDrawFragment.setMode(MODE_MOSAIC);
			break;
		case R.id.btn_crop:
			if (!isCropping()) {
				// 先把涂鸦结果存成新的底图再裁剪
				String drawn = mDrawFragment.getImagePath();
				if (!TextUtils.isEmpty(drawn) && isChanged) {
					mPath = drawn;
				}
				mCropFragment = new ImageCropFragment();
				Bundle args = new Bundle();
				args.putString("path", mPath);
				mCropFragment.setArguments(args);
				showFragment(mCropFragment);
			}
			break;
		case R.id.btn_rotate:
			if (isCropping()) {
				mCropFragment.rotateImage();
				isChanged = true;
			}
			break;
		case R.id.btn_revoke:
			if (!isCropping()) {
				mDrawFragment.oneRevoke();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doFinish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doFinish() {
		String path;
		if (isCropping()) {
			path = mCropFragment.cropImage();
		} else {
			path = mDrawFragment.getImagePath();
		}
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("imgPath", path);
		intent.putExtra("isFromCamera", isFromCamera);
		setResult(RESULT_OK, intent);
		finish();
	}
}
