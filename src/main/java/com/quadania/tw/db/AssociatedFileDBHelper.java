/*
 * Stores file association records for messages in a SQLite table, inside a database file named
 * after the logged-in user, through one shared helper instance that lasts until reset. Callers
 * bracket work with openDatabase and closeDatabase, which share a reference count so that nested
 * users share one connection. The instance query and write methods all use mDatabase, so they only
 * work inside that bracket. The static getSync and del wrappers run the whole open, act, close
 * sequence themselves. Rows are read back into AssociatedFileModel objects by uuid, by client id
 * or all at once, and toUpdate gives an update-or-insert by uuid on a table with no unique key.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.AssociatedFileModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class AssociatedFileDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "associated_file.db";// 数据库名字
	public static final String TABLE_NAME = "associated_file_info";// 表名
	public static final String UUID = "uuid";
	public static final String CLIENTID = "client_id";
	public static final String JSONDATA = "jsonData";
	public static final String BUSINESSTYPE = "businessType";
	public static final String BUSINESSNAME = "businessName";
	public static final String BUSINESSDATE = "businessDate";
	public static final String ISFILEDAMAGE = "isFileDamage";
	/**
	 * Any change to this number runs onUpgrade on the next open, which drops and recreates the
	 * table and discards every stored row.
	 */
	public static final int DATABASE_VERSION = 3;// 数据库版本
	/**
	 * Projection used by every full-row query; values are looked up by column name, so this order
	 * does not affect the mapping.
	 */
	private final static String[] ALL_COLUMNS = { UUID, CLIENTID, JSONDATA,
			BUSINESSTYPE, BUSINESSNAME, BUSINESSDATE, ISFILEDAMAGE };

	/**
	 * Built lazily by getInstance and cleared by reset; once cleared, the next getInstance opens
	 * the file for whoever is logged in at that moment.
	 */
	private static AssociatedFileDBHelper instance;
	/**
	 * Set only while mOpenCounter is above zero; null before the first openDatabase and after the
	 * last closeDatabase.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Counts outstanding openDatabase calls: two opens then one close leaves 1 and keeps the
	 * connection, and the second close reaches 0 and closes it.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Builds the file name from the user id, so id 42 gives 42_associated_file.db; getUserDbId
	 * throws IllegalStateException when nobody is logged in, so construction fails then.
	 */
	private AssociatedFileDBHelper(Context paramContext) {
		// 数据库文件名以当前用户id区分
		super(paramContext, DBHelper.getUserDbId(paramContext) + "_" + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper; the application instance
	 * is used as the context, not a caller's context.
	 */
	public synchronized static AssociatedFileDBHelper getInstance() {
		if (instance == null) {
			instance = new AssociatedFileDBHelper(
					MyApplication.getAppInstance());
		}
		return instance;
	}

	/**
	 * Only the call that moves the count from 0 to 1 opens the connection and later calls reuse
	 * it, so every open must be matched by exactly one closeDatabase.
	 */
	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = getWritableDatabase();
		}
	}

	/**
	 * Closes the shared connection only when the last matching open is released, then clears
	 * mDatabase.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();
			mDatabase = null;
		}
	}

	// 创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key or unique constraint, so several rows may share a uuid;
		// isFileDamage is declared NUMBER, which SQLite gives numeric affinity, and is read back
		// with getInt.
		final String CREATE_AUDIO_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + UUID + " TEXT," + CLIENTID + " TEXT,"
				+ JSONDATA + " TEXT," + BUSINESSTYPE + " TEXT," + BUSINESSNAME
				+ " TEXT," + BUSINESSDATE + " TEXT," + ISFILEDAMAGE + " NUMBER"
				+ ");";
		db.execSQL(CREATE_AUDIO_TABLE);
	}

	// 升级数据库，设置版本号，当和数据库中的版本号不一致，删除表从新建表，达到数据库升级的目的
	@Override
	public void onUpgrade(SQLiteDatabase db, int url, int newUrl) {
		// Version changes are handled by dropping the table, so every association row is lost;
		// onCreate then rebuilds the empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 全部删除
	 */
	public void deleteAll() {
		// A null where clause deletes every row; like every instance method, this needs an open
		// connection.
		mDatabase.delete(TABLE_NAME, null, null);

	}

	// 删除uuid对应的记录
	public int delByUuid(String uuid) {
		// Returns the number of rows removed, which can exceed 1 because uuid is not unique, or 0
		// when nothing matched.
		return mDatabase.delete(TABLE_NAME, UUID + "=?",
				new String[] { uuid });
	}

	// 向数据库插入或更新一条数据
	public void toUpdate(AssociatedFileModel mModel) {
		// 如果更新失败则插入
		if (update(mModel) == 0) {
			// update reports 0 when no row has this uuid, so a fresh row is inserted; when rows
			// exist, every one of them is overwritten instead.
			insert(mModel);
		}
	}

	/**
	 * 更新对象，按uuid匹配
	 * 
	 * @return 0:更新失败 >=1 更新成功,更新的行数
	 */
	public int update(AssociatedFileModel mModel) {
		// All seven columns are rewritten, uuid included, so the model must carry complete values,
		// or stored fields are replaced by whatever the model holds.
		ContentValues args = new ContentValues();
		args.put(UUID, mModel.getUuid());
		args.put(CLIENTID, mModel.getClientId());
		args.put(JSONDATA, mModel.getJsonData());
		args.put(BUSINESSTYPE, mModel.getBusinessType());
		args.put(BUSINESSNAME, mModel.getBusinessName());
		args.put(BUSINESSDATE, mModel.getBusinessDate());
		args.put(ISFILEDAMAGE, mModel.getIsFileDamage());
		// Matches on the model's uuid converted to text; the returned count drives the insert
		// fallback in toUpdate.
		return mDatabase.update(TABLE_NAME, args, UUID + " =?",
				new String[] { String.valueOf(mModel.getUuid()) });
	}

	/**
	 * 插入一条数据
	 */
	public void insert(AssociatedFileModel mModel) {
		ContentValues args = new ContentValues();
		args.put(UUID, mModel.getUuid());
		args.put(CLIENTID, mModel.getClientId());
		args.put(JSONDATA, mModel.getJsonData());
		args.put(BUSINESSTYPE, mModel.getBusinessType());
		args.put(BUSINESSNAME, mModel.getBusinessName());
		args.put(BUSINESSDATE, mModel.getBusinessDate());
		args.put(ISFILEDAMAGE, mModel.getIsFileDamage());
		// The row id returned by insert is discarded, so the caller gets no result from this
		// write.
		mDatabase.insert(TABLE_NAME, null, args);
	}

	public void clearDB() {
		mDatabase.delete(TABLE_NAME, null, null);

	}

	/**
	 * 账户切换时重置instance
	 */
	public static void reset() {
		// Drops only the reference; the next getInstance builds a helper bound to the current
		// user's file.
		instance = null;
	}

	/**
	 * 根据uuid获取关联文件历史数据
	 * 
	 * @param uuid
	 * @return
	 */
	public List<AssociatedFileModel> getAssociatedFile(String uuid) {
		// The uuid is bound as a selection argument, not spliced into the SQL; a uuid with no
		// match yields an empty list, not null.
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, UUID + " =?",
				new String[] { uuid }, null, null, null);
		List<AssociatedFileModel> list = new ArrayList<AssociatedFileModel>();
		try {
			while (cursor.moveToNext()) {
				AssociatedFileModel mMyAudioModel = new AssociatedFileModel();
				mMyAudioModel.setUuid(cursor.getString(cursor
						.getColumnIndex(UUID)));
				mMyAudioModel.setClientId(cursor.getString(cursor
						.getColumnIndex(CLIENTID)));
				mMyAudioModel.setJsonData(cursor.getString(cursor
						.getColumnIndex(JSONDATA)));
				mMyAudioModel.setBusinessType(cursor.getString(cursor
						.getColumnIndex(BUSINESSTYPE)));
				mMyAudioModel.setBusinessName(cursor.getString(cursor
						.getColumnIndex(BUSINESSNAME)));
				mMyAudioModel.setBusinessDate(cursor.getString(cursor
						.getColumnIndex(BUSINESSDATE)));
				mMyAudioModel.setIsFileDamage(cursor.getInt(cursor
						.getColumnIndex(ISFILEDAMAGE)));
				list.add(mMyAudioModel);
			}
		} finally {
			// Closing in finally releases the cursor even if mapping a row throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据客户端id获取关联文件历史数据
	 * 
	 * @param clientId
	 *            客户端id
	 * @return
	 */
	public List<AssociatedFileModel> getAssociatedFileByClient(String clientId) {
		// Same row mapping as the uuid query, but filtered on client_id.
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, CLIENTID
				+ " =?", new String[] { clientId }, null, null, null);
		List<AssociatedFileModel> list = new ArrayList<AssociatedFileModel>();
		try {
			while (cursor.moveToNext()) {
				AssociatedFileModel mMyAudioModel = new AssociatedFileModel();
				mMyAudioModel.setUuid(cursor.getString(cursor
						.getColumnIndex(UUID)));
				mMyAudioModel.setClientId(cursor.getString(cursor
						.getColumnIndex(CLIENTID)));
				mMyAudioModel.setJsonData(cursor.getString(cursor
						.getColumnIndex(JSONDATA)));
				mMyAudioModel.setBusinessType(cursor.getString(cursor
						.getColumnIndex(BUSINESSTYPE)));
				mMyAudioModel.setBusinessName(cursor.getString(cursor
						.getColumnIndex(BUSINESSNAME)));
				mMyAudioModel.setBusinessDate(cursor.getString(cursor
						.getColumnIndex(BUSINESSDATE)));
				mMyAudioModel.setIsFileDamage(cursor.getInt(cursor
						.getColumnIndex(ISFILEDAMAGE)));
				list.add(mMyAudioModel);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取全部关联文件数据
	 * 
	 * @return
	 */
	public List<AssociatedFileModel> getAssociatedFile() {
		// With no selection, every row in the table is returned.
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, null, null,
				null, null, null);
		List<AssociatedFileModel> list = new ArrayList<AssociatedFileModel>();
		try {
			while (cursor.moveToNext()) {
				AssociatedFileModel mMyAudioModel = new AssociatedFileModel();
				mMyAudioModel.setUuid(cursor.getString(cursor
						.getColumnIndex(UUID)));
				mMyAudioModel.setClientId(cursor.getString(cursor
						.getColumnIndex(CLIENTID)));
				mMyAudioModel.setJsonData(cursor.getString(cursor
						.getColumnIndex(JSONDATA)));
				mMyAudioModel.setBusinessType(cursor.getString(cursor
						.getColumnIndex(BUSINESSTYPE)));
				mMyAudioModel.setBusinessName(cursor.getString(cursor
						.getColumnIndex(BUSINESSNAME)));
				mMyAudioModel.setBusinessDate(cursor.getString(cursor
						.getColumnIndex(BUSINESSDATE)));
				mMyAudioModel.setIsFileDamage(cursor.getInt(cursor
						.getColumnIndex(ISFILEDAMAGE)));
				list.add(mMyAudioModel);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据客户端id获取相关联的文件集合
	 * 
	 * @param clientId
	 * @return
	 */
	public static List<AssociatedFileModel> getSyncAssociatedFileModelByClientId(
			String clientId) {
		AssociatedFileDBHelper taskLocalDB = AssociatedFileDBHelper
				.getInstance();
		// Each static wrapper pairs one openDatabase with one closeDatabase around a single
		// instance call, so it works whether or not another caller already holds the connection.
		taskLocalDB.openDatabase();
		List<AssociatedFileModel> localList = taskLocalDB
				.getAssociatedFileByClient(clientId);
		taskLocalDB.closeDatabase();
		return localList;

	}

	/**
	 * 根据消息uuid获取相关联的文件集合
	 * 
	 * @param mContext
	 * @param uuid
	 * @return
	 */
	public static List<AssociatedFileModel> getSyncAssociatedFileModel(
			Context mContext, String uuid) {
		AssociatedFileDBHelper taskLocalDB = AssociatedFileDBHelper
				.getInstance();
		taskLocalDB.openDatabase();
		List<AssociatedFileModel> localList = taskLocalDB
				.getAssociatedFile(uuid);
		taskLocalDB.closeDatabase();
		return localList;
	}

	/**
	 * 获取全部关联文件数据
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<AssociatedFileModel> getSyncAssociatedFileModelAll(
			Context mContext) {
		AssociatedFileDBHelper taskLocalDB = AssociatedFileDBHelper
				.getInstance();
		taskLocalDB.openDatabase();
		List<AssociatedFileModel> localList = taskLocalDB
				.getAssociatedFile();
		taskLocalDB.closeDatabase();
		return localList;

	}

	/**
	 * 删除该关联文件的本地记录
	 * 
	 * @param mContext
	 * @param uuid
	 * @return
	 */
	public static int delAssociatedFileByUuid(Context mContext, String uuid) {
		AssociatedFileDBHelper taskLocalDB = AssociatedFileDBHelper
				.getInstance();
		taskLocalDB.openDatabase();
		// Returns the deleted row count from delByUuid.
		int result = taskLocalDB.delByUuid(uuid);
		taskLocalDB.closeDatabase();
		return result;

	}

	/**
	 * 存在关联文件的消息uuid集合
	 * 
	 * @param mContext
	 * @return
	 */
	public static Set<String> getSyncAssociatedFileUuidSet(Context mContext) {
		AssociatedFileDBHelper taskLocalDB = AssociatedFileDBHelper
				.getInstance();
		taskLocalDB.openDatabase();
		Set<String> set = taskLocalDB.getAssociatedFileIdSet();
		taskLocalDB.closeDatabase();
		return set;

	}

	/**
	 * 存在关联文件的消息uuid集合的方法实现
	 * 
	 * @return
	 */
	private Set<String> getAssociatedFileIdSet() {
		// Projects only the uuid column; the HashSet collapses repeats, so rows a, a, b yield {a,
		// b}.
		Cursor cursor = mDatabase.query(TABLE_NAME, new String[] { UUID },
				null, null, null, null, null);
		Set<String> fileSet = new HashSet<String>();
		try {
			while (cursor.moveToNext()) {
				fileSet.add(cursor.getString(cursor.getColumnIndex(UUID)));
			}
		} finally {
			cursor.close();
		}
		return fileSet;
	}
}
