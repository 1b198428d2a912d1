package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskMessageListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;

import java.util.HashMap;
import java.util.List;

/**
 * 任务消息（会话类型 5）：每个任务一行，显示它最新的一条消息；行可左滑标为已读或删除。
 */
public class MessageListActivity extends BaseActionBarActivity {

	private static final int PAGE_SIZE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		getSupportActionBar().setTitle(R.string.task_message_title);

		MessageDBHelper messageDB = MessageDBHelper.getInstance();
		messageDB.openDatabase();
		List<SysMessageModel> messages = messageDB.getSysDao().getTaskLastMessages(mContext, 0, PAGE_SIZE, false);
		messageDB.closeDatabase();
		MemberDBHelper memberDB = MemberDBHelper.getInstance();
		memberDB.openDatabase();
		HashMap<String, MemberModel> memberMap = memberDB.getMemberMap();
		memberDB.closeDatabase();

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_hint));
		TaskMessageListAdapter adapter = new TaskMessageListAdapter(this, messages, memberMap);
		adapter.setListView(list);
		list.setAdapter(adapter);

		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
		it.putExtra("type", MessageBase.TYPE_TASK);
		sendBroadcast(it);
	}
}
