/*
 * Lets nearby users who type the same four-digit code find each other and join one group. A valid
 * code is posted to the server; on success the reply's users replace the list, the code field is
 * locked and the join button is shown. Later arrivals come in as broadcasts and go through the
 * same duplicate-checking addUser path. Joining posts the remembered code, stores the returned
 * group locally and opens its chat screen. If the screen is destroyed after a code was accepted
 * but before a join succeeded, an exit request for that code is sent.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 面对面建群：和身边的人输入同一个四位口令，列出输入了该口令的人（有人加入时由推送广播刷新），
 * 点“进入该群”加入口令群并进入群聊；未进群就离开时退出口令。
 */
public class FaceToFaceActivity extends BaseActionBarActivity {

	private EditText mCommandEdit;
	private View mBtnJoin;
	/**
	 * Set only when the server accepts a code; while it is null, onDestroy sends no exit request.
	 */
	private String mCommand;
	/**
	 * Becomes true once a join succeeds, which makes onDestroy skip the exit request.
	 */
	private boolean mJoined;
	/**
	 * Parallel to mNames, so index i of both lists is the same person; mUserIds is used for
	 * duplicate checks, while mNames backs the adapter.
	 */
	private final List<String> mUserIds = new ArrayList<String>();
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	/**
	 * Receives the face-to-face broadcast with userId and userName extras; it is registered at the
	 * end of onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addUser(intent.getStringExtra("userId"), intent.getStringExtra("userName"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_to_face);
		getSupportActionBar().setTitle(R.string.face_to_face_title);
		mCommandEdit = (EditText) findViewById(R.id.edit);
		mBtnJoin = findViewById(R.id.btn_join);
		ListView list = (ListView) findViewById(R.id.list);
		mAdapter = new ArrayAdapter<String>(mContext, R.layout.list_item_friend_exist, R.id.name, mNames);
		list.setAdapter(mAdapter);
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String command = mCommandEdit.getText().toString().trim();
				// Only exactly four digits after trimming are sent: "0123" passes, while "123" or
				// "12a4" shows the hint instead.
				if (command.length() != 4 || !TextUtils.isDigitsOnly(command)) {
					Toast.makeText(mContext, R.string.face_to_face_hint, Toast.LENGTH_SHORT).show();
				} else {
					doHttpCommand(command);
				}
			}
		});
		mBtnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHttpJoin();
			}
		});
		registerReceiver(mReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_CHAT_FACE_TO_FACE));
	}

	/**
	 * Ignores an empty id or one already listed, so a user who appears in both the server reply
	 * and a broadcast is shown once; the name is stored without checks.
	 */
	private void addUser(String id, String name) {
		if (!TextUtils.isEmpty(id) && !mUserIds.contains(id)) {
			mUserIds.add(id);
			mNames.add(name);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On an error reply checkError returns null and nothing changes, so the user can edit the code
	 * and try again.
	 */
	private void doHttpCommand(final String command) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("command", command);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_GROUP_FACE_TO_FACE), params,
				new XHttpHandler(mContext, true, getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload != null) {
					// The code is remembered only after the server accepts it, so the join and
					// exit requests carry an accepted code.
					mCommand = command;
					// Clearing first makes a repeated lookup replace the list instead of appending
					// to it; addUser then fills both lists together.
					mUserIds.clear();
					mNames.clear();
					JSONArray users = payload.optJSONArray("userList");
					for (int i = 0; users != null && i < users.length(); i++) {
						JSONObject u = users.optJSONObject(i);
						addUser(u.optString("id"), u.optString("name"));
					}
					mAdapter.notifyDataSetChanged();
					// Locking the field keeps the code on screen equal to mCommand, which the join
					// and exit requests send.
					mCommandEdit.setEnabled(false);
					mBtnJoin.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The join button is made visible only in doHttpCommand's success path, after mCommand has
	 * been set.
	 */
	private void doHttpJoin() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("command", mCommand);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_GROUP_FACE_TO_FACE_GOIN), params,
				new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				// Success needs a group object in the reply; without one the screen stays open and
				// onDestroy will still send an exit.
				if (payload != null && payload.optJSONObject("group") != null) {
					// Set before finish so that onDestroy does not send an exit for a code that
					// led into a group.
					mJoined = true;
					GroupModel model = new Gson().fromJson(payload.optJSONObject("group").toString(), GroupModel.class);
					GroupDBHelper groupDB = GroupDBHelper.getInstance();
					// The database is opened just for the upsert and closed straight after it.
					groupDB.openDatabase();
					groupDB.updateOrInsertGroup(model);
					groupDB.closeDatabase();
					GroupListActivity.shouldRefresh = true;
					Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
					// Closing here runs onDestroy, where mJoined now stops the exit request.
					finish();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregistered first, so no further broadcast reaches the screen while it is being torn
		// down.
		unregisterReceiver(mReceiver);
		// The exit is sent only when a code was accepted but no group was joined and the network
		// check passes; its handler shows no progress and the reply is not inspected.
		if (!mJoined && mCommand != null && XHttpHelper.onlyCheckHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("command", mCommand);
			XHttpClient.post(URLList.getFullUrl(URLList.URL_GROUP_FACE_TO_FACE_EXIT), params,
					new XHttpHandler(mContext, false));
		}
		super.onDestroy();
	}
}
