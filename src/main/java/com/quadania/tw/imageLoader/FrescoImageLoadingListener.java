/*
 * Resizes a Fresco SimpleDraweeView when its final image is set, scaling the view relative to the
 * screen width. The drawee displays the image itself; this listener only adjusts layout, or shows
 * the error drawable when no image info arrives. Every other callback is empty, so a failed load
 * leaves the view as it was.
 */
package com.quadania.tw.imageLoader;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadania.tw.R;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;

public class FrescoImageLoadingListener implements ControllerListener<ImageInfo>{

	/**
	 * Used only to convert the 15 dp side margin into pixels.
	 */
	private Activity activity;
    private SimpleDraweeView oneBigImage;
    
    public FrescoImageLoadingListener(Activity activity, SimpleDraweeView oneBigImage) {
    	this.activity = activity;
    	this.oneBigImage = oneBigImage;
    }
    
	@Override
	public void onSubmit(String id, Object callerContext) {
		
	}

	@Override
	public void onFinalImageSet(String id, ImageInfo imageInfo,
			Animatable animatable) {
		if (oneBigImage != null){
			if(imageInfo == null){
				oneBigImage.setImageResource(R.drawable.default_error_logo);
			}else{
				int deviceWidth = PxUtils.getDeviceWidth();
				ViewGroup.LayoutParams layoutParams = oneBigImage.getLayoutParams();
				// The doubled sizes are compared with (deviceWidth / 3) * 2, which uses integer
				// division: a 1080-pixel screen gives 720, while a 1000-pixel screen gives 333 * 2
				// = 666.
				int bitmapWidth = imageInfo.getWidth()*2;
				int bitmapHeight = imageInfo.getHeight()*2;
				// Wide case: the view spans the screen minus 15 dp on each side and keeps the
				// aspect ratio. On a 1080 screen, a 400x300 image doubles to 800x600. If dip2px
				// returns 45, the width is 990, the scale is 990/800 = 1.2375 and the height is
				// (int)(600 * 1.2375) = 742.
				if (bitmapWidth >= ((deviceWidth / 3) * 2)) {
					int newBitmapWidth = deviceWidth - PxUtils.dip2px(activity, 15) * 2;
					float widthScale = newBitmapWidth * 1.0f / bitmapWidth;
					int newBitmapHeight = (int) (widthScale* bitmapHeight);
					layoutParams.width = newBitmapWidth;
					layoutParams.height = newBitmapHeight;
					LogUtils.d("newBitmapWidth == "+newBitmapWidth+", newBitmapHeight == "+newBitmapHeight);
					oneBigImage.setLayoutParams(layoutParams);
					oneBigImage.setScaleType(ImageView.ScaleType.FIT_XY);
				} else if( bitmapWidth < ((deviceWidth/3)*2) && bitmapHeight > (deviceWidth/3)*2){
					int newBitmapWidth = bitmapWidth;
					int newBitmapHeight = (deviceWidth/3)*2;
					layoutParams.width = newBitmapWidth;
					layoutParams.height = newBitmapHeight;
					oneBigImage.setLayoutParams(layoutParams);
					oneBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					oneBigImage.setLayoutParams(layoutParams);
				}
			}
		}
	}

	@Override
	public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

	}

	@Override
	public void onIntermediateImageFailed(String id, Throwable throwable) {

	}

	@Override
	public void onFailure(String id, Throwable throwable) {

	}

	@Override
	public void onRelease(String id) {

	}

}
