/*
 * Shows the detail page of a square activity item. The page fetches the item from a REST endpoint,
 * picked by FindConstant.FROM_WHERE, and fills a header view that sits above a paged comment list.
 * From there the user can join or withdraw, praise, collect, comment, reply, share, open a group
 * chat and set a reminder. onCreate binds the views and reads the intent, then initView calls
 * toGetSquareDetail; that request's onFinish loads the first comment page only when the detail
 * arrived. Fields such as deepDetailModel, listModel, offset, orderby, mPosition and scmModel
 * carry state between the asynchronous callbacks and the Handler messages sent by the comment
 * adapter. A countdown Runnable on mHandler and an optional auto-refresh Timer are stopped in
 * cancelTask and onDestroy.
 */
package com.quadania.tw.activity.square;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.GroupListActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.BigImageListActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.richtext.RichTextDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddGridAdapter;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.HorizontalScrollViewAdapter;
import com.quadania.tw.adapter.SquareCommentNewAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.SquareDealDBHelper;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.helper.TaskHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.FindLabelModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.ReplieModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.model.SquareDeepDetailModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.SquareNewsModel;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.model.SquarePraisersModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.recycler.EndlessRecyclerOnScrollListener;
import com.quadania.tw.recycler.HFRecyclerViewAdapter;
import com.quadania.tw.recycler.LoadingFooter;
import com.quadania.tw.recycler.RecyclerViewStateUtils;
import com.quadania.tw.recycler.RecyclerViewUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.HyperlinkUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomEditText;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.FlowLayout;
import com.quadania.tw.view.MustSharePopupWindow;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.MyGridView;
import com.quadania.tw.view.MyHorizontalScrollView;
import com.quadania.tw.view.dragRecycleView.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on RichTextDetailActivity, which supplies members this class uses but does not declare:
 * mContext, mLoginModel, mUserId, llMyWebView, setRichContentView and showPage. Click handling for
 * the header and bottom bar is routed through the single onClick below.
 */
public class SquareDetailActivity extends RichTextDetailActivity implements
        View.OnClickListener {

    /**
     * CANCEL_PRAISE, ADD_PRAISE and REPLY_COMMENT are Handler message codes. CERATE_COMMENT is
     * also the request code for CommentCreateActivity, so it must not collide with the REQ_ values
     * matched in onActivityResult.
     */
    private static final int CANCEL_PRAISE = 1;
    private static final int ADD_PRAISE = 2;
    private static final int CERATE_COMMENT = 3;
    private static final int SCROLL_BOTTOM = 4;
    private static final int REPLY_COMMENT = 5;
    /**
     * These are request codes for startActivityForResult. Each is matched in onActivityResult, and
     * only when the result is RESULT_OK.
     */
    private static final int REQ_EDIT_NOTICE = 10001;
    private static final int REQ_READ_NUM = 10002;
    private static final int REQ_FORWARD = 10003;

    private LayoutInflater mInflater;
    private CustomEditText etSend;
    private TextView tvSend;
    private TextView tvTitle;
    private ImageView ivLogo;
    private TextView tvBrief;
    private TextView tvDate;
    private MyHorizontalScrollView mHorizontalScrollView;

    private TextView tvBriefTitle;
    private CustomTextView tvBriefContent;
    private ImageView ivPhoto;
    private LinearLayout llLookLayout;
    private LinearLayout layoutPraisePerson;
    private FlowLayout flLabels, flPraise;
    private LinearLayout llLabels;
    private TextView tvPersonCount;
    private ImageView ivPraise;
    private TextView tvCommentCount;
    private TextView tvPraiseCount;
    private TextView tvCollectCount;
    private TextView tvForwardCount;
    private ImageView ivCollect;
    private LinearLayout layoutComment;
    private LinearLayout layoutPraise;
    private LinearLayout layoutCollect;
    private LinearLayout layoutShare;
    /**
     * The item id and its category come either from the parcelable "model" extra or from plain
     * extras. The id is sent as the id or squareId parameter of every request on this page. A
     * category of "COMPANY" switches the body to the rich web view and adds companyId to replies.
     */
    private String squareId = "";
    private String category = "";
    /**
     * detailModle is the list-entry model handed over by the caller and is null when the page was
     * opened by id only. deepDetailModel is filled from the item-detail response, and most
     * handlers dereference it, so they assume the detail has loaded.
     */
    private SquareDetailModle detailModle;
    private SquareDeepDetailModel deepDetailModel;
    /**
     * alreadyAttendModels holds participants whose isDeleted is 0. allAttendsModels is a copy of
     * it. participantsModels is what the avatar strip shows: at most nine people plus one blank
     * placeholder entry when there are more.
     */
    private ArrayList<SquareParticipantsModel> participantsModels,
            alreadyAttendModels, allAttendsModels;
    private Button btnIJoin;
    private Button btnIExit;
    private Button btnAddRemark;
    private TextView tvStartDate;
    private CommonAddListAdapter commonAddListAdapter;
    private MyEditListView commonAddListview;
    private ArrayList<CommonAddModel> commonAddModels;
    private HorizontalScrollViewAdapter mVisitorAdapter;
    private SquareNewsModel sigleBodyInfo;
    /**
     * mPicData holds the raw picture paths split from assocMediaUrls. gvDealPicUrls is rebuilt
     * from it with StringUtils.getFormatUrl on each tap for the image viewer. mPicUrls and
     * ivDealPicUrls carry the single cover picture to BigImageListActivity.
     */
    private ArrayList<String> mPicData, mPicUrls, gvDealPicUrls,
            ivDealPicUrls;
    private MyGridView gvPhoto;
    private ImageView ivSiglePhoto;
    private String siglePicUrl = "";
    private String type = "";
    private ArrayList<FindLabelModel> findLabelModels;
    /**
     * isShowTopMenu is true when the logged-in user sent the item. onPrepareOptionsMenu then
     * inflates detail_activity_menu (edit and delete) instead of detail_new_menu.
     */
    private boolean isShowTopMenu = false;
    private FrameLayout layoutBottom;
    private LinearLayout id_gallery;
    private LinearLayout layoutNoComment;
    private RelativeLayout llMainLayout;

    private LinearLayout llLayoutView;
    private LinearLayout layoutPraiseComment;
    private TextView tvLookCount;
    private TextView tvIsExitHint;
    private LinearLayout layoutNewOld, layoutAutoReflush;
    private ImageView ivNewOld, ivAutoReflush;
    private TextView tvNewOld, tvAutoReflush;
    private String companyId = "";
    private String topicName = "";
    private String menuId = "";
    /**
     * isDeleteSuccess is set after a successful delete so that onDestroy skips the broadcast
     * carrying updated counts for an item that no longer exists.
     */
    private boolean isDeleteSuccess = false;
    private TextView tvRemindDate;
    private String tempIds = "";
    /**
     * viewCnt is the read count shown by toInitReadView. It is set from the detail and can be
     * replaced by the readAmount returned from SquareReadActivity.
     */
    private int viewCnt = 0;
    /**
     * isFailed starts as true, so no options menu is inflated and no comment page is requested
     * until a detail response passes checkError.
     */
    private boolean isFailed = true;

    /**
     * participantModel1 is a blank participant appended after the first nine avatars to stand for
     * the rest. initView resets its fields to empty strings on every reload.
     */
    private SquareParticipantsModel participantModel1;
    private DisplayImageOptions options, option;
    private LinearLayout llWebView;
    private MustSharePopupWindow sharePopupWindow;
    private RecyclerView mRecyclerView;
    private View mHeader;
    private List<SquareCommentsModel> addListSquareCommentsModel;
    private ArrayList<SquareCommentsModel> listModel;
    private SquareCommentNewAdapter mSquareCommentAdapter;
    /**
     * praisedFlag is "0" when the current user has not praised. Any other value counts as praised,
     * and it selects the red or gray icon and which request the praise button sends.
     */
    private String praisedFlag = "0";
    /**
     * listPraiseModel is the full praiser list from the detail. listPraiserModelTen is the slice
     * of at most ten shown as names in flPraise, and it is recreated on every detail load.
     */
    private List<SquarePraisersModel> listPraiseModel;
    private List<SquarePraisersModel> listPraiserModelTen;
    /**
     * scmModel and mPosition identify the comment a reply or a reply deletion applies to. They are
     * set from Handler messages and reset to null and -1 after a successful request.
     */
    private SquareCommentsModel scmModel;
    private GroupModel mGroupModel;
    private LinearLayout llAttendView;
    private SquareDetailGridAdapter squareGridAdapter;
    private int scrollPositionY = 0;
    private float bottomViewY;
    private int currentItemY;
    private HFRecyclerViewAdapter mHFRecyclerViewAdapter;
    private Timer timer;
    /**
     * isNewToOld and orderby change together in the layoutNewOld click: true pairs with orderby
     * "1" and false with "0".
     */
    private boolean isNewToOld = true;
    private boolean isAutoReflush = false;
    private View mActionAlarm;
    /**
     * lastClickTime is the time of the last accepted call to isFastDoubleClick. Calls within 2000
     * ms of it are rejected.
     */
    private long lastClickTime;
    /**
     * oneHour is one hour in milliseconds, 3,600,000. showAttendActivityTime uses it to choose
     * between the hour text and the live countdown.
     */
    private final long oneHour = 1000 * 60 * 60;
    /**
     * endTime is the number of milliseconds left until enrollment starts. showAttendActivityTime
     * sets it and the countdown decrements it. btnIJoin only sends the join request while it is
     * below 3000, so a start that has already passed (a negative value) also allows joining.
     */
    private long endTime;
    /**
     * One Toast is kept and reused, so repeated "not started" taps replace the text instead of
     * queueing several toasts.
     */
    private Toast activityNotStartToast;

    /**
     * Opens the image viewer on the tapped grid cell. For each picture it passes a full formatted
     * URL and a square thumbnail URL, with arg2 as the start index; tapping the third of four
     * pictures starts the viewer at index 2 with 100dp thumbnails.
     */
    private final AdapterView.OnItemClickListener gvItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The list is cleared first because it is a shared field; without this, every tap
            // would append another copy of all the URLs.
            gvDealPicUrls.clear();
            if (mPicData != null && mPicData.size() > 0) {
                ArrayList<String> smallPics = new ArrayList<String>();
                int size = mPicData.size();
                for (int i = 0; i < size; i++) {
                    gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
                    smallPics.add(ImageUtils.squaresUrl(mContext, mPicData.get(i)));
                }

                Intent intent = ConstantParams.getBigImageListIntent(SquareDetailActivity.this, gvDealPicUrls, smallPics, PxUtils.dip2px(SquareDetailActivity.this, 100),
                        PxUtils.dip2px(SquareDetailActivity.this, 100), arg2);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    };

    /**
     * The adapters and the header view must exist before the intent is read, because squareId and
     * category are then pushed into mSquareCommentAdapter. initView is called only after every
     * header view has been looked up, since its response callback writes to them. The adapter
     * receives the Handler so that comment rows can send reply, delete and position messages back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_square_activity_new, true);

        mRecyclerView = (RecyclerView) findViewById(R.id.listComment);
        llMainLayout = (RelativeLayout) findViewById(R.id.llMainLayout);

        listModel = new ArrayList<SquareCommentsModel>();

        // The header is inflated without a parent and is then added as the RecyclerView header, so
        // its children must be looked up through mHeader rather than findViewById.
        mHeader = mInflater.inflate(R.layout.square_activity_header_view, null);
        llLayoutView = (LinearLayout) mHeader.findViewById(R.id.llLayoutView);
        flLabels = (FlowLayout) mHeader.findViewById(R.id.flLabels);
        llLabels = (LinearLayout) mHeader.findViewById(R.id.llLabels);
        btnAddRemark = (Button) mHeader.findViewById(R.id.btnAddRemark);

        mSquareCommentAdapter = new SquareCommentNewAdapter(mContext, listModel,
                handler);
        // The comment adapter is wrapped so that RecyclerViewUtils can add the header view and
        // RecyclerViewStateUtils can add the loading footer around the comment rows.
        mHFRecyclerViewAdapter = new HFRecyclerViewAdapter(mSquareCommentAdapter);
        mRecyclerView.setAdapter(mHFRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext,
                0, 1, getResources().getColor(R.color.tw_view_line_color), true));

        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeader);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        layoutBottom = (FrameLayout) findViewById(R.id.layoutBottom);
        layoutPraiseComment = (LinearLayout) findViewById(R.id.layoutPraiseComment);
        etSend = (CustomEditText) findViewById(R.id.edit);
        tvSend = (TextView) findViewById(R.id.tvSend);
        flPraise = (FlowLayout) mHeader.findViewById(R.id.flPraise);
        tvPersonCount = (TextView) mHeader.findViewById(R.id.tvPersonCount);
        layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
        layoutPraise = (LinearLayout) findViewById(R.id.layoutPraise);
        layoutPraisePerson = (LinearLayout) mHeader.findViewById(R.id.layoutPraisePerson);
        line1 = mHeader.findViewById(R.id.line1);
        ivPraise = (ImageView) findViewById(R.id.ivPraise);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
        tvPraiseCount = (TextView) findViewById(R.id.tvPraiseCount);
        tvCollectCount = (TextView) findViewById(R.id.tvCollectCount);
        tvForwardCount = (TextView) findViewById(R.id.tvForwardCount);
        tvLookCount = (TextView) mHeader.findViewById(R.id.tvLookCount);
        llLookLayout = (LinearLayout) mHeader.findViewById(R.id.llLookLayout);
        layoutNoComment = (LinearLayout) mHeader.findViewById(R.id.layoutNoComment);
        layoutNewOld = (LinearLayout) mHeader.findViewById(R.id.layoutNewOld);
        layoutAutoReflush = (LinearLayout) mHeader.findViewById(R.id.layoutAutoReflush);
        ivNewOld = (ImageView) mHeader.findViewById(R.id.ivNewOld);
        ivAutoReflush = (ImageView) mHeader.findViewById(R.id.ivAutoReflush);
        tvNewOld = (TextView) mHeader.findViewById(R.id.tvNewOld);
        tvAutoReflush = (TextView) mHeader.findViewById(R.id.tvAutoReflush);
        layoutCollect = (LinearLayout) findViewById(R.id.layoutCollect);
        layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        tvIsExitHint = (TextView) mHeader.findViewById(R.id.tvIsExitHint);
        Intent intent = getIntent();
        // type may be null when the caller does not send it. toInitView checks for null before
        // using it to pick a company logo.
        type = intent.getStringExtra("type");
        companyId = intent.getStringExtra("companyId");
        if (intent.hasExtra("topicName")) {
            topicName = intent.getStringExtra("topicName");
        }
        if (intent.hasExtra("menuId")) {
            menuId = intent.getStringExtra("menuId");
        }
        if (intent.hasExtra("groupId")) {
            if (intent.getStringExtra("groupId") != null) {
                tempIds = intent.getStringExtra("groupId");
            }
        }
        // The parcelable model wins over the plain extras. When it is present, squareId and
        // category come from it and the squareId and category extras are ignored.
        detailModle = (SquareDetailModle) intent
                .getParcelableExtra("model");
        if (detailModle != null) {
            squareId = detailModle.getId();
            category = detailModle.getCategory();
        } else {
            squareId = intent.getStringExtra("squareId");
            category = intent.getStringExtra("category");
        }
        mSquareCommentAdapter.setSquareId(squareId);
        mSquareCommentAdapter.setCompany(category, companyId);

        initActionBar();

        ivLogo = (ImageView) mHeader.findViewById(R.id.ivLogo);
        tvTitle = (TextView) mHeader.findViewById(R.id.tvTitle);
        tvBrief = (TextView) mHeader.findViewById(R.id.tvBrief);
        tvDate = (TextView) mHeader.findViewById(R.id.tvDate);
        tvRemindDate = (TextView) mHeader.findViewById(R.id.tvRemindDate);

        tvStartDate = (TextView) mHeader.findViewById(R.id.tvStartDate);
        mHorizontalScrollView = (MyHorizontalScrollView) mHeader.findViewById(R.id.hswVisitorLogo);
        llAttendView = (LinearLayout) mHeader.findViewById(R.id.llAttendView);
        tvBriefTitle = (TextView) mHeader.findViewById(R.id.tvBriefTitle);
        tvBriefTitle.setVisibility(View.GONE);
        tvBriefContent = (CustomTextView) mHeader.findViewById(R.id.tvBriefContent);
        tvBriefContent.setSelfLinkMask(Linkify.ALL);
        llWebView = (LinearLayout) mHeader.findViewById(R.id.llWebView);

        ivPhoto = (ImageView) mHeader.findViewById(R.id.ivPhoto);
        gvPhoto = (MyGridView) mHeader.findViewById(R.id.gvPhoto);
        ivSiglePhoto = (ImageView) mHeader.findViewById(R.id.ivSiglePhoto);
        // The single photo is capped at the device width so that a wide image does not overflow
        // the header.
        ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());
        commonAddModels = new ArrayList<CommonAddModel>();
        commonAddListview = (MyEditListView) mHeader.findViewById(R.id.commonAddListview);
        // The list adapter gets the same commonAddModels instance that MyOnItemClick indexes, so
        // row positions and list indices stay aligned.
        commonAddListAdapter = new CommonAddListAdapter(SquareDetailActivity.this, commonAddModels, null);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());
        id_gallery = (LinearLayout) mHeader.findViewById(R.id.id_gallery);

        btnIJoin = (Button) mHeader.findViewById(R.id.btnIJoin);
        btnIExit = (Button) mHeader.findViewById(R.id.btnIExit);
        mVisitorAdapter = new HorizontalScrollViewAdapter(this);
        mPicData = new ArrayList<String>();

        participantsModels = new ArrayList<SquareParticipantsModel>();
        alreadyAttendModels = new ArrayList<SquareParticipantsModel>();
        findLabelModels = new ArrayList<FindLabelModel>();
        allAttendsModels = new ArrayList<SquareParticipantsModel>();

        participantModel1 = new SquareParticipantsModel();

        mPicUrls = new ArrayList<String>();
        ivDealPicUrls = new ArrayList<String>();
        gvDealPicUrls = new ArrayList<String>();
        // options keeps default_logo for loading, empty and failed states and does no scaling; it
        // is used for the avatar and logo. The second set, option, shows default_error_logo for
        // photos.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).build();

        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_error_logo)
                .showImageForEmptyUri(R.drawable.default_error_logo)
                .showImageOnFail(R.drawable.default_error_logo)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        squareGridAdapter = new SquareDetailGridAdapter(this);
        gvPhoto.setAdapter(squareGridAdapter);
        listPraiseModel = new ArrayList<SquarePraisersModel>();

        // initView starts the detail request. initOrderView and initReflushView then draw the sort
        // and auto-refresh indicators from their initial values, newest first and off.
        initView(false);
        initAction();
        initListScrollEvent();
        initOrderView();
        initReflushView();
        // The receiver is registered for the group broadcast here and unregistered in onDestroy.
        // It closes the page when the intent carries delete=1.
        registerReceiver(closeActivityBroadCast, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
        // Company items show their body in the inherited rich web view, which setRichContentView
        // loads for squareId. Other categories use tvBriefContent, which toInitView fills later.
        if ("COMPANY".equals(category)) {
            setRichContentView(mHeader, squareId);
            llMyWebView.setVisibility(View.VISIBLE);
            tvBriefContent.setVisibility(View.GONE);
        } else {
            llWebView.setVisibility(View.GONE);
            tvBriefContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mTicker is the countdown Runnable built by doDigitalClock and posted on mHandler. It is
     * removed before each rebuild, on reload and in onDestroy, so only one instance ticks at a
     * time.
     */
    private Runnable mTicker;

    /**
     * Puts a custom alarm view at the right of the action bar. The view stays hidden until
     * toCheckState sees status "10", and a tap sets the reminder only once deepDetailModel exists.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        View mDetailRemindView = View.inflate(mContext,
                R.layout.view_actionbar_task_detail, null);
        mActionAlarm = mDetailRemindView.findViewById(R.id.alarm_root);
        mActionAlarm.setVisibility(View.GONE);
        mActionAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deepDetailModel != null) {
                    doHttpSetRemindTime();
                }
            }
        });

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(mDetailRemindView, lp);
        // The second setTitle call replaces the first, so the bar shows activity_detail.
        actionBar.setTitle(R.string.task);
        actionBar.setTitle(getResources().getString(R.string.activity_detail));
    }

    /**
     * A model with an empty URL gets a toast instead of opening the player. Otherwise
     * M4aPlayActivity receives the URL in the "url" extra.
     */
    public void doAudioModel(CommonAddModel model) {
        if (model == null || "".equals(model.getUrl())) {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, M4aPlayActivity.class);
        intent.putExtra("url", model.getUrl());
        startActivity(intent);
    }

    /**
     * Refreshes the bottom-bar counters and the praise row from deepDetailModel, which must not be
     * null. It is called after the detail loads, after each praise change and when the first
     * comment page returns new counts.
     */
    private void showLayoutPraisePerson() {
        if (deepDetailModel.getPraiseCnt() > 0) {
            layoutPraisePerson.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else {
            layoutPraisePerson.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        tvCommentCount.setText(deepDetailModel.getComentCnt() + "");
        tvPraiseCount.setText(deepDetailModel.getPraiseCnt() + "");
        tvCollectCount.setText(deepDetailModel.getFavoriteCnt() + "");
        tvForwardCount.setText(deepDetailModel.getForwardCnt() + "");

        // Only the praised branch recolours the count. The gray colour is restored by cancelPraise
        // itself.
        if (praisedFlag.equals("0")) {
            ivPraise.setBackgroundResource(R.drawable.zan_gray_icon);
        } else {
            ivPraise.setBackgroundResource(R.drawable.zan_red_icon);
            tvPraiseCount.setTextColor(getResources().getColor(
                    R.color.schedule_mine_color));
        }

        // The "no comment" placeholder follows the comment count, so a count of 0 shows it even if
        // listModel still holds rows.
        if (deepDetailModel.getComentCnt() > 0) {
            layoutNoComment.setVisibility(View.GONE);
        } else {
            layoutNoComment.setVisibility(View.VISIBLE);
        }

        initIsCollect();
    }

    /**
     * Connects the clickable header and bottom-bar views to onClick. The grid uses its own item
     * listener so that the tapped index reaches the image viewer.
     */
    private void initAction() {
        gvPhoto.setOnItemClickListener(gvItemListener);
        ivPhoto.setOnClickListener(this);
        ivSiglePhoto.setOnClickListener(this);
        btnIJoin.setOnClickListener(this);
        btnIExit.setOnClickListener(this);

        tvBrief.setOnClickListener(this);
        tvBriefContent.setOnClickListener(this);
        id_gallery.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        layoutPraise.setOnClickListener(this);
        layoutNewOld.setOnClickListener(this);
        layoutAutoReflush.setOnClickListener(this);
        layoutCollect.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        llLookLayout.setOnClickListener(this);
        layoutPraisePerson.setOnClickListener(this);
        btnAddRemark.setOnClickListener(this);

        llAttendView.setOnClickListener(this);

    }

    /**
     * The menu is cleared and rebuilt each time the system prepares it. toGetSquareDetail calls
     * invalidateOptionsMenu after every response, and a failed load leaves the menu empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }
        // The local category shadows the field and comes from detailModle. Only the sender, and
        // only in the five listed categories, gets the owner menu. Without detailModle,
        // isShowTopMenu keeps the value toInitView set from the sender check.
        if (detailModle != null) {
            String userId = detailModle.getSenderId();
            String category = detailModle.getCategory();
            if (userId != null && mLoginModel.getId().equals(userId)
                    && category != null
                    && ("INDIVIDUAL".equals(category)
                    || "GROUP_ANNOUNCEMENT".equals(category)
                    || "GROUP_SHARE".equals(category)
                    || "TECHNOLOGY".equals(category)
                    || "COMPANY".equals(category))) {
                isShowTopMenu = true;
            } else {
                isShowTopMenu = false;
            }
        }

        if (!isFailed) {
            if (isShowTopMenu) {
                getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.detail_new_menu, menu);
            }
            // Both menu resources are expected to contain find_chat, because the item is used
            // without a null check.
            MenuItem chatItem = menu.findItem(R.id.find_chat);
            chatItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Edit, delete, activity log, authority log, refresh and chat are handled here. The navigation
     * and refresh actions ignore a second tap that Utils.isFastDoubleClick reports as too fast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                hidenKeyborad();
                onBackPressed();
                return true;
            case R.id.detail_edit:

                // Hands everything needed to edit the item to EditActivity: both models, labels,
                // attachments and the group ids. REQ_EDIT_NOTICE then reloads the whole page.
                intent.setClass(this, EditActivity.class);
                intent.putExtra("model", detailModle);
                intent.putExtra("detailmodel", deepDetailModel);
                intent.putExtra("squareId", squareId);
                intent.putExtra("from_flag", category);
                intent.putExtra("topicName", topicName);
                // companyId comes from the loaded detail first, then from the list model, and last
                // from the intent extra.
                if (deepDetailModel != null) {
                    intent.putExtra("companyId", deepDetailModel.getCompanyId());
                } else if (detailModle != null) {
                    intent.putExtra("companyId", detailModle.getCompanyId());
                } else {
                    intent.putExtra("companyId", companyId);
                }

                intent.putExtra("menuId", menuId);
                intent.putParcelableArrayListExtra("labelModel", findLabelModels);
                intent.putParcelableArrayListExtra("commonAddModels", commonAddModels);
                intent.putExtra("groupId", tempIds);
                startActivityForResult(intent, REQ_EDIT_NOTICE);
                return false;
            case R.id.detail_delete:
                isToDeleteActivity();
                return false;
            case R.id.dynamic:
                if (Utils.isFastDoubleClick()) {
                    return false;
                }
                Intent dynamicIntent = new Intent(mContext,
                        FindDynamicActivity.class);
                dynamicIntent.putExtra("squareId", squareId);
                dynamicIntent.putExtra("title", "活动动态");
                mContext.startActivity(dynamicIntent);
                return false;
            case R.id.authority:
                if (Utils.isFastDoubleClick()) {
                    return false;
                }
                Intent authorityIntent = new Intent(mContext,
                        AuthorityLogActivity.class);
                authorityIntent.putExtra("squareId", squareId);
                mContext.startActivity(authorityIntent);
                return false;
            case R.id.find_refresh:
                if (Utils.isFastDoubleClick()) {
                    return false;
                }
                // Clearing offset here makes the next comment load start from the first page.
                // initView clears it again.
                offset = null;
                initView(true);
                return false;
            case R.id.find_chat:
                if (Utils.isFastDoubleClick()) {
                    return false;
                }
                // When the detail already carries a group id, checkGroupChat opens that chat
                // directly. Otherwise it asks the server to create or find one.
                checkGroupChat();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a join request to the endpoint picked by FROM_WHERE: path 2 is group announcements, 3
     * is group shares, anything else is the square. When the returned status is "14" or "15", the
     * current user is placed first in the avatar strip and the count text is rebuilt.
     */
    private void toAttendTeam() {
        if (!XHttpHelper.checkHttp(this)) {
            return;
        }
        String url;
        // The same three-way URL choice appears in most requests here. Only the comment paging,
        // activity chat and reminder requests always use one fixed path.
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/participate.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/participate.json");
        } else {
            url = URLList.getFullUrl("/rest/square/participate.json");
        }
        XHttpParams params = new XHttpParamsWithToken(this);
        params.put("id", squareId);
        params.put("userId", mLoginModel.getId());

        XHttpClient.post(url, params, new XHttpHandler(this, false,
                getString(R.string.operating), true) {

            @Override
            public void onStart() {
                super.onStart();
                // The join button stays disabled for the whole request and is re-enabled in
                // onFinish, which blocks a second join while one is in flight.
                btnIJoin.setClickable(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] header,
                                  String responseBody) {

                JSONObject payload = XHttpHelper.checkError(SquareDetailActivity.this,
                        responseBody);
                if (null != payload) {
                    String status = payload.optString("status");
                    mVisitorAdapter.removeAllItems();
                    // Statuses "14" and "15" are the two that toCheckState shows with the exit
                    // button visible. Any other status only changes the buttons.
                    if ("14".equals(status) || "15".equals(status)) {
                        participantsModels.clear();
                        participantsModels
                                .addAll(alreadyAttendModels);

                        SquareParticipantsModel participantsModel = new SquareParticipantsModel();

                        participantsModel
                                .setUserAvatarUrl(mLoginModel.getAvatar());
                        participantsModel.setUserId(mLoginModel.getId());
                        participantsModel.setUsername(mLoginModel.getName());

                        // The participant list is rebuilt from alreadyAttendModels with the
                        // current user at index 0. With 12 existing participants the list holds
                        // 13: the strip shows the first nine plus the placeholder, and the count
                        // text says 13.
                        participantsModels.add(0, participantsModel);
                        int size = participantsModels.size();
                        if (size > 9) {
                            List<SquareParticipantsModel> tempModels = participantsModels
                                    .subList(0, 9);
                            tempModels.add(participantModel1);

                            mVisitorAdapter.addItems(tempModels);
                        } else {
                            mVisitorAdapter.addItems(participantsModels);
                        }

                        mHorizontalScrollView.setVisibility(View.VISIBLE);
                        mHorizontalScrollView.initDatas(mVisitorAdapter);
                        mVisitorAdapter.notifyDataSetChanged();

                        int participantNum = participantsModels.size();
                        tvPersonCount
                                .setText(getString(R.string.attend_upperlimit)
                                        + deepDetailModel.getUpperLimit()
                                        + getString(R.string.attend_person)
                                        + getString(R.string.already_has)
                                        + participantNum
                                        + getString(R.string.attend_person_num));
                        // The participated flag and status are updated locally instead of
                        // reloading the detail.
                        deepDetailModel.setParticipated("1");
                    }
                    // Whatever the status, it is stored and toCheckState(false) runs, which shows
                    // a toast describing the new state.
                    deepDetailModel.setStatus(status);
                    toCheckState(false);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // REFRESH_VIEW only invalidates llMainLayout so that the changed header is
                // redrawn.
                btnIJoin.setClickable(true);
                handler.sendEmptyMessage(REFRESH_VIEW);

            }

        });

    }

    /**
     * Sends the withdraw request after the confirmation dialog. A status of "11" removes the
     * current user from both participant lists and rebuilds the avatar strip. A status of "10" is
     * stored as "99" so that toCheckState shows the join button and the start time again.
     */
    private void toWithdrawTeam() {
        if (!XHttpHelper.checkHttp(this)) {
            return;
        }
        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/bowout.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/bowout.json");
        } else {
            url = URLList.getFullUrl("/rest/square/bowout.json");
        }
        XHttpParams params = new XHttpParamsWithToken(this);
        params.put("userId", mLoginModel.getId());
        params.put("id", squareId);
        XHttpClient.post(url, params, new XHttpHandler(this, true,
                getString(R.string.operating), true) {

            @Override
            public void onStart() {
                super.onStart();
                btnIExit.setClickable(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] header,
                                  String responseBody) {
                JSONObject payload = XHttpHelper.checkError(SquareDetailActivity.this,
                        responseBody);
                if (payload != null) {
                    String status = payload.optString("status");
                    mVisitorAdapter.removeAllItems();

                    // Only status "11" changes the participant lists. Other statuses only change
                    // the button state through toCheckState.
                    if ("11".equals(status)) {
                        participantsModels.clear();
                        participantsModels
                                .addAll(alreadyAttendModels);

                        if (participantsModels != null
                                && participantsModels.size() > 0) {
                            // Users are matched by user id. The break right after the removals
                            // leaves the for-each loop before the iterator advances again, which
                            // would otherwise fail on the modified list.
                            for (SquareParticipantsModel model : participantsModels) {
                                if (model.getUserId().equals(
                                        mLoginModel.getId())) {
                                    participantsModels.remove(model);
                                    alreadyAttendModels.remove(model);
                                    break;
                                }
                            }
                        }
                        int size = participantsModels.size();

                        // The strip follows the same rule as toInitView: more than nine people
                        // gives nine plus the placeholder, zero people hides the strip.
                        if (size > 9) {
                            List<SquareParticipantsModel> tempModels = participantsModels
                                    .subList(0, 9);
                            tempModels.add(participantModel1);
                            mVisitorAdapter.addItems(tempModels);
                            mHorizontalScrollView.setVisibility(View.VISIBLE);
                        } else if (size > 0) {
                            mVisitorAdapter.addItems(participantsModels);
                            mHorizontalScrollView.setVisibility(View.VISIBLE);
                        } else {
                            mHorizontalScrollView.setVisibility(View.GONE);
                        }
                        // initDatas is only called when there is something to show, so an empty
                        // adapter never reaches the scroll view.
                        if (mVisitorAdapter.getCount() > 0) {
                            mHorizontalScrollView.initDatas(mVisitorAdapter);
                            mVisitorAdapter.notifyDataSetChanged();
                        }
                        int participantNum = participantsModels.size();

                        tvPersonCount
                                .setText(getString(R.string.attend_upperlimit)
                                        + deepDetailModel.getUpperLimit()
                                        + getString(R.string.attend_person)
                                        + getString(R.string.already_has)
                                        + participantNum
                                        + getString(R.string.attend_person_num));
                        deepDetailModel.setParticipated("0");
                    }
                    // Mapping "10" to "99" sends toCheckState down its join-again branch and makes
                    // it call showAttendActivityTime even though isFirst is false.
                    if (status.equals("10")) {
                        deepDetailModel.setStatus("99");
                    } else {
                        deepDetailModel.setStatus(status);
                    }
                    toCheckState(false);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                btnIExit.setClickable(true);
                handler.sendEmptyMessage(REFRESH_VIEW);
            }

        });

    }

    // 正在发送回复
    private boolean isSendingReply = false;
    /**
     * PAGE_SIZE is the comment page limit: 10 normally, 100 while auto refresh is on.
     */
    private int PAGE_SIZE = 10;
    /**
     * pageNumber is reset to 1 by initView. Paging itself is driven by offset.
     */
    private int pageNumber = 1;
    /**
     * hasMore mirrors the server's page.hasMore. The scroll listener only loads another page while
     * it is true, and onFinish removes the footer when it is false.
     */
    private boolean hasMore = false;
    /**
     * isLoading is true between onStart and onFinish of a comment request. It stops both the
     * scroll listener and auto refresh from sending an overlapping request.
     */
    private boolean isLoading = false;
    /**
     * offset is the id of the last comment received. null means "start from the first page", and a
     * first-page load also resets the counts and clears listModel.
     */
    private String offset = null;
    /**
     * orderby is "1" for the newest-first view and "0" for the reverse. onActivityResult uses it
     * to put a new comment at the top or the bottom.
     */
    private String orderby = "1";

    /**
     * Every full reload goes through here: from onCreate, after an edit and from the refresh menu
     * item. Paging, the countdown and the attachment list are reset before toGetSquareDetail
     * refills them. Without the clear, attachments would be appended a second time on reload.
     */
    private void initView(boolean isReflush) {
        endTime = 0;
        pageNumber = 1;
        offset = null;
        // Stops a running countdown, because the new detail may carry a different enrollment time
        // or status.
        if (mHandler != null && mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
        // Blanks the shared placeholder participant, which is appended after the first nine
        // avatars.
        participantModel1.setUserAvatarUrl("");
        participantModel1.setUserId("");
        participantModel1.setUsername("");
        commonAddModels.clear();
        toGetSquareDetail();
    }

    /**
     * ChangeBackground restores the default background of the reply row that was highlighted
     * before another screen opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChangeBackground();
    }

    /**
     * Loads the item detail. When the network is unavailable, the header, bottom bar and list are
     * hidden and nothing is requested. On success the body, praise list, labels and every kind of
     * attachment are parsed, and isFailed gates the comment load in onFinish. On a failed payload
     * the error page is shown by error code.
     */
    private void toGetSquareDetail() {
        if (!XHttpHelper.checkHttp(this)) {
            llLayoutView.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }

        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/item-detail.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/item-detail.json");
        } else {
            url = URLList.getFullUrl("/rest/square/item-detail.json");
        }

        XHttpParams params = new XHttpParamsWithToken(this);
        params.put("id", squareId);
        params.put("userId", mLoginModel.getId());

        // Passing true shows a loading dialog with the loading text, unlike the silent praise and
        // collect requests.
        XHttpClient.post(url, params, new XHttpHandler(this, true,
                getString(R.string.loading), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header,
                                  String responseBody) {

                try {
                    // The raw JSON is parsed only so that the error code can be read when
                    // checkError returns no payload; a malformed body goes to the JSONException
                    // catch.
                    JSONObject o = new JSONObject(responseBody);
                    JSONObject payload = XHttpHelper.checkError(SquareDetailActivity.this,
                            responseBody, false);
                    if (payload != null) {
                        // isFailed must be cleared before invalidateOptionsMenu further down, or
                        // the menu would stay empty after a successful load.
                        isFailed = false;
                        // The whole detail object is mapped by Gson into deepDetailModel, and the
                        // arrays below are read again from the same JSON object.
                        JSONObject page = payload.optJSONObject("detail");
                        if (null != page) {
                            Gson gson = new Gson();
                            deepDetailModel = gson.fromJson(page.toString(),
                                    SquareDeepDetailModel.class);
                            sigleBodyInfo = deepDetailModel.getBody();
                            toInitView();

                            // The praise lists are rebuilt on every load so that a refresh does
                            // not keep names from the previous response.
                            listPraiseModel.clear();
                            listPraiserModelTen = new ArrayList<SquarePraisersModel>();
                            // praisedFlag must be set before showLayoutPraisePerson, because that
                            // method picks the praise icon from it.
                            praisedFlag = deepDetailModel.getPraised();
                            showLayoutPraisePerson();
                            // Without a praisers array, the names row stays as it was and only the
                            // counters change.
                            if (deepDetailModel.getPraisers() != null) {
                                listPraiseModel.addAll(deepDetailModel
                                        .getPraisers());
                                initPraiseMember(false);
                            }
                            // The labels replace findLabelModels, which is later handed to
                            // EditActivity, and are drawn as clickable tags.
                            JSONArray labelsArray = page.optJSONArray("labelList");
                            if (null != labelsArray) {
                                Type listType = new TypeToken<List<FindLabelModel>>() {
                                }.getType();
                                findLabelModels = (ArrayList<FindLabelModel>) gson
                                        .fromJson(labelsArray.toString(),
                                                listType);
                                toShowLabel(findLabelModels);
                            }

                            // Attachments are appended to commonAddModels in a fixed order: voice,
                            // other files, video, interior articles, outer links, tasks, diaries,
                            // then locations. MyOnItemClick relies on that list order matching the
                            // rows.
                            if (null != sigleBodyInfo) {
                                if (null != sigleBodyInfo.getVoiceMediaList() && sigleBodyInfo.getVoiceMediaList().size() > 0) {
                                    List<CommonAddModel> medias = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getVoiceMediaList(), CommonAddUtils.ADD_RECORD);
                                    if (medias != null) {
                                        commonAddModels.addAll(medias);
                                    }
                                }
                                if (null != sigleBodyInfo.getOthersMediaList()) {
                                    List<CommonAddModel> files = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getOthersMediaList(), CommonAddUtils.ADD_FILE);
                                    if (files != null) {
                                        commonAddModels.addAll(files);
                                    }
                                }
                                if (null != sigleBodyInfo.getVideoMediaList()) {
                                    List<CommonAddModel> files = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getVideoMediaList(), CommonAddUtils.ADD_VIDEO);
                                    if (files != null) {
                                        commonAddModels.addAll(files);
                                    }
                                }
                            }
                            // Linked square items are converted by CommonAddUtils into list
                            // entries. The adapter is updated here and again at the end of the
                            // method.
                            JSONArray releventArticles = page.optJSONArray("interiorLink");
                            if (releventArticles != null) {
                                Type listType = new TypeToken<List<SquareDetailModle>>() {
                                }.getType();
                                List<SquareDetailModle> tempModels = (List<SquareDetailModle>) gson
                                        .fromJson(releventArticles.toString(),
                                                listType);

                                if (tempModels != null) {
                                    List<CommonAddModel> models = CommonAddUtils
                                            .convertFromSquareDetailModels(tempModels);
                                    if (models != null) {
                                        commonAddModels.addAll(models);
                                        commonAddListAdapter.updateData(commonAddModels);
                                    }
                                }
                            }

                            // Outer links, tasks, diaries and locations are parsed straight into
                            // CommonAddModel, and setDatasType gives each its ADD_ type so that
                            // MyOnItemClick can route the tap.
                            JSONArray outerLinkArray = page.optJSONArray("outerLink");
                            if (null != outerLinkArray) {
                                Type listType = new TypeToken<List<CommonAddModel>>() {
                                }.getType();
                                List<CommonAddModel> findOuterLinkModels = (List<CommonAddModel>) gson
                                        .fromJson(outerLinkArray.toString(),
                                                listType);
                                if (findOuterLinkModels != null) {
                                    commonAddModels.addAll(CommonAddUtils.setDatasType(findOuterLinkModels, CommonAddUtils.ADD_OUT_LINK));
                                }
                            }

                            JSONArray taskArray = page.optJSONArray("relationTaskList");
                            if (taskArray != null) {
                                Type listType = new TypeToken<List<CommonAddModel>>() {
                                }.getType();
                                List<CommonAddModel> models = (List<CommonAddModel>) gson
                                        .fromJson(taskArray.toString(),
                                                listType);
                                if (models != null) {
                                    commonAddModels.addAll(CommonAddUtils.setDatasType(models, CommonAddUtils.ADD_TASK));
                                }
                            }

                            JSONArray diaryArray = page.optJSONArray("relationDiaryList");
                            if (diaryArray != null) {
                                Type listType = new TypeToken<List<CommonAddModel>>() {
                                }.getType();
                                List<CommonAddModel> models = (List<CommonAddModel>) gson
                                        .fromJson(diaryArray.toString(),
                                                listType);
                                if (models != null) {
                                    commonAddModels.addAll(CommonAddUtils.setDatasType(models, CommonAddUtils.ADD_DIARY));
                                }
                            }

                            JSONArray locationArray = page.optJSONArray("gcList");
                            if (locationArray != null) {
                                Type listType = new TypeToken<List<CommonAddModel>>() {
                                }.getType();
                                List<CommonAddModel> models = (List<CommonAddModel>) gson
                                        .fromJson(locationArray.toString(),
                                                listType);
                                if (models != null) {
                                    commonAddModels.addAll(CommonAddUtils.setDatasType(models, CommonAddUtils.ADD_LOCATION));
                                }
                            }

                            // The attachment list is hidden when nothing was added.
                            if (commonAddModels == null
                                    || commonAddModels.size() == 0) {
                                commonAddListview.setVisibility(View.GONE);
                            } else {
                                commonAddListview.setVisibility(View.VISIBLE);
                                commonAddListAdapter.updateData(commonAddModels);
                            }
                        }
                    } else {
                        // A failed payload keeps the menu empty and replaces the page with the
                        // inherited error view for the response's errorCode.
                        isFailed = true;
                        showErrorPage(o.optString("errorCode"));
                    }
                    invalidateOptionsMenu();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // onFinish runs after success or failure. Comments are requested only after a
            // successful detail load, because the first page updates deepDetailModel counts.
            @Override
            public void onFinish() {
                super.onFinish();
                // The first comment page is loaded without a dialog, since the detail request
                // already showed one.
                if (!isFailed) {
                    getCommentByPage(false);
                }

                // Group announcements opened with FROM_WHERE 2 never show the bottom praise and
                // comment bar.
                if (FindConstant.FROM_WHERE == 2) {
                    layoutBottom.setVisibility(View.GONE);
                }
                supportInvalidateOptionsMenu();
            }

        });

    }

    /**
     * Rebuilds the label row from scratch and hides it when the list is null or empty. Each
     * label's id is stored as the tag of the text view and of its row. The click handler reads the
     * tag to open DetailLabelListActivity with that label and the page's topic, company and menu.
     */
    private void toShowLabel(List<FindLabelModel> findLabelModels) {
        if (findLabelModels == null || findLabelModels.size() == 0) {
            llLabels.setVisibility(View.GONE);
            return;
        }
        llLabels.setVisibility(View.VISIBLE);
        View view;
        FindLabelModel labelModel;
        int size = findLabelModels.size();
        // The old tags are removed first so that a reload does not show labels twice.
        flLabels.removeAllViews();
        for (int i = 0; i < size; i++) {
            labelModel = findLabelModels.get(i);
            if (labelModel == null) {
                continue;
            }

            view = mInflater.inflate(R.layout.label_tv_item, null, false);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(labelModel.getName());

            tvTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SquareDetailActivity.this, DetailLabelListActivity.class);
                    // The tag is read when the label is tapped, not when the listener is created,
                    // so setting it a few lines later is enough.
                    intent.putExtra("labelId", tvTitle.getTag().toString());
                    intent.putExtra("topicName", topicName);
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("menuId", menuId);
                    startActivity(intent);
                }
            });

            // Null entries in the list are skipped above and leave no gap.
            tvTitle.setTag(labelModel.getId());
            view.setTag(labelModel.getId());
            flLabels.addView(view);

        }
    }

    /**
     * Fills the header from the loaded detail in order: join buttons, title and sender, counters,
     * participants, logo, cover photo, body text and pictures. It ends by showing the header,
     * bottom bar and list that an offline start had hidden.
     */
    private void toInitView() {
        // Passing isFirst=true sets the buttons without toasts.
        toCheckState(true);
        // Header text is taken from the caller's list model when one was passed, otherwise from
        // the server detail. The title is overwritten again from the detail further down when that
        // title is non-empty.
        if (null != detailModle) {
            FindConstant.switchCategory(detailModle.getCategory(), detailModle.getThemeType());
            if (null != detailModle.getTitle()) {
                tvTitle.setText(detailModle.getTitle());
            }
            if (null != detailModle.getFromWho()) {
                tvBrief.setText(detailModle.getFromWho()
                        + getString(R.string.detail_send));
            }
            tvDate.setText(TimeUtils.getTimeByYear2(detailModle
                    .getCreateDatetime()));
            tvBriefTitle.setText(detailModle.getAbstrt());
        } else if (null != deepDetailModel) {
            FindConstant.switchCategory(deepDetailModel.getCategory(), deepDetailModel.getThemeType());
            String userId = deepDetailModel.getSenderId();
            if (userId != null && mLoginModel.getId().equals(userId)) {
                isShowTopMenu = true;
            } else {
                isShowTopMenu = false;
            }
            supportInvalidateOptionsMenu();
            if (null != deepDetailModel.getTitle()) {
                tvTitle.setText(deepDetailModel.getTitle());
            }
            if (null != deepDetailModel.getFromUsername()) {
                tvBrief.setText(deepDetailModel.getFromUsername()
                        + getString(R.string.detail_send));
            }
            tvDate.setText(TimeUtils.getTimeByYear2(deepDetailModel
                    .getCreateTime()));
            tvBriefTitle.setText(deepDetailModel.getTitle());
        }

        // The read count is taken from the detail here. REQ_READ_NUM may replace it later with the
        // count reported by the read list.
        if (null != deepDetailModel) {
            viewCnt = deepDetailModel.getViewManCnt();
            // The exit hint is shown only when isWhetherBowOut is false.
            if (deepDetailModel.isWhetherBowOut()) {
                tvIsExitHint.setVisibility(View.GONE);
            } else {
                tvIsExitHint.setVisibility(View.VISIBLE);
            }
            tvPersonCount.setText(getString(R.string.attend_upperlimit)
                    + deepDetailModel.getUpperLimit()
                    + getString(R.string.attend_person)
                    + getString(R.string.already_has)
                    + deepDetailModel.getParCnt()
                    + getString(R.string.attend_person_num));

            // A participant count of 0 hides the avatar strip even before the list is rebuilt.
            if (deepDetailModel.getParCnt() == 0) {
                mHorizontalScrollView.setVisibility(View.GONE);
            } else {
                mHorizontalScrollView.setVisibility(View.VISIBLE);
            }

            if (null != deepDetailModel.getTitle()
                    && !"".equals(deepDetailModel.getTitle())) {
                tvTitle.setText(deepDetailModel.getTitle());
            }
            toInitReadView();

            if (deepDetailModel != null && deepDetailModel.getRemindTime() > 0) {
                tvRemindDate.setVisibility(View.VISIBLE);
                tvRemindDate.setText(getString(R.string.activity_remind_time)
                        + DateUtils.getFromatAllDayDateFromLong(deepDetailModel.getRemindTime()));
            }
        }


        // All three participant lists are cleared before the rebuild so that a reload does not
        // stack old entries.
        alreadyAttendModels.clear();
        participantsModels.clear();
        allAttendsModels.clear();
        if (deepDetailModel != null && deepDetailModel.getParticipants() != null
                && deepDetailModel.getParticipants().size() > 0) {
            for (SquareParticipantsModel model : deepDetailModel.getParticipants()) {
                // Participants marked as deleted (isDeleted other than 0) are skipped and are not
                // counted for the join limit check.
                if (model.getIsDeleted() == 0) {
                    alreadyAttendModels.add(model);
                }
            }

            allAttendsModels.addAll(alreadyAttendModels);
            int size = allAttendsModels.size();
            // With 12 active participants, the strip gets indices 0 to 8 plus one blank entry, 10
            // items in all. With 9 or fewer, every participant is shown and no placeholder is
            // added.
            if (size > 9) {
                participantsModels.addAll(allAttendsModels.subList(0, 9));
                SquareParticipantsModel participantsModel = new SquareParticipantsModel();
                participantsModel.setUserAvatarUrl("");
                participantsModel.setUserId("");
                participantsModel.setUsername("");
                participantsModels.add(participantsModel);
            } else {
                participantsModels.addAll(allAttendsModels);
            }

            if (participantsModels != null
                    && participantsModels.size() > 0) {
                if (mVisitorAdapter != null) {
                    mVisitorAdapter.removeAllItems();
                }

                mVisitorAdapter.addItems(participantsModels);
                mHorizontalScrollView.initDatas(mVisitorAdapter);
                mVisitorAdapter.notifyDataSetChanged();
            }
        } else {
            mHorizontalScrollView.setVisibility(View.GONE);
        }
        // Company items with a list model get an image from the edge-graph URL, or a built-in
        // background chosen by theme type, and the logo view is then hidden. Other items show the
        // sender's avatar, and tapping it opens the sender's profile.
        if (detailModle != null) {
            // The theme type only matters for company items. Other categories always fall through
            // to the sender avatar.
            if (detailModle.getThemeType() != null
                    && "COMPANY".equals(category)) {
                if (detailModle.getEdgeGraphUrl() != null) {
                    ImageLoader.getInstance().displayImage(
                            detailModle.getEdgeGraphUrl(), ivLogo, options,
                            imageLoadListener);
                } else {
                    if ("COLLECTION".equals(detailModle
                            .getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_collectionbg);
                    } else if ("ACTIVITY".equals(detailModle
                            .getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_activitybg);
                    } else if ("SURVEY".equals(detailModle
                            .getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_surveybg);
                    } else if ("ANNOUNMNT".equals(detailModle
                            .getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_announmentbg);
                    } else if ("ARTICLE".equals(detailModle
                            .getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_articlebg);
                    } else {
                        ivLogo.setImageResource(R.drawable.default_logo);
                    }
                }
                // The logo is loaded and then hidden, so company items never show a tappable
                // avatar.
                ivLogo.setVisibility(View.GONE);
            } else {
                if (deepDetailModel != null
                        && deepDetailModel.getFromUserAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(
                            deepDetailModel.getFromUserAvatarUrl(), ivLogo,
                            options, imageLoadListener);
                }
                ivLogo.setOnClickListener(this);
            }

        } else {
            // Without a list model, the type extra takes the role of the theme type for company
            // items. Every other category loads the sender avatar with the same options.
            if (null != deepDetailModel) {
                // 判断是否公司，公司是单独的icon
                if (type != null && "COMPANY".equals(category)) {
                    if ("COLLECTION".equals(type)) {
                        ivLogo.setImageResource(R.drawable.square_collectionbg);
                    } else if ("ACTIVITY".equals(type)) {
                        ivLogo.setImageResource(R.drawable.square_activitybg);
                    } else if ("SURVEY".equals(type)) {
                        ivLogo.setImageResource(R.drawable.square_surveybg);
                    } else if ("ANNOUNMNT".equals(type)) {
                        ivLogo.setImageResource(R.drawable.square_announmentbg);
                    } else if ("ARTICLE".equals(type)) {
                        ivLogo.setImageResource(R.drawable.square_articlebg);
                    } else {
                        ivLogo.setImageResource(R.drawable.default_logo);
                    }
                    ivLogo.setVisibility(View.GONE);
                } else {
                    if ("INDIVIDUAL".equals(category)
                            || "TECHNOLOGY".equals(category)
                            || "GROUP_ANNOUNCEMENT".equals(category)
                            || "GROUP_SHARE".equals(category)) {
                        ImageLoader.getInstance().displayImage(
                                deepDetailModel.getFromUserAvatarUrl(),
                                ivLogo, options, imageLoadListener);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                deepDetailModel.getFromUserAvatarUrl(), ivLogo,
                                options, imageLoadListener);
                    }

                    ivLogo.setOnClickListener(this);
                }

            }
        }

        // The cover photo is sized to the device width minus 16dp on each side. On a 1080px screen
        // at density 3 that is 1080 - 96 = 984px.
        if (null != sigleBodyInfo
                && null != sigleBodyInfo.getCoverCoverPicUrl()) {
            siglePicUrl = sigleBodyInfo.getCoverCoverPicUrl();
            ivPhoto.setVisibility(View.VISIBLE);
            // The width is written into the existing layout params before the asynchronous load,
            // so TWImageLoadingListener draws into a view that already has its final width.
            ivPhoto.getLayoutParams().width = PxUtils
                    .getDeviceWidth(this)
                    - PxUtils.dip2px(this, 16) * 2;
            ImageLoader.getInstance().loadImage(
                    sigleBodyInfo.getCoverCoverPicUrl(), option,
                    new TWImageLoadingListener(this, ivPhoto));
        } else {
            ivPhoto.setVisibility(View.GONE);
        }

        // For company items the web view shows the body, so tvBriefContent is left as onCreate hid
        // it. Other items get their links turned into spans with a custom movement method for the
        // pressed colours.
        if (null != sigleBodyInfo && null != sigleBodyInfo.getContent()
                && !"".equals(sigleBodyInfo.getContent())) {
            if (!"COMPANY".equals(category)) {
                tvBriefContent.setVisibility(View.VISIBLE);
                HyperlinkUtils.getHyperlinks(mContext, sigleBodyInfo.getContent(), tvBriefContent);
                tvBriefContent.setMovementMethod(SpanLinkMovementMethod.getInstance(
                        getResources().getColor(R.color.tw_light_gray),
                        getResources().getColor(R.color.tw_null)));
            }
        } else {
            tvBriefContent.setVisibility(View.GONE);
        }

        // assocMediaUrls is a comma-separated list, and empty pieces are dropped. The grid is
        // chosen from the raw piece count: "a,b" has two pieces and goes to the grid, while "a"
        // alone loads the big-size URL into ivSiglePhoto.
        if (null != sigleBodyInfo
                && null != sigleBodyInfo.getAssocMediaUrls()) {
            String[] urlArray = sigleBodyInfo.getAssocMediaUrls().split(",");
            int size = urlArray.length;
            mPicData.clear();
            for (int i = 0; i < size; i++) {
                if (null != urlArray[i] && !"".equals(urlArray[i])) {
                    mPicData.add(urlArray[i]);
                }
            }
            // The grid adapter is refilled from scratch so that a reload does not repeat pictures.
            if (size > 1) {
                ivSiglePhoto.setVisibility(View.GONE);
                gvPhoto.setVisibility(View.VISIBLE);
                if (squareGridAdapter != null) {
                    squareGridAdapter.removeAllItems();
                    squareGridAdapter.addItems(mPicData);
                    squareGridAdapter.notifyDataSetChanged();
                }
            } else if (size == 1 && mPicData.size() == 1) {
                gvPhoto.setVisibility(View.GONE);
                ivSiglePhoto.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(
                        ImageUtils.bigUrl(mPicData.get(0)), option,
                        new TWImageLoadingListener(this, ivSiglePhoto));
            }
        } else {
            gvPhoto.setVisibility(View.GONE);
        }

        // Making these visible here undoes the hiding done by toGetSquareDetail when it started
        // without a network.
        llLayoutView.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * Joins the user ids of every participant, deleted ones included, into one comma-separated
     * string; ids u1 and u2 give "u1,u2". With no participants, or no detail, it returns the empty
     * string.
     */
    private String toGetAttends() {
        String mParticipantsIds = "";
        if (null != deepDetailModel
                && null != deepDetailModel.getParticipants()) {
            SquareParticipantsModel model;
            List<SquareParticipantsModel> allTempAttends = deepDetailModel
                    .getParticipants();
            int size = allTempAttends.size();
            for (int i = 0; i < size; i++) {
                model = allTempAttends.get(i);
                if (null == model) {
                    continue;
                }
                // Each id is followed by a comma, and the last one is cut off below.
                mParticipantsIds += model.getUserId() + ",";
            }

            // substring drops the final character, which is always the trailing comma added in the
            // loop.
            if (!StringUtils.isEmpty(mParticipantsIds)) {
                mParticipantsIds = mParticipantsIds.substring(0,
                        mParticipantsIds.length() - 1);
            }
        }
        return mParticipantsIds;
    }

    private void toCheckState(boolean isFirst) {
        // The alarm button is hidden first and shown again only in the "10" branch, so any other
        // status removes it.
        mActionAlarm.setVisibility(View.GONE);
        if (null != deepDetailModel && deepDetailModel.getStatus() != null) {

            // Each status value sets the text, visibility, clickability and background of the join
            // and exit buttons. When isFirst is false, a toast also reports the new state, because
            // the call follows a join or withdraw response.
            if ("10".equals(deepDetailModel.getStatus())) {
                if (isFirst) {
                    btnIJoin.setVisibility(View.VISIBLE);
                    btnIExit.setVisibility(View.GONE);
                    btnAddRemark.setVisibility(View.GONE);
                    btnIJoin.setText(getString(R.string.sign_one_note));
                } else {
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.sign_one_note), Toast.LENGTH_SHORT)
                            .show();
                }
                mActionAlarm.setVisibility(View.VISIBLE);
            } else if ("11".equals(deepDetailModel.getStatus())
                    || "99".equals(deepDetailModel.getStatus())) {
                // Statuses "11" and "99" both show a clickable join button, and "99" is what
                // toWithdrawTeam stores in place of "10".
                btnAddRemark.setVisibility(View.GONE);
                btnIExit.setClickable(false);
                btnIJoin.setClickable(true);
                btnIJoin.setVisibility(View.VISIBLE);
                btnIExit.setVisibility(View.GONE);
                btnIJoin.setText(getString(R.string.sign_three_note));
                btnIJoin.setBackgroundResource(R.drawable.btn_big_blue_selector);
                if (!isFirst) {
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.exit_success), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if ("12".equals(deepDetailModel.getStatus())) {
                // Statuses "12" and "13" show a gray, unclickable join button with different
                // texts.
                btnIExit.setClickable(false);
                btnIJoin.setClickable(false);
                btnAddRemark.setVisibility(View.GONE);
                btnIJoin.setVisibility(View.VISIBLE);
                btnIExit.setVisibility(View.GONE);
                btnIJoin.setText(getString(R.string.sign_four_note));
                btnIJoin.setBackgroundResource(R.drawable.btn_big_gray_press);
                if (!isFirst) {
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.sign_four_note),
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("13".equals(deepDetailModel.getStatus())) {
                btnIExit.setClickable(false);
                btnIJoin.setClickable(false);
                btnAddRemark.setVisibility(View.GONE);
                btnIJoin.setVisibility(View.VISIBLE);
                btnIExit.setVisibility(View.GONE);
                btnIJoin.setText(getString(R.string.attend_full));
                btnIJoin.setBackgroundResource(R.drawable.btn_big_gray_press);
                if (!isFirst) {
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.attend_full), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if ("14".equals(deepDetailModel.getStatus())) {
                // Status "14" is the only one with a clickable exit button. The exit tap opens the
                // confirmation dialog in isWithdrawTeam.
                btnIExit.setClickable(true);
                btnIJoin.setClickable(false);
                btnIJoin.setVisibility(View.GONE);
                btnIExit.setVisibility(View.VISIBLE);
                btnIExit.setText(getString(R.string.exit_activity));
                btnIExit.setBackgroundResource(R.drawable.btn_big_blue_selector);

                if (!isFirst) {
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.attend_success),
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("15".equals(deepDetailModel.getStatus())) {
                // Status "15" shows the exit button grayed out and not clickable, with the success
                // text instead of the exit text.
                btnIExit.setClickable(false);
                btnIJoin.setClickable(false);
                btnIJoin.setVisibility(View.GONE);
                btnIExit.setVisibility(View.VISIBLE);
                btnIExit.setText(getString(R.string.attend_success));
                btnIExit.setBackgroundResource(R.drawable.btn_big_gray_press);
                if (!isFirst) {
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.attend_success),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // The start or end time row is drawn on the first pass and whenever the status is
            // "99". After other later changes it keeps what it showed before.
            if (isFirst || "99".equals(deepDetailModel.getStatus())) {
                showAttendActivityTime(deepDetailModel.getStatus());
            }
        }
    }

    /**
     * The time to enrollment is computed against the server's currentTime, not the device clock.
     * When the status is "10" or the stored status is "99", the join button shows whole days if at
     * least one remains, whole hours if at least one hour remains, and otherwise a live minute and
     * second countdown. Any other status shows the enrollment end time and hides the reminder row.
     */
    private void showAttendActivityTime(String status) {
        if ("10".equals(status) || "99".equals(deepDetailModel.getStatus())) {
            // Examples: 26 hours left gives 1 day, 3.5 hours gives 3 hours, and 40 minutes starts
            // doDigitalClock. A negative value means enrollment has started and also goes to the
            // countdown, which shows zero and stops.
            long subTime = deepDetailModel.getDtEnrollStart()
                    - deepDetailModel.getCurrentTime();
            tvStartDate.setText(getString(R.string.activity_start_time)
                    + TimeUtils.getTimeByYear2(deepDetailModel
                    .getDtEnrollStart()));
            // endTime is shared with the countdown and with the btnIJoin check, which allows
            // joining only when fewer than 3000 ms remain.
            endTime = subTime;
            long intervalDays = subTime / (1000 * 60 * 60 * 24);
            if (intervalDays > 0) {
                btnIJoin.setText("距离报名开始还有" + intervalDays + "天");
            } else if (subTime >= oneHour) {
                btnIJoin.setText("距离报名开始还有" + (subTime / oneHour) + "小时");
            } else {
                doDigitalClock();
            }
        } else {
            // Outside the not-yet-open states the reminder is hidden, because a reminder only
            // applies before enrollment starts.
            tvStartDate.setText(getString(R.string.activity_end_time)
                    + TimeUtils.getTimeByYear2(deepDetailModel.getDtEnrollEnd()));
            tvRemindDate.setVisibility(View.GONE);
        }
    }

    /**
     * praiseNameLimit is the index of the last name drawn without a trailing comma when ten names
     * are shown.
     */
    int praiseNameLimit = 9;

    /**
     * Builds the visible praiser names. With isAdd=true, after the current user praised locally,
     * the user is put first if not already among the names taken. With more than ten praisers the
     * list is cut to ten and an extra "more" entry with the total is appended. listPraiseModel
     * must then hold at least ten entries.
     */
    private void initPraiseMember(boolean isAdd) {
        listPraiserModelTen.clear();
        if (isAdd) {
            boolean isContain = false;
            // The count has already been incremented. With a count of 15, the first ten stored
            // praisers are taken, and if the current user is not among them the tenth is dropped
            // and the user is put at index 0.
            if (deepDetailModel.getPraiseCnt() > 10) {
                for (int i = 0; i < 10; i++) {
                    SquarePraisersModel model = listPraiseModel.get(i);
                    if (mLoginModel.getId().equals(model.getUserId())) {
                        isContain = true;
                    }
                    listPraiserModelTen.add(model);
                }
                // Removing index 9 before inserting at 0 keeps the list at exactly ten names.
                if (!isContain) {
                    listPraiserModelTen.remove(9);
                    SquarePraisersModel model = new SquarePraisersModel();
                    model.setUserId(mLoginModel.getId());
                    model.setUsername(mLoginModel.getName());
                    listPraiserModelTen.add(0, model);
                }
            } else {

                // With ten or fewer praisers all are copied, and the current user is added at the
                // front when missing, so 3 stored names become 4 shown.
                for (int i = 0; i < listPraiseModel.size(); i++) {
                    SquarePraisersModel model = listPraiseModel.get(i);
                    if (mLoginModel.getId().equals(model.getUserId())) {
                        isContain = true;
                    }
                    listPraiserModelTen.add(model);
                }
                if (!isContain) {
                    SquarePraisersModel model = new SquarePraisersModel();
                    model.setUserId(mLoginModel.getId());
                    model.setUsername(mLoginModel.getName());
                    listPraiserModelTen.add(0, model);
                }
            }

        } else {
            // Without a local praise, the first ten stored praisers are shown as they are.
            if (deepDetailModel.getPraiseCnt() > 10) {
                for (int i = 0; i < 10; i++) {
                    SquarePraisersModel model = listPraiseModel.get(i);
                    listPraiserModelTen.add(model);
                }
            } else {
                listPraiserModelTen.addAll(listPraiseModel);
            }
        }

        // The row is cleared and redrawn in full each time, and genCommendMemberItem uses the
        // index to decide the punctuation.
        flPraise.removeAllViews();
        for (int i = 0; i < listPraiserModelTen.size(); i++) {
            SquarePraisersModel model = listPraiserModelTen.get(i);
            genCommendMemberItem(model, i);
        }
        // The entry with user id "morethan" carries the total count and is drawn with index -1.
        // Taps on it are ignored.
        if (deepDetailModel.getPraiseCnt() > 10) {
            SquarePraisersModel model = new SquarePraisersModel();
            model.setUserId("morethan");
            model.setUsername(getResources().getString(
                            R.string.more_praise_start)
                            + deepDetailModel.getPraiseCnt()
                            + getResources().getString(
                            R.string.more_praise_end));
            genCommendMemberItem(model, -1);
        }
    }

    /**
     * Removes the current user's name after a local cancel. Users are matched by display name, not
     * id. When at least 11 praisers are stored, the eleventh, index 10, moves up to keep ten names
     * visible.
     */
    private void initCancelPriseMemberView() {
        int size = listPraiseModel.size();
        // An empty visible list is first rebuilt from the stored praisers before the removal,
        // which happens when the praise came from an earlier load.
        if (listPraiserModelTen == null || listPraiserModelTen.size() == 0) {
            listPraiserModelTen = new ArrayList<SquarePraisersModel>();
            // Example: 12 stored praisers with the user among the first ten give the other nine
            // plus the praiser at index 10.
            if (size >= 11) {
                SquarePraisersModel praisersModel = listPraiseModel.get(10);
                listPraiserModelTen.addAll(listPraiseModel.subList(0, 10));
                for (SquarePraisersModel model : listPraiserModelTen) {
                    if (mLoginModel.getName().equals(model.getUsername())) {
                        listPraiserModelTen.remove(model);
                        listPraiserModelTen.add(praisersModel);
                        break;
                    }
                }
            } else if (size <= 10) {
                listPraiserModelTen.addAll(listPraiseModel);
                for (SquarePraisersModel model : listPraiserModelTen) {
                    if (mLoginModel.getName().equals(model.getUsername())) {
                        listPraiserModelTen.remove(model);
                        break;
                    }
                }
            }
        } else {
            // When names are already shown, only the user's name is removed. The eleventh stored
            // praiser is then appended if one exists, even if the user's name was not in the list.
            for (SquarePraisersModel model : listPraiserModelTen) {
                if (mLoginModel.getName().equals(model.getUsername())) {
                    listPraiserModelTen.remove(model);
                    break;
                }
            }
            // With exactly ten stored praisers nothing fills the gap, so nine names remain.
            if (size >= 11) {
                SquarePraisersModel praisersModel = listPraiseModel.get(10);
                listPraiserModelTen.add(praisersModel);
            }
        }

        flPraise.removeAllViews();
        for (int i = 0; i < listPraiserModelTen.size(); i++) {
            SquarePraisersModel model = listPraiserModelTen.get(i);
            genCommendMemberItem(model, i);
        }
        if (deepDetailModel.getPraiseCnt() > 10) {
            SquarePraisersModel model = new SquarePraisersModel();
            model.setUserId("morethan");
            model.setUsername(getResources().getString(
                            R.string.more_praise_start)
                            + deepDetailModel.getPraiseCnt()
                            + getResources().getString(
                            R.string.more_praise_end));
            genCommendMemberItem(model, -1);
        }
    }

    /**
     * Sends the praise request silently, with no dialog. On success the count is incremented and
     * the names row is rebuilt locally instead of reloading the detail.
     */
    public void addPraise() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }

        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/add-praise.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/add-praise.json");
        } else {
            url = URLList.getFullUrl("/rest/square/add-praise.json");
        }

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("id", squareId);
        // The two extra booleans are forwarded to XHttpClient in the same way by the praise,
        // cancel, reply and collect requests.
        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                false, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (null != payload) {

                    // The count must be updated before showLayoutPraisePerson and
                    // initPraiseMember, since both read getPraiseCnt.
                    deepDetailModel.setPraiseCnt(deepDetailModel.getPraiseCnt() + 1);
                    praisedFlag = "1";
                    tvPraiseCount.setText(deepDetailModel.getPraiseCnt() + "");
                    tvPraiseCount.setTextColor(getResources().getColor(R.color.schedule_mine_color));
                    showLayoutPraisePerson();
                    initPraiseMember(true);
                    ivPraise.setBackgroundResource(R.drawable.zan_red_icon);
                    Toast.makeText(SquareDetailActivity.this,
                            getResources().getString(R.string.add_praise_success),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The praise button is disabled for the duration of the request, so a second tap
                // cannot send a second praise.
                layoutPraise.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                layoutPraise.setClickable(true);
                // onClick hides the comment box when the praise button is tapped, and it is shown
                // again here whatever the result.
                etSend.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(REFRESH_VIEW);
            }

        });

    }

    /**
     * Mirrors addPraise for the cancel endpoint: the count is decremented locally, the user's name
     * is removed and the icon and count colour go back to gray.
     */
    public void cancelPraise() {

        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }

        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/cancel-praise.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/cancel-praise.json");
        } else {
            url = URLList.getFullUrl("/rest/square/cancel-praise.json");
        }

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("id", squareId);
        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                false, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (null != payload) {
                    // The count is decremented before the view rebuilds, which show the "more"
                    // entry only while it stays above ten.
                    deepDetailModel.setPraiseCnt(deepDetailModel.getPraiseCnt() - 1);
                    praisedFlag = "0";
                    tvPraiseCount.setText(deepDetailModel.getPraiseCnt() + "");
                    tvPraiseCount.setTextColor(getResources().getColor(R.color.tw_dark_gray));
                    showLayoutPraisePerson();
                    initCancelPriseMemberView();
                    ivPraise.setBackgroundResource(R.drawable.zan_gray_icon);
                    Toast.makeText(SquareDetailActivity.this,
                            getResources().getString(R.string.cancel_praise_success),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                layoutPraise.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                layoutPraise.setClickable(true);
                etSend.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(REFRESH_VIEW);
            }

        });

    }

    /**
     * Shows the comment box, focuses it and forces the soft keyboard open. The reply messages in
     * the Handler call this after setting the reply target.
     */
    private void showKeyboard() {
        etSend.setVisibility(View.VISIBLE);
        etSend.requestFocus();
        etSend.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) etSend.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the scroll
        // listener, onPause, onDestroy and a successful reply do.
        imm.showSoftInput(etSend, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The keyboard is hidden using the comment box's window token, and only when the input method
     * manager reports it active.
     */
    private void hidenKeyborad() {
        InputMethodManager imm = (InputMethodManager) etSend.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etSend.getApplicationWindowToken(), 0);
        }
    }

    /**
     * One switch handles every clickable view wired up in initAction, plus the logo. A new Intent
     * is created for each click and filled only by the branch that needs it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Both the attend row and the gallery open the full participant list for this item.
            case R.id.llAttendView: // 查看所有参与者
            case R.id.id_gallery: // 查看所有参与者
                intent.setClass(this, SquareDetailAttendListActivity.class);
                intent.putExtra("squareId", squareId);
                intent.putExtra("from", "activity");
                startActivity(intent);

                break;
            // The praise names row opens the list of every praiser.
            case R.id.layoutPraisePerson:// 评论点赞一栏
                intent.setClass(mContext, SquarePraiserActivity.class);
                intent.putExtra("squareId", squareId);
                startActivity(intent);
                break;
            // Chooses how much SquareReadActivity may show. With unread tracking on and its
            // results open, or when the current user sent the item, the option for all readers and
            // non-readers is passed; otherwise only readers.
            case R.id.llLookLayout:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The read-list result comes back through REQ_READ_NUM and updates the counts
                // shown in tvLookCount.
                if (deepDetailModel.getUsingUnread() == 1) {
                    if (deepDetailModel.getOpenUnreadResult() == 1) {
                        intent.putExtra("look_flag",
                                FindConstant.FIND_READ_OPTIONALL);
                    } else {
                        if (StringUtils.checkNull(deepDetailModel.getSenderId())
                                .equals(mLoginModel.getId())) {
                            intent.putExtra("look_flag",
                                    FindConstant.FIND_READ_OPTIONALL);
                        } else {
                            intent.putExtra("look_flag",
                                    FindConstant.FIND_READ_OPTIONREAD);
                        }
                    }
                } else {
                    intent.putExtra("look_flag",
                            FindConstant.FIND_READ_OPTIONREAD);
                }
                intent.setClass(mContext, SquareReadActivity.class);
                intent.putExtra("squareId", squareId);
                startActivityForResult(intent, REQ_READ_NUM);
                break;
            // Flips the sort order and reloads the first page with a dialog. Paging and both
            // comment lists are reset first, so rows from the old order do not mix with the new
            // ones.
            case R.id.layoutNewOld:
                offset = null;
                PAGE_SIZE = 10;
                // The locally added comments are dropped as well, since the reload replaces every
                // row.
                if (addListSquareCommentsModel != null) {
                    addListSquareCommentsModel.clear();
                }
                if (listModel != null) {
                    listModel.clear();
                }
                // The order flag and orderby change together before the request, which reads
                // orderby.
                if (isNewToOld) {
                    isNewToOld = false;
                    orderby = "0";
                    getCommentByPage(true);
                } else {
                    isNewToOld = true;
                    orderby = "1";
                    getCommentByPage(true);
                }

                initOrderView();
                break;
            // Auto refresh raises the page size to 100 and starts a daemon Timer that fires every
            // 5 s. The TimerTask runs off the main thread, so it only posts AUTO_REFLUSH to the
            // handler, which loads the comments again from the first page.
            case R.id.layoutAutoReflush:
                if (isAutoReflush) {
                    PAGE_SIZE = 10;
                    cancelTask();
                } else {
                    PAGE_SIZE = 100;
                    isAutoReflush = true;
                    // The TimerTask must be a fresh instance, because a TimerTask that has been
                    // cancelled cannot be scheduled again; initTask creates it.
                    timer = new Timer(true);
                    initTask();
                    // The delay of 0 makes the first refresh run right away.
                    timer.schedule(task, 0, 5 * 1000);
                    initReflushView();
                }
                break;
            // The logo is only clickable for non-company items, and it opens the sender's profile.
            case R.id.ivLogo: // 点击头像查看发布者资料
                intent.setClass(this, MemberDetailActivity.class);
                intent.putExtra("id", deepDetailModel.getSenderId());
                startActivity(intent);

                break;
            // The single picture opens the viewer at index 0. The raw paths serve as small images
            // and the formatted URLs as full-size images.
            case R.id.ivSiglePhoto:
                gvDealPicUrls.clear();
                if (mPicData != null && mPicData.size() > 0) {
                    int s = mPicData.size();
                    for (int i = 0; i < s; i++) {
                        gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
                    }
                }

                // When mPicData is empty, the viewer still opens, with empty URL lists.
                intent = ConstantParams.getBigImageListIntent(SquareDetailActivity.this,
                        gvDealPicUrls, mPicData, PxUtils.dip2px(SquareDetailActivity.this, 100), PxUtils.dip2px(SquareDetailActivity.this, 100), 0);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;
            case R.id.tvSend:
                // isSendingReply blocks a second send while a reply request is in flight, on top
                // of the double-tap check.
                if (Utils.isFastDoubleClick() || isSendingReply) {
                    return;
                }
                String contents = etSend.getText().toString();
                // Text made only of whitespace is rejected with a toast and nothing is sent.
                if (contents == null || contents.length() <= 0 || "".equals(contents.trim())) {
                    Toast.makeText(this, getResources().getString(R.string.empty_comment_content), Toast.LENGTH_SHORT).show();
                    return;
                }

                sendReply(contents);
                break;
            // The praise button hides the comment box and sends ADD_PRAISE or CANCEL_PRAISE
            // through the Handler, depending on praisedFlag.
            case R.id.layoutPraise:
                etSend.setVisibility(View.GONE);
                // A different double-tap check from the other buttons is used here,
                // isFastDoubleClick2.
                if (Utils.isFastDoubleClick2()) {
                    return;
                }
                if (praisedFlag.equals("0")) {
                    handler.sendEmptyMessage(ADD_PRAISE);
                } else {
                    handler.sendEmptyMessage(CANCEL_PRAISE);
                }
                break;
            // A top-level comment is written in CommentCreateActivity, and its result is added to
            // the list in onActivityResult.
            case R.id.layoutComment:
                intent.setClass(this, CommentCreateActivity.class);
                intent.putExtra("squareId", squareId);
                intent.putExtra("commentTag", "find");
                if (null != deepDetailModel) {
                    intent.putExtra("content", deepDetailModel.getTitle());
                }
                // For items addressed to groups, the receiver group ids are passed on with the
                // comment.
                if (null != deepDetailModel && !TextUtils.isEmpty(deepDetailModel.getReceiverType())
                        && deepDetailModel.getReceiverType().equals("GROUP")) {
                    intent.putExtra("groupIds", deepDetailModel.getReceiverIds());
                }
                startActivityForResult(intent, CERATE_COMMENT);
                break;
            // The collect button toggles from the current collected state, and the new state is
            // applied only after the server accepts it.
            case R.id.layoutCollect:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (deepDetailModel.isCollect()) {
                    add_Cancel_Favourite(false);
                } else {
                    add_Cancel_Favourite(true);
                }
                break;
            case R.id.layoutShare:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // When the detail forbids sharing, a toast is shown and no popup opens.
                if (deepDetailModel != null && !deepDetailModel.isAllowShare()) {
                    ToastUtils.show(mContext, "该活动不允许转发!", 1);
                    return;
                }

                showSharePopupWindow();
                break;
            // Checks the participant limit and the time to enrollment before sending the join
            // request. When enrollment is more than three seconds away, a throttled "not started"
            // toast is shown instead.
            case R.id.btnIJoin: // 参与活动
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (null != deepDetailModel) {
                    // With an upper limit of 20, 21 active participants block the request locally,
                    // while exactly 20 still let it through to the server.
                    int upperLimit = deepDetailModel.getUpperLimit();
                    if (upperLimit < alreadyAttendModels.size()) {
                        Toast.makeText(
                                SquareDetailActivity.this,
                                getResources().getString(R.string.upper_limit),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // 3 * 1000 gives a three-second margin, so a tap just before the countdown ends is
                // still sent.
                if (endTime < 3 * 1000) {
                    toAttendTeam();
                } else {
                    showTextToast(getResources().getString(R.string.sign_one_note));
                }
                break;
            // Withdrawing always goes through a confirmation dialog first.
            case R.id.btnIExit: // 退出活动
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                isWithdrawTeam();
                break;
            // Opens AddRemarkActivity for this item.
            case R.id.btnAddRemark:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(this, AddRemarkActivity.class);
                intent.putExtra("squareId", squareId);
                startActivity(intent);

                break;
            // The cover photo opens BigImageListActivity directly, with the same single URL as
            // both the small and the full image.
            case R.id.ivPhoto:
                mPicUrls.clear();
                ivDealPicUrls.clear();
                mPicUrls.add(siglePicUrl);
                ivDealPicUrls.add(siglePicUrl);
                intent = new Intent(this, BigImageListActivity.class);

                intent.putStringArrayListExtra("bitmap_small_url",
                        mPicUrls);
                intent.putStringArrayListExtra("urls", ivDealPicUrls);
                intent.putExtra("init", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;
        }
    }

    /**
     * Leaving with Back also stops the auto-refresh timer, so it does not keep posting messages to
     * this page's Handler.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onDestroy calls cancelTask again. The null check on timer makes the second call do
        // nothing except redraw the indicator.
        cancelTask();
    }

    /**
     * Cancels the current TimerTask and the Timer and drops the Timer reference. Toggling auto
     * refresh off resets the page size in the click handler, not here.
     */
    private void cancelTask() {
        isAutoReflush = false;
        if (timer != null) {
            task.cancel();
            timer.cancel();
            timer = null;
        }
        initReflushView();
    }

    /**
     * Matches the sort icon and label to isNewToOld.
     */
    private void initOrderView() {
        if (isNewToOld) {
            ivNewOld.setImageResource(R.drawable.new_to_old);
            tvNewOld.setText(getResources().getString(R.string.new_to_old));
        } else {
            ivNewOld.setImageResource(R.drawable.old_to_new);
            tvNewOld.setText(getResources().getString(R.string.ole_to_new));
        }
    }

    /**
     * Colours the auto-refresh icon and label from isAutoReflush. It is called after each toggle
     * and from cancelTask.
     */
    private void initReflushView() {
        if (isAutoReflush) {
            ivAutoReflush.setBackgroundResource(R.drawable.auto_reflush_true);
            tvAutoReflush.setTextColor(getResources().getColor(R.color.tw_red));
        } else {
            ivAutoReflush.setBackgroundResource(R.drawable.auto_reflush_false);
            tvAutoReflush.setTextColor(getResources().getColor(R.color.tw_dark_gray));
        }
    }

    /**
     * The task runs on the Timer's background thread, so it touches no views and only posts
     * AUTO_REFLUSH to the main-thread Handler.
     */
    private void initTask() {
        task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = AUTO_REFLUSH;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * toWithdrawTeam runs only after the user confirms. Both buttons dismiss the dialog.
     */
    private void isWithdrawTeam() {
        Dialog dialog = DialogUtils.createNormalDialog(
                SquareDetailActivity.this, 0,
                getResources().getString(R.string.kindly_reminder),
                getResources().getString(R.string.withdrawteam_note),
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toWithdrawTeam();
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Every return hides the keyboard. Only RESULT_OK results are processed: a new comment is
     * added locally, an edit reloads the page, the read list updates the read counts, and a
     * forward adds to the forward count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The keyboard is hidden before the result is checked, so even a cancelled screen leaves
        // it closed.
        hidenKeyborad();
        if (resultCode == Activity.RESULT_OK) {
            // CommentCreateActivity must return the new comment in "squareCommentsModel", because
            // data is read without a null check on RESULT_OK.
            if (requestCode == CERATE_COMMENT) {
                SquareCommentsModel model = data
                        .getParcelableExtra("squareCommentsModel");
                deepDetailModel.setComentCnt(deepDetailModel.getComentCnt() + 1);
                tvCommentCount.setText(deepDetailModel.getComentCnt() + "");

                // In newest-first order (orderby "1") the comment goes to the top; otherwise it
                // goes to the end.
                if (orderby.equals("1")) {
                    listModel.add(0, model);
                } else {
                    listModel.add(model);
                }

                // The comment is also recorded in addListSquareCommentsModel, so the next page
                // load in oldest-first order removes this local copy before adding the loaded
                // rows.
                if (addListSquareCommentsModel == null) {
                    addListSquareCommentsModel = new ArrayList<SquareCommentsModel>();
                }
                addListSquareCommentsModel.add(model);
                mSquareCommentAdapter.notifyDataSetChanged();
                layoutNoComment.setVisibility(View.GONE);
                // setSelection scrolls to the new comment after a short delay, once the adapter
                // has redrawn.
                setSelection();
                layoutPraiseComment.setVisibility(View.VISIBLE);

            } else if (requestCode == REQ_EDIT_NOTICE) {
                // An edit may change any field, so the page is reloaded from the server rather
                // than patched.
                initView(false);
            } else if (requestCode == REQ_READ_NUM) {
                // Only positive counts replace the current ones, so a zero or missing extra leaves
                // the displayed numbers unchanged.
                if (data != null) {
                    if (data.hasExtra("readAmount")
                            && data.getIntExtra("readAmount", 0) > 0) {
                        int personNum = data.getIntExtra(
                                "readAmount", 0);
                        deepDetailModel.setViewManCnt(personNum);
                        viewCnt = deepDetailModel.getViewManCnt();
                    }
                    if (data.hasExtra("unReadAmount")
                            && data.getIntExtra("unReadAmount", 0) > 0) {
                        int personUnReadNum = data.getIntExtra(
                                "unReadAmount", 0);
                        deepDetailModel.setUnReadCnt(personUnReadNum);
                    }
                    toInitReadView();
                }
            } else if (requestCode == REQ_FORWARD) {
                // A result without "forwardCnt" is ignored. Otherwise the returned number is added
                // to the current count: 4 existing forwards and a result of 2 show 6.
                if (data == null || !data.hasExtra("forwardCnt")) {
                    return;
                }
                int cnt = data.getIntExtra("forwardCnt", 0);
                deepDetailModel.setForwardCnt(deepDetailModel.getForwardCnt()
                        + cnt);
                tvForwardCount.setText(deepDetailModel.getForwardCnt() + "");
            }
        }
    }

    /**
     * Unread counts are shown only when unread tracking is on and either its results are open or
     * the viewer is the sender. Otherwise the row shows the read count alone.
     */
    private void toInitReadView() {
        if (deepDetailModel.getUsingUnread() == 1) {
            if (deepDetailModel.getOpenUnreadResult() == 1) {
                tvLookCount.setText(viewCnt + getString(R.string.look_count)
                        + "," + deepDetailModel.getUnReadCnt()
                        + getString(R.string.unlook_count));
            } else {
                if (StringUtils.checkNull(deepDetailModel.getSenderId())
                        .equals(mLoginModel.getId())) {
                    tvLookCount.setText(viewCnt
                            + getString(R.string.look_count) + ","
                            + deepDetailModel.getUnReadCnt()
                            + getString(R.string.unlook_count));
                } else {
                    tvLookCount.setText(viewCnt
                            + getString(R.string.look_count));
                }
            }
        } else {
            tvLookCount.setText(viewCnt + getString(R.string.look_count));
        }

    }

    /**
     * Waits 300 ms so that the adapter has laid out the new rows, then updates the empty
     * placeholder and scrolls.
     */
    private void setSelection() {
        Handler handler = new Handler();
        // The Handler is created on the main thread where setSelection runs, so the Runnable may
        // touch views.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deepDetailModel.getComentCnt() > 0) {
                    layoutNoComment.setVisibility(View.GONE);
                } else {
                    layoutNoComment.setVisibility(View.VISIBLE);
                }
                // Position 0 is the header, so 1 is the first comment in newest-first order. In
                // the other order listModel.size() is the last comment, because the header shifts
                // every row by one.
                if (isNewToOld) {
                    mRecyclerView.scrollToPosition(1);
                } else {
                    mRecyclerView.scrollToPosition(listModel.size());
                }

            }
        }, 300);
    }

    /**
     * toDeleteActivity runs only after the user confirms.
     */
    private void isToDeleteActivity() {
        Dialog dialog = DialogUtils.createNormalDialog(
                SquareDetailActivity.this, 0,
                getResources().getString(R.string.kindly_reminder),
                getResources().getString(R.string.isdelete_activity_note),
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDeleteActivity();
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Deletes the item on the server. On success it removes the local cache entry, broadcasts a
     * delete for this squareId and topic to the find screens, and closes the page.
     */
    private void toDeleteActivity() {
        if (!XHttpHelper.checkHttp(this)) {
            return;
        }
        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/delete.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/delete.json");
        } else {
            url = URLList.getFullUrl("/rest/square/delete.json");
        }

        XHttpParams params = new XHttpParamsWithToken(this);
        params.put("userId", mLoginModel.getId());
        params.put("id", squareId);

        XHttpClient.post(url, params, new XHttpHandler(this, false,
                getString(R.string.loading), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header,
                                  String responseBody) {
                JSONObject jsonObject = XHttpHelper.checkError(SquareDetailActivity.this,
                        responseBody);
                if (null != jsonObject) {
                    // The cached copy is removed so that list screens reading the local database
                    // do not show the deleted item.
                    SquareDealDBHelper.deleteSquareModel(squareId);
                    Intent intent = new Intent();
                    intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
                    // "do" carries "send" plus the topic name and "Ido" carries "delete", so
                    // receivers can tell which list to update.
                    intent.putExtra("do", "send" + topicName);
                    intent.putExtra("Ido", "delete");
                    intent.putExtra("squareId", squareId);
                    sendBroadcast(intent);
                    // Set before finish so that onDestroy does not also broadcast praise counts
                    // for the deleted item.
                    isDeleteSuccess = true;
                    Toast.makeText(SquareDetailActivity.this,
                            getString(R.string.delete_success),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Sends a reply to the comment selected through a Handler message. cmnId, rId and target come
     * from REPLY_COMMENT or REPLY_COMMENT_REPLY. On success the reply is built locally and the
     * comment at mPosition is replaced by a copy whose reply list has the new reply at the end.
     */
    private void sendReply(String contents) {
        etSend.setVisibility(View.VISIBLE);
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/reply.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/reply.json");
        } else {
            url = URLList.getFullUrl("/rest/square/reply.json");
        }

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("squareId", squareId);
        // cmnId is the comment id and rId the receiver's user id. Both are null when no reply
        // target has been chosen since the page opened.
        params.put("cmntId", cmnId);
        params.put("rId", rId);
        params.put("content", contents);
        // target is the id of the reply being answered and is sent only when replying to a reply.
        // A direct comment reply leaves it null.
        if (target != null) {
            params.put("target", target);
        }

        // Company items also send the company id taken from the intent.
        if ("COMPANY".equals(category)) {
            params.put("companyId", companyId);
        }

        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                true, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);

                // The local reply uses the id returned by the server, and the sender and receiver
                // names known on the device.
                if (null != payload) {
                    String id = payload.optString("id");

                    LogUtils.d("cq", id);
                    etSend.setText("");
                    hidenKeyborad();
                    ReplieModel rModle = new ReplieModel();
                    rModle.setCmntId(cmnId);
                    rModle.setContent(contents);
                    rModle.setId(id);
                    rModle.setReceiverId(rId);
                    rModle.setReceiverName(replyName);
                    rModle.setSenderId(mLoginModel.getId());
                    rModle.setSenderName(mLoginModel.getName());
                    rModle.setTarget(target);
                    // The timestamp is the device time in milliseconds as a string, for display
                    // until the next reload brings the server's value.
                    rModle.setDtstamp(System.currentTimeMillis() + "");
                    LogUtils.d("cq", scmModel + "  ---");
                    SquareCommentsModel scMo;
                    // A comment passed in the message (scmModel) is used first; otherwise the
                    // comment is read from listModel at mPosition.
                    if (scmModel != null) {
                        scMo = scmModel;
                    } else {
                        // mPosition is -1 after a previous send; nothing is then added locally.
                        if (mPosition < 0) {
                            target = null;
                            return;
                        }
                        scMo = listModel.get(mPosition);
                    }
                    // A new comment object is built from the listed fields rather than editing the
                    // old one. Any field not copied here is missing from the row until the next
                    // reload.
                    SquareCommentsModel scMo1 = new SquareCommentsModel();

                    scMo1.setContent(scMo.getContent());
                    scMo1.setDtstamp(scMo.getDtstamp());
                    scMo1.setId(scMo.getId());
                    scMo1.setPraiserCnt(scMo.getPraiserCnt());
                    scMo1.setPraisers(scMo.getPraisers());
                    scMo1.setUserAvatarUrl(scMo.getUserAvatarUrl());
                    scMo1.setUserId(scMo.getUserId());
                    scMo1.setUsername(scMo.getUsername());
                    scMo1.setPics(scMo.getPics());
                    // The reply list is copied before the new reply is added, so the old comment
                    // object's list is not changed.
                    ArrayList<ReplieModel> listReplyModel = new ArrayList<ReplieModel>();
                    if (scMo.getReplies() != null) {
                        listReplyModel.addAll(scMo.getReplies());
                    }
                    listReplyModel.add(rModle);
                    scMo1.setReplies(listReplyModel);
                    // Removing and re-inserting at the same index keeps the comment's position in
                    // the list.
                    listModel.remove(mPosition);
                    listModel.add(mPosition, scMo1);
                    mSquareCommentAdapter.notifyDataSetChanged();
                    // The reply state is cleared so that the next send needs a fresh target
                    // message.
                    mPosition = -1;
                    scmModel = null;
                    target = null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The flag is also cleared in onFinish, so it stays false after both success and
                // failure.
                isSendingReply = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] header,
                                  String responseBody, Throwable throwable) {
                super.onFailure(statusCode, header, responseBody, throwable);
                isSendingReply = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isSendingReply = false;
            }

        });

    }

    /**
     * 分页获取评论
     */
    private void getCommentByPage(final boolean isReflush) {
        // Loads one page of comments by offset, using PAGE_SIZE and the current sort order. The
        // first page (offset null) replaces the counts and the list. Later pages are appended, and
        // offset moves to the last id received. isReflush controls the dialog and the scroll after
        // loading.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }

        // This endpoint is the same for every FROM_WHERE value, unlike the other requests here.
        String url = URLList.getFullUrl("/rest/square/get-comments-by-offset.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("squareId", squareId);
        // Without an offset the server returns the first page.
        if (offset != null) {
            params.put("offset", offset);
        }
        params.put("orderby", orderby);
        // During auto refresh PAGE_SIZE is 100, so each 5-second reload fetches up to 100 comments
        // from the top.
        params.put("limit", PAGE_SIZE);
        // isReflush doubles as the dialog flag, so order changes and auto refreshes show a
        // progress dialog while scroll paging does not.
        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                isReflush, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (null != payload) {
                    JSONObject page = payload.optJSONObject("page");
                    // The "page" object must be present in a successful payload, since it is read
                    // without a null check.
                    hasMore = page.optBoolean("hasMore");
                    int cmntCnt = payload.optInt("cmntCnt");
                    int praiseCnt = payload.optInt("praiseCnt");
                    // Only the first page carries counts that are trusted. They overwrite the
                    // detail's counts and redraw the counters and praise row.
                    if (offset == null) {
                        if (deepDetailModel != null) {
                            deepDetailModel.setComentCnt(cmntCnt);
                            deepDetailModel.setPraiseCnt(praiseCnt);
                            showLayoutPraisePerson();
                        }
                        // With zero comments the list is emptied even if no content array comes
                        // back.
                        if (cmntCnt == 0) {
                            listModel.clear();
                            mSquareCommentAdapter.notifyDataSetChanged();
                        }
                    }

                    JSONArray list = page.optJSONArray("content");
                    if (list != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<SquareCommentsModel>>() {
                        }.getType();
                        List<SquareCommentsModel> listModels = (List<SquareCommentsModel>) gson
                                .fromJson(list.toString(), listType);
                        // The first page replaces the rows; later pages keep them and append.
                        if (offset == null) {
                            listModel.clear();
                        }
                        // In oldest-first order, locally added comments are taken out first and
                        // the record of them is cleared, so the loaded pages decide where they
                        // appear. removeAll matches rows with SquareCommentsModel.equals.
                        if (orderby.equals("0") && addListSquareCommentsModel != null) {
                            listModel.removeAll(addListSquareCommentsModel);
                            addListSquareCommentsModel.clear();
                        }
                        listModel.addAll(listModels);
                        mSquareCommentAdapter.notifyDataSetChanged();
                        // The post-load scroll runs only on a reflush, and only when
                        // scrollPositionY is non-zero and above half the screen height.
                        if (isReflush && scrollPositionY != 0 && scrollPositionY < PxUtils.getDeviceHeight() / 2) {
                            setSelection();
                        }
                        if (listModels != null && listModels.size() > 0) {
                            // The next request continues after the last comment received. A page
                            // ending with id "c42" makes the next call send offset "c42". An empty
                            // page leaves offset unchanged.
                            offset = listModels.get(listModels.size() - 1).getId();
                        }
                    }

                    // showPage is inherited; it receives the negation of isReflush.
                    showPage(!isReflush);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                isLoading = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // The footer goes back to Normal so that the scroll listener can load again, and
                // it is removed once hasMore is false.
                if (hasMore) {
                    RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                } else {
                    RecyclerViewUtils.removeFooterView(mRecyclerView);
                }
                // Group announcements hide the empty placeholder after every load.
                if (FindConstant.FROM_WHERE == 2) {
                    layoutNoComment.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(REFRESH_VIEW);
            }

        });

    }

    /**
     * Moving the comment box up hides the praise and comment bar, and moving it back down shows
     * the bar again.
     */
    private void initListScrollEvent() {
        etSend.setOnPositionChangeListener(new CustomEditText.OnPositionChangesListener() {

            @Override
            public void onUpChange() {
                isCanHiden = false;
                layoutPraiseComment.setVisibility(View.GONE);
            }

            @Override
            public void onDownChange() {
                isCanHiden = true;
                layoutPraiseComment.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reaching the end of the list loads the next page, but only when the footer is not already
     * loading, the server reported more, and no request is in flight.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // The footer state is checked first, so repeated end-of-list events during one load
            // are ignored.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }

            // The footer is set to Loading before the request so that the next scroll event
            // returns early.
            if (hasMore && isLoading == false) {
                RecyclerViewStateUtils.setFooterViewState(SquareDetailActivity.this, mRecyclerView, LoadingFooter.State.Loading, null);
                getCommentByPage(false);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any scroll state change closes the keyboard, so scrolling while typing hides it.
            super.onScrollStateChanged(recyclerView, newState);
            hidenKeyborad();
        }
    };

    /**
     * Adds one praiser name to flPraise with its user id as the tag. The index decides the
     * punctuation: names before the last get a trailing comma, and the last shown name or the
     * tenth does not. Index -1 is the black "more" entry.
     */
    private void genCommendMemberItem(SquarePraisersModel model, int i) {
        View v = mInflater.inflate(R.layout.pick_item_praise, flPraise, false);

        v.setTag(model.getUserId());
        TextView t = (TextView) v.findViewById(R.id.text);
        // The "more" entry uses its username field for the full "more than N" text.
        if (i == -1) {
            t.setText(model.getUsername());
            t.setTag(model.getUserId());
            t.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
        } else if (i < praiseNameLimit && i != deepDetailModel.getPraiseCnt() - 1) {
            // With a praise count of 3, indices 0 and 1 get a comma and index 2, which is count -
            // 1, does not.
            t.setText(model.getUsername() + ",");
            t.setTag(model.getUserId());
            t.setTextColor(mContext.getResources().getColor(R.color.color_reply));
        } else if (i == praiseNameLimit
                || i == deepDetailModel.getPraiseCnt() - 1) {
            // With more than ten praisers, index 9 (praiseNameLimit) ends the list without a
            // comma, and the "more" entry follows.
            t.setText(model.getUsername());
            t.setTag(model.getUserId());
            t.setTextColor(mContext.getResources().getColor(R.color.color_reply));
        }
        t.setOnClickListener(new View.OnClickListener() // 名称点击
        {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;
                String id = (String) v.getTag();
                // The "more" entry's tag is "morethan", so tapping it opens nothing. Any other
                // name opens that user's profile.
                if (!"morethan".equals(id)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);

                }

            }
        });
        flPraise.addView(v);
    }

    /**
     * On close, the adapters are detached, the keyboard is hidden and the timer and countdown are
     * stopped. Unless the item was deleted, the comment and praise counts are broadcast back to
     * the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting the adapters to null is wrapped so that a failure there cannot stop the cleanup
        // that follows.
        try {
            gvPhoto.setAdapter(null);
            mRecyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hidenKeyborad();
        cancelTask();
        // Counts are read back from the text views, which hold the latest local changes, and are
        // written into the list model before the broadcast.
        if (!isDeleteSuccess) {

            Intent intent = new Intent();
            intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);

            // The broadcast is sent only when the page was opened with a list model that has a
            // non-empty praise count.
            if (detailModle != null
                    && detailModle.getPraiseCnt() != null
                    && !"".equals(detailModle.getPraiseCnt())) {
                detailModle.setComentCnt(tvCommentCount.getText().toString());
                detailModle.setPraiseCnt(tvPraiseCount.getText().toString());
                intent.putExtra("model", detailModle);
                intent.putExtra("do", "praise" + topicName);
                mContext.sendBroadcast(intent);
            }
        }
        // This unregisters the receiver registered in onCreate.
        if (closeActivityBroadCast != null) {
            unregisterReceiver(closeActivityBroadCast);
        }
        // The countdown is removed so that mTicker does not run against views of a destroyed
        // activity.
        if (mHandler != null && mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hidenKeyborad();

    }

    /**
     * Closes the page when a group broadcast carries delete=1. Other group broadcasts are ignored.
     */
    BroadcastReceiver closeActivityBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("delete", 0) == 1) {
                finish();
            }
        }
    };
    /**
     * mHandler runs the countdown on the main thread. mFirstIn makes the first countdown step
     * absorb the leftover milliseconds so that later ticks fall on whole seconds.
     */
    private Handler mHandler = new Handler();
    /**
     * doDigitalClock sets mFirstIn to true each time it starts a countdown.
     */
    private boolean mFirstIn = true;

    /**
     * Confirms deletion of one of the user's own replies. position is the reply's index inside its
     * comment. Cancelling restores the row background that was highlighted for the selection.
     */
    private void showDeleteComentReplyDialog(final String replyId, final int position) {
        Dialog dialog = DialogUtils.createNormalDialog(
                mContext, 0,
                mContext.getResources().getString(R.string.delete_reply_comment),
                null,
                mContext.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComentReply(replyId, position);
                    }
                }, mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only restores the background and leaves mPosition and
                        // scmModel as they were set.
                        ChangeBackground();
                    }
                });
        dialog.show();
    }

    /**
     * FindConstant.replyTextView is a static reference to the highlighted reply row. When it is
     * null there is nothing to restore.
     */
    public void ChangeBackground() {
        if (FindConstant.replyTextView == null) {
            return;
        }
        FindConstant.replyTextView.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.reply_item_bg));
    }

    /**
     * Deletes a reply on the server, then rebuilds the comment at mPosition locally without the
     * reply at the given index. mPosition must point at a valid comment, and position at a valid
     * reply in it.
     */
    private void deleteComentReply(String replyId, final int position) {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        String url;
        if (FindConstant.FROM_WHERE == 2) {
            url = URLList.getFullUrl("/rest/group/announcement/delete-reply.json");
        } else if (FindConstant.FROM_WHERE == 3) {
            url = URLList.getFullUrl("/rest/group/share/delete-reply.json");
        } else {
            url = URLList.getFullUrl("/rest/square/delete-reply.json");
        }

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("squareId", squareId);
        params.put("replyId", replyId);

        XHttpClient.post(url, params, true, false, new XHttpHandler(mContext,
                true, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (null != payload) {

                    SquareCommentsModel scMo;
                    // The comment passed in a REPLY_COMMENT_REPLY_MODEL message is used when
                    // present; otherwise the row is taken from listModel at mPosition.
                    if (scmModel != null) {
                        scMo = scmModel;
                    } else {
                        scMo = listModel.get(mPosition);
                    }
                    SquareCommentsModel scMo1 = new SquareCommentsModel();

                    scMo1.setContent(scMo.getContent());
                    scMo1.setDtstamp(scMo.getDtstamp());
                    scMo1.setId(scMo.getId());
                    scMo1.setPraiserCnt(scMo.getPraiserCnt());
                    scMo1.setPraisers(scMo.getPraisers());
                    scMo1.setUserAvatarUrl(scMo.getUserAvatarUrl());
                    scMo1.setUserId(scMo.getUserId());
                    scMo1.setUsername(scMo.getUsername());
                    scMo1.setPics(scMo.getPics());
                    ArrayList<ReplieModel> listReplyModel = new ArrayList<ReplieModel>();
                    LogUtils.d("cq", mPosition + "=====" + scMo.toString());
                    if (scMo.getReplies() != null) {
                        listReplyModel.addAll(scMo.getReplies());
                    }
                    // position is an int, so remove deletes by index: 0 removes the first reply
                    // shown under the comment.
                    listReplyModel.remove(position);
                    scMo1.setReplies(listReplyModel);
                    LogUtils.d("cq", "=====" + scMo1.toString());
                    // The rebuilt copy replaces the original at the same index, and the reply
                    // state is then cleared.
                    listModel.remove(mPosition);
                    listModel.add(mPosition, scMo1);
                    mSquareCommentAdapter.notifyDataSetChanged();
                    mPosition = -1;
                    scmModel = null;
                    target = null;

                }
            }
        });
    }

    /**
     * 加入或取消收藏
     *
     * @param isAdd true 加入收藏，false 取消收藏
     */
    private void add_Cancel_Favourite(final boolean isAdd) {
        // Collecting and uncollecting use separate endpoints for each FROM_WHERE value. The square
        // path's cancel call names the item targetId while the others use squareId, and every call
        // sends type "SQUARE" and the user id.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        String url;
        XHttpParams params = new XHttpParamsWithToken(mContext);

        if (isAdd) {
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/add-favourite.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/add-favourite.json");
            } else {
                url = URLList.getFullUrl("/rest/favourite/add.json");
            }

            // The company id is added only for collecting and only when one was passed in.
            if (!TextUtils.isEmpty(companyId)) {
                params.put("companyId", companyId);
            }
            params.put("squareId", squareId);

        } else {
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/cancel-favourite.json");
                params.put("squareId", squareId);
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/cancel-favourite.json");
                params.put("squareId", squareId);
            } else {
                // The plain favourite-cancel endpoint takes the item id as targetId.
                url = URLList.getFullUrl("/rest/favourite/cancel.json");
                params.put("targetId", squareId);
            }
        }

        // These two parameters are added after the branch, so every variant sends them.
        params.put("type", "SQUARE");
        params.put("userId", mLoginModel.getId());
        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                false, mContext.getString(R.string.operating), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (null != payload) {
                    // The collected flag and count change only after the server accepts the
                    // request, and initIsCollect then redraws the icon and count.
                    if (isAdd) {
                        deepDetailModel.setCollect(true);
                        deepDetailModel.setFavoriteCnt(deepDetailModel.getFavoriteCnt() + 1);
                        Toast.makeText(mContext, getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
                    } else {
                        deepDetailModel.setCollect(false);
                        deepDetailModel.setFavoriteCnt(deepDetailModel.getFavoriteCnt() - 1);
                        Toast.makeText(mContext, getResources().getString(R.string.cancel_collect_success), Toast.LENGTH_SHORT).show();
                    }
                    initIsCollect();
                }
            }

        });
    }

    /**
     * Shares the item inside the app through SendToActivity as a JSON chat card built by
     * ChatCardModel. The card carries the id, category, company, the "ACTIVITY" type, a card
     * title, the item title and a cover URL. The result returns through REQ_FORWARD with the
     * number of forwards sent.
     */
    private void shareModel() {

        Intent intent = new Intent(this, SendToActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String title = null, url = null;

        if (deepDetailModel != null) {

            title = deepDetailModel.getTitle(); // 标题
            if (deepDetailModel.getBody() != null) {
                deepDetailModel.getBody().getDigest(); // 摘要
                url = deepDetailModel.getBody().getCoverPicUrl(); //封面图
            }
        }
        // Without a body cover URL, the first body picture is used, and with neither the card has
        // no image.
        if (url == null && mPicData.size() > 0)
            url = mPicData.get(0);

        String cardTitle = mContext.getResources().getString(R.string.chat_msg_card_activity_title);

        // The card is passed as the plain-text EXTRA_TEXT, with type 5 and comeFrom 4097 as fixed
        // extras for SendToActivity.
        intent.putExtra(Intent.EXTRA_TEXT, ChatCardModel.newSquareInstance(squareId, category,
                companyId, "ACTIVITY", cardTitle, title, url).toJsonString());
        intent.putExtra("type", 5);
        intent.putExtra("comeFrom", 4097);
        startActivityForResult(intent, REQ_FORWARD);
    }

    /**
     * Redraws the collect icon, colour and count from deepDetailModel, which must already be
     * loaded.
     */
    private void initIsCollect() {
        if (deepDetailModel.isCollect()) {
            ivCollect.setBackgroundResource(R.drawable.collect_red);
            tvCollectCount.setTextColor(getResources().getColor(R.color.schedule_mine_color));
        } else {
            ivCollect.setBackgroundResource(R.drawable.collect_gray);
            tvCollectCount.setTextColor(getResources().getColor(R.color.tw_dark_gray));
        }
        tvCollectCount.setText(deepDetailModel.getFavoriteCnt() + "");

    }

    /**
     * A group id in the detail opens that chat at once. Otherwise doHttpActivityChat asks the
     * server for the activity's chat group.
     */
    private void checkGroupChat() {
        if (deepDetailModel != null && !TextUtils.isEmpty(deepDetailModel.getGroupId())) {
            gotoGroupChatActivity(deepDetailModel.getGroupId());
        } else {
            doHttpActivityChat();
        }
    }

    private void gotoGroupChatActivity(String groupId) {
        Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
        intent.putExtra("id", groupId);
        mContext.startActivity(intent);
    }

    /**
     * Reads the group whose id is tempIds from the local group database, opening and closing the
     * database around the single read. The result is kept in mGroupModel and returned.
     */
    private GroupModel getGroupModel() {
        GroupDBHelper groupDB = GroupDBHelper.getInstance();
        groupDB.openDatabase();
        mGroupModel = groupDB.getGroup(tempIds);
        groupDB.closeDatabase();
        return mGroupModel;
    }

    /**
     * Asks the server for the chat group of this activity. The returned group is saved to the
     * local database and then opened, and the group list is flagged to refresh.
     */
    private void doHttpActivityChat() {
        if (!XHttpHelper.checkHttp(this)) {
            return;
        }

        String url = URLList.getFullUrl("/rest/square/activity-chat.json");

        XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
        params.put("userId", mUserId);
        params.put("squareId", squareId);
        LogUtils.i("发送请求：\n" + url);
        XHttpClient.post(url, params, new XHttpHandler(this, true,
                getResources().getString(R.string.loading), true) {
            @Override
            public void onSuccess(int statusCode, Header[] header,
                                  String responseBody) {
                Log.d("XXX", "doHttpActivityChat == " + responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody,
                        true);
                if (payload != null) {
                    // The static flag tells GroupListActivity to reload, since a group may have
                    // been created.
                    GroupListActivity.shouldRefresh = true;
                    JSONObject o = payload.optJSONObject("group");
                    Gson gson = new Gson();
                    GroupModel model = gson.fromJson(o.toString(),
                            GroupModel.class);
                    // A group with no last-operation time gets the current device time before it
                    // is stored.
                    if (model.getLastOperateDatetime() == 0) {
                        model.setLastOperateDatetime(System.currentTimeMillis());
                    }

                    // 保存数据
                    GroupDBHelper groupDB = GroupDBHelper.getInstance();
                    // The group is upserted, so a group already known locally is updated rather
                    // than added twice.
                    groupDB.openDatabase();
                    groupDB.updateOrInsertGroup(model);
                    groupDB.closeDatabase();

                    // 跳转群组
                    gotoGroupChatActivity(model.getId());

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Runs a one-second countdown on the join button until endTime reaches zero, then switches to
     * the join-now state. Starting 125,400 ms out, the first tick shows 02 min 05 s and waits
     * 1,400 ms, leaving 124,000. Each later tick shows one second less and waits 1,000 ms, and at
     * 0 the end time and the join text appear.
     */
    private void doDigitalClock() {
        // Resetting mFirstIn makes a restarted countdown realign to whole seconds again.
        mFirstIn = true;
        if (mHandler != null && mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
        // The countdown reposts itself instead of looping, so removing mTicker from mHandler stops
        // it.
        mTicker = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // A positive remainder only updates the button text. Zero or less ends the
                // countdown.
                if (endTime > 0) {
                    btnIJoin.setText(dealTime(endTime));
                } else {
                    // At exactly zero, the end time is shown and the join button becomes clickable
                    // with the blue-green background. A negative start shows zero minutes and zero
                    // seconds instead.
                    if (endTime == 0) {
                        tvStartDate.setText(getString(R.string.activity_end_time)
                                + TimeUtils.getTimeByYear2(deepDetailModel
                                .getDtEnrollEnd()));
                        btnIJoin.setVisibility(View.GONE);
                        btnIExit.setClickable(false);
                        btnIJoin.setClickable(true);
                        btnIJoin.setVisibility(View.VISIBLE);
                        btnIExit.setVisibility(View.GONE);
                        btnIJoin.setText(getString(R.string.sign_three_note));
                        btnIJoin.setBackgroundColor(getResources().getColor(
                                R.color.tw_cyan));
                    } else {
                        btnIJoin.setText("距离报名开始还有0分0秒");
                    }
                    // Removing callbacks and returning stops the countdown after its final text.
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mTicker);
                        return;
                    }
                }

                long subTimeMill;
                // The cast applies to endTime before the division, and under one hour the value
                // fits in an int. A value of 1,500 gives 1, so a whole-second step is used, while
                // 800 gives 0 and the step is the 800 ms that remain.
                if (((int) endTime / 1000) > 0) {
                    if (mFirstIn) {
                        mFirstIn = false;
                        // The first step is one second plus the leftover milliseconds: 125,400
                        // gives 1,400, which leaves 124,000 and whole seconds from then on.
                        subTimeMill = 1000 + endTime % 1000;
                    } else {
                        subTimeMill = 1000;
                    }
                } else {
                    subTimeMill = endTime;
                }

                // endTime shrinks by the planned step, so the next tick shows the value as it will
                // be when that tick runs.
                endTime -= subTimeMill;

                // The time spent in this tick is subtracted from the delay, so that work on the
                // main thread does not make the countdown drift.
                mHandler.postDelayed(mTicker, subTimeMill
                        - (System.currentTimeMillis() - startTime));
            }

        };

        // The first tick runs right away, so the button shows the countdown without waiting a
        // second.
        mTicker.run();
    }

    /**
     * Formats milliseconds as whole minutes and seconds, each padded to two digits, after a fixed
     * prefix text. 125,400 gives minutes 2 and seconds 5, shown as 02 and 05. Minutes are not
     * capped at 59, so 3,700,000 gives 61 and 40.
     */
    public static String dealTime(long time) {
        StringBuffer returnString = new StringBuffer();
        // Integer division truncates, so any leftover milliseconds are dropped and the value shown
        // is always rounded down.
        long minutes = time / 1000 / 60;
        long second = (time / 1000) % 60;
        String minutesStr = timeStrFormat(String.valueOf(minutes));
        String secondStr = timeStrFormat(String.valueOf(second));
        returnString.append("距离报名开始还有").append(minutesStr).append("分")
                .append(secondStr).append("秒");
        return returnString.toString();
    }

    /**
     * Pads a single-digit number with a leading zero: "5" becomes "05". Longer strings come back
     * unchanged.
     */
    private static String timeStrFormat(String timeStr) {
        switch (timeStr.length()) {
            case 1:
                timeStr = "0" + timeStr;
                break;
        }
        return timeStr;
    }

    /**
     * Shows msg at most once every two seconds through the page's own isFastDoubleClick. The toast
     * instance is reused, so repeated taps update its text instead of stacking toasts.
     */
    private void showTextToast(String msg) {
        if (isFastDoubleClick()) {
            return;
        }
        // The first call creates the toast, and later calls only replace its text.
        if (activityNotStartToast == null) {
            activityNotStartToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            activityNotStartToast.setText(msg);
        }
        activityNotStartToast.show();
    }

    /**
     * Returns true for a call less than 2000 ms after the last accepted one. A rejected call does
     * not move lastClickTime, so the window counts from the last accepted call. The first call
     * compares against 0 and is always accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The lower bound also accepts a call when the clock reads the same or an earlier time
        // than the last accepted one.
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Registers a reminder five minutes (300,000 ms) before enrollment starts, keyed by squareId.
     * On success a local activity alarm is scheduled, the reminder row is shown, the alarm button
     * is hidden and the alarm-centre update is broadcast. Without a network only TaskHelper is
     * initialised and nothing is sent.
     */
    public void doHttpSetRemindTime() {
        String url = URLList.getFullUrl("/rest/remind/setup-activity-remind.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        if (!TextUtils.isEmpty(squareId)) {
            params.put("businessKey", squareId);
        }
        // 报名开始前5分钟提醒
        final String remindTime = DateUtils.getFromatAllDayDateFromLong(deepDetailModel.getDtEnrollStart() - 5 * 60 * 1000);
        // The reminder time is sent as the formatted date string that DateUtils builds, not as
        // milliseconds.
        params.put("remindTime", remindTime);
        LogUtils.i("发送请求：\n" + url);
        // The network is checked here rather than at the start, so the parameters are built even
        // when no request goes out.
        if (XHttpHelper.checkHttp(mContext)) {
            // This request uses the 60-second timeout and the handler's default settings.
            XHttpClient.post(url, params, true, false, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("responseBody === " + responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody,
                            mContext.getString(R.string.loading_fail));
                    if (payload != null) {
                        ToastUtils.show(mContext, R.string.alarm_set_success, 1);
                        // The alarm is scheduled only when the server returns a result object; the
                        // success toast and the view updates happen either way.
                        JSONObject result = payload.optJSONObject("result");
                        if (result != null) {
                            AlarmInfoModel model = new Gson().fromJson(result.toString(), AlarmInfoModel.class);
                            if (model != null) {
                                // The business key doubles as the alarm's uuid, and the alarm time
                                // is the activity start, not the enrollment start.
                                model.setUuid(model.getBusinessKey());
                                model.setBusinessKey(model.getBusinessKey());
                                model.setBusinessTime(deepDetailModel.getDtStart());
                                model.setTitle(deepDetailModel.getTitle());
                                model.setRemindType("ACTIVITY");
                                TaskAlarmHelper.setActivityAlarm(mContext, model);
                            }
                        }
                        // The reminder row shows the same string that was sent to the server.
                        tvRemindDate.setVisibility(View.VISIBLE);
                        tvRemindDate.setText(getString(R.string.activity_remind_time)
                                + remindTime);
                        mActionAlarm.setVisibility(View.GONE);
                        sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_ALARM_CENTER_UPDATE));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    ToastUtils.show(mContext, R.string.alarm_set_failed, 1);
                }
            });
        } else {
            // Offline, no reminder is sent; only TaskHelper is initialised with the user id.
            TaskHelper.initTaskHelper(mContext.getApplicationContext(), mLoginModel.getId());
        }
    }

    /**
     * Opens the attachment tapped in the list. The position indexes commonAddModels directly, and
     * the model's ADD_ type picks the screen: player, item detail, web view, file preview, diary,
     * map, task or video.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The adapter is always given this same list through updateData, so the row position
            // matches the list index.
            CommonAddModel model = commonAddModels.get(position);
            if (model.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(model);
            } else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent();
                // Linked items choose their detail screen by theme type, and unknown or missing
                // types fall back to the article screen. The item's own id, category and company
                // are passed on, not this page's.
                if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) {
                    intent.setClass(mContext, SquareDetailActivity.class);
                } else if (model.getThemeType() != null && "ARTICLE".equals(model.getThemeType())) {
                    intent.setClass(mContext, SquareDetailArticleActivity.class);
                } else if (model.getThemeType() != null && "ANNOUNMNT".equals(model.getThemeType())) {
                    intent.setClass(mContext, SquareDetailNoticeActivity.class);
                } else if (model.getThemeType() != null && "SURVEY".equals(model.getThemeType())) {
                    intent.setClass(mContext, VoteDisplayDetailActivity.class);
                } else {
                    intent.setClass(mContext, SquareDetailArticleActivity.class);
                }
                intent.putExtra("type", model.getThemeType());
                intent.putExtra("squareId", model.getId());
                intent.putExtra("category", model.getCategory());
                intent.putExtra("companyId", model.getCompanyId());
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
                // Outer links open in the in-app web view, with the link URL as the intent data
                // and its uuid as an extra.
                Intent intent = new Intent();
                intent.setClass(SquareDetailActivity.this,
                        CommonWebViewActivity.class);
                intent.putExtra("from", "activity");
                intent.putExtra("uuid", model.getUuid());
                intent.setData(Uri.parse(model.getUrl()));
                mContext.startActivity(intent);

            } else if (model.getType() == CommonAddUtils.ADD_FILE) {
                // Files are turned into a collect model for the preview screen, marked as coming
                // from the square.
                Intent fileIntent = new Intent();
                fileIntent.setClass(mContext,
                        CollectFilePreviewActivity.class);
                fileIntent.putExtra("collect", CommonMethod.getCollectModelFromCommonAddModel(model));
                fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
                startActivity(fileIntent);
            } else if (model.getType() == CommonAddUtils.ADD_DIARY) {
                Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
                // locationX is passed as the latitude and locationY as the longitude.
                CardLocation location = new CardLocation();
                location.setLatitude(model.getLocationX());
                location.setLongitude(model.getLocationY());
                location.setLocationName(model.getLocationName());
                location.setLocationTitle(model.getLocationAddress());
                if (location != null) {
                    Intent it = new Intent(mContext,
                            MapLocationShowActivity.class);
                    it.putExtra("location", location);
                    mContext.startActivity(it);
                }
            } else if (model.getType() == CommonAddUtils.ADD_TASK) {
                // Tasks and diaries are opened by their id alone.
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
                // The video model is built from the attachment, and the preview opens with the
                // same zoom animation as the pictures.
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("model", new VideoFileModel(model));
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }

    }

    /**
     * Listener for the avatar and logo loads. Only completion is handled; the start, failure and
     * cancel callbacks do nothing, and failures rely on the display options' placeholder.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {

            // A completed load with a null bitmap falls back to default_logo. Otherwise the bitmap
            // is replaced by the drawable that ImageUtils.getTWSmallDrawable builds from it.
            if (loadedImage == null) {
                ((ImageView) view).setImageResource(R.drawable.default_logo);
            } else {
                ((ImageView) view).setImageDrawable(ImageUtils
                        .getTWSmallDrawable(loadedImage));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    /**
     * These are the message codes the comment adapter sends to the Handler. They must differ from
     * the private codes at the top of the class, because every code lands in the same switch.
     */
    public final int REPLY_COMMENT_REPLY = 6;
    public final int DELETE_OWN_REPLY_COMENT = 60;
    public final int REPLY_COMMENT_REPLY_MODEL = 61;
    public final int DELETE_COMMENT = 7;

    /**
     * REFRESH_VIEW and AUTO_REFLUSH are high values, kept apart from the adapter's small codes in
     * the same switch.
     */
    public final int REFRESH_VIEW = 999;
    public final int AUTO_REFLUSH = 998;
    /**
     * mPosition is the list index of the comment a reply or deletion applies to, and -1 when none
     * is selected. sendReply returns early when it is negative and no comment model was given.
     */
    private int mPosition = -1;
    /**
     * The field initialiser runs while the activity is being created on the main thread, so
     * messages are handled there. That lets the Timer thread's AUTO_REFLUSH and the adapter's
     * messages update views safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CANCEL_PRAISE:
                    cancelPraise();
                    break;
                case ADD_PRAISE:
                    addPraise();
                    break;
                case REPLY_COMMENT:
                    // arg1 is the comment's row index and arg2 the tapped row's Y position. target
                    // is cleared because a direct comment reply has no reply id.
                    scmModel = (SquareCommentsModel) msg.obj;

                    mPosition = msg.arg1;

                    // Clearing target makes sendReply omit the target parameter, so the server
                    // treats the text as a reply to the comment itself.
                    target = null;
                    layoutPraiseComment.setVisibility(View.GONE);
                    replyName = scmModel.getUsername();
                    cmnId = scmModel.getId();
                    rId = scmModel.getUserId();
                    etSend.setHint(getResources().getString(R.string.comment));
                    showKeyboard();
                    isScrollVertical = true;
                    // The row position and the bottom bar's current Y are stored along with the
                    // reply target.
                    currentItemY = msg.arg2;
                    bottomViewY = layoutBottom.getY();
                    break;
                case REPLY_COMMENT_REPLY:
                    // A reply to a reply addresses that reply's sender and sends its id as target.
                    // scmModel is left as it was, so sendReply may still use a comment set by an
                    // earlier REPLY_COMMENT_REPLY_MODEL message.
                    ReplieModel rModel = (ReplieModel) msg.obj;
                    mPosition = msg.arg1;
                    replyName = rModel.getSenderName();
                    cmnId = rModel.getCmntId();
                    rId = rModel.getSenderId();
                    // target is what distinguishes a reply to a reply from a direct comment reply
                    // in sendReply.
                    target = rModel.getId();
                    layoutPraiseComment.setVisibility(View.GONE);
                    etSend.setHint(getResources().getString(R.string.reply)
                            + replyName);
                    showKeyboard();
                    isScrollVertical = true;
                    currentItemY = msg.arg2;
                    bottomViewY = layoutBottom.getY();
                    break;
                // Only records which comment a later reply or deletion should rebuild, without
                // opening the keyboard.
                case REPLY_COMMENT_REPLY_MODEL:
                    scmModel = (SquareCommentsModel) msg.obj;
                    mPosition = msg.arg1;

                    break;
                // The count is floored at zero: 1 becomes 0 and shows the empty placeholder, and 0
                // stays 0.
                case DELETE_COMMENT:
                    mSquareCommentAdapter.notifyDataSetChanged();
                    // The adapter is notified before the count changes; only the counter and the
                    // placeholder are updated here.
                    deepDetailModel.setComentCnt((deepDetailModel.getComentCnt() - 1) > 0 ? deepDetailModel.getComentCnt() - 1 : 0);
                    tvCommentCount.setText(deepDetailModel.getComentCnt() + "");
                    if (deepDetailModel.getComentCnt() > 0) {
                        layoutNoComment.setVisibility(View.GONE);
                    } else {
                        layoutNoComment.setVisibility(View.VISIBLE);
                    }
                    break;
                case DELETE_OWN_REPLY_COMENT:
                    // arg1 is the comment index, stored in mPosition for deleteComentReply. arg2
                    // is the reply's index within that comment.
                    ReplieModel rModel1 = (ReplieModel) msg.obj;
                    mPosition = msg.arg1;
                    showDeleteComentReplyDialog(rModel1.getId(), msg.arg2);
                    break;

                case REFRESH_VIEW:
                    // Invalidating the root layout redraws the header after requests that changed
                    // its views.
                    llMainLayout.invalidate();
                    break;
                // An auto-refresh tick is dropped while a comment request is still running.
                // Otherwise it reloads from the first page with the current PAGE_SIZE of 100.
                case AUTO_REFLUSH:
                    if (!isLoading) {
                        offset = null;
                        getCommentByPage(true);
                    }
                    break;
            }
        }
    };

    /**
     * replyName, target, cmnId and rId describe the current reply target. The Handler sets them,
     * and sendReply reads them and clears target after a send.
     */
    private String replyName = "";
    /**
     * target stays null except after REPLY_COMMENT_REPLY, and is reset after every successful
     * reply.
     */
    private String target = null;
    private String cmnId = null;
    private String rId = null;
    private boolean isScrollVertical = true;
    private View line1;
    /**
     * task is replaced by initTask on each auto-refresh start and cancelled in cancelTask along
     * with the Timer.
     */
    private TimerTask task = null;
    /**
     * isCanHiden follows the comment box position: false while it is moved up, true once it moves
     * back down.
     */
    private boolean isCanHiden = true; // 是否隐藏键盘

    /**
     * The share popup is created once and then reused. Its share data (a fixed activity title and
     * the first body picture) is set only at creation, so a later reload does not change it.
     */
    private void showSharePopupWindow() {

        // When sigleBodyInfo is null at creation time, the popup is built without share data.
        if (sharePopupWindow == null) {
            sharePopupWindow = new MustSharePopupWindow(this,
                    itemClickListener, 4);
            if (sigleBodyInfo != null) {
                String url = "";
                if (sigleBodyInfo.getPicList() != null && sigleBodyInfo.getPicList().size() > 0) {
                    url = sigleBodyInfo.getPicList().get(0);
                }
                sharePopupWindow.setShareData(getString(R.string.group_activity), url);
            }
        }
        // The popup is shown centred at the bottom, anchored on the bottom bar.
        sharePopupWindow.showAtLocation(layoutBottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each grid cell's ViewHolder tag holds a drawable resource id as text, and the parsed id
     * picks the action. The three external share icons share a web link to this item, and the
     * in-app icon calls shareModel. The popup is dismissed whatever was tapped.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The tag must hold a numeric string, or Integer.parseInt fails; the popup's adapter
            // is expected to set it.
            int clickId = Integer.parseInt(((CommonAddGridAdapter.ViewHolder) view.getTag()).getTag().toString());

            switch (clickId) {
                case R.drawable.share_weixin_selector:
                case R.drawable.share_qq_selector:
                case R.drawable.share_moment_selector:
                    if (deepDetailModel != null) {
                        // The share link is a fixed prefix followed by squareId, and the text
                        // shown with it is the detail title.
                        String shareUrl = "http://www.share-host.example/share/" + squareId;
                        String showContent = "";
                        if (deepDetailModel != null) {
                            showContent = deepDetailModel.getTitle();
                        } else if (sigleBodyInfo != null && !TextUtils.isEmpty(sigleBodyInfo.getTitle())) {
                            showContent = sigleBodyInfo.getTitle();
                        }
                        sharePopupWindow.doShare(clickId, shareUrl, showContent);
                    }
                    break;
                // In-app sharing opens SendToActivity with a chat card, and its result comes back
                // as REQ_FORWARD.
                case R.drawable.share_must_selector:
                    shareModel();
                    break;
                default:
                    break;
            }
            // The popup closes after any tap, including on an unknown icon or when the detail is
            // missing.
            sharePopupWindow.dismiss();
        }
    };
}
