package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.model.QueryMsgModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话中含关键字 "key" 的聊天记录："sessionId"、"sessionType"（"1" 私聊，"2" 群聊）、
 * "sessionName"。点一条进入 ChatMessageScanActivity 并定位到这条消息。
 */
public class QueryMessageActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		final Intent it = getIntent();
		final String sessionId = it.getStringExtra("sessionId");
		final String sessionType = it.getStringExtra("sessionType");
		final String sessionName = it.getStringExtra("sessionName");
		String key = it.getStringExtra("key");
		if (!TextUtils.isEmpty(sessionName)) {
			getSupportActionBar().setTitle(sessionName);
		}
		String dbType = QueryModel.Msg.SESSION_TYPE_GROUP.equals(sessionType) ? MessageBase.TYPE_GROUP : MessageBase.TYPE_PRIVATE;
		MessageDBHelper messageDB = MessageDBHelper.getInstance();
		messageDB.openDatabase();
		final List<QueryMsgModel> messages = messageDB.getChatDao().getQueryMessages(key, sessionId, dbType);
		messageDB.closeDatabase();

		List<String> contents = new ArrayList<String>();
		for (QueryMsgModel m : messages) {
			contents.add(m.getContent());
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_hint));
		list.setAdapter(new ArrayAdapter<String>(mContext, R.layout.list_item_friend_exist, R.id.name, contents));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent scan = new Intent(mContext, ChatMessageScanActivity.class);
				scan.putExtra("sessionId", sessionId);
				scan.putExtra("sessionName", sessionName);
				scan.putExtra("sessionType", sessionType);
				scan.putExtra("targetMessageId", messages.get(position).getMessageId());
				startActivityForFinishResult(scan);
			}
		});
	}
}
