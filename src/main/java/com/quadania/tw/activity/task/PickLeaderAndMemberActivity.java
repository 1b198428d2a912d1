/*
 * Lets the user choose one leader and any number of members on two tabs, and returns the choice to
 * the caller through the launching intent. Both tabs share one list of contacts, one search box
 * and one side index. onCreate builds the list from a group's members or the local friend list,
 * seeds the selection from the intent extras, then opens the tab the caller asked for. The
 * selection is held in three parallel structures: the picked id list, the picked member models,
 * and the leader-first list that is returned; doMemberPick and doMemberNotPick rebuild the third
 * from the first two after each change, as does doLeaderPick when it switches leader. Searching
 * pages through a server query ten rows at a time, recommendation chips are fetched once per tab,
 * and a horizontal strip mirrors the current choice as avatars.
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.LeaderListAdapter;
import com.quadania.tw.adapter.MemberListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.HttpDataHelper.HttpGetDataBooleanListener;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.model.QueryModel.User;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.FlowLayout;
import com.quadania.tw.view.SortIndexView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PickLeaderAndMemberActivity extends BaseActionBarActivity implements OnClickListener {
    /**
     * Models of the picked members, kept without the leader. Entries are taken from
     * mTotalMemberMap, which is what lets doMemberNotPick remove one by looking its id up in that
     * map.
     */
    private List<MemberModel> listMemberSelect;
    /**
     * The leader first, then the picked members; rebuilt after every pick change, and returned as
     * "pickMember" once the Done action takes the leader out.
     */
    private final ArrayList<MemberModel> selectedMemberLeader = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Maps a section label to a row index in the visible tab's adapter; setSelectTab replaces it
     * with the active adapter's indexer on each tab switch.
     */
    private HashMap<String, Integer> mIndexMap;
    // 常量、变量、实例
    private final String[] mSections = {"↑", "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private MemberListAdapter mMemberAdapter;
    private LeaderListAdapter mLeaderAdapter;
    // 常量、变量、实例
    private List<MemberModel> mDataList = new ArrayList<>();
    /**
     * Either "member" or "leader". It is set by setSelectTab and read by the search code, the
     * search-box watcher and checkMore to decide which list and adapter to touch.
     */
    private String searchType = "member";
    /**
     * Read from the "taskId" extra when present and handed back unchanged with the result.
     */
    private String taskId = "";
    /**
     * Set from the last search reply and cleared before each page request, so the scroll listener
     * asks for at most one further page at a time.
     */
    private boolean hasMore = false;

    // 实例
    private PullToRefreshListView listMember;
    private PullToRefreshListView listLeader;

    /**
     * One "load more" footer view shared by both lists and attached or detached only through the
     * handler.
     */
    private View mComFoot;
    /**
     * Handler message code whose obj carries the user id to unpick.
     */
    private static final int MEMBER_NOT_PICK = 11;
    private static final int MEMBER_FOOT_SHOW = 101;
    private static final int MEMBER_FOOT_HIDE = 102;
    private static final int LEADER_FOOT_SHOW = 103;
    private static final int LEADER_FOOT_HIDE = 104;
    /**
     * Members preselected by the caller through the "pickMember" extra; null when the extra is
     * absent. Entries are removed as those users are unpicked or made leader.
     */
    ArrayList<MemberModel> listTopMember;
    /**
     * From the "isFromMember" extra; true opens the member tab first, false the leader tab.
     */
    private boolean isFromMember;
    // 控件
    private ListView mListViewMember;
    private ListView mListViewLeader;

    /**
     * The "group" extra. When it has members, the list holds that group's members instead of the
     * friend list, and users known only from the extras are inserted into the list as well.
     */
    private GroupModel mGroupModel;
    private List<MemberModel> mDataListLeaderLinshi;
    /**
     * Snapshot of the initial list, taken at the end of initData and restored whenever the search
     * box is emptied.
     */
    private List<MemberModel> mDataTotal;
    private List<MemberModel> mDataListMemberLinshi;

    /**
     * Tab ids passed to setSelectTab and showOrGone.
     */
    private static final int LEADER = 1;
    private static final int MEMBER = 0;
    // 控件
    private SortIndexView avSortView;
    // 变量
    private String keywords = "";
    /**
     * Page number sent with each search. It is reset to 1 by any edit of the search box, a tab
     * switch or a pull-to-refresh, and raised by the scroll listener.
     */
    private int mPage = 1;
    // 变量
    private long currentToken;
    // 组件
    private EditText mSearchEdit;
    private ImageButton mSearchBtn;

    /**
     * Recommendation lists per tab; null until fetched, which setSelectTab uses to request each
     * tab's recommendations once.
     */
    private List<MemberModel> mMemberCommond;
    private List<MemberModel> mLeaderCommond;
    private LinearLayout layout_commend_member, layout_commend_leader;
    private FlowLayout commond_flow_layout_leader, commond_flow_layout_member;
    /**
     * Every user seen so far, keyed by id, filled from the list, the extras, search results and
     * recommendations; the first model stored for an id is the one kept.
     */
    private HashMap<String, MemberModel> mTotalMemberMap;
    private HashMap<String, MemberModel> mTotalLeaderMap;

    private TextView tvMember, tvLeader;
    private DisplayImageOptions mOptions;

    /**
     * Applies footer changes and unpicks that arrive as messages; checkMore sends the footer codes
     * after each search request ends.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEMBER_FOOT_SHOW:
                    // Removing before adding means repeated show messages leave a single copy of
                    // the footer on this list.
                    mListViewMember.removeFooterView(mComFoot);
                    mListViewMember.addFooterView(mComFoot);
                    break;
                case MEMBER_FOOT_HIDE:
                    mListViewMember.removeFooterView(mComFoot);
                    break;
                case LEADER_FOOT_SHOW:
                    mListViewLeader.removeFooterView(mComFoot);
                    mListViewLeader.addFooterView(mComFoot);
                    break;
                case LEADER_FOOT_HIDE:
                    mListViewLeader.removeFooterView(mComFoot);
                    break;
                case MEMBER_NOT_PICK:
                    // msg.obj must be the String id of the user to unpick.
                    String mUserId = (String) msg.obj;
                    doMemberNotPick(mUserId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by both lists: onScroll remembers whether the end of the list is in view, and when
     * scrolling stops there with more pages available, the next page of the current keyword is
     * requested.
     */
    private final OnScrollListener myOnScrollListener = new OnScrollListener() {

        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                if (hasMore) {
                    // Paging waits until the reply sets hasMore again.
                    hasMore = false;
                    mPage++;
                    searchMore(keywords, System.currentTimeMillis());
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with 20 rows, 10 as the first visible and 9 visible, 10 + 9 = 19 >= 20 - 1,
            // so the end counts as reached; the minus one lets the very last row, such as the
            // footer, still be off screen.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };
    private List<String> mPickMemberListNew;
    private MemberModel mLeaderModel;
    private HorizontalScrollView mScrollView;
    private LinearLayout mContainer;

    /**
     * Tapping an avatar in the strip unpicks that member and removes its view; the leader's avatar
     * ignores taps. The tag is the MemberModel set by addOrRemoveMember or replaceMemberView.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MemberModel model = (MemberModel) v.getTag();
            if (model != null && !model.getId().equals(mLeaderModel.getId())) {
                doMemberNotPick(model.getId());
                mContainer.removeView(v);
            }
        }
    };
    /**
     * Shows each loaded avatar through ImageUtils.getTWSmallDrawable instead of the raw bitmap;
     * the other callbacks do nothing.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));

        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActionBar runs first because setSelectTab, called from initData, colours the tab
        // views it creates. findViewById comes next because initData sets adapters on the lists it
        // finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_leader_member);
        getSupportActionBar().setTitle("");// 两个tab需要隐藏标题
        mInflater = LayoutInflater.from(mContext);
        mTotalMemberMap = new HashMap<>();
        mTotalLeaderMap = new HashMap<>();
        mPickedMemberList = new ArrayList<>();
        mPickMemberListNew = new ArrayList<>();

        listMemberSelect = new ArrayList<>();

        initActionBar();
        findViewById();
        initData();

        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true).cacheOnDisk(true).build();

    }

    // 构造数据
    private void initData() {
        // Builds the shared list and applies the caller's extras: leader, preselected members,
        // task id and starting tab.
        mDataListLeaderLinshi = new ArrayList<>();
        mDataTotal = new ArrayList<>();
        mDataListMemberLinshi = new ArrayList<>();

        mDataList.clear();
        mGroupModel = getIntent().getParcelableExtra("group");
        // A group with members supplies its members from the local database, along with a server
        // refresh; otherwise the logged-in user's friends are loaded.
        if (mGroupModel != null && !TextUtils.isEmpty(mGroupModel.getMembers())) {
            initGroupData();
        } else {
            MemberDBHelper mDB = MemberDBHelper.getInstance(mContext);
            mDB.openDatabase();
            mDataList = mDB.getFriendList(mUserId);
            mDB.closeDatabase();
        }
        // The logged-in user is added and the list re-sorted when missing, so they can be picked
        // as well.
        if (mLoginModel != null) {
            boolean isContainLoginModel = false;
            for (MemberModel m : mDataList) {
                if (mLoginModel.getId().equals(m.getId())) {
                    isContainLoginModel = true;
                    break;
                }
            }
            if (!isContainLoginModel) {
                mDataList.add(mLoginModel);
                Collections.sort(mDataList);
            }
        }

        // Every listed user goes into both lookup maps before the extras are read, so ids from the
        // extras can be resolved to models.
        addToMemberTotal(mDataList);
        addToLeaderTotal(mDataList);

        // Both adapters hold the same list object, so a change to mDataList shows in whichever tab
        // is visible after notifyDataSetChanged.
        mMemberAdapter = new MemberListAdapter(this, mDataList, mSections);
        mLeaderAdapter = new LeaderListAdapter(this, mDataList, mSections);
        listMember.setAdapter(mMemberAdapter);
        listLeader.setAdapter(mLeaderAdapter);

        final Intent intent = getIntent();
        isFromMember = intent.getBooleanExtra("isFromMember", false);
        listTopMember = intent.getParcelableArrayListExtra("pickMember");
        mLeaderModel = intent.getParcelableExtra("pickLeader");

        if (intent.hasExtra("taskId")) {
            taskId = intent.getStringExtra("taskId");
        }

        // The leader's id goes into the picked ids so the member tab marks the leader as chosen. A
        // leader not yet known is registered in both maps and, in the group case, added to the
        // list and re-sorted.
        if (mLeaderModel != null) {
            mMemberAdapter.setmLeader(mLeaderModel);
            mLeaderAdapter.setLeaderId(mLeaderModel.getId());
            mPickMemberListNew.add(mLeaderModel.getId());

            if (mTotalMemberMap.get(mLeaderModel.getId()) == null) {
                if (!mTotalMemberMap.containsKey(mLeaderModel.getId())) {
                    mTotalMemberMap.put(mLeaderModel.getId(), mLeaderModel);
                }
                if (!mTotalLeaderMap.containsKey(mLeaderModel.getId())) {
                    mTotalLeaderMap.put(mLeaderModel.getId(), mLeaderModel);
                }

                if (mGroupModel != null) {
                    mDataList.add(mLeaderModel);
                    Collections.sort(mDataList);
                }
            }
        }
        // The leader is first dropped from the preselected list by equals. Then each id not
        // already picked is recorded, registered through initNoFriend with its index in
        // listTopMember, and its model added to listMemberSelect. Because the ids are recorded
        // here, the same loops in initSelectMemberList and initSelectLeaderList find them already
        // present.
        if (listTopMember != null && listTopMember.size() > 0) {
            if (listTopMember.contains(mLeaderModel)) {
                listTopMember.remove(mLeaderModel);
            }

            for (int i = 0; i < listTopMember.size(); i++) {
                String id = listTopMember.get(i).getId();
                if (!mPickMemberListNew.contains(id)) {
                    mPickMemberListNew.add(id);
                    if (!mLeaderModel.getId().equals(id)) {
                        initNoFriend(id, i);
                        listMemberSelect.add(mTotalMemberMap.get(id));
                    }
                }
            }
        }

        mMemberAdapter.setListSelect(mPickMemberListNew);
        mMemberAdapter.notifyDataSetChanged();

        // Both branches set the index listener; only the starting tab differs.
        if (isFromMember) {
            setIndexListener();
            setSelectTab(MEMBER);
        } else {
            setIndexListener();
            setSelectTab(LEADER);
        }
        // initSelectMemberList builds the avatar strip; initSelectLeaderList only refreshes state
        // and colours.
        initSelectMemberList();
        initSelectLeaderList();

        // The snapshot is taken after all insertions, so clearing the search box restores the
        // contacts plus any users added from the extras.
        mDataTotal.addAll(mDataList);
    }

    /**
     * Shows one tab's list and hides the other. The shown tab's recommendation panel is made
     * visible only when that tab has at least one recommendation, and is otherwise left as it was.
     */
    private void showOrGone(int index) {
        switch (index) {
            case MEMBER:
                listLeader.setVisibility(View.GONE);
                layout_commend_leader.setVisibility(View.GONE);
                listMember.setVisibility(View.VISIBLE);
                if (mMemberCommond != null && mMemberCommond.size() > 0) {
                    layout_commend_member.setVisibility(View.VISIBLE);
                }
                break;
            case LEADER:
                listLeader.setVisibility(View.VISIBLE);
                if (mLeaderCommond != null && mLeaderCommond.size() > 0) {
                    layout_commend_leader.setVisibility(View.VISIBLE);
                }
                listMember.setVisibility(View.GONE);
                layout_commend_member.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Replaces the action bar title with a two-button switch. tvContent is the leader tab and
     * tvMessage the member tab, which matches the cases in onClick.
     */
    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        final View v = mInflater.inflate(R.layout.view_tab_change, null);
        final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(v, layout);
        tvLeader = (TextView) v.findViewById(R.id.tvContent);
        tvMember = (TextView) v.findViewById(R.id.tvMessage);
        tvMember.setOnClickListener(this);
        tvLeader.setOnClickListener(this);
        tvMember.setText(getResources().getString(R.string.member));
        tvLeader.setText(getResources().getString(R.string.leader));
        tvMember.setTextColor(getResources().getColorStateList(R.color.color_white_cyan));
        tvLeader.setTextColor(getResources().getColorStateList(R.color.color_white_cyan));
    }

    /**
     * Wires the search box, pull-to-refresh and paging on both lists, and prepares the footer. It
     * must run before initData, which sets adapters on these lists.
     */
    private void findViewById() {
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mContainer = (LinearLayout) findViewById(R.id.container);
        layout_commend_member = (LinearLayout) findViewById(R.id.layout_commend_member);
        layout_commend_leader = (LinearLayout) findViewById(R.id.layout_commend_leader);
        commond_flow_layout_leader = (FlowLayout) findViewById(R.id.commend_layout_leader);
        commond_flow_layout_member = (FlowLayout) findViewById(R.id.commend_layout_member);
        listMember = (PullToRefreshListView) findViewById(R.id.listMember);
        listLeader = (PullToRefreshListView) findViewById(R.id.listLeader);

        mListViewMember = listMember.getRefreshableView();
        mListViewLeader = listLeader.getRefreshableView();

        listMember.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listLeader.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listMember.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_up_load_more));
        listMember.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.load_ing));
        listMember.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_let_go_of_loading));

        listLeader.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_up_load_more));
        listLeader.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.load_ing));
        listLeader.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_let_go_of_loading));

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
        avSortView = (SortIndexView) findViewById(R.id.avSortView);
        mSearchEdit.setHint(getResources().getString(R.string.search_member));
        mSearchBtn.setOnClickListener(this);
        // An Enter event that is not a key-down is consumed without action, so one press of Enter
        // starts one search. The search action, or Enter, with a non-empty keyword hides the
        // keyboard and both recommendation panels, then starts a search.
        mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (EditorInfo.IME_ACTION_SEARCH == actionId
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // keywords is kept in step with the box by the text watcher below, so this
                    // tests the current text.
                    if (TextUtils.isEmpty(keywords)) {
                        Toast.makeText(mContext, getResources().getString(R.string.empty_key_words), Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodUtils.closeInputMethod(PickLeaderAndMemberActivity.this);
                        layout_commend_member.setVisibility(View.GONE);
                        layout_commend_leader.setVisibility(View.GONE);
                        getDataFromNet();
                    }

                    return true;
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the box becomes empty, the shared list is refilled from mDataTotal and the
                // current tab's recommendation panel is shown again, which drops any search
                // results.
                if ((s.toString()).length() < 1) {
                    // 刷新所有类型列表
                    mDataList.clear();
                    mDataList.addAll(mDataTotal);
                    if (searchType.equals("member")) {
                        mMemberAdapter.notifyDataSetChanged();
                        layout_commend_member.setVisibility(View.VISIBLE);
                        layout_commend_leader.setVisibility(View.GONE);
                    } else {
                        mLeaderAdapter.notifyDataSetChanged();
                        layout_commend_member.setVisibility(View.GONE);
                        layout_commend_leader.setVisibility(View.VISIBLE);
                    }
                }
                // Any edit resets paging, so the next search starts at page 1.
                keywords = s.toString();
                mPage = 1;
            }
        });

        // With an empty box there is nothing to search, so the spinner is simply stopped after 800
        // ms. Otherwise the last-updated label gets the current time and page 1 of the keyword is
        // fetched. getDataFromNet reaches searchMore through this listener.
        listMember.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mSearchEdit.getText().toString().trim().length() == 0) {
                    listMember.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listMember.onRefreshComplete();
                        }

                    }, 800);
                } else {
                    // 获取数据上次更新时间
                    final String label = DateUtils.formatDateTime(mContext.getApplicationContext(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    mPage = 1;
                    searchMore(keywords, System.currentTimeMillis());
                }
            }
        });
        // Same behaviour for the leader list: stop after 800 ms on an empty box, otherwise fetch
        // page 1.
        listLeader.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mSearchEdit.getText().toString().trim().length() == 0) {
                    listMember.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listLeader.onRefreshComplete();
                        }
                    }, 800);
                } else {
                    // 获取数据上次更新时间
                    final String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    mPage = 1;
                    searchMore(keywords, System.currentTimeMillis());
                }
            }
        });
        // Both lists share one scroll listener, so its remembered end flag belongs to whichever
        // list scrolled last.
        listMember.setOnScrollListener(myOnScrollListener);
        listLeader.setOnScrollListener(myOnScrollListener);

        // The footer is inflated once, with a height of 50dp converted to pixels.
        mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50));
        mComFoot.setLayoutParams(lp2);

    }

    /**
     * list 事件监听
     */
    private void setMemberList() {
        // Toggles a member on tap. Negative ids belong to header or footer rows and are skipped.
        // The id is used as an index into mDataList, so the adapter's ids must be positions in
        // that list. The leader cannot be toggled here, and each toggle updates both the selection
        // state and the avatar strip. Setting the listener on each tab switch replaces the
        // previous one.
        listMember.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg3 < 0) {
                    return;
                }
                MemberModel model = mDataList.get((int) arg3);

                String mUserId = model.getId();
                if (!mUserId.equals(mLeaderModel.getId())) {
                    if (mPickMemberListNew.contains(mUserId)) {
                        doMemberNotPick(mUserId);
                        addOrRemoveMember(false, model);
                    } else {
                        doMemberPick(mUserId);
                        addOrRemoveMember(true, model);
                    }

                }
            }
        });
    }

    private void setLeaderList() {
        // Tapping a row sets the leader. With no leader yet, the user is picked directly. For a
        // different user, their member avatar is removed first if they were picked, the old
        // leader's avatar is reused for the new leader by replaceMemberView, and doLeaderPick
        // updates the state. Tapping the current leader does nothing.
        listLeader.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg3 < 0) {
                    return;
                }
                MemberModel model = mDataList.get((int) arg3);
                String mUserId = model.getId();
                if (mLeaderModel == null) {
                    doLeaderPick(mUserId, true);
                } else {
                    if (!model.getId().equals(mLeaderModel.getId())) {
                        if (mPickMemberListNew.contains(mUserId)) {
                            addOrRemoveMember(false, model);
                        }
                        replaceMemberView(mLeaderModel, model);
                        doLeaderPick(mUserId, true);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two tab buttons switch tabs. The search button takes the same path as the keyboard
        // search action, with its own empty-keyword message.
        switch (v.getId()) {
            case R.id.tvContent:
                setSelectTab(LEADER);
                break;
            case R.id.search_btn:
                if (TextUtils.isEmpty(keywords)) {
                    Toast.makeText(mContext, getResources().getString(R.string.insert_key_words), Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodUtils.closeInputMethod(PickLeaderAndMemberActivity.this);
                    layout_commend_member.setVisibility(View.GONE);
                    layout_commend_leader.setVisibility(View.GONE);
                    getDataFromNet();
                }

                break;
            case R.id.tvMessage:
                setSelectTab(MEMBER);
                break;
            default:
                break;
        }
    }


    /**
     * Registers a preselected user who is not yet in the maps, using the model at index i of
     * listTopMember. In the group case that user is also inserted at position 1 of the list
     * without re-sorting; for example, [A, B, C] becomes [A, X, B, C]. Users already known are
     * left alone.
     */
    private void initNoFriend(String uid, int i) {
        String mUserId;
        mUserId = uid;
        if (mTotalMemberMap.get(mUserId) == null) {
            if (!mTotalMemberMap.containsKey(mUserId)) {
                mTotalMemberMap.put(mUserId, listTopMember.get(i));
            }
            if (!mTotalLeaderMap.containsKey(mUserId)) {
                mTotalLeaderMap.put(mUserId, listTopMember.get(i));
            }

            if (mGroupModel != null) {
                mDataList.add(1, listTopMember.get(i));
            }
        }
    }

    /**
     * Runs after initData has recorded the extras, so the loop mostly refreshes. It marks the
     * member adapter's selection, recolours the member chip for each preselected id, and rebuilds
     * selectedMemberLeader with the leader first. The else branch covers an empty or absent
     * preselection.
     */
    private void initSelectMemberList() {
        String mUserId;
        if (listTopMember != null && listTopMember.size() > 0) {

            for (int i = 0; i < listTopMember.size(); i++) {
                mUserId = listTopMember.get(i).getId();
                if (!mPickMemberListNew.contains(mUserId)) {
                    mPickMemberListNew.add(mUserId);
                    if (!mLeaderModel.getId().equals(mUserId)) {
                        listMemberSelect.add(mTotalMemberMap.get(mUserId));
                    }
                }
                mMemberAdapter.setListSelect(mPickMemberListNew);
                mMemberAdapter.notifyDataSetChanged();

                updateMemberCommendColor(mUserId);

            }
            // The leader is taken out of the member models so that it appears once, at the head of
            // selectedMemberLeader.
            if (listMemberSelect.contains(mLeaderModel)) {
                listMemberSelect.remove(mLeaderModel);
            }
            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);
        } else {
            mMemberAdapter.setmLeader(mLeaderModel);
            if (listMemberSelect.contains(mLeaderModel)) {
                listMemberSelect.remove(mLeaderModel);
            }

            mMemberAdapter.setListSelect(mPickMemberListNew);
            mMemberAdapter.notifyDataSetChanged();

            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);

            for (int i = 0; i < listMemberSelect.size(); i++) {
                updateMemberCommendColor(listMemberSelect.get(i).getId());
            }

        }

        // The strip follows the order of selectedMemberLeader, so the leader's avatar comes first;
        // a null leader entry is skipped by the null check in addOrRemoveMember.
        for (MemberModel model : selectedMemberLeader) {
            addOrRemoveMember(true, model);
        }

    }

    /**
     * Does the same bookkeeping as initSelectMemberList but resolves models through the leader map
     * and recolours the leader chips once. It adds no avatars, since initSelectMemberList has
     * already built the strip.
     */
    private void initSelectLeaderList() {
        String mUserId;
        if (listTopMember != null && listTopMember.size() > 0) {

            for (int i = 0; i < listTopMember.size(); i++) {
                mUserId = listTopMember.get(i).getId();
                if (!mPickMemberListNew.contains(mUserId)) {
                    mPickMemberListNew.add(mUserId);
                    if (!mLeaderModel.getId().equals(mUserId)) {
                        listMemberSelect.add(mTotalLeaderMap.get(mUserId));
                    }
                }
                mMemberAdapter.setListSelect(mPickMemberListNew);
                mMemberAdapter.notifyDataSetChanged();

            }

            updateLeaderCommendColor();

            if (listMemberSelect.contains(mLeaderModel)) {
                listMemberSelect.remove(mLeaderModel);
            }
            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);
        } else {
            mMemberAdapter.setListSelect(mPickMemberListNew);
            mMemberAdapter.notifyDataSetChanged();
            if (listMemberSelect.contains(mLeaderModel)) {
                listMemberSelect.remove(mLeaderModel);
            }
            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);
        }

    }

    /**
     * 切换Tab
     *
     * @param page
     */
    private void setSelectTab(int page) {
        // 初始化变量
        mPage = 1;
        // Paging is reset so that a page run begun on the other tab does not continue on this one.
        hasMore = false;
        switch (page) {
            case MEMBER:// 成员
                searchType = "member";
                tvMember.setTextColor(mContext.getResources().getColor(R.color.color_cyan_white));
                tvLeader.setTextColor(mContext.getResources().getColor(R.color.color_white_cyan));
                tvLeader.setBackgroundResource(R.drawable.round_left_shape);
                tvMember.setBackgroundResource(R.drawable.round_right_shape_select);
                showOrGone(MEMBER);
                setMemberList();
                mIndexMap = mMemberAdapter.getIndexer();
                // 显示推荐，如果之前没有获取过推荐数据，则开始请求推荐数据
                if (mMemberCommond == null) {
                    doHttpRecommend(searchType);
                } else {
                    // Returning to the member tab puts the leader's id back into the picked ids,
                    // because doLeaderPick removes it. This keeps the leader marked in the member
                    // list and chips.
                    if (!mPickMemberListNew.contains(mLeaderModel.getId())) {
                        mPickMemberListNew.add(mLeaderModel.getId());
                    }
                    if (mMemberCommond != null && mMemberCommond.size() > 0) {
                        layout_commend_member.setVisibility(View.VISIBLE);
                        addToMemberTotal(mMemberCommond);
                        // The chips are rebuilt from the cached list on each visit, so their
                        // colours reflect the current picks.
                        commond_flow_layout_member.removeAllViews();
                        for (MemberModel model : mMemberCommond) {
                            genCommendMemberItem(model);
                        }
                    }
                }
                mMemberAdapter.notifyDataSetChanged();
                break;
            case LEADER:// 负责人
                searchType = "leader";
                tvLeader.setTextColor(mContext.getResources().getColor(R.color.color_cyan_white));
                tvLeader.setBackgroundResource(R.drawable.round_left_shape_select);
                tvMember.setTextColor(mContext.getResources().getColor(R.color.color_white_cyan));
                tvMember.setBackgroundResource(R.drawable.round_right_shape);
                showOrGone(LEADER);
                setLeaderList();
                // The side index is switched to the leader adapter's sections before the leader
                // list is shown.
                mIndexMap = mLeaderAdapter.getIndexer();
                if (mLeaderCommond == null) {
                    doHttpRecommend(searchType);
                } else {
                    if (mLeaderCommond != null && mLeaderCommond.size() > 0) {
                        layout_commend_leader.setVisibility(View.VISIBLE);
                        addToLeaderTotal(mLeaderCommond);
                        commond_flow_layout_leader.removeAllViews();
                        for (MemberModel model : mLeaderCommond) {
                            genCommendLeaderItem(model);
                        }
                    }
                }
                mLeaderAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_done:
                Intent intent = getIntent();
                // 检测是否包含leader，包含则移除
                if (selectedMemberLeader.contains(mLeaderModel)) {
                    selectedMemberLeader.remove(mLeaderModel);
                }

                // The result is put on the launching intent. "pickLeader" carries the leader
                // separately, so "pickMember" holds members only; taskId is echoed back.
                intent.putParcelableArrayListExtra("pickMember", selectedMemberLeader);
                intent.putExtra("pickLeader", mLeaderModel);
                intent.putExtra("taskId", taskId);
                setResult(RESULT_OK, intent);
                finish();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    // 触发下拉刷新以搜索
    private void getDataFromNet() {
        // setRefreshing shows the spinner and triggers the list's refresh listener, which resets
        // mPage to 1 and calls searchMore. Other searchType values do nothing.
        if (searchType.equals("member")) {
            listMember.setRefreshing();
        } else if (searchType.equals("leader")) {
            listLeader.setRefreshing();
        }
    }

    /**
     * Fetches one page of 10 rows from the paged query and merges it into the shared list. token
     * is the request time, and currentToken keeps the newest one, so a reply is used only if no
     * later request has started. Example: requests at t=100 and t=200 leave currentToken at 200;
     * the t=100 reply fails 200 <= 100 and is dropped, while the t=200 reply passes.
     */
    private void searchMore(final String keyword, final long token) {
        // Without a connection the method returns before any request is sent, so checkMore is not
        // reached.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }

        String url = URLList.getFullUrl("/rest/query/paged.json");
        // 处理当前token受网络问题导致无法返回数据的处理
        currentToken = token;

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("keyword", keyword);
        params.put("type", QueryModel.getTypeKey(4));
        params.put("page", mPage);
        params.put("pageSize", 10);
        XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.friend_finding), true) {
            @Override
            public void onSuccess(int code, Header[] headers, final String response) {

                JSONObject json = XHttpHelper.checkError(mContext, response);

                if (json != null) {
                    // An allPage of 0 shows a no-results toast, but the reply is still processed
                    // below.
                    if (json.optInt("allPage") == 0) {
                        ToastUtils.show(mContext, "暂无搜索结果", Toast.LENGTH_LONG);
                    }

                    if (currentToken <= token) {// 当前token小于等于响应token，就接着处理数据

                        if (currentToken == 0) {// 最近搜索的时候
                            mDataList.clear();
                            if (searchType.equals("member")) {
                                mMemberAdapter.notifyDataSetChanged();
                            } else {
                                mLeaderAdapter.notifyDataSetChanged();
                            }
                        } else {// 按照关键词搜索

                            if (searchType.equals("member")) {
                                // Page 1 replaces the list contents, while later pages append to
                                // them.
                                if (mPage == 1) {
                                    mDataList.clear();
                                }
                                List<QueryModel> tempMemberModels = new ArrayList<>();
                                QueryModel.initQueryModels(tempMemberModels, 3, json.optJSONArray("list"), false);
                                if (tempMemberModels != null) {
                                    // Results are converted to MemberModel, appended, and
                                    // registered in the current tab's lookup map, so they can be
                                    // picked.
                                    mDataListMemberLinshi = modifyToMemberModel(tempMemberModels);
                                    mDataList.addAll(mDataListMemberLinshi);
                                    mMemberAdapter.notifyDataSetChanged();
                                    addToMemberTotal(mDataListMemberLinshi);
                                }
                            } else {
                                if (mPage == 1) {
                                    mDataList.clear();
                                }
                                List<QueryModel> tempLeaderModels = new ArrayList<>();
                                QueryModel.initQueryModels(tempLeaderModels, 3, json.optJSONArray("list"), false);
                                if (tempLeaderModels != null) {
                                    mDataListLeaderLinshi = modifyToMemberModel(tempLeaderModels);
                                    mDataList.addAll(mDataListLeaderLinshi);
                                    mLeaderAdapter.notifyDataSetChanged();
                                    addToLeaderTotal(mDataListLeaderLinshi);
                                }
                            }
                            // hasMore from the reply re-enables the scroll listener's next-page
                            // request. The "no more data" toast appears only when a page after the
                            // first comes back as the last.
                            hasMore = json.optBoolean("hasMore");
                            if (!hasMore) {
                                if (mPage > 1) {
                                    ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                                }
                            }
                        }

                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // checkMore runs after the request ends, ending the spinner and setting the
                // footer.
                checkMore();
            }

        });

    }


    /**
     * A touch on the side index jumps the visible list to that section's first row through
     * mIndexMap and shows the label in a 70dp popup centred on the window. The popup is created on
     * the first touch, updated while the finger moves, and dismissed on release. Labels missing
     * from mIndexMap do nothing.
     */
    private void setIndexListener() {
        avSortView.setOnTouchAssortListener(new SortIndexView.OnTouchAssortListener() {
            View layoutView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);
            PopupWindow popupWindow;

            public void onTouchAssortUP() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }

            public void onTouchAssortListener(String str) {
                if (mIndexMap.containsKey(str)) {
                    int index = mIndexMap.get(str);
                    if (listMember.getVisibility() == View.VISIBLE) {
                        mListViewMember.setSelection(index);
                    } else if (listLeader.getVisibility() == View.VISIBLE) {
                        mListViewLeader.setSelection(index);
                    }

                    if (popupWindow != null) {
                        text.setText(str);
                    } else {
                        popupWindow = new PopupWindow(layoutView, PxUtils.dip2px(mContext, 70), PxUtils.dip2px(mContext, 70), false);
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                    text.setText(str);
                }
            }
        });
    }

    /**
     * Fetches recommended users of the given type for the logged-in user and parses the reply's
     * "list" array into MemberModel with Gson. The result is cached in that tab's field, its users
     * are registered in the matching map, and one chip is built per user. Once the field is set,
     * even to an empty list, setSelectTab reuses it instead of fetching again.
     */
    private void doHttpRecommend(final String type) {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }

        String url = URLList.getFullUrl("/rest/recommend/get.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("type", type);
        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int code, Header[] headers, final String response) {
                JSONObject json = XHttpHelper.checkError(mContext, response, getResources().getString(R.string.error_load_recommend));

                if (json != null) {
                    final JSONArray list = json.optJSONArray("list");
                    final Gson gson = new Gson();
                    final Type listType = new TypeToken<List<MemberModel>>() {
                    }.getType();

                    if (type.equals("member")) {
                        mMemberCommond = gson.fromJson(list.toString(), listType);
                        if (mMemberCommond != null && mMemberCommond.size() > 0) {
                            layout_commend_member.setVisibility(View.VISIBLE);
                            commond_flow_layout_member.removeAllViews();

                            addToMemberTotal(mMemberCommond);
                            for (MemberModel model : mMemberCommond) {
                                genCommendMemberItem(model);
                            }
                        }

                    } else {
                        mLeaderCommond = gson.fromJson(list.toString(), listType);
                        if (mLeaderCommond != null && mLeaderCommond.size() > 0) {
                            layout_commend_leader.setVisibility(View.VISIBLE);
                            commond_flow_layout_leader.removeAllViews();

                            addToLeaderTotal(mLeaderCommond);
                            for (MemberModel model : mLeaderCommond) {
                                genCommendLeaderItem(model);
                            }
                        }
                    }


                }

            }

        });

    }


    /**
     * Adds one member chip. The user id is the tag of both the chip and its title, which is how
     * updateMemberCommendColor and the tap handler find the user. The chip is grey with a check
     * mark when the user is picked or is the leader, and black otherwise. Tapping toggles the pick
     * as a list row does, with the leader excluded.
     */
    private void genCommendMemberItem(final MemberModel model) {

        View v = mInflater.inflate(R.layout.label_tv_item, commond_flow_layout_member, false);
        v.setTag(model.getId());
        final TextView t = (TextView) v.findViewById(R.id.tvTitle);
        ImageView lableSelect = (ImageView) v.findViewById(R.id.lable_select_img);
        t.setText(model.getShowName());
        t.setTag(model.getId());
        if (!mPickMemberListNew.contains(model.getId()) && !mLeaderModel.getId().equals(model.getId())) {
            t.setTextColor(mContext.getResources().getColor(R.color.tw_black));
            lableSelect.setVisibility(View.GONE);
        } else {
            t.setTextColor(Color.parseColor("#b2b2b2"));
            lableSelect.setVisibility(View.VISIBLE);
        }
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;

                final String mUserId = (String) v.getTag();
                if (!mUserId.equals(mLeaderModel.getId())) {
                    if (mPickMemberListNew.contains(mUserId)) {
                        doMemberNotPick(mUserId);
                        addOrRemoveMember(false, model);
                    } else {
                        doMemberPick(mUserId);
                        addOrRemoveMember(true, model);
                    }

                }
            }
        });

        commond_flow_layout_member.addView(v);
        // "0" is the refresh-only id for doMemberNotPick: adapters and selectedMemberLeader are
        // rebuilt and nobody is unpicked.
        doMemberNotPick("0");
    }


    /**
     * Adds one leader chip, marked only when it belongs to the current leader. Tapping another
     * user's chip makes them leader, with the same steps as a tap in the leader list.
     */
    private void genCommendLeaderItem(final MemberModel model) {

        View v = mInflater.inflate(R.layout.label_tv_item, commond_flow_layout_leader, false);
        v.setTag(model.getId());
        final TextView t = (TextView) v.findViewById(R.id.tvTitle);
        ImageView lableSelect = (ImageView) v.findViewById(R.id.lable_select_img);
        t.setText(model.getShowName());
        t.setTag(model.getId());
        if (mLeaderModel.getId().equals(model.getId())) {
            t.setTextColor(Color.parseColor("#b2b2b2"));
            lableSelect.setVisibility(View.VISIBLE);
        } else {
            t.setTextColor(mContext.getResources().getColor(R.color.tw_black));
            lableSelect.setVisibility(View.GONE);
        }
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;

                final String mUserId = (String) v.getTag();
                if (!mUserId.equals(mLeaderModel.getId())) {

                    if (mPickMemberListNew.contains(mUserId)) {
                        addOrRemoveMember(false, model);
                    }
                    replaceMemberView(mLeaderModel, model);
                    doLeaderPick(mUserId, true);

                }
            }
        });

        commond_flow_layout_leader.addView(v);

        // Running doLeaderPick again with the current leader's id sets mLeaderModel to the leader
        // map's entry for that id. It also drops the id from mPickMemberListNew and recolours
        // every leader chip, including this new one.
        doLeaderPick(mLeaderModel.getId(), true);
    }

    /**
     * Adds only ids that are not yet present, so the first model seen for an id wins; contacts,
     * search results and recommendations all pass through here.
     */
    private void addToMemberTotal(List<MemberModel> list) {
        for (MemberModel model : list) {
            if (!mTotalMemberMap.containsKey(model.getId())) {
                mTotalMemberMap.put(model.getId(), model);
            }
        }
    }

    private void addToLeaderTotal(List<MemberModel> list) {
        for (MemberModel model : list) {
            if (!mTotalLeaderMap.containsKey(model.getId())) {
                mTotalLeaderMap.put(model.getId(), model);
            }
        }
    }

    /**
     * Makes mUserId the leader. If that user was picked as a member, their model, their
     * listTopMember entry and their id are removed, and in both branches the old leader's id
     * leaves mPickMemberListNew. Example: with picked ids [L, A, B] and leader L, picking A leaves
     * [B], A becomes leader, and selectedMemberLeader becomes [A, B]. The leader changes only if
     * the leader map knows the id and isNeedUpdateLeader is true. Leader chips are recoloured in
     * every case.
     */
    public void doLeaderPick(final String mUserId, boolean isNeedUpdateLeader) {
        int i;
        if (mPickMemberListNew.contains(mUserId)) {
            for (i = 0; i < listMemberSelect.size(); i++) {
                if (listMemberSelect.get(i).getId().equals(mUserId)) {
                    listMemberSelect.remove(i);
                    break;
                }
            }
            if (listTopMember != null && listTopMember.size() > 0) {
                for (i = 0; i < listTopMember.size(); i++) {
                    if (listTopMember.get(i).getId().equals(mUserId)) {
                        listTopMember.remove(i);
                        break;
                    }
                }
            }
            mPickMemberListNew.remove(mUserId);
            if (mLeaderModel != null) {
                mPickMemberListNew.remove(mLeaderModel.getId());
            }
        } else if (mLeaderModel != null) {
            mPickMemberListNew.remove(mLeaderModel.getId());
        }
        if (mTotalLeaderMap.get(mUserId) != null && isNeedUpdateLeader) {

            mLeaderModel = mTotalLeaderMap.get(mUserId);

            mLeaderAdapter.setLeaderId(mLeaderModel.getId());
            mMemberAdapter.setmLeader(mLeaderModel);
            mMemberAdapter.setListSelect(mPickMemberListNew);
            mLeaderAdapter.notifyDataSetChanged();


            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);
        }

        updateLeaderCommendColor();
    }

    /**
     * Adds a member to the picked ids and models. An id that is already picked only refreshes the
     * adapters, selectedMemberLeader and its chip.
     */
    public void doMemberPick(final String mUserId) {
        if (!mPickMemberListNew.contains(mUserId)) {
            mPickMemberListNew.add(mUserId);
            // The model is looked up by id in mTotalMemberMap, which takes a user known only to the
            // leader map from there. That map is filled from the contacts, search results and
            // recommendations.
            if (mTotalMemberMap.get(mUserId) == null && mTotalLeaderMap.get(mUserId) != null) {
                mTotalMemberMap.put(mUserId, mTotalLeaderMap.get(mUserId));
            }
            listMemberSelect.add(mTotalMemberMap.get(mUserId));
        }
        mLeaderAdapter.setLeaderId(mLeaderModel.getId());
        mMemberAdapter.setmLeader(mLeaderModel);
        mMemberAdapter.setListSelect(mPickMemberListNew);
        mMemberAdapter.notifyDataSetChanged();

        // Rebuilt leader first, so the list returned on Done stays in step with each pick.
        selectedMemberLeader.clear();
        selectedMemberLeader.add(mLeaderModel);
        selectedMemberLeader.addAll(listMemberSelect);

        updateMemberCommendColor(mUserId);
    }

    /**
     * For any id other than "0", a picked user loses their model (found through mTotalMemberMap),
     * their id and their listTopMember entry, then the adapters and selectedMemberLeader are
     * refreshed and the chip is recoloured. Ids that are not picked only cause the refresh. The
     * handler's MEMBER_NOT_PICK message also leads here.
     */
    public void doMemberNotPick(final String mUserId) {
        int i;
        // Refresh-only call used by genCommendMemberItem: nothing is removed, and the adapters and
        // selectedMemberLeader are rebuilt from the current state.
        if (mUserId.equals("0")) {
            mLeaderAdapter.setLeaderId(mLeaderModel.getId());
            mMemberAdapter.setmLeader(mLeaderModel);
            mMemberAdapter.setListSelect(mPickMemberListNew);
            mMemberAdapter.notifyDataSetChanged();
            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);
        } else {
            if (mPickMemberListNew.contains(mUserId)) {
                listMemberSelect.remove(mTotalMemberMap.get(mUserId));
                mPickMemberListNew.remove(mUserId);
                if (listTopMember != null && listTopMember.size() > 0) {
                    for (i = 0; i < listTopMember.size(); i++) {
                        if (listTopMember.get(i).getId().equals(mUserId)) {
                            listTopMember.remove(i);
                            break;
                        }
                    }
                }
            }
            mLeaderAdapter.setLeaderId(mLeaderModel.getId());
            mMemberAdapter.setmLeader(mLeaderModel);
            mMemberAdapter.setListSelect(mPickMemberListNew);
            mMemberAdapter.notifyDataSetChanged();

            selectedMemberLeader.clear();
            selectedMemberLeader.add(mLeaderModel);
            selectedMemberLeader.addAll(listMemberSelect);

            updateMemberCommendColor(mUserId);
        }
    }

    /**
     * Ids with no chip in the member flow layout are ignored; otherwise the chip is grey with a
     * check mark when picked or leader, and black otherwise.
     */
    private void updateMemberCommendColor(String id) {
        final View v = commond_flow_layout_member.findViewWithTag(id);
        if (v != null) {
            TextView t = (TextView) v.findViewById(R.id.tvTitle);
            ImageView lableSelect = (ImageView) v.findViewById(R.id.lable_select_img);
            if (!mPickMemberListNew.contains(id) && !mLeaderModel.getId().equals(id)) {
                t.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                lableSelect.setVisibility(View.GONE);
            } else {
                t.setTextColor(Color.parseColor("#b2b2b2"));
                lableSelect.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Walks every leader chip, because a leader change affects both the old leader's chip and the
     * new one.
     */
    private void updateLeaderCommendColor() {
        for (int i = 0; i < commond_flow_layout_leader.getChildCount(); i++) {
            final View v = commond_flow_layout_leader.getChildAt(i);
            final String id = (String) v.getTag();
            final TextView t = (TextView) v.findViewById(R.id.tvTitle);
            ImageView lableSelect = (ImageView) v.findViewById(R.id.lable_select_img);
            if (mLeaderModel.getId().equals(id)) {
                t.setTextColor(Color.parseColor("#b2b2b2"));
                lableSelect.setVisibility(View.VISIBLE);
            } else {
                t.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                lableSelect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies avatar, name, job title, department and id from each search result's user. Entries
     * without a user are dropped, so the output can be shorter than the input.
     */
    private List<MemberModel> modifyToMemberModel(List<QueryModel> queryModels) {
        List<MemberModel> memberModels = new ArrayList<>();
        for (QueryModel model : queryModels) {
            final User user = model.getUser();
            if (user != null) {
                MemberModel memberModel = new MemberModel();
                memberModel.setAvatar(user.avatarUrl);
                memberModel.setName(user.name);
                memberModel.setJobTitle(user.jobTitle);
                memberModel.setDepartment(user.department);
                memberModel.setId(user.id);
                memberModels.add(memberModel);
            }
        }
        return memberModels;
    }

    private ArrayList<MemberModel> mPickedMemberList;

    /**
     * Loads the group's members from the local database through getMembersWithOutLeaveOffice, with
     * the database opened and closed around the read. It then asks HttpDataHelper to refresh those
     * members using their last-update values. When the listener reports true, the list is reloaded
     * and updateData re-applies the leader and preselected members.
     */
    private void initGroupData() {
        String memberIds = mGroupModel.getMembers();
        MemberDBHelper memberDBHelper = MemberDBHelper.getInstance(mContext);
        memberDBHelper.openDatabase();
        mDataList = memberDBHelper.getMembersWithOutLeaveOffice(memberIds);
        String idUpdates = memberDBHelper.getMembersLastUpdateKV(memberIds);
        memberDBHelper.closeDatabase();
        HttpDataHelper.httpGetMembersByIdUpdateDates(true, new HttpGetDataBooleanListener() {
            @Override
            public void getData(boolean get) {
                if (get) {
                    MemberDBHelper memberDBHelper = MemberDBHelper.getInstance(mContext);
                    memberDBHelper.openDatabase();
                    mDataList.clear();
                    // Reassigning mDataList leaves the adapters holding the old object until
                    // updateData passes the new list to them.
                    mDataList = memberDBHelper.getMembersWithOutLeaveOffice(memberIds);
                    memberDBHelper.closeDatabase();
                    updateData();
                }
            }
        }, mDataList.isEmpty(), mContext, mUserId, idUpdates);
    }

    /**
     * Reinserts the leader and re-sorts when the reloaded list lacks them, then runs the
     * preselected members through the same steps as in initData, skipping ids already picked. The
     * new list is then handed to whichever adapters exist.
     */
    private void updateData() {
        if (mLeaderModel != null) {
            boolean contains = false;
            for (MemberModel model : mDataList) {
                if (model.getId().equals(mLeaderModel.getId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                mDataList.add(0, mLeaderModel);
                Collections.sort(mDataList);
            }
        }
        if (listTopMember != null && listTopMember.size() > 0) {
            if (listTopMember.contains(mLeaderModel)) {
                listTopMember.remove(mLeaderModel);
            }

            for (int i = 0; i < listTopMember.size(); i++) {
                String id = listTopMember.get(i).getId();
                if (!mPickMemberListNew.contains(id)) {
                    mPickMemberListNew.add(id);
                    if (!mLeaderModel.getId().equals(id)) {
                        initNoFriend(id, i);
                        listMemberSelect.add(mTotalMemberMap.get(id));
                    }
                }
            }
        }
        if (mMemberAdapter != null) {
            mMemberAdapter.updateData(mDataList);
        }
        if (mLeaderAdapter != null) {
            mLeaderAdapter.updateData(mDataList);
        }

    }

    /**
     * Ends the current tab's refresh spinner and posts a show or hide message for the footer
     * according to hasMore, so the footer stays only while more pages remain.
     */
    private void checkMore() {
        if (searchType.equals("member")) {
            if (listMember.isRefreshing()) {
                listMember.onRefreshComplete();
            }
            if (hasMore) {
                handler.obtainMessage(MEMBER_FOOT_SHOW).sendToTarget();
            } else {
                handler.obtainMessage(MEMBER_FOOT_HIDE).sendToTarget();
            }
        } else if (searchType.equals("leader")) {
            if (listLeader.isRefreshing()) {
                listLeader.onRefreshComplete();
            }
            if (hasMore) {
                handler.obtainMessage(LEADER_FOOT_SHOW).sendToTarget();
            } else {
                handler.obtainMessage(LEADER_FOOT_HIDE).sendToTarget();
            }
        }

    }

    /**
     * Reuses the strip avatar of oldModel for newModel. The view is found by its model tag, since
     * findViewWithTag compares with equals; it is then retagged, given the new avatar and name,
     * shown with the leader badge, and the strip scrolls to the start, where initSelectMemberList
     * places the leader. If no view has that tag, nothing changes.
     */
    private void replaceMemberView(MemberModel oldModel, MemberModel newModel) {
        View view = mContainer.findViewWithTag(oldModel);
        if (view != null) {
            ImageView img = (ImageView) view.findViewById(R.id.avatar);
            ImageView leaderImg = (ImageView) view.findViewById(R.id.ivLeader);
            TextView name = (TextView) view.findViewById(R.id.name);

            view.setTag(newModel);
            view.setOnClickListener(itemClickListener);

            ImageLoader.getInstance().displayImage(newModel.getAvatar(), img, mOptions, imageLoadListener);
            name.setText(newModel.getShowName());
            leaderImg.setVisibility(View.VISIBLE);
            scrollToLeft();
        }
    }

    /**
     * true appends a new avatar for the model at the end of the strip, with the leader badge when
     * its id is the leader's, and scrolls to the end. false removes the view whose tag equals the
     * model. Null models are ignored.
     */
    private void addOrRemoveMember(boolean isFlag, MemberModel model) {
        if (model != null) {
            if (isFlag) {
                View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
                ImageView img = (ImageView) view.findViewById(R.id.avatar);
                ImageView leaderImg = (ImageView) view.findViewById(R.id.ivLeader);
                TextView name = (TextView) view.findViewById(R.id.name);

                view.setTag(model);
                view.setOnClickListener(itemClickListener);

                mContainer.addView(view);
                ImageLoader.getInstance().displayImage(model.getAvatar(), img, mOptions, imageLoadListener);
                name.setText(model.getShowName());
                if (model.getId().equals(mLeaderModel.getId())) {
                    leaderImg.setVisibility(View.VISIBLE);
                } else {
                    leaderImg.setVisibility(View.GONE);
                }
                scrollToRight();
            } else {
                View view = mContainer.findViewWithTag(model);
                mContainer.removeView(view);
            }
        }
    }

    /**
     * Posting delays the scroll until the container has laid out the new child, so the full scroll
     * reaches it.
     */
    private void scrollToRight() {
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Posted for the same reason, so the scroll to the start uses the updated layout.
     */
    private void scrollToLeft() {
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_LEFT);
            }
        });
    }

}
