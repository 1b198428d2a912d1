/*
 * Shows a paged list of entries for one company and the year in BravoActivity.mYear, fetched from
 * the global-trends endpoint ten at a time. onCreate builds the adapter over mListDynamic, and
 * onCreateView wires both pull-to-refresh (page 1) and scroll-to-bottom (next page) into
 * getDyanmicList. onActivityCreated starts the first load and registers a broadcast receiver that
 * can replace the list or reload it. The response callbacks and the receiver share mPage, hasMore
 * and the footer view, which together decide whether another page can be requested.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.adapter.bravo.BravoDynamicAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BravoDynamicFragment extends BaseFragment {

    private View rootView;
    private PullRefreshLayout mListView;
    private ListView mList;
    private View mFoot;
    private BravoDynamicAdapter mDynamicAdapter;
    private ArrayList<BravoDynamicModel> mListDynamic;
    /**
     * Number of items asked for per request, sent as "pageSize".
     */
    private static final int pageSize = 10;
    /**
     * 1-based page of the last request; raised before a next-page load and lowered again when that
     * load fails, so the next scroll retries the same page.
     */
    private int mPage = 1;
    /**
     * Set from the response's page info; decides whether the loading footer is shown and whether
     * reaching the end starts another request.
     */
    private boolean hasMore = false;
    /**
     * Blocks a second next-page request while one is pending; cleared in onFinish or in the
     * offline branch.
     */
    private boolean isLoadMore = false;
    private boolean isLoadFirst = false;

    private LinearLayout layoutNoData;//无数据或加载失败时显示
    private TextView tvWarn;
    /**
     * True after a page-1 load fails, false after a successful response.
     */
    private boolean isReloadData = false;
    private String companyId;

    public BravoDynamicFragment() {
        LogUtils.d("BravoDynamicFragment");
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly here.
        companyId = getArguments().getString("companyId");
        LogUtils.d("BravoDynamicFragment--------->onCreate"+companyId);
        // The adapter is built before any view exists so onCreateView can attach it; mContext and
        // mLoginModel from BaseFragment must already be set.
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bravo_dynamic, container, false);

        layoutNoData = (LinearLayout)rootView.findViewById(R.id.layoutNoData);
        tvWarn = (TextView) rootView.findViewById(R.id.tvWarn);
        LogUtils.d("cq", "BravoDynamicFragment--------->onCreateView" + BravoActivity.mYear);
        mListView = (PullRefreshLayout) rootView.findViewById(R.id.listBravoDynamic);
        // The footer is a 50dp-high loading row, with dip2px converting the height to pixels for
        // this screen.
        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
        mList = (ListView) rootView.findViewById(R.id.listView);
        // The footer is added before setAdapter, which older ListView versions require.
        mList.addFooterView(mFoot);
        mList.setAdapter(mDynamicAdapter);
        mListView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh restarts at page 1, which makes the success branch clear the old
                // rows instead of appending.
                isLoadFirst = true;
                mPage = 1;
                getDyanmicList();
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads only when scrolling has settled, the end is in view and no next-page
                // request is in flight.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible && !isLoadMore) {

                    if (hasMore) {
                        mPage++;
                        isLoadMore = true;
                        getDyanmicList();
                    } else {
                        // With no further pages, reaching the end just drops the loading row.
                        mList.removeFooterView(mFoot);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Allows one row of slack because the footer counts in totalItemCount: with 10
                // rows plus footer (11 total), first 3 and 7 visible gives 10 >= 10, so the last
                // data row triggers loading before the footer shows.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        layoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty or error view restarts at page 1; autoRefresh fires
                // onRefreshBegin, which does the actual request.
                mList.removeFooterView(mFoot);
                mPage = 1;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListView.autoRefresh();
                    }
                }, 200);
            }
        });
        layoutNoData.setVisibility(View.GONE);
        return rootView;
    }
    private void initAdapter() {
        mListDynamic = new ArrayList<>();
        // The login id is passed twice together with the "global_dynamic" tag, the same tag that
        // reflushBravoDynamicList accepts.
        mDynamicAdapter = new BravoDynamicAdapter(mContext, mListDynamic, mLoginModel.getId(),
                mLoginModel.getId(), "global_dynamic",companyId,true);
    }

    private void getDyanmicList() {
        // Without a network the request is skipped and the else branch restores state directly.
        if (XHttpHelper.onlyCheckHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/medal/global-trends.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // The year comes from BravoActivity's static field, so it is read at request time, not
            // when the fragment was created.
            params.put("year", BravoActivity.mYear);
            params.put("companyUuid", companyId);
            params.put("pageSize", pageSize);
            params.put("page", mPage);

            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onStart() {
                            super.onStart();

                            if (mPage == 1) {
                                isLoadFirst = true;
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String response) {
                            super.onSuccess(statusCode, header, response);

                            // checkError yields null for an error response; then only a later-page
                            // request is rolled back, and the list stays as it was.
                            JSONObject json = XHttpHelper.checkError(mContext, response);
                            if (json != null) {
                                isReloadData = false;
                                mListView.setVisibility(View.VISIBLE);

                                JSONObject page = json.optJSONObject("page");
                                int currentPage = page.optInt("currentPage");
                                int totalPage = page.optInt("totalPage");
                                // For currentPage 2 of totalPage 5 more pages remain; for 5 of 5,
                                // or totalPage 0 when nothing matched, hasMore becomes false.
                                if(currentPage != totalPage && totalPage != 0) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                JSONArray list = page.optJSONArray("resultList");
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<BravoDynamicModel>>() {
                                }.getType();
                                List<BravoDynamicModel> listDynamic = gson.fromJson(list.toString(), listType);

                                // Page 1 replaces the rows and shows the no-data view when it is
                                // empty; later pages are appended below.
                                if (mPage == 1) {
                                    mListDynamic.clear();
                                    if (listDynamic!=null && listDynamic.size()>0){
                                        layoutNoData.setVisibility(View.GONE);
                                        mListView.setVisibility(View.VISIBLE);
                                    }else {
                                        mListView.setVisibility(View.GONE);
                                        layoutNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                mListDynamic.addAll(listDynamic);

                                // Removing first keeps at most one footer attached, then it is
                                // re-added only while more pages exist.
                                mList.removeFooterView(mFoot);
                                if (hasMore) {
                                    mList.addFooterView(mFoot);
                                } else {
                                    mList.removeFooterView(mFoot);
                                }

                                // Hands the adapter the same paging state and year the fragment
                                // now holds.
                                mDynamicAdapter.setHasMore(hasMore);
                                mDynamicAdapter.setmYear(BravoActivity.mYear);
                                mDynamicAdapter.setPageNumber(mPage);
                                mDynamicAdapter.notifyDataSetChanged();
                            } else if (mPage > 1) {
                                mPage--;
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Both flags and the pull-to-refresh animation are reset once the
                            // request completes.
                            isLoadMore = false;
                            isLoadFirst = false;
                            mListView.refreshComplete();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String response, Throwable throwable) {
                            super.onFailure(statusCode, header, response, throwable);
                            // A failed first page swaps the list for the reload prompt; a failed
                            // later page only rolls mPage back.
                            if (mPage == 1){
                                isReloadData = true;
                                mListView.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                                // Text is set only while the fragment is attached to its activity.
                                if (isAdded()) {
                                    tvWarn.setText(mContext.getResources().getString(R.string.bravo_reload_data));
                                }
                            } else {
                                mPage--;
                            }
                        }
                    });
        }else {
            // No request callback runs offline, so a later page rolls back and clears isLoadMore
            // here itself.
            if (mPage > 1) {
                mPage--;
                isLoadMore = false;
            } else {
                isReloadData = true;
                mListView.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    tvWarn.setText(mContext.getResources().getString(R.string.check_net));
                }
            }
            // Ends the refresh animation that onRefreshBegin started, after a short 300ms delay.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.refreshComplete();
                }
            }, 300L);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("cq", "BravoDynamicFragment--------->onActivityCreated");
        // Initial load: reset to page 1, then autoRefresh after 200ms triggers onRefreshBegin and
        // the first request.
        mList.removeFooterView(mFoot);
        mPage = 1;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.autoRefresh();
            }
        }, 200);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        // Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
        // lifetime.
        mContext.registerReceiver(reflushBravoDynamicList, new IntentFilter(MyBroadcastIntent.BROADCAST_BRAVO_DYNAMIC_REFLUSH));
    }


    BroadcastReceiver reflushBravoDynamicList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "broad_dynamic_list" extra picks the action: "global_dynamic" replaces the rows
            // with supplied data, "BravoAward" reloads from page 1, and any other value is
            // ignored.
            String userId = intent.getStringExtra("broad_dynamic_list");
            if ("global_dynamic".equals(userId)) {
                // Missing extras keep the current mPage and hasMore.
                mPage = intent.getIntExtra("pageNumber",mPage);
                hasMore = intent.getBooleanExtra("isHasMore",hasMore);
                ArrayList<BravoDynamicModel> listDyanmics = intent.getParcelableArrayListExtra("resultList");

                mList.removeFooterView(mFoot);
                if (hasMore) {
                    mList.addFooterView(mFoot);
                } else {
                    mList.removeFooterView(mFoot);
                }

                // The received list replaces all rows rather than being appended.
                mListDynamic.clear();
                mListDynamic.addAll(listDyanmics);
                mDynamicAdapter.notifyDataSetChanged();
            }else if ("BravoAward".equals(userId)){
                mPage = 1;
                getDyanmicList();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("cq", "BravoDynamicFragment--------->onDestroy");
        // Pairs with the registerReceiver call in onActivityCreated.
        mContext.unregisterReceiver(reflushBravoDynamicList);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("cq", "BravoDynamicFragment--------->onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("cq", "BravoDynamicFragment--------->onResume");

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("cq", "BravoDynamicFragment--------->onStart");

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("cq", "BravoDynamicFragment--------->onStop");
    }

}
