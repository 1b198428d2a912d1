/*
 * Stores terminal reports in a local SQLite table, in one database file per value returned by
 * DBHelper.getUserDbId, behind a lazily created singleton. Instance methods read and write through
 * mDatabase, which exists only between a matching openDatabase and closeDatabase; a counter lets
 * overlapping callers share one handle. The static helpers wrap a single query in that open/close
 * pair and return the rows as TerminalReportLocalModel lists. Saving goes through toUpdate, which
 * first tries an update keyed on terminal id, type code and client id, and inserts only when no
 * row matched.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportLocalDBHelper extends SQLiteOpenHelper {

    // 数据库版本号
    public static final int DATABASE_VERSION = 3;
    // 数据库名
    public static final String DATABASE_NAME = "report_local.db";// 数据库名称
    /**
     * The single table holding every report row; all nine columns below are created as TEXT.
     */
    public static final String TABLE_NAME = "report_local_info";// 表名称

    public static final String USER_ID = "userId";// 用户的id
    public static final String DATAJSON = "dataJson";// 提交的json数据
    public static final String PICS = "pics";// 图片的path
    public static final String CLIENTID = "clientId";// clientId值
    public static final String TERMINALID = "terminalId";// 终端id
    public static final String TERMINALNAME = "terminalName";// 终端name
    public static final String TYPECODE = "typeCode";
    public static final String TIMESTAMP = "timeStamp";
    public static final String COMPANY_ID = "companyId";

    /**
     * Projection used by every read. It must include each column the readers look up by name,
     * because getColumnIndex returns -1 for a column missing from the projection.
     */
    private static final String[] ALL_COLUMNS = { USER_ID, DATAJSON, PICS, CLIENTID, TERMINALID,
            TERMINALNAME, TYPECODE, TIMESTAMP, COMPANY_ID };

    /**
     * Lazily created by getInstance and cleared by reset.
     */
    private static ReportLocalDBHelper instance;
    /**
     * Valid only while mOpenCounter is above zero and null otherwise, so every instance method
     * that touches it needs a prior openDatabase.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    private ReportLocalDBHelper(Context context) {
        // The file name is the id from DBHelper.getUserDbId, an underscore, then DATABASE_NAME, so
        // each distinct id gets its own file; for example, id "7" gives "7_report_local.db".
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two first calls cannot build two helpers. The application context keeps the
     * helper from holding on to a shorter-lived context.
     */
    public static synchronized ReportLocalDBHelper getInstance() {
        if (instance == null) {
            instance = new ReportLocalDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    public synchronized void openDatabase() {
        // Only the 0 to 1 step opens the handle. For example, two nested callers raise the counter
        // to 1 and then 2 and share the same mDatabase.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        // Only reaching 0 closes the handle. In the two-caller example the first close leaves 1
        // and keeps the handle; the second close drops to 0, closes it and nulls the field.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so insert can add duplicate rows; one row
        // per key holds only while callers save through toUpdate.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                +
                TABLE_NAME
                +
                " ("
                + USER_ID
                + " TEXT,"
                + DATAJSON
                + " TEXT,"
                + PICS
                + " TEXT,"
                + CLIENTID
                + " TEXT,"
                + TERMINALID
                + " TEXT,"
                + TERMINALNAME + " TEXT," + TYPECODE + " TEXT," + TIMESTAMP + " TEXT," + COMPANY_ID
                + " TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all stored reports and rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void deleteAll() {
        // Removes every row; it does the same as clearDB.
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns the number of rows deleted, or 0 when no row has that client id.
     */
    public int delByClientId(String clientId) {
        return mDatabase
                .delete(TABLE_NAME, CLIENTID + "=?", new String[] { clientId });
    }

    public int delByTerminalId(String terminalId) {
        return mDatabase.delete(TABLE_NAME, TERMINALID + "=?",
                new String[] { terminalId });
    }

    /**
     * Upsert. If a row with terminal "T1", type "TERMINAL_PATROL" and client "C1" exists, update
     * returns 1 and nothing is inserted; otherwise update returns 0 and insert adds a new row.
     */
    public void toUpdate(TerminalReportLocalModel model) {
        if (update(model) == 0) {
            insert(model);
        }
    }

    /**
     * Overwrites all nine columns of every row matching the key and returns how many rows changed.
     * If several rows share the key, all of them are rewritten.
     */
    public int update(TerminalReportLocalModel model) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, model.getUserId());
        values.put(DATAJSON, model.getDataJson());
        values.put(PICS, model.getPics());
        values.put(CLIENTID, model.getClientId());
        values.put(TERMINALID, model.getTerminalId());
        values.put(TERMINALNAME, model.getTerminalName());
        values.put(TYPECODE, model.getTypeCode());
        values.put(TIMESTAMP, model.getTimeStamp());
        values.put(COMPANY_ID, model.getCompanyId());
        // IS compares null-safely in SQLite, so a null key passed through keyArg matches rows
        // where that column is null, whereas = would match nothing.
        return mDatabase.update(TABLE_NAME, values, TERMINALID + " IS ? AND " + TYPECODE + " IS ? AND "
                + CLIENTID + " IS ?", new String[] { keyArg(model.getTerminalId()),
                keyArg(model.getTypeCode()), keyArg(model.getClientId()) });
    }

    /**
     * Keeps null as a real SQL NULL rather than the text "null" that String.valueOf(Object) yields
     * for null; a non-null value becomes its string form.
     */
    private static String keyArg(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public void insert(TerminalReportLocalModel model) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, model.getUserId());
        values.put(DATAJSON, model.getDataJson());
        values.put(PICS, model.getPics());
        values.put(CLIENTID, model.getClientId());
        values.put(TERMINALID, model.getTerminalId());
        values.put(TERMINALNAME, model.getTerminalName());
        values.put(TYPECODE, model.getTypeCode());
        values.put(TIMESTAMP, model.getTimeStamp());
        values.put(COMPANY_ID, model.getCompanyId());
        // Always adds a new row without checking whether the key already exists.
        mDatabase.insert(TABLE_NAME, null, values);
    }

    /** 获取巡访、督导、图片类型的上报列表 */
    private List<TerminalReportLocalModel> getReportLocalList() {

        List<TerminalReportLocalModel> plist = new ArrayList<TerminalReportLocalModel>();

        // Rows whose type code is none of these three are left out.
        Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, TYPECODE + " =? OR " + TYPECODE
                + " =? OR " + TYPECODE + " =?",
                new String[] { "TERMINAL_PATROL",
                        "TERMINAL_SUPERVISION",
                        "TERMINAL_IMAGE" }, null, null, null);
        // The finally block closes the cursor even if reading a row throws.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    TerminalReportLocalModel model = new TerminalReportLocalModel();
                    model.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                    model.setDataJson(c.getString(c.getColumnIndex(DATAJSON)));
                    model.setPics(c.getString(c.getColumnIndex(PICS)));
                    model.setClientId(c.getString(c.getColumnIndex(CLIENTID)));
                    model.setTerminalId(c.getString(c.getColumnIndex(TERMINALID)));
                    model.setTerminalName(c.getString(c.getColumnIndex(TERMINALNAME)));
                    model.setTypeCode(c.getString(c.getColumnIndex(TYPECODE)));
                    model.setTimeStamp(c.getString(c.getColumnIndex(TIMESTAMP)));
                    model.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));

                    plist.add(model);
                }
            } finally {
                c.close();
            }
        }

        return plist;
    }

    /** 按clientId获取上报列表 */
    private List<TerminalReportLocalModel> getReportLocalListByClientId(String clientId) {

        List<TerminalReportLocalModel> plist = new ArrayList<TerminalReportLocalModel>();

        // A null or empty clientId skips the query and returns an empty list.
        if (!TextUtils.isEmpty(clientId)) {
            Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, CLIENTID + " =?",
                    new String[] { String.valueOf(clientId) }, null, null, null);
            if (c != null) {
                try {

                    while (c.moveToNext()) {
                        TerminalReportLocalModel model = new TerminalReportLocalModel();
                        model.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                        model.setDataJson(c.getString(c.getColumnIndex(DATAJSON)));
                        model.setPics(c.getString(c.getColumnIndex(PICS)));
                        model.setClientId(c.getString(c.getColumnIndex(CLIENTID)));
                        model.setTerminalId(c.getString(c.getColumnIndex(TERMINALID)));
                        model.setTerminalName(c.getString(c.getColumnIndex(TERMINALNAME)));
                        model.setTypeCode(c.getString(c.getColumnIndex(TYPECODE)));
                        model.setTimeStamp(c.getString(c.getColumnIndex(TIMESTAMP)));
                        model.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));

                        plist.add(model);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return plist;
    }

    /** 按typeCode获取上报列表 */
    private List<TerminalReportLocalModel> getAllReportLocalList(String typeCode) {

        List<TerminalReportLocalModel> plist = new ArrayList<TerminalReportLocalModel>();

        // A null or empty typeCode skips the query and returns an empty list.
        if (!TextUtils.isEmpty(typeCode)) {
            Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, TYPECODE + " =?",
                    new String[] { String.valueOf(typeCode) }, null, null, null);
            if (c != null) {
                try {

                    while (c.moveToNext()) {
                        TerminalReportLocalModel model = new TerminalReportLocalModel();
                        model.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                        model.setDataJson(c.getString(c.getColumnIndex(DATAJSON)));
                        model.setPics(c.getString(c.getColumnIndex(PICS)));
                        model.setClientId(c.getString(c.getColumnIndex(CLIENTID)));
                        model.setTerminalId(c.getString(c.getColumnIndex(TERMINALID)));
                        model.setTerminalName(c.getString(c.getColumnIndex(TERMINALNAME)));
                        model.setTypeCode(c.getString(c.getColumnIndex(TYPECODE)));
                        model.setTimeStamp(c.getString(c.getColumnIndex(TIMESTAMP)));
                        model.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));

                        plist.add(model);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return plist;
    }

    /** 按typeCode和companyId获取上报列表 */
    private List<TerminalReportLocalModel> getAllReportLocalListByCompanyId(String typeCode,
            String companyId) {

        List<TerminalReportLocalModel> plist = new ArrayList<TerminalReportLocalModel>();

        // Both filters must be non-empty; otherwise no query runs and the list is empty.
        if (!TextUtils.isEmpty(companyId) && !TextUtils.isEmpty(typeCode)) {
            Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, TYPECODE + " =? AND "
                    + COMPANY_ID + " =?", new String[] { typeCode, companyId }, null, null, null);
            if (c != null) {
                try {

                    while (c.moveToNext()) {
                        TerminalReportLocalModel model = new TerminalReportLocalModel();
                        model.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                        model.setDataJson(c.getString(c.getColumnIndex(DATAJSON)));
                        model.setPics(c.getString(c.getColumnIndex(PICS)));
                        model.setClientId(c.getString(c.getColumnIndex(CLIENTID)));
                        model.setTerminalId(c.getString(c.getColumnIndex(TERMINALID)));
                        model.setTerminalName(c.getString(c.getColumnIndex(TERMINALNAME)));
                        model.setTypeCode(c.getString(c.getColumnIndex(TYPECODE)));
                        model.setTimeStamp(c.getString(c.getColumnIndex(TIMESTAMP)));
                        model.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));

                        plist.add(model);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return plist;
    }

    public void clearDB() {
        // Same effect as deleteAll: every row is removed.
        mDatabase.delete(TABLE_NAME, null, null);
    }

    public static void reset() {
        // The next getInstance builds a new helper, which evaluates DBHelper.getUserDbId again for
        // the file name.
        instance = null;
    }

    /**
     * 判断本地数据库中是否存在当前clientId的上报
     */
    public static boolean isExit(String clientId) {
        // Returns true when at least one row has this clientId. An empty or null clientId always
        // gives false, because the lookup then returns an empty list.
        ReportLocalDBHelper taskLocalDB = ReportLocalDBHelper.getInstance();
        taskLocalDB.openDatabase();
        List<TerminalReportLocalModel> localList = taskLocalDB
                .getReportLocalListByClientId(clientId);
        // The counter can be released before the check because the list already holds the values
        // read from the cursor.
        taskLocalDB.closeDatabase();
        return !(localList == null || localList.isEmpty());
    }

    public static List<TerminalReportLocalModel> getSyncReportList(Context mContext, String typeCode) {

        // Returns only rows whose type code equals typeCode exactly, and an empty list when
        // typeCode is empty.
        ReportLocalDBHelper taskLocalDB = ReportLocalDBHelper.getInstance();
        taskLocalDB.openDatabase();
        List<TerminalReportLocalModel> localList = taskLocalDB.getAllReportLocalList(typeCode);
        taskLocalDB.closeDatabase();
        return localList;
    }

    public static List<TerminalReportLocalModel> getSyncReportImageList() {

        ReportLocalDBHelper taskLocalDB = ReportLocalDBHelper.getInstance();
        taskLocalDB.openDatabase();
        // Only the three type codes filtered in getReportLocalList come back here.
        List<TerminalReportLocalModel> localList = taskLocalDB.getReportLocalList();
        taskLocalDB.closeDatabase();
        return localList;
    }

    public static List<TerminalReportLocalModel> getSyncReportListByCompanyId(Context mContext,
            String typeCode, String companyId) {

        // Both typeCode and companyId must match; an empty value for either gives an empty list.
        ReportLocalDBHelper taskLocalDB = ReportLocalDBHelper.getInstance();
        taskLocalDB.openDatabase();
        List<TerminalReportLocalModel> localList = taskLocalDB
                .getAllReportLocalListByCompanyId(typeCode, companyId);
        taskLocalDB.closeDatabase();
        return localList;
    }

}
