/*
 * A test screen whose first button starts three background threads that write to the message
 * database at the same time. Two threads insert chat messages and one inserts system messages.
 * Each thread loops 1000 times. Every pass gets the helper from MessageDBHelper.getInstance, opens
 * the database, inserts one record through the matching DAO, logs the count and closes the
 * database again, so the threads' opens and closes interleave.
 */
package com.quadania.tw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.LogUtils;

public class DBTestActivity extends BaseActionBarActivity
{

    private Button mBtnTest;
    private Button mBtnTest2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_test);

        mBtnTest = (Button) findViewById(R.id.button);
        mBtnTest2 = (Button) findViewById(R.id.button2);
        mBtnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTest();
            }
        });
        mBtnTest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTest2();
            }
        });
    }

    private void onTest2(){

    }

    private void onTest(){

        // The threads are never joined, so the click returns at once and the loops run alongside
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 1000; i++){
                    ChatMessageModel messageModel = new ChatMessageModel();
                    // Ids run from "1001" at i = 0 to "2000" at i = 999; the second thread builds
                    // the same chat ids, so the chat DAO is handed each id twice by competing
                    // threads.
                    messageModel.setMessageId((i + 1 + 1000) + "");
                    MessageDBHelper helper = MessageDBHelper.getInstance(mContext);
                    // Open and close are paired around every single insert, so the other threads
                    // are usually mid-insert when one of them closes.
                    helper.openDatabase();
                    helper.getChatDao().insertMessage(messageModel);
                    LogUtils.d("dbtest", "thread 1 -- i:" + (i + 1));
                    helper.closeDatabase();
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 1000; i++){
                    ChatMessageModel messageModel = new ChatMessageModel();
                    messageModel.setMessageId((i + 1 + 1000) + "");
                    MessageDBHelper helper = MessageDBHelper.getInstance(mContext);
                    helper.openDatabase();
                    helper.getChatDao().insertMessage(messageModel);
                    LogUtils.d("dbtest", "thread 2 -- i:" + (i + 1));
                    helper.closeDatabase();
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 1000; i++){
                    SysMessageModel messageModel = new SysMessageModel();
                    // System messages reuse the same 1001 to 2000 id range but go through
                    // getSysDao.
                    messageModel.setMessageId((i + 1 + 1000) + "");
                    MessageDBHelper helper = MessageDBHelper.getInstance(mContext);
                    helper.openDatabase();
                    helper.getSysDao().insertMessage(messageModel);
                    LogUtils.d("dbtest", "thread 3 -- i:" + (i + 1));
                    helper.closeDatabase();
                }
            }
        }).start();

    }
}
