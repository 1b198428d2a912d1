/*
 * Collects the parameters of one HTTP request in two stores: a loopj RequestParams object and a
 * TreeMap copy sorted by key. The constructor seeds both stores with network type, version code,
 * OS version and device model. The typed put overloads pass through to the three-argument put
 * methods, which write each value into both stores. The Object overload and the InputStream
 * overload write only to RequestParams. remove deletes a key from both stores.
 */
package com.quadania.tw.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.PhoneUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * http 的参数封装
 *
 */
public class XHttpParams implements Serializable{

    /**
     * 无实体加密
     */
    public static final int SECURITY_TYPE_NONE = 0;

    /**
     * DES加密
     */
    public static final int SECURITY_TYPE_DES = 1;

    /**
     * RSA 加密
     */
    public static final int SECURITY_TYPE_RSA = 2;

    private static final String NETWORK_TYPE = "networkType";
    private static final String VERSION_CODE = "versionCode";
    private static final String OP_SYSTEM = "operatingSystem";
    private static final String DEVICE = "device";

    /**
     * setRequestParams replaces this object, so a reference obtained earlier from getRequestParams
     * stops seeing later puts.
     */
    protected RequestParams requestParams;
    /**
     * Ordered by natural String order, so "device" comes before "networkType". getRequestMap hands
     * out this live map rather than a copy.
     */
    protected final TreeMap<String, Object> requestMap = new TreeMap<>();

	/**
	 * Incremented only by the InputStream put, once per stream added.
	 */
	private int attachments;

    /**
     * Wall-clock milliseconds taken once, when the instance is created.
     */
    private long createTime = System.currentTimeMillis();

    public long getCreateTime() {
        return createTime;
    }

    public int getAttachments() {
		return attachments;
	}

    public XHttpParams(Context context) {
        requestParams = new RequestParams();
        requestParams.put(NETWORK_TYPE, PhoneUtils.getNetInfo(context));
        requestParams.put(VERSION_CODE, AppUtils.getVersionCode(context));
        requestParams.put(OP_SYSTEM, PhoneUtils.getAndroidVersion());
        requestParams.put(DEVICE,PhoneUtils.getModel());
        requestMap.put(NETWORK_TYPE, PhoneUtils.getNetInfo(context));
        requestMap.put(VERSION_CODE, AppUtils.getVersionCode(context));
        requestMap.put(OP_SYSTEM, PhoneUtils.getAndroidVersion());
        requestMap.put(DEVICE,PhoneUtils.getModel());
    }

	public void put(String key, String value) {
       put(key, value, SECURITY_TYPE_NONE);
    }

    public void put(String key, CharSequence value) {
        put(key, value, SECURITY_TYPE_NONE);
    }
    
    public void put(String key, int value) {
       put(key, value, SECURITY_TYPE_NONE);
    }

    public void put(String key, boolean value) {
       put(key, value, SECURITY_TYPE_NONE);
    }

    public void put(String key, long value) {
        put(key, value, SECURITY_TYPE_NONE);
    }

	public void put(String key, double value) {
	   put(key, value, SECURITY_TYPE_NONE);
	}

    /**
     * Reaches put(String, Object, int), so the value is added to RequestParams only.
     */
    public void put(String key, Object value) {
        put(key, value, SECURITY_TYPE_NONE);
    }

    /**
     * The stream part goes to RequestParams only and has no entry in requestMap.
     */
    public void put(String key, InputStream inputStream, String name) {
        requestParams.put(key, inputStream, name);
        attachments++;
    }

    /**
     * A null map is ignored. Each entry goes through the Object overload whatever its runtime
     * type, so it reaches RequestParams but not requestMap.
     */
    public void put(Map<String, Object> map) {
        if (map != null) {
            Set<Map.Entry<String, Object>> set = map.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A null bundle is ignored. requestMap is written directly here because put(key, obj) resolves
     * to the Object overload, which updates only RequestParams.
     */
    public void put(Bundle bundle) {
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            for (String key : set) {
                Object obj = bundle.get(key);
                requestMap.put(key, obj);
                put(key, obj);
            }
        }
    }

    /**
     * Every securityType, SECURITY_TYPE_DES and SECURITY_TYPE_RSA included, falls to the default
     * branch, so the value is stored as given in both stores. The typed overloads below behave the
     * same way.
     */
    public void put(String key, String value, int securityType) {
        switch (securityType) {
            default:
                requestParams.put(key, value);
                requestMap.put(key, value);
        }
    }
    
    public void put(String key, int value, int securityType) {
        switch (securityType) {
            default:
            	requestParams.put(key, value);
                requestMap.put(key, value);
        }
    }

    public void put(String key, long value, int securityType) {
        switch (securityType) {
            default:
            	requestParams.put(key, value);
                requestMap.put(key, value);
        }
    }

    public void put(String key, boolean value, int securityType) {
        switch (securityType) {
            default:
            	requestParams.put(key, value);
                requestMap.put(key, value);
        }
    }

    public void put(String key, double value, int securityType) {
        switch (securityType) {
            default:
            	requestParams.put(key, value);
                requestMap.put(key, value);
        }
    }

    public void put(String key, CharSequence value, int securityType) {
        switch (securityType) {
            default:
            	requestParams.put(key, value);
                requestMap.put(key, value);
        }
    }

    /**
     * Unlike the typed variants, this one leaves requestMap untouched.
     */
    public void put(String key, Object value, int securityType) {
        switch (securityType) {
            default:
            	requestParams.put(key, value);
        }
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    /**
     * Drops urlSignature from the argument itself, then shares its RequestParams object instead of
     * copying it. The maps are merged, so the argument's values win on duplicate keys. Keys found
     * only in this map stay in requestMap but are absent from the adopted RequestParams.
     */
    public void setRequestParams(XHttpParams params) {
        // 移除旧的签名字段后再接管参数
        params.remove("urlSignature");
        requestParams = params.requestParams;
        requestMap.putAll(params.requestMap);
    }

    public TreeMap<String, Object> getRequestMap() {
        return requestMap;
    }

    @Override
    public String toString() {
        return requestParams.toString();
    }

    /**
     * Applies the removal to both stores, so they stay in step for this key.
     */
    public void remove(String key) {
        requestParams.remove(key);
        requestMap.remove(key);
    }

}
