/*
 * Shows one group's detail screen: a header with the group's avatar, name, creation time, member
 * count, description and a grid of front members, followed by a sticky-header list that switches
 * between four tabs (notices, tasks, shares and files). The group comes from the fragment
 * arguments under "model". initView builds the header, footer, the two mirrored tab bars and all
 * listeners, then initViewData fills the header and fetches the first page of the selected tab
 * through getHttpCommonDetail. Each tab keeps its own list, adapter, offset cursor, hasMore flag
 * and isLoading flag, all chosen by currentShow (1 to 4). Broadcast receivers registered in
 * onActivityCreated and removed in onDestroy redraw the header, mark tabs unread or patch single
 * task rows, while task rows are grouped into status buckets shown three at a time until a header
 * expands them.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.matrixmenu.MatrixMenu;
import com.quadania.component.widget.matrixmenu.OnMatrixMenuItemClickListener;
import com.quadania.component.widget.refresh.PullToRefreshView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.activity.chat.GroupDetailMemberListActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonSelectMemberActivity;
import com.quadania.tw.activity.square.RecruitActivity;
import com.quadania.tw.activity.square.RecruitArticleActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.VoteCreateActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskEditActivity;
import com.quadania.tw.adapter.GroupDetailGridAdapter;
import com.quadania.tw.adapter.GroupFileAdapter;
import com.quadania.tw.adapter.GroupNoticeAdapter;
import com.quadania.tw.adapter.GroupScheduleAdapter;
import com.quadania.tw.adapter.GroupShareAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TaskUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the header avatar and the member-count row; list, grid,
 * menu and tab clicks go through their own anonymous listeners further down.
 */
public class GroupDetailFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTime;
    private PullToRefreshView mRefreshView;
    private ImageView mGroupImg;
    private TextView mName;
    private ExpandableHeightGridView mGridView;

    /**
     * Avatar display options: the group placeholder is shown while loading and for an empty URI,
     * and results are cached in memory and on disk. It is built in initData only when a group
     * model is present.
     */
    private DisplayImageOptions mOptions;

    /**
     * Adapter for the header member grid; initViewData replaces it with a new instance each time
     * the header is redrawn.
     */
    private GroupDetailGridAdapter mAdapter;
    /**
     * Members currently shown in the header grid, reread from the local member database. The grid
     * click handler indexes this list by the clicked position and treats an entry whose id is
     * "plus" as the add-member cell, so its positions must line up with the grid's cells.
     */
    private List<MemberModel> mGridFriends;

    /**
     * Callback raised by RadioTab when one of its four cells is clicked; checkId uses the same 1
     * to 4 numbering as currentShow.
     */
    public interface OnGroupTabChangeListener {
        void onTabChange(int checkId);
    }

    /**
     * Group being shown, set from the "model" argument and replaced from the group database by
     * updateView. Most methods read it without a null check, so the fragment expects that argument
     * to be present.
     */
    private GroupModel mGroupModel;

    private TextView mMemberCnt;
    private View mMemberRoot;

    private TextView mGroupDesc;
    private View mGroupDescRoot;

    /**
     * List holding the header, the load-more footer and the adapter of the selected tab; its
     * adapter is swapped whenever the tab changes.
     */
    private StickyListHeadersListView mListView;

    /**
     * Message codes for handler: FOOT_SHOW attaches the load-more footer and FOOT_HIDE removes it.
     */
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;
    /**
     * Sent as "limit" on every page request, for all four tabs.
     */
    private final int pageSize = 20;
    /**
     * Per-tab flags, indexed 1 notices, 2 tasks, 3 shares, 4 files, and set from the server's
     * hasMore field. They decide whether the footer is shown and whether reaching the end of the
     * list asks for another page; they start true, so the footer is shown until the first response
     * arrives.
     */
    private boolean hasMore1 = true;
    private boolean hasMore2 = true;
    private boolean hasMore3 = true;
    private boolean hasMore4 = true;
    /**
     * Per-tab in-flight guards: getHttpCommonDetail returns early while the tab's flag is set and
     * its onFinish clears it, so at most one request per tab is running at any time.
     */
    private boolean isLoading1 = false;
    private boolean isLoading2 = false;
    private boolean isLoading3 = false;
    private boolean isLoading4 = false;
    /**
     * Selected tab, 1 to 4. It picks the adapter, the page that scrolling requests, how list
     * clicks are read and which footer state checkMore applies. It starts on notices.
     */
    private int currentShow = 1;

    private GroupNoticeAdapter mNoticeAdapter;
    private GroupShareAdapter mShareAdapter;
    private GroupScheduleAdapter mScheduleAdapter;
    private GroupFileAdapter mFileAdapter;

    /**
     * Loaded rows per tab. null means the tab has not been loaded yet or was invalidated by a
     * content broadcast, and switching to the tab then triggers a fresh first-page load.
     */
    private List<SquareDetailModle> noticeModels;
    private List<SquareDetailModle> shareModels;
    private List<ScheduleModel> scheduleModels;
    private List<GroupFileModel> fileModels;
    /**
     * Load-more footer view, attached and detached only through handler once the list is built.
     */
    private View mComFoot;
    /**
     * Second copy of the tab bar pinned above the list. doSwitchTab shows it only when the in-list
     * copy has scrolled up to its position, and the two RadioTab instances are linked as brothers
     * so they keep the same checked tab.
     */
    private View mTopTabView;
    private RadioTab mTopRadioTab;
    private View mListTabView;
    private RadioTab mListRadioTab;

    /**
     * Paging cursors sent as "offset". Notices and shares use the last row's create time, tasks
     * use the last row's id and files use the last file's id; each is reset to an empty string
     * before a reload from the first page.
     */
    private String offsetNoticeTime = "";
    private String offsetScheduleTime;
    private String offsetShareTime = "";
    private String offsetFileId;

    /**
     * Floating menu of shortcuts for creating notices, tasks, activities, votes and articles in
     * this group.
     */
    private MatrixMenu mFloatMenu;

    /**
     * Request codes for activities started from the floating menu, consecutive from 10001, so
     * REQ_GROUP_FILE is 10005. onActivityResult maps each code to the tab that must reload.
     */
    private static final int REQ_GROUP_NOTICE = 10001;
    private static final int REQ_GROUP_SCHEDULE = REQ_GROUP_NOTICE + 1;
    private static final int REQ_GROUP_SHARE = REQ_GROUP_SCHEDULE + 1;
    private static final int REQ_GROUP_SHORTCUT_ACTION = REQ_GROUP_SHARE + 1;
    private static final int REQ_GROUP_FILE = REQ_GROUP_SHORTCUT_ACTION
            + 1;

    /**
     * Registers both receivers here; onDestroy unregisters both, so the two calls must stay
     * paired.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mSyncReceiver hears only the task-sync-done action; receiver below handles group
        // changes, group content changes and calendar task updates.
        mContext.registerReceiver(mSyncReceiver,
                new IntentFilter(
                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
        intentFilter
                .addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP_COMMON);
        intentFilter.addAction(MyBroadcastIntent
                .BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Builds the whole screen synchronously, including the first network request, which
     * initViewData starts at the end of initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_group_detail, container,
                false);
        initView(root);
        return root;
    }

    /**
     * Fills the header grid from the local member database and, when checkLack is set, passes the
     * local last-update values for those members to HttpDataHelper. When its listener reports
     * true, the same ids are reread and the grid is refilled. A group without front members leaves
     * the grid untouched.
     */
    private void initMembersData(boolean checkLack) {
        final boolean canAdd = PermissionUtils.canAddMemberAtGroup(mUserId,
                mGroupModel);

        // 可添加成员时留出一格给添加按钮
        int size;
        // With add permission six members are requested, without it seven.
        if (canAdd) {
            size = 6;
        } else {
            size = 7;
        }

        // The members come as a set of ids, which is joined into one id string for the database
        // queries below.
        Set<String> frontSet = mGroupModel.getSortedFrontMembers(size, false);
        if (frontSet != null && !frontSet.isEmpty()) {
            String memberIds = StringUtils.getIdsFromSet(frontSet);

            // 从本地数据库读取
            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance(mContext);
            // Each read opens and closes the shared helper around it; the update check below opens
            // it again.
            memberDBHelper.openDatabase();
            mGridFriends = memberDBHelper.getMembersWithOutLeaveOffice(memberIds);
            memberDBHelper.closeDatabase();
            mAdapter.updateAndSortData(mGridFriends, canAdd);

            // 检测是否有更新，有更新则更新本地数据库
            if (checkLack) {
                memberDBHelper.openDatabase();
                // Last-update values for exactly these members, handed to the server request as
                // its id parameter.
                String ids = memberDBHelper.getMembersLastUpdateKV(memberIds);
                memberDBHelper.closeDatabase();

                // The listener runs later; memberIds and canAdd are captured from this call, so a
                // reload uses the member set and permission computed here, not any newer one.
                HttpDataHelper.httpGetMembersByIdUpdateDates(true,
                        new HttpDataHelper.HttpGetDataBooleanListener() {
                            @Override
                            public void getData(boolean get) {
                                if (get) {
                                    MemberDBHelper memberDBHelper = MemberDBHelper.getInstance(mContext);
                                    memberDBHelper.openDatabase();
                                    mGridFriends = memberDBHelper.getMembersWithOutLeaveOffice(memberIds);
                                    memberDBHelper.closeDatabase();
                                    mAdapter.updateAndSortData(mGridFriends,
                                            canAdd);
                                }

                            }
                        }, false, mContext, mUserId, ids);
            }
        }
    }

    /**
     * Reads the group from the arguments and, only when one is present, builds the image options
     * and the four tab adapters. The adapters receive the list fields as they are at this point,
     * which are still null on first creation; loaded rows reach them later through updateData.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupModel = bundle.getParcelable("model");
        }

        if (mGroupModel != null) {
            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_friend_group)
                    .showImageForEmptyUri(R.drawable.ic_friend_group)
                    .resetViewBeforeLoading(true).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            mNoticeAdapter = new GroupNoticeAdapter(mContext, noticeModels);
            mShareAdapter = new GroupShareAdapter(mContext, shareModels);
            // The same mLabels array object is passed here and again on every updateData call, so
            // label names written by getHttpCommonDetail reach this adapter.
            mScheduleAdapter = new GroupScheduleAdapter(mContext, scheduleModels, mLabels, mGroupModel, this);
            mScheduleAdapter.setListView(mListView);
            mFileAdapter = new GroupFileAdapter(mContext, fileModels);
        }

    }

    /**
     * Order matters here: initData must run first because the header, menu and list setup read
     * mGroupModel and the adapters it creates, and the header and footer are added to the list
     * before the first setAdapter call. initViewData runs last, once every view it fills exists.
     */
    private void initView(View root) {
        mRefreshView = (PullToRefreshView) root.findViewById(R.id.pullToRefresh);
        mListView = (StickyListHeadersListView) root.findViewById(R.id.stickyList);
        mFloatMenu = (MatrixMenu) root.findViewById(R.id.floatMenu);


        initData();

        // 初始化顶部tab
        mTopTabView = root.findViewById(R.id.radio_tab);
        mTopRadioTab = new RadioTab();
        mTopRadioTab.setView(mTopTabView);
        mTopRadioTab.setOnGroupTabChangeListener(onGroupTabChangeListener);

        // The pinned bar starts hidden; doSwitchTab reveals it while scrolling.
        mTopTabView.setVisibility(View.INVISIBLE);

        // 初始化头部
        View header = View.inflate(mContext, R.layout.view_group_detail_header,
                null);

        mGroupImg = (ImageView) header.findViewById(R.id.img);
        mName = (TextView) header.findViewById(R.id.name);
        mTime = (TextView) header.findViewById(R.id.time);
        mMemberCnt = (TextView) header.findViewById(R.id.member_count);
        mMemberRoot = header.findViewById(R.id.member_root);
        mGroupDesc = (TextView) header.findViewById(R.id.group_desc);
        mGroupDescRoot = header.findViewById(R.id.desc_root);

        mGridView = (ExpandableHeightGridView) header.findViewById(R.id.grid);

        // The in-header bar and the pinned bar point at each other as brothers. Clicking either
        // checks the same tab on the other and calls onGroupTabChangeListener once, because only
        // the clicked bar notifies the listener.
        mListTabView = header.findViewById(R.id.radio_list_tab);
        mListRadioTab = new RadioTab();
        mListRadioTab.setView(mListTabView);
        mListRadioTab.setOnGroupTabChangeListener(onGroupTabChangeListener);
        mListRadioTab.setBrother(mTopRadioTab);
        mTopRadioTab.setBrother(mListRadioTab);

        mGroupImg.setOnClickListener(this);
        mMemberRoot.setOnClickListener(this);

        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The cell whose member id is "plus" opens member selection with type 1,
                        // the group id and the existing members; any other cell opens the full
                        // member list.
                        if ("plus".equals(mGridFriends.get(position).getId())) {
                            Intent intent = new Intent(mContext,
                                    CommonSelectMemberActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("groupId", mGroupModel.getId());
                            intent.putExtra("exist", mGroupModel.getMembers());
                            mContext.startActivity(intent);
                        } else {
                            Intent i = new Intent(mContext,
                                    GroupDetailMemberListActivity.class);
                            i.putExtra("model", mGroupModel);
                            startActivity(i);
                        }
                    }
                });

        initFloatMenu();

        // The header is placed inside an AbsListView, so it needs AbsListView.LayoutParams: full
        // width, height from its content.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        mListView.removeHeaderView(header);
        mListView.addHeaderView(header);

        // 添加加载更多条目
        mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
        // Footer height is fixed at 50dp, converted to pixels for this device.
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50f));
        mComFoot.setLayoutParams(lp2);
        mListView.addFooterView(mComFoot);

        // On first creation currentShow is 1, so the notice adapter is set; the switch keeps the
        // adapter in line with currentShow if it holds another tab.
        switch (currentShow) {
            case 1:
                mListView.setAdapter(mNoticeAdapter);
                break;
            case 2:
                mListView.setAdapter(mScheduleAdapter);
                break;
            case 3:
                mListView.setAdapter(mShareAdapter);
                break;
            case 4:
                mListView.setAdapter(mFileAdapter);
                break;
        }

        // The reload runs 300 ms after the pull, posted on the refresh view, and only ever reloads
        // the tab on screen.
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doRefreshList();
                    }
                }, 300);
            }
        });

        mListView.setOnScrollListener(itemComOnScrollListener);

        // Fast double clicks are dropped. Each tab returns early when its rows are empty. Notices
        // and shares go through goMyDetailPage with that tab's request code, tasks open the task
        // detail and files open a preview built from genCollectModel.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!Utils.isFastDoubleClick()) {
                    if (currentShow == 1) {
                        if (noticeModels.isEmpty()) {
                            return;
                        }
                        SquareDetailModle detailModle = (SquareDetailModle) parent
                                .getAdapter().getItem(position);

                        // FindConstant.FROM_WHERE is a static value set before leaving this
                        // screen; notices use 2 and shares 3, the same values goMyDetailPage and
                        // the floating menu set.
                        FindConstant.FROM_WHERE = 2;
                        goMyDetailPage(detailModle,
                                REQ_GROUP_NOTICE);
                    } else if (currentShow == 2) {
                        if (scheduleModels.isEmpty()) {
                            return;
                        }
                        ScheduleModel model = (ScheduleModel) parent
                                .getAdapter().getItem(position);
                        if (model == null) {
                            return;
                        }
                        Intent intent = new Intent(mContext,
                                TaskDetailActivity.class);
                        intent.putExtra("id", model.getId());
                        // The adapter's row id, narrowed to int, is sent as "position"; calendar
                        // broadcasts that come back with this position index scheduleModels
                        // directly.
                        intent.putExtra("position", (int) id);
                        intent.putExtra("come_from", 1);
                        intent.putExtra("group", mGroupModel);
                        mContext.startActivity(intent);
                    } else if (currentShow == 3) {
                        if (shareModels.isEmpty()) {
                            return;
                        }
                        SquareDetailModle detailModle = (SquareDetailModle) parent
                                .getAdapter().getItem(position);

                        FindConstant.FROM_WHERE = 3;
                        goMyDetailPage(detailModle, REQ_GROUP_SHARE);
                    } else if (currentShow == 4) {
                        if (fileModels.isEmpty()) {
                            return;
                        }
                        GroupFileModel fileModel = (GroupFileModel) parent
                                .getAdapter().getItem(position);
                        Intent it = new Intent(mContext, CollectFilePreviewActivity.class);
                        it.putExtra("collect", fileModel.genCollectModel());
                        mContext.startActivity(it);
                    }
                }

            }
        });

        // Only the task tab reacts to long presses, and the handler returns true in every case,
        // which consumes the press so no ordinary item click follows. A task opens in the editor
        // only when TaskUtils.checkHasEditKey accepts its getMenus3 value.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentShow == 2) {
                    if (scheduleModels.isEmpty()) {
                        return true;
                    }
                    if (Utils.isFastDoubleClick2()) {
                        return true;
                    }
                    ScheduleModel model = (ScheduleModel) parent
                            .getAdapter().getItem(position);
                    if (model != null && model.getId() != null) {
                        if (TaskUtils.checkHasEditKey(model
                                .getMenus3())) {
                            Intent intent = new Intent(mContext,
                                    TaskEditActivity.class);
                            intent.putExtra("model", model);
                            intent.putExtra("id", model.getId());
                            intent.putExtra("headId",
                                    model.getHeaderId());
                            intent.putExtra("labels", mLabels);
                            intent.putExtra("isUpdate", true);
                            intent.putExtra("position", (int) id);
                            mContext.startActivity(intent);
                        }
                    }

                }
                // Returning true also on other tabs keeps a long press from turning into a click
                // there.
                return true;
            }
        });

        // Toggles a task status group. The header's right button text is the only record of its
        // state: when it reads the show-all string the group is expanded, otherwise it is
        // collapsed back to three rows.
        mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (currentShow == 2 && !scheduleModels.isEmpty()) {
                    TextView textView = (TextView) header.findViewById(R.id.header_right_btn);
                    boolean isShowAll = textView.getText().toString().equals(getResources().getString(R.string.show_all));
                    pickUpOrSpreadData(headerId, isShowAll);
                }
            }
        });

        // Passing true fills the header and also fetches the selected tab and restores unread
        // dots, which only the first display does.
        initViewData(true);
    }

    /**
     * Resets only the selected tab's cursor and requests its first page; other tabs keep their
     * rows and cursors.
     */
    private void doRefreshList() {
        if (currentShow == 1) {
            offsetNoticeTime = "";
        } else if (currentShow == 2) {
            offsetScheduleTime = "";
        } else if (currentShow == 3) {
            offsetShareTime = "";
        } else if (currentShow == 4) {
            offsetFileId = "";
        }

        getHttpCommonDetail(true, currentShow, null);
    }

    /**
     * Builds five menu items from parallel label and icon arrays. Each item's tag is its label,
     * and the click handler compares the tag against the same strings to pick a target activity,
     * so the labels must differ from one another.
     */
    private void initFloatMenu() {
        mFloatMenu.setMenuExpandBackground(R.color.tw_bg);
        mFloatMenu.setMenuItemHorizontalSpacing(PxUtils.dip2px(mContext, 10f));
        mFloatMenu.setMenuItemVerticalSpacing(PxUtils.dip2px(mContext, 20f));
        mFloatMenu.setMenuChildSize(PxUtils.dip2px(mContext, 100f));

        // menus and icons are read with the same index i, so both arrays must keep the same length
        // and order.
        String[] menus = new String[]{getString(R.string.group_notice),
                getString(R.string.group_task), getString(R.string.group_activity),
                getString(R.string.group_vote), getString(R.string.group_article)};

        int[] icons = new int[]{R.drawable.ic_menu_notice,
                R.drawable.ic_menu_task, R.drawable.ic_menu_act,
                R.drawable.ic_menu_vote, R.drawable.ic_menu_article};

        for (int i = 0; i < menus.length; i++) {
            View view = View.inflate(mContext, R.layout.view_image_text, null);
            ((ImageView) view.findViewById(R.id.img)).setImageResource(icons[i]);
            ((TextView) view.findViewById(R.id.text)).setText(menus[i]);

            // The label is stored as the tag because the shared click listener has only the view
            // to tell items apart.
            view.setTag(menus[i]);

            mFloatMenu.addItem(view, false, new OnMatrixMenuItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    String tag = (String) view.getTag();
                    Intent intent = new Intent();
                    int req = 0;
                    // isExist marks the four square-style targets that share the extras block
                    // below and are started for a result with req.
                    boolean isExist = false;

                    // A notice sets IS_ANNOUNCEMENT true and FROM_WHERE 2 and returns on
                    // REQ_GROUP_NOTICE; an article uses the same activity with IS_ANNOUNCEMENT
                    // false, FROM_WHERE 3 and REQ_GROUP_SHARE.
                    if (getString(R.string.group_notice).equals(tag)) {
                        FindConstant.IS_ANNOUNCEMENT = true;
                        FindConstant.FROM_WHERE = 2;
                        req = REQ_GROUP_NOTICE;
                        intent.setClass(mContext,
                                RecruitArticleActivity.class);
                        isExist = true;
                    } else if (getString(R.string.group_activity).equals(tag)) {
                        FindConstant.FROM_WHERE = 3;
                        req = REQ_GROUP_SHARE;
                        intent.setClass(mContext,
                                RecruitActivity.class);
                        isExist = true;
                    } else if (getString(R.string.group_vote).equals(tag)) {
                        FindConstant.FROM_WHERE = 3;
                        req = REQ_GROUP_SHARE;
                        intent.setClass(mContext,
                                VoteCreateActivity.class);
                        isExist = true;
                    } else if (getString(R.string.group_article).equals(tag)) {
                        FindConstant.IS_ANNOUNCEMENT = false;
                        FindConstant.FROM_WHERE = 3;
                        req = REQ_GROUP_SHARE;
                        intent.setClass(mContext,
                                RecruitArticleActivity.class);
                        isExist = true;
                    } else if (getString(R.string.group_task).equals(tag)) {
                        // Task creation gets its own extras and is started here with
                        // startActivity; isExist stays false, so the shared block below is
                        // skipped.
                        intent.setClass(mContext,
                                TaskCreateActivity.class);
                        intent.putExtra("sync", false);
                        intent.putExtra("group", mGroupModel);
                        intent.putExtra("come_from", 1);
                        req = REQ_GROUP_SCHEDULE;
                        intent.putExtra("title", "");
                        intent.putExtra("from_flag", "");
                        intent.putExtra("titleName", "");
                        intent.putExtra("companyId", "");
                        intent.putExtra("menuId", "");
                        intent.putExtra("groupId", mGroupModel.getId());
                        startActivity(intent);
                    } else if (getString(R.string.group_file).equals(tag)) {
                        intent.setClass(mContext,
                                MyFileActivity.class);
                        intent.putExtra("groupModel", mGroupModel);
                        intent.putExtra("action", "uploadGroup");
                        startActivityForResult(intent, REQ_GROUP_FILE);
                    }

                    // Activities, votes, articles and notices all receive the group name and id,
                    // plus empty title, flag, company and menu values.
                    if (isExist) {
                        intent.putExtra("title", "");
                        intent.putExtra("from_flag", "");
                        intent.putExtra("titleName", "");
                        intent.putExtra("companyId", "");
                        intent.putExtra("menuId", "");
                        intent.putExtra("groupName", mGroupModel.getName());
                        intent.putExtra("groupId", mGroupModel.getId());
                        startActivityForResult(intent, req);
                    }

                    mFloatMenu.switchState();
                }
            });
        }
    }

    /**
     * Wraps one four-cell tab bar. Each cell has a clickable view rgN, a radio button rbN and an
     * unread dot redN. Clicks are handled here rather than by a RadioGroup, so onClick keeps the
     * four buttons exclusive by unchecking all of them first. It is an inner class and reads the
     * fragment's mContext and mGroupModel.
     */
    class RadioTab implements View.OnClickListener {

        /**
         * Notified once per click with the tab number; may be null, so each call is guarded.
         */
        private OnGroupTabChangeListener onGroupTabChangeListener;

        /**
         * The other bar, which mirrors this bar's checked tab and unread dots; may be null, so
         * each use is guarded.
         */
        private RadioTab brother;

        /**
         * Must be called before any other method here, since all of them use the twelve views it
         * looks up.
         */
        public void setView(View root) {
            rg1 = root.findViewById(R.id.rg1);
            rb1 = (RadioButton) root.findViewById(R.id.rb1);
            red1 = root.findViewById(R.id.red1);
            rg1.setOnClickListener(this);

            rg2 = root.findViewById(R.id.rg2);
            rb2 = (RadioButton) root.findViewById(R.id.rb2);
            red2 = root.findViewById(R.id.red2);
            rg2.setOnClickListener(this);

            rg3 = root.findViewById(R.id.rg3);
            rb3 = (RadioButton) root.findViewById(R.id.rb3);
            red3 = root.findViewById(R.id.red3);
            rg3.setOnClickListener(this);

            rg4 = root.findViewById(R.id.rg4);
            rb4 = (RadioButton) root.findViewById(R.id.rb4);
            red4 = root.findViewById(R.id.red4);
            rg4.setOnClickListener(this);
        }

        public void setOnGroupTabChangeListener(OnGroupTabChangeListener onGroupTabChangeListener) {
            this.onGroupTabChangeListener = onGroupTabChangeListener;
        }

        public void setBrother(RadioTab brother) {
            this.brother = brother;
        }

        View rg1;
        RadioButton rb1;
        View red1;

        View rg2;
        RadioButton rb2;
        View red2;

        View rg3;
        RadioButton rb3;
        View red3;

        View rg4;
        RadioButton rb4;
        View red4;

        /**
         * A click checks the clicked cell, and when its dot was showing hides it and clears the
         * stored unread count for the group. It then mirrors the check onto the brother and
         * finally tells the listener.
         */
        @Override
        public void onClick(View v) {
            // All four are unchecked first so exactly one ends up checked after the switch.
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(false);
            rb4.setChecked(false);

            switch (v.getId()) {
                case R.id.rg1:
                    rb1.setChecked(true);
                    if (red1.getVisibility() == View.VISIBLE) {
                        red1.setVisibility(View.GONE);
                        GroupCommonSharedHelper.removeGroupAnnouncement(mContext, mGroupModel.getId());
                    }
                    // setCheck runs before setNoRead, so the brother's tab is already checked and
                    // setNoRead hides its dot instead of showing it.
                    if (brother != null) {
                        brother.setCheck(1);
                        brother.setNoRead(1);
                    }
                    if (onGroupTabChangeListener != null) {
                        onGroupTabChangeListener.onTabChange(1);
                    }
                    break;
                case R.id.rg2:
                    rb2.setChecked(true);
                    if (brother != null) {
                        brother.setCheck(2);
                        brother.setNoRead(2);
                    }
                    if (red2.getVisibility() == View.VISIBLE) {
                        red2.setVisibility(View.GONE);
                        GroupCommonSharedHelper.removeGroupSchedule(mContext, mGroupModel.getId());
                    }
                    if (onGroupTabChangeListener != null) {
                        onGroupTabChangeListener.onTabChange(2);
                    }
                    break;
                case R.id.rg3:
                    rb3.setChecked(true);
                    if (red3.getVisibility() == View.VISIBLE) {
                        red3.setVisibility(View.GONE);
                        GroupCommonSharedHelper.removeGroupShare(mContext, mGroupModel.getId());
                    }
                    if (brother != null) {
                        brother.setCheck(3);
                        brother.setNoRead(3);
                    }
                    if (onGroupTabChangeListener != null) {
                        onGroupTabChangeListener.onTabChange(3);
                    }
                    break;
                case R.id.rg4:
                    rb4.setChecked(true);
                    if (red4.getVisibility() == View.VISIBLE) {
                        red4.setVisibility(View.GONE);
                        GroupCommonSharedHelper.removeGroupFile(mContext, mGroupModel.getId());
                    }
                    if (brother != null) {
                        brother.setCheck(4);
                        brother.setNoRead(4);
                    }
                    if (onGroupTabChangeListener != null) {
                        onGroupTabChangeListener.onTabChange(4);
                    }
                    break;
            }
        }

        /**
         * Shows tab i's unread dot unless that tab is checked, in which case the dot is hidden.
         * Returns whether the dot ended up visible.
         */
        public boolean setNoRead(int i) {
            switch (i) {
                case 1:
                    if (rb1.isChecked()) {
                        red1.setVisibility(View.GONE);
                        return false;
                    } else {
                        red1.setVisibility(View.VISIBLE);
                        return true;
                    }
                case 2:
                    if (rb2.isChecked()) {
                        red2.setVisibility(View.GONE);
                        return false;
                    } else {
                        red2.setVisibility(View.VISIBLE);
                        return true;
                    }
                case 3:
                    if (rb3.isChecked()) {
                        red3.setVisibility(View.GONE);
                        return false;
                    } else {
                        red3.setVisibility(View.VISIBLE);
                        return true;
                    }
                case 4:
                    if (rb4.isChecked()) {
                        red4.setVisibility(View.GONE);
                        return false;
                    } else {
                        red4.setVisibility(View.VISIBLE);
                        return true;
                    }
            }
            // Any i outside 1 to 4 changes nothing and returns true.
            return true;
        }

        /**
         * Checks only tab i. It does not notify the listener, touch the brother or clear unread
         * state, so callers that switch tabs this way also set currentShow and the adapter
         * themselves. Any i outside 1 to 4 leaves the buttons as they are.
         */
        public void setCheck(int i) {
            switch (i) {
                case 1:
                    rb1.setChecked(true);
                    rb2.setChecked(false);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                    break;
                case 2:
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                    break;
                case 3:
                    rb1.setChecked(false);
                    rb2.setChecked(false);
                    rb3.setChecked(true);
                    rb4.setChecked(false);
                    break;
                case 4:
                    rb1.setChecked(false);
                    rb2.setChecked(false);
                    rb3.setChecked(false);
                    rb4.setChecked(true);
                    break;
            }
        }

        /**
         * Hides tab i's dot without clearing the stored unread count.
         */
        public void cancelNoRead(int i) {
            switch (i) {
                case 1:
                    red1.setVisibility(View.GONE);
                    break;
                case 2:
                    red2.setVisibility(View.GONE);
                    break;
                case 3:
                    red3.setVisibility(View.GONE);
                    break;
                case 4:
                    red4.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Footer changes go through this Handler, which is bound to the looper of the thread that
     * builds the fragment, so the change happens on a later pass of that queue rather than inside
     * the caller.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    // The footer is removed before it is added, so repeated FOOT_SHOW messages
                    // leave it attached once.
                    mListView.removeFooterView(mComFoot);
                    mListView.addFooterView(mComFoot);
                    break;

                case FOOT_HIDE:
                    mListView.removeFooterView(mComFoot);
                    break;
            }
        }
    };

    /**
     * Loads the next page only when scrolling stops with the end in view, the tab reports more
     * data and no request for that tab is running.
     */
    private final AbsListView.OnScrollListener itemComOnScrollListener = new AbsListView.OnScrollListener() {

        // Updated on every onScroll call and read when scrolling stops.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // 停止滚动且已到底部时加载更多
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The same call serves all four tabs; only the hasMore and isLoading pair checked
                // differs.
                if (mLastItemVisible) {
                    switch (currentShow) {
                        case 1:
                            if (hasMore1) {
                                if (!isLoading1) {
                                    getHttpCommonDetail(false, currentShow, null);
                                }
                            }
                            break;
                        case 2:
                            if (hasMore2) {
                                if (!isLoading2) {
                                    getHttpCommonDetail(false, currentShow, null);
                                }
                            }
                            break;
                        case 3:
                            if (hasMore3) {
                                if (!isLoading3) {
                                    getHttpCommonDetail(false, currentShow, null);
                                }
                            }
                            break;
                        case 4:
                            if (hasMore4) {
                                if (!isLoading4) {
                                    getHttpCommonDetail(false, currentShow, null);
                                }
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The end counts as visible one item early. With 25 items reported in total and 10
            // visible from index 14, 14 + 10 = 24 >= 24, so the flag is true; an empty list never
            // sets it.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

            // Runs on every scroll callback so the pinned tab bar follows the scroll position.
            doSwitchTab();
        }


    };

    /**
     * Only completion does anything here: the loaded bitmap is replaced by the drawable
     * ImageUtils.getTWBigDrawable builds from it.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

        }

        // view is cast to ImageView, so this listener must only be passed with image views.
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils
                    .getTWBigDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Picks the detail activity from the row's theme type: ACTIVITY opens SquareDetailActivity,
     * ARTICLE and ANNOUNMNT both open SquareDetailArticleActivity with IS_ANNOUNCEMENT false or
     * true, and SURVEY opens VoteDisplayDetailActivity. The row is passed as "model" together with
     * the type and group id.
     */
    private void goMyDetailPage(SquareDetailModle detailModle, int req) {
        if (!Utils.isFastDoubleClick()) {
            if (currentShow == 1) {
                FindConstant.FROM_WHERE = 2;
            } else if (currentShow == 3) {
                FindConstant.FROM_WHERE = 3;
            }

            Intent intent = new Intent();
            // Each branch checks for a null theme type before comparing, so a row without a type
            // sets no target class here.
            if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {
                intent.setClass(mContext,
                        SquareDetailActivity.class);
            } else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {
                FindConstant.IS_ANNOUNCEMENT = false;
                intent.setClass(mContext,
                        SquareDetailArticleActivity.class);
            } else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {
                FindConstant.IS_ANNOUNCEMENT = true;
                intent.setClass(mContext,
                        SquareDetailArticleActivity.class);
            } else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {
                intent.setClass(mContext,
                        VoteDisplayDetailActivity.class);
            }
            intent.putExtra("type", detailModle.getThemeType());
            intent.putExtra("companyId", "");
            intent.putExtra("topicName", "");
            intent.putExtra("model", detailModle);
            intent.putExtra("menuId", "");
            intent.putExtra("groupId", mGroupModel.getId());
            mContext.startActivity(intent);
        }
    }

    /**
     * Compares the on-screen positions of the in-list tab bar and the pinned bar. Once the in-list
     * bar's top reaches or passes the pinned bar's top, the pinned copy is shown; otherwise it is
     * hidden. For example, with the pinned bar at y=200 and the list bar scrolled to y=180, 180 <=
     * 200 shows it, while at y=400 it is hidden.
     */
    private void doSwitchTab() {
        Rect rectListTab = new Rect();
        mListTabView.getGlobalVisibleRect(rectListTab);

        Rect rectTopTab = new Rect();
        mTopTabView.getGlobalVisibleRect(rectTopTab);

        // The last two branches both hide the pinned bar, so only the top comparison decides the
        // result.
        if (rectListTab.top <= rectTopTab.top) {
            mTopTabView.setVisibility(View.VISIBLE);
        } else if (rectListTab.bottom > rectTopTab.bottom) {
            mTopTabView.setVisibility(View.INVISIBLE);
        } else {
            mTopTabView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rereads the group from the local group database by its current id and redraws the header
     * without reloading the list.
     */
    public void updateView() {
        GroupDBHelper groupDB = GroupDBHelper.getInstance(mContext);
        groupDB.openDatabase();
        // If getGroup returns null, mGroupModel becomes null and the header keeps its old
        // contents.
        mGroupModel = groupDB.getGroup(mGroupModel.getId());
        groupDB.closeDatabase();

        if (null != mGroupModel) {
            initViewData(false);
        }
    }

    /**
     * Rebuilds the member grid adapter and refreshes the header texts. When refreshList is true it
     * also fetches the selected tab, checks it on both bars and restores unread dots from the
     * stored counts.
     */
    private void initViewData(boolean refreshList) {
        // The adapter is built around the current mGridFriends, which initMembersData then rereads
        // and hands over through updateAndSortData.
        mAdapter = new GroupDetailGridAdapter(mContext, mLoginModel.getId(), mGroupModel, mGridFriends);
        // The grid data is loaded before the adapter is attached to the grid.
        initMembersData(true);
        mGridView.setAdapter(mAdapter);

        mGridView.setTWFocusable(true);

        ImageLoader.getInstance().displayImage(
                mGroupModel.getAvatar(),
                mGroupImg, mOptions, imageLoadListener);
        mName.setText(mGroupModel.getName());

        // OFFICIAL and ORG groups get a badge at the end of the name. Other groups clear it
        // explicitly, because updateView reuses the same TextView after the group changes.
        if ("OFFICIAL".equals(mGroupModel.getType()) || "ORG".equals(mGroupModel.getType())) {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_official, 0);

        } else {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Creation time is formatted relative to the current clock on each redraw.
        mTime.setText(TimeUtils.genTimeData3(
                mGroupModel.getCreatedTimeStamp(),
                System.currentTimeMillis()));

        int count = mGroupModel.getMemberNumber();

        // The count text joins the "all" string, the number and the "person" string; a group of 12
        // shows the two strings around "12".
        String showCount = mContext.getString(R.string.all) + count + mContext.getString(R.string.person);
        mMemberCnt.setText(showCount);

        if (TextUtils.isEmpty(mGroupModel.getDesc())) {
            mGroupDescRoot.setVisibility(View.GONE);
        } else {
            mGroupDescRoot.setVisibility(View.VISIBLE);
            mGroupDesc.setText(mGroupModel.getDesc());
        }

        // Only the first display takes this branch; updateView passes false and leaves the list
        // alone.
        if (refreshList) {
            getHttpCommonDetail(true, currentShow, null);
            // Both bars are checked before the dots are set, so the selected tab's dot is hidden
            // rather than shown.
            mTopRadioTab.setCheck(currentShow);
            mListRadioTab.setCheck(currentShow);

            // 根据未读数显示红点
            int newAnnouncement = GroupCommonSharedHelper.getGroupAnnouncement(mContext, mGroupModel.getId());
            int newSchedule = GroupCommonSharedHelper.getGroupSchedule(mContext, mGroupModel.getId());
            int newShare = GroupCommonSharedHelper.getGroupShare(mContext, mGroupModel.getId());
            int newFile = GroupCommonSharedHelper.getGroupFile(mContext, mGroupModel.getId());

            // A count above zero shows the dot on both bars. For the selected tab setNoRead hides
            // it instead, because setCheck ran just before.
            if (newAnnouncement > 0) {
                mTopRadioTab.setNoRead(1);
                mListRadioTab.setNoRead(1);
            }

            if (newSchedule > 0) {
                mTopRadioTab.setNoRead(2);
                mListRadioTab.setNoRead(2);
            }

            if (newShare > 0) {
                mTopRadioTab.setNoRead(3);
                mListRadioTab.setNoRead(3);
            }

            if (newFile > 0) {
                mTopRadioTab.setNoRead(4);
                mListRadioTab.setNoRead(4);
            }

            // Only the announcement count is cleared here; the schedule, share and file counts
            // stay stored until their tab is clicked with its dot showing or a content broadcast
            // arrives for the tab on screen.
            GroupCommonSharedHelper.removeGroupAnnouncement(mContext, mGroupModel.getId());
        }
    }

    /**
     * Requests one page of tab tabIndex and merges it into that tab's list: init true replaces the
     * rows (first page), false appends them. The tab's isLoading flag blocks overlapping calls and
     * is cleared in onFinish, which also stops the spinner and updates the footer.
     */
    private void getHttpCommonDetail(final boolean init, final int tabIndex, final ScheduleModel receiveModel) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";
            if (tabIndex == 1) {
                // A tab already loading returns before any flag or parameter changes, so the
                // request in flight keeps its own cursor.
                if (isLoading1) return;
                url = URLList
                        .getFullUrl("/rest/group/announcement/list.json");
                isLoading1 = true;
            } else if (tabIndex == 2) {
                if (isLoading2) return;
                url = URLList.getFullUrl("/rest/task/find-group-task.json");
                isLoading2 = true;
            } else if (tabIndex == 3) {
                if (isLoading3) return;
                url = URLList.getFullUrl("/rest/group/share/list.json");
                isLoading3 = true;
            } else if (tabIndex == 4) {
                if (isLoading4) return;
                url = URLList.getFullUrl("/rest/group/file/get-group-file.json");
                isLoading4 = true;
            }

            // Every request carries the token parameters, user id, group id, the tab's cursor,
            // limit 20 and order "create".
            XHttpParams params = new XHttpParamsWithToken(mContext);

            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());

            if (tabIndex == 1) {
                params.put("offset", offsetNoticeTime);
            } else if (tabIndex == 2) {
                params.put("offset", offsetScheduleTime);
            } else if (tabIndex == 3) {
                params.put("offset", offsetShareTime);
            } else if (tabIndex == 4) {
                params.put("offset", offsetFileId);
            }

            params.put("limit", pageSize);
            params.put("order", "create");
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                                      String responseBody) {
                    // checkError yields null for an error response, and then no list, cursor or
                    // hasMore flag changes.
                    JSONObject payload = XHttpHelper.checkError(mContext,
                            responseBody);
                    if (payload != null) {
                        // Most lists arrive under "page"; when that object is absent the response
                        // is read from "filePage".
                        JSONObject page = payload.optJSONObject("page");

                        if (null == page) {
                            page = payload.optJSONObject("filePage");
                        }

                        if (null != page) {
                            // optBoolean returns false when hasMore is missing, which ends paging
                            // for that tab.
                            boolean more = page.optBoolean("hasMore");
                            JSONArray taskJson = page.optJSONArray("content");

                            if (taskJson != null) {
                                List<SquareDetailModle> squareDetailModles = null;
                                List<ScheduleModel> scheduleModelsDatas = null;
                                List<GroupFileModel> fileModelsDatas = null;

                                // The TypeTokens keep the generic element type so Gson builds
                                // lists of the right model class.
                                Gson gson = new Gson();
                                Type listTypeSquare = new TypeToken<List<SquareDetailModle>>() {
                                }.getType();
                                Type listTypeSchedule = new TypeToken<List<ScheduleModel>>() {
                                }.getType();
                                Type listTypeFile = new TypeToken<List<GroupFileModel>>() {
                                }.getType();
                                if (tabIndex == 1) {
                                    hasMore1 = more;
                                    squareDetailModles = gson.fromJson(taskJson.toString(), listTypeSquare);
                                } else if (tabIndex == 2) {
                                    hasMore2 = more;
                                    scheduleModelsDatas = gson.fromJson(taskJson.toString(), listTypeSchedule);
                                    //解析标签内容
                                    JSONArray labelList = payload.optJSONArray("labelList");
                                    // Only the first mLabels.length (two) names are stored;
                                    // further labels are ignored and a label without a name is
                                    // logged and skipped.
                                    for (int i = 0; i < labelList.length(); i++) {
                                        JSONObject jsonObj;
                                        try {
                                            jsonObj = labelList.getJSONObject(i);
                                            // Label slots beyond the array keep their old values,
                                            // since they are never cleared.
                                            if (i < mLabels.length) {
                                                mLabels[i] = jsonObj.getString("name");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else if (tabIndex == 3) {
                                    hasMore3 = more;
                                    squareDetailModles = gson.fromJson(taskJson.toString(), listTypeSquare);
                                } else if (tabIndex == 4) {
                                    hasMore4 = more;
                                    fileModelsDatas = gson.fromJson(taskJson.toString(), listTypeFile);
                                }


                                // Notices and shares both parse as SquareDetailModle rows;
                                // tabIndex decides which list receives them.
                                if (null != squareDetailModles) {
                                    if (tabIndex == 1) {
                                        if (noticeModels == null) {
                                            noticeModels = new ArrayList<SquareDetailModle>();
                                        }

                                        // On a first page the old rows are cleared, so the new
                                        // page replaces them instead of following them.
                                        if (init) {
                                            noticeModels.clear();
                                        }
                                        noticeModels.addAll(squareDetailModles);
                                        mNoticeAdapter.updateData(noticeModels);
                                    } else if (tabIndex == 3) {
                                        if (shareModels == null) {
                                            shareModels = new ArrayList<SquareDetailModle>();
                                        }

                                        if (init) {
                                            shareModels.clear();
                                        }
                                        shareModels.addAll(squareDetailModles);
                                        mShareAdapter.updateData(shareModels);
                                    }

                                    // 设置下次请求数据时候的对照值
                                    if (tabIndex == 1) { // 创建时间
                                        // The next cursor is the create time of the last row now
                                        // held; after two pages of 20 it is row 40's create time.
                                        if (noticeModels.size() > 0) {
                                            int size = noticeModels.size();
                                            offsetNoticeTime = String
                                                    .valueOf(noticeModels.get(size - 1)
                                                            .getCreateDatetime());
                                        }
                                    } else if (tabIndex == 3) {
                                        if (shareModels.size() > 0) {
                                            int size = shareModels.size();
                                            offsetShareTime = String
                                                    .valueOf(shareModels.get(size - 1)
                                                            .getCreateDatetime());
                                        }
                                    }

                                }

                                // Task rows are also merged with locally stored sync rows and
                                // reordered into status groups.
                                if (null != scheduleModelsDatas) {
                                    if (tabIndex == 2) {
                                        if (scheduleModels == null) {
                                            scheduleModels = new ArrayList<ScheduleModel>();
                                        }

                                        if (init) {
                                            scheduleModels.clear();
                                        }

                                        // When the list is empty at this point, locally stored
                                        // sync tasks from TaskLocalDBHelper go in front of the
                                        // server rows.
                                        if (scheduleModels.size() == 0) {
                                            List<ScheduleModel> syncList = TaskLocalDBHelper.getSyncScheduleList(mContext);
                                            if (syncList != null && syncList.size() > 0) {
                                                scheduleModels.addAll(syncList);
                                            }
                                        }

                                        scheduleModels.addAll(scheduleModelsDatas);
                                        if (scheduleModels != null) {
                                            // 设置下次请求数据时候的对照值
                                            if (scheduleModels.size() > 0) {
                                                int size = scheduleModels.size();
                                                // The cursor is the id of the last row in merge
                                                // order, taken before setListData reorders anything.
                                                offsetScheduleTime = String.valueOf(scheduleModels.get(size - 1).getId());
                                            }
                                            // Header ids are set on the merged rows, including the
                                            // server rows that setListData goes on to reuse.
                                            setHeaderId(scheduleModels);
                                            if (init) {
                                                // On a first page scheduleModels becomes
                                                // setListData's result, which is scheduleModelsDatas
                                                // reordered into status groups capped at three rows
                                                // each; later appends and broadcasts then change
                                                // that list object.
                                                scheduleModels = setListData(scheduleModelsDatas);
                                            }
                                            mScheduleAdapter.updateData(scheduleModels, mLabels);
                                        }
                                    }
                                }

                                // File pages may arrive under "filePage" and are parsed into
                                // GroupFileModel rows.
                                if (null != fileModelsDatas) {
                                    if (tabIndex == 4) {
                                        if (null == fileModels) {
                                            fileModels = new ArrayList<>();
                                        }

                                        if (init) {
                                            fileModels.clear();
                                        }

                                        // Each page is sorted by GroupFileModel's natural order
                                        // before appending, so the order holds within a page, not
                                        // across pages.
                                        sortFileDatas(fileModelsDatas);
                                        fileModels.addAll(fileModelsDatas);
                                        mFileAdapter.updateData(fileModels);

                                        if (!fileModels.isEmpty()) {
                                            int size = fileModels.size();
                                            // The next file cursor is the id of the last file held
                                            // after the merge.
                                            offsetFileId = fileModels.get(size - 1).getId();
                                        }
                                    }
                                }
                            }
                        }

                        // The pull-to-refresh spinner is stopped here and again in onFinish, which
                        // also runs after a failed response.
                        mRefreshView.setRefreshing(false);
                    }
                }

                // Clears this tab's loading flag whether or not the response was usable.
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (tabIndex == 1) {
                        isLoading1 = false;
                    } else if (tabIndex == 2) {
                        isLoading2 = false;
                    } else if (tabIndex == 3) {
                        isLoading3 = false;
                    } else if (tabIndex == 4) {
                        isLoading4 = false;
                    }
                    mRefreshView.setRefreshing(false);
                    // checkMore reads the tab now on screen, which can differ from tabIndex if the
                    // user switched tabs while the request ran.
                    checkMore();
                }
            });
        } else {
            // Offline, nothing is requested and no loading flag is set; only the spinner is
            // stopped.
            mRefreshView.setRefreshing(false);
        }
    }

    /**
     * Sorts the given page in place by GroupFileModel's Comparable order.
     */
    private void sortFileDatas(List<GroupFileModel> datas) {
        Collections.sort(datas);
    }

    /**
     * Shows or hides the load-more footer from the hasMore flag of the tab now on screen, through
     * handler messages, so the footer changes on a later pass of the message queue.
     */
    protected void checkMore() {
        switch (currentShow) {
            case 1:
                if (hasMore1) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                break;
            case 2:
                if (hasMore2) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                break;
            case 3:
                if (hasMore3) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                break;
            case 4:
                if (hasMore4) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                break;
        }

    }

    /**
     * Fast double clicks are dropped for both header targets.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.img:
                    // The big-image screen receives the avatar URL with "?size=o" appended, the
                    // plain avatar URL and the tapped view's size.
                    Intent intent = ConstantParams.getBigImageIntent(mContext,
                            mGroupModel.getAvatar() + "?size=o",
                            mGroupModel.getAvatar(), v.getWidth(),
                            v.getHeight());
                    startActivity(intent);
                    // overridePendingTransition is an Activity method, so mContext must be an
                    // Activity here.
                    mContext.overridePendingTransition(R.anim.zoom_in, 0);
                    break;
                case R.id.member_root:
                    Intent i = new Intent(mContext,
                            GroupDetailMemberListActivity.class);
                    i.putExtra("model", mGroupModel);
                    startActivity(i);
                    break;
            }
        }
    }

    /**
     * Switches the list to the chosen tab's adapter. Rows already loaded are reused without a
     * request; a tab whose list is null also resets its cursor and requests its first page.
     * FROM_WHERE is set only for notices (2) and shares (3).
     */
    OnGroupTabChangeListener onGroupTabChangeListener = new OnGroupTabChangeListener() {
        @Override
        public void onTabChange(int checkId) {
            switch (checkId) {
                case 1:
                    FindConstant.FROM_WHERE = 2;

                    currentShow = 1;

                    // The adapter is set in both branches, so the list shows the tab at once,
                    // empty until its first page arrives.
                    if (noticeModels != null) {
                        mListView.setAdapter(mNoticeAdapter);
                    } else {
                        offsetNoticeTime = "";
                        mListView.setAdapter(mNoticeAdapter);
                        getHttpCommonDetail(true, currentShow, null);
                    }
                    break;
                case 2:
                    currentShow = 2;
                    if (scheduleModels != null) {
                        mListView.setAdapter(mScheduleAdapter);
                    } else {
                        offsetScheduleTime = "";
                        mListView.setAdapter(mScheduleAdapter);
                        getHttpCommonDetail(true, currentShow, null);
                    }
                    break;
                case 3:
                    FindConstant.FROM_WHERE = 3;
                    currentShow = 3;
                    if (shareModels != null) {
                        mListView.setAdapter(mShareAdapter);
                    } else {
                        offsetShareTime = "";
                        mListView.setAdapter(mShareAdapter);
                        getHttpCommonDetail(true, currentShow, null);
                    }
                    break;
                case 4:
                    currentShow = 4;
                    if (fileModels != null) {
                        mListView.setAdapter(mFileAdapter);
                    } else {
                        offsetFileId = "";
                        mListView.setAdapter(mFileAdapter);
                        getHttpCommonDetail(true, currentShow, null);
                    }
                    break;
            }

            // The footer follows the new tab's last known hasMore flag, which is still true for a
            // tab that has not answered yet.
            checkMore();
        }
    };

    /**
     * Acts only on RESULT_OK while the user is still a member of the group. Notice, share, task
     * and file results clear that tab's rows and cursor, check it on both bars, hide its dot, show
     * its adapter, make it current and reload its first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // isInGroup is checked again because the launched screen may have changed the user's
            // membership.
            if (mGroupModel != null && PermissionUtils.isInGroup(mUserId, mGroupModel)) {
                int show = -1;
                switch (requestCode) {
                    case REQ_GROUP_NOTICE:
                        show = 1;
                        offsetNoticeTime = "";
                        if (noticeModels != null) {
                            noticeModels.clear();
                        }
                        mListRadioTab.setCheck(1);
                        mTopRadioTab.setCheck(1);

                        mListRadioTab.cancelNoRead(1);
                        mTopRadioTab.cancelNoRead(1);

                        mListView.setAdapter(mNoticeAdapter);
                        break;
                    case REQ_GROUP_SHARE:
                        show = 3;
                        offsetShareTime = "";
                        if (shareModels != null) {
                            shareModels.clear();
                        }
                        mListRadioTab.setCheck(3);
                        mTopRadioTab.setCheck(3);

                        mListRadioTab.cancelNoRead(3);
                        mTopRadioTab.cancelNoRead(3);
                        mListView.setAdapter(mShareAdapter);
                        break;
                    case REQ_GROUP_SCHEDULE:
                        show = 2;
                        offsetScheduleTime = null;
                        if (scheduleModels != null) {
                            scheduleModels.clear();
                        }
                        mListRadioTab.setCheck(2);
                        mTopRadioTab.setCheck(2);

                        mListRadioTab.cancelNoRead(2);
                        mTopRadioTab.cancelNoRead(2);
                        mListView.setAdapter(mScheduleAdapter);
                        break;
                    // The shortcut result reloads the task tab from its first page without
                    // changing currentShow or the adapter.
                    case REQ_GROUP_SHORTCUT_ACTION:
                        getHttpCommonDetail(true, 2, null);
                        break;

                    case REQ_GROUP_FILE:
                        show = 4;
                        offsetFileId = "";
                        if (null != fileModels) {
                            fileModels.clear();
                        }
                        mListRadioTab.setCheck(4);
                        mTopRadioTab.setCheck(4);

                        mListRadioTab.cancelNoRead(4);
                        mTopRadioTab.cancelNoRead(4);

                        mListView.setAdapter(mFileAdapter);
                        break;
                }

                // show stays -1 for the shortcut code and any unknown code, so those leave the
                // current tab unchanged.
                if (show != -1) {
                    currentShow = show;
                    getHttpCommonDetail(true, show, null);
                }
            }
        }
    }

    /**
     * Handles three actions. Group changes redraw the header, group content changes refresh or
     * invalidate a tab, and calendar task updates patch, insert or reload task rows.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "id" list contains this group's id trigger a reload of the
            // header from the database.
            if (intent.getAction().equals(
                    MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP)) {
                String ids = intent.getStringExtra("id");
                if (mGroupModel != null) {
                    if (StringUtils.containInIds(mGroupModel.getId(), ids)) {
                        updateView();
                    }
                }

            } else if (intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP_COMMON)) {
                // The "type" extra names the tab, 1 to 4, whose content changed.
                String ids = intent.getStringExtra("id");
                if (mGroupModel != null) {
                    if (StringUtils.containInIds(mGroupModel.getId(), ids)) {
                        LogUtils.d("update groupDetail common");
                        int type = intent.getIntExtra("type", 0);
                        // For the tab on screen the stored unread count is cleared and the list
                        // reloads from its first page with the spinner showing.
                        if (currentShow == type) {
                            mRefreshView.setRefreshing(true);
                            if (currentShow == 1) {
                                GroupCommonSharedHelper.removeGroupAnnouncement(mContext, mGroupModel.getId());
                            } else if (currentShow == 2) {
                                GroupCommonSharedHelper.removeGroupSchedule(mContext, mGroupModel.getId());
                            } else if (currentShow == 3) {
                                GroupCommonSharedHelper.removeGroupShare(mContext, mGroupModel.getId());
                            } else if (currentShow == 4) {
                                GroupCommonSharedHelper.removeGroupFile(mContext, mGroupModel.getId());
                            }
                            doRefreshList();
                        } else {
                            // For any other tab its rows are set to null, so the next switch
                            // reloads it, and its dot is shown on both bars.
                            if (1 == type) {
                                noticeModels = null;
                                mTopRadioTab.setNoRead(1);
                                mListRadioTab.setNoRead(1);
                            } else if (2 == type) {
                                scheduleModels = null;

                                mTopRadioTab.setNoRead(2);
                                mListRadioTab.setNoRead(2);
                            } else if (3 == type) {
                                shareModels = null;

                                mTopRadioTab.setNoRead(3);
                                mListRadioTab.setNoRead(3);
                            } else if (4 == type) {
                                fileModels = null;

                                mTopRadioTab.setNoRead(4);
                                mListRadioTab.setNoRead(4);
                            }
                        }
                    }
                }

            } else if (intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE)) {
                // The task update arrives in a nested "bundle" with "position", "change_type" and
                // "taskModel"; without the bundle nothing happens.
                Bundle bundle = intent.getBundleExtra("bundle");
                if (null != bundle) {
                    int position = bundle.getInt("position", -1);
                    int type = bundle
                            .getInt("change_type", -1);
                    ScheduleModel model = bundle.getParcelable("taskModel");
                    // Types 3, 8, 2 and 7 patch one task in place. position must be a valid index
                    // into scheduleModels, which the size check below enforces.
                    if (type == 3 || type == 8
                            || type == 2
                            || type == 7) {
                        if (model != null && scheduleModels != null && scheduleModels.size() > position
                                && scheduleModels.get(position) != null) {
                            if (null != model) {
                                // A model with status "delete" rebuilds the whole list from the
                                // buckets instead of replacing one row.
                                if(model.getStatus().equals("delete")){
                                    updateDelete(model);
                                }else{
                                    // The replacement keeps the old row's header id so it stays
                                    // under the same status header.
                                    int headId = scheduleModels.get(position).getHeaderId();
                                    model.setHeaderId(headId);
                                    // updateModel also replaces the matching entry in its bucket,
                                    // so expanding or collapsing that group later shows the new
                                    // data.
                                    updateModel(model, headId);
                                    scheduleModels.remove(position);
                                    scheduleModels.add(position, model);
                                }
                            }
                            mScheduleAdapter.notifyDataSetChanged();
                        }
                    } else if (type == 10) {
                        // Type 10 switches to the task tab. With rows already loaded and a
                        // non-zero position the new task is put at the top and header ids are
                        // recomputed; otherwise the first page is reloaded.
                        if (model != null) {
                            currentShow = 2;
                            mListRadioTab.setCheck(2);
                            mTopRadioTab.setCheck(2);

                            // When this condition fails, the model is passed along to
                            // getHttpCommonDetail and the task list reloads from its first page.
                            if (scheduleModels != null && position != 0) {
                                mListView.setAdapter(mScheduleAdapter);
                                scheduleModels.add(0, model);
                                setHeaderId(scheduleModels);
                                mScheduleAdapter.notifyDataSetChanged();
                            } else {
                                offsetScheduleTime = "";
                                mListView.setAdapter(mScheduleAdapter);
                                getHttpCommonDetail(true, currentShow, model);
                            }
                            LogUtils.d("positon == " + position);
                        }
                    } else if (type == 4) {
                        // Type 4 clears the task rows and reloads them from the first page.
                        offsetScheduleTime = "";
                        if (scheduleModels != null) {
                            scheduleModels.clear();
                        }
                        getHttpCommonDetail(true, 2, null);
                        if (scheduleModels != null) {
                            // The scroll to the top happens right away, while the reload is still
                            // in flight.
                            mListView.setSelection(0);
                        }
                    } else if (type == 11 ||
                            type == 12) {
                        // Types 11 and 12 only change the reminder shown on matching rows.
                        if (null != model) {
                            updateTaskAlarmIcon(model, type);
                        }
                    } else {
                        // Any other type reloads the task rows from the first page without
                        // switching tabs.
                        offsetScheduleTime = "";
                        if (scheduleModels != null) {
                            scheduleModels.clear();
                        }
                        getHttpCommonDetail(true, 2, null);
                    }
                }

            }
        }
    };
    /**
     * On a successful upload, resets the task cursor and refreshes whichever tab is on screen.
     * doRefreshList clears the cursor of the tab on screen, so the reset here matters only when
     * another tab is showing.
     */
    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, and then nothing happens.
            boolean isUploadSuccess = intent.getBooleanExtra("isUploadSuccess", false);
            if (isUploadSuccess) {
                offsetScheduleTime = "";
                doRefreshList();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registrations made in onActivityCreated.
        mContext.unregisterReceiver(receiver);
        if (mSyncReceiver != null) {
            mContext.unregisterReceiver(mSyncReceiver);
        }
    }

    /**
     * For type 11 each row with the incoming task's id gets remind time "0", for type 12 it copies
     * the incoming remind time; any other type only redraws. An empty or null list is left
     * untouched.
     */
    public void updateTaskAlarmIcon(ScheduleModel scheduleModel, int type) {
        if (scheduleModels != null && scheduleModels.size() > 0) {
            for (ScheduleModel model : scheduleModels) {
                // Rows are compared by id, so every copy of the task in the list is updated, not
                // just the first.
                if (model.getId().equals(scheduleModel.getId())) {
                    if (type == 11) {
                        model.setRemindTime("0");
                    } else if (type == 12) {
                        model.setRemindTime(scheduleModel.getRemindTime());
                    }
                }
            }

            mScheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two label names filled from the task response's labelList and shared with the schedule
     * adapter.
     */
    private String[] mLabels=new String[2];
    /**
     * Status buckets filled by setListData from the last first page of tasks: TONGBU, NEW, DELAY,
     * NOT_APPRAISED and all other statuses. They hold each whole group while scheduleModels may
     * show only three rows of it; pickUpOrSpreadData, updateModel and updateDelete read them.
     */
    private List<ScheduleModel> mTongBuListData=new ArrayList<>();
    private List<ScheduleModel> mNewListData=new ArrayList<>();
    private List<ScheduleModel> mDelayListData=new ArrayList<>();
    private List<ScheduleModel> mNotAppraisedListData=new ArrayList<>();
    private List<ScheduleModel> mHeaderTimeListData=new ArrayList<>();

    /**
     * Maps status to the sticky header id: TONGBU -3, NEW -2, DELAY -1, NOT_APPRAISED 0 and any
     * other status 1. The ids follow the order in which setListData lays out the groups and are
     * the keys that pickUpOrSpreadData and getBucket switch on.
     */
    public void setHeaderId(List<ScheduleModel> list) {
        for (ScheduleModel item : list) {
            if (item.getStatus().equals("TONGBU")) {
                item.setHeaderId(-3);
            } else if (item.getStatus().equals("NEW")) {
                item.setHeaderId(-2);
            } else if (item.getStatus().equals("DELAY")) {
                item.setHeaderId(-1);
            } else if (item.getStatus().equals("NOT_APPRAISED")) {
                item.setHeaderId(0);
            } else {
                item.setHeaderId(1);
            }
        }
    }

    /**
     * Splits the rows into the buckets, marks each collapsed with showAll 0, then refills listData
     * in the order TONGBU, NEW, DELAY, NOT_APPRAISED with at most three rows each, followed by
     * every other row. The input list is cleared, refilled and returned, so the caller's list
     * object is changed.
     */
    private List<ScheduleModel> setListData(List<ScheduleModel> listData) {
        if (mTongBuListData.size() > 0) {
            mTongBuListData.clear();
        }
        if (mDelayListData.size() > 0) {
            mDelayListData.clear();
        }
        if (mNewListData.size() > 0) {
            mNewListData.clear();
        }
        if (mNotAppraisedListData.size() > 0) {
            mNotAppraisedListData.clear();
        }
        if (mHeaderTimeListData.size() > 0) {
            mHeaderTimeListData.clear();
        }
        // Each row goes into exactly one bucket, with any unlisted status falling through to the
        // last one.
        for (ScheduleModel model : listData) {
            model.setShowAll(0);
            if (model.getStatus().equals("DELAY")) {
                mDelayListData.add(model);
            } else if (model.getStatus().equals("TONGBU")) {
                mTongBuListData.add(model);
            } else if (model.getStatus().equals("NEW")) {
                mNewListData.add(model);
            } else if (model.getStatus().equals("NOT_APPRAISED")) {
                mNotAppraisedListData.add(model);
            } else {
                mHeaderTimeListData.add(model);
            }
        }
        // The buckets now hold every row, so the input list can be emptied and rebuilt.
        listData.clear();
        // Each bucketed row records the full size of its group; five NEW rows each get size 5
        // though only three are listed.
        for (ScheduleModel model : mTongBuListData) {
            model.setSize(mTongBuListData.size());
        }
        // Only the first three rows of a larger group are listed; a group of three or fewer is
        // listed whole.
        if (mTongBuListData.size() > 3) {
            listData.addAll(mTongBuListData.subList(0, 3));
        } else {
            listData.addAll(mTongBuListData);
        }
        for (ScheduleModel model : mNewListData) {
            model.setSize(mNewListData.size());
        }
        if (mNewListData.size() > 3) {
            listData.addAll(mNewListData.subList(0, 3));
        } else {
            listData.addAll(mNewListData);
        }
        for (ScheduleModel model : mDelayListData) {
            model.setSize(mDelayListData.size());
        }
        if (mDelayListData.size() > 3) {
            listData.addAll(mDelayListData.subList(0, 3));
        } else {
            listData.addAll(mDelayListData);
        }
        for (ScheduleModel model : mNotAppraisedListData) {
            model.setSize(mNotAppraisedListData.size());
        }
        if (mNotAppraisedListData.size() > 3) {
            listData.addAll(mNotAppraisedListData.subList(0, 3));
        } else {
            listData.addAll(mNotAppraisedListData);
        }
        // Rows with other statuses are never capped.
        listData.addAll(mHeaderTimeListData);
        return listData;
    }

    /**
     * Swaps a status group's rows in scheduleModels: expanding puts in the whole bucket,
     * collapsing its first three, at the position of the group's first row. With a NEW bucket of
     * five shown at indexes 2 to 4, expanding removes those three rows and inserts all five at
     * index 2. Header id 1 returns without change.
     */
    private void pickUpOrSpreadData(long headerId, boolean isShowAll) {
        List<ScheduleModel> tempListData = new ArrayList<>();
        int insertIndex = -1;
        // tempListData may be the live bucket or a subList view of it; addAll below copies its
        // rows into scheduleModels.
        if (headerId == -3) {
            if (isShowAll) {
                tempListData = mTongBuListData;
            } else {
                tempListData = mTongBuListData.subList(0, 3);
            }
        } else if (headerId == -2) {
            if (isShowAll) {
                tempListData = mNewListData;
            } else {
                tempListData = mNewListData.subList(0, 3);
            }
        } else if (headerId == -1) {
            if (isShowAll) {
                tempListData = mDelayListData;
            } else {
                tempListData = mDelayListData.subList(0, 3);
            }
        } else if (headerId == 0) {
            if (isShowAll) {
                tempListData = mNotAppraisedListData;
            } else {
                tempListData = mNotAppraisedListData.subList(0, 3);
            }
        } else {
            return;
        }

        // Every row under this header gets the new showAll flag before the swap, and all of them
        // are collected as candidates for removal.
        List<ScheduleModel> tempDeleteData = new ArrayList<>();
        for (int i = 0; i < scheduleModels.size(); i++) {
            if (scheduleModels.get(i).getHeaderId() == headerId) {
                if (insertIndex == -1) {
                    insertIndex = i;
                }
                scheduleModels.get(i).setShowAll(isShowAll ? 1 : 0);
                tempDeleteData.add(scheduleModels.get(i));
            }
        }
        if (insertIndex != -1) {
            // Rows from later pages are not in the bucket, so they stay in the list.
            tempDeleteData.retainAll(getBucket(headerId));
            // The collapsed or expanded rows are removed before the bucket slice is inserted at
            // the first row's old index.
            scheduleModels.removeAll(tempDeleteData);
            scheduleModels.addAll(insertIndex, tempListData);
        }
        // The adapter is redrawn even when the header had no rows in the list.
        mScheduleAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live bucket for a header id, or a new empty list for id 1 and any other value,
     * in which case retainAll above leaves nothing to remove.
     */
    private List<ScheduleModel> getBucket(long headerId) {
        if (headerId == -3) {
            return mTongBuListData;
        } else if (headerId == -2) {
            return mNewListData;
        } else if (headerId == -1) {
            return mDelayListData;
        } else if (headerId == 0) {
            return mNotAppraisedListData;
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the row with the same id in the bucket for headerId, carrying over that row's
     * showAll flag and setting the new model's size to the bucket's size. For header id 1 no
     * bucket is touched.
     */
    private void updateModel(ScheduleModel scheduleModel, long headerId) {
        if (headerId == -3) {
            if (mTongBuListData != null) {
                scheduleModel.setSize(mTongBuListData.size());
                // The loop keeps going after a match, so every entry with that id in the bucket is
                // replaced.
                for (int i = 0; i < mTongBuListData.size(); i++) {
                    if (mTongBuListData.get(i).getId().equals(scheduleModel.getId())) {
                        scheduleModel.setShowAll(mTongBuListData.get(i).getShowAll());
                        mTongBuListData.remove(i);
                        mTongBuListData.add(i, scheduleModel);
                    }
                }
            }
        } else if (headerId == -2) {
            if (mNewListData != null) {
                scheduleModel.setSize(mNewListData.size());
                for (int i = 0; i < mNewListData.size(); i++) {
                    if (mNewListData.get(i).getId().equals(scheduleModel.getId())) {
                        scheduleModel.setShowAll(mNewListData.get(i).getShowAll());
                        mNewListData.remove(i);
                        mNewListData.add(i, scheduleModel);
                    }
                }
            }
        } else if (headerId == -1) {
            if (mDelayListData != null) {
                scheduleModel.setSize(mDelayListData.size());
                for (int i = 0; i < mDelayListData.size(); i++) {
                    if (mDelayListData.get(i).getId().equals(scheduleModel.getId())) {
                        scheduleModel.setShowAll(mDelayListData.get(i).getShowAll());
                        mDelayListData.remove(i);
                        mDelayListData.add(i, scheduleModel);
                    }
                }
            }
        } else if (headerId == 0) {
            if (mNotAppraisedListData != null) {
                scheduleModel.setSize(mNotAppraisedListData.size());
                for (int i = 0; i < mNotAppraisedListData.size(); i++) {
                    if (mNotAppraisedListData.get(i).getId().equals(scheduleModel.getId())) {
                        scheduleModel.setShowAll(mNotAppraisedListData.get(i).getShowAll());
                        mNotAppraisedListData.remove(i);
                        mNotAppraisedListData.add(i, scheduleModel);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds scheduleModels from the buckets after a task is deleted. The task is removed from
     * the NEW, DELAY and NOT_APPRAISED buckets and from the other-status list; each bucket then
     * adds all its rows when its first row is expanded, else at most three. The TONGBU bucket is
     * used as it is, and the caller redraws the adapter.
     */
    public void updateDelete(ScheduleModel model) {
        // The displayed list is emptied first and refilled only from the buckets, so rows that are
        // not in any bucket drop out of it.
        scheduleModels.clear();
        // The TONGBU group keeps its expanded or collapsed state from its first row, just like the
        // other groups.
        if(mTongBuListData!=null&&mTongBuListData.size()>0){
            if(mTongBuListData.get(0).getShowAll()==1){
                scheduleModels.addAll(mTongBuListData);
            }else{
                if(mTongBuListData.size()>3){
                    scheduleModels.addAll(mTongBuListData.subList(0, 3));
                }else{
                    scheduleModels.addAll(mTongBuListData);
                }
            }
        }
        if(mNewListData!=null&&mNewListData.size()>0){
            // The loop breaks right after remove, so iteration stops as soon as the list changes
            // and only the first matching row is removed.
            for (ScheduleModel tempModel:mNewListData){
                if(model.getId().equals(tempModel.getId())){
                    mNewListData.remove(tempModel);
                    break;
                }
            }
            // The size is checked again because removing the last row can leave the bucket empty.
            if(mNewListData.size()>0&&mNewListData.get(0).getShowAll()==1){
                scheduleModels.addAll(mNewListData);
            }else{
                if(mNewListData.size()>3){
                    scheduleModels.addAll(mNewListData.subList(0, 3));
                }else{
                    scheduleModels.addAll(mNewListData);
                }
            }
            updateSize(mNewListData);
        }
        if(mDelayListData!=null&&mDelayListData.size()>0){
            for (ScheduleModel tempModel:mDelayListData){
                if(model.getId().equals(tempModel.getId())){
                    mDelayListData.remove(tempModel);
                    break;
                }
            }
            if(mDelayListData.size()>0&&mDelayListData.get(0).getShowAll()==1){
                scheduleModels.addAll(mDelayListData);
            }else{
                if(mDelayListData.size()>3){
                    scheduleModels.addAll(mDelayListData.subList(0, 3));
                }else{
                    scheduleModels.addAll(mDelayListData);
                }
            }
            updateSize(mDelayListData);
        }
        if(mNotAppraisedListData!=null&&mNotAppraisedListData.size()>0){
            for (ScheduleModel tempModel:mNotAppraisedListData){
                if(model.getId().equals(tempModel.getId())){
                    mNotAppraisedListData.remove(tempModel);
                    break;
                }
            }
            if(mNotAppraisedListData.size()>0&&mNotAppraisedListData.get(0).getShowAll()==1){
                scheduleModels.addAll(mNotAppraisedListData);
            }else{
                if(mNotAppraisedListData.size()>3){
                    scheduleModels.addAll(mNotAppraisedListData.subList(0, 3));
                }else{
                    scheduleModels.addAll(mNotAppraisedListData);
                }
            }
            updateSize(mNotAppraisedListData);
        }
        if(mHeaderTimeListData!=null){
            // Other-status rows are collected first and removed together, so every row with the
            // deleted id goes, not only the first.
            List<ScheduleModel> tempHeaderList=new ArrayList<>();
            for (ScheduleModel tempModel:mHeaderTimeListData){
                if(model.getId().equals(tempModel.getId())){
                    tempHeaderList.add(tempModel);
                }
            }
            mHeaderTimeListData.removeAll(tempHeaderList);
            scheduleModels.addAll(mHeaderTimeListData);
        }
    }

    /**
     * Gives every row in the list the list's current size, so group sizes stay correct after a
     * removal.
     */
    private void updateSize(List<ScheduleModel> list){
        if(list!=null&&list.size()>0){
            for(ScheduleModel model:list){
                model.setSize(list.size());
            }
        }
    }
}
