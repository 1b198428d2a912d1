package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.OptFriendListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.MemberModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 从好友中多选："title" 为标题，"visibleIds" 为已选的逗号分隔 id。
 * 完成时返回 RESULT_OK，"members" 为选中的成员列表。
 */
public class PickFriendListActivity extends BaseActionBarActivity {

	private final String[] mSections = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	private List<MemberModel> mFriends;
	private final List<String> mCheck = new ArrayList<String>();
	private OptFriendListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_friend_list);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			getSupportActionBar().setTitle(title);
		}
		String visibleIds = getIntent().getStringExtra("visibleIds");
		if (!TextUtils.isEmpty(visibleIds)) {
			mCheck.addAll(Arrays.asList(visibleIds.split(",")));
		}
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		mFriends = db.getFriendList(mUserId);
		db.closeDatabase();

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new OptFriendListAdapter(mContext, mFriends, mCheck, mSections, 1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String memberId = mFriends.get(position).getId();
				if (!mCheck.remove(memberId)) {
					mCheck.add(memberId);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			ArrayList<MemberModel> members = new ArrayList<MemberModel>();
			for (MemberModel m : mFriends) {
				if (mCheck.contains(m.getId())) {
					members.add(m);
				}
			}
			Intent data = new Intent();
			data.putParcelableArrayListExtra("members", members);
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
