/*
 * Android screen for picking groups: it shows a paged, searchable list fetched from the
 * work-summary group endpoint, plus recommended group labels, and keeps the user's picks in a
 * horizontal strip of chips. onCreate reads the "type", "pick" and "groupId" intent extras, wires
 * up the views, then seeds the picked state from "pick". Search text, pull-to-refresh and
 * scrolling to the bottom all lead to doHttpSearch, which turns summary items into GroupModel,
 * appends them to mDataList and records them in mTotalMap. Every pick or unpick from a list row,
 * label or chip goes through doPick/doNotPick and addOrRemoveMember, which keep listPickedId,
 * mPickedList, the adapter and the chips in step. The Done menu item returns mPickedList under
 * "pick".
 */
package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.fenvelin.cal.util.CalendarUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPickGroupListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.model.summary.SummaryGroupModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.EmptyHintView;
import com.quadania.tw.view.FlowLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ReceiverGroupSelectActivity extends BaseActionBarActivity {

    /**
     * Message codes for handler: SHOW re-attaches the load-more footer and HIDE detaches it,
     * chosen by checkMore from hasMore.
     */
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;
    public String avatarUrl;
    public long createDate;
    public String creatorName;
    public String groupType;
    public String id;
    public String[] labels;
    public long lastUpdateTime;
    public String[] members;
    public String name;
    public String orgPath;
    private HorizontalScrollView mScrollView;
    private LinearLayout mContainer;

    /**
     * Picked models in the order they were picked, kept in step with listPickedId (the same ids)
     * and returned under "pick" when Done is tapped.
     */
    private ArrayList<GroupModel> mPickedList; // 已经被选中的名单

    /**
     * Click handler for each chip in the horizontal strip; the chip's tag is the group id set in
     * addOrRemoveMember.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            if (!TextUtils.isEmpty(id)) { // 如果这里已经在选中名单中
                // Only acts if the id is still picked; it removes the chip first and then unpicks.
                if (listPickedId.contains(id)) {
                    for (GroupModel tempModel : mPickedList) {
                        if (tempModel.getId().equals(id)) {
                            addOrRemoveMember(false, tempModel);
                        }
                    }
                    // doNotPick runs after the loop because it removes from mPickedList, which is
                    // being iterated; calling it inside the loop would change the list during
                    // iteration.
                    doNotPick(id);
                }
            }
        }
    };
    private LayoutInflater mInflater;
    private ListView mList;
    private PullRefreshLayout mListView;
    private TaskPickGroupListAdapter mDataAdapter;
    private EditText mSearchEdit;
    /**
     * The incoming "pick" extra; it is null when the caller passed nothing.
     */
    ArrayList<GroupModel> listGroupShow;
    /**
     * Ids of picked groups, used for the contains checks that decide pick versus unpick and for
     * the adapter's and labels' selected state.
     */
    private List<String> listPickedId;
    private LinearLayout commendRoot;
    private FlowLayout mCommendLayout;
    private List<GroupModel> mCommendList;
    private View rootView;
    private View emptyView;
    /**
     * Shared by reference with mDataAdapter; page 1 responses clear it and later pages append to
     * it.
     */
    private List<GroupModel> mDataList = new ArrayList<>();
    private DisplayImageOptions mOptions;
    private String mType;
    /**
     * 1-based page sent as "page"; the scroll listener raises it before a request and the failure
     * paths lower it again so the same page is retried.
     */
    private int pageNum = 1;
    /**
     * Set from the response's "hasMore"; it gates load-more on scroll and decides whether the
     * footer is shown.
     */
    private boolean hasMore = false;
    /**
     * True while a load-more request is in flight, so repeated scroll stops do not start a second
     * request for the same page.
     */
    private boolean mLoadingMore = false;
    private boolean mAdminGroup;

    /**
     * Maps group id to the first model seen for it, from the intent, search pages or
     * recommendations; doPick and doNotPick look models up here, so an id must be recorded before
     * it can be picked.
     */
    private HashMap<String, GroupModel> mTotalMap; // 记录已经加载出来或推荐出来的群组数据。

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pick_group);
        getSupportActionBar().setTitle(getResources().getString(R.string.choose_group));
        mInflater = LayoutInflater.from(mContext);
        // Passed through CalendarUtils.getTypeValue as the "type" request parameter.
        mType = getIntent().getStringExtra("type");

        // initView must run first: it creates mDataAdapter, which initData then updates with the
        // initial picks.
        initView();

        initData();

        // 设置List
        setList();

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .cacheInMemory(true).cacheOnDisk(true).build();

        moveGroupToFirst();
    }

    /**
     * Binds views and sets up three triggers that lead to a search: debounced typing, the keyboard
     * search action, and pull-to-refresh.
     */
    private void initView() {
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        commendRoot = (LinearLayout) findViewById(R.id.commend_root);
        mCommendLayout = (FlowLayout) findViewById(R.id.commend_layout);

        // The adapter holds mDataList itself, so later clears and appends in that list reach the
        // adapter after notifyDataSetChanged.
        mDataAdapter = new TaskPickGroupListAdapter(this, mDataList);

        // 初始化searchview
        RxTextView.textChangeEvents(mSearchEdit)
                .debounce(500, TimeUnit.MILLISECONDS)// default
                // Scheduler
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            // With the 500 ms debounce, a burst of keystrokes gives one event once typing pauses;
            // each event restarts from page 1 with an empty list.
            @Override
            public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                String keywords = mSearchEdit.getText().toString();
                pageNum = 1;
                mDataList.clear();
                getDataFromNet(keywords);
            }
        });

        /*
          * 查询条
         */
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // A hardware Enter sends both down and up events; the up event is consumed here
                // without searching, so one key press runs one search.
                boolean handled = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (EditorInfo.IME_ACTION_SEARCH == actionId || (event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    String edit = mSearchEdit.getText().toString();
                    // Empty text shows a hint and sends no request, but the action is still
                    // reported as handled.
                    if (TextUtils.isEmpty(edit)) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(R.string.empty_key_words),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodUtils
                                .closeInputMethod(ReceiverGroupSelectActivity.this);
                        // The list is not cleared here; the response handler clears mDataList
                        // itself when pageNum is 1.
                        pageNum = 1;
                        getDataFromNet(edit);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        mListView = (PullRefreshLayout) findViewById(R.id.group_list);
        mList = (ListView) findViewById(R.id.listView);
        emptyView = (EmptyHintView) findViewById(R.id.empty_hint);
        // Load-more footer row, 50 dp tall; it starts hidden, and handler later detaches or
        // re-attaches it.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50)); // 设置高度
        rootView.setLayoutParams(params);
        // The footer is added before setAdapter, which older ListView versions require so that the
        // footer gets wrapped into the adapter.
        mList.addFooterView(rootView);
        mList.setFooterDividersEnabled(false);
        rootView.setVisibility(View.GONE);
        mList.setAdapter(mDataAdapter);
        mList.setOnScrollListener(myOnScrollListener);

        // Pull-to-refresh always restarts from page 1 with the current search text.
        mListView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                doHttpSearch(mSearchEdit.getText().toString());
            }
        });
    }

    /**
     * Seeds the picked state from the "pick" extra, skipping null models and empty ids and keeping
     * only the first model per id, so duplicates in the extra do not produce duplicate picks.
     */
    private void initData() {

        mTotalMap = new HashMap<>();

        mPickedList = new ArrayList<>();

        listGroupShow = getIntent().getParcelableArrayListExtra("pick");

        listPickedId = new ArrayList<>();

        // 初始化被选中群组列表,把被选中ID放进List
        if (listGroupShow != null && listGroupShow.size() > 0) {
            for (GroupModel m : listGroupShow) {
                if (m != null) {
                    String id = m.getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (!listPickedId.contains(id)) {
                            listPickedId.add(id);
                            mPickedList.add(m);
                        }

                        // Registering the incoming models here means that when a search later
                        // returns the same id, mTotalMap keeps the instance that sits in
                        // mPickedList.
                        if (!mTotalMap.containsKey(id)) {
                            mTotalMap.put(id, m);
                        }

                    }
                }
            }

            mDataAdapter.setListSelect(listPickedId);
            mDataAdapter.notifyDataSetChanged();
        }

        // mDataList is still empty at this point, so this only binds the adapter to it.
        mDataAdapter.updateData(mDataList);
        mDataAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first model per id: if the intent supplied model A for id g1 and a search later
     * returns model B for g1, the map keeps A, so doNotPick("g1") finds and removes A from
     * mPickedList.
     */
    private void addToTotal(List<GroupModel> list){
        if (list != null){
            for (GroupModel model : list){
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // The load-more footer reports a negative row id, so taps on it are ignored.
                if (rowId < 0) {
                    return;
                }
                // The row id is used as the index into mDataList.
                GroupModel model = mDataList.get((int) rowId);
                String id = model.getId();
                if (listPickedId.contains(id)) {
                    doNotPick(id);
                    addOrRemoveMember(false, model);
                } else {
                    doPick(id);
                    addOrRemoveMember(true, model);
                }
            }
        });

        // Builds one chip in the strip for every model that was picked when the screen opened.
        if (mPickedList != null) {
            for (GroupModel model : mPickedList) {
                addOrRemoveMember(true, model);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_done:
                // The launching intent is reused, so extras the caller sent come back along with
                // the updated "pick" list.
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("pick", mPickedList);
                // The "model" extra, when present, is put back onto the result intent.
                if (getIntent().hasExtra("model")) {
                    intent.putExtra("model", (Parcelable) getIntent()
                            .getParcelableExtra("model"));
                }
                setResult(RESULT_OK, intent);
                finish();
                handled = false;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * 第一次进入工作汇报时如果不输入或者搜索时输入条件提交请求
     */
    private void getDataFromNet(String name) {
        // The name argument is not used here; autoRefresh starts the pull-to-refresh, whose
        // handler resets to page 1 and reads the search box again.
        mListView.autoRefresh();
    }

    /**
     * 发起群查找请求
     *
     */
    private void doHttpSearch(final String name) {
        // Without a network connection the else branch undoes a pending page increment and ends
        // the refresh, so the list stays as it was.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/work-summary/my-group-summary-list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // The name filter is sent only when there is text, so an empty search asks for all
            // groups.
            if (!TextUtils.isEmpty(name)) {
                params.put("name", name);
            }
            params.put("type", CalendarUtils.getTypeValue(mType));
            params.put("page", pageNum);
            // A company id from FindConstant takes precedence; otherwise the logged-in user's
            // company id is used, if there is a login model.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (mLoginModel != null) {
                params.put("companyId", mLoginModel.getCompanyId());
            }
            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false,
                    getResources().getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                    List<SummaryGroupModel> tempListData; // 汇报使用的返回List
                    if (json != null) {
                        JSONObject obj = json.optJSONObject("result");
                        if (obj != null) {
                            // The old list is cleared only when page 1 arrives, so it stays on
                            // screen until then.
                            if (pageNum == 1) {
                                mDataList.clear();
                            }
                            hasMore = obj.optBoolean("hasMore");
                            JSONArray array = obj.optJSONArray("content");
                            if (array != null) {
                                // TypeToken gives Gson the generic element type, so the array
                                // becomes a List of SummaryGroupModel and not of untyped maps.
                                Type typeList = new TypeToken<List<SummaryGroupModel>>() {
                                }.getType();
                                tempListData = new Gson().fromJson(array.toString(), typeList);
                                if (tempListData != null) {
                                    // The endpoint returns summary entries, so they are converted
                                    // to GroupModel before they reach the shared list.
                                    List<GroupModel> tempGroups = convertToGroups(tempListData);
                                    if (tempGroups != null) {
                                        mDataList.addAll(tempGroups);
                                        mDataAdapter.updateData(mDataList);
                                        mDataAdapter.notifyDataSetChanged();

                                        // Recording the new groups lets doPick find their models
                                        // when the user picks them.
                                        addToTotal(tempGroups);
                                        // Moving the intent's group to the top happens only on the
                                        // first page, since later pages append below it.
                                        if (pageNum == 1) {
                                            moveGroupToFirst();
                                        }
                                    }
                                }
                            }
                        }
                        // The empty hint is attached once, after the first response that passes
                        // the error check.
                        if (mList.getEmptyView() == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            mList.setEmptyView(emptyView);
                        }
                    } else if (pageNum > 1) {
                        pageNum--;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header,
                                      String responseBody, Throwable error) {
                    super.onFailure(statusCode, header, responseBody, error);
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    mDataAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure: it clears the in-flight flag, ends the
                    // refresh animation after 300 ms, and shows or hides the footer from hasMore.
                    mLoadingMore = false;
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
            if (pageNum > 1) {
                pageNum--;
            }
            mLoadingMore = false;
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
     * Builds GroupModel objects from query results, skipping entries without a group and joining
     * member ids with commas, for example ["a","b","c"] becomes "a,b,c"; group.members must not be
     * null.
     */
    private List<GroupModel> analyzeToGroupModelList(List<QueryModel> mQueryData) {
        // This local list shadows the field of the same name, so the field is not touched.
        List<GroupModel> mDataList = new ArrayList<>();
        if (mQueryData != null) {
            for (QueryModel model : mQueryData) {
                QueryModel.Group group = model.getGroup();
                if (group != null) {
                    GroupModel groupModel = new GroupModel();
                    groupModel.setId(group.id);
                    groupModel.setName(group.name);
                    groupModel.setAvatar(group.avatarUrl);
                    groupModel.setCreatedDateTime(TimeUtils.getTimeData(group.createDate));
                    groupModel.setLastOperateDatetime(group.lastUpdateTime);
                    groupModel.setType(group.groupType);
                    String members = "";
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
     * 获取推荐群组
     */
    private void doHttpCommend() {
        // Fetches recommended groups for the logged-in user; this requires mLoginModel to be set.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/recommend/get.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("type", "GROUP");

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                                      String responseBody) {
                    JSONObject json = XHttpHelper
                            .checkError(mContext, responseBody, getResources().getString(R.string.error_load_recommend));
                    if (json != null) {
                        JSONArray array = json.optJSONArray("list");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<GroupModel>>() {
                        }.getType();
                        mCommendList = gson.fromJson(array.toString(),
                                listType);

                        // The recommendation row is shown only when the list has entries, and each
                        // one goes into mTotalMap before its label is built, so tapping a label
                        // can pick it.
                        if (mCommendList != null && mCommendList.size() > 0) {
                            commendRoot.setVisibility(View.VISIBLE);

                            addToTotal(mCommendList);

                            for (final GroupModel model : mCommendList) {
                                genCommendItem(model);
                            }
                        }
                    }
                    // Ends any pull-to-refresh animation 300 ms after the response is handled.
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

    // 把 intent 中 groupId 对应的群组移到第一项
    private void moveGroupToFirst() {
        // Does nothing when the list is empty or the intent has no "groupId".
        if (mDataList == null || mDataList.size() == 0) return;
        if (!getIntent().hasExtra("groupId")) return;
        String groupId = getIntent().getStringExtra("groupId");
        int posation = 0;
        GroupModel model = null;
        // The loop keeps the last match if an id repeats.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getId().equals(groupId)) {
                posation = i;
                model = mDataList.get(i);
            }
        }
        // The two entries are swapped rather than shifted: with [A,B,C] and groupId equal to C's
        // id, the list becomes [C,B,A]. If the match is already first, nothing changes.
        if (model != null) {
            GroupModel firstModel = mDataList.get(0);
            mDataList.set(0, model);
            mDataList.set(posation, firstModel);
            mDataAdapter.updateData(mDataList);
            mDataAdapter.notifyDataSetChanged();
        }
    }

    // 生成一个推荐群组条目
    private void genCommendItem(final GroupModel model) {
        // Builds one label for a recommended group; the group id is set as the tag on both the
        // label root and its TextView, so updateCommendColor can find it by id.
        View v = mInflater.inflate(R.layout.label_tv_item, mCommendLayout,
                false);
        v.setTag(model.getId());
        TextView t = (TextView) v.findViewById(R.id.tvTitle);
        ImageView selectImg = (ImageView) v
                .findViewById(R.id.lable_select_img);
        t.setText(model.getName());
        t.setTag(model.getId());
        // The starting colour follows whether the group was already picked, for example from the
        // intent.
        if (listPickedId.contains(model.getId())) {
            t.setBackgroundResource(R.drawable.label_selected);
            t.setTextColor(getResources().getColor(R.color.tw_white));
        } else {
            t.setBackgroundResource(R.drawable.label_unselected);
            t.setTextColor(getResources().getColor(R.color.tw_black));
        }
        t.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;
                String id = (String) v.getTag();
                // Toggles against listPickedId; the captured model drives the chip strip, while
                // doPick/doNotPick find the model through mTotalMap.
                if (listPickedId.contains(id)) {
                    doNotPick(id);
                    addOrRemoveMember(false, model);
                } else {
                    doPick(id);
                    addOrRemoveMember(true, model);
                }
            }
        });

        mCommendLayout.addView(v);
    }

    // 修改颜色
    private void updateCommendColor(String id) {
        // If no label carries this id, for example a group that only came from search, nothing is
        // changed.
        View v = mCommendLayout.findViewWithTag(id);
        if (v != null) {
            TextView t = (TextView) v.findViewById(R.id.tvTitle);
            ImageView view = (ImageView) v
                    .findViewById(R.id.lable_select_img);
            if (listPickedId.contains(id)) {
                t.setBackgroundResource(R.drawable.label_selected);
                t.setTextColor(getResources().getColor(R.color.tw_white));
            } else {
                t.setBackgroundResource(R.drawable.label_unselected);
                t.setTextColor(getResources().getColor(R.color.tw_black));
            }
        }
    }

    /**
     * There is no duplicate check here, so callers check listPickedId first; the id must already
     * be in mTotalMap so that the model added to mPickedList is the registered one.
     */
    public void doPick(String id) {
        listPickedId.add(id);
        mPickedList.add(mTotalMap.get(id));
        mDataAdapter.setListSelect(listPickedId);
        mDataAdapter.notifyDataSetChanged();

        // Keeps a matching recommendation label's colour in step with the pick.
        updateCommendColor(id);
    }

    public void doNotPick(String id) {
        // Removes the String id as an object, not by index, and only its first occurrence.
        listPickedId.remove(id);
        mPickedList.remove(mTotalMap.get(id));
        mDataAdapter.setListSelect(listPickedId);
        mDataAdapter.notifyDataSetChanged();

        updateCommendColor(id);
    }

    /**
     * Sizes a GridView by its item count: 0 items gives height 0, 1 to 5 items give 85 dp, and
     * more give 170 dp when PxUtils.getDeviceHeight reports over 854, otherwise 85 dp; for example
     * 8 items with a reported height of 1280 give 170 dp. The view must have LinearLayout layout
     * params.
     */
    public void setGridViewLayout(GridView gv) {
        ListAdapter adapter = gv.getAdapter();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gv.getLayoutParams();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count <= 0) {
                lp.height = 0;
            } else if (count > 0 && count <= 5) {
                lp.height = PxUtils.dip2px(this, 85);
            } else if (PxUtils.getDeviceHeight(this) > 854) {
                lp.height = PxUtils.dip2px(this, 85 * 2);
            } else {
                lp.height = PxUtils.dip2px(this, 85);
            }
            gv.setLayoutParams(lp);
        }
    }

    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        // Updated on every scroll and read when scrolling stops.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load-more fires only once scrolling has stopped with the end in view, more pages
            // exist and no load is in flight; the page is raised before the request and lowered
            // again if it fails.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mLastItemVisible) { // 滚到底部
                    if (hasMore && !mLoadingMore) {
                        mLoadingMore = true;
                        pageNum++;
                        doHttpSearch(mSearchEdit.getText().toString());
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the visible rows reach within one of the last item; for example 21 items
            // (20 rows plus the footer), first visible 14 and 6 visible gives 20 >= 20.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= (totalItemCount - 1));
        }
    };

    /**
     * Created on the main thread as a field, so footer changes run on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    // Removing before adding keeps the footer from being attached twice when SHOW
                    // arrives while it is already present.
                    mList.removeFooterView(rootView);
                    mList.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    mList.removeFooterView(rootView);
                    break;

                default:
                    break;
            }
        }
    };

    private void checkMore() {
        if (hasMore) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    /**
     * Adds a chip for a picked model or removes the chip whose tag is the model's id; a null model
     * is ignored.
     */
    private void addOrRemoveMember(boolean contain, GroupModel model) {
        if (model != null) {
            if (contain) {
                View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
                ImageView img = (ImageView) view.findViewById(R.id.avatar);
                TextView name = (TextView) view.findViewById(R.id.name);
                // The id tag lets itemClickListener know which group was tapped and lets the
                // remove branch find this chip.
                view.setTag(model.getId());
                view.setOnClickListener(itemClickListener);
                mContainer.addView(view);
                // The avatar loads asynchronously; imageLoadListener swaps in the styled drawable
                // once the bitmap arrives.
                ImageLoader.getInstance().displayImage(model.getThumAvatar(), img, mOptions, imageLoadListener);
                name.setText(model.getName());
                scrollToRight();
            } else {
                // Only the first chip with this id is found and removed.
                View view = mContainer.findViewWithTag(model.getId());
                mContainer.removeView(view);
            }
        }
    }

    private void scrollToRight() {
        // Posting waits until the new chip has been laid out; scrolling at once would use the old
        // content width and stop short of the new chip.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

        }

        // The loaded bitmap is replaced by the drawable from ImageUtils.getTWSmallDrawable rather
        // than shown as is.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    // 返回的是汇报条目，需要进行一次转换
    private List<GroupModel> convertToGroups(List<SummaryGroupModel> tempListData){
        // Only id, name, avatar, creation timestamp and admin member ids are copied; the group id
        // comes from getGroupId, which is what mTotalMap and the pick lists are keyed by.
        List<GroupModel> tempGroups = new ArrayList<>();
        if (tempListData != null){
            for (SummaryGroupModel model : tempListData){
                GroupModel groupModel = new GroupModel();
                groupModel.setId(model.getGroupId());
                groupModel.setName(model.getName());
                groupModel.setAvatar(model.getAvatarUrl());
                groupModel.setCreatedTimeStamp(model.getCreateTime());
                groupModel.setAdminMembers(model.getGroupAdminUserIds());
                tempGroups.add(groupModel);
            }
        }
        return tempGroups;
    }
}
