package com.quadania.tw.activity.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.SendToModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发：把 "modelList"（或单个 "model"、聊天消息 "message"）发给选中的联系人；
 * ACTION_SEND 的 EXTRA_TEXT 为文字（"type" 为 5 时是名片的 JSON），EXTRA_STREAM 为图片
 */
public class SendToActivity extends BaseActionBarActivity {
	private final List<MemberModel> mFriends = new ArrayList<MemberModel>();
	/** chats already on the IM server (a chat's message, a favourite's IM file): forwarded as they are */
	private final List<ChatMessageModel> mForwarded = new ArrayList<ChatMessageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_search);
		setTitle(R.string.send_to_title);
		findViewById(R.id.search_edit).setVisibility(View.GONE);
		List<MemberModel> friends = SharedHelper.getFriendInfoList(mContext);
		List<String> names = new ArrayList<String>();
		if (friends != null) {
			for (MemberModel m : friends) {
				if (m.getId() != null && !m.getId().equals(mUserId)) {
					mFriends.add(m);
					names.add(m.getName());
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final MemberModel target = mFriends.get(position);
				new AlertDialog.Builder(SendToActivity.this)
						.setMessage(getString(R.string.send_to_title) + " " + target.getName())
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendAll(target.getId());
							}
						}).show();
			}
		});
	}

	private List<ChatMessageModel> buildMessages() {
		List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
		ChatMessageModel message = getIntent().getParcelableExtra("message");
		if (message != null) {
			messages.add(newMessage(message.getContentType(), message.getContent(), message.getLocalFileName()));
			mForwarded.add(messages.get(0));
		}
		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (text != null) {
			messages.add(newMessage(getIntent().getIntExtra("type", 1) == 5 ? 5 : 1, text, null));
		}
		Uri stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (stream != null) {
			// 本地图片按路径上传，与聊天页发图相同
			String path = "file".equals(stream.getScheme()) ? stream.getPath() : stream.toString();
			messages.add(newMessage(2, path, path));
		}
		List<SendToModel> models = new ArrayList<SendToModel>();
		ArrayList<SendToModel> list = getIntent().getParcelableArrayListExtra("modelList");
		if (list != null) {
			models.addAll(list);
		}
		SendToModel single = getIntent().getParcelableExtra("model");
		if (single != null) {
			models.add(single);
		}
		for (SendToModel m : models) {
			if (m.getMessageModel() != null) {
				ChatMessageModel src = m.getMessageModel();
				messages.add(newMessage(src.getContentType(), src.getContent(), src.getLocalFileName()));
				mForwarded.add(messages.get(messages.size() - 1));
				continue;
			}
			switch (m.getType()) {
			case SendToModel.SEND_TO_TYPE_TXT:
				messages.add(newMessage(1, m.getText(), null));
				break;
			case SendToModel.SEND_TO_TYPE_IMG:
				messages.add(newMessage(2, m.getImageUri(), m.getImageUri()));
				break;
			case SendToModel.SEND_TO_TYPE_AUDIO:
				messages.add(newMessage(3, m.getFileUri(), m.getFileUri()));
				break;
			case SendToModel.SEND_TO_TYPE_VIDEO:
				messages.add(newMessage(4, m.getFileUri(), m.getFileUri()));
				break;
			case SendToModel.SEND_TO_TYPE_CARD:
				if (m.getCard() != null) {
					messages.add(newMessage(5, MessageHelper.card2Message(m.getCard()), null));
				}
				break;
			case SendToModel.SEND_TO_TYPE_FILE:
				messages.add(newMessage(6, m.getFileUri(), m.getFileName()));
				break;
			default:
				break;
			}
		}
		return messages;
	}

	private ChatMessageModel newMessage(int type, String content, String localFileName) {
		ChatMessageModel model = new ChatMessageModel();
		model.setContentType(type);
		model.setContent(content);
		model.setLocalFileName(localFileName);
		return model;
	}

	private void sendAll(String targetId) {
		List<ChatMessageModel> messages = buildMessages();
		int sent = 0;
		for (ChatMessageModel model : messages) {
			if (TextUtils.isEmpty(model.getContent())) {
				continue;
			}
			long token = System.currentTimeMillis() + sent;
			model.setRead(1);
			model.setSenderId(mUserId);
			model.setTimeStamp(token);
			model.setSendTime(token);
			model.setSendSuccess(NetworkUtils.isNetworkAvailable(mContext) ? 0 : -1);
			model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
			model.setSessionId(targetId);
			model.setType(MessageBase.TYPE_PRIVATE);
			MessageDBHelper messageDB = MessageDBHelper.getInstance();
			messageDB.openDatabase();
			messageDB.getChatDao().updateOrInsertMessage(model);
			messageDB.closeDatabase();
			if (model.getSendSuccess() != -1 && mForwarded.contains(model)) {
				SocketHelper.transpondFileMessage(model, mLoginModel.getName(), null);
			} else if (model.getSendSuccess() != -1) {
				SocketHelper.sendMessage(model, mLoginModel.getName(), null, false, false);
			}
			sent++;
		}
		Toast.makeText(mContext, sent > 0 ? R.string.send_ok : R.string.op_error, Toast.LENGTH_SHORT).show();
		if (sent > 0) {
			setResult(RESULT_OK, new Intent().putExtra("forwardCnt", 1));
		}
		finish();
	}
}
