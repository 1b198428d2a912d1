/*
 * Holds mutable static settings shared by the chat library, namely the offline-message flag, the
 * default key and the auto-receipt switch. It also holds fixed default server addresses and ports
 * for each environment. The key and the server-list address start unset and are filled in at run
 * time.
 */
package com.braredex.chat.socket.Util;

/**
 * 聊天库的常量与服务器配置
 */
public class SocketConst {
	/** 登录回执告知服务器上有离线消息 */
	public static boolean isLoginOffline = false;
	/** 服务器IP列表的保存键 */
	public static final String ServerIPListKey = "server_ip_list";

	public static class Base {
		/** 本地数据与传输加密的默认key，由使用方设置 */
		public static byte[] EncriptKey = null;
		/** 收到消息后自动回执服务器 */
		public static boolean isAutoReceipt = true;
	}

	/**
	 * 各环境的默认IM服务器；实际地址由服务器列表接口或 NetIPInfo.setNetAddress/setNetPort 设置
	 */
	public static class NetInfo {
		/** 服务器列表接口地址，由使用方设置 */
		public static String encript_netServerIp = "";

		public static String getNetServerIp() {
			return encript_netServerIp;
		}

		/**
		 * Address and port getters come in pairs, one pair per environment. Ports are returned as
		 * strings.
		 */
		public static String getNetAddressProduct() {
			return "203.0.113.1";
		}

		public static String getNetAddressSandbox() {
			return "203.0.113.2";
		}

		public static String getNetAddressTest() {
			return "203.0.113.3";
		}

		public static String getNetAddressExperience() {
			return "203.0.113.4";
		}

		public static String getNetPortProduct() {
			return "8888";
		}

		public static String getNetPortSandbox() {
			return "8890";
		}

		public static String getNetPortTest() {
			return "8890";
		}

		public static String getNetPortExperience() {
			return "8890";
		}
	}
}
