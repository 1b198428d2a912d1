/*
 * Declares native encode and decode methods and records in isCanSecure whether the native library
 * loaded, so callers can check before using them.
 */
package com.braredex.chat.socket.Secure.C;

/**
 * 通过本地库进行加密解密
 */
public class CSecureUtil 
{
	public native byte[] encode(byte[] content);
	public native byte[] encode(byte[] key , byte[] content);
	public native byte[] decode(byte[] key,byte[] encode_str);
	public static boolean  isCanSecure = false;
	static
	{
		try {
			System.loadLibrary("SHTCSecure");
			isCanSecure = true;
		}
		catch (Exception | UnsatisfiedLinkError e){
			isCanSecure = false;
		}

	}
}
