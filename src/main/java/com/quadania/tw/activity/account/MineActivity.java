/*
 * Shows the signed-in user's name, phone, email and avatar from mLoginModel, and opens the detail,
 * settings and QR-scan screens. onCreate binds the views, fills them through initData and
 * registers mineReceiver for the mine broadcast. That receiver calls initData again so the header
 * follows later changes, and onDestroy unregisters it. A scan started from onClick comes back
 * through onActivityResult, where a non-empty "data" extra is handed to QrCodeUtils.disposeCode.
 */
package com.quadania.tw.activity.account;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.QrCodeUtils;

public class MineActivity extends BaseActionBarActivity implements OnClickListener {
	private TextView mName, mPhone,mEmail;
	private ImageView mImg;
	
	/**
	 * Request code that links the scan started in onClick to its result in onActivityResult.
	 */
	private static final int  REQ_QR_CODE=101;

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine);
		setContentView(R.layout.fragment_me);
		mImg = (ImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.name);
		mPhone = (TextView) findViewById(R.id.phone);
		mEmail = (TextView) findViewById(R.id.email);
		
		findViewById(R.id.btn_mine_info).setOnClickListener(this);
		findViewById(R.id.btn_scan).setOnClickListener(this);
		findViewById(R.id.btn_settings).setOnClickListener(this);
		
		// Must run after the findViewById calls above, because initData writes into those view
		// fields.
		initData();
		
		LogUtils.d("this is registerReceiver");
		// Registered on mContext and paired with the unregisterReceiver call in onDestroy, so the
		// receiver lives as long as this screen.
		mContext.registerReceiver(mineReceiver, new IntentFilter(
				MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_scan:
				Intent it=new Intent(mContext, QrCaptureActivity.class);
				startActivityForResult(it, REQ_QR_CODE);
				break;
			case R.id.btn_mine_info:
				startActivity(new Intent(mContext, MineDetailActivity.class));
				break;
			case R.id.btn_settings:
				startActivity(new Intent(mContext, MineSettingActivity.class));
				break;
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mineReceiver);
		super.onDestroy();
	}
	
	/**
	 * Does nothing when mLoginModel is null, so the views keep whatever the layout shows. The
	 * avatar is requested only for a non-empty thumbnail URL, so an empty URL leaves the previous
	 * image in place.
	 */
	public void initData(){
		if (mLoginModel!=null) {
			mName.setText(mLoginModel.getShowName());
			mPhone.setText(mLoginModel.getPhone());
			mEmail.setText(mLoginModel.getEmail());
			String imgUrl = mLoginModel.getThumbAvatar();
			if (!TextUtils.isEmpty(imgUrl))
				ImageLoader.getInstance().displayImage(imgUrl, mImg, imageLoadListener);
			@SuppressWarnings("unused")
			int gender = mLoginModel.getGender();
		}
		
	}
	
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		// The view is the mImg passed in initData; the raw bitmap is swapped for the drawable
		// built by ImageUtils.getTWBigDrawable.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils
					.getTWBigDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	BroadcastReceiver mineReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d("this is messageReceiver");
			initData();
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled scan, is ignored, as is an empty
		// scan string.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case REQ_QR_CODE:
					//扫描结果回调
					String code=data.getStringExtra("data");
					if(!TextUtils.isEmpty(code)){
						QrCodeUtils.disposeCode(mContext, code);
					}
	            break;
			}
		}
	}
}
