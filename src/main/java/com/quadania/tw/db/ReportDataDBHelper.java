/*
 * Caches report data JSON per user, company, member code and type code in a per-user SQLite table.
 * Rows are written through toUpdate, which updates the row matching those four fields and inserts
 * when none matched. They are read back through getAllReportLocalList, or through the static
 * getSyncReportList, which wraps the open, query and close sequence. The shared mDatabase handle
 * exists only between a counted openDatabase and the matching final closeDatabase, so every
 * instance method must run inside that window.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.attendance.ReportDataLocalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportDataDBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "report_data.db";
    /**
     * Any change here makes onUpgrade drop the table, discarding all cached reports.
     */
    public final static int DATABASE_VERSION = 3;

    public final static String TABLE_NAME = "report_data_info";
    public final static String USER_ID = "userId";
    public final static String DATAJSON = "dataJson";
    public final static String COMPANYID = "companyId";
    public final static String MEMBERCODE = "memberCode";
    public final static String TYPECODE = "typeCode";
    /**
     * Stored as TEXT and both read and written as a string.
     */
    public final static String TIMESTAMP = "timeStamp";


    private static final String[] ALL_COLUMNS = new String[]{
            USER_ID,
            DATAJSON,
            COMPANYID,
            MEMBERCODE,
            TYPECODE,
            TIMESTAMP
    };

    private static ReportDataDBHelper instance = null;
    private SQLiteDatabase mDatabase;

    public static synchronized ReportDataDBHelper getInstance() {
        if (instance == null) {
            instance = new ReportDataDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    /**
     * Counts openDatabase calls: the handle is created on the first one and closed when
     * closeDatabase brings the count back to 0.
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

    private ReportDataDBHelper(Context context) {
        // Per-user file name: DBHelper.getUserDbId followed by "_report_data.db".
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + USER_ID + " TEXT,"
                + DATAJSON + " TEXT,"
                + COMPANYID + " TEXT,"
                + MEMBERCODE + " TEXT,"
                + TYPECODE + " TEXT,"
                + TIMESTAMP + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void deleteAll() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Removes the rows of one type code for every user and company.
     */
    public void deleteByType(String type) {
        mDatabase.delete(TABLE_NAME, TYPECODE + "=?", new String[]{type});
    }


    /**
     * Upsert on the combination of user, company, member code and type code; the data JSON and
     * timestamp are overwritten when a row matches.
     */
    public void toUpdate(ReportDataLocalModel model) {
        if (update(model) == 0) {
            insert(model);
        }
    }

    /**
     * Every column, including the four matched ones, is written back, so a successful match
     * changes only dataJson and timeStamp.
     */
    public int update(ReportDataLocalModel model) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, model.getUserId());
        values.put(DATAJSON, model.getDataJson());
        values.put(COMPANYID, model.getCompanyId());
        values.put(MEMBERCODE, model.getMemberCode());
        values.put(TYPECODE, model.getTypeCode());
        values.put(TIMESTAMP, model.getTimeStamp());

        // Member and type codes are compared with IS, so a null field matches a stored NULL.
        return mDatabase.update(TABLE_NAME, values, USER_ID + " =? AND " + COMPANYID + " =? AND " + MEMBERCODE + " IS ? AND " + TYPECODE + " IS ?", new String[]{String.valueOf(model.getUserId()), String.valueOf(model.getCompanyId())
                , model.getMemberCode(), model.getTypeCode()});
    }

    public void insert(ReportDataLocalModel model) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, model.getUserId());
        values.put(DATAJSON, model.getDataJson());
        values.put(COMPANYID, model.getCompanyId());
        values.put(MEMBERCODE, model.getMemberCode());
        values.put(TYPECODE, model.getTypeCode());
        values.put(TIMESTAMP, model.getTimeStamp());
        mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Returns every matching row, or an empty list when none match.
     */
    public List<ReportDataLocalModel> getAllReportLocalList(String userId, String companyId, String memberCode, String typeCode) {
        List<ReportDataLocalModel> list = new ArrayList<ReportDataLocalModel>();
        // A null memberCode or typeCode is matched with IS NULL instead of being bound.
        List<String> args = new ArrayList<String>();
        args.add(userId);
        args.add(companyId);
        if (memberCode != null) {
            args.add(memberCode);
        }
        if (typeCode != null) {
            args.add(typeCode);
        }
        // Example: memberCode null and typeCode "A" bind userId, companyId and "A" against "userId
        // =? AND companyId =? AND memberCode IS NULL AND typeCode=?", so the argument count always
        // equals the number of placeholders.
        String selection = USER_ID + " =? AND " + COMPANYID + " =? AND " + MEMBERCODE + (memberCode == null ? " IS NULL" : " =?") + " AND " + TYPECODE + (typeCode == null ? " IS NULL" : "=?");
        Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, args.toArray(new String[args.size()]), null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String mUserId = c.getString(c.getColumnIndex(USER_ID));
                    String mDataJson = c.getString(c.getColumnIndex(DATAJSON));

                    String mCompanyId = c.getString(c.getColumnIndex(COMPANYID));
                    String mMemberCode = c.getString(c.getColumnIndex(MEMBERCODE));
                    String mTypeCode = c.getString(c.getColumnIndex(TYPECODE));
                    String mTimeStamp = c.getString(c.getColumnIndex(TIMESTAMP));
                    ReportDataLocalModel reportDataLocalModel = new ReportDataLocalModel();
                    reportDataLocalModel.setUserId(mUserId);
                    reportDataLocalModel.setDataJson(mDataJson);
                    reportDataLocalModel.setCompanyId(mCompanyId);
                    reportDataLocalModel.setMemberCode(mMemberCode);
                    reportDataLocalModel.setTypeCode(mTypeCode);
                    reportDataLocalModel.setTimeStamp(mTimeStamp);
                    list.add(reportDataLocalModel);
                }
            } finally {
                c.close();
            }

        }
        return list;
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

    public static List<ReportDataLocalModel> getSyncReportList(Context mContext, String userId, String companyId, String memberCode, String typeCode) {
        List<ReportDataLocalModel> reportList = new ArrayList<ReportDataLocalModel>();
        // Without both ids the database is not touched and an empty list comes back.
        if (userId != null && companyId != null) {
            ReportDataDBHelper localDBHelper = ReportDataDBHelper.getInstance();
            localDBHelper.openDatabase();
            try {
                reportList = localDBHelper.getAllReportLocalList(userId, companyId, memberCode, typeCode);
            } finally {
                // Closing in finally keeps the open count balanced even if the query throws.
                localDBHelper.closeDatabase();
            }
        }

        return reportList;
    }
}
