/*
 * encode and decode apply the same XOR with the key repeated over the data, so applying it twice
 * restores the input. The result is a copy, and null data gives null.
 */
package com.braredex.chat.socket.Secure.Java;

/**
 * Java 端的对称加解密：数据与 key 逐字节异或，key 为空时原样返回
 */
public class JavaSecureUtil {

	public byte[] encode(byte[] key, byte[] data) {
		return xor(key, data);
	}

	public byte[] decode(byte[] key, byte[] data) {
		return xor(key, data);
	}

	private byte[] xor(byte[] key, byte[] data) {
		if (data == null) {
			return null;
		}
		byte[] out = data.clone();
		if (key == null || key.length == 0) {
			return out;
		}
		for (int i = 0; i < out.length; i++) {
			out[i] ^= key[i % key.length];
		}
		return out;
	}
}
