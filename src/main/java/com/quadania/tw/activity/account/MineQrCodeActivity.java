/*
 * Shows the logged-in user's card, with name, phone and email when present, and avatar, beside a
 * QR code built from a URL for the user's id. The avatar loads asynchronously with memory and disk
 * caching. On completion its bitmap is swapped for a drawable from ImageUtils. The QR bitmap is
 * square, sized to two thirds of the display width, and generated in a Runnable posted to its
 * ImageView. Nothing is filled in when mLoginModel is null.
 */
package com.quadania.tw.activity.account;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.lib_zxing.activity.CodeUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.QrCodeUtils;

/**
 * @desc: 二维码
 */
public class MineQrCodeActivity extends BaseActionBarActivity {

    private ImageView mImg;
    private TextView mName;
    private TextView mPhone;
    private TextView mEmail;
    private ImageView mQrImg;

    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_qr);
        setTitle(R.string.mine_detail_qrcode);
        // resetViewBeforeLoading clears the avatar view before loading, so it stays blank rather
        // than showing a stale image while the load is in progress.
        mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();

        initView();
    }

    private void initView() {
        mImg = (ImageView) findViewById(R.id.mine_img);
        mName = (TextView) findViewById(R.id.mine_name);
        mPhone = (TextView) findViewById(R.id.mine_phone);
        mEmail = (TextView) findViewById(R.id.mine_email);
        mQrImg = (ImageView) findViewById(R.id.qr_img);

        if (mLoginModel != null) {
            mName.setText(mLoginModel.getName());

            // A null or empty phone hides the row instead of showing a blank line; email below
            // follows the same rule.
            if (!TextUtils.isEmpty(mLoginModel.getPhone())) {
                mPhone.setVisibility(View.VISIBLE);
                mPhone.setText(mLoginModel.getPhone());
            } else {
                mPhone.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mLoginModel.getEmail())) {
                mEmail.setVisibility(View.VISIBLE);
                mEmail.setText(mLoginModel.getEmail());
            } else {
                mEmail.setVisibility(View.GONE);
            }

            //加载图片
            ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(), mImg, mOptions, imageLoadListener);
            Point size = new Point();

            getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            // Integer arithmetic on the display width; for example, a 1080 px wide display gives a
            // 720 by 720 QR bitmap.
            final int qrWidth = size.x * 2 / 3;


            // The Runnable runs later on the main thread, after onCreate has returned; qrWidth is
            // final so the anonymous class can capture it.
            mQrImg.post(new Runnable() {
                @Override
                public void run() {
                    String url = QrCodeUtils.getUserQrCodeUrl(mLoginModel.getId());
                    Bitmap bitmap = CodeUtils.createQRImage(url, qrWidth, qrWidth);
                    mQrImg.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Only completion is handled; on start, failure or cancel the view is left as the loader
     * leaves it.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
        @Override
        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
        }
        // The cast relies on this listener being passed only together with mImg.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView)view).setImageDrawable(ImageUtils.getTWBigDrawable(loadedImage));
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

}
