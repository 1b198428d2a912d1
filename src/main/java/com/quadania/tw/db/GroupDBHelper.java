/*
 * Keeps a per-user local SQLite cache of chat groups in one table and converts its rows to and
 * from GroupModel and ContactsModel objects. One shared GroupDBHelper comes from getInstance, and
 * callers must call openDatabase before any read or write and pair it with closeDatabase, because
 * every query goes through the mDatabase handle that a reference count opens and closes. Writes
 * try an update by group id and insert only when no row matched, since the id column has no unique
 * constraint; the batch writers wrap this in one transaction. Deletion is usually soft: a flag is
 * set and most readers filter on it, while the id=lastUpdate strings tell callers which ids are
 * absent or reset.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.ContactsModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton SQLiteOpenHelper; onCreate defines the single table, and ALL_COLUMNS lists the columns
 * that every full-row reader expects to find.
 */
public class GroupDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "group.db";
    /**
     * Changing this number makes onUpgrade run on existing installs, and it drops the table and
     * rebuilds it empty, so every cached group is lost.
     */
    public static final int DATABASE_VERSION = 18;
    public static final String TABLE_NAME = "tw_group";
    /**
     * Local autoincrement row key; no method here looks rows up by it, they all match on ID.
     */
    public static final String DB_ID = "dbId";
    /**
     * Server group id, stored as TEXT without a unique constraint; one row per id holds only while
     * writers go through the update-then-insert methods.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String TYPE = "type";
    public static final String CREATOR_ID = "creatorId"; //创建人ID
    public static final String ADMIN_MEMBERS = "adminMembers";//管理员IDs
    public static final String DESC = "desc"; //描述
    public static final String CREATER_TIME = "createdDateTime"; //创建时间
    public static final String MEMBERS_INFO_TIME_STAMP = "membersInfoTimeStamp"; //群信息更新时间 更新群主或管理员增删
    public static final String CREATER_TIMESTAMP = "createdDateTimeStamp"; //创建时间时间戳
    public static final String MEMBER_IDS = "member_ids"; //群成员ids
    public static final String MEMBER_NUMBER = "memberNumber"; //群成员数量
    /**
     * The contact-list queries match this column against "1".
     */
    public static final String CONTACT = "contact"; //是否是讨论组
    public static final String INVITATION_FLAG= "invitationFlag"; //是否需要邀请同意
    public static final String PUBLIC_FLAG= "publicFlag"; //公开，群成员可以查看群，可以搜索群
    public static final String DISSOLUTION_FLAG= "dissolutionFlag"; //是否已解散
    /**
     * Soft-delete flag: deleteGroup and dissolveGroup write "1" and most readers exclude rows
     * where it equals 1, while delGroupById and clearDB remove rows instead.
     */
    public static final String DELETE = "tw_delete"; //是否删除
    public static final String IS_CHAT_TOP = "isChatTop"; //是否置顶
    /**
     * Written only by updateGroupChatTop, insertGroup and updateGroup; updateGroupCommon leaves
     * both chat-top columns alone.
     */
    public static final String CHAT_TOP_DATE = "chatTopDate"; //置顶时间

    public static final String TASK_COUNT = "task_count"; //群成员任务数量
    public static final String NAMED = "named"; //群名称是不是讨论组生成的
    public static final String DISPLAYNAME_FIRSTLETTER = "displayNameFirstLetter"; //群名首字母
    /**
     * insertGroup and updateGroup write it only when the model value is non-zero, so an existing
     * time survives an update that carries 0; several lists sort on it descending.
     */
    public static final String LASTOPERATEDATETIME = "lastOperateDatetime"; //最后操作时间
    /**
     * deleteGroup and dissolveGroup reset it to 0, the same value getGroupsLastUpdateKV reports
     * for ids that are not stored at all.
     */
    public static final String LASTUPDATEDATE = "lastUpdateDate"; //最后更新时间
    /**
     * A model value of -1 means the writers leave this column untouched: kept on update, NULL on a
     * new row.
     */
    public static final String SILENT = "silent"; //免打扰
    public static final String SHOWNICKNAME = "showNickName"; //显示昵称
    public static final String RANGE_TYPE = "rangeType"; //群搜索类型
    public static final String GROUPSORANGE_LIST= "groupSoRangeList";


    /**
     * Projection for every full-row query. genGroups, genGroupsMap and genGroup read each of these
     * columns by name, so a column added to the schema and to those readers must be added here
     * too, or getColumnIndex returns -1 and the read fails.
     */
    private static final String[] ALL_COLUMNS = {
            DB_ID,
            ID,
            NAME,
            AVATAR,
            CREATOR_ID,
            ADMIN_MEMBERS,
            DESC,
            CREATER_TIME,
            CREATER_TIMESTAMP,
            MEMBER_IDS,
            MEMBER_NUMBER,
            CONTACT,
            DELETE,
            TASK_COUNT,
            NAMED,
            DISPLAYNAME_FIRSTLETTER,
            LASTOPERATEDATETIME,
            LASTUPDATEDATE,
            SILENT,
            SHOWNICKNAME,
            TYPE,
            PUBLIC_FLAG,
            INVITATION_FLAG,
            RANGE_TYPE,
            GROUPSORANGE_LIST,
            DISSOLUTION_FLAG,
            IS_CHAT_TOP,
            CHAT_TOP_DATE,
            MEMBERS_INFO_TIME_STAMP
    };

    /**
     * Process-wide helper, created lazily by getInstance and cleared by reset.
     */
    private static GroupDBHelper instance;
    /**
     * Shared handle behind every query and write; null until the first openDatabase and again
     * after the last closeDatabase.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase, so nested users share one
     * handle.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    private GroupDBHelper(Context context) {
        // The file name is the value from DBHelper.getUserDbId joined to group.db, so each such id
        // gets its own database file; for example an id of 42 gives 42_group.db.
        super(context, DBHelper.getUserDbId(context)+"_"+DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Takes the context from MyApplication; whichever getInstance overload runs first fixes the
     * context and the file name until reset is called.
     */
    public static synchronized GroupDBHelper getInstance() {
        if (instance == null) {
            instance = new GroupDBHelper(MyApplication.getAppInstance());
        }
        return (instance);
    }

    public static synchronized GroupDBHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the one passed in, so the long-lived
            // singleton does not hold a shorter-lived context.
            instance = new GroupDBHelper(context.getApplicationContext());
        }
        return (instance);
    }

    public synchronized void openDatabase() {
        // Only the call that raises the count from 0 to 1 opens the database; later calls reuse
        // mDatabase. Example: open, open, close leaves the count at 1 and the handle open.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = getWritableDatabase();
        }
    }

    public synchronized void closeDatabase() {
        // The handle is closed and nulled only when the count returns to 0, so each openDatabase
        // must be matched by exactly one closeDatabase; after the final close, the other methods
        // hit a null mDatabase.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns declared NUMBER get numeric affinity, so strings such as "1" written by
        // deleteGroup are stored as integer 1 and still match the string arguments "1" and "0"
        // bound in the filters.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ID + " TEXT,"
                + NAME + " TEXT,"
                + AVATAR + " TEXT,"
                + CREATOR_ID + " TEXT,"
                + ADMIN_MEMBERS + " TEXT,"
                + DESC + " TEXT,"
                + CREATER_TIME + " TEXT,"
                + CREATER_TIMESTAMP + " NUMBER,"
                + MEMBER_IDS + " TEXT,"
                + MEMBER_NUMBER + " NUMBER,"
                + CONTACT + " NUMBER,"
                + DELETE + " NUMBER,"
                + TASK_COUNT + " NUMBER,"
                + NAMED + " NUMBER,"
                + DISPLAYNAME_FIRSTLETTER + " TEXT,"
                + LASTOPERATEDATETIME + " NUMBER,"
                + LASTUPDATEDATE + " NUMBER,"
                + SILENT + " NUMBER,"
                + SHOWNICKNAME + " NUMBER,"
                + TYPE + " TEXT,"
                + INVITATION_FLAG + " NUMBER,"
                + PUBLIC_FLAG + " NUMBER,"
                + RANGE_TYPE + " TEXT,"
                + GROUPSORANGE_LIST + " TEXT,"
                + DISSOLUTION_FLAG + " NUMBER,"
                + IS_CHAT_TOP + " NUMBER,"
                + CHAT_TOP_DATE + " NUMBER,"
                + MEMBERS_INFO_TIME_STAMP + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: any version change throws away all rows, and onCreate recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 批量更新或插入群数据
     */
    public void updateOrInsertGroups(List<GroupModel> listGroups) {
        try {
            // One transaction around the loop makes the batch all-or-nothing: an exception skips
            // setTransactionSuccessful, so endTransaction rolls back the groups already written. A
            // null mDatabase throws here, and the exception is only printed.
            mDatabase.beginTransaction();
            for (GroupModel group : listGroups) {
                // updateGroup returns how many rows had this id; 0 means the group is not stored
                // yet, so it is inserted with the full column set.
                int count = updateGroup(group);
                if (count == 0) {
                    insertGroup(group);
                }
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // When openDatabase was never called, beginTransaction already threw and no
                // transaction exists; this check keeps the finally block from throwing again.
                if (mDatabase != null) {
                    mDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 批量插入群数据
     */
    public void insertGroups(List<GroupModel> listGroups) {
        try {
            // Unlike updateOrInsertGroups, no update is tried first, so an id that is already in
            // the table gets a second row.
            mDatabase.beginTransaction();
            for (GroupModel group : listGroups) {
                insertGroup(group);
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
     * 添加群
     */
    public void insertGroup(GroupModel group) {
        // Copies every model field into a new row, except the two guarded columns below.
        ContentValues cv = new ContentValues();
        cv.put(ID, group.getId());
        cv.put(AVATAR, group.getAvatar());
        cv.put(NAME, group.getName());
        cv.put(CREATOR_ID, group.getCreatorId());
        cv.put(ADMIN_MEMBERS, group.getAdminMembers());
        cv.put(DESC, group.getDesc());
        cv.put(CREATER_TIME, group.getCreatedDateTime());
        cv.put(CREATER_TIMESTAMP, group.getCreatedTimeStamp());
        cv.put(MEMBER_IDS, group.getMembers());
        cv.put(MEMBER_NUMBER, group.getMemberNumber());
        cv.put(CONTACT, group.getContact());
        cv.put(DELETE, group.getDelete());
        cv.put(TASK_COUNT, group.getTaskCount());
        cv.put(NAMED, group.getNamed());
        cv.put(DISPLAYNAME_FIRSTLETTER, group.getDisplayNameFirstLetter());
        // A zero last-operate time is not written, leaving the column NULL. getGroupUpdateMap's !=
        // 0 filter also excludes such rows, because a comparison with NULL never matches.
        if (group.getLastOperateDatetime() != 0) cv.put(LASTOPERATEDATETIME, group.getLastOperateDatetime());
        cv.put(LASTUPDATEDATE, group.getLastUpdateDate());
        // A silent value of -1 is skipped, so a new row gets NULL in this column.
        if (group.getSilent() != -1) cv.put(SILENT, group.getSilent());
        cv.put(SHOWNICKNAME, group.getShowNickName());
        cv.put(TYPE, group.getType());
        cv.put(PUBLIC_FLAG, group.getPublicFlag());
        cv.put(RANGE_TYPE, group.getRangeType());
        // The range list is stored as a JSON string from the model and parsed back by
        // setGroupSoRangeListFromJson in each reader.
        cv.put(GROUPSORANGE_LIST, group.getGroupSoRangeListToJson());
        cv.put(INVITATION_FLAG, group.getInvitationFlag());
        cv.put(DISSOLUTION_FLAG, group.getDissolutionFlag());
        cv.put(IS_CHAT_TOP, group.getIsChatTop());
        cv.put(CHAT_TOP_DATE, group.getChatTopDate());
        cv.put(MEMBERS_INFO_TIME_STAMP, group.getMemberTimeStamp());
        mDatabase.insert(TABLE_NAME, null, cv);
    }

    /**
     * 批量更新群
     */
    public void updateGroups(List<GroupModel> listGroups) {
        try {
            // Same all-or-nothing transaction as updateOrInsertGroups, but the update count is not
            // checked, so groups with no stored row stay absent.
            mDatabase.beginTransaction();
            for (GroupModel group : listGroups) {
                updateGroup(group);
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
     * 更新或者插入群
     */
    public void updateOrInsertGroup(GroupModel group) {
        // Same update-then-insert rule as the batch method, without a transaction of its own.
        int updateFlag = updateGroup(group);
        if (updateFlag == 0) {
            insertGroup(group);
        }
    }

    /**
     * 更新或者插入群  更新部分公共字段（不修改群聊天置顶字段）
     */
    public void updateOrInsertGroupCommon(GroupModel group) {
        // Only the update path keeps the stored chat-top, contact, nickname, last-operate and
        // member-timestamp values; when no row matches, insertGroup writes every column from the
        // model.
        int updateFlag = updateGroupCommon(group);
        if (updateFlag == 0) {
            insertGroup(group);
        }
    }

    /**
     * 更新群公共字段（不修改群聊天置顶字段）
     * @param group
     * @return 更新的行数
     */
    private int updateGroupCommon(GroupModel group) {
        // Leaves out CONTACT, LASTOPERATEDATETIME, SHOWNICKNAME, IS_CHAT_TOP, CHAT_TOP_DATE and
        // MEMBERS_INFO_TIME_STAMP, so an update keeps whatever those columns hold.
        ContentValues cv = new ContentValues();
        cv.put(ID, group.getId());
        cv.put(AVATAR, group.getAvatar());
        cv.put(NAME, group.getName());
        cv.put(CREATOR_ID, group.getCreatorId());
        cv.put(ADMIN_MEMBERS, group.getAdminMembers());
        cv.put(DESC, group.getDesc());
        cv.put(CREATER_TIME, group.getCreatedDateTime());
        cv.put(CREATER_TIMESTAMP, group.getCreatedTimeStamp());
        cv.put(MEMBER_IDS, group.getMembers());
        cv.put(MEMBER_NUMBER, group.getMemberNumber());
        cv.put(TASK_COUNT, group.getTaskCount());
        cv.put(NAMED, group.getNamed());
        cv.put(DISPLAYNAME_FIRSTLETTER, group.getDisplayNameFirstLetter());
        cv.put(LASTUPDATEDATE, group.getLastUpdateDate());
        if (group.getSilent() != -1) cv.put(SILENT, group.getSilent());
        cv.put(DELETE, group.getDelete());
        cv.put(TYPE, group.getType());
        cv.put(PUBLIC_FLAG, group.getPublicFlag());
        cv.put(RANGE_TYPE, group.getRangeType());
        cv.put(GROUPSORANGE_LIST, group.getGroupSoRangeListToJson());
        cv.put(INVITATION_FLAG, group.getInvitationFlag());
        cv.put(DISSOLUTION_FLAG, group.getDissolutionFlag());
        // Every row with this id is updated, and their count decides in updateOrInsertGroupCommon
        // whether to insert.
        int count = mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{group.getId()});
        return count;
    }

    /**
     * 更新群
     */
    public int updateGroup(GroupModel group) {
        // Writes the same columns as insertGroup, with the same skips for a zero last-operate time
        // and a silent value of -1, so the chat-top state is overwritten from the model.
        ContentValues cv = new ContentValues();
        cv.put(ID, group.getId());
        cv.put(AVATAR, group.getAvatar());
        cv.put(NAME, group.getName());
        cv.put(CREATOR_ID, group.getCreatorId());
        cv.put(ADMIN_MEMBERS, group.getAdminMembers());
        cv.put(DESC, group.getDesc());
        cv.put(CREATER_TIME, group.getCreatedDateTime());
        cv.put(CREATER_TIMESTAMP, group.getCreatedTimeStamp());
        cv.put(MEMBER_IDS, group.getMembers());
        cv.put(MEMBER_NUMBER, group.getMemberNumber());
        cv.put(CONTACT, group.getContact());
        cv.put(DELETE, group.getDelete());
        cv.put(TASK_COUNT, group.getTaskCount());
        cv.put(NAMED, group.getNamed());
        cv.put(DISPLAYNAME_FIRSTLETTER, group.getDisplayNameFirstLetter());
        if (group.getLastOperateDatetime() != 0) cv.put(LASTOPERATEDATETIME, group.getLastOperateDatetime());
        cv.put(LASTUPDATEDATE, group.getLastUpdateDate());
        if (group.getSilent() != -1) cv.put(SILENT, group.getSilent());
        cv.put(SHOWNICKNAME, group.getShowNickName());
        cv.put(TYPE, group.getType());
        cv.put(PUBLIC_FLAG, group.getPublicFlag());
        cv.put(RANGE_TYPE, group.getRangeType());
        cv.put(GROUPSORANGE_LIST, group.getGroupSoRangeListToJson());
        cv.put(INVITATION_FLAG, group.getInvitationFlag());
        cv.put(DISSOLUTION_FLAG, group.getDissolutionFlag());
        cv.put(IS_CHAT_TOP, group.getIsChatTop());
        cv.put(CHAT_TOP_DATE, group.getChatTopDate());
        cv.put(MEMBERS_INFO_TIME_STAMP, group.getMemberTimeStamp());
        // Returns the number of rows with a matching id; the upsert callers treat 0 as "not
        // stored".
        return mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{group.getId()});
    }

    /**
     * 删除群
     */
    public int deleteGroup(String groupId) {
        // Soft delete: the row stays, with the flag set to "1" and the last update date set to 0.
        // Readers that filter on the flag then drop it, and getGroupsLastUpdateKV reports it as
        // id=0, as if it were absent.
        ContentValues cv = new ContentValues();
        cv.put(DELETE, "1");
        cv.put(LASTUPDATEDATE, 0);
        return mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{groupId});
    }

    /**
     * 解散群
     */
    public int dissolveGroup(String groupId) {
        // Like deleteGroup but also sets the dissolution flag; returns 0 when no row has this id.
        ContentValues cv = new ContentValues();
        cv.put(DISSOLUTION_FLAG, "1");
        cv.put(DELETE, "1");
        cv.put(LASTUPDATEDATE, 0);
        return mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{groupId});
    }

    /**
     * 群聊天置顶
     *
     * @param groupId    groupId
     * @param isChatTop  0 取消 1 置顶
     * @param createTime 置顶时间
     * @return 更新的行数
     */
    public int updateGroupChatTop(String groupId, int isChatTop, long createTime) {
        // Only the two chat-top columns change. A later updateOrInsertGroupCommon keeps them,
        // while updateGroup or updateOrInsertGroup overwrite them from the model.
        ContentValues cv = new ContentValues();
        cv.put(IS_CHAT_TOP, isChatTop);
        cv.put(CHAT_TOP_DATE, createTime);
        return mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{groupId});
    }

    /**
     * 更新或者插入群
     *
     * @return void 返回类型
     * @Description: 此方法适用于列表的更新，不适用于单个的更新 因为没有更新数据库的lastOperateDatetime字段
     */
    public void updateOrInsertGroup(String where, ContentValues cv) {
        // where holds the group id value, not a SQL clause. On insert cv is written as given, so
        // the new row has an id only if cv contains ID, and columns missing from cv stay NULL.
        int updateCnt = mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{where});
        if (updateCnt == 0) {
            mDatabase.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * @param c
     * @Description: curosr转换成List
     */
    private ArrayList<GroupModel> genGroups(Cursor c) {
        // Reads every row into a model by column name and closes the cursor in finally, so the
        // caller must not use it afterwards; an empty cursor gives an empty list, never null.
        ArrayList<GroupModel> list = new ArrayList<GroupModel>();
        try {
            while (c.moveToNext()) {
                GroupModel upModel = new GroupModel();
                upModel.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
                upModel.setId(c.getString(c.getColumnIndex(ID)));
                upModel.setName(c.getString(c.getColumnIndex(NAME)));
                upModel.setCreatorId(c.getString(c.getColumnIndex(CREATOR_ID)));
                upModel.setAdminMembers(c.getString(c.getColumnIndex(ADMIN_MEMBERS)));
                upModel.setDesc(c.getString(c.getColumnIndex(DESC)));
                upModel.setCreatedDateTime(c.getString(c.getColumnIndex(CREATER_TIME)));
                upModel.setCreatedTimeStamp(c.getLong(c.getColumnIndex(CREATER_TIMESTAMP)));
                upModel.setMembers(c.getString(c.getColumnIndex(MEMBER_IDS)));
                upModel.setMemberNumber(c.getInt(c.getColumnIndex(MEMBER_NUMBER)));
                upModel.setContact(c.getInt(c.getColumnIndex(CONTACT)));
                upModel.setDelete(c.getInt(c.getColumnIndex(DELETE)));
                upModel.setTaskCount(c.getInt(c.getColumnIndex(TASK_COUNT)));
                upModel.setNamed(c.getInt(c.getColumnIndex(NAMED)));
                upModel.setDisplayNameFirstLetter(c.getString(c.getColumnIndex(DISPLAYNAME_FIRSTLETTER)));
                upModel.setLastOperateDatetime(c.getLong(c.getColumnIndex(LASTOPERATEDATETIME)));
                upModel.setLastUpdateDate(c.getLong(c.getColumnIndex(LASTUPDATEDATE)));
                upModel.setSilent(c.getInt(c.getColumnIndex(SILENT)));
                upModel.setShowNickName(c.getInt(c.getColumnIndex(SHOWNICKNAME)));
                upModel.setType(c.getString(c.getColumnIndex(TYPE)));
                upModel.setPublicFlag(c.getInt(c.getColumnIndex(PUBLIC_FLAG)));
                upModel.setRangeType(c.getString(c.getColumnIndex(RANGE_TYPE)));
                upModel.setGroupSoRangeListFromJson(c.getString(c.getColumnIndex(GROUPSORANGE_LIST)));
                upModel.setInvitationFlag(c.getInt(c.getColumnIndex(INVITATION_FLAG)));
                upModel.setDissolutionFlag(c.getInt(c.getColumnIndex(DISSOLUTION_FLAG)));
                upModel.setIsChatTop(c.getInt(c.getColumnIndex(IS_CHAT_TOP)));
                upModel.setChatTopDate(c.getLong(c.getColumnIndex(CHAT_TOP_DATE)));
                upModel.setMemberTimeStamp(c.getString(c.getColumnIndex(MEMBERS_INFO_TIME_STAMP)));
                list.add(upModel);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private HashMap<String, GroupModel> genGroupsMap(Cursor c) {
        // Same row mapping as genGroups, keyed by group id instead of listed.
        HashMap<String, GroupModel> map = new HashMap<String, GroupModel>();
        try {
            while (c.moveToNext()) {
                GroupModel upModel = new GroupModel();
                upModel.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
                upModel.setId(c.getString(c.getColumnIndex(ID)));
                upModel.setName(c.getString(c.getColumnIndex(NAME)));
                upModel.setCreatorId(c.getString(c.getColumnIndex(CREATOR_ID)));
                upModel.setAdminMembers(c.getString(c.getColumnIndex(ADMIN_MEMBERS)));
                upModel.setDesc(c.getString(c.getColumnIndex(DESC)));
                upModel.setCreatedDateTime(c.getString(c.getColumnIndex(CREATER_TIME)));
                upModel.setCreatedTimeStamp(c.getLong(c.getColumnIndex(CREATER_TIMESTAMP)));
                upModel.setMembers(c.getString(c.getColumnIndex(MEMBER_IDS)));
                upModel.setMemberNumber(c.getInt(c.getColumnIndex(MEMBER_NUMBER)));
                upModel.setContact(c.getInt(c.getColumnIndex(CONTACT)));
                upModel.setDelete(c.getInt(c.getColumnIndex(DELETE)));
                upModel.setTaskCount(c.getInt(c.getColumnIndex(TASK_COUNT)));
                upModel.setNamed(c.getInt(c.getColumnIndex(NAMED)));
                upModel.setDisplayNameFirstLetter(c.getString(c.getColumnIndex(DISPLAYNAME_FIRSTLETTER)));
                upModel.setLastOperateDatetime(c.getLong(c.getColumnIndex(LASTOPERATEDATETIME)));
                upModel.setLastUpdateDate(c.getLong(c.getColumnIndex(LASTUPDATEDATE)));
                upModel.setSilent(c.getInt(c.getColumnIndex(SILENT)));
                upModel.setShowNickName(c.getInt(c.getColumnIndex(SHOWNICKNAME)));
                upModel.setType(c.getString(c.getColumnIndex(TYPE)));
                upModel.setPublicFlag(c.getInt(c.getColumnIndex(PUBLIC_FLAG)));
                upModel.setRangeType(c.getString(c.getColumnIndex(RANGE_TYPE)));
                upModel.setGroupSoRangeListFromJson(c.getString(c.getColumnIndex(GROUPSORANGE_LIST)));
                upModel.setInvitationFlag(c.getInt(c.getColumnIndex(INVITATION_FLAG)));
                upModel.setDissolutionFlag(c.getInt(c.getColumnIndex(DISSOLUTION_FLAG)));
                upModel.setIsChatTop(c.getInt(c.getColumnIndex(IS_CHAT_TOP)));
                upModel.setChatTopDate(c.getLong(c.getColumnIndex(CHAT_TOP_DATE)));
                upModel.setMemberTimeStamp(c.getString(c.getColumnIndex(MEMBERS_INFO_TIME_STAMP)));
                // Rows with a null or empty id are skipped, and a later row with a repeated id
                // replaces the earlier one in the map.
                if (!TextUtils.isEmpty(upModel.getId()))
                    map.put(upModel.getId(), upModel);
            }
        } finally {
            c.close();
        }
        return map;
    }

    private GroupModel genGroup(Cursor c) {
        // Maps only the first row and always closes the cursor; returns null for a null cursor or
        // an empty result, and getGroup and getGroups pass that null on.
        GroupModel upModel = null;
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    upModel = new GroupModel();
                    upModel.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
                    upModel.setId(c.getString(c.getColumnIndex(ID)));
                    upModel.setName(c.getString(c.getColumnIndex(NAME)));
                    upModel.setCreatorId(c.getString(c.getColumnIndex(CREATOR_ID)));
                    upModel.setAdminMembers(c.getString(c.getColumnIndex(ADMIN_MEMBERS)));
                    upModel.setDesc(c.getString(c.getColumnIndex(DESC)));
                    upModel.setCreatedDateTime(c.getString(c.getColumnIndex(CREATER_TIME)));
                    upModel.setCreatedTimeStamp(c.getLong(c.getColumnIndex(CREATER_TIMESTAMP)));
                    upModel.setMembers(c.getString(c.getColumnIndex(MEMBER_IDS)));
                    upModel.setMemberNumber(c.getInt(c.getColumnIndex(MEMBER_NUMBER)));
                    upModel.setContact(c.getInt(c.getColumnIndex(CONTACT)));
                    upModel.setDelete(c.getInt(c.getColumnIndex(DELETE)));
                    upModel.setTaskCount(c.getInt(c.getColumnIndex(TASK_COUNT)));
                    upModel.setNamed(c.getInt(c.getColumnIndex(NAMED)));
                    upModel.setDisplayNameFirstLetter(c.getString(c.getColumnIndex(DISPLAYNAME_FIRSTLETTER)));
                    upModel.setLastOperateDatetime(c.getLong(c.getColumnIndex(LASTOPERATEDATETIME)));
                    upModel.setLastUpdateDate(c.getLong(c.getColumnIndex(LASTUPDATEDATE)));
                    upModel.setSilent(c.getInt(c.getColumnIndex(SILENT)));
                    upModel.setShowNickName(c.getInt(c.getColumnIndex(SHOWNICKNAME)));
                    upModel.setType(c.getString(c.getColumnIndex(TYPE)));
                    upModel.setPublicFlag(c.getInt(c.getColumnIndex(PUBLIC_FLAG)));
                    upModel.setRangeType(c.getString(c.getColumnIndex(RANGE_TYPE)));
                    upModel.setGroupSoRangeListFromJson(c.getString(c.getColumnIndex(GROUPSORANGE_LIST)));
                    upModel.setInvitationFlag(c.getInt(c.getColumnIndex(INVITATION_FLAG)));
                    upModel.setDissolutionFlag(c.getInt(c.getColumnIndex(DISSOLUTION_FLAG)));
                    upModel.setIsChatTop(c.getInt(c.getColumnIndex(IS_CHAT_TOP)));
                    upModel.setChatTopDate(c.getLong(c.getColumnIndex(CHAT_TOP_DATE)));
                    upModel.setMemberTimeStamp(c.getString(c.getColumnIndex(MEMBERS_INFO_TIME_STAMP)));
                }
            } finally {
                c.close();
            }
        }
        return upModel;
    }

    /**
     * @return List 返回类型
     * @Description: 获取所有（包括查看权限的）联系人群组列表
     */
    public List<GroupModel> getContactGroupList() {
        // Contact groups whose delete flag is not 1, most recently operated first.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, CONTACT + " =? AND " + DELETE + " !=?", new String[]{"1", "1"}, null, null,
                LASTOPERATEDATETIME + " desc");
        return genGroups(cursor);
    }

    /**
     * @return List 返回类型
     * @Description: 获取有任务的联系人群组列表
     */
    public List<GroupModel> getContactGroupListWithTask() {
        // Same filter plus a task count above 0, in no specified order.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, CONTACT + " =? AND " + DELETE + " !=? AND " + TASK_COUNT + ">?", new String[]{"1", "1", "0"}, null, null,
                null);
        return genGroups(cursor);
    }

    public Map<String, Long> getGroupUpdateMap() {
        // Maps id to last-operate time for contact groups that are not deleted and have a non-zero
        // time; rows with a NULL time also fail the != test and are left out.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{ID, LASTOPERATEDATETIME}, CONTACT + " =? AND " + DELETE + " !=? AND " + LASTOPERATEDATETIME + " !=?", new String[]{"1", "1", "0"}, null, null,
                null);
        Map<String,Long> map = new HashMap<>();
        while(cursor.moveToNext()){
            String id = cursor.getString(cursor.getColumnIndex(ID));
            Long time = cursor.getLong(cursor.getColumnIndex(LASTOPERATEDATETIME));
            map.put(id,time);
        }
        cursor.close();
        return map;
    }

    /**
     * @return List 返回类型
     * @Description: 获取没有任务的联系人群组列表
     */
    public List<GroupModel> getContactGroupListWithOutTask() {
        // Counterpart of getContactGroupListWithTask, with a task count equal to 0; a row with a
        // NULL count would match neither query.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, CONTACT + " =? AND " + DELETE + " !=? AND " + TASK_COUNT + "=?", new String[]{"1", "1", "0"}, null, null,
                null);
        return genGroups(cursor);
    }

    public HashMap<String, GroupModel> getGroupMap() {
        // All rows, soft-deleted ones included, unlike getAllGroupMap.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null,
                null);
        return genGroupsMap(cursor);
    }

    /**
     * 根据id获取群组
     *
     * @param ids
     * @return
     */
    public HashMap<String, GroupModel> getGroupMapByIds(Set<String> ids) {
        HashMap<String, GroupModel> map = null;
        // Returns null, not an empty map, when ids is null or joins to an empty string.
        if (ids != null) {
            String strIds = StringUtils.getIdsFromSet(ids);
            if (!TextUtils.isEmpty(strIds)) {
                // The placeholder count from getIdNum must equal the length of the array from
                // getStringArray for the query's arguments to bind.
                int idNum = StringUtils.getIdNum(strIds);
                String strIdsSql = StringUtils.getSqlIdsString(idNum);
                String where = ID + " in (" + strIdsSql + ")";
                String[] args = StringUtils.getStringArray(strIds);
                Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, where, args, null, null,
                        null);
                map = genGroupsMap(cursor);
            }
        }
        return map;
    }

    /**
     * 获取所有未删除的群组
     *
     * @return
     */
    public HashMap<String, GroupModel> getAllGroupMap() {
        // Every row whose delete flag is not 1, keyed by id; setValueToContactGroups relies on
        // this to treat deleted groups as missing.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, DELETE + " !=?", new String[]{"1"}, null, null,
                null);
        return genGroupsMap(cursor);
    }

    /**
     * 根据群id删除群
     *
     * @param groupId
     * @return int 返回类型
     */
    public int delGroupById(String groupId) {
        // Hard delete of every row with this id, returning how many were removed, unlike the flag
        // set by deleteGroup.
        return mDatabase.delete(TABLE_NAME, ID + "=?", new String[]{groupId});
    }

    /**
     * 更新群最后操作时间戳
     */
    public int updateGroupLastOperate(String groupId, long lastOpDateTime) {
        // Changes only the last-operate time that orders getContactGroupList and
        // getContactListWithOutTask; returns 0 when the id is not stored.
        ContentValues cv = new ContentValues();
        cv.put(LASTOPERATEDATETIME, lastOpDateTime);
        return mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{groupId});
    }

    /**
     * @param c
     * @Description: curosr转换成List
     */
    private List<ContactsModel> genContactGroups(Cursor c) {
        // Builds light contact entries holding only id, name, avatar and first letter; type "3"
        // marks them as groups, the same value setValueToContactGroups looks for.
        List<ContactsModel> listContacts = new ArrayList<ContactsModel>();
        try {
            while (c.moveToNext()) {
                ContactsModel contactsModel = new ContactsModel();
                contactsModel.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
                contactsModel.setId(c.getString(c.getColumnIndex(ID)));
                contactsModel.setName(c.getString(c.getColumnIndex(NAME)));
                contactsModel.setType("3");
                contactsModel.setLetter(c.getString(c.getColumnIndex(DISPLAYNAME_FIRSTLETTER)));
                listContacts.add(contactsModel);
            }
        } finally {
            c.close();
        }
        return listContacts;
    }

    /**
     * 获取指定ids联系人群组
     *
     * @param ids
     * @return
     */
    public List<ContactsModel> getContactGroups(String ids) {
        // Each id gets its own ? placeholder and bound argument, followed by the values for the
        // contact and delete filters. Example: ids "'a', b" splits into [a, b], giving in (?,?)
        // with args [a, b, 1, 1].
        List<String> idList = splitIdList(ids);
        StringBuilder placeholders = new StringBuilder();
        // Two slots past the ids are kept for the trailing contact and delete values.
        String[] args = new String[idList.size() + 2];
        for (int i = 0; i < idList.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args[i] = idList.get(i);
        }
        args[idList.size()] = "1";
        args[idList.size() + 1] = "1";
        Cursor c = mDatabase.query(TABLE_NAME, new String[]{ID, NAME, AVATAR, DISPLAYNAME_FIRSTLETTER},
                ID + " in (" + placeholders + ") AND " + CONTACT + " =? AND " + DELETE + " !=?", args, null, null,
                DISPLAYNAME_FIRSTLETTER + " asc");
        return genContactGroups(c);
    }

    /**
     * Splits on commas, trims each part and strips one pair of matching single or double quotes
     * when the part has at least two characters; parts left empty are dropped. Example: " 'x'
     * ,,"y",''" gives [x, y]. A null input gives an empty list, and a part such as 'z" with
     * mismatched quotes is kept as written.
     */
    private static List<String> splitIdList(String ids) {
        List<String> result = new ArrayList<String>();
        if (ids == null) {
            return result;
        }
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                    || (id.startsWith("\"") && id.endsWith("\"")))) {
                id = id.substring(1, id.length() - 1);
            }
            if (!TextUtils.isEmpty(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Refreshes group entries (type "3") in place from a single getAllGroupMap load; an entry
     * whose group is missing or soft-deleted is cleared with setEmpty, and entries of other types
     * are untouched.
     */
    public void setValueToContactGroups(List<ContactsModel> list) {
        HashMap<String, GroupModel> groupMap = getAllGroupMap();
        for (ContactsModel cm : list) {
            if ("3".equals(cm.getType())) {
                GroupModel g = groupMap.get(cm.getId());
                if (g != null) {
                    cm.setAvatar(g.getAvatar());
                    cm.setLetter(g.getDisplayNameFirstLetter());
                    cm.setName(g.getName());
                } else {
                    cm.setEmpty();
                }
            }
        }
    }

    public boolean checkGroupExist(String gorupId){
        // Counts rows with this id whatever their delete flag, so a soft-deleted group still
        // counts as existing.
        Cursor c = mDatabase.query(TABLE_NAME, new String[]{ID},ID + "=?", new String[]{gorupId}, null, null,null);
        int cnt = c.getCount();
        c.close();
        return cnt>0;
    }

    /**
     * 获取指定ids联系人名称
     *
     * @param ids
     * @return
     */
    public String getGroupNamesByIds(String ids) {
        // The in (...) clause comes from the StringUtils helpers, so the placeholder count and the
        // argument array must have the same length.
        int idNum = StringUtils.getIdNum(ids);
        String strIdsSql = StringUtils.getSqlIdsString(idNum);
        String where = ID + " in (" + strIdsSql + ")";
        String[] args = StringUtils.getStringArray(ids);

        Cursor c = mDatabase.query(TABLE_NAME, new String[]{NAME},
                where, args, null, null, DISPLAYNAME_FIRSTLETTER + " asc");
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndex(NAME));
                    sb.append(name);
                    // isLast puts a comma only between names, so rows A and B give "A,B". Names
                    // come in first-letter order rather than input order, and unknown ids add
                    // nothing.
                    if (!c.isLast()) {
                        sb.append(",");
                    }
                }
            } finally {
                c.close();
            }
        }
        return sb.toString();
    }

    /**
     * @param key
     * @return List 返回类型
     * @Description: 获取匹配字符的联系人群组列表
     */
    public List<ContactsModel> getContactListByKeyWord(String key) {
        // The key is wrapped in % on both sides and bound as an argument; any % or _ inside key
        // also acts as a LIKE wildcard, and SQLite's LIKE ignores case only for ASCII letters.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{ID, NAME, AVATAR, DISPLAYNAME_FIRSTLETTER},
                CONTACT + " =? AND " + DELETE + " !=? AND " + NAME + " like ?", new String[]{"1", "1", "%" + key + "%"}, null, null,
                DISPLAYNAME_FIRSTLETTER + " asc");
        return genContactGroups(cursor);
    }

    /**
     * @return List 返回类型
     * @Description: 获取所有（包括查看权限的）联系人群组列表
     */
    public List<ContactsModel> getContactList() {
        // Same filter as getContactGroupList, returned as contact entries sorted by first letter.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{ID, NAME, AVATAR, DISPLAYNAME_FIRSTLETTER},
                CONTACT + " =? AND " + DELETE + " !=?", new String[]{"1", "1"}, null, null,
                DISPLAYNAME_FIRSTLETTER + " asc");
        return genContactGroups(cursor);
    }

    /**
     * @return List 返回类型
     * @Description: 获取id不以T开头的联系人群组列表
     */
    public List<ContactsModel> getContactListWithOutTask() {
        // Excludes ids whose first character is T and soft-deleted rows; unlike getContactList it
        // does not filter on the contact flag, and it sorts by last-operate time.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{ID, NAME, AVATAR, DISPLAYNAME_FIRSTLETTER},
                " substr(" + ID + ",1,1) !=? AND " + DELETE + " !=?", new String[]{"T", "1"}, null, null,
                LASTOPERATEDATETIME + " desc");
        return genContactGroups(cursor);
    }

    /**
     * 获取id不以T开头的所有组
     * @return
     */
    public List<GroupModel> getAllGroupListWithOutTask() {
        // Same id and delete filter as getContactListWithOutTask, returning full models in no
        // specified order.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
                " substr(" + ID + ",1,1) !=? AND " + DELETE + " !=?", new String[]{"T", "1"}, null, null,
                null);
        return genGroups(cursor);
    }

    /**
     * 获取含任务的群组
     * @return
     */
    public List<GroupModel> getAllGroupListHasTask() {
        // The SQL keeps rows that are not deleted and have a task count above 0.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
                DELETE + " !=? AND " + TASK_COUNT + " >?", new String[]{"1","0"}, null, null,
                null);
        List<GroupModel> list = genGroups(cursor);
        List<GroupModel> valid = new ArrayList<GroupModel>();
        if (list != null && list.size() > 0) {
            for (GroupModel c : list) {
                // Drops any id that contains T anywhere, which is a wider test than the
                // first-character check in the WithOutTask methods.
                if (!c.getId().contains("T")) {
                    valid.add(c);
                }
            }
        }
        return valid;
    }

    /**
     * 根据id获取群
     * @param groudId
     * @return
     */
    public GroupModel getGroup(String groudId) {
        // Returns null when no row has this id; with duplicate rows only the first one returned is
        // used.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, ID + " =?", new String[]{groudId}, null, null, null);
        return genGroup(cursor);
    }

    /**
     * 设置群信息修改时间戳
     * @param groudId
     * @return
     */
    public int setMembersInfoTimeStamp(String groudId,String timeStamp) {
        // Stores the value as given in the TEXT column; getMembersInfoTimeStamp later parses it
        // with Long.parseLong, so it must be a decimal long or empty.
        ContentValues cv = new ContentValues();
        cv.put(MEMBERS_INFO_TIME_STAMP, timeStamp);
        return mDatabase.update(TABLE_NAME, cv, ID + "=?", new String[]{groudId});
    }

    /**
     * 获取群信息修改时间戳
     * @param groudId
     * @return
     */
    public long getMembersInfoTimeStamp(String groudId) {
        long timeStamp = 0l;
        // An empty id, a missing row or an empty stored value each give 0; a stored value that is
        // not a decimal long makes parseLong throw NumberFormatException.
        if(TextUtils.isEmpty(groudId)){
            return timeStamp;
        }
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{MEMBERS_INFO_TIME_STAMP}, ID + " =?", new String[]{groudId}, null, null, null);
        String timeStampStr = "";
        if(null != cursor && cursor.moveToNext()){
            timeStampStr = cursor.getString(cursor.getColumnIndex(MEMBERS_INFO_TIME_STAMP));
        }
        cursor.close();
        if(!TextUtils.isEmpty(timeStampStr)){
            timeStamp = Long.parseLong(timeStampStr);
        }
        return timeStamp;
    }

    /**
     * 根据id获取群列表
     * @param groudIds
     * @return
     */
    public ArrayList<GroupModel> getGroups(String groudIds) {

        ArrayList<GroupModel> groupModels = new ArrayList<>();
        // Splits on commas without trimming, so " b" is looked up with its space. Empty parts are
        // skipped and each other part costs one query; an id with no row adds null, so the list
        // holds one slot per non-empty part. groudIds must not be null.
        String[] ids = groudIds.split(",");
        for (String id : ids){
            if(id==null||"".equals(id)){continue;}
            Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, ID + " =?", new String[]{id}, null, null, null);
            GroupModel groupModel = genGroup(cursor);
            groupModels.add(groupModel);
        }
        return groupModels;
    }

    /**
     * 获取数据库中所有群ID
     *
     * @return
     */
    public Set<String> getGroupIds() {
        // Every stored id, soft-deleted rows included; the set collapses duplicate rows.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{ID}, null,  null, null, null, null);
        Set<String> groupSet = new HashSet<>();
        while (cursor.moveToNext()) {
            groupSet.add(cursor.getString(cursor.getColumnIndex(ID)));
        }
        cursor.close();
        return groupSet;
    }

    /**
     * 获取ids在数据库中是否存在，如果不存在 则 id=0 存在 则返回 id=最后更新时间
     *
     * @param strIds
     * @return
     */
    public String getGroupsLastUpdateKV(String strIds) {
        // Builds a comma-separated id=lastUpdate list: ids found come first in query order with
        // their date, then every id not found gets =0. Example: "a,b,c", where a has 100 and c was
        // soft-deleted (date 0) and b is absent, could give "a=100,c=0,b=0".
        Set<String> setIds = StringUtils.getSetFromIds(strIds);
        int idNum = StringUtils.getIdNum(strIds);
        String strIdsSql = StringUtils.getSqlIdsString(idNum);
        String where = ID + " in (" + strIdsSql + ") ";
        String[] args = StringUtils.getStringArray(strIds);

        Cursor c = mDatabase.query(TABLE_NAME, new String[]{ID, LASTUPDATEDATE},
                where, args, null, null, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(ID));
            long lastUpdate = c.getLong(c.getColumnIndex(LASTUPDATEDATE));
            sb.append(id + "=" + lastUpdate);
            if (!c.isLast()) {
                sb.append(",");
            }
            //将已经请求数据库的id从set中移除，剩下的即为数据库不存在的群
            setIds.remove(id);
        }
        c.close();
        Iterator<String> itr = setIds.iterator();
        // A separator goes between the two sections only when both have entries, so no leading or
        // doubled comma appears.
        if(sb.length()>0 && !setIds.isEmpty()) sb.append(",");
        while(itr.hasNext()){
            String id = itr.next();
            sb.append(id + "=0");
            if(itr.hasNext()) sb.append(",");
        }

        return sb.toString();
    }

    /**
     * 获取所有id在数据库中是否存在，如果不存在 则 id=0 存在 则返回 id=最后更新时间
     *
     * @param setIds
     * @return
     */
    public String getGroupsLastUpdateKV(Set<String> setIds) {
        // Same output as the String overload, but setIds is copied first, so the removals below
        // leave the caller's set unchanged.
        String strIds = StringUtils.getIdsFromSet(setIds);
        Set<String> allIds = new HashSet<>(setIds);
        int idNum = StringUtils.getIdNum(strIds);
        String strIdsSql = StringUtils.getSqlIdsString(idNum);
        String where = ID + " in (" + strIdsSql + ") ";
        String[] args = StringUtils.getStringArray(strIds);

        Cursor c = mDatabase.query(TABLE_NAME, new String[]{ID, LASTUPDATEDATE},
                where, args, null, null, null);
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex(ID));
                    long lastUpdate = c.getLong(c.getColumnIndex(LASTUPDATEDATE));
                    sb.append(id + "=" + lastUpdate);
                    if (!c.isLast()) {
                        sb.append(",");
                    }
                    //将已经请求数据库的id从set中移除，剩下的即为数据库不存在的群
                    allIds.remove(id);
                }
            } finally {
                c.close();
            }
        }

        Iterator<String> itr = allIds.iterator();
        if(sb.length()>0 && !allIds.isEmpty()) sb.append(",");
        while(itr.hasNext()){
            String id = itr.next();
            sb.append(id + "=0");
            if(itr.hasNext()) sb.append(",");
        }

        return sb.toString();
    }

    /**
     * 获取数据库中不存在的id，返回 id=0
     * @param setIds
     * @return
     */
    public String getGroupsLastUpdateKVWithOutExist(Set<String> setIds) {
        // Reports only ids with no stored row, each as id=0; ids that are stored, deleted or not,
        // are left out. Example: {a, b} with only a stored gives "b=0".
        String strIds = StringUtils.getIdsFromSet(setIds);
        Set<String> allIds = new HashSet<>(setIds);
        int idNum = StringUtils.getIdNum(strIds);
        String strIdsSql = StringUtils.getSqlIdsString(idNum);
        String where = ID + " in (" + strIdsSql + ") ";
        String[] args = StringUtils.getStringArray(strIds);

        Cursor c = mDatabase.query(TABLE_NAME, new String[]{ID, LASTUPDATEDATE},
                where, args, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex(ID));
                    //将已经请求数据库的id从set中移除，剩下的即为数据库不存在的群
                    allIds.remove(id);
                }
            } finally {
                c.close();
            }
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> itr = allIds.iterator();
        if(sb.length()>0 && !allIds.isEmpty()) sb.append(",");
        while(itr.hasNext()){
            String id = itr.next();
            sb.append(id + "=0");
            if(itr.hasNext()) sb.append(",");
        }

        return sb.toString();
    }

    public long getGroupLastUpdateDate(String id) {
        // 0 when no row has this id; otherwise the date of the first matching row.
        long lastUpdate = 0;
        Cursor c = mDatabase.query(TABLE_NAME, new String[]{LASTUPDATEDATE},
                ID + " =?", new String[]{id}, null, null,
                null);
        if (c != null) {
            try {
                if (c.moveToNext()) {

                     lastUpdate = c.getLong(c.getColumnIndex(LASTUPDATEDATE));
                }
            } finally {
                c.close();
            }
        }
        return lastUpdate;
    }

    /**
     * 清空数据库
     */
    public void clearDB() {
        // Removes every row but keeps the table and the open handle, and leaves no soft-deleted
        // rows behind.
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Drops only the singleton reference; the old helper's handle and counter are not touched. The
     * next getInstance builds a new helper, which derives the file name again from whatever
     * getUserDbId returns at that time.
     */
    public static void reset() {
        instance = null;
    }
}
