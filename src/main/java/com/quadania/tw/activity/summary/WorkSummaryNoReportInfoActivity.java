/*
 * Lists the members who have not written their summary for one group report, in a paged list with
 * pull-to-refresh and load-more. initView wires the scroll, click and pull listeners and inflates
 * the footer; initData then reads groupReportId and type from the intent, sets the adapter and
 * starts an automatic refresh. doHttpGetMemberData is the single request path: a refresh asks for
 * 20 rows with no offset and replaces mDataList, while load-more asks for 10 rows after the last
 * member's id and appends them. The isLoading and hasMore fields, set by the response handler,
 * gate load-more, and hasMore also shows or hides the footer through the Handler.
 */
package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.ImageUtils;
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
 * 未填写总结人员列表
 */
public class WorkSummaryNoReportInfoActivity extends BaseActionBarActivity {
    private PullRefreshLayout mPullRefreshLayout;
    private ListView mListView;
    /**
     * Backing list for MyAdapter in server order; its last element's id is the offset for the next
     * page.
     */
    private List<MemberInfoModel> mDataList;
    private MyAdapter mAdapter;
    private DisplayImageOptions mOptions;
    private String mGroupId;
    /**
     * True between the response handler's onStart and onFinish, for refreshes too, so no load-more
     * starts while any request is pending.
     */
    private boolean isLoading;
    /**
     * Last hasMore value from the server; it is false until the first response, so no load-more is
     * tried before then.
     */
    private boolean hasMore;
    private View mFoot;
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;
    /**
     * Adds or removes the load-more footer. FOOT_SHOW removes the footer before adding it so that
     * several pages in a row with hasMore true never attach it twice.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW: {
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                }
                break;
                case FOOT_HIDE: {
                    mListView.removeFooterView(mFoot);
                }
                break;
            }
        }
    };
    private String mType;
    /**
     * When an avatar finishes loading, the bitmap is replaced by the drawable
     * ImageUtils.getTWSmallDrawable builds from it; the other callbacks do nothing.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_no_report_list);
        getSupportActionBar().setTitle(R.string.summary_group_no_report_list_title);
        initView();
        initData();
    }

    private void initView() {
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullToRefreshView);
        mListView = (ListView) findViewById(R.id.listView);
        //滚动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only once scrolling stops near the end, when the server
                // reported more rows and no request is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mLastItemVisible) {
                        if (hasMore && !isLoading) {
                            // The last loaded member's id is sent as the offset, so the next 10
                            // rows follow it.
                            MemberInfoModel memberInfoModel = mDataList.get(mDataList.size() - 1);
                            doHttpGetMemberData(false, memberInfoModel.getId(), 10);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Counts as the end when the last visible position reaches the last or
                // second-to-last item, the footer included. Example: 21 items (20 members plus the
                // footer), first visible 12 and 8 visible gives 12 + 8 = 20 >= 21 - 1, so true.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        //条目点击监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the load-more footer has no member behind it
                if (position >= mDataList.size()) {
                    return;
                }
                MemberInfoModel memberInfoModel = mDataList.get(position);
                Intent intent = new Intent(mContext, MemberSummaryListActivity.class);
                intent.putExtra("type", mType);
                intent.putExtra("memberId", memberInfoModel.getId());
                intent.putExtra("memberName", memberInfoModel.getName());
                mContext.startActivity(intent);
            }
        });
        //下拉刷新监听
        mPullRefreshLayout.disableWhenHorizontalMove(true);
        mPullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // An empty offset means no offset parameter is sent, so the first page of 20 rows
                // is requested.
                doHttpGetMemberData(true, "", 20);
            }
        });
        //底部刷新提示布局
        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
    }

    /**
     * Requests one page. refresh selects clearing the list on success and ending the pull
     * animation, offset is left out when empty, and limit is the page size.
     */
    private void doHttpGetMemberData(final boolean refresh, String offset, int limit) {
        // 工作总结 - 那些人员未写总结
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/work-summary/group-not-report.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupReportId", mGroupId);
            if (!TextUtils.isEmpty(offset)) {
                params.put("offset", offset);
            }
            params.put("limit", limit);
            XHttpClient.get(url, params, new XHttpHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext,
                            responseString);
                    if (jsonObject != null) {
                        JSONObject listJson = jsonObject.optJSONObject("list");
                        if (listJson != null) {
                            JSONArray array = listJson.optJSONArray("content");
                            // hasMore is read even when content is missing, and it alone decides
                            // whether the footer is shown.
                            hasMore = listJson.optBoolean("hasMore");
                            if (hasMore) {
                                handler.obtainMessage(FOOT_SHOW).sendToTarget();
                            } else {
                                handler.obtainMessage(FOOT_HIDE).sendToTarget();
                            }
                            if (array != null) {
                                // Gson maps each content object onto MemberInfoModel by field
                                // name: avatar, id and name.
                                Type type = new TypeToken<List<MemberInfoModel>>() {
                                }.getType();
                                List<MemberInfoModel> modelList = new Gson().fromJson(array.toString(), type);
                                // The old rows are cleared only when new data has arrived, so a
                                // failed refresh keeps the current list. refreshComplete is called
                                // in onFinish whatever the outcome.
                                if (refresh) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(modelList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    // Raised before the request runs and lowered in onFinish, which the scroll
                    // listener checks before starting another page.
                    isLoading = true;
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                    if (refresh) {
                        mPullRefreshLayout.refreshComplete();
                    }
                    super.onFinish();
                }
            });
        } else if (refresh) {
            // Without a network no request is sent, but the pull header started by a refresh still
            // has to be closed.
            mPullRefreshLayout.refreshComplete();
        }
    }

    private void initData() {
        // Avatars show the default colleague icon while loading and for an empty URL, and are
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_colleague_icon)
                .showImageForEmptyUri(R.drawable.default_colleague_icon)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        mDataList = new ArrayList<>();
        mGroupId = getIntent().getStringExtra("groupReportId");
        mType = getIntent().getStringExtra("type");
        mAdapter = new MyAdapter();
        // Adding the footer before setAdapter makes the ListView wrap the adapter so the Handler
        // can add footers later; removing it at once keeps it hidden until a page reports hasMore.
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mFoot);
        // Starts the pull animation, which calls onRefreshBegin and so loads the first page; it
        // needs mAdapter and mGroupId to be set above.
        mPullRefreshLayout.autoRefresh();
    }

    //人员信息
    class MemberInfoModel {
        /**
         * Avatar URL; it passes through ImageUtils.thumUrl before display.
         */
        private String avatar;
        /**
         * Member id: the last row's id is the offset for the next page, and a tapped row's id goes
         * to MemberSummaryListActivity as memberId.
         */
        private String id;
        private String name;

        public MemberInfoModel() {
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    //列表适配器
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public MemberInfoModel getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not member ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.list_item_member_img_name, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //赋值
            MemberInfoModel mim = mDataList.get(position);
            // Loads the avatar thumbnail with mOptions; imageLoadListener then swaps in the
            // converted drawable.
            ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(mim.avatar), holder.img, mOptions, imageLoadListener);
            holder.name.setText(mim.name);
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView name;
        }
    }
}
