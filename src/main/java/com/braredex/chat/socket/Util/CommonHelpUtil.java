/*
 * Static helpers for the socket client: checking and classifying the active network, building a
 * query string from a map, making a random serial, and saving or loading a Java-serialized object.
 * Saved objects go to a file encoded by Java2CSecureUtil under SocketConst.Base.EncriptKey.
 * writeObject2Local and readObjectFromLocal form a pair, since the file holds the encoded
 * serialization that the reader decodes with the same key. The helpers share no state besides the
 * UTF-8 encoding used for URL parameters.
 */
package com.braredex.chat.socket.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.braredex.chat.socket.Secure.Java.Java2CSecureUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CommonHelpUtil {
	private static String ENCODING = "UTF-8";

	/**
	 * 功能描述:判断当前网络
	 * 
	 * @param app
	 * @return 返回类型 boolean
	 */
	public static boolean isNetworkConnect(Context app) {
		boolean isNet = false;
		ConnectivityManager connectMag = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectMag.getActiveNetworkInfo();
		// With no active network the result stays false.
		if (netInfo != null) {
			isNet = netInfo.isAvailable();
		}
		return isNet;
	}

	/**
	 * 功能描述:解析map获取URL参数
	 * 
	 * @param urlParams
	 * @return 返回类型 List<BasicNameValuePair>
	 */
	private static List<BasicNameValuePair> getParamsList(Map<String, String> urlParams) {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		if (urlParams != null && !urlParams.isEmpty()) {
			List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>();
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				list.add(entry);
			}
			// Entries are sorted by key, ignoring case, so the order does not depend on the map's
			// iteration order; for example {b=2, A=1} yields A=1 then b=2.
			Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
				@Override
				public int compare(Map.Entry<String, String> arg0, Map.Entry<String, String> arg1) {
					return arg0.getKey().compareToIgnoreCase(arg1.getKey());
				}
			});
			for (Map.Entry<String, String> entry : list) {
				lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return lparams;
	}

	/**
	 * 功能描述:拼接URL
	 * 
	 * @param urlParams
	 * @param url
	 * @return 返回类型 String
	 */
	public static String getUrlWithQueryString(Map<String, String> urlParams, String url) {
		// URLEncodedUtils.format joins the pairs with & and = and form-encodes them, so {b=2, A=1}
		// with "/path" gives "/path?A=1&b=2". A null or empty map returns url unchanged.
		return urlParams != null && urlParams.size() > 0 ? url + "?" + URLEncodedUtils.format(getParamsList(urlParams), ENCODING) : url;
	}

	/**
	 * 功能描述:获取序列号
	 * 
	 * @return 返回类型 String
	 */
	public static String getSerialNumber() {
		// UUID.toString gives 36 characters including four dashes; turning each dash into '0'
		// keeps the length at 36, all hex digits.
		return UUID.randomUUID().toString().replace("-", "0");
	}
	
	
	/**
	 * 功能描述:从本地读取对象
	 * @param claz
	 * @param localPath
	 * @return 返回类型 T
	 */
	public static <T> T getObject(Class<T> claz,String localPath){
		Object obj = readObjectFromLocal(localPath);
		T tempT = null;
		// isInstance also rejects null, so a missing file, a failed read or an object of another
		// type all give null.
		if (claz.isInstance(obj)) {
			tempT = (T) obj;
		}
		return tempT;
	}

	/**
	 * 功能描述:从本地读取对象
	 * 
	 * @param localPath
	 * @return 返回类型 Object
	 */
	public static Object readObjectFromLocal(String localPath) {
		Java2CSecureUtil cryptUtil = Java2CSecureUtil.newInstance();
		File file = new File(localPath);
		if (file.exists() && file.isFile()) {
			FileInputStream fs = null;
			ByteArrayOutputStream bas = null;
			try {
				fs = new FileInputStream(localPath);
				bas = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int i = 0;
				// The whole file is gathered in 1024-byte chunks first, because decode is given
				// the complete byte array.
				while ((i = fs.read(temp)) > 0) {
					bas.write(temp, 0, i);
				}
				byte[] bs = bas.toByteArray();
				bs = cryptUtil.decode(SocketConst.Base.EncriptKey, bs);
				ByteArrayInputStream bis = new ByteArrayInputStream(bs);
				ObjectInputStream ois = new ObjectInputStream(bis);
				Object readObject = ois.readObject();
				return readObject;
			} catch (FileNotFoundException e) {
				// Each caught failure is only printed, and the method falls through to return
				// null.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fs != null) {
						fs.close();
					}
					if (bas != null) {
						bas.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 功能描述:将序列化对象写入文件
	 * 
	 * @param localPath
	 * @param obj
	 *            void
	 */
	public static void writeObject2Local(String localPath, Serializable obj) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		Java2CSecureUtil java2Cutil = Java2CSecureUtil.newInstance();
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			// These are the raw serialized bytes, encoded with the same key that
			// readObjectFromLocal decodes with.
			byte[] base64Byte = bos.toByteArray();
			byte[] encodeByte = java2Cutil.encode(SocketConst.Base.EncriptKey, base64Byte);
			// append is false, so any existing file is overwritten rather than extended.
			fos = new FileOutputStream(localPath, false);
			fos.write(encodeByte);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * 功能描述:获取当前网络状态
     * @param context
     * @return
        * 返回类型 String
     */
    public static String getCurrentNetType(Context context) {
        String type = "";
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // The result stays "" when context is null, no network is active, or the network
                // is neither Wi-Fi nor mobile.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "wifi";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // unrecognised mobile subtypes are reported as 2G
                    type = "2G";
                    int subType = info.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                        type = "2G";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                        // EVDO_0, EVDO_A and EVDO_B count as 3G here along with UMTS and the HSPA
                        // family, while only LTE gives 4G.
                        type = "3G";
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        type = "4G";
                    }
                }
            }
        }
        return type;
    }

}
