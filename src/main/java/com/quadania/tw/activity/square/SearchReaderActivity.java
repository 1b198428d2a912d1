/*
 * Searches the readers of a square by name and shows them in a paged list; tapping a row opens a
 * member detail screen. The keyword is typed into a custom action bar view. The editor action and
 * pull-to-refresh both clear offset and call getUserInfo for the first page. Scrolling to the
 * bottom while hasMore is set requests the next page using offset. Each response replaces or
 * extends mListModels, updates hasMore and the footer, and moves offset to the last item's user
 * id. searchSeq discards responses superseded by a newer first-page request.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.adapter.SquareReadAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索阅读人员界面
 */
public class SearchReaderActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

	private String squareId;
	private ListView mListView;
	private View mBtnBack;
	private TextView tvCancel;
	private EditText etSearch;
	private List<SquareParticipantsModel> mListModels;
	private SquareReadAdapter readAdapter;
	/**
	 * Empty or null means the first page. Otherwise it holds the user id of the last loaded item
	 * and is sent as the paging cursor.
	 */
	private String offset;
	/**
	 * Taken from each response's "hasMore", which counts as false when the key is absent.
	 */
	private boolean hasMore = true;

	/**
	 * 标识是否请求第一页数据
	 */
	private boolean isReadLoadFirst = false;
	/**
	 * 标识是否滑动到列表底部加载更多
	 */
	private boolean isReadLoadMore = false;
	/**
	 * 每次请求第一页数据时递增，用于丢弃过期的响应
	 */
	private int searchSeq = 0;

	private LayoutInflater inflater;
	private View mFootView;
	/**
	 * 添加无法搜索到人员时视图提示
	 */
	private LinearLayout llNoDataView,llMainLayout;
	private TextView tvShowMsg;
	/**
	 * 刷新控件
	 */
	private PullRefreshLayout pvSearchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_read);
		initActionbar();
		initView();
		initAction();
	}

	private void initActionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
		tvCancel = (TextView) actionBarQuery.findViewById(R.id.tvCancle);
		etSearch = (EditText) actionBarQuery.findViewById(R.id.etSearch);
		etSearch.requestFocus();
		mBtnBack = actionBarQuery.findViewById(R.id.layout_back);
		android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBar.setCustomView(actionBarQuery, layout);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With the back layout hidden, the cancel text is the only exit in the bar.
		mBtnBack.setVisibility(View.GONE);
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent.hasExtra("squareId")) {
			squareId = intent.getStringExtra("squareId");
		}
		pvSearchView = (PullRefreshLayout) findViewById(R.id.pvSearchView);
		llNoDataView = (LinearLayout) findViewById(R.id.llNoDataView);
		tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
		llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
		
		mListModels = new ArrayList<SquareParticipantsModel>();
		mListView = (ListView) findViewById(R.id.listView);
		inflater = getLayoutInflater();
		mFootView = inflater.inflate(R.layout.list_load_more, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				PxUtils.dip2px(mContext, 50));

		mFootView.setLayoutParams(lp);
		readAdapter = new SquareReadAdapter(SearchReaderActivity.this, mListModels,true);
		// Adding the footer before setAdapter and removing it right after lets later addFooterView
		// calls work on older Android versions. Those versions only accept footers if one was
		// present when setAdapter ran.
		mListView.addFooterView(mFootView);
		mListView.setAdapter(readAdapter);
		mListView.removeFooterView(mFootView);
		// The list stays hidden until a search returns at least one reader.
		pvSearchView.setVisibility(View.GONE);
	}

	private void initAction() {
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						if (hasMore) {
							// The flag allows only one next-page request at a time; onFinish or
							// the skip paths in getUserInfo clear it.
							if (!isReadLoadMore) {
								isReadLoadMore = true;
								getUserInfo(false);
							}
						} else {
							// With no further pages, reaching the bottom just removes the footer.
							mListView.removeFooterView(mFootView);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True within one row of the end. Example: total 11 (10 rows plus footer), first
				// 3, visible 7 gives 10 >= 10.
				mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
		pvSearchView.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isReadLoadFirst = true;
				// Clearing offset makes getUserInfo fetch the first page and advance searchSeq.
				offset = "";
				getUserInfo(false);
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action starts a fresh search. Returning true consumes the event.
				isReadLoadFirst = true;
				offset = "";
				getUserInfo(false);
				return true;
			}
		});
	}

	private void getUserInfo(boolean isShowDialog) {
		String inputKeyWord = etSearch.getText().toString();
		// An empty keyword sends no request; refreshComplete is still called so a
		// pull-to-refresh started with an empty field stops.
		if (!StringUtils.isEmpty(inputKeyWord)) {
			if (XHttpHelper.checkHttp(mContext)) {
				String url = URLList.getFullUrl("/rest/square/search-browse-record.json");
				XHttpParams params = new XHttpParamsWithToken(mContext);
				params.put("id", squareId);
				params.put("name", StringUtils.checkNull(inputKeyWord));
				// Only later pages send offset; every request asks for 10 rows.
				if (!StringUtils.isEmpty(offset)) {
					params.put("offset", offset);
				}
				params.put("limit", "10");
				// Only first-page requests advance the counter, so a next-page request carries the
				// seq of its own search. Example: search "a" is 1 and its load-more is also 1; a
				// new search "b" is 2, so the late load-more response is ignored.
				if (StringUtils.isEmpty(offset)) {
					searchSeq++;
				}
				final int seq = searchSeq;
				XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, isShowDialog, 
								mContext.getString(R.string.operating), true) {

							@Override
							public void onSuccess(int statusCode,
									Header[] header, String responseBody) {
								super.onSuccess(statusCode, header,
										responseBody);
								// A response is dropped when a newer first-page request has been
								// sent since. This keeps a stale next page from being appended
								// onto a new search.
								if (seq != searchSeq) {
									return;
								}
								JSONObject response = XHttpHelper.checkError(SearchReaderActivity.this.mContext, responseBody);
								if (response != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<SquareParticipantsModel>>() {
									}.getType();
									// offset is read when the response arrives. An empty value
									// marks a first-page result, which replaces the old rows.
									if (StringUtils.isEmpty(offset)) {
										mListModels.clear();
									}
									JSONObject content = response.optJSONObject("content");
									hasMore = content.optBoolean("hasMore");
									JSONArray dataArray = content.optJSONArray("content");
									if(dataArray!=null){
										List<SquareParticipantsModel> tempModels = gson.fromJson(
												dataArray.toString(), type);
										mListModels.addAll(tempModels);
									}
									// The footer is removed before being re-added, so at most one
									// copy is attached at any time.
									mListView.removeFooterView(mFootView);
									if (hasMore) {
										mListView.addFooterView(mFootView);
									} else {
										mListView.removeFooterView(mFootView);
									}
									// Which view shows depends on the adapter's item count. The
									// last adapter item's user id becomes the cursor for the next
									// page.
									if (readAdapter != null
											&& readAdapter.getItems() != null
											&& readAdapter.getItems().size() > 0) {
										pvSearchView.setVisibility(View.VISIBLE);
										llNoDataView.setVisibility(View.GONE);
										int itemNum = readAdapter.getItems().size();
										offset = String.valueOf(readAdapter.getItems().get(itemNum-1).getUserId());
										readAdapter.updateData(mListModels);
										readAdapter.notifyDataSetChanged();
									} else {
										pvSearchView.setVisibility(View.GONE);
										llNoDataView.setVisibility(View.VISIBLE);
									}
								}
							}

							@Override
							public void onStart() {
								super.onStart();
								// 是否请求第一页数据
								if (StringUtils.isEmpty(offset)) {
									// Marks a first-page load whenever the request starts with no
									// cursor.
									isReadLoadFirst = true;
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] header, String responseBody,
									Throwable e) {
								super.onFailure(statusCode, header,
										responseBody, e);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Runs after both success and failure, so both flags are reset and
								// the refresh indicator always stops.
								isReadLoadMore = false;
								isReadLoadFirst = false;
								//停止刷新
								pvSearchView.refreshComplete();
							}
						});
			} else {
				// Without a connection, the no-data view replaces the list and the refresh stops.
				pvSearchView.setVisibility(View.GONE);
				llNoDataView.setVisibility(View.VISIBLE);
				isReadLoadMore = false;
				//停止刷新
				pvSearchView.refreshComplete();

			}
		} else {
			isReadLoadMore = false;
			//停止刷新
			pvSearchView.refreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SquareParticipantsModel model = (SquareParticipantsModel) parent.getAdapter().getItem(position);
		// A tap on the load-more footer yields null, because addFooterView(View) stores no data
		// for it.
		if (model == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, MemberDetailActivity.class);
		// The reader's user id is passed under the key "id".
		intent.putExtra("id", model.getUserId());
		startActivity(intent);
	}

}
