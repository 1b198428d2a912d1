/*
 * Searches diary entries and either opens one or returns it to the caller. onCreate wraps
 * AchieveAdapter so that select mode switches off the rows' own clicks. It also wires the keyboard
 * search action and runs a first search with the "keyword" extra, or an empty string if there is
 * none. Each search sends the keyword plus optional "groupId" and "label" from the intent and
 * replaces the results with the reply. In select mode a tapped entry is returned as the result;
 * otherwise its uuid opens AchieveDetailActivity.
 */
package com.quadania.tw.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记搜索：按 "keyword"（可带 "groupId"、"label"）搜索日记；"action" 为 select 时点选一篇，
 * 以 "tran_relevance_achieve_model" 返回
 */
public class DiarySearchActivity extends BaseActionBarActivity {
	/**
	 * Shared with the adapter and replaced in place on each reply.
	 */
	private final List<AchieveModel> mDatas = new ArrayList<AchieveModel>();
	private AchieveAdapter mAdapter;
	private EditText mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_search);
		setTitle(R.string.diary_search);
		mSearch = (EditText) findViewById(R.id.search_edit);
		ListView listView = (ListView) findViewById(R.id.list);
		// Any other or missing action means browse mode.
		final boolean select = "select".equals(getIntent().getStringExtra("action"));
		mAdapter = new AchieveAdapter(mContext, mDatas, mUserId) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows may be recycled, so clickability is set on every call rather than once.
				View row = super.getView(position, convertView, parent);
				// 行和正文自己的点击打开详情；选一篇时不接，交给列表的点击返回
				row.setClickable(!select);
				row.findViewById(R.id.ctvMyContent).setClickable(!select);
				return row;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (select) {
					Intent intent = new Intent();
					intent.putExtra("tran_relevance_achieve_model", mDatas.get(position));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(mContext, AchieveDetailActivity.class);
					intent.putExtra("id", mDatas.get(position).getUuid());
					startActivity(intent);
				}
			}
		});
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action runs a query; returning false lets other actions go
				// through as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is trimmed, and an empty string still runs a query.
					doHttpSearch(mSearch.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		String keyword = getIntent().getStringExtra("keyword");
		if (!TextUtils.isEmpty(keyword)) {
			mSearch.setText(keyword);
		}
		// Runs even with no keyword extra, sending an empty keyword.
		doHttpSearch(keyword == null ? "" : keyword);
	}

	private void doHttpSearch(String keyword) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("keyword", keyword);
		// The filters are read from the intent on every search, so later keyboard searches keep
		// the caller's group and label.
		String groupId = getIntent().getStringExtra("groupId");
		if (!TextUtils.isEmpty(groupId)) {
			params.put("groupId", groupId);
		}
		String label = getIntent().getStringExtra("label");
		if (!TextUtils.isEmpty(label)) {
			params.put("label", label);
		}
		XHttpClient.get(URLList.getFullUrl("/rest/query/more-accomplishment-list.json"), params, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject page = payload == null ? null : payload.optJSONObject("page");
				JSONArray content = page == null ? null : page.optJSONArray("content");
				// Cleared before the content check, so an error or empty reply leaves an empty
				// list, unlike AchieveActivity, which keeps its old rows.
				mDatas.clear();
				if (content != null) {
					List<AchieveModel> list = new Gson().fromJson(content.toString(),
							new TypeToken<List<AchieveModel>>() {}.getType());
					mDatas.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
