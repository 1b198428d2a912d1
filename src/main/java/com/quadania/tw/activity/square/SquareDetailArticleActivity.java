/*
 * Shows one square article: the detail is fetched from the server and laid out in a header view at
 * the top of a RecyclerView, followed by pages of comments loaded by offset. toGetSquareDetail
 * fills deepDetailModel and sigleBodyInfo, which toInitView, the praiser row, the attachment list
 * and most click handlers then read, so they rely on a finished load. Its onFinish starts the
 * first comment page. Comments live in listModel, which is shared with SquareCommentNewAdapter.
 * The handler, also handed to that adapter, takes reply and delete messages and stores the chosen
 * comment and reply in fields that sendReply and deleteComentReply read later. Praise, favourite,
 * reply and delete each post to an endpoint chosen by FindConstant.FROM_WHERE and then patch local
 * counts and views instead of reloading, while an optional daemon Timer re-fetches the first
 * comment page every five seconds.
 */
package com.quadania.tw.activity.square;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.richtext.RichTextDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddGridAdapter;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.SquareCommentNewAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.helper.SquareDealDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.FrescoImageLoadingListener;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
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
 * One onClick handles every header and bottom-bar view registered in initAction, plus ivLogo,
 * which toInitView registers. It dispatches on the view id.
 */
public class SquareDetailArticleActivity extends RichTextDetailActivity
		implements View.OnClickListener {

	/**
	 * Values of Message.what for handler. This class itself sends only ADD_PRAISE, CANCEL_PRAISE,
	 * REFRESH_VIEW and AUTO_REFLUSH. The handler is also given to SquareCommentNewAdapter, which
	 * receives the others.
	 */
	private static final int CANCEL_PRAISE = 1;
	private static final int ADD_PRAISE = 2;
	/**
	 * Also used as the request code for CommentCreateActivity, so onActivityResult matches it
	 * against requestCode, not a message.
	 */
	private static final int CERATE_COMMENT = 3;
	private static final int SCROLL_BOTTOM = 4;
	private static final int REPLY_COMMENT = 5;
	public final int REPLY_COMMENT_REPLY = 6;
	public final int DELETE_OWN_REPLY_COMENT = 60;
	public final int REPLY_COMMENT_REPLY_MODEL = 61;
	public final int DELETE_COMMENT = 7;
	public final int REFRESH_VIEW = 999;
	public final int AUTO_REFLUSH = 998;
	/**
	 * Request codes for startActivityForResult. onActivityResult acts on them only when resultCode
	 * is RESULT_OK.
	 */
	private static final int REQ_EDIT_NOTICE = 10001;
	private static final int REQ_READ_NUM = 10002;
	private static final int REQ_FORWARD = 10003;
	/**
	 * Cover picture URL kept by toInitView so that a tap on ivPhoto can open the same picture full
	 * size.
	 */
	private String siglePicUrl = "";
	private ImageView ivPhoto;
	private MyGridView gvPhoto;
	private SimpleDraweeView ivSiglePhoto2;
	private View mHeader;
	private ImageView ivLogo;
	private TextView tvTitle;
	private TextView tvBrief; // 发送者名称
	private TextView tvDate;
	private TextView tvBriefTitle; // 摘要
	private CustomTextView tvBriefContent;
	private LinearLayout llWebView;

	/**
	 * Comes from the "model" intent extra and is null when the screen is opened with only squareId
	 * and category extras. Later code checks for that null to choose between intent data and
	 * server data.
	 */
	private SquareDetailModle detailModle;
	/**
	 * Filled from the "detail" object of the detail response. It stays null until that response
	 * succeeds, and praise, favourite, read count and share all read it.
	 */
	private SquareDeepDetailModel deepDetailModel;
	/**
	 * The body part of deepDetailModel. It holds the content text, picture URLs, cover and media
	 * lists used to build the header.
	 */
	private SquareNewsModel sigleBodyInfo;
	private String squareId;
	/**
	 * Non-empty parts of the comma-separated assocMediaUrls. They feed the picture grid, the
	 * single picture view and the share fallback picture.
	 */
	private ArrayList<String> mPicData;
	private ArrayList<String> mPicUrls;
	/**
	 * Single-element lists rebuilt on each ivPhoto tap: the raw cover URL and its
	 * StringUtils.getFormatUrl form.
	 */
	private ArrayList<String> ivDealPicUrls;// 处理后大图链接
	private ArrayList<String> gvDealPicUrls;// 处理后大图链接
	// 图片和标签
	private LinearLayout llLabels;
	private FlowLayout flLabels;
	// 点赞
	private LinearLayout layoutPraisePerson;
	private FlowLayout flPraise;
	private View line1;
	// 阅读、评论、点赞
	private LinearLayout layoutPraiseComment, layoutComment,
			layoutPraise, layoutNoComment;
	private CustomEditText etSend;
	private TextView tvSend;
	private ImageView ivPraise;
	private TextView tvCommentCount;
	private TextView tvPraiseCount;
	private TextView tvCollectCount, tvForwardCount;
	private LinearLayout llLookLayout, layoutCollect, layoutShare;
	// 排序，自动刷新
	private ImageView ivCollect, ivNewOld, ivAutoReflush;
	private TextView tvLookCount, tvNewOld, tvAutoReflush;
	private LinearLayout layoutNewOld, layoutAutoReflush;
	/**
	 * The "type" intent extra. It picks the logo drawable for COMPANY articles only when
	 * detailModle is null.
	 */
	private String type = "";
	private String category = "";

	private FrameLayout layoutBottom;
	/**
	 * Chooses which menu resource onPrepareOptionsMenu inflates. It is set there from detailModle,
	 * or in toInitView from the sender of deepDetailModel.
	 */
	private boolean isShowTopMenu = false;

	/**
	 * "0" means the current user has not praised. Any other value is treated as praised. It comes
	 * from the server's praised field and becomes "1" or "0" after a successful add or cancel.
	 */
	private String praisedFlag = "0";
	private int scrollPositionY = 0;

	private String companyId = "";
	private String topicName = "";
	private String menuId = "";
	/**
	 * Set just before finish() after a successful delete, so that onDestroy does not broadcast
	 * counts for an article that no longer exists.
	 */
	private boolean isDeleteSuccess = false;
	private GroupModel groupModel;
	/**
	 * Group id from the intent. It is forwarded unchanged as the "groupId" extra when editing.
	 */
	private String tempIds = "";// 动态群组id

	private MyEditListView commonAddListview;
	private ArrayList<CommonAddModel> commonAddModels;

	/**
	 * Starts true so that no options menu is inflated until a detail request succeeds. An error
	 * response sets it back to true.
	 */
	private boolean isFailed = true;

	/**
	 * Copies the four counts from deepDetailModel into the bottom bar and sets the praise icon
	 * from praisedFlag. Only the praised branch changes the count colour, so cancelPraise resets
	 * the grey colour itself.
	 */
	private void showLayoutPraisePerson() {
		tvCommentCount.setText("" + deepDetailModel.getComentCnt());
		tvPraiseCount.setText("" + deepDetailModel.getPraiseCnt());
		tvCollectCount.setText("" + deepDetailModel.getFavoriteCnt());
		tvForwardCount.setText("" + deepDetailModel.getForwardCnt());
		if (praisedFlag.equals("0")) {
			ivPraise.setBackgroundResource(R.drawable.zan_gray_icon);
		} else {
			ivPraise.setBackgroundResource(R.drawable.zan_red_icon);
			tvPraiseCount
					.setTextColor(getResources().getColor(R.color.schedule_mine_color));
		}
		// The empty-comment hint needs a count of zero or less and FROM_WHERE not equal to 2, 8 or
		// 4. For those three values the bottom bar is hidden and comments are not loaded.
		if (deepDetailModel.getComentCnt() <= 0
				&& FindConstant.FROM_WHERE != 2
				&& FindConstant.FROM_WHERE != 8
				&& FindConstant.FROM_WHERE != 4) {
			layoutNoComment.setVisibility(View.VISIBLE);
		} else {
			layoutNoComment.setVisibility(View.GONE);
		}

		// The praiser row and its divider appear only when at least one praise exists. For
		// example, after the last cancel the count drops from 1 to 0 and both are hidden.
		if (deepDetailModel.getPraiseCnt() > 0) {
			layoutPraisePerson.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		} else {
			layoutPraisePerson.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}
		// Refreshes the favourite icon, colour and count at the same time. It therefore needs
		// deepDetailModel to be loaded as well.
		initIsCollect();
	}

	private SquareCommentsModel scmModel;
	private SquareCommentNewAdapter mSquareCommentAdapter;
	private ArrayList<SquareCommentsModel> listModel;
	/**
	 * The full praiser list from the server. Only initPraiseMember and initCancelPriseMemberView
	 * read it, and it is not updated when the user praises or cancels locally.
	 */
	private List<SquarePraisersModel> listPraiseModel;
	// 评论最美的十个人
	private List<SquarePraisersModel> listPraiserModelTen;

	private DisplayImageOptions options;
	private DisplayImageOptions option;
	private RecyclerView mRecyclerView;
	private LayoutInflater mInflater;
	private HFRecyclerViewAdapter mHFRecyclerViewAdapter;
	private RelativeLayout llMainLayout;
	private LinearLayout llLayoutView;
	/**
	 * Comments that the user added through CommentCreateActivity, kept so that a later old-to-new
	 * fetch can remove them from listModel before appending server pages.
	 */
	private List<SquareCommentsModel> addListSquareCommentsModel;// 本地添加或删除评论
	/**
	 * Top of the comment item being replied to, taken from msg.arg2 of the reply messages.
	 */
	private int currentItemY;// 当前回复评论的itemTop
	private float bottomViewY;// BottomViewY坐标

	private ArrayList<FindLabelModel> findLabelModels;
	private MustSharePopupWindow sharePopupWindow;

	/**
	 * Views are bound before the intent extras are read. The adapter and the header must exist
	 * before initView starts the network load that fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_square_activity_new, true);
		mRecyclerView = (RecyclerView) findViewById(R.id.listComment);
		llMainLayout = (RelativeLayout) findViewById(R.id.llMainLayout);
		listModel = new ArrayList<SquareCommentsModel>();
		// Inflated with no parent and attached by RecyclerViewUtils.setHeaderView below. It
		// therefore takes adapter position 0, and the first comment is at position 1, which
		// setSelection relies on.
		mHeader = mInflater.inflate(R.layout.square_article_header_view, null);
		llLayoutView = (LinearLayout) mHeader.findViewById(R.id.llLayoutView);
		flLabels = (FlowLayout) mHeader.findViewById(R.id.flLabels);
		llLabels = (LinearLayout) mHeader.findViewById(R.id.llLabels);
		// The adapter keeps this same listModel instance. Every later clear, add or remove on
		// listModel is followed by a notify call so that the list redraws.
		mSquareCommentAdapter = new SquareCommentNewAdapter(mContext, listModel, handler);
		// The comment adapter is wrapped so that the header view and the loading footer can be
		// added around the comment rows.
		mHFRecyclerViewAdapter = new HFRecyclerViewAdapter(mSquareCommentAdapter);
		mRecyclerView.setAdapter(mHFRecyclerViewAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext,
				0, 1, getResources()
						.getColor(R.color.tw_view_line_color), true));
		RecyclerViewUtils.setHeaderView(mRecyclerView, mHeader);
		mRecyclerView.addOnScrollListener(mOnScrollListener);
		layoutBottom = (FrameLayout) findViewById(R.id.layoutBottom);
		layoutPraiseComment = (LinearLayout) findViewById(R.id.layoutPraiseComment);
		etSend = (CustomEditText) findViewById(R.id.edit);
		tvSend = (TextView) findViewById(R.id.tvSend);

		layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
		layoutPraise = (LinearLayout) findViewById(R.id.layoutPraise);
		// 点赞
		flPraise = (FlowLayout) mHeader.findViewById(R.id.flPraise);
		layoutPraisePerson = (LinearLayout) mHeader
				.findViewById(R.id.layoutPraisePerson);
		line1 = mHeader.findViewById(R.id.line1);
		ivPraise = (ImageView) findViewById(R.id.ivPraise);
		tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
		tvPraiseCount = (TextView) findViewById(R.id.tvPraiseCount);
		tvCollectCount = (TextView) findViewById(R.id.tvCollectCount);
		tvForwardCount = (TextView) findViewById(R.id.tvForwardCount);
		tvLookCount = (TextView) mHeader.findViewById(R.id.tvLookCount);

		llLookLayout = (LinearLayout) mHeader.findViewById(R.id.llLookLayout);
		layoutNoComment = (LinearLayout) mHeader
				.findViewById(R.id.layoutNoComment);
		layoutNewOld = (LinearLayout) mHeader.findViewById(R.id.layoutNewOld);
		layoutAutoReflush = (LinearLayout) mHeader
				.findViewById(R.id.layoutAutoReflush);

		ivNewOld = (ImageView) mHeader.findViewById(R.id.ivNewOld);
		ivAutoReflush = (ImageView) mHeader.findViewById(R.id.ivAutoReflush);
		tvNewOld = (TextView) mHeader.findViewById(R.id.tvNewOld);
		tvAutoReflush = (TextView) mHeader.findViewById(R.id.tvAutoReflush);
		layoutCollect = (LinearLayout) findViewById(R.id.layoutCollect);
		layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
		ivCollect = (ImageView) findViewById(R.id.ivCollect);
		Intent intent = getIntent();
		// When the caller passes a full model, its id, category and counts are available before
		// any request. onDestroy writes the final counts back into it.
		detailModle = (SquareDetailModle) intent.getParcelableExtra("model");
		companyId = intent.getStringExtra("companyId");
		if (intent.hasExtra("topicName")) {
			topicName = intent.getStringExtra("topicName");
		}
		if (intent.hasExtra("menuId")) {
			menuId = intent.getStringExtra("menuId");
		}
		// The null checks keep the empty-string defaults when an extra is present but null. The
		// edit screen then receives "" and not null.
		if (intent.hasExtra("groupId")) {
			if (intent.getStringExtra("groupId") != null) {
				tempIds = intent.getStringExtra("groupId");
			}
		}
		if (intent.hasExtra("group")) {
			if (intent.getParcelableExtra("group") != null) {
				groupModel = intent.getParcelableExtra("group");
			}
		}
		// FindConstant.switchCategory updates static state in FindConstant that later code reads,
		// such as FROM_WHERE for endpoint choice. Without a model it is called later from
		// toInitView with the server's category.
		if (detailModle != null) {
			squareId = detailModle.getId();
			category = detailModle.getCategory();
			FindConstant.switchCategory(detailModle.getCategory(),
					detailModle.getThemeType());
		} else {
			squareId = intent.getStringExtra("squareId");
			category = intent.getStringExtra("category");
		}
		// The comment adapter gets the id and category before any comment arrives, so that actions
		// started from a row refer to this article.
		mSquareCommentAdapter.setSquareId(squareId);
		mSquareCommentAdapter.setCompany(category, companyId);
		type = intent.getStringExtra("type");

		ActionBar actionBar = getSupportActionBar();
		// FROM_WHERE values 2, 8 and 4, or the IS_ANNOUNCEMENT flag, give the notice title. Any
		// other case uses the detail title.
		if (FindConstant.FROM_WHERE == 2
				|| FindConstant.FROM_WHERE == 8
				|| FindConstant.FROM_WHERE == 4
				|| FindConstant.IS_ANNOUNCEMENT) {
			actionBar.setTitle(getResources().getString(R.string.square_notice));
		} else {
			actionBar.setTitle(getResources().getString(R.string.square_detail));
		}
		actionBar.setDisplayShowCustomEnabled(true);
		ivLogo = (ImageView) mHeader.findViewById(R.id.ivLogo);
		tvTitle = (TextView) mHeader.findViewById(R.id.tvTitle);
		tvBrief = (TextView) mHeader.findViewById(R.id.tvBrief);
		tvDate = (TextView) mHeader.findViewById(R.id.tvDate);
		tvBriefTitle = (TextView) mHeader.findViewById(R.id.tvBriefTitle);
		tvBriefTitle.setVisibility(View.GONE);

		tvBriefContent = (CustomTextView) mHeader.findViewById(R.id.tvBriefContent);
		tvBriefContent.setSelfLinkMask(Linkify.ALL);
		llWebView = (LinearLayout) mHeader.findViewById(R.id.llWebView);

		ivPhoto = (ImageView) mHeader.findViewById(R.id.ivPhoto);
		gvPhoto = (MyGridView) mHeader.findViewById(R.id.gvPhoto);
		ivSiglePhoto2 = (SimpleDraweeView) mHeader
				.findViewById(R.id.ivSiglePhoto2);
		// Caps the single picture at the device width so that a wide image cannot grow past the
		// screen.
		ivSiglePhoto2.setMaxWidth(PxUtils.getDeviceWidth());
		ivSiglePhoto2.getHierarchy().setPlaceholderImage(
				R.drawable.default_logo);
		// The attachment list starts empty and is filled by toGetSquareDetail. The list adapter
		// receives the same list instance that MyOnItemClick indexes by position.
		commonAddModels = new ArrayList<CommonAddModel>();
		commonAddListview = (MyEditListView) mHeader
				.findViewById(R.id.commonAddListview);
		commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels,
				null);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
		listPraiseModel = new ArrayList<SquarePraisersModel>();
		findLabelModels = new ArrayList<FindLabelModel>();
		mPicData = new ArrayList<String>();
		mPicUrls = new ArrayList<String>();
		ivDealPicUrls = new ArrayList<String>();
		gvDealPicUrls = new ArrayList<String>();
		// Options for the avatar or logo image: default_logo while loading, for an empty URL and
		// on failure, cached in memory and on disk, with ImageScaleType.NONE.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				// 在加载图片的过程中可以自定义显示一个默认图片
				.showImageForEmptyUri(R.drawable.default_logo)
				// 当加载图片的URL为空的时候可以自定义显示一个默认图片
				.showImageOnFail(R.drawable.default_logo)
				// 当加载图片的过程中发生异常或者失败时可以自定义显示一个默认图片
				.resetViewBeforeLoading(true).cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				// 设置下载的图片是否缓存在SD卡上
				.build();
		// Options for the cover picture: the same caching but default_error_logo as placeholder,
		// and no scale type set.
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error_logo)
				// 在加载图片的过程中可以自定义显示一个默认图片
				.showImageForEmptyUri(R.drawable.default_error_logo)
				// 当加载图片的URL为空的时候可以自定义显示一个默认图片
				.showImageOnFail(R.drawable.default_error_logo)
				// 当加载图片的过程中发生异常或者失败时可以自定义显示一个默认图片
				.resetViewBeforeLoading(true).cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡上
				.build();
		squareGridAdapter = new SquareDetailGridAdapter(this);
		gvPhoto.setAdapter(squareGridAdapter);
		// initView starts the detail request, which runs asynchronously. The listener and
		// view-state setup calls that follow run before any response arrives.
		initView(false);
		initAction();
		initListScrollEvent();
		initOrderView();
		initReflushView();
		// COMPANY articles show their body through setRichContentView in the header and hide the
		// plain text view. Other categories hide llWebView and use tvBriefContent, which
		// toInitView fills.
		if ("COMPANY".equals(category)) {
			setRichContentView(mHeader, squareId);
			llMyWebView.setVisibility(View.VISIBLE);
			tvBriefContent.setVisibility(View.GONE);
		} else {
			llWebView.setVisibility(View.GONE);
			tvBriefContent.setVisibility(View.VISIBLE);
		}
		// Announces that this article was opened by broadcasting its squareId, before the detail
		// has loaded.
		Intent readIntent = new Intent(
				MyBroadcastIntent.BROADCAST_INTENT_SQUARE_DETAIL_READ);
		readIntent.putExtra("squareId", squareId);
		mContext.sendBroadcast(readIntent);

	}

	/**
	 * Attached only to ivLogo, which is why the View argument is cast to ImageView. A completed
	 * load with a null bitmap falls back to default_logo. Otherwise the bitmap goes through
	 * ImageUtils.getTWSmallDrawable.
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
			if (null == arg2) {
				((ImageView) arg1).setImageResource(R.drawable.default_logo);
			} else {
				((ImageView) arg1).setImageDrawable(ImageUtils
						.getTWSmallDrawable(arg2));
			}
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};

	/**
	 * 打开音频播放Activity
	 * 
	 * @param model
	 */
	public void doAudioModel(CommonAddModel model) {
		// The player opens only for a non-null model whose URL is not the empty string. Otherwise
		// a short toast reports a bad playback link.
		if (model != null && !"".equals(model.getUrl())) {
			Intent intent = new Intent(this, M4aPlayActivity.class);
			intent.putExtra("url", model.getUrl());
			startActivity(intent);
		} else {
			Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ivLogo is not registered here. toInitView registers it only in the branches that show a
	 * sender avatar.
	 */
	private void initAction() {
		gvPhoto.setOnItemClickListener(gvItemListener);
		ivPhoto.setOnClickListener(this);
		ivSiglePhoto2.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		layoutComment.setOnClickListener(this);
		layoutPraise.setOnClickListener(this);
		layoutNewOld.setOnClickListener(this);
		layoutAutoReflush.setOnClickListener(this);
		layoutCollect.setOnClickListener(this);
		layoutShare.setOnClickListener(this);
		llLookLayout.setOnClickListener(this);
		layoutPraisePerson.setOnClickListener(this);
	}

	/**
	 * The menu is cleared and rebuilt on every call. invalidateOptionsMenu in toGetSquareDetail
	 * triggers this call after each detail response, and only a successful response, with isFailed
	 * false, inflates a menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			menu.clear();
		}
		if (detailModle != null) {
			String userId = detailModle.getSenderId();
			category = detailModle.getCategory();
			// With a passed model, the edit menu needs the sender to be the logged-in user and the
			// category to be one of five values. Without a model, isShowTopMenu keeps the value
			// toInitView set, which checks only the sender.
			if (userId != null && mLoginModel.getId().equals(userId)
					&& category != null
					&& ("INDIVIDUAL".equals(category)
							|| "GROUP_ANNOUNCEMENT".equals(category)
							|| "GROUP_SHARE".equals(category)
							|| "TECHNOLOGY".equals(category) || "COMPANY"
								.equals(category))) {
				isShowTopMenu = true;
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

	/**
	 * The edit, delete, dynamic, authority and refresh cases set isConsumed to false after acting.
	 * Only home returns true directly, and unknown items defer to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case android.R.id.home:
			hidenKeyborad();
			onBackPressed();
			break;

		case R.id.detail_edit:
			intent.setClass(this, EditArticleActivity.class);
			intent.putExtra("model", detailModle);
			intent.putExtra("detailmodel", deepDetailModel);
			intent.putExtra("squareId", squareId);
			intent.putExtra("from_flag", category);
			intent.putExtra("topicName", topicName);
			// The company id is taken from the server detail first, then from the passed model,
			// and finally from the intent extra.
			if (deepDetailModel != null) {
				intent.putExtra("companyId", deepDetailModel.getCompanyId());
			} else {
				if (detailModle != null) {
					intent.putExtra("companyId", detailModle.getCompanyId());
				} else {
					intent.putExtra("companyId", companyId);
				}
			}
			intent.putExtra("menuId", menuId);
			intent.putParcelableArrayListExtra("labelModel", findLabelModels);
			intent.putParcelableArrayListExtra("commonAddModels",
					commonAddModels);
			intent.putExtra("groupId", tempIds);
			intent.putExtra("admin_group",
					getIntent().getBooleanExtra("admin_group", false));
			startActivityForResult(intent, REQ_EDIT_NOTICE);
			isConsumed = false;
			break;

		case R.id.detail_delete:
			isToDeleteArticle();
			isConsumed = false;
			break;
		case R.id.dynamic:
			if (Utils.isFastDoubleClick()) {
				isConsumed = false;
				break;
			}
			Intent dynamicIntent = new Intent(mContext,
					FindDynamicActivity.class);
			dynamicIntent.putExtra("squareId", squareId);
			dynamicIntent.putExtra("title", "文章动态");
			mContext.startActivity(dynamicIntent);
			isConsumed = false;
			break;
		case R.id.authority:
			if (Utils.isFastDoubleClick()) {
				isConsumed = false;
				break;
			}
			Intent authorityIntent = new Intent(mContext,
					AuthorityLogActivity.class);
			authorityIntent.putExtra("squareId", squareId);
			mContext.startActivity(authorityIntent);
			isConsumed = false;
			break;

		case R.id.find_refresh:
			if (Utils.isFastDoubleClick()) {
				isConsumed = false;
				break;
			}
			// offset is cleared so that the reload starts again from the first comment page.
			offset = null;
			initView(true);
			isConsumed = false;
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
		}

		return isConsumed;
	}

	/**
	 * The attachment list is cleared before the request because the success handler only appends
	 * to it. A reload after editing or refreshing would otherwise show every attachment twice.
	 * isReflush is not read here.
	 */
	private void initView(boolean isReflush) {
		commonAddModels.clear();
		toGetSquareDetail();
		// These resets run right after the request is posted, so they take effect before its
		// onFinish loads the first comment page.
		pageNumber = 1;
		offset = null;
	}

	/**
	 * Created on the main thread, so every message, including those sent from the Timer thread, is
	 * handled on the UI thread where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CANCEL_PRAISE:
				// 取消赞
				cancelPraise();
				break;
			case ADD_PRAISE:
				// 点赞
				addPraise();
				break;
			case REPLY_COMMENT:
				// 回复
				scmModel = (SquareCommentsModel) msg.obj;
				mPosition = msg.arg1;
				target = null;
				layoutPraiseComment.setVisibility(View.GONE);
				replyName = scmModel.getUsername();
				cmnId = scmModel.getId();
				rId = scmModel.getUserId();
				etSend.setHint(getResources().getString(R.string.comment));
				showKeyboard();
				isScrollVertical = true;
				currentItemY = msg.arg2;
				bottomViewY = layoutBottom.getY();
				break;
			case REPLY_COMMENT_REPLY:
				// 回复某人
				ReplieModel rModel = (ReplieModel) msg.obj;
				// Reply to an existing reply. cmnId is the parent comment, rId the reply's sender
				// and target the reply's own id, which sendReply passes as "target".
				mPosition = msg.arg1;
				replyName = rModel.getSenderName();
				cmnId = rModel.getCmntId();
				rId = rModel.getSenderId();
				target = rModel.getId();
				layoutPraiseComment.setVisibility(View.GONE);
				etSend.setHint(getResources().getString(R.string.reply)
						+ replyName);
				showKeyboard();
				isScrollVertical = true;
				currentItemY = msg.arg2;
				bottomViewY = layoutBottom.getY();

				break;
			case DELETE_COMMENT:
				mSquareCommentAdapter.notifyDataSetChanged();
				// The count is decremented but clamped at zero. For example, 1 gives 0, and 0
				// stays 0 because 0 − 1 > 0 is false.
				deepDetailModel
						.setComentCnt(deepDetailModel.getComentCnt() - 1 > 0 ? deepDetailModel
								.getComentCnt() - 1 : 0);
				tvCommentCount.setText("" + deepDetailModel.getComentCnt());

				if (deepDetailModel.getComentCnt() > 0) {
					layoutNoComment.setVisibility(View.GONE);
				} else {
					layoutNoComment.setVisibility(View.VISIBLE);
				}
				break;
			case DELETE_OWN_REPLY_COMENT:
				// msg.arg2 is the index of the reply inside its comment. It reaches
				// deleteComentReply as position, while arg1 is kept as the comment index in
				// mPosition.
				ReplieModel res = (ReplieModel) msg.obj;
				mPosition = msg.arg1;
				showDeleteComentReplyDialog(res.getId(), msg.arg2);
				break;
			case REPLY_COMMENT_REPLY_MODEL:
				// Stores the comment and its position without opening the keyboard. A later delete
				// of one of its replies then uses scmModel as the source comment.
				scmModel = (SquareCommentsModel) msg.obj;
				mPosition = msg.arg1;
				break;
			// Sent after network actions; it only redraws the layout and fetches no data.
			case REFRESH_VIEW:
				llMainLayout.invalidate();
				break;
			// Sent by the auto refresh timer; loads the comments again from the first page.
			case AUTO_REFLUSH:
				if (!isLoading) {
					offset = null;
					getCommentByPage(true);
				}
				break;
			}
		}
	};
	private CommonAddListAdapter commonAddListAdapter;
	/**
	 * Loads the next comment page when the list scrolls to its end. Any change of scroll state
	 * also hides the soft keyboard.
	 */
	private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

		@Override
		public void onLoadNextPage(View view) {
			super.onLoadNextPage(view);
			LoadingFooter.State state = RecyclerViewStateUtils
					.getFooterViewState(mRecyclerView);
			// A footer already in the Loading state means a page request is in flight, so this
			// call does nothing.
			if (state == LoadingFooter.State.Loading) {
				Log.d("@pager", "the state is Loading, just wait..");
				return;
			}


			// A new page is requested only when the last response reported hasMore and no request
			// is running. offset already holds the id of the last loaded comment.
			if (hasMore && !isLoading) {
				RecyclerViewStateUtils.setFooterViewState(
						SquareDetailArticleActivity.this, mRecyclerView,
						LoadingFooter.State.Loading, null);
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
	 * Hides the label row for a null or empty list. Otherwise all old label views are removed
	 * first, so repeated loads do not stack labels. Null entries are skipped.
	 */
	private void toShowLabel(List<FindLabelModel> findLabelModels) {
		if (findLabelModels == null || findLabelModels.size() == 0) {
			llLabels.setVisibility(View.GONE);
		} else {
			llLabels.setVisibility(View.VISIBLE);

			int size = findLabelModels.size();
			flLabels.removeAllViews();
			for (int i = 0; i < size; i++) {
				FindLabelModel labelModel = findLabelModels.get(i);
				if (labelModel != null) {
					View view = mInflater.inflate(
							R.layout.label_tv_item, null, false);
					final TextView tvTitle = (TextView) view
							.findViewById(R.id.tvTitle);
					tvTitle.setText(labelModel.getName());
					// The label id is stored as the tag, and the click handler reads it back to
					// open DetailLabelListActivity with the current topic, company and menu ids.
					tvTitle.setTag(labelModel.getId());
					view.setTag(labelModel.getId());
					tvTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SquareDetailArticleActivity.this,
									DetailLabelListActivity.class);
							intent.putExtra("labelId", tvTitle.getTag()
									.toString());
							intent.putExtra("topicName", topicName);
							intent.putExtra("companyId", companyId);
							intent.putExtra("menuId", menuId);
							startActivity(intent);
						}
					});
					flLabels.addView(view);
				}
			}
		}
	}

	/**
	 * Fetches the detail, builds the header from it and then starts the comment load. Without a
	 * network connection the header, bottom bar and list are hidden, and nothing is requested.
	 */
	private void toGetSquareDetail() {
		if (XHttpHelper.checkHttp(this)) {
			String url;
			// FROM_WHERE 2 uses the group announcement path and 3 the group share path. Every
			// other value uses the square path. The same choice repeats for praise, cancel,
			// delete, reply and favourite.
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

			XHttpClient.post(url, params, new XHttpHandler(this, true,
					getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {

					try {
						JSONObject o = new JSONObject(responseBody);
						JSONObject payload = XHttpHelper.checkError(
								SquareDetailArticleActivity.this, responseBody, false);
						// A null payload from checkError marks the load as failed and shows the
						// error page with the errorCode read from the raw response. Both branches
						// then invalidate the options menu.
						if (payload != null) {
							isFailed = false;
							JSONObject page = payload.optJSONObject("detail");
							if (page != null) {
								Gson gson = new Gson();
								Type listType = new TypeToken<SquareDeepDetailModel>() {
								}.getType();
								deepDetailModel = gson.fromJson(
										page.toString(), listType);
								sigleBodyInfo = deepDetailModel.getBody();
								// The header is filled before the praiser row because
								// showLayoutPraisePerson and initPraiseMember read counts and
								// flags from the model that has just been parsed.
								toInitView();
								listPraiseModel.clear();
								// A fresh list is made on each load, so initPraiseMember, which
								// clears it first, never works on a null list.
								listPraiserModelTen = new ArrayList<SquarePraisersModel>();
								praisedFlag = deepDetailModel.getPraised();
								showLayoutPraisePerson();
								if (deepDetailModel.getPraisers() != null) {
									listPraiseModel.addAll(deepDetailModel
											.getPraisers());
									initPraiseMember(false);
								}

								// 获取标签
								JSONArray labelsArray = page
										.optJSONArray("labelList");
								if (labelsArray != null) {
									Type listType1 = new TypeToken<List<FindLabelModel>>() {
									}.getType();
									findLabelModels = gson.fromJson(
											labelsArray.toString(), listType1);
									toShowLabel(findLabelModels);
								}
								// 语音
								if (sigleBodyInfo != null) {
									if (sigleBodyInfo.getVoiceMediaList() != null
											&& sigleBodyInfo
													.getVoiceMediaList().size() > 0) {
										List<CommonAddModel> medias = CommonAddUtils
												.convertFromAudioModels(
														sigleBodyInfo
																.getVoiceMediaList(),
														5);
										if (medias != null) {
											commonAddModels.addAll(medias);
										}
									}
									if (sigleBodyInfo.getOthersMediaList() != null) {
										List<CommonAddModel> files = CommonAddUtils
												.convertFromAudioModels(
														sigleBodyInfo
																.getOthersMediaList(),
														2);
										if (files != null) {
											commonAddModels.addAll(files);
										}
									}
									if (sigleBodyInfo.getVideoMediaList() != null) {
										List<CommonAddModel> files = CommonAddUtils
												.convertFromAudioModels(
														sigleBodyInfo
																.getVideoMediaList(),
														0);
										if (files != null) {
											commonAddModels.addAll(files);
										}
									}
								}
								// 相关文章
								JSONArray releventArticles = page
										.optJSONArray("interiorLink");
								if (releventArticles != null) {
									Type listType1 = new TypeToken<List<SquareDetailModle>>() {
									}.getType();
									List<SquareDetailModle> tempModels = gson
											.fromJson(
													releventArticles.toString(),
													listType1);
									if (tempModels != null) {
										List<CommonAddModel> models = CommonAddUtils
												.convertFromSquareDetailModels(tempModels);
										if (models != null) {
											commonAddModels.addAll(models);
										}
									}
								}
								// 友链
								JSONArray outerLinkArray = page
										.optJSONArray("outerLink");
								if (outerLinkArray != null) {
									Type listType1 = new TypeToken<List<CommonAddModel>>() {
									}.getType();
									List<CommonAddModel> findOuterLinkModels = gson
											.fromJson(
													outerLinkArray.toString(),
													listType1);
									if (findOuterLinkModels != null) {
										commonAddModels
												.addAll(CommonAddUtils
														.setDatasType(
																findOuterLinkModels,
																4));
									}
								}
								// 关联任务
								JSONArray taskArray = page
										.optJSONArray("relationTaskList");
								if (taskArray != null) {
									Type listType1 = new TypeToken<List<CommonAddModel>>() {
									}.getType();
									List<CommonAddModel> models = gson
											.fromJson(taskArray.toString(),
													listType1);
									if (models != null) {
										commonAddModels
												.addAll(CommonAddUtils
														.setDatasType(
																models,
																1));
									}
								}

								// 关联工作记
								JSONArray diaryArray = page
										.optJSONArray("relationDiaryList");
								if (diaryArray != null) {
									Type listType1 = new TypeToken<List<CommonAddModel>>() {
									}.getType();
									List<CommonAddModel> models = gson
											.fromJson(diaryArray.toString(),
													listType1);
									if (models != null) {
										commonAddModels
												.addAll(CommonAddUtils
														.setDatasType(
																models,
																6));
									}
								}

								// 关联位置
								JSONArray locationArray = page
										.optJSONArray("gcList");
								if (locationArray != null) {
									Type listType1 = new TypeToken<List<CommonAddModel>>() {

									}.getType();
									List<CommonAddModel> models = gson
											.fromJson(locationArray.toString(),
													listType1);
									if (models != null) {
										commonAddModels
												.addAll(CommonAddUtils
														.setDatasType(
																models,
																7));
									}
								}

								// An empty attachment list hides the list view. Otherwise the
								// adapter gets the same commonAddModels instance again and
								// redraws.
								if (commonAddModels == null
										|| commonAddModels.size() == 0) {
									commonAddListview.setVisibility(View.GONE);
								} else {
									commonAddListview.setVisibility(View.VISIBLE);
									commonAddListAdapter.updateData(commonAddModels);
								}
							}

						} else {
							isFailed = true;
							showErrorPage(o.optString("errorCode"));
						}
						invalidateOptionsMenu();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Runs after success or failure. For FROM_WHERE 2, 8 or 4 the comment bar stays
				// hidden and no comments load. For any other value the first comment page loads
				// only when the detail succeeded.
				@Override
				public void onFinish() {
					super.onFinish();
					if (FindConstant.FROM_WHERE == 2
							|| FindConstant.FROM_WHERE == 8
							|| FindConstant.FROM_WHERE == 4) {
						layoutBottom.setVisibility(View.GONE);
					} else {
						// 加载最新评论
						if (!isFailed) {
							getCommentByPage(false);
						}
					}
					showPage(true);
				}
			});
		} else {
			llLayoutView.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the row of at most ten praiser names plus a "more" entry. With isAdd true it is
	 * called after addPraise has already raised the count, so the comparisons with 10 use the new
	 * count.
	 */
	private void initPraiseMember(boolean isAdd) {
		listPraiserModelTen.clear();
		if (isAdd) {
			boolean isContain = false;
			// 大于10条，补10条，小于10，判断是否包含，不包含加上去
			if (deepDetailModel.getPraiseCnt() > 10) {
				int praiseUserSize = listPraiseModel.size();
				if (praiseUserSize > 10) {
					praiseUserSize = 10;
				}
				for (int i = 0; i < praiseUserSize; i++) {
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
				// Up to ten praises: every server entry is copied and the user is added in front
				// if missing. For example, count 3 with two others gives [user, a, b].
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
			// Plain load: the first ten when the count exceeds 10, otherwise the whole list.
			// subList(0, 10) needs listPraiseModel to hold at least ten entries in that case.
			if (deepDetailModel.getPraiseCnt() > 10) {
				listPraiserModelTen
						.addAll(listPraiseModel.subList(0, 10));
			} else {
				listPraiserModelTen.addAll(listPraiseModel);
			}
		}
		flPraise.removeAllViews();
		for (int i = 0; i < listPraiserModelTen.size(); i++) {
			SquarePraisersModel model = listPraiserModelTen.get(i);
			genCommendMemberItem(model, i);
		}

		// The extra entry uses the id "morethan", which the click handler in genCommendMemberItem
		// ignores. Index -1 selects the black "more" style.
		if (deepDetailModel.getPraiseCnt() > 10) {
			SquarePraisersModel model = new SquarePraisersModel();
			model.setUserId("morethan");
			model.setUsername(getResources()
					.getString(R.string.more_praise_start)
					+ deepDetailModel.getPraiseCnt()
					+ getResources().getString(R.string.more_praise_end));
			genCommendMemberItem(model, -1);
		}
	}

	/**
	 * Rebuilds the praiser row after a cancel. listPraiseModel still holds the server list, so the
	 * user is matched and removed by display name, and the entry at index 10 fills the freed place
	 * when the list has at least eleven entries.
	 */
	private void initCancelPriseMemberView() {
		int size = listPraiseModel.size();
		if (listPraiserModelTen == null || listPraiserModelTen.size() == 0) {
			// 加载最美10个评论者，nolist
			listPraiserModelTen = new ArrayList<SquarePraisersModel>();
			// With no row built yet, the first nine are copied. If the user is among them, they
			// are swapped for the eleventh entry. Each removal inside a for-each loop is followed
			// by break, which leaves the loop before the iterator can see the change.
			if (size >= 11) {
				SquarePraisersModel praisersModel = listPraiseModel.get(10);
				listPraiserModelTen.addAll(listPraiseModel.subList(0, 9));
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
			// 去除个人，并加上第10个点赞者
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
		}

		flPraise.removeAllViews();
		for (int i = 0; i < listPraiserModelTen.size(); i++) {
			SquarePraisersModel model = listPraiserModelTen.get(i);
			genCommendMemberItem(model, i);
		}

		if (deepDetailModel.getPraiseCnt() > 10) {
			SquarePraisersModel model = new SquarePraisersModel();
			model.setUserId("morethan");
			model.setUsername(getResources()
					.getString(R.string.more_praise_start)
					+ deepDetailModel.getPraiseCnt()
					+ getResources().getString(R.string.more_praise_end));
			genCommendMemberItem(model, -1);
		}

	}

	/**
	 * Fills the title, sender, date, logo, read count, cover, body text and pictures of the
	 * header. Passed-in model data is preferred, and server data fills what is missing. The
	 * header, bottom bar and list are made visible at the end.
	 */
	private void toInitView() {
		/**
		 * 文动态标题各字段
		 */
		if (detailModle != null) {
			if (detailModle.getTitle() != null) {
				tvTitle.setText(detailModle.getTitle());
			}

			if (detailModle.getFromWho() != null) {
				tvBrief.setText(detailModle.getFromWho()
						+ getString(R.string.detail_send));
			}

			tvDate.setText(TimeUtils.getTimeByYear2(detailModle
					.getCreateDatetime()));
			tvBriefTitle.setText(detailModle.getAbstrt());

		} else if (deepDetailModel != null) {
			// Without a passed model, the category state is updated and the edit menu is allowed
			// only for the sender. supportInvalidateOptionsMenu then rebuilds the menu with that
			// value.
			FindConstant.switchCategory(deepDetailModel.getCategory(),
					deepDetailModel.getThemeType());
			String userId = deepDetailModel.getSenderId();
			if (userId != null && mLoginModel.getId().equals(userId)) {
				isShowTopMenu = true;
			} else {
				isShowTopMenu = false;
			}
			supportInvalidateOptionsMenu();
			if (deepDetailModel.getTitle() != null) {
				tvTitle.setText(deepDetailModel.getTitle());
			}
			if (deepDetailModel.getFromUsername() != null) {
				tvBrief.setText(deepDetailModel.getFromUsername()
						+ getString(R.string.detail_send));
			}
			tvDate.setText(TimeUtils.getTimeByYear2(deepDetailModel
					.getCreateTime()));
			tvBriefTitle.setText(deepDetailModel.getTitle());

		}

		if (detailModle != null) {
			// COMPANY articles pick an edge image URL or a theme drawable, but ivLogo is then
			// hidden, and no click listener is added, so no member page opens. Other categories
			// show the sender avatar and open MemberDetailActivity on tap.
			if (detailModle.getThemeType() != null
					&& "COMPANY".equals(category)) {
				if (detailModle.getEdgeGraphUrl() != null) {
					ImageLoader.getInstance().displayImage(
							detailModle.getEdgeGraphUrl(), ivLogo, options,
							imageLoadListener);
				} else if (detailModle.getThemeType() != null
						&& "COLLECTION".equals(detailModle.getThemeType())) {
					ivLogo.setImageResource(R.drawable.square_collectionbg);
				} else if (detailModle.getThemeType() != null
						&& "ACTIVITY".equals(detailModle.getThemeType())) {
					ivLogo.setImageResource(R.drawable.square_activitybg);
				} else if (detailModle.getThemeType() != null
						&& "SURVEY".equals(detailModle.getThemeType())) {
					ivLogo.setImageResource(R.drawable.square_surveybg);
				} else if (detailModle.getThemeType() != null
						&& "ANNOUNMNT".equals(detailModle.getThemeType())) {
					ivLogo.setImageResource(R.drawable.square_announmentbg);
				} else if (detailModle.getThemeType() != null
						&& "ARTICLE".equals(detailModle.getThemeType())) {
					ivLogo.setImageResource(R.drawable.square_articlebg);
				} else {
					ivLogo.setImageResource(R.drawable.default_logo);
				}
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

		} else if (deepDetailModel != null) {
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
							deepDetailModel.getFromUserAvatarUrl(), ivLogo,
							options, imageLoadListener);
				} else {
					ImageLoader.getInstance().displayImage(
							deepDetailModel.getFromUserAvatarUrl(), ivLogo,
							options, imageLoadListener);
				}
				ivLogo.setOnClickListener(this);
			}
		}

		if (deepDetailModel != null) {
			// The server values for the view count and title win over the passed model, so a title
			// edited elsewhere is shown after reload.
			viewCnt = deepDetailModel.getViewManCnt();
			if (deepDetailModel.getTitle() != null
					&& !"".equals(deepDetailModel.getTitle())) {
				tvTitle.setText(deepDetailModel.getTitle());
			}
			toInitReadView();

		}

		/**
		 * 设置单文章
		 */
		if (sigleBodyInfo != null && sigleBodyInfo.getCoverCoverPicUrl() != null) {
			siglePicUrl = sigleBodyInfo.getCoverPicUrl();
			ivPhoto.setVisibility(View.VISIBLE);
			// The cover width is the device width minus twice PxUtils.dip2px(16) for the side
			// margins. For example, if dip2px returns 48 on a 1080 px wide device, the width is
			// 1080 − 96 = 984.
			ivPhoto.getLayoutParams().width = PxUtils
					.getDeviceWidth(SquareDetailArticleActivity.this)
					- PxUtils.dip2px(SquareDetailArticleActivity.this, 16) * 2;
			ImageLoader.getInstance().loadImage(
					sigleBodyInfo.getCoverCoverPicUrl(), option,
					new TWImageLoadingListener(this, ivPhoto));
		} else {
			ivPhoto.setVisibility(View.GONE);
		}

		if (sigleBodyInfo != null
				&& !TextUtils.isEmpty(sigleBodyInfo.getContent())) {
			// For COMPANY the body is shown by the rich content view, so tvBriefContent is left as
			// onCreate set it. Other categories run the text through HyperlinkUtils and need
			// SpanLinkMovementMethod so that the link spans react to taps.
			if (!"COMPANY".equals(category)) {
				tvBriefContent.setVisibility(View.VISIBLE);
				HyperlinkUtils.getHyperlinks(mContext,
						sigleBodyInfo.getContent(), tvBriefContent);
				tvBriefContent.setMovementMethod(SpanLinkMovementMethod
						.getDefaultInstance());
			}

		} else {
			tvBriefContent.setVisibility(View.GONE);
		}

		if (sigleBodyInfo != null
				&& sigleBodyInfo.getAssocMediaUrls() != null) {
			// size counts the raw parts, and mPicData keeps only the non-empty ones. For example,
			// "a,,b" gives three parts and two pictures, so the grid is used. String.split drops
			// trailing empty parts, so "a," yields one part.
			String[] urlArray = sigleBodyInfo.getAssocMediaUrls().split(",");
			int size = urlArray.length;
			mPicData.clear();
			for (int i = 0; i < size; i++) {
				if (urlArray[i] != null && !"".equals(urlArray[i])) {
					mPicData.add(urlArray[i]);
				}

			}
			// More than one part shows the grid. Exactly one non-empty part shows a single Fresco
			// view with the large image URL and animation playback. Otherwise both views stay as
			// they were.
			if (size > 1) {
				ivSiglePhoto2.setVisibility(View.GONE);
				gvPhoto.setVisibility(View.VISIBLE);
				if (squareGridAdapter != null) {
					squareGridAdapter.removeAllItems();
					squareGridAdapter.addItems(mPicData);
					squareGridAdapter.notifyDataSetChanged();
				}
			} else if (size == 1 && mPicData.size() == 1) {
				gvPhoto.setVisibility(View.GONE);
				ivSiglePhoto2.setVisibility(View.VISIBLE);
				DraweeController draweeController = Fresco
						.newDraweeControllerBuilder()
						.setUri(Uri.parse(ImageUtils.bigUrl(mPicData.get(0))))
						.setControllerListener(
								new FrescoImageLoadingListener(this,
										ivSiglePhoto2))
						.setOldController(ivSiglePhoto2.getController())
						.setAutoPlayAnimations(true).build();
				ivSiglePhoto2.setController(draweeController);
			}
		} else {
			gvPhoto.setVisibility(View.GONE);
		}
		// Undoes the hiding done when there was no network, so a later successful load shows the
		// whole screen again.
		llLayoutView.setVisibility(View.VISIBLE);
		layoutBottom.setVisibility(View.VISIBLE);
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts a praise and, on success, raises the count by one, marks the article praised and
	 * rebuilds the bottom bar and praiser row. The view is not reloaded.
	 */
	public void addPraise() {
		if (XHttpHelper.checkHttp(mContext)) {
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

			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, false, mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (payload != null) {

						// The count is raised before initPraiseMember(true) runs, so its check
						// against 10 and the comma placement use the new total.
						deepDetailModel.setPraiseCnt(deepDetailModel
								.getPraiseCnt() + 1);
						tvPraiseCount.setText(""
								+ deepDetailModel.getPraiseCnt());

						praisedFlag = "1";
						showLayoutPraisePerson();
						initPraiseMember(true);
						ivPraise.setBackgroundResource(R.drawable.zan_red_icon);
						Toast.makeText(
								SquareDetailArticleActivity.this,
								getResources().getString(
										R.string.add_praise_success),
								Toast.LENGTH_SHORT).show();
					}
				}

				// layoutPraise is not clickable from the start of the request until onFinish, so a
				// second tap cannot send another add or cancel meanwhile.
				@Override
				public void onStart() {
					super.onStart();
					layoutPraise.setClickable(false);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					layoutPraise.setClickable(true);
					hidenKeyborad();
					// Brings back the input field that the layoutPraise click hid.
					etSend.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(REFRESH_VIEW);
				}

			});
		}

	}

	/**
	 * Mirror of addPraise: lowers the count by one, sets the flag to "0" and resets the count
	 * colour to grey, because showLayoutPraisePerson changes the colour only in the praised
	 * branch.
	 */
	public void cancelPraise() {
		if (XHttpHelper.checkHttp(mContext)) {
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
			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, false, mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (payload != null) {
						deepDetailModel.setPraiseCnt(deepDetailModel
								.getPraiseCnt() - 1);
						praisedFlag = "0";
						tvPraiseCount.setText(""
								+ deepDetailModel.getPraiseCnt());
						tvPraiseCount.setTextColor(getResources().getColor(
								R.color.tw_dark_gray));

						showLayoutPraisePerson();
						// Called after the count has been lowered, so the "more" entry shows the
						// new total.
						initCancelPriseMemberView();
						ivPraise.setBackgroundResource(R.drawable.zan_gray_icon);
						Toast.makeText(
								SquareDetailArticleActivity.this,
								getResources().getString(
										R.string.cancel_praise_success),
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
					hidenKeyborad();
					etSend.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(REFRESH_VIEW);
				}

			});
		}
	}

	/**
	 * The field is made visible and focused first, because the input method only attaches to a
	 * focused view. SHOW_FORCED asks for the keyboard even without a direct touch on the field.
	 */
	private void showKeyboard() {

		etSend.setVisibility(View.VISIBLE);
		etSend.requestFocus();
		InputMethodManager imm = (InputMethodManager) etSend.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etSend, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Hides the keyboard only while the input method reports it is active, using the application
	 * window token of etSend.
	 */
	private void hidenKeyborad() {

		InputMethodManager imm = (InputMethodManager) etSend.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(etSend.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * A fresh Intent is made for each click. The picture cases replace it with the one from
	 * ConstantParams.getBigImageListIntent.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layoutPraisePerson:
			intent.setClass(mContext, SquarePraiserActivity.class);
			intent.putExtra("squareId", squareId);
			startActivity(intent);
			break;
		case R.id.llLookLayout:
			if (Utils.isFastDoubleClick()) {
				break;
			}
			// The full read-and-unread view is chosen when unread tracking is on and either the
			// results are open or the viewer is the sender. Every other case asks for the
			// read-only view. toInitReadView uses the same rule.
			if (deepDetailModel.getUsingUnread() == 1) { // 开启了
				if (deepDetailModel.getOpenUnreadResult() == 1) {
					intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONALL);
				} else {
					if (StringUtils.checkNull(deepDetailModel.getSenderId())
							.equals(mLoginModel.getId())) {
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
			break;
		case R.id.layoutNewOld:
			// Changing the sort order restarts paging. offset is cleared, the page size returns to
			// 10, local additions are dropped and the list is emptied before the first page is
			// fetched with isReflush true.
			offset = null;
			PAGE_SIZE = 10;
			if (addListSquareCommentsModel != null) {
				addListSquareCommentsModel.clear();
			}
			if (listModel != null) {
				listModel.clear();
			}
			// The order flips here: new-to-old sends orderby "1" and old-to-new sends "0".
			// initOrderView then redraws the toggle from the new value.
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
			// Switching auto refresh on sets PAGE_SIZE to 100 and starts a daemon Timer that fires
			// at once and then every 5 × 1000 = 5000 ms. Each tick clears offset, so the first 100
			// comments are fetched again. Switching off returns to pages of 10.
			if (isAutoReflush) {
				PAGE_SIZE = 10;
				cancelTask();
			} else {
				PAGE_SIZE = 100;
				isAutoReflush = true;
				timer = new Timer(true);
				initTask();
				timer.schedule(task, 0, 5 * 1000);
				initReflushView();
			}

			break;
		case R.id.ivLogo:
			intent.setClass(this, MemberDetailActivity.class);
			intent.putExtra("id", deepDetailModel.getSenderId());
			startActivity(intent);
			break;
		case R.id.ivSiglePhoto2:
			// The single picture opens the big image list with formatted URLs and the raw URLs as
			// thumbnails, starting at index 0.
			gvDealPicUrls.clear();
			if (mPicData != null && mPicData.size() > 0) {
				int size = mPicData.size();
				for (int i = 0; i < size; i++) {
					gvDealPicUrls
							.add(StringUtils.getFormatUrl(mPicData.get(i)));
				}
			}
			intent = ConstantParams.getBigImageListIntent(this,
					gvDealPicUrls, mPicData, PxUtils.dip2px(this, 100),
					PxUtils.dip2px(this, 100), 0);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, 0);
			break;
		case R.id.tvSend:
			if (Utils.isFastDoubleClick()) {
				break;
			}
			// isSendingReply is true from the start of a reply request until it fails or finishes,
			// so a second tap meanwhile does nothing.
			if (isSendingReply) {
				break;
			}
			String contents = etSend.getText().toString();
			// Text made only of spaces counts as empty and shows a toast, so no blank reply is
			// posted.
			if (contents != null && contents.length() > 0
					&& !"".equals(contents.trim())) {

				sendReply(contents);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.empty_comment_content),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layoutPraise:
			// The input is hidden before the double-click check. The praise request's onFinish
			// makes it visible again.
			etSend.setVisibility(View.GONE);
			if (Utils.isFastDoubleClick()) {
				break;
			}
			// The action goes through the handler as a message, so addPraise or cancelPraise runs
			// on a later pass of the main loop and not inside this click.
			if (praisedFlag.equals("0")) {
				handler.sendEmptyMessage(ADD_PRAISE);
			} else {
				handler.sendEmptyMessage(CANCEL_PRAISE);
			}
			break;
		case R.id.layoutComment:
			intent.setClass(this, CommentCreateActivity.class);
			intent.putExtra("squareId", squareId);
			intent.putExtra("commentTag", "find");
			if(deepDetailModel!=null){
				intent.putExtra("content", deepDetailModel.getTitle());
			}
			// The group ids are only added when the detail is loaded and sent to a group.
			if(deepDetailModel!=null&&!TextUtils.isEmpty(deepDetailModel.getReceiverType())&&deepDetailModel.getReceiverType().equals("GROUP")){
				intent.putExtra("groupIds", deepDetailModel.getReceiverIds());
			}
			// The created comment comes back through onActivityResult under CERATE_COMMENT.
			startActivityForResult(intent, CERATE_COMMENT);
			break;
		case R.id.layoutCollect:
			if (Utils.isFastDoubleClick()) {
				break;
			}
			if (deepDetailModel.isCollect()) {
				add_Cancel_Favourite(false);
			} else {
				add_Cancel_Favourite(true);
			}
			break;
		case R.id.layoutShare:
			if (Utils.isFastDoubleClick()) {
				break;
			}
			// Sharing is refused only when the loaded detail forbids it. With no detail loaded the
			// popup still opens.
			if (deepDetailModel != null && !deepDetailModel.isAllowShare()) {
				ToastUtils.show(mContext, "该文章不允许转发!", 1);
			} else {
				showSharePopupWindow();
			}
			break;
		case R.id.ivPhoto:
			mPicUrls.clear();
			ivDealPicUrls.clear();
			mPicUrls.add(siglePicUrl);
			ivDealPicUrls.add(StringUtils.getFormatUrl(siglePicUrl));
			intent = ConstantParams.getBigImageListIntent(this,
					ivDealPicUrls, mPicUrls, PxUtils.dip2px(this, 100),
					PxUtils.dip2px(this, 100), 0);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, 0);
			break;
		default:
			break;
		}
	}



	/**
	 * The Timer and its task exist only while auto refresh is on. cancelTask cancels both and
	 * drops the timer reference.
	 */
	private TimerTask task = null;
	private Timer timer;

	/**
	 * The timer is stopped on back as well as in onDestroy. cancelTask checks for null, so the
	 * second call does nothing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelTask();
	}

	/**
	 * The task and timer are cancelled and the timer reference dropped; the view then shows the
	 * off state.
	 */
	private void cancelTask() {
		isAutoReflush = false;
		// task is never null here, because initTask always runs just before the timer is
		// scheduled.
		if (timer != null) {
			task.cancel();
			timer.cancel();
			timer = null;
		}
		initReflushView();
	}

	/**
	 * Redraws the sort toggle from isNewToOld. It is called once in onCreate and after each
	 * toggle.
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
	 * Redraws the auto refresh toggle from isAutoReflush: red while on, dark grey while off.
	 */
	private void initReflushView() {
		if (isAutoReflush) {
			ivAutoReflush.setBackgroundResource(R.drawable.auto_reflush_true);
			tvAutoReflush.setTextColor(getResources().getColor(R.color.tw_red));
		} else {
			ivAutoReflush.setBackgroundResource(R.drawable.auto_reflush_false);
			tvAutoReflush.setTextColor(getResources().getColor(
					R.color.tw_dark_gray));
		}
	}

	/**
	 * The timer thread posts an AUTO_REFLUSH message to the main-thread handler rather than
	 * touching views itself.
	 */
	private void initTask() {
		task = new TimerTask() {

			@Override
			public void run() {
				// A new Message is built for each tick and sent to the main-thread handler.
				Message message = new Message();
				message.what = AUTO_REFLUSH;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * The keyboard is hidden on every return. Only RESULT_OK results change state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("Result:" + requestCode + "," + resultCode);
		hidenKeyborad();
		if (resultCode == RESULT_OK) {
			// A new comment raises the count. It goes to the front when the order is new-to-old
			// ("1") and to the end otherwise, matching what the server would return. It is also
			// recorded in addListSquareCommentsModel so that an old-to-new page fetch can remove
			// this local copy.
			if (requestCode == CERATE_COMMENT) {
				SquareCommentsModel model = data
						.getParcelableExtra("squareCommentsModel");
				if (deepDetailModel != null) {
					deepDetailModel.setComentCnt(deepDetailModel.getComentCnt()+1);
					tvCommentCount.setText("" + deepDetailModel.getComentCnt());
				}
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

			} else if (requestCode == REQ_EDIT_NOTICE) {
				offset = null;
				initView(false);
			} else if (requestCode == REQ_READ_NUM) {// 阅读人员
				if (data != null) {
					if (deepDetailModel != null) {
						// Only positive amounts replace the stored counts. For example, a returned
						// readAmount of 0 leaves the previous view count in place.
						if (data.hasExtra("readAmount")) {
							if (data.getIntExtra("readAmount", 0) > 0) {
								int personNum = data.getIntExtra("readAmount", 0);
								deepDetailModel.setViewManCnt(personNum);
								viewCnt = deepDetailModel.getViewManCnt();
							}
						}
						if (data.hasExtra("unReadAmount")) {
							if (data.getIntExtra("unReadAmount", 0) > 0) { // 未读人员
								int personUnReadNum = data.getIntExtra("unReadAmount", 0);
								deepDetailModel.setUnReadCnt(personUnReadNum);
							}
						}
						toInitReadView();
					}
				}
			} else if (requestCode == REQ_FORWARD) {//转发
				if (data != null && data.hasExtra("forwardCnt")) {
					int cnt = data.getIntExtra("forwardCnt", 0);
					// The returned forwardCnt is added to the current value and not used as a
					// replacement, so two forwards of 1 each raise the count by 2.
					deepDetailModel.setForwardCnt(deepDetailModel.getForwardCnt() + cnt);
					tvForwardCount.setText("" + deepDetailModel.getForwardCnt());
				}
			}
		}
	}

	/**
	 * View count shown in the header. It is copied from deepDetailModel in toInitView and after
	 * the read list returns.
	 */
	private int viewCnt = 0;

	/**
	 * Writes "N" plus the look label, with "," and the unread count plus its label added when
	 * unread tracking is on and either the results are open or the viewer is the sender.
	 */
	private void toInitReadView() {
		if (deepDetailModel.getUsingUnread() == 1) { // 开启了
			if (deepDetailModel.getOpenUnreadResult() == 1) {
				tvLookCount.setText(String.valueOf(viewCnt)
						+ getString(R.string.look_count) + ","
						+ deepDetailModel.getUnReadCnt()
						+ getString(R.string.unlook_count));
			} else {
				if (StringUtils.checkNull(deepDetailModel.getSenderId())
						.equals(mLoginModel.getId())) {
					tvLookCount.setText(String.valueOf(viewCnt)
							+ getString(R.string.look_count) + ","
							+ deepDetailModel.getUnReadCnt()
							+ getString(R.string.unlook_count));
				} else {
					tvLookCount.setText(String.valueOf(viewCnt)
							+ getString(R.string.look_count));
				}
			}
		} else {
			tvLookCount.setText(String.valueOf(viewCnt)
					+ getString(R.string.look_count));
		}

	}

	/**
	 * The delay of 300 ms lets the adapter lay out the new rows before scrolling. Position 1 is
	 * the first comment after the header, and listModel.size() is the last one. For example, with
	 * five comments the rows are at 1 to 5 and the list scrolls to 5.
	 */
	private void setSelection() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNewToOld) {
					mRecyclerView.scrollToPosition(1);
				} else {
					mRecyclerView.scrollToPosition(listModel.size());
				}

			}
		}, 300);
	}

	/**
	 * Asks for confirmation first. The message differs for announcements. Only "yes" calls
	 * toDeleteArticle, and both buttons dismiss the dialog.
	 */
	private void isToDeleteArticle() {
		String noteMsg = "";
		if (FindConstant.IS_ANNOUNCEMENT) {
			noteMsg = getResources().getString(R.string.isdelete_notice_note);
		} else {
			noteMsg = getResources().getString(R.string.isdelete_article_note);
		}
		DialogUtils
				.createNormalDialog(
						this,
						0,
						getResources().getString(R.string.kindly_reminder),
						noteMsg,
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								toDeleteArticle();
								dialog.dismiss();
							}
						},
						getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void toDeleteArticle() {
		if (XHttpHelper.checkHttp(this)) {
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
					JSONObject jsonObject = XHttpHelper.checkError(
							SquareDetailArticleActivity.this, responseBody);
					// On success the local database record goes first, then a broadcast with "do"
					// set to "send" plus topicName and "Ido" set to "delete". isDeleteSuccess is
					// set before finish() so that onDestroy skips its count broadcast.
					if (jsonObject != null) {
						SquareDealDBHelper.deleteSquareModel(squareId);
						Intent intent = new Intent();
						intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
						intent.putExtra("do", "send" + topicName);
						intent.putExtra("Ido", "delete");
						intent.putExtra("squareId", squareId);
						sendBroadcast(intent);
						isDeleteSuccess = true;
						Toast.makeText(SquareDetailArticleActivity.this,
								getString(R.string.delete_success),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}

			});
		}
	}

	/**
	 * Posts a reply to the comment chosen through the handler. On success the reply is added
	 * locally to that comment, without reloading the list.
	 */
	private void sendReply(String contents) {
		etSend.setVisibility(View.VISIBLE);
		if (XHttpHelper.checkHttp(mContext)) {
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
			params.put("cmntId", cmnId);
			params.put("rId", rId);
			params.put("content", contents);
			// target is set only when replying to a reply. A reply to a top-level comment sends no
			// target parameter.
			if (target != null) {
				params.put("target", target);
			}

			if ("COMPANY".equals(category)) {
				params.put("companyId", companyId);
			}

			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, true, mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (payload != null) {
						// The id returned by the server becomes the id of the local reply, and the
						// timestamp is the device time in milliseconds as a string.
						String id = payload.optString("id");
						LogUtils.d("cq", id);
						etSend.setText("");
						hidenKeyborad();
						// 刷新界面，评论succ，刷新为他人的回复
						ReplieModel rModle = new ReplieModel();
						rModle.setCmntId(cmnId);
						rModle.setContent(contents);
						rModle.setId(id);
						rModle.setReceiverId(rId);
						rModle.setReceiverName(replyName);
						rModle.setSenderId(mLoginModel.getId());
						rModle.setSenderName(mLoginModel.getName());
						rModle.setTarget(target);
						rModle.setDtstamp("" + System.currentTimeMillis());
						// scmModel, set when a reply starts, is used first; otherwise the comment
						// is read from listModel at mPosition. mPosition is -1 after a previous
						// send, and nothing is then added locally.
						SquareCommentsModel scMo = null;
						// scmModel and mPosition must refer to the same comment. The rebuilt
						// comment replaces the entry at mPosition, so a null scmModel with a valid
						// mPosition reads the comment straight from listModel.
						if (scmModel != null) {
							scMo = scmModel;
						} else {
							if (mPosition < 0) {
								target = null;
								return;
							}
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
						// The old replies are copied into a new list with the new reply appended.
						// A new comment object with that list then replaces the old one in place.
						ArrayList<ReplieModel> listReplyModel = new ArrayList<ReplieModel>();
						LogUtils.d("cq", mPosition + "=====" + scMo.toString());
						if (scMo.getReplies() != null) {
							listReplyModel.addAll(scMo.getReplies());
						}
						listReplyModel.add(rModle);
						scMo1.setReplies(listReplyModel);
						LogUtils.d("cq", "=====" + scMo1.toString());
						listModel.remove(mPosition);
						listModel.add(mPosition, scMo1);
						mSquareCommentAdapter.notifyDataSetChanged();
						// Clearing the selection means that a later send with no new reply message
						// posts but adds nothing locally, because mPosition is then -1.
						mPosition = -1;
						scmModel = null;
						target = null;
					}
				}

				@Override
				public void onStart() {
					super.onStart();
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
	}

	/**
	 * Name of the person being replied to. It is stored on the local reply as receiver name.
	 */
	private String replyName = "";
	private boolean isScrollVertical = true;
	/**
	 * Index in listModel of the comment being replied to or edited. -1 means none.
	 */
	private int mPosition = -1;
	/**
	 * true means newest first. It matches the initial orderby value of "1".
	 */
	private boolean isNewToOld = true;
	private boolean isAutoReflush = false;
	private String target = null;
	private String cmnId = null;
	private String rId = null;
	private boolean isSendingReply = false;
	private SquareDetailGridAdapter squareGridAdapter;
	/**
	 * 10 during normal paging and 100 while auto refresh is on, so that one request covers more of
	 * the list.
	 */
	private int PAGE_SIZE = 10;
	private int pageNumber = 1;
	/**
	 * Set from each page's hasMore flag. It decides whether the scroll listener asks for another
	 * page and whether the footer stays.
	 */
	private boolean hasMore = false;
	/**
	 * true from onStart to onFinish of a comment request. Both the scroll listener and the auto
	 * refresh tick skip loading while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Id of the last comment loaded. null means the next request starts from the first page.
	 */
	private String offset = null;
	private String orderby = "1";
	/**
	 * Index of the last comma-free name in the praiser row. It goes with the ten-name limit in
	 * initPraiseMember.
	 */
	int praiserDisplayLimit = 9;

	/**
	 * 分页查询评论
	 */
	private void getCommentByPage(final boolean isReflush) {
		// The comment URL is the same for every FROM_WHERE value. offset is sent only after a
		// first page has been loaded, and isReflush is passed as the second argument of
		// XHttpHandler.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/square/get-comments-by-offset.json");

			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("squareId", squareId);
			if (offset != null) {
				params.put("offset", offset);
			}
			params.put("orderby", orderby);
			params.put("limit", PAGE_SIZE);

			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, isReflush, mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (payload != null) {
						JSONObject page = payload.optJSONObject("page");
						hasMore = page.optBoolean("hasMore");
						int cmntCnt = payload.optInt("cmntCnt");
						// A first-page response also updates the stored comment count, and a count
						// of 0 empties the list at once, even if the page holds no content array.
						if (offset == null) {
							if (deepDetailModel != null) {
								deepDetailModel.setComentCnt(cmntCnt);
							}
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
							List<SquareCommentsModel> listModels = gson.fromJson(list.toString(), listType);

							if (offset == null) {
								//本地增加的评论在刷新时删除,不删除会导致重复数据
								listModel.clear();
							}

							//改变排序需要删除本地已经在界面显示的新添加评论
							if (orderby.equals("0") && addListSquareCommentsModel != null) {
								// Old-to-new pages come from the server in that order, so the
								// locally added comments are removed before appending. Otherwise
								// they would also show up again in their server position.
								listModel.removeAll(addListSquareCommentsModel);
								addListSquareCommentsModel.clear();
							}
							listModel.addAll(listModels);
							mSquareCommentAdapter.notifyDataSetChanged();
							if (isReflush && scrollPositionY != 0 && scrollPositionY < PxUtils.getDeviceHeight() / 2) {
								setSelection();
							}
							if (listModels != null && listModels.size() > 0) {
								// The last id of a non-empty page becomes the next offset. For
								// example, a page ending with comment "c10" makes the next request
								// send offset "c10". An empty page leaves offset unchanged.
								offset = listModels.get(listModels.size() - 1).getId();
							}
						}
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
					// The footer returns to Normal when more pages exist and is removed otherwise,
					// so the end of the list shows no loading row.
					if (hasMore) {
						RecyclerViewStateUtils.setFooterViewState(mRecyclerView,LoadingFooter.State.Normal);
					} else {
						RecyclerViewUtils.removeFooterView(mRecyclerView);
					}
					if (FindConstant.FROM_WHERE == 2
							|| FindConstant.FROM_WHERE == 4) {
						layoutNoComment.setVisibility(View.GONE);
					}
					handler.sendEmptyMessage(REFRESH_VIEW);
				}
			});
		}
	}

	/**
	 * The praise and comment bar disappears while the input field moves up and comes back when it
	 * moves down, so the two never overlap on screen.
	 */
	private void initListScrollEvent() {
		//监听软键盘隐藏或弹出
		etSend.setOnPositionChangeListener(new CustomEditText.OnPositionChangesListener() {
			@Override
			public void onUpChange() {
				layoutPraiseComment.setVisibility(View.GONE);
			}

			@Override
			public void onDownChange() {
				layoutPraiseComment.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * For each picture, a formatted full-size URL and a squared thumbnail URL are built. The
	 * tapped grid position is then used as the start index into those lists.
	 */
	private final AdapterView.OnItemClickListener gvItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            gvDealPicUrls.clear();
            if (mPicData != null && mPicData.size() > 0) {
                int size = mPicData.size();
                ArrayList<String> smallPics = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
                    smallPics.add(ImageUtils.squaresUrl(mContext, mPicData.get(i)));
                }
				Intent intent = ConstantParams.getBigImageListIntent(SquareDetailArticleActivity.this, gvDealPicUrls, smallPics,
						PxUtils.dip2px(SquareDetailArticleActivity.this, 100), PxUtils.dip2px(SquareDetailArticleActivity.this, 100), position);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
		}
	};

	/**
	 * index -1 draws the black "more" entry. Other names use the reply colour and get a trailing
	 * comma while the index is below 9 and is not the last praiser. For example, with 3 praises,
	 * indices 0 and 1 get commas and 2 does not. With 12, indices 0 to 8 get commas and 9 does
	 * not.
	 */
	private void genCommendMemberItem(SquarePraisersModel model, int i) {
		View v = mInflater.inflate(R.layout.pick_item_praise, flPraise, false);
		v.setTag(model.getUserId());
		TextView t = (TextView) v.findViewById(R.id.text);
		if (i == -1) {
			t.setText(model.getUsername());
			t.setTag(model.getUserId());
			t.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
		} else {
			if ((i < praiserDisplayLimit)
					&& (i != (deepDetailModel.getPraiseCnt() - 1))) {
				t.setText(model.getUsername() + ",");
				t.setTag(model.getUserId());
				t.setTextColor(mContext.getResources().getColor(
						R.color.color_reply));
			} else if (i == praiserDisplayLimit
					|| i == (deepDetailModel.getPraiseCnt() - 1)) {
				t.setText(model.getUsername());
				t.setTag(model.getUserId());
				t.setTextColor(mContext.getResources().getColor(
						R.color.color_reply));
			}
		}
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the user id. The "more" entry carries "morethan", so tapping it
				// opens no member page.
				String id = (String) v.getTag();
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
	 * Adapters are detached inside a try block. The timer is stopped and the static
	 * IS_ANNOUNCEMENT flag is reset at the end, because static state outlives this screen.
	 */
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
			// Only a passed model with a non-empty praise count gets the current comment and
			// praise texts written back. It is then broadcast with "do" set to "praise" plus
			// topicName.
			if (detailModle != null && detailModle.getPraiseCnt() != null
					&& !"".equals(detailModle.getPraiseCnt())) {
				detailModle.setComentCnt(tvCommentCount.getText().toString());
				detailModle.setPraiseCnt(tvPraiseCount.getText().toString());
				intent.putExtra("model", detailModle);
				intent.putExtra("do", "praise" + topicName);
				mContext.sendBroadcast(intent);
			}
		}
		FindConstant.IS_ANNOUNCEMENT = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		ChangeBackground();
	}

	/**
	 * Restores the background of the reply text view held in FindConstant. It is called on every
	 * resume and when the delete-reply dialog is cancelled.
	 */
	public void ChangeBackground() {
		if (FindConstant.replyTextView != null) {
			FindConstant.replyTextView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.reply_item_bg));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hidenKeyborad();
	}

	/**
	 * Only the confirm button deletes. Cancel only restores the highlighted reply background.
	 */
	private void showDeleteComentReplyDialog(final String replyId,
			final int position) {
		DialogUtils
				.createNormalDialog(
						mContext,
						0,
						mContext.getResources().getString(
								R.string.delete_reply_comment),
						null,
						mContext.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteComentReply(replyId, position);
							}
						},
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ChangeBackground();
							}
						}).show();
	}

	/**
	 * 删除评论回复
	 * 
	 * @param replyId
	 * @param position
	 */
	private void deleteComentReply(final String replyId, final int position) {
		// position is the index of the reply inside its comment, and mPosition, set by
		// DELETE_OWN_REPLY_COMENT, is the index of the comment in listModel. On success the
		// comment is rebuilt without that reply and swapped in at mPosition.
		if (XHttpHelper.checkHttp(mContext)) {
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

			XHttpClient.post(url, params, true, false, new XHttpHandler(
					mContext, true, mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (payload != null) {
						SquareCommentsModel scMo = null;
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
						if (scMo.getReplies() != null) {
							listReplyModel.addAll(scMo.getReplies());
						}
						listReplyModel.remove(position);
						scMo1.setReplies(listReplyModel);
						listModel.remove(mPosition);
						listModel.add(mPosition, scMo1);
						// Only the changed comment row is notified, not the whole list.
						mSquareCommentAdapter.notifyItemChanged(mPosition);
						mPosition = -1;
						scmModel = null;
						target = null;
					}
				}

			});
		}
	}

	/**
	 * The add branch and the cancel branch choose different parameter names. Group endpoints take
	 * squareId both ways, while the general cancel takes targetId. companyId is sent only when it
	 * is not empty. userId and type "SQUARE" are always added.
	 */
	private void add_Cancel_Favourite(boolean isAdd) {
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = null;
			if (isAdd) {
				if (FindConstant.FROM_WHERE == 2) {
					url = URLList
							.getFullUrl("/rest/group/announcement/add-favourite.json");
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
					url = URLList
							.getFullUrl("/rest/group/announcement/cancel-favourite.json");
					params.put("squareId", squareId);
				} else if (FindConstant.FROM_WHERE == 3) {
					url = URLList
							.getFullUrl("/rest/group/share/cancel-favourite.json");
					params.put("squareId", squareId);
				} else {
					url = URLList
							.getFullUrl("/rest/favourite/cancel.json");
					params.put("targetId", squareId);
				}
			}

			params.put("userId", mLoginModel.getId());
			params.put("type", "SQUARE");

			XHttpClient.post(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (payload != null) {
						// The local flag and count change only after the server accepts. For
						// example, 4 favourites become 5 on add and go back to 4 on cancel.
						if (isAdd) {
							deepDetailModel.setCollect(true);
							deepDetailModel.setFavoriteCnt(deepDetailModel
									.getFavoriteCnt() + 1);
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.collect_success),
									Toast.LENGTH_SHORT).show();
						} else {
							deepDetailModel.setCollect(false);
							deepDetailModel.setFavoriteCnt(deepDetailModel
									.getFavoriteCnt() - 1);
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.cancel_collect_success),
									Toast.LENGTH_SHORT).show();
						}
						initIsCollect();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header,
						String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
				}

			});
		}
	}

	/**
	 * Forwards the article inside the app as a ChatCardModel sent as plain text to SendToActivity.
	 * The picture is the body cover, or else the first article picture. The returned forward count
	 * is handled under REQ_FORWARD.
	 */
	private void shareModel() {
		Intent intent = new Intent(this, SendToActivity.class);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String title = null;
		String url = null;
		if (deepDetailModel != null) {
			// getBody() may be null, in which case the digest and cover lookups are skipped.
			title = deepDetailModel.getTitle();
			if (deepDetailModel.getBody() != null) {
				deepDetailModel.getBody().getDigest();
				url = deepDetailModel.getBody().getCoverPicUrl();
			}
		}
		if (url == null && mPicData.size() > 0) {
			url = mPicData.get(0);
		}
		String cardTitle = mContext.getResources().getString(
				R.string.chat_msg_card_article_title);
		intent.putExtra(
				Intent.EXTRA_TEXT,
				ChatCardModel.newSquareInstance(squareId, category, companyId,
						"ARTICLE", cardTitle, title, url)
						.toJsonString());
		intent.putExtra("type", 5);
		intent.putExtra("comeFrom", 4097);
		startActivityForResult(intent, REQ_FORWARD);
	}

	/**
	 * Shows the red icon and colour when collected and grey otherwise, then writes the favourite
	 * count. deepDetailModel must already be loaded.
	 */
	private void initIsCollect() {
		if (deepDetailModel.isCollect()) {
			ivCollect.setBackgroundResource(R.drawable.collect_red);
			tvCollectCount
					.setTextColor(getResources().getColor(R.color.schedule_mine_color));
		} else {
			ivCollect.setBackgroundResource(R.drawable.collect_gray);
			tvCollectCount.setTextColor(getResources().getColor(
					R.color.tw_dark_gray));
		}
		tvCollectCount.setText("" + deepDetailModel.getFavoriteCnt());
	}

	/**
	 * position indexes commonAddModels directly, the same list the attachment adapter shows, so
	 * the row order and the list order match.
	 */
	class MyOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CommonAddModel model = commonAddModels.get(position);
			if (model.getType() == CommonAddUtils.ADD_RECORD) {
				doAudioModel(model);
			} else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				Intent intent = new Intent();
				// Related articles open the screen that matches their theme type. Unknown themes
				// open this screen again, and the extras passed match those onCreate reads when no
				// "model" extra is present.
				if (model.getThemeType() != null
						&& "ACTIVITY".equals(model.getThemeType())) {
					intent.setClass(mContext,
							SquareDetailActivity.class);
				} else if (model.getThemeType() != null
						&& "ARTICLE".equals(model.getThemeType())) {
					intent.setClass(mContext,
							SquareDetailArticleActivity.class);
				} else if (model.getThemeType() != null
						&& "ANNOUNMNT".equals(model.getThemeType())) {
					intent.setClass(mContext,
							SquareDetailNoticeActivity.class);
				} else if (model.getThemeType() != null
						&& "SURVEY".equals(model.getThemeType())) {
					intent.setClass(mContext,
							VoteDisplayDetailActivity.class);
				} else {
					intent.setClass(mContext,
							SquareDetailArticleActivity.class);
				}
				intent.putExtra("type", model.getThemeType());
				intent.putExtra("squareId", model.getId());
				intent.putExtra("category", model.getCategory());
				intent.putExtra("companyId", model.getCompanyId());
				startActivity(intent);
			} else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
				Intent intent = new Intent();
				intent.setClass(SquareDetailArticleActivity.this,
						CommonWebViewActivity.class);
				intent.putExtra("from", "activity");
				intent.putExtra("uuid", model.getUuid());
				intent.setData(Uri.parse(model.getUrl()));
				startActivity(intent);
			} else if (model.getType() == CommonAddUtils.ADD_FILE) {
				Intent fileIntent = new Intent();
				fileIntent.setClass(mContext,
						CollectFilePreviewActivity.class);
				fileIntent.putExtra("collect",
						CommonMethod.getCollectModelFromCommonAddModel(model));
				fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
				startActivity(fileIntent);
			} else if (model.getType() == CommonAddUtils.ADD_DIARY) {
				Intent intent = new Intent(mContext,
						AchieveDetailActivity.class);
				intent.putExtra("id", model.getId());
				startActivity(intent);
			} else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
				// locationX goes into latitude and locationY into longitude, and the address is
				// used as the location title.
				CardLocation location = new CardLocation();
				location.setLatitude(model.getLocationX());
				location.setLongitude(model.getLocationY());
				location.setLocationName(model.getLocationName());
				location.setLocationTitle(model.getLocationAddress());
				if (null != location) {
					Intent it = new Intent(mContext,
							MapLocationShowActivity.class);
					it.putExtra("location", location);
					startActivity(it);
				}
			} else if (model.getType() == CommonAddUtils.ADD_TASK) {
				Intent intent = new Intent(mContext, TaskDetailActivity.class);
				intent.putExtra("id", model.getId());
				startActivity(intent);
			} else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
				Intent intent = new Intent(mContext,
						VideoPreviewActivity.class);
				intent.putExtra("model", new VideoFileModel(model));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, 0);
			}
		}
	}

	/**
	 * The popup is created once and kept. Its share data is set only at creation, from the first
	 * body picture when there is one.
	 */
	private void showSharePopupWindow() {
		if (sharePopupWindow == null) {
			sharePopupWindow = new MustSharePopupWindow(this, itemClickListener, 5);
			if (sigleBodyInfo != null) {
				String url = "";
				if (sigleBodyInfo.getPicList() != null && sigleBodyInfo.getPicList().size() > 0) {
					url = sigleBodyInfo.getPicList().get(0);
				}
				sharePopupWindow.setShareData(getString(R.string.group_article), url);
			}
		}

		// Shown at the bottom of the screen, centred horizontally and anchored to the bottom bar.
		sharePopupWindow.showAtLocation(layoutBottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked item's holder tag carries a drawable resource id, which is parsed and
			// compared with the share selectors.
			int clickId = Integer.parseInt(((CommonAddGridAdapter.ViewHolder) (view.getTag())).getTag().toString());
			switch (clickId) {
				case R.drawable.share_weixin_selector:
				case R.drawable.share_qq_selector:
				case R.drawable.share_moment_selector:
					if (deepDetailModel != null) {
						// The three social targets share a link built from squareId, with the
						// detail title as text, and only when the detail has loaded. The in-app
						// target goes through shareModel. Every click dismisses the popup.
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
				case R.drawable.share_must_selector:
					shareModel();
					break;
			}
			sharePopupWindow.dismiss();
		}
	};
}
