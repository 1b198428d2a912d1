/*
 * Records which member ids belong to which group, with each member's join time, in a per-user
 * SQLite table. Callers open the shared handle through the counted openDatabase and write members
 * with updateOrInsert or updateOrInsertList, keyed by the member and group pair. They read back
 * with queryIdsAsc and close with closeDatabase. queryIdsAsc filters a comma-separated id list
 * down to the ids stored for a group and returns them ordered by join time.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupMemberInfoDBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "group_member.db";
    public final static int DATABASE_VERSION = 1;

    public final static String TABLE_NAME = "tw_group_member";
    public final static String DB_ID = "dbId";
    public final static String GROUPID = "group_id";
    public final static String MEMBERID = "member_id";
    public final static String JOING_TIME = "joing_time";


    private static final String[] ALL_COLUMNS = new String[]{
            DB_ID,
            GROUPID,
            MEMBERID,
            JOING_TIME
    };

    private static GroupMemberInfoDBHelper instance = null;
    private SQLiteDatabase mDatabase;

    public static synchronized GroupMemberInfoDBHelper getInstance() {
        if (instance == null) {
            instance = new GroupMemberInfoDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    /**
     * Open count: getWritableDatabase runs only on the step from 0 to 1, and close runs only when
     * the count returns to 0.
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

    private GroupMemberInfoDBHelper(Context context) {
        // Per-user file, named DBHelper.getUserDbId plus "_group_member.db".
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + GROUPID + " TEXT,"
                + MEMBERID + " TEXT,"
                + JOING_TIME + " NUMBER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 对于成员列表批量存入
     *
     * @param list
     */
    public void updateOrInsertList(List<MemberModel> list, String groupId) {
        // All writes run in one transaction. If any write throws, the exception is printed,
        // setTransactionSuccessful is skipped and endTransaction rolls every row back, so the
        // batch applies fully or not at all.
        try {
            mDatabase.beginTransaction();
            for (MemberModel model : list) {
                updateOrInsert(model, groupId);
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


    /**
     * The pair of member id and group id acts as the key. The update matches on both, and a new
     * row is inserted only when it changes nothing, so the same member can appear once in each of
     * several groups.
     */
    public void updateOrInsert(MemberModel model, String groupId) {
        if (update(model, groupId) == 0) {
            insert(model, groupId);
        }
    }

    public int update(MemberModel model, String groupId) {
        ContentValues cv = new ContentValues();
        cv.put(MEMBERID, model.getId());
        cv.put(GROUPID, groupId);
        cv.put(JOING_TIME, model.getJoinGroupDT());
        return mDatabase.update(TABLE_NAME, cv, MEMBERID + "=? AND " + GROUPID + "=?", new String[]{model.getId(), groupId});
    }


    public void insert(MemberModel model, String groupId) {
        ContentValues cv = new ContentValues();
        cv.put(MEMBERID, model.getId());
        cv.put(GROUPID, groupId);
        cv.put(JOING_TIME, model.getJoinGroupDT());
        mDatabase.insert(TABLE_NAME, null, cv);
    }


    /**
     * Returns an empty string when either argument is empty; otherwise returns the stored member
     * ids joined by commas.
     */
    public String queryIdsAsc(String ids, String groupId) {
        String returnString = "";

        if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(groupId)) {
            return returnString;
        }

        String idSqlString = StringUtils.getSqlIdsString(StringUtils.getIdNum(ids));
        String selection = MEMBERID + " in (" + idSqlString + ") AND " + GROUPID + " =?";
        // The bound arguments are the ids followed by groupId, the same order as the member-list
        // placeholders and then the group placeholder in the selection.
        String[] idStrinrgArray = StringUtils.getStringArray(ids + "," + groupId);
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection
                , idStrinrgArray, null, null, JOING_TIME + " asc");

        StringBuilder builder = new StringBuilder();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(MEMBERID));
            String group = cursor.getString(cursor.getColumnIndex(GROUPID));
            String joinTime = cursor.getString(cursor.getColumnIndex(JOING_TIME));
            LogUtils.i("zxy", "name:" + id + ",group:" + group + ",id:" + id + ",time:" + joinTime);
            builder.append(id);
            // The separator is skipped after the last row, so three rows yield "a,b,c" with no
            // trailing comma.
            if (!cursor.isLast()) {
                builder.append(",");
            }
        }
        cursor.close();
        LogUtils.i("zxy", "return ids :" + builder.toString());
        return builder.toString();
    }
}
