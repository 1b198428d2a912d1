/*
 * Shows a group's profile (avatar, name with type badge, creation time, counts, description and a
 * grid of front members) and lets the user join the group or open its chat. onCreate takes the
 * group from the intent or the local group table; when that is missing or the user is not a
 * member, it fetches from the server before building the screen. initView inflates the real
 * layout, fills it through initData and settles the join mode through a server check. A join click
 * either sends an application whose text comes back from FriendVerifyActivity in onActivityResult,
 * or joins directly. mGroupModel and mIsWithoutVerify are shared by all these paths, and a
 * registered broadcast receiver refreshes the screen when the group changes.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.GroupDetailGridAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.GroupMemberInfoDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群简介
 */
public class GroupSimpleDetailActivity extends BaseActionBarActivity implements View.OnClickListener {


    /**
     * Every view-filling method reads this model, so it must be non-null before initView or
     * initData runs; it is replaced by fresh database reads after fetches and broadcasts.
     */
    private GroupModel mGroupModel;
    /**
     * Starts from the intent extra (default 0) and is overwritten by the isWithoutVerify field of
     * either server check; onClick and initButton branch on it.
     */
    private int mIsWithoutVerify; //0申请验证， 1自动进群
    /**
     * When non-empty, the join-mode check goes through the share endpoint with this code instead
     * of the group endpoint, and a direct join sends it as shareId.
     */
    private String sharedId; // 分享群的邀请码
    private ImageView mGroupImg;
    private TextView mName;
    private TextView mTime;
    private View mMemberRoot;
    private TextView mMemberCnt;
    private TextView mTotalCnt;
    private TextView mGroupDesc;
    private View mGroupDescRoot;
    /**
     * Stays null until initView runs, which lets the broadcast receiver tell whether the real
     * layout exists yet.
     */
    private ExpandableHeightGridView mGridView;
    /**
     * Declared as a View but cast to Button in initButton, so the layout must give btn_request a
     * Button.
     */
    private View mBtnRequest;            //实则 mJoinGroup;

    private View mBtnSendChat;
    private GroupDetailGridAdapter mAdapter;

    private DisplayImageOptions mOptions;

    /**
     * Pairs the FriendVerifyActivity launch in both check methods with the case in
     * onActivityResult that sends the application.
     */
    private static final int REQ_REQUEST_APPLY_MSG = 1001;
    //成员
    private List<MemberModel> mGridFriends;


    /**
     * A placeholder layout is shown first; initView swaps in activity_group_simple only once a
     * usable group model exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        getSupportActionBar().setTitle(R.string.oper_group_detail);

        Intent intent = getIntent();
        mGroupModel = intent.getParcelableExtra("model");
        mIsWithoutVerify = intent.getIntExtra("isWithoutVerify", 0);
        sharedId = intent.getStringExtra("shareId");

        // A model carrying a creator id is treated as complete, so the database and network are
        // skipped.
        if (mGroupModel != null && !TextUtils.isEmpty(mGroupModel.getCreatorId())) {
            initView();
        } else {
            // Otherwise the id extra is used to look the group up locally.
            String id = intent.getStringExtra("id");
            GroupDBHelper groupDb = GroupDBHelper.getInstance();
            groupDb.openDatabase();
            mGroupModel = groupDb.getGroup(id);
            groupDb.closeDatabase();
            // With no local row, the fetch is run with visiable true so that initView runs after
            // the data arrives.
            if (mGroupModel == null) {
                doHttpGetUpdateGroup(id, true);
            } else {
                // A cached group the user is not in is still refetched before anything is shown.
                if (!PermissionUtils.isInGroup(mUserId, mGroupModel)) {
                    doHttpGetUpdateGroup(id, true);
                } else {
                    // For a member, the cached group is shown at once and refreshed quietly; with
                    // false, only initData reruns, and only if the fetch reports data.
                    initView();
                    doHttpGetUpdateGroup(id, false);
                }
            }
        }
        // Registered on every path; onDestroy unregisters it.
        mContext.registerReceiver(mGroupReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
    }

    /**
     * Called from onCreate or after a visible fetch; it replaces the content view, so the view
     * lookups must come before initData, which writes into them.
     */
    private void initView() {
        setContentView(R.layout.activity_group_simple);
        mGroupImg = (ImageView) findViewById(R.id.img);
        mName = (TextView) findViewById(R.id.name);
        mTime = (TextView) findViewById(R.id.time);
        mMemberCnt = (TextView) findViewById(R.id.member_count);
        mTotalCnt = (TextView) findViewById(R.id.total_count);

        mMemberRoot = findViewById(R.id.member_root);
        mGroupDesc = (TextView) findViewById(R.id.group_desc);
        mGroupDescRoot = findViewById(R.id.desc_root);

        mGridView = (ExpandableHeightGridView) findViewById(R.id.grid);

        mBtnRequest = findViewById(R.id.btn_request);
        mBtnSendChat = findViewById(R.id.btn_sendChat);

        mGroupImg.setOnClickListener(this);
        mMemberRoot.setOnClickListener(this);
        mBtnRequest.setOnClickListener(this);
        mBtnSendChat.setOnClickListener(this);

        initData();

        //是否可直接加入
        if (mIsWithoutVerify == 0) {
            if (TextUtils.isEmpty(sharedId)) {
                doGroupRequestCheckVerify(true);
            } else {
                doRequestCheckVerify(true);
            }
        } else {
            initButton();
        }
    }


    /**
     * Asks the model for up to six front members (arguments 6, true) and joins them with
     * StringUtils.getIdsFromSet; a null or empty set gives "", which callers read as "nothing to
     * load". Callers split the result on commas.
     */
    private String getSortedMemberIds() {
        LinkedHashSet<String> frontSet = mGroupModel.getSortedFrontMembers(6, true);
        if (frontSet == null) {
            return "";
        } else {
            return frontSet.isEmpty() ? "" : StringUtils.getIdsFromSet(frontSet);
        }
    }

    //读取本地数据，取成员。同时更新基础信息
    private void initMembersData(boolean checkLack) {
        String memberIds = getSortedMemberIds();
        if (!TextUtils.isEmpty(memberIds)) {
            MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();

            ArrayList<MemberModel> arrayList = new ArrayList<MemberModel>();
            memberDBHelper.openDatabase();
            for (String item : memberIds.split("\\,")) {
                MemberModel model = memberDBHelper.getMember(item);
                if (model != null) {
                    arrayList.add(model);
                }
            }
            mGridFriends = arrayList;
            memberDBHelper.closeDatabase();
            //排序
            mAdapter.updateAndSortData(mGridFriends);
            // The stored member timestamp lets the server return only changes since the last sync.
            if (checkLack) {
                GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
                groupDBHelper.openDatabase();
                long lastTimeStamp = groupDBHelper.getMembersInfoTimeStamp(mGroupModel.getId());
                groupDBHelper.closeDatabase();

                httpGetMembersByIdUpdateDates(lastTimeStamp, memberIds);
            }
        }
    }

    /**
     * Gated by XHttpHelper.onlyCheckHttp and posts groupId with lasttimestamp. On success, it
     * writes members to both member tables and rebuilds the grid from the database. The new
     * timestamp is saved even when the list is absent or empty, so the next call starts from it.
     */
    public void httpGetMembersByIdUpdateDates(long lastTimeStamp, final String memberIds) {
        if (XHttpHelper.onlyCheckHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/get-group-mems.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            params.put("lasttimestamp", lastTimeStamp);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true, false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // A null payload means checkError found an error; nothing is stored, including
                    // the timestamp.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if (payload != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<MemberModel>>() {
                        }.getType();
                        JSONArray list = payload.optJSONArray("memberList");
                        if (list != null) {
                            List<MemberModel> memberList = gson.fromJson(list.toString(), listType);
                            // An empty list skips the database writes and grid rebuild but still
                            // reaches the timestamp update.
                            if (!memberList.isEmpty()) {
                                MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
                                memberDBHelper.openDatabase();
                                memberDBHelper.updateOrInsertGroupMembers(memberList);
                                memberDBHelper.closeDatabase();

                                GroupMemberInfoDBHelper groupMemberInfoDBHelper = GroupMemberInfoDBHelper.getInstance();
                                groupMemberInfoDBHelper.openDatabase();
                                groupMemberInfoDBHelper.updateOrInsertList(memberList, mGroupModel.getId());
                                groupMemberInfoDBHelper.closeDatabase();

                                // The front ids are recomputed and read back after the writes, so
                                // members that were missing locally before now appear in the grid.
                                String ids = getSortedMemberIds();
                                if (!TextUtils.isEmpty(ids)) {
                                    ArrayList<MemberModel> arrayList = new ArrayList<MemberModel>();
                                    memberDBHelper.openDatabase();
                                    for (String item : ids.split("\\,")) {
                                        MemberModel model = memberDBHelper.getMember(item);
                                        if (model != null) {
                                            arrayList.add(model);
                                        }
                                    }
                                    memberDBHelper.closeDatabase();
                                    mGridFriends = arrayList;
                                    mAdapter.updateAndSortData(mGridFriends);
                                }
                            }
                        }
                        // A response without a timestamp stores "0", so the next request asks from
                        // zero again.
                        long timeStamp = payload.optLong("timestamp", 0);
                        GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
                        groupDBHelper.openDatabase();
                        groupDBHelper.setMembersInfoTimeStamp(mGroupModel.getId(), timeStamp + "");
                        groupDBHelper.closeDatabase();
                    }
                }
            });
        }
    }

    /**
     * Runs again on refreshes and broadcasts, each time building a new adapter. The adapter must
     * exist before initMembersData because that method pushes the sorted list into it.
     */
    private void initData() {
        mAdapter = new GroupDetailGridAdapter(mContext, mLoginModel.getId(), mGroupModel, mGridFriends);
        initMembersData(true);

        mGridView.setAdapter(mAdapter);
        mGridView.setTWFocusable(false);

        // The group placeholder drawable shows while loading and when the avatar URI is empty.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_friend_group)
                .showImageForEmptyUri(R.drawable.ic_friend_group)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(mGroupModel.getThumAvatar(), mGroupImg, mOptions, imageLoadListener);

        mName.setText(mGroupModel.getName());
        // Only the exact type strings OFFICIAL and ORG get a trailing badge; any other type clears
        // it, so a reused view loses an old badge.
        if ("OFFICIAL".equals(mGroupModel.getType())) {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_official, 0);
        } else if ("ORG".equals(mGroupModel.getType())) {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_org, 0);
        } else {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The creation time is formatted by TimeUtils.genTimeData3 against the current clock.
        mTime.setText(TimeUtils.genTimeData3(mGroupModel.getCreatedTimeStamp(), System.currentTimeMillis()));


        // The count comes from the entries in getGroupManagerIds; at zero, the whole tappable row
        // that opens the member list is hidden.
        int count = StringUtils.getChildCount(mGroupModel.getGroupManagerIds());
        String showCount = count + mContext.getString(R.string.person);
        mMemberCnt.setText(showCount);
        if (count <= 0) {
            mMemberRoot.setVisibility(View.GONE);
        } else {
            mMemberRoot.setVisibility(View.VISIBLE);
        }
        int totalCnt = mGroupModel.getMemberNumber();
        String showTotalCount = totalCnt + mContext.getString(R.string.person);
        mTotalCnt.setText(showTotalCount);
        if (TextUtils.isEmpty(mGroupModel.getDesc())) {
            mGroupDescRoot.setVisibility(View.GONE);
        } else {
            mGroupDescRoot.setVisibility(View.VISIBLE);
            mGroupDesc.setText(mGroupModel.getDesc());
        }
        // Both buttons depend only on PermissionUtils results for the current user, so both can be
        // hidden at once.
        boolean canRequest = PermissionUtils.canRequestToGroup(mUserId, mGroupModel);
        mBtnRequest.setVisibility(canRequest ? View.VISIBLE : View.GONE);
        boolean canSendChat = PermissionUtils.isInGroup(mUserId, mGroupModel);
        mBtnSendChat.setVisibility(canSendChat ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the group's last local update time and passes "id=lastUpdate" to the helper, e.g. id
     * 42 with 1500 gives "42=1500". visiable is also passed to the helper.
     */
    private void doHttpGetUpdateGroup(final String id, final boolean visiable) {
        GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
        groupDBHelper.openDatabase();
        long lastUpdate = groupDBHelper.getGroupLastUpdateDate(id);
        groupDBHelper.closeDatabase();

        HttpDataHelper.httpGetGroupsByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener() {
            @Override
            public void getData(boolean get) {
                // In the visible path, the screen is built only if the group now exists locally;
                // otherwise the placeholder layout stays.
                if (visiable) {
                    GroupDBHelper groupDb = GroupDBHelper.getInstance();
                    groupDb.openDatabase();
                    mGroupModel = groupDb.getGroup(id);
                    groupDb.closeDatabase();
                    if (mGroupModel != null) {
                        initView();
                    }
                } else if (get) {
                    GroupDBHelper groupDb = GroupDBHelper.getInstance();
                    groupDb.openDatabase();
                    mGroupModel = groupDb.getGroup(id);
                    groupDb.closeDatabase();
                    initData();
                }
            }
        }, visiable, mContext, mUserId, id + "=" + lastUpdate);
    }


    /**
     * The "id" extra may name several groups; StringUtils.containInIds decides whether this group
     * is among them. The model is replaced only when the row still exists, and the views are
     * refilled only if initView has already run.
     */
    private final BroadcastReceiver mGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ids = intent.getStringExtra("id");
            if (!TextUtils.isEmpty(ids)
                    && mGroupModel != null) {
                if (StringUtils.containInIds(mGroupModel.getId(), ids)) {
                    GroupDBHelper groupDb = GroupDBHelper.getInstance();
                    groupDb.openDatabase();
                    GroupModel group = groupDb.getGroup(mGroupModel.getId());
                    groupDb.closeDatabase();
                    if (group != null) {
                        mGroupModel = group;
                        if (mGridView != null) {
                            initData();
                        }
                    }
                }
            }
        }
    };


    /**
     * Unregistering here pairs with the registration in onCreate, so the receiver does not outlive
     * the activity.
     */
    @Override
    protected void onDestroy() {
        mContext.unregisterReceiver(mGroupReceiver);
        super.onDestroy();
    }


    //群头像设置
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        // The loaded bitmap is replaced by the drawable from ImageUtils.getTWBigDrawable; the
        // other callbacks do nothing.
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWBigDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };


    @Override
    public void onClick(View v) {
        // Utils.isFastDoubleClick can drop a rapid second tap, so it cannot start two requests or
        // two activities.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.img:
                // The tapped view's size goes into the big-image intent, and the zoom_in
                // transition plays as it opens.
                Intent intent = ConstantParams.getBigImageIntent(mContext, mGroupModel.getOriAvatar(), mGroupModel.getThumAvatar(), v.getWidth(), v.getHeight());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;
            case R.id.member_root:
                Intent i = new Intent(mContext, GroupDetailMemberListActivity.class);
                i.putExtra("model", mGroupModel);
                // The member list opens with visit set to true.
                i.putExtra("visit", true);
                startActivity(i);
                break;
            case R.id.btn_request:
                // If the join mode is still 0, the server check runs again with false, so its
                // response starts either the application or the direct join; a known non-zero mode
                // joins at once.
                if (mIsWithoutVerify == 0) {
                    if (TextUtils.isEmpty(sharedId)) {
                        doGroupRequestCheckVerify(false);
                    } else {
                        doRequestCheckVerify(false);
                    }
                } else {
                    doGroupRequestWithOutVerify();
                }
                break;
            case R.id.btn_sendChat:
                Intent it = new Intent(mContext, GroupChatDetailActivity.class);
                it.putExtra("id", mGroupModel.getId());
                mContext.startActivity(it);
                // Finishing means back from the chat does not return to this profile.
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with REQ_REQUEST_APPLY_MSG sends an application, using the "message"
        // extra as its text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_REQUEST_APPLY_MSG://验证信息
                    String msg = data.getStringExtra("message");
                    doGroupRequest(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 申请加群
     *
     * @param reason 验证信息
     */
    private void doGroupRequest(String reason) {
        // Gated by XHttpHelper.checkHttp; on success only a toast is shown, and the screen and
        // local data are left unchanged.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/apply-for-add-group.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("groupId", mGroupModel.getId());
            params.put("message", reason);

            XHttpClient.post(url, params, new XHttpHandler(mContext, true,
                    mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 不需要验证        自由加群
     */
    private void doGroupRequestWithOutVerify() {
        // The current user is sent both as userId and as the single memberIds entry; shareId is
        // added only when present. On success, the chat opens and this screen closes.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";
            String userIds;
            url = URLList.getFullUrl("/rest/group/add-members-without-verify.json");
            userIds = mUserId;

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("memberIds", userIds);//mUserId
            params.put("groupId", mGroupModel.getId());

            if (!TextUtils.isEmpty(sharedId)) {
                params.put("shareId", sharedId);
            }

            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
                        intent.putExtra("id", mGroupModel.getId());
                        mContext.startActivity(intent);
                        GroupSimpleDetailActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * GETs the group check with userId and groupId and stores isWithoutVerify (optInt gives 0 when
     * absent). With onlyIsWithoutVerify true it only relabels the button. Otherwise, 0 opens
     * FriendVerifyActivity with remarks disabled, and any other value joins directly.
     */
    private void doGroupRequestCheckVerify(final boolean onlyIsWithoutVerify) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";

            url = URLList.getFullUrl("/rest/group/share/checkgroupshare.json");

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("groupId", mGroupModel.getId());
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        mIsWithoutVerify = payload.optInt("isWithoutVerify");
                        if (!onlyIsWithoutVerify) {
                            if (mIsWithoutVerify == 0) {
                                Intent ii = new Intent(mContext, FriendVerifyActivity.class);
                                ii.putExtra("remarkEnable", false);
                                startActivityForResult(ii, REQ_REQUEST_APPLY_MSG);
                            } else {
                                doGroupRequestWithOutVerify();
                            }
                        } else {
                            initButton();
                        }
                    }
                }
            });
        }
    }


    /**
     * Same flow as doGroupRequestCheckVerify, but the join mode is looked up by the share code on
     * the share endpoint instead of by group id.
     */
    private void doRequestCheckVerify(final boolean onlyIsWithoutVerify) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";

            url = URLList.getFullUrl("/rest/group/share/checkshare.json");

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("shareId", sharedId);
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        mIsWithoutVerify = payload.optInt("isWithoutVerify");
                        if (!onlyIsWithoutVerify) {
                            if (mIsWithoutVerify == 0) {
                                Intent ii = new Intent(mContext, FriendVerifyActivity.class);
                                ii.putExtra("remarkEnable", false);
                                startActivityForResult(ii, REQ_REQUEST_APPLY_MSG);
                            } else {
                                doGroupRequestWithOutVerify();
                            }
                        } else {
                            initButton();
                        }
                    }
                }
            });
        }
    }

    /**
     * A non-zero mode relabels the join button "进入群组"; mode 0 keeps the label from the layout.
     */
    private void initButton() {
        if (mIsWithoutVerify != 0) {
            ((Button) mBtnRequest).setText("进入群组");
        }
    }

}
