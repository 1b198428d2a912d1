/*
 * Shows a paged list of member search results passed in by the caller and loads further pages on
 * demand. The first page arrives as parcelable models along with the term, page number, page size
 * and a "more" flag. addModels appends each page to two parallel lists and shows or hides the more
 * button. Which endpoint and parameter names the next-page request uses depends on whether a scope
 * was given. Tapping a row either opens the member's profile or, in select mode with a group id,
 * adds that member to the group and returns RESULT_OK.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加朋友的搜索结果："models" 为第一页结果，"term" 为搜索词，"more" 表示还有下一页。
 * 有 "scope" 时按关键字分页搜索，否则按手机号或邮箱分页搜索。点一项进入成员资料；
 * "selectMode" 为 true 时点一项把他加入 "groupId" 群并返回 RESULT_OK。
 */
public class FriendExistActivity extends BaseActionBarActivity {

	/**
	 * Parallel to mNames: the adapter shows mNames, while clicks read the model at the same
	 * position, so both lists grow together only through addModels.
	 */
	private final List<MemberModel> mModels = new ArrayList<MemberModel>();
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Button mMore;
	private String mTerm, mScope, mGroupId;
	private boolean mSelectMode;
	/**
	 * mPageNumber is the last page loaded (default 1) and advances only after a page succeeds;
	 * mPageSize defaults to 10.
	 */
	private int mPageNumber, mPageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_exist);
		getSupportActionBar().setTitle(R.string.friend_exist_title);
		Intent it = getIntent();
		mSelectMode = it.getBooleanExtra("selectMode", false);
		mGroupId = it.getStringExtra("groupId");
		mTerm = it.getStringExtra("term");
		mScope = it.getStringExtra("scope");
		mPageNumber = it.getIntExtra("pageNumber", 1);
		mPageSize = it.getIntExtra("pageSize", 10);
		ArrayList<MemberModel> models = it.getParcelableArrayListExtra("models");

		ListView list = (ListView) findViewById(R.id.list);
		mMore = (Button) findViewById(R.id.btn_more);
		mAdapter = new ArrayAdapter<String>(mContext, R.layout.list_item_friend_exist, R.id.name, mNames);
		list.setAdapter(mAdapter);
		// A null models extra leaves the list empty and only sets the more button from the flag.
		addModels(models, it.getBooleanExtra("more", false));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MemberModel model = mModels.get(position);
				// Select mode without a group id falls back to opening the profile.
				if (mSelectMode && !TextUtils.isEmpty(mGroupId)) {
					doHttpAddToGroup(model.getId());
				} else {
					Intent intent = new Intent(mContext, MemberDetailActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
				}
			}
		});
		mMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHttpMore();
			}
		});
	}

	/**
	 * Appends rather than replaces, so pages build up; the latest page's flag alone decides
	 * whether the more button stays visible.
	 */
	private void addModels(List<MemberModel> models, boolean more) {
		if (models != null) {
			for (MemberModel m : models) {
				mModels.add(m);
				mNames.add(m.getShowName());
			}
		}
		mAdapter.notifyDataSetChanged();
		mMore.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	private void doHttpMore() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		// Not stored until success, so a failed request leaves mPageNumber unchanged and the next
		// tap asks for the same page again: with page 1 loaded, each tap requests 2 until one
		// succeeds.
		final int page = mPageNumber + 1;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		String url;
		// Scoped searches use the keyword endpoint with a page parameter; otherwise the
		// phone-or-email endpoint is used with term and pageNumber. Both send pageSize.
		if (!TextUtils.isEmpty(mScope)) {
			url = URLList.getFullUrl("/rest/query/paged.json");
			params.put("keyword", mTerm);
			params.put("type", "USERANDCOLLEAGUEANDSTRANGER");
			params.put("page", page);
		} else {
			url = URLList.getFullUrl(URLList.URL_CHAT_MEMBER_SEARCH_BY_PHONE_EMAIL);
			params.put("term", mTerm);
			params.put("pageNumber", page);
		}
		params.put("pageSize", mPageSize);
		XHttpClient.get(url, params, new XHttpHandler(mContext, true, getString(R.string.friend_finding), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
				if (obj != null) {
					mPageNumber = page;
					List<MemberModel> models = new ArrayList<MemberModel>();
					boolean more;
					// Scoped replies carry list and hasMore and are converted by QueryModel with
					// the scope parsed as an integer, so the scope must be numeric text; other
					// replies carry userList and more, and a reply without userList hides the more
					// button.
					if (!TextUtils.isEmpty(mScope)) {
						QueryModel.initMemberModels(models, Integer.parseInt(mScope), obj.optJSONArray("list"), false);
						more = obj.optBoolean("hasMore");
					} else if (obj.optJSONArray("userList") != null) {
						models = new Gson().fromJson(obj.optJSONArray("userList").toString(),
								new TypeToken<List<MemberModel>>() {}.getType());
						more = obj.optBoolean("more");
					} else {
						more = false;
					}
					addModels(models, more);
				}
			}
		});
	}

	private void doHttpAddToGroup(String memberId) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("groupId", mGroupId);
		params.put("memberIds", memberId);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_CHAT_GROUP_ADD_MEMBER), params,
				new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				// An error reply shows the op_error text through checkError and keeps the screen
				// open.
				JSONObject obj = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				if (obj != null) {
					Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
					// Broadcasts the group change, then returns RESULT_OK so the caller knows the
					// member was added.
					sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
