/*
 * Lists the items tagged with one label in pages of ten, with pull-to-refresh and load-more on
 * scroll. getComListInfoData picks one of three endpoints from FindConstant.FROM_WHERE, sends
 * labelId and pageNo, and fills ListLabelAdapter, clearing it first for page 1. The scroll
 * listener advances pageNo before requesting, refresh resets it to 1, and onFinish rolls a failed
 * page back. requestSerial makes each new request supersede any pending one, so when a refresh
 * overlaps a load-more only the newer response is applied. Tapping an item opens a detail screen
 * chosen by its theme type.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.quadania.tw.adapter.ListLabelAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailLabelListActivity extends BaseActionBarActivity{

	/**
	 * Page to request next: 1 after a refresh, raised by one by the scroll listener.
	 */
	private int pageNo = 1;
	private final String pageSize = "10";
	/**
	 * Starts true, so no load-more happens before the first response reports lastPage.
	 */
	private boolean lastPage = true;
	private String labelId = "";
	private String companyId = "";
	private String topicName = "";
	private String menuId = "";
	private View mComFoot;
	private ListView lvCommonListView;
	private PullRefreshLayout prFindInfo;
	private LayoutInflater inflater;
	private ListLabelAdapter labelAdapter;
	/**
	 * Passed to the request handler until the first successful response, then false for every
	 * later request.
	 */
	private boolean isFirst = true;
	/**
	 * True while the latest request has not finished yet.
	 */
	private boolean isLoading = false;
	/**
	 * Counts requests so that only the response to the latest one is applied.
	 */
	private int requestSerial = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
        getSupportActionBar().setTitle(getResources().getString(R.string.tag));

		Intent intent = getIntent();
		labelId = intent.getStringExtra("labelId");
		companyId = intent.getStringExtra("companyId");
		topicName = intent.getStringExtra("topicName");
		menuId = intent.getStringExtra("menuId");
		inflater = getLayoutInflater();
		prFindInfo = (PullRefreshLayout) findViewById(R.id.listCollect);
		lvCommonListView = (ListView) findViewById(R.id.listView);
		// 设置动态加载更多
		mComFoot = inflater.inflate(R.layout.list_load_more, null);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(this, 50f));
		mComFoot.setLayoutParams(param);
		// The footer is attached from the start and shown under the first page; onSuccess later
		// keeps or drops it according to lastPage.
		lvCommonListView.addFooterView(mComFoot);

		labelAdapter = new ListLabelAdapter(this, mLoginModel.getId());
		lvCommonListView.setAdapter(labelAdapter);

        initData();
		initAction();
    }

	private void initData() {
		getComListInfoData();
	}

	private void initAction() {
		lvCommonListView.setOnItemClickListener(itemComClickListener);
		lvCommonListView.setOnScrollListener(itemComOnScrollListener);
		prFindInfo.setPtrHandler(itemComRefreshListener);
	}

	private final AdapterView.OnItemClickListener itemComClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

			if (Utils.isFastDoubleClick()) {
				return;
			}

			// With a footer attached, the list's adapter wraps labelAdapter and the footer row
			// carries null data, so tapping the footer starts nothing.
			CollectModel model = (CollectModel) parent.getAdapter().getItem(position);
			Intent intent = new Intent();

			if(model != null && model.getThemeType() != null) {
				String type = model.getThemeType();

				if("ACTIVITY".equals(type)) {
					intent.setClass(DetailLabelListActivity.this, SquareDetailActivity.class);
				} else if("ARTICLE".equals(type)) {
					intent.setClass(DetailLabelListActivity.this, SquareDetailArticleActivity.class);
				} else if("ANNOUNMNT".equals(type)) {
					intent.setClass(DetailLabelListActivity.this, SquareDetailNoticeActivity.class);
				} else if("SURVEY".equals(type)) {
					intent.setClass(DetailLabelListActivity.this, VoteDisplayDetailActivity.class);
				} else {
					intent.setClass(DetailLabelListActivity.this, SquareDetailArticleActivity.class);
				}

				intent.putExtra("type", model.getThemeType());
				intent.putExtra("topicName", topicName);
				intent.putExtra("menuId", menuId);
				intent.putExtra("squareId", model.getSquareId());
				intent.putExtra("category", model.getCategory());
				intent.putExtra("companyId", companyId);
				startActivity(intent);
			}
		}
	};

	private final AbsListView.OnScrollListener itemComOnScrollListener = new AbsListView.OnScrollListener() {

		boolean mLastItemVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// pageNo advances before the request and is rolled back on failure, so a failed
			// page is requested again on the next scroll.
			if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
				if (!lastPage) {
					if (isLoading) {
						return;
					}
					// Example: after page 2 has loaded, pageNo becomes 3 here; if that request
					// fails, onFinish sets it back to 2.
					pageNo = pageNo + 1;
					if (lvCommonListView.getFooterViewsCount() < 1) { // 防止多次加载更多悬浮脚的重复

						lvCommonListView.addFooterView(mComFoot);
					}
					getComListInfoData();
				} else {
					// On the last page, extra footer copies are removed; removal repeats up to the
					// footer count read beforehand.
					if (lvCommonListView.getFooterViewsCount() >= 2) {
						int count = lvCommonListView.getFooterViewsCount();
						for (int i = 0; (i < count && count > 1); i++) {
							lvCommonListView.removeFooterView(mComFoot);
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			mLastItemVisible = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}

	};

	private final PtrHandler itemComRefreshListener = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Refresh does not check isLoading. Its new serial causes any pending load-more
			// response to be ignored, and that request's onFinish no longer clears isLoading or
			// rolls pageNo back.
			pageNo = 1;
			getComListInfoData();

			if (lvCommonListView.getFooterViewsCount() <= 1) { // 防止多次加载更多悬浮脚的重复
				// Another footer copy is added only when more than six items are already shown.
				if (labelAdapter.getCount() > 6) {
					lvCommonListView.addFooterView(mComFoot);
				}
			} else {
				if (lvCommonListView.getFooterViewsCount() >= 3) {
					int count = lvCommonListView.getFooterViewsCount();
					for (int i = 0; (i < count && count > 2); i++) {
						lvCommonListView.removeFooterView(mComFoot);
					}
				}
			}
		}
	};


	private void getComListInfoData() {
		if (XHttpHelper.checkHttp(this)) {
			// Captured per request, so the callbacks can compare against the latest serial and
			// restore the page this request asked for.
			final int serial = ++requestSerial;
			final int requestPage = pageNo;
			isLoading = true;

			String url;

			// FROM_WHERE 2 selects the group announcement endpoint and 3 the group share endpoint;
			// any other value uses the square endpoint.
			if(FindConstant.FROM_WHERE == 2) {
				url = URLList.getFullUrl("/rest/group/announcement/get-by-labelId.json");
			} else if(FindConstant.FROM_WHERE == 3) {
				url = URLList.getFullUrl("/rest/group/share/get-by-labelId.json");
			} else {
				url = URLList.getFullUrl("/rest/square/get-by-labelId.json");
			}

			XHttpParams params = new XHttpParamsWithToken(this);
			params.put("labelId", labelId);
			params.put("pageNo", pageNo);
			params.put("pageSize", pageSize);

			XHttpClient.post(url, params, new XHttpHandler(this, isFirst, getString(R.string.loading),true) {
				private boolean requestSucceeded = false;

				@Override
				public void onSuccess(int statusCode, Header[] header,
									  String responseBody) {
					// A newer request has started since this one, so this result is dropped.
					if (serial != requestSerial) {
						return;
					}
					JSONObject jsonObj = XHttpHelper.checkError(DetailLabelListActivity.this,
							responseBody);
					if (jsonObj != null) {
						requestSucceeded = true;
						isFirst = false;
						JSONObject objDetail = jsonObj.optJSONObject("detail");
						// lastPage controls both the footer below and whether the scroll listener
						// requests another page.
						lastPage = objDetail.optBoolean("lastPage");

						JSONArray list = objDetail.optJSONArray("content");

						Gson gson = new Gson();
						Type type = new TypeToken<List<CollectModel>>() {
						}.getType();

						List<CollectModel> mListCollect = gson.fromJson(list.toString(), type);

						// Page 1 replaces the list, which is how a refresh discards old items;
						// later pages append.
						if (requestPage == 1) {
							labelAdapter.removeAllItems();
						}

						labelAdapter.addItems(mListCollect);
						// Drops one copy of the footer, then adds it back only while lastPage is
						// false.
						lvCommonListView.removeFooterView(mComFoot);
						if(lastPage == false) {
							lvCommonListView.addFooterView(mComFoot);
						} else {
							lvCommonListView.removeFooterView(mComFoot);
						}
						labelAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Only the latest request updates isLoading and pageNo, while refreshComplete
					// below runs for every request, stale or not.
					if (serial == requestSerial) {
						isLoading = false;
						// requestSucceeded stays false when checkError rejected the body or
						// onSuccess was never reached; page 1 is never rolled back.
						if (!requestSucceeded && requestPage > 1) {
							pageNo = requestPage - 1;
						}
					}
					prFindInfo.refreshComplete();
				}
			});
		} else if (pageNo > 1) {
			// With no connection, the increment made by the scroll listener is undone at once, for
			// example 3 back to 2.
			pageNo = pageNo - 1;
		}
	}
}
