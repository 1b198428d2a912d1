/*
 * Shows one paged statistics report whose kind comes from the "type" extra; that value picks the
 * server endpoint, the column headings, which filter sections are shown and which screen a tapped
 * row opens. Tag clicks and picker results change the temp selections, the query button copies
 * them into the committed m-selections, and doGetDataByTypeFromNet builds its request from those
 * committed values plus sort state and page number, then appends the parsed rows to mListData. The
 * isLoading flag is set when a request starts and cleared 300 ms after it ends, and it gates
 * refreshes, paging, sort clicks and opening the filter panel. The branch and office lists behind
 * the filter tags come from a second request started in onCreate, so those sections stay empty
 * until it answers.
 */
package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskSelectMemberActivity;
import com.quadania.tw.adapter.StatisticalCollectItemAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.model.StatisticalCollectModel;
import com.quadania.tw.model.TagItem;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomDateDialog;
import com.quadania.tw.view.EmptyHintView;
import com.quadania.tw.view.FlowLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsCollectActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * What-codes that checkMore posts to the handler at the end of the class to add or remove the
     * load-more footer after each load.
     */
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;
    /**
     * Read once from the "type" extra with default 1. The branches in this class test for 1000,
     * 1001, 1002, 1010, 3 and 4; 1010 is the value a 1002 row passes when it opens a child
     * instance of this screen.
     */
    private int mType;//1000:巡查覆盖率   1001:人员巡查情况 1002:巡查检查汇总 3:拜访路径 4:巡查路径
    /**
     * Read from the "behaviorType" extra with default 4. It goes into the request for types 1000,
     * 1001, 1002 and 1010 and picks a column heading. A value of 3 hides the job-title section,
     * and only 4 fills it with tags.
     */
    private int mBehaviorType;// 3:拜访 4:巡查
    /**
     * Last fallback for the "orgId" request key, used when neither an office nor a branch is
     * committed.
     */
    private String mOrgId;//点击组织进来可能有组织id
    /**
     * Starts as the "params" extra and may be null then. Types 1000 to 1002, 3 and 4 replace it on
     * every fetch, while type 1010 copies it into a fresh object. A tapped row writes row keys
     * into this same object and passes it on as the "params" extra.
     */
    private XHttpParams params;


    private LinearLayout num1_ll, num2_ll, num3_ll;
    private LinearLayout sort_ll;
    private TextView mSort1Tv, mSort2Tv, mSort3Tv;
    /**
     * Colours and bounded arrow drawables loaded in initData; the two sort headers switch between
     * them to show which column is active and which way it sorts.
     */
    private int textBlack, textRed;
    private Drawable drawableRedUp, drawableRedDown, drawableGray;
    /**
     * Only the flag of the active column is sent, so switching columns never sends the other
     * column's direction.
     */
    private int chooseOrder = 1;// 1为按巡查数排序 0为按终端数排序
    /**
     * 1 means descending and 0 ascending, as the arrow icons in onClick show; the sort3_tv click
     * flips it or resets it to 1.
     */
    private int inspectSortDESC = 1;//巡查数是否降序排序
    /**
     * Same encoding as inspectSortDESC; the sort2_tv click flips it or resets it to 1.
     */
    private int inspectTerminalSortDESC = 1;//终端数是否降序排序
    private TextView mSearchTypeTv;// 查看模式 按分公司汇总，按办事处汇总
    private LinearLayout mSearchTypeLayout;
    private RelativeLayout mBlankLayout;
    private ListView mSearchTypeListView;
    private SearchTagAdapter mSearchTagAdapter;
    private List<TagItem> mSearchTypes;
    /**
     * Recomputed from the selected entry of mSearchTypes before each type 1002 request.
     * toInitOfficeView reads the last sent value to hide the office section in branch mode.
     */
    private int summaryType = 1;//汇总模式(1 办事处 0 分公司)


    private LayoutInflater mInflater;

    private FrameLayout mMiddleLayout;
    private PullRefreshLayout mPullView;
    private ListView mListView;
    private EmptyHintView mEmptyLayout;
    private View rootView;
    // 筛选条件
    private View mFilterView;
    private FlowLayout flSubcompany;
    private FlowLayout flOffice;
    private FlowLayout flSearchDate;
    private FlowLayout flTerminalRank;
    private FlowLayout flTerminalMark;
    private FlowLayout flJobTitle;
    private FlowLayout flTerminal;
    private FlowLayout flUser;

    private TextView mSubcompanyMoreTv;
    private TextView mOfficeMoreTv;
    private TextView mDateMoreTv;

    private LinearLayout mResetTv; //重置按钮
    private LinearLayout mCance1Tv; //收起按钮
    private LinearLayout mQueryTv; //查询按钮

    private CustomDateDialog dialog;


    /**
     * The temp fields are working copies that tag clicks and picker results edit while the filter
     * panel is open. initFlowLayout reloads them from the committed fields each time the panel
     * opens, so leaving the panel without pressing query drops those edits.
     */
    private TagItem tempSelectCompany;
    private TagItem tempSelectOffice;
    private TagItem tempSelectDate;
    private List<TagItem> tempSelectRanks;
    private List<TagItem> tempSelectMarks;
    private List<TagItem> tempSelectJobTitles;
    private TagItem tempSelectTerminal;
    private TagItem tempSelectUser;

    /**
     * The committed selections are the only ones doGetDataByTypeFromNet reads; they change on
     * query, on reset and on some direct clicks.
     */
    private TagItem mSelectSubcompany;//选中的分公司
    private TagItem mSelectOffice;//选中的办事处
    private TagItem mSelectDate;//选中的时间
    private TagItem mSelectTerminal;//选中的终端
    private TagItem mSelectUser;//选中的用户

    /**
     * Request codes for startActivityForResult; onActivityResult tells the pickers' results apart
     * by them.
     */
    private final static int RESULT_SUBCOMPANY = 0x1001; // 分公司选取
    private final static int RESULT_OFFICE = 0x1002; //办事处选取
    private final static int RESULT_TERMINAL = 0x1003; //终端选取
    private final static int RESULT_SET_DATE = 0x1004; //时间选取
    private final static int RESULT_USER = 0x1005; //人员选取

    /**
     * Filled once by getMyOrgScreen and never cleared; the "more" picker for branches gets the
     * whole list.
     */
    private ArrayList<TagItem> mSubcompanyList = new ArrayList<TagItem>(); //所有分公司标签
    /**
     * Offices of the chosen branch, rebuilt from mOfficeMap when a branch is chosen in the panel.
     * Before that it holds the same items as mTotalOfficeList.
     */
    private ArrayList<TagItem> mOfficeList = new ArrayList<TagItem>(); //当前分公司办事处标签
    private ArrayList<TagItem> mTotalOfficeList = new ArrayList<TagItem>(); //全部办事处标签
    /**
     * Maps a parent org id to the office tags under it. toInitSubCompanyView uses it to narrow the
     * office section to one branch.
     */
    private Map<String, List<TagItem>> mOfficeMap = new HashMap<String, List<TagItem>>();
    /**
     * Taken from page.hasMore in each response. It lets the scroll listener ask for the next page
     * and decides whether the footer is shown.
     */
    private boolean hasMore = false;
    /**
     * Page numbers start at 1. The scroll listener raises this value before a load-more request,
     * and the failure and offline paths lower it again.
     */
    private int mPage = 1;//当前页数

    /**
     * The one list the adapter shows. Page 1 responses clear it, and later pages append to it.
     */
    private List<StatisticalCollectModel> mListData;
    private List<TagItem> mDateTags;
    /**
     * After getMyOrgScreen this is the first five branches or the whole list. A subList result is
     * a view that shares storage with mSubcompanyList.
     */
    private List<TagItem> mShowSubcompanys = new ArrayList<TagItem>();
    private List<TagItem> mShowOffices = new ArrayList<TagItem>();
    private List<TagItem> mSelectRanks = new ArrayList<>();//选中的终端等级
    private List<TagItem> mShowRanks = new ArrayList<>();//显示的终端等级
    private List<TagItem> mSelectMarks = new ArrayList<TagItem>();//选中的终端标记
    private List<TagItem> mShowMarks = new ArrayList<TagItem>();//显示的终端标记
    private List<TagItem> mSelectJobTitles = new ArrayList<TagItem>();// 选中的岗位
    private List<TagItem> mShowJobTitles = new ArrayList<TagItem>();// 显示的岗位

    /**
     * Index 0 holds the last picked terminal and the last entry is the id "0" placeholder that
     * opens the picker, so the list never grows past two tags.
     */
    private List<TagItem> mShowTerminals = new ArrayList<TagItem>(); //显示的终端
    /**
     * Same layout as mShowTerminals: the picked colleague first, then the id "0" placeholder that
     * opens the member picker.
     */
    private List<TagItem> mShowUsers = new ArrayList<TagItem>(); //显示的人员
    private StatisticalCollectItemAdapter mAdapter;

    /**
     * Set at the start of doGetDataByTypeFromNet and cleared only by the delayed runnable in
     * refreshComplete. It stays true for 300 ms after the response so that taps in that window are
     * ignored.
     */
    private Boolean isLoading = false;//是否为加载更多 true 不可点击

    /**
     * The date tag chosen in initData; reset returns both committed and temp date to it.
     */
    private TagItem mDefaultDate;
    /**
     * The last start date worked out for a request or set by the date dialog. Route screens get it
     * as the "startDate" extra, or an empty string when it is empty.
     */
    private String startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statictical_collection);
        mInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // Missing extras fall back to type 1 and behavior type 4; a missing "params" gives null,
        // and the row-click branches check for that.
        mType = intent.getIntExtra("type", 1);
        mBehaviorType = intent.getIntExtra("behaviorType", 4);
        mOrgId = intent.getStringExtra("orgId");
        params = (XHttpParams) intent.getSerializableExtra("params");
        setTitle(intent.getStringExtra("title"));
        // Order matters: initView reads the colours and drawables from initData, and the two init
        // calls after it use mSearchTypeTv and mMiddleLayout, which initView looks up.
        initData();
        initView();
        initSearchTypeView();
        initFilterView();
        // Delayed so the pull layout is laid out before autoRefresh. autoRefresh calls
        // onRefreshBegin, which loads page 1.
        mPullView.postDelayed(new Runnable() {
            @Override
            public void run() {

                mPullView.autoRefresh();

            }
        }, 300);
        // Runs alongside the first data request. Its only effect is to fill the branch, office and
        // job-title lists for the filter panel.
        getMyOrgScreen();
    }

    /**
     * Binds the header, list and pull views, sets headings per type, and hooks up refresh, paging
     * and row clicks.
     */
    private void initView() {
        sort_ll = (LinearLayout) findViewById(R.id.sort_ll);
        num1_ll = (LinearLayout) findViewById(R.id.num1_ll);
        num2_ll = (LinearLayout) findViewById(R.id.num2_ll);
        num3_ll = (LinearLayout) findViewById(R.id.num3_ll);
        mSort1Tv = (TextView) findViewById(R.id.sort1_tv);
        mSort2Tv = (TextView) findViewById(R.id.sort2_tv);
        mSort3Tv = (TextView) findViewById(R.id.sort3_tv);
        mSearchTypeTv = (TextView) findViewById(R.id.search_type_tv);
        mSort2Tv.setOnClickListener(this);
        mSort3Tv.setOnClickListener(this);
        mSearchTypeTv.setOnClickListener(this);
        mMiddleLayout = (FrameLayout) findViewById(R.id.middle_layout);
        mPullView = (PullRefreshLayout) findViewById(R.id.sticky_list);
        mListView = (ListView) findViewById(R.id.listView);

        mEmptyLayout = (EmptyHintView) this.findViewById(R.id.empty_hint);

        // The load-more footer is added before setAdapter, which older ListView versions need. It
        // starts hidden, and the handler removes or re-adds it after each load.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(lp2);
        mListView.addFooterView(rootView);
        mListView.setFooterDividersEnabled(false);
        rootView.setVisibility(View.GONE);
        // 各模块对应显示的业务数据
        if (mType == 1000) {
            mSort3Tv.setText(R.string.times);
            mSort2Tv.setText(R.string.people_numbers);
        } else if (mType == 1001 || mType == 1010) {
            if (mBehaviorType == 4) {
                mSort2Tv.setText(R.string.inspected_terminal);
            } else {
                mSort2Tv.setText(R.string.shop_visit_terminal);
            }
            num1_ll.setVisibility(View.VISIBLE);
            mSort1Tv.setText(R.string.manage_terminal);
            mSort3Tv.setText(R.string.times);
            if (mType == 1010) {
            }
        } else if (mType == 1002) {
            num1_ll.setVisibility(View.VISIBLE);
            mSort1Tv.setText(R.string.inspected_terminal);
            mSort2Tv.setText("未查终端");
            mSort3Tv.setText(R.string.times);
        } else if (mType == 4 || mType == 3) {
            num1_ll.setVisibility(View.VISIBLE);
            num2_ll.setVisibility(View.GONE);
            if (mType == 4) {
                mSort1Tv.setText(R.string.inspected_terminal);
            } else {
                mSort1Tv.setText(R.string.shop_visit_terminal);
            }
            mSort3Tv.setText(R.string.times);
        }
        //默认选中巡查数大到小排序
        mSort3Tv.setTextColor(textRed);
        mSort3Tv.setCompoundDrawables(null, null, drawableRedDown, null);


        // The same list object stays shared with the adapter; loads only clear and refill it, and
        // never replace it.
        mListData = new ArrayList<>();
        mAdapter = new StatisticalCollectItemAdapter(mContext, mListData, mType, mBehaviorType);
        mListView.setAdapter(mAdapter);

        // Pulling is allowed only when the list is scrolled to the top. Every refresh, pulled by
        // hand or started by getDataFromNet, loads page 1.
        mPullView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doGetDataByTypeFromNet(true);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // Load more needs three things: the list resting near the end, a server report
                    // of more pages, and no request running.
                    if (mLastItemVisible && hasMore && !isLoading) {
                        // The page is raised before the request; if the request fails or the
                        // device is offline, doGetDataByTypeFromNet lowers it again.
                        mPage = mPage + 1;
                        doGetDataByTypeFromNet(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer too. With 20 rows plus the footer it is 21, so
                // showing rows 15 to 20 gives 15 + 6 = 21 >= 20, which counts as near the end.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the data size is the footer row, which has no model.
                if (position >= mListData.size()) {
                    return;
                }
                StatisticalCollectModel model = mListData.get(position);

                if (model != null) {
                    Intent intent = null;
                    // Type 1000 rows open a detail screen only when their patrol count is not
                    // zero. The row's uuid is written into the shared params as "terminalId", and
                    // the child gets type 1003.
                    if (mType == 1000 && model.getPatrolNum() != 0) {
                        intent = new Intent(StatisticsCollectActivity.this, TerminalStatisticsActivity.class);
                        // Title and type are added only when params exists; the activity still
                        // starts when it does not.
                        if (params != null) {
                            params.put("terminalId", model.getUuid());
                            intent.putExtra("type", 1003);
                            intent.putExtra("title", model.getName());

                        }
                    } else if (mType == 1001 || mType == 1010) {
                        // Type 1001 and 1010 rows pass the whole row model to the staff detail
                        // screen.
                        intent = new Intent(StatisticsCollectActivity.this, StaffStatisticsDetailActivity.class);
                        intent.putExtra("model", model);
                        intent.putExtra("type", 1001);

                    } else if (mType == 1002) {
                        // Opens this same activity as type 1010 for the row's org. "orgId" goes
                        // into the shared params as well, because a 1010 instance copies its
                        // request from those params rather than building one from filters.
                        intent = new Intent(StatisticsCollectActivity.this, StatisticsCollectActivity.class);
                        if (params != null) {
                            intent.putExtra("title", model.getCurentOrgName());
                            intent.putExtra("type", 1010);
                            intent.putExtra("orgId", model.getCenterOrgId());
                            params.put("orgId", model.getCenterOrgId());
                        }
                    } else if (mType == 4 || mType == 3) {
                        // Route rows pass the user id, the type and the start date of the current
                        // query so the route screen shows the same day.
                        intent = new Intent(StatisticsCollectActivity.this, PatrolRouteActivity.class);
                        if (params != null) {
                            if (mType == 4) {
                                intent.putExtra("title", model.getName() + "巡查路径图");
                            } else {
                                intent.putExtra("title", model.getName() + "拜访路径图");
                            }
                            intent.putExtra("targetUserId", model.getUserId());
                            intent.putExtra("type", mType);
                            intent.putExtra("userName", model.getName());
                            intent.putExtra("startDate", TextUtils.isEmpty(startDate) ? "" : startDate);

                        }
                    }
                    if (intent != null) {
                        // Every target screen also gets the current params and behavior type.
                        intent.putExtra("params", params);
                        intent.putExtra("behaviorType", mBehaviorType);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Type 1010 has no filter menu, because its request comes from the parent's params rather
        // than from the panel.
        if (mType != 1010) {
            getMenuInflater().inflate(R.menu.filter_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (!isLoading) {
                    // The search-type dropdown is closed first so the two overlays never show at
                    // once.
                    if (mSearchTypeLayout.getVisibility() == View.VISIBLE) {
                        hideTagListView();
                    }
                    if (mFilterView.getVisibility() == View.VISIBLE) {
                        hideFilterView();
                    } else {
                        // While the panel is open the sort bar and the up arrow are hidden.
                        // hideFilterView brings the sort bar and the up arrow back when the panel
                        // closes.
                        sort_ll.setVisibility(View.GONE);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        getSupportActionBar().setHomeButtonEnabled(false);
                        // Loads the temp selections from the committed ones and redraws the tags
                        // before the panel is shown.
                        initFlowLayout();
                        mFilterView.setVisibility(View.VISIBLE);
                        mFilterView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_down));
                        mFilterView.setClickable(true);
                        mListView.setClickable(false);
                    }
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Loads resources and builds the fixed tag lists and the date presets for this type.
     */
    private void initData() {
        textRed = mContext.getResources().getColor(R.color.tw_red);
        textBlack = mContext.getResources().getColor(R.color.tw_black);

        drawableRedUp = mContext.getResources().getDrawable(R.drawable.red_arrow_up);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so each arrow gets
        // its natural size here.
        drawableRedUp.setBounds(0, 0, drawableRedUp.getMinimumWidth(), drawableRedUp.getMinimumHeight());

        drawableRedDown = mContext.getResources().getDrawable(R.drawable.red_arrow_down);
        drawableRedDown.setBounds(0, 0, drawableRedDown.getMinimumWidth(), drawableRedDown.getMinimumHeight());

        drawableGray = mContext.getResources().getDrawable(R.drawable.default_arrow);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());

        mShowRanks = new ArrayList<>();
        // For rank tags content and id are equal, and the request sends content as "grade".
        mShowRanks.add(new TagItem("A", false, "A"));
        mShowRanks.add(new TagItem("B", false, "B"));
        mShowRanks.add(new TagItem("C", false, "C"));

        mShowMarks = new ArrayList<>();
        // Mark tags show a localized label, while the request sends their id codes as
        // "terminalType".
        mShowMarks.add(new TagItem(getString(R.string.terminal_sample_flag), false, "YB"));
        mShowMarks.add(new TagItem(getString(R.string.terminal_compensation_flag), false, "YC"));
        mShowMarks.add(new TagItem(getString(R.string.terminal_long_sale_flag), false, "CC"));
        mShowMarks.add(new TagItem(getString(R.string.terminal_promote_flag), false, "JC"));

        mDateTags = new ArrayList<>();
        // Route types get three single-day presets with the first one as default; the other types
        // get ten range presets with id "5" as default. The ids count up from 1, so code that adds
        // a custom tag gives it the last id plus one.
        if (mType == 4 || mType == 3) {
            mSelectDate = mDefaultDate = new TagItem("今天", false, "1");
            mDateTags.add(mSelectDate);
            mDateTags.add(new TagItem("昨天", false, "2"));
            mDateTags.add(new TagItem("前天", false, "3"));
        } else {
            mDateTags.add(new TagItem("去年11月-2月", false, "1"));
            mDateTags.add(new TagItem("3月-6月", false, "2"));
            mDateTags.add(new TagItem("7月-10月", false, "3"));
            mDateTags.add(new TagItem("11月-次年2月", false, "4"));
            mSelectDate = mDefaultDate = new TagItem("本月", true, "5");
            mDateTags.add(mSelectDate);
            mDateTags.add(new TagItem("上月", false, "6"));
            mDateTags.add(new TagItem("本周", false, "7"));
            mDateTags.add(new TagItem("上周", false, "8"));
            mDateTags.add(new TagItem("今天", false, "9"));
            mDateTags.add(new TagItem("昨天", false, "10"));
        }

        mShowTerminals = new ArrayList<>();
        // Placeholders with id "0": a click on one opens a picker instead of toggling a selection.
        mShowTerminals.add(new TagItem("选择终端", false, "0"));
        mShowUsers = new ArrayList<>();
        mShowUsers.add(new TagItem("选择同事", false, "0"));
    }

    /**
     * Builds the dropdown of summary modes. Only type 1002 shows its button, but the list is built
     * for every type.
     */
    private void initSearchTypeView() {
        if (mType == 1002) {
            mSearchTypeTv.setVisibility(View.VISIBLE);
        }
        mSearchTypes = new ArrayList<>();
        // The id is the summaryType sent to the server ("1" groups by office, "0" by branch), and
        // mnemonic is the short text shown on the button.
        mSearchTypes.add(new TagItem("按办事处汇总", true, "1", "办事处"));
        mSearchTypes.add(new TagItem("按分公司汇总", false, "0", "分公司"));

        mSearchTypeLayout = (LinearLayout) findViewById(R.id.search_type_ll);
        mBlankLayout = (RelativeLayout) findViewById(R.id.blank_layout);
        mBlankLayout.setOnClickListener(this);

        mSearchTypeListView = (ListView) findViewById(R.id.search_type_list);
        mSearchTagAdapter = new SearchTagAdapter(mInflater, mSearchTypes);
        mSearchTypeListView.setAdapter(mSearchTagAdapter);

        mSearchTypeLayout.setVisibility(View.GONE);
        Drawable drawableBlack = mContext.getResources().getDrawable(R.drawable.short_arrow_down);
        drawableBlack.setBounds(0, 0, drawableBlack.getMinimumWidth(), drawableBlack.getMinimumHeight());
        mSearchTypeTv.setCompoundDrawables(null, null, drawableBlack, null);
        mSearchTypeTv.setTextColor(textBlack);

        // The button text starts as the mnemonic of the item preselected above.
        for (TagItem item : mSearchTypes) {
            if (item.isSelect) {
                mSearchTypeTv.setText(item.mnemonic);
            }
        }

        mSearchTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The fast double-click check and isLoading both stop a second mode switch while a
                // load is running.
                if (!isLoading && !Utils.isFastDoubleClick()) {
                    if (mSearchTypes != null) {
                        for (int i = 0; i < mSearchTypes.size(); i++) {
                            if (i == position) {
                                // Tapping the mode that is already selected just closes the list,
                                // with no reload.
                                if (mSearchTypes.get(i).isSelect) {
                                    hideTagListView();
                                    return;
                                } else {
                                    mSearchTypes.get(i).isSelect = true;
                                    mSearchTypeTv.setText(mSearchTypes.get(i).mnemonic);
                                    // Index 1 is the branch mode, whose office section
                                    // toInitOfficeView hides, so both office selections are
                                    // cleared to stop a stale office from reaching the request.
                                    if (i == 1) {
                                        //选中分公司,清空办事处
                                        mSelectOffice = tempSelectOffice = null;
                                    }
                                }
                            } else {
                                mSearchTypes.get(i).isSelect = false;
                            }
                        }
                    }
                    mSearchTagAdapter.notifyDataSetChanged();
                    if (mSearchTypeLayout.getVisibility() == View.VISIBLE) {
                        hideTagListView();
                    }
                    // summaryType itself is not set here; doGetDataByTypeFromNet reads it from the
                    // selected item when the refresh runs.
                    getDataFromNet();
                }
            }
        });
    }

    /**
     * Inflates the filter panel over the list area, shows the sections for this type, and wires
     * the cancel, reset, query and "more" buttons.
     */
    private void initFilterView() {
        mFilterView = mInflater.inflate(R.layout.statistical_collect_search_tags, null);

        flSubcompany = (FlowLayout) mFilterView.findViewById(R.id.subcompany_flow_layout);
        flOffice = (FlowLayout) mFilterView.findViewById(R.id.office_flow_layout);
        flSearchDate = (FlowLayout) mFilterView.findViewById(R.id.search_date_flow_layout);
        flTerminalRank = (FlowLayout) mFilterView.findViewById(R.id.rank_flow_layout);
        flTerminalMark = (FlowLayout) mFilterView.findViewById(R.id.terminal_mark_flow_layout);
        flJobTitle = (FlowLayout) mFilterView.findViewById(R.id.job_title_flow_layout);
        flTerminal = (FlowLayout) mFilterView.findViewById(R.id.terminal_flow_layout);
        flUser = (FlowLayout) mFilterView.findViewById(R.id.user_flow_layout);

        // 根据不同的类型显示不同的筛选项
        if (mType == 1000) {
            mFilterView.findViewById(R.id.terminal_search_ll).setVisibility(View.VISIBLE);
        } else if (mType == 1001 || mType == 1010) {
            mFilterView.findViewById(R.id.user_search_ll).setVisibility(View.VISIBLE);
        } else if (mType == 4 || mType == 3) {
            mFilterView.findViewById(R.id.terminal_rank_ll).setVisibility(View.GONE);
            mFilterView.findViewById(R.id.terminal_mark_ll).setVisibility(View.GONE);
            mFilterView.findViewById(R.id.user_search_ll).setVisibility(View.VISIBLE);
        }
        if(mBehaviorType == 3){
            mFilterView.findViewById(R.id.job_title_ll).setVisibility(View.GONE);
        }
        mSubcompanyMoreTv = (TextView) mFilterView.findViewById(R.id.subcompany_more_tv);
        mOfficeMoreTv = (TextView) mFilterView.findViewById(R.id.office_more_tv);
        mDateMoreTv = (TextView) mFilterView.findViewById(R.id.date_more_tv);

        // The panel is added to mMiddleLayout on top of the list and stays hidden until the filter
        // action.
        mMiddleLayout.addView(mFilterView);
        mFilterView.setVisibility(View.GONE);

        mCance1Tv = (LinearLayout) mFilterView.findViewById(R.id.cancel_ll);
        mResetTv = (LinearLayout) mFilterView.findViewById(R.id.reset_ll);
        mQueryTv = (LinearLayout) mFilterView.findViewById(R.id.query_ll);

        mCance1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    // Cancel only closes the panel. The temp edits are dropped because
                    // initFlowLayout reloads them the next time the panel opens.
                    hideFilterView();

                }
            }
        });
        mResetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Utils.isFastDoubleClick()) {
                    // Reset clears the committed values as well as the temp ones, so the next
                    // refresh of any kind uses the cleared filters even if query is not pressed.
                    mSelectSubcompany = tempSelectCompany = null;
                    mSelectOffice = tempSelectOffice = null;
                    mSelectDate = tempSelectDate = mDefaultDate;
                    //清空岗位、终端等级、终端标记
                    if (tempSelectRanks != null) {
                        tempSelectRanks.clear();
                        mSelectRanks.clear();
                    }
                    if (tempSelectMarks != null) {
                        tempSelectMarks.clear();
                        mSelectMarks.clear();
                    }
                    if (tempSelectJobTitles != null) {
                        tempSelectJobTitles.clear();
                        mSelectJobTitles.clear();
                    }
                    // Type 1010 matches neither branch, so its terminal and user selections stay
                    // as they are.
                    if (mType == 1000) {
                        mSelectTerminal = tempSelectTerminal = null;
                    } else if (mType == 1001 || mType == 4 || mType == 3) {
                        mSelectUser = tempSelectUser = null;
                    }
                    // Redraws the tags so the panel shows the cleared state at once.
                    initFlowLayout();
                }
            }
        });
        mQueryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    // The committed lists are emptied and then refilled from the temp lists. They
                    // stay separate list objects, while the TagItem objects themselves are shared.
                    mSelectSubcompany = tempSelectCompany;
                    mSelectOffice = tempSelectOffice;
                    mSelectDate = tempSelectDate;
                    if (tempSelectRanks != null) {
                        mSelectRanks.clear();
                        mSelectRanks.addAll(tempSelectRanks);
                    }
                    if (tempSelectMarks != null) {
                        mSelectMarks.clear();
                        mSelectMarks.addAll(tempSelectMarks);
                    }
                    if (tempSelectJobTitles != null) {
                        mSelectJobTitles.clear();
                        mSelectJobTitles.addAll(tempSelectJobTitles);
                    }
                    if (mType == 1000) {
                        mSelectTerminal = tempSelectTerminal;
                    } else if (mType == 1001 || mType == 4 || mType == 3) {
                        mSelectUser = tempSelectUser;
                    }
                    // The panel closes and getDataFromNet starts a page 1 refresh with the new
                    // committed filters.
                    hideFilterView();
                    getDataFromNet();
                }
            }
        });

        mSubcompanyMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the full branch list and the committed branch, not the temp one. The pick
                // comes back through onActivityResult under RESULT_SUBCOMPANY.
                Intent intent = new Intent(mContext, StatisticsCompanyOrOfficeSelectActivity.class);
                intent.putParcelableArrayListExtra("models", mSubcompanyList);
                intent.putExtra("select", mSelectSubcompany);
                intent.putExtra("title", "分公司选择");
                startActivityForResult(intent, RESULT_SUBCOMPANY);

            }
        });
        mOfficeMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StatisticsCompanyOrOfficeSelectActivity.class);
                // With a temp branch chosen, the picker gets mOfficeList, which
                // toInitSubCompanyView narrowed to that branch; without one it gets every office.
                if (tempSelectCompany != null) {
                    intent.putParcelableArrayListExtra("models", mOfficeList);
                } else {
                    intent.putParcelableArrayListExtra("models", mTotalOfficeList);
                }
                intent.putExtra("select", mSelectOffice);
                intent.putExtra("title", "办事处选择");
                startActivityForResult(intent, RESULT_OFFICE);

            }
        });
        mDateMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route types pick one day in a dialog; the other types open
                // SpecifiedTimeActivity, whose range comes back as "time" under RESULT_SET_DATE.
                if (mType == 4 || mType == 3) {
                    pickDate();
                } else {
                    Intent intent = new Intent(StatisticsCollectActivity.this, SpecifiedTimeActivity.class);
                    startActivityForResult(intent, RESULT_SET_DATE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isLoading || Utils.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.filter_btn:
                if(mSearchTypeLayout.getVisibility() == View.VISIBLE){
                    hideTagListView();
                }
                if (mFilterView.getVisibility() == View.VISIBLE) {
                    hideFilterView();
                } else {
                    sort_ll.setVisibility(View.GONE);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                    initFlowLayout();
                    mFilterView.setVisibility(View.VISIBLE);
                    mFilterView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_down));
                    mFilterView.setClickable(true);
                    mListView.setClickable(false);
                }
                break;
            case R.id.search_type_tv:
                // The button toggles the dropdown and closes the filter panel first, so the two
                // overlays never show together.
                if (mSearchTypeLayout.getVisibility() == View.VISIBLE) {
                    hideTagListView();
                } else {
                    if (mFilterView.getVisibility() == View.VISIBLE) {
                        hideFilterView();
                    }
                    Drawable drawableUp = mContext.getResources().getDrawable(R.drawable.short_arrow_up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    mSearchTypeTv.setCompoundDrawables(null, null, drawableUp, null);
                    mSearchTypeTv.setTextColor(textRed);
                    mSearchTypeLayout.setVisibility(View.VISIBLE);
                    showTagListView();
                }
                break;
            case R.id.blank_layout:
                // Taps on the blank area around the dropdown close it.
                if (mSearchTypeLayout.getVisibility() == View.VISIBLE) {
                    hideTagListView();
                }
                break;
            case R.id.sort2_tv://按巡查终端排序
                // Switching from the third column to this one starts it descending; a repeat click
                // flips it. From the start state, the first click gives 1 and a down arrow, and
                // the second gives 0 and an up arrow.
                if (chooseOrder == 1) {
                    inspectTerminalSortDESC = 1;
                } else {
                    inspectTerminalSortDESC = inspectTerminalSortDESC == 0 ? 1 : 0;
                }
                if (inspectTerminalSortDESC == 0) {
                    mSort2Tv.setCompoundDrawables(null, null, drawableRedUp, null);
                } else {
                    mSort2Tv.setCompoundDrawables(null, null, drawableRedDown, null);
                }
                mSort2Tv.setTextColor(textRed);
                mSort3Tv.setTextColor(textBlack);
                // The other column's arrow turns gray only when the active column changes.
                if (chooseOrder == 1) {
                    mSort3Tv.setCompoundDrawables(null, null, drawableGray, null);
                }
                chooseOrder = 0;
                getDataFromNet();
                break;
            case R.id.sort3_tv://按巡查数排序
                // Mirrors the sort2_tv case: switching back starts descending, and each repeat
                // click flips the direction.
                if (chooseOrder == 0) {
                    inspectSortDESC = 1;
                } else {
                    inspectSortDESC = inspectSortDESC == 0 ? 1 : 0;
                }
                if (inspectSortDESC == 0) {
                    mSort3Tv.setCompoundDrawables(null, null, drawableRedUp, null);
                } else {
                    mSort3Tv.setCompoundDrawables(null, null, drawableRedDown, null);
                }
                mSort3Tv.setTextColor(textRed);
                mSort2Tv.setTextColor(textBlack);
                if (chooseOrder == 0) {
                    mSort2Tv.setCompoundDrawables(null, null, drawableGray, null);
                }
                chooseOrder = 1;
                getDataFromNet();
                break;
        }
    }

    /**
     * Copies committed selections into the temp fields and redraws each visible section with init
     * = true, so the panel opens showing what the last request used. Branch comes before office,
     * as in the query order.
     */
    private void initFlowLayout() {
        tempSelectCompany = mSelectSubcompany;
        toInitSubCompanyView(true);
        tempSelectOffice = mSelectOffice;
        toInitOfficeView(true);
        tempSelectDate = mSelectDate;
        toInitDateFilterView(true);
        // Ranks and marks are redrawn only for the types that show those sections. Those calls
        // also create new temp lists.
        if (mType == 1000 || mType == 1001 || mType == 1002) {
            toInitRanksView(mShowRanks);
            toInitMarkView(mShowMarks);
        }
        // Job titles come from getMyOrgScreen and are drawn only for behavior type 4; for other
        // values tempSelectJobTitles can stay null, and the reset and query handlers check for
        // that.
        if(mBehaviorType == 4){
            toInitJobTitleView(mShowJobTitles);
        }
        if (mType == 1000) {
            tempSelectTerminal = mSelectTerminal;
            toInitTerminalView(true);
        } else if (mType == 1001 || mType == 4 || mType == 3) {
            tempSelectUser = mSelectUser;
            toInitUserView(true);
        }

    }

    /**
     * Does not fetch by itself. autoRefresh shows the pull header and calls onRefreshBegin, which
     * loads page 1, so every change of filter, mode or sort starts again at the top.
     */
    public void getDataFromNet() {
        mPullView.autoRefresh();
    }

    /**
     * Builds the request for the current type and page, posts it, and merges the reply into
     * mListData. isRefresh true starts again at page 1, and false loads the page the scroll
     * listener has already raised.
     */
    public void doGetDataByTypeFromNet(boolean isRefresh) {
        // Stops overlapping requests; a second call while one is running is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (isRefresh) {
            mPage = 1;
        }
        // Offline goes to the else branch at the end, which undoes the page raise and ends the
        // refresh.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";
            if (mType == 1000) {
                url = URLList.getFullUrl("/rest/terminalreport/terminal-patrol-cover.json");
            } else if (mType == 1001 || mType == 1010) {
                url = URLList.getFullUrl("/rest/terminalreport/personnel-patrol.json");
            } else if (mType == 1002) {
                url = URLList.getFullUrl("/rest/terminalreport/organization-summary.json");
            } else if (mType == 4) {
                url = URLList.getFullUrl("/rest/terminalreport/patrol-path.json");
            } else if (mType == 3) {
                url = URLList.getFullUrl("/rest/terminalreport/visit-path.json");
            }
            // Every type but 1010 builds new params from the committed filters. Type 1010 keeps
            // the values it got from the parent and copies them into a new token-bearing object.
            if (mType != 1010) {
                params = new XHttpParamsWithToken(mContext);
                StringBuilder ranks = new StringBuilder();
                // Joins the rank contents with commas; ranks A and C chosen give "A,C". The key is
                // left out when nothing is chosen.
                if (mSelectRanks != null && mSelectRanks.size() > 0) {
                    for (int i = 0; i < mSelectRanks.size(); i++) {
                        if(i == mSelectRanks.size()-1) {
                            ranks.append(mSelectRanks.get(i).content);
                        }else{
                            ranks.append(mSelectRanks.get(i).content).append(",");
                        }
                    }
                    params.put("grade", ranks.toString());
                }
                StringBuilder marks = new StringBuilder();
                // Marks are joined by id instead, so two chosen marks send their two codes with a
                // comma between them.
                if (mSelectMarks != null && mSelectMarks.size() > 0) {
                    for (int i = 0; i < mSelectMarks.size(); i++) {
                        if(i == mSelectMarks.size()-1) {
                            marks.append(mSelectMarks.get(i).id);
                        }else{
                            marks.append(mSelectMarks.get(i).id).append(",");
                        }
                    }
                    params.put("terminalType", marks.toString());
                }
                StringBuilder jobTitles = new StringBuilder();
                if (mSelectJobTitles != null && mSelectJobTitles.size() > 0) {
                    for (int i = 0; i < mSelectJobTitles.size(); i++) {
                        if(i == mSelectJobTitles.size()-1) {
                            jobTitles.append(mSelectJobTitles.get(i).id);
                        }else{
                            jobTitles.append(mSelectJobTitles.get(i).id).append(",");
                        }
                    }
                    params.put("jobTitle", jobTitles.toString());
                }
                // Three date shapes. A custom range has the "至" separator in its label and keeps
                // both real dates in dateContent. A picked single day is a valid date string and
                // sends only startDate. A preset label is turned into start and end by
                // DateUtils.getScreenTypeTime.
                if (mSelectDate != null && !TextUtils.isEmpty(mSelectDate.content)) {
                    if (mSelectDate.content.contains("至")) {
                        String[] dateArr = mSelectDate.dateContent.split("\\,");
                        // startDate is kept so row clicks can pass it to the route screen.
                        startDate = dateArr[0];
                        params.put("startDate", startDate);
                        params.put("endDate", dateArr[1]);
                    } else if (DateUtils.isValidDate(mSelectDate.content)) {
                        startDate = mSelectDate.content;
                        params.put("startDate", startDate);
                    } else {
                        startDate = DateUtils.getScreenTypeTime(true, mSelectDate.content);
                        params.put("startDate", startDate);
                        params.put("endDate", DateUtils.getScreenTypeTime(false, mSelectDate.content));
                    }
                }
            } else {
                XHttpParams param = new XHttpParamsWithToken(mContext);
                if (params != null) {
                    param.setRequestParams(params);
                }
                params = param;
            }
            //公司id
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("comUuid", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (mLoginModel != null) {
                params.put("comUuid", mLoginModel.getCompanyId());
            }
            // The most specific org wins: office, then branch, then the org passed in. The
            // committed selection is used whatever flags tag rendering has left on it.
            if (mSelectOffice != null) {
                params.put("orgId", mSelectOffice.id);
            } else if (mSelectSubcompany != null) {
                params.put("orgId", mSelectSubcompany.id);
            } else if (!TextUtils.isEmpty(mOrgId)) {
                params.put("orgId", mOrgId);
            }
            // Type 1000 sends the active column's direction under its own key and adds a terminal
            // filter when a terminal is committed.
            if (mType == 1000) {
                if (mSelectTerminal != null) {
                    params.put("terminalId", mSelectTerminal.id);
                }
                if (chooseOrder == 1) {
                    params.put("pn_order", inspectSortDESC);
                } else {
                    params.put("puNumOrder", inspectTerminalSortDESC);
                }
                params.put("behaviorType", mBehaviorType);
            } else if (mType == 1001 || mType == 1010) {
                if (chooseOrder == 1) {
                    params.put("pn_order", inspectSortDESC);
                } else {
                    params.put("tn_order", inspectTerminalSortDESC);
                }
                if (mSelectUser != null) {
                    params.put("targetId", mSelectUser.id);
                }
                params.put("behaviorType", mBehaviorType);
            } else if (mType == 1002) {
                // summaryType takes the id of the first selected mode; if none is selected it
                // keeps its last value, which starts as 1.
                if (mSearchTypes != null) {
                    for (TagItem item : mSearchTypes) {
                        if (item.isSelect) {
                            summaryType = Integer.parseInt(item.id);
                            break;
                        }
                    }
                }
                params.put("summaryType", summaryType);
                // For type 1002 either column's direction goes out as pn_order, and chooseOrder
                // tells the server which column it is for.
                if (chooseOrder == 1) {
                    params.put("pn_order", inspectSortDESC);
                } else {
                    params.put("pn_order", inspectTerminalSortDESC);
                }
                params.put("chooseOrder", chooseOrder);
                params.put("behaviorType", mBehaviorType);
            } else if (mType == 4 || mType == 3) {
                // Route types can sort only by the third column, so they always send
                // inspectSortDESC.
                params.put("pn_order", inspectSortDESC);
                if (mSelectUser != null) {
                    params.put("targetUserId", mSelectUser.id);
                }
            }
            // The page number goes in last, after all type-specific keys.
            params.put("pageNumber", mPage);

            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, false, null, false) {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    Log.d("XXX", "doFindTaskBySearch == " + responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "获取任务数据失败");
                    if (payload != null) {
                        // mPage is read when the reply arrives; page 1 replaces the list and later
                        // pages append to it.
                        if (mPage == 1) {
                            mListData.clear();
                        }
                        // hasMore and resultList come from the nested "page" object, and Gson
                        // turns the list into models through a TypeToken. A missing page leaves
                        // hasMore and the list as they were.
                        JSONObject page = payload.optJSONObject("page");
                        if (page != null) {
                            hasMore = page.optBoolean("hasMore");
                            JSONArray list = page.optJSONArray("resultList");
                            Gson gson = new Gson();
                            if (list != null) {
                                Type listType = new TypeToken<List<StatisticalCollectModel>>() {
                                }.getType();
                                List<StatisticalCollectModel> models = gson.fromJson(list.toString(), listType);
                                if (models != null) {
                                    mListData.addAll(models);
                                }
                            }
                        }
                        mAdapter.updateData(mListData);
                        // The empty view is attached once; after that the ListView shows or hides
                        // it by itself as the data changes.
                        showEmptyView();
                    } else {
                        // This is also reached when checkError returns null for an error response.
                        // A raised page number is lowered again, so the same page is asked for next.
                        if (mPage > 1) {
                            mPage = mPage - 1;
                        }
                        showEmptyView();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    // Stops the spinner at once and undoes the page raise. isLoading is still
                    // cleared in onFinish.
                    super.onFailure(statusCode, header, responseBody, throwable);
                    mPullView.refreshComplete();
                    if (mPage > 1) {
                        mPage = mPage - 1;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    refreshComplete();
                }
            });
        } else {
            // With no network, the page raise from the scroll listener is undone so the next
            // scroll asks for the same page.
            if (mPage > 1) {
                mPage = mPage - 1;
            }
            refreshComplete();
        }
    }

    /**
     * Waits 300 ms, then stops the pull header, refreshes the adapter, clears isLoading and shows
     * or hides the footer. isLoading stays true for the whole wait.
     */
    private void refreshComplete() {
        // 延时结束刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullView.refreshComplete();
                mAdapter.notifyDataSetChanged();
                isLoading = false;
                checkMore();
            }
        }, 300);
    }

    /**
     * Loads the org tree and the job titles for the filter panel. Items are appended to the field
     * lists, never cleared, so the lists are built once per screen.
     */
    private void getMyOrgScreen() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/terminalreport/my-org-screen.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("comUuid", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (mLoginModel != null) {
                params.put("comUuid", mLoginModel.getCompanyId());
            }

            LogUtils.i("发送请求：\n" + url + "?" + params.toString());

            XHttpClient.post(url, params, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, false, null, false) {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "获取数据失败");
                    if (payload != null) {
                        // Without an "orgList" array the org lists stay empty, but job titles are
                        // still read further down.
                        JSONArray orgList = payload.optJSONArray("orgList");
                        String listJsonStr = orgList != null ? orgList.toString() : null;
                        if (listJsonStr != null) {
                            Type listType1 = new TypeToken<List<OrgGroupNode>>() {
                            }.getType();
                            ArrayList<OrgGroupNode> mJsonDatas = new Gson().fromJson(listJsonStr, listType1);
                            if (mJsonDatas != null) {
                                List<TagItem> containsCompanyList = new ArrayList<TagItem>();
                                List<TagItem> containsOfficeList = new ArrayList<TagItem>();
                                for (OrgGroupNode model : mJsonDatas) {
                                    if (model != null) {
                                        // 无父节点的作为分公司，其余作为办事处
                                        if (TextUtils.isEmpty(model.getParentID())) {
                                            TagItem item = new TagItem(model.getName(), false, model.getId(),model.getMnemonic());
                                            // Names ending in the branch suffix are gathered apart
                                            // and then put in front. For example [X, A-branch, Y,
                                            // B-branch] becomes [A-branch, B-branch, X, Y].
                                            if (item.content.endsWith("分公司")) {
                                                containsCompanyList.add(item);
                                            } else {
                                                mSubcompanyList.add(item);
                                            }
                                        } else {
                                            TagItem item = new TagItem(model.getName(), false, model.getId(),model.getMnemonic());
                                            // Offices follow the same front-loading rule with the
                                            // office suffix. Every office, whatever its name, is
                                            // also grouped under its parent id in mOfficeMap.
                                            if (item.content.endsWith("办事处")) {
                                                containsOfficeList.add(item);
                                            } else {
                                                mTotalOfficeList.add(item);
                                                mOfficeList.add(item);
                                            }
                                            if (mOfficeMap.containsKey(model.getParentID())) {
                                                List<TagItem> studentList = mOfficeMap.get(model.getParentID());
                                                studentList.add(item);
                                            } else {
                                                List<TagItem> modelList = new ArrayList<TagItem>();
                                                modelList.add(item);
                                                mOfficeMap.put(model.getParentID(), modelList);
                                            }
                                        }
                                    }
                                }
                                if (containsCompanyList.size() > 0) {
                                    mSubcompanyList.addAll(0, containsCompanyList);
                                }
                                if (containsOfficeList.size() > 0) {
                                    mTotalOfficeList.addAll(0, containsOfficeList);
                                    mOfficeList.addAll(0, containsOfficeList);
                                }
                                // The shown branch list is a subList view when there are more than
                                // five; the rest stay reachable through the "more" picker.
                                if (mSubcompanyList != null && mSubcompanyList.size() > 5) {
                                    mShowSubcompanys = mSubcompanyList.subList(0, 5);
                                } else {
                                    mShowSubcompanys = mSubcompanyList;
                                }

                                // 默认显示固定5个 [0,5)
                                if (mOfficeList != null && mOfficeList.size() > 5) {
                                    // Offices are copied into the shown list with addAll, unlike
                                    // branches, so mShowOffices is its own list here.
                                    mShowOffices.addAll(mOfficeList.subList(0, 5));
                                } else {
                                    mShowOffices.addAll(mOfficeList);
                                }
                            }
                        }
                        //岗位
                        try {
                            // Each key of "station" becomes a job title tag id and its value the
                            // label; these tags are later sent as "jobTitle".
                            JSONObject station = payload.getJSONObject("station");
                            // getJSONObject throws JSONException when "station" is missing,
                            // and the catch covers that.
                            Iterator<String> keyIte = station.keys();
                            while (keyIte.hasNext()) {
                                String key = keyIte.next();
                                String value = station.get(key).toString();
                                mShowJobTitles.add(new TagItem(value, false, key));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                }
            });
        }
    }

    /**
     * Redraws the branch tags. With init = true it marks the committed branch; with init = false
     * it marks the temp branch and narrows the office section to that branch.
     */
    private void toInitSubCompanyView(boolean init) {
        if (mShowSubcompanys != null) {
            // Every flag is cleared first because the same TagItem objects are reused across
            // redraws.
            for (TagItem item : mShowSubcompanys) {
                item.isSelect = false;
            }
            for (int j = 0; j < mShowSubcompanys.size(); j++) {
                if (!init) {
                    //筛选框显示上次选中
                    if (tempSelectCompany != null && tempSelectCompany.id.equals(mShowSubcompanys.get(j).id)) {
                        mShowSubcompanys.get(j).isSelect = true;
                        //每一次重新选取需要重新初始化办事处
                        mOfficeList.clear();
                        // 根据分公司初始化办事处
                        if (mOfficeMap.get(tempSelectCompany.id) != null) {
                            mOfficeList.addAll(mOfficeMap.get(tempSelectCompany.id));
                            if (mOfficeList.size() > 5) {
                                mShowOffices = mOfficeList.subList(0, 5);
                            } else {
                                mShowOffices = mOfficeList;
                            }
                        } else {
                            mShowOffices = mOfficeList;
                        }

                        toInitOfficeView(false);
                    }
                } else {
                    // 初始化筛选框显示当前选中
                    if (mSelectSubcompany != null && mSelectSubcompany.id.equals(mShowSubcompanys.get(j).id)) {
                        mShowSubcompanys.get(j).isSelect = true;
                    }
                }

            }

            // All tag views are rebuilt from scratch; tags with empty content are skipped.
            flSubcompany.removeAllViews();
            int size = mShowSubcompanys.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = mShowSubcompanys.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subCompanyClick(tvTitle);

                        }
                    });
                    flSubcompany.addView(view);
                }
            }

        }
    }

    private void subCompanyClick(TextView tvTextView) {
        // The TagItem is read back from the view tag, so a click works on the same object the list
        // holds.
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            // A click on the selected branch deselects it; the redraw clears every flag, so
            // leaving isSelect unchanged here is harmless.
            if (item.isSelect) {
                tempSelectCompany = null;
            } else {
                item.isSelect = true;
                tempSelectCompany = item;
            }

            //分公司标签点击清除办事处标签
            tempSelectOffice = null;
            mSelectOffice = null;
            toInitSubCompanyView(false);
        }
    }

    /**
     * Redraws the office tags. The whole section is hidden for type 1002 when the last sent
     * summaryType was 0 (branch mode).
     */
    private void toInitOfficeView(boolean init) {
        if (mType == 1002 && summaryType == 0) {
            findViewById(R.id.office_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.office_rl).setVisibility(View.VISIBLE);
            if (mShowOffices != null) {
                for (TagItem item : mShowOffices) {
                    item.isSelect = false;
                }
                for (int j = 0; j < mShowOffices.size(); j++) {
                    // With init = false the temp office is marked, otherwise the committed one;
                    // matches go by id.
                    if (!init) {
                        //筛选框上次选中
                        if (tempSelectOffice != null && tempSelectOffice.id.equals(mShowOffices.get(j).id)) {
                            mShowOffices.get(j).isSelect = true;
                        }
                    } else {
                        //筛选框显示当前选中
                        if (mSelectOffice != null && mSelectOffice.id.equals(mShowOffices.get(j).id)) {
                            mShowOffices.get(j).isSelect = true;
                        }
                    }
                }

                flOffice.removeAllViews();
                int size = mShowOffices.size();
                for (int i = 0; i < size; i++) {
                    final TagItem itemModel = mShowOffices.get(i);
                    if (itemModel != null && !"".equals(itemModel.content)) {
                        View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                        final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                        tvTitle.setText(itemModel.content);
                        tvTitle.setTag(itemModel);

                        if (itemModel.isSelect) {
                            tvTitle.setBackgroundResource(R.drawable.label_selected);
                            tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                        } else {
                            tvTitle.setBackgroundResource(R.drawable.label_unselected);
                            tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                        }
                        tvTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                officeClick(tvTitle);

                            }
                        });
                        flOffice.addView(view);
                    }
                }

            }
        }
    }

    /**
     * Toggles the temp office and redraws. Selecting a new office replaces the old one, so at most
     * one stays marked.
     */
    private void officeClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) {
                tempSelectOffice = null;
            } else {
                item.isSelect = true;
                tempSelectOffice = item;
            }
            toInitOfficeView(false);
        }
    }

    /**
     * Redraws the date tags and marks them by content, not by id, because custom dates come in as
     * new TagItem objects with the same label.
     */
    private void toInitDateFilterView(boolean init) {
        if (mDateTags != null) {
            for (TagItem item : mDateTags) {
                item.isSelect = false;
            }
            for (int i = 0; i < mDateTags.size(); i++) {
                if (!init) {
                    if (tempSelectDate != null && tempSelectDate.content.equals(mDateTags.get(i).content)) {
                        mDateTags.get(i).isSelect = true;
                    }
                } else {
                    if (mSelectDate != null && mSelectDate.content.equals(mDateTags.get(i).content)) {
                        mDateTags.get(i).isSelect = true;
                    }
                }
            }

            flSearchDate.removeAllViews();
            int size = mDateTags.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = mDateTags.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dateFilterClick(tvTitle);

                        }
                    });
                    flSearchDate.addView(view);
                }
            }

        }
    }

    private void dateFilterClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            // For route types a tap on the day already chosen does nothing, so one day always
            // stays selected; other types can clear the date by tapping it again.
            if ((mType == 4 || mType == 3) && tempSelectDate != null && !TextUtils.isEmpty(tempSelectDate.content)
                    && tempSelectDate.content.equals(item.content)) {
                return;
            }
            if (item.isSelect) {
                tempSelectDate = null;
            } else {
                item.isSelect = true;
                tempSelectDate = item;
            }
            toInitDateFilterView(false);
        }
    }

    /**
     * Marks committed ranks by id and collects them into a new temp list. The nested loops are
     * fine for the three fixed ranks.
     */
    private void toInitRanksView(List<TagItem> models) {
        if (models != null) {
            for (TagItem item : models) {
                item.isSelect = false;
            }
            // A new temp list each time keeps panel edits off the committed list until query
            // copies them.
            tempSelectRanks = new ArrayList<TagItem>();
            if (mSelectRanks.size() > 0 && models.size() > 0) {
                for (int i = 0; i < mSelectRanks.size(); i++) {
                    for (int j = 0; j < models.size(); j++) {
                        if (mSelectRanks.get(i).id.equals(models.get(j).id)) {
                            models.get(j).isSelect = true;
                            tempSelectRanks.add(models.get(j));
                        }
                    }
                }
            }

            flTerminalRank.removeAllViews();
            int size = models.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = models.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allRankClick(tvTitle);

                        }
                    });
                    flTerminalRank.addView(view);
                }
            }

        }
    }

    /**
     * Flips one rank tag in place, without a full redraw, and keeps tempSelectRanks in step with
     * its flag.
     */
    private void allRankClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) {
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                if (tempSelectRanks.contains(item)) {
                    tempSelectRanks.remove(item);
                } else {
                    tempSelectRanks.add(item);
                }
            } else {
                item.isSelect = true;
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                tempSelectRanks.add(item);
            }
        }
    }

    /**
     * Same scheme as toInitRanksView, for the four fixed mark tags.
     */
    private void toInitMarkView(List<TagItem> models) {
        if (models != null) {
            for (TagItem item : models) {
                item.isSelect = false;
            }
            tempSelectMarks = new ArrayList<TagItem>();
            if (mSelectMarks.size() > 0 && models.size() > 0) {
                for (int i = 0; i < mSelectMarks.size(); i++) {
                    for (int j = 0; j < models.size(); j++) {
                        if (mSelectMarks.get(i).id.equals(models.get(j).id)) {
                            models.get(j).isSelect = true;
                            tempSelectMarks.add(models.get(j));
                        }
                    }
                }
            }

            flTerminalMark.removeAllViews();
            int size = models.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = models.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allMarkClick(tvTitle);

                        }
                    });
                    flTerminalMark.addView(view);
                }
            }

        }
    }

    /**
     * Flips one mark tag in place and keeps tempSelectMarks in step.
     */
    private void allMarkClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) {
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                if (tempSelectMarks.contains(item)) {
                    tempSelectMarks.remove(item);
                } else {
                    tempSelectMarks.add(item);
                }
            } else {
                item.isSelect = true;
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                tempSelectMarks.add(item);
            }
        }
    }

    /**
     * 初始化岗位标签
     */
    private void toInitJobTitleView(List<TagItem> models) {
        // Same scheme for the job-title tags from getMyOrgScreen. Before that reply the list is
        // empty and no tags are drawn.
        if (models != null) {
            for (TagItem item : models) {
                item.isSelect = false;
            }
            tempSelectJobTitles = new ArrayList<TagItem>();
            if (mSelectJobTitles.size() > 0 && models.size() > 0) {
                for (int i = 0; i < mSelectJobTitles.size(); i++) {
                    for (int j = 0; j < models.size(); j++) {
                        if (mSelectJobTitles.get(i).id.equals(models.get(j).id)) {
                            models.get(j).isSelect = true;
                            tempSelectJobTitles.add(models.get(j));
                        }
                    }
                }
            }

            flJobTitle.removeAllViews();
            int size = models.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = models.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allJobTitleClick(tvTitle);

                        }
                    });
                    flJobTitle.addView(view);
                }
            }

        }
    }

    /**
     * Flips one job-title tag in place and keeps tempSelectJobTitles in step.
     */
    private void allJobTitleClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) {
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                if (tempSelectJobTitles.contains(item)) {
                    tempSelectJobTitles.remove(item);
                } else {
                    tempSelectJobTitles.add(item);
                }
            } else {
                item.isSelect = true;
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                tempSelectJobTitles.add(item);
            }
        }
    }

    /**
     * Redraws the terminal tags, the picked one plus the placeholder, marking them by content.
     */
    private void toInitTerminalView(boolean init) {
        if (mShowTerminals != null) {
            for (TagItem item : mShowTerminals) {
                item.isSelect = false;
            }
            for (int i = 0; i < mShowTerminals.size(); i++) {
                if (!init) {
                    if (tempSelectTerminal != null && tempSelectTerminal.content.equals(mShowTerminals.get(i).content)) {
                        mShowTerminals.get(i).isSelect = true;
                    }
                } else {
                    if (mSelectTerminal != null && mSelectTerminal.content.equals(mShowTerminals.get(i).content)) {
                        mShowTerminals.get(i).isSelect = true;
                    }
                }
            }

            flTerminal.removeAllViews();
            int size = mShowTerminals.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = mShowTerminals.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            terminalClick(tvTitle);

                        }
                    });
                    flTerminal.addView(view);
                }
            }

        }
    }

    private void terminalClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            // The placeholder opens the terminal picker, and the result comes back under
            // RESULT_TERMINAL.
            if (item.id.equals("0")) {
                Intent intent = new Intent(this, CompanyTerminalSelectActivity.class);
                if (tempSelectTerminal == null) {
                    intent.putExtra("model", tempSelectTerminal);
                }
                startActivityForResult(intent, RESULT_TERMINAL);
            } else if (item.isSelect) {
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                tempSelectTerminal = null;
            } else {
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                item.isSelect = true;
                tempSelectTerminal = item;
            }
        }
    }

    /**
     * Redraws the colleague tags, the picked one plus the placeholder, marking them by content.
     */
    private void toInitUserView(boolean init) {
        if (mShowUsers != null) {
            for (TagItem item : mShowUsers) {
                item.isSelect = false;
            }
            for (int i = 0; i < mShowUsers.size(); i++) {
                if (!init) {
                    if (tempSelectUser != null && tempSelectUser.content.equals(mShowUsers.get(i).content)) {
                        mShowUsers.get(i).isSelect = true;
                    }
                } else {
                    if (mSelectUser != null && mSelectUser.content.equals(mShowUsers.get(i).content)) {
                        mShowUsers.get(i).isSelect = true;
                    }
                }
            }

            flUser.removeAllViews();
            int size = mShowUsers.size();
            for (int i = 0; i < size; i++) {
                final TagItem itemModel = mShowUsers.get(i);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView view1 = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);

                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userClick(tvTitle);

                        }
                    });
                    flUser.addView(view);
                }
            }

        }
    }

    private void userClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            // The placeholder opens the member picker for one colleague in the menu company, and
            // the result comes back under RESULT_USER.
            if (item.id.equals("0")) {
                Intent intent = new Intent(mContext, TaskSelectMemberActivity.class);
                intent.putExtra("pickType", TaskSelectMemberActivity.PICK_SIGNLE);
                intent.putExtra("selectMode", TaskSelectMemberActivity.MEMBER_SELECT_MULTI);
                intent.putExtra("title", getString(R.string.select_colleague));
                intent.putExtra("editHit", "搜索同事");
                intent.putExtra("companyId", FindConstant.FIND_MENU_COMPANY_ID);
                intent.putExtra("searchType", QueryModel.getTypeKey(0));
                startActivityForResult(intent, RESULT_USER);
            } else if (item.isSelect) {
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                tempSelectUser = null;
            } else {
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                item.isSelect = true;
                tempSelectUser = item;
            }
        }
    }

    /**
     * Animates the panel upward and hides it when the animation ends, bringing back the sort bar
     * and the up arrow.
     */
    private void hideFilterView() {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.top_up);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.d("onAnimationEnd  00000 ");

                // Only the first end event acts; once the panel is hidden, later ends are ignored.
                if (mFilterView.getVisibility() == View.VISIBLE) {
                    mFilterView.setVisibility(View.GONE);
                    mFilterView.clearAnimation();
                    sort_ll.setVisibility(View.VISIBLE);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });
        // Any running animation is cleared so the listener is tied to this close only.
        mFilterView.clearAnimation();
        mFilterView.setAnimation(animation);
    }

    //监听手机返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open filter panel first and leaves the screen only when the panel is
        // hidden.
        boolean handled = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mFilterView.getVisibility() == View.VISIBLE)) {
            hideFilterView();

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return something other than RESULT_OK and change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_SUBCOMPANY) {
                TagItem item = data.getParcelableExtra("select");
                if (item != null) {
                    // A branch picked from the full list is added to the shown tags when no tag
                    // has its id, so it can be marked. Then the temp branch is set and the offices
                    // are rebuilt.
                    if (mShowSubcompanys != null) {
                        boolean isExist = false;
                        for (TagItem tagItem : mShowSubcompanys) {
                            if (tagItem.id.equals(item.id)) {
                                isExist = true;
                                break;
                            }

                        }
                        if (!isExist) {
                            mShowSubcompanys.add(item);
                        }
                    }
                    tempSelectCompany = item;
                    toInitSubCompanyView(false);
                }
            } else if (requestCode == RESULT_OFFICE) {
                TagItem item = data.getParcelableExtra("select");
                if (item != null) {
                    // Offices follow the same rule, adding the pick to the shown tags when it is
                    // missing, without narrowing anything else.
                    if (mShowOffices != null) {
                        boolean isExist = false;
                        for (TagItem tagItem : mShowOffices) {
                            if (tagItem.id.equals(item.id)) {
                                isExist = true;
                                break;
                            }

                        }
                        if (!isExist) {
                            mShowOffices.add(item);
                        }
                    }
                    tempSelectOffice = item;
                    toInitOfficeView(false);
                }
            } else if (requestCode == RESULT_TERMINAL) {
                if (data.hasExtra("model") && data.getParcelableExtra("model") != null) {
                    TerminalInfoModel model = data.getParcelableExtra("model");
                    if (model != null) {
                        // The terminal model becomes a tag and replaces the last picked one at
                        // index 0; the placeholder stays last.
                        TagItem item = new TagItem();
                        item.content = model.getName();
                        item.id = model.getUuid();
                        if (mShowTerminals != null) {
                            if (mShowTerminals.size() > 1) {
                                mShowTerminals.remove(0);
                            }
                            mShowTerminals.add(0, item);
                        }
                        tempSelectTerminal = item;
                        toInitTerminalView(false);
                    }
                }
            } else if (requestCode == RESULT_SET_DATE) {
                String dateStr = data.getStringExtra("time");
                if (!TextUtils.isEmpty(dateStr)) {
                    // "time" must hold exactly two comma-separated dates, or nothing changes.
                    String[] setDateArr = dateStr.split(",");
                    if (setDateArr != null && setDateArr.length == 2) {
                        String startDate = setDateArr[0];
                        String endDate = setDateArr[1];
                        // A date whose first four characters match the current year loses its
                        // first five, the year and its separator, so the label stays short.
                        if (startDate.substring(0, 4).equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {
                            startDate = startDate.substring(5);
                        }
                        if (endDate.substring(0, 4).equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {
                            endDate = endDate.substring(5);
                        }
                        // The new tag gets the last tag id plus one; with the ten presets the last
                        // id is "10", so the tag gets "11". Its label joins start and end with
                        // "至", and dateContent keeps the full "start,end" string for the request.
                        String id = (Integer.parseInt(mDateTags.get(mDateTags.size() - 1).id) + 1) + "";
                        tempSelectDate = new TagItem(startDate + "至" + endDate, true, id);
                        tempSelectDate.dateContent = dateStr;
                        if (mDateTags != null) {
                            boolean isExist = false;
                            // If a tag with the same label exists, it is marked and no copy is
                            // added; the redraw then finds it by content through tempSelectDate.
                            for (TagItem item : mDateTags) {
                                if (!TextUtils.isEmpty(item.content) && item.content.equals(tempSelectDate.content)) {
                                    isExist = true;
                                    item.isSelect = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                mDateTags.add(tempSelectDate);
                            }
                        }
                        toInitDateFilterView(false);
                    }
                }


            } else if (requestCode == RESULT_USER) {
                if (data.hasExtra("model") && data.getParcelableExtra("model") != null) {
                    MemberModel model = data.getParcelableExtra("model");
                    if (model != null) {
                        // Same scheme as the terminal result: the picked colleague replaces the
                        // previous one at index 0, in front of the placeholder.
                        TagItem item = new TagItem();
                        item.content = model.getName();
                        item.id = model.getId();
                        if (mShowUsers != null) {
                            if (mShowUsers.size() > 1) {
                                mShowUsers.remove(0);
                            }
                            mShowUsers.add(0, item);
                        }
                        tempSelectUser = item;
                        toInitUserView(false);
                    }
                }

            }

        }
    }

    /**
     * Sends the footer change through the handler instead of changing the list here.
     */
    private void checkMore() {
        if (hasMore) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    private void showEmptyView() {
        if (mListView.getEmptyView() == null) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmptyLayout);
        }
    }

    /**
     * Shows or hides the load-more footer. The show case removes the footer before adding it again
     * so it can never be added twice.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    mListView.removeFooterView(rootView);
                    break;
            }
        }
    };

    /**
     * Adapter for the summary-mode dropdown; it shows each item's content and marks the selected
     * one with an icon and a colour.
     */
    class SearchTagAdapter extends BaseAdapter {
        private List<TagItem> dataList;
        private LayoutInflater inflater;

        public SearchTagAdapter(LayoutInflater mInflater, List<TagItem> dataList) {
            this.dataList = dataList;
            inflater = mInflater;
        }

        /**
         * Swaps in a new list and redraws.
         */
        public void updateTags(List<TagItem> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            TagItem item = dataList.get(position);
            // Views are reused through a ViewHolder kept in the view tag, so lookups happen only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_search_tag, null);
                viewHolder = new ViewHolder();
                viewHolder.tvSearchTag = (TextView) convertView.findViewById(R.id.tag_text);
                viewHolder.ivTagSelect = (ImageView) convertView.findViewById(R.id.tag_select_imageview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (item != null) {
                if (!TextUtils.isEmpty(item.content)) {
                    viewHolder.tvSearchTag.setText(item.content);
                }
                // Both branches set icon and colour, because a reused row may still show the
                // previous item's state.
                if (item.isSelect) {
                    viewHolder.ivTagSelect.setVisibility(View.VISIBLE);
                    viewHolder.tvSearchTag.setTextColor(getResources().getColor(R.color.schedule_mine_color));
                } else {
                    viewHolder.ivTagSelect.setVisibility(View.GONE);
                    viewHolder.tvSearchTag.setTextColor(getResources().getColor(R.color.tw_black));
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvSearchTag;
            ImageView ivTagSelect;
        }
    }

    /**
     * Runs the slide and fade-in on the dropdown over 300 ms; the caller makes the layout visible
     * first.
     */
    private void showTagListView() {
        Animation animationScroll = AnimationUtils.loadAnimation(this, R.anim.top_down);
        animationScroll.setDuration(300);
        mSearchTypeListView.setAnimation(animationScroll);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(300);
        mSearchTypeLayout.setAnimation(alphaAnimation);
    }

    /**
     * Puts the button back to its closed style at once, then fades the dropdown out over 600 ms
     * and hides it when the fade ends.
     */
    private void hideTagListView() {
        Drawable drawableDown = mContext.getResources().getDrawable(R.drawable.short_arrow_down);
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
        mSearchTypeTv.setCompoundDrawables(null, null, drawableDown, null);
        mSearchTypeTv.setTextColor(textBlack);
        Animation animationScroll = AnimationUtils.loadAnimation(this, R.anim.top_up);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSearchTypeLayout.setVisibility(View.GONE);
                mSearchTypeLayout.clearAnimation();
                mSearchTypeListView.clearAnimation();
            }
        });
        // Running animations are cleared first so that, during a fast reopen, an old end listener
        // cannot hide the new dropdown.
        mSearchTypeListView.clearAnimation();
        mSearchTypeLayout.clearAnimation();
        mSearchTypeListView.setAnimation(animationScroll);
        mSearchTypeLayout.setAnimation(alphaAnimation);
    }

    /**
     * Opens a day picker for route types, starting at today, and turns the chosen day into a date
     * tag.
     */
    private void pickDate() {
        Calendar c = Calendar.getInstance();
        final int initYear = c.get(Calendar.YEAR);
        final int initMonth = c.get(Calendar.MONTH);
        final int initDay = c.get(Calendar.DAY_OF_MONTH);

        dialog = new CustomDateDialog(mContext, new CustomDateDialog.ICustomDateListener() {
            @Override
            public void onSet(String date, int year, int month, int day) {
                // All zeros means the dialog was cleared; startDate is emptied and the tags are
                // redrawn from the temp date.
                if (year == 0 && month == 0 && day == 0) {
                    startDate = "";
                    toInitDateFilterView(false);
                } else {
                    // Each confirmed day is added as a new tag with the next id. It becomes both
                    // the temp and the committed date at once, so it holds even if the panel is
                    // later cancelled.
                    String id = (Integer.parseInt(mDateTags.get(mDateTags.size() - 1).id) + 1) + "";
                    startDate = date;
                    tempSelectDate = mSelectDate = new TagItem(startDate, false, id);
                    mDateTags.add(mSelectDate);
                    toInitDateFilterView(true);
                }
            }

            @Override
            public void onCreate(DatePicker datePicker) {
                datePicker.init(initYear, initMonth, initDay, MyOnDateChangedListener);
            }

            @Override
            public void onFinish() {
            }

        });
        Calendar calendar = Calendar.getInstance();
        calendar.set(initYear, initMonth, initDay);
        dialog.updateTitle(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Updates the dialog title and startDate as the user scrolls the picker, before any confirm.
     */
    DatePicker.OnDateChangedListener MyOnDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            if (dialog != null) {
                dialog.updateTitle(calendar.getTimeInMillis());
            }
            startDate = DateUtils.getFromatDateFromLong(calendar.getTimeInMillis());
        }
    };
}
