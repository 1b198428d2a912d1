/*
 * Keeps a per-user set of uuid strings in a one-column SQLite table and answers whether a given
 * uuid is present. A caller gets the singleton, calls openDatabase, runs the row methods against
 * the shared mDatabase handle, then calls closeDatabase. The static isErrorAssociated wraps that
 * sequence for a single lookup. Open and close calls are counted, so the handle stays open until
 * the last opener closes it.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class ErrorAssociatedDBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "error_associated.db";
    public final static int DATABASE_VERSION = 1;

    public final static String TABLE_NAME = "error_associated_info";
    public final static String UUID = "uuid";


    private static final String[] ALL_COLUMNS = new String[]{
            UUID
    };


    private static ErrorAssociatedDBHelper instance = null;
    /**
     * Null until the first openDatabase and again after the matching final closeDatabase; every
     * row method dereferences it, so those methods must run between the two calls.
     */
    private SQLiteDatabase mDatabase;

    public static synchronized ErrorAssociatedDBHelper getInstance() {
        if (instance == null) {
            instance = new ErrorAssociatedDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }
    /**
     * Counts outstanding opens: two callers opening gives 2, the first close drops it to 1 and the
     * handle stays open, and the second close reaches 0 and closes it.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();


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

    private ErrorAssociatedDBHelper(Context context) {
        // The file name is prefixed with DBHelper.getUserDbId, giving a separate database file per
        // id.
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + UUID + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored uuid and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void deleteAll() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    public int delByUuid(String uuid) {
        return mDatabase.delete(TABLE_NAME, UUID + "=?", new String[]{uuid});
    }

    /**
     * Tries an update first and inserts only when no row matched, so a uuid already present is not
     * added again.
     */
    public void toUpdate(String uuid) {
        if (update(uuid) == 0) {
            insert(uuid);
        }
    }

    public int update(String uuid) {
        ContentValues values = new ContentValues();
        values.put(UUID, uuid);

        return mDatabase.update(TABLE_NAME, values, UUID + " =?", new String[]{String.valueOf(uuid)});
    }

    public void insert(String uuid) {
        ContentValues values = new ContentValues();

        values.put(UUID, uuid);

        mDatabase.insert(TABLE_NAME, null, values);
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

    /**
     * Whether the given uuid is stored in the table.
     */
    private boolean isErrorAssociated(String uuid) {
        String uuidStr = "";
        // The loop keeps the uuid of the last matching row, and the result is true when that value
        // is non-empty.
        Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, UUID + " =?", new String[]{uuid}, null, null, null);
        try {
            while (c.moveToNext()) {
                uuidStr = c.getString(c.getColumnIndex(UUID));
            }
        } finally {
            c.close();
        }
        return !TextUtils.isEmpty(uuidStr);
    }

    public static boolean isErrorAssociated(Context mContext, String uuid) {
        ErrorAssociatedDBHelper taskLocalDB = ErrorAssociatedDBHelper.getInstance();
        taskLocalDB.openDatabase();
        boolean result = taskLocalDB.isErrorAssociated(uuid);

        taskLocalDB.closeDatabase();
        return result;
    }
}
