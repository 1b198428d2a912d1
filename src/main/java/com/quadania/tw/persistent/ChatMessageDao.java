/*
 * Stores chat messages in one SQLCipher table, one row per message, and reads them back as
 * ChatMessageModel objects. Writes are upserts: an update matched on message id and type, or on
 * another column and type, runs first, and a row is inserted only when nothing matched. Reads page
 * backwards through a session by message id, count unread rows, or pick each session's latest row;
 * some of them then drop messages whose sender, contact or group is missing from the local member
 * and group stores. Ids dropped that way are requested from the server, and a broadcast tells
 * listeners to refresh. Every operation uses the database handed in through setDatabase, so it
 * must be set before use.
 */
package com.quadania.tw.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.ContactsModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.model.QueryMsgModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;


/**
 * Data access object for the message table. Each query method builds its own selection string and
 * passes values as bound arguments. Paging, ordering and range deletes compare MESSAGE_ID, which
 * is declared TEXT, so they order by text and not by number.
 */
public class ChatMessageDao implements ITableOper
{
    /**
     * Table name used by every statement in this class and by the DROP in onUpgrade.
     */
    public final static String TABLE_NAME = "tw_chat_message";

    /**
     * Column names, shared by the schema in onCreate, the ContentValues writers and the cursor
     * readers. Adding a column means touching all three places.
     */
    public static final String ID = "id",
            // 消息id
            MESSAGE_ID = "messageId",
            // 会话id 私聊：对方id 群聊：群id
            SESSION_ID = "sessionId",
            // 发送者id
            SENDER_ID = "senderId",
            // 发送内容
            CONTENT = "content",
            // 发送文件签名
            CCD = "ccd",
            // 发送时间戳
            TIME_STAMP = "timeStamp",
            // 是否 @我
            AT_ME = "atMe",
            // 是否是原图
            IMG_ORI = "imageOri",
            // 文本已读
            READ = "read",
            // 内容已读
            CONTENT_READ = "contentRead",
            // 聊天类型
            TYPE = "type",
            // 是否发送成功
            SEND_SUCCESS = "sendSuccess",
            // 已发送|已答复标志位
            SEND_STATE = "sendState",
            // 消息内容类型
            CONTENT_TYPE = "contentType",
            // 图片大小 音频时长 视频时长
            SIZE_INFO = "sizeInfo",
            // 图片宽度
            IMG_WIDTH = "imgWidth",
            // 图片高度
            IMG_HEIGHT = "imgHeight",
            //备注
            REMARK="remark",
            // 本地文件名
            LOCALFILENAME = "localFileName",
            // 视频缩略图地址
            VIDEO_THUMBURL = "videoThumbUrl",
            //发送时的时间戳
            SEND_TIME = "sendTime",
    		//发送者名称
    		SENDER_NAME = "senderName";

    /**
     * Projection for queries that fill a whole model. It names every column in the schema, so
     * getMessage, getMessageCurrent and getMessages can look up any column by name.
     */
    private final static String[] ALL_COLUMNS = new String[]
    { ID, MESSAGE_ID, SESSION_ID, SENDER_ID, CONTENT, CCD, TIME_STAMP, AT_ME,
            IMG_ORI, READ, CONTENT_READ, TYPE, SEND_SUCCESS, SEND_STATE, CONTENT_TYPE, SIZE_INFO, IMG_WIDTH, IMG_HEIGHT, REMARK, LOCALFILENAME,VIDEO_THUMBURL, SEND_TIME ,SENDER_NAME };

    /**
     * Context used only to read the logged-in user and to send the refresh broadcasts after a
     * server fetch.
     */
    private final Context mContext;

    /**
     * Open database shared by every method except onCreate and onUpgrade, which get their handle
     * as a parameter. Nothing here opens or closes it.
     */
    private SQLiteDatabase mDatabase;

    public ChatMessageDao(Context context)
    {
        mContext = context;
    }

    public SQLiteDatabase getDatabase()
    {
        return mDatabase;
    }

    public void setDatabase(SQLiteDatabase database)
    {
        mDatabase = database;
    }

    /**
     * Creates the table if it is absent. Column order differs from ALL_COLUMNS, which does no harm
     * because every read resolves columns by name.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Columns declared NUMBER get numeric affinity in SQLite and TEXT columns keep strings, so
        // messageId "10" sorts before "9" in every ORDER BY and range test on MESSAGE_ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + MESSAGE_ID + " TEXT,"
                + SESSION_ID + " TEXT,"+SENDER_NAME+" TEXT,"+SENDER_ID + " TEXT," + CONTENT
                + " TEXT," + CCD + " TEXT," + TYPE + " TEXT," + TIME_STAMP
                + " NUMBER," + SEND_TIME + " NUMBER," + AT_ME + " NUMBER," + IMG_ORI + " NUMBER,"
                + READ + " NUMBER," + CONTENT_READ + " NUMBER,"
                + SEND_SUCCESS + " NUMBER," + SEND_STATE + " NUMBER,"
                + CONTENT_TYPE + " NUMBER," + SIZE_INFO + " NUMBER," + IMG_WIDTH
                + " NUMBER," + IMG_HEIGHT + " NUMBER,"
                +REMARK+" TEXT"+","
                + LOCALFILENAME+" TEXT"+","
                + VIDEO_THUMBURL+" TEXT"+");");
    }

    /**
     * Any version change drops the table and recreates it empty, so all stored messages are lost
     * on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Must run before onCreate, because CREATE TABLE IF NOT EXISTS would otherwise keep the
        // old schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    // 消息入库
    public void insertMessages(List<ChatMessageModel> listMsg)
    {
        // Batch upsert that keeps the read flag of rows already stored. All rows share one
        // transaction, so one failing row rolls back the whole batch, and the exception is only
        // printed.
        try
        {
            mDatabase.beginTransaction();

            for (ChatMessageModel chatMessageModel : listMsg)
            {
                // 更新消息库 插入消息 或更新消息
                updateOnInsertMessageWithNoRead(chatMessageModel);
            }
            // Marks the transaction successful only after every row went through. If any call
            // throws, this step is skipped and endTransaction rolls everything back.
            mDatabase.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (mDatabase != null)
                {
                    // endTransaction has its own try so that a failure while committing or rolling
                    // back is printed and not thrown to the caller.
                    mDatabase.endTransaction();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Batch upsert through updateOrInsertMessage, which also overwrites READ with the model's
     * value, unlike insertMessages. Its transaction handling is the same: all rows commit or none
     * do.
     */
    public void updateOrInsertMessages(List<ChatMessageModel> listMsg)
    {
    	try
        {
            mDatabase.beginTransaction();

            for (ChatMessageModel chatMessageModel : listMsg)
            {
                // 更新消息库 插入消息 或更新消息
            	updateOrInsertMessage(chatMessageModel);
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (mDatabase != null)
                {
                    mDatabase.endTransaction();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the row matched by message id and type. The read column is not written, so the
     * stored read flag survives a resend. Returns the number of rows changed, and 0 tells the
     * caller to insert.
     */
    private int updateMessageNoRead(ChatMessageModel model)
    {
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, model.getMessageId());
        cv.put(SENDER_ID, model.getSenderId());
        cv.put(SESSION_ID, model.getSessionId());
        cv.put(SENDER_NAME, model.getSenderName());
        cv.put(CONTENT, model.getContent());
        cv.put(CCD, model.getCcd());
        cv.put(TIME_STAMP, model.getTimeStamp());
        cv.put(SEND_TIME, model.getSendTime());
        cv.put(AT_ME, model.getAtMe());
        cv.put(IMG_ORI, model.getImgOri());
        cv.put(CONTENT_READ, model.getContentRead());
        cv.put(TYPE, model.getType());
        cv.put(SEND_SUCCESS, model.getSendSuccess());
        cv.put(SEND_STATE, model.getSendState());
        cv.put(CONTENT_TYPE, model.getContentType());
        cv.put(SIZE_INFO, model.getSizeInfo());
        cv.put(IMG_WIDTH, model.getImgWidth());
        cv.put(IMG_HEIGHT, model.getImgHeight());
        cv.put(REMARK, model.getRemarkBuf());
        cv.put(LOCALFILENAME, model.getLocalFileName());
        cv.put(VIDEO_THUMBURL, model.getVideoThumbUrl());

        // The match is on both message id and type. A message id stored under another type counts
        // as a different row here, so an insert follows.
        String whereClause = MESSAGE_ID + "=? AND " + TYPE + "=?";
         String[] whereArgs = new String[]
         { model.getMessageId() + "", model.getType() };
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Full update keyed on message id and type that writes every column, READ included. It returns
     * the number of rows changed, and updateOrInsertMessage reads 0 as "insert instead".
     */
    private int updateMessage(ChatMessageModel model)
    {
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, model.getMessageId());
        cv.put(SENDER_ID, model.getSenderId());
        cv.put(SESSION_ID, model.getSessionId());
        cv.put(SENDER_NAME, model.getSenderName());
        cv.put(CONTENT, model.getContent());
        cv.put(CCD, model.getCcd());
        cv.put(TIME_STAMP, model.getTimeStamp());
        cv.put(SEND_TIME, model.getSendTime());
        cv.put(AT_ME, model.getAtMe());
        cv.put(IMG_ORI, model.getImgOri());
        cv.put(READ, model.getRead());
        cv.put(CONTENT_READ, model.getContentRead());
        cv.put(TYPE, model.getType());
        cv.put(SEND_SUCCESS, model.getSendSuccess());
        cv.put(SEND_STATE, model.getSendState());
        cv.put(CONTENT_TYPE, model.getContentType());
        cv.put(SIZE_INFO, model.getSizeInfo());
        cv.put(IMG_WIDTH, model.getImgWidth());
        cv.put(IMG_HEIGHT, model.getImgHeight());
        cv.put(REMARK, model.getRemarkBuf());
        cv.put(LOCALFILENAME, model.getLocalFileName());
        cv.put(VIDEO_THUMBURL, model.getVideoThumbUrl());

        // The message id is turned into a string with + "" so it fits the String[] of bound
        // arguments. A null id becomes the text "null" and matches nothing.
        String whereClause = MESSAGE_ID + "=? AND " + TYPE + "=?";
        String[] whereArgs = new String[]
           { model.getMessageId() + "", model.getType() };
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Same full update, but matched on a column chosen by the caller plus type. The column name
     * goes into the SQL as raw text, so callers pass one of this class's constants.
     */
    private int updateMessage(ChatMessageModel model , String whereColumn , String whereValue)
    {
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, model.getMessageId());
        cv.put(SENDER_ID, model.getSenderId());
        cv.put(SENDER_NAME, model.getSenderName());
        cv.put(SESSION_ID, model.getSessionId());
        cv.put(CONTENT, model.getContent());
        cv.put(CCD, model.getCcd());
        cv.put(TIME_STAMP, model.getTimeStamp());
        cv.put(SEND_TIME, model.getSendTime());
        cv.put(AT_ME, model.getAtMe());
        cv.put(IMG_ORI, model.getImgOri());
        cv.put(READ, model.getRead());
        cv.put(CONTENT_READ, model.getContentRead());
        cv.put(TYPE, model.getType());
        cv.put(SEND_SUCCESS, model.getSendSuccess());
        cv.put(SEND_STATE, model.getSendState());
        cv.put(CONTENT_TYPE, model.getContentType());
        cv.put(SIZE_INFO, model.getSizeInfo());
        cv.put(IMG_WIDTH, model.getImgWidth());
        cv.put(IMG_HEIGHT, model.getImgHeight());
        cv.put(REMARK, model.getRemarkBuf());
        cv.put(LOCALFILENAME, model.getLocalFileName());
        cv.put(VIDEO_THUMBURL, model.getVideoThumbUrl());

        // Example: whereColumn REMARK and whereValue "abc" give "remark=? AND type=?" with
        // arguments {"abc", model type}.
        String whereClause = whereColumn + "=? AND " + TYPE + "=?";
        String[] whereArgs = new String[]
          { whereValue, model.getType() };
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Checks whether any row has the given value in the given column. Only the count of the cursor
     * is used, and the cursor is closed before the method returns.
     */
    public boolean checkExist(String columnName,
            String value)
    {
    	boolean isExist = false;
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]
        { MESSAGE_ID }, columnName + "=?", new String[]
        { value }, null, null, null);
        if (cursor.getCount() > 0)
        {
            isExist = true;
        }
        cursor.close();

        return isExist;
    }
    
    /**
     * Upsert keyed on timestamp and type. Both rows with the same timestamp and type get updated,
     * and a new row is inserted only when none matched.
     */
    public void updateOrInsertMessageByTimeStamp(ChatMessageModel model)
    {
        int updateCount = updateMessage(model, TIME_STAMP, model.getTimeStamp() + "");
        if (updateCount == 0)
        {
            insertMessage(model);
        }
    }

	/**
	 * Update keyed on timestamp and type with no insert fallback. It returns the number of rows
	 * changed, so 0 means no row had that timestamp and type.
	 */
	public int updateMessageByTimeStamp(ChatMessageModel model) {
		return updateMessage(model, TIME_STAMP, model.getTimeStamp() + "");
	}
    
    /**
     * Upsert keyed on the remark and type. The returned count is the number of rows updated, so 0
     * means a row was inserted.
     */
    public int updateOrInsertMessageByRemark(ChatMessageModel model)
    {
    	int updateCount = 0;
    	// An empty or null remark skips the update, leaving updateCount at 0, so such a model is
    	// always inserted as a new row.
    	if(!TextUtils.isEmpty(model.getRemarkBuf())){
    		updateCount = updateMessage(model, REMARK, model.getRemarkBuf());
    	}
        if (updateCount == 0)
        {
            insertMessage(model);
        }
        return updateCount;
    }
    
    /**
     * Deletes every row whose given column equals the value and returns how many were removed. The
     * column name is put into the SQL as text.
     */
    public int deleteMessage(String columnName , String value){
    	return mDatabase.delete(TABLE_NAME, columnName+"=?", new String[]{value});
    }
    
    /**
     * Sets SEND_STATE on the matching rows and returns how many changed. Despite the name, this
     * method never inserts.
     */
    public int updateOrInsertMessageSendStateByMessageId(String messageId , boolean exist , int sendState , boolean compare){
    	ContentValues values = new ContentValues();
    	values.put(SEND_STATE, sendState);
    	String sendStateString = null;
    	// With exist set, every row whose message id is at or below the given id, compared as text
    	// and in any session, gets the new state. Otherwise only the row with exactly that id
    	// does.
    	if(exist){
    		sendStateString = MESSAGE_ID + "<=?";
    	}
    	else {
    		sendStateString = MESSAGE_ID + "=?";
		}
    	
    	String[] whereArgs = null;
    	// With compare set, a row is changed only if its current state is at or below the new one.
    	// Example: sendState 2 updates rows holding 1 or 2 and leaves rows holding 3 as they are.
    	if(compare){
    		sendStateString += (" AND "+SEND_STATE+"<=?");
    		whereArgs = new String[]{messageId , sendState + ""};
    	}
    	else {
    		whereArgs = new String[]{messageId};
		}
    	return mDatabase.update(TABLE_NAME, values, sendStateString, whereArgs);
    }

    /**
     * Inserts a new row with every column from the model. ID is left out, so AUTOINCREMENT assigns
     * it.
     */
    public void insertMessage(ChatMessageModel model)
    {
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, model.getMessageId());
        cv.put(SENDER_ID, model.getSenderId());
        cv.put(SESSION_ID, model.getSessionId());
        cv.put(SENDER_NAME, model.getSenderName());
        cv.put(CONTENT, model.getContent());
        cv.put(CCD, model.getCcd());
        cv.put(TIME_STAMP, model.getTimeStamp());
        cv.put(SEND_TIME, model.getSendTime());
        cv.put(AT_ME, model.getAtMe());
        cv.put(IMG_ORI, model.getImgOri());
        cv.put(READ, model.getRead());
        cv.put(CONTENT_READ, model.getContentRead());
        cv.put(TYPE, model.getType());
        cv.put(SEND_SUCCESS, model.getSendSuccess());
        cv.put(SEND_STATE, model.getSendState());
        cv.put(CONTENT_TYPE, model.getContentType());
        cv.put(SIZE_INFO, model.getSizeInfo());
        cv.put(IMG_WIDTH, model.getImgWidth());
        cv.put(IMG_HEIGHT, model.getImgHeight());
        cv.put(REMARK, model.getRemarkBuf());
        cv.put(LOCALFILENAME, model.getLocalFileName());
        cv.put(VIDEO_THUMBURL, model.getVideoThumbUrl());

        // insert reports failure through its return value, which is ignored here, so a failed
        // insert goes unnoticed by the caller.
        mDatabase.insert(TABLE_NAME, null, cv);
    }

    /**
     * Update keyed on message id and type, then an insert if nothing matched. This overwrites the
     * stored read flag with the model's value.
     */
    public void updateOrInsertMessage(ChatMessageModel model)
    {
        int updateCount = updateMessage(model);
        if (updateCount == 0)
        {
            insertMessage(model);
        }
    }

	/**
	 * Upsert that keeps the stored read flag. See updateMessageNoRead.
	 */
	public void updateOnInsertMessageWithNoRead(ChatMessageModel model) {
		// Example: a message already stored and read is received again. The update matches it and
		// leaves READ at 1, so no insert happens and the message does not reappear as unread.
		int update = updateMessageNoRead(model);
		if (update == 0) {
			insertMessage(model);
		}
	}

    /**
     * Maps only the first row of the cursor, returns null when the cursor is null or empty, and
     * always closes the cursor, even if a column lookup throws.
     */
    private ChatMessageModel getMessage(Cursor cursor)
    {
        ChatMessageModel message = null;
        try
        {
            // moveToNext on a fresh cursor moves to the first row, and it returns false for an
            // empty result, which leaves message null.
            if (cursor != null && cursor.moveToNext())
            {
                message = new ChatMessageModel();

                message.setId(cursor.getString(cursor.getColumnIndex(ID)));
                message.setMessageId(cursor
                        .getString(cursor.getColumnIndex(MESSAGE_ID)));
                message.setContent(cursor.getString(cursor
                        .getColumnIndex(CONTENT)));
                message.setCcd(cursor.getString(cursor.getColumnIndex(CCD)));
                message.setSenderId(cursor.getString(cursor
                        .getColumnIndex(SENDER_ID)));
                message.setSenderName(cursor.getString(cursor
						.getColumnIndex(SENDER_NAME)));

                message.setSessionId(cursor.getString(cursor
                        .getColumnIndex(SESSION_ID)));
                message.setTimeStamp(cursor.getLong(cursor
                        .getColumnIndex(TIME_STAMP)));
                message.setSendTime(cursor.getLong(cursor
                		.getColumnIndex(SEND_TIME)));
                message.setAtMe(cursor.getInt(cursor.getColumnIndex(AT_ME)));
                message.setImgOri(cursor
                        .getInt(cursor.getColumnIndex(IMG_ORI)));
                message.setRead(cursor.getInt(cursor.getColumnIndex(READ)));
                message.setContentRead(cursor.getInt(cursor
                        .getColumnIndex(CONTENT_READ)));
                message.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
                message.setSendSuccess(cursor.getInt(cursor
                        .getColumnIndex(SEND_SUCCESS)));
                message.setSendState(cursor.getInt(cursor
                        .getColumnIndex(SEND_STATE)));
                message.setContentType(cursor.getInt(cursor
                        .getColumnIndex(CONTENT_TYPE)));
                message.setSizeInfo(cursor.getInt(cursor
                        .getColumnIndex(SIZE_INFO)));
                message.setImgWidth(cursor.getInt(cursor
                        .getColumnIndex(IMG_WIDTH)));
                message.setImgHeight(cursor.getInt(cursor
                        .getColumnIndex(IMG_HEIGHT)));
                message.setRemarkBuf(cursor.getString(cursor
                        .getColumnIndex(REMARK)));
                message.setLocalFileName(cursor.getString(cursor
                        .getColumnIndex(LOCALFILENAME)));
                message.setVideoThumbUrl(cursor.getString(cursor
                        .getColumnIndex(VIDEO_THUMBURL)));

            }
        } finally
        {
            // The cursor is closed here, so callers must not use it after this call.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return message;
    }
    
    /**
     * Maps the row the cursor is on now, without moving or closing it. This is what lets
     * getMessagesQueryBykey call it inside its own moveToNext loop.
     */
    private ChatMessageModel getMessageCurrent(Cursor cursor)
    {
    	ChatMessageModel message = null;

    	message = new ChatMessageModel();
    	
    	message.setId(cursor.getString(cursor.getColumnIndex(ID)));
    	message.setMessageId(cursor
    			.getString(cursor.getColumnIndex(MESSAGE_ID)));
    	message.setContent(cursor.getString(cursor
    			.getColumnIndex(CONTENT)));
    	message.setCcd(cursor.getString(cursor.getColumnIndex(CCD)));
    	message.setSenderId(cursor.getString(cursor
    			.getColumnIndex(SENDER_ID)));
    	 message.setSenderName(cursor.getString(cursor
    	 .getColumnIndex( SENDER_NAME)));
    	
    	message.setSessionId(cursor.getString(cursor
    			.getColumnIndex(SESSION_ID)));
    	message.setTimeStamp(cursor.getLong(cursor
    			.getColumnIndex(TIME_STAMP)));
    	message.setSendTime(cursor.getLong(cursor
    			.getColumnIndex(SEND_TIME)));
    	message.setAtMe(cursor.getInt(cursor.getColumnIndex(AT_ME)));
    	message.setImgOri(cursor
    			.getInt(cursor.getColumnIndex(IMG_ORI)));
    	message.setRead(cursor.getInt(cursor.getColumnIndex(READ)));
    	message.setContentRead(cursor.getInt(cursor
    			.getColumnIndex(CONTENT_READ)));
    	message.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
    	message.setSendSuccess(cursor.getInt(cursor
    			.getColumnIndex(SEND_SUCCESS)));
    	message.setSendState(cursor.getInt(cursor
    			.getColumnIndex(SEND_STATE)));
    	message.setContentType(cursor.getInt(cursor
    			.getColumnIndex(CONTENT_TYPE)));
    	message.setSizeInfo(cursor.getInt(cursor
    			.getColumnIndex(SIZE_INFO)));
    	message.setImgWidth(cursor.getInt(cursor
    			.getColumnIndex(IMG_WIDTH)));
    	message.setImgHeight(cursor.getInt(cursor
    			.getColumnIndex(IMG_HEIGHT)));
    	message.setRemarkBuf(cursor.getString(cursor
				.getColumnIndex(REMARK)));
    	message.setLocalFileName(cursor.getString(cursor
				.getColumnIndex(LOCALFILENAME)));
    	message.setVideoThumbUrl(cursor.getString(cursor
				.getColumnIndex(VIDEO_THUMBURL)));
    	
    	return message;
    }

    /**
     * Maps every remaining row in cursor order and then closes the cursor. The result is empty
     * when there are no rows, and never null.
     */
    private ArrayList<ChatMessageModel> getMessages(Cursor cursor)
    {
        ArrayList<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        while (cursor.moveToNext())
        {
            ChatMessageModel message = new ChatMessageModel();

            message.setId(cursor.getString(cursor.getColumnIndex(ID)));
            message.setMessageId(cursor.getString(cursor
                    .getColumnIndex(MESSAGE_ID)));
            message.setContent(cursor.getString(cursor
                    .getColumnIndex(CONTENT)));
            message.setCcd(cursor
                    .getString(cursor.getColumnIndex(CCD)));
            message.setSenderId(cursor.getString(cursor
                    .getColumnIndex(SENDER_ID)));
            message.setSenderName(cursor.getString(cursor
					.getColumnIndex(SENDER_NAME)));
            
            message.setSessionId(cursor.getString(cursor
                    .getColumnIndex(SESSION_ID)));
            message.setTimeStamp(cursor.getLong(cursor
                    .getColumnIndex(TIME_STAMP)));
            message.setSendTime(cursor.getLong(cursor
            		.getColumnIndex(SEND_TIME)));
            message.setAtMe(cursor.getInt(cursor.getColumnIndex(AT_ME)));
            message.setImgOri(cursor.getInt(cursor
                    .getColumnIndex(IMG_ORI)));
            message.setRead(cursor
                    .getInt(cursor.getColumnIndex(READ)));
            message.setContentRead(cursor.getInt(cursor
                    .getColumnIndex(CONTENT_READ)));
            message.setType(cursor.getString(cursor
                    .getColumnIndex(TYPE)));
            message.setSendSuccess(cursor.getInt(cursor
                    .getColumnIndex(SEND_SUCCESS)));
            message.setSendState(cursor.getInt(cursor
                    .getColumnIndex(SEND_STATE)));
            message.setContentType(cursor.getInt(cursor
                    .getColumnIndex(CONTENT_TYPE)));
            message.setSizeInfo(cursor.getInt(cursor
                    .getColumnIndex(SIZE_INFO)));
            message.setImgWidth(cursor.getInt(cursor
                    .getColumnIndex(IMG_WIDTH)));
            message.setImgHeight(cursor.getInt(cursor
                    .getColumnIndex(IMG_HEIGHT)));
            message.setRemarkBuf(cursor.getString(cursor
					.getColumnIndex(REMARK)));
            message.setLocalFileName(cursor.getString(cursor
					.getColumnIndex(LOCALFILENAME)));
            message.setVideoThumbUrl(cursor.getString(cursor
					.getColumnIndex(VIDEO_THUMBURL)));
            
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the greatest message id in the whole table, any session or type, or null when the
     * table is empty.
     */
    public String getLastMessageId()
    {
        String str = null;

        // The order is by text, so stored ids "9" and "10" give "9", because TEXT columns compare
        // character by character.
        Cursor cursor = mDatabase.rawQuery("SELECT " + MESSAGE_ID + " FROM "
                + TABLE_NAME + " order by " + MESSAGE_ID + " desc limit 1",
                null);
        if (cursor.moveToNext())
        {
            str = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
        }
        cursor.close();
        return str;
    }

    /**
     * Greatest message id among private-type rows of one session, or null if that session has
     * none.
     */
    public String getLastMessageIdByPrivateId(String privateId)
    {
        String str = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]
        { MESSAGE_ID }, TYPE + "=? AND " + SESSION_ID + "=?", new String[]
        { MessageBase.TYPE_PRIVATE, privateId }, null, null, MESSAGE_ID + " desc limit 1");
        if (cursor.moveToNext())
        {
            str = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
        }
        cursor.close();
        return str;
    }

    /**
     * Greatest message id among rows from one sender, in any session or type, or null if there are
     * none.
     */
    public String getLastMessageIdBySendId(String sendId)
    {
        String str = null;
        Cursor cursor = mDatabase.rawQuery("SELECT " + MESSAGE_ID + " FROM "
                + TABLE_NAME + " where " + SENDER_ID + " = ?" + " order by "
                + MESSAGE_ID + " desc limit 1", new String[]
        { sendId });
        if (cursor.moveToNext())
        {
            str = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
        }
        cursor.close();
        return str;
    }

    /**
     * Greatest message id among group-type rows of one session, or null if there are none.
     */
    public String getLastMessageIdByGroupId(String groupId)
    {
        String str = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]
        { MESSAGE_ID }, TYPE + "=? AND " + SESSION_ID + "=?", new String[]
        { MessageBase.TYPE_GROUP, groupId }, null, null, MESSAGE_ID + " desc limit 1");
        if (cursor.moveToNext())
        {
            str = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
        }
        cursor.close();
        return str;
    }

    /**
     * Returns up to lastCnt of the newest private messages of a session, oldest first, without the
     * messages that filterInvisibaleMessage removes.
     */
    public ArrayList<ChatMessageModel> getMessageByPrivateId(Context context,
            String privateId, int lastCnt)
    {
        // The newest rows are taken first with DESC plus LIMIT, so the page holds the latest
        // messages and not the earliest ones.
        String sql = "SELECT * FROM "+TABLE_NAME+" where "+TYPE+"=? AND "+SESSION_ID + " =?" + " order by "
                + MESSAGE_ID + " desc limit 0,?";
        Cursor cursor = mDatabase.rawQuery(
                sql, new String[]{MessageBase.TYPE_PRIVATE , privateId , lastCnt + ""});
        ArrayList<ChatMessageModel> messageList = getMessages(cursor);
        // Filtering runs after the LIMIT, so fewer than lastCnt may come back. Example: lastCnt 20
        // with 3 messages from senders missing from the member store returns 17.
        messageList = filterInvisibaleMessage(messageList, context);

        // Reversing turns the newest-first query result into oldest-first order.
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Pages backwards through a private session. An empty lastMsgId loads the newest page, and
     * otherwise the page holds the messages just before lastMsgId.
     */
    public ArrayList<ChatMessageModel> getMessageByPrivateId(Context context,
            String privateId, String lastMsgId, int lastCnt)
    {
        Cursor cursor = null;
        // TextUtils.isEmpty treats null and "" the same, so both load the first page.
        if (TextUtils.isEmpty(lastMsgId))
        {
            String sql = "SELECT * FROM "+TABLE_NAME+" where "+TYPE+"=? AND "+SESSION_ID + " =?" + " order by "
                    + MESSAGE_ID + " desc limit 0,?";
            cursor = mDatabase.rawQuery(
                    sql, new String[]{MessageBase.TYPE_PRIVATE , privateId , lastCnt + ""});
        }
        else
        {
            // The strict < leaves out the row for lastMsgId itself, which is already on screen.
            // Passing the oldest id shown therefore continues without an overlap.
            String sql = "SELECT * FROM "+TABLE_NAME+" where "+TYPE+"=? AND "+SESSION_ID + " = ? AND "+MESSAGE_ID + " < ?" + " order by "
                    + MESSAGE_ID + " desc limit 0,?";
            cursor = mDatabase.rawQuery(
                    sql, new String[]{MessageBase.TYPE_PRIVATE , privateId , lastMsgId , lastCnt + ""});
        }
        ArrayList<ChatMessageModel> messageList = getMessages(cursor);
        messageList = filterInvisibaleMessage(messageList, context);

        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * 根据messageremark拿到指定的message
     */
    public ChatMessageModel getMessageByRemark(String remark)
    {
        // If more than one row has this remark, getMessage returns only whichever the query gives
        // first.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, REMARK + "=?",
                new String[]
                { remark }, null, null, null);
        return getMessage(cursor);
    }
    /**
     * 根据messageid拿到指定的message
     */
    public ChatMessageModel getMessageByMessageId(String messageId)
    {
        // Looks up by message id alone, without type, so only the first row found is returned if
        // several types share the id.
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, MESSAGE_ID + "=?",
                new String[]
                        { messageId }, null, null, null);
        return getMessage(cursor);
    }

    /**
     * Group version of the newest-page query. It limits, filters and reverses in the same way as
     * the private version.
     */
    public ArrayList<ChatMessageModel> getMessageByGroupId(Context context,
            String groupId, int lastCnt)
    {
        String sql = "SELECT * FROM "+TABLE_NAME+" where "+TYPE+"=? AND "+SESSION_ID
        		+ "=?"  + " order by "
                + MESSAGE_ID + " desc limit 0,?";
        Cursor cursor = mDatabase.rawQuery(
                sql, new String[]{MessageBase.TYPE_GROUP , groupId , lastCnt + ""});
        ArrayList<ChatMessageModel> messageList = getMessages(cursor);
        messageList = filterInvisibaleMessage(messageList, context);

        Collections.reverse(messageList);
        return messageList;
    }
    
    /**
     * 根据messageId获取群在未读数中的位置
     * @param type
     * @param sessionId
     * @param messageId
     * @return
     */
    public long getMessageLevelIndex(String type , String sessionId,String messageId){
    	// Counts the rows of one session whose id is at or above the given id, compared as text.
    	// Example: ids "5","6","7" and messageId "6" give 2, the position of that message counted
    	// from the newest.
    	long num = 0;
		String sql = "SELECT count(*) FROM " + TABLE_NAME + " where "
				+ MESSAGE_ID + " >= ? AND "
				+ TYPE + "=? AND "
				+ SESSION_ID + "=?";
		// compileStatement lets simpleQueryForLong read the single count(*) value directly,
		// without a cursor.
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		if (statement != null) {
			statement.bindString(1, String.valueOf(messageId));
			statement.bindString(2, String.valueOf(type));
			statement.bindString(3, String.valueOf(sessionId));
			num = statement.simpleQueryForLong();
			statement.close();
		}
		else {
			num = 0;
		}
		return num;
	}
    
    /**
	 * 获取某个群的新消息条数
	 * 
	 * @param groupId
	 * @return
	 */
	public long getGroupNoReadMessageCount(String groupId) {
		// Counts the unread rows of one session among rows whose type column equals the literal 8
		// written into the SQL.
		long num = 0;
		// READ=0 matches only rows with exactly 0 in that column. A NULL READ would not be
		// counted.
		String sql = "SELECT count(*) FROM " + TABLE_NAME + " where "
				+ READ + "=0" + " AND "
				+ TYPE + "=8" +" AND "
				+ SESSION_ID + "=?";
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		if (statement != null) {
			statement.bindString(1, String.valueOf(groupId));
			num = statement.simpleQueryForLong();
			statement.close();
		} else {
			num = 0;
		}
		return num;
	}

    /**
     * Group version of the backward paging query. An empty lastMsgId loads the newest page, and
     * otherwise only ids strictly below it are loaded.
     */
    public ArrayList<ChatMessageModel> getMessageByGroupId(Context context, String groupId,
            String lastMsgId, int lastCnt)
    {
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastMsgId))
        {
            String sql = "SELECT * FROM "+TABLE_NAME+" where "+TYPE+"=? AND "+SESSION_ID
            		+ "=?"  + " order by "
                    + MESSAGE_ID + " desc limit 0,?";
            cursor = mDatabase.rawQuery(
                    sql, new String[]{MessageBase.TYPE_GROUP , groupId , lastCnt + ""});
        }
        else
        {
             String sql = "SELECT * FROM "+TABLE_NAME+" where "+TYPE+"=? AND "+SESSION_ID + " =?" 
             		+ " AND " + MESSAGE_ID + "<?"
            		+ " order by "
                    + MESSAGE_ID + " desc limit 0,?";
             cursor = mDatabase.rawQuery(
            		 sql, new String[]{MessageBase.TYPE_GROUP , groupId , lastMsgId , lastCnt + ""});
        }
        ArrayList<ChatMessageModel> messageList = getMessages(cursor);
        messageList = filterInvisibaleMessage(messageList, context);

        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Deletes by a single message id, a whole private session, or a whole group session, chosen by
     * deleteType. It returns false when no row was removed, including when the rows were already
     * gone.
     */
    public boolean deleteMessage(Context context, String userId, int deleteType,
            String deleteid)
    {
        boolean isSuc = true;

        String whereClause = null;
        String[] whereArgs = null;

        // The MSG_TYPE_ID case matches on message id alone, so rows of any type with that id are
        // removed.
        switch (deleteType)
        {
        case ReadDeleteHelper.MSG_TYPE_ID:
            whereClause = MESSAGE_ID + "=?";
            whereArgs = new String[]
            { deleteid };
            break;
        case ReadDeleteHelper.MSG_TYPE_PRIVATE:
            whereClause = SESSION_ID + "=? AND " + TYPE + "=?";
            whereArgs = new String[]
            { deleteid, MessageBase.TYPE_PRIVATE };
            break;
        case ReadDeleteHelper.MSG_TYPE_GROUP:
            whereClause = SESSION_ID + "=? AND " + TYPE + "=?";
            whereArgs = new String[]
            { deleteid, MessageBase.TYPE_GROUP };
            break;
        }
        // The success flag depends only on delCnt, so deleting an empty session is reported as
        // failure.
        int delCnt = mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
        if (delCnt <= 0)
        {
            isSuc = false;
        }
        return isSuc;
    }
    
    /**
     * Removes private and group rows that are already read and whose message id is at or below a
     * bound built from the week-ago date. Unread rows are kept whatever their age. It returns
     * false when nothing was deleted.
     */
    public boolean deleteWeekAgoMessage(long timeStamp){
    	boolean isDelete = true;
    	// The timeStamp is multiplied by 1000 before it goes to DateUtils, and nineteen '0'
    	// characters are appended to the date string it returns. The result is then compared as
    	// text with MESSAGE_ID.
    	String lastWeek = DateUtils.getLastWeekStr(timeStamp * 1000)+"0000000000000000000";
    	String whereClause = MESSAGE_ID + "<=? AND " + READ + "=? AND " + TYPE + " in (?,?)";//只删除已经读过的
        String[] whereArgs = new String[] { lastWeek, "1", MessageBase.TYPE_PRIVATE, MessageBase.TYPE_GROUP };
        // Type values are passed as bound arguments for the IN list, so both MessageBase constants
        // are matched as strings.
        int deleteCnt = mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
        if (deleteCnt <= 0)
        {
        	isDelete = false;
        }
    	return isDelete;
    }

    /**
     * Marks every unread row of a session id as read, whatever its type, and returns how many rows
     * changed.
     */
    public int readMessageBySessionId(Context context, String sessionId)
    {
        // Using READ != 1 skips rows that are already read, so the returned count covers only rows
        // that changed.
        String whereClause = SESSION_ID + " =? AND " + READ + " !=?";
        String[] whereArgs = new String[]
        { sessionId, "1" };

        ContentValues cv = new ContentValues();
        cv.put(READ, 1);
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * 点击语音消息或者图片消息后更新多媒体消息的显示状态
     * 
     * @param messageId
     *            chatMessage的MessageId
     * @return 返回update返回的整数
     */
    public int readMessageContent(String messageId)
    {
        // Sets CONTENT_READ on every row with this message id, whatever its type.
        String whereClause = MESSAGE_ID + "=?";
        String[] whereArgs = new String[]
        { messageId };

        ContentValues cv = new ContentValues();
        cv.put(CONTENT_READ, 1);
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }
    
    /**
     * 将所有多媒体消息的显示状态设为已读
     * 
     * @return 返回update返回的整数
     */
    public int readMessageContentAll()
    {
        // Only rows holding exactly 0 change, and the return value is how many there were.
        String whereClause = CONTENT_READ  + "=?";
        String[] whereArgs = new String[]
        { "0" };

        ContentValues cv = new ContentValues();
        cv.put(CONTENT_READ, 1);
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Marks as read one message, one private session or one group session, chosen by type. It
     * returns the number of rows changed, leaving rows that are already read untouched.
     */
    public int readMessage(Context context, String userId, int type,
            String chatId)
    {
        String whereClause = "";
        String[] whereArgs = null;
        // The context and userId parameters are not used in the selection. Only type and chatId
        // decide which rows are marked.
        switch (type)
        {
        case ReadDeleteHelper.MSG_TYPE_ID:
            whereClause = MESSAGE_ID + "=? and " + READ + "!=?";
            whereArgs = new String[]
            { chatId, "1" };
            break;
        case ReadDeleteHelper.MSG_TYPE_PRIVATE:
            whereClause = TYPE + "=? and " + SESSION_ID + "=? and " + READ
                    + "!=?";
            whereArgs = new String[]
            { MessageBase.TYPE_PRIVATE, chatId, "1" };
            break;
        case ReadDeleteHelper.MSG_TYPE_GROUP:
            whereClause = TYPE + "=? and " + SESSION_ID + "=? and " + READ
                    + "!=?";
            whereArgs = new String[]
            { MessageBase.TYPE_GROUP, chatId, "1" };
            break;
        }

        ContentValues cv = new ContentValues();
        cv.put(READ, 1);
        return mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
    }
    
    /**
     * Marks as read every message of one private or group session whose id is at or below lastId,
     * compared as text. It returns the number of rows changed.
     */
    public int readMessageFront(int type, String chatId , String lastId)
    {
        String whereClause = "";
        String[] whereArgs = null;
        // An empty lastId or an unmatched type leaves whereClause empty. The update below is then
        // skipped and 0 is returned.
        if(!TextUtils.isEmpty(lastId)){
        	switch (type)
            {
            case ReadDeleteHelper.MSG_TYPE_PRIVATE:
                whereClause = TYPE + "=? and " + SESSION_ID + "=? and " + MESSAGE_ID
                        + "<=?";
                whereArgs = new String[]
                { MessageBase.TYPE_PRIVATE, chatId, lastId };
                break;
            case ReadDeleteHelper.MSG_TYPE_GROUP:
                whereClause = TYPE + "=? and " + SESSION_ID + "=? and " + MESSAGE_ID
                        + "<=?";
                whereArgs = new String[]
                { MessageBase.TYPE_GROUP, chatId, lastId };
                break;
            }
        }

        int num = 0;
        // Unlike readMessage, no READ != 1 condition is added, so rows that are already read are
        // counted again.
        if(!TextUtils.isEmpty(whereClause)){
        	ContentValues cv = new ContentValues();
            cv.put(READ, 1);
            num = mDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
        }
        
        return num;
    }

	/**
	 * Reports whether a private or group session has at least one stored row. A null key or any
	 * other session type gives false without querying.
	 */
	public boolean hasMessageBySession(MSessionKey key) {
		boolean result = false;
		if(key != null){
			String sessionCond = null;
			String sessionType = key.getSessionType();
			String sessionId = key.getSessionId();
			// The session type is written into the SQL as text and only the session id is bound,
			// so only the two known type constants reach the query.
			if(sessionType.equals(MessageBase.TYPE_PRIVATE)){
				sessionCond = " WHERE " + TYPE + " = " + sessionType + " AND " + SESSION_ID + " = ?";
			}
			else if(sessionType.equals(MessageBase.TYPE_GROUP)){
				sessionCond = " WHERE " + TYPE + " = " + sessionType + " AND " + SESSION_ID + " = ?";
			}
			
			// sessionCond stays null for other types, which skips the statement entirely.
			if(!TextUtils.isEmpty(sessionCond)){
				String sql = "SELECT count(*) FROM " + TABLE_NAME + sessionCond;
				SQLiteStatement stmt = mDatabase.compileStatement(sql);
				if(stmt != null){
					stmt.bindString(1, String.valueOf(sessionId));
					long num = stmt.simpleQueryForLong();
					if(num > 0){
						result = true;
					}
					stmt.close();
				}
			}
		}
		return result;
	}

	/**
	 * Counts the unread rows of a private or group session, the way hasMessageBySession builds its
	 * condition. It returns 0 for a null key or any other type.
	 */
	public long getNoReadNumBySession(MSessionKey key) {
		long num = 0;
		if(key != null){
			String sessionCond = null;
			String sessionType = key.getSessionType();
			String sessionId = key.getSessionId();
			if(sessionType.equals(MessageBase.TYPE_PRIVATE)){
				sessionCond = " WHERE " + TYPE + " = " + sessionType + " AND " + SESSION_ID + " = ?" 
			+ " AND " + READ + " = 0";
			}
			else if(sessionType.equals(MessageBase.TYPE_GROUP)){
				sessionCond = " WHERE " + TYPE + " = " + sessionType + " AND " + SESSION_ID + " = ?" 
				+ " AND " + READ + " = 0";
			}
			
			if(!TextUtils.isEmpty(sessionCond)){
				String sql = "SELECT count(*) FROM " + TABLE_NAME + sessionCond;
				SQLiteStatement stmt = mDatabase.compileStatement(sql);
				if(stmt != null){
					stmt.bindString(1, String.valueOf(sessionId));
					num = stmt.simpleQueryForLong();
					stmt.close();
				}
			}
		}
		return num;
	}
    
    /**
     * Counts unread rows across the whole table, every session and type.
     */
    public long getAllNoReadNum(){
    	long num = 0;
        String sql = "SELECT count(*) FROM " + TABLE_NAME+" where "+READ+"=0";
        SQLiteStatement stmt = mDatabase.compileStatement(sql);
        if (stmt != null)
        {
            num = stmt.simpleQueryForLong();
            stmt.close();
        }
        return num;
}

    // 根据id删除群组聊天消息
    public int delGroupChatMessagesById(String id)
    {
        // Removes every group-type row of one session and returns the count.
        return mDatabase.delete(TABLE_NAME, SESSION_ID + "=? AND " + TYPE
                + "=?", new String[]
        { id, MessageBase.TYPE_GROUP });
    }

    // 根据id删除群组聊天消息
    public int delGroupChatMessagesById(String id, String messageId,
            int deleteType)
    {
        // deleteType 1 removes the single message with that id. Any other value removes it and
        // every older one in the group, compared as text.
        int delCnt = 0;
        if (1 == deleteType)
        {
            delCnt = mDatabase.delete(TABLE_NAME, SESSION_ID + "=? AND "
                    + TYPE + "=? AND " + MESSAGE_ID + "=?", new String[]
            { id, MessageBase.TYPE_GROUP, messageId });
        }
        else
        {
            // Example: messageId "50" with deleteType 0 also removes "100" and "1000", because
            // they sort below "50" as text.
            delCnt = mDatabase.delete(TABLE_NAME, SESSION_ID + "=? AND "
                    + TYPE + "=? AND " + MESSAGE_ID + "<=?", new String[]
            { id, MessageBase.TYPE_GROUP, messageId });
        }
        return delCnt;
    }

    // 根据id删除私人聊天消息
    public int delPrivateChatMessagesById(String id)
    {
        // Removes every private-type row of one session and returns the count.
        return mDatabase.delete(TABLE_NAME, SESSION_ID + "=? AND " + TYPE
                + "=?", new String[]
        { id, MessageBase.TYPE_PRIVATE });
    }

    // 根据id删除私人聊天消息
    public int delPrivateChatMessagesById(String id, String messageId,
            int deleteType)
    {
        // Mirrors the group version: 1 deletes one message, and any other value deletes everything
        // up to and including messageId.
        int delCnt = 0;
        if (1 == deleteType)
        {
            delCnt = mDatabase.delete(TABLE_NAME, SESSION_ID + "=? AND "
                    + TYPE + "=? AND " + MESSAGE_ID + "=?", new String[]
            { id, MessageBase.TYPE_PRIVATE, messageId });
        }
        else
        {
            delCnt = mDatabase.delete(TABLE_NAME, SESSION_ID + "=? AND "
                    + TYPE + "=? AND " + MESSAGE_ID + "<=?", new String[]
            { id, MessageBase.TYPE_PRIVATE, messageId });
        }
        return delCnt;
    }
    
    /**
     * Puts each message into the map under the key it builds for itself. A key that appears twice
     * keeps the later entry in the list.
     */
    private void genSessionMessage2Map(Map<MSessionKey,MessageBase> mapResult , List<ChatMessageModel> list){
    	if(mapResult != null){
    		for(int i = 0;i<list.size();i++){
    			ChatMessageModel model = list.get(i);
    			MSessionKey key = model.generateSessionKey();
    			// A null mapResult is ignored, and the list is read with no null check, so callers
    			// pass a non-null list.
    			mapResult.put(key, model);
    		}
    	}
    }
    
    /**
     * Returns one row per session id, the one with the greatest message id, limited to rows whose
     * type column equals the literal 7 or 8, newest session first.
     */
    public List<ChatMessageModel> getLastChatMessages(){
    	List<ChatMessageModel> list = null;
    	// HAVING messageId = max(messageId) keeps only the newest row of each group. Grouping is
    	// by SESSION_ID alone, so rows of both types sharing a session id fall into one group.
    	String having = MESSAGE_ID + "= max("+MESSAGE_ID+")",
    	selection = TYPE+"=7 OR "+TYPE+"=8", 
    	 groupBy = SESSION_ID;
    	Cursor collation = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, null, groupBy, having, MESSAGE_ID+ " desc");
    	list = getMessages(collation);
    	return list;
    }
    
    /**
     * Appends one QueryModel per matching session to the caller's list, using the search term,
     * paging with session ids above startSession and at most pageSize groups. Results reach the
     * caller only through the passed list.
     */
    public void getMessagesQueryBykey(List<QueryModel> model, String content, String startSession,int pageSize){
    	// Single quotes are removed from the term before it goes into the LIKE pattern. Characters
    	// such as % and _ in the term still work as wildcards.
    	String newContent = content.replace("'", "");
    	String countCol = "searchMsgCnt";
    	
    	// count(*) per session and type gives how many messages matched. The other columns come
    	// from a row of the group, and groups with the highest message id come first.
    	String sql =  "select count(*) as "+countCol + ",* from " 
    	+ TABLE_NAME + " where " + CONTENT + " like ?"
    	+ " AND "+SESSION_ID+" >? AND "
    	+ "("+CONTENT_TYPE + "=?"+" OR "+CONTENT_TYPE + "=?) AND "
    	+ "length("+SENDER_ID+")>0"
    	+" group by "+SESSION_ID+","+TYPE
    	+" order by max("+MESSAGE_ID + ") desc limit 0,?";
    	
    	// Content types 1 and 5 are the only ones searched, and only rows with a non-empty sender
    	// id qualify, because of the length() test.
    	String[] whereArgs = new String[]{"%" + newContent + "%" , startSession, "1" , "5" , pageSize+""};
    	Cursor cursor = mDatabase.rawQuery(sql, whereArgs);
    	// If the caller passes null, a local list is filled and then lost when the method returns.
    	if(model == null){
    		model = new ArrayList<QueryModel>();
    	}
    	while(cursor.moveToNext()){
    		QueryModel entity = new QueryModel();
    		entity.setType(5);
    		QueryModel.Msg msgEntity = new QueryModel.Msg();
    		msgEntity.msgCount = cursor.getInt(cursor.getColumnIndex(countCol));
    		// Safe to call inside this loop because getMessageCurrent neither moves nor closes the
    		// cursor.
    		msgEntity.lastMsg = getMessageCurrent(cursor);
    		msgEntity.sessionId = msgEntity.lastMsg.getSessionId();
    		// A group-type row maps to session type "2" and any other type to "1".
    		msgEntity.sessionType = MessageBase.TYPE_GROUP.equals(msgEntity.lastMsg.getType()) ?  "2" : "1";
    		entity.setMsg(msgEntity);
    		model.add(entity);
    	}
    	cursor.close();
    }

	/**
	 * Lists the matching messages of one session, newest first. It uses the same content-type and
	 * sender filters as the grouped search, but returns only the fields a search result row shows.
	 */
	public List<QueryMsgModel> getQueryMessages(String key , String sessionId , String sessionType) {
		List<QueryMsgModel> msgList = new ArrayList<QueryMsgModel>();
		
		String selection = CONTENT + " like ?"
		+ " AND "
		+ "("+CONTENT_TYPE + "=?"+" OR "+CONTENT_TYPE + "=?)"
		+ " AND "+SESSION_ID+"=?" + " AND "+TYPE + "=?"
		+ " AND length("+SENDER_ID+")>0";
		
		String[] selectionArgs = new String[]{"%" + key + "%" , "1" , "5" , sessionId , sessionType};
		
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, MESSAGE_ID + " desc");
		while(cursor.moveToNext()){
			QueryMsgModel entity = new QueryMsgModel();
			entity.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			entity.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
			entity.setTimeStamp(cursor.getLong(cursor.getColumnIndex(TIME_STAMP)));
			entity.setSenderId(cursor.getString(cursor.getColumnIndex(SENDER_ID)));
			// Any stored content type other than 1 is reported as "5". The selection already
			// restricts rows to those two.
			entity.setContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)) == 1 ? "1" : "5");
			msgList.add(entity);
		}
		cursor.close();
		return msgList;
	}
    
    /**
     * Builds the latest message for each session. Sessions whose contact, group or sender is
     * missing locally are dropped, and those ids are requested from the server.
     */
    public Map<MSessionKey, MessageBase> getSessionChatMessagesMap(Context context){
    	Map<MSessionKey, MessageBase> map = new HashMap<MSessionKey, MessageBase>();
    	List<ChatMessageModel> list = getLastChatMessages();
    	// isAsyncData is true, so the member and group fetches started here are passed to
    	// HttpDataHelper with the async flag set.
    	list = filterDeletedMessage(list, context , true);
    	genSessionMessage2Map(map,list);
    	return map;
    }
    
    /**
     * Returns the newest message of one private or group session, or null if the session has no
     * rows.
     */
    public ChatMessageModel getLastMessageBySessionKey(MSessionKey key){
    	String selection = null,
    	orderBy = MESSAGE_ID+" desc limit 1";
    	String sessionType = key.getSessionType();
		String sessionId = key.getSessionId();
		String[] whereArgs = new String[]{sessionType,sessionId};
		// Both known types use the same selection, so the type string is bound as given in the
		// key.
		if(sessionType.equals(MessageBase.TYPE_PRIVATE)){
			selection = TYPE +" =? AND "+ SESSION_ID +" =?";
		}
		else if(sessionType.equals(MessageBase.TYPE_GROUP)){
			selection = TYPE +" =? AND "+ SESSION_ID +" =?";
		}
		Cursor collation = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, whereArgs, null, null, orderBy);
		return getMessage(collation);
    }
    
    /**
     * Gets one unread count per non-null key with one count query each. Null keys are skipped and
     * get no entry.
     */
    public Map<MSessionKey , Long> getSessionCenterNoReadMap(List<MSessionKey> list){
    	Map<MSessionKey , Long> map = new HashMap<MSessionKey, Long>();
    	for(MSessionKey key : list){
    		if(key != null){
    			long no = getNoReadNumBySession(key);
    			map.put(key, no);
    		}
    	}
    	return map;
    }
    
    /**
     * Marks every row in the table as read, whatever its session. The context and user id are not
     * used in the selection.
     */
    public void setReadAll(Context context , String usrId){
    	String selection = READ + "!=?";
		String[] whereArgs = new String[]{"1"};
		ContentValues cv = new ContentValues();
		cv.put(READ, 1);
		mDatabase.update(TABLE_NAME, cv, selection, whereArgs);
    }

	/**
	 * Deletes all rows but keeps the table and its schema.
	 */
	public void clearDB() {
		mDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Keeps messages with an empty sender id or a sender found in the local member store. It reads
	 * the member ids once per call by opening and closing MemberDBHelper.
	 */
	private ArrayList<ChatMessageModel> filterInvisibaleMessage(List<ChatMessageModel> list , Context context){
		MemberDBHelper memberDb = MemberDBHelper.getInstance();
        memberDb.openDatabase();
        Set<String> memberIdSet = memberDb.getMemberIdsSet();
        memberDb.closeDatabase();
        
        ArrayList<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
		
		boolean isExist = list != null;
		boolean isEmpty = list.size() > 0;
		if(isExist & isEmpty){
			// A message from a sender id missing from the local member set is skipped and not
			// requested from the server here.
			for (ChatMessageModel messageModel : list){
                    //filter deleted message 
                    if(!TextUtils.isEmpty(messageModel.getSenderId()) && !memberIdSet.contains(messageModel.getSenderId())){
                        continue;
                    }else{
                    	messageList.add(messageModel);
                    }
			}
		}
		return messageList;
	}
	
	/**
	 * Splits messages into those whose contact or group is known locally and those that are not.
	 * The kept ones are returned, and the ids of the missing ones are handed to the server fetch
	 * methods.
	 */
	private ArrayList<ChatMessageModel> filterDeletedMessage(List<ChatMessageModel> list , Context context , boolean isAsyncData){
		//获取成员表  本地已有id 
		MemberDBHelper memberDb = MemberDBHelper.getInstance();
        memberDb.openDatabase();
        Set<String> memberIdSet = memberDb.getMemberIdsSet();
        memberDb.closeDatabase();
        
        //获取群组表  本地已有id
        GroupDBHelper groupDb = GroupDBHelper.getInstance();
        // Group ids are loaded the same way as member ids: the store is opened, read once into a
        // set and closed before the loop.
        groupDb.openDatabase();
        Set<String> groupIdSet = groupDb.getGroupIds();
        groupDb.closeDatabase();
        
        //本地没有但是由推送推过来的对象id集合  
        Set<String> memberUpdateSet = new HashSet<String>();
        Set<String> groupUpdateSet = new HashSet<String>();
        
        ArrayList<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
		
		boolean isEmpty = list.size() > 0;
		if(isEmpty){
			// Private rows need the session id in the member set. Group rows need the group in the
			// group set and a known or empty sender. Rows of other types are kept unchecked.
			for (ChatMessageModel messageModel : list){
                String type = messageModel.getType();
                // type.equals throws for a null type, so each message here is expected to carry
                // one.
                if(type.equals(MessageBase.TYPE_PRIVATE)){
                	String privateId = messageModel.getSessionId();
                	if(memberIdSet.contains(privateId)){
                		messageList.add(messageModel);
                	}
                	else{
                		if(!memberUpdateSet.contains(privateId)){
                			memberUpdateSet.add(privateId);
                		}
                	}
                }
                else if(type.equals(MessageBase.TYPE_GROUP)){
                	String groupId = messageModel.getSessionId();
                	if(groupIdSet.contains(groupId)){
                		String senderId = messageModel.getSenderId();
                		// Group messages with no sender id are kept, so they are never dropped for
                		// lack of a member.
                		if(memberIdSet.contains(senderId) || TextUtils.isEmpty(senderId)){
                			messageList.add(messageModel);
                		}
                		else{
                			if(!memberUpdateSet.contains(senderId)){
                				memberUpdateSet.add(senderId);
                			}
                		}
                	}
                	else{
                		if(!groupUpdateSet.contains(groupId)){
                			groupUpdateSet.add(groupId);
                		}
                	}
                }
                else{
                	// Rows of any other type are kept without checking contacts or groups.
                	messageList.add(messageModel);
                }
			}
		}
		
		//有陌生人id  需要从服务器拉取信息 update
		getServerMemberByMessage(memberUpdateSet , isAsyncData);
		// Both fetches return at once when their set is empty, so a list with every id known makes
		// no network call.
		getServerGroupByMessage(groupUpdateSet , isAsyncData);
		
		return messageList;
	}
	
	/**
	 * Asks the server for the given groups when the set is not empty and a logged-in user exists.
	 * On success it broadcasts the group intent with the ids and then the message intent.
	 */
	public void getServerGroupByMessage(final Set<String> groupIdSet , boolean isAsyncData){
		if(!groupIdSet.isEmpty()){
			// StringUtils.getUpdateKVStrings turns the id set into the request string. The
			// broadcast instead uses getIdsFromSet.
			String groupIds = StringUtils.getUpdateKVStrings(groupIdSet);
			LogUtils.e("get stranger group ids -- "+groupIds.toString());
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			// With no logged-in user, nothing is requested and no broadcast is sent.
			if (loginModel != null) {
				HttpDataHelper.httpGetGroupsByIdUpdateDates(isAsyncData,
						new HttpDataHelper.HttpGetDataBooleanListener() {

							@Override
							public void getData(boolean isSuccess) {
								// A failed fetch sends no broadcast, so listeners keep showing
								// what they had.
								if (isSuccess) {
									Intent intent = new Intent(
											MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
									intent.putExtra(
											"id",
											StringUtils.getIdsFromSet(groupIdSet));
									mContext.sendBroadcast(intent);
									
									mContext.sendBroadcast(new Intent(
											MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
								}
							}
						}, false, mContext, loginModel.getId(),
						groupIds);
			}
		}
	}
	
	/**
	 * Member version of the server fetch. On success it sends only the message-refresh broadcast.
	 */
	public void getServerMemberByMessage(final Set<String> memberIdSet , boolean isAsyncData){
		if(!memberIdSet.isEmpty()){
			String memberIds = StringUtils.getUpdateKVStrings(memberIdSet);
			LogUtils.e("get stranger member ids -- "+memberIds.toString());
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			if (loginModel != null) {
				HttpDataHelper.httpGetMembersByIdUpdateDates(isAsyncData,
						new HttpDataHelper.HttpGetDataBooleanListener() {

							@Override
							public void getData(boolean isSuccess) {
								if (isSuccess) {
									mContext.sendBroadcast(new Intent(
											MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
								}
							}
						}, false, mContext, loginModel.getId(),
						memberIds);
			}
		}
	}
	/**
	 * 根据指定最大读取量，获取最近联系人，群组
	 */
	public Map<String , String> getRecentlyMessageObject(int maxSize){
		// Collects the newest sessions as comma-joined id strings under the private and group type
		// keys. A type with no sessions has no entry in the map.
		Map<String , String> map = new HashMap<String, String>();
		String privateIds = "";
		String groupIds = "";
		// Keeps rows whose type is the literal 7, or the literal 8 with a session id not starting
		// with 'T'. One row per session is kept by the HAVING test, and maxSize is added to the
		// ORDER BY text as a LIMIT.
		String selection = TYPE+"=7 OR ("+TYPE+"=8 AND substr("+SESSION_ID+",1,1) !='T')",
		 groupBy = SESSION_ID,
		 having = MESSAGE_ID+"= max("+MESSAGE_ID+")",
		 orderBy = MESSAGE_ID  +" desc limit 0,"+maxSize;
		Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{SESSION_ID , TYPE}, selection, null, groupBy, having, orderBy);
		String sessionId = null,type=null;
		while(cursor.moveToNext()){
			sessionId = cursor.getString(cursor.getColumnIndex(SESSION_ID));
			type = cursor.getString(cursor.getColumnIndex(TYPE));
			// Only the last row gets no trailing comma. A comma left after an earlier row, when
			// the last row went to the other type or was skipped, is trimmed after the loop.
			if(cursor.isLast()){
				if(!TextUtils.isEmpty(sessionId) && MessageBase.TYPE_PRIVATE.equals(type)){
					privateIds += sessionId;
				}
				if(!TextUtils.isEmpty(sessionId) && MessageBase.TYPE_GROUP.equals(type)){
					groupIds += sessionId;
				}
			}
			else{
				if(!TextUtils.isEmpty(sessionId) && MessageBase.TYPE_PRIVATE.equals(type)){
					privateIds += sessionId+",";
				}
				if(!TextUtils.isEmpty(sessionId) && MessageBase.TYPE_GROUP.equals(type)){
					groupIds += sessionId+",";
				}
			}
		}
		
		// Example: rows private A, group G, private B give privateIds "A,B" and groupIds "G,",
		// which is trimmed to "G".
		if(!TextUtils.isEmpty(privateIds)){
			if(privateIds.endsWith(",")){
				map.put(MessageBase.TYPE_PRIVATE, privateIds.substring(0, privateIds.length() - 1));
			}
			else{
				map.put(MessageBase.TYPE_PRIVATE, privateIds);
			}
		}
		if(!TextUtils.isEmpty(groupIds)){
			if(groupIds.endsWith(",")){
				map.put(MessageBase.TYPE_GROUP, groupIds.substring(0, groupIds.length() - 1));
			}
			else{
				map.put(MessageBase.TYPE_GROUP, groupIds);
			}
		}
		cursor.close();
		return map;
	}
	
	/**
	 * 根据指定最大读取量，获取最近联系人，群组
	 */
		public List<ContactsModel> getRecentlyMessageContacts(int maxSize){
			// Same session selection as getRecentlyMessageObject, returned as ContactsModel
			// entries in newest-first order.
			List<ContactsModel> recentlyContact = new ArrayList<ContactsModel>();
			String selection = TYPE+"=7 OR ("+TYPE+"=8 AND substr("+SESSION_ID+",1,1) !='T')",
			 groupBy = SESSION_ID,
			 having = MESSAGE_ID+"= max("+MESSAGE_ID+")",
			 orderBy = MESSAGE_ID  +" desc limit 0,"+maxSize;
			Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{SESSION_ID , TYPE}, selection, null, groupBy, having, orderBy);
			String sessionId = null,type=null;
			while(cursor.moveToNext()){
				sessionId = cursor.getString(cursor.getColumnIndex(SESSION_ID));
				type = cursor.getString(cursor.getColumnIndex(TYPE));
				// Private sessions are tagged "1" and group sessions "3". Rows with an empty
				// session id or another type are skipped.
				if(!TextUtils.isEmpty(sessionId) && MessageBase.TYPE_PRIVATE.equals(type)){
					recentlyContact.add(new ContactsModel(sessionId, "1"));
				}
				else if(!TextUtils.isEmpty(sessionId) && MessageBase.TYPE_GROUP.equals(type)){
					recentlyContact.add(new ContactsModel(sessionId, "3"));
				}
			}
			cursor.close();
			return recentlyContact;
	}
    
    /**
     * Counts every row in the table with one count(*) statement.
     */
    public long getTableCount(){
    	long num = 0;
    	String sql = "SELECT count(*) FROM " + TABLE_NAME;
        SQLiteStatement stmt = mDatabase.compileStatement(sql);
        if (stmt != null)
        {
            // simpleQueryForLong reads the single count value, and 0 is returned if
            // compileStatement returned null.
            num = stmt.simpleQueryForLong();
        }
    	return num;
    }
}
