/*
 * Compresses a whole array with a default Deflater and inflates data back. Decompression returns
 * the input array itself when the data is not valid zlib.
 */
package com.braredex.chat.socket.Util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib 压缩与解压
 */
public class ZLibToolUtil {

	public static byte[] zlibCompress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// The input size is only the starting capacity. The stream grows as output arrives.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			bos.write(buf, 0, n);
		}
		deflater.end();
		return bos.toByteArray();
	}

	/**
	 * 不是zlib数据时原样返回
	 */
	public static byte[] zlibDecompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Stops instead of looping forever when the input is truncated or needs a preset
				// dictionary. The bytes inflated so far are returned.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				bos.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			return data;
		} finally {
			// end() releases the native zlib memory on every path, including the early return for
			// bad data.
			inflater.end();
		}
		return bos.toByteArray();
	}
}
