/*
 * Lists the current user's service accounts and lets the user open one or send it an add request.
 * onCreate builds the list with no data and fetches the accounts with a loading dialog. It also
 * registers a receiver that refetches without a dialog whenever a friend-filter broadcast arrives.
 * Each fetch replaces mDatas and passes the new list to the adapter, so item click positions index
 * the same list the adapter shows.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SearchServiceListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceExistActivity extends BaseActionBarActivity {
	private static final int ADD_FRIEND_VERIFY_REQ = 10010;
	private ListView mList;
	private SearchServiceListAdapter mAdapter;
	/**
	 * Replaced by each successful fetch; item clicks read members from it by position.
	 */
	private List<MemberModel> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_exist);
		getSupportActionBar().setTitle(R.string.service_add_title);
		initView();
		doHttpGetServe(true);
		mContext.registerReceiver(mFriendReceiver,
				new IntentFilter(
						MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing with the registration in onCreate.
		mContext.unregisterReceiver(mFriendReceiver);
		super.onDestroy();
	}

	protected void initView() {
		mList = (ListView) findViewById(R.id.list);
		// mDatas is still null at this point; the first successful fetch fills the adapter through
		// updateData.
		mAdapter = new SearchServiceListAdapter(this, mDatas);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MemberModel member = mDatas.get(position);
				Intent intent = new Intent(mContext, MemberDetailActivity.class);
				intent.putExtra("id", member.getId());
				// Only the member id is passed to the detail screen.
				startActivityForFinishResult(intent);
			}
		});
		mAdapter.setOnAddClickListener(new SearchServiceListAdapter.OnAddClickListener() {

			@Override
			public void onAddClick(int position, MemberModel model) {
				// Sends a null message; the position is passed along, but the success handler
				// never reads it.
				doHttpAddFriend(position, model.getId(), null);
			}
		});
	}

	private void doHttpAddFriend(final int pos, String id, String msg) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/add-contact.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", getLoginModel().getId());
			params.put("targetId", id);
			params.put("message", msg);
			XHttpClient.post(url, params, new XHttpHandler(
					mContext,
					true,
					mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject json = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.friend_request_sended));
					if (null != json) {
						Toast.makeText(mContext,
								R.string.friend_request_sended,
								Toast.LENGTH_SHORT).show();
						Intent it = new Intent(
								MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY);
						it.putExtra("type", "verify_friend");
						mContext.sendBroadcast(it);
						// Sets an OK result but does not finish, so the list stays open after a
						// request.
						setResult(Activity.RESULT_OK);
					}
				}
			});
		}
	}

	private void doHttpGetServe(boolean showLoading) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/my-service-account.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			XHttpClient.post(url, params, new XHttpHandler(
					mContext,
					showLoading,
					mContext.getString(R.string.serve_finding),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject json = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.friend_request_sended));
					if (null != json) {
						// TypeToken keeps the generic List<MemberModel> type, so Gson builds
						// MemberModel items rather than plain maps.
						Type listType = new TypeToken<List<MemberModel>>() {
						}.getType();
						// If content is missing or is not an array, the current list and adapter
						// are left unchanged.
						JSONArray memberJson = json.optJSONArray("content");
						final Gson mGson = new Gson();
						if (memberJson != null) {
							mDatas = mGson.fromJson(memberJson.toString(),
									listType);
							mAdapter.updateData(mDatas);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	/**
	 * Any broadcast on the filter-friend action, such as the one sent after a friend request is
	 * accepted, triggers a refetch without a loading dialog.
	 */
	BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			doHttpGetServe(false);
		}
	};
}
