package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupShareAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业新闻（公司广播）搜索：按关键字或标签分页搜索，点击打开正文详情
 */
public class NewsSearchActivity extends BaseActionBarActivity {
	private EditText etSearch;
	private TextView tvLabel;
	private PullRefreshLayout mListView;
	private ListView mList;
	private GroupShareAdapter mAdapter;
	private List<SquareDetailModle> mListData = new ArrayList<SquareDetailModle>();
	private String mKeyword;
	private String mLabel;
	private String offset = null;
	private final int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_search);
		mKeyword = getIntent().getStringExtra("keyword");
		mLabel = getIntent().getStringExtra("label");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
		actionBar.setCustomView(actionBarQuery, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBarQuery.findViewById(R.id.layout_back).setVisibility(View.GONE);
		actionBarQuery.findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvLabel = (TextView) actionBarQuery.findViewById(R.id.tvType);
		etSearch = (EditText) actionBarQuery.findViewById(R.id.etSearch);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				mKeyword = etSearch.getText().toString();
				offset = null;
				doSearch();
				return false;
			}
		});
		if (!TextUtils.isEmpty(mLabel)) {
			tvLabel.setText(mLabel);
		}
		if (!TextUtils.isEmpty(mKeyword)) {
			etSearch.setText(mKeyword);
		}

		mListView = (PullRefreshLayout) findViewById(R.id.listTask);
		mList = (ListView) findViewById(R.id.listView);
		mAdapter = new GroupShareAdapter(this, mListData, 1, R.string.query_no_data);
		mList.setAdapter(mAdapter);
		mListView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				offset = null;
				doSearch();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				SquareDetailModle model = (SquareDetailModle) parent.getAdapter().getItem(position);
				if (model != null) {
					openDetail(model);
				}
			}
		});
		if (!TextUtils.isEmpty(mKeyword) || !TextUtils.isEmpty(mLabel)) {
			doSearch();
		}
	}

	/** 按正文类型打开详情页 */
	private void openDetail(SquareDetailModle model) {
		FindConstant.FROM_WHERE = 1;
		FindConstant.IS_ANNOUNCEMENT = false;
		Intent intent = new Intent();
		if ("ACTIVITY".equals(model.getThemeType())) {
			intent.setClass(mContext, SquareDetailActivity.class);
		} else if ("SURVEY".equals(model.getThemeType())) {
			intent.setClass(mContext, VoteDisplayDetailActivity.class);
		} else {
			intent.setClass(mContext, SquareDetailArticleActivity.class);
		}
		intent.putExtra("type", model.getThemeType());
		intent.putExtra("companyId", "");
		intent.putExtra("topicName", "");
		intent.putExtra("model", model);
		intent.putExtra("menuId", "");
		startActivity(intent);
	}

	/** 搜索公司广播 */
	private void doSearch() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
		if (!TextUtils.isEmpty(mKeyword)) {
			params.put("keyword", mKeyword);
		}
		if (!TextUtils.isEmpty(mLabel)) {
			params.put("label", mLabel);
		}
		if (offset != null) {
			params.put("offset", offset);
		}
		params.put("Limit", pageSize);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_MORE_NEWS_SEARCH), params, true, true,
				new XHttpHandler(mContext, false, null, false) {
					@Override
					public void onSuccess(int statusCode, Header[] header, String responseBody) {
						JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
						if (payload == null) {
							return;
						}
						if (offset == null) {
							mListData.clear();
						}
						JSONObject page = payload.optJSONObject("list");
						JSONArray content = page == null ? null : page.optJSONArray("content");
						if (content != null) {
							Type listType = new TypeToken<List<SquareDetailModle>>() {
							}.getType();
							List<SquareDetailModle> items = new Gson().fromJson(content.toString(), listType);
							if (items != null) {
								mListData.addAll(items);
							}
						}
						if (mListData.size() > 0) {
							offset = mListData.get(mListData.size() - 1).getLastUpdateDatetime();
						}
						mAdapter.setLabelAndKeyword(mLabel, mKeyword);
						mAdapter.updateData(mListData);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mListView.refreshComplete();
					}
				});
	}
}
