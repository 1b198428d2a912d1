/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: an
 * android.database.sqlite.SQLiteOpenHelper underneath opens, creates and upgrades the file and
 * passes each database to onCreate/onUpgrade as a net.sqlcipher SQLiteDatabase. The password is
 * not used (no encryption).
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper helper;
	private SQLiteDatabase wrapped;

	public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (wrapped == null || wrapped.db != db) {
			wrapped = new SQLiteDatabase(db);
		}
		return wrapped;
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(helper.getWritableDatabase());
	}

	public synchronized void close() {
		helper.close();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
