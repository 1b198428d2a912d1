/*
 * Shows a searchable, paged list of members and returns the tapped member to the caller as the
 * "select" extra with RESULT_OK. A search from the button or the keyboard resets to page one and
 * posts a paged query, and scrolling to the bottom while idle asks for the next page with the same
 * keywords. Each request stores its start time in currentToken, and responses compare against it
 * so stale replies are dropped. The footer is shown or hidden through handler messages according
 * to the server's hasMore flag, and isLoading stops page loads from overlapping.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SignMemberPickAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.PxUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 签到管理中选择好友和同事，不排除自己
 */
public class SignPickMemberActivity extends BaseActionBarActivity {

	// 单选模式
	public static final int MEMBER_SELECT_SINGLE = 0;
	// 多选模式
	public static final int MEMBER_SELECT_MULTI = 1;
	private String mComanyUuid;
	private List<MemberModel> mMembersData;
	private SignMemberPickAdapter mAdapter;
	private ArrayList<MemberModel> mSelectedMembers;
	private int mSelectMode;
	private ListView mList;
	private EditText mEditSearch;
	private ImageView mBtnSearch;
	private View mFoot;
	private static final int FOOT_SHOW = 101;
	private static final int FOOT_HIDE = 102;
	private View mViewTipLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_member_pick);
		Intent mIntent = getIntent();
		// Sent along by the caller; the shown request does not include it.
		mComanyUuid = mIntent.getStringExtra("companyId");
		mSelectMode = mIntent.getIntExtra("selectMode", MEMBER_SELECT_SINGLE);
		String mtItle = mIntent.getStringExtra("title");
		if (TextUtils.isEmpty(mtItle)) {
			getSupportActionBar().setTitle(R.string.com_member_select_title);
		} else {
			getSupportActionBar().setTitle(mtItle);
		}
		initView();
		initData();

	}

	private void initView() {
		mBtnSearch = (ImageView) findViewById(R.id.search_btn);
		mEditSearch = (EditText) findViewById(R.id.search_edit);
		mList = (ListView) findViewById(R.id.list);
		mViewTipLoading = findViewById(R.id.layoutLoading);
		// The footer is inflated once and reused; its tip text is hidden and its height is fixed
		// at 50dp.
		mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
		mFoot.findViewById(R.id.TvTip).setVisibility(View.GONE);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mFoot.setLayoutParams(lp);

		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field so that the scroll listener pages through the same query.
				keywords = mEditSearch.getText().toString();
				// Blank or whitespace-only input is ignored here, whereas the keyboard action
				// clears the list in that case.
				if (!TextUtils.isEmpty(keywords.trim())) {
					mPage = 1;
					mMembersData.clear();
					mAdapter.notifyDataSetChanged();
					doSearch(keywords,System.currentTimeMillis());
				}
			}
		});

		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isAction = false;
				// The Enter key arrives as separate down and up events; non-down events are
				// consumed without searching, so one key press runs one search.
				if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (EditorInfo.IME_ACTION_SEARCH == actionId
						|| (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					isAction = true;
					keywords = mEditSearch.getText().toString();
					if (!TextUtils.isEmpty(keywords.trim())) {
						mPage = 1;
						mMembersData.clear();
						mAdapter.notifyDataSetChanged();
						doSearch(keywords,System.currentTimeMillis());
					} else {
						// Setting currentToken to 0 means a reply still in flight will clear the
						// list instead of refilling it.
						mPage = 1;
						currentToken = 0;
						mMembersData.clear();
						mAdapter.notifyDataSetChanged();
						handler.obtainMessage(FOOT_HIDE).sendToTarget();
					}
				}
				return isAction;
			}
		});
		mAdapter = new SignMemberPickAdapter(mContext, mMembersData, mUserId);
		// On older Android versions a footer must be added before setAdapter so the list wraps its
		// adapter; removing it right away starts the list with the footer hidden, and later adds
		// still work.
		mList.addFooterView(mFoot);
		mList.setAdapter(mAdapter);
		mList.removeFooterView(mFoot);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The footer row sits at position getCount(), so a tap on it is ignored.
				if (arg2 >= mAdapter.getCount()) {
					return;
				}
				MemberModel memberModel = mAdapter.getItem(arg2);
				Intent mIntent = new Intent();
				mIntent.putExtra("select", memberModel);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean mLastItemVisible;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
					if (hasMore) {
						if (!isLoading) {
							mPage++;
							doSearch(keywords,System.currentTimeMillis());
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Triggers one row before the end, e.g. first 5 + visible 6 = 11 >= 12 - 1, so it
				// is true; the total includes the footer when it is shown.
				mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
	}

	private long currentToken;

	private void doSearch(String keyword, final long token) {
		if (XHttpHelper.checkHttp(mContext)) {
			String uri = URLList.getFullUrl("/rest/query/paged.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("keyword", keyword);
			params.put("type", "USERANDCOLLEAGUEANDSTRANGER");
			params.put("page", mPage);
			params.put("pageSize", 10);
			// Captured now because mPage may change before the callbacks run.
			final boolean init = mPage == 1;
			// Tokens are millisecond timestamps, so a newer search always holds a larger value.
			currentToken = token;
			XHttpClient.post(uri, params, true, true, new XHttpHandler(mContext, false, mContext
					.getString(R.string.loading), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject response = XHttpHelper.checkError(mContext, responseBody);
					// Drops stale replies: a search at 1000 followed by one at 2000 sets
					// currentToken to 2000, so the reply to 1000 fails 2000 <= 1000 and is
					// dropped.
					if (response != null && currentToken <= token) {
						// 开始时kill掉
						if (currentToken == 0) {
							mMembersData.clear();
							mAdapter.notifyDataSetChanged();
						} else {
							// The server's flag controls both the footer and whether the scroll
							// listener will request another page.
							hasMore = response.optBoolean("hasMore");
							if (hasMore) {
								handler.obtainMessage(FOOT_SHOW).sendToTarget();
							} else {
								handler.obtainMessage(FOOT_HIDE).sendToTarget();
							}
							ArrayList<MemberModel> mDataListMember = new ArrayList<MemberModel>();
							QueryModel.initMemberModels(mDataListMember, 3,
									response.optJSONArray("list"), false);
							// 去除搜索引起加载，替换掉原来的list
							if (mPage == 1) {
								// A new search restarts at page one, so its results replace the
								// old list instead of being appended to it.
								mMembersData.clear();
							}
							mMembersData.addAll(mDataListMember);
							mAdapter.updateData(mMembersData);
						}
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					// Only a failed load-more for the latest request rolls back, e.g. page 2
					// fails, so mPage goes back to 1 and the next scroll asks for page 2 again.
					if (!init && currentToken == token) {
						mPage--;
					}
					mList.removeFooterView(mFoot);
				}

				@Override
				public void onStart() {
					isLoading = true;
					// The full loading overlay appears only for a first page; load-more relies on
					// the footer.
					if (init) {
						mViewTipLoading.setVisibility(View.VISIBLE);
					}
					super.onStart();
				}

				@Override
				public void onFinish() {
					// Cleared on finish so the scroll listener can start the next page.
					isLoading = false;
					mViewTipLoading.setVisibility(View.GONE);
					super.onFinish();
				}
			});
		}
	}

	private boolean hasMore = false;
	private String keywords = "";
	private int mPage = 1;
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FOOT_SHOW:
					// Removing it first keeps the footer from being added twice when several pages
					// report hasMore.
					mList.removeFooterView(mFoot);
					mList.addFooterView(mFoot);
					break;
				case FOOT_HIDE:
					mList.removeFooterView(mFoot);
					break;
				default:
					break;
			}
		}
	};

	private boolean isLoading;

	private void initData() {
		mMembersData = new ArrayList<MemberModel>();
		mSelectedMembers = new ArrayList<MemberModel>();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true without changing the menu, so it is always shown as inflated.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
