/*
 * Lists a group's report commands with keyword search, pull-to-refresh and paging as the user
 * scrolls. doSearch posts groupId, an optional keyword and an offset to the server, and converts
 * page.content from ReportCommandModel into SignCommandModel rows for GroupSignDemandAdapter. Two
 * lists are kept: mListData is what the adapter shows, and mHistoryDatas holds the unfiltered
 * rows, which are put back when the search box is emptied. After each request, checkMore ends the
 * pull refresh and shows or removes the load-more footer through handler. Results from the create
 * and detail screens add, remove or reload rows.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupSignDemandAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.ReportCommandModel;
import com.quadania.tw.model.SignCommandModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊汇报指令列表
 */
public class GroupReportDemandListActivity extends BaseActionBarActivity {

	/**
	 * Request codes that tell the create screen's result apart from the detail screen's in
	 * onActivityResult.
	 */
	private static final int CREATE_REQUEST = 0x1001;
	/**
	 * Message codes that handler receives to show or remove the load-more footer.
	 */
	private static final int FOOT_SHOW = 100;
	private static final int FOOT_HIDE = 101;
	private static final int DETAIL_REQUEST = 0x1002;
	private GroupModel mGroupModel;
	/**
	 * Rows from unfiltered loads only, so the full list can come back without a request once the
	 * keyword is cleared.
	 */
	private List<SignCommandModel> mHistoryDatas;
	/**
	 * This same list instance is given to the adapter, so changing it and then calling
	 * notifyDataSetChanged or updateData refreshes the view.
	 */
	private List<SignCommandModel> mListData;
	private GroupSignDemandAdapter mAdapter;
	private View mComFoot;
	private ListView mList;
	private PullRefreshLayout mListView;
	private EmptyHintView emptyHintView;
	/**
	 * Taken from page.hasMore in each response; it gates scroll paging and decides whether the
	 * footer is shown.
	 */
	private boolean hasMore = false;
	/**
	 * 1 means a fresh load that replaces the list; any higher value appends to it.
	 */
	private int mPage = 1;
	private EditText mSearchEdit;
	private ImageButton mSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_sign_demand_list);
		setTitle(R.string.group_report_command_list);
		mGroupModel = getIntent().getParcelableExtra("group");
		initView();
		// The first load runs with an empty search box, so it fills both the shown list and the
		// history cache.
		doSearch();
	}

	private void initView() {
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keywords = mSearchEdit.getText().toString().trim();
				// A keyword that is empty after trimming brings up a toast and clears the field,
				// which lets afterTextChanged restore the history rows.
				if (TextUtils.isEmpty(keywords)) {
					Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT)
							.show();
					mSearchEdit.setText("");
				} else {
					// Resetting to page 1 makes the result replace the current rows instead of
					// being appended.
					mPage = 1;
					doSearch();
				}
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String keywords = mSearchEdit.getText().toString().trim();
				if (TextUtils.isEmpty(keywords)) {
					Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT)
							.show();
					mSearchEdit.setText("");
				} else {
					mPage = 1;
					doSearch();
				}
				// Returning true consumes the editor action, whichever branch ran.
				return true;
			}
		});
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box swaps the unfiltered cache back into the shown list with no
				// network request.
				if (s.length() == 0) {
					mListData.clear();
					mListData.addAll(mHistoryDatas);
					mAdapter.updateData(mListData);
				}
			}
		});
		mListView = (PullRefreshLayout) findViewById(R.id.listTask);
		mList = (ListView) findViewById(R.id.listView);
		// The footer is 50dp high and starts hidden; handler later removes it or adds it again as
		// hasMore changes.
		mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				PxUtils.dip2px(mContext, 50));
		mComFoot.setLayoutParams(lp2);
		mList.addFooterView(mComFoot);
		mList.setFooterDividersEnabled(false);
		mComFoot.setVisibility(View.GONE);
		mListView.disableWhenHorizontalMove(true);
		emptyHintView = (EmptyHintView) findViewById(R.id.empty_hint);
		emptyHintView.setData(1, R.string.no_data);
		mList.setOnScrollListener(myOnScrollListener);
		mListView.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts only when the list itself is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads page 1 with whatever keyword is currently in the box.
				mPage = 1;
				doSearch();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the load-more footer has no model behind it
				if (position >= mListData.size()) {
					return;
				}
				SignCommandModel model = mListData.get(position);
				Intent intent = new Intent(mContext,
						GroupReportDemandDetailActivity.class);
				intent.putExtra("id", model.getUuid());
				startActivityForResult(intent, DETAIL_REQUEST);
			}
		});
		mHistoryDatas = new ArrayList<SignCommandModel>();
		mListData = new ArrayList<SignCommandModel>();
		mAdapter = new GroupSignDemandAdapter(mContext, mListData);
		mList.setAdapter(mAdapter);
	}

	private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {

		boolean mLastItemVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page is requested only once scrolling stops with the end of the list in
			// view and the server reported more rows.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mLastItemVisible && hasMore) {
				mPage += 1;
				doSearch();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer row. With 20 rows plus the footer (21 in all), 6
			// visible from position 14 gives 20 >= 20, so the last data row counts as visible even
			// when the footer is not.
			mLastItemVisible = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = true;
		// The add item appears only for users that PermissionUtils allows to manage this group.
		if (mGroupModel != null
				&& PermissionUtils.canManageGroup(mUserId, mGroupModel)) {
			getMenuInflater().inflate(R.menu.add_menu, menu);
		} else {
			shown = super.onCreateOptionsMenu(menu);
		}
		return shown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int i = item.getItemId();
		switch (i) {
		case R.id.action_add:
			// isFastDoubleClick stops a quick double tap from opening the create screen twice.
			if (!Utils.isFastDoubleClick()) {
				Intent intent = new Intent(this,
						NewGroupReportDemandActivity.class);
				intent.putExtra("group", mGroupModel);
				startActivityForResult(intent, CREATE_REQUEST);
			}
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void doSearch() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/report/list.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			// mGroupModel comes from the "group" extra and must be present here.
			params.put("groupId", mGroupModel.getId());
			if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
				params.put("keyWord", mSearchEdit.getText().toString());
			}
			// A later page starts after the rows already listed; page 1 starts at 0, which is not sent.
			offset = mPage == 1 ? 0 : mListData.size();
			// For example, with 20 rows already listed, the next page sends offset 20.
			if (offset != 0)
				params.put("offset", offset);
			LogUtils.i("发送请求：\n" + url);
			XHttpClient.post(url, params, true, true,
					new XHttpHandler(mContext, true, "查询中", false) {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// checkMore runs from onFinish, so the pull indicator and the footer
							// follow the hasMore value left by the response.
							checkMore();
						}

						@Override
						public void onSuccess(int statusCode, Header[] header,
								String response) {
							JSONObject content = XHttpHelper.checkError(
									mContext, response, "同步任务数据失败");
							if (content != null) {
								JSONObject pageData = content
										.optJSONObject("page");
								if (pageData != null) {
									// optBoolean yields false when hasMore is absent, which stops
									// further paging.
									hasMore = pageData.optBoolean("hasMore");
									// A page-1 load replaces the shown rows; the history is
									// cleared only for an unfiltered load, so a search keeps the
									// cache.
									if (mPage == 1) {
										mListData.clear();
										if (TextUtils.isEmpty(mSearchEdit
												.getText().toString()))
											mHistoryDatas.clear();
									}
									JSONArray jsonArr = pageData
											.optJSONArray("content");
									if (jsonArr != null) {
										Gson gson = new Gson();
										// A TypeToken carries the generic list type that Gson
										// needs to build List<ReportCommandModel>.
										Type type = new TypeToken<List<ReportCommandModel>>() {
										}.getType();
										List<ReportCommandModel> tempDatas = gson
												.fromJson(jsonArr.toString(),
														type);
										if (tempDatas != null) {
											List<SignCommandModel> models = convertoSignCommandModels(tempDatas);
											mListData.addAll(models);
											// Rows are cached as history only for unfiltered
											// loads. An unfiltered load of page 1 clears
											// mHistoryDatas first.
											if (TextUtils.isEmpty(mSearchEdit
													.getText().toString()))
												mHistoryDatas.addAll(models);
										}
										// The adapter is updated only when the response had a
										// content array.
										mAdapter.updateData(mListData);
									}
									// The empty hint is attached as the list's empty view only
									// when no rows remain, and hidden again once rows arrive.
									if (mListData.size() > 0) {
										if (mList.getEmptyView() != null)
											mList.getEmptyView().setVisibility(
													View.GONE);
									} else {
										mList.setEmptyView(emptyHintView);
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] header,
								String response, Throwable tb) {
							super.onFailure(statusCode, header, response, tb);
						}
					});
		}
	}

	

	private void checkMore() {
        // Stops the pull-to-refresh animation if this request came from a pull.
        if (mListView.isRefreshing()) {
        	mListView.refreshComplete();
        }
        if (hasMore) {
            // The footer change is queued to handler instead of being done inline.
            handler.obtainMessage(FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(FOOT_HIDE).sendToTarget();
        }
    }
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case FOOT_SHOW:
					mComFoot.setVisibility(View.VISIBLE);
					// The footer is removed before it is added, so repeated FOOT_SHOW messages
					// never attach it twice; it is made visible because it starts GONE.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CREATE_REQUEST) {
				if (data != null) {
					// The created model comes back in the "result" extra.
					SignCommandModel model = data.getParcelableExtra("result");
					if (mListData != null) {
						// The created item comes back from the creation screen and is added at the
						// top of mHistoryDatas with no reload, and of the list unless a search is
						// shown.
						mHistoryDatas.add(0, model);
						if (TextUtils.isEmpty(mSearchEdit.getText().toString())) {
							mListData.add(0, model);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (requestCode == DETAIL_REQUEST) {
				if (data != null) {
					String type = data.getStringExtra("type");
					if (!TextUtils.isEmpty(type)) {
						// Deletion removes the first row with the matching uuid from each list;
						// the break right after remove is required, because continuing a for-each
						// loop after removing from an ArrayList throws
						// ConcurrentModificationException.
						if (type.equals("delete")) {
							String reportRequestId = data.getStringExtra("reportRequestId");
							if (!TextUtils.isEmpty(reportRequestId)) {
								if (mListData != null) {
									for (SignCommandModel m : mListData) {
										if (reportRequestId.equals(m.getUuid())) {
											mListData.remove(m);
											break;
										}
									}
									for (SignCommandModel h : mHistoryDatas) {
										if (reportRequestId.equals(h.getUuid())) {
											mHistoryDatas.remove(h);
											break;
										}
									}
									mAdapter.notifyDataSetChanged();
								}
							}
						} else if ("report".equals(type)) {
							String reportRequestId = data.getStringExtra("reportRequestId");
							if (!TextUtils.isEmpty(reportRequestId)) {
								mListView.autoRefresh();
							}
						}
						
					}
					
				}
			}
		}
	}
	
	/**
	 * Set in doSearch before each request; it is sent only when it is non-zero.
	 */
	private long offset;
	/**
	 * Copies each ReportCommandModel field by field into a new SignCommandModel so the shared
	 * adapter can show it. The time goes through DateUtils.getDateToLongHMS2 into createTime, and
	 * the name becomes createUserName; the order of the input is kept.
	 */
	public List<SignCommandModel> convertoSignCommandModels(List<ReportCommandModel> list) {
		List<SignCommandModel> models = new ArrayList<SignCommandModel>();
		for (ReportCommandModel m : list) {
			SignCommandModel model = new SignCommandModel();
			model.setUserId(m.getUserId());
			model.setContent(m.getContent());
			model.setDigest(m.getDigest());
			model.setGroupId(m.getGroupId());
			model.setUuid(m.getUuid());
			model.setCreateTime(DateUtils.getDateToLongHMS2(m.getTime()));
			model.setCreateUserName(m.getName());
			model.setCreateUserId(m.getCreateUserId());
			model.setAvatarUrl(m.getAvatarUrl());
			model.setRatio(m.getRatio());
			models.add(model);
		}
		return models;
	}
}
