/*
 * Stores the chat session list in a SQLCipher table, one row per session, in a database file named
 * per user. Callers share one instance from getInstance and must bracket their work with
 * openDatabase and closeDatabase: a counter opens the shared mDatabase on the first open and
 * closes it on the last close, and every query and update goes through that connection, which is
 * null outside the bracket. Rows are found by a key from where and whereArgs, which match on type
 * alone for a few single-row types and on type plus id for the rest. Reads return models newest
 * first.
 */
package com.quadania.tw.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.HistSessionModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.obj.MessageBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * @class description 会话数据库助手对象，管理会话列表表
 */
public class SessionDBHelper extends SQLiteOpenHelper {

	//xxx.db文件
	public static final String DATABASE_NAME = "session_new.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, so every stored session is lost on
	 * that upgrade.
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * Cached until reset clears it; the file name includes the DBHelper.getUserDbId value read at
	 * construction, so a new id is only picked up after reset and the next getInstance.
	 */
	private static SessionDBHelper instance;

	//tw_session表
	public static final String TABLE_NAME = "tw_session";
	public static final String DB_ID = "dbId";
	public static final String SESSION_ID = "sessionId";
	public static final String SESSION_NAME = "sessionName";
	public static final String SESSION_TYPE = "sessionType";
	public static final String SESSION_AVATAR = "sessionAvatar";
	public static final String TIME_STAMP = "timeStamp";
	public static final String NO_READ_CNT = "noReadCnt";
	public static final String IS_TOP = "isTop";
	public static final String TOP_DATE = "topDate";
	public static final String IS_SLIENT = "isSlient";
	public static final String CONTENT = "content";
	public static final String CHAT_ID = "chatId";
	public static final String SEND_SUCCESS = "sendSuccess";
	public static final String SEND_STATE = "sendState";
	public static final String VERIFY_TYPE = "verifyType";
	public static final String SENDER_NAME = "senderName";
	public static final String SENDER_ID = "senderId";
	public static final String AUDIO_MESSAGE_RED = "audioMessageRed";
	public static final String ACCOUNT_TYPE = "accountType";

	//所有字段
	private static final String[] ALL_COLUMNS = new String[] { SESSION_ID, SESSION_NAME, SESSION_TYPE,
			SESSION_AVATAR, TIME_STAMP, NO_READ_CNT, IS_TOP, TOP_DATE, IS_SLIENT, CONTENT, CHAT_ID,
			SEND_SUCCESS, SEND_STATE, VERIFY_TYPE, SENDER_NAME, SENDER_ID, AUDIO_MESSAGE_RED, ACCOUNT_TYPE };

	// 订阅号会话
	private static final String SUBSCRIPTION_WHERE = ACCOUNT_TYPE + " IN (?,?)";
	/**
	 * Used with SUBSCRIPTION_WHERE to select rows whose account type is either of the two
	 * MemberModel subscription types.
	 */
	private static final String[] SUBSCRIPTION_ARGS = new String[] { MemberModel.TYPE_SUBSCRIPTION,
			MemberModel.TYPE_SUBSCRIPTION_MUST };

	/**
	 * 数据库管理对象-
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Opened databases counter.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	private SessionDBHelper(Context context) {
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance.
	 */
	public synchronized static SessionDBHelper getInstance() {
		if (instance == null) {
			instance = new SessionDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	/**
	 * Only the call that lifts the counter from 0 to 1 opens the connection; later opens share it.
	 */
	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			//设置密码
			mDatabase = this.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		}
	}

	public synchronized void closeDatabase() {
		// Calls must pair with openDatabase: with two opens outstanding, the first close leaves
		// the count at 1 and the connection open, and the second reaches 0, closes it and clears
		// mDatabase.
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table declares no unique key on type and id; one row per session holds only as long
		// as rows are written through updateOrInsertSession, which updates before it inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SESSION_ID + " TEXT,"
				+ SESSION_NAME + " TEXT,"
				+ SESSION_TYPE + " TEXT,"
				+ SESSION_AVATAR + " TEXT,"
				+ TIME_STAMP + " NUMBER,"
				+ NO_READ_CNT + " NUMBER,"
				+ IS_TOP + " NUMBER,"
				+ TOP_DATE + " NUMBER,"
				+ IS_SLIENT + " NUMBER,"
				+ CONTENT + " TEXT,"
				+ CHAT_ID + " TEXT,"
				+ SEND_SUCCESS + " NUMBER,"
				+ SEND_STATE + " NUMBER,"
				+ VERIFY_TYPE + " NUMBER,"
				+ SENDER_NAME + " TEXT,"
				+ SENDER_ID + " TEXT,"
				+ AUDIO_MESSAGE_RED + " NUMBER,"
				+ ACCOUNT_TYPE + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void clearDB() {
		// Deletes every row but keeps the table, and needs an open connection.
		mDatabase.delete(TABLE_NAME, null, null);
	}

	public static void reset() {
		// Drops the cached helper without closing its connection; the next getInstance builds a
		// new helper for the current user's file.
		instance = null;
	}

	/**
	 * 会话主键条件：类型 5、6、10、654321 只有一条会话，只比较类型；其他类型比较类型和id（与 MSessionKey.equals 一致）
	 */
	private static String where(String type) {
		// A single-row type yields one placeholder and the rest yield two; whereArgs must return
		// the same count, which is why both ask isSingleType.
		return isSingleType(type) ? SESSION_TYPE + "=?" : SESSION_TYPE + "=? AND " + SESSION_ID + "=?";
	}

	private static String[] whereArgs(String type, String id) {
		// A null id is bound as the empty string, so it matches only rows whose id is the empty
		// string, since SQL = never matches a NULL column.
		return isSingleType(type) ? new String[] { type } : new String[] { type, id == null ? "" : id };
	}

	private static boolean isSingleType(String type) {
		return MessageBase.TYPE_TASK.equals(type) || MessageBase.TYPE_MASS.equals(type) || MessageBase.TYPE_VERIFY.equals(type) || MessageBase.TYPE_SUBSCRIPTION.equals(type);
	}

	/**
	 * The full row: object fields plus everything from messageValues, used for inserts and full
	 * updates; DB_ID is left out so AUTOINCREMENT assigns it.
	 */
	private static ContentValues allValues(SessionModel m) {
		ContentValues cv = new ContentValues();
		cv.put(SESSION_ID, m.getSessionId());
		cv.put(SESSION_NAME, m.getSessionName());
		cv.put(SESSION_TYPE, m.getSessionType());
		cv.put(SESSION_AVATAR, m.getSessionAvatar());
		cv.put(IS_TOP, m.getIsTop());
		cv.put(TOP_DATE, m.getTopDate());
		cv.put(IS_SLIENT, m.getIsSlient());
		cv.putAll(messageValues(m));
		return cv;
	}

	// 只有消息内容的字段，同 SessionModel.updateMessage
	private static ContentValues messageValues(SessionModel m) {
		// Leaves out name, avatar, top and silent flags, so an update with only these values keeps
		// what is stored for them.
		ContentValues cv = new ContentValues();
		cv.put(TIME_STAMP, m.getTimeStamp());
		cv.put(NO_READ_CNT, m.getNoReadCnt());
		cv.put(CONTENT, m.getContent());
		cv.put(CHAT_ID, m.getChatId());
		cv.put(SEND_SUCCESS, m.getSendSuccess());
		cv.put(SEND_STATE, m.getSendState());
		cv.put(VERIFY_TYPE, m.getVerifyType());
		cv.put(SENDER_NAME, m.getSenderName());
		cv.put(SENDER_ID, m.getSenderId());
		cv.put(AUDIO_MESSAGE_RED, m.getAudioMessageRed());
		cv.put(ACCOUNT_TYPE, m.getAccountType());
		return cv;
	}

	public long insertSession(SessionModel model) {
		// Returns the new row id, or -1 when the insert fails.
		return mDatabase.insert(TABLE_NAME, null, allValues(model));
	}

	// 只更新消息内容
	public int updateMessageSession(SessionModel model) {
		// Returns the number of rows changed; 0 means no stored session has this key, and nothing
		// is inserted.
		return mDatabase.update(TABLE_NAME, messageValues(model), where(model.getSessionType()),
				whereArgs(model.getSessionType(), model.getSessionId()));
	}

	// 只更新对象（名称、头像、置顶、免打扰、账户类型），同 SessionModel.updateObject
	public int updateObjectSession(SessionModel model) {
		// ACCOUNT_TYPE is written here and in messageValues alike, so either update can move a
		// session into or out of the subscription lists.
		ContentValues cv = new ContentValues();
		cv.put(SESSION_NAME, model.getSessionName());
		cv.put(SESSION_AVATAR, model.getSessionAvatar());
		cv.put(IS_TOP, model.getIsTop());
		cv.put(TOP_DATE, model.getTopDate());
		cv.put(IS_SLIENT, model.getIsSlient());
		cv.put(ACCOUNT_TYPE, model.getAccountType());
		return mDatabase.update(TABLE_NAME, cv, where(model.getSessionType()),
				whereArgs(model.getSessionType(), model.getSessionId()));
	}

	//根据会话主键选择更新或者插入
	public void updateOrInsertSession(SessionModel model) {
		// Updates every row with this key first and inserts only when none matched; with duplicate
		// rows for one key, all of them are overwritten.
		int count = mDatabase.update(TABLE_NAME, allValues(model), where(model.getSessionType()),
				whereArgs(model.getSessionType(), model.getSessionId()));
		if (count == 0) {
			insertSession(model);
		}
	}

	public void updateOrInsertSessions(List<SessionModel> models) {
		// One transaction covers the whole batch: if any model throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row written so far.
		mDatabase.beginTransaction();
		try {
			for (SessionModel model : models) {
				updateOrInsertSession(model);
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	// 历史会话（单聊、群聊）
	public void updateOrInsertHistSessions(List<HistSessionModel> models) {
		// Copies into a List of SessionModel only to fit the parameter type; each element then
		// goes through the same full-row upsert.
		updateOrInsertSessions(new ArrayList<SessionModel>(models));
	}

	public boolean updateSessionRead(MSessionKey key, long noReadCnt) {
		ContentValues cv = new ContentValues();
		cv.put(NO_READ_CNT, noReadCnt);
		// Overwrites the unread count rather than adding to it, and returns true when at least one
		// row matched.
		return mDatabase.update(TABLE_NAME, cv, where(key.getSessionType()),
				whereArgs(key.getSessionType(), key.getSessionId())) > 0;
	}

	public int updateSessionTop(MSessionKey key, int isTop, long topDate) {
		ContentValues cv = new ContentValues();
		cv.put(IS_TOP, isTop);
		cv.put(TOP_DATE, topDate);
		return mDatabase.update(TABLE_NAME, cv, where(key.getSessionType()),
				whereArgs(key.getSessionType(), key.getSessionId()));
	}

	public int deleteSession(MSessionKey key) {
		// Returns the number of rows removed, 0 when the key is not stored.
		return mDatabase.delete(TABLE_NAME, where(key.getSessionType()),
				whereArgs(key.getSessionType(), key.getSessionId()));
	}

	public SessionModel getSessionModelBySessionKey(MSessionKey key) {
		List<SessionModel> list = getSessionModels(where(key.getSessionType()),
				whereArgs(key.getSessionType(), key.getSessionId()));
		// When several rows share the key, the one with the largest timeStamp is returned, because
		// getSessionModels sorts descending.
		return list.isEmpty() ? null : list.get(0);
	}

	// 订阅号的汇总会话
	public SessionModel getSubscriptionSession() {
		// The subscription type is a single-row type, so whereArgs ignores the null id and only
		// the type is matched.
		return getSessionModelBySessionKey(new MSessionKey(MessageBase.TYPE_SUBSCRIPTION, null));
	}

	public long getSessionNoCount(MSessionKey key) {
		SessionModel model = getSessionModelBySessionKey(key);
		// A session that is not stored counts as 0 unread rather than failing.
		return model == null ? 0 : model.getNoReadCnt();
	}

	public String getLastMessageId(MSessionKey key) {
		SessionModel model = getSessionModelBySessionKey(key);
		return model == null ? null : model.getChatId();
	}

	// 会话列表（不含订阅号的会话）
	public List<MSessionKey> getMSessionKeyList() {
		// The IS NULL test is needed because NOT (x IN (...)) is NULL, not true, for a NULL
		// account type, and such rows would otherwise fall out of both lists.
		return toKeys(getSessionModels(ACCOUNT_TYPE + " IS NULL OR NOT (" + SUBSCRIPTION_WHERE + ")",
				SUBSCRIPTION_ARGS));
	}

	// 订阅号的会话
	public List<MSessionKey> getSubscriptionMSessionKeyList() {
		return toKeys(getSubscriptionSessionModelList());
	}

	public List<SessionModel> getSubscriptionSessionModelList() {
		return getSessionModels(SUBSCRIPTION_WHERE, SUBSCRIPTION_ARGS);
	}

	private static List<MSessionKey> toKeys(List<SessionModel> models) {
		List<MSessionKey> keys = new ArrayList<MSessionKey>();
		for (SessionModel model : models) {
			keys.add(model.generateSessionKey());
		}
		return keys;
	}

	/**
	 * Column indexes 0 to 17 follow the order of ALL_COLUMNS, so adding or moving a column there
	 * means changing the reads below; the cursor is closed in finally even when a read throws.
	 */
	private List<SessionModel> getSessionModels(String selection, String[] args) {
		List<SessionModel> models = new ArrayList<SessionModel>();
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, args, null, null,
				TIME_STAMP + " desc");
		try {
			while (cursor.moveToNext()) {
				SessionModel m = new SessionModel();
				m.setSessionId(cursor.getString(0));
				m.setSessionName(cursor.getString(1));
				m.setSessionType(cursor.getString(2));
				m.setSessionAvatar(cursor.getString(3));
				m.setTimeStamp(cursor.getLong(4));
				m.setNoReadCnt(cursor.getLong(5));
				m.setIsTop(cursor.getInt(6));
				m.setTopDate(cursor.getLong(7));
				m.setIsSlient(cursor.getInt(8));
				m.setContent(cursor.getString(9));
				m.setChatId(cursor.getString(10));
				m.setSendSuccess(cursor.getInt(11));
				m.setSendState(cursor.getInt(12));
				m.setVerifyType(cursor.getInt(13));
				m.setSenderName(cursor.getString(14));
				m.setSenderId(cursor.getString(15));
				m.setAudioMessageRed(cursor.getInt(16));
				m.setAccountType(cursor.getString(17));
				models.add(m);
			}
		} finally {
			cursor.close();
		}
		return models;
	}
}
