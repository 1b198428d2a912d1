/*
 * Shows a paged list of tasks fetched from a task search endpoint, driven either by a free-text
 * search word or by selected filter tags, with pull-to-refresh, load-more when the list rests at
 * the bottom, and a search box. Every fetch goes through doFindTaskBySearch, which builds the
 * request from the search word, mTagMaps, mMiddleTags and offSet. Its success handler fills
 * mListData, hands it to the adapter through updateData, and updates hasMore, offSet and the
 * footer. A null search word selects the tag filters, while any non-null word, even an empty one,
 * ignores them. Callers that start a new query reset mPage to 1 and offSet to null first, so the
 * next success replaces the list instead of appending to it. Two broadcast receivers reload the
 * list after a successful sync and patch single items in place.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.adapter.ScheduleItemNoHeadAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TagItem;
import com.quadania.tw.model.TaskCountModle;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private PullToRefreshListView mListView;
    private ImageButton mSearchBtn;
    private EditText mSearchEdit;
    private ListView mList;
    private View mFoot;
    /**
     * Set only from a successful response's page.hasMore. The scroll listener reads it to choose
     * between requesting the next page and dropping the footer. It is set back to true after a
     * later page fails or is not sent.
     */
    private boolean hasMore = false;
    /**
     * Page counter that is only compared with 1. A value of 1 makes the next successful response
     * clear mListData before adding tasks, and any larger value makes it append.
     */
    private int mPage = 1;
    private List<ScheduleModel> mListData;
    private ScheduleItemNoHeadAdapter mAdapter;
    private ImageView ivCreate;
    private TextView etSearch;
    /**
     * Two label names, filled from the first two entries of a response's labelList and passed to
     * the adapter with each update. Any further entries are ignored.
     */
    private String[] mLabels = new String[2];

    /*
     * 搜索条件 或任务key
     */
    private String mSearchWords = "";
    /**
     * Filter groups keyed by "search_tag_update", "search_tag_join", "search_tag_group" and
     * "search_tag_lables". They are read only when the search word passed to doFindTaskBySearch is
     * null.
     */
    private Map<String, List<TagItem>> mTagMaps = new HashMap<String, List<TagItem>>();
    /**
     * Date and status filter tags, matched by their exact content text in doFindTaskBySearch and
     * likewise read only in tag mode.
     */
    private List<TagItem> mMiddleTags = new ArrayList<TagItem>();

    /**
     * @param tagMaps
     * @param middleTags 刷新后的数据重设会tag
     */
    public void setTagsData(Map<String, List<TagItem>> tagMaps, List<TagItem> middleTags) {
        // Only stores the tags, and nothing is fetched here. They take effect at the next call
        // that reaches doFindTaskBySearch with a null search word.
        mTagMaps = tagMaps;
        mMiddleTags = middleTags;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered on mContext here and unregistered in onDestroy, so they
        // span the fragment's whole life rather than only its view's.
        mContext.registerReceiver(
                mSyncReceiver,
                new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE));
        mContext.registerReceiver(updateReceiver, new IntentFilter(
                MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE));
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer added in findViewById is taken off so it appears only after a response
        // reports more pages.
        mList.removeFooterView(mFoot);
        // After 300 ms the spinner is shown and the first page is loaded with the current search
        // word. That word starts as an empty string, so the first request carries neither a
        // searchWord nor any tag filters.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setRefreshing();
                doFindTaskBySearch(mSearchWords);
            }
        }, 300);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The footer is inflated with no parent, and its size is set in findViewById before it is
        // attached.
        rootView = inflater.inflate(R.layout.fragment_schedule_no_head_list, null);
        mFoot = inflater.inflate(R.layout.list_load_more, null);
        findViewById();
        return rootView;
    }

    /**
     * Reloads from the first page only when the isUploadSuccess extra is true. A missing extra
     * counts as false and is ignored.
     */
    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isUploadSuccess = intent.getBooleanExtra("isUploadSuccess",
                    false);
            if (isUploadSuccess) {
                mPage = 1;
                offSet = null;
                doFindTaskBySearch(mSearchWords);
            }
        }

    };

    /**
     * Id of the last task in mListData after a success, sent as "offset" so the server continues
     * after that task. Null asks for the first page.
     */
    private String offSet = null;

    /**
     * Binds views and wires all listeners. It runs from onCreateView, so mList, mFoot and
     * mListView exist before onActivityCreated removes the footer and starts the first load.
     */
    private void findViewById() {
        layoutAdd = (LinearLayout) rootView.findViewById(R.id.layoutAdd);
        ivCreate = (ImageView) rootView.findViewById(R.id.ivCreate);
        etSearch = (TextView) rootView.findViewById(R.id.etSearch);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.sticky_list);
        // This inner ListView holds the footer, the adapter and the scroll listener. The
        // pull-to-refresh wrapper only handles the pull gesture.
        mList = mListView.getRefreshableView();
        // 设置底部视图加载时的宽高
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
        mList.addFooterView(mFoot);
        mListData = new ArrayList<ScheduleModel>();
        // The adapter is built with the same list and label array that later responses fill and
        // pass back through updateData.
        mAdapter = new ScheduleItemNoHeadAdapter(mContext, mListData, mLabels);
        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (mList.getLastVisiblePosition() == (mList.getCount() - 1)) {
                            if (hasMore) {
                                // A page is requested only when the list comes to rest with its
                                // last row, the footer included, in view, and hasMore is true. The
                                // next page is found by offSet, not mPage. mPage only decides
                                // whether the next success clears the list. hasMore stays false
                                // until the answer comes, so resting at the bottom again does not
                                // ask for the same page twice.
                                hasMore = false;
                                mPage += 1;// 请求页+1
                                doFindTaskBySearch(mSearchWords);
                            } else {
                                // 全部加载完成
                                mList.removeFooterView(mFoot);
                            }
                        }
                        break;
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(mContext
                        .getApplicationContext(), System
                        .currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull resets paging, so its response replaces the list with the first page of
                // the current query.
                mPage = 1;
                offSet = null;
                doFindTaskBySearch(mSearchWords);
            }
        });
        ivCreate.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action or Enter is consumed here without starting a search. A click on
                // this view opens the create screen instead.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
        mSearchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        mSearchBtn = (ImageButton) rootView.findViewById(R.id.search_btn);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // A hardware Enter arrives as a down event and an up event. The up event is
                // consumed here, so the search below runs once, on the down event.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // The keyboard's search action or Enter reads the text, closes the keyboard and
                // starts a new query through searchByKeyWords.
                if (EditorInfo.IME_ACTION_SEARCH == actionId
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchWords = mSearchEdit.getText().toString();
                    InputMethodUtils.closeInputMethod(mContext);
                    searchByKeyWords(searchWords);
                    return true;
                }
                return false;
            }

        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button takes the same path as the keyboard search action.
                String searchWords = mSearchEdit.getText().toString();
                InputMethodUtils.closeInputMethod(mContext);
                searchByKeyWords(searchWords);
            }
        });

    }

    private LinearLayout layoutAdd;

    @Override
    public void onClick(View v) {
        // Both the create icon and the search text view open TaskCreateActivity.
        switch (v.getId()) {
            case R.id.ivCreate:
            case R.id.etSearch:
                Intent intent = new Intent(mContext,
                        TaskCreateActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSyncReceiver != null) {
            mContext.unregisterReceiver(mSyncReceiver);
        }
        if (updateReceiver != null) {
            mContext.unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts a new text query. The words are stored so that later pulls and page loads reuse them,
     * paging is reset, and after 300 ms the spinner is shown and the fetch starts. Empty words
     * fetch with no searchWord and no tag filters.
     */
    public void searchByKeyWords(String searchWords) {
        this.mSearchWords = searchWords;
        mPage = 1;
        offSet = null;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setRefreshing();
                doFindTaskBySearch(mSearchWords);
            }
        }, 300);
    }

    /**
     * 筛选功能重设置任务key 并刷新数据
     *
     * @param tagMaps
     * @param middleTags
     */
    public void getDataFromNetByTags(Map<String, List<TagItem>> tagMaps, List<TagItem> middleTags) {
        // Switches to tag mode by setting mSearchWords to null, so later pulls and page loads keep
        // using these tags. Unlike searchByKeyWords, the fetch starts at once and no spinner is
        // shown.
        this.mTagMaps = tagMaps;
        this.mMiddleTags = middleTags;
        this.mSearchWords = null;
        mPage = 1;
        offSet = null;
        doFindTaskBySearch(null);
    }

    /**
     * 按搜索词请求网络数据
     *
     * @param searchWords
     */
    public void getDateFromNetBySearchWords(String searchWords) {
        // mPage and offSet are left as they are. The request therefore continues after offSet when
        // it is set, and the result replaces the list only if mPage is 1.
        doFindTaskBySearch(searchWords);
    }

    /**
     * 搜索任务
     * 
     * @param searchWords
     */
    public void doFindTaskBySearch(String searchWords) {
        // When checkHttp returns false, no request is sent, and the else branch only closes the
        // spinner.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/new-find-tasks.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // userId and all=false are sent with every request, in both the tag mode and the
            // search mode.
            params.put("userId", mLoginModel.getId());
            params.put("all", false);
            // 标示查询条件
            if (searchWords == null) {
                // An empty or null tag map adds no group filters, but the middle tags below are
                // still applied.
                if (mTagMaps != null && mTagMaps.size() > 0) {
                    // 排序
                    List<TagItem> orderTags = mTagMaps.get("search_tag_update");
                    if (orderTags != null) {
                        // Every selected entry is put under the same key, orderInfo.
                        for (TagItem item : orderTags) {
                            if (item.isSelect) {
                                params.put("orderInfo", item.content);
                            }
                        }
                    }
                    // 创建
                    List<TagItem> statusTags = mTagMaps.get("search_tag_join");
                    if (statusTags != null) {
                        for (TagItem item : statusTags) {
                            if (item.isSelect) {
                                // A selected "我参与" adds both asLeader and asMember, and any other
                                // selected entry adds asCreator.
                                if (item.content.equals("我参与")) {
                                    params.put("asLeader", true);
                                    params.put("asMember", true);
                                } else {
                                    params.put("asCreator", true);
                                }
                            }
                        }
                    }
                    // 分组
                    List<TagItem> groupTags = mTagMaps.get("search_tag_group");
                    if (groupTags != null) {
                        // The contents of the selected tags are joined, each followed by a comma.
                        // For example, "a" and "b" give "a,b,". With none selected, the empty
                        // builder is still put.
                        StringBuilder sb = new StringBuilder();
                        for (TagItem item : groupTags) {
                            if (item.isSelect) {
                                sb.append(item.content + ",");
                            }
                        }
                        params.put("groupIds", sb);
                    }
                    // 标签
                    List<TagItem> labelTags = mTagMaps.get("search_tag_lables");
                    if (labelTags != null) {
                        // Label filters are built the same way as groups: selected contents, each
                        // followed by a comma, put under labelIds even when empty.
                        StringBuilder sb = new StringBuilder();
                        for (TagItem item : labelTags) {
                            if (item.isSelect) {
                                sb.append(item.content + ",");
                            }
                        }
                        params.put("labelIds", sb);
                    }

                }
                if (mMiddleTags != null) {
                    for (TagItem item : mMiddleTags) {
                        if (item.isSelect) {
                            // "今天" sets endDate from genTimeData3 with the current time given for
                            // both arguments.
                            if (item.content.equals("今天")) {
                                params
                                        .put(
                                                "endDate",
                                                TimeUtils
                                                        .genTimeData3(
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis()));
                            } else if (item.content.equals("明天")) {
                                // "明天" adds 48 * 60 * 60 * 1000 = 172,800,000 ms to
                                // getTodayStartTime before formatting the endDate.
                                params.put("endDate", TimeUtils.genTimeData3(com.quadania.tw.utils.DateUtils
                                        .getTodayStartTime() + 48 * 60 * 60 * 1000, System
                                        .currentTimeMillis()));
                            } else if (item.content.equals("延期")) {
                                // The remaining status tags each turn on their own include flag,
                                // so several selected tags add several flags.
                                params.put("includeOutOfDate", true);
                            } else if (item.content.equals("未指定")) {
                                params.put("includeNoEndDate", true);
                            } else if (item.content.equals("进行中")) {
                                params.put("includeProceed", true);
                            } else if (item.content.equals("已完成")) {
                                params.put("includeDone", true);
                            }
                        }
                    }
                }
            } else {
                // In search mode the tags are ignored entirely, and an empty word adds nothing,
                // which leaves only userId, all, offset and limit.
                if (!TextUtils.isEmpty(searchWords)) {
                    params.put("searchWord", searchWords);
                }

            }
            // offset is present only after a success within the current query, because every reset
            // path sets offSet to null.
            if (offSet != null) {
                params.put("offset", offSet);
            }
            // 每次加载数量
            params.put("limit", 10);
            // The handler's callbacks update the shared list, the paging state and the footer, and
            // onFinish closes the spinner after both success and failure.
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, false) {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // checkError yields null for an error response. In that case the list, paging
                    // state and footer stay unchanged, and onFinish still closes the spinner.
                    JSONObject json = XHttpHelper.checkError(mContext, responseBody,
                            "同步任务数据失败");
                    if (json != null) {
                        // A first page replaces the list, and later pages are appended to it.
                        if (mPage == 1) {
                            mListData.clear();
                        }
                        // Without a page object, nothing below runs, and hasMore keeps its value.
                        JSONObject obj = json.optJSONObject("page");
                        if (obj != null) {
                            // optBoolean gives false when hasMore is missing, which ends paging.
                            hasMore = obj.optBoolean("hasMore");
                            JSONArray jaContent = obj.optJSONArray("content");
                            Gson gson = new Gson();
                            if (jaContent != null) {
                                Type type = new TypeToken<List<ScheduleModel>>() {
                                }.getType();
                                List<ScheduleModel> mTasks = gson.fromJson(jaContent.toString(), type);
                                // Tasks are appended in the order the server returned them.
                                mListData.addAll(mTasks);
                            }
                            if (mListData.size() > 0) {
                                // The last task's id becomes the offset for the next page.
                                offSet = mListData.get(mListData.size() - 1).getId();
                            } else {
                                // An empty list leaves offSet unchanged and shows the no-data
                                // toast.
                                ToastUtils.show(mContext, getString(R.string.query_no_data),
                                        Toast.LENGTH_SHORT);
                            }
                            // Removing and then re-adding the footer keeps at most one copy, and
                            // it is present only while more pages exist.
                            mList.removeFooterView(mFoot);
                            if (hasMore) {
                                mList.addFooterView(mFoot);
                            }
                            JSONArray labelList = json.optJSONArray("labelList");
                            for (int i = 0; i < labelList.length(); i++) {
                                try {
                                    JSONObject jsonObj = labelList.getJSONObject(i);
                                    // Only as many names as mLabels can hold are copied. An entry
                                    // without a name is skipped, and the slot keeps its old value.
                                    if (i < mLabels.length) {
                                        mLabels[i] = jsonObj.getString("name");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The adapter receives the updated list and labels together.
                            mAdapter.updateData(mListData, mLabels);
                            // 返回任务数量统计数据、
                            TaskCountModle modle = gson.fromJson(json
                                    .optJSONObject("taskCount").toString(),
                                    TaskCountModle.class);
                            // Each top group becomes a TagItem. An entry missing name or id is
                            // skipped, because add runs only after both reads succeed.
                            JSONArray topGroupList = json.optJSONArray("topGroupList");
                            List<TagItem> groupTags = new ArrayList<TagItem>();
                            if (topGroupList != null) {
                                for (int i = 0; i < topGroupList.length(); i++) {
                                    TagItem item = new TagItem();
                                    try {
                                        JSONObject jsonObj = topGroupList
                                                .getJSONObject(i);
                                        item.content = jsonObj.getString("name");
                                        item.id = jsonObj.getString("id");
                                        groupTags.add(item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Top labels are parsed the same way as top groups.
                            JSONArray topLabelList = json.optJSONArray("topLabelList");
                            List<TagItem> lableTags = new ArrayList<TagItem>();
                            if (topLabelList != null) {
                                for (int i = 0; i < topLabelList.length(); i++) {
                                    TagItem item = new TagItem();
                                    try {
                                        JSONObject jsonObj = topLabelList
                                                .getJSONObject(i);
                                        item.content = jsonObj.getString("name");
                                        item.id = jsonObj.getString("id");
                                        lableTags.add(item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody,
                        Throwable error) {
                    super.onFailure(statusCode, header, responseBody, error);
                    // A failed page is asked for again at the next rest at the bottom.
                    if (mPage > 1) {
                        hasMore = true;
                    }
                    // mListData is not touched on failure, so the redraw shows the list as it
                    // already was.
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The spinner is closed 300 ms after every sent request ends, whatever its
                    // outcome.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 300);

                }

            });
        } else {
            // Without a network, no request is sent, and only the pull-to-refresh spinner is
            // closed. A page not asked for is asked for again at the next rest at the bottom.
            if (mPage > 1) {
                hasMore = true;
            }
            // As in onFinish, the spinner is closed and the list redrawn after 300 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                }
            }, 300);
        }
    }

    /**
     * Orders tasks for section headers. DELAY tasks get header id -1 and NEW tasks 0. Other tasks
     * share an id per formatted end date, numbered from 1 in order of first appearance. For
     * example, end dates on days A, B, A give 1, 2, 1. mListData is then replaced by DELAY, then
     * NEW, then the others.
     */
    private List<ScheduleModel> generateHeaderId(List<ScheduleModel> list) {
        int mHeaderId = 1;
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        List<ScheduleModel> hasHeaderIdList = new ArrayList<ScheduleModel>();
        List<ScheduleModel> listDelay = new ArrayList<ScheduleModel>();
        List<ScheduleModel> listNew = new ArrayList<ScheduleModel>();
        List<ScheduleModel> listNormal = new ArrayList<ScheduleModel>();
        ListIterator<ScheduleModel> it = list.listIterator();
        while (it.hasNext()) {
            ScheduleModel mGridItem = it.next();
            if (mGridItem.getStatus().equals("DELAY")) {
                mGridItem.setHeaderId(-1);
                listDelay.add(mGridItem);
            } else if (mGridItem.getStatus().equals("NEW")) {
                mGridItem.setHeaderId(0);
                listNew.add(mGridItem);
            } else {
                listNormal.add(mGridItem);
            }
        }
        it = listNormal.listIterator();

        while (it.hasNext()) {
            ScheduleModel mGridItem = it.next();
            // The end date is formatted with 0 as the second argument, and the result is the key
            // for grouping tasks by day.
            String ymd = TimeUtils.genTimeData3(mGridItem.getEndDateStamp(),
                    0);
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }

        // mListData is cleared only after every task has been split into the three lists, so
        // mListData itself can be passed in.
        mListData.clear();
        hasHeaderIdList.addAll(listDelay);
        hasHeaderIdList.addAll(listNew);
        hasHeaderIdList.addAll(listNormal);
        mListData.addAll(hasHeaderIdList);
        return hasHeaderIdList;
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces one item in place from a broadcast bundle holding position, change_type and
            // taskModel.
            Bundle b = intent.getBundleExtra("bundle");
            if (b != null) {
                int pos = b.getInt("position", -1);
                int changType = b.getInt("change_type", -1);
                ScheduleModel task = b.getParcelable("taskModel");
                // Only change types 3, 4 and 8 are applied, and only with a non-null task and a
                // position inside the current list.
                if ((changType == 4
                        || changType == 8 || changType == 3)
                        && task != null && mListData != null && pos >= 0 && mListData.size() > pos
                        && mListData.get(pos) != null) {
                    // The replaced item's header id is carried over, so the new task stays in the
                    // same group.
                    task.setHeaderId(mListData.get(pos).getHeaderId());
                    mListData.remove(pos);
                    mListData.add(pos, task);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    /**
     * Lets callers outside the fragment redraw the list after changing shared data.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

}
