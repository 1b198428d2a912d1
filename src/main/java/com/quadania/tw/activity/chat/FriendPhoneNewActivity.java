/*
 * Lists the phone contacts read from the device under letter sections and adds a state to each one
 * from the server. On start, all numbers are joined with commas into one request. The reply is
 * matched back to contacts by phone string and written into each ContactModel before the adapter
 * refreshes. The adapter's add action looks the number up and opens the first match's profile. Its
 * invite action sends an invitation, including the group id in select mode, and marks the contact
 * as invited locally.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.InvitePhoneAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ContactModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ContentUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 手机通讯录：列出通讯录中的手机号，并向服务器查询每个号码的状态（已注册可加、已是好友、
 * 已邀请、可邀请）。可加的进入成员资料添加好友，可邀请的发送注册邀请；
 * "selectMode" 为 true 时邀请同时加入 "groupId" 群。
 */
public class FriendPhoneNewActivity extends BaseActionBarActivity {

	/**
	 * Section labels for the sticky headers, A to Z with # last; the adapter decides which contact
	 * goes under which label.
	 */
	private final String[] mSections = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	/**
	 * The same list object is given to the adapter and later to updateDatas; contacts are changed
	 * in place.
	 */
	private List<ContactModel> mContacts;
	private InvitePhoneAdapter mAdapter;
	private boolean mSelectMode;
	private String mGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_friend_list);
		getSupportActionBar().setTitle(R.string.friend_phone_title);
		mSelectMode = getIntent().getBooleanExtra("selectMode", false);
		mGroupId = getIntent().getStringExtra("groupId");

		mContacts = ContentUtils.getContactMap2(mContext);
		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new InvitePhoneAdapter(mContext, mContacts, mSections);
		list.setAdapter(mAdapter);
		mAdapter.setOnOperationClickListener(new InvitePhoneAdapter.OnOperationClickListener() {
			@Override
			public void onAdd(ContactModel model) {
				doHttpFindUser(model.getPhone());
			}

			@Override
			public void onInvite(ContactModel model) {
				doHttpInvite(model);
			}
		});
		doHttpGetContactStates();
	}

	/** 把通讯录号码发给服务器，按回复更新每个号码的状态 */
	private void doHttpGetContactStates() {
		// With no contacts no request is made, and each contact keeps the state it was read with.
		if (mContacts.isEmpty() || !XHttpHelper.checkHttp(mContext)) {
			return;
		}
		// For three contacts this builds "p1,p2,p3": the comma is added before every number except
		// the first.
		StringBuilder phones = new StringBuilder();
		for (ContactModel m : mContacts) {
			if (phones.length() > 0) {
				phones.append(",");
			}
			phones.append(m.getPhone());
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("phones", phones.toString());
		XHttpClient.post(URLList.getFullUrl(URLList.URL_GET_CONTACT), params,
				new XHttpHandler(mContext, true, getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONArray array = payload == null ? null : payload.optJSONArray("contactList");
				if (array == null) {
					return;
				}
				// Indexed by phone so that each contact needs a single lookup; if the reply
				// repeats a phone, the last entry wins.
				Map<String, JSONObject> states = new HashMap<String, JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.optJSONObject(i);
					states.put(o.optString("phone"), o);
				}
				for (ContactModel m : mContacts) {
					// Exact string match, so a contact whose number is written differently in the
					// reply, or is left out of it, keeps its old state.
					JSONObject o = states.get(m.getPhone());
					if (o != null) {
						m.setType(o.optInt("type"));
						m.setRegistName(o.optString("registName"));
						m.setAvatar(o.optString("avatar"));
					}
				}
				mAdapter.updateDatas(mContacts);
			}
		});
	}

	/**
	 * Searches with page size 1 and opens only the first match; an empty or failed result shows a
	 * not-found toast.
	 */
	private void doHttpFindUser(String phone) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("term", phone);
		params.put("pageNumber", 1);
		params.put("pageSize", 1);
		XHttpClient.get(URLList.getFullUrl(URLList.URL_CHAT_MEMBER_SEARCH_BY_PHONE_EMAIL), params,
				new XHttpHandler(mContext, true, getString(R.string.friend_finding), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONArray array = payload == null ? null : payload.optJSONArray("userList");
				if (array != null && array.length() > 0) {
					List<MemberModel> users = new Gson().fromJson(array.toString(),
							new TypeToken<List<MemberModel>>() {}.getType());
					Intent intent = new Intent(mContext, MemberDetailActivity.class);
					intent.putExtra("id", users.get(0).getId());
					startActivity(intent);
				} else {
					Toast.makeText(mContext, R.string.colleague_find_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void doHttpInvite(final ContactModel model) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("eop", model.getPhone());
		params.put("name", model.getName());
		// The group id is sent only in select mode with a non-empty id.
		if (mSelectMode && !TextUtils.isEmpty(mGroupId)) {
			params.put("groupId", mGroupId);
		}
		XHttpClient.get(URLList.getFullUrl(URLList.URL_INVITE), params,
				new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				// A failure shows the invite error text and leaves the contact's state unchanged.
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getString(R.string.friend_invite_error));
				if (payload != null) {
					// 已邀请
					model.setType(2);
					// Redraws the rows from the changed model without asking the server again.
					mAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, R.string.friend_invite_success, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
