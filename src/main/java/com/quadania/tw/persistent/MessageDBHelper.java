package com.quadania.tw.persistent;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.obj.MessageBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * @class description 消息数据库助手对象，管理聊天消息表和系统消息表
 */
public class MessageDBHelper extends SQLiteOpenHelper {

	// 数据库文件名
	public static final String DATABASE_NAME = "message_new.db";
	public static final int DATABASE_VERSION = 4;

	private static MessageDBHelper instance;
	// message聊天表的操作类
	private ChatMessageDao mChatMessageDao;
	// message系统消息表的操作类
	private SysMessageDao mSysMessageDao;

	/**
	 * 数据库管理对象-
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Opened databases counter.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	private MessageDBHelper(Context context) {
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME,
				null, DATABASE_VERSION);
		mChatMessageDao = new ChatMessageDao(context);
		mSysMessageDao = new SysMessageDao(context);
	}

	public synchronized static MessageDBHelper getInstance() {
		if (null == instance) {
			instance = new MessageDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	public synchronized static MessageDBHelper getInstance(Context context) {
		if (null == instance) {
			instance = new MessageDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized static void init(Context context) {
		instance = new MessageDBHelper(context);
	}

	
	/**
	 * @function Open database to read or write for message database.
	 */
	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = this.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			mChatMessageDao.setDatabase(mDatabase);
			mSysMessageDao.setDatabase(mDatabase);
		}
	}

	/**
	 * @function Close database when last opener close tmsg database.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	// 在发生页面结束时候就将数据库关闭
	public synchronized void closeDatabaseOnDestroy() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public ChatMessageDao getChatDao() {
		return mChatMessageDao;
	}

	public SysMessageDao getSysDao() {
		return mSysMessageDao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		mChatMessageDao.onCreate(db);
		mSysMessageDao.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		mChatMessageDao.onUpgrade(db, oldVersion, newVersion);
		mSysMessageDao.onUpgrade(db, oldVersion, newVersion);

	}

	public static void reset() {
		instance = null;
	}

	
	// ================================================================================================================================================================
	// 外界数据操作类入口列表 <<<

	// 会话列表页获取消息最后显示数据
	public Map<MSessionKey, MessageBase> getSessionCenterMessagesMap(Context context) {
		Map<MSessionKey, MessageBase> maps = mChatMessageDao
				.getSessionChatMessagesMap(context);
		maps.putAll(mSysMessageDao.getSessionSysMessagesMap(context));
		return maps;
	}

	// 会话列表页获取未读数据，会话类型 "7"、"8" 为聊天会话
	public Map<MSessionKey, Long> getSessionCenterNoReadMap(
			List<MSessionKey> keys) {
		List<MSessionKey> chatKeys = new ArrayList<MSessionKey>();
		List<MSessionKey> sysKeys = new ArrayList<MSessionKey>();
		for (MSessionKey key : keys) {

			if (MessageBase.TYPE_PRIVATE.equals(key.getSessionType())
					|| MessageBase.TYPE_GROUP.equals(key
							.getSessionType())) {
				chatKeys.add(key);
			} else {
				sysKeys.add(key);
			}
		}
		Map<MSessionKey, Long> returnMaps = mChatMessageDao
				.getSessionCenterNoReadMap(chatKeys);
		returnMaps.putAll(mSysMessageDao.getSessionCenterNoReadMap(sysKeys));
		return returnMaps;
	}

	// 根据MSession 获取SessionCenter页面需要顯示的最新消息
	public MessageBase getLastMessageBySession(MSessionKey key) {
		if (MessageBase.TYPE_PRIVATE.equals(key.getSessionType())
				|| MessageBase.TYPE_GROUP
						.equals(key.getSessionType())) {
			return mChatMessageDao.getLastMessageBySessionKey(key);
		} else {
			return mSysMessageDao.getLastMessageBySessionKey(key);
		}
	}

	// 将所有消息设置为已读
	public void readAll(Context context, String userId, boolean async) {
		mChatMessageDao.setReadAll(context, userId);
		mSysMessageDao.setReadAll(context, userId, async);
	}

	// 根据id将消息标识为已读，消息类型 4、5 为聊天消息
	public int readMessage(Context context, String userId, int messageType, String id) {
		if (ReadDeleteHelper.MSG_TYPE_PRIVATE == messageType
				|| ReadDeleteHelper.MSG_TYPE_GROUP == messageType) {
			return mChatMessageDao.readMessage(context, userId, messageType, id);
		} else {
			return mSysMessageDao.readMessage(context, userId, messageType, id);
		}
	}

	// 根据id前面的消息标识为已读
	public int readMessageFront(int messageType, String id, String messageId) {
		if (ReadDeleteHelper.MSG_TYPE_PRIVATE == messageType
				|| ReadDeleteHelper.MSG_TYPE_GROUP == messageType) {
			return mChatMessageDao.readMessageFront(messageType, id, messageId);
		} else {
			return mSysMessageDao.readMessageFront(messageType, id, messageId);
		}
	}

	// 根据id删除消息
	public boolean deleteMessage(Context context, String userId, int messageType, String id) {
		if (ReadDeleteHelper.MSG_TYPE_PRIVATE == messageType
				|| ReadDeleteHelper.MSG_TYPE_GROUP == messageType) {
			return mChatMessageDao.deleteMessage(context, userId, messageType, id);
		} else {
			return mSysMessageDao.deleteMessage(context, userId, messageType, id);
		}
	}

	// ====================工具类方法
	// =================================================================================================================
	public MessageBase getLastMessageBySessionKey(MSessionKey key) {
		if (!MessageBase.TYPE_PRIVATE.equals(key.getSessionType())
				&& !MessageBase.TYPE_GROUP
						.equals(key.getSessionType())) {
			return mSysMessageDao.getLastMessageBySessionKey(key);
		} else {
			if(!TextUtils.isEmpty(key.getSessionId()))
			return mChatMessageDao.getLastMessageBySessionKey(key);
			else {
				return null;
			}
		}
	}

	public boolean hasMessageBySession(MSessionKey key) {
		if (MessageBase.TYPE_PRIVATE.equals(key.getSessionType())
				|| MessageBase.TYPE_GROUP
						.equals(key.getSessionType())) {
			return mChatMessageDao.hasMessageBySession(key);
		} else {
			return mSysMessageDao.hasMessageBySession(key);
		}
	}

	public long getNoReadNumBySession(MSessionKey key) {
		if (MessageBase.TYPE_PRIVATE.equals(key.getSessionType())
				|| MessageBase.TYPE_GROUP
						.equals(key.getSessionType())) {
			return mChatMessageDao.getNoReadNumBySession(key);
		} else {
			return mSysMessageDao.getNoReadNumBySession(key);
		}
	}

	// 获取消息中心小红点数字总和
	public long getMessageCenterNoReadNum() {
		return mChatMessageDao.getAllNoReadNum()
				+ mSysMessageDao.getAllNoReadNum();
	}

	public long getAllMessageCount() {
		return mChatMessageDao.getTableCount() + mSysMessageDao.getTableCount();
	}

}
