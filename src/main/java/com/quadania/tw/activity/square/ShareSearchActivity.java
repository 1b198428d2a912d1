/*
 * Searches posts and articles and shows them in a pull-to-refresh list that pages by offset,
 * choosing the endpoint from the integer "type" extra. Typing a keyword, or deleting on an empty
 * box, goes through searchByKeyWords to a delayed autoRefresh. The refresh handler resets
 * shareOffset and calls doSearch, which sends one of three requests. Each reply replaces or
 * extends mListData and moves shareOffset, and its onFinish calls checkMore to end the refresh and
 * show or hide the load-more footer. The scroll listener calls doSearch again at the bottom,
 * sharing shareOffset, shareHasMore and isLoadingMore with the request callbacks.
 */
package com.quadania.tw.activity.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.quadania.tw.adapter.GroupShareAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作圈分享搜索
 */
public class ShareSearchActivity extends BaseActionBarActivity {
	/**
	 * Message codes read by handler to add or remove the load-more footer.
	 */
	private static final int FOOT_SHOW = 100;
	private static final int FOOT_HIDE = 101;
	private LinearLayout llCancel;
	private EditText etSearch;
	private String mKeyword;
	private PullRefreshLayout mListView;
	private ListView mList;
	private List<SquareDetailModle> mListData;
	private int mQueryType; //搜索的类型 
	private TextView tvLabel;
	private String mLabel;
	
	private GroupShareAdapter mShareAdapter;
	private EmptyHintView emptyHintView;
	private int emptyInt;
	private String groupId;
	/**
	 * Paging cursor: null means the next reply is a first page that replaces the list; otherwise
	 * it is sent as "offset" and the reply is appended.
	 */
	private String shareOffset = null;
	/**
	 * Copied from the reply's "hasMore" flag; it decides whether the footer is shown and whether
	 * scrolling to the bottom loads another page.
	 */
	private boolean shareHasMore = false;
	/**
	 * Set in each request's onStart and cleared in checkMore, so the scroll listener cannot start
	 * a second page load while one is running.
	 */
	private boolean isLoadingMore = false;
	private View mComFoot;
	/** 分页大小 */
	private final int pageSize = 20;
	/** 输入框为空时按下删除键则清空搜索条件 */
	private boolean isDeleteClear = false;
	private boolean isShowEmptyView = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_search);
		// A missing extra gives 0, which no request branch in doSearch matches, so such a search
		// only ends the refresh.
		mQueryType = this.getIntent().getIntExtra("type", 0);
		// Order matters: initActionbar creates etSearch and tvLabel, which findViewById and
		// initData both use.
		initActionbar();
		findViewById();
		initData();
		// Type 13 searches inside a group and loads at once with only the group id; other types
		// search only when the intent brought a keyword or label.
		if(mQueryType == 13){
			emptyInt = R.string.group_no_share;
			doGetShareTask();
		}else{
			if(mQueryType == 7){
				emptyInt = R.string.no_article;
				isShowEmptyView = false;
				// Dividers are removed here, but a successful reply sets the divider again.
				mList.setDividerHeight(0);
				mList.setFooterDividersEnabled(false);
			}else if(mQueryType == 6){ // 我的活动-搜索
				emptyInt = R.string.no_actieve;
				isShowEmptyView = false;
			}
			if(!TextUtils.isEmpty(mKeyword) || !TextUtils.isEmpty(mLabel)){
				doSearch();
			}
		}
	}
	
	private void initActionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
		llCancel =(LinearLayout) actionBarQuery.findViewById(R.id.layout_cancel);
		tvLabel = (TextView) actionBarQuery.findViewById(R.id.tvType);
		etSearch = (EditText) actionBarQuery.findViewById(R.id.etSearch);
		// Shows a search key on the soft keyboard; its press arrives in the editor-action listener
		// below.
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBar.setCustomView(actionBarQuery, layout);
		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidenKeyboard();
				finish();
			}
		});
		etSearch.setHint("搜索工作圈");
		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获得输入方法管理器
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
				
			}
		});
		// Any editor action starts a fresh first-page search; returning false leaves the default
		// handling of the action in place.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keyword = etSearch.getText().toString();
				shareOffset = null;
				searchByKeyWords(keyword);
				return false;
			}
		});
		// The back button is hidden, so the cancel button is the only way out from this bar.
		actionBarQuery.findViewById(R.id.layout_back).setVisibility(View.GONE);
	}
	
	private void findViewById() {
		mListView = (PullRefreshLayout) findViewById(R.id.listTask);
		mList = (ListView) findViewById(R.id.listView);
		mList.setSelector(R.drawable.tw_null);
		emptyHintView = (EmptyHintView) findViewById(R.id.empty_hint);
		// The footer gets a fixed 50dp row height, is added once and starts hidden; handler later
		// removes or re-adds it.
		mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				PxUtils.dip2px(this.mContext, 50));
		mComFoot.setLayoutParams(lp2);
		mList.addFooterView(mComFoot);
		mList.setFooterDividersEnabled(false);
		mComFoot.setVisibility(View.GONE);
		mListData = new ArrayList<SquareDetailModle>();
		// The adapter is built on mListData, the same list the request callbacks clear and fill
		// before calling updateData.
		mShareAdapter = new GroupShareAdapter(ShareSearchActivity.this, mListData, 1,R.string.query_no_data);
		mShareAdapter.setIsShowEmptyView(false);
		mList.setAdapter(mShareAdapter);
		mList.setOnScrollListener(myOnScrollListener);
		mListView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Every refresh, whether pulled by hand or started by autoRefresh, resets the
				// cursor so the reply replaces the list.
				shareOffset = null;
				doSearch();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores a second tap that comes too soon after the first.
				if(Utils.isFastDoubleClick()){
					return ;
				}
				SquareDetailModle detailModle =(SquareDetailModle) parent.getAdapter().getItem(position);
				if(detailModle != null){
					// Static flags are set before the detail screen starts so that it can read
					// where it was opened from.
					FindConstant.FROM_WHERE = 3;
					Intent intent = new Intent();

					// Theme type picks the detail screen: ACTIVITY opens SquareDetailActivity,
					// ARTICLE and ANNOUNMNT open the article screen with the announcement flag
					// false or true, and SURVEY opens the vote screen, leaving IS_ANNOUNCEMENT as
					// it was. Null or any other value opens the article screen.
					if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {// 活动
						intent.setClass(mContext, SquareDetailActivity.class);
					} else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {// 文章
						FindConstant.IS_ANNOUNCEMENT = false;
						intent.setClass(mContext, SquareDetailArticleActivity.class);
					} else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {// 公告
						FindConstant.IS_ANNOUNCEMENT = true;
						intent.setClass(mContext, SquareDetailArticleActivity.class);
					} else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {// 民调
						intent.setClass(mContext, VoteDisplayDetailActivity.class);
					}else{
						FindConstant.IS_ANNOUNCEMENT = false;
						intent.setClass(mContext, SquareDetailArticleActivity.class);
					}
					intent.putExtra("type", detailModle.getThemeType());
					intent.putExtra("companyId", "");
					intent.putExtra("topicName", "");
					intent.putExtra("model", detailModle);
					intent.putExtra("menuId", "");
					intent.putExtra("groupId", groupId);
					mContext.startActivity(intent);
					
				}
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of delete is handled, so one press triggers this once and not
				// twice.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下删除键
					if (TextUtils.isEmpty(etSearch.getText().toString())) {
						isDeleteClear = true;
					}
					// A delete on an already empty box clears both the label filter and the
					// keyword and reruns the search with nothing to filter by.
					if (isDeleteClear) {
						isDeleteClear = false;
						mLabel = "";
						tvLabel.setVisibility(View.GONE);
							mKeyword = "";
						etSearch.setText("");
						searchByKeyWords(mKeyword);
					}
				}
				// Returning false lets the edit box still handle the key itself.
				return false;
			}
		});
	}
	/**
	 * 搜索初始化数据
	 */
	private void initData() {
		// Any of these extras may be absent; the TextUtils.isEmpty checks treat null like an empty
		// string.
		groupId = this.getIntent().getStringExtra("groupId");
		mKeyword = this.getIntent().getStringExtra("keyword");
		mLabel = this.getIntent().getStringExtra("label");
		if(!TextUtils.isEmpty(mLabel)){
			tvLabel.setText(mLabel);
		}
		if(!TextUtils.isEmpty(mKeyword)){
			etSearch.setText(mKeyword);
			// Puts the cursor after the prefilled keyword.
			etSearch.setSelection(mKeyword.length());
		}else{
			// With no keyword given, the keyboard is raised so the user can type one.
			showInputMethod();
		}
	}
	
	/**
	 * 根据关键字进行搜索 
	 * @param searchWords
	 */
	public void searchByKeyWords(String searchWords) {
		// The keyword is stored now and read later by whichever request doSearch picks.
		mKeyword = searchWords;
		// The search runs through autoRefresh after 300 ms, so it goes through onRefreshBegin,
		// which resets the cursor and calls doSearch.
		new Handler().postDelayed(new Runnable() { // 延时搜索
					@Override
					public void run() {
						mListView.autoRefresh();
					}
				}, 300);
		
	}
	/**
	 * 按搜索类型发起搜索
	 */
	private void doSearch() {
		// The adapter's empty hint stays off until a reply arrives and switches it back on.
		mShareAdapter.setIsShowEmptyView(false);
		if (mQueryType == 13) {
			doGetShareTask();
		} else if (mQueryType == 7) {
			doGetArticleTask();
		} else if (mQueryType == 12) {
			doGetAllGroupShare();
		} else if (mQueryType == 19) {
			// Type 19 uses the same endpoint as type 7.
			doGetArticleTask();
		} else {
			// Other types send no request; checkMore just ends the refresh and sets the footer
			// from the current shareHasMore.
			checkMore();
		}
	}
	/**
	 * 获取我的文章
	 */
	public void doGetArticleTask() {
		// Without a network the request is skipped and only the spinner is stopped after 300 ms;
		// shareHasMore and the list stay as they were.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/query/more-individual-square.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			if (!TextUtils.isEmpty(mKeyword)) {
				params.put("keyword", mKeyword);
			}
			if (shareOffset != null) {
				params.put("offset", shareOffset);
			}
			// The page size is sent under the key "Limit", with a capital L.
			params.put("Limit", pageSize);
			LogUtils.i("发送请求：\n" + url);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, false) {
				@Override
				public void onStart() {
					super.onStart();
					isLoadingMore = true;
				}
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "同步任务数据失败");
					if (payload != null) {
						// A null cursor marks a new search, so old results are dropped before the
						// new page is added.
						if (shareOffset == null) {
							mListData.clear(); // 搜索时清除上次的消息
						}
						JSONObject list = payload.optJSONObject("individualSquarePage");
						if (list != null) {
							// A missing flag reads as false, which hides the footer and stops
							// further paging.
							shareHasMore = list.optBoolean("hasMore");
							JSONArray content = list.optJSONArray("content");
							Gson gson = new Gson();
							List<SquareDetailModle> tempDatas = null;
							if (content != null) {
								Type listType = new TypeToken<List<SquareDetailModle>>() {
								}.getType();
								// Gson maps each element of "content" to a SquareDetailModle; an
								// empty array adds nothing.
								tempDatas = gson.fromJson(content.toString(), listType);
								if (tempDatas != null) {
									mListData.addAll(tempDatas);
								}
							}
							mShareAdapter.setLabelAndKeyword(mLabel, mKeyword);
							mShareAdapter.setIsShowEmptyView(true);
							mShareAdapter.updateData(mListData);
							if(mListData.size() > 0){
								// The cursor is the last item's update time: after a first page of
								// 20 items, the next request sends the 20th item's time as
								// "offset".
								shareOffset = mListData.get(mListData.size()-1).getLastUpdateDatetime();
								mList.setDivider(getResources().getDrawable(R.drawable.tw_view_line_color));
								mList.setDividerHeight(1);
							}else{
								// An empty result gets no divider.
								mList.setDivider(getResources().getDrawable(R.drawable.tw_null));
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					// On failure the list keeps its earlier items and is only redrawn.
					mShareAdapter.notifyDataSetChanged();
					
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after success or failure, so the loading flag and the refresh
					// state are always reset here.
					checkMore();
				}
			});
		}else{
			new Handler().postDelayed(new Runnable() { // 延时结束刷新
				@Override
				public void run() {
					mListView.refreshComplete();
					mShareAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
	}
	/**
	 * 在工作圈搜索
	 */
	public void doGetShareTask() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/search/share-more.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			// The group id from the intent is always sent; label and keyword are added only when
			// they are non-empty.
			params.put("groupId", groupId);
			if (!TextUtils.isEmpty(mLabel)) {
				params.put("labelName", mLabel);
			}

			if (!TextUtils.isEmpty(mKeyword)) {
				// This endpoint takes the keyword as "keyWord", unlike the "keyword" used by the
				// other two.
				params.put("keyWord", mKeyword);
			}
			
			if (shareOffset != null) {
				params.put("offset", shareOffset);
			}
			params.put("Limit", pageSize);
			LogUtils.i("发送请求：\n" + url);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, false) {
				@Override
				public void onStart() {
					super.onStart();
					isLoadingMore = true;
				}
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "同步任务数据失败");
					if (payload != null) {
						if (shareOffset == null) {
							mListData.clear(); // 搜索时清除上次的消息
						}
						// Results arrive under "list" here, not under the page names the other two
						// endpoints use.
						JSONObject list = payload.optJSONObject("list");
						if (list != null) {
							shareHasMore = list.optBoolean("hasMore");
							JSONArray content = list.optJSONArray("content");
							Gson gson = new Gson();
							List<SquareDetailModle> tempDatas = null;
							if (content != null) {
								Type listType = new TypeToken<List<SquareDetailModle>>() {
								}.getType();
								tempDatas = gson.fromJson(content.toString(), listType);
								if (tempDatas != null) {
									mListData.addAll(tempDatas);
								}
							}
							mShareAdapter.setLabelAndKeyword(mLabel, mKeyword);
							mShareAdapter.setIsShowEmptyView(true);
							mShareAdapter.updateData(mListData);
							if(mListData.size() > 0){
								shareOffset = mListData.get(mListData.size()-1).getLastUpdateDatetime();
								mList.setDivider(getResources().getDrawable(R.drawable.tw_view_line_color));
								mList.setDividerHeight(1);
							}else{
								mList.setDivider(getResources().getDrawable(R.drawable.tw_null));
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					mShareAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					checkMore();
				}
			});
		}else{
			new Handler().postDelayed(new Runnable() { // 延时结束刷新
				@Override
				public void run() {
					mListView.refreshComplete();
					mShareAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
	}
	/**
	 * 在工作圈广场搜索
	 */
	public void doGetAllGroupShare() {
		if (XHttpHelper.checkHttp(mContext)) {
			// Searches shares across all groups: it sends no group id and no label, only the
			// keyword, the cursor and the page size.
			String url = URLList.getFullUrl("/rest/query/more-group-share.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			if (!TextUtils.isEmpty(mKeyword)) {
				params.put("keyword", mKeyword);
			}
			if (shareOffset != null) {
				params.put("offset", shareOffset);
			}
			params.put("Limit", pageSize);
			LogUtils.i("发送请求：\n" + url);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, false) {
				@Override
				public void onStart() {
					super.onStart();
					isLoadingMore = true;
				}
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "同步任务数据失败");
					if (payload != null) {
						if (shareOffset == null) {
							mListData.clear(); // 搜索时清除上次的消息
						}
						// Results arrive under "groupSharePage"; paging and the list update work
						// as in the other two requests.
						JSONObject list = payload.optJSONObject("groupSharePage");
						if (list != null) {
							shareHasMore = list.optBoolean("hasMore");
							JSONArray content = list.optJSONArray("content");
							Gson gson = new Gson();
							List<SquareDetailModle> tempDatas = null;
							if (content != null) {
								Type listType = new TypeToken<List<SquareDetailModle>>() {
								}.getType();
								tempDatas = gson.fromJson(content.toString(), listType);
								if (tempDatas != null) {
									mListData.addAll(tempDatas);
								}
							}
							mShareAdapter.setLabelAndKeyword(mLabel, mKeyword);
							mShareAdapter.setIsShowEmptyView(true);
							mShareAdapter.updateData(mListData);
							if(mListData.size() > 0){
								shareOffset = mListData.get(mListData.size()-1).getLastUpdateDatetime();
								mList.setDivider(getResources().getDrawable(R.drawable.tw_view_line_color));
								mList.setDividerHeight(1);
							}else{
								mList.setDivider(getResources().getDrawable(R.drawable.tw_null));
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					mShareAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					checkMore();
				}
			});
		}else{
			new Handler().postDelayed(new Runnable() { // 延时结束刷新
				@Override
				public void run() {
					mListView.refreshComplete();
					mShareAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
	}
	
	/**
	 * 弹出输入法
	 * 
	 */
	private void showInputMethod() {
		// Focus is taken at once, but the keyboard is asked for 600 ms later, after the screen has
		// had time to come up.
		etSearch.requestFocus();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etSearch, 0);
			}
		}, 600);
	}

	/**
	 * 隐藏输入法
	 * 
	 */
	private void hidenKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft input with HIDE_NOT_ALWAYS and then makes the box unfocusable; it is
		// called just before finish.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
		etSearch.setFocusable(false);
	}
	
	/**
	 * Runs on the main thread; the footer changes are posted here instead of being made inside the
	 * request callback.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:
				mComFoot.setVisibility(View.VISIBLE);
				// Removing before adding keeps the footer in the list once, at the end, however
				// often FOOT_SHOW arrives.
				mList.removeFooterView(mComFoot);
				mList.addFooterView(mComFoot);
				break;
			case FOOT_HIDE:
				mList.removeFooterView(mComFoot);
				break;
			default:
				break;
			}
		}
	};
	
	private void checkMore() {
		// Clearing the flag first lets the scroll listener request the next page again.
		isLoadingMore = false;
		if (mListView.isRefreshing()) {
			mListView.refreshComplete(); // 刷新完成
		}
		if (shareHasMore) {
			handler.obtainMessage(FOOT_SHOW).sendToTarget();
		} else {
			handler.obtainMessage(FOOT_HIDE).sendToTarget();
		}
	}
	
	private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
		boolean mLastItemVisible; // 是否滚动到底部

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The next page is loaded only when scrolling stops at the bottom, more pages
				// exist and no request is running; shareOffset is non-null then, so the reply is
				// appended.
				if (mLastItemVisible && shareHasMore && !isLoadingMore) {
					doSearch();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 判断是否滚动到底部
			mLastItemVisible = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
	};
}
