/*
 * Holds one shared key and routes byte-array encode and decode through a JavaSecureUtil, using
 * either the stored key or one passed in. getIsEncrypt tells callers whether to apply them: it is
 * true only when the native library loaded, the key is non-null and isEncrypt is set.
 */
package com.braredex.chat.socket.Secure.Java;

import com.braredex.chat.socket.Secure.C.CSecureUtil;
import com.braredex.chat.socket.Util.SocketConst;

/**
 * 加密解密工具类
 */
public class Java2CSecureUtil {
    private static Java2CSecureUtil jcUtil;
    private boolean isEncrypt = true;
    /**
     * Starts as SocketConst.Base.EncriptKey; setCSecureKey replaces it for every later
     * one-argument call until restoreKey puts the default back.
     */
    private byte[] cSecureKey = SocketConst.Base.EncriptKey;
    private JavaSecureUtil javaSecure = new JavaSecureUtil();
    private Java2CSecureUtil() {

    }

    public static Java2CSecureUtil newInstance() {
        if (jcUtil == null) {
            jcUtil = new Java2CSecureUtil();
        }
        return jcUtil;
    }

    // 指定加密key
    public void setCSecureKey(byte[] item) {
        cSecureKey = item;
    }

    // 置为默认的加密key
    public void restoreKey() {
        cSecureKey = SocketConst.Base.EncriptKey;
    }

    // 判断加密key是否可用
    private boolean isValidSecure() {
        boolean rsFlag = false;
        if (cSecureKey != null) {
            rsFlag = true;
        }
        return rsFlag;
    }

    // 判断c库加密是否可用
    private boolean isValidCSecureUtil() {
        boolean rsFlag = false;
        // javaSecure is set when the object is built, so this turns on CSecureUtil.isCanSecure,
        // which the native library load sets.
        if (javaSecure != null && CSecureUtil.isCanSecure) {
            rsFlag = true;
        }
        return rsFlag;
    }

    // 是否需要加密
    public boolean getIsEncrypt() {
        return isValidCSecureUtil() && isEncrypt && isValidSecure();
    }

    /**
     * Uses whatever key is current at call time; neither this nor encode checks getIsEncrypt, so
     * callers must.
     */
    public byte[] decode(byte[] date) {
        return javaSecure.decode(cSecureKey, date);
    }

    public byte[] encode(byte[] date) {
        return javaSecure.encode(cSecureKey, date);
    }

    public byte[] decode(byte[] key, byte[] date) {
        return javaSecure.decode(key, date);
    }

    public byte[] encode(byte[] key, byte[] date) {
        return javaSecure.encode(key, date);
    }

}
