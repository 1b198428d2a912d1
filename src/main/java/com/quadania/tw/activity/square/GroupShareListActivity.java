package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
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
 * 群公告（come_from=group_notice）或群分享（group_share）列表，按创建时间分页，点击打开正文详情
 */
public class GroupShareListActivity extends BaseActionBarActivity {
	private static final int PAGE_SIZE = 20;
	private PullRefreshLayout mRefreshLayout;
	private ListView mListView;
	private GroupShareAdapter mAdapter;
	private final List<SquareDetailModle> mDatas = new ArrayList<SquareDetailModle>();
	private GroupModel mGroupModel;
	private boolean isNotice;
	private String offset = "";
	private boolean hasMore = false;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_search);
		mGroupModel = getIntent().getParcelableExtra("group");
		isNotice = "group_notice".equals(getIntent().getStringExtra("come_from"));
		getSupportActionBar().setTitle(isNotice ? R.string.square_notice : R.string.group_share);
		mRefreshLayout = (PullRefreshLayout) findViewById(R.id.listTask);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new GroupShareAdapter(this, mDatas, 1, isNotice ? R.string.query_no_data : R.string.group_no_share);
		mListView.setAdapter(mAdapter);
		mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadPage(true);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (hasMore && !isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage(false);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof SquareDetailModle && !Utils.isFastDoubleClick()) {
					openDetail((SquareDetailModle) item);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPage(true);
	}

	/** 按正文类型打开详情页 */
	private void openDetail(SquareDetailModle model) {
		FindConstant.FROM_WHERE = isNotice ? 2 : 3;
		Intent intent = new Intent();
		if ("ACTIVITY".equals(model.getThemeType())) {
			intent.setClass(mContext, SquareDetailActivity.class);
		} else if ("SURVEY".equals(model.getThemeType())) {
			intent.setClass(mContext, VoteDisplayDetailActivity.class);
		} else {
			FindConstant.IS_ANNOUNCEMENT = "ANNOUNMNT".equals(model.getThemeType());
			intent.setClass(mContext, SquareDetailArticleActivity.class);
		}
		intent.putExtra("type", model.getThemeType());
		intent.putExtra("companyId", "");
		intent.putExtra("topicName", "");
		intent.putExtra("model", model);
		intent.putExtra("menuId", "");
		intent.putExtra("groupId", mGroupModel.getId());
		startActivity(intent);
	}

	/** 加载一页；init 为 true 时从第一页重新加载 */
	private void loadPage(final boolean init) {
		if (mGroupModel == null || isLoading || !XHttpHelper.checkHttp(mContext)) {
			if (init) {
				mRefreshLayout.refreshComplete();
			}
			return;
		}
		isLoading = true;
		String url = URLList.getFullUrl(isNotice ? URLList.FIND_ANNOUNCEMENT_LIST_URL : URLList.FIND_SHARE_LIST_URL);
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mLoginModel.getId());
		params.put("groupId", mGroupModel.getId());
		params.put("offset", init ? "" : offset);
		params.put("limit", PAGE_SIZE);
		params.put("order", "create");
		XHttpClient.post(url, params, new XHttpHandler(mContext, false, getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject page = payload == null ? null : payload.optJSONObject("page");
				if (page == null) {
					return;
				}
				hasMore = page.optBoolean("hasMore");
				JSONArray content = page.optJSONArray("content");
				if (init) {
					mDatas.clear();
				}
				if (content != null) {
					Type type = new TypeToken<List<SquareDetailModle>>() {
					}.getType();
					List<SquareDetailModle> items = new Gson().fromJson(content.toString(), type);
					if (items != null) {
						mDatas.addAll(items);
					}
				}
				if (mDatas.size() > 0) {
					offset = String.valueOf(mDatas.get(mDatas.size() - 1).getCreateDatetime());
				}
				mAdapter.updateData(mDatas);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
				mRefreshLayout.refreshComplete();
			}
		});
	}
}
