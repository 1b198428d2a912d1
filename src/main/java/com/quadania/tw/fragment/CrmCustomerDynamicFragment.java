/*
 * Shows a customer's activity feed in a list with sticky headers, loaded page by page from the
 * server. The customer id comes from the "uuid" argument. A pull or the start-up refresh calls
 * doHttpGetDynamic with offset 0, which replaces the list. Stopping the scroll near the bottom
 * calls it with the createTime of the last item, which appends the next page. The isLoading and
 * hasMore flags, set in the request callbacks, gate those scroll loads, and hasMore also decides,
 * through a Handler, whether the load-more footer is shown; tapping a row opens a contact or
 * follow-up screen depending on its type codes.
 */
package com.quadania.tw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.crm.CrmContactsDetailActivity;
import com.quadania.tw.activity.crm.CrmFollowUpDetailActivity;
import com.quadania.tw.adapter.crm.CustomerDynamicListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.crm.CustomerDynamicModel;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrmCustomerDynamicFragment extends BaseFragment {

	/**
	 * Message codes for handler: FOOT_SHOW attaches the load-more footer and FOOT_HIDE detaches
	 * it.
	 */
	private static final int FOOT_SHOW = 101;
	private static final int FOOT_HIDE = 102;
	/**
	 * True from a request's onStart to its onFinish; the scroll listener sends no further page
	 * request while it is set, but a pull refresh does not check it.
	 */
	private boolean isLoading;
	/**
	 * Copied from the last response's page.hasMore; it is false until the first response, so no
	 * page after the first is requested before then.
	 */
	private boolean hasMore;
	private View mFoot;
	
	private String mUuid;
	private PullRefreshLayout mPullRefreshLayout;
	private StickyListHeadersListView mListView;
	private CustomerDynamicListAdapter mAdapter;
	private List<CustomerDynamicModel> mDataList;
	
	/**
	 * Footer changes run as messages on this Handler's looper, after the network callback that
	 * sent them has returned.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:
				// Removing first keeps the footer from being attached twice when two responses in
				// a row report more pages.
				mListView.removeFooterView(mFoot);
				mListView.addFooterView(mFoot);
				break;

			case FOOT_HIDE:
				mListView.removeFooterView(mFoot);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crm_customer_dynamic, container, false);
		initView(view);
		initData();
		return view;
	}
	
	private void initData() {
		// getArguments() must be non-null here, and a missing "uuid" leaves every load skipped.
		mUuid = getArguments().getString("uuid");
		mAdapter = new CustomerDynamicListAdapter(mContext);
		// The footer is added before setAdapter and removed right after, which lets later
		// addFooterView calls work on a list that already has an adapter; mFoot must already
		// exist, so initView has to run first.
		mListView.addFooterView(mFoot);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(mFoot);
		mPullRefreshLayout.autoRefresh();		
	}

	private void initView(View layout) {
		mPullRefreshLayout = (PullRefreshLayout) layout.findViewById(R.id.pullToRefreshView);
		mPullRefreshLayout.disableWhenHorizontalMove(true);
		mListView = (StickyListHeadersListView) layout.findViewById(R.id.sticky_list);
		mListView.setEmptyView(layout.findViewById(R.id.empty_hint));
		mPullRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header){
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Offset 0 asks for the first page and makes the success handler clear the old
				// rows.
				doHttpGetDynamic(0L);				
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// A page is requested only when the scroll has stopped, the end is in view,
					// the server reported more pages and no request is in flight.
					if (mLastItemVisible && hasMore) {
						if (!isLoading) {
							long LastId = 0L;
							if (mDataList != null && !mDataList.isEmpty()) {
								// The next page is keyed by the createTime of the last loaded
								// item; with no items the offset stays 0, which reloads from the
								// start.
								LastId = mDataList.get(mDataList.size() - 1).getCreateTime();
							}
							doHttpGetDynamic(LastId);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last visible row is within one of the end, counting the footer:
				// for example 21 items with first 15 and 5 visible gives 20 >= 20.
				mLastItemVisible = totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps on positions outside the adapter's rows, such as the footer.
				if (position < 0 || position >= mAdapter.getCount()) {
					return;
				}
				CustomerDynamicModel model = mAdapter.getItem(position);
				Intent intent = null;
				// Big type 1 opens the contact screen unless the dynamic type is 3, big type 2
				// opens the follow-up screen unless it is 25, and any other row opens nothing;
				// both screens get the row's businessId.
				if(1 == model.getDynamicBigType()
						&&3!=model.getDynamicType()){
					intent = new Intent(mContext,CrmContactsDetailActivity.class);
					intent.putExtra("contactId", model.getBusinessId());	
				}else if(2 == model.getDynamicBigType()
						&&25!=model.getDynamicType()){
					intent = new Intent(mContext,CrmFollowUpDetailActivity.class);
					intent.putExtra("customerFollowId", model.getBusinessId());	
				}
				if(intent!=null){
					mContext.startActivity(intent);
				}
			}
		});
		
		mFoot = LayoutInflater.from(mContext)
				.inflate(R.layout.list_load_more, null);
		// The footer height is 50 dp converted to pixels for this device's density.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				PxUtils.dip2px(mContext, 50));
		mFoot.setLayoutParams(lp);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void doHttpGetDynamic(final long lastId) {
		if (XHttpHelper.checkHttp(mContext) && !TextUtils.isEmpty(mUuid)) {
			
			String url = URLList.getFullUrl("/rest/crm/get-dynamic.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("customerId", mUuid);
			// offset is 0 for a fresh load, or the last item's createTime for the next page.
			params.put("offset", lastId);
			XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.load_ing),true) {
				@Override
				public void onStart(){
					super.onStart();
					// isLoading is set when the request starts, and onFinish below clears it
					// again.
					isLoading = true;
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject paylod = XHttpHelper.checkError(mContext, responseBody);
					if (paylod != null) {
						JSONObject page = paylod.optJSONObject("page");
						// With no page object, hasMore, the footer and the rows all stay as they
						// were.
						if (page != null) {
							// optBoolean gives false when the key is missing, which hides the
							// footer and stops further paging.
							hasMore = page.optBoolean("hasMore");
							if (hasMore) {
								handler.obtainMessage(FOOT_SHOW).sendToTarget();
							} else {
								handler.obtainMessage(FOOT_HIDE).sendToTarget();
							}
							JSONArray content = page.optJSONArray("content");
							if (content != null) {
								Type listType = new TypeToken<ArrayList<CustomerDynamicModel>>() {}.getType();
								List<CustomerDynamicModel> getList = new Gson().fromJson(content.toString(), listType);
								if (getList != null) {
									if (mDataList == null) {
										mDataList = new ArrayList<CustomerDynamicModel>();
									}									
									// Only a first-page load clears: offset 0 with 20 rows shown
									// and 20 returned leaves 20 rows, while a later page of 20
									// makes 40.
									if (lastId == 0L) {
										mDataList.clear();
									}
									mDataList.addAll(getList);
									mAdapter.updateData(mDataList);
									mAdapter.notifyDataSetChanged();
								}
							}
						}

					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Clearing the flag and ending the refresh in onFinish covers both a
					// successful and a failed request.
					isLoading = false;
					mPullRefreshLayout.refreshComplete();
				}
			});
		}else{
			// Without a network or a customer id the refresh is ended so the indicator does not
			// stay up; isLoading is left unchanged.
			mPullRefreshLayout.refreshComplete();
		}
	}

	

}
