/*
 * Loads an image file with a sample size chosen so its longer side lands near 1280 pixels. It then
 * JPEG-encodes the bitmap, lowering quality until the output is at most 1024 KB. getBitmap decodes
 * twice: once for dimensions only, then for pixels, and passes the second result to compressImage.
 */
package com.quadania.tw.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CompressImage {
	private Bitmap bm;
	private String filePath;
	private Activity context;
	
	public CompressImage(String filePath) {
		this.filePath = filePath;
	}

	public ByteArrayOutputStream getBitmap() throws Exception{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// returns no pixels.
		opt.inJustDecodeBounds = true;
		bm = BitmapFactory.decodeFile(filePath, opt);
		
		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;
		
		opt.inSampleSize = 1;
		int maxLen = Math.max(picWidth, picHeight);
		int minLen = Math.min(picWidth, picHeight);
		int m = maxLen / minLen;
		// 长边超过1280时按比例缩小采样
		if (maxLen > 1280) {
			// Integer division: a 3000-pixel side gives 3000/1280 = 2, while 2500 gives 1, which
			// means no reduction.
			opt.inSampleSize = maxLen / 1280;
		}

		opt.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(filePath, opt);
		return compressImage(bm, 1024);
	}

	/**
	 * 
	 * 压缩图片
	 * 
	 * @param image
	 * @param maxLength
	 *            最大长度（单位：KB）
	 * @return
	 */
	private ByteArrayOutputStream compressImage(Bitmap image, int maxLength) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			int options = 75;
			// Size is measured in whole KB, and the first pass re-encodes at 75; later passes drop
			// to 65, 55, and so on.
			while (baos.toByteArray().length / 1024 > maxLength) {
				baos.reset();
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// options can go below zero after several passes, and then compress throws, which
				// getBitmap passes on as an IllegalStateException.
				options -= 10;
			}
		} catch (Exception e) {
			e.printStackTrace();
			baos = null;
			throw new IllegalStateException("Could not compress image: " + filePath, e);
		}
		return baos;
	}

}
