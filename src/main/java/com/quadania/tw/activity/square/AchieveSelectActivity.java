/*
 * Lists achievements loaded page by page from the server so the user can pick one and hand it back
 * to the calling screen. onCreate, pull-to-refresh and the error page's retry call requestData
 * with an empty offset to load from the start. Stopping a scroll near the bottom asks for the next
 * page, using the last loaded item's uuid as the offset. Each response is converted into
 * AchieveModel objects, appended to the shared achieveModels list that the adapter shows, and its
 * hasMore flag decides, through the Handler, whether the loading footer is shown. Tapping an item,
 * or getting a result back from the search screen, sets RESULT_OK and finishes.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.DiarySearchActivity;
import com.quadania.tw.adapter.AchieveSelectAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.model.AchieveSelectModel;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相关成就选择
 */
public class AchieveSelectActivity extends BaseActionBarActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the search screen; onActivityResult forwards that screen's result unchanged
	 * as this screen's result.
	 */
	private final int REQ_SELECT_ACHIEVE = 0x1001;
	/**
	 * Message codes sent to handler to add or remove the load-more footer on the UI thread.
	 */
	private static final int FOOT_SHOW	= 100;
	private static final int FOOT_HIDE	= 101;
	
	private ListView listView;
	private TextView tvNoData;
	private View mFoot;
	private PullRefreshLayout pullToRefreshListView;
	private AchieveSelectAdapter achieveSelectAdapter;

	private String offset;
	/**
	 * Copied from the "hasMore" flag of the latest page; the scroll listener only asks for another
	 * page while it is true.
	 */
	private boolean hasMore;
	/**
	 * True from the request's onStart until its onFinish, so scrolling cannot start a second page
	 * request while one is running.
	 */
	private boolean isLoading;
	/**
	 * Every item loaded so far, in page order; a refresh clears it before the first page is added
	 * again.
	 */
	private List<AchieveModel> achieveModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_richedit_relevance_layout, true);
		achieveModels = new ArrayList<AchieveModel>();
		initActionBar();
		findView();
		// An empty offset means the first page, because requestData then leaves the offset
		// parameter out.
		requestData(true, "");
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		getSupportActionBar().setTitle(getResources().getString(R.string.relevance_achieve));
	}

	/**
	 * 实例化布局
	 */
	private void findView() {
		mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
		pullToRefreshListView = (PullRefreshLayout) findViewById(R.id.pullToRefreshListView);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		tvNoData.setText(R.string.no_diary_hint);
		listView = (ListView) findViewById(R.id.listView);
		//设置footview的高度
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50.0F));
		mFoot.setLayoutParams(lp);
		
		listView.setFooterDividersEnabled(false);
		achieveSelectAdapter = new AchieveSelectAdapter(this);
		// On older platform versions addFooterView is only allowed before setAdapter, so the
		// footer is attached once and removed at once; the handler can then add and remove it
		// freely.
		listView.addFooterView(mFoot);
		listView.setAdapter(achieveSelectAdapter);
		listView.removeFooterView(mFoot);
		listView.setOnItemClickListener(this);
		// 滚动到底部时加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll and read when scrolling stops, so a page loads only after the list
			// settles at the bottom.
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						if (hasMore && !isLoading) {
							// The next page starts after the last loaded item, so that item's uuid
							// is sent as the offset.
							AchieveModel diaryModel = achieveModels.get(achieveModels.size() - 1);
							requestData(false, diaryModel.getUuid());
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so the last data row counts as the bottom.
				// For example, 20 rows plus a footer give 21, and firstVisibleItem 14 with 6
				// visible gives 20 >= 20.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}

		});

		pullToRefreshListView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestData(true, "");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
		switch (item.getItemId()) {
		case R.id.action_search:
			Intent intent = new Intent(this, DiarySearchActivity.class);
			intent.putExtra("action", "select");
			startActivityForResult(intent, REQ_SELECT_ACHIEVE);
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}
	
	/**
	 * 请求数据
	 * 
	 * @param isRefresh
	 * @param offset
	 */
	private void requestData(final boolean isRefresh, String offset) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/accomplishment/share-list-offset.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			// A blank offset is left out entirely, and the server returns the first page.
			if (!TextUtils.isEmpty(offset)) {
				params.put("offset", offset);
			}
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// A null result here is handled like a failed load in the else branch below.
					JSONObject response = XHttpHelper.checkError(AchieveSelectActivity.this.mContext, responseBody);
					if (response != null) {
						JSONObject pageObj = response.optJSONObject("page");
						if (pageObj != null) {
							JSONArray contentObj = pageObj.optJSONArray("content");
							if (contentObj != null) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<AchieveSelectModel>>() {
								}.getType();
								// 下拉刷新
								if (isRefresh) {
									// A refresh replaces the list instead of appending, and the
									// pull spinner is closed only when the page content is
									// present.
									achieveModels.clear();
									pullToRefreshListView.refreshComplete();
								}
								if (contentObj != null) {
									List<AchieveSelectModel> tempDatas = gson.fromJson(contentObj.toString(), type);
									if(tempDatas != null){
										List<AchieveModel> models = convertToAchieveModel(tempDatas);
										// Pages are appended in arrival order, and the adapter is
										// always given the whole cumulative list.
										achieveModels.addAll(models);
										achieveSelectAdapter.updateData(achieveModels);
									}
								}
							}
							// Read even when "content" is missing; a missing flag reads as false,
							// which hides the footer and stops paging.
							hasMore = pageObj.optBoolean("hasMore");
							if (hasMore) {
								handler.obtainMessage(FOOT_SHOW).sendToTarget();
							} else {
								handler.obtainMessage(FOOT_HIDE).sendToTarget();
							}
						}
						// Runs whenever the response passed checkError, even if "page" was absent.
						hideNetErrorPage();
					} else {
						if (isRefresh) {
							pullToRefreshListView.refreshComplete();
						}
						showNetErrorPage();
					}
				}

				@Override
				public void onStart() {
					// Set before super.onStart so the scroll listener sees the load as running
					// straight away.
					isLoading = true;
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					if (isRefresh) {
						pullToRefreshListView.refreshComplete();
					}
					showNetErrorPage();
				}

				@Override
				public void onFinish() {
					// Clearing the flag here lets scrolling request pages again once this request
					// is over.
					isLoading = false;
					super.onFinish();
				}

			});

		} else {
			// Without a connection no request is made, so the refresh spinner must be closed here.
			if (isRefresh) {
				pullToRefreshListView.refreshComplete();
			}
			showNetErrorPage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a non-null item from the adapter closes the screen.
		AchieveModel modle = achieveSelectAdapter.getItem(position);
		if(modle != null){
			// The launching intent is reused to carry the chosen model back as the result.
			Intent intent = getIntent();
			intent.putExtra("tran_relevance_achieve_model", modle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 转换对象，适配动态发布成就类型
	 * @param achieveSelectModels
	 * @return
	 */
	private List<AchieveModel> convertToAchieveModel(List<AchieveSelectModel> achieveSelectModels){
		// Maps the server's share-list entries onto the AchieveModel fields: id becomes uuid,
		// title becomes text and date becomes createdDate. An empty or null input gives an empty
		// list.
		List<AchieveModel> modelList = new ArrayList<AchieveModel>();
		if(achieveSelectModels != null){
			for(AchieveSelectModel m : achieveSelectModels){
				AchieveModel model = new AchieveModel();
				model.setUuid(m.getId());
				model.setText(m.getTitle());
				model.setCreatedDate(m.getDate());
				model.setUserName(m.getUserName());
				model.setUserAvatarUrl(m.getAvatarUrl());
				
				// Image URLs are set only when the entry has a media list; otherwise the model's
				// own default is kept.
				if(m.getMediaList() != null){
					ArrayList<String> images = new ArrayList<String>();
					for( AudioModel am : m.getMediaList()){
						// The constant comes first in this check, so a media entry with a null
						// type is skipped. Only entries of type "image" become image URLs.
						if("image".equals(am.getMediaType())){
							images.add(am.getUrl());
						}
					}
					model.setImageUrls(images);
				}
				modelList.add(model);
			}
		}
		return modelList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			if(requestCode == REQ_SELECT_ACHIEVE){
				// The item chosen on the search screen is returned as this screen's own result.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:
				// Removing first keeps the footer from being added twice when several pages in a
				// row report more data.
				listView.removeFooterView(mFoot);
				listView.addFooterView(mFoot);
				break;
			case FOOT_HIDE:
				listView.removeFooterView(mFoot);
				break;
			}
		}
	};
	
	private void showNetErrorPage() {
		// The error page appears only when nothing has been loaded; items already shown stay
		// visible after a failed page load.
		if (achieveModels == null || achieveModels.size() == 0) {
			showNetErrorPage(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestData(true, "");
				}
			});
		}
	}
}
