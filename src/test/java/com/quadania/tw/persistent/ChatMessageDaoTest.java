/*
 * Checks ChatMessageDao.delGroupChatMessagesById against a real SQLCipher database whose tables
 * are made by the DAO's own onCreate. Three group messages of one session are inserted and
 * messages up to a given id are deleted. The test then checks both the count of removed rows and
 * the number of rows left.
 */
package com.quadania.tw.persistent;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat message table's deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessageDaoTest {

    @Test
    public void groupHistoryClearedUpToAMessageKeepsOnlyTheLaterOnes() {
        final ChatMessageDao dao = new ChatMessageDao(RuntimeEnvironment.getApplication());
        // The helper only delegates table creation to the DAO and defines no upgrade steps.
        dao.setDatabase(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                dao.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase(""));
        // The ids rise in order, so the middle one separates the two earliest messages from the
        // last.
        for (String id : new String[] { "20261218120000001", "20261218120100002", "20261218120200003" }) {
            ChatMessageModel message = new ChatMessageModel(id);
            message.setSessionId("g1");
            message.setType(MessageBase.TYPE_GROUP);
            dao.insertMessage(message);
        }

        // Deleting up to the middle id removes two rows, which leaves one in the table.
        assertEquals(2, dao.delGroupChatMessagesById("g1", "20261218120100002", 2));
        assertEquals(1, dao.getTableCount());
    }
}
