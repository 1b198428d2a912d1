/*
 * Stores task records in a per-user SQLite file, named from the DBHelper.getUserDbId prefix plus
 * "task.db", through a single process-wide helper. Callers get the helper from getInstance and
 * call openDatabase, then the insert, update, delete and lookup methods, then closeDatabase. Every
 * one of those row methods works on the shared mDatabase field, which holds a connection only
 * while at least one open is still unmatched by a close. The lookups return the first row that
 * matches a user and date range, or a user and group, and return null when nothing matches.
 * Raising the schema version drops the table and rebuilds it.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.TaskDbModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务数据库
 */
public class TaskDBHelper extends SQLiteOpenHelper {

    /**
     * Changing this value makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * discards every stored task.
     */
    public final static int DATABASE_VERSION = 1;
    public final static String DATABASE_NAME = "task.db";
    public final static String TABLE_NAME = "task_info";
    public final static String ID = "id";
    public final static String USER_ID = "userId";
    public final static String URL = "url";
    public final static String START_DATE = "startDate";
    public final static String END_DATE = "endDate";
    public static final String GROUP_ID = "groupId";
    public final static String CONTENT = "content";
    /**
     * Projection used by both lookups; getColumnIndex looks each name up against it, so any column
     * a lookup reads must appear here.
     */
    private final static String[] ALL_COLUMNS = {ID, USER_ID, URL, START_DATE, END_DATE, GROUP_ID, CONTENT};
    private static TaskDBHelper instance;
    private SQLiteDatabase mDatabase;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The connection is acquired when
     * the count goes from 0 to 1 and released when it falls back to 0.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Lazily builds the one helper from the application context; synchronized so two threads
     * cannot each create a helper.
     */
    public static synchronized TaskDBHelper getInstance() {
        if (instance == null) {
            instance = new TaskDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    private TaskDBHelper(Context context) {
        // The file name is per user: a prefix of "42" gives "42_task.db", so each user's tasks
        // live in a separate file.
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    public synchronized void openDatabase() {
        // Only the first of several nested opens acquires the writable connection; later opens
        // reuse it.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = this.getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing only when the count reaches zero keeps the connection open for other callers
            // that are still between their own open and close.
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        // The id auto-increments, but insert and update also write the model's own id into this
        // column.
        sb.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(USER_ID).append(" TEXT,");
        sb.append(URL).append(" TEXT,");
        sb.append(START_DATE).append(" TEXT,");
        sb.append(END_DATE).append(" TEXT,");
        sb.append(GROUP_ID).append(" TEXT,");
        sb.append(CONTENT).append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are not migrated: the table is dropped and then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void deleteByUrl(String url) {
        mDatabase.delete(TABLE_NAME, URL + "=?", new String[]{url});
    }

    public void deleteByGroupId(String groupId) {
        mDatabase.delete(TABLE_NAME, GROUP_ID + "=?", new String[]{groupId});
    }

    public void deleteAll() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Overwrites every column of the row whose id equals the model's id and returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public int update(TaskDbModel taskDbModel) {
        ContentValues values = new ContentValues();
        values.put(ID, taskDbModel.getId());
        values.put(USER_ID, taskDbModel.getUserId());
        values.put(URL, taskDbModel.getUrl());
        values.put(START_DATE, taskDbModel.getStartDate());
        values.put(END_DATE, taskDbModel.getEndDate());
        values.put(GROUP_ID, taskDbModel.getGroupId());
        values.put(CONTENT, taskDbModel.getContent());
        String whereClause = ID + "=?";
        // Appending "" turns the id into the string form that a selection argument needs.
        String whereArge[] = new String[]{taskDbModel.getId() + ""};
        return mDatabase.update(TABLE_NAME, values, whereClause, whereArge);
    }

    public void insert(TaskDbModel taskDbModel) {
        ContentValues values = new ContentValues();
        values.put(ID, taskDbModel.getId());
        values.put(USER_ID, taskDbModel.getUserId());
        values.put(URL, taskDbModel.getUrl());
        values.put(START_DATE, taskDbModel.getStartDate());
        values.put(END_DATE, taskDbModel.getEndDate());
        values.put(GROUP_ID, taskDbModel.getGroupId());
        values.put(CONTENT, taskDbModel.getContent());
        mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Returns the first row whose userId, startDate and endDate strings all match exactly, or null
     * when none does. The url column is not copied into the result.
     */
    public TaskDbModel getTaskDbModelFromCal(String userId, String startDate, String endDate) {
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, USER_ID + "=? and " + START_DATE + "=? and " + END_DATE + "=?", new String[]{userId, startDate, endDate}, null, null, null);
        TaskDbModel taskDbModel = null;
        if (cursor != null && cursor.moveToNext()) {
            taskDbModel = new TaskDbModel();
            taskDbModel.setId(cursor.getString(cursor.getColumnIndex(ID)));
            taskDbModel.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            taskDbModel.setStartDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
            taskDbModel.setEndDate(cursor.getString(cursor.getColumnIndex(END_DATE)));
            taskDbModel.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP_ID)));
            taskDbModel.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        }
        // The cursor is closed before returning, so the query's resources are released whether or
        // not a row was found.
        cursor.close();
        return taskDbModel;
    }

    /**
     * Works like the date lookup but matches on userId and groupId.
     */
    public TaskDbModel getTaskDbModelFromGroup(String userId, String groupId) {
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, USER_ID + "=? and " + GROUP_ID + "=?", new String[]{userId, groupId}, null, null, null);
        TaskDbModel taskDbModel = null;
        if (cursor != null && cursor.moveToNext()) {
            taskDbModel = new TaskDbModel();
            taskDbModel.setId(cursor.getString(cursor.getColumnIndex(ID)));
            taskDbModel.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            taskDbModel.setStartDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
            taskDbModel.setEndDate(cursor.getString(cursor.getColumnIndex(END_DATE)));
            taskDbModel.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP_ID)));
            taskDbModel.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        }
        cursor.close();
        return taskDbModel;
    }

    /**
     * Removes every row but keeps the table, with the same effect as deleteAll.
     */
    public void clearDB() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Drops the cached helper so the next getInstance builds a new one, recomputing the file name
     * prefix.
     */
    public static void reset() {
        instance = null;
    }

}
