/*
 * Lets the user pick members of the group passed in the "model" extra and returns the choice to
 * the caller through the "id" and "members" result extras. Members come first from the local
 * database, with recommended members and an @all entry placed ahead of them, and the adapter sorts
 * them under alphabetic sections. A background sync then rebuilds the list the same way if it
 * reports new data. A separate request fetches online states into the adapter. A side index view
 * scrolls the list and shows the touched label in a popup.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupMembersSelectAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.UserState;
import com.quadania.tw.utils.MemberRecommendUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.SortIndexView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectMemberListActivity extends BaseActionBarActivity {
	private int mActionState;
	private StickyListHeadersListView mList;
	private GroupModel mGroupModel;

	/**
	 * Section labels handed to the adapter. mIndexMap, which comes from the adapter, is looked up
	 * with the labels the side index view reports, and any label with no entry is ignored.
	 */
	private final String[] mSections = { "↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#", };

	private GroupMembersSelectAdapter mAdapter;
	/**
	 * Maps a section label to its list position; it is read again from the adapter after every
	 * data update.
	 */
	private HashMap<String, Integer> mIndexMap;
	private List<MemberModel> mMembersData;
	private SortIndexView avSortView;
	/**
	 * Maps a user id to its online state, as built by getStatesObject.
	 */
	private JSONObject mUserStateObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		this.mGroupModel = getIntent().getParcelableExtra("model");
		getSupportActionBar().setTitle(R.string.group_member_select_title);
		// Without the extra, initView never runs, so mAdapter stays null; doDone checks for that.
		if (mGroupModel != null)
			initView();
	}

	private void initView() {
		mList = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		avSortView = (SortIndexView) findViewById(R.id.avSortView);

		// mMembersData is still null at this point; initData fills it and hands it over through
		// updateDataAndSort.
		mAdapter = new GroupMembersSelectAdapter(mContext, mMembersData,mUserId, mGroupModel, mSections);
		mList.setAdapter(mAdapter);
		mIndexMap = mAdapter.getIndexer();
		// Picking the @all entry finishes at once with id "all" plus whatever models are currently
		// checked, skipping the done button.
		mAdapter.setOnAtAllListener(new GroupMembersSelectAdapter.OnAtAllListener() {
			@Override
			public void onAtAll() {
				List<MemberModel> list = mAdapter.getCheckedModel();
				Intent it = new Intent();
				it.putExtra("id", "all");
				it.putParcelableArrayListExtra("members", (ArrayList<? extends Parcelable>) list);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
		// The adapter and listeners must exist before initData, because updateData and the async
		// callbacks use mAdapter.
		setIndexListener();
		initData();
	}

	private void initData() {
		final String memberIds = mGroupModel.getMembers();
		MemberDBHelper dbHelper = MemberDBHelper.getInstance();
		dbHelper.openDatabase();
		mMembersData = dbHelper.getMembersWithOutLeaveOffice(memberIds);
		// Measured before the recommended and @all rows are added, so it reflects database rows
		// only; it is passed to the sync helper.
		final boolean noLocalMembers = mMembersData.isEmpty();
		String idUpdates = dbHelper.getMembersLastUpdateKV(memberIds);
		// The database is closed before the network call; the callback reopens it on its own.
		dbHelper.closeDatabase();
		List<MemberModel> memberList = MemberRecommendUtils.getRecommendListByGroup(this, mGroupModel);
		// The recommended rows go in first and @all is then inserted at index 0, e.g. database
		// [m1, m2] and recommended [r1] give [atAll, r1, m1, m2] before sorting.
		mMembersData.addAll(0, memberList);
		mMembersData.add(0, MemberModel.getAtAllModel(mContext));
		updateData();
		// 同步更新数据
		HttpDataHelper.httpGetMembersByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener() {
			@Override
			public void getData(boolean get) {
				// Only a true result rebuilds the list, repeating the same load, prepend and
				// update steps on a fresh list from the database.
				if (get) {
					MemberDBHelper dbHelper = MemberDBHelper.getInstance();
					dbHelper.openDatabase();
					mMembersData = dbHelper.getMembersWithOutLeaveOffice(memberIds);
					dbHelper.closeDatabase();
					List<MemberModel> memberList = MemberRecommendUtils.getRecommendListByGroup(GroupSelectMemberListActivity.this, mGroupModel);
					mMembersData.addAll(0, memberList);
					mMembersData.add(0, MemberModel.getAtAllModel(mContext));
					updateData();
				}
			}
		}, noLocalMembers, mContext, mUserId, idUpdates);
		// The state request is sent right away, without waiting for the sync result.
		getUserState(memberIds);
	}

	private void updateData() {
		mAdapter.updateDataAndSort(mMembersData, mGroupModel);
		// Positions change after sorting, so the index map must be fetched again.
		mIndexMap = mAdapter.getIndexer();
	}

	private void setIndexListener() {
		avSortView.setOnTouchAssortListener(new SortIndexView.OnTouchAssortListener() {
			// The popup layout is inflated once per listener and reused for every touch.
			View layoutView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_menu_layout, null);
			PopupWindow popupWindow;
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			@Override
			public void onTouchAssortListener(String str) {
				if (mIndexMap.containsKey(str)) {
					int index = mIndexMap.get(str);
					mList.setSelection(index);
					// The first matching touch creates a 70dp popup centred in the window; later
					// touches only change its text.
					if (popupWindow != null) {
						text.setText(str);
					} else {
						popupWindow = new PopupWindow(layoutView, PxUtils.dip2px(mContext, 70), PxUtils.dip2px(mContext, 70), false);
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					text.setText(str);
				}
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Cleared so the next touch after a release creates and shows a new popup.
				popupWindow = null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first so repeated prepare calls don't stack duplicate done items.
		menu.clear();
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			doDone();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void doDone() {
		if (mAdapter == null)
			return;
		Set<String> set = mAdapter.getCheckedSet();
		if (set.isEmpty()) {
			ToastUtils.show(mContext, "请选择成员", Toast.LENGTH_SHORT);
		} else {
			// The checked ids are joined into one string by StringUtils and sent with the checked
			// models.
			String ids = StringUtils.getIdsFromSet(set);
			List<MemberModel> list = mAdapter.getCheckedModel();
			Intent it = new Intent();
			it.putExtra("id", ids);
			it.putParcelableArrayListExtra("members", (ArrayList<? extends Parcelable>) list);
			setResult(Activity.RESULT_OK, it);
			finish();
		}
	}

	/**
	 * 更新用户状态
	 * 
	 * @param allIds
	 */
	private void getUserState(String allIds) {
		// Does nothing when there are no member ids or when XHttpHelper.onlyCheckHttp returns
		// false.
		if (!TextUtils.isEmpty(allIds) && XHttpHelper.onlyCheckHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/get-battch-app-state.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("ids", allIds);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String data) {
					// checkError gives null for an error reply, in which case the adapter keeps
					// its old states.
					JSONObject object = XHttpHelper.checkError(mContext, data);
					if (object != null) {
						try {
							mUserStateObject = getStatesObject(object);
							mAdapter.updateUserStateMap(mUserStateObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Flattens the "userStateList" array into one object keyed by user id, e.g. states for users a
	 * and b become {"a": stateA, "b": stateB}. A missing array yields an empty object, and a
	 * repeated user id keeps the last state, because put replaces the earlier value.
	 */
	private JSONObject getStatesObject(JSONObject object) throws JSONException {
		JSONArray array = object.optJSONArray("userStateList");
		JSONObject newObject = new JSONObject();
		if (null != array) {
			Type listType = new TypeToken<List<UserState>>() {
			}.getType();
			List<UserState> lists = new Gson().fromJson(array.toString(), listType);

			for (UserState state : lists) {
				newObject.put(state.getUserId(), state.getOnLineState());
			}
		}
		return newObject;
	}
}
