/*
 * Keeps resumable upload state for local files in a per-user SQLite table, keyed by the
 * combination of path, MD5 and file uuid. It follows the same pattern as AssociatedFileDBHelper: a
 * lazily created single instance whose openDatabase and closeDatabase share a reference count
 * around one connection, with instance reads and writes valid only in between. toUpdate writes a
 * BreakPointModel by that three-part key and inserts a row when nothing matched. Reads rebuild
 * BreakPointModel objects and, when the stored path still names an existing file, attach a fresh
 * MyFileModel and File describing it.
 */
package com.quadania.tw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.BreakPointModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BreakPointDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "break_point.db";// 数据库名字
	public static final String TABLE_NAME = "break_point_info";// 表名
	public static final String TOTAL_PAGE = "totalPage";
	public static final String TRAN_PAGE = "tranPage";
	public static final String UPLOAD_ID = "uploadId";
	public static final String MEDIA_ID = "mediaId";
	public static final String MD5 = "md5";
	public static final String PATH = "path";
	public static final String FILE_UUID = "file_uuid";
	public static final String IS_FINISH = "is_finish";
	/**
	 * Changing this number makes onUpgrade drop and recreate the table, discarding all saved
	 * breakpoints.
	 */
	public static final int DATABASE_VERSION = 3;// 数据库版本
	/**
	 * Projection for both read methods; values are looked up by column name.
	 */
	private final static String[] ALL_COLUMNS = { TOTAL_PAGE, TRAN_PAGE,
			UPLOAD_ID, MEDIA_ID, MD5, PATH,FILE_UUID,IS_FINISH };

	private static BreakPointDBHelper instance;
	private SQLiteDatabase mDatabase;
	/**
	 * Counts outstanding openDatabase calls; the connection opens when the count reaches 1 and
	 * closes when it falls back to 0.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * The file name is prefixed with the user id, so each account keeps its own breakpoints;
	 * construction throws IllegalStateException when nobody is logged in.
	 */
	private BreakPointDBHelper(Context paramContext) {
		// 数据库文件名以当前用户id区分
		super(paramContext, DBHelper.getUserDbId(paramContext) + "_" + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	public synchronized static BreakPointDBHelper getInstance() {
		if (instance == null) {
			instance = new BreakPointDBHelper(MyApplication.getAppInstance());
		}
		return instance;
	}

	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = getWritableDatabase();
		}
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();
			mDatabase = null;
		}
	}

	// 创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key, so keeping one row per path, md5 and file_uuid depends on callers
		// writing through toUpdate rather than insert.
		final String CREATE_AUDIO_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " (" + TOTAL_PAGE + " INTEGER,"+ TRAN_PAGE
				+ " INTEGER," + UPLOAD_ID + " TEXT," + MEDIA_ID + " TEXT,"
				+ MD5 + " TEXT," + PATH + " TEXT," + FILE_UUID + " TEXT," + IS_FINISH + " INTEGER"
				+  ");";
		db.execSQL(CREATE_AUDIO_TABLE);
	}

	// 升级数据库，设置版本号，当和数据库中的版本号不一致，删除表从新建表，达到数据库升级的目的
	@Override
	public void onUpgrade(SQLiteDatabase db, int url, int newUrl) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 全部删除
	 */
	public void deleteAll() {
		mDatabase.delete(TABLE_NAME, null, null);

	}

	// 删除path对应的断点记录
	public int delByFilePath(String filePath) {
		// Matches on path alone, so it removes every breakpoint for that file whatever its md5 or
		// uuid, and returns the count removed.
		return mDatabase.delete(TABLE_NAME, PATH + "=?",
				new String[] { filePath });
	}

	// 向数据库插入或更新一条数据
	public void toUpdate(BreakPointModel model) {
		// 如果更新失败则插入
		if (update(model) == 0) {
			// Zero matched rows means no breakpoint exists for this path, md5 and uuid, so a new
			// row is added.
			insert(model);
		}
	}

	/**
	 * 更新对象，按文件路径、md5和文件uuid匹配
	 * 
	 * @return 0:更新失败 >=1 更新成功,更新的行数
	 */
	public int update(BreakPointModel model) {
		// getFileModel must be non-null here, because its path is read both for the column value
		// and for the match key.
		ContentValues args = new ContentValues();
		args.put(TOTAL_PAGE, model.getTotalPage());
		args.put(TRAN_PAGE, model.getTranPage());
		args.put(UPLOAD_ID, model.getUploadId());
		args.put(MEDIA_ID, model.getMediaId());
		args.put(MD5, model.getFileMd5());
		args.put(PATH, model.getFileModel().getFilePath());
		args.put(FILE_UUID, model.getFileUuid());
		args.put(IS_FINISH, model.getIsFinish());
		// The key values go through String.valueOf; the key columns are rewritten with the same
		// values they were matched on, so the row keeps its identity.
		return mDatabase.update(TABLE_NAME, args, PATH + " =?" + " AND "+ MD5 + " =?" + " AND "+ FILE_UUID + "=?",
				new String[] { String.valueOf(model.getFileModel()
						.getFilePath()),
						String.valueOf(model.getFileMd5()),
						String.valueOf(model.getFileUuid())
						});
	}

	/**
	 * 插入一条数据
	 */
	public void insert(BreakPointModel model) {
		ContentValues args = new ContentValues();
		args.put(TOTAL_PAGE, model.getTotalPage());
		args.put(TRAN_PAGE, model.getTranPage());
		args.put(UPLOAD_ID, model.getUploadId());
		args.put(MEDIA_ID, model.getMediaId());
		args.put(MD5, model.getFileMd5());
		args.put(PATH, model.getFileModel().getFilePath());
		args.put(FILE_UUID,model.getFileUuid());
		args.put(IS_FINISH, model.getIsFinish());
		// The row id returned by insert is discarded.
		mDatabase.insert(TABLE_NAME, null, args);
	}

	public void clearDB() {
		mDatabase.delete(TABLE_NAME, null, null);

	}

	/**
	 * 账户切换时重置instance
	 */
	public static void reset() {
		// Clears the single instance so the next getInstance opens the next user's file.
		instance = null;
	}

	/**
	 * Each matching row becomes one BreakPointModel; an empty list means no saved progress for
	 * this path, md5 and uuid.
	 */
	public List<BreakPointModel> getBreakPoint(String filePath,String fileMd5,String fileUuid) {
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
				PATH + " =?" + " AND "+ MD5 + " =?" + " AND "+ FILE_UUID + "=?",
				new String[] { filePath,fileMd5,fileUuid }, null, null, null);
		List<BreakPointModel> list = new ArrayList<BreakPointModel>();
		try {
			while (cursor.moveToNext()) {
				BreakPointModel model = new BreakPointModel();
				model.setTotalPage(cursor.getInt(cursor
						.getColumnIndex(TOTAL_PAGE)));
				model.setTranPage(cursor.getInt(cursor
						.getColumnIndex(TRAN_PAGE)));
				model.setUploadId(cursor.getString(cursor
						.getColumnIndex(UPLOAD_ID)));
				model.setMediaId(cursor.getString(cursor
						.getColumnIndex(MEDIA_ID)));
				// The media id is set before the file model is built, because the file model
				// copies it from this model.
				model.setFileMd5(cursor.getString(cursor.getColumnIndex(MD5)));
				String path = cursor.getString(cursor
						.getColumnIndex(PATH));
				// When no file exists at the stored path, this row sets no file model, File or
				// file uuid on the model.
				if (FileUtils.isFileExit(path)) {
					File file = new File(path);
					MyFileModel mMyFileModel = new MyFileModel();
					mMyFileModel.setName(file.getName());
					mMyFileModel.setCreateDate(file.lastModified());
					mMyFileModel.setFileSize(file.length());
					mMyFileModel.setImageUrl(file.getAbsolutePath());
					// The id, image url and file path all hold the absolute path, so the path also
					// serves as the file model's identity.
					mMyFileModel.setFilePath(file.getAbsolutePath());
					mMyFileModel.setMediaId(model.getMediaId());
					mMyFileModel.setId(file.getAbsolutePath());
					mMyFileModel.setSelect(false);
					mMyFileModel.setFileUuid(cursor.getString(cursor
							.getColumnIndex(FILE_UUID)));
					model.setFileModel(mMyFileModel);
					model.setFile(file);
					// Runs after setFileModel because it reads the uuid back through the attached
					// file model.
					model.setFileUuid(model.getFileModel().getFileUuid());
				}
				// The finish flag is read whether or not the file still exists.
				model.setIsFinish(cursor.getInt(cursor
						.getColumnIndex(IS_FINISH)));
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取所有断点记录
	 * @param mContext 
	 * @return
	 */
	public List<BreakPointModel> getAllBreakPointModel(Context mContext) {
		// Same row mapping as getBreakPoint, with no filter.
		Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS,
				null, null, null, null, null);
		List<BreakPointModel> list = new ArrayList<BreakPointModel>();
		try {
			while (cursor.moveToNext()) {
				BreakPointModel model = new BreakPointModel();
				model.setTotalPage(cursor.getInt(cursor
						.getColumnIndex(TOTAL_PAGE)));
				model.setTranPage(cursor.getInt(cursor
						.getColumnIndex(TRAN_PAGE)));
				model.setUploadId(cursor.getString(cursor
						.getColumnIndex(UPLOAD_ID)));
				model.setMediaId(cursor.getString(cursor
						.getColumnIndex(MEDIA_ID)));
				model.setFileMd5(cursor.getString(cursor.getColumnIndex(MD5)));
				String path = cursor.getString(cursor
						.getColumnIndex(PATH));
				if (FileUtils.isFileExit(path)) {
					File file = new File(path);
					MyFileModel mMyFileModel = new MyFileModel();
					mMyFileModel.setName(file.getName());
					mMyFileModel.setCreateDate(file.lastModified());
					mMyFileModel.setFileSize(file.length());
					mMyFileModel.setImageUrl(file.getAbsolutePath());
					mMyFileModel.setFilePath(file.getAbsolutePath());
					mMyFileModel.setMediaId(model.getMediaId());
					mMyFileModel.setId(file.getAbsolutePath());
					mMyFileModel.setSelect(false);
					mMyFileModel.setFileUuid(cursor.getString(cursor
							.getColumnIndex(FILE_UUID)));
					model.setFileModel(mMyFileModel);
					model.setFile(file);
					model.setFileUuid(model.getFileModel().getFileUuid());
				}
				model.setIsFinish(cursor.getInt(cursor
						.getColumnIndex(IS_FINISH)));
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 从数据库获取数据
	 * 
	 * @param mContext
	 * @param filePath
	 * @param fileMd5
	 * @param fileUuid
	 * @return
	 */
	public static List<BreakPointModel> getSyncBreakPointModel(
			Context mContext,String filePath,String fileMd5,String fileUuid) {
		BreakPointDBHelper taskLocalDB = BreakPointDBHelper
				.getInstance();
		// One open and one close around the lookup keep the shared counter balanced.
		taskLocalDB.openDatabase();
		List<BreakPointModel> localList = taskLocalDB.getBreakPoint(filePath,fileMd5,fileUuid);
		taskLocalDB.closeDatabase();
		return localList;
	}
	
}
