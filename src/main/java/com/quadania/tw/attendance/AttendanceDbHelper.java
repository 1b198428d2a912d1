/*
 * Keeps attendance sign records in a SQLite table so they can be stored locally, shown, and later
 * marked as sent or removed. Each user gets a separate database file, whose name starts with the
 * id from DBHelper.getUserDbId. All callers share one instance from getInstance. That instance
 * shares one connection, opened and closed by a reference count. Every insert, query, update and
 * delete method uses mDatabase directly, so callers must call openDatabase before them and
 * closeDatabase afterwards, in matching pairs. Rows come in as AttendanceUploadModel and go out
 * either as AttendanceUploadModel or as the display-oriented AttendanceModel. The upload column
 * holds "F" for rows still pending and "T" once a row is marked by clientId.
 */
package com.quadania.tw.attendance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.model.attendance.AttendanceModel;
import com.quadania.tw.model.attendance.AttendanceUploadModel;
import com.quadania.tw.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AttendanceDbHelper extends SQLiteOpenHelper {


    private static final String LOG_TAG = "AttendanceDbHelper";

    public static final String DATABASE_NAME = "attendance.db";

    /**
     * Any version change runs onUpgrade, which drops the table, so every stored row is lost,
     * pending ones included.
     */
    public static final int DATABASE_VERSION = 5;

    public static final String TABLE_NAME = "attendance_info";

    /**
     * Column names here must match the keys used in insert and the getColumnIndex names in the
     * queries. A misspelt name makes getColumnIndex return -1, and reading that index throws.
     */
    public static final String CREATE_LOCATION =
            "create table attendance_info (id integer primary key autoincrement, "
                    + "clientId text, "
                    + "behaviorType integer, "
                    + "startTime long, "
                    + "actualAddressX real, "
                    + "actualAddressY real, "
                    + "actualAddressDesc text, "
                    + "behaviorObjectShiftid text, "
                    + "behaviorObjectShiftName text, "
                    + "behaviorObjectId text, "
                    + "behaviorObjectX real, "
                    + "behaviorObjectY real, "
                    + "network_type text, "
                    + "busType text, "
                    + "remark text, "
                    + "media_names text, "
                    + "createUserId text, "
                    + "doSignDate text, "
                    + "attendanceAddress text, "
                    + "upload text)";




    private static AttendanceDbHelper instance;

    /**
     * Synchronized so that threads racing on the first call still build a single helper. The file
     * name is fixed when the helper is built, so the helper keeps the first user id for the life
     * of the process.
     */
    public static synchronized AttendanceDbHelper getInstance() {
        if (instance == null) {
            instance = new AttendanceDbHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    /**
     * Counts outstanding openDatabase calls. The database handle is created when the count goes
     * from 0 to 1 and released when it returns to 0.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    private AttendanceDbHelper(Context context) {
        // For example, if getUserDbId returns "42", the file is "42_attendance.db".
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first of any nested opens creates the handle. Later opens reuse it. The handle
     * comes from getWritableDatabase, which also runs onCreate or onUpgrade when needed.
     */
    public synchronized void openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = getWritableDatabase();
        }
    }

    /**
     * Calls must be paired with openDatabase. An unmatched close pushes the count below zero, so
     * the next open never reaches 1 and mDatabase stays null.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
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
        // This upgrade keeps no data. Recreating the table with the current schema is the whole
        // migration.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The network type is read from the device at insert time rather than from the model. The
     * returned row id is discarded, and SQLiteDatabase.insert reports failure by returning -1, so
     * a failed row goes unnoticed here.
     */
    public void insert(AttendanceUploadModel model, Context mContext) {
        ContentValues values = new ContentValues();
        values.put("clientId", model.getClientId());
        values.put("behaviorType", model.getBehaviorType());
        values.put("startTime", model.getStartTime());
        values.put("actualAddressX", model.getActualAddressX());
        values.put("actualAddressY", model.getActualAddressY());
        values.put("actualAddressDesc", model.getActualAddressDesc());
        values.put("behaviorObjectShiftid", model.getBehaviorObjectShiftid());
        values.put("behaviorObjectShiftName", model.getBehaviorObjectShiftName());
        values.put("behaviorObjectId", model.getBehaviorObjectId());
        values.put("behaviorObjectX", model.getBehaviorObjectX());
        values.put("behaviorObjectY", model.getBehaviorObjectY());
        values.put("network_type", NetworkUtils.getNetType(mContext));
        values.put("busType", model.getBusType());
        values.put("remark", model.getRemark());
        values.put("media_names", model.getMediaNames());
        values.put("createUserId", model.getCreateUserId());
        values.put("doSignDate", model.getDoSignDate());
        values.put("attendanceAddress", model.getAttendanceAddress());
        values.put("upload", model.getUpload());
        mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * The rows are committed together only if the loop finishes and setTransactionSuccessful runs.
     * If an exception escapes, for example from a model getter or NetworkUtils, endTransaction
     * rolls back every row of the batch. The exception is printed, not rethrown. An empty list
     * commits an empty transaction.
     */
    public void insertList(List<AttendanceUploadModel> models, Context mContext) {
        try {
            mDatabase.beginTransaction();
            for (AttendanceUploadModel model : models) {
                insert(model, mContext);
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mDatabase != null) {
                    mDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteByDateAndType(String today, int type) {
        // a null date never matches any row
        if (today == null) {
            return;
        }
        // Removes only pending rows for that date and behaviorType; rows already marked "T"
        // survive. The type is concatenated directly into the clause, which works because it is an
        // int.
        mDatabase.delete(TABLE_NAME, "doSignDate = ? and behaviorType=" + type + " and upload = ?", new String[]{today, "F"});
    }

    /**
     * Returns null for a null or empty clientId without querying. It also returns null when no row
     * matches. When several rows share the clientId, only the first one read is returned.
     */
    public AttendanceUploadModel queryDataByUuid(String clientId) {
        if (TextUtils.isEmpty(clientId))
            return null;
        List<AttendanceUploadModel> models = new ArrayList<>();
        String sql = "select * from attendance_info where clientId=?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{clientId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AttendanceUploadModel model = new AttendanceUploadModel();
                    model.setBehaviorObjectShiftName(cursor.getString(cursor.getColumnIndex("behaviorObjectShiftName")));
                    model.setClientId(cursor.getString(cursor.getColumnIndex("clientId")));
                    model.setBehaviorType(cursor.getInt(cursor.getColumnIndex("behaviorType")));
                    model.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                    model.setActualAddressX(cursor.getDouble(cursor.getColumnIndex("actualAddressX")));
                    model.setActualAddressY(cursor.getDouble(cursor.getColumnIndex("actualAddressY")));
                    model.setActualAddressDesc(cursor.getString(cursor.getColumnIndex("actualAddressDesc")));
                    model.setBehaviorObjectShiftid(cursor.getString(cursor.getColumnIndex("behaviorObjectShiftid")));
                    model.setBehaviorObjectId(cursor.getString(cursor.getColumnIndex("behaviorObjectId")));
                    model.setBehaviorObjectX(cursor.getDouble(cursor.getColumnIndex("behaviorObjectX")));
                    model.setBehaviorObjectY(cursor.getDouble(cursor.getColumnIndex("behaviorObjectY")));
                    // The network_type column comes back through setNetWorkType, which is the only
                    // place the stored network type is surfaced.
                    model.setNetWorkType(cursor.getString(cursor.getColumnIndex("network_type")));
                    model.setBusType(cursor.getInt(cursor.getColumnIndex("busType")));
                    model.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    model.setMediaNames(cursor.getString(cursor.getColumnIndex("media_names")));
                    model.setCreateUserId(cursor.getString(cursor.getColumnIndex("createUserId")));
                    model.setDoSignDate(cursor.getString(cursor.getColumnIndex("doSignDate")));
                    model.setAttendanceAddress(cursor.getString(cursor.getColumnIndex("attendanceAddress")));
                    model.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
                    models.add(model);
                }
            } finally {
                cursor.close();
            }
        }
        return models == null || models.size() <= 0 ? null : models.get(0);
    }

    /**
     * Returns every row whose upload flag is "F", or an empty list, never null, when nothing is
     * pending. The row-to-model mapping repeats queryDataByUuid's, so a new column must be added
     * to both.
     */
    public List<AttendanceUploadModel> queryListNotUpload() {
        String sql = "select * from attendance_info where upload = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{"F"});
        List<AttendanceUploadModel> models = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AttendanceUploadModel model = new AttendanceUploadModel();
                    model.setBehaviorObjectShiftName(cursor.getString(cursor.getColumnIndex("behaviorObjectShiftName")));
                    model.setClientId(cursor.getString(cursor.getColumnIndex("clientId")));
                    model.setBehaviorType(cursor.getInt(cursor.getColumnIndex("behaviorType")));
                    model.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                    model.setActualAddressX(cursor.getDouble(cursor.getColumnIndex("actualAddressX")));
                    model.setActualAddressY(cursor.getDouble(cursor.getColumnIndex("actualAddressY")));
                    model.setActualAddressDesc(cursor.getString(cursor.getColumnIndex("actualAddressDesc")));
                    model.setBehaviorObjectShiftid(cursor.getString(cursor.getColumnIndex("behaviorObjectShiftid")));
                    model.setBehaviorObjectId(cursor.getString(cursor.getColumnIndex("behaviorObjectId")));
                    model.setBehaviorObjectX(cursor.getDouble(cursor.getColumnIndex("behaviorObjectX")));
                    model.setBehaviorObjectY(cursor.getDouble(cursor.getColumnIndex("behaviorObjectY")));
                    model.setNetWorkType(cursor.getString(cursor.getColumnIndex("network_type")));
                    model.setBusType(cursor.getInt(cursor.getColumnIndex("busType")));
                    model.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    model.setMediaNames(cursor.getString(cursor.getColumnIndex("media_names")));
                    model.setCreateUserId(cursor.getString(cursor.getColumnIndex("createUserId")));
                    model.setDoSignDate(cursor.getString(cursor.getColumnIndex("doSignDate")));
                    model.setAttendanceAddress(cursor.getString(cursor.getColumnIndex("attendanceAddress")));
                    model.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
                    models.add(model);
                }
            } finally {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Filters by the busType column, not behaviorType. attendanceType is passed as its decimal
     * string, so 2 becomes "2". That matches how the text-affinity busType column stores the
     * integer written by insert. Only pending rows for the exact doSignDate string are returned.
     */
    public List<AttendanceModel> queryTodayAttendanceData(String signData, int attendanceType, boolean isblance) {
        List<AttendanceModel> models = new ArrayList<>();
        String sql = "select * from attendance_info where doSignDate = ? and upload = ? and busType = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{signData, "F", attendanceType + ""});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AttendanceModel model = new AttendanceModel();
                    model.setClientId(cursor.getString(cursor.getColumnIndex("clientId")));
                    model.setAddressDesc(cursor.getString(cursor.getColumnIndex("actualAddressDesc")));
                    model.setBehaviorType(cursor.getInt(cursor.getColumnIndex("behaviorType")));
                    model.setSignTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                    model.setShiftId(cursor.getString(cursor.getColumnIndex("behaviorObjectShiftid")));
                    model.setShiftMame(cursor.getString(cursor.getColumnIndex("behaviorObjectShiftName")));
                    model.setAttendanceAddress(cursor.getString(cursor.getColumnIndex("attendanceAddress")));
                    // isblance only chooses which of the two fixed result strings every returned
                    // model carries. It does not change which rows are selected.
                    if (isblance) {
                        model.setBehaviorResult("UPLOAD_FAIL");
                    } else {
                        model.setBehaviorResult("TONGBU");
                    }
                    models.add(model);
                }
            } finally {
                cursor.close();
            }

        }
        return models;
    }

    /**
     * Applies the caller's values to every pending row at once. If values sets upload to something
     * other than "F", those rows drop out of queryListNotUpload.
     */
    public void updateUploadTag(ContentValues values) {
        mDatabase.update(TABLE_NAME, values, "upload = ?", new String[]{"F"});
    }

    /**
     * Marks every row with this clientId as "T", whatever its previous state. Zero matches is not
     * an error.
     */
    public void updateUploadByUUID(String uuid) {
        ContentValues values = new ContentValues();
        values.put("upload", "T");
        mDatabase.update(TABLE_NAME, values, "clientId = ?", new String[]{uuid});
    }

    /**
     * Has the same effect as updateUploadByUUID: all rows with the clientId get upload "T".
     */
    public void updateStatusByUUID(String uuid) {
        ContentValues values = new ContentValues();
        values.put("upload", "T");
        mDatabase.update(TABLE_NAME, values, "clientId = ?", new String[]{uuid});
    }

    /**
     * Deletes uploaded rows whose startTime differs from the given value. It keeps all pending
     * rows, plus any uploaded row whose startTime equals time.
     */
    public void deleteDataBySignTime(String time) {
        mDatabase.delete(TABLE_NAME, "startTime != ? and upload = ?", new String[]{time, "T"});
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has this clientId. The upload
     * state is ignored.
     */
    public int deleteDataByUUID(String uuid) {
        return mDatabase.delete(TABLE_NAME, "clientId = ?", new String[]{String.valueOf(uuid)});
    }

    public int deleteByUUIDAndTypeAndDate(String clientId, int type, String date) {
        // Deletes matching rows whether they are pending or uploaded, and returns the count. All
        // three conditions must match, with type compared as its string form.
        return mDatabase.delete(TABLE_NAME, "clientId = ? and behaviorType =?  and doSignDate = ?", new String[]{clientId, String.valueOf(type), date});
    }

}
