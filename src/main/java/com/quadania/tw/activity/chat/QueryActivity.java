package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.QueryAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.InputMethodUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 全局搜索：按关键字一次搜同事、好友、群、组织和聊天记录，各类按服务器给的权重排序分组显示。
 * 点结果进入对应页面；聊天记录的“更多”进入 QueryMoreZaoMessageActivity。
 */
public class QueryActivity extends BaseActionBarActivity {

	private EditText mEdit;
	private View mEmptyView;
	private final List<QueryModel> mQueryData = new ArrayList<QueryModel>();
	private QueryAdapter mAdapter;
	/** 最近一次搜索的开始时间，较早请求的回复被丢弃 */
	private long mCurrentToken;
	/** 当前显示结果对应的关键字 */
	private String mShownKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		getSupportActionBar().setTitle(R.string.query_title);
		mEdit = (EditText) findViewById(R.id.search_edit);
		mEmptyView = findViewById(R.id.empty_hint);
		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.listView);
		mAdapter = new QueryAdapter(mContext, mQueryData);
		mAdapter.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onQueryItemClick(mQueryData.get(position));
			}
		});
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (EditorInfo.IME_ACTION_SEARCH == actionId
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					String keyword = mEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						InputMethodUtils.closeInputMethod(QueryActivity.this);
						search(keyword, System.currentTimeMillis());
					}
					return true;
				}
				return false;
			}
		});
	}

	private void search(final String keyword, final long token) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		mCurrentToken = token;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("keywords", keyword);
		XHttpClient.get(URLList.getFullUrl(URLList.URL_CHAT_QUERY_ALL), params,
				new XHttpHandler(mContext, true, getString(R.string.friend_finding), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload != null && token == mCurrentToken) {
					mQueryData.clear();
					QueryModel.initOrder(mQueryData, payload);
					mShownKeyword = keyword;
					mAdapter.setKeyWord(keyword);
					mAdapter.updateData(mQueryData);
					mAdapter.notifyDataSetChanged();
					mEmptyView.setVisibility(mQueryData.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private void onQueryItemClick(QueryModel model) {
		Intent it = null;
		if (model.isMore()) {
			if (model.getType() == QueryModel.QUERY_MESSAGE) {
				it = new Intent(mContext, QueryMoreZaoMessageActivity.class);
				it.putExtra("keyword", mShownKeyword);
			}
		} else {
			switch (model.getType()) {
				case QueryModel.QUERY_COLLEAGUE:
					it = new Intent(mContext, MemberDetailActivity.class);
					it.putExtra("id", model.getColleague().id);
					break;
				case QueryModel.QUERY_USER:
					it = new Intent(mContext, MemberDetailActivity.class);
					it.putExtra("id", model.getUser().id);
					break;
				case QueryModel.QUERY_GROUP:
					it = new Intent(mContext, GroupSimpleDetailActivity.class);
					it.putExtra("id", model.getGroup().id);
					break;
				case QueryModel.QUERY_ORG:
					it = new Intent(mContext, OrgMemberListActivity.class);
					it.putExtra("orgId", model.getOrg().orgId);
					it.putExtra("orgName", model.getOrg().name);
					break;
				case QueryModel.QUERY_MESSAGE:
					QueryModel.Msg msg = model.getMsg();
					if (msg != null && msg.msgCount > 0) {
						if (msg.msgCount == 1) {
							it = new Intent(mContext, ChatMessageScanActivity.class);
							it.putExtra("targetMessageId", msg.lastMsg.getMessageId());
						} else {
							it = new Intent(mContext, QueryMessageActivity.class);
							it.putExtra("key", mShownKeyword);
						}
						it.putExtra("sessionId", msg.sessionId);
						it.putExtra("sessionName", msg.sessionName);
						it.putExtra("sessionType", msg.sessionType);
					}
					break;
			}
		}
		if (it != null) {
			startActivity(it);
		}
	}
}
