/*
 * Decodes a downloaded image into a Bitmap. The stream's bytes are zlib-inflated when the request
 * header is "1", then decoded either at full size or, when an ImageSize asks for scaling,
 * subsampled and resized to it. The inflated bytes are cached on disk if the download info enables
 * it. The resulting Bitmap, possibly null, replaces the stream passed to the superclass, while
 * completion objects that are not a ByteArrayOutputStream pass through unchanged.
 */
package com.braredex.chat.socket.Net.Async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Image.ImageSize;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Util.ZLibToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * this data is bitmap
 */
public abstract class AsyncBitmapProcessEventListener<T> extends
		AsyncProcessEventListener<T> {
	private ImageSize imageSize;
	private ConfigueDownLoadInfo downLoadInfo;

	public void setImageSize(ImageSize item) {
		this.imageSize = item;
	}

	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item) {
		this.downLoadInfo = item;
	}

	private Bitmap getBitmapByImageSize(byte[] byteArray) {
		Bitmap bitmap = null;
		int width = imageSize.width;
		int height = imageSize.height;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, so the sample factor can be picked
		// without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		// These are integer ratios of source to target, and a zero target width or height throws
		// ArithmeticException. For an 800x600 source and a 200x200 target they are 4 and 3, and
		// the smaller one, 3, becomes inSampleSize.
		int scaleWidth = outWidth / width;
		int scaleHeight = outHeight / height;
		int scale = 1;
		if (scaleHeight > 1 && scaleHeight > 1) {// 表示图片宽或者高大于需要显示的尺寸:
			scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
		}
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,
				options);
		if (bitmap != null) {
			int endWidth = 0, endHeight = 0;
			/* 再次针对图片进行判断：如果宽大于高，这按照高进行缩放：否者按照kuan进行缩放：保证等比的缩放原则：防止出现界面上形变 */
			Bitmap temp;
			int tempWidth = bitmap.getWidth();
			int tempHeight = bitmap.getHeight();

			// The shorter side is set to the target and the longer one keeps the aspect ratio,
			// rounded by adding 0.5. A 400x300 decode with a 200x200 target gives endWidth
			// (int)(400/300f*200+0.5) = 267 and endHeight 200.
			if (tempWidth > tempHeight) {

				endWidth = (int) ((float) (tempWidth) / tempHeight
						* imageSize.height + 0.5f);
				endHeight = imageSize.height;
			} else {
				endHeight = (int) ((float) (tempHeight) / tempWidth
						* imageSize.width + 0.5f);
				endWidth = imageSize.width;
			}
			temp = Bitmap.createScaledBitmap(bitmap, endWidth, endHeight, false);
			// createScaledBitmap can hand back the same object when the size already matches, so
			// the source is recycled only when a new bitmap was made.
			if (temp != bitmap) {
				bitmap.recycle();
				bitmap = temp;
			}
		}
		return bitmap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T onComplishBefore(NetParamsReg parmas, Object object) {
		Bitmap bitmap = null;
		if (object instanceof ByteArrayOutputStream) {
			ByteArrayOutputStream os = (ByteArrayOutputStream) object;
			byte[] byteArray = os.toByteArray();
			if (!TextUtils.isEmpty((String) parmas.getRequestHeader())) {
				if (parmas.getRequestHeader().equals("1")) {
					byteArray = ZLibToolUtil.zlibDecompress(byteArray);
				}
			}
			// When inflation produced no bytes, this returns null without calling the superclass.
			if (byteArray == null) {
				return null;
			}
			ByteArrayInputStream is = null;
			if (imageSize != null && imageSize.isScaleBySize()) {
				bitmap = getBitmapByImageSize(byteArray);
			} else {
				is = new ByteArrayInputStream(byteArray);
				bitmap = BitmapFactory.decodeStream(is);
			}
			if (bitmap != null) {
				BnLog.d(getClass().getName(), bitmap.toString());
				BnLog.d(getClass().getName(),
						"Bitmap size value " + "width is : "
								+ bitmap.getWidth() + "|| " + "height :"
								+ bitmap.getHeight());
			}

			if (downLoadInfo != null && downLoadInfo.isCacheDisk) {
				if (bitmap != null) {
					// 存储到本地上去
					String fileName = parmas.initFileName();
					String path = downLoadInfo.getSmallStreamPath();
					// The bytes written are the inflated ones, and they are written only after
					// they decoded into a Bitmap.
					writePic2Desk(path, fileName, byteArray);

				}
			}
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			object=bitmap;
		}
		return super.onComplishBefore(parmas, object);
	}

	private void writePic2Desk(String path, String fileName, byte[] bytes) {
		String downLoadPath = path + File.separator + fileName;
		FileOutputStream fos = null;
		if (!TextUtils.isEmpty(downLoadPath)) {
			try {
				fos = new FileOutputStream(downLoadPath);
				fos.write(bytes);
				fos.flush();
				if (fos != null) {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e1) {
				}

			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e1) {
				}
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e1) {
				}
			}
		}
	}
}
