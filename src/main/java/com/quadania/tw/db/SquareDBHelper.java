/*
 * Caches SquareDetailModle records in one SQLite table, one row per composite text key table_id
 * built as topicId+id+companyId. Writes go through updateModel, which matches on that key;
 * updateOrInsertModel falls back to insertModel when no row matched, and the batch methods wrap
 * this in one transaction. Reads return one topic's rows ten at a time, in creation-time or
 * distillate order, and genModels maps each cursor row back to a model. A single instance shares
 * one SQLiteDatabase handle: openDatabase and closeDatabase reference-count it, and most data
 * methods also open it lazily when it is null. Any schema version change drops the table, so all
 * cached rows are lost.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.SquareDetailModle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reached through getInstance; every method works on the one shared mDatabase handle.
 */
public class SquareDBHelper extends SQLiteOpenHelper {
	/**
	 * Changing this value runs onUpgrade, which drops and recreates the table.
	 */
	public static final int DATABASE_VERSION = 10;
	public static final String DATABASE_NAME = "db_square.db";
	public static final String TABLE_NAME = "table_square";
	public static final String TB_ID = "table_id";
	public static final String DB_ID = "dbid";
	public static final String ID = "id";
	public static final String TOPICID = "topicId";
	public static final String TOPICNAME = "topicName";
	public static final String TITLE = "title";
	public static final String NEWLASTUPDATETIME = "newLastUpdateTime";// 参考新热点
	public static final String ABSTRT = "abstrt";
	public static final String COMENTCNT = "comentCnt";
	public static final String CREATEDATETIME = "createDatetime";
	public static final String DSID = "dsId";
	public static final String FROMWHO = "fromWho";
	public static final String HOTSPOT = "hotspot";
	public static final String LASTUPDATEDATETIME = "lastUpdateDatetime";
	public static final String MONDO = "mondo";
	public static final String MONDOPICURL = "mondoPicUrl";
	public static final String PRAISECNT = "praiseCnt";
	public static final String THEMETYPE = "themeType";
	public static final String HOTGRADE = "hotGrade";
	public static final String RECOMMENDGRADE = "recommendGrade";// 推荐等级
	public static final String SENDERAVATARURL = "senderAvatarUrl";
	public static final String CATEGORY = "category";
	public static final String DISTILATEWEIGHT = "distilateWeight";
	public static final String SENDERID = "senderId";
	public static final String EDGEGRAPHURL = "edgeGraphUrl";
	public static final String COMPANYID = "companyId";
	public static final String DISTILLATE = "distillate";//精华
	public static final String DISTILLATETYPE = "distillateType";// 精华类型属于主贴还是回帖
	public static final String DISTILLATEWEIGHT = "distillateWeight";// 精华权重
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase; the handle is opened on the step
	 * from 0 to 1 and closed on the step from 1 to 0.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * Shared by all data methods; set by openDatabase or lazily by the first method that finds it
	 * null, and cleared by closeDatabase and reset.
	 */
	private SQLiteDatabase mDatabase;
	private static SquareDBHelper instance;

	/**
	 * Projection used by getLastUpdateTime; the other queries select every column with SELECT *.
	 */
	private static final String[] ALL_COLUMNS = { DB_ID, TB_ID, ID, TOPICID,
			TOPICNAME, TITLE, NEWLASTUPDATETIME, ABSTRT, COMENTCNT,
			CREATEDATETIME, DSID, FROMWHO, HOTSPOT, LASTUPDATEDATETIME, MONDO,
			MONDOPICURL, PRAISECNT, THEMETYPE, TITLE, RECOMMENDGRADE, HOTGRADE,
			SENDERAVATARURL, CATEGORY, DISTILLATE, DISTILATEWEIGHT, SENDERID,
			EDGEGRAPHURL, COMPANYID, DISTILLATETYPE, DISTILLATEWEIGHT
			};

	public SquareDBHelper(Context context) {
		// The file name is prefixed with the value DBHelper.getUserDbId returns for the context;
		// for a value of 7 the file is 7_db_square.db.
		super(context, DBHelper.getUserDbId(context) + "_" + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	/**
	 * Synchronized, so concurrent first calls still create only one helper, built on the
	 * application context.
	 */
	public static synchronized SquareDBHelper getInstance() {
		if (instance == null) {
			instance = new SquareDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	public synchronized void openDatabase() {
		// Example: two callers open, so the counter is 2; the first close brings it to 1 and keeps
		// the handle, and the second close brings it to 0 and closes it.
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
	}

	public synchronized void closeDatabase() {
		// The null check comes first, so when no handle is held the counter is not decremented at
		// all.
		if (mDatabase != null && mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DB_ID is only a surrogate key; every lookup and update matches the text key TB_ID, which
		// has no unique constraint. The time columns use NUMBER so ordering by them is numeric.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ DB_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + TB_ID + " Text,"
				 + ID + " Text," + TOPICID
				+ " Text," + TOPICNAME + " Text," + TITLE + " Text,"
				+ NEWLASTUPDATETIME + " NUMBER," + ABSTRT + " Text,"
				+ COMENTCNT + " Text," + CREATEDATETIME + " NUMBER," + DSID
				+ " Text," + FROMWHO + " Text," + HOTSPOT + " INTEGER,"
				+ LASTUPDATEDATETIME + " Text," + MONDO + " Text," + MONDOPICURL
				+ " Text," + PRAISECNT
				+ " Text," + THEMETYPE + " Text,"
				+ RECOMMENDGRADE + " Text," + HOTGRADE + " Text,"
				+ SENDERAVATARURL + " Text," + CATEGORY + " Text,"
				+ DISTILLATE + " INTEGER," + DISTILATEWEIGHT + " Text,"
				+ SENDERID + " Text," + EDGEGRAPHURL + " Text," + COMPANYID
				+ " Text," + DISTILLATETYPE + " Text," + DISTILLATEWEIGHT
				+ " INTEGER" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Whatever the old version, every cached row is discarded and an empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * All upserts share one transaction. If any one throws, setTransactionSuccessful is skipped,
	 * so endTransaction rolls back the whole batch; the exception is only printed and never
	 * reaches the caller. An empty list commits an empty transaction.
	 */
	public void insertModels(List<SquareDetailModle> models) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		try {
			mDatabase.beginTransaction();
			for (SquareDetailModle model : models) {
				updateOrInsertModel(model);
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
	 * An update count of 0 means no row carries this model's table_id, so one is inserted.
	 * Example: topicId t1, id p9 and companyId c2 give the key t1+p9+c2.
	 */
	public void updateOrInsertModel(SquareDetailModle model) {
		int i = updateModel(model);
		if (i == 0) {
			insertModel(model);
		}
	}

	/**
	 * 按帖子创建时间倒序分页获取话题下的数据，每页 10 条
	 * */
	public List<SquareDetailModle> getCreateTimeModels(int itemNum,
			String squareId) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		// The two LIMIT arguments are offset and count. With itemNum 20 the query skips the 20
		// newest posts of the topic and returns the next 10.
		String sql = "SELECT * FROM " + TABLE_NAME + " where " + TOPICID
				+ " = ? order by " + CREATEDATETIME + " desc limit ?,?";
		Cursor cursor = mDatabase.rawQuery(
				sql,
				new String[] { squareId, String.valueOf(itemNum),
						String.valueOf(10) });
		return genModels(cursor);
	}

	/**
	 * Rows are ordered by distillateType ascending, compared as text, then by weight. Paging is
	 * the same as in getCreateTimeModels: itemNum is the offset and the page size is 10.
	 */
	public List<SquareDetailModle> getMyHeadModels(int itemNum, String squareId) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		// Both sort columns are declared Text, so the weight is cast to an integer to order it
		// numerically.
		String sql = "SELECT * FROM " + TABLE_NAME + " where " + TOPICID
				+ " = ? order by " + DISTILLATETYPE + " ASC, CAST(" + DISTILATEWEIGHT
				+ " AS INTEGER) desc limit ?,?";
		// Same binding as the creation-time query: squareId matches topicId, itemNum is the offset
		// and 10 is the page size.
		Cursor cursor = mDatabase.rawQuery(
				sql,
				new String[] { squareId, String.valueOf(itemNum),
						String.valueOf(10) });
		return genModels(cursor);
	}

	/**
	 * Unlike insertModels, models whose key has no row are skipped without being inserted. A
	 * failure rolls back the whole batch and is only printed.
	 */
	public void updateModels(List<SquareDetailModle> models) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		try {
			mDatabase.beginTransaction();
			for (SquareDetailModle model : models) {
				updateModel(model);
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

	// 获取话题下的总记录数
	public int toGetTopicSum(String squareId) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		// An aggregate query always yields exactly one row, so moveToFirst succeeds and an unknown
		// topic returns 0.
		String sql = "select count(0) from " + TABLE_NAME + " where "
				+ TOPICID + " =? ";
		Cursor cursor = mDatabase.rawQuery(sql,
				new String[] { squareId });
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		return sum;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has the key. The key is built by
	 * string concatenation, so a null part becomes the text null; for example, a null companyId
	 * gives t1+p9+null.
	 */
	public int updateModel(SquareDetailModle model) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		ContentValues cv = new ContentValues();
		// table_id 由 topicId+id+companyId 组成
		cv.put(TB_ID, model.getTopicId() + "+" + model.getId() + "+" + model.getCompanyId());
		cv.put(ID, model.getId());
		cv.put(TOPICID, model.getTopicId());
		cv.put(TOPICNAME, model.getTopicName());
		cv.put(TITLE, model.getTitle());
		cv.put(NEWLASTUPDATETIME, model.getNewLastUpdateTime());
		cv.put(ABSTRT, model.getAbstrt());
		cv.put(COMENTCNT, model.getComentCnt());
		cv.put(CREATEDATETIME, model.getCreateDatetime());
		cv.put(DSID, model.getDsId());
		cv.put(FROMWHO, model.getFromWho());
		// The boolean is bound as 1 or 0, and genModels turns it back into a boolean by testing
		// for 1.
		cv.put(HOTSPOT, model.isHotspot());
		cv.put(LASTUPDATEDATETIME, model.getLastUpdateDatetime());
		cv.put(MONDO, model.getMondo());
		cv.put(MONDOPICURL, model.getMondoPicUrl());
		cv.put(PRAISECNT, model.getPraiseCnt());
		cv.put(THEMETYPE, model.getThemeType());
		cv.put(RECOMMENDGRADE, model.getRecommendGrade());
		cv.put(HOTGRADE, model.getHotGrade());
		cv.put(SENDERAVATARURL, model.getSenderAvatarUrl());
		cv.put(CATEGORY, model.getCategory());
		cv.put(DISTILLATE, model.isDistillate());
		cv.put(DISTILATEWEIGHT, model.getDistilateWeight());
		cv.put(SENDERID, model.getSenderId());
		cv.put(EDGEGRAPHURL, model.getOrgEdgeGrapUrl());
		cv.put(COMPANYID, model.getCompanyId());
		cv.put(DISTILLATETYPE, model.getDistillateType());
		cv.put(DISTILLATEWEIGHT, model.getDistilateWeight());
		// The WHERE argument rebuilds the same key stored in TB_ID, so a row whose topicId, id and
		// companyId are unchanged is overwritten in place.
		int i = mDatabase.update(TABLE_NAME, cv, TB_ID + "=?", new String[] { model.getTopicId()
				+ "+" + model.getId() + "+" + model.getCompanyId() });
		return i;
	}

	/**
	 * Always adds a new row, because DB_ID autoincrements and TB_ID is not unique. Callers that
	 * need one row per key go through updateOrInsertModel.
	 */
	public void insertModel(SquareDetailModle model) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		ContentValues cv = new ContentValues();
		cv.put(TB_ID, model.getTopicId() + "+" + model.getId() + "+" + model.getCompanyId());
		cv.put(ID, model.getId());
		cv.put(TOPICID, model.getTopicId());
		cv.put(TOPICNAME, model.getTopicName());
		cv.put(TITLE, model.getTitle());
		cv.put(NEWLASTUPDATETIME, model.getNewLastUpdateTime());
		cv.put(ABSTRT, model.getAbstrt());
		cv.put(COMENTCNT, model.getComentCnt());
		cv.put(CREATEDATETIME, model.getCreateDatetime());
		cv.put(DSID, model.getDsId());
		cv.put(FROMWHO, model.getFromWho());
		cv.put(HOTSPOT, model.isHotspot());
		cv.put(LASTUPDATEDATETIME, model.getLastUpdateDatetime());
		cv.put(MONDO, model.getMondo());
		cv.put(MONDOPICURL, model.getMondoPicUrl());
		cv.put(PRAISECNT, model.getPraiseCnt());
		cv.put(THEMETYPE, model.getThemeType());
		cv.put(RECOMMENDGRADE, model.getRecommendGrade());
		cv.put(HOTGRADE, model.getHotGrade());
		cv.put(SENDERAVATARURL, model.getSenderAvatarUrl());
		cv.put(CATEGORY, model.getCategory());
		cv.put(DISTILLATE, model.isDistillate());
		cv.put(DISTILATEWEIGHT, model.getDistilateWeight());
		cv.put(SENDERID, model.getSenderId());
		cv.put(EDGEGRAPHURL, model.getOrgEdgeGrapUrl());
		cv.put(COMPANYID, model.getCompanyId());
		cv.put(DISTILLATETYPE, model.getDistillateType());
		cv.put(DISTILLATEWEIGHT, model.getDistilateWeight());

		mDatabase.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 通过Cursor集合，将数据转换为对应的对象集合
	 * 
	 * @param cursor
	 * @return
	 */
	private ArrayList<SquareDetailModle> genModels(Cursor cursor) {

		// A null cursor gives null. Otherwise the result is a list, which is empty when no rows
		// matched, and the cursor is closed once the loop ends. Columns are looked up by name, so
		// their order in the table does not matter.
		if (cursor == null) {
			return null;
		} else {
			ArrayList<SquareDetailModle> models = new ArrayList<SquareDetailModle>();
			while (cursor.moveToNext()) {
				SquareDetailModle model = new SquareDetailModle();
				model.setId(cursor.getString(cursor.getColumnIndex(ID)));
				model.setTopicId(cursor.getString(cursor.getColumnIndex(TOPICID)));
				model.setTopicName(cursor.getString(cursor
						.getColumnIndex(TOPICNAME)));
				model.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				model.setNewLastUpdateTime(cursor.getLong(cursor
						.getColumnIndex(NEWLASTUPDATETIME)));
				model.setAbstrt(cursor.getString(cursor.getColumnIndex(ABSTRT)));
				model.setComentCnt(cursor.getString(cursor
						.getColumnIndex(COMENTCNT)));
				model.setCreateDatetime(cursor.getLong(cursor
						.getColumnIndex(CREATEDATETIME)));
				model.setDsId(cursor.getString(cursor.getColumnIndex(DSID)));
				model.setFromWho(cursor.getString(cursor.getColumnIndex(FROMWHO)));
				if (cursor.getInt(cursor.getColumnIndex(HOTSPOT)) == 1) {
					model.setHotspot(true);
				} else {
					model.setHotspot(false);
				}
				model.setLastUpdateDatetime(cursor.getString(cursor
						.getColumnIndex(LASTUPDATEDATETIME)));
				model.setMondo(cursor.getString(cursor.getColumnIndex(MONDO)));
				model.setMondoPicUrl(cursor.getString(cursor
						.getColumnIndex(MONDOPICURL)));
				model.setPraiseCnt(cursor.getString(cursor
						.getColumnIndex(PRAISECNT)));
				model.setThemeType(cursor.getString(cursor
						.getColumnIndex(THEMETYPE)));
				model.setRecommendGrade(cursor.getString(cursor
						.getColumnIndex(RECOMMENDGRADE)));
				model.setHotGrade(cursor.getString(cursor.getColumnIndex(HOTGRADE)));
				model.setSenderAvatarUrl(cursor.getString(cursor
						.getColumnIndex(SENDERAVATARURL)));
				model.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
				// The distillate flag was stored as 1 or 0 by updateModel and insertModel, so 1
				// maps to true and any other value to false.
				if (cursor.getInt(cursor.getColumnIndex(DISTILLATE)) == 1) {
					model.setDistillate(true);
				} else {
					model.setDistillate(false);
				}
				model.setDistilateWeight(cursor.getString(cursor
						.getColumnIndex(DISTILATEWEIGHT)));
				model.setSenderId(cursor.getString(cursor.getColumnIndex(SENDERID)));
				model.setEdgeGraphUrl(cursor.getString(cursor
						.getColumnIndex(EDGEGRAPHURL)));
				model.setCompanyId(cursor.getString(cursor.getColumnIndex(COMPANYID)));
				model.setDistillateType(cursor.getString(cursor
						.getColumnIndex(DISTILLATETYPE)));
				model.setDistillateWeight(cursor.getInt(cursor
						.getColumnIndex(DISTILLATEWEIGHT)));
				models.add(model);
			}
			cursor.close();
			return models;
		}
	}

	public void deleteTopicModels(String squareId) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		// Removes every cached row of the topic, whatever its id or companyId.
		mDatabase.delete(TABLE_NAME, TOPICID + "=?", new String[] { squareId });
	}

	/**
	 * 删除新热点对象
	 * 
	 * @param squareId
	 *            主贴ID
	 * */
	public void deleteSquareModel(String squareId) {
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		// Matches the id column alone, so rows with this id are removed from every topic and
		// company.
		mDatabase.delete(TABLE_NAME, ID + "=?", new String[] { squareId });
	}

	public long getLastUpdateTime(String squareId) {
		Cursor cursor = null;
		long newLastUpdateTime = 0;
		if (mDatabase == null) {
			mDatabase = getWritableDatabase();
		}
		// Sorting by newLastUpdateTime descending puts the largest value first. If the topic has
		// no rows, moveToNext fails and 0 is returned.
		cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, TOPICID + "=?",
				new String[] { squareId }, null, null,
				NEWLASTUPDATETIME + " DESC");
		if (cursor.moveToNext()) {
			newLastUpdateTime = cursor.getLong(cursor
					.getColumnIndex(SquareDBHelper.NEWLASTUPDATETIME));
		}
		cursor.close();
		return newLastUpdateTime;
	}

	public void clearDB() {
		// Uses mDatabase without the lazy open, so the handle must already have been opened by an
		// earlier call.
		mDatabase.delete(TABLE_NAME, null, null);
	}

	/**
	 * Closes the database handle held by the old instance and clears the static reference.
	 */
	public static synchronized void reset() {
		// close is SQLiteOpenHelper's and shuts the open database. The next getInstance call
		// builds a fresh helper, which computes its file name again.
		if (instance != null) {
			instance.close();
			instance.mDatabase = null;
		}
		instance = null;
	}
}
