/*
 * Hashes the UTF-8 bytes of a string, a whole array or a slice of one with MD5, and formats each
 * of the 16 digest bytes as two lowercase hex digits.
 */
package com.braredex.chat.socket.Secure.Java;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回32位小写十六进制字符串
 */
public class Md5Util {

	public static String strMD5(String content) {
		try {
			return strMD5(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return strMD5(content.getBytes());
		}
	}

	public static String strMD5(byte[] data) {
		return strMD5(data, 0, data.length);
	}

	public static String strMD5(byte[] data, int offset, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data, offset, len);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xff keeps negative bytes from printing as sign-extended values.
				// %02x pads a byte of value 10 to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
