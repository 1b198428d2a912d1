/*
 * Shows the current user's group notifications in a list. When the view is created it fetches the
 * notification list from the server and sorts it. It then resolves each row's user and group from
 * in-memory maps, then the local databases, then the server for ids still missing. The row list
 * and both maps are shared by reference with the adapter, so callbacks change them in place and
 * then call updateData or notifyDataSetChanged. Tapping a row opens the requester's detail page
 * unless its result type is 1. Long-pressing offers a delete that calls one of two endpoints by
 * result type and drops the row only when the reply passes the error check.
 */
package com.quadania.tw.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.adapter.GroupNotifListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.RequestGroupModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupNotifFragment extends BaseFragment {

	private ListView mList;
	private List<RequestGroupModel> mDatas;
	private GroupNotifListAdapter mAdapter;
	/**
	 * Caches keyed by user id and group id. doFilter fills them from the databases, the fetch
	 * callbacks fill them from the server, and the adapter reads them to draw each row.
	 */
	private Map<String, MemberModel> mMemberMap;
	private Map<String, GroupModel> mGroupMap;

	/**
	 * initView resets it to false each time it starts a load; being static, it holds one value
	 * across every instance of this fragment.
	 */
	public static boolean shouldRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_group_notif, container,
				false);

		initView(root);
		return root;
	}

	private void initView(View root) {
		mList = (ListView) root.findViewById(R.id.list);

		mMemberMap = new HashMap<String, MemberModel>();
		mGroupMap = new HashMap<String, GroupModel>();
		mDatas = new ArrayList<RequestGroupModel>();
		// The adapter receives these same list and map objects, so whatever later code changes in
		// them in place is what it draws.
		mAdapter = new GroupNotifListAdapter(mContext, mDatas,
				mUserId, mMemberMap, mGroupMap);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RequestGroupModel model = mDatas.get(position);
				// Rows of result type 1 are skipped here, as they are in doFilter, which resolves
				// no user for them. Every other type opens the detail page for the row's user id.
				if (model.getResultType() != 1) {
					Intent intent = new Intent(mContext,
							MemberDetailActivity.class);
					intent.putExtra("id", model.getUserId());
					mContext.startActivity(intent);
				}
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				doLongClick(position);
				// Returning true consumes the long press, so the plain click listener does not
				// also fire for it.
				return true;
			}
		});
		
		initNoData(mDatas);
		doHttpGetGroupNotifyRequest();

		shouldRefresh = false;
	}

	/**
	 * The position is captured when the dialog opens. The row removed after the network reply is
	 * the one read at that index when the delete is chosen.
	 */
	private void doLongClick(final int position) {
		DialogUtils
				.createListDialog(mContext, -1,
						mContext.getString(R.string.oper),
						new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The option array holds only index 0. Result type 0 goes to the
								// group-request delete and type 1 to the notice delete; any other
								// type does nothing.
								if (which == 0) {
									if (mDatas.get(position).getResultType() == 0) {
										doHttpDeleteGroupRequest(position);
									} else if (mDatas.get(position)
											.getResultType() == 1) {
										doHttpDeleteGroupNotify(position);
									}
								}
							}
						}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void doHttpDeleteGroupRequest(final int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/group/delete-group-request.json");
			final RequestGroupModel model = mDatas.get(position);
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("receiveId", model.getGroupId());
			params.put("requestId", model.getUserId());
			// Tells the server whether the current user is the requester; for example, mUserId
			// "u1" with a row userId "u1" sends true.
			params.put("operator", mUserId.equals(model.getUserId()));

			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.loading_fail));
					// A null payload from checkError leaves the row in place; only a non-null one
					// removes it and re-checks the empty state.
					if (null != payload) {
						mDatas.remove(model);
						mAdapter.notifyDataSetChanged();
						initNoData(mDatas);
					}
				}
			});
		}
	}

	private void doHttpDeleteGroupNotify(final int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/group/delete-notify-for-group.json");
			final RequestGroupModel model = mDatas.get(position);
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// A notice is deleted by its notice uuid alone, unlike a group request, which is sent
			// with group and user ids.
			params.put("noticeUuid", model.getNoticeUuid());

			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.loading_fail));
					if (null != payload) {
						mDatas.remove(model);
						mAdapter.notifyDataSetChanged();
						initNoData(mDatas);
					}
				}
			});
		}
	}

	private void doHttpGetGroupNotifyRequest() {
		if (XHttpHelper.checkHttp(mContext)) {
			// 获取群通知列表
			String url = URLList.getFullUrl("/rest/group/list-notify-for-group.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.loading_fail));
					if (payload != null) {
						// A missing requestList key yields null and leaves the current rows as
						// they are.
						JSONArray list = payload.optJSONArray("requestList");
						if (list != null) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<RequestGroupModel>>() {
							}.getType();
							List<RequestGroupModel> getList = gson.fromJson(
									list.toString(), listType);
							// Only a non-empty result replaces the rows. The list is cleared and
							// refilled in place rather than reassigned, so the adapter keeps
							// holding the same object.
							if (getList != null && getList.size() > 0) {
								if (mDatas == null) {
									mDatas = new ArrayList<RequestGroupModel>();
								}
								mDatas.clear();
								mDatas.addAll(0, getList);
								if (mDatas.size() > 0) {
									// Sorting uses RequestGroupModel's natural ordering; doFilter
									// then resolves users and groups before the adapter redraws.
									Collections.sort(mDatas);
									doFilter(mDatas);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Resolves the user and group for every row whose result type is not 1, first from the maps
	 * and then from the databases. Ids found in neither go into sets so each is requested once.
	 * For example, rows with user ids a, a, b where only a is stored give mMemberMap an entry for
	 * a and leave userIdSet as just {b}.
	 */
	private void doFilter(List<RequestGroupModel> list) {
		Set<String> userIdSet = new HashSet<String>();
		Set<String> groupIdSet = new HashSet<String>();
		MemberDBHelper memberDb = MemberDBHelper.getInstance();
		GroupDBHelper groupDb = GroupDBHelper.getInstance();
		// Both databases stay open for the whole loop and are closed right after it, so every
		// lookup must stay before the close calls.
		memberDb.openDatabase();
		groupDb.openDatabase();
		for (RequestGroupModel m : list) {
			if (m.getResultType() != 1) {
				String uId = m.getUserId();
				if (!mMemberMap.containsKey(uId)) {
					MemberModel model = memberDb.getMember(uId);
					if (null != model) {
						mMemberMap.put(uId, model);
					} else {
						if (!userIdSet.contains(uId))
							userIdSet.add(uId);
					}
				}

				String gId = m.getGroupId();
				if (!mGroupMap.containsKey(gId)) {
					GroupModel model = groupDb.getGroup(gId);
					if (null != model) {
						mGroupMap.put(gId, model);
					} else {
						if (!groupIdSet.contains(gId))
							groupIdSet.add(gId);
					}
				}
			}
		}
		memberDb.closeDatabase();
		groupDb.closeDatabase();

		// Ids missing from the local database are fetched from the server
		String userIds = StringUtils.getIdsFromSet(userIdSet);
		String groupIds = StringUtils.getIdsFromSet(groupIdSet);
		// With nothing missing, the adapter is updated at once; otherwise the update is left to
		// the fetch callbacks, which run it when their loads finish.
		if (TextUtils.isEmpty(userIds) && TextUtils.isEmpty(groupIds)) {
			mAdapter.updateData(mDatas, mMemberMap, mGroupMap);
		} else {
			if (!TextUtils.isEmpty(userIds))
				doHttpGetLackMembers(userIds);
			if (!TextUtils.isEmpty(groupIds))
				doHttpGetLackGroups(groupIds);
		}

		initNoData(mDatas);
	}
	
	/**
	 * Each flag is true while its request is between onStart and onFinish. Each onFinish clears
	 * its own flag and updates the adapter only when the other flag is also false, so with both
	 * fetches running the redraw waits for the later one.
	 */
	private boolean isOnLoadGroup;
	private boolean isOnLoadMember;
	/**
	 * Fetches groups for the given ids, stores them in the group database and mGroupMap, and
	 * broadcasts the ids under the group filter action. If the network check fails, it just
	 * redraws with what is cached.
	 */
	public void doHttpGetLackGroups(final String groupIds) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/list-by-ids.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("ids", groupIds);
			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.operating), true) {

				@Override
				public void onStart() {
					isOnLoadGroup = true;
					super.onStart();
				}

				@Override
				public void onFinish() {
					isOnLoadGroup = false;
					if (!isOnLoadMember && !isOnLoadGroup) {
						mAdapter.updateData(mDatas, mMemberMap, mGroupMap);
					}

					initNoData(mDatas);
					
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (null != payload) {
						Gson gson = new Gson();

						Type listType = new TypeToken<List<MemberModel>>() {
						}.getType();
						List<MemberModel> userList = gson.fromJson(payload
								.optJSONArray("memberList").toString(),
								listType);

						listType = new TypeToken<List<GroupModel>>() {
						}.getType();
						List<GroupModel> groupList = gson.fromJson(payload
								.optJSONArray("groupList").toString(),
								listType);
						// Members from memberList are written to the database only when groupList
						// is non-empty, and they are not put into mMemberMap here.
						if (!groupList.isEmpty()) {
							MemberDBHelper memberDb = MemberDBHelper
									.getInstance();
							memberDb.openDatabase();
							memberDb.updateOrInsertMembers(userList);
							memberDb.closeDatabase();

							GroupDBHelper groupDb = GroupDBHelper.getInstance();
							groupDb.openDatabase();
							groupDb.updateOrInsertGroups(groupList);
							groupDb.closeDatabase();
							
							for(GroupModel m : groupList){
								mGroupMap.put(m.getId(), m);
							}
							Intent it = new Intent(
									MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
							it.putExtra("id", groupIds);
							mContext.sendBroadcast(it);
						}
					}
				}
			});
		} else {
			mAdapter.updateData(mDatas, mMemberMap, mGroupMap);
		}
	}
	/**
	 * Sends each missing id paired with its stored last-update value, read from the member
	 * database. When that lookup yields an empty string, no request is made and the adapter
	 * redraws with what it has.
	 */
	private void doHttpGetLackMembers(String ids) {
		MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
		memberDBHelper.openDatabase();
		String idUpdates = memberDBHelper.getMembersLastUpdateKV(ids);
		memberDBHelper.closeDatabase();
		if (XHttpHelper.checkHttp(mContext)) {
			if (!TextUtils.isEmpty(idUpdates)) {
				String url = URLList.getFullUrl("/rest/user/list-by-ids-and-lastupdate.json");
				XHttpParams params = new XHttpParamsWithToken(mContext);
				params.put("userId", mUserId);
				params.put("idsAndlastUpdate", idUpdates);
				XHttpClient.post(url, params, new XHttpHandler(mContext, true,
						mContext.getString(R.string.operating), true, false) {
					@Override
					public void onStart() {
						isOnLoadMember = true;
						super.onStart();
					}

					@Override
					public void onFinish() {
						isOnLoadMember = false;
						if (!isOnLoadMember && !isOnLoadGroup) {
							mAdapter.updateData(mDatas, mMemberMap, mGroupMap);
						}

						initNoData(mDatas);
						
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] header,
							String responseBody) {
						JSONObject payload = XHttpHelper.checkError(mContext,
								responseBody);
						if (null != payload) {
							Gson gson = new Gson();

							Type listType = new TypeToken<List<MemberModel>>() {
							}.getType();
							List<MemberModel> userList = gson.fromJson(payload
									.optJSONArray("userList").toString(),
									listType);

							// Returned members are upserted into the database and cached by id, so
							// the redraw in onFinish can show them.
							if (!userList.isEmpty()) {
								MemberDBHelper memberDb = MemberDBHelper
										.getInstance();
								memberDb.openDatabase();
								memberDb.updateOrInsertMembers(userList);
								memberDb.closeDatabase();
								
								for(MemberModel m : userList){
									mMemberMap.put(m.getId(), m);
								}
							}
						}
					}
				});
			} else {
				mAdapter.updateData(mDatas, mMemberMap, mGroupMap);
			}
		} else {
			mAdapter.updateData(mDatas, mMemberMap, mGroupMap);
		}

	}

	/**
	 * Public entry point for a reload; it repeats the full fetch, sort and resolve path.
	 */
	public void doRefresh() {
		doHttpGetGroupNotifyRequest();
	}

	/**
	 * The parameter shadows the field. A null or empty list hides the ListView, and any rows make
	 * it visible again.
	 */
	private void initNoData(List<RequestGroupModel> mDatas) {
		if (null == mDatas || mDatas.size() == 0){
			mList.setVisibility(View.GONE);
		} else {
			mList.setVisibility(View.VISIBLE);
		}
	}

}
