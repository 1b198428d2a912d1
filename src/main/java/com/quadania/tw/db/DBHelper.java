/*
 * Coordinates the app's per-user storage: it supplies the logged-in user's id that other helpers
 * put into their database file names, and it wipes that user's data. clearDB first empties several
 * tables, then drops the helper instances so that later getInstance calls open files for the new
 * user, and finally clears the preference-backed helpers.
 */
package com.quadania.tw.db;

import android.content.Context;

import com.quadania.tw.MyApplication;
import com.quadania.tw.helper.BindingCompanyHelper;
import com.quadania.tw.helper.CustomMenuSharedHelper;
import com.quadania.tw.helper.FindTopicMenuHelper;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.GroupRequestSharedHelper;
import com.quadania.tw.helper.NewFriendSharedHelper;
import com.quadania.tw.helper.OrgGroupSharedHelper;
import com.quadania.tw.helper.VerifyMessageSharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.signin.LocationDbHelper;

public class DBHelper {

	public static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";// 数据库密码

	/**
	 * 清空DB HELPER
	 * 
	 * @param context
	 */
	public static void clearDB(Context context) {
		// Tables are emptied before the resets below, while each helper still points at the
		// departing user's file.
		MessageDBHelper mMessageLocalDB = MessageDBHelper.getInstance();
		mMessageLocalDB.openDatabase();
		mMessageLocalDB.getChatDao().clearDB();
		mMessageLocalDB.getSysDao().clearDB();
		mMessageLocalDB.closeDatabaseOnDestroy();

		SessionDBHelper mSessionLocalDB = SessionDBHelper.getInstance();
		mSessionLocalDB.openDatabase();
		mSessionLocalDB.clearDB();
		mSessionLocalDB.closeDatabase();

		AtDBHelper mAtLocalDB = AtDBHelper.getInstance();
		mAtLocalDB.openDatabase();
		mAtLocalDB.clearDB();
		mAtLocalDB.closeDatabase();

		MemberDBHelper mMemberLocalDB = MemberDBHelper.getInstance();
		mMemberLocalDB.openDatabase();
		mMemberLocalDB.clearDB();
		mMemberLocalDB.closeDatabase();

		GroupDBHelper mGroupLocalDB = GroupDBHelper.getInstance();
		mGroupLocalDB.openDatabase();
		mGroupLocalDB.clearDB();
		mGroupLocalDB.closeDatabase();

		SquareRemindDBHelper mSquareLocalDB = SquareRemindDBHelper
				.getInstance();
		mSquareLocalDB.openDatabase();
		mSquareLocalDB.clearDB();
		mSquareLocalDB.closeDatabase();

		SdkCommandDBHelper mSdkCommandDB = SdkCommandDBHelper.getInstance();
		mSdkCommandDB.openDatabase();
		mSdkCommandDB.clearDB();
		mSdkCommandDB.closeDatabase();

		// Helpers not emptied above are only reset, so their files stay on disk; later getInstance
		// calls open files named for whoever is logged in then.
		MessageDBHelper.reset();
		SessionDBHelper.reset();
		MemberDBHelper.reset();
		GroupDBHelper.reset();
		FindDBHelper.reset();
		AtDBHelper.reset();
		SquareDBHelper.reset();
		TaskLocalDBHelper.reset();
		LocationDbHelper.reset();
		ReportLocalDBHelper.reset();
		ReportDataDBHelper.reset();
		BreakPointDBHelper.reset();
		AssociatedFileDBHelper.reset();
		TaskAlarmDBHelper.reset();
		SquareRemindDBHelper.reset();
		ErrorAssociatedDBHelper.reset();

		// Preference-backed stores are cleared with the given context, after all database work.
		NewFriendSharedHelper.clear(context);
		GroupRequestSharedHelper.clear(context);
		VerifyMessageSharedHelper.clear(context);
		OrgGroupSharedHelper.clear(context);
		BindingCompanyHelper.clear(context);
		FindTopicMenuHelper.clear(context);
		CustomMenuSharedHelper.clear(context);
		GroupCommonSharedHelper.clear(context);
	}

	/**
	 * 获取当前登录用户id，用于区分各用户的数据库
	 * 
	 * @param context
	 * @return 当前登录用户id
	 */
	public static String getUserDbId(Context context) {
		// Reads the login model from the application; the returned id becomes the prefix in file
		// names such as 42_break_point.db.
		LoginModel mMyModel = MyApplication.getAppInstance().getMineModel(
				context);
		if (mMyModel == null) {
			// Thrown when no login model exists, which makes any per-user helper constructor fail.
			throw new IllegalStateException("you have not login");
		}
		return mMyModel.getId();
	}
}
