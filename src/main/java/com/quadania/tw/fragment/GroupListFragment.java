/*
 * Pages through groups from the server, official or hot according to the "type" argument, LIMIT
 * rows at a time. The first page loads with offset "0" when the activity is created and on each
 * pull-to-refresh. Later pages load when scrolling stops with the end in view, using the last
 * loaded group's created timestamp as the offset. Before a page is appended, creators missing from
 * the local member map are passed to HttpDataHelper, and the page is added in its callback. The
 * hasMore flag from each reply shows or hides a footer through a Handler, and together with
 * isLoading it gates the scroll loads.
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
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.GroupSimpleDetailActivity;
import com.quadania.tw.adapter.GroupMoreListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListFragment extends BaseFragment {

    /**
     * Sent as "limit" with every page request.
     */
    private final static int LIMIT = 20;

    private PullRefreshLayout mPullToRefreshView;
    private EmptyHintView mEmptyHintView;

    private GroupMoreListAdapter mGroupAdapter;
    /**
     * Null until the first page arrives, then created once and handed to the adapter. Later pages
     * append to it, and init loads clear it first.
     */
    private List<GroupModel> mGroupDatas;
    private ListView mListView;
    /**
     * Read once from MemberDBHelper in initView; doFilter checks creators against it, and the
     * adapter gets the same map.
     */
    private HashMap<String, MemberModel> mMemberMap;
    private View mFoot;


    /**
     * Values of the "type" argument. Only LIST_TYPE_OFFICIAL picks the official URL; any other
     * value, including 0 when no type is given, loads hot groups.
     */
    public static final int LIST_TYPE_OFFICIAL = 1;
    public static final int LIST_TYPE_HOT = 2;
    private int mType;
    /**
     * Passed as showLoading by initData, so it controls the loading indicator on both the first
     * load and every pull refresh.
     */
    private boolean mInitLoading;

    /**
     * False until the first reply, so no scroll-triggered load runs before the first page arrives.
     */
    private boolean hasMore;
    private boolean isLoading;
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;
    /**
     * Footer changes arrive as messages, so every add or remove of the footer runs on this
     * handler's thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    // Removed first so that repeated FOOT_SHOW messages leave only one footer
                    // attached.
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mListView.removeFooterView(mFoot);
                    break;
            }
        }

        ;
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, mType stays 0 (hot groups) and mInitLoading stays false.
        if (b != null) {
            mType = b.getInt("type");
            mInitLoading = b.getBoolean("initLoading", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that the reply touches already exist.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_list, container,
                false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mPullToRefreshView = (PullRefreshLayout) rootView
                .findViewById(R.id.pullToRefreshView);
        mPullToRefreshView.disableWhenHorizontalMove(true);// 防止横向滑动冲突
        mEmptyHintView = (EmptyHintView) rootView.findViewById(R.id.empty_hint);
        mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setEmptyView(mEmptyHintView);

        // Inflated without a parent, so it gets explicit AbsListView layout parameters with a 50dp
        // height.
        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);

        MemberDBHelper memberDB = MemberDBHelper.getInstance();
        // The database is opened only long enough to copy the member map.
        memberDB.openDatabase();
        mMemberMap = memberDB.getMemberMap();
        memberDB.closeDatabase();

        mGroupAdapter = new GroupMoreListAdapter(mContext, mGroupDatas, mMemberMap);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Clicks on the footer have a position at or past the data size and are ignored.
                if (mGroupDatas != null && arg2 < mGroupDatas.size()) {
                    Intent intent = new Intent(mContext, GroupSimpleDetailActivity.class);
                    intent.putExtra("id", mGroupDatas.get(arg2).getId());
                    mContext.startActivity(intent);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page only when the end is visible, the last reply said more
                    // exist, and no request is outstanding.
                    if (mLastItemVisible && hasMore && !isLoading) {
                        String offset = "0";
                        if (mGroupDatas != null && mGroupDatas.size() > 0) {
                            // The offset is the created timestamp of the last loaded group, so the
                            // server continues after it; with no rows the offset stays "0".
                            offset = mGroupDatas.get(mGroupDatas.size() - 1).getCreatedTimeStamp() + "";
                        }
                        // init is false, so the reply appends rather than clearing.
                        httpGetGroupData(offset, false, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the visible range reaches the second-to-last item. For example, 21
                // items (20 rows plus footer) with first 12 and 9 visible gives 21 >= 20, which is
                // true.
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;

            }
        });
        // A footer is present when setAdapter runs, so the ListView wraps the adapter in one that
        // supports footers. Older Android versions need this before a footer can be added later,
        // as the Handler does.
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mGroupAdapter);
        mListView.removeFooterView(mFoot);
        int imageRes = R.drawable.bg_empty_public_group_list;
        if (mType == LIST_TYPE_OFFICIAL) {
            imageRes = R.drawable.bg_empty_offic_group_list;
        }
        mEmptyHintView.setData(0, imageRes);

        mGroupAdapter.setListView(mListView);

        mPullToRefreshView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the first page and, through init, replaces the rows.
                initData();
            }
        });
    }

    private void initData() {
        // Offset "0" with init true, so the reply clears any existing rows before adding the first
        // page.
        httpGetGroupData("0", mInitLoading, true);
    }

    /**
     * isLoading is set while a request is out and cleared when it ends, so a second
     * scroll-to-end before the reply does not request the same offset twice.
     */
    private void httpGetGroupData(String offset, boolean showLoading, final boolean init) {
        // Without a connection no request is made, and only the refresh animation is ended.
        if (XHttpHelper.checkHttp(mContext)) {
            String s;
            if (mType == LIST_TYPE_OFFICIAL) {
                s = URLList.getFullUrl("/rest/group/get-user-all-official-group.json");
            } else {
                s = URLList.getFullUrl("/rest/group/get-hot-group.json");
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("offset", offset);
            params.put("limit", LIMIT);

            // Set before the post and cleared in both onSuccess and onFailure.
            isLoading = true;
            XHttpClient.post(s, params, new XHttpHandler(mContext, showLoading,
                    getResources().getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    isLoading = false;
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                    if (object != null) {
                        JSONObject pageObject = object.optJSONObject("page");
                        Gson gson = new Gson();
                        // Decides whether scroll loads continue and whether the footer stays
                        // shown.
                        hasMore = pageObject.optBoolean("hasMore");
                        if (hasMore) {
                            handler.obtainMessage(FOOT_SHOW).sendToTarget();
                        } else {
                            handler.obtainMessage(FOOT_HIDE).sendToTarget();
                        }
                        Type listType = new TypeToken<List<GroupModel>>() {
                        }.getType();
                        JSONArray array = pageObject.optJSONArray("content");
                        if (array != null) {
                            List<GroupModel> groupList = gson.fromJson(array.toString(), listType);
                            if (init) {
                                if (mGroupDatas != null) {
                                    // Cleared before doFilter, so during a member fetch the list
                                    // is empty until the callback adds the new page.
                                    mGroupDatas.clear();
                                    mGroupAdapter.notifyDataSetChanged();
                                }
                            }
                            doFilter(groupList);
                        } else {
                            // A reply with no "content" array leaves the rows unchanged.
                            mPullToRefreshView.refreshComplete();
                        }
                    } else {
                        mPullToRefreshView.refreshComplete();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    // Cleared on failure so that the next scroll to the end can retry the same
                    // offset.
                    isLoading = false;
                    mPullToRefreshView.refreshComplete();
                }
            });

        } else {
            mPullToRefreshView.refreshComplete();
        }
    }

    /**
     * Joins the creator ids missing from mMemberMap as "id=0" pairs separated by commas. For
     * example, missing creators a and b give "a=0,b=0," and then "a=0,b=0" once the trailing comma
     * is cut. A creator shared by several groups appears once per group.
     */
    private void doFilter(final List<GroupModel> groupList) {
        StringBuilder sb = new StringBuilder("");
        for (GroupModel gm : groupList) {
            if (!mMemberMap.containsKey(gm.getCreatorId())) {
                sb.append(gm.getCreatorId() + "=" + "0");
                sb.append(",");
            }
        }
        // When every creator is already known, the page is appended at once without a member
        // request.
        if (!TextUtils.isEmpty(sb)) {
            // 去掉末尾的逗号
            String udateIds = sb.subSequence(0, sb.length() - 1).toString();
            HttpDataHelper.httpGetMembersByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener() {
                @Override
                public void getData(boolean get) {
                    // The list is created on the first delivered page and handed to the adapter
                    // once; later pages reuse it.
                    if (mGroupDatas == null) {
                        mGroupDatas = new ArrayList<GroupModel>();
                        mGroupAdapter.updateData(mGroupDatas);
                    }
                    // The page is appended whatever value get has.
                    mGroupDatas.addAll(groupList);
                    mGroupAdapter.notifyDataSetChanged();
                    // Ends the pull-to-refresh animation only once the rows have been added. A
                    // reply with an error or no "content" array ends it in httpGetGroupData.
                    mPullToRefreshView.refreshComplete();
                }
            }, true, mContext, mUserId, udateIds);
        } else {
            // Same lazy creation and append as in the callback, without waiting for a member
            // request.
            if (mGroupDatas == null) {
                mGroupDatas = new ArrayList<GroupModel>();
                mGroupAdapter.updateData(mGroupDatas);
            }
            mGroupDatas.addAll(groupList);
            mGroupAdapter.notifyDataSetChanged();
            mPullToRefreshView.refreshComplete();
        }

    }

}
