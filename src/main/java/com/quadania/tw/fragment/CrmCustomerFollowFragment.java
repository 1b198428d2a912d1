/*
 * Shows one customer's follow-up records in a paged list with pull-to-refresh and load-more on
 * scroll. onCreateView wires the views in initView, then initData reads the customer uuid and
 * calls autoRefresh, whose onRefreshBegin fetches the first page through doHttpGetDynamic(0). Each
 * response sets hasMore, shows or hides the loading footer through the Handler, and replaces or
 * extends mDataList before handing it to the adapter. The hasMore and isLoading flags are shared
 * between the scroll listener and the request callbacks, so a further page is requested only when
 * none is in flight. newFollowCreate does nothing until updateData has supplied a customer model.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.crm.CrmFollowUpCreateActivity;
import com.quadania.tw.adapter.crm.FollowUpListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.crm.CustomerDetailModel;
import com.quadania.tw.model.crm.CustomerModel;
import com.quadania.tw.model.crm.FollowUpModel;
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

/**
 * 客户-跟进页面相关
 */

public class CrmCustomerFollowFragment extends BaseFragment {
    /**
     * The footer is added and removed only through this Handler. FOOT_SHOW removes the footer
     * before adding it, so two pages in a row that both report more still leave a single footer.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW://显示加载
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE://隐藏加载
                    mListView.removeFooterView(mFoot);
                    break;
            }
        }
    };

    /**
     * Request codes for the create-follow-up screen and for a row's detail (FollowUpListAdapter,
     * whose result the host activity hands on); a RESULT_OK with either triggers a reload.
     */
    private static final int REQUEST_CREATED = 10001, REQUEST_DETAIL = 2;
    /**
     * Message codes for the footer Handler; they are separate from the request codes above.
     */
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;

    private PullRefreshLayout mPullRefreshLayout;
    private ListView mListView;
    private String mUuid;

    private List<FollowUpModel> mDataList;
    private FollowUpListAdapter mAdapter;

    /**
     * hasMore holds the flag from the last parsed response. isLoading is true from a request's
     * onStart until its onFinish. Both gate load-more in the scroll listener.
     */
    private boolean hasMore, isLoading;
    private View mFoot;
    private CustomerDetailModel mDetailModel;

    /**
     * Stores the customer that newFollowCreate needs; until this is called with a non-null model,
     * the new button has no effect.
     */
    public void updateData(CustomerDetailModel detailModel) {
        this.mDetailModel = detailModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_customer_follow, container, false);
        initView(view);
        initData();
        return view;

    }

    private void initData() {
        // If this argument is missing or empty, doHttpGetDynamic only ends the refresh and never
        // sends a request.
        mUuid = getArguments().getString("uuid");

        mAdapter = new FollowUpListAdapter(mContext);
        mAdapter.setFromCustomer(true);
        // On older Android versions addFooterView is only allowed before setAdapter. Adding and
        // removing the footer around setAdapter lets the Handler attach it later.
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mFoot);
        // This fires onRefreshBegin, which loads the first page with offset 0.
        mPullRefreshLayout.autoRefresh();
    }

    //新建
    public void newFollowCreate() {
        // Passes the customer's uuid and name on as a CustomerModel. A RESULT_OK for
        // REQUEST_CREATED reloads the list in onActivityResult.
        if (mDetailModel != null) {
            Intent intent = new Intent(mContext, CrmFollowUpCreateActivity.class);
            CustomerModel model = new CustomerModel(mDetailModel.getUuid(), mDetailModel.getName());
            intent.putExtra("model", model);
            startActivityForResult(intent, REQUEST_CREATED);
        }
    }

    private void initView(View layout) {
        mPullRefreshLayout = (PullRefreshLayout) layout.findViewById(R.id.pullToRefreshView);
        mPullRefreshLayout.disableWhenHorizontalMove(true);

        mListView = (ListView) layout.findViewById(R.id.list);
        mListView.setEmptyView(layout.findViewById(R.id.empty_hint));

        layout.findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFollowCreate();
            }
        });

        mPullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doHttpGetDynamic(0);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // A next page is fetched only when the scroll settles with the end in view,
                    // the server said there is more, and no request is running.
                    if (mLastItemVisible && hasMore && !isLoading) {
                        int offset = 0;
                        if (mDataList != null && !mDataList.isEmpty()) {
                            // The next offset comes from the last record's own offset field, not
                            // from the list size. An empty list starts again at 0.
                            offset = mDataList.get(mDataList.size() - 1).getOffset();
                        }
                        doHttpGetDynamic(offset);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end counts as visible within one row of the total, so a footer row does not
                // block it. For example, first 5, visible 10 and total 16 give 15 >= 15, which is
                // true.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        // The footer is inflated without a parent, so it gets explicit AbsListView params with a
        // height of 50dp.
        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CREATED:
                case REQUEST_DETAIL:
                    // A created or changed follow-up reloads from offset 0, which replaces the
                    // whole list.
                    mPullRefreshLayout.autoRefresh();
                    break;
            }
        }
    }

    private void doHttpGetDynamic(final int offset) {
        // With no network or no customer id, the refresh spinner must still be stopped; otherwise
        // it would keep spinning.
        if (!XHttpHelper.checkHttp(mContext) || TextUtils.isEmpty(mUuid)) {
            mPullRefreshLayout.refreshComplete();
            return;
        }
        String url = URLList.getFullUrl("/rest/crm/follow/list.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("customerId", mUuid);
        params.put("offset", offset);
        XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.load_ing), true) {
            @Override
            public void onStart() {
                super.onStart();
                isLoading = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                // checkError returns null for a failed payload. The list and hasMore then keep
                // their earlier values.
                JSONObject paylod = XHttpHelper.checkError(mContext, responseBody);
                if (paylod == null) return;

                JSONObject jsonContent = paylod.optJSONObject("content");
                if (jsonContent == null) return;

                // A missing flag reads as false, so the footer is hidden and load-more stops.
                hasMore = jsonContent.optBoolean("hasMore");
                if (hasMore) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }

                JSONArray content = jsonContent.optJSONArray("content");
                if (content == null) return;

                Type listType = new TypeToken<ArrayList<FollowUpModel>>() {
                }.getType();
                List<FollowUpModel> getList = new Gson().fromJson(content.toString(), listType);
                if (getList == null) return;

                if (mDataList == null) {
                    mDataList = new ArrayList<>();
                }
                // Offset 0 means a fresh load, so the old rows are dropped. Any other offset
                // appends the page to what is already shown.
                if (offset == 0L) {
                    mDataList.clear();
                }
                mDataList.addAll(getList);

                // The adapter receives the same list instance that later pages append to.
                mAdapter.updateData(mDataList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing isLoading here lets the scroll listener ask for the next page, and the
                // refresh indicator is closed.
                isLoading = false;
                mPullRefreshLayout.refreshComplete();
            }
        });
    }
}
