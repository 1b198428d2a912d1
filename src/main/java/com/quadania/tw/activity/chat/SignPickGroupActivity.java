/*
 * Lets the user pick one group and returns it to the caller as the "select" extra with RESULT_OK.
 * The list starts with the local contact groups minus the ids passed in "select", and a keyword
 * search replaces it with paged server results. Typing a keyword or tapping search calls
 * autoRefresh on the pull-to-refresh layout, whose handler resets pageNum to 1 and calls
 * doHttpSearch. Scrolling to the end while hasMore is true fetches the next page. Every group seen
 * from the intent, the database, the search or the recommend call is also stored by id in
 * mTotalMap.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPickGroupListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignPickGroupActivity extends BaseActionBarActivity {
    /**
     * Message codes for the handler, sent by checkMore to show or remove the "load more" footer.
     */
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;
    private PullRefreshLayout mListView;
    private LayoutInflater mInflater;
    private EditText mSearchEdit;
    private ImageButton mSearchBtn;
    private ListView mList;
    private TaskPickGroupListAdapter mDataAdapter;
    /**
     * Groups collected by id from every source. The first model stored for an id is kept, and
     * later duplicates are ignored.
     */
    private HashMap<String, GroupModel> mTotalMap;
    private List<String> listPickedId;
    private List<GroupModel> mCommendList;
    /**
     * Backing list for the adapter. onCreate replaces it with the database list, and a search on
     * page 1 clears and refills it in place.
     */
    private List<GroupModel> mDataList = new ArrayList<>();
    private final int pageSize = 10;
    private int pageNum = 1;
    /**
     * Set from the "hasMore" field of each search response. It gates loading the next page and
     * chooses which footer message checkMore sends.
     */
    private boolean hasMore = false;
    private View rootView;

    public String id;
    public String name;
    public String avatarUrl;
    public String creatorName;
    public long createDate;
    public long lastUpdateTime;
    public String groupType;
    public String[] members;
    public String[] labels;
    public String orgPath;
    ArrayList<GroupModel> listGroupShow;
    /**
     * Ids passed in the "select" extra. removeSelect drops these groups from mDataList.
     */
    private List<String> selectIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: removeSelect filters mDataList before initView wraps it in the
        // adapter, initData needs the adapter to exist, and moveGroupToFirst reorders the list the
        // adapter already shows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_pick_group);

        getSupportActionBar().setTitle(getResources().getString(R.string.choose_group));

        mInflater = LayoutInflater.from(mContext);
        mTotalMap = new HashMap<>();
        GroupDBHelper groupDB = GroupDBHelper.getInstance();
        // The database is opened only for this read and closed right after the group list is
        // taken.
        groupDB.openDatabase();
        mDataList = groupDB.getContactGroupList();
        groupDB.closeDatabase();
        //去除已选群组
        selectIds = getIntent().getStringArrayListExtra("select");
        removeSelect();
        initView();
        initData();
        setList();
        doHttpCommend();
        moveGroupToFirst();

    }

    private void initView() {
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
        mDataAdapter = new TaskPickGroupListAdapter(this, mDataList);
        mDataAdapter.setIsSign(true);

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Enter key events other than ACTION_DOWN are consumed with no action, so a single
                // key press does not start two searches.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Action id 3 or an Enter key starts a search with the trimmed-free text as typed.
                // An empty field only shows a toast and still consumes the event.
                if (3 == actionId
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String edit = mSearchEdit.getText().toString();
                    if (TextUtils.isEmpty(edit)) {
                        Toast.makeText(mContext,
                                getResources().getString(R.string.empty_key_words), Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodUtils.closeInputMethod(SignPickGroupActivity.this);
                        // Resetting to page 1 makes doHttpSearch clear the list before adding
                        // results.
                        pageNum = 1;
                        // getDataFromNet only triggers autoRefresh, so the search itself runs in
                        // onRefreshBegin, which reads the keyword from the field again.
                        getDataFromNet(edit);
                    }
                    return true;
                }

                return false;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edit = mSearchEdit.getText().toString();
                if (TextUtils.isEmpty(edit)) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.empty_key_words), Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodUtils.closeInputMethod(SignPickGroupActivity.this);
                    pageNum = 1;
                    getDataFromNet(edit);
                }
            }
        });

        mListView = (PullRefreshLayout) findViewById(R.id.group_list);
        mList = (ListView) findViewById(R.id.listView);
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        // The footer gets a fixed 50dp height and starts hidden. checkMore later shows or removes
        // it once a response says whether more pages exist.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(params);
        mList.addFooterView(rootView);
        mList.setFooterDividersEnabled(false);
        rootView.setVisibility(View.GONE);
        mList.setAdapter(mDataAdapter);
        mList.setOnScrollListener(myOnScrollListener);
        mListView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A manual pull also restarts at page 1, so it reloads the first page of the
                // current keyword.
                pageNum = 1;
                doHttpSearch(mSearchEdit.getText().toString());
            }
        });
    }

    private void initData() {
        // Groups passed in "pick" become the preselected ids shown by the adapter. Null models and
        // empty ids are skipped, and duplicate ids are kept once.
        listGroupShow = getIntent().getParcelableArrayListExtra("pick");
        listPickedId = new ArrayList<>();

        if (listGroupShow != null && listGroupShow.size() > 0) {

            for (GroupModel m : listGroupShow) {
                if (m != null) {
                    String id = m.getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (!listPickedId.contains(id)) {
                            listPickedId.add(id);
                        }
                        if (!mTotalMap.containsKey(id)) {
                            mTotalMap.put(id, m);
                        }
                    }
                }
            }

            mDataAdapter.setListSelect(listPickedId);
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds each model to mTotalMap unless its id is already present, so earlier entries win. A
     * null list does nothing.
     */
    private void addToTotal(List<GroupModel> list) {
        if (list != null) {
            for (GroupModel model : list) {
                if (!mTotalMap.containsKey(model.getId())) {
                    mTotalMap.put(model.getId(), model);
                }
            }
        }
    }

    private void setList() {
        addToTotal(mDataList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative id means the tap hit a row the adapter has no item for, such as the
                // footer, so it is ignored.
                if (id < 0) {
                    return;
                }
                // The row id is used as an index into mDataList, so adapter ids must match list
                // positions.
                GroupModel model = mDataList.get((int) id);
                Intent intent = new Intent();
                intent.putExtra("select", model);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    private void getDataFromNet(String name) {
        mListView.autoRefresh();
    }

    private void doHttpSearch(String name) {
        // With no network or an empty keyword, no request is sent. The refresh spinner is only
        // stopped after 300 ms.
        if (XHttpHelper.checkHttp(mContext) && !TextUtils.isEmpty(name)) {
            String url = URLList.getFullUrl("/rest/query/paged.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("keyword", name);
            // Type key 1 is used both here and when parsing the response into QueryModels, so the
            // result list is read as groups.
            params.put("type", QueryModel.getTypeKey(1));
            params.put("page", pageNum);
            params.put("pageSize", pageSize);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, getResources().getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        List<QueryModel> queryData = new ArrayList<>();
                        QueryModel.initQueryModels(queryData, 1, payload.optJSONArray("list"), false);
                        // Page 1 replaces the list, and later pages append to it. For example,
                        // page 2 of 10 results grows a 10-row list to 20.
                        if (pageNum == 1) {
                            mDataList.clear();
                        }
                        if (queryData != null) {
                            List<GroupModel> tempListData = analyzeToGroupModelList(queryData);
                            mDataList.addAll(tempListData);
                            // New results are filtered again by the "select" ids, so groups the
                            // caller excluded never reappear from a search.
                            removeSelect();
                            mDataAdapter.updateData(mDataList);
                            mDataAdapter.notifyDataSetChanged();
                            addToTotal(tempListData);
                        }
                        // The "not found" toast is shown only when the first page leaves the list
                        // empty.
                        if (pageNum == 1 && mDataList.size() == 0) {
                            Toast.makeText(mContext, getResources().getString(R.string.group_not_found), Toast.LENGTH_SHORT).show();
                        }

                        hasMore = payload.optBoolean("hasMore");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    mDataAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The 300 ms delay keeps the refresh header visible briefly even for fast
                    // responses. checkMore runs immediately with the hasMore value from this
                    // response.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.refreshComplete();
                        }
                    }, 300);
                    checkMore();
                }
            });
        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.refreshComplete();
                    mDataAdapter.notifyDataSetChanged();
                }
            }, 300);
        }
    }

    /**
     * Converts only QueryModels that carry a group. Others are skipped, and the local list shadows
     * the mDataList field.
     */
    private List<GroupModel> analyzeToGroupModelList(List<QueryModel> mQueryData) {
        List<GroupModel> mDataList = new ArrayList<>();
        if (mQueryData != null) {
            for (QueryModel model : mQueryData) {
                QueryModel.Group group = model.getGroup();
                if (null != group) {
                    GroupModel groupModel = new GroupModel();
                    groupModel.setId(group.id);
                    groupModel.setName(group.name);
                    groupModel.setAvatar(group.avatarUrl);
                    groupModel.setCreatedDateTime(TimeUtils.getTimeData(group.createDate));
                    groupModel.setLastOperateDatetime(group.lastUpdateTime);
                    groupModel.setType(group.groupType);
                    String members = "";
                    // Joins the member ids with commas and no trailing separator. For example,
                    // ["u1","u2","u3"] gives "u1,u2,u3".
                    for (int i = 0; i < group.members.length; i++) {
                        if (i != group.members.length - 1) {
                            members += group.members[i] + ",";
                        } else {
                            members += group.members[i];
                        }
                    }
                    groupModel.setMembers(members);
                    mDataList.add(groupModel);
                }
            }
        }
        return mDataList;
    }


    /**
     * Fetches recommended groups for the logged-in user. The results only feed mTotalMap and are
     * not added to the visible list.
     */
    private void doHttpCommend() {
        if (XHttpHelper.checkHttp(mContext)) {

            String url = URLList.getFullUrl("/rest/recommend/get.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("type", "group");
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getResources().getString(R.string.error_load_recommend));
                    if (payload != null) {
                        JSONArray list = payload.optJSONArray("list");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<GroupModel>>() {
                        }.getType();
                        // Gson parses the "list" array straight into GroupModel objects through
                        // the TypeToken's generic list type.
                        mCommendList = gson.fromJson(list.toString(), listType);
                        if (mCommendList != null && mCommendList.size() > 0) {
                            addToTotal(mCommendList);
                        }
                    }
                    // This also ends any refresh animation that was running, 300 ms after the
                    // response.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.refreshComplete();
                        }
                    }, 300);
                }
            });
        }
    }

    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        // Updated by onScroll and read when scrolling stops, so the next page loads only after the
        // user settles at the end.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (mLastItemVisible) {
                    if (hasMore) {
                        // The page number is raised before the request, and doHttpSearch appends
                        // that page's results because pageNum is no longer 1.
                        pageNum++;
                        doHttpSearch(mSearchEdit.getText().toString());
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Counts as the end when the last visible row reaches the second-to-last item. For
            // example, 11 items with the first at 3 and 7 visible gives 3 + 7 = 10 ≥ 10, which is
            // true.
            mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

        }
    };

    /**
     * 如果传入了groupId,就把该群组放置在列表第一个
     */
    private void moveGroupToFirst() {
        // With an empty list there is nothing to reorder, and the "groupId" extra is not read.
        if (mDataList == null || mDataList.size() == 0)
            return;

        if (getIntent().hasExtra("groupId")) {
            String groupId = getIntent().getStringExtra("groupId");
            int posation = 0;
            GroupModel model = null;
            // If several rows share the id, the last one found is moved.
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getId().equals(groupId)) {
                    posation = i;
                    model = mDataList.get(i);
                }
            }
            if (model != null) {
                // Swaps rather than shifts. For example, [A, B, C] with groupId C becomes [C, B,
                // A], and rows between the two keep their places.
                GroupModel firstModel = mDataList.get(0);
                mDataList.set(0, model);
                mDataList.set(posation, firstModel);
                mDataAdapter.updateData(mDataList);
                mDataAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Sizes a grid's height from its item count: 0 for no items, 85dp for 1 to 5 items, and for
     * more items 170dp only when the device height exceeds 854, else 85dp. A grid without an
     * adapter is left unchanged.
     */
    public void setGridViewLayout(GridView gv) {
        ListAdapter adapter = gv.getAdapter();
        // The cast requires the grid's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gv.getLayoutParams();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count <= 0) {
                lp.height = 0;
            } else if (count > 0 && count <= 5) {
                lp.height = PxUtils.dip2px(this, 85);
            } else {
                if (PxUtils.getDeviceHeight(this) > 854) {
                    lp.height = PxUtils.dip2px(this, 170);
                } else {
                    lp.height = PxUtils.dip2px(this, 85);
                }
            }
            gv.setLayoutParams(lp);
        }
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW: {
                    rootView.setVisibility(View.VISIBLE);
                    // The footer is removed before it is added, so repeated "show" messages never
                    // attach it twice.
                    mList.removeFooterView(rootView);
                    mList.addFooterView(rootView);
                }
                break;
                case GROUP_FOOT_HIDE: {
                    mList.removeFooterView(rootView);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Posting to the handler instead of changing the footer directly means the change runs in a
     * later turn of the main looper.
     */
    private void checkMore() {
        if (hasMore) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    private void removeSelect() {
        // Does nothing until both the list and the "select" ids exist.
        if (mDataList == null || selectIds == null) return;

        List<String> groupIds = new ArrayList<>();
        for (GroupModel model : mDataList) {
            groupIds.add(model.getId());
        }
        // Each selected id removes at most one matching group. The break also leaves the loop
        // before the removal could disturb the iteration.
        for (String id : selectIds) {
            if (groupIds.contains(id)) {
                for (GroupModel m : mDataList) {
                    if (m.getId().equals(id)) {
                        mDataList.remove(m);
                        break;
                    }
                }
            }
        }
    }
}
