/*
 * Stores one reminder row per menu id (avatar URL, total count and a new-item flag) in a SQLite
 * file whose name is prefixed with the value of DBHelper.getUserDbId, so each such value gets its
 * own file. One shared instance hands out a single writable connection, counted by openDatabase
 * and closeDatabase. Every query and write method uses that connection, so callers must bracket
 * their calls with those two methods. Most writes try an update by menu id first and insert only
 * when no row matched.
 */
package com.quadania.tw.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.model.SquareSocketModel;
import com.quadania.tw.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SquareRemindDBHelper extends SQLiteOpenHelper {

	public static final String HAS_NEW = "hasNew";

	public static final String TOTAL = "total";

	public static final String AVATAR_URL = "avatar_url";

	public static final String MENU_ID = "menuId";

	public static final String DB_ID = "dbId";

	public static final String DATABASE_NAME = "square_remind.db";

	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME = "tw_square_remind";

	private static final String[] ALL_COLUMNS = new String[] { DB_ID, MENU_ID, AVATAR_URL, TOTAL, HAS_NEW };

	private static SquareRemindDBHelper instance;

	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; the connection stays open
	 * while this is above zero.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Null until the first openDatabase and again after the last closeDatabase, yet every data
	 * method dereferences it.
	 */
	private SQLiteDatabase mDatabase;

	private SquareRemindDBHelper(Context context) {
		// Example: a user db id of 12 yields the file 12_square_remind.db.
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Built lazily with the application context; after reset() the next call builds a helper for
	 * the current user db id.
	 */
	public static synchronized SquareRemindDBHelper getInstance() {
		if (instance == null) {
			instance = new SquareRemindDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	public synchronized void openDatabase() {
		// Example: two opens give counts 1 and 2, and only the first fetches the database; only
		// the close that brings the count back to 0 closes it.
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// TOTAL and HAS_NEW are declared NUMBER, which gives numeric affinity in SQLite, so string
		// values written by updateField, such as "5", are stored as numbers.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MENU_ID + " TEXT," + AVATAR_URL + " TEXT," + TOTAL + " NUMBER," + HAS_NEW + " NUMBER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard all stored reminders and rebuild an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void insertModel(SquareSocketModel model) {
		ContentValues cv = new ContentValues();
		cv.put(MENU_ID, model.getMenuId());
		cv.put(AVATAR_URL, model.getAvatarUrl());
		cv.put(TOTAL, model.getTotal());
		cv.put(HAS_NEW, model.getHasNew());
		mDatabase.insert(TABLE_NAME, null, cv);
	}

	public int updateModel(SquareSocketModel model) {
		ContentValues cv = new ContentValues();
		cv.put(MENU_ID, model.getMenuId());
		cv.put(AVATAR_URL, model.getAvatarUrl());
		cv.put(TOTAL, model.getTotal());
		cv.put(HAS_NEW, model.getHasNew());
		// Returns the number of rows changed; 0 means no row exists yet for that menu id.
		return mDatabase.update(TABLE_NAME, cv, MENU_ID + "=?", new String[] { model.getMenuId() });
	}

	/**
	 * keyValues must alternate column name and value, and an odd count throws
	 * ArrayIndexOutOfBoundsException when the missing value is read; values are always written as
	 * strings.
	 */
	private int updateField(String menuId, String... keyValues) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2) {
			cv.put(keyValues[i], keyValues[i + 1]);
		}
		return mDatabase.update(TABLE_NAME, cv, MENU_ID + "=?", new String[] { menuId });
	}

	public void updateOrInsertSocketModel(SquareSocketModel model) {
		if (updateModel(model) == 0) {
			insertModel(model);
		}
	}

	/**
	 * Example: the first call for menu "a" with total 3 updates nothing and inserts a row; a later
	 * call with 5 changes only that row's total and leaves its avatar and flag as they were.
	 */
	public void updateOrInsertSquareRemind(String menuId, int total) {
		if (updateField(menuId, TOTAL, total + "") == 0) {
			SquareSocketModel model = new SquareSocketModel();
			model.setMenuId(menuId);
			model.setTotal(total);
			insertModel(model);
		}
	}

	public void updateOrInsertSquareAvatar(String menuId, String avatar) {
		if (updateField(menuId, AVATAR_URL, avatar) == 0) {
			SquareSocketModel model = new SquareSocketModel();
			model.setMenuId(menuId);
			model.setAvatarUrl(avatar);
			insertModel(model);
		}
	}

	public void updateOrInsertSquareNew(String menuId, String avatar) {
		// Sets the avatar and marks the entry new in one update; the insert path fills the same
		// two fields.
		if (updateField(menuId, AVATAR_URL, avatar, HAS_NEW, 1 + "") == 0) {
			SquareSocketModel model = new SquareSocketModel();
			model.setMenuId(menuId);
			model.setAvatarUrl(avatar);
			model.setHasNew(1);
			insertModel(model);
		}
	}

	public int resetSquareNew(String menuId) {
		// Clears both the avatar and the new flag; it never inserts and returns 0 when the menu id
		// has no row.
		return updateField(menuId, AVATAR_URL, "", HAS_NEW, 0 + "");
	}

	public int resetSquareAvatar(String menuId) {
		return updateField(menuId, AVATAR_URL, "");
	}

	public int resetSquareRemind(String menuId) {
		return updateField(menuId, TOTAL, 0 + "");
	}

	public int deleteAt(String menuId) {
		return mDatabase.delete(TABLE_NAME, MENU_ID + "=?", new String[] { menuId });
	}

	/**
	 * A null or empty list returns 0 without touching the database. The placeholder string must
	 * hold exactly one ? per id, because the ids are bound by position as selection arguments.
	 */
	public int deleteAt(List<String> messageIds) {
		int rows = 0;
		if (messageIds != null && !messageIds.isEmpty()) {
			int size = messageIds.size();
			String idsPlaceHolder = StringUtils.getSqlIdsString(size);
			String selection = MENU_ID + " in (" + idsPlaceHolder + ")";
			String[] selectionArgs = messageIds.toArray(new String[size]);
			rows = mDatabase.delete(TABLE_NAME, selection, selectionArgs);
		}
		return rows;
	}

	/**
	 * Reads every remaining row into a map keyed by menu id, so a later row with the same menu id
	 * replaces an earlier one; closes the cursor, and gives an empty map when there are no rows.
	 */
	private Map<String, SquareSocketModel> getSquareSocketMap(Cursor c) {
		Map<String, SquareSocketModel> map = new HashMap<String, SquareSocketModel>();
		while (c.moveToNext()) {
			SquareSocketModel model = new SquareSocketModel();
			model.setMenuId(c.getString(c.getColumnIndex(MENU_ID)));
			model.setAvatarUrl(c.getString(c.getColumnIndex(AVATAR_URL)));
			model.setTotal(c.getInt(c.getColumnIndex(TOTAL)));
			model.setHasNew(c.getInt(c.getColumnIndex(HAS_NEW)));

			map.put(model.getMenuId(), model);
		}
		c.close();
		return map;
	}

	public Map<String, SquareSocketModel> getAllSquareSocketMap() {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
		return getSquareSocketMap(c);
	}

	public SquareSocketModel getSquareSocketByMenuId(String menuId) {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, MENU_ID + "=?", new String[] { menuId }, null, null,
				null);
		return getSquareSocketModel(c);
	}

	/**
	 * Uses only the first row and closes the cursor; returns null when the query matched nothing.
	 */
	private SquareSocketModel getSquareSocketModel(Cursor c) {
		SquareSocketModel model = null;
		if (c.moveToNext()) {
			model = new SquareSocketModel();
			model.setMenuId(c.getString(c.getColumnIndex(MENU_ID)));
			model.setAvatarUrl(c.getString(c.getColumnIndex(AVATAR_URL)));
			model.setTotal(c.getInt(c.getColumnIndex(TOTAL)));
			model.setHasNew(c.getInt(c.getColumnIndex(HAS_NEW)));
		}
		c.close();
		return model;

	}

	public void clearDB() {
		// Deletes every row but keeps the table and the open connection.
		mDatabase.delete(TABLE_NAME, null, null);
	}

	public static void reset() {
		instance = null;
	}

}
