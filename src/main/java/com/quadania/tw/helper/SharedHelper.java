/*
 * Keeps the app's device and account state on disk: login JSON, tokens, server address,
 * timestamps, notification and privacy flags, cached member and group lists, pending uploads and
 * the bound-company list. Almost every accessor is a one-line pass-through to SharedUtils under a
 * key constant declared below; each getter passes its own fallback value as the last argument. The
 * company list is handled differently: it lives in its own preferences file, is read and written
 * directly, and several query methods filter the same parsed list. JSON-backed readers parse on
 * each call and return null when the stored string is empty or null, and clear() removes the
 * account-level keys.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyApplication;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MapPoiModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.file.FileUploadingModel;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.SharedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static accessors with no fields besides key constants; each method goes to storage
 * through the Context it is given, so nothing is kept in memory between calls.
 */
public class SharedHelper {
	/** 好友列表 */
	public static final String FRIEND_INFO = "friend_info";
	// 是否是最新的会话
	private static final String NEED_SESSION_UPDATE = "need_session_update";
	public static final String LOGIN_NAME = "login_name";
	/**
	 * Used as a prefix by isAppFirstStart and setAppFirstStart, which append the caller's key: key
	 * "guide" is stored as "is_app_first_in_guide", giving each feature its own first-run flag.
	 */
	public static final String IS_APP_FIRST_IN = "is_app_first_in_";

	private static final String APP_TOKEN = "app_token";
	private static final String APP_LOGOUT = "logout";
	public static final String APP_VERSION = "app_version";
	/**
	 * 需确认（激活）标识
	 */
	public static final String ACTIVED = "actived";
	public static final String SERVER_ADDRESS = "server_address";
	public static final String LOG_VERSION = "log_version";
	public static final String APP_UPDATE_REMIND = "app_update_remind";
	public static final String APP_UPDATE_LAST_CHECK_TIME = "app_update_last_check_time";
	//上次获取服务器地址的日期
    public static final String LAST_GET_SERVER_ADDRESS = "last_get_server_address";
	private static final String DEVICE_ID = "device_id";

	/**
	 * 华为推送token
	 */
	public static final String HUAWEI_PUSH_TOKEN = "huawei_push_token";

	/**
	 * 是否需要ping服务
	 */
	public static final String NEED_PING = "need_ping";
	// 经纬度
	public static final String MAP_LATEST_LOCATION_LATITUDE = "map_latest_location_latitude";
	public static final String MAP_LATEST_LOCATION_LONGITUDE = "map_latest_location_longitude";
	// 签到地点
	public static final String MAP_LATEST_SIGNIN_LOCATION = "map_latest_signin_location";
	public static final String UN_SUBMIT_COMMENT = "un_submit_comment";
	//考勤设置
	public static final String ATTENDANCE_SET_INFO = "attendance_set_info";
	public static final String TERMINAL_ATTENDANCE_SET_INFO = "terminal_attendance_set_info";
	public static final String EXP_EVIROMENT = "exp_enviroment";

	public static final String LOGIN_INFO = "login_info";

	//缓存好友列表时间
	public static final String SERVICE_MEMBER_LIST_TIMESTAMP = "service_member_list_timestamp";
	//缓存用户常用表情
	public static final String USER_EXPRESSIONS = "user_expressions";
	//缓存用户上次表情日报
	public static final String USER_EXPRESSIONS_EVERYDAY_REPORT = "user_expression_everyday_report";
	//给用户推荐的联系人列表
	public static final String USER_RECOMMEND_LIST = "user_recommend_list";
	//用户推荐联系人列表更新时间
	public static final String USER_RECOMMEND_LIST_EVERYDAY = "user_recommend_list_everyday";
	//移除消息表中1周前的数据
	public static final String REMOVE_WEEKAGO_CHAT_MESSAGE = "remove_week_ago_chat_message";

	public static final String CAMERA_LIGHT_TYPE = "camera_light_type";
	public static final String FILE_UPLOAD_GPRS_FLAG = "file_upload_gprs_flag";
	/**
	 * The stored key text is "file_uploading_list", which differs from the constant's name; code
	 * that reads the preferences directly must use the string, not the name.
	 */
	public static final String SERVER_FILE_UPLOADING_LIST = "file_uploading_list";

//	好友 - 消息免打扰设置
	public static final String MESSAGE_ACCEPT_FLAG = "message_accept_flag";
//	好友 - 显示消息内容设置
	public static final String MESSAGE_DETAIL_FLAG = "message_detail_flag";
//	好友 - 声音提示设置
	public static final String MESSAGE_VOICE_FLAG = "message_voice_flag";
//	好友 - 声音震动设置
	public static final String MESSAGE_VIBRATION_FLAG = "message_vibration_flag";

//	网络消息免打扰
	public static final String MESSAGE_WEB_ACCEPT_FLAG = "message_web_accept_flag";
//  打电话权限
    public static final String ALLOW_FRIEND_CALLME_FLAG = "allow_friend_callme_flag";
    public static final String ALLOW_STRANGER_CALLME_FLAG = "allow_stranger_callme_flag";
//  同事发送邮件
    public static final String ALLOW_COLLEAGUE_EMAIL_FLAG = "allow_colleague_email_flag";
//  好友发送邮件
    public static final String ALLOW_FRIEND_EMAIL_FLAG = "allow_friend_email_flag";
//  陌生人发送邮件
    public static final String ALLOW_STRANGER_EMAIL_FLAG = "allow_stranger_email_flag";
//    通话时需要的那些名片信息
//    同事
    public static final String ALLOW_COLLEAGUE_CALL_FLAG = "allow_colleague_call_flag";
    public static final String ALLOW_COLLEAGUE_JOB_FLAG = "allow_colleague_job_flag";
    public static final String ALLOW_COLLEAGUE_DATE_FLAG = "allow_colleague_date_flag";
    public static final String ALLOW_COLLEAGUE_CODE_FLAG = "allow_colleague_code_flag";

	/**
	 * 用户是否是第一次登陆
	 */
	public static final String FIRST_LOGIN_VERSION = "first_login_version";

	/**
	 * Private key reached only through setFindMenuCompanyId and getFindMenuCompanyId; clear() does
	 * not remove it, so the chosen company id remains after clear().
	 */
	private static final String FIND_MENU_COMPANY_ID = "_tw_find_menu_company_id";

	public static final String GROUP_INFO = "group_info";

	public static final String COMPANY_LOADING_IMG = "company_loading_img";

	public static final String COMPANY_LOGIN_IMG = "company_login_img";

//	新用户是否需要新手指引流程
	public static final String FIND_CREATE_NEW = "find_create_new";
	public static final String GROUP_CREATE_NEW = "group_create_new";

//	首次登陆之后给用户推荐的联系人和群组
	public static final String USER_USE_RECOMMEND_TASKLAM = "user_use_recommend_tasklam";
	public static final String GROUP_USE_RECOMMEND_TASKLAM = "group_use_recommend_tasklam";

	public static final String MUST_SET_PWD = "must_set_pwd";

	public static final String TEXT_SIZE = "text_size";

	/**
	 * Removes the keys tied to the signed-in account: login JSON, cached friends and groups,
	 * token, first-login version, update and server-address timestamps, upload queue, expression
	 * and recommendation caches, push token and member-list timestamp. Removing
	 * FIRST_LOGIN_VERSION makes isFirstLogin true again, and removing APP_LOGOUT makes
	 * getAppLogout return its default true. Keys not listed, such as SERVER_ADDRESS, DEVICE_ID,
	 * the ALLOW_* flags and the company list in the about_company file, keep their values.
	 */
	public static void clear(Context ctx) {
		SharedUtils.remove(ctx, LOGIN_INFO);
		SharedUtils.remove(ctx, GROUP_INFO);
		SharedUtils.remove(ctx, FRIEND_INFO);
		SharedUtils.remove(ctx, FIRST_LOGIN_VERSION);
		SharedUtils.remove(ctx, APP_UPDATE_LAST_CHECK_TIME);
		SharedUtils.remove(ctx, APP_TOKEN);
        SharedUtils.remove(ctx, LAST_GET_SERVER_ADDRESS);
        SharedUtils.remove(ctx, MESSAGE_ACCEPT_FLAG);
		SharedUtils.remove(ctx, FIND_CREATE_NEW);
		SharedUtils.remove(ctx, APP_LOGOUT);
		SharedUtils.remove(ctx, SERVER_FILE_UPLOADING_LIST);
		SharedUtils.remove(ctx, REMOVE_WEEKAGO_CHAT_MESSAGE);
		SharedUtils.remove(ctx, USER_EXPRESSIONS);
		SharedUtils.remove(ctx, USER_EXPRESSIONS_EVERYDAY_REPORT);
		SharedUtils.remove(ctx, USER_RECOMMEND_LIST);
		SharedUtils.remove(ctx, USER_RECOMMEND_LIST_EVERYDAY);
		SharedUtils.remove(ctx, HUAWEI_PUSH_TOKEN);
		SharedUtils.remove(ctx, SERVICE_MEMBER_LIST_TIMESTAMP);
		// The new-user guide flags are also cleared through ConstantParams.clearSp;
		// "summary_create_new" is passed as a literal because this class declares no constant for
		// it.
		ConstantParams.clearSp(ctx,FIND_CREATE_NEW);
		ConstantParams.clearSp(ctx,GROUP_CREATE_NEW);
		ConstantParams.clearSp(ctx,"summary_create_new");
	}

	public static void setFriendInfo(Context ctx, String value) {
		SharedUtils.setString(ctx, FRIEND_INFO, value);
	}

	public static String getFriendInfo(Context ctx) {
		return SharedUtils.getString(ctx, FRIEND_INFO);
	}

	/**
	 * 获取好友列表
	 * @param ctx
	 *
	 * @return
	 */
	public static List<MemberModel> getFriendInfoList(Context ctx) {
		// Returns null, not an empty list, when no friend JSON is stored, so callers must
		// null-check; a stored "[]" gives an empty list.
		String jsonStr = getFriendInfo(ctx);
		List<MemberModel> list = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type at runtime; without
			// it Gson would fill the list with generic maps instead of MemberModel objects.
			Type listType = new TypeToken<List<MemberModel>>() {
			}.getType();
			list = gson.fromJson(jsonStr, listType);
		}
		return list;
	}

	public static void setGroupInfo(Context ctx, String value) {
		SharedUtils.setString(ctx, GROUP_INFO, value);
	}

	public static String getGroupInfo(Context ctx) {
		return SharedUtils.getString(ctx, GROUP_INFO);
	}

	/**
	 * 获取群组列表
	 *
	 * @param ctx
	 * @return
	 */
	public static List<GroupModel> getGroupInfoList(Context ctx) {
		// Same contract as getFriendInfoList: null for an empty stored string, otherwise the
		// GROUP_INFO JSON array parsed into GroupModel objects.
		String jsonStr = getGroupInfo(ctx);
		List<GroupModel> list = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<GroupModel>>() {
			}.getType();
			list = gson.fromJson(jsonStr, listType);
		}
		return list;
	}

	/**
	 * 保存绑定公司
	 *
	 * @param ctx
	 * @param rawJson
	 */
	public static void setCompanyInfo(Context ctx, String rawJson) {

		// Bound companies are kept in a preferences file named about_company under the key
		// company_info, read and written with the platform API rather than through SharedUtils;
		// clear() does not remove them.
		SharedPreferences sp = ctx.getSharedPreferences(
				"about_company", Context.MODE_PRIVATE);
		// commit() finishes the disk write before this method returns. rawJson replaces the whole
		// stored list; updateCompanyInfo relies on this by passing the full re-serialized list.
		sp.edit().putString("company_info", rawJson).commit();

	}


	/**
	 * 更新公司信息，不存在则添加
	 * @param ctx
	 * @param model
	 * @return
	 */
	public static boolean updateCompanyInfo(Context ctx, CompanyInfoModel model) {
		// A null model is rejected with false before anything is read or written; every other call
		// ends in a full rewrite and returns true.
		if(null == model) {
			return false;
		}

		// getCompanyInfo returns null when nothing is stored, so a new list is started and the
		// first company saved becomes a one-element list.
		List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
		if (companyInfos == null) {
			companyInfos = new ArrayList<CompanyInfoModel>();
		}
		// Matching uses CompanyInfoModel.equals (the same companyUuid): that company's entry is
		// replaced, another company is added.
		int index = companyInfos.indexOf(model);
		if(-1 == index) {
			companyInfos.add(model);
		} else {
			// Removing and re-inserting at the same index keeps the company's position: with [A,
			// B, C] and a new B, the result is [A, B', C] rather than B' moved to the end.
			companyInfos.remove(index);
			companyInfos.add(index, model);
		}

		Type listType = new TypeToken<List<CompanyInfoModel>>() {}.getType();
		// The whole list is serialized back and handed to setCompanyInfo, which overwrites the
		// previous JSON.
		String jsonStr = new Gson().toJson(companyInfos, listType);
		setCompanyInfo(ctx, jsonStr);
		return true;
	}

	/**
	 * Searches every stored company regardless of its bind flag, unlike getBindingCompany; a null
	 * or empty uuid returns null without reading storage, and the first matching entry is
	 * returned.
	 */
	public static CompanyInfoModel getCompanyInfoByUuid(Context ctx, String uuid) {
		if(TextUtils.isEmpty(uuid)) {
			return null;
		}
		List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
		if (null != companyInfos) {
			for (CompanyInfoModel model : companyInfos) {
				if (uuid.equals(model.getCompanyUuid())) {
					return model;
				}
			}

		}
		return null;
	}

	/**
	 * 获取已绑定公司
	 *
	 * @param ctx
	 * @return
	 */
	public static List<CompanyInfoModel> getCompanyInfo(Context ctx) {

		// Three outcomes: an empty stored string gives null, text that JSONArray cannot parse
		// gives the empty list created below, and a valid array gives the Gson-parsed companies.
		SharedPreferences sp = ctx.getSharedPreferences(
				"about_company",
				Context.MODE_PRIVATE);
		String value = sp.getString("company_info", "");
		// This empty list is what a JSONException leaves behind, since the assignment inside the
		// try block never runs in that case.
		List<CompanyInfoModel> comppanyInfo = new ArrayList<CompanyInfoModel>();
		if (value == null || "".equals(value)) {
			comppanyInfo = null;
		} else {
			try {
				// Parsing with JSONArray first rejects non-array text through a checked
				// JSONException caught below; the array is then turned back into a string for
				// Gson.
				JSONArray array = new JSONArray(value);
				if (array != null) {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<CompanyInfoModel>>() {
					}.getType();
					comppanyInfo = gson.fromJson(array.toString(), listType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return comppanyInfo;

	}

	public static void setFindMenuCompanyId(Context ctx, String companyId) {
		SharedUtils.setString(ctx, FIND_MENU_COMPANY_ID, companyId);
	}

	public static String getFindMenuCompanyId(Context ctx) {
		return SharedUtils.getString(ctx, FIND_MENU_COMPANY_ID);
	}

	/**
	 * 根据公司ID判断是否已绑定该公司
	 *
	 * @param ctx
	 * @param companyId
	 * @return
	 */
	public static boolean hasBindingCompanyByCompanyId(Context ctx, String companyId) {
		// Only a company both marked bound (isBind == 1) and carrying exactly this uuid counts; an
		// empty companyId gives false without reading storage.
		if (!TextUtils.isEmpty(companyId)) {
			List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
			if (null != companyInfos) {
				for (CompanyInfoModel model : companyInfos) {
					if (model.getIsBind() == 1
							&& companyId.equals(model.getCompanyUuid())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判读用户是有默认公司
	 * @return
	 */
	public static boolean hasDefaultCompany(Context ctx){
		// True as soon as one entry has isDefault == 1; a null list from getCompanyInfo means
		// false.
		List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
		if(companyInfos == null){
			return false;
		}
		for(CompanyInfoModel m : companyInfos){
			if(m.getIsDefault() == 1){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取默认公司
	 */
	public static CompanyInfoModel getDefaultCompany(Context ctx){
		CompanyInfoModel defaultCompany = null;
		List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
		if(companyInfos == null){
			return defaultCompany;
		}
		// The loop does not stop at the first default: if several entries have isDefault == 1, the
		// last one in list order is returned. null when none is default or nothing is stored.
		for(CompanyInfoModel m : companyInfos){
			if(m.getIsDefault() == 1){
				defaultCompany = m;
			}
		}
		return defaultCompany;
	}

	/**
	 * 判断是否有绑定的公司
	 * @param ctx
	 * @return
	 */
	public static boolean hasBindingCompany(Context ctx){
		// Same test as getBindingCompanys, but it stops at the first bound entry instead of
		// building a list.
		List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
		if (null != companyInfos) {
			for(CompanyInfoModel m : companyInfos) {
				if(m.getIsBind() == 1){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取绑定公司列表
	 *
	 * @return
	 */
	public static List<CompanyInfoModel> getBindingCompanys(Context ctx) {
		List<CompanyInfoModel> companyInfos = getCompanyInfo(ctx);
		// Returns a list, possibly empty, even when getCompanyInfo returns null; the two lookups
		// below loop over its result without a null check because of this.
		List<CompanyInfoModel> mBindingCompanys = new ArrayList<CompanyInfoModel>();
		if (null != companyInfos) {
			for(CompanyInfoModel m : companyInfos) {
				if(m.getIsBind() == 1){
					mBindingCompanys.add(m);
				}
			}
		}
		return mBindingCompanys;
	}

	/**
	 * 根据 公司id 获取公司
	 *
	 * @param ctx
	 * @param companyId
	 * @return
	 */
	public static CompanyInfoModel getBindingCompany(Context ctx,
			String companyId) {
		// A null or empty companyId returns null before storage is read.
		if (companyId == null || "".equals(companyId)) {
			return null;
		}
		List<CompanyInfoModel> companyInfos = getBindingCompanys(ctx);
		CompanyInfoModel retModel = null;
		// Scans every bound company without breaking, so with duplicate uuids the last match is
		// returned; unbound companies are never considered.
		for (CompanyInfoModel m : companyInfos) {
			if (m.getCompanyUuid().equals(companyId)) {
				retModel = m;
			}
		}

		return retModel;
	}

	/**
	 * 根据多个公司id 获取已绑定的公司列表
	 *
	 * @param ctx
	 * @param companyId
	 * @return
	 */
	public static List<CompanyInfoModel> getBindingCompanys(Context ctx, String companyId) {
		// Returns null for a null or empty argument but a possibly empty list otherwise, so
		// callers must handle both.
		if (companyId == null || "".equals(companyId)) {
			return null;
		}
		List<CompanyInfoModel> companyInfos = getBindingCompanys(ctx);
		List<CompanyInfoModel> retModel = new ArrayList<CompanyInfoModel>();
		for (CompanyInfoModel m : companyInfos) {
			// Matches when a bound uuid appears anywhere inside the argument, which is how several
			// ids passed in one string are handled: for companyId "u1,u2" and bound uuids u1 and
			// u3, only u1 is returned. No separator is parsed.
			if (companyId.contains(m.getCompanyUuid())) {
				retModel.add(m);
			}
		}

		return retModel;
	}

	public static boolean isFirstLogin(Context ctx) {
		// Compares the stored version code with the running app's: with 12 stored and version 13
		// installed this is true until setFirstLogin writes 13. The fallback 0 makes a missing
		// key, including one removed by clear(), count as first login for any nonzero version
		// code.
		return SharedUtils.getInteger(ctx, FIRST_LOGIN_VERSION, 0) != AppUtils.getVersionCode(ctx);
	}

	/**
	 * Records the current version code, which keeps isFirstLogin false until the version code
	 * changes or clear() removes the key.
	 */
	public static void setFirstLogin(Context ctx) {
		// 保存第一次登陆的状态
		SharedUtils.setInteger(ctx, FIRST_LOGIN_VERSION, AppUtils.getVersionCode(ctx));

	}

	public static boolean isSessionUpdate(Context ctx) {
		return SharedUtils.getBoolean(ctx, NEED_SESSION_UPDATE, false);
	}

	public static void setSessionUpdate(Context ctx, boolean update) {
		SharedUtils.setBoolean(ctx, NEED_SESSION_UPDATE, update);
	}

	//用户是否需要必须设置密码
	public static boolean getMustSetPwd(Context ctx){
		return SharedUtils.getBoolean(ctx, MUST_SET_PWD, false);
	}

	public static void setMustSetPwd(Context ctx, boolean bool){
		SharedUtils.setBoolean(ctx, MUST_SET_PWD, bool);
	}

	/**
	 * Same version-code comparison as isFirstLogin but under APP_VERSION, which clear() does not
	 * remove, so logging out and back in does not reset it; only a new version code does.
	 */
	public static boolean isAppVersionFirstLogin(Context ctx) {
		return SharedUtils.getInteger(ctx, APP_VERSION, 0) != AppUtils.getVersionCode(ctx);
	}

	public static void setAppVersion(Context ctx) {
		// 保存APP版本，用于判断是否首次登陆
		SharedUtils.setInteger(ctx, APP_VERSION, AppUtils.getVersionCode(ctx));
	}

	public static void setLoginInfo(Context ctx, String value) {
		SharedUtils.setString(ctx, LOGIN_INFO, value);
		// 需要清除head中数据
		XHttpParamsWithToken.clear();
		// The new string is written before these two calls, so anything they read back from
		// LOGIN_INFO already sees it.
		MyApplication.getAppInstance().updateMineModel(ctx);
	}

	public static String getloginInfo(Context ctx) {
		return SharedUtils.getString(ctx, LOGIN_INFO);
	}

	public static void setAppLogout(Context ctx, boolean logout) {
		SharedUtils.setBoolean(ctx, APP_LOGOUT, logout);
	}

	public static boolean getAppLogout(Context ctx) {
		// Falls back to true, so on a fresh install, or after clear() removed APP_LOGOUT, this
		// returns true until setAppLogout(ctx, false) is called.
		return SharedUtils.getBoolean(ctx, APP_LOGOUT, true);
	}

	public static void setAppToken(Context ctx, String token) {
		SharedUtils.setString(ctx, APP_TOKEN, token);
	}

	public static String getAppToekn(Context ctx) {
		return SharedUtils.getString(ctx, APP_TOKEN);
	}

	public static void setActived(Context ctx) {
		SharedUtils.setBoolean(ctx, ACTIVED, true);
	}

	public static boolean getActived(Context ctx) {
		return SharedUtils.getBoolean(ctx, ACTIVED, false);
	}

	/**
	 * 保存版本状态的缓存
	 *
	 * @param ctx
	 * @param version
	 */
	public static void setLogVersion(Context ctx, int version) {
		SharedUtils.setInteger(ctx, LOG_VERSION, version);
	}

	/**
	 * 获取服务地址
	 *
	 * @return
	 */
	public static String getServerAddress(Context context) {
		return SharedUtils.getString(context, SERVER_ADDRESS);
	}

	/**
	 * 保存服务地址
	 *
	 * @param context
	 * @param address
	 */
	public static void setServerAddress(Context context, String address) {
		SharedUtils.setString(context, SERVER_ADDRESS, address);
	}

	/**
	 * 获取保存的版本号
	 *
	 * @param ctx
	 * @return
	 */
	public static int getLogVersion(Context ctx) {
		return SharedUtils.getInteger(ctx, LOG_VERSION, 0);
	}

	/**
	 * 保存升级提醒的缓存
	 *
	 * @param ctx
	 * @param version
	 */
	public static void setAppUpdateRemind(Context ctx, int version) {
		SharedUtils.setInteger(ctx, APP_UPDATE_REMIND, version);
	}

	public static int getAppUpdateRemind(Context ctx) {
		return SharedUtils.getInteger(ctx, APP_UPDATE_REMIND, 0);
	}

	/**
	 * 保存自动检查升级的最后检查时间
	 *
	 * @param ctx
	 */
	public static void setAppUpdateLastCheckTime(Context ctx, long sysTime) {
		SharedUtils.setLong(ctx, APP_UPDATE_LAST_CHECK_TIME, sysTime);
	}

	public static long getAppUpdateLastCheckTime(Context ctx) {
		// Returns 0 when no time was stored, including after clear() removed the key; the value is
		// whatever the caller passed to the setter, with no unit enforced here.
		return SharedUtils.getLong(ctx, APP_UPDATE_LAST_CHECK_TIME, 0);
	}

	/**
	 * Declared next to its accessors; clear() does not remove it, unlike
	 * APP_UPDATE_LAST_CHECK_TIME.
	 */
	public static final String PING_LAST_CHECK_TIME = "ping_last_check_time";

	/**
	 * 保存ping服务器的最后检查时间
	 *
	 * @param ctx
	 */
	public static void setPingLastCheckTime(Context ctx, long sysTime) {
		SharedUtils.setLong(ctx, PING_LAST_CHECK_TIME, sysTime);
	}

	public static long getPingLastCheckTime(Context ctx) {
		return SharedUtils.getLong(ctx, PING_LAST_CHECK_TIME, 0);
	}

	/**
	 * LAST_GET_SERVER_ADDRESS is removed by clear(), so the getter returns 0 afterwards while
	 * SERVER_ADDRESS itself keeps its value.
	 */
	public static void setLastGetServerAddress(Context ctx, long sysTime) {
        SharedUtils.setLong(ctx, LAST_GET_SERVER_ADDRESS, sysTime);
    }

	public static long getLastGetServerAddress(Context ctx) {
        return SharedUtils.getLong(ctx, LAST_GET_SERVER_ADDRESS, 0);
    }

	public static void setHuaweiPushToken(Context ctx, String token) {
        SharedUtils.setString(ctx, HUAWEI_PUSH_TOKEN, token);
    }

	public static String getHuaweiPushToken(Context ctx) {
        return SharedUtils.getString(ctx, HUAWEI_PUSH_TOKEN);
    }

	public static void setServiceMemberListTimestamp(Context ctx, String value) {
        SharedUtils.setString(ctx, SERVICE_MEMBER_LIST_TIMESTAMP, value);
    }

	public static String getServiceMemberListTimestamp(Context ctx) {
        return SharedUtils.getString(ctx, SERVICE_MEMBER_LIST_TIMESTAMP);
    }

	public static void setUserExpressions(Context ctx, String value) {
        SharedUtils.setString(ctx, USER_EXPRESSIONS, value);
    }

	public static String getUserExpressions(Context ctx) {
        return SharedUtils.getString(ctx, USER_EXPRESSIONS);
    }

	public static void setUserExpressionsEveryDayReport(Context ctx, String value) {
        SharedUtils.setString(ctx, USER_EXPRESSIONS_EVERYDAY_REPORT, value);
    }

	public static String getUserExpressionsEveryDayReport(Context ctx) {
        return SharedUtils.getString(ctx, USER_EXPRESSIONS_EVERYDAY_REPORT);
    }

	public static void setUserRecommendList(Context ctx, String value) {
        SharedUtils.setString(ctx, USER_RECOMMEND_LIST, value);
    }

	public static String getUserRecommendList(Context ctx) {
        return SharedUtils.getString(ctx, USER_RECOMMEND_LIST);
    }

	public static void setUserRecommendListEveryday(Context ctx, String value) {
        SharedUtils.setString(ctx, USER_RECOMMEND_LIST_EVERYDAY, value);
    }

	public static String getUserRecommendListEveryday(Context ctx) {
        return SharedUtils.getString(ctx, USER_RECOMMEND_LIST_EVERYDAY);
    }

	public static void setRemoveWeekagoChatMessage(Context ctx, String value) {
        SharedUtils.setString(ctx, REMOVE_WEEKAGO_CHAT_MESSAGE, value);
    }

	public static String getRemoveWeekagoChatMessage(Context ctx) {
        return SharedUtils.getString(ctx, REMOVE_WEEKAGO_CHAT_MESSAGE);
    }

	public static void setWebMessageSilentFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, MESSAGE_WEB_ACCEPT_FLAG, value);
	}

	public static int getWebMessageSilentFlag(Context ctx){
		// Falls back to 1, unlike the contact message flags below that fall back to 0, so an unset
		// web flag and an unset contact flag read differently.
		return SharedUtils.getInteger(ctx, MESSAGE_WEB_ACCEPT_FLAG, 1);
	}

	public static void setMessageSilentFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, MESSAGE_ACCEPT_FLAG, value);
	}

	public static int getMessageSilentFlag(Context ctx){
		// Of the message flags, clear() removes only MESSAGE_ACCEPT_FLAG; the detail, voice and
		// vibration flags keep their values.
		return SharedUtils.getInteger(ctx, MESSAGE_ACCEPT_FLAG, 0);
	}

	public static void setMessageDetailFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, MESSAGE_DETAIL_FLAG, value);
	}

	public static int getMessageDetailFlag(Context ctx){
		return SharedUtils.getInteger(ctx, MESSAGE_DETAIL_FLAG, 0);
	}

	public static void setMessageVoiceFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, MESSAGE_VOICE_FLAG, value);
	}

	public static int getMessageVoiceFlag(Context ctx){
		return SharedUtils.getInteger(ctx, MESSAGE_VOICE_FLAG, 0);
	}

	//文件上传需要wifi提醒flag
	public static void setFileUploadGprsFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, FILE_UPLOAD_GPRS_FLAG, value);
	}

	public static int getFileUploadGprsFlag(Context ctx){
		// Falls back to 1 when never set.
		return SharedUtils.getInteger(ctx, FILE_UPLOAD_GPRS_FLAG, 1);
	}

	public static void setMessageVibrationFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, MESSAGE_VIBRATION_FLAG, value);
	}

	public static int getMessageVibrationFlag(Context ctx){
		return SharedUtils.getInteger(ctx, MESSAGE_VIBRATION_FLAG, 0);
	}

	//是否允许好友打电话
	public static void setAllowFriendCallMeFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_FRIEND_CALLME_FLAG, value);
	}

	public static int getAllowFriendCallMeFlag(Context ctx){
		// This and every other ALLOW_* getter fall back to 0, and clear() removes none of their
		// keys.
		return SharedUtils.getInteger(ctx, ALLOW_FRIEND_CALLME_FLAG, 0);
	}

	//是否允许陌生人打电话
	public static void setAllowStrangerCallMeFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_STRANGER_CALLME_FLAG, value);
	}

	public static int getAllowStrangerCallMeFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_STRANGER_CALLME_FLAG, 0);
	}

//  好友是否允许发送邮件
	public static void setAllowFriendEmailFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_FRIEND_EMAIL_FLAG, value);
	}

	public static int getAllowFriendEmailFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_FRIEND_EMAIL_FLAG, 0);
	}

//  陌生人是否允许发送邮件
	public static void setAllowStrangerEmailFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_STRANGER_EMAIL_FLAG, value);
	}

	public static int getAllowStrangerEmailFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_STRANGER_EMAIL_FLAG, 0);
	}

//  同事是否允许发送邮件
	public static void setAllowColleagueEmailFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_COLLEAGUE_EMAIL_FLAG, value);
	}

	public static int getAllowColleagueEmailFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_COLLEAGUE_EMAIL_FLAG, 0);
	}

//  同事是否允许打电话
	public static void setAllowColleagueCallFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_COLLEAGUE_CALL_FLAG, value);
	}

	public static int getAllowColleagueCallFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_COLLEAGUE_CALL_FLAG, 0);
	}

//  同事是否允许显示岗位
	public static void setAllowColleagueJobFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_COLLEAGUE_JOB_FLAG, value);
	}

	public static int getAllowColleagueJobFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_COLLEAGUE_JOB_FLAG, 0);
	}

//  同事是否允许显示日期
	public static void setAllowColleagueDateFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_COLLEAGUE_DATE_FLAG, value);
	}

	public static int getAllowColleagueDateFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_COLLEAGUE_DATE_FLAG, 0);
	}

//  同事是否允许显示编码
	public static void setAllowColleagueCodeFlag(Context ctx, int value){
		SharedUtils.setInteger(ctx, ALLOW_COLLEAGUE_CODE_FLAG, value);
	}

	public static int getAllowColleagueCodeFlag(Context ctx){
		return SharedUtils.getInteger(ctx, ALLOW_COLLEAGUE_CODE_FLAG, 0);
	}

	public static LoginModel getLoginInfoModel(Context context) {
		// Reads LOGIN_INFO directly rather than through getloginInfo and parses it as one
		// LoginModel object; null when nothing is stored.
		String jsonStr = SharedUtils.getString(context, LOGIN_INFO);
		LoginModel loginModel = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			Gson gson = new Gson();
			loginModel = gson.fromJson(jsonStr, LoginModel.class);
		}
		return loginModel;
	}

	public static void setDeviceId(Context ctx, String value) {
        SharedUtils.setString(ctx, DEVICE_ID, value);
    }

	public static String getDeviceId(Context ctx) {
        return SharedUtils.getString(ctx, DEVICE_ID);
    }

	public static boolean isAppFirstStart(Context ctx, String key) {
		// Falls back to true, so every new key reports a first start until setAppFirstStart stores
		// false under the same prefixed key.
		return SharedUtils.getBoolean(ctx, IS_APP_FIRST_IN + key, true);
	}

	public static void setAppFirstStart(Context ctx, String key, boolean value) {
		SharedUtils.setBoolean(ctx, IS_APP_FIRST_IN + key, value);
	}

	public static boolean IsNeedShowNotification(Context context, String uuid) {
		// The uuid itself is the preference key, with no prefix, so it shares one namespace with
		// every other key here; an unset uuid gives true.
		return SharedUtils.getBoolean(context, uuid, true);
	}

	public static void setNeedShowNotification(Context context, String uuid, boolean isShow) {
		SharedUtils.setBoolean(context, uuid, isShow);
	}

	/**
	 * 保存用户当前经纬度
	 *
	 * @param context
	 * @param latitude
	 * @param longitude
	 */
	public static void addLastLocation(Context context, double latitude,
			double longitude) {
		// Latitude and longitude are stored as two separate strings through String.valueOf, e.g.
		// 31.2 and 121.5 become "31.2" and "121.5".
		SharedUtils.setString(context, MAP_LATEST_LOCATION_LATITUDE,
				String.valueOf(latitude));
		SharedUtils.setString(context, MAP_LATEST_LOCATION_LONGITUDE,
				String.valueOf(longitude));
	}

	/**
	 * 获取用户保存的经纬度地址
	 *
	 * @param context
	 * @return
	 */
	public static LatLng getLastLocaion(Context context) {
		String latitude = SharedUtils.getString(context,
				MAP_LATEST_LOCATION_LATITUDE);
		String longitude = SharedUtils.getString(context,
				MAP_LATEST_LOCATION_LONGITUDE);
		// If either half is missing the location is treated as absent.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			return null;
		}

		LatLng latlng = null;
		try {
			// Double.valueOf parses the strings back; text that is not a number throws
			// NumberFormatException, which is swallowed so the method returns null rather than a
			// half-built value.
			double lat = Double.valueOf(latitude);
			double lng = Double.valueOf(longitude);
			latlng = new LatLng(lat, lng);
		} catch (NumberFormatException ex) {
		}
		return latlng;
	}

	//是否是测试环境
	public static boolean isExpEnviroment(Context context){
		return SharedUtils.getBoolean(context, EXP_EVIROMENT, false);
	}

	public static void setExpEnviroment(Context context, boolean exp){
		SharedUtils.setBoolean(context, EXP_EVIROMENT, exp);
	}

    public static boolean isNeedPing(Context context){
	    return SharedUtils.getBoolean(context, NEED_PING, true);
    }

    public static void setNeedPing(Context context, boolean need){
	    SharedUtils.setBoolean(context, NEED_PING, need);
    }

	/**
	 * 保存启动画面背景图
	 * @param ctx
	 * @param url
	 */
	public static void setCompanyLoadingImg(Context ctx, String url){
		SharedUtils.setString(ctx, COMPANY_LOADING_IMG, url);
	}

	public static String getCompanyLoadingImg(Context ctx){
		return SharedUtils.getString(ctx, COMPANY_LOADING_IMG);
	}

	/**
	 * 保存登录页面背景图
	 * @param ctx
	 * @param url
	 */
	public static void setCompanyLoginImg(Context ctx, String url){
		SharedUtils.setString(ctx, COMPANY_LOGIN_IMG, url);
	}

	public static String getCompanyLoginImg(Context ctx){
		return SharedUtils.getString(ctx, COMPANY_LOGIN_IMG);
	}

	public static void addLastSigninLocation(Context context, String locationStr) {
		SharedUtils.setString(context, MAP_LATEST_SIGNIN_LOCATION, locationStr);
	}

	public static MapPoiModel getLastSigninLocation(Context context) {
		String poiModelStr = SharedUtils.getString(context, MAP_LATEST_SIGNIN_LOCATION);
		if (TextUtils.isEmpty(poiModelStr)) {
			return null;
		}

		MapPoiModel poiModel = null;
		try {
			Gson gson = new Gson();
			Type listType = new TypeToken<MapPoiModel>() {}.getType();
			// Any exception while Gson parses the stored sign-in JSON is printed and turns into a
			// null result; an empty string returns null before parsing.
			poiModel = gson.fromJson(poiModelStr, listType);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return poiModel;
	}

	public static void setUnsubmitComment(Context context, String comment, String pics) {
		// Builds a small JSON object holding only the non-empty parts: comment "late" with no pics
		// becomes {"desc":"late"}, and both empty still stores "{}".
		JSONObject jsonObject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(comment)) {
				jsonObject.put("desc", comment);
			}
			if (!TextUtils.isEmpty(pics)) {
				jsonObject.put("pics", pics);
			}
			// The previous draft is replaced, not merged, even when the new object has fewer
			// fields.
			SharedUtils.setString(context, UN_SUBMIT_COMMENT, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getUnsubmitComment(Context context) {
		String commentStr = SharedUtils.getString(context, UN_SUBMIT_COMMENT);
		if (!TextUtils.isEmpty(commentStr)) {
			try {
				// A stored "{}" comes back as an empty JSONObject, not null; null results only
				// when nothing is stored or the text does not parse.
				return new JSONObject(commentStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void clearUnsubmitComment(Context context)  {
		SharedUtils.remove(context, UN_SUBMIT_COMMENT);
	}

	public static void setAttendanceSetInfo(Context context, String attendanceSetInfo) {
		SharedUtils.setString(context, ATTENDANCE_SET_INFO, attendanceSetInfo);

	}

	public static String getAttandanceSetInfo(Context context){
		String setInfo = SharedUtils.getString(context, ATTENDANCE_SET_INFO);
		// An empty stored value is turned into null so callers have a single absent case.
		if (TextUtils.isEmpty(setInfo)) {
			return null;
		}
		return setInfo;
	}

	public static void setTerminalAttendanceSetInfo(Context context, String terminalAttendanceSetInfo) {
		SharedUtils.setString(context, TERMINAL_ATTENDANCE_SET_INFO, terminalAttendanceSetInfo);

	}

	public static String getTerminalAttandanceSetInfo(Context context){
		String setInfo = SharedUtils.getString(context, TERMINAL_ATTENDANCE_SET_INFO);
		if (TextUtils.isEmpty(setInfo)) {
			return null;
		}
		return setInfo;
	}

	public static void setCameraLightType(Context context, int cameraLightType) {
		SharedUtils.setInteger(context, CAMERA_LIGHT_TYPE, cameraLightType);

	}

	public static int getCameraLightType(Context context){
		return SharedUtils.getInteger(context, CAMERA_LIGHT_TYPE, 0);
	}

	public static List<FileUploadingModel> getFileUploadingExist(Context context) {
		// Returns null for an empty stored string; this key is among those removed by clear().
		String jsonStr = SharedUtils.getString(context, SERVER_FILE_UPLOADING_LIST);
		List<FileUploadingModel> list = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			Type listType = new TypeToken<ArrayList<FileUploadingModel>>() {
			}.getType();
			list = new Gson().fromJson(jsonStr.toString(), listType);
		}
		return list;
	}

	public static void setFileUploadingExist(Context ctx, String value) {
		SharedUtils.setString(ctx, SERVER_FILE_UPLOADING_LIST, value);
	}

	public static void removeFileUploadModelByUuid(Context ctx, String uuid) {
		String jsonStr = SharedUtils.getString(ctx, SERVER_FILE_UPLOADING_LIST);
		// Does nothing when either the stored list or the uuid is empty; the uuid is matched
		// against each entry's busId.
		if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(uuid)) {
			Type listType = new TypeToken<ArrayList<FileUploadingModel>>() {
			}.getType();
			List<FileUploadingModel> lists = new Gson().fromJson(jsonStr.toString(), listType);
			if (null != lists && !lists.isEmpty()) {
				for (FileUploadingModel m : lists) {
					if (uuid.equals(m.getBusId())) {
						// Only the first entry with a matching busId is removed, and the return
						// right after ends the for-each before it advances over the list it just
						// changed, which could otherwise throw ConcurrentModificationException.
						lists.remove(m);
						String liseStr = new Gson().toJson(lists, listType);
						// The shortened list is written back whole; if no entry matches, nothing
						// is written.
						SharedUtils.setString(ctx, SERVER_FILE_UPLOADING_LIST, liseStr);
						return;
					}
				}
			}
		}
	}

	public static boolean containFileUploading(Context ctx){
		// Asks SharedUtils about the key itself rather than parsing the list, so the number of
		// stored entries plays no part.
		return SharedUtils.contain(ctx, SERVER_FILE_UPLOADING_LIST);
	}

	/**
	 * 设置用户第一次登陆之后给与用户推荐的列表
	 * @param ctx
	 * @param value
	 */
	public static void setUserUseRecommend(Context ctx, String value){
		SharedUtils.setString(ctx, USER_USE_RECOMMEND_TASKLAM, value);
	}

	public static List<MemberModel> getUserUseRecommend(Context ctx){
		String jsonStr = SharedUtils.getString(ctx, USER_USE_RECOMMEND_TASKLAM);
		List<MemberModel> list = null;
		// Three outcomes as in getCompanyInfo: empty storage gives null, text that fails to parse
		// gives the empty list assigned next, valid JSON gives the parsed members.
		if(TextUtils.isEmpty(jsonStr)){
			list = null;
		} else {
			list = new ArrayList<>();
			try {
				// The JSONArray pass rejects non-array text before Gson runs; unlike
				// getCompanyInfo, every exception is caught here, including Gson's.
				JSONArray jsonArray = new JSONArray(jsonStr);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<MemberModel>>() {}.getType();
				list = gson.fromJson(jsonArray.toString(), listType);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * 设置用户第一次登陆之后给与用户推荐的群组
	 * @param ctx
	 * @param value
	 */
	public static void setGroupUseRecommend(Context ctx, String value){
		SharedUtils.setString(ctx, GROUP_USE_RECOMMEND_TASKLAM, value);
	}

	public static List<GroupModel> getGroupUseRecommend(Context ctx){
		String jsonStr = SharedUtils.getString(ctx, GROUP_USE_RECOMMEND_TASKLAM);
		List<GroupModel> list = null;
		if(TextUtils.isEmpty(jsonStr)){
			list = null;
		} else {
			// Same three outcomes as getUserUseRecommend, for GroupModel entries; neither
			// recommendation key is removed by clear().
			list = new ArrayList<>();
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<GroupModel>>() {}.getType();
				list = gson.fromJson(jsonArray.toString(), listType);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * 设置字体信息
	 * @param ctx
	 * @param textSize
	 */
	public static void setMustTextSize(Context ctx, int textSize){
		SharedUtils.setInteger(ctx, TEXT_SIZE, textSize);
	}

	public static int getMustTextSize(Context ctx){
		// Falls back to 1 when no size was stored; the setter stores whatever int it is given,
		// with no range check here.
		return SharedUtils.getInteger(ctx, TEXT_SIZE, 1);
	}

}
