package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The SQLCipher stand-in stores and reads rows through android.database.sqlite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQLiteOpenHelperTest {

    private SQLiteDatabase open() {
        SQLiteDatabase.loadLibs(RuntimeEnvironment.getApplication());
        return new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "t.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE msg (id TEXT, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
    }

    @Test
    public void storesAndReadsARow() {
        SQLiteDatabase db = open();
        ContentValues cv = new ContentValues();
        cv.put("id", "1");
        cv.put("body", "你好");
        db.insert("msg", null, cv);

        Cursor c = db.query("msg", new String[]{"body"}, "id=?", new String[]{"1"}, null, null, null);
        c.moveToFirst();
        assertEquals("你好", c.getString(0));
        c.close();
        SQLiteStatement count = db.compileStatement("SELECT COUNT(*) FROM msg WHERE id=?");
        count.bindString(1, "1");
        assertEquals(1, count.simpleQueryForLong());
    }

    @Test
    public void transactionWithoutSuccessRollsBack() {
        SQLiteDatabase db = open();
        db.beginTransaction();
        db.execSQL("INSERT INTO msg VALUES ('2', 'x')");
        db.endTransaction();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM msg", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
