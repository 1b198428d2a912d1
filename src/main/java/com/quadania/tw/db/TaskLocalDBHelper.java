/*
 * Keeps an offline queue of locally created tasks in a per-user SQLite file, named from the
 * DBHelper.getUserDbId prefix plus "task_local.db", with rows written and updated by their client
 * task id. A single instance hands out a reference-counted writable connection through
 * openDatabase and closeDatabase. Every row method uses that shared connection, so these calls
 * must sit between an open and a close. toUpdate saves a task by updating the row with its client
 * task id and inserting one when none exists, and getAllTaskLocalList reads every row back into
 * models, turning the stored comma string back into a picture list. The static getSyncScheduleList
 * wraps its own open and close and converts each stored task into a ScheduleModel, and
 * deleteByTaskID removes the attachment records tied to a client task id through
 * AssociatedFileDBHelper.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskLocalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 离线任务数据库
 */
public class TaskLocalDBHelper extends SQLiteOpenHelper {

    /**
     * Any increase triggers onUpgrade, which deletes every queued offline task.
     */
    public final static int DATABASE_VERSION = 15;
    public final static String DATABASE_NAME = "task_local.db";
    public final static String TABLE_NAME = "task_local_info";
    public final static String ID = "id";
    public final static String USER_ID = "userId";
    public final static String DESCRIPTION = "description";
    public final static String LEADER_ID = "leaderId";
    public final static String START_DATE = "startDate";
    public final static String END_DATE = "endDate";
    public final static String MEMBER_IDS = "memberIds";
    public final static String GROUP_IDS = "groupIds";
    public final static String LABEL_NAMES = "labelNames";
    public final static String URGENT = "urgent";
    public final static String PICTURES = "pictures";
    public final static String COMMONFILES = "commonFile";
    public final static String CREATE_TIME = "create_time";
    public final static String UPLOADSTATUS = "uploadStatus";
    /**
     * Client-side task id. update selects the row to overwrite by it, and delByClientTaskId and
     * updateStatus delete by it.
     */
    public final static String CLIENT_TASK_ID = "client_task_id";
    public final static String ERROR_COUNT = "error_count";
    public static final String REMIND_TIME = "remindTime";
    public static final String LOCATION_X = "locationX";
    public static final String LOCATION_Y = "locationY";
    public static final String LOCATION = "location";
    public static final String TASK_IDS = "taskIds";
    public static final String OUTLINK_IDS = "outLinkIds";
    public static final String ARTICLE_IDS = "articleIds";
    public static final String IS_ALL_DAY = "isAllDay";
    public static final String DIARY_IDS = "diaryIds";
    public static final String COORDINATE = "addressStr";
    public static final String TASK_ITEM = "taskItemStr";
    /**
     * Projection for getAllTaskLocalList. Every column that method reads must be listed here,
     * otherwise getColumnIndex returns -1 for it.
     */
    private final static String[] ALL_COLUMNS = {ID, USER_ID, DESCRIPTION, LEADER_ID, START_DATE, END_DATE, MEMBER_IDS,
            GROUP_IDS, LABEL_NAMES, URGENT, PICTURES, CREATE_TIME, UPLOADSTATUS, CLIENT_TASK_ID, ERROR_COUNT, IS_ALL_DAY, REMIND_TIME,
            LOCATION, LOCATION_X, LOCATION_Y, TASK_IDS, OUTLINK_IDS, ARTICLE_IDS,
            DIARY_IDS, COORDINATE, COMMONFILES, TASK_ITEM
    };
    private static TaskLocalDBHelper instance;
    private SQLiteDatabase mDatabase;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The connection is opened at the
     * first and closed at the last.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Lazily creates the one helper from the application context; synchronized so concurrent
     * callers share one instance.
     */
    public static synchronized TaskLocalDBHelper getInstance() {
        if (instance == null) {
            instance = new TaskLocalDBHelper(MyApplication.getAppInstance());
        }
        return instance;
    }

    private TaskLocalDBHelper(Context context) {
        // Prefixing the file name with the user id keeps each user's offline queue in its own
        // file.
        super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    public synchronized void openDatabase() {
        // Only the call that takes the count from 0 to 1 acquires the connection; nested opens
        // reuse it.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = this.getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // The connection is closed and cleared only when the last outstanding open is
            // balanced, so other callers are not cut off.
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
        // id is plain TEXT with no key or unique constraint, so repeated inserts can create
        // duplicate rows. toUpdate avoids this by trying an update first.
        sb.append(ID).append(" TEXT,");
        sb.append(USER_ID).append(" TEXT,");
        sb.append(DESCRIPTION).append(" TEXT,");
        sb.append(LEADER_ID).append(" TEXT,");
        sb.append(START_DATE).append(" TEXT,");
        sb.append(END_DATE).append(" TEXT,");
        sb.append(MEMBER_IDS).append(" TEXT,");
        sb.append(GROUP_IDS).append(" TEXT,");
        sb.append(LABEL_NAMES).append(" TEXT,");
        sb.append(URGENT).append(" TEXT,");
        sb.append(PICTURES).append(" TEXT,");
        // Declared TEXT although a timestamp is written here; getAllTaskLocalList reads it back
        // with getLong.
        sb.append(CREATE_TIME).append(" TEXT,");
        sb.append(UPLOADSTATUS).append(" TEXT,");
        sb.append(CLIENT_TASK_ID).append(" TEXT,");
        // Stored as integers and read back with getInt.
        sb.append(ERROR_COUNT).append(" INTEGER,");
        sb.append(IS_ALL_DAY).append(" INTEGER,");
        sb.append(REMIND_TIME).append(" TEXT,");
        sb.append(LOCATION).append(" TEXT,");
        // DOUBLE gives these coordinate columns real-number affinity, and they are read back with
        // getDouble.
        sb.append(LOCATION_X).append(" DOUBLE,");
        sb.append(LOCATION_Y).append(" DOUBLE,");
        sb.append(TASK_IDS).append(" TEXT,");
        sb.append(OUTLINK_IDS).append(" TEXT,");
        sb.append(ARTICLE_IDS).append(" TEXT,");
        sb.append(DIARY_IDS).append(" TEXT,");
        sb.append(COORDINATE).append(" TEXT,");
        sb.append(COMMONFILES).append(" TEXT,");
        sb.append(TASK_ITEM).append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The queue is not migrated: the table is dropped and then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Matches the create_time text exactly, so the argument must be the same decimal string the
     * timestamp was stored as.
     */
    public void delete(String createTime) {
        mDatabase.delete(TABLE_NAME, CREATE_TIME + "=?", new String[]{createTime});
    }

    public void deleteAll() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that client task id.
     */
    public int delByClientTaskId(String clientTaskId) {
        return mDatabase.delete(TABLE_NAME, CLIENT_TASK_ID + "=?", new String[]{clientTaskId});
    }

    /**
     * Deletes by the id column and returns the number of rows removed.
     */
    public int delByTaskId(String id) {
        return mDatabase.delete(TABLE_NAME, ID + "=?", new String[]{id});
    }

    /**
     * Saves by updating first and inserting when nothing changed. For example, a new task with
     * client id X changes 0 rows and is inserted; saving it again changes 1 row and adds no
     * duplicate.
     */
    public void toUpdate(TaskLocalModel taskLocalModel) {
        int m = update(taskLocalModel);
        if (m == 0) {
            insert(taskLocalModel);
        }
    }

    /**
     * Only clientTaskId is used. A non-empty id deletes that task's row, and a null or empty id
     * does nothing.
     */
    public void updateStatus(TaskLocalModel taskLocalModel, String clientTaskId) {
        if (!TextUtils.isEmpty(clientTaskId)) {
            delByClientTaskId(clientTaskId);
        }
    }

    /**
     * Overwrites all fields of every row whose client_task_id matches the model's and returns how
     * many rows changed.
     */
    public int update(TaskLocalModel taskLocalModel) {
        ContentValues values = new ContentValues();
        values.put(ID, taskLocalModel.getId());
        values.put(USER_ID, taskLocalModel.getUserId());
        values.put(DESCRIPTION, taskLocalModel.getDesc());
        values.put(LEADER_ID, taskLocalModel.getLeaderId());
        values.put(START_DATE, taskLocalModel.getStartDate());
        values.put(END_DATE, taskLocalModel.getEndDate());
        values.put(MEMBER_IDS, taskLocalModel.getMemberIds());
        values.put(GROUP_IDS, taskLocalModel.getGroupIds());
        values.put(LABEL_NAMES, taskLocalModel.getLabels());
        // The boolean is stored as the text "true" or "false", which getAllTaskLocalList compares
        // against "true".
        values.put(URGENT, taskLocalModel.isUrgent() + "");
        List<String> pictureList = taskLocalModel.getPictureList();
        String picStr = "";
        if (pictureList != null) {
            if (pictureList.size() > 0) {
                // Each path is followed by a comma: ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg,".
                for (String picPath : pictureList) {
                    picStr += picPath + ",";
                }
            }
        }
        // With a null or empty list the pictures column is left out of the values, so an update
        // keeps the previously stored string instead of clearing it.
        if (!TextUtils.isEmpty(picStr)) {
            values.put(PICTURES, picStr);
        }
        values.put(CREATE_TIME, taskLocalModel.getCreatedTimeStamp());
        values.put(UPLOADSTATUS, taskLocalModel.getUploadStatus());
        values.put(CLIENT_TASK_ID, taskLocalModel.getClientTaskId());
        values.put(ERROR_COUNT, taskLocalModel.getErrorCount());
        values.put(IS_ALL_DAY, taskLocalModel.getIsAllDay());
        values.put(REMIND_TIME, taskLocalModel.getRemindTime());
        values.put(LOCATION, taskLocalModel.getLocation());
        values.put(LOCATION_X, taskLocalModel.getLocationX());
        values.put(LOCATION_Y, taskLocalModel.getLocationY());
        values.put(TASK_IDS, taskLocalModel.getRelationTaskIds());
        values.put(OUTLINK_IDS, taskLocalModel.getOuterLinkId());
        values.put(ARTICLE_IDS, taskLocalModel.getInteriorLinkId());
        values.put(DIARY_IDS, taskLocalModel.getRelationDiaryIds());
        values.put(COORDINATE, taskLocalModel.getCoordinateStr());
        values.put(COMMONFILES, taskLocalModel.getCommonFiles());
        values.put(TASK_ITEM, taskLocalModel.getTaskItemStr());
        String whereClause = CLIENT_TASK_ID + "=?";
        // The selection argument is the model's client task id in string form, so an update only
        // touches rows with that client id.
        String whereArge[] = new String[]{String.valueOf(taskLocalModel.getClientTaskId())};
        return mDatabase.update(TABLE_NAME, values, whereClause, whereArge);
    }

    /**
     * Adds a new row without checking whether the client task id already exists.
     */
    public void insert(TaskLocalModel taskLocalModel) {
        ContentValues values = new ContentValues();
        values.put(ID, taskLocalModel.getId());
        values.put(USER_ID, taskLocalModel.getUserId());
        values.put(DESCRIPTION, taskLocalModel.getDesc());
        values.put(LEADER_ID, taskLocalModel.getLeaderId());
        values.put(START_DATE, taskLocalModel.getStartDate());
        values.put(END_DATE, taskLocalModel.getEndDate());
        values.put(MEMBER_IDS, taskLocalModel.getMemberIds());
        values.put(GROUP_IDS, taskLocalModel.getGroupIds());
        values.put(LABEL_NAMES, taskLocalModel.getLabels());
        values.put(URGENT, taskLocalModel.isUrgent() + "");
        List<String> pictureList = taskLocalModel.getPictureList();
        String picStr = "";
        if (pictureList != null) {
            if (pictureList.size() > 0) {
                for (String picPath : pictureList) {
                    picStr += picPath + ",";
                }
            }
        }
        // Leaving the column out on insert stores NULL, which getAllTaskLocalList reads back as an
        // empty picture list.
        if (!TextUtils.isEmpty(picStr)) {
            values.put(PICTURES, picStr);
        }
        values.put(CREATE_TIME, taskLocalModel.getCreatedTimeStamp());
        values.put(UPLOADSTATUS, taskLocalModel.getUploadStatus());
        values.put(CLIENT_TASK_ID, taskLocalModel.getClientTaskId());
        values.put(ERROR_COUNT, taskLocalModel.getErrorCount());
        values.put(IS_ALL_DAY, taskLocalModel.getIsAllDay());
        values.put(REMIND_TIME, taskLocalModel.getRemindTime());
        values.put(LOCATION, taskLocalModel.getLocation());
        values.put(LOCATION_X, taskLocalModel.getLocationX());
        values.put(LOCATION_Y, taskLocalModel.getLocationY());
        values.put(TASK_IDS, taskLocalModel.getRelationTaskIds());
        values.put(OUTLINK_IDS, taskLocalModel.getOuterLinkId());
        values.put(ARTICLE_IDS, taskLocalModel.getInteriorLinkId());
        values.put(DIARY_IDS, taskLocalModel.getRelationDiaryIds());
        values.put(COORDINATE, taskLocalModel.getCoordinateStr());
        values.put(COMMONFILES, taskLocalModel.getCommonFiles());
        values.put(TASK_ITEM, taskLocalModel.getTaskItemStr());
        mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Reads every row into a new list in the order the query returns them. An empty table yields
     * an empty list, not null.
     */
    public ArrayList<TaskLocalModel> getAllTaskLocalList() {
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        ArrayList<TaskLocalModel> taskLocalList = new ArrayList<TaskLocalModel>();
        if (cursor != null) {
            String picStr = null;
            try {
                while (cursor.moveToNext()) {
                    TaskLocalModel taskLocalModel = new TaskLocalModel();
                    taskLocalModel.setId(cursor.getString(cursor.getColumnIndex(ID)));
                    taskLocalModel.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
                    taskLocalModel.setDesc(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                    taskLocalModel.setLeaderId(cursor.getString(cursor.getColumnIndex(LEADER_ID)));
                    taskLocalModel.setStartDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
                    taskLocalModel.setEndDate(cursor.getString(cursor.getColumnIndex(END_DATE)));
                    taskLocalModel.setMemberIds(cursor.getString(cursor.getColumnIndex(MEMBER_IDS)));
                    taskLocalModel.setGroupIds(cursor.getString(cursor.getColumnIndex(GROUP_IDS)));
                    taskLocalModel.setLabels(cursor.getString(cursor.getColumnIndex(LABEL_NAMES)));
                    // Only the exact string "true" becomes true; any other stored text becomes
                    // false.
                    taskLocalModel.setUrgent(cursor.getString(cursor.getColumnIndex(URGENT)).equals("true") ? true : false);
                    picStr = cursor.getString(cursor.getColumnIndex(PICTURES));
                    ArrayList<String> pictureList = new ArrayList<String>();
                    // split drops trailing empty strings, so "a.jpg,b.jpg," yields two entries. A
                    // null or empty column gives an empty list.
                    if (!TextUtils.isEmpty(picStr)) {
                        String[] picStrs = picStr.split(",");
                        if (picStrs != null && picStrs.length > 0) {
                            for (int i = 0; i < picStrs.length; i++) {
                                pictureList.add(picStrs[i]);
                            }
                        }
                    }
                    taskLocalModel.setPictureList(pictureList);
                    taskLocalModel.setCreatedTimeStamp(cursor.getLong(cursor.getColumnIndex(CREATE_TIME)));
                    taskLocalModel.setUploadStatus(cursor.getString(cursor.getColumnIndex(UPLOADSTATUS)));
                    taskLocalModel.setClientTaskId(cursor.getString(cursor.getColumnIndex(CLIENT_TASK_ID)));
                    taskLocalModel.setErrorCount(cursor.getInt(cursor.getColumnIndex(ERROR_COUNT)));
                    taskLocalModel.setIsAllDay(cursor.getInt(cursor.getColumnIndex(IS_ALL_DAY)));
                    taskLocalModel.setRemindTime(cursor.getString(cursor.getColumnIndex(REMIND_TIME)));
                    taskLocalModel.setLocation(cursor.getString(cursor.getColumnIndex(LOCATION)));
                    taskLocalModel.setLocationX(cursor.getDouble(cursor.getColumnIndex(LOCATION_X)));
                    taskLocalModel.setLocationY(cursor.getDouble(cursor.getColumnIndex(LOCATION_Y)));
                    taskLocalModel.setRelationTaskIds(cursor.getString(cursor.getColumnIndex(TASK_IDS)));
                    taskLocalModel.setOuterLinkId(cursor.getString(cursor.getColumnIndex(OUTLINK_IDS)));
                    taskLocalModel.setInteriorLinkId(cursor.getString(cursor.getColumnIndex(ARTICLE_IDS)));
                    taskLocalModel.setRelationDiaryIds(cursor.getString(cursor.getColumnIndex(DIARY_IDS)));
                    taskLocalModel.setCoordinateStr(cursor.getString(cursor.getColumnIndex(COORDINATE)));
                    taskLocalModel.setCommonFiles(cursor.getString(cursor.getColumnIndex(COMMONFILES)));
                    taskLocalModel.setTaskItemStr(cursor.getString(cursor.getColumnIndex(TASK_ITEM)));
                    taskLocalList.add(taskLocalModel);
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                cursor.close();
            }
        }
        return taskLocalList;
    }

    /**
     * Removes every row but keeps the table, with the same effect as deleteAll.
     */
    public void clearDB() {
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Drops the cached helper so the next getInstance builds a new one, recomputing the file name
     * for the current user.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Closes the connection before converting, so it is not held while models are built. Returns
     * null rather than an empty list when no tasks are queued.
     */
    public static ArrayList<ScheduleModel> getSyncScheduleList(Context mContext) {
        ArrayList<ScheduleModel> scheduleModels = null;
        TaskLocalDBHelper taskLocalDBHelper = TaskLocalDBHelper.getInstance();
        taskLocalDBHelper.openDatabase();
        ArrayList<TaskLocalModel> taskLocalList = taskLocalDBHelper.getAllTaskLocalList();
        taskLocalDBHelper.closeDatabase();
        if (taskLocalList != null && taskLocalList.size() > 0) {
            scheduleModels = new ArrayList<ScheduleModel>();
            for (TaskLocalModel taskLocalModel : taskLocalList) {
                // Each stored task becomes one ScheduleModel, and the result keeps the order of
                // the stored list.
                ScheduleModel localScheduleModel = ScheduleModel.task2ScheduleSync(taskLocalModel);
                scheduleModels.add(localScheduleModel);
            }
        }
        return scheduleModels;
    }

    /**
     * 根据任务ID删除关联附件信息
     */
    public static void deleteByTaskID(Context mContext, String clientTaskId) {
        // Uses AssociatedFileDBHelper's own open and close pair and passes the client task id as
        // the uuid to delete by.
        AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
        associatedFileDBHelper.openDatabase();
        associatedFileDBHelper.delByUuid(clientTaskId);
        associatedFileDBHelper.closeDatabase();
    }
}
