/*
 * Lists the groups stored in the local database, with creator data from the member table, and lets
 * the user filter them by name or pick one. initData reads members and groups, then doFilter fills
 * the shared mGroupDatas, first fetching any creators missing locally from the server. A search
 * state swaps the action bar for a text field whose edits point the adapter at a filtered copy;
 * cancelling points it back to the full list. Reloads happen on the group broadcast, or on resume
 * when the static shouldRefresh flag is set. In select mode a tap returns the group id as the
 * result; otherwise it opens the group's detail screen.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupListActivity extends BaseActionBarActivity {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_SEARCH = 1;
	private boolean mSelectGroupMode;
	
	private HashMap<String, MemberModel> mMemberMap;
	
	private ListView mListGroup;
	private GroupListAdapter mGroupAdapter;
	private List<GroupModel> mGroupDatas;
	private List<GroupModel> mSearchGroupDatas;
	/**
	 * Other code sets this to request a reload; onResume reloads and resets it to false.
	 */
	public static boolean shouldRefresh = false;

	/**
	 * Holds STATE_NORMAL or STATE_SEARCH and drives both the action bar and the options menu.
	 */
	private int mState;
	public  void onResume() {
		super.onResume();
		if (shouldRefresh) {
			initData();
			shouldRefresh = false;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_lists);
		mSelectGroupMode = getIntent().getBooleanExtra("selectMode", false);
		// Clears any stale request, since initData below already loads fresh data.
		shouldRefresh = false;
		mState = STATE_NORMAL;
		// initData must run before initView, which hands mGroupAdapter, created in initData, to
		// the list view.
		initData();
		initView();
		initActionBar(mState);
		
		mContext.registerReceiver(mGroupReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
	}
	
	private final BroadcastReceiver mGroupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any group broadcast reloads everything; the id extra is only logged.
			String ids = intent.getStringExtra("id");
    		LogUtils.i("update groupList---" + ids);
    		initData();
		}
	};
	
	private void initData() {
		MemberDBHelper memberDB = MemberDBHelper.getInstance();
		memberDB.openDatabase();
		mMemberMap = memberDB.getMemberMap();
		memberDB.closeDatabase();
		
		// The adapter is built once, at first with a null list; doFilter later supplies the real
		// list through updateData.
		if (mGroupAdapter == null) {
			mGroupAdapter = new GroupListAdapter(this, mGroupDatas, mMemberMap);
		}
		
		GroupDBHelper groupDB = GroupDBHelper.getInstance();
		groupDB.openDatabase();
		List<GroupModel> groupList = groupDB.getContactGroupList();
		groupDB.closeDatabase();
		doFilter(groupList);
	}
	
	private void doFilter(List<GroupModel> groupList) {
		if (mGroupDatas != null) {
			mGroupDatas.clear();
		}
		
		// 收集本地没有资料的群创建者，先拉取其成员信息
		StringBuilder sb = new StringBuilder("");
		for (GroupModel gm : groupList) {
			// Creators absent from the member map are collected as id=0 entries, e.g. missing
			// creators a and b give "a=0,b=0,".
			if (!mMemberMap.containsKey(gm.getCreatorId())){
				sb.append(gm.getCreatorId() + "=0");
				sb.append(",");
			}
		}
		
		if(!TextUtils.isEmpty(sb)){
		// Drops the trailing comma, giving "a=0,b=0" in the example above.
		String	udateIds = sb.subSequence(0, sb.length()-1).toString();
		// The list is filled only in the callback, after the member request completes, whatever
		// boolean it reports.
		HttpDataHelper.httpGetMembersByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener() {
			@Override
			public void getData(boolean get) {
				if (mGroupDatas == null) {
					mGroupDatas = new ArrayList<GroupModel>();
					mGroupAdapter.updateData(mGroupDatas);
				}
				// Replacing the contents rather than appending keeps a reload from duplicating
				// entries.
				mGroupDatas.clear();
				mGroupDatas.addAll(groupList);
				mGroupAdapter.notifyDataSetChanged();
			}
		}, true, mContext, mUserId, udateIds);
		}else{

			// With every creator known locally, the list cleared above is refilled at once.
			if (mGroupDatas == null) {
				mGroupDatas = new ArrayList<GroupModel>();
				mGroupAdapter.updateData(mGroupDatas);
			}
			mGroupDatas.addAll(groupList);
			mGroupAdapter.notifyDataSetChanged();
		}	
		
	
	}
	
	private void initView() {
		mListGroup = (ListView) findViewById(R.id.listView);
		mListGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads whichever list the adapter currently holds, so in search mode the
				// position refers to the filtered results.
				GroupModel model = mGroupAdapter.getItem(position);
				if (mSelectGroupMode) {
					Intent intent = new Intent();
					intent.putExtra("id", model.getId());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
					intent.putExtra("id", model.getId());
					mContext.startActivity(intent);
				}
			}
		});
		mListGroup.setAdapter(mGroupAdapter);
		mGroupAdapter.setListView(mListGroup);
		
		mEmptyView = findViewById(R.id.empty_hint);
	}
	
	private View mEmptyView;
	
	@Override 
	protected void onDestroy() {
		mContext.unregisterReceiver(mGroupReceiver);
		
		super.onDestroy();
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		// The menu is rebuilt on every prepare: the normal state inflates the group menu, and the
		// search state leaves it empty beside the search field.
		menu.clear();
		
		if (mState == STATE_NORMAL) {
			getMenuInflater().inflate(R.menu.group_list_menu, menu);
			result = true;
		} else if (STATE_SEARCH == mState) {
			result = true;
		} else {
			result = super.onPrepareOptionsMenu(menu);
		}
		
		return result;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case R.id.search:
				doGroupSearch();
				break;
			case R.id.more :{
				// More opens the separate extended group list screen.
				Intent intent =  new Intent(mContext, GroupMoreListActivity.class);
				mContext.startActivity(intent);
				break;
			}
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	private void doGroupSearch() {
		switchState(STATE_SEARCH);
	}

	private void switchState(int state) {
		// Going back to normal hides the empty hint, and supportInvalidateOptionsMenu makes
		// onPrepareOptionsMenu rebuild the menu for the new state.
		mState = state;
		if (mState == STATE_NORMAL) {
			mEmptyView.setVisibility(View.GONE);
		}
		
		initActionBar(state);
		supportInvalidateOptionsMenu();
	}
	
	private View mActionSearch;
	private View mActionCancel;
	private EditText mActionEdit;
	private void initActionBar(int state) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		
		if (state == STATE_NORMAL) {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			
			if (mSelectGroupMode) {
				setTitle(R.string.select_member_opt_group);
			} else {
				setTitle(R.string.group);
			}
		} else if (STATE_SEARCH == state) {
			// The search view is inflated and wired once, then reused each time search is entered
			// again.
			if (mActionSearch == null) {
				mActionSearch = View.inflate(mContext, R.layout.view_actionbar_org_search, null);
				mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
				mActionEdit = (EditText) mActionSearch.findViewById(R.id.etSearch);
				initSearchView();
			}
			// Clearing the field drops any query left from an earlier search.
			mActionEdit.setText("");
			
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mActionSearch, lp);
			actionBar.setDisplayShowHomeEnabled(false);
			mActionEdit.requestFocus();
			InputMethodUtils.showInputMethod(this);
		}
	}
	
	private void initSearchView() {
		mActionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the keyboard, restores the normal bar and points the adapter back
				// at the full list.
				InputMethodUtils.closeInputMethod(GroupListActivity.this);
				switchState(STATE_NORMAL);
				doLoadAll();
			}
		});
		mActionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = s.toString();
				// Input that is only whitespace counts as empty and shows all groups.
				if (!TextUtils.isEmpty(keyword.trim())) {
					doLoad(keyword.trim());
				} else {
					doLoadAll();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void doLoadAll() {
		mEmptyView.setVisibility(View.GONE);
		
		mGroupAdapter.updateData(mGroupDatas);
		mGroupAdapter.notifyDataSetChanged();
	}

	private void doLoad(String trim) {
		if (mSearchGroupDatas == null) {
			mSearchGroupDatas = new ArrayList<GroupModel>();
		}
		mSearchGroupDatas.clear();
		if (mGroupDatas != null) {
			for (GroupModel group : mGroupDatas) {
				String name = group.getName();
				// Case-insensitive substring match, e.g. "dev" matches "Android Dev Team"; groups
				// with an empty name never match.
				if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(trim.toLowerCase())) {
					mSearchGroupDatas.add(group);
				}
			}
		}
		
		// The empty hint appears only when the filter finds nothing.
		if (mSearchGroupDatas.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		// The adapter shows the filtered list until doLoadAll swaps mGroupDatas back in.
		mGroupAdapter.updateData(mSearchGroupDatas);
		mGroupAdapter.notifyDataSetChanged();
	}
}
