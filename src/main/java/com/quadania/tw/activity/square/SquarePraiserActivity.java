/*
 * Lists the users who praised one square item, fetched 20 per page from the praisers endpoint, and
 * opens a member detail screen when a row is tapped. One method, getUserInfo, serves the first
 * load (with a progress dialog), pull-to-refresh (after pageNumber is reset to 1) and
 * scroll-to-bottom loading. isReadLoadMore stops the scroll listener from starting a second load
 * while one is running; it is cleared when a request finishes or cannot start. The page number
 * returned by the server sets the next page to request. The shared mPraiserModels list is cleared
 * for page 1 and appended to otherwise, then handed to the adapter.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.adapter.SquareReadAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SquarePraiserActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Set by the scroll listener before it loads, and cleared in onFinish or when there is no
     * network. Pull-to-refresh neither checks nor sets it.
     */
    private boolean isReadLoadMore = false;
    /**
     * pvNoReadView is hidden in initView. Apart from that, it only receives refreshComplete when
     * there is no network.
     */
    private PullRefreshLayout pvReadView, pvNoReadView;
    private String squareId;

    private LayoutInflater inflater;// 这个是用来做listview加载更多的方法（布局转换器）
    private View mFootView;// 用来加载更多的布局View
    /**
     * The same list is given to the adapter's constructor and passed again through updateData
     * after each response.
     */
    private List<SquareParticipantsModel> mPraiserModels;

    private SquareReadAdapter readAdapter;
    /**
     * Next page to request. After each parsed response it becomes the server's page number plus
     * one.
     */
    private int pageNumber = 1;
    private boolean lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // initView creates the adapter and starts the first load before initAction attaches the
        // listeners.
        initView();
        initAction();
        initActionbar();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent.hasExtra("squareId")) {
            squareId = intent.getStringExtra("squareId");
        }

        pvReadView = (PullRefreshLayout) findViewById(R.id.pvReadView);
        pvNoReadView = (PullRefreshLayout) findViewById(R.id.pvNoReadView);
        pvNoReadView.setVisibility(View.GONE);
        mPraiserModels = new ArrayList<SquareParticipantsModel>();
        mListView = (ListView) findViewById(R.id.readListView);

        inflater = getLayoutInflater();
        mFootView = inflater.inflate(R.layout.list_load_more, null);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext,50));
        mFootView.setLayoutParams(lp);

        readAdapter = new SquareReadAdapter(this, mPraiserModels, true);
        // The footer is attached now but stays hidden until a response reports more pages.
        mListView.addFooterView(mFootView);
        mListView.setFooterDividersEnabled(false);
        mFootView.setVisibility(View.GONE);
        mListView.setAdapter(readAdapter);
        // Only this first load shows the progress dialog; refresh and load-more pass false.
        getUserInfo(true);
    }

    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View v = View.inflate(mContext, R.layout.view_only_read, null);

        TextView title = (TextView) v.findViewById(R.id.title_tv);// 标题
        title.setText(R.string.oper_praise_list);
        actionBar.setCustomView(v, layout);
    }

    private void initAction() {
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped with the last rows in view, the last page
                // has not been reached, and no load-more is running.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && this.mLastItemVisible) {
                    if (!lastPage) {
                        if (!isReadLoadMore) {
                            isReadLoadMore = true;
                            getUserInfo(false);
                        }
                    } else {
                        // After the last page, reaching the bottom only removes the footer.
                        mListView.removeFooterView(mFootView);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 15, visible 5, total 21 gives 20 >= 20, so the end counts as
                // visible. The footer is included in the total.
                this.mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));

            }
        });
        pvReadView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNumber = 1;
                getUserInfo(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() includes the footer row, and that row's item is null, which the
        // check below handles.
        SquareParticipantsModel model = (SquareParticipantsModel) parent.getAdapter().getItem(position);
        if (model == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, MemberDetailActivity.class);
        intent.putExtra("id", model.getUserId());
        startActivity(intent);
    }

    /**
     * 获取点赞人列表
     */
    private void getUserInfo(boolean isShowDialog) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/square/get-praisers.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("id", squareId);
            params.put("pageNumber", pageNumber);
            // The page size is sent as the string "20", unlike pageNumber, which is sent as a
            // number.
            params.put("pageSize", "20");

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, isShowDialog, mContext.getString(R.string.operating), true) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        JSONObject page = payload.optJSONObject("page");

                        if (page != null) {
                            // pageNumber is 1 only for the first load or after a refresh, so those
                            // responses replace the list instead of appending.
                            if (pageNumber == 1) {
                                mPraiserModels.clear();
                            }
                            lastPage = page.optBoolean("lastPage");
                            // Example: the server returns pageNumber 2, so the next request asks
                            // for 3. A missing field gives optInt's 0, so the next request asks
                            // for page 1.
                            pageNumber = page.optInt("pageNumber") + 1;
                            JSONArray listArray = page.optJSONArray("content");
                            Gson gson = new Gson();
                            java.lang.reflect.Type listType = new TypeToken<List<SquareParticipantsModel>>() {
                            }.getType();

                            if (listArray != null) {
                                List<SquareParticipantsModel> tempModels = gson.fromJson(listArray.toString(), listType);
                                mPraiserModels.addAll(tempModels);
                            }
                            if (!lastPage) {// 最后一页布局加载去掉
                                // Removing before adding leaves exactly one visible footer at the
                                // end of the list.
                                mFootView.setVisibility(View.VISIBLE);
                                mListView.removeFooterView(mFootView);
                                mListView.addFooterView(mFootView);
                            } else {
                                mListView.removeFooterView(mFootView);
                            }
                            readAdapter.updateData(mPraiserModels);
                            readAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Cleared on success and failure alike, so the next scroll can load again.
                    isReadLoadMore = false;
                    pvReadView.refreshComplete();
                }
            });
        } else {
            // No request was sent, so the guard and both refresh indicators are released here
            // instead of in onFinish.
            isReadLoadMore = false;
            pvReadView.refreshComplete();
            pvNoReadView.refreshComplete();
        }
    }
}
