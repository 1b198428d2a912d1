/*
 * Triple-DES encryption and decryption of strings with one shared key and IV. Callers build these
 * with generateKey and generateIv and store them with setDesKey and setDesIv on the singleton.
 * Only after that should they call encrypt or decrypt. Each of those creates a new Cipher from the
 * stored values.
 */
package com.quadania.tw.security.des;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/CBC/PKCS5Padding) 加解密: 24 字节密钥, 8 字节向量, 密文为 Base64(UTF-8 明文)
 */
public class DESManager {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static DESManager instance;

	private Key desKey;
	private AlgorithmParameterSpec desIv;

	public static synchronized DESManager getInstance() {
		if (instance == null) {
			instance = new DESManager();
		}
		return instance;
	}

	/** 由 24 个字符生成密钥 **/
	public Key generateKey(String key) {
		// The key bytes are the string's UTF-8 bytes, so only single-byte characters map one
		// character to one byte.
		return new SecretKeySpec(key.getBytes(UTF8), ALGORITHM);
	}

	/** 由 8 个字符生成向量 **/
	public AlgorithmParameterSpec generateIv(String iv) {
		return new IvParameterSpec(iv.getBytes(UTF8));
	}

	public void setDesKey(Key desKey) {
		this.desKey = desKey;
	}

	public void setDesIv(AlgorithmParameterSpec desIv) {
		this.desIv = desIv;
	}

	public String encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, desKey, desIv);
		byte[] out = cipher.doFinal(src.getBytes(UTF8));
		// Only the ciphertext length is logged. PKCS5 padding rounds up to a multiple of 8, so 5
		// plaintext bytes give 8 bytes and 8 give 16.
		DesLog.log("encrypt " + out.length);
		// NO_WRAP keeps the Base64 text on one line.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, desKey, desIv);
		// DEFAULT decoding accepts the one-line text that encrypt produces.
		return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), UTF8);
	}
}
