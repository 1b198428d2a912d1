/*
 * Stores per-user group message records in an encrypted SQLite table through one shared helper,
 * and converts them to and from GroupAtModel objects. Callers get the helper from getInstance and
 * call openDatabase before any query or write, then call closeDatabase afterwards. A shared open
 * counter keeps one database handle, mDatabase, alive while at least one caller still holds it
 * open. Rows are matched by message id on update, and type 6 separates one group listing from the
 * other.
 */
package com.quadania.tw.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AtDBHelper extends SQLiteOpenHelper {

	//xxx.db文件
	public static final String DATABASE_NAME = "at_new.db";
	/**
	 * Raising this number runs onUpgrade on the next open, and onUpgrade drops the table, so every
	 * stored row is lost.
	 */
	public static final int DATABASE_VERSION = 3;
	/**
	 * Lazily created by getInstance and cleared by reset.
	 */
	private static AtDBHelper instance;
	
	//tw_at表
	public static final String TABLE_NAME = "tw_at";
	public static final String DB_ID = "dbId";
	public static final String MESSAGE_ID = "messageId";
	public static final String GROUP_ID = "groupId";
	public static final String SENDER_AVATAR = "senderAvatar";
	public static final String SENDER_NAME = "senderName";
	public static final String SENDER_ID = "senderId";
	public static final String SQUARE_ID = "squareId";
	public static final String COMMENT_ID = "commentId";
	public static final String TASK_ID = "taskId";
	public static final String REPLY_ID = "replyId";
	public static final String CONTENT = "content";
	public static final String GROUP_SIGN_REQUEST_ID = "groupSignRequestId";
	public static final String GROUP_REPORT_REQUEST_ID = "groupReportRequestId";
	public static final String TYPE = "type";
	public static final String SYSTEM_TYPE = "systemType";
	
	//所有字段
	private static final String[] ALL_COLUMNS = new String[] {
		DB_ID,
		MESSAGE_ID,
		GROUP_ID,		
		SENDER_AVATAR,		
		SENDER_NAME,	
		SENDER_ID,	
		SQUARE_ID,	
		COMMENT_ID,		
		TASK_ID,
		CONTENT,
		REPLY_ID,	
		GROUP_SIGN_REQUEST_ID,
		GROUP_REPORT_REQUEST_ID,
		TYPE,
		SYSTEM_TYPE
	};
	
	/**
	 * 数据库管理对象-
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Opened databases counter.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();
	
	private AtDBHelper(Context context) {
		// The file name is prefixed with the user database id, so each user gets a separate file;
		// for example, id "42" gives "42_at_new.db".
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 获取对象
	 * 
	 * @return
	 */
	public synchronized static AtDBHelper getInstance() {
		// Synchronized, so concurrent first calls still build only one helper.
		if (instance == null) {
			instance = new AtDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}
	
	/**
	 * 
	 * Open database to read or write for tmsg database.
	 * 
	 */

	public synchronized void openDatabase() {
		// Reference counting: only the first opener fetches the writable handle. For example, two
		// opens followed by one close leave the handle open.
		if (mOpenCounter.incrementAndGet() == 1) { 
			//设置密码
			mDatabase = this.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		}
	}

	/**
	 * 
	 * Close database when last opener close tmsg database.
	 * 
	 */

	public synchronized void closeDatabase() {
		// The handle is closed and nulled only when the count returns to zero. After that, every
		// data method except getGroupAtMeSets needs another openDatabase call first.
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns appear in a different order than in ALL_COLUMNS. This is harmless because every
		// read looks columns up by name.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MESSAGE_ID + " TEXT,"
				+ SENDER_AVATAR + " TEXT,"
				+ GROUP_ID + " TEXT,"
				+ SENDER_NAME + " TEXT,"
				+ SENDER_ID + " TEXT,"
				+ SQUARE_ID +" TEXT,"
				+ COMMENT_ID +" TEXT,"
				+ TYPE +" NUMBER,"
				+ REPLY_ID +" TEXT,"
				+ CONTENT +" TEXT,"
				+ GROUP_SIGN_REQUEST_ID +" TEXT,"
				+ GROUP_REPORT_REQUEST_ID +" TEXT,"
				+ TASK_ID +" TEXT,"
				+ SYSTEM_TYPE + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade keeps no data: it drops the table and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public void insertModel(GroupAtModel model){
		ContentValues cv = new ContentValues();
		cv.put(MESSAGE_ID, model.getMessageId());
		cv.put(GROUP_ID, model.getGroupId());
		cv.put(SENDER_AVATAR, model.getSenderAvatar());
		cv.put(SENDER_NAME, model.getSenderName());
		cv.put(SENDER_ID, model.getSenderId());
		cv.put(SQUARE_ID, model.getSquareId());
		cv.put(COMMENT_ID, model.getCommentId());
		cv.put(TASK_ID, model.getTaskId());
		cv.put(CONTENT, model.getContent());
		cv.put(REPLY_ID, model.getReplyId());
		cv.put(GROUP_SIGN_REQUEST_ID, model.getGroupSignRequestId());
		cv.put(GROUP_REPORT_REQUEST_ID, model.getGroupReportRequestId());
		cv.put(TYPE, model.getType());
		cv.put(SYSTEM_TYPE, model.getSysType());
		
		// The row id column is left out, so SQLite assigns dbId itself. A messageId is not unique,
		// so repeated inserts create duplicate rows.
		mDatabase.insert(TABLE_NAME, null, cv);
	}
	
	public int updateModel(GroupAtModel model){
		ContentValues cv = new ContentValues();
		cv.put(MESSAGE_ID, model.getMessageId());
		cv.put(GROUP_ID, model.getGroupId());
		cv.put(SENDER_AVATAR, model.getSenderAvatar());
		cv.put(SENDER_NAME, model.getSenderName());
		cv.put(SENDER_ID, model.getSenderId());
		cv.put(SQUARE_ID, model.getSquareId());
		cv.put(COMMENT_ID, model.getCommentId());
		cv.put(TASK_ID, model.getTaskId());
		cv.put(CONTENT, model.getContent());
		cv.put(REPLY_ID, model.getReplyId());
		cv.put(GROUP_SIGN_REQUEST_ID, model.getGroupSignRequestId());
		cv.put(GROUP_REPORT_REQUEST_ID, model.getGroupReportRequestId());
		cv.put(TYPE, model.getType());
		cv.put(SYSTEM_TYPE, model.getSysType());
		// Returns the number of rows changed. If several rows share the messageId, all of them are
		// overwritten with the same values.
		return mDatabase.update(TABLE_NAME, cv, MESSAGE_ID + "=?", new String[]{model.getMessageId()});
	}
	
	//根据messageId选择更新或者插入
	public void updateOrInsertAtModel(GroupAtModel groupAtModel){
		// The insert runs only when the update matched no row, which makes this an upsert keyed on
		// messageId.
		int count = updateModel(groupAtModel);
		if(count == 0){
			insertModel(groupAtModel);
		}
	}
	
	public List<GroupAtModel> getGroupAtModelList(String groupId){
		// Returns rows of the group whose type is anything except 6, in ascending messageId order.
		// Because messageId is a TEXT column, the order is by text, not by number.
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, GROUP_ID + "=? AND " + TYPE + "!=?", new String[]{groupId, "6"}, null, null, MESSAGE_ID + " asc");
		return getGroupAtModels(cursor);
	}
	
	public List<GroupAtModel> getGroupNoticeList(String groupId){
		// Returns only type 6 rows of the group, the complement of getGroupAtModelList.
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, GROUP_ID + "=? AND " + TYPE + "=?", new String[]{groupId, "6"}, null, null, MESSAGE_ID + " asc");
		return getGroupAtModels(cursor);
	}
	
	public int deleteAtBySquareId(String SquareId){
		return mDatabase.delete(TABLE_NAME, SQUARE_ID + "=?", new String[]{SquareId});
	}
	
	public int deleteAt(String messageId){
		return mDatabase.delete(TABLE_NAME, MESSAGE_ID + "=?", new String[]{messageId});
	}
	
	public int deleteAll(String groupId){
		return mDatabase.delete(TABLE_NAME, GROUP_ID + "=?", new String[]{groupId});
	}
	
	/**
	 * Deletes every row for all groups and returns the count removed.
	 */
	public int readAll(){
		return mDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * 根据id的List删除 List<id>
	 * @param messageIds
	 * @return
	 */
	public int deleteAt(List<String> messageIds) {
		int row = 0;
		// A null or empty list returns 0 without running a query.
		if (messageIds != null && !messageIds.isEmpty()){
			int size = messageIds.size();
			// The ids are bound as parameters, in list order, against the IN clause built for size
			// entries.
			String whereClause = MESSAGE_ID + " in (" + StringUtils.getSqlIdsString(size) + ")";
			String[] params = new String[size];
			messageIds.toArray(params);
			row = mDatabase.delete(TABLE_NAME, whereClause, params);
		}
		return row;
	}
	
	//群系统消息
	public String getGroupSysAtMessageIds(String groupId) {
		// Uses the same filter as getGroupAtModelList but reads only the messageId column.
		Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{MESSAGE_ID}, GROUP_ID + "=? AND " + TYPE + "!=?", new String[]{groupId, "6"}, null, null, null);
		StringBuilder stringBuilder = new StringBuilder("");
		
		while (cursor.moveToNext()) {
			String messageId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
			// Empty or null ids are skipped. For example, ids a and b give "a,b".
			if (!TextUtils.isEmpty(messageId)) {
				stringBuilder.append(messageId);
				if (!cursor.isLast()) {
					stringBuilder.append(",");
				}
			}
		}
		cursor.close();
		return stringBuilder.toString();
	}
	

	/**
	 * Builds one "groupId,type" string per row, so group g1 with type 6 gives "g1,6". Duplicates
	 * collapse in the set. If the database is not open, it returns an empty set instead of
	 * failing.
	 */
	public synchronized Set<String> getGroupAtMeSets() {
		Set<String> atSet = new HashSet<String>();
		if (mDatabase != null) {
			Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{GROUP_ID, TYPE}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String groupId = cursor.getString(cursor.getColumnIndex(GROUP_ID));
				int type = cursor.getInt(cursor.getColumnIndex(TYPE));
				atSet.add(groupId+","+type);
			}
			cursor.close();
		}
		return atSet;
	}
	
	private ArrayList<GroupAtModel> getGroupAtModels(Cursor cursor){
		ArrayList<GroupAtModel> list = new ArrayList<GroupAtModel>();
		// A null cursor yields an empty list.
		if(cursor != null){
			try {
				while (cursor.moveToNext()) {
					GroupAtModel model = new GroupAtModel();
					model.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
					model.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP_ID)));
					model.setSenderAvatar(cursor.getString(cursor.getColumnIndex(SENDER_AVATAR)));
					model.setSenderName(cursor.getString(cursor.getColumnIndex(SENDER_NAME)));
					model.setSenderId(cursor.getString(cursor.getColumnIndex(SENDER_ID)));
					model.setSquareId(cursor.getString(cursor.getColumnIndex(SQUARE_ID)));
					model.setCommentId(cursor.getString(cursor.getColumnIndex(COMMENT_ID)));
					model.setTaskId(cursor.getString(cursor.getColumnIndex(TASK_ID)));
					model.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
					model.setReplyId(cursor.getString(cursor.getColumnIndex(REPLY_ID)));
					model.setGroupSignRequestId(cursor.getString(cursor.getColumnIndex(GROUP_SIGN_REQUEST_ID)));
					model.setGroupReportRequestId(cursor.getString(cursor.getColumnIndex(GROUP_REPORT_REQUEST_ID)));
					model.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
					model.setSysType(cursor.getString(cursor.getColumnIndex(SYSTEM_TYPE)));
					list.add(model);
				}
			} finally {
				// Closing in finally releases the cursor even if a column read throws.
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 从游标读取第一条群聊at消息
	 * @param cursor
	 * @return
	 */
	private GroupAtModel getSessionModel(Cursor cursor){
		GroupAtModel model = null;
		// Reads at most the first row and returns null when the cursor is empty. The cursor is
		// closed in both cases.
		if (cursor.moveToNext()) {
			model = new GroupAtModel();
			model.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
			model.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP_ID)));
			model.setSenderAvatar(cursor.getString(cursor.getColumnIndex(SENDER_AVATAR)));
			model.setSenderName(cursor.getString(cursor.getColumnIndex(SENDER_NAME)));
			model.setSenderId(cursor.getString(cursor.getColumnIndex(SENDER_ID)));
			model.setSquareId(cursor.getString(cursor.getColumnIndex(SQUARE_ID)));
			model.setCommentId(cursor.getString(cursor.getColumnIndex(COMMENT_ID)));
			model.setTaskId(cursor.getString(cursor.getColumnIndex(TASK_ID)));
			model.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			model.setReplyId(cursor.getString(cursor.getColumnIndex(REPLY_ID)));
			model.setGroupSignRequestId(cursor.getString(cursor.getColumnIndex(GROUP_SIGN_REQUEST_ID)));
			model.setGroupReportRequestId(cursor.getString(cursor.getColumnIndex(GROUP_REPORT_REQUEST_ID)));
			model.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			model.setSysType(cursor.getString(cursor.getColumnIndex(SYSTEM_TYPE)));
		}
		cursor.close();
		return model;
	}
	
	public void clearDB() {
		// Same effect as readAll but discards the deleted-row count.
		mDatabase.delete(AtDBHelper.TABLE_NAME, null, null);
	}
	
	public static void reset() {
		// The next getInstance builds a new helper, whose file name comes from the user id current
		// at that moment.
		instance = null;
	}
	
}
