package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SignPickFriendStickyListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选一位成员：有 "group" 时从群成员中选，否则从好友中选；"select" 中已选的 id 不能再选。
 * 点一项返回 RESULT_OK，"select" 为选中的成员。
 */
public class SignPickFriendActivity extends BaseActionBarActivity {

	private final String[] mSections = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	private SignPickFriendStickyListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_friend_list);
		getSupportActionBar().setTitle(R.string.com_member_select_title);
		GroupModel group = getIntent().getParcelableExtra("group");
		final ArrayList<String> selected = getIntent().getStringArrayListExtra("select");

		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		List<MemberModel> members = group != null ? db.getMembers(group.getMembers()) : db.getFriendList(mUserId);
		db.closeDatabase();

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new SignPickFriendStickyListAdapter(mContext, members, mSections);
		if (selected != null) {
			mAdapter.setExistIds(TextUtils.join(",", selected));
		}
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MemberModel model = mAdapter.getItem(position);
				if (selected != null && selected.contains(model.getId())) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("select", model);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
