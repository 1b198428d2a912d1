/*
 * Keeps a local SQLite cache of member and contact records, one database file per signed-in user,
 * and converts between MemberModel or ContactsModel objects and the rows of one table. A lazily
 * built singleton holds a single writable handle that openDatabase and closeDatabase share through
 * a counter, and every read or write method uses that handle, so callers must open before use and
 * pair each open with a close. Writes try an UPDATE keyed on the server id and INSERT only when no
 * row matched, and the batch variants run each loop inside one transaction. Reads build selections
 * on the friend flag, account type, leave-office flag and id lists, then turn cursors into lists,
 * maps, comma-joined ids or id=timestamp strings. Any schema upgrade drops and recreates the
 * table.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.ContactsModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MemberDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade drop the table, so every cached member row is lost on
	 * the next open.
	 */
	public static final int DATABASE_VERSION = 17;
	public static final String DATABASE_NAME = "member.db";
	public static final String TABLE_NAME = "tw_member";

	public static final String DB_ID = "dbId";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String AVATAR = "avatar";
	public static final String LETTER = "letter";
	public static final String EMAIL = "email";
	public static final String LABEL = "label";
	public static final String COMMENT_NAME = "commentName";
	public static final String LAST_NAME = "lastName";
	public static final String PHONE = "phone";
	public static final String EXTENSION = "extension";
	public static final String COMPANY_ID = "companyId";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_LOGO_URL = "companyLogoUrl";
	public static final String STAR = "star";
	public static final String FRIEND = "friend";
	public static final String COLLEAGUE = "colleague";
	public static final String SAMECOMPANYIDS = "sameCompanyIds";
	public static final String GENDER = "gender";
	public static final String DEPARTMENT = "department";
	public static final String JOBTITLE = "jobTitle";
	public static final String EMPLOYEENUM = "employeeNum";
	public static final String ENTRY_TIME = "entryTime";
	public static final String SIGN = "sign";
	public static final String LEAVEOFFICE = "leaveOffice";
	public static final String LASTUPDATEDATE = "lastUpdateDate";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String MSCANDELETE = "msCanDelete";
	public static final String DISPLAY_NAME = "displayName";
	public static final String IS_CHAT_TOP = "isChatTop";
	public static final String CHAT_TOP_DATE = "chatTopDate";

	/**
	 * Projection for the full-row reads; genMembers, genMembersMap and genMember look each column
	 * up by name, so any column they read has to stay in this array.
	 */
	private static final String[] ALL_COLUMNS = { DB_ID, ID, LETTER, EMAIL,
			NAME, DISPLAY_NAME, AVATAR, LABEL, COMMENT_NAME, LAST_NAME, PHONE,
			EXTENSION, COMPANY_ID, COMPANY_NAME, COMPANY_LOGO_URL, STAR,
			FRIEND, COLLEAGUE, SAMECOMPANYIDS, GENDER, DEPARTMENT, JOBTITLE,
			EMPLOYEENUM, ENTRY_TIME, SIGN, LEAVEOFFICE, LASTUPDATEDATE,
			ACCOUNT_TYPE, MSCANDELETE, IS_CHAT_TOP, CHAT_TOP_DATE };
	/**
	 * One helper per process, built on first getInstance and cleared only by reset.
	 */
	private static MemberDBHelper instance;
	/**
	 * Null until the first openDatabase and again after the last closeDatabase; every data method
	 * dereferences it directly.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * 用于表示当前打开的数据库数量
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * The file name starts with the user's database id from DBHelper, so a user id of 42 opens
	 * 42_member.db; because the instance is cached, a different user only gets a different file
	 * after reset.
	 */
	private MemberDBHelper(Context context) {
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	/**
	 * Falls back to the application object, so the helper never keeps a reference to a
	 * shorter-lived context.
	 */
	public static synchronized MemberDBHelper getInstance() {
		if (null == instance) {
			instance = new MemberDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	/**
	 * Only the first caller's context is used; once the instance exists the argument is ignored.
	 */
	public static synchronized MemberDBHelper getInstance(Context context) {
		if (null == instance) {
			instance = new MemberDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Only the caller that moves the count from 0 to 1 opens the handle, so two opens followed by
	 * one close leave the database open for the other caller.
	 */
	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
	}

	/**
	 * The handle is closed and set to null only when the count returns to 0, after which any query
	 * fails until openDatabase runs again.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据表
		StringBuilder sb = new StringBuilder("");
		// The id column is plain TEXT without a unique constraint, so keeping one row per member
		// depends on the update-then-insert methods rather than on the schema.
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
		// dbId is a local row key only; all lookups and updates in this class go through the id
		// column instead.
		sb.append(DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(ID + " TEXT,");
		sb.append(LETTER + " TEXT,");
		sb.append(EMAIL + " TEXT,");
		sb.append(NAME + " TEXT,");
		sb.append(DISPLAY_NAME + " TEXT,");
		sb.append(AVATAR + " TEXT,");
		sb.append(LABEL + " TEXT,");
		sb.append(COMMENT_NAME + " TEXT,");
		sb.append(LAST_NAME + " TEXT,");
		sb.append(PHONE + " TEXT,");
		sb.append(EXTENSION + " TEXT,");
		sb.append(COMPANY_ID + " TEXT,");
		sb.append(COMPANY_NAME + " TEXT,");
		sb.append(COMPANY_LOGO_URL + " TEXT,");
		// NUMBER columns get numeric affinity, so the string values "0" and "1" written by
		// deleteMember and updateFriend are stored as integers and match the "1" and "0" query
		// arguments.
		sb.append(STAR + " NUMBER,");
		sb.append(FRIEND + " NUMBER,");
		sb.append(COLLEAGUE + " NUMBER,");
		sb.append(SAMECOMPANYIDS + " TEXT,");
		sb.append(GENDER + " NUMBER,");
		sb.append(DEPARTMENT + " TEXT,");
		sb.append(LEAVEOFFICE + " NUMBER,");
		sb.append(MSCANDELETE + " NUMBER,");
		sb.append(LASTUPDATEDATE + " NUMBER,");
		// 账号类型
		sb.append(ACCOUNT_TYPE + " TEXT,");
		// 职位
		sb.append(JOBTITLE + " TEXT,");
		// 员工编号
		sb.append(EMPLOYEENUM + " TEXT,");
		// 入职时间
		sb.append(ENTRY_TIME + " TEXT,");
		// 签名
		sb.append(SIGN + " TEXT,");
		// 是否聊天置顶
		sb.append(IS_CHAT_TOP + " NUMBER,");
		// 聊天置顶时间
		sb.append(CHAT_TOP_DATE + " NUMBER");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever the old and new versions, discards the existing rows and
		// rebuilds the schema from scratch.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * The whole list is written in one transaction, so if any member throws, the exception is
	 * printed and swallowed, the transaction ends without being marked successful, and the entire
	 * batch is rolled back without telling the caller.
	 */
	public void updateOrInsertMembers(List<MemberModel> list) {
		try {
			mDatabase.beginTransaction();
			for (MemberModel mm : list) {
				updateOrInsertMember(mm);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If mDatabase was null, beginTransaction already threw, and this check skips ending a
			// transaction that never started.
			try {
				if (mDatabase != null)
					mDatabase.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Same transaction and rollback behaviour as updateOrInsertMembers, but each member goes
	 * through the reduced group-member update and insert.
	 */
	public void updateOrInsertGroupMembers(List<MemberModel> list) {
		try {
			mDatabase.beginTransaction();
			for (MemberModel mm : list) {
				updateOrInsertGroupMember(mm);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mDatabase != null)
					mDatabase.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public void updateOrInsertGroupMember(MemberModel mm) {
		// update returns the number of matching rows, so 0 means the id is not stored yet and a
		// minimal row is inserted instead.
		if (updateGroupMember(mm) == 0) {
			insertGroupMember(mm);
		}
	}

	public void updateOrInsertMember(MemberModel mm) {
		// A full update is attempted first; only when no row has this id is a complete row
		// inserted.
		if (updateMember(mm) == 0) {
			insertMember(mm);
		}
	}

	public void updateOrInsertMemberCommon(MemberModel mm) {
		// On a match this writes only the shared profile fields, keeping the stored comment name,
		// star, friend, colleague and chat-top values; a missing member still gets a complete
		// insert through insertMember.
		if (updateMemberCommon(mm) == 0) {
			insertMember(mm);
		}
	}

	private int updateMemberCommon(MemberModel mm) {
		ContentValues values = new ContentValues();

		// A starred copy from getFriendListWithStar carries the letter ★ and keeps its original
		// letter as the real letter, so preferring the real letter keeps the star marker out of
		// the table.
		String realLetter = mm.getRealLetter();
		if (!TextUtils.isEmpty(realLetter)) {
			values.put(LETTER, realLetter);
		} else {
			values.put(LETTER, mm.getLetter());
		}
		values.put(DISPLAY_NAME, mm.getDisplayName());
		values.put(AVATAR, mm.getAvatar());
		values.put(LABEL, mm.getLabel());
		values.put(EMAIL, StringUtils.checkNull(mm.getEmail()));
		values.put(NAME, StringUtils.checkNull(mm.getName()));
		values.put(LAST_NAME, StringUtils.checkNull(mm.getLastName()));
		values.put(PHONE, StringUtils.checkNull(mm.getPhone()));
		values.put(EXTENSION, StringUtils.checkNull(mm.getExtensionNum()));
		values.put(COMPANY_ID, StringUtils.checkNull(mm.getCompanyId()));
		values.put(COMPANY_NAME, StringUtils.checkNull(mm.getCompanyName()));
		values.put(COMPANY_LOGO_URL,
				StringUtils.checkNull(mm.getCompanyLogoUrl()));
		values.put(SAMECOMPANYIDS, mm.getSameCompanyIds());
		values.put(GENDER, mm.getGender());
		values.put(DEPARTMENT, mm.getDepartment());
		values.put(JOBTITLE, mm.getJobTitle());
		values.put(EMPLOYEENUM, mm.getEmployeeNum());
		values.put(ENTRY_TIME, mm.getEntryTime());
		values.put(SIGN, mm.getSign());
		values.put(LEAVEOFFICE, mm.getLeaveOffice());
		values.put(LASTUPDATEDATE, mm.getLastUpdateDate());
		values.put(ACCOUNT_TYPE, mm.getAccountType());
		values.put(MSCANDELETE, mm.getMsCanDelete());
		// Every row whose id matches is updated, and the return value is how many there were.
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { mm.getId() });
	}

	// 返回更新的行数
	public int updateMemberPhone(String id, String phone) {
		ContentValues values = new ContentValues();
		values.put(PHONE, phone);
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { id });
	}

	/**
	 * Marks an existing row as a friend and returns the match count; unknown ids are not inserted.
	 */
	public int updateFriend(String id) {
		ContentValues values = new ContentValues();
		values.put(FRIEND, "1");
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { id });
	}

	/**
	 * Inserts without checking for existing ids, so calling this for members already stored adds
	 * rows with duplicate ids; failures roll back the whole list as in the other batch methods.
	 */
	public void insertMembers(List<MemberModel> mms) {
		try {
			mDatabase.beginTransaction();
			for (MemberModel mm : mms) {
				insertMember(mm);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mDatabase != null)
					mDatabase.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Only id, letter, avatar, name and leave-office are set; every other column, including friend
	 * and account type, stays NULL until a fuller update fills it.
	 */
	public void insertGroupMember(MemberModel mm) {
		ContentValues values = new ContentValues();
		values.put(ID, mm.getId());
		values.put(LETTER, mm.getLetter());
		values.put(AVATAR, mm.getAvatar());
		values.put(NAME, StringUtils.checkNull(mm.getName()));
		values.put(LEAVEOFFICE, mm.getLeaveOffice());
		mDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * Writes every profile and local-state column, unlike insertGroupMember which writes only
	 * five.
	 */
	public void insertMember(MemberModel mm) {
		ContentValues values = new ContentValues();
		values.put(ID, mm.getId());
		values.put(LETTER, mm.getLetter());
		values.put(DISPLAY_NAME, mm.getDisplayName());
		values.put(AVATAR, mm.getAvatar());
		values.put(LABEL, mm.getLabel());
		values.put(EMAIL, StringUtils.checkNull(mm.getEmail()));
		values.put(NAME, StringUtils.checkNull(mm.getName()));
		values.put(COMMENT_NAME, StringUtils.checkNull(mm.getCommentName()));
		values.put(LAST_NAME, StringUtils.checkNull(mm.getLastName()));
		values.put(PHONE, StringUtils.checkNull(mm.getPhone()));
		values.put(EXTENSION, StringUtils.checkNull(mm.getExtensionNum()));
		values.put(COMPANY_ID, StringUtils.checkNull(mm.getCompanyId()));
		values.put(COMPANY_NAME, StringUtils.checkNull(mm.getCompanyName()));
		values.put(COMPANY_LOGO_URL,
				StringUtils.checkNull(mm.getCompanyLogoUrl()));
		values.put(STAR, mm.getStar());
		values.put(FRIEND, mm.getFriend());
		// -1 means the colleague value is unknown, so the column is left NULL on insert and
		// untouched on update.
		if (mm.getColleague() != -1)
			values.put(COLLEAGUE, mm.getColleague());
		values.put(SAMECOMPANYIDS, mm.getSameCompanyIds());
		values.put(GENDER, mm.getGender());
		values.put(DEPARTMENT, mm.getDepartment());
		values.put(JOBTITLE, mm.getJobTitle());
		values.put(EMPLOYEENUM, mm.getEmployeeNum());
		values.put(ENTRY_TIME, mm.getEntryTime());
		values.put(SIGN, mm.getSign());
		values.put(LEAVEOFFICE, mm.getLeaveOffice());
		values.put(LASTUPDATEDATE, mm.getLastUpdateDate());
		values.put(ACCOUNT_TYPE, mm.getAccountType());
		values.put(MSCANDELETE, mm.getMsCanDelete());
		values.put(IS_CHAT_TOP, mm.getIsChatTop());
		values.put(CHAT_TOP_DATE, mm.getChatTopDate());
		mDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * Updates only rows that already exist; members with no stored row are skipped rather than
	 * inserted, within one all-or-nothing transaction.
	 */
	public void updateMembers(List<MemberModel> list) {
		try {
			mDatabase.beginTransaction();
			for (MemberModel mm : list) {
				updateMember(mm);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mDatabase != null)
					mDatabase.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	// 群组成员的更新，只更新id、字母、头像和名字
	public int updateGroupMember(MemberModel mm) {
		ContentValues values = new ContentValues();
		values.put(ID, mm.getId());
		// Same real-letter preference as in updateMember, so a starred copy does not write ★ back
		// as the stored letter.
		String realLetter = mm.getRealLetter();
		if (!TextUtils.isEmpty(realLetter)) {
			values.put(LETTER, realLetter);
		} else {
			values.put(LETTER, mm.getLetter());
		}
		values.put(AVATAR, mm.getAvatar());
		values.put(NAME, StringUtils.checkNull(mm.getName()));
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { mm.getId() });
	}

	/**
	 * Overwrites every column including comment name, star, friend and chat-top state with the
	 * model's values, except colleague, which is kept when the model holds -1.
	 */
	public int updateMember(MemberModel mm) {
		ContentValues values = new ContentValues();
		values.put(ID, mm.getId());
		String realLetter = mm.getRealLetter();
		if (!TextUtils.isEmpty(realLetter)) {
			values.put(LETTER, realLetter);
		} else {
			values.put(LETTER, mm.getLetter());
		}
		values.put(DISPLAY_NAME, mm.getDisplayName());
		values.put(AVATAR, mm.getAvatar());
		values.put(LABEL, mm.getLabel());
		values.put(EMAIL, StringUtils.checkNull(mm.getEmail()));
		values.put(NAME, StringUtils.checkNull(mm.getName()));
		values.put(COMMENT_NAME, StringUtils.checkNull(mm.getCommentName()));
		values.put(LAST_NAME, StringUtils.checkNull(mm.getLastName()));
		values.put(PHONE, StringUtils.checkNull(mm.getPhone()));
		values.put(EXTENSION, StringUtils.checkNull(mm.getExtensionNum()));
		values.put(COMPANY_ID, StringUtils.checkNull(mm.getCompanyId()));
		values.put(COMPANY_NAME, StringUtils.checkNull(mm.getCompanyName()));
		values.put(COMPANY_LOGO_URL,
				StringUtils.checkNull(mm.getCompanyLogoUrl()));
		values.put(STAR, mm.getStar());
		values.put(FRIEND, mm.getFriend());
		if (mm.getColleague() != -1)
			values.put(COLLEAGUE, mm.getColleague());
		values.put(SAMECOMPANYIDS, mm.getSameCompanyIds());
		values.put(GENDER, mm.getGender());
		values.put(DEPARTMENT, mm.getDepartment());
		values.put(JOBTITLE, mm.getJobTitle());
		values.put(EMPLOYEENUM, mm.getEmployeeNum());
		values.put(ENTRY_TIME, mm.getEntryTime());
		values.put(SIGN, mm.getSign());
		values.put(LEAVEOFFICE, mm.getLeaveOffice());
		values.put(LASTUPDATEDATE, mm.getLastUpdateDate());
		values.put(ACCOUNT_TYPE, mm.getAccountType());
		values.put(MSCANDELETE, mm.getMsCanDelete());
		values.put(IS_CHAT_TOP, mm.getIsChatTop());
		values.put(CHAT_TOP_DATE, mm.getChatTopDate());
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { mm.getId() });
	}

	/**
	 * The row is kept and only the friend relation is cleared (friend 0, empty comment name, star
	 * 0), so getMember and containsMember still find the member afterwards.
	 */
	public int deleteMember(String id) {
		ContentValues values = new ContentValues();
		values.put(FRIEND, "0");
		values.put(COMMENT_NAME, "");
		values.put(STAR, 0);
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { id });
	}

	/**
	 * Chat-top flag and time are written together so they stay consistent; returns 0 when the id
	 * is not stored.
	 */
	public int updateMemberChatTop(String id, int isChatTop, long chatTopDate) {
		ContentValues values = new ContentValues();
		values.put(IS_CHAT_TOP, isChatTop);
		values.put(CHAT_TOP_DATE, chatTopDate);
		return mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { id });
	}

	// 从游标读取成员列表
	private ArrayList<MemberModel> genMembers(Cursor c) {
		ArrayList<MemberModel> list = new ArrayList<MemberModel>();
		MemberModel m;
		while (c.moveToNext()) {
			m = new MemberModel();
			m.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
			m.setCommentName(c.getString(c.getColumnIndex(COMMENT_NAME)));
			m.setDisplayName(c.getString(c.getColumnIndex(DISPLAY_NAME)));
			m.setLastName(c.getString(c.getColumnIndex(LAST_NAME)));
			m.setEmail(c.getString(c.getColumnIndex(EMAIL)));
			m.setFriend(c.getInt(c.getColumnIndex(FRIEND)));
			m.setColleague(c.getInt(c.getColumnIndex(COLLEAGUE)));
			m.setSameCompanyIds(c.getString(c.getColumnIndex(SAMECOMPANYIDS)));
			m.setId(c.getString(c.getColumnIndex(ID)));
			m.setLabel(c.getString(c.getColumnIndex(LABEL)));
			m.setLetter(c.getString(c.getColumnIndex(LETTER)));
			m.setName(c.getString(c.getColumnIndex(NAME)));
			m.setPhone(c.getString(c.getColumnIndex(PHONE)));
			m.setExtensionNum(c.getString(c.getColumnIndex(EXTENSION)));
			m.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));
			m.setCompanyName(c.getString(c.getColumnIndex(COMPANY_NAME)));
			m.setCompanyLogoUrl(c.getString(c.getColumnIndex(COMPANY_LOGO_URL)));
			m.setStar(c.getInt(c.getColumnIndex(STAR)));
			m.setGender(c.getInt(c.getColumnIndex(GENDER)));
			m.setDepartment(c.getString(c.getColumnIndex(DEPARTMENT)));
			m.setJobTitle(c.getString(c.getColumnIndex(JOBTITLE)));
			m.setEmployeeNum(c.getString(c.getColumnIndex(EMPLOYEENUM)));
			m.setEntryTime(c.getString(c.getColumnIndex(ENTRY_TIME)));
			m.setSign(c.getString(c.getColumnIndex(SIGN)));
			m.setLeaveOffice(c.getInt(c.getColumnIndex(LEAVEOFFICE)));
			m.setLastUpdateDate(c.getLong(c.getColumnIndex(LASTUPDATEDATE)));
			m.setAccountType(c.getString(c.getColumnIndex(ACCOUNT_TYPE)));
			m.setMsCanDelete(c.getString(c.getColumnIndex(MSCANDELETE)));
			m.setIsChatTop(c.getInt(c.getColumnIndex(IS_CHAT_TOP)));
			m.setChatTopDate(c.getLong(c.getColumnIndex(CHAT_TOP_DATE)));
			list.add(m);
		}
		c.close();
		return list;
	}

	/**
	 * Rows with an empty id are skipped, and when two rows share an id the later row replaces the
	 * earlier one in the map; the cursor is closed even if a read throws.
	 */
	private HashMap<String, MemberModel> genMembersMap(Cursor c) {
		HashMap<String, MemberModel> map = new HashMap<String, MemberModel>();
		try {
			if (null != c) {
				MemberModel m;
				while (c.moveToNext()) {
					m = new MemberModel();
					m.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
					m.setCommentName(c.getString(c.getColumnIndex(COMMENT_NAME)));
					m.setDisplayName(c
							.getString(c.getColumnIndex(DISPLAY_NAME)));
					m.setLastName(c.getString(c.getColumnIndex(LAST_NAME)));
					m.setEmail(c.getString(c.getColumnIndex(EMAIL)));
					m.setFriend(c.getInt(c.getColumnIndex(FRIEND)));
					m.setColleague(c.getInt(c.getColumnIndex(COLLEAGUE)));
					m.setSameCompanyIds(c.getString(c
							.getColumnIndex(SAMECOMPANYIDS)));
					m.setId(c.getString(c.getColumnIndex(ID)));
					m.setLabel(c.getString(c.getColumnIndex(LABEL)));
					m.setLetter(c.getString(c.getColumnIndex(LETTER)));
					m.setName(c.getString(c.getColumnIndex(NAME)));
					m.setPhone(c.getString(c.getColumnIndex(PHONE)));
					m.setExtensionNum(c.getString(c.getColumnIndex(EXTENSION)));
					m.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));
					m.setCompanyName(c.getString(c
							.getColumnIndex(COMPANY_NAME)));
					m.setCompanyLogoUrl(c.getString(c
							.getColumnIndex(COMPANY_LOGO_URL)));
					m.setStar(c.getInt(c.getColumnIndex(STAR)));
					m.setGender(c.getInt(c.getColumnIndex(GENDER)));
					m.setDepartment(c.getString(c.getColumnIndex(DEPARTMENT)));
					m.setJobTitle(c.getString(c.getColumnIndex(JOBTITLE)));
					m.setEmployeeNum(c.getString(c.getColumnIndex(EMPLOYEENUM)));
					m.setEntryTime(c.getString(c.getColumnIndex(ENTRY_TIME)));
					m.setSign(c.getString(c.getColumnIndex(SIGN)));
					m.setLeaveOffice(c.getInt(c.getColumnIndex(LEAVEOFFICE)));
					m.setLastUpdateDate(c.getLong(c
							.getColumnIndex(LASTUPDATEDATE)));
					m.setAccountType(c.getString(c.getColumnIndex(ACCOUNT_TYPE)));
					m.setMsCanDelete(c.getString(c.getColumnIndex(MSCANDELETE)));
					m.setIsChatTop(c.getInt(c.getColumnIndex(IS_CHAT_TOP)));
					m.setChatTopDate(c.getLong(c.getColumnIndex(CHAT_TOP_DATE)));
					if (!TextUtils.isEmpty(m.getId())) {
						map.put(m.getId(), m);
					}
				}
			}
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return map;
	}

	/**
	 * Returns a model only for the first row, null when the cursor is null or empty, and closes
	 * the cursor in every case.
	 */
	private MemberModel genMember(Cursor c) {
		MemberModel m = null;
		try {
			if (null != c && c.moveToNext()) {
				m = new MemberModel();
				m.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
				m.setCommentName(c.getString(c.getColumnIndex(COMMENT_NAME)));
				m.setDisplayName(c.getString(c.getColumnIndex(DISPLAY_NAME)));
				m.setLastName(c.getString(c.getColumnIndex(LAST_NAME)));
				m.setEmail(c.getString(c.getColumnIndex(EMAIL)));
				m.setFriend(c.getInt(c.getColumnIndex(FRIEND)));
				m.setColleague(c.getInt(c.getColumnIndex(COLLEAGUE)));
				m.setSameCompanyIds(c.getString(c.getColumnIndex(SAMECOMPANYIDS)));
				m.setId(c.getString(c.getColumnIndex(ID)));
				m.setLabel(c.getString(c.getColumnIndex(LABEL)));
				m.setLetter(c.getString(c.getColumnIndex(LETTER)));
				m.setName(c.getString(c.getColumnIndex(NAME)));
				m.setPhone(c.getString(c.getColumnIndex(PHONE)));
				m.setExtensionNum(c.getString(c.getColumnIndex(EXTENSION)));
				m.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));
				m.setCompanyName(c.getString(c.getColumnIndex(COMPANY_NAME)));
				m.setCompanyLogoUrl(c.getString(c
						.getColumnIndex(COMPANY_LOGO_URL)));
				m.setStar(c.getInt(c.getColumnIndex(STAR)));
				m.setGender(c.getInt(c.getColumnIndex(GENDER)));
				m.setDepartment(c.getString(c.getColumnIndex(DEPARTMENT)));
				m.setJobTitle(c.getString(c.getColumnIndex(JOBTITLE)));
				m.setEmployeeNum(c.getString(c.getColumnIndex(EMPLOYEENUM)));
				m.setEntryTime(c.getString(c.getColumnIndex(ENTRY_TIME)));
				m.setSign(c.getString(c.getColumnIndex(SIGN)));
				m.setLeaveOffice(c.getInt(c.getColumnIndex(LEAVEOFFICE)));
				m.setLastUpdateDate(c.getLong(c.getColumnIndex(LASTUPDATEDATE)));
				m.setAccountType(c.getString(c.getColumnIndex(ACCOUNT_TYPE)));
				m.setMsCanDelete(c.getString(c.getColumnIndex(MSCANDELETE)));
				m.setIsChatTop(c.getInt(c.getColumnIndex(IS_CHAT_TOP)));
				m.setChatTopDate(c.getLong(c.getColumnIndex(CHAT_TOP_DATE)));
			}
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
		}

		return m;
	}

	// 好友列表，只包含未离职的普通成员用户
	public List<MemberModel> getFriendList(String userId) {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
				ACCOUNT_TYPE + " =? AND " + FRIEND + " =? AND " + ID
						+ " !=? AND " + LEAVEOFFICE + " =?", new String[] {
						"ORDINARY", "1", userId, "0" },
				null, null, LETTER + " asc");
		List<MemberModel> list = genMembers(c);
		// The SQL order by letter is replaced by MemberModel's own ordering, so the final order
		// comes from that comparison.
		Collections.sort(list);
		return list;
	}

	// 服务号列表
	public List<MemberModel> getServiceList() {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
				ACCOUNT_TYPE + " !=? AND " + FRIEND + " =?", new String[] {
						"ORDINARY", "1" }, null, null,
				LETTER + " asc");
		return genMembers(c);
	}

	// 电话簿
	public List<MemberModel> getContactFriendList(String userId) {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
				ID + " !=? AND " + FRIEND + " =?", new String[] { userId, "1" },
				null, null, LETTER + " asc");
		return genMembers(c);
	}

	// 不能删除的好友，只查询了id
	public List<String> getNoDeleteFriend() {
		// The full column set is fetched although only the id is read from each row.
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, MSCANDELETE
				+ " =? AND " + FRIEND + " =?", new String[] { "0", "1" }, null,
				null, LETTER + " asc");
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex(ID));
			if (!TextUtils.isEmpty(id)) {
				list.add(id);
			}
		}
		c.close();
		return list;
	}

	// 字母分组 星标好友分组
	public List<MemberModel> getFriendListWithStar(String userId) {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, ACCOUNT_TYPE
				+ " =? AND " + ID + " !=? AND " + FRIEND + " =? AND "
				+ LEAVEOFFICE + " =?", new String[] {
				"ORDINARY", userId, "1", "0" }, null,
				null, LETTER + " asc");
		List<MemberModel> list = genMembers(c);
		Collections.sort(list);
		List<MemberModel> listStar = new ArrayList<MemberModel>();
		for (MemberModel m : list) {
			if (m.getStar() == 1) {
				// Copying leaves the original entry with its real letter so it still sorts into
				// its own letter group.
				MemberModel mStar = new MemberModel(m);
				// 保留原字母
				mStar.setRealLetter(mStar.getLetter());
				mStar.setLetter("★");
				listStar.add(mStar);
			}
		}
		list.addAll(0, listStar);
		return list;
	}

	/**
	 * Ids recognised as the system admin return the built-in admin model without a query; an empty
	 * id returns null, as does an id with no stored row.
	 */
	public MemberModel getMember(String memberId) {
		MemberModel m = null;
		if (!TextUtils.isEmpty(memberId)) {
			if (MemberModel.isSysAdminId(memberId)) {
				m = MemberModel.getTWSysAdminModel();
			} else {
				Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, ID + " =?",
						new String[] { memberId }, null, null, null);
				m = genMember(c);
			}
		}

		return m;
	}

	public String getMemberType(String memberId) {
		String type = null;
		if (!TextUtils.isEmpty(memberId)) {
			Cursor c = mDatabase.query(TABLE_NAME,
					new String[] { ACCOUNT_TYPE }, ID + " =?",
					new String[] { memberId }, null, null, null);
			// moveToFirst is false when no row matches, so the result stays null for unknown ids.
			if (c.moveToFirst())
				type = c.getString(c.getColumnIndex(ACCOUNT_TYPE));
			c.close();
		}
		return type;
	}

	// 查询指定id的成员
	public List<MemberModel> getMembers(String ids) {
		List<MemberModel> list = null;
		Set<String> set = StringUtils.getSetFromIds(ids);
		if (set != null) {
			ids = StringUtils.getIdsFromSet(set);
			if (!TextUtils.isEmpty(ids)) {
				// The IN list text comes straight from StringUtils.getIdsFromSet, so its quoting
				// follows that helper.
				String idsSelection = ID + " in (" + ids + ")";
				Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
						idsSelection, null, null, null, LETTER + " asc");
				list = genMembers(c);
			}
		}
		return list;
	}

	/**
	 * Same null and empty rules as getMembers, further limited to rows whose leave-office value is
	 * 0.
	 */
	public List<MemberModel> getMembersWithOutLeaveOffice(String ids) {
		List<MemberModel> list = null;
		Set<String> set = StringUtils.getSetFromIds(ids);
		if (set != null) {
			ids = StringUtils.getIdsFromSet(set);
			if (!TextUtils.isEmpty(ids)) {
				String idsSelection = ID + " in (" + ids + ") AND "
						+ LEAVEOFFICE + " =?";
				Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
						idsSelection, new String[] { "0" }, null, null,
						LETTER + " asc");
				list = genMembers(c);
			}
		}
		return list;
	}

	/** 群成员排除自己和已经离职的人员 **/
	public List<MemberModel> getMembersNoLeaveOfficeWithOutId(String ids,
			String withOutId) {
		List<MemberModel> list = null;
		Set<String> set = StringUtils.getSetFromIds(ids);
		if (set != null) {
			ids = StringUtils.getIdsFromSet(set);
			if (!TextUtils.isEmpty(ids)) {
				String idsSelection = ID + " in (" + ids + ") AND "
						+ LEAVEOFFICE + " =? AND " + ID + " !=?";
				// withOutId is passed as a bound argument, so rows whose id equals it are excluded
				// along with anyone who has left office.
				Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
						idsSelection, new String[] { "0", withOutId }, null,
						null, LETTER + " asc");
				list = genMembers(c);
			}
		}
		return list;
	}

	/** 群成员排除自己 **/
	public List<MemberModel> getMembersWitchOutId(String ids, String withOutId) {
		List<MemberModel> list = null;
		if (!TextUtils.isEmpty(ids)) {
			// Each id is quoted with sqlEscapeString, so the ids a and b'c become 'a','b''c'; a
			// null parsed set yields an empty IN list, which SQLite treats as matching nothing.
			String idsSelection = ID + " in ("
					+ toEscapedInList(StringUtils.getSetFromIds(ids))
					+ ") AND " + ID + " IS NOT "
					+ (withOutId == null ? "NULL"
							: DatabaseUtils.sqlEscapeString(withOutId));
			Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, idsSelection,
					null, null, null, LETTER + " asc");
			list = genMembers(c);
		}
		return list;
	}

	// 从游标读取联系人列表
	private List<ContactsModel> genContactMembers(Cursor c) {
		List<ContactsModel> listContacts = new ArrayList<ContactsModel>();
		try {
			if (null != c) {
				ContactsModel contacts;
				while (c.moveToNext()) {
					contacts = new ContactsModel();
					contacts.setAvatar(c.getString(c.getColumnIndex(AVATAR)));
					contacts.setId(c.getString(c.getColumnIndex(ID)));
					contacts.setName(c.getString(c.getColumnIndex(NAME)));
					contacts.setType("1");
					contacts.setLetter(c.getString(c.getColumnIndex(LETTER)));
					listContacts.add(contacts);
				}
			}
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return listContacts;
	}

	// 成员id与更新时间的键值串，本地不存在的成员记为0
	public String getMembersLastUpdateKV(String ids) {
		Set<String> allIdSet = StringUtils.getSetFromIds(ids);
		if (allIdSet == null) {
			return null;
		}
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID,
				LASTUPDATEDATE }, ID + " in (" + toEscapedInList(allIdSet)
				+ ") ", null, null, null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex(ID));
			long lastUpdateDate = c.getLong(c.getColumnIndex(LASTUPDATEDATE));
			sb.append(id + "=" + lastUpdateDate);
			// isLast puts a comma between found rows but not after the last one; the check below
			// adds the single comma joining them to the missing-id part.
			if (!c.isLast())
				sb.append(",");
			// Removing each found id leaves allIdSet holding exactly the ids with no stored row.
			allIdSet.remove(id);
		}
		c.close();
		Iterator<String> it = allIdSet.iterator();
		if (sb.length() > 0 && !allIdSet.isEmpty()) {
			sb.append(",");
		}
		while (it.hasNext()) {
			String noId = it.next();
			sb.append(noId + "=0");
			if (it.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Same output format as the String overload, but the set must be non-null and the IN list
	 * comes unescaped from StringUtils.getIdsFromSet.
	 */
	public String getMembersLastUpdateKV(Set<String> idSet) {
		String ids = StringUtils.getIdsFromSet(idSet);
		Set<String> allIdSet = new HashSet<String>(idSet);
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID,
				LASTUPDATEDATE }, ID + " in (" + ids + ") ", null, null, null,
				null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex(ID));
			long lastUpdateDate = c.getLong(c.getColumnIndex(LASTUPDATEDATE));
			sb.append(id + "=" + lastUpdateDate);
			if (!c.isLast())
				sb.append(",");
			allIdSet.remove(id);
		}
		c.close();
		Iterator<String> it = allIdSet.iterator();
		if (sb.length() > 0 && !allIdSet.isEmpty()) {
			sb.append(",");
		}
		while (it.hasNext()) {
			String noId = it.next();
			sb.append(noId + "=0");
			if (it.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}

	// 本地不存在的成员id，值均为0
	public String getMembersLastUpdateKVWithOutExist(Set<String> idSet) {
		String ids = StringUtils.getIdsFromSet(idSet);
		Set<String> allIdSet = new HashSet<String>(idSet);
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID,
				LASTUPDATEDATE }, ID + " in (" + ids + ") ", null, null, null,
				null);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex(ID));
			allIdSet.remove(id);
		}
		c.close();
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = allIdSet.iterator();
		while (it.hasNext()) {
			String noId = it.next();
			sb.append(noId + "=0");
			if (it.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}

	// 获得某个成员的数据更新时间
	public long getMemberLastUpdateDate(String memberId) {
		Cursor c = mDatabase.query(TABLE_NAME,
				new String[] { LASTUPDATEDATE }, ID + " =?",
				new String[] { memberId }, null, null, null);
		long lastUpdateDate = 0;
		if (c.moveToNext()) {
			lastUpdateDate = c.getLong(c.getColumnIndex(LASTUPDATEDATE));
		}
		c.close();
		return lastUpdateDate;
	}

	/** 得到id集合中friend不为0的联系人 **/
	public List<ContactsModel> getContactMembers(String ids) {
		Cursor c = mDatabase.query(TABLE_NAME,
				new String[] { ID, NAME, AVATAR, LETTER },
				ID + " in (" + toEscapedInList(StringUtils.getSetFromIds(ids))
						+ ") AND " + FRIEND + " !=?",
				new String[] { "0" }, null, null, LETTER + " asc");
		return genContactMembers(c);
	}

	// 填充成员的值
	public void setValueToContactMembers(List<ContactsModel> list) {
		HashMap<String, MemberModel> map = getMemberMap();
		for (int i = 0; i < list.size(); i++) {
			ContactsModel cm = list.get(i);
			if ("1".equals(cm.getType())) {
				MemberModel find = map.get(cm.getId());
				if (find != null) {
					cm.setAvatar(find.getAvatar());
					cm.setLetter(find.getLetter());
					cm.setName(find.getName());
				} else {
					cm.setEmpty();
				}

			}
		}
	}

	/**
	 * 得到name中包含关键词的联系人 注意：不包含自己
	 */
	public List<ContactsModel> getContactListByKeyWord(String key, String myId) {
		// The key is wrapped in % on both sides, so any % or _ inside it also acts as a wildcard,
		// and SQLite's LIKE ignores case for ASCII letters.
		Cursor c = mDatabase.query(TABLE_NAME,
				new String[] { ID, NAME, AVATAR, LETTER }, ID + " !=? AND "
						+ FRIEND + " !=? AND " + NAME + " like ?", new String[] {
						myId, "0", "%" + key + "%" }, null, null, LETTER
						+ " asc");
		return genContactMembers(c);
	}

	/**
	 * 得到自己的所有未离职的普通好友 注意：不包含自己
	 */
	public List<ContactsModel> getContactList(String mineId) {
		// Same filter as getFriendList, but it returns lightweight ContactsModel entries with type
		// "1" and no client-side sort.
		Cursor c = mDatabase.query(TABLE_NAME,
				new String[] { ID, NAME, AVATAR, LETTER }, ACCOUNT_TYPE
						+ " =? AND " + FRIEND + " =? AND " + ID + " !=? AND "
						+ LEAVEOFFICE + " =?", new String[] {
						"ORDINARY", "1", mineId, "0" },
				null, null, LETTER + " asc");
		return genContactMembers(c);
	}

	// 是否包含某个id 的成员
	public boolean containsMember(String memberId) {
		boolean bool = false;
		if (!TextUtils.isEmpty(memberId)) {
			Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID }, ID
					+ " =?", new String[] { memberId }, null, null, null);
			// True when at least one row has the id; rows reset by deleteMember still count.
			bool = c.moveToNext();
			c.close();
		}

		return bool;
	}

	// 设置 是否是 星标联系人
	public void setStar(String memberId, int star) {
		ContentValues values = new ContentValues();
		values.put(STAR, star);
		mDatabase.update(TABLE_NAME, values, ID + "=?",
				new String[] { memberId });
	}

	/** 得到所有好友的id **/
	public Set<String> getFriendIdsSet() {
		// Unlike getFriendIds, null or empty ids are not filtered out of this set.
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID }, FRIEND
				+ " =?", new String[] { "1" }, null, null, null);
		Set<String> ids = new HashSet<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex(ID)));
		}
		c.close();
		return ids;
	}

	/** 得到所有好友的id，以逗号分隔 **/
	public String getFriendIds() {
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID }, FRIEND
				+ " =?", new String[] { "1" }, null, null, null);
		StringBuilder sb = new StringBuilder();
		try {
			if (null != c) {
				while (c.moveToNext()) {
					String toId = c.getString(c.getColumnIndex(ID));
					if (!TextUtils.isEmpty(toId)) {
						// The comma goes before every id except the first, so empty ids never
						// leave stray separators.
						if (sb.length() > 0)
							sb.append(",");
						sb.append(toId);
					}
				}
			}
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
		}

		return sb.toString();
	}

	/** 得到所有人 **/
	public Set<String> getMemberIdsSet() {
		// Every stored id is included, friends or not; duplicate rows collapse into one set entry.
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID }, null, null,
				null, null, null);
		Set<String> ids = new HashSet<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex(ID)));

		}
		c.close();
		return ids;
	}

	/** 得到所有人的id **/
	public String getMemberIds() {
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { ID }, null, null,
				null, null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			String toId = c.getString(c.getColumnIndex(ID));
			if (!TextUtils.isEmpty(toId)) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(toId);
			}
		}
		c.close();
		return sb.toString();
	}

	/** 通过id的集合得到名字的集合 **/
	public String getMemberNamesByIds(String ids) {
		// Names come back in letter order rather than in the order the ids were passed, joined by
		// commas through the isLast check.
		Cursor c = mDatabase.query(TABLE_NAME, new String[] { NAME }, ID
				+ " in (" + toEscapedInList(StringUtils.getSetFromIds(ids))
				+ ")", null, null, null, LETTER + " asc");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex(NAME));
			sb.append(name);
			if (!c.isLast())
				sb.append(",");
		}
		c.close();
		return sb.toString();
	}

	/** 得到所有成员的map，包含系统管理员 **/
	public HashMap<String, MemberModel> getMemberMap() {
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, null, null, null,
				null, null);
		HashMap<String, MemberModel> map = genMembersMap(c);
		// The admin entry is added after the table rows, so it replaces any stored row that has
		// the same id.
		MemberModel m = MemberModel.getTWSysAdminModel();
		map.put(m.getId(), m);

		return map;
	}

	/** 通过id的集合得到成员的map **/
	public HashMap<String, MemberModel> getMemberMapByIds(Set<String> idsSet) {
		// Returns null, not an empty map, when the set is null or produces an empty id string.
		HashMap<String, MemberModel> map = null;
		if (idsSet != null) {
			String ids = StringUtils.getIdsFromSet(idsSet);
			if (!TextUtils.isEmpty(ids)) {
				String idsSelection = ID + " in (" + ids + ")";
				Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
						idsSelection, null, null, null, LETTER + " asc");
				map = genMembersMap(c);
			}
		}
		return map;
	}

	/**
	 * 得到name中包含关键词的所有成员
	 */
	public List<MemberModel> getMemberListByKeyWord(String key) {
		// Unlike getContactListByKeyWord, this searches every row, including the current user and
		// non-friends.
		Cursor c = mDatabase.query(TABLE_NAME, ALL_COLUMNS, NAME + " like ?",
				new String[] { "%" + key + "%" }, null, null, LETTER + " asc");
		return genMembers(c);
	}

	public void clearDB() {
		// Deletes every row but keeps the table; with AUTOINCREMENT, later dbId values continue
		// past the old ones.
		mDatabase.delete(TABLE_NAME, null, null);

	}

	/**
	 * Null entries are skipped and a null set gives an empty string; the rest are quoted and
	 * comma-joined for an IN clause.
	 */
	private static String toEscapedInList(Set<String> idSet) {
		StringBuilder sb = new StringBuilder();
		if (idSet != null) {
			for (String id : idSet) {
				if (id == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(DatabaseUtils.sqlEscapeString(id));
			}
		}
		return sb.toString();
	}

	public static void reset() {
		// Only the reference is dropped; the next getInstance builds a new helper whose file name
		// uses the current user's database id.
		instance = null;
	}
}
