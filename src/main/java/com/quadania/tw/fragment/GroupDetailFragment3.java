/*
 * Shows one group's detail screen: a header with avatar, name, creation time, member count and
 * description, a grid of leading members, a grid of feature entries with unread badges, and
 * switches for contact saving, chat top, silence and nickname display. Setup runs from
 * onCreateView: initView calls initData to read the group and build the feature list, then
 * initViewData binds the header and loads members from the local database before refreshing them
 * over HTTP, then initActionData sets switches, permission-based buttons and fetches labels. Each
 * switch posts to the server, and only on success flips the field on mGroupModel, writes the group
 * back through GroupDBHelper and broadcasts the group id. A receiver registered in
 * onActivityCreated and unregistered in onDestroy reacts to those broadcasts by reloading the
 * group from the database or by updating a single unread badge.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.GroupDetailEditActivity;
import com.quadania.tw.activity.chat.GroupDetailMemberListActivity;
import com.quadania.tw.activity.chat.GroupDynamicActivity;
import com.quadania.tw.activity.chat.GroupFileActivity;
import com.quadania.tw.activity.chat.GroupListActivity;
import com.quadania.tw.activity.chat.GroupQrCodeActivity;
import com.quadania.tw.activity.chat.GroupReportActivity;
import com.quadania.tw.activity.chat.GroupReportDemandListActivity;
import com.quadania.tw.activity.chat.GroupSignDemandListActivity;
import com.quadania.tw.activity.common.CommonSelectMemberActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.schedule.ScheduleListNewActivity;
import com.quadania.tw.activity.square.GroupShareListActivity;
import com.quadania.tw.activity.square.LabelActivity;
import com.quadania.tw.adapter.CommonAddGridAdapter;
import com.quadania.tw.adapter.GroupDetailGridAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.GroupMemberInfoDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.GroupCommonSharedHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.FindLabelModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ClipboardUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MustSharePopupWindow;
import com.quadania.tw.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every button wired in initView and dispatches on the view id. The quit and
 * dissolve handlers cast getActivity() to GroupChatDetailActivity, so this fragment expects to be
 * hosted by that activity.
 */
public class GroupDetailFragment3 extends BaseFragment implements View.OnClickListener {

    /**
     * Group being shown. It is read from the "model" argument in initData, replaced by a fresh
     * database copy in updateView, and mutated in place by the switch handlers before being
     * written back. Nearly every method reads it without a null check, so the argument must be
     * supplied before onCreateView.
     */
    private GroupModel         mGroupModel;

    /**
     * Container for the quit and dissolve buttons; shown when at least one of them is shown.
     */
    private View               mBtnRoot;
    /**
     * Visibility of these buttons is set in initActionData from PermissionUtils checks against the
     * current user and group.
     */
    private View               mBtnShare, mBtnSave, mBtnQuit, mBtnDissolve, mBtnManage;
    /**
     * Switch indicators: each gets background save_0 when its model flag is 0 and save_1
     * otherwise, both at setup and after a successful toggle.
     */
    private ImageView          mSaveImage;
    private ImageView          mChatTopImage;
    private ImageView          mSilentImage;
    private ImageView          mNickImage;
    /**
     * Shows the bound label names, each followed by one space, e.g. labels a and b give "a b ".
     */
    private TextView           mLabel;

    private MyGridViewAdapter  mActionGridAdapter;
    private MyGridView         mActionGrid;
    private LinearLayout       mActionRoot;
    /**
     * Feature entries built by initGridDatas in the order announcement, schedule, share, file,
     * calendar, report, sign; grid positions index directly into this list.
     */
    private List<ActionModel>  mActionModes;

    private GroupDetailGridAdapter mAdapter;
    /**
     * Members currently shown in the member grid; replaced by initMembersData and by the HTTP
     * refresh, and indexed by position in the member grid's click listener.
     */
    private List<MemberModel>      mGridFriends;
    private ImageView              mGroupImg;
    private TextView               mName, mTime, mMemberCnt;
    private TextView               mGroupDesc;
    private View                   mGroupDescRoot;
    private View                   mMemberRoot;

    /**
     * Identifiers for the feature entries. Click handling and the broadcast receiver look entries
     * up by these ids, not by list position, so the display order in initGridDatas can change
     * without breaking either. Broadcast types do not equal these ids: type 4 maps to FILE (5),
     * type 5 to SIGN (7), type 6 to REPORT (6).
     */
    private static final int       ACTION_MODE_ANN_ID      = 1;
    private static final int       ACTION_MODE_SCHEDULE_ID = 2;
    private static final int       ACTION_MODE_SHARE_ID    = 3;
    private static final int       ACTION_MODE_CALENDAR_ID = 4;
    private static final int       ACTION_MODE_FILE_ID     = 5;
    private static final int       ACTION_MODE_REPORT_ID   = 6;
    private static final int       ACTION_MODE_SIGN_ID     = 7;

    private ExpandableHeightGridView mGridView;

    private DisplayImageOptions    mOptionsGroup;

    /**
     * Request codes checked in onActivityResult. Only REQ_SET_LABELS leads to visible work there:
     * it rewrites the label text and binds the labels on the server.
     */
    private static final int       REQ_GROUP_NOTICE        = 10001;
    private static final int       REQ_GROUP_SCHEDULE      = 10002;
    private static final int       REQ_GROUP_SHARE         = 10003;
    private static final int       REQ_GROUP_SHORTCUT_ACTION = 10004;
    private static final int       REQ_GROUP_FILE          = 10005;
    private static final int       REQ_GROUP_DYNAMIC       = 10006;
    private static final int       REQ_SET_LABELS          = 10007;
    /**
     * Created on the first share click and reused for later ones, so its share data is fixed at
     * creation.
     */
    private MustSharePopupWindow   sharePopupWindow;

    /**
     * Names of the labels bound to this group. initActionData resets it to an empty list,
     * doHttpGetLabel or the LabelActivity result refill it, and the label button joins it into the
     * "labels" extra. The label button does nothing while it is null.
     */
    private List<String>           mlabelsData;

    /**
     * Label objects parsed from the last label response; only their names are copied into
     * mlabelsData.
     */
    private List<FindLabelModel> mlabels;

    /**
     * 添加被点击的条目处理
     */
    private AdapterView.OnItemClickListener mActionClickListener = new AdapterView.OnItemClickListener() {
        // Handles a tap on a feature entry. The position indexes mActionModes and the entry's id
        // picks the screen to open. For entries that carry an unread count, the stored count is
        // cleared through GroupCommonSharedHelper and the in-memory count set to 0 after the
        // screen starts, and the final notifyDataSetChanged hides the badge. The calendar entry
        // never has a count, so it only opens its screen.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActionModel model = mActionModes.get(position);

            if (model.id == ACTION_MODE_ANN_ID) {
                // Announcement and share both open GroupShareListActivity; the static
                // FindConstant.FROM_WHERE (2 here, 3 for share) and the come_from extra tell them
                // apart.
                FindConstant.FROM_WHERE = 2;
                Intent intent = new Intent(mContext, GroupShareListActivity.class);
                intent.putExtra("group", mGroupModel);
                intent.putExtra("come_from", "group_notice");
                startActivity(intent);

                // The stored count is removed only when there is something to clear, so a tap with
                // no badge writes nothing.
                if (model.noReadCnt > 0) {
                    GroupCommonSharedHelper.removeGroupAnnouncement(mContext, mGroupModel.getId());
                    model.setNoReadCnt(0);
                }
            } else if (model.id == ACTION_MODE_SCHEDULE_ID) {
                Intent intent = new Intent(mContext, ScheduleListNewActivity.class);
                intent.putExtra("group", mGroupModel);
                intent.putExtra("type", "group_task");
                startActivity(intent);

                if (model.noReadCnt > 0) {
                    GroupCommonSharedHelper.removeGroupSchedule(mContext, mGroupModel.getId());
                    model.setNoReadCnt(0);
                }
            } else if (model.id == ACTION_MODE_SHARE_ID) {
                FindConstant.FROM_WHERE = 3;
                Intent intent = new Intent(mContext, GroupShareListActivity.class);
                intent.putExtra("group", mGroupModel);
                intent.putExtra("come_from", "group_share");
                startActivity(intent);

                if (model.noReadCnt > 0) {
                    GroupCommonSharedHelper.removeGroupShare(mContext, mGroupModel.getId());
                    model.setNoReadCnt(0);
                }
            } else if (model.id == ACTION_MODE_CALENDAR_ID) {
                // The calendar screen takes the group id and name as separate extras instead of
                // the whole group parcel.
                Intent intent = new Intent(mContext, GroupReportActivity.class);
                intent.putExtra("groupId", mGroupModel.getId());
                intent.putExtra("title", mGroupModel.getName());
                startActivity(intent);
            } else if (model.id == ACTION_MODE_FILE_ID) {
                Intent intent = new Intent(mContext, GroupFileActivity.class);
                intent.putExtra("group", mGroupModel);
                startActivity(intent);

                if (model.noReadCnt > 0) {
                    GroupCommonSharedHelper.removeGroupFile(mContext, mGroupModel.getId());
                    model.setNoReadCnt(0);
                }
            } else if (model.id == ACTION_MODE_REPORT_ID) {
                Intent intent = new Intent(mContext, GroupReportDemandListActivity.class);
                intent.putExtra("group", mGroupModel);
                startActivity(intent);

                if (model.noReadCnt > 0) {
                    GroupCommonSharedHelper.removeGroupReport(mContext, mGroupModel.getId());
                    model.setNoReadCnt(0);
                }
            } else if (model.id == ACTION_MODE_SIGN_ID) {
                Intent intent = new Intent(mContext, GroupSignDemandListActivity.class);
                intent.putExtra("group", mGroupModel);
                startActivity(intent);

                if (model.noReadCnt > 0) {
                    GroupCommonSharedHelper.removeGroupSign(mContext, mGroupModel.getId());
                    model.setNoReadCnt(0);
                }
            }
            // Redraws all entries so any badge cleared above disappears.
            mActionGridAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Registers the receiver for group change and group unread broadcasts. The matching
     * unregisterReceiver is in onDestroy, so registration spans from activity creation to fragment
     * destruction.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP_COMMON);
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Reads the group parcel from the arguments. Image options and the feature list are only built
     * when the group is present; initView relies on both and on the group itself, so the "model"
     * argument is required.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupModel = bundle.getParcelable("model");
        }

        if (mGroupModel != null) {
            // Group avatar options: the default group drawable shows while loading and for an
            // empty URI, the view is reset before each load, and results are cached in memory and
            // on disk.
            mOptionsGroup = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.group_default)
                    .showImageForEmptyUri(R.drawable.group_default).resetViewBeforeLoading(true)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            initGridDatas();
        }
    }

    /**
     * All view lookup and data binding happens in initView before the root is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_group_detail3, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        // initData must run first because initViewData and initActionData below read mGroupModel,
        // mOptionsGroup and mActionModes.
        initData();

        mGroupImg = (ImageView)root.findViewById(R.id.img);
        mName = (TextView)root.findViewById(R.id.name);
        mTime = (TextView)root.findViewById(R.id.time);
        mMemberCnt = (TextView)root.findViewById(R.id.member_count);
        mMemberRoot = root.findViewById(R.id.member_root);

        mGroupDesc = (TextView)root.findViewById(R.id.group_desc);
        mGroupDescRoot = root.findViewById(R.id.desc_root);

        mGridView = (ExpandableHeightGridView)root.findViewById(R.id.grid);

        mActionRoot = (LinearLayout)root.findViewById(R.id.action_root);
        mActionGrid = (MyGridView)root.findViewById(R.id.action_grid);
        // Feature taps are handled by mActionClickListener defined above.
        mActionGrid.setOnItemClickListener(mActionClickListener);

        mGroupImg.setOnClickListener(this);
        mMemberRoot.setOnClickListener(this);

        // Member grid tap: the cell whose member id is "plus" opens member selection with type 1,
        // the group id and the current comma-separated members as "exist"; any other cell opens
        // the full member list. Selection is started through mContext, so its result does not
        // return to this fragment's onActivityResult.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("plus".equals(mGridFriends.get(position).getId())) {
                    // 去添加成员
                    Intent intent = new Intent(mContext, CommonSelectMemberActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("groupId", mGroupModel.getId());
                    intent.putExtra("exist", mGroupModel.getMembers());
                    mContext.startActivity(intent);
                } else {
                    Intent i = new Intent(mContext, GroupDetailMemberListActivity.class);
                    i.putExtra("model", mGroupModel);
                    startActivity(i);
                }
            }
        });
        mBtnShare = root.findViewById(R.id.btn_share);
        mBtnSave = root.findViewById(R.id.btn_save);
        mBtnQuit = root.findViewById(R.id.btn_quit);
        mBtnDissolve = root.findViewById(R.id.btn_dissolve);
        mBtnManage = root.findViewById(R.id.btn_manage);

        mSaveImage = (ImageView)root.findViewById(R.id.save_img);
        mChatTopImage = (ImageView)root.findViewById(R.id.top_img);
        mSilentImage = (ImageView)root.findViewById(R.id.silent_img);
        mNickImage = (ImageView)root.findViewById(R.id.nick_img);
        mLabel = (TextView)root.findViewById(R.id.text_label);
        mBtnRoot = root.findViewById(R.id.action_btn);

        mBtnSave.setOnClickListener(this);
        root.findViewById(R.id.btn_top).setOnClickListener(this);
        root.findViewById(R.id.btn_silent).setOnClickListener(this);
        root.findViewById(R.id.btn_show_nick).setOnClickListener(this);
        root.findViewById(R.id.btn_label).setOnClickListener(this);
        root.findViewById(R.id.btn_news).setOnClickListener(this);

        mBtnQuit.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnDissolve.setOnClickListener(this);
        mBtnManage.setOnClickListener(this);

        // Order matters: initViewData creates the adapters and loads members before initActionData
        // sets switches and requests labels.
        initViewData(true);
        initActionData();
    }

    /**
     * Resets the label list, sets each switch image from its model flag, applies permission-based
     * visibility and finally requests bound labels. It runs at creation and again from updateView,
     * so every reload re-fetches labels.
     */
    private void initActionData() {
        mlabelsData = new ArrayList<String>();
        if (mGroupModel.getContact() == 0) {
            mSaveImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mSaveImage.setBackgroundResource(R.drawable.save_1);
        }

        if (mGroupModel.getSilent() == 0) {
            mSilentImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mSilentImage.setBackgroundResource(R.drawable.save_1);
        }

        if (mGroupModel.getIsChatTop() == 0) {
            mChatTopImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mChatTopImage.setBackgroundResource(R.drawable.save_1);
        }

        if (mGroupModel.getShowNickName() == 0) {
            mNickImage.setBackgroundResource(R.drawable.save_0);
        } else {
            mNickImage.setBackgroundResource(R.drawable.save_1);
        }

        // Save and share buttons depend only on the group; quit, dissolve and manage also depend
        // on the current user id.
        mBtnSave.setVisibility(PermissionUtils.canSaveAtGroup(mGroupModel) ? View.VISIBLE : View.GONE);
        mBtnShare.setVisibility(PermissionUtils.canShareGroup(mGroupModel) ? View.VISIBLE : View.GONE);

        boolean canDropout = PermissionUtils.canDropoutAtGroup(mUserId, mGroupModel);
        mBtnQuit.setVisibility(canDropout ? View.VISIBLE : View.GONE);
        boolean canDissolve = PermissionUtils.canDissolveGroup(mUserId, mGroupModel);
        mBtnDissolve.setVisibility(canDissolve ? View.VISIBLE : View.GONE);
        // Hides the whole button container when neither quit nor dissolve is allowed, e.g.
        // canDropout false and canDissolve false gives GONE.
        mBtnRoot.setVisibility(canDropout || canDissolve ? View.VISIBLE : View.GONE);
        boolean canManage = PermissionUtils.canManageGroup(mUserId, mGroupModel);
        mBtnManage.setVisibility(canManage ?  View.VISIBLE : View.GONE);

        doHttpGetLabel();
    }

    /**
     * Rebuilds the member and feature adapters and rebinds the header from mGroupModel.
     * initMembersData is always called with true, so each call, including the one from updateView,
     * also triggers a member refresh request when there are member ids.
     */
    private void initViewData(boolean refreshList) {
        // The adapter must exist before initMembersData, which pushes loaded members into it
        // through updateAndSortData.
        mAdapter = new GroupDetailGridAdapter(mContext, mLoginModel.getId(), mGroupModel,
                                              mGridFriends);

        initMembersData(true);

        mGridView.setAdapter(mAdapter);
        mGridView.setTWFocusable(true);

        // The adapter reads mActionModes directly, so later changes to that list show after
        // notifyDataSetChanged.
        mActionGridAdapter = new MyGridViewAdapter();
        mActionGrid.setAdapter(mActionGridAdapter);

        // On success imageLoadListener replaces the loaded bitmap with ImageUtils.getTWBigDrawable
        // of it.
        ImageLoader.getInstance().displayImage(mGroupModel.getThumAvatar(), mGroupImg,
                                               mOptionsGroup, imageLoadListener);
        mName.setText(mGroupModel.getName());
        // Type badge beside the name: OFFICIAL and ORG get their icons; any other type clears the
        // drawables, which matters when updateView rebinds the same TextView after a type change.
        if ("OFFICIAL".equals(mGroupModel.getType())) {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_official, 0);
        } else if ("ORG".equals(mGroupModel.getType())) {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_org, 0);
        } else {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Creation time is formatted relative to the current clock.
        mTime.setText(TimeUtils
                .genTimeData3(mGroupModel.getCreatedTimeStamp(), System.currentTimeMillis()));

        int count = mGroupModel.getMemberNumber();
        // Count comes from the group's member number, not from the grid, e.g. 12 gives the all
        // text, then 12, then the person text.
        String showCount = mContext.getString(R.string.all) + count
                + mContext.getString(R.string.person);
        mMemberCnt.setText(showCount);

        // Null or empty description shows the default text.
        if (TextUtils.isEmpty(mGroupModel.getDesc())) {
            mGroupDesc.setText(R.string.group_desc_default);
        } else {
            mGroupDesc.setText(mGroupModel.getDesc());
        }
    }

    /**
     * Returns the ids of the first group members as a comma-separated string: 5 when the user may
     * add members, otherwise 6. A null or empty set gives "", which callers treat as no members to
     * show.
     */
    private String getSortedMemberIds(boolean isCanAdd) {
        int size = isCanAdd ? 5 : 6;
        LinkedHashSet<String> frontSet = mGroupModel.getSortedFrontMembers(size, false);
        return frontSet == null ? "" : frontSet.isEmpty() ? "" : StringUtils.getIdsFromSet(frontSet);
    }

    /**
     * Loads the leading members from MemberDBHelper and pushes them into the grid adapter. Ids
     * without a local row are skipped, so the grid can show fewer than 5 or 6. When there are no
     * ids nothing changes and no request is sent. With checkMembers, the stored members timestamp
     * for the group is sent to the server to refresh members.
     */
    private void initMembersData(boolean checkMembers) {
        boolean isCanAdd = PermissionUtils.canAddMemberAtGroup(mUserId, mGroupModel);
        String ids = getSortedMemberIds(isCanAdd);
        if (!TextUtils.isEmpty(ids)) {
            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
            List<MemberModel> data = new ArrayList<MemberModel>();
            memberDBHelper.openDatabase();
            // The regex "\\," matches a plain comma, the separator produced by getSortedMemberIds.
            String[] idArray = ids.split("\\,");
            for (String id : idArray) {
                MemberModel memModel = memberDBHelper.getMember(id);
                if (memModel != null) {
                    data.add(memModel);
                }
            }
            // The database is opened and closed around the whole loop rather than per id.
            memberDBHelper.closeDatabase();
            mGridFriends = data;
            mAdapter.updateAndSortData(mGridFriends, isCanAdd);

            if (checkMembers) {
                GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
                groupDBHelper.openDatabase();
                // Timestamp stored by the last successful member response; sent as lasttimestamp.
                long time = groupDBHelper.getMembersInfoTimeStamp(mGroupModel.getId());
                groupDBHelper.closeDatabase();

                httpGetMembersByIdUpdateDates(time, isCanAdd, ids);
            }
        }
    }

    /**
     * Posts groupId and lasttimestamp when the network check passes. On success a non-empty
     * memberList is written to both MemberDBHelper and GroupMemberInfoDBHelper, then the leading
     * ids are recomputed and the grid reloaded from the database. The response timestamp is stored
     * whenever the response passes checkError, even if memberList is missing or empty.
     */
    public void httpGetMembersByIdUpdateDates(final long lastTimeStamp, final boolean isCanAdd,
                                              final String memberIds) {
        if (XHttpHelper.onlyCheckHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/get-group-mems.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            params.put("lasttimestamp", lastTimeStamp);

            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext
                    .getString(R.string.loading), true, false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, false);
                    if (obj != null) {
                        Gson gson = new Gson();
                        // A TypeToken keeps the List<MemberModel> element type that erasure would
                        // lose, so Gson builds MemberModel objects.
                        Type type = new TypeToken<List<MemberModel>>() {
                        }.getType();
                        JSONArray arr = obj.optJSONArray("memberList");
                        if (arr != null) {
                            List<MemberModel> members = gson.fromJson(arr.toString(), type);
                            // An empty list leaves both tables and the grid unchanged.
                            if (!members.isEmpty()) {
                                MemberDBHelper memberDb = MemberDBHelper.getInstance();
                                memberDb.openDatabase();
                                memberDb.updateOrInsertGroupMembers(members);
                                memberDb.closeDatabase();

                                GroupMemberInfoDBHelper groupMemberInfoDBHelper = GroupMemberInfoDBHelper
                                        .getInstance();
                                groupMemberInfoDBHelper.openDatabase();
                                groupMemberInfoDBHelper.updateOrInsertList(members,
                                                                           mGroupModel.getId());
                                groupMemberInfoDBHelper.closeDatabase();

                                // Ids are recomputed after the write because stored members may
                                // have changed; isCanAdd is the value from when the request was
                                // made.
                                String ids = getSortedMemberIds(isCanAdd);
                                if (!TextUtils.isEmpty(ids)) {
                                    List<MemberModel> data = new ArrayList<MemberModel>();
                                    memberDb.openDatabase();
                                    for (String id : ids.split("\\,")) {
                                        MemberModel memModel = memberDb.getMember(id);
                                        if (memModel != null) {
                                            data.add(memModel);
                                        }
                                    }
                                    memberDb.closeDatabase();
                                    mGridFriends = data;
                                    mAdapter.updateAndSortData(mGridFriends, isCanAdd);
                                }
                            }
                        }

                        // A missing timestamp gives 0, stored as the string "0", so the next
                        // request sends 0 as lasttimestamp.
                        long timestamp = obj.optLong("timestamp", 0);
                        GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
                        groupDBHelper.openDatabase();
                        groupDBHelper.setMembersInfoTimeStamp(mGroupModel.getId(), timestamp + "");
                        groupDBHelper.closeDatabase();
                    }
                }
            });
        }
    }

    /**
     * Only completion does work; loading, failure and cancel are no-ops, so a failed load keeps
     * the options' default image.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        // The view is the ImageView handed to displayImage, so the cast holds.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView)view).setImageDrawable(ImageUtils.getTWBigDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Only RESULT_OK results are handled, and only while the group is loaded and the user is still
     * in it. UMShareAPI gets every result at the end, except an OK result that hits the early
     * return below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (mGroupModel == null || !PermissionUtils.isInGroup(mUserId, mGroupModel)) {
                return;
            }

            boolean isNeedRefresh = false;
            switch (requestCode) {
                case REQ_GROUP_NOTICE:
                    // 通知
                    isNeedRefresh = true;
                    break;
                case REQ_GROUP_SCHEDULE:
                    // 日程
                    isNeedRefresh = true;
                    break;
                case REQ_GROUP_SHARE:
                    // 讨论
                    isNeedRefresh = true;
                    break;
                case REQ_GROUP_SHORTCUT_ACTION:
                    // 快捷入口
                    isNeedRefresh = true;
                    break;
                case REQ_GROUP_FILE:
                    // 文件
                    isNeedRefresh = true;
                    break;
                case REQ_SET_LABELS:
                    // 标签
                    String myLabels = data.getStringExtra("labels");
                    mlabelsData.clear();
                    String label = "";
                    if( !TextUtils.isEmpty(myLabels) ){
                        String[] ls = myLabels.split(",");
                        for(String s : ls){
                            mlabelsData.add(s);
                            label += s+" ";
                        }
                    }
                    mLabel.setText(label);
                    setLabels(myLabels);
                    break;
                default:
                    break;
            }
        }
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Taps that Utils.isFastDoubleClick flags are dropped before dispatch.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.img:
                // The large image screen gets the original and thumbnail avatars plus the tapped
                // view's current size; the zoom_in transition is applied right after starting it.
                Intent intent = ConstantParams.getBigImageIntent(mContext,
                                                                 mGroupModel.getOriAvatar(),
                                                                 mGroupModel.getThumAvatar(),
                                                                 v.getWidth(), v.getHeight());
                startActivity(intent);
                mContext.overridePendingTransition(R.anim.zoom_in, 0);
                break;
            case R.id.btn_save:
                doSave();
                break;
            case R.id.btn_share:
                showSharePopupWindow();
                break;
            case R.id.btn_label:
                Intent intent1 = new Intent(mContext, LabelActivity.class);
                // The label screen only opens once mlabelsData exists; current names are joined
                // and passed with from and module set to "GROUP".
                if( mlabelsData != null ){
                   String myLabels = StringUtils.getIdsFromCollection(mlabelsData);
                   intent1.putExtra("labels", myLabels);
                   intent1.putExtra("from", "GROUP");
                   intent1.putExtra("module", "GROUP");
                   startActivityForResult(intent1, REQ_SET_LABELS);
                }

                break;
            case R.id.btn_top:
                doHttpSetTop();
                break;
            case R.id.btn_silent:
                doGroupSilent();
                break;
            case R.id.btn_show_nick:
                doGroupNickName();
                break;
            case R.id.btn_quit:
                doGroupExit();
                break;
            case R.id.btn_dissolve:
                doGroupDissolve();
                break;
            case R.id.member_root:
                // intent was declared in the R.id.img case; the switch body is one scope, so later
                // cases assign it without declaring it.
                intent = new Intent(mContext, GroupDetailMemberListActivity.class);
                intent.putExtra("model", mGroupModel);
                startActivity(intent);
                break;
            case R.id.btn_manage:
                intent = new Intent(mContext, GroupDetailEditActivity.class);
                intent.putExtra("model", mGroupModel);
                startActivity(intent);
                break;
            case R.id.btn_news:
                Intent ii = new Intent(mContext, GroupDynamicActivity.class);
                ii.putExtra("group", mGroupModel);
                // Started for a result, but REQ_GROUP_DYNAMIC reaches the default case in
                // onActivityResult, so only UMShareAPI sees it.
                startActivityForResult(ii, REQ_GROUP_DYNAMIC);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the given comma-separated label names to this group for ownerId mUserId under module
     * GROUP, after a network check. The caller has already updated the label text, and success
     * only shows a toast.
     */
    private void setLabels(String labels) {
        if(XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/bind.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("ownerId", mUserId);
            params.put("targetId", mGroupModel.getId());
            params.put("module", "GROUP");
            params.put("labelNames", labels);

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, getResources().getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        }
    }

    /**
     * Asks for confirmation with a message built from the hint text, the group name and a closing
     * text; only the confirm button sends the dissolve request, and cancel just closes the dialog.
     */
    private void doGroupDissolve() {
        DialogUtils.createNormalDialog(mContext, 0,
                mContext.getResources().getString(R.string.group_dissolve),
                mContext.getResources().getString(R.string.group_dissolve_hint_yin)
                        + mGroupModel.getName()
                        + mContext.getResources().getString(R.string.yin_ma),
                mContext.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doHttpGroupDissolve();
                    }
                },
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Confirmation dialog quoting the group name; only the confirm button runs doQuit.
     */
    protected void doGroupExit() {
        DialogUtils.createNormalDialog(mContext, 0, mContext.getString(R.string.group_quit),
                mContext.getString(R.string.group_quit_note_head) + "“" + mGroupModel.getName()
                        + "”？",
                mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doQuit();
                    }
                }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Creates the popup on first use with itemClickListener and mode 1, setting the name and
     * avatar once, then shows it at the bottom centre of scroll_root. getView() must be non-null,
     * i.e. the view must exist.
     */
    private void showSharePopupWindow() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new MustSharePopupWindow(mContext, itemClickListener, 1);
            sharePopupWindow.setShareData(mGroupModel.getName(), mGroupModel.getAvatar());
        }
        sharePopupWindow.showAtLocation((View) getView().findViewById(R.id.scroll_root),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag of the tapped cell's holder is a drawable resource id; it is parsed back to
            // int and compared with the selector drawables below. clickId is final so the share
            // callback can use it.
            final int clickId = Integer.parseInt(((CommonAddGridAdapter.ViewHolder)view.getTag()).getTag().toString());

            switch (clickId) {
                // QR code: choice 0 opens GroupQrCodeActivity with isWithoutVerify 1, any other
                // choice with 0, without requesting a link first.
                case R.drawable.share_qrcode_selector:
                    String[] items = {
                            mContext.getString(R.string.group_share_24_no_verify),
                            mContext.getString(R.string.group_share_verify)
                    };
                    DialogUtils.createListDialog(mContext, 0,
                            mContext.getString(R.string.group_share_select), items,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, GroupQrCodeActivity.class);
                                    intent.putExtra("group", mGroupModel);
                                    if (which == 0) {
                                        intent.putExtra("isWithoutVerify", 1);
                                    } else {
                                        intent.putExtra("isWithoutVerify", 0);
                                    }
                                    mContext.startActivity(intent);
                                }
                            }).show();
                    break;

                // The link is fetched first, then sent as a group card to a chat.
                case R.drawable.share_must_selector:
                    chooseIsWithoutVerify(new OnGetShareUrlListener() {
                        @Override
                        public void onGet(String result) {
                            doRecommend(result);
                        }
                    });
                    break;

                // The fetched link is copied to the clipboard with a toast.
                case R.drawable.share_link_selector:
                    chooseIsWithoutVerify(new OnGetShareUrlListener() {
                        @Override
                        public void onGet(String result) {
                            ClipboardUtils.copy(mContext, result);
                            Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                // The three share targets fall through to one handler that passes the tapped id
                // and fetched link to the popup's doShare.
                case R.drawable.share_moment_selector:
                case R.drawable.share_qq_selector:
                case R.drawable.share_weixin_selector:

                chooseIsWithoutVerify(new OnGetShareUrlListener() {
                        @Override
                        public void onGet(String result) {
                            sharePopupWindow.doShare(clickId, result, "");
                        }
                    });
                    break;

                default:
                    break;

            }

            // The popup closes right after the chosen flow starts; the follow-up dialog and
            // request run on their own.
            sharePopupWindow.dismiss();
        }
    };

    /**
     * Builds a group card and opens SendToActivity. The share URL is split on "/group/" and the
     * part after is used only when exactly two parts result, e.g. ".../group/abc" gives "abc",
     * otherwise "". The member count is the comma-split length of the members string, 0 when it is
     * null; an empty string splits into one element and counts as 1.
     */
    private void doRecommend(String result) {
        String[] str = result.split("/group/");
        String[] members;
        if(mGroupModel.getMembers() == null) {
            members = new String[0];
        } else {
            members = mGroupModel.getMembers().split(",");

        }
        ChatCardModel model = ChatCardModel.newGroupInstance(mGroupModel.getId(),
                mGroupModel.getName(), members.length, mGroupModel.getAvatar(), str.length == 2 ? str[1] : "");

        // The card's JSON goes in EXTRA_TEXT of a plain-text ACTION_SEND intent with type 5.
        Intent intent = new Intent(mContext, SendToActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, model.toJsonString());
        intent.putExtra("type", 5);
        mContext.startActivity(intent);
    }

    /**
     * Lets the user choose verification for the link: index 0 requests isWithoutVerify 1, index 1
     * requests 0. The listener only runs after a successful link response.
     */
    private void chooseIsWithoutVerify(final OnGetShareUrlListener l) {
        String[] items = { mContext.getString(R.string.group_share_24_no_verify),
                mContext.getString(R.string.group_share_verify) };
        DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.group_share_select), items,
                             new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     switch (which) {
                                         case 0:
                                             doHttpGetQrCode(1, l);
                                             break;
                                         case 1:
                                             doHttpGetQrCode(0, l);
                                             break;
                                     }

                                 }
                             }).show();
    }

    /**
     * GETs the share link for this group and passes groupUrl to the listener. optString returns ""
     * when the key is missing, and that "" is still passed on.
     */
    private void doHttpGetQrCode(int isWithoutVerify, final OnGetShareUrlListener l) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/share/grouplink.json");
            XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
            xHttpParams.put("groupId", mGroupModel.getId());
            xHttpParams.put("isWithoutVerify", isWithoutVerify);

            XHttpClient.get(url, xHttpParams, new XHttpHandler(mContext, false, mContext
                    .getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, true);
                    if (obj != null) {
                        final String getUrl = obj.optString("groupUrl");
                        if (l != null) {
                            l.onGet(getUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * Leaves the group after a network check. On success the host activity is flagged as exited,
     * the group is marked deleted and saved, a group broadcast with delete=1 is sent and the
     * group's messages removed. That broadcast carries this group's id, so this fragment's own
     * receiver then runs updateView.
     */
    private void doQuit() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/group-quit.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                        Toast.LENGTH_SHORT).show();
                                ((GroupChatDetailActivity)getActivity()).setIsExitGroup(true);

                                mGroupModel.setDelete(1);
                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();

                                Intent intent = new Intent(
                                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                intent.putExtra("id", mGroupModel.getId());
                                intent.putExtra("delete", 1);
                                mContext.sendBroadcast(intent);
                                MessageHelper.doDelGroupMessage(mContext, mGroupModel.getId());
                            }
                        }
                    });
        }
    }

    /**
     * Toggles nickname display: sends "yes" when the flag is 0 and "no" otherwise. On success the
     * flag is flipped from its value at response time, the last-operate time set to now, the group
     * saved and a group broadcast sent.
     */
    private void doGroupNickName() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/show-nickname.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());
            if (mGroupModel.getShowNickName() == 0) {
                params.put("set", "yes");
            } else {
                params.put("set", "no");
            }
            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                        Toast.LENGTH_SHORT).show();
                                if (mGroupModel.getShowNickName() == 0) {
                                    mGroupModel.setShowNickName(1);
                                    mNickImage.setBackgroundResource(R.drawable.save_1);
                                } else {
                                    mGroupModel.setShowNickName(0);
                                    mNickImage.setBackgroundResource(R.drawable.save_0);
                                }
                                mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();

                                Intent intent = new Intent(
                                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                intent.putExtra("id", mGroupModel.getId());
                                // No delete extra here; the receiver sees this group's id and
                                // calls updateView.
                                mContext.sendBroadcast(intent);
                            }
                        }
                    });
        }
    }



    /**
     * GETs the labels bound to this group for the logged-in user and rebuilds mlabelsData and the
     * label text from their names. If labelList is absent, mlabelsData keeps the empty list from
     * initActionData and the text is left as it was.
     */
    private void doHttpGetLabel(){
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/get-bind-label.json");
            XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
            xHttpParams.put("targetId", mGroupModel.getId());
            xHttpParams.put("module", "GROUP");
            xHttpParams.put("ownerId", mLoginModel.getId());

            XHttpClient.get(url, xHttpParams, new XHttpHandler(mContext, false, mContext
                    .getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, true);
                    if (obj != null) {

                        JSONArray arr = obj.optJSONArray("labelList");
                        // gson is only created when labelList exists.
                        Gson gson = null;
                        if(arr != null) {
                            gson = new Gson();
                            Type type = new TypeToken<List<FindLabelModel>>() {
                            }.getType();
                            mlabels = gson.fromJson(arr.toString(), type);
                            String label = "";
                            if (mlabels != null) {
                                mlabelsData = new ArrayList<>();
                                for (FindLabelModel item : mlabels) {
                                    mlabelsData.add(item.getName());
                                    label += item.getName() + " ";
                                }
                                mLabel.setText(label);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles silence with the same yes/no pattern as nickname display. On success it also sets
     * GroupListActivity.shouldRefresh and sends a message broadcast besides the group broadcast.
     */
    private void doGroupSilent() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/set-slient.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());
            if (mGroupModel.getSilent() == 0) {
                params.put("set", "yes");
            } else {
                params.put("set", "no");
            }

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                        Toast.LENGTH_SHORT).show();
                                if (mGroupModel.getSilent() == 0) {
                                    mGroupModel.setSilent(1);
                                    mSilentImage.setBackgroundResource(R.drawable.save_1);
                                } else {
                                    mGroupModel.setSilent(0);
                                    mSilentImage.setBackgroundResource(R.drawable.save_0);
                                }
                                mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();

                                // Static flag set on success so other screens can read that the
                                // group list changed.
                                GroupListActivity.shouldRefresh = true;

                                Intent intent = new Intent(
                                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                intent.putExtra("id", mGroupModel.getId());
                                mContext.sendBroadcast(intent);

                                // 广播消息改变
                                intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
                                mContext.sendBroadcast(intent);

                            }
                        }
                    });
        }
    }

    /**
     * The direction is decided before sending: flag 0 uses the setup endpoint and later sets the
     * flag to 1, otherwise the delete endpoint and later 0. The final copy lets the callback apply
     * the direction that was sent.
     */
    private void doHttpSetTop() {
        final boolean setOrDelete;
        if (mGroupModel.getIsChatTop() == 0) {
            setOrDelete = true;
        } else {
            setOrDelete = false;
        }

        if (XHttpHelper.checkHttp(mContext)) {
            String setUrl = setOrDelete ? URLList
                    .getFullUrl("/rest/group/setup-group-top.json") : URLList
                    .getFullUrl("/rest/group/delete-group-top.json");

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());

            final boolean isSetTop = setOrDelete;
            XHttpClient.post(setUrl, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                        Toast.LENGTH_SHORT).show();

                                if (isSetTop) {
                                    mGroupModel.setIsChatTop(1);
                                    mChatTopImage.setBackgroundResource(R.drawable.save_1);
                                } else {
                                    mGroupModel.setIsChatTop(0);
                                    mChatTopImage.setBackgroundResource(R.drawable.save_0);
                                }

                                // org.json optLong returns 0 when the key is missing, so the chat
                                // top date becomes 0 then.
                                long timestamp = obj.optLong("timestamp");
                                mGroupModel.setChatTopDate(timestamp);

                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();

                                Intent intent = new Intent(
                                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                intent.putExtra("id", mGroupModel.getId());
                                mContext.sendBroadcast(intent);
                            }
                        }
                    });
        }
    }

    /**
     * Dissolves the group after a network check. On success the host activity is flagged as
     * exited, the delete and dissolution flags are set and saved, a group broadcast with delete=1
     * is sent and the messages removed; no toast is shown.
     */
    private void doHttpGroupDissolve() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/delete-group.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                ((GroupChatDetailActivity)getActivity()).setIsExitGroup(true);
                                mGroupModel.setDelete(1);
                                mGroupModel.setDissolutionFlag(1);
                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();

                                Intent intent = new Intent(
                                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                intent.putExtra("id", mGroupModel.getId());
                                intent.putExtra("delete", 1);
                                mContext.sendBroadcast(intent);
                                MessageHelper.doDelGroupMessage(mContext, mGroupModel.getId());
                            }

                        }
                    });
        }
    }

    /**
     * Adds or removes the group from the user's contacts: contact 1 sends inMyContact 0, any other
     * value sends 1. On success the flag flips from its value at response time, e.g. 0 becomes 1
     * with image save_1, then the group is saved, shouldRefresh set and a group broadcast sent.
     */
    private void doSave() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/add-to-my-contact.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());
            if (mGroupModel.getContact() == 1) {
                params.put("inMyContact", 0);
            } else {
                params.put("inMyContact", 1);
            }

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
                            if (obj != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                        Toast.LENGTH_SHORT).show();
                                if (mGroupModel.getContact() == 0) {
                                    mGroupModel.setContact(1);
                                    mSaveImage.setBackgroundResource(R.drawable.save_1);
                                } else {
                                    mGroupModel.setContact(0);
                                    mSaveImage.setBackgroundResource(R.drawable.save_0);
                                }
                                mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
                                GroupDBHelper groupDB = GroupDBHelper.getInstance();
                                groupDB.openDatabase();
                                groupDB.updateGroup(mGroupModel);
                                groupDB.closeDatabase();

                                GroupListActivity.shouldRefresh = true;

                                Intent intent = new Intent(
                                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
                                intent.putExtra("id", mGroupModel.getId());
                                mContext.sendBroadcast(intent);
                            }
                        }
                    });
        }
    }

    /**
     * Reads stored unread counts for each feature from GroupCommonSharedHelper and builds the
     * feature list in display order. The calendar entry uses the constructor without a count, so
     * its badge never shows.
     */
    private void initGridDatas() {
        int newAnnouncement = GroupCommonSharedHelper.getGroupAnnouncement(mContext,
                mGroupModel.getId());
        int newSchedule = GroupCommonSharedHelper.getGroupSchedule(mContext, mGroupModel.getId());
        int newShare = GroupCommonSharedHelper.getGroupShare(mContext, mGroupModel.getId());
        int newFile = GroupCommonSharedHelper.getGroupFile(mContext, mGroupModel.getId());
        int newSign = GroupCommonSharedHelper.getGroupSign(mContext, mGroupModel.getId());
        int newReport = GroupCommonSharedHelper.getGroupReport(mContext, mGroupModel.getId());

        mActionModes = new ArrayList<ActionModel>();
        mActionModes.add(new ActionModel(ACTION_MODE_ANN_ID, R.drawable.ic_group_detail_action_ann,
                R.string.group_detail_action_ann, newAnnouncement));
        mActionModes.add(new ActionModel(ACTION_MODE_SCHEDULE_ID,
                R.drawable.ic_group_detail_action_task, R.string.group_detail_action_task,
                newSchedule));
        mActionModes.add(new ActionModel(ACTION_MODE_SHARE_ID,
                R.drawable.ic_group_detail_action_share, R.string.group_detail_action_share,
                newShare));

        mActionModes.add(new ActionModel(ACTION_MODE_FILE_ID,
                R.drawable.ic_group_detail_action_file, R.string.group_detail_action_file,
                newFile));

        // No count argument, so noReadCnt stays 0.
        mActionModes.add(new ActionModel(ACTION_MODE_CALENDAR_ID,
                R.drawable.ic_group_detail_action_calendar, R.string.group_detail_action_calendar));

        mActionModes.add(new ActionModel(ACTION_MODE_REPORT_ID,
                R.drawable.ic_group_detail_action_report, R.string.group_detail_action_summary,
                newReport));

        mActionModes.add(new ActionModel(ACTION_MODE_SIGN_ID,
                R.drawable.ic_group_detail_action_sign, R.string.sign, newSign));
    }

    /**
     * One feature entry: drawable and string resource ids, the feature id constant and an unread
     * count. Fields are package-private, so the fragment, adapter and receiver read them directly.
     */
    public static class ActionModel {
        public ActionModel(int id, int src, int title, int nCnt) {
            imgSrc = src;
            titleSrc = title;
            this.id = id;
            noReadCnt = nCnt;
        }

        /**
         * Leaves noReadCnt at its default 0.
         */
        public ActionModel(int id, int src, int title) {
            imgSrc = src;
            titleSrc = title;
            this.id = id;
        }

        int imgSrc;
        int titleSrc;
        int id;
        int noReadCnt;

        public int getNoReadCnt() {
            return noReadCnt;
        }

        public void setNoReadCnt(int noReadCnt) {
            this.noReadCnt = noReadCnt;
        }

    }

    /**
     * Feature grid adapter backed by mActionModes; getCount returns 0 while the list is null, and
     * item ids are positions.
     */
    class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mActionModes == null ? 0 : mActionModes.size();
        }

        @Override
        public Object getItem(int position) {
            return mActionModes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates once per recycled view and keeps lookups in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_group_action_grid_item, null);
                holder = new ViewHolder();
                holder.root = convertView.findViewById(R.id.item_root);
                holder.img = (ImageView)convertView.findViewById(R.id.img);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.noReadCnt = (TextView)convertView.findViewById(R.id.no_read_cnt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ActionModel model = mActionModes.get(position);

            holder.img.setBackgroundResource(model.imgSrc);
            holder.title.setText(model.titleSrc);

            // Only the badge's visibility is set; the count itself is not written into its text
            // here.
            if (model.noReadCnt > 0) {
                holder.noReadCnt.setVisibility(View.VISIBLE);
            } else {
                holder.noReadCnt.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView title;
            View root;
            TextView noReadCnt;
        }
    }

    /**
     * Unregisters the receiver registered in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Both actions carry an "id" extra that StringUtils.containInIds checks against this group, so
     * broadcasts for other groups are ignored. A group change reloads the group through
     * updateView; a group-common change updates one badge.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP
                    .equals(intent.getAction())) {
                String ids = intent.getStringExtra("id");
                if (mGroupModel != null
                        && StringUtils.containInIds(mGroupModel.getId(), ids)) {
                    updateView();
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP_COMMON
                    .equals(intent.getAction())) {
                String ids = intent.getStringExtra("id");
                if (mGroupModel != null
                        && StringUtils.containInIds(mGroupModel.getId(), ids)) {
                    LogUtils.d("update groupDetail common");
                    int type = intent.getIntExtra("type", 0);
                    // Types 1 to 6 choose an entry and read its stored count, e.g. type 4 selects
                    // the FILE entry with getGroupFile. Any other type keeps these defaults and
                    // sets the announcement count to 0, hiding its badge.
                    int targetId = ACTION_MODE_ANN_ID;
                    int noReadCnt = 0;

                    if (1 == type) {
                        targetId = ACTION_MODE_ANN_ID;
                        noReadCnt = GroupCommonSharedHelper.getGroupAnnouncement(mContext,
                                mGroupModel.getId());
                    } else if (2 == type) {
                        targetId = ACTION_MODE_SCHEDULE_ID;
                        noReadCnt = GroupCommonSharedHelper.getGroupSchedule(mContext,
                                mGroupModel.getId());
                    } else if (3 == type) {
                        targetId = ACTION_MODE_SHARE_ID;
                        noReadCnt = GroupCommonSharedHelper.getGroupShare(mContext,
                                mGroupModel.getId());
                    } else if (4 == type) {
                        targetId = ACTION_MODE_FILE_ID;
                        noReadCnt = GroupCommonSharedHelper.getGroupFile(mContext,
                                mGroupModel.getId());
                    } else if (5 == type) {
                        targetId = ACTION_MODE_SIGN_ID;
                        noReadCnt = GroupCommonSharedHelper.getGroupSign(mContext,
                                mGroupModel.getId());
                    } else if (6 == type) {
                        targetId = ACTION_MODE_REPORT_ID;
                        noReadCnt = GroupCommonSharedHelper.getGroupReport(mContext,
                                mGroupModel.getId());
                    }

                    // Stops at the first entry with the target id; ids are unique in
                    // initGridDatas.
                    for (ActionModel actionModel : mActionModes) {
                        if (targetId == actionModel.id) {
                            actionModel.setNoReadCnt(noReadCnt);
                            break;
                        }
                    }
                    mActionGridAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Reloads the group by id from the database and rebinds the screen. If no row is found,
     * mGroupModel becomes null, and the receiver and onActivityResult then ignore further events.
     */
    public void updateView() {
        GroupDBHelper groupDB = GroupDBHelper.getInstance();
        groupDB.openDatabase();
        mGroupModel = groupDB.getGroup(mGroupModel.getId());
        groupDB.closeDatabase();

        if (mGroupModel != null) {
            initViewData(false);
            initActionData();
        }
    }
    /**
     * Receives the share URL from doHttpGetQrCode after a successful response.
     */
    public interface OnGetShareUrlListener {
        void onGet(String result);
    }
}
