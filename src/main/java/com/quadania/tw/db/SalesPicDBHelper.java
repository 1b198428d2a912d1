/*
 * Keeps at most one sales picture record per type, via insert, in a per-id SQLite file behind a
 * singleton. Access goes through a shared handle that is opened and closed by a counter, as with
 * the other helpers. Callers read a record with getDateFromDb, which opens, queries by type and
 * closes.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.SalesPicModel;

import java.util.concurrent.atomic.AtomicInteger;

public class SalesPicDBHelper extends SQLiteOpenHelper{
	// 数据库版本号
	public static final int DATABASE_VERSION = 1;
	// 数据库名
	public static final String DATABASE_NAME = "sales_pic.db";// 数据库名称
	public static final String TABLE_NAME = "sales_pic";// 表名称

	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String REMARK = "remark";// 备注
	public static final String PIC_URL = "pic_url";// 图片地址
	public static final String PIC_TYPE_UUID = "type_uuid";

	public static final String DB_ID = "dbId";// 在本地数据库的id


	private static final String[] ALL_COLUMNS = { 
		ID,
		TYPE,
		REMARK,
		PIC_URL,
		PIC_TYPE_UUID
		};

	private static SalesPicDBHelper instance;
	private SQLiteDatabase mDatabase;
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	private SalesPicDBHelper(Context context) {
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized SalesPicDBHelper getInstance() {
		if (instance == null) {
			instance = new SalesPicDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();// 获取数据库对象
		}
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();// 关闭数据库对象
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// dbId is an autoincrement primary key that SQLite fills in. type is declared NUMBER, so
		// it has numeric affinity.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + DB_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ID + " TEXT,"
				+ TYPE + " NUMBER,"
				+ REMARK + " TEXT,"
				+ PIC_URL + " TEXT,"
				+ PIC_TYPE_UUID + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**根据type 删除数据*/
	public void delete(int type) {
		// The type is bound as text, for example 3 becomes "3". SQLite applies the column's
		// numeric affinity when comparing, so it still matches rows stored with type 3.
		mDatabase.delete(TABLE_NAME, TYPE + "=?", new String[] { type+"" });
	}

	public void insert(SalesPicModel model) {
		// Deleting rows of the same type first leaves at most one row per type after the insert.
		delete(model.type);
		ContentValues values = new ContentValues();
		values.put(ID, model.id);
		values.put(TYPE, model.type);
		values.put(REMARK, model.remark);
		values.put(PIC_URL, model.picUrl);
		values.put(PIC_TYPE_UUID, model.typeUuid);
		mDatabase.insert(TABLE_NAME, null, values);
	}

	public SalesPicModel getModelFromDB(int type) {
		SalesPicModel salesPicModel = new SalesPicModel();
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, TYPE + "=?", new String[] { type + "" }, null,
				null, null);
		if(c != null){
			try{
				// Only the first matching row is read; with the delete-then-insert rule there is
				// normally just one.
				if(c.moveToFirst()){
					String id = c.getString(c.getColumnIndex(ID));
					String remark = c.getString(c.getColumnIndex(REMARK));
					String picUrl = c.getString(c.getColumnIndex(PIC_URL));
					String typeUuid = c.getString(c.getColumnIndex(PIC_TYPE_UUID));

					salesPicModel.id = id;
					salesPicModel.type = type;
					salesPicModel.remark = remark;
					salesPicModel.picUrl = picUrl;
					salesPicModel.typeUuid = typeUuid;
				}
			}finally{
				c.close();
			}
		}
		// Never null. When no row matches, the model keeps its default field values and its type
		// is not set.
		return salesPicModel;
	}

	public void clearDB() {
		mDatabase.delete(TABLE_NAME, null, null);
	}

	/**
	 * The next getInstance builds a fresh helper and recomputes the file name.
	 */
	public static void reset() {
		instance = null;
	}

	public static SalesPicModel getDateFromDb(int type){
		SalesPicDBHelper helper = SalesPicDBHelper.getInstance();
		helper.openDatabase();
		SalesPicModel spm = helper.getModelFromDB(type);
		helper.closeDatabase();
		return spm;
	}
}
