/*
 * Turns a finished download held in a ByteArrayOutputStream into a byte array and inflates it with
 * zlib when the request header is "1". When download info with a stream path and a file name are
 * present, it writes the bytes into that directory, then passes them to the superclass.
 * setConfigueDownLoadInfo has to be called before completion, or nothing is written to disk.
 */
package com.braredex.chat.socket.Net.Async;

import android.text.TextUtils;

import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Util.ZLibToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Processes downloaded audio bytes, optionally decompressing them and caching
 * them on disk.
 *
 * @param <T>
 *            the result type
 */
public abstract class AsyncAudioBytesArrayProcessEventLisenter<T> extends
		AsyncProcessEventListener<T> {
	private ConfigueDownLoadInfo downLoadInfo;

	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item) {
		this.downLoadInfo = item;
	}

	@Override
	public T onComplishBefore(NetParamsReg parmas, Object object) {
		// The completion object must be a ByteArrayOutputStream; anything else throws
		// ClassCastException here.
		ByteArrayOutputStream os = (ByteArrayOutputStream) object;
		byte[] byteArray = os.toByteArray();
		// The header must be a String or null; any non-empty value other than "1" leaves the bytes
		// as received.
		if (!TextUtils.isEmpty((String) parmas.getRequestHeader())) {
			if (parmas.getRequestHeader().equals("1")) {// 这里配置规则：0为不压缩，1为压缩.
				byteArray = ZLibToolUtil.zlibDecompress(byteArray);
			}
		}
		if (byteArray != null && downLoadInfo != null
				&& !TextUtils.isEmpty(downLoadInfo.getSmallStreamPath())
				&& !TextUtils.isEmpty(parmas.initFileName())) {
			// 存储到本地上去
			String fileName = parmas.initFileName();
			String path = downLoadInfo.getSmallStreamPath();
			writePic2Desk(path, fileName, byteArray);
		}
		
		try {
			if (os != null)
				os.close();
		} catch (Exception e) {
		}
		// The superclass receives the byte array rather than the stream, which has already been
		// closed above.
		return super.onComplishBefore(parmas, byteArray);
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
