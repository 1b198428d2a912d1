/*
 * Persists SDK command records in a per-id SQLite table so they can be listed later and removed
 * one by one. A record is identified by id, type and receive type together. saveSdkCommand upserts
 * a record through the counted open/close handle and then calls
 * SdkCommandCenter.newInstance().doCheck(); getAllSdkCommand returns every stored row, and
 * removeSdkCommand deletes by the full key.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braredex.chat.socket.Log.BnLog;
import com.quadania.tw.MyApplication;
import com.quadania.tw.model.SdkCommandModel;
import com.quadania.tw.socket.SdkCommandCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkCommandDBHelper extends SQLiteOpenHelper {
	// 数据库版本号
	public static final int DATABASE_VERSION = 2;
	// 数据库名
	public static final String DATABASE_NAME = "sdk_command.db";// 数据库名称
	public static final String TABLE_NAME = "sdk_command_info";// 表名称

	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String DATAJSON = "dataJson";
	public static final String RECVTYPE = "recvType";

	private static final String[] ALL_COLUMNS = { ID, TYPE, DATAJSON, RECVTYPE};

	private static SdkCommandDBHelper instance;
	private SQLiteDatabase mDatabase;
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	private SdkCommandDBHelper(Context context) {
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized SdkCommandDBHelper getInstance() {
		if (instance == null) {
			instance = new SdkCommandDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = getWritableDatabase();
		}
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// recvType is declared NUMBER, so it has numeric affinity; the other columns are TEXT.
		// There is no key constraint, so toUpdate is what keeps one row per key.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " TEXT," + TYPE + " TEXT," + DATAJSON + " TEXT," + RECVTYPE + " NUMBER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void deleteAll() {
		mDatabase.delete(TABLE_NAME, null, null);
	}


	public void toUpdate(SdkCommandModel model) {
		// Update first; insert only when no row has the same id, type and recvType.
		if (update(model) == 0) {
			insert(model);
		}
	}

	public int update(SdkCommandModel model) {
		ContentValues values = new ContentValues();
		values.put(ID, model.getId());
		values.put(TYPE, model.getType());
		values.put(DATAJSON, model.getDataJson());
		values.put(RECVTYPE, model.getRecvType());
		// Each key is bound as text, for example recvType 2 becomes "2", and SQLite applies the
		// recvType column's numeric affinity when comparing. All four columns are rewritten on the
		// matched rows.
		return mDatabase.update(TABLE_NAME, values, ID + " =? AND " + TYPE + " =? AND " + RECVTYPE + "=?", new String[] { String.valueOf(model.getId()),String.valueOf(model.getType()),String.valueOf(model.getRecvType()) });
	}

	public void insert(SdkCommandModel model) {
		ContentValues values = new ContentValues();
		values.put(ID, model.getId());
		values.put(TYPE, model.getType());
		values.put(DATAJSON, model.getDataJson());
		values.put(RECVTYPE, model.getRecvType());
		mDatabase.insert(TABLE_NAME, null, values);
	}

	public List<SdkCommandModel> getSdkCommandModel() {
    	Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
    	List<SdkCommandModel> list = new ArrayList<SdkCommandModel>();
		if (c != null) {
			try {
			    while (c.moveToNext()) {
			    	SdkCommandModel model = new SdkCommandModel();
			    	model.setId(c.getString(c.getColumnIndex(ID)));
			    	model.setType(c.getString(c.getColumnIndex(TYPE)));
			    	model.setDataJson(c.getString(c.getColumnIndex(DATAJSON)));
			    	// recvType is read back as an int to match the NUMBER column.
			    	model.setRecvType(c.getInt(c.getColumnIndex(RECVTYPE)));
			    	list.add(model);
			    }
		    }finally{
				c.close();
			}
	    }
		return list;
	}

	
	public void clearDB() {
		mDatabase.delete(TABLE_NAME, null, null);
	}

	public static void reset() {
		instance = null;
	}
	/** 删除 */
	private int del(String id, String type, String recvType) {
		// Deletes only rows matching all three values and returns the count removed.
		return mDatabase.delete(TABLE_NAME, ID + " =? AND " + TYPE + " =? AND " + RECVTYPE + "=?", new String[] { id,type,recvType});
	}
	
	/**
	 * 删除SdkCommand
	 */
	public static void removeSdkCommand(Context mContext, String id, String type, String recvType) {
		// Logs the id and type before the delete runs.
		BnLog.i("SdkCommandCenter","删除Sdk Command " + id + "," + type);
		SdkCommandDBHelper sdkCommandDBHelper = SdkCommandDBHelper.getInstance();
		sdkCommandDBHelper.openDatabase();
		sdkCommandDBHelper.del(id, type, recvType);
		sdkCommandDBHelper.closeDatabase();
	}
	
	/**
	 * 存放数据到本地数据库
	 */
	public static void saveSdkCommand(Context mContext,SdkCommandModel sdkCommandModel){
		BnLog.i("SdkCommandCenter","插入Sdk Command " + sdkCommandModel.toString());
		SdkCommandDBHelper sdkCommandDBHelper = SdkCommandDBHelper.getInstance();
		sdkCommandDBHelper.openDatabase();
		sdkCommandDBHelper.toUpdate(sdkCommandModel);
		sdkCommandDBHelper.closeDatabase();
		//通知有数据插入
		SdkCommandCenter.newInstance().doCheck();
	}
	/**
	 * 获取所有数据
	 */
	public static List<SdkCommandModel> getAllSdkCommand(){
		SdkCommandDBHelper sdkCommandDBHelper = SdkCommandDBHelper.getInstance();
		sdkCommandDBHelper.openDatabase();
		// Returns every stored command, in whatever order SQLite yields, with no filter.
		List<SdkCommandModel> list = sdkCommandDBHelper.getSdkCommandModel();
		sdkCommandDBHelper.closeDatabase();
		return list;
	}
}
