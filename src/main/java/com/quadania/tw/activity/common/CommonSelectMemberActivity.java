/*
 * Picks contacts from the saved friend list and acts on the picks according to "type". onCreate
 * loads the friends and drops the signed-in user, entries without an id, and ids listed in
 * "exist". It shows the rest in a sticky list where each tap hands the item to the adapter's
 * check. The done item collects the checked members in list order. It then returns them as cards,
 * opens a one-to-one chat, adds them to a group, or creates a group. The add and create steps
 * finish only on a successful server reply.
 */
package com.quadania.tw.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.ChatPrivateActivity;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.adapter.CommonSelectMemberStickyListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardMember;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 从联系人里选人。"type"：1 加人进 "groupId" 群（不列 "exist" 里已在群的人）、2 建群（"save" 为 true 时存入通讯录）、3 发起聊天（一人进单聊，多人建群）、
 * 4 分享名片（以 "cards" 返回选中的人）
 */
public class CommonSelectMemberActivity extends BaseActionBarActivity {
	/**
	 * Values of the "type" extra; a missing extra means TYPE_CHAT.
	 */
	private static final int TYPE_ADD_MEMBER = 1;
	private static final int TYPE_CREATE_GROUP = 2;
	private static final int TYPE_CHAT = 3;
	private static final int TYPE_CARD = 4;
	/**
	 * Besides A to Z, includes a "#" section.
	 */
	private static final String[] SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private int mType;
	/**
	 * The filtered contacts that back the adapter, built once in onCreate.
	 */
	private final List<MemberModel> mMembers = new ArrayList<MemberModel>();
	private CommonSelectMemberStickyListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_city_select);
		mType = getIntent().getIntExtra("type", TYPE_CHAT);
		setTitle(mType == TYPE_CARD ? R.string.select_card : R.string.select_member);
		List<MemberModel> friends = SharedHelper.getFriendInfoList(mContext);
		if (friends != null) {
			for (MemberModel m : friends) {
				if (m.getId() != null && !m.getId().equals(mUserId)
						&& !StringUtils.containInIds(m.getId(), getIntent().getStringExtra("exist"))) {
					mMembers.add(m);
				}
			}
		}
		StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new CommonSelectMemberStickyListAdapter(mContext, mMembers, SECTIONS);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.check(mAdapter.getItem(position));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Walks mMembers rather than the checked set, so results keep list order and ignore checked
	 * ids that are not listed.
	 */
	private ArrayList<MemberModel> getChecked() {
		ArrayList<MemberModel> checked = new ArrayList<MemberModel>();
		for (MemberModel m : mMembers) {
			if (mAdapter.getCheckedSet().contains(m.getId())) {
				checked.add(m);
			}
		}
		return checked;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_done) {
			return super.onOptionsItemSelected(item);
		}
		ArrayList<MemberModel> checked = getChecked();
		// With nothing checked, only a hint is shown and the screen stays open.
		if (checked.isEmpty()) {
			Toast.makeText(mContext, R.string.empty_select_hint, Toast.LENGTH_SHORT).show();
		} else if (mType == TYPE_CARD) {
			ArrayList<CardMember> cards = new ArrayList<CardMember>();
			for (MemberModel m : checked) {
				CardMember card = new CardMember();
				card.setId(m.getId());
				card.setName(m.getName());
				card.setSign(m.getSign());
				card.setImgUrl(m.getAvatarUrl());
				cards.add(card);
			}
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("cards", cards);
			setResult(RESULT_OK, intent);
			finish();
		} else if (mType == TYPE_CHAT && checked.size() == 1) {
			Intent intent = new Intent(mContext, ChatPrivateActivity.class);
			intent.putExtra("id", checked.get(0).getId());
			startActivity(intent);
			finish();
		} else if (mType == TYPE_ADD_MEMBER) {
			doHttpAddMembers(checked);
		} else {
			doHttpCreateGroup(checked);
		}
		return true;
	}

	/** 把选中的人加进群，存下服务器答回的群并通知群资料页刷新 */
	private void doHttpAddMembers(List<MemberModel> members) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		final String groupId = getIntent().getStringExtra("groupId");
		StringBuilder ids = new StringBuilder();
		for (MemberModel m : members) {
			// Builds a comma-separated id list with no leading comma, such as "a,b,c".
			ids.append(ids.length() > 0 ? "," : "").append(m.getId());
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("groupId", groupId);
		params.put("memberIds", ids.toString());
		XHttpClient.post(URLList.getFullUrl(URLList.URL_CHAT_GROUP_ADD_MEMBER), params,
				new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				// Here checkError also gets op_error as its message text.
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				JSONObject group = payload == null ? null : payload.optJSONObject("group");
				if (group != null) {
					GroupDBHelper db = GroupDBHelper.getInstance();
					db.openDatabase();
					// The group from the reply is stored in the local group table as a one-item
					// list before the broadcast and finish.
					db.updateOrInsertGroups(Collections.singletonList(new Gson().fromJson(group.toString(), GroupModel.class)));
					db.closeDatabase();
					Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
					// The broadcast carries the group id under "id".
					sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP).putExtra("id", groupId));
					finish();
				}
			}
		});
	}

	private void doHttpCreateGroup(List<MemberModel> members) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		StringBuilder ids = new StringBuilder();
		// The group name starts with the signed-in user's name, or empty when there is no login
		// model.
		StringBuilder name = new StringBuilder(mLoginModel == null ? "" : mLoginModel.getName());
		for (MemberModel m : members) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(m.getId());
			// Names are appended only while the name is shorter than 20 characters, so it can end
			// past 20 but stops growing; a 19-character name still takes one more member.
			if (name.length() < 20) {
				// The separator is skipped while the name is empty, so with no login name the
				// first member's name leads.
				name.append(name.length() > 0 ? "、" : "").append(m.getName());
			}
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("groupName", name.toString());
		params.put("receiverIds", ids.toString());
		// Sent as 1 or 0 from the boolean "save" extra, which defaults to false.
		params.put("saveToContact", getIntent().getBooleanExtra("save", false) ? 1 : 0);
		XHttpClient.post(URLList.getFullUrl("/rest/group/create.json"), params,
				new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject group = payload == null ? null : payload.optJSONObject("group");
				if (group != null) {
					Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
					// Opens the new group's detail page using the id from the reply's group
					// object.
					intent.putExtra("id", group.optString("id"));
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
