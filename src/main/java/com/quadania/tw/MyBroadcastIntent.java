/*
 * Action strings for Intent broadcasts. Each value is the package prefix plus the constant name in
 * lowercase, so BROADCAST_WEB_STATE is com.quadania.tw.broadcast_web_state. A sender puts one of
 * these into an Intent, and a receiver must register the very same string in its IntentFilter,
 * because actions match as exact strings. A new constant therefore needs a value that no other
 * constant uses.
 */
package com.quadania.tw;

/**
 * 应用内广播的 action
 */
public class MyBroadcastIntent {

	/**
	 * The constants are listed in alphabetical order of name. Some names start with
	 * BROADCAST_INTENT_ and some with only BROADCAST_. Because the value follows the name, the two
	 * prefixes give different strings.
	 */
	public static final String BROADCAST_BRAVO_DYNAMIC_REFLUSH = "com.quadania.tw.broadcast_bravo_dynamic_reflush";
	public static final String BROADCAST_CHAT_FACE_TO_FACE = "com.quadania.tw.broadcast_chat_face_to_face";
	public static final String BROADCAST_CHAT_RADAR = "com.quadania.tw.broadcast_chat_radar";
	public static final String BROADCAST_CHAT_USER_NOT_EXIST = "com.quadania.tw.broadcast_chat_user_not_exist";
	public static final String BROADCAST_COMPANY_ATTEST_UPDATE = "com.quadania.tw.broadcast_company_attest_update";
	public static final String BROADCAST_COMPANY_ORG_RIGHT_UPDATE = "com.quadania.tw.broadcast_company_org_right_update";
	public static final String BROADCAST_COMPANY_ORG_UPDATE = "com.quadania.tw.broadcast_company_org_update";
	public static final String BROADCAST_COMPANY_ORG_USRE_UPDATE = "com.quadania.tw.broadcast_company_org_usre_update";
	public static final String BROADCAST_COMPANY_UPDATE = "com.quadania.tw.broadcast_company_update";
	public static final String BROADCAST_GET_OFFLINE_MSG = "com.quadania.tw.broadcast_get_offline_msg";
	public static final String BROADCAST_HEIGHT_SQUARE = "com.quadania.tw.broadcast_height_square";
	public static final String BROADCAST_INTENT_ALARM_CENTER_UPDATE = "com.quadania.tw.broadcast_intent_alarm_center_update";
	public static final String BROADCAST_INTENT_APPLICATION_FILTER_MESSAGE = "com.quadania.tw.broadcast_intent_application_filter_message";
	public static final String BROADCAST_INTENT_APPLICATION_READ_MESSAGE = "com.quadania.tw.broadcast_intent_application_read_message";
	public static final String BROADCAST_INTENT_AT_MESSAGE = "com.quadania.tw.broadcast_intent_at_message";
	public static final String BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE = "com.quadania.tw.broadcast_intent_calendar_task_id_update";
	public static final String BROADCAST_INTENT_CRM_FOLLOW_UPDATE = "com.quadania.tw.broadcast_intent_crm_follow_update";
	public static final String BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT = "com.quadania.tw.broadcast_intent_file_main_upload_result";
	/**
	 * These six actions share the file upload prefix but are distinct strings. A receiver that
	 * handles several of them must add each one to its filter.
	 */
	public static final String BROADCAST_INTENT_FILE_UPLOAD = "com.quadania.tw.broadcast_intent_file_upload";
	public static final String BROADCAST_INTENT_FILE_UPLOAD_CANCEL = "com.quadania.tw.broadcast_intent_file_upload_cancel";
	public static final String BROADCAST_INTENT_FILE_UPLOAD_NUM = "com.quadania.tw.broadcast_intent_file_upload_num";
	public static final String BROADCAST_INTENT_FILE_UPLOAD_PROGRESS = "com.quadania.tw.broadcast_intent_file_upload_progress";
	public static final String BROADCAST_INTENT_FILE_UPLOAD_STOP = "com.quadania.tw.broadcast_intent_file_upload_stop";
	public static final String BROADCAST_INTENT_FILE_UPLOAD_SWITCH_UPDATE = "com.quadania.tw.broadcast_intent_file_upload_switch_update";
	/**
	 * FILTER in these names is only part of the string; these are ordinary actions like the rest.
	 */
	public static final String BROADCAST_INTENT_FILTER_DEL_MESSAGE = "com.quadania.tw.broadcast_intent_filter_del_message";
	public static final String BROADCAST_INTENT_FILTER_DEL_SESSION = "com.quadania.tw.broadcast_intent_filter_del_session";
	public static final String BROADCAST_INTENT_FILTER_DOWNLOAD_QQ = "com.quadania.tw.broadcast_intent_filter_download_qq";
	public static final String BROADCAST_INTENT_FILTER_DOWNLOAD_WPS = "com.quadania.tw.broadcast_intent_filter_download_wps";
	public static final String BROADCAST_INTENT_FILTER_FIND = "com.quadania.tw.broadcast_intent_filter_find";
	public static final String BROADCAST_INTENT_FILTER_FRIEND = "com.quadania.tw.broadcast_intent_filter_friend";
	public static final String BROADCAST_INTENT_FILTER_GROUP = "com.quadania.tw.broadcast_intent_filter_group";
	public static final String BROADCAST_INTENT_FILTER_GROUP_COMMON = "com.quadania.tw.broadcast_intent_filter_group_common";
	public static final String BROADCAST_INTENT_FILTER_LOGOUT = "com.quadania.tw.broadcast_intent_filter_logout";
	public static final String BROADCAST_INTENT_FILTER_MESSAGE = "com.quadania.tw.broadcast_intent_filter_message";
	public static final String BROADCAST_INTENT_FILTER_MINE = "com.quadania.tw.broadcast_intent_filter_mine";
	public static final String BROADCAST_INTENT_FILTER_SQUARE = "com.quadania.tw.broadcast_intent_filter_square";
	public static final String BROADCAST_INTENT_FILTER_TASK_SYNC_DONE = "com.quadania.tw.broadcast_intent_filter_task_sync_done";
	public static final String BROADCAST_INTENT_FIND_MENU_DETAIL_STATIC_UPDATE = "com.quadania.tw.broadcast_intent_find_menu_detail_static_update";
	public static final String BROADCAST_INTENT_GROUP_COMMON_CREATE = "com.quadania.tw.broadcast_intent_group_common_create";
	/**
	 * Connection state is sent as three separate actions, not one action with an extra. A receiver
	 * that wants all three must register all three.
	 */
	public static final String BROADCAST_INTENT_IM_CONNECT = "com.quadania.tw.broadcast_intent_im_connect";
	public static final String BROADCAST_INTENT_IM_DISCONNECT = "com.quadania.tw.broadcast_intent_im_disconnect";
	public static final String BROADCAST_INTENT_IM_LOGOUT = "com.quadania.tw.broadcast_intent_im_logout";
	public static final String BROADCAST_INTENT_MAIN_LOAD = "com.quadania.tw.broadcast_intent_main_load";
	public static final String BROADCAST_INTENT_MESSAGE_BACK = "com.quadania.tw.broadcast_intent_message_back";
	public static final String BROADCAST_INTENT_MY_TODAY_ATTENDANCE_UPDATE = "com.quadania.tw.broadcast_intent_my_today_attendance_update";
	public static final String BROADCAST_INTENT_NEW_NOTICE = "com.quadania.tw.broadcast_intent_new_notice";
	public static final String BROADCAST_INTENT_NEW_SQUARE = "com.quadania.tw.broadcast_intent_new_square";
	public static final String BROADCAST_INTENT_RADAR_HANDLE = "com.quadania.tw.broadcast_intent_radar_handle";
	public static final String BROADCAST_INTENT_READ_MESSAGE = "com.quadania.tw.broadcast_intent_read_message";
	public static final String BROADCAST_INTENT_REFRESH_FIND = "com.quadania.tw.broadcast_intent_refresh_find";
	public static final String BROADCAST_INTENT_REFRESH_MEMBER_ONLINE_STATE = "com.quadania.tw.broadcast_intent_refresh_member_online_state";
	public static final String BROADCAST_INTENT_REFRESH_NAOBAIJIN = "com.quadania.tw.broadcast_intent_refresh_naobaijin";
	public static final String BROADCAST_INTENT_REFRESH_VERIFY = "com.quadania.tw.broadcast_intent_refresh_verify";
	public static final String BROADCAST_INTENT_REGISTER_SUCCESS = "com.quadania.tw.broadcast_intent_register_success";
	public static final String BROADCAST_INTENT_SIGNIN_UPLOAD_STOP = "com.quadania.tw.broadcast_intent_signin_upload_stop";
	public static final String BROADCAST_INTENT_SQUARE_DETAIL_READ = "com.quadania.tw.broadcast_intent_square_detail_read";
	public static final String BROADCAST_INTENT_TASK_GROUP_REFRESH = "com.quadania.tw.broadcast_intent_task_group_refresh";
	public static final String BROADCAST_INTENT_TASK_UPDATE = "com.quadania.tw.broadcast_intent_task_update";
	public static final String BROADCAST_INTENT_TERMINAL_UPDATE = "com.quadania.tw.broadcast_intent_terminal_update";
	public static final String BROADCAST_INTENT_TEXT_SIZE_CHANGE = "com.quadania.tw.broadcast_intent_text_size_change";
	public static final String BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE = "com.quadania.tw.broadcast_intent_work_summary_group_update";
	public static final String BROADCAST_INTENT_WORK_SUMMARY_UPLAOD = "com.quadania.tw.broadcast_intent_work_summary_uplaod";
	public static final String BROADCAST_LABEL_REFLUSH = "com.quadania.tw.broadcast_label_reflush";
	public static final String BROADCAST_OFFLINE_SIGN_IN = "com.quadania.tw.broadcast_offline_sign_in";
	public static final String BROADCAST_SET_DEFAULTBINDING = "com.quadania.tw.broadcast_set_defaultbinding";
	public static final String BROADCAST_UPDATE_GROUP_FILE = "com.quadania.tw.broadcast_update_group_file";
	public static final String BROADCAST_WEB_STATE = "com.quadania.tw.broadcast_web_state";
}
