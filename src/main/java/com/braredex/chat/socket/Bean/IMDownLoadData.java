/*
 * Builds the request for downloading a file stream. getIMDownLoadData puts user_name, file_sign,
 * file_id and compress=1 into a parameter map and adds them to the download URL from NetIPInfo. It
 * names the result by the MD5 of the user name and file ID.
 */
package com.braredex.chat.socket.Bean;

import android.content.Context;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Secure.Java.Md5Util;
import com.braredex.chat.socket.Util.CommonHelpUtil;

import java.io.Serializable;
import java.util.HashMap;

public class IMDownLoadData implements Serializable {

	private static final long serialVersionUID = 1L;
	public HashMap<String, String> params = new HashMap<String, String>();
	public String url = "";
	public String name = "";

	/**
	 * Private, so instances come only from getIMDownLoadData.
	 */
	private IMDownLoadData() {
		super();
	}

	public static IMDownLoadData getIMDownLoadData(Context context, String user_name, String file_sign, String file_id) {
		NetIPInfo netIPInfo = NetIPInfo.newInstance(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_name", user_name);
		map.put("file_sign", file_sign);
		map.put("file_id", file_id);
		map.put("compress", "1");
		String url = CommonHelpUtil.getUrlWithQueryString(map, netIPInfo.getDownloadStreamURL());
		IMDownLoadData temp = new IMDownLoadData();
		temp.params = map;
		temp.url = url;
		// For user "u1" and file "42" the hashed input is "u1#42"; a null argument becomes the
		// text "null" through string concatenation.
		String name = Md5Util.strMD5(user_name + "#" + file_id);
		temp.name = name;
		return temp;

	}

}
