/*
 * Shows the participants of one square item as a paged list, fetched 10 at a time from one of
 * three participant endpoints chosen by FindConstant.FROM_WHERE. Pull-to-refresh resets to page 1,
 * and stopping a scroll at the bottom requests the next page; both go through
 * toGetParticipantsInfo. Each request carries a serial, so only the newest response changes the
 * adapter, clears requestInFlight or rolls pageNumber back. A load-more footer view is added and
 * removed as the paging state changes. Remark edits come back through onActivityResult and are
 * patched into the matching adapter rows in place.
 */
package com.quadania.tw.activity.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SquareAttendPersonAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 广场详情参与人
 */
public class SquareDetailAttendListActivity extends BaseActionBarActivity {

    /**
     * Request code that addRemark starts AddRemarkActivity with; onActivityResult uses it to
     * recognise that screen's result.
     */
    private final int ADD_REMARK = 256;

    /**
     * One-based page sent to the server. The scroll listener advances it before a load-more
     * request, and it is decremented again when that request fails or cannot start.
     */
    private int pageNumber = 1;
    /**
     * Page size sent with every request. It is also the threshold below which the footer is
     * dropped after a load.
     */
    private final int pageSize = 10;
    private PullRefreshLayout lvAttendPerson;
    private SquareAttendPersonAdapter attendPersonAdapter;

    private String squareId = "";
    /**
     * Copied from the server's page.lastPage. While it is true, reaching the bottom only trims
     * footers and never requests.
     */
    private boolean lastPage = false;
    /** Incremented per request. Only the response to the latest request is applied. */
    private int requestSerial = 0;
    /**
     * Set when a request is sent and cleared only when the latest request finishes. The scroll
     * listener refuses to load more while it is set; pull-to-refresh does not check it.
     */
    private boolean requestInFlight = false;
    private boolean allowLookDetail = false;
    private String from = "";
    private ListView lvAttendListView;
    private View mFootView;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squaredetail_list);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        squareId = intent.getStringExtra("squareId");
        allowLookDetail = intent.getBooleanExtra("allowLookDetail", false);
        from = intent.getStringExtra("from");
        lvAttendPerson = (PullRefreshLayout) findViewById(R.id.lvAttendPerson);
        lvAttendListView = (ListView) findViewById(R.id.listView);

        mInflater = LayoutInflater.from(this);
        // The footer is inflated without a parent, so its 50dp height, converted to pixels, is set
        // explicitly below.
        mFootView = mInflater.inflate(R.layout.list_load_more, null);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFootView.setLayoutParams(lp);

        lvAttendListView.addFooterView(mFootView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.participator));
        actionBar.setDisplayShowCustomEnabled(true);

        attendPersonAdapter = new SquareAttendPersonAdapter(this, allowLookDetail, from);
        lvAttendListView.setAdapter(attendPersonAdapter);
        initView();
        initAction();
    }

    private void initView() {
        // Starts the first load for page 1.
        toGetParticipantsInfo();
    }

    private void initAction() {
        lvAttendListView.setOnScrollListener(itemComOnScrollListener);
        lvAttendPerson.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNumber = 1;
                SquareDetailAttendListActivity.this.toGetParticipantsInfo();
                // Footer bookkeeping for a refresh. With no footer, the footer is added back only
                // when more than 6 participants are already shown. With three or more footers,
                // mFootView is removed once per footer counted.
                if (lvAttendListView.getFooterViewsCount() == 0) {
                    if (attendPersonAdapter.getCount() > 6) {//刚好滑动到最后一个话题，刷新的时候，出现加载更多
                        lvAttendListView.addFooterView(mFootView);
                    }
                } else {
                    //刚好滑动到最后一个话题，刷新的时候，加载更多状态没更新
                    if (lvAttendListView.getFooterViewsCount() >= 3) {
                        int count = lvAttendListView.getFooterViewsCount();
                        for (int j = 0; j < count; j++) {
                            if (count > 2) {
                                lvAttendListView.removeFooterView(mFootView);
                            }
                        }
                    }
                }
            }
        });

    }

    private void toGetParticipantsInfo() {
        if (XHttpHelper.checkHttp(this)) {
            String url;
            // Selects the endpoint: 2 uses the announcement endpoint, 3 the share endpoint, and
            // any other value the square endpoint.
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/get-participants.json");
            } else if(FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/get-participants.json");
            }else {
                url = URLList.getFullUrl("/rest/square/get-participants.json");
            }
            XHttpParams params = new XHttpParamsWithToken(this);
            params.put("id", squareId);
            params.put("pageNumber", pageNumber);
            params.put("pageSize", pageSize);

            // The serial and page are captured for the callbacks. Example: a load-more gets serial
            // 4, then a refresh gets serial 5; the response to 4 is ignored, and its onFinish
            // leaves requestInFlight and pageNumber alone.
            final int serial = ++requestSerial;
            final int requestPage = pageNumber;
            requestInFlight = true;
            XHttpClient.post(url, params, new XHttpHandler(this, false, getString(R.string.loading), true) {
                // Set only when checkError yields a payload; onFinish uses it to decide whether to
                // roll the page back.
                boolean loaded;

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    if (serial != requestSerial) {
                        return;
                    }
                    JSONObject payload = XHttpHelper.checkError(SquareDetailAttendListActivity.this, responseBody);
                    if (payload != null) {
                        loaded = true;
                        JSONObject page = payload.optJSONObject("page");
                        if (page != null) {
                            lastPage = page.optBoolean("lastPage");
                            JSONArray taskJson = page.optJSONArray("content");
                            if (lastPage == true) {
                                // 没有更多数据
                                lvAttendListView.removeFooterView(mFootView);
                            }

                            if (taskJson != null) {
                                Gson gson = new Gson();
                                java.lang.reflect.Type listType = new TypeToken<List<SquareParticipantsModel>>() {
                                }.getType();
                                List<SquareParticipantsModel> listParticipants = gson.fromJson(taskJson.toString(), listType);
                                // An absent or empty content array leaves the adapter unchanged.
                                if (listParticipants != null && listParticipants.size() > 0) {
                                    // A response for page 1 replaces the list; any later page is
                                    // appended.
                                    if (pageNumber == 1) {
                                        attendPersonAdapter.removeAllItems();
                                    }
                                    attendPersonAdapter.addItems(listParticipants);
                                    attendPersonAdapter.notifyDataSetChanged();

                                    // 判断少于10条的时候移除加载更多状态
                                    if (attendPersonAdapter.getCount() < pageSize) {
                                        lvAttendListView.removeFooterView(mFootView);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (serial == requestSerial) {
                        requestInFlight = false;
                        // Example: a scroll moved pageNumber from 2 to 3 and the request failed,
                        // so pageNumber returns to 2 and the next scroll asks for page 3 again.
                        // Page 1 is never decremented.
                        if (!loaded && requestPage > 1) {
                            pageNumber--;
                        }
                    }
                    // Runs for stale responses as well, so the refresh indicator always stops.
                    lvAttendPerson.refreshComplete();
                }
            });
        } else if (pageNumber > 1) {
            // No network: this undoes the increment made by the scroll listener, so the same page
            // is requested next time.
            pageNumber--;
        }
    }

    private final AbsListView.OnScrollListener itemComOnScrollListener = new AbsListView.OnScrollListener() {
        boolean mLastItemVisible;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the visible range reaches within one item of the end. Example: first 5,
            // visible 4, total 10 gives 9 >= 9. totalItemCount includes footer rows.
            this.mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only once scrolling has stopped, not on every scroll frame.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && this.mLastItemVisible) {
                if (!lastPage) {
                    if (requestInFlight) {
                        return;
                    }
                    // The page is advanced before the request, so the request asks for the next
                    // page. A failed request rolls this back.
                    pageNumber++;
                    if (lvAttendListView.getFooterViewsCount() == 0) {
                        lvAttendListView.addFooterView(mFootView);
                    }
                    toGetParticipantsInfo();
                } else {
                    // 没有更多数据
                    if (lvAttendListView.getFooterViewsCount() >= 2) {
                        // The count is read once, so mFootView is removed once per footer counted.
                        int count = lvAttendListView.getFooterViewsCount();
                        for (int j = 0; j < count; j++) {
                            if (count > 1) {
                                lvAttendListView.removeFooterView(mFootView);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == ADD_REMARK) {
            if (data != null) {
                String remark = data.getStringExtra("remark");
                int sortNumber = data.getIntExtra("sortNumber", -1);

                // Ignores a result that has no remark or no sort number.
                if (!TextUtils.isEmpty(remark) && sortNumber != -1) {
                    List<SquareParticipantsModel> list = attendPersonAdapter.getItems();
                    if (list != null && !TextUtils.isEmpty(mUserId)) {
                        for (SquareParticipantsModel sps : list) {
                            // Updates every loaded row that belongs to the current user and has
                            // the returned sort number.
                            if (sps.getUserId().equals(mUserId) && sps.getSortNumber() == sortNumber) {
                                sps.setRemark(remark);
                            }
                        }
                        attendPersonAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /***
     * 参与人 去添加备注
     * @param sortNumber 排序号
     * @param remark     备注信息
     */
    public void addRemark(int sortNumber, String remark) {
        // Opens the remark editor with the square id, sort number and current remark; the result
        // comes back in onActivityResult under ADD_REMARK.
        Intent intent = new Intent(mContext, AddRemarkActivity.class);
        intent.putExtra("squareId", squareId);
        intent.putExtra("sortNumber", sortNumber);
        intent.putExtra("remark", remark);
        startActivityForResult(intent, ADD_REMARK);
    }
}
