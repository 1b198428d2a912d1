package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.OrgMemberStickyListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgMemberModel;
import com.quadania.tw.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 组织成员列表："members" 为已有的成员，否则按 "orgId" 从服务器取；"orgName" 为标题。
 * 点成员进入成员资料。"chatMax" 大于 0 时可勾选成员发起聊天：一人进入私聊，
 * 多人（不超过 chatMax）建群后进入群聊。
 */
public class OrgMemberListActivity extends BaseActionBarActivity {

	private final String[] mSections = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	private OrgMemberStickyListAdapter mAdapter;
	private int mChatMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		Intent it = getIntent();
		String orgName = it.getStringExtra("orgName");
		if (!TextUtils.isEmpty(orgName)) {
			getSupportActionBar().setTitle(orgName);
		}
		mChatMax = it.getIntExtra("chatMax", 0);
		findViewById(R.id.avSortView).setVisibility(View.GONE);

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new OrgMemberStickyListAdapter(mContext, null, mSections);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, MemberDetailActivity.class);
				intent.putExtra("id", mAdapter.getItem(position).getId());
				startActivity(intent);
			}
		});

		ArrayList<OrgMemberModel> members = it.getParcelableArrayListExtra("members");
		if (members != null) {
			mAdapter.updateData(new ArrayList<MemberModel>(members), false);
		} else {
			doHttpGetOrgUsers(it.getStringExtra("orgId"));
		}
	}

	private void doHttpGetOrgUsers(String orgId) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("orgId", orgId);
		XHttpClient.get(URLList.getFullUrl(URLList.URL_CHAT_GROUP_GET_ORG_USER), params,
				new XHttpHandler(mContext, true, getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONArray array = payload == null ? null : payload.optJSONArray("orgUserList");
				if (array != null) {
					List<OrgMemberModel> list = new Gson().fromJson(array.toString(),
							new TypeToken<List<OrgMemberModel>>() {}.getType());
					Collections.sort(list);
					mAdapter.updateData(new ArrayList<MemberModel>(list), false);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mChatMax > 0) {
			getMenuInflater().inflate(R.menu.done_menu, menu);
			menu.findItem(R.id.action_done).setTitle(R.string.opt_member_chat);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doSendChat();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doSendChat() {
		Set<String> idSet = mAdapter.getCheckedSet();
		idSet.remove(mUserId);
		if (idSet.isEmpty()) {
			Toast.makeText(mContext, R.string.org_member_select_empty, Toast.LENGTH_SHORT).show();
		} else if (idSet.size() > mChatMax) {
			Toast.makeText(mContext, getString(R.string.org_group_member_too_more_hint) + mChatMax,
					Toast.LENGTH_SHORT).show();
		} else if (idSet.size() == 1) {
			Intent intent = new Intent(mContext, ChatPrivateActivity.class);
			intent.putExtra("id", idSet.iterator().next());
			startActivity(intent);
			finish();
		} else {
			doHttpCreateGroup(StringUtils.getIdsFromSet(idSet));
		}
	}

	private void doHttpCreateGroup(String receiverIds) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("receiverIds", receiverIds);
		params.put("groupName", "");
		XHttpClient.post(URLList.getFullUrl(URLList.URL_CHAT_GROUP_CREATE), params,
				new XHttpHandler(mContext, true, getString(R.string.group_create), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload != null) {
					GroupListActivity.shouldRefresh = true;
					GroupModel model = new Gson().fromJson(payload.optJSONObject("group").toString(), GroupModel.class);
					if (model.getLastOperateDatetime() == 0) {
						model.setLastOperateDatetime(System.currentTimeMillis());
					}
					GroupDBHelper groupDB = GroupDBHelper.getInstance();
					groupDB.openDatabase();
					groupDB.updateOrInsertGroup(model);
					groupDB.closeDatabase();
					Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
