/*
 * Shows a group's sign demands page by page from the server, with keyword search, pull-to-refresh,
 * load-more on scroll, and screens to create or open an item. mListData is what the adapter shows.
 * mHistoryDatas, mHistoryPage and mHistoryHasMore keep the unfiltered result, so clearing the
 * search box restores it without a request. mPage and hasMore drive paging, and a sequence number
 * drops replies to superseded page-1 loads. After each request the load-more footer is shown or
 * hidden through the Handler. Results from the create and detail screens update both lists in
 * place or start a refresh.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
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
import com.quadania.tw.model.SignCommandModel;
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

public class GroupSignDemandListActivity extends BaseActionBarActivity {
	private static final int CREATE_REQUEST = 0x1001;
	private static final int DETAIL_REQUEST = 0x1002;
	private GroupModel mGroupModel;
	private List<SignCommandModel> mListData;
	private List<SignCommandModel> mHistoryDatas;
	private GroupSignDemandAdapter mAdapter;
	private PullRefreshLayout mListView;
	private ListView mList;
	/**
	 * True while the server reports pages after mPage; it gates load-more and the footer.
	 */
	private boolean hasMore = false;
	private int mPage = 1;
	/**
	 * Raised by every page-1 request; each reply compares it with the value captured when that
	 * request was sent.
	 */
	private int mRequestSeq = 0;
	/**
	 * Page and more-flag of the last unfiltered load, restored when the search box is emptied.
	 */
	private int mHistoryPage = 1;
	private boolean mHistoryHasMore = false;
	private EmptyHintView emptyHintView;
	private EditText mSearchEdit;
	private ImageButton mSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_sign_demand_list);
		setTitle(R.string.group_sign_command_list);

		mGroupModel = getIntent().getParcelableExtra("group");
		initView();
		// First load: page 1 with an empty keyword, which also fills the history list.
		doSearch();
	}

	private void initView() {
		// 搜索功能
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyWrold = mSearchEdit.getText().toString().trim();
				if (TextUtils.isEmpty(keyWrold)) {
					Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT).show();
					// Clearing the box fires afterTextChanged with length 0, which puts the
					// unfiltered list back.
					mSearchEdit.setText("");
				} else {
					mPage = 1;
					doSearch();
				}
			}
		});

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keyWrold = mSearchEdit.getText().toString().trim();
				if (TextUtils.isEmpty(keyWrold)) {
					Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT).show();
					mSearchEdit.setText("");
				} else {
					mPage = 1;
					doSearch();
				}
				// Every editor action is consumed, whether or not a search started.
				return true;
			}
		});

		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box restores the saved unfiltered rows, page and more-flag without a
				// network call.
				if (s.length() == 0) {
					mListData.clear();
					mListData.addAll(mHistoryDatas);
					mAdapter.updateData(mListData);
					mPage = mHistoryPage;
					hasMore = mHistoryHasMore;
					// The footer is synced with the restored hasMore value.
					handler.obtainMessage(hasMore ? FOOT_SHOW : FOOT_HIDE).sendToTarget();
				}
			}
		});

		mListView = (PullRefreshLayout) findViewById(R.id.listTask);
		mList = (ListView) findViewById(R.id.listView);
		// The load-more footer is 50dp tall and starts hidden; the Handler later removes it or
		// adds it back.
		mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mComFoot.setLayoutParams(params1);
		mList.addFooterView(mComFoot);
		mList.setFooterDividersEnabled(false);
		mComFoot.setVisibility(View.GONE);
		mListView.disableWhenHorizontalMove(true);
		emptyHintView = (EmptyHintView) findViewById(R.id.empty_hint);
		emptyHintView.setData(1, R.string.no_data);
		mList.setOnScrollListener(myOnScrollListener);
		mListView.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh only starts when the list is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh reloads page 1 with whatever keyword is in the box.
				mPage = 1;
				doSearch();
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the load-more footer has no model behind it
				if (position >= mListData.size()) {
					return;
				}
				SignCommandModel scm = mListData.get(position);
				Intent intent = new Intent(mContext, GroupSignDemandDetailActivity.class);
				intent.putExtra("id", scm.getUuid());
				startActivityForResult(intent, DETAIL_REQUEST);
			}
		});
		// The lists are created here, before any request can reply or any text change can fire.
		mHistoryDatas = new ArrayList<>();
		mListData = new ArrayList<>();
		mAdapter = new GroupSignDemandAdapter(mContext, mListData);
		mList.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = false;
		// The add action appears only for users who can manage the group; everyone else gets the
		// default menu.
		if ((mGroupModel != null) && PermissionUtils.canManageGroup(mUserId, mGroupModel)) {
			getMenuInflater().inflate(R.menu.add_menu, menu);
			handled = true;
		} else {
			handled = super.onCreateOptionsMenu(menu);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.action_add:
			// isFastDoubleClick stops a quick second tap from opening the create screen twice.
			if (!Utils.isFastDoubleClick()) {
				Intent intent = new Intent(this, NewGroupSignDemandActivity.class);
				intent.putExtra("group", mGroupModel);
				startActivityForResult(intent, CREATE_REQUEST);
			}
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void doSearch() {
		// When checkHttp fails, nothing is sent and onFinish never runs, so the footer is left as
		// it was.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/sign/list.json");
			final XHttpParamsWithToken args = new XHttpParamsWithToken(mContext);
			args.put("groupId", mGroupModel.getId());
			// The keyword is sent as "digest" only when the box is not empty.
			if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
				args.put("digest", mSearchEdit.getText().toString());
			}
			args.put("currentPage", mPage);
			// A page-1 load (search or refresh) starts a new sequence; replies to older loads are
			// dropped, while next pages of the same load still apply.
			final int seq = mPage == 1 ? ++mRequestSeq : mRequestSeq;
			LogUtils.i("发送请求：\n" + url + "?" + args.toString());
			XHttpClient.post(url, args, true, true, new XHttpHandler(mContext, false, null, false){
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String data) {
					// E.g. a refresh sent with seq 3 is followed by a search with seq 4; the
					// refresh reply sees 3 != 4 and is discarded, while page 2 of the search
					// reuses 4 and is applied.
					if (seq != mRequestSeq) {
						return;
					}
					JSONObject object = XHttpHelper.checkError(mContext, data, "同步任务数据失败");
					if (object != null) {
						JSONObject content = object.optJSONObject("content");
						if (content != null) {
							// A page-1 reply replaces the shown rows. History is cleared only when
							// no keyword is present, so a search reply never overwrites the saved
							// unfiltered list. mPage is read when the reply arrives.
							if (mPage == 1) {
								mListData.clear();
								if (TextUtils.isEmpty(mSearchEdit.getText().toString())) {
									mHistoryDatas.clear();
								}
							}
							JSONArray list = content.optJSONArray("resultList");
							if (list != null) {
								Gson gson = new Gson();
								if (content != null) {
									Type listType = new TypeToken<List<SignCommandModel>>() {}.getType();
									List<SignCommandModel> tempDatas = gson.fromJson(list.toString(), listType);
									if (tempDatas != null) {
										mListData.addAll(tempDatas);
										// Unfiltered pages are appended to history as well,
										// keeping it in step with what was shown.
										if (TextUtils.isEmpty(mSearchEdit.getText().toString())) {
											mHistoryDatas.addAll(tempDatas);
										}
									}
									mAdapter.updateData(mListData);
								}
								int totalPage = content.optInt("totalPage");
								// More pages exist while mPage < totalPage, e.g. page 2 of 2 gives
								// false; a missing totalPage reads as 0 and also gives false.
								hasMore = !(mPage >= totalPage);
								// Only unfiltered loads record the page and more-flag that
								// afterTextChanged restores.
								if (TextUtils.isEmpty(mSearchEdit.getText().toString())) {
									mHistoryPage = mPage;
									mHistoryHasMore = hasMore;
								}
							}
						}
						// The empty hint is attached and shown only when the reply leaves no rows.
						if (mListData.size() > 0) {
							if (mList.getEmptyView() != null) {
								mList.getEmptyView().setVisibility(View.GONE);
							}
						} else {
							emptyHintView.setVisibility(View.VISIBLE);
							mList.setEmptyView(emptyHintView);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
					super.onFailure(statusCode, headers, responseString, error);
					// A failed load-more rolls mPage back so the next scroll asks for the same
					// page again; page-1 and stale failures leave mPage alone.
					if (seq == mRequestSeq && mPage > 1) {
						mPage--;
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish follows both success and failure, so the refresh spinner always
					// stops and the footer is synced.
					checkMore();
				}

			});
		}
	}

	private View mComFoot;
	// 监听滚动事件
	private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
		boolean mLastItemVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page is requested only when scrolling stops with the end in view and more
			// pages exist.
			if (scrollState == SCROLL_STATE_IDLE && this.mLastItemVisible) {
				if (hasMore) {
					mPage++;
					doSearch();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer, hence the one-row slack, e.g. first 10, visible
			// 8, total 19 gives 18 >= 18, which is true.
			mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}

	};

	private void checkMore() {
		if (mListView.isRefreshing()) {
			mListView.refreshComplete();
		}
		if (hasMore) {
			handler.obtainMessage(FOOT_SHOW).sendToTarget();
		} else {
			handler.obtainMessage(FOOT_HIDE).sendToTarget();
		}
	}

	private static final int FOOT_SHOW = 100;
	private static final int FOOT_HIDE = 101;
	/**
	 * Footer changes go through this handler. FOOT_SHOW removes the footer before adding it so it
	 * is never added twice.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:
				mComFoot.setVisibility(View.VISIBLE);
				mList.removeFooterView(mComFoot);
				mList.addFooterView(mComFoot);
				break;
			case FOOT_HIDE:
				mList.removeFooterView(mComFoot);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A new item always goes to the front of history, but it is shown only when no search
			// is active.
			if (requestCode == CREATE_REQUEST) {
				if (data != null) {
					SignCommandModel model = data.getParcelableExtra("result");
					if (mListData != null) {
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
						// The loops break right after remove, because continuing a for-each over a
						// list that was just changed would throw ConcurrentModificationException.
						if (type.equals("delete")) {
							String reportRequestId = data.getStringExtra("signRequestId");
							if (!TextUtils.isEmpty(reportRequestId) && mListData != null) {
								for (SignCommandModel m : mListData) {
									if (reportRequestId.equals(m.getUuid())) {
										mListData.remove(m);
										break;
									}
								}
								for (SignCommandModel m : mHistoryDatas) {
									if (reportRequestId.equals(m.getUuid())) {
										mHistoryDatas.remove(m);
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						} else if ("sign".equals(type)) {
							String reportRequestId = data.getStringExtra("signRequestId");
							if (!TextUtils.isEmpty(reportRequestId)) {
								mListView.autoRefresh();
							}
						}
					}
				}
			}
		}
	}
}
