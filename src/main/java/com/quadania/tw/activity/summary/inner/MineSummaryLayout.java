/*
 * Lists the signed-in user's own work summaries of one period type in a pull-to-refresh ListView,
 * fetching them from the my-list endpoint 20 at a time. A pull, refresh() or the automatic first
 * load requests the first page and replaces the list. Scrolling to the end while hasMore is set
 * and no request is running fetches the next page, using the last item's createTime as the offset,
 * and appends it. The flags hasMore and isLoading are shared between the scroll listener and the
 * HTTP callbacks, footer changes go through a Handler, and tapping a row opens either the create
 * screen or that summary's detail screen.
 */
package com.quadania.tw.activity.summary.inner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.cal.util.CalendarUtils;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.summary.WorkSummaryCreateActivity;
import com.quadania.tw.activity.summary.WorkSummaryDetailActivity;
import com.quadania.tw.adapter.MineSummaryListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.summary.MineSummaryModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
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

public class MineSummaryLayout extends LinearLayout {

    private PullRefreshLayout mPullRefreshLayout;
    private ListView mListView;
    private View mFoot;

    private Context mContext;

    /**
     * Backing list shared with the adapter; after a refresh its first element may be the
     * placeholder create entry rather than a summary from the server.
     */
    private List<MineSummaryModel> mDatas;

    private String mType;

    private MineSummaryListAdapter mAdapter;

    /**
     * Set from the last response's page.hasMore; it decides both whether the footer shows and
     * whether reaching the end starts a load-more.
     */
    private boolean hasMore;
    /**
     * True from a request's onStart to its onFinish, so an idle scroll does not start a second
     * load-more while one is pending; a pull refresh does not check it.
     */
    private boolean isLoading;

    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;
    /**
     * Created with no Looper argument, so it runs on the thread that constructs the view;
     * FOOT_SHOW removes before adding so the footer is never attached twice.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mListView.removeFooterView(mFoot);
                    break;
            }
        }

    };

    public MineSummaryLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Only this constructor sets the type before init runs, so the adapter and the first automatic
     * request see it; with the other constructors mType is still null at that point.
     */
    public MineSummaryLayout(Context context, String type) {
        super(context);
        this.mType = type;
        init();
    }

    public MineSummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MineSummaryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MineSummaryLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    public String getType() {
		return mType;
	}
    
    /**
     * Changes the type used by later requests and click intents, but the adapter keeps the string
     * it was given in initData.
     */
    public void setType(String type) {
		this.mType = type;
	}

    private void init() {
        inflate(getContext(), R.layout.layout_mine_summary_list, this);

        // mContext must be set before initView, which inflates the footer with it.
        mContext = getContext();
        initView(this);
        initData();
    }

    private void initData() {
        mDatas = new ArrayList<MineSummaryModel>();
        mAdapter = new MineSummaryListAdapter(mContext, mType, mDatas);

        // Add and remove the footer once so the adapter is wrapped to support footers later
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mFoot);

        // The position indexes mDatas directly, so the adapter's positions must line up with this
        // list, including the create entry.
        mAdapter.setOnContentClickListener(new MineSummaryListAdapter.OnContentClickListener() {
            @Override
            public void onClick(int position) {

                MineSummaryModel model = mDatas.get(position);
                // The placeholder entry opens the create screen for this type; a real summary
                // opens its detail screen by uuid.
                if (model.isCreateFlag()) {
                    Intent intent = new Intent(mContext, WorkSummaryCreateActivity.class);
                    intent.putExtra("type", mType);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, WorkSummaryDetailActivity.class);
                    intent.putExtra("id", model.getUuid());
                    intent.putExtra("type", mType);
                    intent.putExtra("isSameOne", true);
                    mContext.startActivity(intent);
                }
            }
        });

        // Starts the first load as soon as the view is built, through the same onRefreshBegin path
        // as a manual pull.
        mPullRefreshLayout.autoRefresh();
    }


    public void refresh() {
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.autoRefresh();
        }
    }

    private void initView(View root) {

        mPullRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.pullToRefreshView);
        mListView = (ListView) root.findViewById(R.id.listView);

        mPullRefreshLayout.disableWhenHorizontalMove(true);
        mPullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down is allowed only when the list itself cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // An offset of 0 means no offset parameter is sent, so the request asks for the
                // first page of 20.
                doHttpGetMineDatas(true, 0, 20);
            }
        });

        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);

        mListView.setOnItemClickListener(null);
        mListView.setSelector(R.drawable.tw_null);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mLastItemVisible && hasMore && !isLoading) {
                        // The last item's createTime is the cursor for the next page; a createTime
                        // of 5000 produces offset=5000 and limit=20.
                        MineSummaryModel model = mDatas.get(mDatas.size() - 1);
                        doHttpGetMineDatas(false, model.getCreateTime(), 20);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With first=10, visible=9 and total=20 the sum 19 reaches total-1 and counts as
                // the end, so loading starts one row early; totalItemCount also counts an attached
                // footer.
                mLastItemVisible = ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1));
            }
        });
    }

    private void doHttpGetMineDatas(final boolean refresh, long offset, final int limit) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/work-summary/my-list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("type", CalendarUtils.getTypeValue(mType));
            // Because 0 is never sent, a cursor value of 0 cannot be passed to the server.
            if (offset != 0) {
                params.put("offset", offset);
            }
            params.put("limit", limit);

            LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
            // A company id in FindConstant takes precedence over the logged-in user's; with
            // neither, no companyId is sent.
            if(!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)){
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else {
                if (loginModel != null) {
                    params.put("companyId", loginModel.getCompanyId());
                }
            }

            XHttpClient.get(url, params, new XHttpHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    // When checkError returns null the list is left as it was, and onFinish still
                    // clears isLoading and ends a pull.
                    JSONObject data = XHttpHelper.checkError(mContext, responseBody);
                    if (data != null) {
                        JSONObject page = data.optJSONObject("page");
                        if (page != null) {
                            JSONArray array = page.optJSONArray("content");
                            // optBoolean returns false when the key is missing, which hides the
                            // footer and stops further load-more requests.
                            hasMore = page.optBoolean("hasMore");

                            if (hasMore) {
                                handler.obtainMessage(FOOT_SHOW).sendToTarget();
                            } else {
                                handler.obtainMessage(FOOT_HIDE).sendToTarget();
                            }

                            if (array != null) {
                                Type type = new TypeToken<List<MineSummaryModel>>() {
                                }.getType();
                                List<MineSummaryModel> list = new Gson().fromJson(array.toString(), type);
                                // A refresh replaces the list; a load-more appends to it.
                                if (refresh) {
                                    mDatas.clear();
                                    boolean isInThis = false;
                                    // Only the first returned item is checked against the current
                                    // day, week or month; an empty result or an unrecognised type
                                    // leaves isInThis false, so the create entry is added.
                                    if (!list.isEmpty()) {
                                        MineSummaryModel msm = list.get(0);
                                        long createTime = msm.getCreateTime();
                                        if ("WORK_SUMMARY_DAY".equals(mType)) {
                                            isInThis = DateUtils.isToady(createTime);
                                        } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
                                            isInThis = DateUtils.isThisWeek(createTime);
                                        } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
                                            isInThis = DateUtils.isThisMonth(createTime);
                                        }
                                    }
                                    // No summary for the current period yet: offer a "create" entry on top
                                    if (!isInThis) {
                                        mDatas.add(MineSummaryModel.CREATE_MODEL());
                                    }
                                }
                                // Reached for both refresh and load-more, so the adapter is
                                // updated only after mDatas holds the complete merged list.
                                mDatas.addAll(list);
                                mAdapter.updateList(mDatas);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    // Set before the base class runs so the scroll listener sees the request as
                    // pending at once.
                    isLoading = true;
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                    // Ends the pull animation whatever the response held.
                    if (refresh) {
                        mPullRefreshLayout.refreshComplete();
                    }
                    super.onFinish();
                }
            });
        } else if (refresh) {
            // With no network the request is skipped: a pull still has to end its animation, while
            // a load-more does nothing and isLoading stays false.
            mPullRefreshLayout.refreshComplete();
        }
    }


}
