/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: hands on to
 * android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement statement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.statement = statement;
	}

	public void bindString(int index, String value) {
		statement.bindString(index, value);
	}

	public long simpleQueryForLong() {
		return statement.simpleQueryForLong();
	}

	public void close() {
		statement.close();
	}
}
