package com.quadania.tw.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for the tw_sys_message table. Every read and write goes through mDatabase, which must be set
 * with setDatabase before any method other than onCreate or onUpgrade is called.
 */
public class SysMessageDao implements ITableOper {
    private final Context mContext;
    public static final String APP_ID = "appId";
    public static final String OPTION_ID = "optId";
    public static final String READ = "read";
    public static final String VERIFY_ID = "verifyId";
    public static final String SENDER_ID = "senderId";
    public static final String SENDER_NAME = "sendName";
    public static final String SENDER_AVATAR = "sendAvatar";
    public static final String UUID = "uuid";
    public static final String MESSAGE_ID = "messageId";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String COUNTS = "counts";
    public static final String VERIFY_TYPE = "verifyType";
    public static final String TIME_STAMP = "timeStamp";
    public static final String TITLE = "title";
    public static final String REMARK = "remark";
    public static final String TASK_AVATAR = "taskAvatar";
    public static final String TASK_ID = "taskId";
    public static final String REMIND_TYPE = "remindType";
    public static final String OPERATE_TYPE = "operateType";
    public static final String REPLY_ID = "replyId";
    public static final String COMMENT_ID = "commentId";

    public static final String MASS_ID = "massId";
    public static final String HOME_PAGE = "homePage";

    public static final String MASS_JSON = "massJson";
    public static final String SYSTEM_ID = "systemId";

    public static final String TABLE_NAME = "tw_sys_message";

    private static final String[] ALL_COLUMNS = {ID, MESSAGE_ID, UUID, CONTENT, TITLE, SENDER_NAME,
            SENDER_AVATAR, SENDER_ID, TIME_STAMP, READ, TYPE, OPTION_ID, MASS_JSON, SYSTEM_ID,
            MASS_ID, APP_ID, TASK_ID, COUNTS, VERIFY_ID, VERIFY_TYPE, TASK_AVATAR, HOME_PAGE, REMARK, REMIND_TYPE,
            OPERATE_TYPE, REPLY_ID, COMMENT_ID};

    private SQLiteDatabase mDatabase;

    public SysMessageDao(Context context) {
        mContext = context;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void setDatabase(SQLiteDatabase mDatabase) {
        this.mDatabase = mDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MESSAGE_ID + " TEXT,"
                + UUID + " TEXT,"
                + CONTENT + " TEXT,"
                + TASK_ID + " TEXT,"
                + TITLE + " TEXT,"
                + SENDER_NAME + " TEXT,"
                + TYPE + " TEXT,"
                + SENDER_AVATAR + " TEXT,"
                + SENDER_ID + " TEXT,"
                + OPTION_ID + " TEXT,"
                + MASS_JSON + " TEXT,"
                + SYSTEM_ID + " TEXT,"
                + MASS_ID + " TEXT,"
                + APP_ID + " TEXT,"
                + COUNTS + " NUMBER,"
                + VERIFY_ID + " TEXT,"
                + VERIFY_TYPE + " NUMBER,"
                + TIME_STAMP + " NUMBER,"
                + READ + " NUMBER,"
                + TASK_AVATAR + " TEXT,"
                + HOME_PAGE + " TEXT,"
                + REMIND_TYPE + " TEXT,"
                + OPERATE_TYPE + " TEXT,"
                + REPLY_ID + " TEXT,"
                + COMMENT_ID + " TEXT,"
                + REMARK
                + " TEXT);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from any version drops the table and recreates it, so all stored system
        // messages are lost and must come back from a later sync.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 更新或插入消息
     */
    public void insertMessages(List<SysMessageModel> list) {
        // The whole batch runs in one transaction. If any item throws, the loop stops,
        // setTransactionSuccessful is skipped, and endTransaction rolls back the rows already
        // written in this batch. The exception is only printed, so the caller is not told.
        try {
            this.mDatabase.beginTransaction();
            for (SysMessageModel sysModel : list) {
                String mType = sysModel.getType();
                // Each type code picks its own upsert key. Types 5, 6 and 9 match on messageId and
                // type 14 matches on appId. Every other type uses updateOnInsertMessageWithNoRead,
                // which also matches on messageId.
                if (MessageBase.TYPE_TASK.equals(mType))// 新任务
                {
                    insertTaskMessage(sysModel);
                } else if (MessageBase.TYPE_FLOW.equals(mType))// 新流程
                {
                    insertOrUpdateFlowMessageWithNoRead(sysModel);
                } else if (MessageBase.TYPE_OPEN_APP.equals(mType))// 刚打开应用
                {
                    insertOrUpdateAppMessage(sysModel);
                } else if (MessageBase.TYPE_MASS.equals(mType))// 新公告
                {
                    insertOrUpdateMassMessage(sysModel);
                } else if (MessageBase.TYPE_VERIFY.equals(mType))// 新认证
                {
                    // Verify messages keep their subtype in verifyType, 1 here and 2 for incoming
                    // type 16.
                    sysModel.setVerifyType(1);
                    updateOnInsertMessageWithNoRead(sysModel);
                } else if (MessageBase.TYPE_VERIFY_GROUP.equals(mType))// 第二类认证，按类型10保存
                {
                    sysModel.setVerifyType(2);
                    // Type 16 is rewritten to 10 before saving, so rows written through this path
                    // are stored as type 10 with verifyType 2.
                    sysModel.setType(MessageBase.TYPE_VERIFY);
                    updateOnInsertMessageWithNoRead(sysModel);
                } else {
                    updateOnInsertMessageWithNoRead(sysModel);
                }
            }
            this.mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The null check only guards endTransaction. beginTransaction above would already
                // have thrown if mDatabase were null.
                if (this.mDatabase != null) {
                    this.mDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same transaction pattern as insertMessages, but every item is upserted on messageId plus
     * type, and its read flag is overwritten with the incoming value.
     */
    public void updateOrInsertMessages(List<SysMessageModel> list) {
        try {
            this.mDatabase.beginTransaction();
            for (SysMessageModel sysModel : list) {
                updateOrInsertMessage(sysModel);
            }
            this.mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (this.mDatabase != null) {
                    this.mDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HashMap<String, String> findMessage(String key) {
        // Looks up by taskId of any type and reads only the first matching row. It returns an
        // empty map when nothing matches, never null.
        Cursor cursor = this.mDatabase.query(TABLE_NAME, new String[]{ID, MESSAGE_ID}, "taskId =?", new String[]{key}, null, null, null);

        HashMap<String, String> map = new HashMap<>();
        if (cursor.moveToNext()) {
            map.put(ID, cursor.getString(cursor.getColumnIndex(ID)));
            map.put(MESSAGE_ID, cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
        }
        cursor.close();
        return map;
    }

    /**
     * 更新消息通知
     */
    private int updateMessageNoRead(SysMessageModel mSysMessageModel) {
        // Upsert helper that protects read state. It matches on messageId and type and returns the
        // number of rows changed, and 0 sends the caller to insertMessage.
        int num = 0;
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, mSysMessageModel.getMessageId());
        cv.put(UUID, mSysMessageModel.getUuid());
        cv.put(SENDER_ID, mSysMessageModel.getSenderId());
        cv.put(CONTENT, mSysMessageModel.getContent());
        cv.put(TIME_STAMP, mSysMessageModel.getTimeStamp());
        // READ is only written when the incoming model is unread (0). A nonzero incoming value
        // leaves the stored flag as it is, so a re-delivered message cannot flip a row's read
        // state. An unread one still resets it to 0.
        if (mSysMessageModel.getRead() == 0) {
            cv.put(READ, mSysMessageModel.getRead());
        }
        cv.put(TASK_ID, mSysMessageModel.getTaskId());
        cv.put(TITLE, mSysMessageModel.getTitle());
        cv.put(SENDER_NAME, mSysMessageModel.getSenderName());
        cv.put(SENDER_AVATAR, mSysMessageModel.getSenderAvatar());
        cv.put(TYPE, mSysMessageModel.getType());
        cv.put(OPTION_ID, mSysMessageModel.getOptId());
        cv.put(MASS_JSON, mSysMessageModel.getMassJson());
        cv.put(SYSTEM_ID, mSysMessageModel.getSystemId());
        cv.put(MASS_ID, mSysMessageModel.getMassId());
        cv.put(APP_ID, mSysMessageModel.getAppId());
        cv.put(COUNTS, mSysMessageModel.getCounts());
        cv.put(VERIFY_ID, mSysMessageModel.getVerifyId());
        cv.put(VERIFY_TYPE, mSysMessageModel.getVerifyType());
        cv.put(TASK_AVATAR, mSysMessageModel.getTaskAvatar());
        cv.put(HOME_PAGE, mSysMessageModel.getHomePage());
        cv.put(REMARK, mSysMessageModel.getRemark());
        cv.put(REMIND_TYPE, mSysMessageModel.getRemindType());
        cv.put(OPERATE_TYPE, mSysMessageModel.getOperateType());
        cv.put(REPLY_ID, mSysMessageModel.getReplyId());
        cv.put(COMMENT_ID, mSysMessageModel.getCommentId());
        // The empty-string prefix turns the id into a String even when getMessageId is null. A
        // null id then becomes the text "null", so such a message matches no row and is inserted.
        num = this.mDatabase.update(TABLE_NAME, cv, "messageId=? AND type=?", new String[]{"" + mSysMessageModel.getMessageId(), mSysMessageModel.getType()});
        return num;
    }

    /**
     * 更新
     */
    private int updateMessage(SysMessageModel mSysMessageModel) {
        // Unlike updateMessageNoRead, this writes READ unconditionally, so the incoming read flag
        // replaces the stored one.
        int num = 0;
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, mSysMessageModel.getMessageId());
        cv.put(UUID, mSysMessageModel.getUuid());
        cv.put(SENDER_ID, mSysMessageModel.getSenderId());
        cv.put(CONTENT, mSysMessageModel.getContent());
        cv.put(TIME_STAMP, mSysMessageModel.getTimeStamp());
        cv.put(READ, mSysMessageModel.getRead());
        cv.put(TASK_ID, mSysMessageModel.getTaskId());
        cv.put(TITLE, mSysMessageModel.getTitle());
        cv.put(SENDER_NAME, mSysMessageModel.getSenderName());
        cv.put(SENDER_AVATAR, mSysMessageModel.getSenderAvatar());
        cv.put(TYPE, mSysMessageModel.getType());
        cv.put(OPTION_ID, mSysMessageModel.getOptId());
        cv.put(MASS_JSON, mSysMessageModel.getMassJson());
        cv.put(SYSTEM_ID, mSysMessageModel.getSystemId());
        cv.put(MASS_ID, mSysMessageModel.getMassId());
        cv.put(APP_ID, mSysMessageModel.getAppId());
        cv.put(COUNTS, mSysMessageModel.getCounts());
        cv.put(VERIFY_ID, mSysMessageModel.getVerifyId());
        cv.put(VERIFY_TYPE, mSysMessageModel.getVerifyType());
        cv.put(TASK_AVATAR, mSysMessageModel.getTaskAvatar());
        cv.put(HOME_PAGE, mSysMessageModel.getHomePage());
        cv.put(REMARK, mSysMessageModel.getRemark());
        cv.put(REMIND_TYPE, mSysMessageModel.getRemindType());
        cv.put(OPERATE_TYPE, mSysMessageModel.getOperateType());
        cv.put(REPLY_ID, mSysMessageModel.getReplyId());
        cv.put(COMMENT_ID, mSysMessageModel.getCommentId());
        num = this.mDatabase.update(TABLE_NAME, cv, "messageId=? AND type=?", new String[]{"" + mSysMessageModel.getMessageId(), mSysMessageModel.getType()});
        return num;
    }

    /**
     * 更新
     */
    private int updateMessage(SysMessageModel m, String col, String value) {
        // col is concatenated straight into the WHERE clause, so callers must pass one of the
        // column-name constants, never outside input. The value itself is bound as an argument.
        int num = 0;
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, m.getMessageId());
        cv.put(UUID, m.getUuid());
        cv.put(SENDER_ID, m.getSenderId());
        cv.put(CONTENT, m.getContent());
        cv.put(TIME_STAMP, m.getTimeStamp());
        cv.put(READ, m.getRead());
        cv.put(TASK_ID, m.getTaskId());
        cv.put(TITLE, m.getTitle());
        cv.put(SENDER_NAME, m.getSenderName());
        cv.put(SENDER_AVATAR, m.getSenderAvatar());
        cv.put(TYPE, m.getType());
        cv.put(OPTION_ID, m.getOptId());
        cv.put(MASS_JSON, m.getMassJson());
        cv.put(SYSTEM_ID, m.getSystemId());
        cv.put(MASS_ID, m.getMassId());
        cv.put(APP_ID, m.getAppId());
        cv.put(COUNTS, m.getCounts());
        cv.put(VERIFY_ID, m.getVerifyId());
        cv.put(VERIFY_TYPE, m.getVerifyType());
        cv.put(TASK_AVATAR, m.getTaskAvatar());
        cv.put(HOME_PAGE, m.getHomePage());
        cv.put(REMARK, m.getRemark());
        cv.put(REMIND_TYPE, m.getRemindType());
        cv.put(OPERATE_TYPE, m.getOperateType());
        cv.put(REPLY_ID, m.getReplyId());
        cv.put(COMMENT_ID, m.getCommentId());
        // Every row of the same type with that column value is overwritten, so keying on appId or
        // systemId collapses all of them to the incoming message's fields.
        num = this.mDatabase.update(TABLE_NAME, cv, col + "=? AND type=?", new String[]{value, m.getType()});
        return num;
    }

    /**
     * 更新
     */
    private int updateMessageWithNoRead(SysMessageModel m, String col, String value) {
        // Same as updateMessage(m, col, value), except READ is only written when the incoming
        // model is unread, as in updateMessageNoRead.
        int num = 0;
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, m.getMessageId());
        cv.put(UUID, m.getUuid());
        cv.put(SENDER_ID, m.getSenderId());
        cv.put(CONTENT, m.getContent());
        cv.put(TIME_STAMP, m.getTimeStamp());

        if (m.getRead() == 0)
            cv.put(READ, m.getRead());

        cv.put(TASK_ID, m.getTaskId());
        cv.put(TITLE, m.getTitle());
        cv.put(SENDER_NAME, m.getSenderName());
        cv.put(SENDER_AVATAR, m.getSenderAvatar());
        cv.put(TYPE, m.getType());
        cv.put(OPTION_ID, m.getOptId());
        cv.put(MASS_JSON, m.getMassJson());
        cv.put(SYSTEM_ID, m.getSystemId());
        cv.put(MASS_ID, m.getMassId());
        cv.put(APP_ID, m.getAppId());
        cv.put(COUNTS, m.getCounts());
        cv.put(VERIFY_ID, m.getVerifyId());
        cv.put(VERIFY_TYPE, m.getVerifyType());
        cv.put(TASK_AVATAR, m.getTaskAvatar());
        cv.put(HOME_PAGE, m.getHomePage());
        cv.put(REMARK, m.getRemark());
        cv.put(REMIND_TYPE, m.getRemindType());
        cv.put(OPERATE_TYPE, m.getOperateType());
        cv.put(REPLY_ID, m.getReplyId());
        cv.put(COMMENT_ID, m.getCommentId());
        num = this.mDatabase.update(TABLE_NAME, cv, col + "=? AND type=?", new String[]{value, m.getType()});
        return num;
    }

    /**
     * 根据消息id插入新任务
     */
    public void insertTaskMessage(SysMessageModel m) {
        // Upsert keyed on messageId and type: the message is inserted only when no stored row
        // matched.
        if (updateMessage(m, MESSAGE_ID, m.getMessageId()) == 0)
            insertMessage(m);
    }

    /**
     * 插入数据
     */
    public void insertMessage(SysMessageModel m) {
        // The id column is left out so AUTOINCREMENT assigns it, and the new id is not returned.
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, m.getMessageId());
        cv.put(UUID, m.getUuid());
        cv.put(CONTENT, m.getContent());
        cv.put(TIME_STAMP, m.getTimeStamp());

        cv.put(READ, m.getRead());
        cv.put(TASK_ID, m.getTaskId());
        cv.put(TITLE, m.getTitle());
        cv.put(SENDER_NAME, m.getSenderName());
        cv.put(SENDER_AVATAR, m.getSenderAvatar());
        cv.put(SENDER_ID, m.getSenderId());
        cv.put(TYPE, m.getType());
        cv.put(OPTION_ID, m.getOptId());
        cv.put(MASS_JSON, m.getMassJson());
        cv.put(SYSTEM_ID, m.getSystemId());
        cv.put(MASS_ID, m.getMassId());
        cv.put(APP_ID, m.getAppId());
        cv.put(COUNTS, m.getCounts());
        cv.put(VERIFY_ID, m.getVerifyId());
        cv.put(VERIFY_TYPE, m.getVerifyType());
        cv.put(TASK_AVATAR, m.getTaskAvatar());
        cv.put(HOME_PAGE, m.getHomePage());
        cv.put(REMARK, m.getRemark());
        cv.put(REMIND_TYPE, m.getRemindType());
        cv.put(OPERATE_TYPE, m.getOperateType());
        cv.put(REPLY_ID, m.getReplyId());
        cv.put(COMMENT_ID, m.getCommentId());
        this.mDatabase.insert(TABLE_NAME, null, cv);
    }

    /**
     * 根据消息id更新
     */
    public void updateOrInsertMessage(SysMessageModel m) {
        // Upsert on messageId and type that overwrites read state, unlike
        // updateOnInsertMessageWithNoRead.
        if (updateMessage(m) == 0) {
            insertMessage(m);
        }
    }

    /**
     * 更新消息通知
     */
    public void updateOnInsertMessageWithNoRead(SysMessageModel m) {
        // Upsert on messageId and type. An existing row keeps its read flag unless the incoming
        // model is unread.
        if (updateMessageNoRead(m) == 0) {
            insertMessage(m);
        }
    }

    /**
     * Reads only the first row, and always closes the cursor, so the cursor cannot be reused
     * afterwards. It returns null when the cursor is empty.
     */
    private SysMessageModel getMessage(Cursor cursor) {
        SysMessageModel mSysMessageModel = null;
        if (cursor.moveToNext()) {
            mSysMessageModel = new SysMessageModel();
            mSysMessageModel.setId(cursor.getString(cursor.getColumnIndex(ID)));
            mSysMessageModel.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
            mSysMessageModel.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
            mSysMessageModel.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
            mSysMessageModel.setSenderId(cursor.getString(cursor.getColumnIndex(SENDER_ID)));
            mSysMessageModel.setTimeStamp(cursor.getLong(cursor.getColumnIndex(TIME_STAMP)));
            mSysMessageModel.setRead(cursor.getInt(cursor.getColumnIndex(READ)));
            mSysMessageModel.setTaskId(cursor.getString(cursor.getColumnIndex(TASK_ID)));
            mSysMessageModel.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
            mSysMessageModel.setSenderName(cursor.getString(cursor.getColumnIndex(SENDER_NAME)));
            mSysMessageModel.setSenderAvatar(cursor.getString(cursor.getColumnIndex(SENDER_AVATAR)));
            mSysMessageModel.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
            mSysMessageModel.setOptId(cursor.getString(cursor.getColumnIndex(OPTION_ID)));
            mSysMessageModel.setMassJson(cursor.getString(cursor.getColumnIndex(MASS_JSON)));
            mSysMessageModel.setSystemId(cursor.getString(cursor.getColumnIndex(SYSTEM_ID)));
            mSysMessageModel.setMassId(cursor.getString(cursor.getColumnIndex(MASS_ID)));
            mSysMessageModel.setAppId(cursor.getString(cursor.getColumnIndex(APP_ID)));
            mSysMessageModel.setCounts(cursor.getInt(cursor.getColumnIndex(COUNTS)));
            mSysMessageModel.setVerifyId(cursor.getString(cursor.getColumnIndex(VERIFY_ID)));
            mSysMessageModel.setVerifyType(cursor.getInt(cursor.getColumnIndex(VERIFY_TYPE)));
            mSysMessageModel.setTaskAvatar(cursor.getString(cursor.getColumnIndex(TASK_AVATAR)));
            mSysMessageModel.setHomePage(cursor.getString(cursor.getColumnIndex(HOME_PAGE)));
            mSysMessageModel.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));
            mSysMessageModel.setRemindType(cursor.getString(cursor.getColumnIndex(REMIND_TYPE)));
            mSysMessageModel.setOperateType(cursor.getString(cursor.getColumnIndex(OPERATE_TYPE)));
            mSysMessageModel.setReplyId(cursor.getString(cursor.getColumnIndex(REPLY_ID)));
            mSysMessageModel.setCommentId(cursor.getString(cursor.getColumnIndex(COMMENT_ID)));
        }
        cursor.close();

        return mSysMessageModel;
    }

    /**
     * Reads every row and closes the cursor. An empty cursor gives an empty list, never null.
     */
    private ArrayList<SysMessageModel> getMessages(Cursor cur) {
        ArrayList<SysMessageModel> arrayList = new ArrayList<>();

        while (cur.moveToNext()) {
            SysMessageModel mSysMessageModel = new SysMessageModel();
            mSysMessageModel.setId(cur.getString(cur.getColumnIndex(ID)));
            mSysMessageModel.setMessageId(cur.getString(cur.getColumnIndex(MESSAGE_ID)));
            mSysMessageModel.setUuid(cur.getString(cur.getColumnIndex(UUID)));
            mSysMessageModel.setContent(cur.getString(cur.getColumnIndex(CONTENT)));
            mSysMessageModel.setSenderId(cur.getString(cur.getColumnIndex(SENDER_ID)));
            mSysMessageModel.setTimeStamp(cur.getLong(cur.getColumnIndex(TIME_STAMP)));
            mSysMessageModel.setRead(cur.getInt(cur.getColumnIndex(READ)));
            mSysMessageModel.setTaskId(cur.getString(cur.getColumnIndex(TASK_ID)));
            mSysMessageModel.setTitle(cur.getString(cur.getColumnIndex(TITLE)));
            mSysMessageModel.setSenderName(cur.getString(cur.getColumnIndex(SENDER_NAME)));
            mSysMessageModel.setSenderAvatar(cur.getString(cur.getColumnIndex(SENDER_AVATAR)));
            mSysMessageModel.setType(cur.getString(cur.getColumnIndex(TYPE)));
            mSysMessageModel.setOptId(cur.getString(cur.getColumnIndex(OPTION_ID)));
            mSysMessageModel.setMassJson(cur.getString(cur.getColumnIndex(MASS_JSON)));
            mSysMessageModel.setSystemId(cur.getString(cur.getColumnIndex(SYSTEM_ID)));
            mSysMessageModel.setMassId(cur.getString(cur.getColumnIndex(MASS_ID)));
            mSysMessageModel.setAppId(cur.getString(cur.getColumnIndex(APP_ID)));
            mSysMessageModel.setCounts(cur.getInt(cur.getColumnIndex(COUNTS)));
            mSysMessageModel.setVerifyId(cur.getString(cur.getColumnIndex(VERIFY_ID)));
            mSysMessageModel.setVerifyType(cur.getInt(cur.getColumnIndex(VERIFY_TYPE)));
            mSysMessageModel.setTaskAvatar(cur.getString(cur.getColumnIndex(TASK_AVATAR)));
            mSysMessageModel.setHomePage(cur.getString(cur.getColumnIndex(HOME_PAGE)));
            mSysMessageModel.setRemark(cur.getString(cur.getColumnIndex(REMARK)));
            mSysMessageModel.setRemindType(cur.getString(cur.getColumnIndex(REMIND_TYPE)));
            mSysMessageModel.setOperateType(cur.getString(cur.getColumnIndex(OPERATE_TYPE)));
            mSysMessageModel.setReplyId(cur.getString(cur.getColumnIndex(REPLY_ID)));
            mSysMessageModel.setCommentId(cur.getString(cur.getColumnIndex(COMMENT_ID)));
            arrayList.add(mSysMessageModel);
        }
        cur.close();
        return arrayList;
    }

    public String getLastMessageId() {
        String messagesId = null;
        // messageId is a TEXT column, so the ordering is by text and not by number. With ids "9"
        // and "10", "9" is returned as the last one. It returns null when the table is empty.
        Cursor mCursor = this.mDatabase.rawQuery("SELECT messageId FROM tw_sys_message order by messageId desc limit 1", null);
        if (mCursor.moveToNext()) {
            String sId = mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID));
            messagesId = sId;
        }
        mCursor.close();
        return messagesId;
    }

    public String getLastMessageIdBySendId(String senderId) {
        String messagesId = null;
        // Same text ordering as getLastMessageId, restricted to one sender. It returns null when
        // that sender has no rows.
        Cursor mCursor = this.mDatabase.rawQuery("SELECT messageId FROM tw_sys_message where senderId = ? order by messageId desc limit 1", new String[]{senderId});
        if (mCursor.moveToNext()) {
            String sId = mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID));
            messagesId = sId;
        }
        mCursor.close();
        return messagesId;
    }

    public String getLastMessageIdByTaskId(String tid) {
        // Unlike getLastMessageId, this returns "0" rather than null when the task has no type-5
        // rows, so callers can pass the result on as a starting id.
        Cursor mCursor = this.mDatabase.rawQuery("SELECT messageId FROM tw_sys_message where type=? AND taskId = ? order by messageId desc limit 1", new String[]{MessageBase.TYPE_TASK, tid});
        String messagesId = "0";
        if (mCursor.moveToNext()) {
            messagesId = mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID));
        }
        mCursor.close();
        return messagesId;
    }

    public String getLastMessageIdByFlowId(String systemId) {
        // Returns "0" when the flow (type 9 with this systemId) has no rows.
        Cursor mCursor = this.mDatabase.rawQuery("SELECT messageId FROM tw_sys_message where type=? and systemId = ? order by messageId desc limit 1", new String[]{MessageBase.TYPE_FLOW, systemId});
        String messagesId = "0";
        if (mCursor.moveToNext()) {
            messagesId = mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID));
        }
        mCursor.close();
        return messagesId;
    }

    public String getLastMessageIdByAppId(String appId) {
        // Returns "0" when the app (type 14 with this appId) has no rows.
        Cursor mCursor = this.mDatabase.rawQuery("SELECT messageId FROM tw_sys_message where type=? AND appId = ? order by messageId desc limit 1", new String[]{MessageBase.TYPE_OPEN_APP, appId});
        String messagesId = "0";
        if (mCursor.moveToNext()) {
            messagesId = mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID));
        }
        mCursor.close();
        return messagesId;
    }

    public SysMessageModel getLastMessageByAppId(String appId) {
        // Matches appId across every type, not only type 14. The LIMIT rides on the ORDER BY
        // argument because query() here has no separate limit parameter.
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, "appId=?", new String[]{appId},
                null, null, "messageId desc limit 1");
        return getMessage(cursor);
    }

    public SysMessageModel getLastVerifyMessage() {
        // Also matches type 16, although insertMessages stores incoming 16 as 10. This returns
        // null when there is no verify row.
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, "type=? OR type=?", new String[]{MessageBase.TYPE_VERIFY, MessageBase.TYPE_VERIFY_GROUP},
                null, null, "messageId desc limit 1");
        return getMessage(cursor);
    }

    public ArrayList<SysMessageModel> getMassMessages() {
        // Grouping on uuid yields one row per uuid. The groups come back in ascending messageId
        // order.
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, "type=?", new String[]{MessageBase.TYPE_MASS}, "uuid", null,
                "messageId asc");
        return getMessages(cursor);
    }

    /**
     * Pages backwards from startId. It takes the newest louder rows below startId, then reverses
     * them so the result is oldest first. Example: with ids 100 to 150, startId 130 and louder 10,
     * it returns 120 through 129 in that order. An empty startId starts from the newest row.
     */
    public ArrayList<SysMessageModel> getMassMessages(String startId, int louder) {
        Cursor cursor;
        if (TextUtils.isEmpty(startId))
            cursor = this.mDatabase.rawQuery("SELECT * FROM tw_sys_message where type=? order by messageId desc limit 0,?", new String[]{MessageBase.TYPE_MASS, "" + louder});
        else
            cursor = this.mDatabase.rawQuery("SELECT * FROM tw_sys_message where type=? AND messageId < ? order by messageId desc limit 0,?", new String[]{MessageBase.TYPE_MASS, startId, "" + louder});

        ArrayList<SysMessageModel> mSysMessageModels = getMessages(cursor);
        Collections.reverse(mSysMessageModels);
        return mSysMessageModels;
    }

    /**
     * context and tag are not used here. The mode picks a delete filter, and an unrecognised mode
     * deletes nothing and returns false.
     */
    public boolean deleteMessage(Context context, String tag, int mode, String key) {
        int num = 0;
        String sql = "";
        String[] args = null;

        switch (mode) {
            case ReadDeleteHelper.MSG_TYPE_ID:
                sql = "messageId=?";
                args = new String[]{key};
                break;
            case ReadDeleteHelper.MSG_TYPE_TASK:
                // Mode 6 with no key removes every type-5 row. With a key it removes only that
                // messageId.
                if (TextUtils.isEmpty(key)) {
                    sql = "type=?";
                    args = new String[]{MessageBase.TYPE_TASK};
                } else {
                    sql = "type=? AND messageId=?";
                    args = new String[]{MessageBase.TYPE_TASK, key};
                }
                break;
            case ReadDeleteHelper.MSG_TYPE_MASS:
                // Mode 8 deletes by massId within type 6, or all type-6 rows when no key is given.
                if (!TextUtils.isEmpty(key)) {
                    sql = "type=? AND massId=?";
                    args = new String[]{MessageBase.TYPE_MASS, key};
                } else {
                    sql = "type=?";
                    args = new String[]{MessageBase.TYPE_MASS};
                }
                break;
            case ReadDeleteHelper.MSG_TYPE_FLOW:
                sql = "type=? AND systemId=?";
                args = new String[]{MessageBase.TYPE_FLOW, key};
                break;
            case ReadDeleteHelper.MSG_TYPE_OPEN_APP:
                sql = "type=? AND appId=?";
                args = new String[]{MessageBase.TYPE_OPEN_APP, key};
                break;
            case ReadDeleteHelper.MSG_TYPE_VERIFY:
                sql = "type=?";
                args = new String[]{MessageBase.TYPE_VERIFY};
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(sql))
            num = this.mDatabase.delete(TABLE_NAME, sql, args);
        // True when at least one row was removed.
        return num <= 0 ? false : true;
    }

    /**
     * Marks messages read for one mode and returns the number of rows changed. Types 9 and 14
     * track unread state in counts, so their modes zero counts instead of setting read.
     */
    public int readMessage(Context context, String tag, int mode, String key) {
        int num = 0;
        String sql = "";
        String[] args = null;
        ContentValues values = new ContentValues();
        switch (mode) {
            case ReadDeleteHelper.MSG_TYPE_ID:
                // The read!=1 filter skips rows that are already read, so the return value counts
                // only rows that really changed. That count drives the sync below.
                sql = "messageId=? and read!=?";
                args = new String[]{String.valueOf(key), "1"};
                values.put("read", 1);
                break;
            case ReadDeleteHelper.MSG_TYPE_TASK:
                // Mode 6 with no key marks every unread task message read. With a key it matches
                // on taskId, not messageId.
                if (TextUtils.isEmpty(key)) {
                    sql = "read!=? and type=?";
                    args = new String[]{"1", MessageBase.TYPE_TASK};
                } else {
                    sql = "taskId=? and read!=? and type=?";
                    args = new String[]{key, "1", MessageBase.TYPE_TASK};
                }
                values.put("read", 1);
                break;
            case ReadDeleteHelper.MSG_TYPE_FLOW:
                if (TextUtils.isEmpty(key)) {
                    sql = "type=?";
                    args = new String[]{MessageBase.TYPE_FLOW};
                } else {
                    sql = "systemId=? and type=?";
                    args = new String[]{key, MessageBase.TYPE_FLOW};
                }
                values.put("counts", 0);
                break;
            case ReadDeleteHelper.MSG_TYPE_MASS:
                sql = "type=? and read!=?";
                args = new String[]{MessageBase.TYPE_MASS, "1"};
                values.put("read", 1);
                break;
            case ReadDeleteHelper.MSG_TYPE_OPEN_APP:
                sql = "appId=? and type=?";
                args = new String[]{key, MessageBase.TYPE_OPEN_APP};
                values.put("counts", 0);
                break;
            case ReadDeleteHelper.MSG_TYPE_VERIFY:
                sql = "type=? and read!=?";
                args = new String[]{MessageBase.TYPE_VERIFY, "1"};
                values.put("read", 1);
                break;
            default:
                break;
        }
        num = this.mDatabase.update(TABLE_NAME, values, sql, args);
        if (num > 0) {
            // Passes true when called on the main thread, which tells ReadDeleteHelper to sync.
            // Only modes 6, 8 and 9 are sent to it, and modes 3, 7 and 10 update locally only.
            boolean sync = Looper.myLooper() == Looper.getMainLooper();
            if (mode == ReadDeleteHelper.MSG_TYPE_TASK || mode == ReadDeleteHelper.MSG_TYPE_OPEN_APP)
                ReadDeleteHelper.updateMessage(context, sync, tag, mode, "status", key);
            else if (mode == ReadDeleteHelper.MSG_TYPE_MASS)
                ReadDeleteHelper.updateSysMessageRead(context, sync, tag);
        } else {
            // update() never returns a negative count, so this only resets a zero to zero.
            num = 0;
        }

        return num;
    }

    /**
     * A null key means no messages. The session type is concatenated into the SQL only for the
     * five fixed codes matched below, and any other type returns false.
     */
    public boolean hasMessageBySession(MSessionKey sessionKey) {
        boolean b = false;
        if (sessionKey == null) {
            b = false;
        } else {
            String where = null;
            String[] whereArgs = null;
            String type = sessionKey.getSessionType();
            String sessionId = sessionKey.getSessionId();

            // getSessionType must not be null, since equals is called on it directly.
            if (type.equals(MessageBase.TYPE_TASK)) {
                where = "type = " + type;
            } else if (type.equals(MessageBase.TYPE_OPEN_APP)) {
                where = "type = " + type + " AND appId = ?";
                whereArgs = new String[]{String.valueOf(sessionId)};
            } else if (type.equals(MessageBase.TYPE_MASS)) {
                where = "type = " + type;
            } else if (type.equals(MessageBase.TYPE_FLOW)) {
                where = "type = " + type + " AND systemId = ?";
                whereArgs = new String[]{String.valueOf(sessionId)};
            } else if (type.equals(MessageBase.TYPE_VERIFY)) {
                where = "type = " + type;
            }

            if (TextUtils.isEmpty(where)) {
                b = false;
            } else {
                long allNum = 0;
                // Flow and app sessions are non-empty when counts on their first matching row is
                // above 0, not when any row exists.
                if (MessageBase.TYPE_OPEN_APP.equals(type) || MessageBase.TYPE_FLOW.equals(type)) {
                    Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"counts"}, where, whereArgs, null, null, null);
                    if (cursor.moveToNext()) {
                        allNum = cursor.getLong(cursor.getColumnIndex("counts"));
                    }
                    cursor.close();
                } else {
                    // Other types count all their rows, read or unread.
                    StringBuilder sbs = new StringBuilder("SELECT count(*) FROM ")
                            .append(TABLE_NAME)
                            .append(" WHERE ").append(where);
                    String sqls = sbs.toString();
                    SQLiteStatement statements = mDatabase.compileStatement(sqls);
                    if (statements != null) {
                        allNum = statements.simpleQueryForLong();
                        statements.close();
                    }
                }
                b = allNum > 0;
            }
        }

        return b;
    }

    /**
     * Returns the unread total for one session, and 0 for a null key or an unknown type. Types 5,
     * 6 and 10 count rows with read=0.
     */
    public long getNoReadNumBySession(MSessionKey sessionKey) {
        long allNum = 0;
        if (sessionKey == null) {
            allNum = 0;
        } else {
            String where = null;
            String[] whereArgs = null;
            String type = sessionKey.getSessionType();
            String sessionId = sessionKey.getSessionId();

            if (type.equals(MessageBase.TYPE_TASK)) {
                where = "type = " + type
                        + " AND read = 0";
            } else if (type.equals(MessageBase.TYPE_OPEN_APP)) {
                where = "type = " + type + " AND appId = ?";
                whereArgs = new String[]{String.valueOf(sessionId)};
            } else if (type.equals(MessageBase.TYPE_MASS)) {
                where = "type = " + type
                        + " AND read = 0";
            } else if (type.equals(MessageBase.TYPE_FLOW)) {
                where = "type = " + type + " AND systemId = ?";
                whereArgs = new String[]{String.valueOf(sessionId)};
            } else if (type.equals(MessageBase.TYPE_VERIFY)) {
                where = "type = " + type
                        + " AND read = 0";
            }

            if (TextUtils.isEmpty(where)) {
                allNum = 0;
            } else {
                // For flow (9) and app (14) sessions the unread total is the counts column of the
                // first matching row, not a row count.
                if (MessageBase.TYPE_OPEN_APP.equals(type) || MessageBase.TYPE_FLOW.equals(type)) {
                    Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"counts"}, where, whereArgs, null, null, null);
                    if (cursor.moveToNext()) {
                        allNum = cursor.getLong(cursor.getColumnIndex("counts"));
                    }
                    cursor.close();
                } else {
                    StringBuilder sbs = new StringBuilder("SELECT count(*) FROM ")
                            .append(TABLE_NAME)
                            .append(" WHERE ").append(where);
                    String sqls = sbs.toString();
                    SQLiteStatement statements = mDatabase.compileStatement(sqls);
                    if (statements != null) {
                        allNum = statements.simpleQueryForLong();
                        statements.close();
                    }
                }
            }
        }

        return allNum;
    }

    public long getAllNoReadNum() {
        long allNum = 0;

        StringBuilder sb = new StringBuilder("SELECT count(*) FROM ").append(TABLE_NAME)
                .append(" where read=0 AND type != 10 AND type != 16");
        String sql = sb.toString();
        SQLiteStatement statements = this.mDatabase.compileStatement(sql);
        if (statements != null) {
            allNum = statements.simpleQueryForLong();
            statements.close();
        }

        return allNum;
    }

    public int getMessageCenterNoReadNum() {
        int num = 0;
        String groupby = null;
        String having = null;
        String taskSelec = "type=5 or type=14 or type=6";
        String orderby = null;

        Cursor cursor = this.mDatabase.query(TABLE_NAME, new String[]{"id"}, "read=? AND " + taskSelec, new String[]{"0"},
                groupby, having, orderby);
        num = cursor.getCount();
        cursor.close();

        return num;
    }

    /**
     * Groups by taskId and keeps the row whose messageId is the group's maximum, so each task
     * appears once with its latest message. Rows with an empty taskId are excluded. offset and
     * louder page through the tasks newest first, and context and sync are not used.
     */
    public List<SysMessageModel> getTaskLastMessages(Context context, int offset, int louder, boolean sync) {
        String having = "messageId= max(messageId)";
        // Limit clause for paging: "messageId desc limit 20,10" gives the 21st to 30th tasks.
        String orderby = "messageId desc limit " + offset + "," + louder;
        String selection = "length(taskId)>0 AND type=?";
        String[] selectionArgs = {MessageBase.TYPE_TASK};
        String group = "taskId";
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs,
                group, having, orderby);
        return getMessages(cursor);
    }

    /**
     * Returns the single newest type-5 row, or null when there is none.
     */
    public SysMessageModel getLastTaskEdit() {
        String selection = "type=?";
        String[] selectionArgs = {MessageBase.TYPE_TASK};
        String group = null;
        String having = null;
        String orderby = "messageId desc limit 1";
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs,
                group, having, orderby);

        return getMessage(cursor);
    }

    public void insertOrUpdateFlowMessage(SysMessageModel m) {
        // Keyed on systemId, so every type-9 row of that flow is overwritten with this message.
        if (updateMessage(m, SYSTEM_ID, m.getSystemId()) == 0)
            insertMessage(m);
    }

    public void insertOrUpdateFlowMessageWithNoRead(SysMessageModel m) {
        // Keyed on messageId, and keeps an existing row's read flag unless the incoming model is
        // unread.
        if (updateMessageWithNoRead(m, MESSAGE_ID, m.getMessageId()) == 0)
            insertMessage(m);
    }

    public void insertOrUpdateAppMessage(SysMessageModel m) {
        // Keyed on appId, so every type-14 row of that app is overwritten and one message per app
        // is kept.
        if (updateMessage(m, APP_ID, m.getAppId()) == 0)
            insertMessage(m);
    }

    public void insertOrUpdateMassMessage(SysMessageModel m) {
        if (updateMessage(m, MESSAGE_ID, m.getMessageId()) == 0)
            insertMessage(m);
    }

    public void insertOrUpdateVerifyMessage(SysMessageModel m) {
        // Keyed on verifyId within the message's type.
        if (updateMessage(m, VERIFY_ID, m.getVerifyId()) == 0)
            insertMessage(m);
    }

    public List<SysMessageModel> getLastFlows() {
        // One row per systemId, ordered by messageId descending.
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, TYPE + " =?", new String[]{MessageBase.TYPE_FLOW}, SYSTEM_ID,
                null, MESSAGE_ID + " desc");
        return getMessages(cursor);
    }

    public List<SysMessageModel> getLastOpenApps() {
        // One row per appId, ordered by messageId descending.
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, TYPE + " =?", new String[]{MessageBase.TYPE_OPEN_APP}, APP_ID,
                null, MESSAGE_ID + " desc");
        return getMessages(cursor);
    }

    /**
     * Only type "6" can be revoked, removing every mass row with that uuid. Any other type deletes
     * nothing and returns 0. type must not be null.
     */
    public int revokeSysMessage(String type, String uuid) {
        int num = 0;
        String where = null;
        String[] args = null;

        if (type.equals(MessageBase.TYPE_MASS)) {
            where = UUID + " =? AND " + TYPE + "=?";
            args = new String[]{uuid, type};
        }

        if (where != null)
            num = this.mDatabase.delete(TABLE_NAME, where, args);
        return num;
    }

    public int delFlowMessagesById(String systemId) {

        int num = 0;
        // Removes every type-9 row of this flow and returns the count.
        num = this.mDatabase.delete(TABLE_NAME, SYSTEM_ID + "=? AND " + TYPE + "=?", new String[]{systemId, MessageBase.TYPE_FLOW});
        return num;
    }

    /**
     * Newest type-6 row, or null when there is none.
     */
    public SysMessageModel getLastMassMessage() {
        String selection = "type=?";
        String[] selectionArgs = {MessageBase.TYPE_MASS};
        Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null,
                "messageId desc limit 1");
        return getMessage(cursor);
    }

    /**
     * Same backwards paging as getMassMessages(String, int), for type 5.
     */
    public ArrayList<SysMessageModel> getTaskMessage(String startId, int louder) {
        Cursor cursor;
        if (TextUtils.isEmpty(startId))
            cursor = this.mDatabase.rawQuery("SELECT * FROM tw_sys_message where type=? order by messageId desc limit 0,?", new String[]{MessageBase.TYPE_TASK, "" + louder});
        else
            cursor = this.mDatabase.rawQuery("SELECT * FROM tw_sys_message where type=? AND messageId < ? order by messageId desc limit 0,?", new String[]{MessageBase.TYPE_TASK, startId, "" + louder});
        ArrayList<SysMessageModel> mSysMessageModels = getMessages(cursor);
        Collections.reverse(mSysMessageModels);
        return mSysMessageModels;
    }

    /**
     * With no startId, it returns the newest 20 task messages oldest first. With a startId, it
     * returns every task message above it. That query is already ascending, so the reverse turns
     * it newest first.
     */
    public ArrayList<SysMessageModel> getFrontTaskMessage(String startId) {
        Cursor cursor;
        if (TextUtils.isEmpty(startId))
            cursor = this.mDatabase.rawQuery("SELECT * FROM tw_sys_message where type=? order by messageId desc limit 0,20", new String[]{MessageBase.TYPE_TASK});
        else
            cursor = this.mDatabase.rawQuery("SELECT * FROM tw_sys_message where type=? AND messageId > ? order by messageId", new String[]{MessageBase.TYPE_TASK, startId});

        ArrayList<SysMessageModel> mSysMessageModels = getMessages(cursor);
        Collections.reverse(mSysMessageModels);
        return mSysMessageModels;
    }

    /**
     * A null map is skipped. Messages that produce the same session key overwrite each other, so
     * the later one in the list wins.
     */
    private void genSessionMessage2Map(Map<MSessionKey, MessageBase> map, List<SysMessageModel> list) {
        if (map != null) {
            for (int i = 0; i < list.size(); i++) {
                SysMessageModel m = list.get(i);
                map.put(m.generateSessionKey(), m);
            }
        }
    }

    /**
     * context is not used. addAll(0, ...) prepends, so the final order is apps, then flows, then
     * verify, mass and task. Keys that collide keep the later entry.
     */
    public Map<MSessionKey, MessageBase> getSessionSysMessagesMap(Context context) {
        Map<MSessionKey, MessageBase> map = new HashMap<>();
        List<SysMessageModel> list = new ArrayList<>();

        SysMessageModel mMassMessage = getLastMassMessage();
        SysMessageModel mTaskMessage = getLastTaskEdit();
        SysMessageModel mVerifyMessage = getLastVerifyMessage();
        List<SysMessageModel> mFlowMessages = getLastFlows();
        List<SysMessageModel> mAppMessages = getLastOpenApps();

        if (mVerifyMessage != null)
            list.add(mVerifyMessage);
        if (mMassMessage != null)
            list.add(mMassMessage);
        if (mTaskMessage != null)
            list.add(mTaskMessage);
        // Flows are inserted at the front, and apps then go in front of them.
        if (!mFlowMessages.isEmpty())
            list.addAll(0, mFlowMessages);
        if (!mAppMessages.isEmpty())
            list.addAll(0, mAppMessages);

        genSessionMessage2Map(map, list);

        return map;
    }

    /**
     * Builds the same list in the same order as getSessionSysMessagesMap, wrapped as SessionModel.
     */
    public List<SessionModel> getSessionSysMessagesList(Context context) {
        List<SessionModel> mSessionModels = new ArrayList<>();
        List<SysMessageModel> list = new ArrayList<>();

        SysMessageModel mMassMessage = getLastMassMessage();
        SysMessageModel mTaskMessage = getLastTaskEdit();
        SysMessageModel mVerifyMessage = getLastVerifyMessage();
        List<SysMessageModel> mFlowMessages = getLastFlows();
        List<SysMessageModel> mAppMessages = getLastOpenApps();

        if (mVerifyMessage != null)
            list.add(mVerifyMessage);
        if (mMassMessage != null)
            list.add(mMassMessage);
        if (mTaskMessage != null)
            list.add(mTaskMessage);
        if (!mFlowMessages.isEmpty())
            list.addAll(0, mFlowMessages);
        if (!mAppMessages.isEmpty())
            list.addAll(0, mAppMessages);

        for (SysMessageModel sm : list) {
            SessionModel mSessionModel = new SessionModel(sm);
            mSessionModels.add(mSessionModel);
        }

        return mSessionModels;
    }

    public SysMessageModel getLastMessageBySessionKey(MSessionKey sessionKey) {
        SysMessageModel sm = null;
        // sessionKey must not be null. An unrecognised type returns null without querying.
        String type = sessionKey.getSessionType();
        String id = sessionKey.getSessionId();
        String where = null;
        String order = "messageId desc limit 1";
        // Binds both type and id by default. That default is used as-is for type 14 and for type 9
        // with an id.
        String[] args = new String[]{type, id};

        if (type.equals(MessageBase.TYPE_TASK)) {
            where = "type =?";
            args = new String[]{type};
        } else if (type.equals(MessageBase.TYPE_OPEN_APP)) {
            where = "type =? AND appId =?";
        } else if (type.equals(MessageBase.TYPE_MASS)) {
            where = "type =?";
            args = new String[]{type};
        } else if (type.equals(MessageBase.TYPE_FLOW)) {
            // A flow key without an id falls back to the newest flow message of any system.
            if (TextUtils.isEmpty(id)) {
                where = "type =?";
                args = new String[]{type};
            } else {
                where = "type =? AND systemId =?";
            }
        } else if (type.equals(MessageBase.TYPE_VERIFY)) {
            where = "type =?";
            args = new String[]{type};
        }

        if (!TextUtils.isEmpty(where)) {
            Cursor cursor = this.mDatabase.query(TABLE_NAME, ALL_COLUMNS, where, args, null, null, order);
            sm = getMessage(cursor);
        }

        return sm;
    }


    /**
     * Marks every message at or below messageId read, for mass (8) or task (6) only. key is not
     * used. The comparison is text-based, like the ordering elsewhere.
     */
    public int readMessageFront(int mode, String key, String messageId) {
        int num = 0;
        String where = "";
        String[] args = null;

        // An empty messageId returns 0 without touching the table.
        if (TextUtils.isEmpty(messageId)) {
            return num;
        }

        switch (mode) {
            case ReadDeleteHelper.MSG_TYPE_MASS:
                where = "type=? and messageId<=?";
                args = new String[]{MessageBase.TYPE_MASS, messageId};
                break;
            case ReadDeleteHelper.MSG_TYPE_TASK:
                where = "type=? and messageId<=?";
                args = new String[]{MessageBase.TYPE_TASK, messageId};
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(where)) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            num = this.mDatabase.update(TABLE_NAME, values, where, args);
        }

        return num;
    }

    public Map<MSessionKey, Long> getSessionCenterNoReadMap(List<MSessionKey> list) {
        Map<MSessionKey, Long> map = new HashMap<>();

        // Null keys are skipped, so the map can have fewer entries than the list.
        for (MSessionKey key : list) {
            if (key != null) {
                long num = getNoReadNumBySession(key);
                map.put(key, num);
            }
        }

        return map;
    }

    public void setReadAll(Context context, String usrId, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("counts", 0);
        // Marks every row read and zeroes every counts value, whatever the type. The server is
        // notified only when at least one row changed.
        int num = this.mDatabase.update(TABLE_NAME, values, null, null);
        if (num > 0) {
            ReadDeleteHelper.updateMessage(context, sync, usrId, ReadDeleteHelper.MSG_TYPE_ALL, null, null);
            ReadDeleteHelper.updateSysMessageRead(context, sync, usrId);
        }
    }

    public int updateFlowReadCounts(int counts, String systemId) {
        int num = 0;
        ContentValues values = new ContentValues();
        values.put("counts", counts);
        // Overwrites counts on every type-9 row of this flow and returns the number of rows
        // changed.
        num = this.mDatabase.update(TABLE_NAME, values, "type =? AND systemId =?", new String[]{MessageBase.TYPE_FLOW, systemId});
        return num;
    }

    public void setReadType(Context context, String usrId, String mType) {
        String sql = null;
        String[] args = null;

        switch (mType) {
            case MessageBase.TYPE_TASK:
                sql = "length(taskId)>0 AND type=?";
                args = new String[]{MessageBase.TYPE_TASK};
                break;
            default:
                break;
        }

        ContentValues values = new ContentValues();
        values.put("read", 1);
        int num = this.mDatabase.update(TABLE_NAME, values, sql, args);
        if (num > 0) {
            // Type 5 is reported to ReadDeleteHelper as mode 1, and every other type as mode 2.
            int mode = mType.equals(MessageBase.TYPE_TASK) ? ReadDeleteHelper.MSG_TYPE_ALL_TASK : ReadDeleteHelper.MSG_TYPE_ALL_FLOW;
            ReadDeleteHelper.updateMessage(context, true, usrId, mode, "status", null);
        }

    }

    public void clearDB() {
        // Deletes all rows but keeps the table. AUTOINCREMENT ids keep counting up from their
        // previous maximum.
        this.mDatabase.delete(TABLE_NAME, null, null);
    }

    public long getTableCount() {
        StringBuilder sb = new StringBuilder("SELECT count(*) FROM ").append(TABLE_NAME);
        String sql = sb.toString();
        SQLiteStatement statement = mDatabase.compileStatement(sql);

        // Returns 0 when no statement could be compiled.
        return statement != null ? statement.simpleQueryForLong() : 0;
    }

    /**
     * Counts the distinct types that still have unread rows for this taskId, not the unread rows
     * themselves. Two unread type-5 rows give 1.
     */
    public int getNoReadSetByTaskId(String taskId) {
        Cursor mCursor = this.mDatabase.query(TABLE_NAME, new String[]{"type"}, "read=? and taskId=?",
                new String[]{"0", taskId}, "type", null, null);
        int num = mCursor != null ? mCursor.getCount() : 0;
        mCursor.close();
        return num;
    }

}
