/*
 * Small file helpers that report failure through their return value. Streams are closed in finally
 * blocks, and IOExceptions are printed and turned into null rather than thrown.
 */
package com.braredex.chat.socket.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/** 创建文件所在的目录 */
	public static void createParentPath(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Returns false for a missing path or a directory, because isFile() is checked before
	 * delete().
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/** 读取文件的全部字节，失败返回null */
	public static byte[] getBytesFromFile(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop stops once read() reports end of file.
			while ((n = fis.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 将字节写入文件，失败返回null */
	public static File getFileFromBytes(byte[] data, String path) {
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			// The parent directory must already exist; createParentPath can create it first. An
			// existing file at the path is overwritten.
			fos = new FileOutputStream(file);
			fos.write(data);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
