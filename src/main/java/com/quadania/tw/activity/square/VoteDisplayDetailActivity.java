package com.quadania.tw.activity.square;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.quadania.tw.helper.SquareDealDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.FindLabelModel;
import com.quadania.tw.model.ReplieModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.model.SquareDeepDetailModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.SquareNewsModel;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.model.SquarePraisersModel;
import com.quadania.tw.model.VoteModel;
import com.quadania.tw.model.VoteOptionModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.recycler.EndlessRecyclerOnScrollListener;
import com.quadania.tw.recycler.HFRecyclerViewAdapter;
import com.quadania.tw.recycler.LoadingFooter;
import com.quadania.tw.recycler.RecyclerViewStateUtils;
import com.quadania.tw.recycler.RecyclerViewUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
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
 * The activity is its own click listener, so onClick dispatches on view ids for every header and
 * bottom-bar control registered in initAction. mContext, mLoginModel, llMyWebView,
 * setRichContentView and showErrorPage are not declared here and come from RichTextDetailActivity.
 */
public class VoteDisplayDetailActivity extends RichTextDetailActivity implements View.OnClickListener {

    /**
     * Holds the comment list; the vote body is not a separate view but the RecyclerView header
     * (mHeader), so it scrolls together with the comments.
     */
    private RecyclerView mRecyclerView;
    private SquareCommentNewAdapter mSquareCommentAdapter;

    /**
     * Wraps mSquareCommentAdapter so a header and a loading footer can be added; because of the
     * header, comment i sits at adapter position i + 1, which setSelection relies on.
     */
    private HFRecyclerViewAdapter mHFRecyclerViewAdapter;

    /**
     * 投票总数
     */
    private TextView vote_number;
    /**
     * 投票结束日期
     */
    private TextView tvDeadLineDate;

    /**
     * Post id sent with nearly every request; it comes from the Intent model when one is passed,
     * otherwise from the "squareId" extra.
     */
    private String squareId = "";
    /**
     * Survey id sent as "surveyId" in toVote; taken from detailModle.getDsId() or, when no model
     * was passed, from deepDetailModel.getSurveyId() after the detail loads.
     */
    private String surveyId = "";

    /**
     * Post category; "COMPANY" switches the body to rich content, adds companyId to replies and
     * hides the logo, and several other values decide which top menu the owner gets.
     */
    private String category = "";
    /**
     * Cover picture URL remembered so a tap on ivPhoto can open it full size.
     */
    private String siglePicUrl = "";
    private String type = "";
    private TextView tvBrief;
    private CustomEditText etSend;
    private TextView tvSend;
    private ImageView ivPhoto;
    private MyGridView gvPhoto;
    /**
     * Non-empty picture URLs split from the body's comma-separated assocMediaUrls; feeds the grid,
     * the single picture, sharing and the big-image viewer.
     */
    private ArrayList<String> mPicData;
    /**
     * Single-entry thumbnail list built on each cover tap for BigImageListActivity.
     */
    private ArrayList<String> mPicUrls;

    private LayoutInflater mInflater;
    private TextView tvTitle;
    private CustomTextView tvBriefContent;

    private LinearLayout layoutComment;
    private LinearLayout layoutPraise;

    private TextView tvBriefTitle;

    private LinearLayout layoutPraiseComment;

    private TextView tvPraiseCount;
    private TextView tvCommentCount;
    private ImageView ivPraise;

    private LinearLayout layoutPraisePerson;
    private LinearLayout layoutNoComment;
    private TextView tvPersonCount;
    private FlowLayout flLabels;
    private LinearLayout llLabels;

    private LinearLayout layoutNewOld;
    private LinearLayout layoutAutoReflush;
    private ImageView ivNewOld;
    private ImageView ivAutoReflush;
    private TextView tvNewOld;
    private TextView tvAutoReflush;
    private TextView tvDate;
    private LinearLayout layoutCollect;
    private LinearLayout layoutShare;
    private ImageView ivCollect;
    private TextView tvCollectCount;
    private TextView tvForwardCount;

    /**
     * Body part of deepDetailModel (content, cover, pictures and media lists); null when the
     * detail has no body.
     */
    private SquareNewsModel sigleBodyInfo;

    private View view;

    private MyEditListView commonAddListview;
    /**
     * Attachments and links shown under the body, appended in a fixed order: voice, other files,
     * videos, internal articles, outer links, tasks, diaries, locations. initView clears it before
     * each reload so entries are not doubled.
     */
    private ArrayList<CommonAddModel> commonAddModels;
    private CommonAddListAdapter commonAddListAdapter;

    /**
     * 可见投票
     */
    private LinearLayout llIsVisibleView;
    /**
     * 不可见投票
     */
    private LinearLayout llNotVisibleView;
    private Button btnIVote;
    /**
     * Id of the single-choice option last tapped; on submit it is looked up among optionModels,
     * and when nothing matches the user is asked to pick one.
     */
    private int optionId;

    private LinearLayout llLayoutView;
    private FrameLayout layoutBottom;
    /**
     * 投票形式
     */
    private TextView vote_type;

    /**
     * Options of the first question in the report; the submit code reads question ids from these
     * entries.
     */
    private List<VoteOptionModel> optionModels;

    private MyHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mVisitorAdapter;
    /**
     * All participants as received, later with the current user put first after voting.
     */
    private ArrayList<SquareParticipantsModel> allAttendsModels;

    /**
     * Participants actually shown in the avatar strip: at most nine real entries plus one blank
     * placeholder.
     */
    private ArrayList<SquareParticipantsModel> participantsModels;
    /**
     * Copy of the server participant list, kept so toUpdateVoterView can prepend the current user
     * without refetching.
     */
    private ArrayList<SquareParticipantsModel> participantsModels2;
    private LinearLayout id_gallery;
    private LinearLayout llWebView;

    /**
     * The list instance given to SquareCommentNewAdapter; changes here only show after
     * notifyDataSetChanged.
     */
    private ArrayList<SquareCommentsModel> listModel;
    /**
     * 是否允许查看投票结果
     */
    private boolean isVisible = false;
    /**
     * 是否已经投过
     */
    private boolean hasAlreadyVote = false;
    /**
     * 是否结束
     */
    private boolean hasFinish = false;
    /**
     * 是否允许看投票详情
     */
    private boolean allowLookDetail = false;
    /**
     * Company id from the Intent, sent with replies on "COMPANY" posts, with favourites and with
     * label and edit screens.
     */
    private String companyId = "";


    private String topicName = "";
    private String menuId = "";

    /**
     * Set after a successful delete so onDestroy does not broadcast counts for a post that no
     * longer exists.
     */
    private boolean isDeleteSuccess = false;

    /**
     * Group id from the Intent, passed on unchanged to the edit screen.
     */
    private String tempIds = "";
    /**
     * Starts true so no menu is inflated until the detail request succeeds; also gates the first
     * comment request in the detail handler's onFinish.
     */
    private boolean isFailed = true;

    /**
     * Option ids toggled in multi-choice mode, kept as strings and joined with commas on submit.
     */
    private List<String> optionIds;
    private String selectOption = "";   //已经投过票状态时，已经选过的选项Id的组合

    private ArrayList<FindLabelModel> findLabelModels;
    /**
     * Question type from the report; "RADIO" means single choice and any other non-null value is
     * treated as multiple choice.
     */
    private String isMoreChoice;
    private LinearLayout llAttendView;
    private LinearLayout llLookLayout;
    private TextView tvLookCount;

    /**
     * Parsed detail of the post; counters, menus, praise, favourite and share handlers read it, so
     * most of them expect the detail to have loaded first.
     */
    private SquareDeepDetailModel deepDetailModel;
    /**
     * Blank placeholder appended as the tenth avatar when more than nine participants exist after
     * voting; initView blanks its fields again on each load.
     */
    private SquareParticipantsModel participantModel1;
    private View line1;
    private ImageView ivLogo;

    /**
     * Full praiser list from the last detail load; praise and cancel actions do not change it.
     */
    private List<SquarePraisersModel> listPraiseModel;
    /**
     * Names actually shown, at most ten, rebuilt by initPraiseMember and
     * initCancelPriseMemberView.
     */
    private List<SquarePraisersModel> listPraiserModelTen;

    /**
     * "0" means the user has not praised the post; any other value counts as praised and makes the
     * praise button send CANCEL_PRAISE.
     */
    private String praisedFlag = "0";

    /**
     * Summary model passed in the Intent under "model"; null when the screen is opened with only a
     * squareId, in which case deepDetailModel supplies the header data.
     */
    private SquareDetailModle detailModle;
    private RelativeLayout llMainLayout;

    /**
     * Chooses between the owner menu (detail_menu) and the viewer menu (detail_new_menu) in
     * onPrepareOptionsMenu.
     */
    private boolean isShowTopMenu = false;
    private int scrollPositionY = 0;
    private SquareDetailGridAdapter squareGridAdapter;
    private MustSharePopupWindow sharePopupWindow;

    private View mHeader;

    private int currentItemY;
    private float bottomViewY;

    /**
     * Message codes for handler. The activity itself sends ADD_PRAISE, CANCEL_PRAISE, REFRESH_VIEW
     * and AUTO_REFLUSH; the reply and delete codes are not sent from this class and reach it
     * through the handler given to the comment adapter. CERATE_COMMENT is also the request code
     * for CommentCreateActivity.
     */
    private static final int CANCEL_PRAISE = 1;
    private static final int ADD_PRAISE = 2;
    private static final int CERATE_COMMENT = 3;
    private static final int SCROLL_BOTTOM = 4;
    private static final int REPLY_COMMENT = 5;
    public final int REPLY_COMMENT_REPLY = 6;
    public final int DELETE_OWN_REPLY_COMENT = 60;
    public final int REPLY_COMMENT_REPLY_MODEL = 61;
    public final int DELETE_COMMENT = 7;

    private SquareCommentsModel scmModel;
    /**
     * Index in listModel of the comment being replied to or edited; -1 means no comment is
     * pending.
     */
    private int mPosition = -1;
    private final int REFRESH_VIEW = 999;
    private final int AUTO_REFLUSH = 998;
    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity,
     * the UI thread; the Timer task posts here so view updates never run on the timer thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_PRAISE:
                    addPraise();
                    break;
                case CANCEL_PRAISE:
                    cancelPraise();
                    break;
                case SCROLL_BOTTOM:
                    break;
                case REPLY_COMMENT:
                    // Reply to a top-level comment: target is cleared so the reply is not
                    // addressed to another reply, and cmnId and rId point at the comment and its
                    // author for sendReply.
                    scmModel = (SquareCommentsModel) msg.obj;
                    mPosition = msg.arg1;

                    target = null;
                    layoutPraiseComment.setVisibility(View.GONE);
                    replyName = scmModel.getUsername();
                    cmnId = scmModel.getId();
                    rId = scmModel.getUserId();
                    etSend.setHint(getResources().getString(R.string.comment));

                    showKeyboard();
                    currentItemY = msg.arg2;
                    bottomViewY = layoutBottom.getY();
                    break;


                // Reply to a reply: cmnId is the parent comment, rId the reply's sender and target
                // the reply id, so sendReply sends the extra "target" parameter.
                case REPLY_COMMENT_REPLY:
                    ReplieModel rModel = (ReplieModel) msg.obj;
                    mPosition = msg.arg1;
                    replyName = rModel.getSenderName();
                    cmnId = rModel.getCmntId();
                    rId = rModel.getSenderId();
                    target = rModel.getId();
                    layoutPraiseComment.setVisibility(View.GONE);
                    etSend.setHint(getResources().getString(R.string.reply) + replyName);
                    showKeyboard();
                    currentItemY = msg.arg2;
                    bottomViewY = layoutBottom.getY();

                    break;

                case DELETE_COMMENT:
                    // Lowers the comment count by one but not below zero, e.g. 1 becomes 0 and
                    // shows the empty view, and 0 stays 0.
                    mSquareCommentAdapter.notifyDataSetChanged();
                    deepDetailModel.setComentCnt((deepDetailModel.getComentCnt() - 1) > 0 ? deepDetailModel.getComentCnt() - 1 : 0);
                    tvCommentCount.setText("" + deepDetailModel.getComentCnt());
                    if (deepDetailModel.getComentCnt() > 0) {
                        layoutNoComment.setVisibility(View.GONE);
                    } else {
                        layoutNoComment.setVisibility(View.VISIBLE);
                    }
                    break;
                case DELETE_OWN_REPLY_COMENT:
                    // arg2 carries the index of the reply inside its comment's reply list; it is
                    // handed through the dialog to deleteComentReply, which removes that index.
                    ReplieModel rModel2 = (ReplieModel) msg.obj;
                    mPosition = msg.arg1;
                    showDeleteComentReplyDialog(rModel2.getId(), msg.arg2);
                    break;
                // Only records which comment and row are involved, for a later reply or delete
                // that uses mPosition and scmModel.
                case REPLY_COMMENT_REPLY_MODEL:
                    scmModel = (SquareCommentsModel) msg.obj;
                    mPosition = msg.arg1;
                    break;

                case REFRESH_VIEW:
                    // Forces the main layout to redraw after a request finishes.
                    llMainLayout.invalidate();
                    break;
                case AUTO_REFLUSH:
                    // Timer ticks are dropped while a comment request is in flight; otherwise
                    // offset is cleared so the reload starts from the first page.
                    if (!isLoading) {
                        offset = null;
                        getCommentByPage(true);
                    }
                    break;
            }
        }

    };

    /**
     * Name of the person being replied to, used in the hint and stored on the locally built reply.
     */
    private String replyName = "";
    /**
     * Paging for comments: when the list reaches its end, a new page is requested only if the
     * server said more exist and no request is running.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // The footer is already showing the loading state, so a request is in flight and
            // another would fetch the same offset twice.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }

            if (hasMore && !isLoading) {
                // Shows the loading footer, then requests the next page with the current offset
                // kept, so results are appended after the last comment received.
                RecyclerViewStateUtils.setFooterViewState(VoteDisplayDetailActivity.this, mRecyclerView, LoadingFooter.State.Loading, null);
                getCommentByPage(false);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            hidenKeyborad();
        }
    };

    /**
     * Current timer task; a fresh one is built each time auto-refresh is turned on, since a
     * java.util.TimerTask can be scheduled only once.
     */
    private TimerTask task = null;

    /**
     * True for newest-first order, matching orderby "1"; the header order indicator is drawn from
     * it.
     */
    private boolean isNewToOld = true;
    private boolean isAutoReflush = false;
    /**
     * Reply addressing for sendReply: target is the reply being answered (null for a direct
     * comment reply), cmnId the comment and rId the receiver.
     */
    private String target = null;


    private String cmnId = null;
    private String rId = null;

    /**
     * Image options for avatars, all falling back to default_logo while loading, on an empty URI
     * or on failure.
     */
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    /**
     * Image options for body pictures, falling back to default_error_logo.
     */
    private DisplayImageOptions option;// DisplayImageOptions是用于设置图片显示的类

    /**
     * True from the start to the end of a reply request, so tvSend cannot start a second one.
     */
    private boolean isSendingReply = false;
    /**
     * Sent as "limit": 10 normally, raised to 100 while auto-refresh runs.
     */
    private int PAGE_SIZE = 10;
    private int pageNumber = 1;
    private boolean hasMore = false;
    private boolean isLoading = false;
    private String offset = null;    //用来标记当前页面的最后项ID,简易用offset
    /**
     * Comments added locally this session. In ascending order each loaded page first removes them
     * from listModel and clears this list, so a locally appended comment does not linger next to
     * the loaded ones.
     */
    private List<SquareCommentsModel> addListSquareCommentsModel;
    private String orderby = "1";   //(0升 1降)
    private boolean isCanHiden = true;

    private Timer timer;

    /**
     * Builds the header and list before reading the Intent, then points the adapter at the post,
     * binds the views, and starts the detail load through initView; COMPANY posts show rich
     * content instead of the plain text body.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        view = mInflater.inflate(R.layout.activity_square_activity_new, null);
        setContentView(view, true);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.listComment);
        llMainLayout = (RelativeLayout) findViewById(R.id.llMainLayout);

        listModel = new ArrayList<>();
        mHeader = mInflater.inflate(R.layout.activity_detailvote_header_view, null);
        llLayoutView = (LinearLayout) mHeader.findViewById(R.id.llLayoutView);
        flLabels = (FlowLayout) mHeader.findViewById(R.id.flLabels);
        llLabels = (LinearLayout) mHeader.findViewById(R.id.llLabels);
        btnIVote = (Button) mHeader.findViewById(R.id.btnIVote);
        // Adapter and activity share listModel and handler, so row actions come back as handler
        // messages and list edits here show in the adapter.
        mSquareCommentAdapter = new SquareCommentNewAdapter(mContext, listModel, handler);
        mHFRecyclerViewAdapter = new HFRecyclerViewAdapter(mSquareCommentAdapter);
        mRecyclerView.setAdapter(mHFRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0, 1, getResources().getColor(R.color.tw_view_line_color), true));
        // The header is attached only after the adapter is set, since it is added through the
        // wrapping HFRecyclerViewAdapter.
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeader);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        detailModle = intent.getParcelableExtra("model");
        companyId = intent.getStringExtra("companyId");
        if (intent.hasExtra("topicName")) {
            topicName = intent.getStringExtra("topicName");
        }
        if (intent.hasExtra("menuId")) {
            menuId = intent.getStringExtra("menuId");
        }
        // Only a non-null group id replaces the default "", so the edit screen never receives null
        // here.
        if (intent.hasExtra("groupId") && intent.getStringExtra("groupId") != null) {
            tempIds = intent.getStringExtra("groupId");
        }
        // With a summary model the ids come from it; otherwise category and squareId come from
        // extras and surveyId waits for the detail response.
        if (detailModle != null) {
            squareId = detailModle.getId();
            surveyId = detailModle.getDsId();
            category = detailModle.getCategory();
        } else {
            category = intent.getStringExtra("category");
            squareId = intent.getStringExtra("squareId");
        }

        // The adapter needs the post id and company context to make its own comment requests.
        mSquareCommentAdapter.setSquareId(squareId);
        mSquareCommentAdapter.setCompany(category, companyId);
        layoutBottom = (FrameLayout) view.findViewById(R.id.layoutBottom);
        llNotVisibleView = (LinearLayout) mHeader.findViewById(R.id.llNotVisibleView);
        llIsVisibleView = (LinearLayout) mHeader.findViewById(R.id.llIsVisibleView);
        vote_type = (TextView) mHeader.findViewById(R.id.vote_type);
        vote_number = (TextView) mHeader.findViewById(R.id.vote_number);
        tvDeadLineDate = (TextView) mHeader.findViewById(R.id.tvDeadLineDate);
        layoutPraiseComment = (LinearLayout) view.findViewById(R.id.layoutPraiseComment);
        etSend = (CustomEditText) view.findViewById(R.id.edit);
        tvSend = (TextView) view.findViewById(R.id.tvSend);
        commond_flow_layout_member = (FlowLayout) mHeader.findViewById(R.id.commend_layout_member);
        tvPersonCount = (TextView) mHeader.findViewById(R.id.tvPersonCount);
        layoutComment = (LinearLayout) view.findViewById(R.id.layoutComment);
        layoutPraise = (LinearLayout) view.findViewById(R.id.layoutPraise);
        layoutPraisePerson = (LinearLayout) mHeader.findViewById(R.id.layoutPraisePerson);
        line1 = mHeader.findViewById(R.id.line1);
        ivPraise = (ImageView) view.findViewById(R.id.ivPraise);
        tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
        tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        tvCollectCount = (TextView) findViewById(R.id.tvCollectCount);
        tvForwardCount = (TextView) findViewById(R.id.tvForwardCount);
        tvLookCount = (TextView) mHeader.findViewById(R.id.tvLookCount);
        llLookLayout = (LinearLayout) mHeader.findViewById(R.id.llLookLayout);
        llAttendView = (LinearLayout) mHeader.findViewById(R.id.llAttendView);
        layoutNoComment = (LinearLayout) mHeader.findViewById(R.id.layoutNoComment);
        layoutNewOld = (LinearLayout) mHeader.findViewById(R.id.layoutNewOld);
        layoutAutoReflush = (LinearLayout) mHeader.findViewById(R.id.layoutAutoReflush);
        ivNewOld = (ImageView) mHeader.findViewById(R.id.ivNewOld);
        ivAutoReflush = (ImageView) mHeader.findViewById(R.id.ivAutoReflush);
        tvNewOld = (TextView) mHeader.findViewById(R.id.tvNewOld);
        tvAutoReflush = (TextView) mHeader.findViewById(R.id.tvAutoReflush);
        layoutCollect = (LinearLayout) view.findViewById(R.id.layoutCollect);
        layoutShare = (LinearLayout) view.findViewById(R.id.layoutShare);
        ivCollect = (ImageView) view.findViewById(R.id.ivCollect);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.vote_detail));
        actionBar.setDisplayShowCustomEnabled(true);


        ivLogo = (ImageView) mHeader.findViewById(R.id.ivLogo);
        tvTitle = (TextView) mHeader.findViewById(R.id.tvTitle);
        tvBrief = (TextView) mHeader.findViewById(R.id.tvBrief);
        tvDate = (TextView) mHeader.findViewById(R.id.tvDate);
        tvBriefTitle = (TextView) mHeader.findViewById(R.id.tvBriefTitle);
        tvBriefTitle.setVisibility(View.GONE);
        tvBriefContent = (CustomTextView) mHeader.findViewById(R.id.tvBriefContent);
        // Turns web, email, phone and map text in the body into links.
        tvBriefContent.setSelfLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        llWebView = (LinearLayout) mHeader.findViewById(R.id.llWebView);
        ivPhoto = (ImageView) mHeader.findViewById(R.id.ivPhoto);
        gvPhoto = (MyGridView) mHeader.findViewById(R.id.gvPhoto);
        ivSiglePhoto = (ImageView) mHeader.findViewById(R.id.ivSiglePhoto);
        // Keeps the single picture no wider than the device screen.
        ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());

        commonAddModels = new ArrayList<CommonAddModel>();
        commonAddListview = (MyEditListView) mHeader.findViewById(R.id.commonAddListview);
        // The attachment list uses the same adapter as create and edit screens, with the flag set
        // on it; taps go to MyOnItemClick.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, null);
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());
        mHorizontalScrollView = (MyHorizontalScrollView) mHeader.findViewById(R.id.hswVisitorLogo);
        id_gallery = (LinearLayout) mHeader.findViewById(R.id.id_gallery);
        mVisitorAdapter = new HorizontalScrollViewAdapter(this);
        allAttendsModels = new ArrayList<SquareParticipantsModel>();
        participantsModels = new ArrayList<SquareParticipantsModel>();
        participantsModels2 = new ArrayList<SquareParticipantsModel>();
        participantModel1 = new SquareParticipantsModel();
        mPicData = new ArrayList<String>();
        mPicUrls = new ArrayList<String>();
        ivDealPicUrls = new ArrayList<String>();
        gvDealPicUrls = new ArrayList<String>();
        visibleLinearLayouts = new ArrayList<LinearLayout>();
        unVisibleLinearLayouts = new ArrayList<LinearLayout>();
        findLabelModels = new ArrayList<FindLabelModel>();
        optionIds = new ArrayList<String>();
        // Options for avatars: placeholder on load, empty URI and failure, view reset before
        // loading, no scaling, cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                .cacheOnDisk(true).build();
        option = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_error_logo).showImageForEmptyUri(R.drawable.default_error_logo)
                .showImageOnFail(R.drawable.default_error_logo).
                        resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .build();
        squareGridAdapter = new SquareDetailGridAdapter(this);
        gvPhoto.setAdapter(squareGridAdapter);
        listPraiseModel = new ArrayList<SquarePraisersModel>();
        // initView starts the network load; initOrderView and initReflushView then draw the
        // newest-first and auto-refresh-off indicators from the field defaults.
        initView(false);
        initAction();
        initListScrollEvent();
        initOrderView();
        initReflushView();
        // COMPANY posts load the body through the inherited rich content view keyed by squareId
        // and hide the plain text; other posts hide the web view container.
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
     * Plays a voice attachment in M4aPlayActivity; a null model or an empty URL shows a toast
     * instead.
     */
    public void doAudioModel(CommonAddModel model) {
        if (model == null || "".equals(model.getUrl())) {
            Toast.makeText(VoteDisplayDetailActivity.this, "播放链接有误", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(VoteDisplayDetailActivity.this, M4aPlayActivity.class);
            intent.putExtra("url", model.getUrl());
            startActivity(intent);
        }

    }


    /**
     * Redraws the bottom bar counters and praise state from deepDetailModel; called after the
     * detail load, after each praise change and after the first comment page, which also updates
     * the counts.
     */
    private void showLayoutPraisePerson() {
        //点赞模块
        if (deepDetailModel.getPraiseCnt() > 0) {
            layoutPraisePerson.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else {
            layoutPraisePerson.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        tvCommentCount.setText("" + deepDetailModel.getComentCnt());
        tvPraiseCount.setText("" + deepDetailModel.getPraiseCnt());
        tvCollectCount.setText("" + deepDetailModel.getFavoriteCnt());
        tvForwardCount.setText("" + deepDetailModel.getForwardCnt());
        // Only the praised branch recolours the count; cancelPraise restores the gray colour
        // itself.
        if (praisedFlag.equals("0")) {
            ivPraise.setBackgroundResource(R.drawable.zan_gray_icon);
        } else {
            ivPraise.setBackgroundResource(R.drawable.zan_red_icon);
            tvPraiseCount.setTextColor(getResources().getColor(R.color.schedule_mine_color));

        }
        if (deepDetailModel.getComentCnt() > 0) {
            layoutNoComment.setVisibility(View.GONE);
        } else {
            layoutNoComment.setVisibility(View.VISIBLE);
        }
        // Also refreshes the favourite icon and count, so one call covers every counter in the
        // bar.
        initIsCollect();
    }


    /**
     * Registers this activity for every header and bottom-bar control; ivLogo gets its listener
     * later in toInitView, only for posts that show an avatar.
     */
    private void initAction() {
        gvPhoto.setOnItemClickListener(gvItemListener);
        ivPhoto.setOnClickListener(this);
        ivSiglePhoto.setOnClickListener(this);
        tvBrief.setOnClickListener(this);
        tvBriefContent.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        layoutPraise.setOnClickListener(this);
        btnIVote.setOnClickListener(this);

        layoutNewOld.setOnClickListener(this);
        layoutAutoReflush.setOnClickListener(this);
        id_gallery.setOnClickListener(this);
        layoutCollect.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        llLookLayout.setOnClickListener(this);
        llAttendView.setOnClickListener(this);
        layoutPraisePerson.setOnClickListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 动态添加item前先清掉menu的项目
        if (menu != null) {
            menu.clear();
        }
        if (detailModle != null) {
            String userId = detailModle.getSenderId();
            category = detailModle.getCategory();
            if (userId != null && mLoginModel.getId().equals(userId)) {
                if (category != null
                        && ("INDIVIDUAL".equals(category)
                        || "GROUP_ANNOUNCEMENT".equals(category)
                        || "GROUP_SHARE".equals(category)
                        || "TECHNOLOGY".equals(category)
                        || "COMPANY".equals(category))) {
                    isShowTopMenu = true;

                } else {
                    isShowTopMenu = false;
                }

            } else {
                isShowTopMenu = false;
            }
        }
        if (!isFailed) {
            if (isShowTopMenu) {
                getMenuInflater().inflate(R.menu.detail_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.detail_new_menu, menu);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                hidenKeyborad();
                onBackPressed();
                break;
            case R.id.detail_edit:
                // Passes the summary, the full detail, the labels and the attachment list to the
                // edit screen; companyId is taken from the detail first, then the summary, then
                // the Intent value. A RESULT_OK reply reloads the page.
                intent.setClass(this, VoteEditActivity.class);
                intent.putExtra("model", detailModle);
                intent.putExtra("detailmodel", deepDetailModel);
                intent.putExtra("squareId", squareId);
                intent.putExtra("from_flag", category);
                intent.putExtra("topicName", topicName);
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
                ret = false;
                break;

            case R.id.detail_delete:
                isToDeleteActivity();
                ret = false;
                break;

            case R.id.dynamic:
                // isFastDoubleClick drops a second tap arriving too soon after the first, so the
                // screen opens once.
                if (Utils.isFastDoubleClick()) {
                    ret = false;
                    break;
                }
                Intent dynamicIntent = new Intent(mContext, FindDynamicActivity.class);
                dynamicIntent.putExtra("squareId", squareId);
                dynamicIntent.putExtra("title", "投票动态");
                mContext.startActivity(dynamicIntent);
                ret = false;
                break;
            case R.id.authority:
                if (Utils.isFastDoubleClick()) {
                    ret = false;
                    break;
                }
                Intent authorityIntent = new Intent(mContext, AuthorityLogActivity.class);
                authorityIntent.putExtra("squareId", squareId);
                mContext.startActivity(authorityIntent);

                ret = false;
                break;

            case R.id.find_refresh:
                if (Utils.isFastDoubleClick()) {
                    ret = false;
                    break;
                }
                // Clears the multi-choice selection and the chosen single option, resets paging
                // and reloads both the detail and, through it, the comments.
                optionIds.clear();
                optionId = -999;
                offset = null;
                initView(true);
                ret = false;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * Resets the avatar placeholder and the attachment list, then starts the detail request;
     * paging is reset so the comments requested after it start from the first page. isReflush is
     * not read here.
     */
    private void initView(boolean isReflush) {
        participantModel1.setUserAvatarUrl("");
        participantModel1.setUserId("");
        participantModel1.setUsername("");
        commonAddModels.clear();
        toGetVoteInfo();
        pageNumber = 1;
        offset = null;
    }

    /**
     * Loads the post detail. FROM_WHERE 2 uses the group announcement endpoint, 3 the group share
     * endpoint and any other value the square endpoint; the same split is used by praise, delete,
     * reply and favourite calls. Without a connection the body, the bottom bar and the list are
     * hidden.
     */
    private void toGetVoteInfo() {
        if (XHttpHelper.checkHttp(this)) {
            String url = null;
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
            XHttpClient.post(url, params, new XHttpHandler(this, true, getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    try {
                        // The raw body is parsed separately so its errorCode can still be read
                        // when checkError returns no payload.
                        JSONObject o = new JSONObject(responseBody);
                        JSONObject payload = XHttpHelper.checkError(VoteDisplayDetailActivity.this, responseBody, false);
                        if (payload != null) {
                            isFailed = false;
                            JSONObject page = payload.optJSONObject("detail");
                            if (page != null) {
                                Gson gson = new Gson();
                                // Header views are filled first; praisedFlag is taken from the
                                // detail before showLayoutPraisePerson runs, so the praise icon
                                // matches the server.
                                deepDetailModel = gson.fromJson(page.toString(), SquareDeepDetailModel.class);
                                sigleBodyInfo = deepDetailModel.getBody();
                                toInitView();
                                listPraiseModel.clear();
                                listPraiserModelTen = new ArrayList<SquarePraisersModel>();
                                praisedFlag = deepDetailModel.getPraised();
                                showLayoutPraisePerson();

                                // Praisers are optional in the detail; initPraiseMember(false)
                                // shows the first ten names.
                                if (deepDetailModel.getPraisers() != null) {
                                    listPraiseModel.addAll(deepDetailModel.getPraisers());
                                    initPraiseMember(false);
                                }
                                JSONArray labelsArray = page.optJSONArray("labelList");
                                if (labelsArray != null) {
                                    Type listType1 = new TypeToken<List<FindLabelModel>>() {
                                    }.getType();
                                    findLabelModels = (ArrayList<FindLabelModel>) gson.fromJson(labelsArray.toString(), listType1);
                                    toShowLabel(findLabelModels);
                                }
                                // Attachment groups are appended in this order, which is the order
                                // they appear in the list; each converter result is added only
                                // when not null.
                                if (sigleBodyInfo != null) {
                                    if (sigleBodyInfo.getVoiceMediaList() != null && sigleBodyInfo.getVoiceMediaList().size() > 0) {
                                        List<CommonAddModel> medias = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getVoiceMediaList(), CommonAddUtils.ADD_RECORD);
                                        if (medias != null) {
                                            commonAddModels.addAll(medias);
                                        }
                                    }

                                    if (sigleBodyInfo.getOthersMediaList() != null) {
                                        List<CommonAddModel> files = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getOthersMediaList(), CommonAddUtils.ADD_FILE);
                                        if (files != null) {
                                            commonAddModels.addAll(files);
                                        }
                                    }

                                    if (sigleBodyInfo.getVideoMediaList() != null) {
                                        List<CommonAddModel> files = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getVideoMediaList(), CommonAddUtils.ADD_VIDEO);
                                        if (files != null) {
                                            commonAddModels.addAll(files);
                                        }
                                    }

                                }
                                JSONArray releventArticles = page.optJSONArray("interiorLink");
                                if (releventArticles != null) {
                                    Type listType1 = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tempModels = gson.fromJson(releventArticles.toString(), listType1);
                                    if (tempModels != null) {
                                        List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(tempModels);
                                        if (models != null) {
                                            commonAddModels.addAll(models);
                                        }
                                    }
                                }
//outerLink_list
                                JSONArray outerLinkArray = page.optJSONArray("outerLink");
                                if (outerLinkArray != null) {
                                    Type listType1 = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> findOuterLinkModels = gson.fromJson(outerLinkArray.toString(), listType1);
                                    if (findOuterLinkModels != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(findOuterLinkModels, CommonAddUtils.ADD_OUT_LINK));
                                    }

                                }
                                //relation_task
                                JSONArray taskArray = page.optJSONArray("relationTaskList");
                                if (taskArray != null) {
                                    Type listType1 = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> models = gson.fromJson(taskArray.toString(), listType1);
                                    if (models != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(models, CommonAddUtils.ADD_TASK));
                                    }
                                }
//relation_log
                                JSONArray diaryArray = page.optJSONArray("relationDiaryList");
                                if (diaryArray != null) {
                                    Type listType1 = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> models = gson.fromJson(diaryArray.toString(), listType1);
                                    if (models != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(models, CommonAddUtils.ADD_DIARY));
                                    }
                                }
                                //location_list
                                JSONArray locationArray = page.optJSONArray("gcList");
                                if (locationArray != null) {
                                    Type listType1 = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> models = gson.fromJson(locationArray.toString(), listType1);
                                    if (models != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(models, CommonAddUtils.ADD_LOCATION));
                                    }
                                }
                                if (commonAddModels == null || commonAddModels.size() == 0) {
                                    commonAddListview.setVisibility(View.GONE);
                                } else {
                                    commonAddListview.setVisibility(View.VISIBLE);
                                    commonAddListAdapter.updateData(commonAddModels);
                                }
                            }
                        } else {
                            // The error page is shown and isFailed stays true, so no menu is
                            // inflated and no comment request follows.
                            isFailed = true;
                            showErrorPage(o.optString("errorCode"));
                        }
                        // Rebuilds the menu so it reflects the new isFailed and owner state.
                        invalidateOptionsMenu();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!isFailed) {
                        getCommentByPage(false);
                    }

                    if (FindConstant.FROM_WHERE == 2) {
                        layoutBottom.setVisibility(View.GONE);
                    }

                }

            });
        } else {
            llLayoutView.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Draws one chip per label into flLabels after removing the old ones; each chip keeps its
     * label id as a tag and opens that label's list. A null or empty list hides the label row.
     */
    private void toShowLabel(List<FindLabelModel> findLabelModels) {
        if (findLabelModels != null && findLabelModels.size() != 0) {
            llLabels.setVisibility(View.VISIBLE);
            int size = findLabelModels.size();
            flLabels.removeAllViews();
            for (int i = 0; i < size; i++) {
                FindLabelModel labelModel = findLabelModels.get(i);
                if (labelModel != null) {

                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setText(labelModel.getName());
                    // The tag is read back in the click handler, so each chip opens its own label
                    // even though the listener is built in a loop.
                    tvTitle.setTag(labelModel.getId());
                    view.setTag(labelModel.getId());
                    tvTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(VoteDisplayDetailActivity.this, DetailLabelListActivity.class);
                            intent.putExtra("labelId", tvTitle.getTag().toString());
                            intent.putExtra("topicName", topicName);
                            intent.putExtra("companyId", companyId);
                            intent.putExtra("menuId", menuId);
                            startActivity(intent);
                        }
                    });
                    flLabels.addView(view);
                }
            }
        } else {
            llLabels.setVisibility(View.GONE);
        }

    }

    private ImageView ivSiglePhoto;

    /**
     * Fills the header from the loaded detail. Title, sender and dates come from the summary when
     * one was passed, otherwise from the detail, which also sets the owner flag and surveyId. Then
     * participants, logo, cover, body text, pictures, the vote flags, the options and the vote
     * button state follow. It expects deepDetailModel to be non-null.
     */
    private void toInitView() {

        // Read count shown by toInitReadView; updated later from SquareReadActivity results.
        viewCnt = deepDetailModel.getViewManCnt();

        if (detailModle != null) {
            FindConstant.switchCategory(detailModle.getCategory(), detailModle.getThemeType());
            if (detailModle.getSenderId() != null && detailModle.getSenderId().equals(mLoginModel.getId())) {
            }
            if (detailModle.getTitle() != null) {
                tvTitle.setText(detailModle.getTitle());
            }
            if (detailModle.getFromWho() != null) {
                tvBrief.setText(detailModle.getFromWho() + getString(R.string.detail_send));
            }
            tvDate.setText(TimeUtils.getTimeByYear2(detailModle.getCreateDatetime()));
            tvBriefTitle.setText(detailModle.getAbstrt());
            tvDeadLineDate.setText(TimeUtils.getTimeByYear2(deepDetailModel.getDtEnd()));
        } else if (deepDetailModel != null) {
            FindConstant.switchCategory(deepDetailModel.getCategory(), deepDetailModel.getThemeType());
            String userId = deepDetailModel.getSenderId();
            if (userId != null && mLoginModel.getId().equals(userId)) {
                isShowTopMenu = true;

            } else {
                isShowTopMenu = false;
            }
            surveyId = String.valueOf(deepDetailModel.getSurveyId());
            // Applies the owner flag just computed to the options menu.
            supportInvalidateOptionsMenu();
            if (deepDetailModel.getTitle() != null) {
                tvTitle.setText(deepDetailModel.getTitle());
            }
            if (deepDetailModel.getFromUsername() != null) {
                tvBrief.setText(deepDetailModel.getFromUsername() + getString(R.string.detail_send));
            }
            tvDate.setText(TimeUtils.getTimeByYear2(deepDetailModel.getCreateTime()));
            tvBriefTitle.setText(deepDetailModel.getTitle());
            tvDeadLineDate.setText(TimeUtils.getTimeByYear2(deepDetailModel.getDtEnd()));
        }
        if (deepDetailModel != null) {
            allowLookDetail = deepDetailModel.isAllowLookDetail();
            // Participant count text; the avatar strip is hidden when the count is zero.
            tvPersonCount.setText(getString(R.string.already_has) + deepDetailModel.getParCnt() + getString(R.string.attend_person_num));
            if (deepDetailModel.getParCnt() == 0) {
                mHorizontalScrollView.setVisibility(View.GONE);
            } else {
                mHorizontalScrollView.setVisibility(View.VISIBLE);
            }
            if (deepDetailModel.getTitle() != null && !"".equals(deepDetailModel.getTitle())) {
                tvTitle.setText(deepDetailModel.getTitle());
            }
            // Ids the user already chose, null-safe, read by isSelectedOption when the options are
            // drawn.
            selectOption = StringUtils.checkNull(deepDetailModel.getSelectedOption());
            toInitReadView();
        }
        if (deepDetailModel != null && deepDetailModel.getParticipants() != null) {
            participantsModels2.clear();
            participantsModels2.addAll(deepDetailModel.getParticipants());
            allAttendsModels.clear();
            allAttendsModels.addAll(deepDetailModel.getParticipants());
            int size = participantsModels2.size();
            participantsModels.clear();
            // Caps the strip at ten items, e.g. 12 participants show the first 9 plus a blank
            // placeholder, while 9 or fewer are shown as they are.
            if (size > 9) {
                participantsModels.addAll(deepDetailModel.getParticipants().subList(0, 9));
                SquareParticipantsModel participantsModel = new SquareParticipantsModel();
                participantsModel.setUserAvatarUrl("");
                participantsModel.setUserId("");
                participantsModel.setUsername("");
                participantsModels.add(participantsModel);
            } else {
                participantsModels.addAll(deepDetailModel.getParticipants());
            }
            if (participantsModels != null && participantsModels.size() > 0) {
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


        if (detailModle != null) {
            // COMPANY posts pick a logo from the edge graph URL or a theme drawable, but the logo
            // view is then hidden and gets no click listener.
            if (detailModle.getThemeType() != null && "COMPANY".equals(category)) {
                //  默认页面 && 未定义的页面
                if (detailModle.getEdgeGraphUrl() != null) {
                    ImageLoader.getInstance().displayImage(detailModle.getEdgeGraphUrl(), ivLogo, options, imageLoadListener);

                } else {
                    if ("COLLECTION".equals(detailModle.getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_collectionbg);
                    } else if ("ACTIVITY".equals(detailModle.getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_activitybg);
                    } else if ("SURVEY".equals(detailModle.getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_surveybg);
                    } else if ("ANNOUNMNT".equals(detailModle.getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_announmentbg);
                    } else if ("ARTICLE".equals(detailModle.getThemeType())) {
                        ivLogo.setImageResource(R.drawable.square_articlebg);

                    } else {
                        ivLogo.setImageResource(R.drawable.default_logo);
                    }

                }
                ivLogo.setVisibility(View.GONE);
            } else {

                if (deepDetailModel != null && deepDetailModel.getFromUserAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(deepDetailModel.getFromUserAvatarUrl(), ivLogo, options, imageLoadListener);
                }
                ivLogo.setOnClickListener(this);
            }

        } else if (deepDetailModel != null) {
            // Without a summary model the theme comes from the Intent "type" extra, with the same
            // drawable choice and hidden logo.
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
                if (("INDIVIDUAL".equals(category)
                        || "TECHNOLOGY".equals(category)
                        || "GROUP_ANNOUNCEMENT".equals(category)
                        || "GROUP_SHARE".equals(category))
                        && deepDetailModel.getFromUserAvatarUrl() != null) {

                    ImageLoader.getInstance().displayImage(deepDetailModel.getFromUserAvatarUrl(), ivLogo, options, imageLoadListener);
                } else {
                    ImageLoader.getInstance().displayImage(deepDetailModel.getFromUserAvatarUrl(), ivLogo, options, imageLoadListener);
                }
                // Tapping the avatar opens the sender's profile through the ivLogo case in
                // onClick.
                ivLogo.setOnClickListener(this);
            }
        }

        if (sigleBodyInfo != null && sigleBodyInfo.getCoverCoverPicUrl() != null) {
            siglePicUrl = sigleBodyInfo.getCoverCoverPicUrl();
            ivPhoto.setVisibility(View.VISIBLE);
            // Cover width is the screen width minus 16 dp on each side, e.g. 1080 px at density 3
            // gives 1080 - 48 * 2 = 984 px.
            ivPhoto.getLayoutParams().width = PxUtils.getDeviceWidth(this) - PxUtils.dip2px(this, 16) * 2;
            ImageLoader.getInstance().loadImage(ImageUtils.oriUrl(siglePicUrl), option, new TWImageLoadingListener(this,ivPhoto));
        } else {
            ivPhoto.setVisibility(View.GONE);
        }
        if (sigleBodyInfo != null && sigleBodyInfo.getContent() != null && !"".equals(sigleBodyInfo.getContent())) {
            // COMPANY bodies are already shown by the rich content view, so the plain text is
            // filled only for other categories, with clickable spans handled by
            // SpanLinkMovementMethod.
            if (!"COMPANY".equals(category)) {
                tvBriefContent.setVisibility(View.VISIBLE);
                HyperlinkUtils.getHyperlinks(mContext, sigleBodyInfo.getContent(), tvBriefContent);
                tvBriefContent.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
            }
        } else {
            tvBriefContent.setVisibility(View.GONE);
        }
        if (sigleBodyInfo != null && sigleBodyInfo.getAssocMediaUrls() != null) {
            // Splits the comma-separated picture list and keeps only non-empty entries, e.g.
            // "a.jpg,b.jpg" gives two pictures and the grid, while "a.jpg" alone shows the single
            // large picture loaded through bigUrl.
            String[] urlArray = sigleBodyInfo.getAssocMediaUrls().split(",");
            int size = urlArray.length;
            mPicData.clear();
            for (int i = 0; i < size; i++) {
                if (urlArray[i] != null && !"".equals(urlArray[i])) {
                    mPicData.add(urlArray[i]);
                }
            }
            if (size > 1) {
                ivSiglePhoto.setVisibility(View.GONE);
                gvPhoto.setVisibility(View.VISIBLE);
                if (squareGridAdapter != null) {
                    squareGridAdapter.removeAllItems();
                    squareGridAdapter.addItems(mPicData);
                    squareGridAdapter.notifyDataSetChanged();
                }
            } else if (size == 1) {
                gvPhoto.setVisibility(View.GONE);
                ivSiglePhoto.setVisibility(View.VISIBLE);
                if (mPicData != null && mPicData.size() > 0) {
                    ImageLoader.getInstance().loadImage(ImageUtils.bigUrl(mPicData.get(0)), option, new TWImageLoadingListener(this,ivSiglePhoto));
                }
            }
        } else {
            gvPhoto.setVisibility(View.GONE);
        }
        llLayoutView.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The three flags must be set before toDrawOptionView, because the row builders read them
        // to choose result bars and to lock the choice.
        isVisible = deepDetailModel.isAllowLookResult();
        hasFinish = deepDetailModel.isAlreadyFinish();
        hasAlreadyVote = deepDetailModel.isAlreadyAnswer();

        if (deepDetailModel.getQuestionReport() != null) {
            toDrawOptionView(deepDetailModel.getQuestionReport());
        }

        // A finished vote wins over an already cast one; both disable the button, and only an
        // open, unanswered vote keeps it clickable.
        if (hasFinish) {
            btnIVote.setBackgroundResource(R.drawable.btn_big_gray_press);
            btnIVote.setText(getResources().getString(R.string.vote_finish));
            btnIVote.setClickable(false);
        } else if (hasAlreadyVote) {
            btnIVote.setBackgroundResource(R.drawable.btn_big_gray_press);
            btnIVote.setText(getResources().getString(R.string.vote_already));
            btnIVote.setClickable(false);
        } else {
            btnIVote.setBackgroundResource(R.drawable.btn_big_blue_normal);
            btnIVote.setText(getResources().getString(R.string.oper_square_vote));
            btnIVote.setClickable(true);
        }
    }

    /**
     * Replaces a missing bitmap with default_logo and otherwise shows the small drawable that
     * ImageUtils builds from it.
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
            if (arg2 == null) {
                ((ImageView) arg1).setImageResource(R.drawable.default_logo);
            } else {
                ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
            }
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }
    };

    /**
     * Draws the options of the first question only. Result bars are used when results are public,
     * the user voted, the vote ended or the user is the sender; otherwise plain choice rows. The
     * row lists are cleared first because each builder adds its row to them for the click
     * handlers.
     */
    private void toDrawOptionView(List<VoteModel> questionReport) {
        if (questionReport != null && questionReport.size() > 0) {
            VoteModel voteModel = questionReport.get(0);
            if (voteModel != null && deepDetailModel != null) {
                optionModels = voteModel.getOptionList();
                visibleLinearLayouts.clear();
                unVisibleLinearLayouts.clear();
                if (optionModels != null && optionModels.size() > 0) {
                    if (voteModel.getType() != null) {
                        isMoreChoice = voteModel.getType();
                    }
                    if (questionReport != null && questionReport.size() > 0) {
                        // Total votes come from the first question's report.
                        vote_number.setText(String.format(getString(R.string.vote_total_choice), questionReport.get(0).getVoteTotal()));
                    }
                    if ("RADIO".equals(isMoreChoice)) {

                        vote_type.setText(R.string.vote_single_choice);// 单选
                        //投票单选
                        if (isVisible || hasAlreadyVote || hasFinish || (deepDetailModel != null && mLoginModel.getId().equals(deepDetailModel.getSenderId()))) {

                            llIsVisibleView.removeAllViews();
                            llNotVisibleView.setVisibility(View.GONE);
                            llIsVisibleView.setVisibility(View.VISIBLE);
                            int size = optionModels.size();
                            for (int i = 0; i < size; i++) {
                                VoteOptionModel optionModel = optionModels.get(i);
                                llIsVisibleView.addView(toCreateSigleVisibleOption(optionModel, i + 1));
                            }

                        } else {

                            llNotVisibleView.removeAllViews();
                            llNotVisibleView.setVisibility(View.VISIBLE);
                            llIsVisibleView.setVisibility(View.GONE);
                            int size = optionModels.size();
                            for (int i = 0; i < size; i++) {
                                VoteOptionModel optionModel = optionModels.get(i);
                                llNotVisibleView.addView(toCreateUnVisibleSigleOption(optionModel));
                            }

                        }

                    } else {

                        vote_type.setText(R.string.vote_multiple_choice);// 多选

                        //投票多选
                        if (isVisible || hasAlreadyVote || hasFinish || (deepDetailModel != null && mLoginModel.getId().equals(deepDetailModel.getSenderId()))) {

                            llIsVisibleView.removeAllViews();
                            llNotVisibleView.setVisibility(View.GONE);
                            llIsVisibleView.setVisibility(View.VISIBLE);
                            int size = optionModels.size();
                            for (int i = 0; i < size; i++) {
                                VoteOptionModel optionModel = optionModels.get(i);
                                llIsVisibleView.addView(toCreateVisibleManyOption(optionModel, i + 1));
                            }

                        } else {

                            llNotVisibleView.removeAllViews();
                            llNotVisibleView.setVisibility(View.VISIBLE);
                            llIsVisibleView.setVisibility(View.GONE);
                            int size = optionModels.size();
                            for (int i = 0; i < size; i++) {
                                VoteOptionModel optionModel = optionModels.get(i);
                                llNotVisibleView.addView(toCreateUnVisibleManyOption(optionModel));
                            }

                        }

                    }
                }
            }
        }

    }

    private List<LinearLayout> visibleLinearLayouts;
    private List<LinearLayout> unVisibleLinearLayouts;

    /**
     * Splits selectOption on commas, trims each part and compares whole strings, e.g. "3, 12"
     * matches "12" and "3" but not "1"; when nothing was chosen no id matches.
     */
    private boolean isSelectedOption(String myOptionId) {
        for (String id : selectOption.split(",")) {
            if (id.trim().equals(myOptionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不可见单选题
     */
    private View toCreateUnVisibleSigleOption(VoteOptionModel optionModel) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_circle_item, null);
        view.setLayoutParams(lp);
        LinearLayout llOptionView = (LinearLayout) view.findViewById(R.id.llOptionView);
        llOptionView.setId(optionModel.getOptionId());
        unVisibleLinearLayouts.add(llOptionView);
        TextView tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        tvBrief.setText(optionModel.getOptionName());

        String myOptionId = String.valueOf(optionModel.getOptionId());
        // Each id in the comma-separated string is compared whole, so an id such as "1" does not
        // match "12" or "21".
        if (isSelectedOption(myOptionId)) {
            tvBrief.setTextColor(getResources().getColor(R.color.red_deep));
        } else {
            tvBrief.setTextColor(getResources().getColor(R.color.tw_black));
        }
        CheckBox cbTitle = (CheckBox) view.findViewById(R.id.cbTitle);

        // After voting or after the end the checkbox is hidden; the click handler still checks
        // hasFinish itself before changing the selection.
        if (hasAlreadyVote || hasFinish) {
            cbTitle.setVisibility(View.GONE);
            llOptionView.setClickable(false);
        } else {
            cbTitle.setVisibility(View.VISIBLE);
            llOptionView.setClickable(true);
            cbTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.vote_selected_style));
        }
        llOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFinish) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_finish), Toast.LENGTH_SHORT).show();
                } else {
                    for (LinearLayout layout : unVisibleLinearLayouts) {
                        if (v.getId() == layout.getId()) {
                            ((CheckBox) layout.getChildAt(0)).setChecked(true);
                            ((TextView) ((LinearLayout) layout.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.tw_red));
                            optionId = v.getId();
                        } else {
                            ((CheckBox) layout.getChildAt(0)).setChecked(false);
                            ((TextView) ((LinearLayout) layout.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.tw_black));
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * 可见单选题
     */
    private View toCreateSigleVisibleOption(VoteOptionModel optionModel, int tempNum) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_bar_item, null);
        view.setLayoutParams(lp);
        LinearLayout llOptionView = (LinearLayout) view.findViewById(R.id.llOptionView);

        CheckBox cbTitle = (CheckBox) view.findViewById(R.id.cbTitle);
        TextView tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        if (hasAlreadyVote || hasFinish) {
            cbTitle.setVisibility(View.GONE);
            llOptionView.setClickable(false);

        } else {
            cbTitle.setVisibility(View.VISIBLE);
            llOptionView.setClickable(true);
            cbTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.vote_selected_style));
        }
        llOptionView.setId(optionModel.getOptionId());
        visibleLinearLayouts.add(llOptionView);
        tvBrief.setText(optionModel.getOptionName());

        String myOptionId = String.valueOf(optionModel.getOptionId());

        TextView tvRatio = (TextView) view.findViewById(R.id.tvRatio);
        if (optionModel != null) {
            // Shows the ratio with a percent sign and the option's vote count.
            tvRatio.setText(String.format(getString(R.string.vote_single_percent_and_option), optionModel.getSelectedRatio() + "%", optionModel.getOptionSingleTotal()));
        }

        // Options the user chose are drawn in deep red, both name and ratio.
        if (isSelectedOption(myOptionId)) {
            tvBrief.setTextColor(getResources().getColor(R.color.red_deep));
            tvRatio.setTextColor(getResources().getColor(R.color.red_deep));
        } else {
            tvBrief.setTextColor(getResources().getColor(R.color.tw_black));
            tvRatio.setTextColor(getResources().getColor(R.color.tw_dark_gray));
        }
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setId(optionModel.getOptionId());
        progressBar.setMinimumHeight(PxUtils.dip2px(this, 20));
        int i = tempNum % 9;
        if (i == 1) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style1));
        } else if (i == 2) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style2));
        } else if (i == 3) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style3));
        } else if (i == 4) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style4));
        } else if (i == 5) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style5));
        } else if (i == 6) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style6));
        } else if (i == 7) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style7));
        } else if (i == 8) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style8));
        } else if (i == 9) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style9));
        } else if (i == 0) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style1));
        }

        // The ratio is cut to an int for the bar, e.g. 33.7 shows as 33.
        progressBar.setProgress((int) optionModel.getSelectedRatio());

        llOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFinish) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_finish), Toast.LENGTH_SHORT).show();

                } else if (hasAlreadyVote) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_already), Toast.LENGTH_SHORT).show();
                } else {
                    for (LinearLayout layout : visibleLinearLayouts) {
                        if (v.getId() == layout.getId()) {
                            ((CheckBox) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).setChecked(true);
                            ((TextView) ((LinearLayout) layout.getChildAt(0)).getChildAt(1)).setTextColor(
                                    getResources().getColor(R.color.tw_red));
                            optionId = v.getId();
                        } else {
                            ((CheckBox) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).setChecked(false);
                            ((TextView) ((LinearLayout) layout.getChildAt(0)).getChildAt(1)).setTextColor(
                                    getResources().getColor(R.color.tw_black));
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * 不可见多选题
     */
    private View toCreateUnVisibleManyOption(VoteOptionModel optionModel) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_more_option_circle_item, null);
        view.setLayoutParams(lp);
        LinearLayout llOptionView = (LinearLayout) view.findViewById(R.id.llOptionView);
        CheckBox cbTitle = (CheckBox) view.findViewById(R.id.cbTitle);
        llOptionView.setId(optionModel.getOptionId());
        unVisibleLinearLayouts.add(llOptionView);
        TextView tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        tvBrief.setText(optionModel.getOptionName());
        if (hasAlreadyVote || hasFinish) {
            cbTitle.setVisibility(View.GONE);
            llOptionView.setClickable(false);
        } else {
            cbTitle.setVisibility(View.VISIBLE);
            llOptionView.setClickable(true);
            cbTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.vote_more_selected_style));
        }
        llOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFinish) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_finish), Toast.LENGTH_SHORT).show();

                } else if (hasAlreadyVote) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_already), Toast.LENGTH_SHORT).show();

                } else {
                    for (LinearLayout layout : unVisibleLinearLayouts) {
                        if (v.getId() == layout.getId()) {
                            if (((CheckBox) layout.getChildAt(0)).isChecked()) {
                                ((CheckBox) layout.getChildAt(0)).setChecked(false);
                                ((TextView) ((LinearLayout) layout.getChildAt(1)).getChildAt(0))
                                        .setTextColor(getResources().getColor(R.color.tw_black));
                                // List.remove(Object) drops the matching string id, not an index.
                                optionIds.remove(String.valueOf(v.getId()));
                            } else {
                                ((CheckBox) layout.getChildAt(0)).setChecked(true);
                                ((TextView) ((LinearLayout) layout.getChildAt(1)).getChildAt(0))
                                        .setTextColor(getResources().getColor(R.color.tw_red));
                                optionIds.add(String.valueOf(v.getId()));
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * 可见多选题
     */
    private View toCreateVisibleManyOption(VoteOptionModel optionModel, int tempNum) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_more_option_bar_item, null);
        view.setLayoutParams(lp);

        LinearLayout llOptionView = (LinearLayout) view.findViewById(R.id.llOptionView);
        CheckBox cbTitle = (CheckBox) view.findViewById(R.id.cbTitle);
        TextView tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        if (hasAlreadyVote || hasFinish) {
            cbTitle.setVisibility(View.GONE);
            llOptionView.setClickable(false);

        } else {
            cbTitle.setVisibility(View.VISIBLE);
            llOptionView.setClickable(true);
            cbTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.vote_more_selected_style));
        }
        llOptionView.setId(optionModel.getOptionId());
        visibleLinearLayouts.add(llOptionView);
        tvBrief.setText(optionModel.getOptionName());

        String myOptionId = String.valueOf(optionModel.getOptionId());

        TextView tvRatio = (TextView) view.findViewById(R.id.tvRatio);
        if (optionModel != null) {
            tvRatio.setText(String.format(getString(R.string.vote_single_percent_and_option), optionModel.getSelectedRatio() + "%", optionModel.getOptionSingleTotal()));
        }

        if (isSelectedOption(myOptionId)) {
            tvBrief.setTextColor(getResources().getColor(R.color.red_deep));
            tvRatio.setTextColor(getResources().getColor(R.color.red_deep));
        } else {
            tvBrief.setTextColor(getResources().getColor(R.color.tw_black));
            tvRatio.setTextColor(getResources().getColor(R.color.tw_black));
        }
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setId(optionModel.getOptionId());
        progressBar.setMinimumHeight(PxUtils.dip2px(this, 30));

        int i = tempNum % 9;
        if (i == 1) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style1));
        } else if (i == 2) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style2));
        } else if (i == 3) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style3));
        } else if (i == 4) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style4));
        } else if (i == 5) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style5));
        } else if (i == 6) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style6));
        } else if (i == 7) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style7));
        } else if (i == 8) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style8));
        } else if (i == 9) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style9));
        } else if (i == 0) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_style1));
        }

        progressBar.setProgress((int) optionModel.getSelectedRatio());

        llOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFinish) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_finish), Toast.LENGTH_SHORT).show();
                } else if (hasAlreadyVote) {
                    Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.vote_already), Toast.LENGTH_SHORT).show();
                } else {
                    for (LinearLayout layout : visibleLinearLayouts) {
                        if (v.getId() == layout.getId()) {
                            if (((CheckBox) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).isChecked()) {
                                ((CheckBox) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).setChecked(false);
                                ((TextView) ((LinearLayout) layout.getChildAt(0)).getChildAt(1)).setTextColor(
                                        getResources().getColor(R.color.tw_black));
                                optionIds.remove(String.valueOf(v.getId()));
                            } else {
                                ((CheckBox) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).setChecked(true);
                                ((TextView) ((LinearLayout) layout.getChildAt(0)).getChildAt(1)).setTextColor(
                                        getResources().getColor(R.color.tw_red));
                                optionIds.add(String.valueOf(v.getId()));
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    private FlowLayout commond_flow_layout_member;

    /**
     * Builds up to ten praiser names. With isAdd true (right after the user praised, count already
     * raised) the user is put first if missing; above ten praises the tenth name is dropped to
     * keep ten, e.g. 11 praises without the user in the first ten give the user plus names 1 to 9.
     * A "morethan" entry with the total follows when the count exceeds ten.
     */
    private void initPraiseMember(boolean isAdd) {
        listPraiserModelTen.clear();
        if (isAdd) {
            boolean isContain = false;
            // Reads the first ten entries of listPraiseModel, so the list must hold at least ten
            // when the count is above ten.
            if (deepDetailModel.getPraiseCnt() > 10) {
                for (int i = 0; i < 10; i++) {
                    SquarePraisersModel model = listPraiseModel.get(i);
                    if (mLoginModel.getId().equals(model.getUserId())) {
                        isContain = true;
                    }
                    listPraiserModelTen.add(model);
                }
                if (!isContain) {
                    listPraiserModelTen.remove(9);
                    SquarePraisersModel model = new SquarePraisersModel();
                    model.setUserId(mLoginModel.getId());
                    model.setUsername(mLoginModel.getName());
                    listPraiserModelTen.add(0, model);
                }
            } else {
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
            if (deepDetailModel.getPraiseCnt() > 10) {
                for (int i = 0; i < 10; i++) {
                    SquarePraisersModel model = listPraiseModel.get(i);
                    listPraiserModelTen.add(model);
                }
            } else {
                listPraiserModelTen.addAll(listPraiseModel);
            }

        }

        commond_flow_layout_member.removeAllViews();

        for (int i = 0; i < listPraiserModelTen.size(); i++) {
            SquarePraisersModel model = listPraiserModelTen.get(i);
            genCommendMemberItem(model, i);
        }

        if (deepDetailModel.getPraiseCnt() > 10) {
            SquarePraisersModel model = new SquarePraisersModel();
            model.setUserId("morethan");
            model.setUsername(getResources().getString(R.string.more_praise_start) + deepDetailModel.getPraiseCnt() + getResources().getString(R.string.more_praise_end));
            genCommendMemberItem(model, -1);
        }
    }

    /**
     * 取消点赞初始化人数，前10个点赞人的名单
     */
    private void initCancelPriseMemberView() {

        int size = listPraiseModel.size();
        if (listPraiserModelTen != null && listPraiserModelTen.size() != 0) {
            for (SquarePraisersModel model : listPraiserModelTen) {
                if (mLoginModel.getName().equals(model.getUsername())) {
                    listPraiserModelTen.remove(model);
                    break;
                }
            }
            if (size >= 11) {
                SquarePraisersModel praisersModel = listPraiseModel.get(10);
                listPraiserModelTen.add(praisersModel);
            }
        } else {
            listPraiserModelTen = new ArrayList<SquarePraisersModel>();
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
        }
        commond_flow_layout_member.removeAllViews();

        for (int i = 0; i < listPraiserModelTen.size(); i++) {
            SquarePraisersModel model = listPraiserModelTen.get(i);
            genCommendMemberItem(model, i);
        }
        if (deepDetailModel.getPraiseCnt() > 10) {
            SquarePraisersModel model = new SquarePraisersModel();
            model.setUserId("morethan");
            model.setUsername(getResources().getString(R.string.more_praise_start) + deepDetailModel.getPraiseCnt() + getResources().getString(R.string.more_praise_end));
            genCommendMemberItem(model, -1);
        }
    }

    /**
     * 添加点赞
     */
    public void addPraise() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;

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
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                deepDetailModel.setPraiseCnt(deepDetailModel.getPraiseCnt() + 1);
                                praisedFlag = "1";
                                tvPraiseCount.setText("" + deepDetailModel.getPraiseCnt());
                                tvPraiseCount.setTextColor(getResources().getColor(R.color.schedule_mine_color));
                                showLayoutPraisePerson();
                                initPraiseMember(true);
                                ivPraise.setBackgroundResource(R.drawable.zan_red_icon);
                                Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.add_praise_success), Toast.LENGTH_SHORT).show();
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
    }

    /**
     * 取消点赞
     */
    public void cancelPraise() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;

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
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                deepDetailModel.setPraiseCnt(deepDetailModel.getPraiseCnt() - 1);
                                praisedFlag = "0";
                                tvPraiseCount.setText("" + deepDetailModel.getPraiseCnt());
                                tvPraiseCount.setTextColor(getResources().getColor(R.color.tw_dark_gray));
                                showLayoutPraisePerson();
                                initCancelPriseMemberView();
                                ivPraise.setBackgroundResource(R.drawable.zan_gray_icon);
                                Toast.makeText(VoteDisplayDetailActivity.this, getResources().getString(R.string.cancel_praise_success), Toast.LENGTH_SHORT).show();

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
    }


    /**
     * Shows the reply field, focuses it and forces the soft keyboard open.
     */
    private void showKeyboard() {
        etSend.setVisibility(View.VISIBLE);
        etSend.requestFocus();
        // 显示软件盘
        etSend.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) etSend.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSend, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard only when the input method is active, using the reply field's window
     * token.
     */
    private void hidenKeyborad() {
        InputMethodManager imm = (InputMethodManager) etSend.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etSend.getApplicationWindowToken(), 0);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.llAttendView:
            case R.id.id_gallery:
                intent.setClass(this, SquareDetailAttendListActivity.class);
                intent.putExtra("allowLookDetail", allowLookDetail);
                intent.putExtra("from", "vote");
                intent.putExtra("squareId", squareId);
                startActivity(intent);
                break;
            case R.id.btnIVote:
                // Single choice takes the question id from the chosen option; multiple choice
                // takes it from the first option and joins the ids, e.g. ["5","7"] builds "5,7,"
                // and the trailing comma is cut to "5,7". An empty choice shows a hint and sends
                // nothing.
                String mQuestionId;
                String mOptionId = "";
                if (optionModels != null && optionModels.size() != 0) {
                    if ("RADIO".equals(isMoreChoice)) {
                        VoteOptionModel tempOptionModel = null;
                        for (VoteOptionModel optionModel : optionModels) {
                            if (optionModel.getOptionId() == optionId) {
                                tempOptionModel = optionModel;
                            }
                        }
                        if (tempOptionModel == null) {
                            Toast.makeText(this, getResources().getString(R.string.vote_hint), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        mQuestionId = String.valueOf(tempOptionModel.getQuestionId());
                        mOptionId = String.valueOf(tempOptionModel.getOptionId());
                    } else {
                        if (optionIds == null || optionIds.size() == 0) {
                            Toast.makeText(this, getResources().getString(R.string.vote_hint), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        int size = optionIds.size();
                        mQuestionId = String.valueOf(optionModels.get(0).getQuestionId());
                        for (int j = 0; j < size; j++) {
                            mOptionId += optionIds.get(j) + ",";
                        }
                        mOptionId = mOptionId.substring(0, mOptionId.length() - 1);
                    }
                    toVote(mQuestionId, mOptionId);
                }

                break;


            case R.id.layoutPraisePerson:
                intent.setClass(mContext, SquarePraiserActivity.class);
                intent.putExtra("squareId", squareId);
                startActivity(intent);
                break;
            case R.id.llLookLayout:
                // Unread counts may be listed when unread tracking is on and either its results
                // are open or the user is the sender; otherwise only the read list is offered. The
                // result updates the counts in onActivityResult.
                if (!Utils.isFastDoubleClick()) {
                    if (deepDetailModel.getUsingUnread() == 1) {
                        if (deepDetailModel.getOpenUnreadResult() == 1) {
                            intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONALL);
                        } else {
                            if (StringUtils.checkNull(deepDetailModel.getSenderId()).equals(mLoginModel.getId())) {
                                intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONALL);
                            } else {
                                intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONREAD);
                            }
                        }
                    } else {
                        intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONREAD);
                    }
                    intent.setClass(mContext, SquareReadActivity.class);
                    intent.putExtra("squareId", squareId);
                    startActivityForResult(intent, REQ_READ_NUM);
                }
                break;

            case R.id.layoutNewOld:
                // Switching order clears the loaded and locally added comments, resets paging,
                // flips orderby and loads the first page again.
                offset = null;
                PAGE_SIZE = 10;
                if (addListSquareCommentsModel != null) {
                    addListSquareCommentsModel.clear();
                }
                if (listModel != null) {
                    listModel.clear();
                }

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

            case R.id.layoutAutoReflush:
                if (isAutoReflush) {
                    PAGE_SIZE = 10;
                    cancelTask();
                } else {
                    // While auto-refresh is on, the page size grows from 10 to 100. The timer
                    // fires at once and then every 5000 ms; each tick posts AUTO_REFLUSH, which
                    // loads the comments again from the first page.
                    PAGE_SIZE = 100;
                    isAutoReflush = true;
                    timer = new Timer(true);
                    initTask();
                    timer.schedule(task, 0, 5000);
                    initReflushView();
                }
                break;
            case R.id.ivLogo:
                intent.setClass(this, MemberDetailActivity.class);
                intent.putExtra("id", deepDetailModel.getSenderId());
                startActivity(intent);
                break;

            // Opens the viewer with "?size=o" appended to each picture for the full image and the
            // plain URLs as thumbnails, starting at the first picture.
            case R.id.ivSiglePhoto:
                gvDealPicUrls.clear();
                if (mPicData != null && mPicData.size() > 0) {
                    int size = mPicData.size();
                    for (int i = 0; i < size; i++) {
                        String path = mPicData.get(i) + "?size=o";
                        gvDealPicUrls.add(path);
                    }
                }
                intent = ConstantParams.getBigImageListIntent(this, gvDealPicUrls, mPicData, PxUtils.dip2px(this, 100), PxUtils.dip2px(this, 100), 0);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;

            case R.id.tvSend:
                // Ignores fast repeat taps and taps while a reply is being sent; text that is
                // empty after trimming shows a hint.
                if (!Utils.isFastDoubleClick()) {
                    if (!isSendingReply) {
                        String contents = etSend.getText().toString();
                        if (contents != null && contents.length() > 0 && !"".equals(contents.trim())) {
                            sendReply(contents);
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.empty_comment_content), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                break;
            case R.id.layoutPraise:
                etSend.setVisibility(View.VISIBLE);
                // The praise call goes through the handler, so it runs on the next message loop
                // pass rather than inside the click.
                if (!Utils.isFastDoubleClick2()) {
                    if (praisedFlag.equals("0")) {
                        handler.sendEmptyMessage(ADD_PRAISE);
                    } else {
                        handler.sendEmptyMessage(CANCEL_PRAISE);
                    }
                }
                break;

            case R.id.layoutComment:
                // Opens the comment editor; group posts also pass their receiver ids. The created
                // comment comes back in onActivityResult.
                intent.setClass(this, CommentCreateActivity.class);
                intent.putExtra("squareId", squareId);
                intent.putExtra("commentTag", "find");
                if (deepDetailModel != null) {
                    intent.putExtra("content", deepDetailModel.getTitle());
                }
                if (deepDetailModel != null && !TextUtils.isEmpty(deepDetailModel.getReceiverType()) && deepDetailModel.getReceiverType().equals("GROUP")) {
                    intent.putExtra("groupIds", deepDetailModel.getReceiverIds());
                }

                startActivityForResult(intent, CERATE_COMMENT);
                break;

            case R.id.layoutCollect:
                if (!Utils.isFastDoubleClick()) {
                    // Toggles the favourite state based on the current flag in deepDetailModel.
                    if (deepDetailModel.isCollect()) {
                        add_Cancel_Favourite(false);
                    } else {
                        add_Cancel_Favourite(true);
                    }
                }

                break;

            case R.id.layoutShare:
                if (!Utils.isFastDoubleClick()) {
                    // Sharing is allowed when the detail is not loaded yet or the post allows it.
                    if (deepDetailModel == null || deepDetailModel.isAllowShare()) {
                        showSharePopupWindow();
                    } else {
                        ToastUtils.show(mContext, "该投票不允许转发!", Toast.LENGTH_LONG);
                    }
                }
                break;


            case R.id.ivPhoto:
                mPicUrls.clear();
                ivDealPicUrls.clear();
                mPicUrls.add(siglePicUrl);
                // The cover opens alone in the viewer, with "?size=o" for the full image.
                ivDealPicUrls.add(siglePicUrl + "?size=o");
                intent = new Intent(this, BigImageListActivity.class);
                intent.putStringArrayListExtra("bitmap_small_url", mPicUrls);
                intent.putStringArrayListExtra("urls", ivDealPicUrls);
                intent.putExtra("init", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;


            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelTask();
    }

    /**
     * Turns auto-refresh off; task is set whenever timer is, since both are created together, so
     * both are cancelled and the timer reference is cleared.
     */
    private void cancelTask() {
        isAutoReflush = false;
        if (timer != null) {
            // Cancels the task and the Timer thread, then drops the reference.
            task.cancel();
            timer.cancel();
            timer = null;
        }
        initReflushView();
    }

    /**
     * Draws the order indicator from isNewToOld.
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
     * Draws the auto-refresh indicator, red while on and gray while off.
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
     * The task runs on the Timer's background thread and only posts AUTO_REFLUSH, leaving the
     * reload to the UI-thread handler.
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
     * Sends the answer as surveyId, userId and one parameter named after the question id whose
     * value is the comma-joined option ids. On success the button is locked, hasAlreadyVote is set
     * before the report is redrawn so the result bars appear, and the current user joins the
     * participant strip. Without a connection the body, bar and list are hidden.
     */
    private void toVote(String questionId, final String optionIds) {
        if (XHttpHelper.checkHttp(this)) {
            String url = URLList.getFullUrl("/rest/survey/save/answer.json");
            XHttpParams params = new XHttpParamsWithToken(this);
            params.put("surveyId", surveyId);
            params.put("userId", mLoginModel.getId());
            params.put(questionId, optionIds);
            XHttpClient.post(url, params, new XHttpHandler(this, true, getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(VoteDisplayDetailActivity.this, responseBody);
                    if (payload != null) {
                        btnIVote.setBackgroundColor(getResources().getColor(R.color.gray));
                        btnIVote.setClickable(false);
                        btnIVote.setText(getResources().getString(R.string.vote_already));
                        JSONArray optionsArray = payload.optJSONArray("questionReport");
                        Gson gson = new Gson();
                        Type Type = new TypeToken<List<VoteModel>>() {
                        }.getType();
                        List<VoteModel> questionReport = gson.fromJson(optionsArray.toString(), Type);
                        hasAlreadyVote = true;
                        // Keeps the ids just sent, so the redrawn options highlight the user's own
                        // choice through isSelectedOption().
                        selectOption = optionIds;
                        toDrawOptionView(questionReport);

                        toUpdateVoterView();
                    } else {
                        if (payload != null) {
                            Toast.makeText(mContext, payload.optString("detail"), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }

            });
        } else {
            llLayoutView.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Request codes for the edit screen, the read list and forwarding.
     */
    private static final int REQ_EDIT_NOTICE = 10001;
    private static final int REQ_READ_NUM = 10002;
    private static final int REQ_FORWARD = 10003;
    private int viewCnt = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hidenKeyborad();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CERATE_COMMENT) {
                SquareCommentsModel model = data.getParcelableExtra("squareCommentsModel");

                deepDetailModel.setComentCnt(deepDetailModel.getComentCnt() + 1);

                tvCommentCount.setText("" + deepDetailModel.getComentCnt());
                if (orderby.equals("1")) {
                    listModel.add(0, model);
                } else {
                    listModel.add(model);
                }

                if (addListSquareCommentsModel == null) {
                    addListSquareCommentsModel = new ArrayList<SquareCommentsModel>();
                }
                addListSquareCommentsModel.add(model);
                mSquareCommentAdapter.notifyDataSetChanged();
                layoutNoComment.setVisibility(View.GONE);
                setSelection();
                layoutPraiseComment.setVisibility(View.VISIBLE);
            } else if (requestCode == REQ_EDIT_NOTICE) {
                // After an edit the whole page is reloaded from the server.
                offset = null;
                initView(false);
            } else if (requestCode == REQ_READ_NUM) {
                if (data != null) {
                    // Only positive counts from the read screen replace the stored ones, so a
                    // missing or zero value keeps the old count.
                    if (data.hasExtra("readAmount")) {
                        if (data.getIntExtra("readAmount", 0) > 0) {
                            int personNum = data.getIntExtra("readAmount", 0);
                            deepDetailModel.setViewManCnt(personNum);
                            viewCnt = deepDetailModel.getViewManCnt();
                        }
                    }
                    if (data.hasExtra("unReadAmount")) {
                        if (data.getIntExtra("unReadAmount", 0) > 0) {
                            int personUnReadNum = data.getIntExtra("unReadAmount", 0);
                            deepDetailModel.setUnReadCnt(personUnReadNum);
                        }
                    }
                    toInitReadView();
                }
            } else if (requestCode == REQ_FORWARD) {
                // Adds the number of forwards just made, e.g. 5 stored plus 2 returned shows 7.
                if (data != null && data.hasExtra("forwardCnt")) {
                    int cnt = data.getIntExtra("forwardCnt", 0);
                    deepDetailModel.setForwardCnt(deepDetailModel.getForwardCnt() + cnt);
                    tvForwardCount.setText("" + deepDetailModel.getForwardCnt());
                }

            }
        }
    }


    /**
     * Builds the read-count text; the unread count is appended only when unread tracking is on and
     * either its results are open or the user is the sender.
     */
    private void toInitReadView() {
        if (deepDetailModel.getUsingUnread() == 1) {
            if (deepDetailModel.getOpenUnreadResult() == 1) {
                tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count) + "," + deepDetailModel.getUnReadCnt() + getString(R.string.unlook_count));
            } else {
                if (StringUtils.checkNull(deepDetailModel.getSenderId()).equals(mLoginModel.getId())) {
                    tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count) + "," + deepDetailModel.getUnReadCnt() + getString(R.string.unlook_count));
                } else {
                    tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count));
                }
            }
        } else {
            tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count));
        }
    }

    /**
     * Waits 300 ms so the adapter can lay out the new data first. Position 0 is the header, so
     * newest-first scrolls to position 1 and oldest-first to listModel.size(), the last comment,
     * e.g. 5 comments scroll to position 5.
     */
    private void setSelection() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (deepDetailModel.getComentCnt() > 0) {
                    layoutNoComment.setVisibility(View.GONE);
                } else {
                    layoutNoComment.setVisibility(View.VISIBLE);
                }
                if (isNewToOld) {
                    mRecyclerView.scrollToPosition(1);
                } else {
                    mRecyclerView.scrollToPosition(listModel.size());
                }

            }
        }, 300);
    }

    /**
     * Asks for confirmation; only "yes" starts the delete request.
     */
    private void isToDeleteActivity() {
        DialogUtils
                .createNormalDialog(this, 0,
                        getResources().getString(R.string.kindly_reminder),
                        getResources().getString(R.string.isdelete_vote_note),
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
                        }).show();
    }

    /**
     * Deletes the post. On success the local copy is removed, a find broadcast announces the
     * deletion of this squareId, isDeleteSuccess suppresses the onDestroy broadcast, and the
     * screen closes.
     */
    private void toDeleteActivity() {
        if (XHttpHelper.checkHttp(this)) {
            String url = null;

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
            XHttpClient.post(url, params, new XHttpHandler(this, false, getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject jsonObject = XHttpHelper.checkError(
                            VoteDisplayDetailActivity.this, responseBody);
                    if (jsonObject != null) {
                        SquareDealDBHelper.deleteSquareModel(squareId);
                        Intent intent = new Intent();
                        intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
                        intent.putExtra("do", "send" + topicName);
                        intent.putExtra("Ido", "delete");
                        intent.putExtra("squareId", squareId);
                        sendBroadcast(intent);
                        isDeleteSuccess = true;
                        Toast.makeText(VoteDisplayDetailActivity.this,
                                getString(R.string.delete_success),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Sends a reply using cmnId, rId and target set earlier by a handler message; companyId is
     * added for COMPANY posts. On success a ReplieModel is built from the returned id and the sent
     * text, added to a copy of the replied comment, and the copy replaces the entry at mPosition.
     */
    private void sendReply(final String contents) {
        etSend.setVisibility(View.VISIBLE);
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;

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
            params.put("cmntId", cmnId);
            params.put("rId", rId);
            params.put("content", contents);
            if (target != null) {
                params.put("target", target);
            }
            if ("COMPANY".equals(category)) {
                params.put("companyId", companyId);
            }
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                String id = payload.optString("id");
                                LogUtils.d("cq", id);
                                // Clears the input and hides the keyboard before updating the
                                // list.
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
                                rModle.setDtstamp(System.currentTimeMillis() + "");

                                SquareCommentsModel scMo = null;
                                LogUtils.d("cq", scmModel + "  ---");
                                if (scmModel != null) {
                                    scMo = scmModel;
                                } else {
                                    // When no comment model was passed in the message, the reply
                                    // is attached to listModel[mPosition]. mPosition is -1 after a
                                    // previous send, so nothing is added locally unless a handler
                                    // message has set it again.
                                    if (mPosition < 0) {
                                        target = null;
                                        return;
                                    }
                                    scMo = listModel.get(mPosition);
                                }
                                // Only the listed fields are carried into the new comment model,
                                // along with the reply list extended by the new reply.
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
                                listReplyModel.add(rModle);
                                scMo1.setReplies(listReplyModel);
                                LogUtils.d("cq", "=====" + scMo1.toString());
                                // Replacing at the same index keeps the comment in place; the
                                // pending reply state is then reset so the next send starts fresh.
                                listModel.remove(mPosition);
                                listModel.add(mPosition, scMo1);
                                mSquareCommentAdapter.notifyDataSetChanged();
                                mPosition = -1;
                                scmModel = null;
                                target = null;
                            }
                        }

                        // isSendingReply is set at start and cleared both on failure and on
                        // finish.
                        @Override
                        public void onStart() {
                            super.onStart();
                            isSendingReply = true;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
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
    }

    /**
     * Loads comments by offset. No offset means the first page, whose comment and praise counts
     * also refresh the bar; a zero count clears the list. The offset then becomes the id of the
     * last comment in the page, e.g. 10 comments newest-first set offset to the tenth id and the
     * next call fetches the ten after it.
     */
    private void getCommentByPage(final boolean isReflush) {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;
            url = URLList.getFullUrl("/rest/square/get-comments-by-offset.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("squareId", squareId);
            if (offset != null) {
                params.put("offset", offset);
            }
            params.put("orderby", orderby);
            params.put("limit", PAGE_SIZE);
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, isReflush, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                JSONObject page = payload.optJSONObject("page");
                                hasMore = page.optBoolean("hasMore");
                                int cmntCnt = payload.optInt("cmntCnt");
                                int praiseCnt = payload.optInt("praiseCnt");
                                if (offset == null) {
                                    if (deepDetailModel != null) {
                                        deepDetailModel.setComentCnt(cmntCnt);
                                        deepDetailModel.setPraiseCnt(praiseCnt);
                                        showLayoutPraisePerson();
                                    }
                                    if (cmntCnt == 0) {
                                        listModel.clear();
                                        mSquareCommentAdapter.notifyDataSetChanged();
                                    }
                                }
                                JSONArray list = page.optJSONArray("content");
                                if (list != null && list.length() > 0) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<SquareCommentsModel>>() {
                                    }.getType();
                                    List<SquareCommentsModel> listModels = (List<SquareCommentsModel>) gson
                                            .fromJson(list.toString(), listType);

                                    // The first page replaces the list rather than appending to
                                    // it.
                                    if (offset == null) {
                                        listModel.clear();
                                    }
                                    if (orderby.equals("0")) {
                                        if (addListSquareCommentsModel != null) {

                                            listModel.removeAll(addListSquareCommentsModel);
                                            addListSquareCommentsModel.clear();
                                        }
                                    }
                                    listModel.addAll(listModels);
                                    mSquareCommentAdapter.notifyDataSetChanged();
                                    // Scrolling back to the top happens only on refresh loads
                                    // while scrollPositionY is non-zero and under half the screen
                                    // height.
                                    if (isReflush && scrollPositionY != 0 && scrollPositionY < (PxUtils.getDeviceHeight() / 2)) {
                                        setSelection();
                                    }
                                    if (listModels != null && listModels.size() > 0) {
                                        offset = listModels.get(listModels.size() - 1).getId();
                                    }
                                }
                                showPage(isReflush ? false : true);

                            }

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            isLoading = true;
                        }

                        // isLoading is cleared after success or failure; the loading footer
                        // returns to normal when more pages exist and is removed otherwise.
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            isLoading = false;
                            if (hasMore) {
                                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                            } else {
                                RecyclerViewUtils.removeFooterView(mRecyclerView);
                            }
                            // Group announcements never show the empty comment view.
                            if (FindConstant.FROM_WHERE == 2) {
                                layoutNoComment.setVisibility(View.GONE);
                            }
                            handler.sendEmptyMessage(REFRESH_VIEW);
                        }
                    });
        }
    }

    /**
     * Follows the reply field's position callbacks to hide the praise and comment row on an up
     * change and show it again on a down change.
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
     * 生成点赞用户view
     *
     * @param model
     * @param i
     */
    private void genCommendMemberItem(SquarePraisersModel model, int i) {
        final View v = mInflater.inflate(R.layout.pick_item_praise, commond_flow_layout_member, false);
        v.setTag(model.getUserId());
        final TextView t = (TextView) v.findViewById(R.id.text);
        if (i == -1) {
            t.setText(model.getUsername());
            t.setTag(model.getUserId());
            t.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
        } else if (i < lastNameIndex && i != deepDetailModel.getPraiseCnt() - 1) {
            t.setText(model.getUsername() + ",");
            t.setTag(model.getUserId());
            t.setTextColor(mContext.getResources().getColor(R.color.color_reply));
        } else if (i == lastNameIndex || i == deepDetailModel.getPraiseCnt() - 1) {
            t.setText(model.getUsername());
            t.setTag(model.getUserId());
            t.setTextColor(mContext.getResources().getColor(R.color.color_reply));
        }
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;
                String id = (String) v.getTag();
                if (!"morethan".equals(id)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }
            }
        });
        commond_flow_layout_member.addView(v);
    }

    // 点赞名单中最后一个不带逗号的名字的下标
    int lastNameIndex = 9;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            gvPhoto.setAdapter(null);
            mRecyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hidenKeyborad();
        cancelTask();
        if (!isDeleteSuccess) {
            Intent intent = new Intent();
            intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
            if (detailModle != null) {
                if (detailModle.getPraiseCnt() != null && !"".equals(detailModle.getPraiseCnt())) {
                    detailModle.setComentCnt(tvCommentCount.getText().toString() + "");
                    detailModle.setPraiseCnt(tvPraiseCount.getText().toString()
                            + "");
                    intent.putExtra("model", detailModle);
                    intent.putExtra("do", "praise" + (topicName));
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hidenKeyborad();
    }

    /**
     * 删除评论回复
     *
     * @param replyId
     * @param position
     */
    private void showDeleteComentReplyDialog(final String replyId, final int position) {
        DialogUtils
                .createNormalDialog(
                        mContext,
                        0,
                        mContext.getResources().getString(
                                R.string.delete_reply_comment), null, mContext
                                .getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                deleteComentReply(replyId, position);
                            }
                        }, mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeBackground();

                            }
                        }).show();
    }

    /**
     * Resets the background of the reply view held in FindConstant.replyTextView; run on resume
     * and on cancel so a highlighted reply does not stay marked.
     */
    public void ChangeBackground() {
        if (FindConstant.replyTextView != null) {
            FindConstant.replyTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.reply_item_bg));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChangeBackground();
    }

    /**
     * Deletes one reply. On success it copies the comment at mPosition (or scmModel when set),
     * drops index position from its replies and puts the copy back at mPosition, so mPosition must
     * be set by DELETE_OWN_REPLY_COMENT first.
     */
    private void deleteComentReply(String replyId, final int position) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;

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
            XHttpClient.post(url, params, true, false,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                SquareCommentsModel scMo = null;
                                LogUtils.d("cq", scmModel + "  ---");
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
                                listReplyModel.remove(position);
                                scMo1.setReplies(listReplyModel);
                                LogUtils.d("cq", "=====" + scMo1.toString());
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

    }

    /**
     * After voting, puts the current user in front of the server participant list and shows the
     * count plus one, e.g. 4 participants become 5.
     */
    private void toUpdateVoterView() {
        participantsModels.clear();
        SquareParticipantsModel participantsModel = new SquareParticipantsModel();
        participantsModel.setUserAvatarUrl(mLoginModel.getAvatar());
        participantsModel.setUserId(mLoginModel.getId());
        participantsModel.setUsername(mLoginModel.getName());
        participantsModels.add(participantsModel);
        participantsModels.addAll(participantsModels2);
        allAttendsModels.clear();
        allAttendsModels.addAll(participantsModels);
        mVisitorAdapter.removeAllItems();
        int size = participantsModels.size();
        if (size > 9) {
            // tempModels is a view of participantsModels, so adding the placeholder also inserts
            // it into participantsModels at index 9.
            List<SquareParticipantsModel> tempModels = participantsModels.subList(0, 9);
            tempModels.add(participantModel1);
            mVisitorAdapter.addItems(tempModels);
        } else {
            mVisitorAdapter.addItems(participantsModels);
        }
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        int participantNum = deepDetailModel.getParCnt() + 1;
        tvPersonCount.setText(getString(R.string.already_has) + participantNum + getString(R.string.attend_person_num));
        mHorizontalScrollView.initDatas(mVisitorAdapter);
        mVisitorAdapter.notifyDataSetChanged();
    }

    /***
     * 添加或取消收藏
     */
    private void add_Cancel_Favourite(final boolean isAdd) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;
            XHttpParams params = new XHttpParamsWithToken(mContext);
            if (isAdd) {
                if (FindConstant.FROM_WHERE == 2) {
                    url = URLList.getFullUrl("/rest/group/announcement/add-favourite.json");
                } else if (FindConstant.FROM_WHERE == 3) {
                    url = URLList.getFullUrl("/rest/group/share/add-favourite.json");
                } else {
                    url = URLList.getFullUrl("/rest/favourite/add.json");
                }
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
                    url = URLList.getFullUrl("/rest/favourite/cancel.json");
                    params.put("targetId", squareId);
                }
            }

            params.put("type", "SQUARE");
            params.put("userId", mLoginModel.getId());
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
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
    }

    /**
     * Forwards the post in-app: SendToActivity gets a plain-text ACTION_SEND whose text is a vote
     * chat card built from the post, with the body cover or else the first picture as image. The
     * forward count returns through REQ_FORWARD.
     */
    private void shareModel() {
        Intent intent = new Intent(this, SendToActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String title = null;
        String url = null;
        if (deepDetailModel != null) {
            title = deepDetailModel.getTitle();
            if (deepDetailModel.getBody() != null) {
                deepDetailModel.getBody().getDigest();
                url = deepDetailModel.getBody().getCoverPicUrl();
            }
        }
        if (url == null) {
            if (mPicData.size() > 0) {
                url = mPicData.get(0);
            }
        }
        String cardTitle = mContext.getResources().getString(R.string.chat_msg_card_vote_title);
        intent.putExtra(Intent.EXTRA_TEXT, ChatCardModel
                .newSquareInstance(squareId, category, companyId, "SURVEY", cardTitle, title, url).toJsonString());
        intent.putExtra("type", 5);
        intent.putExtra("comeFrom", 4097);
        startActivityForResult(intent, REQ_FORWARD);
    }


    /**
     * Draws the favourite icon and count from deepDetailModel.
     */
    private void initIsCollect() {
        if (deepDetailModel.isCollect()) {
            ivCollect.setBackgroundResource(R.drawable.collect_red);
            tvCollectCount.setTextColor(getResources().getColor(R.color.schedule_mine_color));
        } else {
            ivCollect.setBackgroundResource(R.drawable.collect_gray);
            tvCollectCount.setTextColor(getResources().getColor(R.color.tw_dark_gray));
        }

        tvCollectCount.setText("" + deepDetailModel.getFavoriteCnt());
    }

    /**
     * 弹出popupWindow
     */

    private void showSharePopupWindow() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new MustSharePopupWindow(this, itemClickListener, 6);
            String url = "";
            if (mPicData != null && mPicData.size() > 0) {
                url = mPicData.get(0);
            }
            sharePopupWindow.setShareData(getString(R.string.group_vote), url);
        }
        sharePopupWindow.showAtLocation(layoutBottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each share item's holder tag holds a drawable id as text, which picks the action: in-app
     * forwarding, or an external share with a link built from squareId and the title. The popup is
     * closed afterwards unless the empty-content check returns early.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            CommonAddGridAdapter.ViewHolder holder = (CommonAddGridAdapter.ViewHolder) view.getTag();
            int clickId = Integer.parseInt(holder.getTag().toString());
            switch (clickId) {
                case R.drawable.share_must_selector:
                    shareModel();
                    break;
                case R.drawable.share_moment_selector:
                case R.drawable.share_qq_selector:
                case R.drawable.share_weixin_selector:
                    String shareUrl = null;
                    String showContent = "";
                    shareUrl = "http://www.app.example/share/" + squareId;
                    if (deepDetailModel != null) {
                        showContent = deepDetailModel.getTitle();
                    } else if (sigleBodyInfo != null) {
                        if (!TextUtils.isEmpty(sigleBodyInfo.getTitle())) {
                            showContent = sigleBodyInfo.getTitle();
                        }
                    }
                    if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(showContent)) {
                        ToastUtils.show(mContext, "链接和内容不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    sharePopupWindow.doShare(clickId, shareUrl, showContent);
                    break;
                default:
                    break;
            }
            sharePopupWindow.dismiss();
        }
    };

    /**
     * Opens the grid pictures in the viewer starting at the tapped position, with formatted
     * full-size URLs and square thumbnails.
     */
    private final AdapterView.OnItemClickListener gvItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            gvDealPicUrls.clear();
            if (mPicData != null && mPicData.size() > 0) {
                int size = mPicData.size();
                ArrayList<String> smallPics = new ArrayList<String>();
                for (String data : mPicData) {
                    ImageUtils.oriUrl(data);
                    gvDealPicUrls.add(StringUtils.getFormatUrl(data));
                    smallPics.add(ImageUtils.squaresUrl(mContext, data));
                }
                Intent intent = ConstantParams.getBigImageListIntent(
                        VoteDisplayDetailActivity.this, gvDealPicUrls, smallPics,
                        PxUtils.dip2px(VoteDisplayDetailActivity.this, 100),
                        PxUtils.dip2px(VoteDisplayDetailActivity.this, 100),
                        arg2);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    };

    /**
     * Reused URL buffers for the viewer, cleared before each use.
     */
    private ArrayList<String> ivDealPicUrls;
    private ArrayList<String> gvDealPicUrls;

    /**
     * Opens an attachment by its type: voice plays, articles open the detail screen for their
     * theme (SURVEY opens another copy of this screen), links open the web view, and files,
     * diaries, locations, tasks and videos open their own viewers.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonAddModel model = commonAddModels.get(position);
            if (model.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(model);
            } else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {

                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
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
                }
            } else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
                Intent intent = new Intent();
                intent.setClass(VoteDisplayDetailActivity.this, CommonWebViewActivity.class);
                intent.putExtra("from", "activity");
                intent.putExtra("uuid", model.getUuid());
                intent.setData(Uri.parse(model.getUrl()));
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_FILE) {
                Intent fileIntent = new Intent();
                fileIntent.setClass(mContext, CollectFilePreviewActivity.class);
                fileIntent.putExtra("collect", CommonMethod.getCollectModelFromCommonAddModel(model));
                fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
                startActivity(fileIntent);
            } else if (model.getType() == CommonAddUtils.ADD_DIARY) {
                Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
                // locationX is used as latitude and locationY as longitude.
                CardLocation location = new CardLocation();
                location.setLatitude(model.getLocationX());
                location.setLongitude(model.getLocationY());
                location.setLocationName(model.getLocationName());
                location.setLocationTitle(model.getLocationAddress());
                if (location != null) {
                    Intent it = new Intent(mContext, MapLocationShowActivity.class);
                    it.putExtra("location", location);
                    mContext.startActivity(it);
                }
            } else if (model.getType() == CommonAddUtils.ADD_TASK) {
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("model", (Parcelable) new VideoFileModel(model));
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }


}
