/*
 * Declares table creation and upgrade callbacks taking an SQLCipher database.
 */
package com.quadania.tw.persistent;

import net.sqlcipher.database.SQLiteDatabase;

public interface ITableOper {
	
	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
