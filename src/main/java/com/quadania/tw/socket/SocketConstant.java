/*
 * String keys and values for friend and group verification requests, plus the type codes of group
 * common-channel items: announcements, schedules, files, reports, shares and sign-ins.
 */
package com.quadania.tw.socket;

public class SocketConstant {
	public static final String ID_VERIFY = "id_verify";
	
	public static final String ACTION_REQUEST = "action_request";
	
	public static final String ACTION_REQUEST_RESULT = "action_request_result";
	
	public static final String TYPE_VERIFY_FRIEND = "verify_friend";
	
	public static final String TYPE_VERIFY_GROUP = "verify_group";
	
	/**
	 * 公共频道 - 群公告
	 */
	public static final String GROUP_COMMON_ANNOUNCEMENT = "GROUP_ANNOUNCEMENT";

	/**
	 * 公共频道 - 日程
	 */
	public static final String GROUP_COMMON_SCHEDULE = "GROUP_TASK";

	/**
	 * 公共频道 - 文件
	 */
	public static final String GROUP_COMMON_FILE = "GROUP_FILE";

	/**
	 * 公共频道 - 汇报
	 */
	public static final String GROUP_COMMON_REPORT = "GROUP_REPORT";

	/**
	 * 公共频道 - 共享
	 */
	public static final String GROUP_COMMON_SHARE = "GROUP_SHARE";

	/**
	 * 公共频道 - 签到
	 */
	public static final String GROUP_COMMON_SIGN = "GROUP_SIGN";
}
