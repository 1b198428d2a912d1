/*
 * Lists one member's diary entries as fetched from the server. onCreate wires a ListView, with an
 * empty hint, to an adapter backed by mDatas and then requests the list once. A successful reply
 * replaces the list contents and notifies the adapter. With no "model" extra, the signed-in user's
 * own entries are requested.
 */
package com.quadania.tw.activity.common;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.AchieveAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.model.MemberModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 成就影集："model" 为要看的成员，列出他的成就（日记），点开看详情
 */
public class AchieveActivity extends BaseActionBarActivity {
	/**
	 * The adapter is handed this list, so it is changed in place and never reassigned.
	 */
	private final List<AchieveModel> mDatas = new ArrayList<AchieveModel>();
	private AchieveAdapter mAdapter;
	private MemberModel mMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_uploading);
		setTitle(R.string.achieve);
		mMember = getIntent().getParcelableExtra("model");
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty_hint));
		((TextView) findViewById(R.id.empty_hint)).setText(R.string.no_diary_hint);
		mAdapter = new AchieveAdapter(mContext, mDatas, mUserId);
		listView.setAdapter(mAdapter);
		doHttpGetList();
	}

	private void doHttpGetList() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		// Falls back to the current user's id when no member was passed.
		params.put("userId", mMember == null ? mUserId : mMember.getId());
		XHttpClient.get(URLList.getFullUrl("/rest/accomplishment/list.json"), params,
				new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				// A null result from checkError, or a reply without page.content, skips the
				// update, so the rows already shown stay.
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject page = payload == null ? null : payload.optJSONObject("page");
				JSONArray content = page == null ? null : page.optJSONArray("content");
				if (content != null) {
					List<AchieveModel> list = new Gson().fromJson(content.toString(),
							new TypeToken<List<AchieveModel>>() {}.getType());
					// Clear-then-add keeps the same list object that the adapter holds.
					mDatas.clear();
					mDatas.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
