package com.quadania.tw.http;

import android.content.Context;
import android.text.TextUtils;

import com.braredex.chat.socket.Util.SharePrefrenceUtil;
import com.braredex.chat.socket.Util.SocketConst;
import com.quadania.tw.MyApplication;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.TreeMap;

public class HttpAddress {
	public static final String PRODUCT_URL = "api.service.example";// 生产环境
	public static final String TEST_URL = "t.service.example/";// 测试环境

	public static final String EXP_URL = "exp.service.example";// 体验环境
	public static final String PRE_URL = "pre.service.example";
	public static final String AFCAT_URL = "afcat.service.example";
	public static final String TEST_AFCAT_URL = "tafcat.service.example";

	private static String settingIp;
	private static String serverAddress;
	private static String expServerAddress = EXP_URL;

	/** 体验环境地址：体验登录和登录后切换的服务器都用它 **/
	public static String getExpServerAddress() {
		return expServerAddress;
	}

	public static void setExpServerAddress(String address) {
		expServerAddress = address;
	}

	/** 获取服务器地址 **/
	public static String getServerAddress() {
		String url;
		if (!TextUtils.isEmpty(settingIp) && !settingIp.equals(EXP_URL)) {
			url = StringUtils.isStartWithHttp(settingIp) ? settingIp : "http://" + settingIp;
		} else {
			if (TextUtils.isEmpty(serverAddress)) {
				serverAddress = HttpAddress.PRODUCT_URL;
			}
			url = StringUtils.isStartWithHttp(serverAddress) ? serverAddress : "https://" + serverAddress;
		}
		return url;
	}

	public static String getMustServerAddress() {
		return getServerAddress();
	}

	public static void setServerAddress(String serverAddress) {
		if (TextUtils.isEmpty(serverAddress)) {
			HttpAddress.serverAddress = PRODUCT_URL;
			settingIp = "";
			LogUtils.e("Set IP DEFAULT:" + PRODUCT_URL);
		} else {
			settingIp = serverAddress;
			LogUtils.e("Set IP:" + serverAddress);
		}
	}
	
	/**充值卡页面地址**/
	public static String getRechargeCardUrl(LoginModel loginModel) {
		TreeMap<String, Object> treeMapPost = new TreeMap<>();
		treeMapPost.put("userId",loginModel.getId());
		treeMapPost.put("__token", SharedHelper.getAppToekn(MyApplication.getAppInstance()));
		treeMapPost.put("deviceId", SharedHelper.getDeviceId(MyApplication.getAppInstance()));
		String params = "";
		for (String key : treeMapPost.keySet()) {
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			if (treeMapPost.get(key) == null) {
				continue;
			}
			if (TextUtils.isEmpty(params)) {
				params += (key + "=" + treeMapPost.get(key).toString());
			} else {
				params += ("&" + key + "=" + treeMapPost.get(key).toString());
			}
		}
		params = HttpAddress.getServerAddress() + "/rechargecard?" + params;
		return params;
	}

	/**
	 * 切换服务器IP
	 */
	public static void setNextServerIp(Context context) {
		String ips = SharePrefrenceUtil.getSharePreference(context, SocketConst.ServerIPListKey);
		if (!TextUtils.isEmpty(ips)) {
			String[] ip = ips.split(",");
			if (ip.length > 1) {
				String current = HttpAddress.getServerAddress();
				for (String ipStr : ip) {
					if (!TextUtils.isEmpty(ipStr) && !ipStr.equals(current) && !current.endsWith("://" + ipStr)) {
						HttpAddress.setServerAddress(ipStr);
						//保存设置的IP
						SharedHelper.setServerAddress(context, ipStr);
						break;
					}
				}
			}
		}
	}
	
}
