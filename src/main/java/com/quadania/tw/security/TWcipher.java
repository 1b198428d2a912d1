/*
 * Encrypts and decrypts strings with the shared DESManager, deriving its key and IV on every call
 * from the MD5 string of a fixed token. getInstantce lazily creates a single instance and hands it
 * out.
 */
package com.quadania.tw.security;

import com.quadania.tw.security.des.DESManager;
import com.quadania.tw.security.md5.Md5Util;

public class TWcipher {

	private static TWcipher tWcipher;
	private static final String DES_TOKEN = "DES_TOKEN_PLACEHOLDER";

	 
	public static TWcipher getInstantce() {
		if (tWcipher == null)
			tWcipher = new TWcipher();
		return tWcipher;
	}

	public String Des3Encrypt(String src) {
		// The key is the first 24 characters of the digest string and the IV its first 8, so
		// encrypt and decrypt configure DESManager with the same key and IV.
		String md5 = Md5Util.strMD5(DES_TOKEN);
		String desKey = md5.substring(0, 24);
		String desIv = md5.substring(0, 8);
		DESManager desManager = DESManager.getInstance();
		desManager.setDesIv(desManager.generateIv(desIv));
		desManager.setDesKey(desManager.generateKey(desKey));

		String encrypted = null;
		try {
			// Any exception is printed and null is returned; Des3Decrypt behaves the same way.
			encrypted = desManager.encrypt(src);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encrypted;
	}

	public String Des3Decrypt(String str) {
		String md5 = Md5Util.strMD5(DES_TOKEN);
		String desKey = md5.substring(0, 24);
		String desIv = md5.substring(0, 8);
		DESManager desManager = DESManager.getInstance();
		desManager.setDesIv(desManager.generateIv(desIv));
		desManager.setDesKey(desManager.generateKey(desKey));

		String decrypted = null;
		try {
			decrypted = desManager.decrypt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decrypted;
	}
}
