/*
 * Computes image scale factors: how far to shrink before upload or after sending so the image fits
 * a 960 by 1280 box, how far to zoom against the screen, and a power-of-two sample size for a
 * scale. The methods are pure float arithmetic and share only the constants.
 */
package com.quadania.tw.utils;

/**
 * 图片大小 缩放倍数计算
 *
 */
public class ScaleUtils {

	private static final int UPLOAD_BITMAP_W = 960;
	private static final int UPLOAD_BITMAP_H = 1280;
	
	private static final int SHOW_BIG_SCALE = 3;
	
	/**
	 * 发消息前缩放上传 
	 * @param bmW
	 * @param bmH
	 * @return
	 */
	public static float upLoadScale(float bmW , float bmH){
		float inScale = 1.0f;
		// The image shrinks only when both sides exceed the box, and the smaller ratio keeps it
		// just covering the box; 1920x3840 gives min(2, 3) = 2, while 2000x1000 returns 1.
		if(bmW >  UPLOAD_BITMAP_W && bmH >  UPLOAD_BITMAP_H){
			float scaleW = bmW / UPLOAD_BITMAP_W;
			float scaleH = bmH / UPLOAD_BITMAP_H;
			inScale = Math.min(scaleW, scaleH);
		}
		return inScale;
	}
	
	/**
	 * 发出消息后缩放
	 */
	public static float upSendScale(float bmW , float bmH){
		float scale = 1f;
		float maxLength = Math.max(bmW, bmH);
		float minLength = Math.min(bmW, bmH);
		
		// Images less than three times as long as they are wide cap the long side at 1280
		// (2560x1600 gives 2); longer strips cap the short side at 960 instead. A zero side makes
		// the ratio NaN or Infinity, which falls to the else branch and returns 1.
		if(maxLength / minLength <SHOW_BIG_SCALE){
			
			if (maxLength > UPLOAD_BITMAP_H) {
				scale = maxLength / UPLOAD_BITMAP_H;
			}
			
		}else{
			
			if (minLength > UPLOAD_BITMAP_W) {
				scale = minLength / UPLOAD_BITMAP_W;
			}
		}
		
		return scale;
	}
	
	/**
	 * 放大图片的缩放倍数
	 * @param bmW        原图像宽
	 * @param bmH		原图像高
	 * @param mScreenW  屏幕宽
	 * @param mScreenH  屏幕高
	 * @param isRotate  是否需要旋转
	 * @return
	 */
	public static float showBigScale(float bmW , float bmH, float mScreenW, float mScreenH ,boolean isRotate){
		
		float scale = 1.0f;
		float scaleW = 0;
		float scaleH = 0;
		
		// When rotated, the bitmap height is compared with the screen width and the bitmap width
		// with the screen height.
		if(isRotate){
			scaleW = bmH / mScreenW;
			scaleH = bmW / mScreenH;
		}else{
			scaleW = bmW / mScreenW;
			scaleH = bmH / mScreenH;
		}
		
		// If only one side is larger than the screen, or a ratio equals exactly 1 while the other
		// is below 1, no branch changes the scale and it stays 1.
		if(scaleW <= 1 && scaleH > 1){
			scale = 1.0f;
		}else if(scaleW > 1 && scaleH <= 1){
			scale = 1.0f;
		}else if(scaleW > 1 && scaleH > 1){
			int  offet =0;
			if(Math.abs(scaleW - scaleH)>1f){
				offet = 1;
			}
			// The smaller ratio is used, plus 1 when the ratios differ by more than 1: 3000x2000
			// on a 1000x1000 screen gives 2, and 4000x1500 gives 1.5 + 1 = 2.5.
			scale = scaleW > scaleH ?  scaleH : scaleW ;
			scale = scale+offet;
			
		}else if(scaleW < 1 && scaleH < 1){
			scale = scaleW < scaleH ?  scaleH : scaleW ;
			// For images smaller than the screen the larger ratio is used, but never below one
			// third; 200x100 on 1000x1000 gives 0.2, which is raised to 0.333.
			scale = scale < 1f/3 ? 1f/3 : scale;
		}
		return scale;
	}
	
	/**
	 * This returns the largest power of two not above the truncated scale, and at least 1. For
	 * example 5.7 truncates to 5, the loop stops at a shift of 2, and the result is 4; any scale
	 * below 2 gives 1.
	 */
	public static int inSampleSize(float inScale) {
		int inSampleSize = 0;
		int iInScale = (int) inScale;
		
		while ((iInScale >> inSampleSize) > 1) {
			++inSampleSize;
		}
		
		return 1 << inSampleSize;
	}
}
