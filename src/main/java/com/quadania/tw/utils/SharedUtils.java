/*
 * Stores app data in several private SharedPreferences files: a default file for general int,
 * long, boolean and string values, files for private and group chat content, and one file per
 * task-creation field and per task model list, each keyed by a caller-chosen id. Each file is
 * opened lazily by a synchronized getter and cached in a static field, so later calls in the
 * process share one instance. Writes use commit, which saves synchronously and returns whether it
 * succeeded. Reading the "imgFile" string also adds that image to the gallery, and per-user task
 * tags live in the default file.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class SharedUtils {

	private static final String PRIVATE_CHAT = "tw_private_chat";
	private static final String GROUP_CHAT = "tw_group_chat";

	private static final String TASK_CONTENT_COMMON = "tw_task_content_common";
	private static final String TASK_CONTENT = "tw_task_content";
	private static final String TASK_LEADER_NAME = "tw_task_leader_name";
	private static final String TASK_LEADER_ID = "tw_task_leader_id";
	private static final String TASK_GROUP_NAME = "tw_task_group_name";
	private static final String TASK_GROUP_ID = "tw_task_group_id";
	private static final String TASK_MEMBER_NAME = "tw_task_member_name";
	private static final String TASK_MEMBER_ID = "tw_task_member_id";
	private static final String TASK_TAG_NAME = "tw_task_tag_name";
	private static final String TASK_DATE = "tw_task_date";
	private static final String TASK_GROUP_LIST = "tw_task_group_list";
	private static final String TASK_LEABLE_LIST = "tw_task_leable_list";
	private static final String TASK_MEMBER_LIST = "tw_task_member_list";
	
	/**
	 * These suffixes are appended to a user id to form keys in the default file, so "u1" gives
	 * "u1_tw_task_tag" and each user keeps separate tags.
	 */
	private static final String TASK_UPDATE_TAG = "_tw_task_tag"; //修改状态 userId + TASK_UPDATE_TAG
	private static final String TASK_JOIN_TAG = "_tw_task_join_tag"; //加入判定 userId + TASK_JOIN_TAG
	private static final String TASK_STATUS_TAG = "_tw_task_status_tag"; //记录任务状态 userId + TASK_STATUS_TAG
	
	/**
	 * This public cache of the default file stays null until getPreference first runs, so code
	 * that reads the field directly must call getPreference first.
	 */
	public static SharedPreferences mPreference = null;
	private static SharedPreferences mPrivateChat = null;
	private static SharedPreferences mGroupChat = null;

	private static SharedPreferences mTaskContentCommon = null;
	private static SharedPreferences mTaskLeaderId = null;
	private static SharedPreferences mTaskLeaderName = null;
	private static SharedPreferences mTaskContent = null;
	private static SharedPreferences mTaskGroupName = null;
	private static SharedPreferences mTaskGroupId = null;
	private static SharedPreferences mTaskMemberName = null;
	private static SharedPreferences mTaskMemberId = null;
	private static SharedPreferences mTaskTagName = null;
	private static SharedPreferences mTaskDate = null;
	
	private static SharedPreferences mTaskGroupList = null;
	private static SharedPreferences mTaskLeableList = null;
	private static SharedPreferences mTaskMemberList = null;

	/**
	 * Only the most recently inserted path is remembered, and only in memory; reading path A, then
	 * B, then A again inserts A into the gallery twice.
	 */
	private static String mInsertedImgPath = null;

	/**
	 * The method is synchronized so that concurrent first calls open the file once. The file is
	 * named after the package, and only the first caller's context is used to open it.
	 */
	public static synchronized SharedPreferences getPreference(Context context) {
		if (mPreference == null) {
			mPreference = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
		}
		return mPreference;
	}

	public static synchronized SharedPreferences getPreferencePrivateChat(
			Context context) {
		// Chat content goes in its own file, so chat ids can never collide with keys in the
		// default file.
		if (mPrivateChat == null) {
			mPrivateChat = context.getSharedPreferences(PRIVATE_CHAT,
					Context.MODE_PRIVATE);
		}
		return mPrivateChat;
	}

	public static synchronized SharedPreferences getPreferenceGroupChat(
			Context context) {
		if (mGroupChat == null) {
			mGroupChat = context.getSharedPreferences(GROUP_CHAT,
					Context.MODE_PRIVATE);
		}
		return mGroupChat;
	}

	/**
	 * This checks only the default file, not the chat or task files.
	 */
	public static boolean contain(Context context, String key) {
		return getPreference(context).contains(key);
	}

	public static void setPrivateChat(Context context, String id, String content) {
		// This overwrites any earlier content stored for the same chat id, and commit blocks the
		// caller until the file is written.
		getPreferencePrivateChat(context).edit().putString(id, content)
				.commit();
	}

	public static String getPrivateChat(Context context, String id) {
		// This returns null, not "", when nothing is stored for the id.
		return getPreferencePrivateChat(context).getString(id, null);
	}

	/** 删除本地私聊记录 **/
	public static boolean removePrivateChat(Context context, String key) {
		// This returns commit's result and touches only the private-chat file, leaving other chats
		// and files unchanged.
		return getPreferencePrivateChat(context).edit().remove(key).commit();

	}

	/** 删除本地群聊记录 **/
	public static boolean removeGroupChat(Context context, String key) {
		// Group chats live in a separate file, so the same id can hold both a private and a group
		// record without clashing.
		return getPreferenceGroupChat(context).edit().remove(key).commit();
	}

	public static void setGroupChat(Context context, String id, String content) {
		getPreferenceGroupChat(context).edit().putString(id, content).commit();
	}

	public static String getGroupChat(Context context, String id) {
		return getPreferenceGroupChat(context).getString(id, null);
	}

	/**
	 * 存储int值
	 * 
	 * @param context
	 * @param name
	 * @param value
	 */
	public static void setInteger(Context context, String name, int value) {
		// The int is written through commit on the calling thread.
		getPreference(context).edit().putInt(name, value).commit();
	}

	public static int getInteger(Context context, String name, int default_i) {
		// default_i is returned when the name is absent; if a value of another type is stored
		// under the same name, getInt throws ClassCastException.
		return getPreference(context).getInt(name, default_i);
	}

	/**
	 * 存储long值
	 * 
	 * @param context
	 * @param name
	 * @param value
	 */
	public static void setLong(Context context, String name, long value) {
		getPreference(context).edit().putLong(name, value).commit();
	}

	public static long getLong(Context context, String name, long default_long) {
		// default_long is returned when the name is absent.
		return getPreference(context).getLong(name, default_long);
	}

	public static void setBoolean(Context context, String name, boolean value) {
		getPreference(context).edit().putBoolean(name, value).commit();
	}

	public static boolean getBoolean(Context context, String name,
			boolean default_i) {
		return getPreference(context).getBoolean(name, default_i);
	}

	public static void setString(Context context, String name, String value) {
		// A value saved here under "imgFile" is later read back as a path by getString, which then
		// inserts that image into the gallery.
		getPreference(context).edit().putString(name, value).commit();
	}

	public static String getString(Context context, String name) {
		// Missing keys give "" here, unlike the chat and task getters, which return null.
		String filePath = getPreference(context).getString(name, "");
		
		// Reading the "imgFile" key has a side effect: the first read of each stored path in this
		// process inserts that file into the gallery under a date-based name.
		if(!TextUtils.isEmpty(name) && name.equals("imgFile") && !TextUtils.isEmpty(filePath)
				&& !filePath.equals(mInsertedImgPath)){
			mInsertedImgPath = filePath;
			
			String filePathTmp = filePath.startsWith("file://") ? filePath.replace("file://", "") : filePath ;
			
			File file = new File(filePathTmp);
			//加入相册
			FileUtils.insertImage(context, file, "MUST_"+DateUtils.getFormatDateFileName()+".jpg");
			
		}
		
		return filePath;
	}

	/** 删除本地记录 **/
	public static boolean remove(Context context, String key) {
		// This removes the key only from the default file.
		return getPreference(context).edit().remove(key).commit();
	}

	/**--------------任务创建----------------
	 * 
	 */
	public static synchronized SharedPreferences getPreferenceTaskLeaderName(
			Context context) {
		// Each task field uses its own file, opened lazily in the same way, so the same caller id
		// can hold a leader, group, member, tag and date entry at once without clashing.
		if (mTaskLeaderName == null) {
			mTaskLeaderName = context.getSharedPreferences(TASK_LEADER_NAME,
					Context.MODE_PRIVATE);
		}
		return mTaskLeaderName;
	}

	public static void setTaskLeaderName(Context context, String id,
			String content) {
		// A leader's name and id live in separate files, so a caller that stores both must use the
		// same key in each to read them back together.
		getPreferenceTaskLeaderName(context).edit().putString(id, content)
				.commit();
	}

	public static String getTaskLeaderName(Context context, String id) {
		// This returns null when no name was saved under the id.
		return getPreferenceTaskLeaderName(context).getString(id, null);
	}

	public static boolean removeTaskLeaderName(Context context, String key) {
		return getPreferenceTaskLeaderName(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferencemTaskLeaderId(
			Context context) {
		// The leader id is stored as a string, like every task field here.
		if (mTaskLeaderId == null) {
			mTaskLeaderId = context.getSharedPreferences(TASK_LEADER_ID,
					Context.MODE_PRIVATE);
		}
		return mTaskLeaderId;
	}

	public static void setTaskLeaderId(Context context, String id,
			String content) {
		getPreferencemTaskLeaderId(context).edit().putString(id, content)
				.commit();
	}

	public static String getmTaskLeaderId(Context context, String id) {
		// This returns null when no leader id was saved under the key.
		return getPreferencemTaskLeaderId(context).getString(id, null);
	}

	public static boolean removeTaskLeaderId(Context context, String key) {
		return getPreferencemTaskLeaderId(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskGroupName(
			Context context) {
		// Clearing a draft takes a remove call on each field file separately, because no method
		// here clears them all at once.
		if (mTaskGroupName == null) {
			mTaskGroupName = context.getSharedPreferences(TASK_GROUP_NAME,
					Context.MODE_PRIVATE);
		}
		return mTaskGroupName;
	}

	public static void setTaskGroupName(Context context, String id,
			String content) {
		getPreferenceTaskGroupName(context).edit().putString(id, content)
				.commit();
	}

	public static String getTaskGroupName(Context context, String id) {
		// This returns null when nothing is stored for the id.
		return getPreferenceTaskGroupName(context).getString(id, null);
	}

	public static boolean removeTaskGroupName(Context context, String key) {
		// This returns whether the commit of the removal succeeded.
		return getPreferenceTaskGroupName(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskGroupId(
			Context context) {
		// Group ids have their own file, separate from group names.
		if (mTaskGroupId == null) {
			mTaskGroupId = context.getSharedPreferences(TASK_GROUP_ID,
					Context.MODE_PRIVATE);
		}
		return mTaskGroupId;
	}

	public static void setTaskGroupId(Context context, String id, String content) {
		getPreferenceTaskGroupId(context).edit().putString(id, content)
				.commit();
	}

	public static String getTaskGroupId(Context context, String id) {
		// This returns null when no group id was saved under the key.
		return getPreferenceTaskGroupId(context).getString(id, null);
	}

	public static boolean removeTaskGroupId(Context context, String key) {
		return getPreferenceTaskGroupId(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskMemberName(
			Context context) {
		// Member names and member ids are kept in two files, just like groups and leaders.
		if (mTaskMemberName == null) {
			mTaskMemberName = context.getSharedPreferences(TASK_MEMBER_NAME,
					Context.MODE_PRIVATE);
		}
		return mTaskMemberName;
	}

	public static void setTaskMemberName(Context context, String id,
			String content) {
		getPreferenceTaskMemberName(context).edit().putString(id, content)
				.commit();
	}

	public static String getTaskMemberName(Context context, String id) {
		// This returns null when no member name was saved under the id.
		return getPreferenceTaskMemberName(context).getString(id, null);
	}

	public static boolean removeTaskMemberName(Context context, String key) {
		return getPreferenceTaskMemberName(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskMemberId(
			Context context) {
		// Member ids are stored as plain strings under the caller's key.
		if (mTaskMemberId == null) {
			mTaskMemberId = context.getSharedPreferences(TASK_MEMBER_ID,
					Context.MODE_PRIVATE);
		}
		return mTaskMemberId;
	}

	public static void setTaskMemberId(Context context, String id,
			String content) {
		getPreferenceTaskMemberId(context).edit().putString(id, content)
				.commit();
	}

	public static String getTaskMemberId(Context context, String id) {
		// This returns null when no member id was saved under the key.
		return getPreferenceTaskMemberId(context).getString(id, null);
	}

	public static boolean removeTaskMemberId(Context context, String key) {
		return getPreferenceTaskMemberId(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskTagName(
			Context context) {
		if (mTaskTagName == null) {
			mTaskTagName = context.getSharedPreferences(TASK_TAG_NAME,
					Context.MODE_PRIVATE);
		}
		return mTaskTagName;
	}

	public static void setTaskTagName(Context context, String id, String content) {
		// This overwrites any earlier tag name stored for the same id.
		getPreferenceTaskTagName(context).edit().putString(id, content).commit();
	}

	public static String getTaskTagName(Context context, String id) {
		return getPreferenceTaskTagName(context).getString(id, null);
	}

	public static boolean removeTaskTagName(Context context, String key) {
		return getPreferenceTaskTagName(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskDate(
			Context context) {
		// Dates are kept in their own file.
		if (mTaskDate == null) {
			mTaskDate = context.getSharedPreferences(TASK_DATE,
					Context.MODE_PRIVATE);
		}
		return mTaskDate;
	}

	public static void setTaskDate(Context context, String id, String content) {
		// The date is stored as plain text; no format is checked or parsed here.
		getPreferenceTaskDate(context).edit().putString(id, content).commit();
	}

	public static String getTaskDate(Context context, String id) {
		// This returns null when no date was saved, so callers must treat null as "no date
		// chosen".
		return getPreferenceTaskDate(context).getString(id, null);
	}

	public static boolean removeTaskDate(Context context, String key) {
		return getPreferenceTaskDate(context).edit().remove(key).commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskContentCommon(
			Context context) {
		// In this class, only removeTaskContentCommon acts on this file, and no setter here writes
		// to it.
		if (mTaskContentCommon == null) {
			mTaskContentCommon = context.getSharedPreferences(
					TASK_CONTENT_COMMON, Context.MODE_PRIVATE);
		}
		return mTaskContentCommon;
	}

	/**
	 * 删除任务临时内容
	 * 
	 * @param context
	 * @return
	 */
	public static boolean removeTaskContentCommon(Context context) {
		// This clears just the "task_content" entry; other keys in the file remain.
		return getPreferenceTaskContentCommon(context).edit()
				.remove("task_content").commit();
	}

	public static synchronized SharedPreferences getPreferenceTaskContent(
			Context context) {
		// Only the instance is exposed, so callers read and write the file directly.
		if (mTaskContent == null) {
			mTaskContent = context.getSharedPreferences(TASK_CONTENT,
					Context.MODE_PRIVATE);
		}
		return mTaskContent;
	}
	
	/**
	 * GroupModel
	 */
	public static synchronized SharedPreferences getPreferenceTaskGroupModelList(
			Context context) {
		// Group lists are stored as JSON text under the caller's id; this class neither parses nor
		// checks that text.
		if (mTaskGroupList == null) {
			mTaskGroupList = context.getSharedPreferences(TASK_GROUP_LIST,
					Context.MODE_PRIVATE);
		}
		return mTaskGroupList;
	}

	public static void setTaskGroupModelList(Context context, String id, String jsonString) {
		
		// A marker line is printed to standard output on every save, before the commit.
		System.out.println("===setTaskGroupModelList===");
		
		getPreferenceTaskGroupModelList(context).edit().putString(id, jsonString).commit();
	}

	public static String getTaskGroupModelList(Context context, String id) {
		return getPreferenceTaskGroupModelList(context).getString(id, null);
	}

	public static boolean removeTaskGroupModelList(Context context, String key) {
		return getPreferenceTaskGroupModelList(context).edit().remove(key).commit();
	}
	
	/**
	 * LeableModel
	 */
	public static synchronized SharedPreferences getPreferenceTaskLeableModelList(
			Context context) {
		// Label lists use the same storage pattern as group lists: a JSON string kept per id.
		if (mTaskLeableList == null) {
			mTaskLeableList = context.getSharedPreferences(TASK_LEABLE_LIST,
					Context.MODE_PRIVATE);
		}
		return mTaskLeableList;
	}

	public static void setTaskLeableModelList(Context context, String id, String jsonString) {
		// This overwrites any list already stored under the same id.
		getPreferenceTaskLeableModelList(context).edit().putString(id, jsonString).commit();
	}

	public static String getTaskLeableModelList(Context context, String id) {
		return getPreferenceTaskLeableModelList(context).getString(id, null);
	}

	public static boolean removeTaskLeableModelList(Context context, String key) {
		return getPreferenceTaskLeableModelList(context).edit().remove(key).commit();
	}
	
	/**
	 * MemberModel
	 */
	public static synchronized SharedPreferences getPreferenceTaskMemberModelList(
			Context context) {
		// Member lists are kept in their own file, apart from single member names and ids.
		if (mTaskMemberList == null) {
			mTaskMemberList = context.getSharedPreferences(TASK_MEMBER_LIST,
					Context.MODE_PRIVATE);
		}
		return mTaskMemberList;
	}

	public static void setTaskMemberModelList(Context context, String id, String jsonString) {
		getPreferenceTaskMemberModelList(context).edit().putString(id, jsonString).commit();
	}

	public static String getTaskMemberModelList(Context context, String id) {
		// This returns null when no list was saved, rather than an empty JSON array.
		return getPreferenceTaskMemberModelList(context).getString(id, null);
	}

	public static boolean removeTaskMemberModelList(Context context, String key) {
		return getPreferenceTaskMemberModelList(context).edit().remove(key).commit();
	}
	
	
	public static  String getTaskUpdateTag(Context context,String userId){
		// This returns "" when no tag was ever saved, because getString defaults to an empty
		// string.
		return getString(context, userId+TASK_UPDATE_TAG);
	}
	
	public static  void setTaskUpdateTag(Context context,String userId,String updateTag){
		// The tag is written to the default file, so contain and remove with userId +
		// TASK_UPDATE_TAG also reach it.
		setString(context, userId+TASK_UPDATE_TAG, updateTag);
	}
	
	public static  String getTaskJoinTag(Context context,String userId){
		// As with the update tag, a missing join tag reads back as "".
		return getString(context, userId+TASK_JOIN_TAG);
	}
	
	public static  void setTaskJoinTag(Context context,String userId,String joinTag){
		setString(context, userId+TASK_JOIN_TAG, joinTag);
	}
	
	public static  String getTaskStatusTag(Context context,String userId){
		// The status tag is read through getString as well, and its key can never equal "imgFile"
		// because of the suffix.
		return getString(context, userId+TASK_STATUS_TAG);
	}
	
	public static  void setTaskStatusTag(Context context,String userId,String joinTag){
		// Despite its parameter name, the value is saved as the status tag under userId +
		// TASK_STATUS_TAG.
		setString(context, userId+TASK_STATUS_TAG, joinTag);
	}
	
}
