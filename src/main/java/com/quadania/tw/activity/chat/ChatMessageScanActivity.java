package com.quadania.tw.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ChatMessageScanAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;

import java.util.List;
import java.util.Map;

/**
 * 查看聊天记录：按 "sessionId"/"sessionType"（"1" 私聊，"2" 群聊）从本地取该会话的消息，
 * 加载到能包含 "targetMessageId" 的位置，列表停在这条消息并高亮。
 */
public class ChatMessageScanActivity extends BaseActionBarActivity {

	private static final int MIN_LOAD_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		String sessionId = getIntent().getStringExtra("sessionId");
		String sessionName = getIntent().getStringExtra("sessionName");
		String sessionType = getIntent().getStringExtra("sessionType");
		String targetId = getIntent().getStringExtra("targetMessageId");
		if (!TextUtils.isEmpty(sessionName)) {
			getSupportActionBar().setTitle(sessionName);
		}
		boolean group = QueryModel.Msg.SESSION_TYPE_GROUP.equals(sessionType);

		MessageDBHelper messageDB = MessageDBHelper.getInstance();
		messageDB.openDatabase();
		// 目标消息之后（含）的条数，决定要加载多少条才能包含它
		int index = TextUtils.isEmpty(targetId) ? 0
				: (int) messageDB.getChatDao().getMessageLevelIndex(group ? MessageBase.TYPE_GROUP : MessageBase.TYPE_PRIVATE, sessionId, targetId);
		int loadCnt = Math.max(MIN_LOAD_COUNT, index + MIN_LOAD_COUNT / 2);
		List<ChatMessageModel> messages = group
				? messageDB.getChatDao().getMessageByGroupId(mContext, sessionId, loadCnt)
				: messageDB.getChatDao().getMessageByPrivateId(mContext, sessionId, loadCnt);
		messageDB.closeDatabase();
		MemberDBHelper memberDB = MemberDBHelper.getInstance();
		memberDB.openDatabase();
		Map<String, MemberModel> memberMap = memberDB.getMemberMap();
		memberDB.closeDatabase();

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_hint));
		ChatMessageScanAdapter adapter = new ChatMessageScanAdapter(this, messages, memberMap);
		list.setAdapter(adapter);
		if (index > 0 && index <= messages.size()) {
			int position = messages.size() - index;
			adapter.setSelectedItem(position);
			list.setSelection(position);
		} else {
			list.setSelection(messages.size() - 1);
		}
	}
}
