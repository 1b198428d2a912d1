/*
 * Keeps a per-user SQLite store of location records in one table, behind a process-wide singleton.
 * Callers get it with getInstance, then call openDatabase before any insert, query, update or
 * delete, and closeDatabase afterwards. The shared counter lets nested open/close pairs share one
 * writable connection, which closes only when the last holder releases it. insert writes rows from
 * LocationModel, and the two query methods read rows back into LocationModel objects, filtered by
 * operate type, company and upload flag. Raising the schema version drops the table with every
 * stored row.
 */
package com.quadania.tw.signin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationDbHelper extends SQLiteOpenHelper {

	// table_name
	public static final String TABLE_NAME = "Location";
	public static final String DATABASE_NAME = "LocationStore.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards every row
	 * not yet sent.
	 */
	public static final int DATABASE_VERSION = 9;

	// Database creation sql statement
	public static final String CREATE_LOCATION = "create table " + TABLE_NAME
	+ " (id integer primary key autoincrement, "
	+ ConstantSign.COMPANY_ID +" text, " 
			+ ConstantSign.OPERATE_TYPE + " integer, "
			+ ConstantSign.OPERATOR_ID + " integer, " 
			+ ConstantSign.UUID_COLUMN + " text, " + ConstantSign.OPERATE_BEGIN_TIME
			+ " integer, " + ConstantSign.OPERATE_END_TIME + " integer, "
			+ ConstantSign.ADDRESS_X + " real, " + ConstantSign.ADDRESS_Y + " real, " +
					ConstantSign.DISTANCE + " integer, " + ConstantSign.BEHAVIOR_OBJECT_NAME
			+ " text, " + ConstantSign.ADDRESS_DESCRIPTION + " text, "
			+ ConstantSign.LOCATION_NAME + " text, " + ConstantSign.CUSTOMERS_ID
			+ " integer, " + ConstantSign.DETAIL_CLIENT_ID + " text," + ConstantSign.NETWORK_TYPE
			+ " text, " + ConstantSign.REMARK + " text, " + ConstantSign.CREATE_TIME
			+ " integer, " + ConstantSign.BATTERY + " integer, " 
			+ ConstantSign.MEDIANAMES + " text, " 
			+ ConstantSign.UPLOAD + " text," 
			+ ConstantSign.UPLOADSTATUS + " text)";
	
	private static final String LOG_TAG = "LocationDbHelper";

	/**
	 * Built lazily by getInstance and cleared by reset.
	 */
	private static LocationDbHelper instance;

	/**
	 * Every data method uses this connection. It is null before the first openDatabase and after
	 * the final closeDatabase, so calling insert or a query outside an open/close pair throws
	 * NullPointerException.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Counts openDatabase calls not yet matched by a close. For example, open, open, close leaves
	 * 1, and the connection stays open.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	private LocationDbHelper(Context context) {
		// The file name starts with the user id from DBHelper, so each user gets a separate file,
		// for example "42_LocationStore.db" for id 42.
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two helpers. It uses the
	 * application context, not a caller's.
	 */
	public static synchronized LocationDbHelper getInstance() {
		if (instance == null) {
			Context context = MyApplication.getAppInstance();
			instance = new LocationDbHelper(context);
		}

		return instance;
	}
	
	/**
	 * Only the call that raises the count from 0 to 1 opens the connection. Later calls only
	 * increase the count.
	 */
	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
	}

	/**
	 * Only the call that brings the count back to 0 closes and clears the connection. Each call
	 * must match an earlier openDatabase, because an unmatched call leaves the count off by one
	 * and the next open will not reopen.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LOCATION);
		Log.d(LOG_TAG, CREATE_LOCATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores oldVersion and removes all rows, then rebuilds the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Maps each model field to its column through the open shared connection. accuracy,
	 * customersName and customersAddress have no column and are not stored.
	 */
	public void insert(LocationModel model, Context context) {
		ContentValues values = new ContentValues();
		values.put(ConstantSign.COMPANY_ID, model.getCompanyId());
		values.put(ConstantSign.OPERATE_TYPE, model.getOperateType());
		values.put(ConstantSign.OPERATOR_ID, model.getOperatorId());
		// Both uuid_column and detail_client_id receive the detail client id, so lookups by either
		// column find the same row.
		values.put(ConstantSign.UUID_COLUMN, model.getDetailClientId()); //使用子ClientId
		values.put(ConstantSign.OPERATE_BEGIN_TIME, model.getOperateBeginTime());
		values.put(ConstantSign.OPERATE_END_TIME, model.getOperateEndTime());
		values.put(ConstantSign.ADDRESS_X, model.getAddressX());
		values.put(ConstantSign.ADDRESS_Y, model.getAddressY());
		values.put(ConstantSign.DISTANCE, model.getDistance());
		values.put(ConstantSign.BEHAVIOR_OBJECT_NAME, model.getBehaviorObjectName());
		values.put(ConstantSign.ADDRESS_DESCRIPTION, model.getAddressDescription());
		values.put(ConstantSign.LOCATION_NAME, model.getLocationName());
		values.put(ConstantSign.CUSTOMERS_ID, model.getCustomersId());
		values.put(ConstantSign.DETAIL_CLIENT_ID, model.getDetailClientId());
		// The network type is taken from the device at insert time, not from the model.
		values.put(ConstantSign.NETWORK_TYPE, NetworkUtils.getNetType(context));
		values.put(ConstantSign.REMARK, model.getRemark());
		values.put(ConstantSign.CREATE_TIME, model.getCreateTime());
		values.put(ConstantSign.BATTERY, model.getBattery());
		values.put(ConstantSign.MEDIANAMES, model.getMediaNames());
		values.put(ConstantSign.UPLOAD, model.getUpload());
		values.put(ConstantSign.UPLOADSTATUS, model.getUploadStatus());
		
		// SQLiteDatabase.insert returns the new row id, or -1 on error, and this method does not
		// pass that value on.
		mDatabase.insert(TABLE_NAME, null, values);
	
	}
	/**
	 * 根据操作类型查询未上传的数据
	 */
	public List<LocationModel> queryListNotUpload(int operateType,String companyId) {
		// Returns only rows whose upload is "F" or "U". The operateType argument selects types as
		// follows: 1 or 88 selects both 1 and 88, -1 selects 7 and 8, 0 applies no type filter,
		// and any other value is an exact match. A null or empty companyId drops the company
		// filter.
		Cursor cursor;
		if (!TextUtils.isEmpty(companyId)) {
			// For example, operateType 88 returns pending rows of type 1 as well as type 88.
			if (operateType == 1 || operateType == 88) {
				cursor = mDatabase.rawQuery(
						"select * from "+TABLE_NAME+" where companyId=? and (operate_type=? OR operate_type= ?)"
								+ " and (upload = ?" + " or upload = ?)",
						new String[] { companyId+ "", "1"+ "","88" + "", "F","U"});

			} else {

				if (operateType == -1) {
					cursor = mDatabase
							.rawQuery("select * from "+TABLE_NAME+" where companyId=? and (operate_type =? "
									+ " OR operate_type= ?) "
									+ " and (upload = ?"
									+ " or upload = ?)",
									new String[] { companyId + "","8","7","F","U" });
				}else if(operateType == 0){
					cursor = mDatabase
							.rawQuery("select * from "+TABLE_NAME+" where companyId=? "
									+ " and (upload = ?" + " or upload = ?)",
									new String[] { companyId + "","F","U" });
				}else {
					// The type is bound as text, such as "5". SQLite applies the column's integer
					// affinity to the bound value, so it still matches the stored integer 5.
					cursor = mDatabase
							.rawQuery("select * from "+TABLE_NAME+" where companyId=? and operate_type =? "
									+ " and (upload = ?" + " or upload = ?)",
									new String[] { companyId + "", operateType
											+ "","F","U" });
				}
			}
		} else {
			// Same type mapping as above, across all companies.
			if (operateType == 1 || operateType == 88) {
				cursor = mDatabase
						.rawQuery("select * from "+TABLE_NAME+" where (operate_type=? OR operate_type= ?) and (upload = ?"
								+ " or upload = ?)",
								new String[] { "1" + "","88" + "","F","U" });
			} else {
				if (operateType == -1) {
					cursor = mDatabase
							.rawQuery("select * from "+TABLE_NAME+" where (operate_type =? "
									+ " OR operate_type= ?) "
									+ " and (upload = ?"
									+ " or upload = ?)",
									new String[] { "8","7","F","U" });
				} else if(operateType == 0){
					// With no company and type 0, every pending row in the table is returned.
					cursor = mDatabase
							.rawQuery("select * from "+TABLE_NAME+" where upload = ?"
									+ " or upload = ?",
									new String[] {"F","U" });
				}else{
					cursor = mDatabase
							.rawQuery("select * from "+TABLE_NAME+" where operate_type =? "
									+ " and (upload = ?" + " or upload = ?)",
									new String[] { operateType + "","F","U" });
				}
			}
		}
		// Stays empty when no row matches.
		List<LocationModel> listData = new ArrayList<LocationModel>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					LocationModel model = new LocationModel();
					model.setCompanyId(cursor.getString(cursor.getColumnIndex(ConstantSign.COMPANY_ID)));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					model.setOperateType(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.OPERATE_TYPE)));
					model.setOperatorId(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.OPERATOR_ID)));
					// uuid_column is read into batchClientId. Because insert filled it from
					// detailClientId, both fields hold the same id after a round trip.
					model.setBatchClientId(cursor.getString(cursor
							.getColumnIndex(ConstantSign.UUID_COLUMN)));
					model.setOperateBeginTime(cursor.getLong(cursor
							.getColumnIndex(ConstantSign.OPERATE_BEGIN_TIME)));
					model.setOperateEndTime(cursor.getLong(cursor
							.getColumnIndex(ConstantSign.OPERATE_END_TIME)));
					model.setAddressX(cursor.getDouble(cursor
							.getColumnIndex(ConstantSign.ADDRESS_X)));
					model.setAddressY(cursor.getDouble(cursor
							.getColumnIndex(ConstantSign.ADDRESS_Y)));
					model.setDistance(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.DISTANCE)));
					model.setBehaviorObjectName(cursor.getString(cursor
							.getColumnIndex(ConstantSign.BEHAVIOR_OBJECT_NAME)));
					model.setAddressDescription(cursor.getString(cursor
							.getColumnIndex(ConstantSign.ADDRESS_DESCRIPTION)));
					model.setLocationName(cursor.getString(cursor
							.getColumnIndex(ConstantSign.LOCATION_NAME)));
					// The column is declared integer but read as a string, so a stored 15 comes
					// back as "15".
					model.setCustomersId(cursor.getString(cursor
							.getColumnIndex(ConstantSign.CUSTOMERS_ID)));
					model.setDetailClientId(cursor.getString(cursor
							.getColumnIndex(ConstantSign.DETAIL_CLIENT_ID)));
					model.setNetworkType(cursor.getString(cursor
							.getColumnIndex(ConstantSign.NETWORK_TYPE)));
					model.setRemark(cursor.getString(cursor
							.getColumnIndex(ConstantSign.REMARK)));
					model.setCreateTime(cursor.getLong(cursor
							.getColumnIndex(ConstantSign.CREATE_TIME)));
					model.setBattery(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.BATTERY)));
					model.setMediaNames(cursor.getString(cursor
							.getColumnIndex(ConstantSign.MEDIANAMES)));
					model.setUpload(cursor.getString(cursor
							.getColumnIndex(ConstantSign.UPLOAD)));
					model.setUploadStatus(cursor.getString(cursor.getColumnIndex(ConstantSign.UPLOADSTATUS)));
					listData.add(model);
					
				}
			} finally {
				// Closing in finally releases the cursor even if mapping a row throws.
				cursor.close();
			}
		}
		return listData;
	}
	
	/**
	 * 根据uuid查询
	 */
	public List<LocationModel> queryListByUuid(String uuid) {
		// Matches on detail_client_id rather than uuid_column; insert writes the same value to
		// both. The caller must hold an open connection.
		Cursor cursor = mDatabase.rawQuery("select * from "+TABLE_NAME+" where " + ConstantSign.DETAIL_CLIENT_ID + " = ?", new String[] {uuid});
		List<LocationModel> listData = new ArrayList<LocationModel>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					LocationModel model = new LocationModel();
					model.setCompanyId(cursor.getString(cursor.getColumnIndex(ConstantSign.COMPANY_ID)));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					model.setOperateType(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.OPERATE_TYPE)));
					model.setOperatorId(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.OPERATOR_ID)));
					// Same round trip as in queryListNotUpload: batchClientId ends up equal to
					// detailClientId.
					model.setBatchClientId(cursor.getString(cursor
							.getColumnIndex(ConstantSign.UUID_COLUMN)));
					model.setOperateBeginTime(cursor.getLong(cursor
							.getColumnIndex(ConstantSign.OPERATE_BEGIN_TIME)));
					model.setOperateEndTime(cursor.getLong(cursor
							.getColumnIndex(ConstantSign.OPERATE_END_TIME)));
					model.setAddressX(cursor.getDouble(cursor
							.getColumnIndex(ConstantSign.ADDRESS_X)));
					model.setAddressY(cursor.getDouble(cursor
							.getColumnIndex(ConstantSign.ADDRESS_Y)));
					model.setDistance(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.DISTANCE)));
					model.setBehaviorObjectName(cursor.getString(cursor
							.getColumnIndex(ConstantSign.BEHAVIOR_OBJECT_NAME)));
					model.setAddressDescription(cursor.getString(cursor
							.getColumnIndex(ConstantSign.ADDRESS_DESCRIPTION)));
					model.setLocationName(cursor.getString(cursor
							.getColumnIndex(ConstantSign.LOCATION_NAME)));
					model.setCustomersId(cursor.getString(cursor
							.getColumnIndex(ConstantSign.CUSTOMERS_ID)));
					model.setDetailClientId(cursor.getString(cursor
							.getColumnIndex(ConstantSign.DETAIL_CLIENT_ID)));
					model.setNetworkType(cursor.getString(cursor
							.getColumnIndex(ConstantSign.NETWORK_TYPE)));
					model.setRemark(cursor.getString(cursor
							.getColumnIndex(ConstantSign.REMARK)));
					model.setCreateTime(cursor.getLong(cursor
							.getColumnIndex(ConstantSign.CREATE_TIME)));
					model.setBattery(cursor.getInt(cursor
							.getColumnIndex(ConstantSign.BATTERY)));
					model.setMediaNames(cursor.getString(cursor
							.getColumnIndex(ConstantSign.MEDIANAMES)));
					model.setUpload(cursor.getString(cursor
							.getColumnIndex(ConstantSign.UPLOAD)));
					model.setUploadStatus(cursor.getString(cursor.getColumnIndex(ConstantSign.UPLOADSTATUS)));
					listData.add(model);
				}
			} finally {
				// Closing in finally releases the cursor even if mapping a row throws.
				cursor.close();
			}
		}
		return listData;
	}
	
	/**
	 * 查询是否存在数据库
	 */
	public static boolean isExit(String uuid){
		// Opens and closes its own pair, so it works without a prior open. The counter also lets
		// it nest inside an open held by a caller without closing that caller's connection.
		LocationDbHelper dbHelper = LocationDbHelper.getInstance();
		dbHelper.openDatabase();
		List<LocationModel> list = dbHelper.queryListByUuid(uuid);
		dbHelper.closeDatabase();
		// Returns true when at least one row carries this detail client id.
		if (list == null || list.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 根据UUId更新upload
	 */
	public void updateUploadByUUID(String uuid, String upload){
		// Changes only the upload column of every row whose uuid_column matches. Any value other
		// than "F" or "U" takes those rows out of queryListNotUpload. The count of updated rows is
		// not returned.
		ContentValues cv = new ContentValues();
		cv.put(ConstantSign.UPLOAD, upload);
		mDatabase.update(TABLE_NAME, cv, ConstantSign.UUID_COLUMN + " = ?", new String[]{uuid});
	}
	
	public int deleteDataByUUID(String uuid) {
		// Returns the number of rows removed, or 0 when none match. A null uuid becomes the text
		// "null" here and matches only that literal value.
		int n = mDatabase.delete(TABLE_NAME, ConstantSign.UUID_COLUMN + " = ?", new String[]{String.valueOf(uuid)});
		
		return n;
	}
	
	/**
	 * The next getInstance then builds a helper for the current user id. This does not close the
	 * old helper's connection, and it is not synchronized with getInstance.
	 */
	public static void reset(){
		instance = null;
	}

}
