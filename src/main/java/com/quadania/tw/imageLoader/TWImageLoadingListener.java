/*
 * Sizes an ImageView when Universal Image Loader finishes loading, applying the same screen-width
 * rules as the Fresco listener and then setting the bitmap itself. Start, failure and cancel
 * callbacks are empty, and a null bitmap shows the error drawable.
 */
package com.quadania.tw.imageLoader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;

public class TWImageLoadingListener implements ImageLoadingListener{

	/**
	 * Used only to convert the 15 dp side margin into pixels.
	 */
	private Activity activity;
    private ImageView oneBigImage;
    
    public TWImageLoadingListener(Activity activity, ImageView imageView) {
    	this.activity = activity;
    	this.oneBigImage = imageView;
    }
    
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (oneBigImage != null){
			if(loadedImage == null){
				oneBigImage.setImageResource(R.drawable.default_error_logo);
			}else{
				int deviceWidth = PxUtils.getDeviceWidth();
				ViewGroup.LayoutParams layoutParams = oneBigImage.getLayoutParams();
				int bitmapWidth = loadedImage.getWidth()*2;
				int bitmapHeight = loadedImage.getHeight()*2;
				// The threshold is (deviceWidth / 3) * 2, which is 720 on a 1080-pixel screen,
				// compared against the doubled bitmap sizes.
				if (bitmapWidth >= ((deviceWidth / 3) * 2)) {
					int newBitmapWidth = deviceWidth - PxUtils.dip2px(activity, 15) * 2;
					float widthScale = newBitmapWidth * 1.0f / bitmapWidth;
					int newBitmapHeight = (int) (widthScale* bitmapHeight);
					layoutParams.width = newBitmapWidth;
					layoutParams.height = newBitmapHeight;
					LogUtils.d("newBitmapWidth == "+newBitmapWidth+", newBitmapHeight == "+newBitmapHeight);
					oneBigImage.setLayoutParams(layoutParams);
					oneBigImage.setScaleType(ImageView.ScaleType.FIT_XY);
					// In each branch the bitmap is set after the new layout params, so it is drawn
					// into the resized view.
					oneBigImage.setImageBitmap(loadedImage);
				} else if( bitmapWidth < ((deviceWidth/3)*2) && bitmapHeight > (deviceWidth/3)*2){
					int newBitmapWidth = bitmapWidth;
					int newBitmapHeight = (deviceWidth/3)*2;
					layoutParams.width = newBitmapWidth;
					layoutParams.height = newBitmapHeight;
					oneBigImage.setLayoutParams(layoutParams);
					oneBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					oneBigImage.setImageBitmap(loadedImage);
				} else {
					layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					oneBigImage.setLayoutParams(layoutParams);
					oneBigImage.setImageBitmap(loadedImage);
				}
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
