/*
 * Computes MD5 digests of strings and files as uppercase hex text. Strings are hashed by another
 * library's Md5Util. Files are streamed through a JDK MessageDigest, and toHex turns the result
 * into text.
 */
package com.quadania.tw.security.md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 摘要, 结果为 32 位大写十六进制串
 */
public class Md5Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift drops the sign bits. Byte 0xAB (-85) shifts to -6 and masks
			// to 10, giving 'A'; its low nibble then gives 'B'.
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	/** 字符串(UTF-8)的 MD5, 交给 IM 库的 Md5Util 计算后转大写; null 按空串 **/
	public static String strMD5(String str) {
		// Uppercasing with Locale.US keeps the result the same whatever the device locale.
		return com.braredex.chat.socket.Secure.Java.Md5Util.strMD5(str == null ? "" : str).toUpperCase(Locale.US);
	}

	/** 文件内容的 MD5; 读取失败为 null **/
	public static String fileMD5(File file) {
		MessageDigest digest = md5();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			// A missing file and a read error both give null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
