package com.quadania.tw;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.quadania.tw.http.HttpAddress;

/**
 * 全局配置: 版本环境、日志开关、IM环境与文件根目录
 */
public class GlobalConfig {

	/** 是否打印日志 **/
	public static boolean IF_LOG = true;

	/** 版本环境: "TEST" 为测试环境, 其他为正式环境 **/
	public static String EDITION = "PRODUCT";

	/** IM环境 **/
	public static NetIPInfo.ChatEnviroment IM_ENVIROMENT = NetIPInfo.ChatEnviroment.Product;

	/** SD卡上的应用根目录名 **/
	public static final String FILE_ROOT_NAME = "must";

	/** 新版本首次启动是否需要重新登录 **/
	public static boolean IS_NEED_LOGIN = true;

	/** IM默认加密key **/
	public static byte[] SDK_DEFAULT_KEY = "must@im#default!".getBytes();

	/** 获取服务器ip的地址(生产环境) **/
	public static String URL_GET_SERVERLIST = "https://" + HttpAddress.PRODUCT_URL + URLList.URL_GET_SERVER_LOCATION;
}
