/*
 * Builds the Intents that open the image viewer and image picker screens, putting each value under
 * the extra key its receiving activity reads, and keeps per-user drafts and sign-in data as Gson
 * JSON strings in private SharedPreferences files. The String constants serve both as extra keys
 * and as SharedPreferences file names. Each draft store pairs a save method that skips a null
 * model, a get method that returns null for a missing or empty entry, and a delete method that
 * overwrites the entry with "". The summary file holds two kinds of entries under different key
 * shapes.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.activity.common.BigImageChooseListActivity;
import com.quadania.tw.activity.common.BigImageListActivity;
import com.quadania.tw.activity.common.BigImageListActivity2;
import com.quadania.tw.activity.common.PickImageGridActivity;
import com.quadania.tw.model.CardAttachment;
import com.quadania.tw.model.FindNewSaveModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.SignCommandModel;
import com.quadania.tw.model.SummaryLocalModel;
import com.quadania.tw.model.attendance.SignAlarmModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ConstantParams {

	/**
	 * Puts the large-image list under "urls" and the thumbnail list under BITMAP_SMALL_URL, with
	 * the thumbnail size, and stores num under "init" as the position the viewer opens at.
	 */
	public static Intent getBigImageListIntent(Context mContext,
			ArrayList<String> bigUrllist, ArrayList<String> smallUrlList,
			int Bwidth, int Bheight, int num) {
		Intent intent = new Intent(mContext, BigImageListActivity.class);
		intent.putStringArrayListExtra("urls", bigUrllist);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallUrlList);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("init", num);
		return intent;
	}
	/**
	 * Fills exactly the same extras as the previous builder but targets
	 * BigImageChooseListActivity, so callers choose the screen only by which builder they call.
	 */
	public static Intent getBigImageChooseListIntent(Context mContext,
			ArrayList<String> bigUrllist, ArrayList<String> smallUrlList,
			int Bwidth, int Bheight, int num) {
		Intent intent = new Intent(mContext, BigImageChooseListActivity.class);
		intent.putStringArrayListExtra("urls", bigUrllist);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallUrlList);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("init", num);
		return intent;
	}

	/**
	 * Adds myFileModel and isFromFile=true to the plain viewer extras; putExtra only compiles for
	 * MyFileModel if it is Serializable or Parcelable.
	 */
	public static Intent getBigImageListIntentMyFile(Context mContext,
			ArrayList<String> bigUrllist, ArrayList<String> smallUrlList,
			int Bwidth, int Bheight, int num, MyFileModel myFileModel) {
		Intent intent = new Intent(mContext, BigImageListActivity.class);
		intent.putStringArrayListExtra("urls", bigUrllist);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallUrlList);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("myFileModel", myFileModel);
		intent.putExtra("init", num);
		intent.putExtra("isFromFile", true);
		return intent;
	}

	/**
	 * Passes no url lists at all, so BigImageListActivity2 gets its images only through
	 * myFileModel and the start index.
	 */
	public static Intent getBigImageListIntentLocalFile(Context mContext,
			int Bwidth, int Bheight, int num, MyFileModel myFileModel) {
		Intent intent = new Intent(mContext, BigImageListActivity2.class);

		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("myFileModel", myFileModel);
		intent.putExtra("init", num);
		intent.putExtra("isFromFile", true);
		return intent;
	}

	public static Intent getBigImageIntent(Context mContext, String bigUrl,
			String smallUrl, int Bwidth, int Bheight) {
		// Wraps the single large/thumbnail pair into one-element lists; "init" is fixed at 0
		// because that is the only valid index.
		ArrayList<String> bigUrllist = new ArrayList<String>();
		bigUrllist.add(bigUrl);
		ArrayList<String> smallUrllist = new ArrayList<String>();
		smallUrllist.add(smallUrl);
		Intent intent = new Intent(mContext, BigImageListActivity.class);
		intent.putStringArrayListExtra("urls", bigUrllist);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallUrllist);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("init", 0);
		return intent;
	}

	/**
	 * Same single-image setup as getBigImageIntent plus isPreview=true, which is the only
	 * difference between the two.
	 */
	public static Intent getBigImageIntentPreview(Context mContext,
			String bigUrl, String smallUrl, int Bwidth, int Bheight) {
		ArrayList<String> bigUrllist = new ArrayList<String>();
		bigUrllist.add(bigUrl);
		ArrayList<String> smallUrllist = new ArrayList<String>();
		smallUrllist.add(smallUrl);
		Intent intent = new Intent(mContext, BigImageListActivity.class);
		intent.putStringArrayListExtra("urls", bigUrllist);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallUrllist);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("isPreview", true);
		intent.putExtra("init", 0);
		return intent;
	}

	public static Intent getBigImageListIntentChat(Context mContext,
			ArrayList<String> bigUrllist, ArrayList<String> smallUrlList,
			HashMap<String, String> urlMap,
			HashMap<String, ChatMessageModel> oriUrlMap, int Bwidth,
			int Bheight, int num, CardAttachment cardAttachment) {
		// The two HashMaps travel as Serializable extras, so every ChatMessageModel value must be
		// serializable when the Intent is parcelled, or writing it fails at runtime. showCircleDot
		// is forced false for this entry point.
		Intent intent = new Intent(mContext, BigImageListActivity.class);
		intent.putStringArrayListExtra("urls", bigUrllist);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallUrlList);
		intent.putExtra("urlMap", urlMap);
		intent.putExtra("oriMap", oriUrlMap);
		intent.putExtra("isFromChat", true);
		intent.putExtra("cardAttachment", cardAttachment);
		intent.putExtra("showCircleDot", false);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		intent.putExtra("init", num);
		return intent;
	}

	/**
	 * 请求大图列表打开大图列表
	 * 
	 * @param mContext
	 * @param largeImageUrls
	 * @param smallImageUrls
	 * @param chooseImageUrls
	 * @param index
	 * @param currentDataNum
	 *            已有的数据数目
	 * @param totalDataNum
	 *            总的数据数
	 */
	public static Intent getBigImageListIntent(Context mContext,
			ArrayList<String> largeImageUrls, ArrayList<String> smallImageUrls,
			ArrayList<String> chooseImageUrls, int Bwidth, int Bheight,
			int index, int currentDataNum, int totalDataNum) {
		// Differs from the six-argument overload by also sending the chosen urls under CHOOSE_URL
		// and the counts currentPicNum and picMaxNum, which lets the viewer reached from the
		// picker know how many images are chosen out of how many allowed.
		Intent intent = new Intent(mContext, BigImageListActivity.class);
		intent.putStringArrayListExtra("urls", largeImageUrls);
		intent.putStringArrayListExtra(BITMAP_SMALL_URL, smallImageUrls);
		intent.putStringArrayListExtra(ConstantParams.CHOOSE_URL,
				chooseImageUrls);
		intent.putExtra("currentPicNum", currentDataNum);
		intent.putExtra("picMaxNum", totalDataNum);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		// 给intent设置标记，用来控制大图显示界面的按钮
		intent.putExtra(ConstantParams.FROM_TAG, PICK_IMAGE_GRID_ACTIVITY);
		intent.putExtra("init", index);
		return intent;
	}

	public static Intent getBigImageOriginalListIntent(Context mContext,
			ArrayList<String> chooseImageUrls, int Bwidth, int Bheight,
			int index, int currentDataNum, int totalDataNum) {
		// Sends only the chosen urls, without large or thumbnail lists, and targets
		// BigImageListActivity2 instead; the remaining extras match the picker-viewer overload.
		Intent intent = new Intent(mContext, BigImageListActivity2.class);
		intent.putStringArrayListExtra(ConstantParams.CHOOSE_URL,
				chooseImageUrls);
		intent.putExtra("currentPicNum", currentDataNum);
		intent.putExtra("picMaxNum", totalDataNum);
		intent.putExtra(BITMAP_SMALL_WIDTH, Bwidth);
		intent.putExtra(BITMAP_SMALL_HEIGHT, Bheight);
		// 给intent设置标记，用来控制大图显示界面的按钮
		intent.putExtra(ConstantParams.FROM_TAG, PICK_IMAGE_GRID_ACTIVITY);
		intent.putExtra("init", index);
		return intent;
	}

	/**
	 * 选择图片
	 * 
	 * @param mContext
	 * @param chooseUrlList
	 *            已选照片地址
	 * @param fromTag
	 *            选择图片的Activity的标记
	 */
	public static Intent getChooseImageIntent(Context mContext,
			ArrayList<String> chooseUrlList, String fromTag, int picMaxNum) {
		Intent intent = new Intent(mContext, PickImageGridActivity.class);
		// The list is attached only when non-null and non-empty, so on the receiving side a null
		// list and an empty list look the same: getStringArrayListExtra(CHOOSE_URL) returns null
		// in both cases.
		if (chooseUrlList != null && chooseUrlList.size() > 0) {
			intent.putStringArrayListExtra(CHOOSE_URL, chooseUrlList);
		}
		intent.putExtra(FROM_TAG, fromTag);
		intent.putExtra("picMaxNum", picMaxNum);
		return intent;
	}

	public static Intent getChooseImageOriginalIntent(Context mContext,
			ArrayList<String> chooseUrlList, String fromTag, int picMaxNum) {
		Intent intent = new Intent(mContext, PickImageGridActivity.class);
		if (chooseUrlList != null && chooseUrlList.size() > 0) {
			intent.putStringArrayListExtra(CHOOSE_URL, chooseUrlList);
		}
		intent.putExtra(FROM_TAG, fromTag);
		intent.putExtra("picMaxNum", picMaxNum);
		// "original" set to true is the only thing separating this from the list-based
		// getChooseImageIntent.
		intent.putExtra("original", true);
		return intent;
	}

	/**
	 * Overload for callers that know only how many pictures are already chosen: sends
	 * currentPicNum instead of a CHOOSE_URL list.
	 */
	public static Intent getChooseImageIntent(Context mContext,
			int currentPicNum, String fromTag, int picMaxNum) {
		Intent intent = new Intent(mContext, PickImageGridActivity.class);
		intent.putExtra("currentPicNum", currentPicNum);
		intent.putExtra(FROM_TAG, fromTag);
		intent.putExtra("picMaxNum", picMaxNum);
		return intent;
	}

	/**
	 * The FIND_, GROUP_ and TASK_ create-new strings below are the SharedPreferences file names
	 * used by the draft methods; changing one orphans drafts already saved under the old name.
	 */
	public static final String FIND_CREATE_NEW = "find_create_new";// sp正文
	public static final String FIND_CREATE_NEW_NOTICE = "find_create_new_notice";
	public static final String FIND_CREATE_NEW_VOTE = "find_create_new_vote";
	public static final String FIND_CTEATE_NEW_ACTIVITY = "find_create_new_activity";
	public static final String FIND_CREATE_NEW_ARTICLE = "find_create_new_article";
	public static final String GROUP_CREATE_NEW = "group_create_new";// sp正文
	public static final String GROUP_REPORT_COMMAND_CREATE_ACTIVITY = "report_command_create_activity";// 点名
	public static final String GROUP_SIGN_COMMAND_CREATE_ACTIVITY = "sign_command_create_activity";// 签到
	public static final String KEY_TASKMODEL = "taskModel";
	public static final String KEY_LIST_TASKMODEL = "list_taskModel";
	public static final String KEY_POSITION = "position";
	public static final String KEY_CHILD_POSITION = "child_position";
	public static final String KEY_BUNDLE = "bundle";
	public static final String KEY_CHANGE_TYPE = "change_type";
	/**
	 * These three keys are shared by every viewer builder here, so the receiving activities must
	 * read them through these constants rather than retyping the strings.
	 */
	public static final String BITMAP_SMALL_WIDTH = "bitmap_big_width";
	public static final String BITMAP_SMALL_HEIGHT = "bitmap_big_height";
	public static final String BITMAP_SMALL_URL = "bitmap_small_url";
	public static final String CHOOSE_URL = "choose_url";
	public static final String SIGN_ALARM_DATA = "sign_alarm_data";
	public static final String SIGN_IN = "sign_in";
	public static final String SIGN_OUT = "sign_out";
	public static final String FROM_CHAT = "Chat";
	public static final String FROM_CROPPER = "MineDetailEditActivity";
	public static final String FROM_TAG = "fromTag";

	/**
	 * Action codes run 1 to 13 with no gaps or repeats; a new code needs a value outside this
	 * range.
	 */
	public static final int SCHEDULE_MODIFY = 1;// 修改
	public static final int SCHEDULE_DELETE = 2;// 删除
	public static final int SCHEDULE_DONE = 3;// 完成
	public static final int SCHEDULE_EDIT = 4;// 转任务
	public static final int SCHEDULE_IMPORTANT = 5;// 重要
	public static final int SCHEDULE_NOTMAL = 6;// 不重要
	public static final int SCHEDULE_EVALUATE = 7;// 点评
	public static final int SCHEDULE_RESET = 8;// 重置
	public static final int SCHEDULE_EXIT = 9;// 离职
	public static final int SCHEDULE_ADD = 10;// 添加关注者
	public static final int SCHEDULE_ALARM_CLOSED = 11;// 日程闹钟没有开启
	public static final int SCHEDULE_ALARM_OPENED = 12;// 日程闹钟已开启
	public static final int SCHEDULE_DISCUSS = 13;// 点评未弹窗授权直接点日程详情

	public static final String COMPANY_INFO = "company_info";
	public static final String COMPANY_INFO_CONTAINER = "about_company";
	public static final String MENU_INFO_CONTAINER = "find_menu";
	public static final int HANDLER_CHANGE_MENU = 61442;
	public static final int RESULT_PIC_EDITOR = 61443;
	public static final int RESULT_OK_SEND = 61441;// 群活动点名确定按钮被点击
	public static final int RESULT_PIC_CHANGE = 1022;// 群活动改照片

	/**
	 * Together with RESULT_PIC_CHANGE and the RELEVANCE_ codes these fill 1022 to 1034 with no
	 * duplicate: 1022 to 1025, then 1026 to 1033, then 1034.
	 */
	public static final int PiC_CROPPER = 1023;// 系统自带的方法截取
	public static final int PiC_FROM_CAMERA = 1024;
	public static final int PiC_FROM_ALBUM = 1025;
	public static final int PiC_FROM_EDIT = 1034;

	public static final String RESULT_RICH_RELEVANCE_MODEL = "tran_rich_relevance_model";// 传递富文本内容
	public static final String RESULT_RELEVANCE_ACHIEVE_MODEL = "tran_relevance_achieve_model";// 传递归档文章
	public static final String RESULT_RELEVANCE_TASK_MODEL = "tran_relevance_task_model";// 传递相关事务

	// 开放平台
	public static final int RELEVANCE_ARTICLE = 1026;
	public static final int RELEVANCE_TASK = 1027;
	public static final int RELEVANCE_DIARY = 1028;
	public static final int RELEVANCE_FILE = 1029;
	public static final int RELEVANCE_ADDRESS = 1030;
	public static final int RELEVANCE_RECORD = 1031;
	public static final int RELEVANCE_VIDEO = 1032;
	public static final int RELEVANCE_OUT_LINK = 1033;


	/**
	 * 发现的新建任务
	 */
	public static final String TASK_CREATE_NEW = "task_create_new";
	public static final String TASK_CREATE_NEW_ACTIVITY = "task_create_new_activity";

	/**
	 * 获取发现-新建活动的上次填写内容
	 * 
	 * @param context
	 * @param username
	 */
	public static FindNewSaveModel getLastData(Context context, String username) {
		// Reads the JSON stored under username in the FIND_CREATE_NEW file; a key never written
		// and a key blanked by toDeleteSp both give "" and so return null. Malformed stored JSON
		// makes Gson throw instead of returning null.
		FindNewSaveModel model = null;
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				FIND_CREATE_NEW, context.MODE_PRIVATE);
		String x = mySharedPreferences.getString(username, "");
		if (!"".equals(x)) {
			Gson gson = new Gson();
			// The TypeToken resolves to FindNewSaveModel itself, which gives the same result as
			// passing the class.
			java.lang.reflect.Type listType = new TypeToken<FindNewSaveModel>() {
			}.getType();
			model = gson.fromJson(x, listType);
		}
		return model;
	}

	public static FindNewSaveModel getLastGroupData(Context context,
			String username) {
		// Same lookup as getLastData but in the GROUP_CREATE_NEW file, so a user's find draft and
		// group draft are kept apart.
		FindNewSaveModel model = null;
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				GROUP_CREATE_NEW, context.MODE_PRIVATE);
		String x = mySharedPreferences.getString(username, "");
		if (!"".equals(x)) {
			Gson gson = new Gson();
			java.lang.reflect.Type listType = new TypeToken<FindNewSaveModel>() {
			}.getType();
			model = gson.fromJson(x, listType);
		}
		return model;
	}

	/**
	 * 保存发现新建活动数据
	 * 
	 * @param modle
	 * @param context
	 * @param userid
	 */
	public static void toSaveLastData(FindNewSaveModel modle, Context context,
			String userid) {
		Gson gson = new Gson();
		// A null model writes nothing, so any earlier draft stays. commit() writes synchronously,
		// and its success flag is ignored.
		if (modle != null) {
			String x = gson.toJson(modle);
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(FIND_CREATE_NEW, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// The key must be the same string the caller later passes as username to getLastData,
			// or the draft will not be found.
			editor.putString(userid, x);
			editor.commit();
		}
	}

	/**
	 * 用户没有点确定按钮退出所要保存的数据
	 * 
	 * @param modle
	 * @param context
	 * @param userid
	 */
	public static void toSaveGroupLastData(FindNewSaveModel modle,
			Context context, String userid) {
		Gson gson = new Gson();
		// Group counterpart of toSaveLastData, writing into GROUP_CREATE_NEW under the same user
		// key as getLastGroupData reads.
		if (modle != null) {
			String x = gson.toJson(modle);
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(GROUP_CREATE_NEW, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(userid, x);
			editor.commit();
		}
	}

	/**
	 * 删除对应的sp
	 * 
	 * @param context
	 * @param username
	 */
	public static void toDeleteSp(Context context, String username) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				FIND_CREATE_NEW, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Overwrites with "" instead of removing the key; the getters treat "" as no draft, so the
		// effect is the same for them.
		editor.putString(username, "");
		editor.commit();
	}

	/**
	 * 删除组活动上一次的数据
	 * 
	 * @param context
	 * @param username
	 */
	public static void toDeleteGroupSp(Context context, String username) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(GROUP_CREATE_NEW, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Blanks the entry only in the group file; the find draft stored for the same username is
		// left as it is.
		editor.putString(username, "");
		editor.commit();
	}

	/**
	 * 清空数据
	 * 
	 * @param context
	 * @param tag
	 */
	public static void clearSp(Context context, String tag) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				tag, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// clear() drops every key in the file named by tag, which means the drafts of all users in
		// that file, not just one.
		editor.clear();
		editor.commit();
	}

	public static void toSaveLastTaskData(FindNewSaveModel modle,
			Context context, String userid) {
		Gson gson = new Gson();
		// Task draft store: the same save rule applied to the TASK_CREATE_NEW file.
		if (modle != null) {
			String x = gson.toJson(modle);
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(TASK_CREATE_NEW, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(userid, x);
			editor.commit();
		}
	}

	public static FindNewSaveModel getLastNewTaskData(Context context,
			String username) {
		// Returns null when the task entry is absent or blanked, following the same rule as the
		// other draft getters.
		FindNewSaveModel model = null;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(TASK_CREATE_NEW, context.MODE_PRIVATE);
		String x = mySharedPreferences.getString(username, "");
		if (!"".equals(x)) {
			Gson gson = new Gson();
			java.lang.reflect.Type listType = new TypeToken<FindNewSaveModel>() {
			}.getType();
			model = gson.fromJson(x, listType);
		}
		return model;
	}

	public static void toDeleteTaskSp(Context context, String username) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(TASK_CREATE_NEW, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Blanks the task entry, so getLastNewTaskData returns null for this user afterwards.
		editor.putString(username, "");
		editor.commit();
	}

	/**
	 * 获取签到签离的信息
	 * 
	 * @param context
	 */
	public static SignAlarmModel getSignInData(Context context) {
		SignAlarmModel model = null;
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SIGN_ALARM_DATA, context.MODE_PRIVATE);
		// The key is the fixed SIGN_IN constant, not a user id, so the file holds one sign record
		// that every user of the app shares.
		String x = mySharedPreferences.getString(SIGN_IN, "");
		if (!"".equals(x)) {
			Gson gson = new Gson();
			java.lang.reflect.Type listType = new TypeToken<SignAlarmModel>() {
			}.getType();
			model = gson.fromJson(x, listType);
		}
		return model;
	}

	/**
	 * 保存签到签离信息
	 * 
	 * @param modle
	 * @param context
	 */
	public static void toSaveSignInData(SignAlarmModel modle, Context context) {
		Gson gson = new Gson();
		// Saving a null model leaves the previous record in place, and nothing in this class
		// clears it except clearSp(context, SIGN_ALARM_DATA).
		if (modle != null) {
			String x = gson.toJson(modle);
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(SIGN_ALARM_DATA, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(SIGN_IN, x);
			editor.commit();
		}
	}

	public static void toSaveLastSummaryData(SummaryLocalModel modle,
			Context context, String userId, String suffix) {
		Gson gson = new Gson();
		if (modle != null) {
			String x = gson.toJson(modle);
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(SUMMARY_CREATE_NEW,
							context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// The key joins suffix and userId with an underscore, e.g. suffix "g1" and userId "u7"
			// give "g1_u7", so one user can keep a separate summary draft per suffix.
			editor.putString(suffix + "_" + userId, x);
			editor.commit();
		}
	}

	public static SummaryLocalModel getLastSummaryData(Context context,
			String userId, String suffix) {
		SummaryLocalModel model = null;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SUMMARY_CREATE_NEW, context.MODE_PRIVATE);
		// The key must be built exactly as in toSaveLastSummaryData; swapping suffix and userId
		// would read "u7_g1" and find nothing.
		String x = mySharedPreferences.getString(suffix + "_" + userId, "");
		if (!"".equals(x)) {
			Gson gson = new Gson();
			java.lang.reflect.Type listType = new TypeToken<SummaryLocalModel>() {
			}.getType();
			model = gson.fromJson(x, listType);
		}
		return model;
	}

	public static final String PIC_PLUS = "plus";
	public static final String PIC_MINUS = "minus";
	public static final String GROUP_SIGN_COMMAND_CREATE = "sign_command_create";
	/**
	 * SUMMARY_CREATE_NEW names one file that holds both the suffixed summary drafts and the
	 * last-receiver entries keyed by bare userId.
	 */
	public static final String SUMMARY_CREATE_NEW = "summary_create_new";
	public static final String SUMMARY_CREATE_NEW_ACTIVITY = "summary_create_new_activity";
	public static final String SUMMARY_LAST_RECEIVER = "summary_last_receiver";
	/**
	 * This literal is the picker's fully qualified class name; renaming or moving
	 * PickImageGridActivity does not update it.
	 */
	public static final String PICK_IMAGE_GRID_ACTIVITY = "com.quadania.tw.activity.common.PickImageGridActivity";
	/**
	 * Picture count limits: at most 9 and at least 1.
	 */
	public static final int PIC_MAX_NUM = 9;
	public static final int PIC_MIN_NUM = 1;
	public static final int REQ_SELECT_LOCATION = 2001;
	
	public static void toSaveLastSummaryReceiver(String modle, Context context,
			String userId) {
		// TextUtils.isEmpty rejects both null and "", so this method can never clear a stored
		// receiver; only clearSp on the summary file removes it.
		if (!TextUtils.isEmpty(modle)) {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(SUMMARY_CREATE_NEW,
							context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// Stored as a plain string, not JSON, under the bare userId in the same file as the
			// summary drafts.
			editor.putString(userId, modle);
			editor.commit();
		}
	}

	public static String getLastSummaryReceiver(Context context, String userId) {
		String send = null;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SUMMARY_CREATE_NEW, context.MODE_PRIVATE);
		String x = mySharedPreferences.getString(userId, "");
		// Turns the "" default into null, so callers test for null and never for an empty string.
		if (!"".equals(x)) {
			send = x;
		}
		return send;
	}

	public static void toDeleteSummarySp(Context context, String username,
			String groupId) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SUMMARY_CREATE_NEW, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// groupId and username fill the places of suffix and userId in the save key, e.g. "g1" and
		// "u7" blank "g1_u7"; the receiver entry under the bare username is left as it is.
		editor.putString(groupId + "_" + username, "");
		editor.commit();
	}

	public static void toSaveLastSignCommandData(SignCommandModel modle,
			Context context, String userId) {
		Gson gson = new Gson();
		// The sign-command draft is saved as JSON under the user id in the
		// GROUP_SIGN_COMMAND_CREATE file; a null model writes nothing.
		if (modle != null) {
			String x = gson.toJson(modle);
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences(GROUP_SIGN_COMMAND_CREATE,
							context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(userId, x);
			editor.commit();
		}
	}

	public static SignCommandModel getLastSignCommandData(Context context,
			String userId) {
		SignCommandModel model = null;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(GROUP_SIGN_COMMAND_CREATE,
						context.MODE_PRIVATE);
		// Returns null when the entry is missing or was blanked by toDeleteSignCommandSp.
		String x = mySharedPreferences.getString(userId, "");
		if (!"".equals(x)) {
			Gson gson = new Gson();
			java.lang.reflect.Type listType = new TypeToken<SignCommandModel>() {
			}.getType();
			model = gson.fromJson(x, listType);
		}
		return model;
	}

	public static void toDeleteSignCommandSp(Context context, String username) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(GROUP_SIGN_COMMAND_CREATE,
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Blanking with "" makes getLastSignCommandData return null for this user from then on.
		editor.putString(username, "");
		editor.commit();
	}
}
