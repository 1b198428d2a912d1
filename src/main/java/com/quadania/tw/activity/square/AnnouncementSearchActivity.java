/*
 * Runs a search over group announcements and shows the results in a pull-to-refresh list that
 * loads further pages as the user scrolls. Intent extras set the group id, the keyword, the label
 * and a query type. Type 11 and type 15 each call their own endpoint, and any other type sends no
 * request. shareOffset is the paging cursor: it is null for the first page and then holds the last
 * item's update time. A scroll to the bottom fetches the next page while hasMore is set and no
 * request is running, and checkMore ends each request by clearing the loading flag, stopping the
 * refresh and showing or hiding the footer.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quadania.tw.adapter.GroupNoticeAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementSearchActivity extends BaseActionBarActivity {
	
	
	private EditText etSearch;
	private TextView tvLabel;
	/**
	 * Sent as the groupId parameter by the type 15 query and passed on to the detail screen.
	 */
	private String groupId;
	
	/**
	 * Search filters; null or empty values are left out of the request parameters.
	 */
	private String mKeyword;
	private String mLabel;
	
	private LinearLayout llCancel;
	/**
	 * Chooses the endpoint in getDataFromNet; the intent default 0 matches neither branch, so no
	 * data is fetched.
	 */
	private int mQueryType;
	
	/**
	 * Message codes handled by the footer handler below.
	 */
	private final static int FOOT_SHOW = 100;
	private final static int FOOT_HIDE = 101;
	private View mComFoot;
	
	/**
	 * Null means the next request fetches the first page and replaces the list; otherwise it is
	 * sent as "offset" and the results are appended.
	 */
	private String shareOffset = null;

	private PullRefreshLayout mListView;
	private ListView mList;
	/**
	 * Set from each response's "hasMore" and checked before a scroll loads more.
	 */
	private boolean shareHasMore = false;
	/**
	 * Set when a request starts and cleared in checkMore, so scrolling cannot start a second page
	 * request at the same time.
	 */
	private boolean isLoading = false;

	private List<SquareDetailModle> mListData;
	/**
	 * Sent as the "Limit" parameter on every request.
	 */
	private final int pageSize = 20;
	
	private GroupNoticeAdapter mShareAdapter;

	private boolean isDeleteClear = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_task_search);
		
		initParamater();
		initActionbar();
		findViewById();
	}
	
	private void initParamater() {
		groupId = getIntent().getStringExtra("groupId");
		mKeyword = getIntent().getStringExtra("keyword");
		mLabel = getIntent().getStringExtra("label");
		mQueryType = getIntent().getIntExtra("type", 0);
	}
	
	private void initActionbar(){
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
		
		llCancel = (LinearLayout)actionBarQuery.findViewById(R.id.layout_cancel);
		tvLabel  = (TextView)actionBarQuery.findViewById(R.id.tvType);
		etSearch = (EditText)actionBarQuery.findViewById(R.id.etSearch);
		
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		
		// -1 is MATCH_PARENT for width and height, so the custom search bar fills the action bar.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(-1,-1, Gravity.CENTER);
		actionBar.setCustomView(actionBarQuery,layout);
		
		llCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//获取焦点弹键盘
		etSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED); 
			}
		});
		
		//关键字搜索
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The list is cleared only for a non-blank keyword, but the offset is reset and a
				// refresh runs either way; autoRefresh leads to onRefreshBegin, which fetches the
				// first page.
				mKeyword = etSearch.getText().toString();
				if(!TextUtils.isEmpty(mKeyword.trim())){
					//清除原有数据
					LogUtils.d("onTextChanged  -----------------");
					mListData.clear();
					mShareAdapter.notifyDataSetChanged();
				}
				
				shareOffset = null;
				mListView.autoRefresh();
				// Returning true consumes the editor action.
				return true;
			}
		});
		actionBarQuery.findViewById(R.id.layout_back).setVisibility(View.GONE);
		
		// Loads at once only when the caller passed a keyword or a label; otherwise nothing is
		// shown until the user searches.
		if (!TextUtils.isEmpty(mKeyword) || !TextUtils.isEmpty(mLabel))
			getDataFromNet();
	}

	private void findViewById() {
		mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
		// Fixes the load-more footer at 50dp, converted to pixels for this screen.
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mComFoot.setLayoutParams(lp2);
		
		mListView = (PullRefreshLayout)findViewById(R.id.listTask);
		mList = (ListView)findViewById(R.id.listView);
		mList.setSelector(R.drawable.tw_null);
		// The footer is attached before setAdapter so the list wraps the adapter to include it; it
		// starts hidden.
		mList.addFooterView(mComFoot);
		mList.setFooterDividersEnabled(false);
		mComFoot.setVisibility(View.GONE);
		
		mListData = new ArrayList<SquareDetailModle>();

		mShareAdapter = new GroupNoticeAdapter(this, mListData, 1, R.string.group_no_notice);
		
		mList.setAdapter(mShareAdapter);
		mList.setOnScrollListener(myOnScrollListener);
		
		mListView.setPtrHandler(new PtrDefaultHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the list is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mList, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull always starts again from the first page.
				shareOffset = null;
				getDataFromNet();
			}
		});
		
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a tap that follows the previous one too quickly.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// The wrapped adapter returns null for the footer row, so a tap on the footer does
				// nothing.
				SquareDetailModle detailModle = (SquareDetailModle)parent.getAdapter().getItem(position);
				if (detailModle == null) {
					return;
				}
				
				// Static fields are set before the launch. ACTIVITY opens SquareDetailActivity and
				// SURVEY opens VoteDisplayDetailActivity, both leaving IS_ANNOUNCEMENT as it was.
				// ANNOUNMNT opens the article screen with IS_ANNOUNCEMENT true, and ARTICLE, null
				// or any other type opens it with false.
				FindConstant.FROM_WHERE = 3;
				Intent intent = new Intent();
				if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {
					intent.setClass(mContext, SquareDetailActivity.class);
				} else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {
					FindConstant.IS_ANNOUNCEMENT = false;
					intent.setClass(mContext, SquareDetailArticleActivity.class);
				} else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {
					FindConstant.IS_ANNOUNCEMENT = true;
					intent.setClass(mContext, SquareDetailArticleActivity.class);
				}else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {
					intent.setClass(mContext, VoteDisplayDetailActivity.class);
				}
				else {
					FindConstant.IS_ANNOUNCEMENT = false;
					intent.setClass(mContext, SquareDetailArticleActivity.class);
				}
				
				// The full model is passed as "model"; the company, topic and menu extras are sent
				// empty.
				intent.putExtra("type", detailModle.getThemeType());
				intent.putExtra("companyId", "");
				intent.putExtra("topicName", "");
				intent.putExtra("model", detailModle);	
				intent.putExtra("menuId", "");
				intent.putExtra("groupId", groupId);
				mContext.startActivity(intent);
			}
			
		});
		
		etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	 // The key listener runs before the EditText handles the key, so an empty field
            	 // here means it was already empty when delete was pressed.
            	 if (keyCode == KeyEvent.KEYCODE_DEL
            			 &&event.getAction() == KeyEvent.ACTION_DOWN){

 					if(TextUtils.isEmpty(etSearch.getText().toString())){
 						isDeleteClear = true;
 					}

					if(isDeleteClear){
						// Deleting on an empty field clears label and keyword and reloads
						isDeleteClear = false;
						
						mLabel = "";
						tvLabel.setVisibility(View.GONE);
						
						mKeyword = "";
						etSearch.setText("");
						
						mListView.autoRefresh();
					}
				}
				// Returning false lets the delete key still reach the EditText.
				return false;
            }
        });
		//设置光标位置
		if(!TextUtils.isEmpty(mLabel)){
			tvLabel.setText(mLabel);
		}
		
		if (!TextUtils.isEmpty(mKeyword)) {
			etSearch.setText(mKeyword);
			etSearch.setSelection(mKeyword.length());
		}
	}
	
	private void getDataFromNet() {
		if (mQueryType == 11){
			doGetAllGroupAnnoList();
		} else if (mQueryType == 15){
			doGetMoreGroupList();
		}
	}
	
	public void doGetMoreGroupList(){
		// With no connection no request is sent; after 300 ms the refresh indicator is stopped and
		// the list is redrawn.
		if (XHttpHelper.checkHttp(mContext)){
			isLoading = true;
			String url = URLList.getFullUrl("/rest/group/search/announcement-more.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("groupId", groupId);
			
			// The label and keyword are sent as "labelName" and "keyWord" only when non-empty.
			if (!TextUtils.isEmpty(mLabel)) {
				params.put("labelName", mLabel);
			}
			if (!TextUtils.isEmpty(mKeyword)) {
				params.put("keyWord", mKeyword);
			}

			// The offset is sent only for later pages.
			if (shareOffset != null)
				params.put("offset", shareOffset);

			params.put("Limit", pageSize);

			LogUtils.i("发送请求：\n" + url + "?" + params.toString());

			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, false, null, false) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject jsonObj = XHttpHelper.checkError(mContext,
							responseBody, "同步任务数据失败");
					if (jsonObj != null) {
						
						// A first-page response replaces the list; a later page is added after the
						// rows already shown.
						if (shareOffset == null) {
							mListData.clear();
						}
						
						// The response holds a "list" object with "hasMore" and a "content" array
						// of items.
						JSONObject obj = jsonObj.optJSONObject("list");
						if (obj != null) {
							shareHasMore = obj.optBoolean("hasMore");
							JSONArray jsonArray = obj
									.optJSONArray("content");

							Gson gson = new Gson();
							if (jsonArray != null) {
								// TypeToken carries the generic element type, so Gson builds
								// SquareDetailModle objects and not plain maps.
								Type listType = new TypeToken<List<SquareDetailModle>>() {
								}.getType();
								List<SquareDetailModle> tempDatas = gson
										.fromJson(jsonArray.toString(), listType);
								if (tempDatas != null) {
									mListData.addAll(tempDatas);
								}
							}
							
							// The adapter receives the current label and keyword along with the
							// full list.
							mShareAdapter.setLabelAndKeyword(mLabel, mKeyword);
							mShareAdapter.updateData(mListData);
							if(mListData.size()>0){
								// The cursor moves to the last item's update time; for example,
								// after 20 items the next request sends item 20's time as the
								// offset. Dividers appear only when there are rows.
								shareOffset = mListData.get(mListData.size()-1).getLastUpdateDatetime();
								mList.setDivider(getResources().getDrawable(R.drawable.tw_view_line_color));
								mList.setDividerHeight(1);
							}else {
								mList.setDivider(getResources().getDrawable(R.drawable.tw_null));
							}
							
						}

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header,
						String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					// Running checkMore more than once only repeats the same flag resets and
					// footer message.
					checkMore();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					checkMore();
				}
			});

		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.refreshComplete();
					mShareAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
	}
	
	public void doGetAllGroupAnnoList(){
		if (XHttpHelper.checkHttp(mContext)){
			isLoading = true;
			// This query sends no groupId or label, names its keyword parameter "keyword", and
			// reads its page from "groupAnnouncementPage".
			String url = URLList.getFullUrl("/rest/query/more-group-announcement.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			
			if (!TextUtils.isEmpty(mKeyword)) {
				params.put("keyword", mKeyword);
			}

			if (shareOffset != null)
				params.put("offset", shareOffset);

			params.put("Limit", pageSize);

			LogUtils.i("发送请求：\n" + url + "?" + params.toString());

			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, false, null, false) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject jsonObj = XHttpHelper.checkError(mContext,
							responseBody, "同步任务数据失败");
					if (jsonObj != null) {
						
						// As in the type 15 query, a null offset means the list is replaced and
						// not appended.
						if (shareOffset == null) {
							mListData.clear();
						}
						
						JSONObject obj = jsonObj.optJSONObject("groupAnnouncementPage");
						
						if (obj != null) {
							shareHasMore = obj.optBoolean("hasMore");
							JSONArray jsonArray = obj
									.optJSONArray("content");

							Gson gson = new Gson();
							
							if (jsonArray != null) {
								Type listType = new TypeToken<List<SquareDetailModle>>() {
								}.getType();
								List<SquareDetailModle> tempDatas = gson
										.fromJson(jsonArray.toString(), listType);
								if (tempDatas != null) {
									mListData.addAll(tempDatas);
								}
							}
							
							mShareAdapter.setLabelAndKeyword(mLabel, mKeyword);
							mShareAdapter.updateData(mListData);
							if(mListData.size()>0){
								// Same cursor rule: the next page starts after the last item's
								// update time.
								shareOffset = mListData.get(mListData.size()-1).getLastUpdateDatetime();
								mList.setDivider(getResources().getDrawable(R.drawable.tw_view_line_color));
								mList.setDividerHeight(1);
							}else {
								mList.setDivider(getResources().getDrawable(R.drawable.tw_null));
							}
							
						}

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header,
						String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					checkMore();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					checkMore();
				}
			});

		} else {
			// With no connection, the refresh indicator is stopped after 300 ms and no request is
			// sent.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.refreshComplete();
					mShareAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
	}

	
	private void hidenKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard and then makes the field unfocusable.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		etSearch.setFocusable(false);
	}

	/**
	 * Created on the main thread, so the footer changes run on the UI thread even when posted from
	 * checkMore.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:
				mComFoot.setVisibility(View.VISIBLE);
				// Removing before adding keeps a single copy of the footer, placed last in the
				// list.
				mList.removeFooterView(mComFoot);
				mList.addFooterView(mComFoot);
				break;

			case FOOT_HIDE:
				mList.removeFooterView(mComFoot);
				break;
			}
		};
	};
	
	private final OnScrollListener myOnScrollListener = new OnScrollListener() {
		boolean mLastItemVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// More pages load only once scrolling stops at the bottom, the last response
			// reported hasMore and no request is in flight; otherwise requests repeat.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mLastItemVisible) {
					if (shareHasMore && !isLoading)
						getDataFromNet();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount counts the footer, so the last data row being visible counts as the
			// bottom; for example, with 21 rows, first 12 and 9 visible, 21 >= 20 is true.
			mLastItemVisible = (totalItemCount > 0)
					&& ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
		}
	};
	
	/**
	 * Called when a request ends. It frees the loading flag, stops a running refresh, and posts
	 * FOOT_SHOW when more pages remain or FOOT_HIDE when they do not.
	 */
	private void checkMore() {
		isLoading = false;
		if (mListView.isRefreshing()) {
			mListView.refreshComplete();
		}
		if (shareHasMore) {
			handler.obtainMessage(FOOT_SHOW).sendToTarget();
		} else {
			handler.obtainMessage(FOOT_HIDE).sendToTarget();
		}
	}
}
