/*
 * String codes for the type field of system notifications. They cover group and friend changes,
 * invitations and join requests, tasks, broadcasts, square updates, and web login and logout. They
 * also cover chat pinning, group and user info refresh notices, read-state sync, forced logout
 * dialogs and error reporting. Each constant is a decimal number held as a string.
 */
package com.quadania.tw.socket;

/**
 * The declaration order does not follow numeric order (12 comes before 11, and 26 before 25). The
 * numbers 7, 8, 24 and 31 are not defined here. Code 45 carries two documented meanings: cancel a
 * file upload and stop a remote recording.
 */
public class SocketType {
	
	/**
	 * 修改群名称
	 */
	public static final String TYPE_UPDATE_GROUP = "1";
	
	/**
	 * 修改好友的备注
	 */
	public static final String TYPE_UPDATE_FRIEND = "2";
	
	/**
	 * 删除群
	 */
	public static final String TYPE_DELETE_GROUP = "3";
	
	/**
	 * 拉人进群
	 */
	public static final String TYPE_INVITE = "4";
	/**
	 * 推送任务
	 */
	public static final String TYPE_TASK = "5";
	/**
	 * 全体人员
	 */
	public static final String TYPE_MASS = "6";
	/**
	 * 开通流量
	 */
	public static final String TYPE_FLOW = "9";
	/**
	 * 申请加好友
	 */
	public static final String TYPE_REQUEST_FRIEND = "10";

	/**
	 * 申请加好友结果
	 */
	public static final String TYPE_REQUEST_FRIEND_RESULT = "12";

	/**
	 * 好友删除
	 */
	public static final String TYPE_DELETE_FRIEND = "11";
	
	/**
	 * 被邀请
	 */
	public static final String TYPE_INVITED = "13";

	/**
	 * 打开app
	 */
	public static final String TYPE_OPEN_APP = "14";

	/**
	 * 新版本
	 */
	public static final String TYPE_SQUARE_NEW = "15";

	/**
	 * 申请加群
	 */
	public static final String TYPE_REQUEST_GROUP = "16";

	/**
	 * 消息盒子新消息
	 */
	public static final String TYPE_SQUARE_NEWS = "17";

	/**
	 * 解散群
	 */
	public static final String TYPE_DISSOLVE_GROUP = "18";

	/**
	 * 共享
	 */
	public static final String TYPE_GROUP_COMMON_SHARE = "19";

	/**
	 * 撤回
	 */
	public static final String TYPE_REVOCATION = "20";

	/**
	 * 推荐
	 */
	public static final String TYPE_GROUP_COMMON_RECOMMEND = "21";

	/**
	 * 任务删除
	 */
	public static final String TYPE_TASK_DELETE = "22";
	
	/**
	 * 群消息
	 */
	public static final String TYPE_GROUP_MESSAGE = "23";
	
	/**
	 * 面对面建群
	 */
	public static final String TYPE_FACE_TO_FACE = "26";

	/**
	 * Holds code 25, placed after 26; only the string value matters, not the position.
	 */
	public static final String TYPE_NAOBAIJIN_REFRESH = "25";

	/**
	 * 更新成员手机属性
	 */
	public static final String TYPE_UPDATE_MEMBER_PHONE = "27";
	
	/**
	 * 邀请用户首次登录
	 */
	public static final String TYPE_INVITE_USER_FIRST_LOGIN = "28";
	
	/**
	 * 用户web登录
	 */
	public static final String TYPE_USER_WEB_LOGIN = "29";
	
	/**
     * 用户web退出
     */
    public static final String TYPE_USER_WEB_EXIT = "30";

	/**
	 * 设置当前群组置顶
	 */
	public static final String TYPE_SET_GROUP_CHAT_TOP = "32";

	/**
	 * 取消当前群组置顶
	 */
	public static final String TYPE_CANCEL_GROUP_CHAT_TOP = "33";

	/**
	 * 设置当前个人会话置顶
	 */
	public static final String TYPE_SET_USER_CHAT_TOP = "34";

	/**
	 * 取消当前个人会话置顶
	 */
	public static final String TYPE_CANCEL_USER_CHAT_TOP = "35";

	/**
	 * 通知群组基础信息更新
	 */
	public static final String TYPE_NOTICE_GROUP_INFO_UPDATE = "36";

	/**
	 * 通知用户个人信息更新
	 */
	public static final String TYPE_NOTICE_USER_INFO_UPDATE = "37";

	/**
	 * 通知有新的弹出动态
	 */
	public static final String TYPE_NOTICE_FIND_UPDATE = "38";

	/**
	 * 雷达找人
	 */
	public static final String TYPE_RADAR_FIND_FRIEND = "39";

	/**
	 * 朋友圈有人@
	 */
	public static final String TYPE_SQUARE_AT = "40";

	/**
	 * 朋友圈，我读取了@我的信息
	 */
	public static final String TYPE_SQUARE_AT_READ = "41";

	/**
	 * 系统推送，有新的动态、流量红包
	 */
	public static final String TYPE_SYSTEM_FLOW_RED_DOT = "42";

	/**
	 * 朋友圈更新头像
	 */
	public static final String TYPE_SQUARE_AVATAR = "43";

	/**
	 * 朋友圈状态同步
	 */
	public static final String TYPE_SQUARE_STATUS_SYNC = "44";

	/**
	 * 取消上传文件
	 * 请求远程录音停止
	 */
	public static final String TYPE_CANCEL_UPLOAD_FILE = "45";

	/**
	 * 系统消息已读
	 */
	public static final String TYPE_SYSTEM_HAD_READ = "46";

	/**
	 * 您的账号在其他设备登录
	 */
	public static final String TYPE_DIALOG_LOGINOUT = "47";

	/**
	 * 用户操作错误信息上报
	 */
	public static final String TYPE_ERROR_MESSAGE_UPLOAD = "48";

	/**
	 * 群组刷新增加加入的消息通知
	 */
	public static final String TYPE_GROUP_JOIN_SHOW_MESSAGE = "49";
}
