package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.MassMessageAdapter;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;

import java.util.List;

/**
 * 事件通知（会话类型 6，群发消息）：按时间从旧到新显示最近的通知，打开时列表停在最新一条。
 */
public class MassMessageActivity extends BaseActionBarActivity {

	private static final int PAGE_SIZE = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		getSupportActionBar().setTitle(R.string.mass_message_title);

		MessageDBHelper messageDB = MessageDBHelper.getInstance();
		messageDB.openDatabase();
		List<SysMessageModel> messages = messageDB.getSysDao().getMassMessages(null, PAGE_SIZE);
		messageDB.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_MASS, null);
		messageDB.closeDatabase();
		MessageHelper.readSession(mContext, new MSessionKey(MessageBase.TYPE_MASS, null));
		if (!messages.isEmpty()) {
			MessageHelper.sendOKReadSysMessage("SYSTEM", messages.get(messages.size() - 1).getMessageId());
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_hint));
		list.setAdapter(new MassMessageAdapter(this, messages));
		list.setSelection(messages.size() - 1);

		Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
		it.putExtra("type", MessageBase.TYPE_MASS);
		sendBroadcast(it);
	}
}
