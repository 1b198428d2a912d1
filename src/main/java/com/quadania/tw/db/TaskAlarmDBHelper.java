/*
 * Stores reminder entries built from AlarmInfoModel in one SQLite table, keyed by a text id that
 * rowId takes from the business key, or from the uuid when there is none. insertOrUpdate looks up
 * that id, then inserts, updates, or purges expired rows depending on whether the reminder time is
 * still in the future; updateOrInsertAlarmData applies it to a list inside one transaction.
 * Queries return the soonest upcoming reminder or every reminder at one exact time. A single
 * instance shares a reference-counted handle. Some methods use mDatabase without opening it, so
 * openDatabase must be called first.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.AlarmInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskAlarmDBHelper extends SQLiteOpenHelper {
    /**
     * Any change drops and recreates the table in onUpgrade, losing every stored reminder.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "task_alert.db";
    public static final String TABLE_NAME = "task_alert_info";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String BUSINESS_TIME = "business_time";
    public static final String REMIND_TIME = "remind_Time";
    public static final String REMIND_TYPE = "remind_type";
    public static final String OPEN = "open";

    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;
    private static TaskAlarmDBHelper instance;

    private static final String[] ALL_COLUMNS = { ID, TITLE, BUSINESS_TIME, REMIND_TIME, REMIND_TYPE,
            OPEN };

    /**
     * Private, so instances come only from getInstance. The file name is prefixed with the value
     * DBHelper.getUserDbId returns.
     */
    private TaskAlarmDBHelper(Context context) {
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized TaskAlarmDBHelper getInstance() {
        if (instance == null) {
            instance = new TaskAlarmDBHelper(MyApplication.getAppInstance());
        }

        return instance;
    }

    public synchronized void openDatabase() {
        // The handle is opened only by the first of several nested openDatabase calls.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        // Must pair with an earlier openDatabase. The handle is closed only when the last matching
        // caller closes.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            // id has no key or unique constraint; it stays unique only because insertOrUpdate
            // looks a row up before inserting.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " TEXT,"
                    + TITLE + " TEXT," + BUSINESS_TIME + " NUMBER," + REMIND_TIME
                    + " NUMBER," + REMIND_TYPE + " TEXT," + OPEN + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Uses mDatabase directly, so it must be open. Every row with this id is removed.
     */
    public void delete(String businessKey) {
        mDatabase.delete(TABLE_NAME, ID + "=?", new String[] { businessKey });
    }

    public void deleteAll() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns the number of rows matched by row id; the remindTag is written to the open column.
     */
    public long update(AlarmInfoModel model, int remindTag) {
        // The id value is rewritten to itself, since the WHERE argument uses the same rowId.
        ContentValues values = new ContentValues();
        values.put(ID, rowId(model));
        values.put(TITLE, model.getTitle());
        values.put(BUSINESS_TIME, model.getBusinessTime());
        values.put(REMIND_TIME, model.getRemindTime());
        values.put(REMIND_TYPE, model.getRemindType());
        values.put(OPEN, remindTag);
        return mDatabase.update(TABLE_NAME, values, ID+"=?",new String[]{rowId(model)});
    }

    /**
     * SQLiteDatabase.insert returns the new row's rowid, or -1 on failure.
     */
    public long insert(AlarmInfoModel model, int remindTag) {
        ContentValues values = new ContentValues();
        values.put(ID, rowId(model));
        values.put(TITLE, model.getTitle());
        values.put(REMIND_TIME, model.getRemindTime());
        values.put(BUSINESS_TIME, model.getBusinessTime());
        values.put(REMIND_TYPE, model.getRemindType());
        values.put(OPEN, remindTag);

        return mDatabase.insert(TABLE_NAME, null, values);
    }
    /**
     * beginTransaction is called on mDatabase directly, so the handle must already be open. If any
     * item throws, the whole batch is rolled back and the exception is only printed.
     */
    public void updateOrInsertAlarmData(List<AlarmInfoModel> alarmlist) {
        try {

            mDatabase.beginTransaction();
            for(AlarmInfoModel alarm : alarmlist) {
                insertOrUpdate(alarm);
            }
            mDatabase.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(mDatabase != null) {
                    mDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first row with this id, or null when there is none. The stored id comes back as
     * the uuid, and the open column is not read.
     */
    public AlarmInfoModel getTaskAlertInfoById(String infoId) {
        if (mDatabase == null) {
            mDatabase = getWritableDatabase();
        }

        Cursor c = mDatabase.query(TABLE_NAME,
                ALL_COLUMNS, ID + "=?", new String[] {infoId}, null, null, null);
        AlarmInfoModel model = null;

        if (c != null) {
            try {
                if (c.moveToNext()) {
                    model = new AlarmInfoModel();
                    model.setUuid(c.getString(c.getColumnIndex(TaskAlarmDBHelper.ID)));
                    model.setTitle(c.getString(c.getColumnIndex(TaskAlarmDBHelper.TITLE)));
                    model.setBusinessTime(c.getLong(c
                            .getColumnIndex(TaskAlarmDBHelper.BUSINESS_TIME)));
                    model.setRemindTime(c.getLong(c
                            .getColumnIndex(TaskAlarmDBHelper.REMIND_TIME)));
                    model.setRemindType(c.getString(c
                            .getColumnIndex(TaskAlarmDBHelper.REMIND_TYPE)));
                }
            } finally {
                c.close();
            }
        }

        return model;

    }

    public AlarmInfoModel getTaskByOrderTime() {
        if (mDatabase == null) {
            mDatabase = getWritableDatabase();
        }
      // Now, in milliseconds, is compared with the numeric remind_Time column, and the rows are
      // sorted ascending. Example: at now 1000, rows at 900, 1500 and 1200 leave 1200 and 1500,
      // and 1200 is returned.
      String currentTime = new Long(System.currentTimeMillis()).toString();
        Cursor c = mDatabase.query(TABLE_NAME,
                ALL_COLUMNS, REMIND_TIME+" > ?", new String[] {currentTime}, null, null, REMIND_TIME+" asc");
        AlarmInfoModel model = null;

        if (c != null) {
            try {
                // 最近的消息
                if (c.moveToNext()) {
                    model = new AlarmInfoModel();
                    model.setUuid(c.getString(c.getColumnIndex(TaskAlarmDBHelper.ID)));
                    model.setTitle(c.getString(c.getColumnIndex(TaskAlarmDBHelper.TITLE)));
                    model.setBusinessTime(c.getLong(c
                            .getColumnIndex(TaskAlarmDBHelper.BUSINESS_TIME)));
                    model.setRemindTime(c.getLong(c
                            .getColumnIndex(TaskAlarmDBHelper.REMIND_TIME)));
                    model.setRemindType(c.getString(c
                            .getColumnIndex(TaskAlarmDBHelper.REMIND_TYPE)));
                }
            } finally {
                c.close();
            }
        }

        return model;
    }

    /**
     * The id column holds the business key (the task id); a model read back from this table
     * carries it only as its uuid.
     */
    private static String rowId(AlarmInfoModel model) {
        // Because a model read back carries the id only as its uuid, passing it through rowId
        // again still maps to the same row.
        return model.getBusinessKey() != null ? model.getBusinessKey() : model.getUuid();
    }

    public void insertOrUpdate(AlarmInfoModel infoModle){

        // Four cases. A new, future reminder is inserted with open 1; a new, past one is ignored;
        // an existing one with a future time is updated with open 1. An existing one with a past
        // time purges every row whose stored time has passed, so its own row goes only if its
        // stored time has passed too.
        AlarmInfoModel alarm = getTaskAlertInfoById(rowId(infoModle));
        if (alarm == null) {
            if (infoModle.getRemindTime() > System.currentTimeMillis()) {//Alert消息未过期。
                insert(infoModle, 1);
            }
        }else{
            if (infoModle.getRemindTime() > System.currentTimeMillis()) {//Alert消息未过期。
                update(infoModle, 1);
            }else{
                deleteTaskExpireTime();//删除过期的alert。
            }

        }
    }


    /**
     * An exact match on the remind time, run on mDatabase without opening it. Returns an empty
     * list when nothing matches.
     */
    public ArrayList<AlarmInfoModel> getTasksByAlarmTime(long remindTime){
        Cursor c = mDatabase.query(TABLE_NAME,
                ALL_COLUMNS, "remind_Time=?", new String[]{ remindTime + "" }, null, null, null);
        ArrayList<AlarmInfoModel> rlArray=new ArrayList<AlarmInfoModel>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    AlarmInfoModel alarmInfoModel=new AlarmInfoModel();
                    alarmInfoModel.setUuid(c.getString(c.getColumnIndex(TaskAlarmDBHelper.ID)));
                    alarmInfoModel.setTitle(c.getString(c.getColumnIndex(TaskAlarmDBHelper.TITLE)));
                    alarmInfoModel.setBusinessTime(c.getLong(c
                            .getColumnIndex(TaskAlarmDBHelper.BUSINESS_TIME)));
                    alarmInfoModel.setRemindTime(c.getLong(c
                            .getColumnIndex(TaskAlarmDBHelper.REMIND_TIME)));
                    alarmInfoModel.setRemindType(c.getString(c
                            .getColumnIndex(TaskAlarmDBHelper.REMIND_TYPE)));
                    rlArray.add(alarmInfoModel);
                }
            } finally {
                c.close();
            }
        }
        return rlArray;
    }

    public int deleteTaskExpireTime(){
        if(mDatabase==null){
            mDatabase=getWritableDatabase();
        }
        String currentTime = new Long(System.currentTimeMillis()).toString();
        // Uses <=, so a reminder due exactly now counts as expired, which matches the strict >
        // test in insertOrUpdate. Returns the number of rows deleted.
        return mDatabase.delete(TABLE_NAME, REMIND_TIME+" <= ?",
                new String[]{ currentTime });
    }

    public void clearDB() {
        // Needs an open handle, like delete and deleteAll.
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Closes the helper's database. The next getInstance call creates a new helper and computes
     * its file name again.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

}
