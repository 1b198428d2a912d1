/*
 * Stores FindTableModel records in a per-user SQLite table keyed by the string id, and can delete
 * a whole groupID at once. Callers get the singleton, call openDatabase, use the row methods on
 * the shared mDatabase handle, then call closeDatabase. Open calls are counted, so nested users
 * share one handle and only the last close releases it. toUpdate combines update and insert into
 * an upsert, and findModel rebuilds one model from the first row found for an id.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.FindTableModel;

import java.util.concurrent.atomic.AtomicInteger;

public class FindDBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "find.db";
    /**
     * Raising this number makes onUpgrade drop the table, so all stored records are lost on the
     * next open.
     */
    public final static int DATABASE_VERSION = 8;

    public final static String TABLE_NAME = "find_info";


    /**
     * Auto-increment row key; it is not in ALL_COLUMNS, so findModel never reads it back.
     */
    public final static String DB_ID = "dbId";

    public final static String ID = "id";



    public final static String CREATE_TIME = "create_time";

    public final static String USE_TIME = "use_time";

    public final static String OVER_TIME = "over_time";

    public static final String GROUPID = "groupID";

    public final static String CONTENT = "content";



    private static final String[] ALL_COLUMNS = new String[]{
            ID,
            CREATE_TIME,
            USE_TIME,
            OVER_TIME,
            GROUPID,
            CONTENT
    };

    private static FindDBHelper instance = null;
    private SQLiteDatabase mDatabase;
    /**
     * Open count shared by openDatabase and closeDatabase: the database is opened when the count
     * goes from 0 to 1 and closed when it falls back to 0.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized FindDBHelper getInstance() {
        if (instance == null) {
            instance = new FindDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    public synchronized void openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = this.getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    private FindDBHelper(Context context) {
        // Per-user file name: DBHelper.getUserDbId followed by "_find.db".
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column has no unique constraint, so one row per id holds only as long as writes
        // go through toUpdate.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ID + " TEXT,"
                + CREATE_TIME + " NUMBER,"
                + USE_TIME + " NUMBER,"
                + OVER_TIME + " NUMBER,"
                + GROUPID + " TEXT,"
                + CONTENT + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void delete(String id) {
        mDatabase.delete(TABLE_NAME, ID + "=?", new String[]{id});
    }

    public void deleteList(String groupID) {
        mDatabase.delete(TABLE_NAME, GROUPID + "=?", new String[]{groupID});
    }


    /**
     * Upsert: an update that touches zero rows means the id is absent, so the model is inserted
     * instead.
     */
    public void toUpdate(FindTableModel model) {
        if (update(model) == 0) {
            insert(model);
        }
    }

    public int update(FindTableModel model) {
        ContentValues values = new ContentValues();
        values.put(ID, model.getId());
        values.put(CREATE_TIME, model.getCreateDatetime());
        values.put(USE_TIME, model.getUseDatetime());
        values.put(OVER_TIME, model.getOverDatetime());
        values.put(GROUPID, model.getGroupId());
        values.put(CONTENT, model.getContent());
        // Matches every row with this id, so if duplicates exist all of them receive the same
        // values.
        return mDatabase.update(TABLE_NAME, values, ID + "=?", new String[]{String.valueOf(model.getId())});
    }

    public void insert(FindTableModel model) {
        ContentValues values = new ContentValues();
        values.put(ID, model.getId());
        values.put(CREATE_TIME, model.getCreateDatetime());
        values.put(USE_TIME, model.getUseDatetime());
        values.put(OVER_TIME, model.getOverDatetime());
        values.put(GROUPID, model.getGroupId());
        values.put(CONTENT, model.getContent());
        mDatabase.insert(TABLE_NAME, null, values);
    }

    public FindTableModel findModel(String id) {
        // All columns except dbId are fetched. Only the first matching row is turned into a model,
        // and null is returned when none match.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, ID + "=?", new String[]{id}, null, null, null);
        FindTableModel findTableModel = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    findTableModel = new FindTableModel();
                    String mTempId = cursor.getString(cursor.getColumnIndex(ID));
                    long mTempTime = cursor.getLong(cursor.getColumnIndex(CREATE_TIME));
                    long mTempUseTime = cursor.getLong(cursor.getColumnIndex(USE_TIME));
                    long overTime = cursor.getLong(cursor.getColumnIndex(OVER_TIME));
                    String groupId = cursor.getString(cursor.getColumnIndex(GROUPID));
                    String mContent = cursor.getString(cursor.getColumnIndex(CONTENT));

                    findTableModel.setId(mTempId);
                    findTableModel.setCreateDatetime(mTempTime);
                    findTableModel.setUseDatetime(mTempUseTime);
                    findTableModel.setOverDatetime(overTime);
                    findTableModel.setGroupId(groupId);
                    findTableModel.setContent(mContent);
                }
            } finally {
                cursor.close();
            }
        }
        return findTableModel;
    }

    public void clearDB() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * The next getInstance then builds a new helper, recomputing the file name from the current
     * user db id.
     */
    public static void reset() {
        instance = null;
    }


}
