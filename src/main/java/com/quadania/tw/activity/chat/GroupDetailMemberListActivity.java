/*
 * Shows the members of a group from the local member database, sorted into sections by the
 * adapter, and refreshes them from the server. Stored data is shown first; the request then
 * carries each member's stored update value, and the list reloads from the database if the
 * callback reports an update. The options menu depends on role and mode: visitors and plain
 * members get none, the creator and admins can enter remove mode, only the creator also sees
 * set-admin, and while a mode is active only a done action is shown.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupMembersAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.StringUtils;

import java.util.List;

/**
 * 群成员列表："model" 为群资料。点成员进入成员资料；群主和管理员可以从菜单进入移除成员，
 * 群主还可以设置管理员。"visit" 为 true 时（非群成员浏览）只能查看。
 */
public class GroupDetailMemberListActivity extends BaseActionBarActivity {

	/**
	 * Section labels for the sticky headers: two symbol sections come before A to Z, with # last.
	 */
	private final String[] mSections = { "↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	private GroupModel mGroupModel;
	private boolean mVisit;
	private GroupMembersAdapter mAdapter;
	/**
	 * Current editing mode; setActionState keeps this field, the adapter and the menu in step.
	 */
	private int mActionState = GroupMembersAdapter.ACTION_STATE_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		mGroupModel = getIntent().getParcelableExtra("model");
		mVisit = getIntent().getBooleanExtra("visit", false);
		getSupportActionBar().setTitle(R.string.group_member_list_title);
		findViewById(R.id.avSortView).setVisibility(View.GONE);

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mAdapter = new GroupMembersAdapter(mContext, null, mUserId, mGroupModel, mSections);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, MemberDetailActivity.class);
				intent.putExtra("id", mAdapter.getItem(position).getId());
				startActivity(intent);
			}
		});
		// Stored data is shown before the network request so the list is not empty while waiting.
		loadMembers();
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		// Reads update values for this group's members from the database, to be sent with the
		// request.
		String idUpdates = db.getMembersLastUpdateKV(mGroupModel.getMembers());
		db.closeDatabase();
		HttpDataHelper.httpGetMembersByIdUpdateDates(false, new HttpDataHelper.HttpGetDataBooleanListener() {
			@Override
			public void getData(boolean isUpdate) {
				// Reloads only when the fetch reports changes and the screen is not finishing.
				if (isUpdate && !isFinishing()) {
					loadMembers();
				}
			}
		}, mAdapter.getCount() == 0, mContext, mUserId, idUpdates);
	}

	private void loadMembers() {
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		List<MemberModel> members = db.getMembers(mGroupModel.getMembers());
		db.closeDatabase();
		mAdapter.updateDataAndSort(members, mGroupModel);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because this runs again on every invalidate, and inflating without
		// clearing would stack items.
		menu.clear();
		boolean creator = mUserId.equals(mGroupModel.getCreatorId());
		boolean admin = StringUtils.containInIds(mUserId, mGroupModel.getAdminMembers());
		// Visitors, and members who are neither creator nor admin, get an empty menu.
		if (mVisit || !(creator || admin)) {
			return true;
		}
		if (mActionState != GroupMembersAdapter.ACTION_STATE_NONE) {
			getMenuInflater().inflate(R.menu.done_menu, menu);
		} else {
			getMenuInflater().inflate(R.menu.group_member_list_menu, menu);
			// Admins can remove members, but only the creator can appoint admins.
			menu.findItem(R.id.action_set_admin).setVisible(creator);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_remove) {
			setActionState(GroupMembersAdapter.ACTION_STATE_REMOVE);
			return true;
		} else if (id == R.id.action_set_admin) {
			setActionState(GroupMembersAdapter.ACTION_STATE_SET_ADMIN);
			return true;
		} else if (id == R.id.action_done) {
			setActionState(GroupMembersAdapter.ACTION_STATE_NONE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Invalidating the menu calls onPrepareOptionsMenu again, which switches between done and the
	 * action menu for the new state.
	 */
	private void setActionState(int state) {
		mActionState = state;
		mAdapter.setActionState(state);
		supportInvalidateOptionsMenu();
	}
}
