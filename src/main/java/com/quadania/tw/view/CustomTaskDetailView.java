/*
 * Builds the task detail screen for a TaskModel and carries out the user's task actions from it.
 * initData fills the inflated layout: leader and members, status, dates, description pictures,
 * labels, finish and evaluation sections, attachments, reminder time and checklist. It stores the
 * model in mModel, which the click handlers and HTTP actions read later, so initData must run
 * before any of them. The end-date, finish and freeze actions post to the server, parse the
 * returned "task" object and pass it to OnModelUpdateListener. Most actions also broadcast a
 * calendar update through modifySchedule.
 */
package com.quadania.tw.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.media.MediaManager;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskAppraiseActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskEditActivity;
import com.quadania.tw.activity.task.TaskLabelListActivity;
import com.quadania.tw.activity.task.TaskLogActivity;
import com.quadania.tw.activity.task.TaskPickMemberActivity;
import com.quadania.tw.adapter.AttachAdapter;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.adapter.TaskDetailCheckListAdapter;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CommitModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.EvaluateModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.TaskCheckModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.HyperlinkUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TaskUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomDateDialog.ICustomDateListener;
import com.quadania.tw.view.datedialog.DateTimePickerDialog;
import com.quadania.tw.view.datedialog.DateTimePickerDialog.OnDateTimeSetListener;
import com.quadania.tw.view.dragRecycleView.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The view is its own OnClickListener for the status text, the avatar and the upload bar; onClick
 * tells them apart by view id.
 */
public class CustomTaskDetailView extends LinearLayout implements OnClickListener {
	/**
	 * Public request code used by doBianji for the edit screen; the result goes to the hosting
	 * activity's onActivityResult, not to this view.
	 */
	public static final int REQUEST_EDIT = 1140;
	/**
	 * Request code for the appraisal screen opened by doTakePraise; as with REQUEST_EDIT, the
	 * result is delivered to the host activity.
	 */
	private static final int REQUEST_TAKE_PRAISE = 1143;
	/**
	 * Sent as the "tag" extra to TaskPickMemberActivity by changeLeaderOrMember.
	 */
	private static final int RESULT_LEADER = 2;//点击任务详情页中的负责人	
	/**
	 * Request code passed to startActivityForResult when the member picker is opened from
	 * changeLeaderOrMember.
	 */
	private static final int RESUTL_LEADER_MEMBER = 6;//点击任务详情页中负责人中添加参与者
    /**
     * Frame animation taken from view_anim's background in findViewById; initNetState starts it
     * only while an upload is running on a network that uploads are allowed to use.
     */
    private AnimationDrawable anim;//上传中的动画
    private View view_anim;
	/**
	 * Index of this task in a calendar list, or -1 when there is none; the date, finish, freeze
	 * and delete/quit success handlers skip the calendar broadcast while it is -1.
	 */
	private int position=-1;
	private OnModelUpdateListener mOnModelUpdateListener;
	/**
	 * The constructing Context cast to Activity; it is needed for startActivityForResult, finish
	 * and overridePendingTransition.
	 */
	private Activity mContext;

	/**
	 * Refilled from mModel.getMembers() each time changeLeaderOrMember runs, then sent to the
	 * member picker.
	 */
	private ArrayList<MemberModel> mMemberList;
	private TaskModel mModel;
	private LayoutInflater mLayoutInflater;
	/**
	 * Built once in init and shared by the avatar load, the static map load and the single large
	 * description picture.
	 */
	private DisplayImageOptions options;
	private TextView tvUserName;//负责人昵称
	private TextView tvStatus;//状态
	private TextView tvCreateInfo;//创建信息
	private TextView tvCommentDivider;//评论分割线
	private CustomTextView tvTaskDesc;//任务描述
	private TextView tvDate;//时间
	private MyEditListView commonAddListview;//公用listview
	/**
	 * Backing list of the attachment adapter. initData clears and rebuilds it, and MyOnItemClick
	 * reads it by the clicked row index, so its order must match what the adapter shows.
	 */
	private List<CommonAddModel> commonAddModels;
	private CommonAddListAdapter commonAddListAdapter;
	private TextView tvGroup;//小组
	private TextView tvMember;//参与者
	private TextView tvComplater;//完成人
	private TextView tvEvaluateContent;//评价内容
	private TextView tvEvaluater;//评价人
	private TextView tvAddress;//地址
	private RelativeLayout mapViewLayout;
	private ImageView mMapView;
	
	private LinearLayout layoutFinish;//完成情况整体布局
	private FlowLayout layoutLabels;//标签布局
	private LinearLayout layoutEvaluate;//评价整体布局
	private LinearLayout layoutLabel;//标签整体布局
	private ImageView ivHeadImage;//头像
	private ExpandableHeightGridView ehgv;//任务描述图片
	private ImageView oneBigImg;//任务描述图片只有一张时 大图
	private ArrayList<String> mPicData;//任务描述图列表
	private SquareDetailGridAdapter mPicAdapter;
	private LinearLayout mStartLayout; 
	private LinearLayout taskCheckLayout;//任务清单整体布局
	private TextView done_percent_tv;//完成任务数量
	private RecyclerView recyclerView;
	private TaskDetailCheckListAdapter mCheckListAdapter;
	/**
	 * Starts as an empty list handed to the checklist adapter. initData reassigns it to the
	 * model's own list, and the checklist listener counts whatever list this field holds at that
	 * moment.
	 */
	private List<TaskCheckModel> mCheckItems;

	private LinearLayout lin_upload;
	private TextView upload_desc_tv;

	private RelativeLayout alarmTimeLayout;
	private TextView tvAlarmTime;//提醒时间
	/**
	 * Reminder time in epoch milliseconds, where 0 means none. It is set by initData from the
	 * model's remind time and by the reminder dialog buttons, and it seeds that dialog.
	 */
	private long mAlarmTime;//提醒时间
	
	private TextView tvFinishContent;
    private ExpandableHeightGridView finish_img_grid;//完成图片网格
    private MyEditListView finish_attachment_lv;//完成附件列表

	/**
	 * Used only for the avatar load. On success the loaded bitmap is replaced by the drawable
	 * ImageUtils.getTWSmallDrawable makes from it; on failure the default logo from options stays.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// The view is cast to ImageView because this listener is only ever passed together
			// with ivHeadImage.
			if (bitmap != null) {
				((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	public OnModelUpdateListener getmOnModelUpdateListener() {
		return mOnModelUpdateListener;
	}

	public void setmOnModelUpdateListener(OnModelUpdateListener mOnModelUpdateListener) {
		this.mOnModelUpdateListener = mOnModelUpdateListener;
	}

	/**
	 * Every constructor ends in init, so inflation and the wiring of listeners happen the same way
	 * however the view is created.
	 */
	public CustomTaskDetailView(Context context) {
		super(context);
		init(context);
	}

	 /**
	  * savedInstanceState is ignored; this behaves exactly like the single-argument constructor.
	  */
	 public CustomTaskDetailView(Context context, Bundle savedInstanceState) {
			super(context);
			init(context);
		}

	public CustomTaskDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTaskDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * Casting to Activity means that building this view from a non-Activity context throws
	 * ClassCastException. The image options are built before the views are looked up and are kept
	 * for every later load.
	 */
	private void init(Context context) {
		mContext = (Activity) context;
		options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)	     // 设置图片在下载期间显示的图片
        		.showImageForEmptyUri(R.drawable.default_logo)	     // 设置图片Uri为空或是错误的时候显示的图片
	            .showImageOnFail(R.drawable.default_logo)	     // 设置图片加载/解码过程中错误时候显示的图片
	            .resetViewBeforeLoading(true)	 // 设置图片在下载前是否重置，复位
	            .cacheInMemory(true)	         // 设置下载的图片是否缓存在内存中
	            .imageScaleType(ImageScaleType.EXACTLY)
	            .cacheOnDisk(true)	  		 // 设置下载的图片是否缓存在SD卡中
	            .build();
		findViewById();
	}

	/**
	 * Inflates the layout and caches its child views. It also wires the static click listeners,
	 * the description grid, the attachment list, the map and alarm rows, and the checklist
	 * RecyclerView. This no-argument method is separate from View.findViewById(int), which it
	 * calls.
	 */
	private void findViewById() {
		mLayoutInflater = LayoutInflater.from(mContext);
		// Inflating with this as root attaches the children directly to this layout, and inflate
		// returns the root. The local view is therefore this view, and view.findViewById and plain
		// findViewById find the same children.
		View view = mLayoutInflater.inflate(R.layout.custom_task_detail, this);
		view_anim = view.findViewById(R.id.view_anim);
		// The background of view_anim in the layout must be an AnimationDrawable, or this cast
		// throws.
		anim = (AnimationDrawable) view_anim.getBackground();
		tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		tvStatus = (TextView) view.findViewById(R.id.tvStatus);
		tvCreateInfo = (TextView) view.findViewById(R.id.tvCreateInfo);
		tvTaskDesc = (CustomTextView) view.findViewById(R.id.tvTaskDesc);
		tvTaskDesc.setSelfLinkMask(Linkify.ALL);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
		tvGroup = (TextView) view.findViewById(R.id.tvGroup);
		tvMember = (TextView) view.findViewById(R.id.tvMember);
		tvComplater = (TextView) view.findViewById(R.id.tvComplater);
		tvEvaluateContent = (TextView) view.findViewById(R.id.tvEvaluateContent);
		tvEvaluater = (TextView) view.findViewById(R.id.tvEvaluater);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		mMapView = (ImageView)view.findViewById(R.id.task_map_view);
		
		tvAlarmTime = (TextView) view.findViewById(R.id.alert_time_content);
		tvCommentDivider = (TextView) view.findViewById(R.id.comment_divider_tv);

		lin_upload = (LinearLayout) view.findViewById(R.id.lin_upload);
		upload_desc_tv = (TextView) view.findViewById(R.id.upload_desc_tv);

		layoutFinish = (LinearLayout) view.findViewById(R.id.layoutFinish);
		layoutEvaluate = (LinearLayout) view.findViewById(R.id.layoutEvaluate);
		layoutLabel = (LinearLayout) view.findViewById(R.id.labels_layout);
		layoutLabels = (FlowLayout) view.findViewById(R.id.flLabels);
		
		ivHeadImage = (ImageView) view.findViewById(R.id.ivHeadImage);
		ehgv = (ExpandableHeightGridView) view.findViewById(R.id.ehgv);
		oneBigImg = (ImageView) view.findViewById(R.id.one_big_img);
		
		mStartLayout = (LinearLayout) view.findViewById(R.id.star_layout);
		
		mapViewLayout = (RelativeLayout)view.findViewById(R.id.task_map_view_layout);
		alarmTimeLayout = (RelativeLayout)view.findViewById(R.id.alert_time_layout);
		
		tvFinishContent=(TextView)findViewById(R.id.tvFinishContent);
		finish_img_grid=(ExpandableHeightGridView) findViewById(R.id.finish_img_grid);
		finish_attachment_lv=(MyEditListView) findViewById(R.id.finish_attachment_lv);

		layoutLabel.setBackgroundColor(Color.WHITE);

		// The status text and the avatar go to this.onClick; the upload bar's listener is attached
		// later in initNetState.
		tvStatus.setOnClickListener(this);
		ivHeadImage.setOnClickListener(this);
		/*任务描述图片的网格 点击进入到大图界面*/
		ehgv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Utils.isFastDoubleClick()) {
					// Two parallel lists are built from mPicData: full-size URLs in bigUrls and
					// square thumbnails in urls. Index i of each refers to the same picture, and
					// the tapped position picks the picture the viewer opens on.
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> bigUrls = new ArrayList<String>();
					urls.remove("minus");
					urls.remove("plus");
					for (String string : mPicData) {
						bigUrls.add(StringUtils.getFormatUrl(string));
						urls.add(ImageUtils.squaresUrl(mContext, string));
					}
					// The two 100dp sizes are converted to pixels for the current screen density
					// before they go to the viewer intent.
					Intent intent = ConstantParams.getBigImageListIntent(mContext, bigUrls, urls, PxUtils.dip2px(mContext, 100), PxUtils.dip2px(mContext, 100), position);
					mContext.startActivity(intent);
				}
			}
		});
		commonAddModels = new ArrayList<CommonAddModel>();
		commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
		commonAddListAdapter = new CommonAddListAdapter(mContext, commonAddModels, null);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
		/*点击地图 设置显示地图的各种信息*/
		mapViewLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mModel is read at click time, so the map shows the model from the latest
				// initData. getLocationX goes in as latitude and getLocationY as longitude.
				CardLocation location =new CardLocation();
				location.setLatitude(mModel.getLocationX());
				location.setLongitude(mModel.getLocationY());
				location.setLocationName(mModel.getLocation());
				if (location != null) {
					Intent it = new Intent(mContext, MapLocationShowActivity.class);
					it.putExtra("location", location);
					mContext.startActivity(it);
				}
			}
		});
		/*点击提醒时间 进入时间设置对话框*/
		alarmTimeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlarmTimeSetDialog();
			}
		});
		/*任务清单*/
		mCheckItems = new ArrayList<TaskCheckModel>();
		taskCheckLayout = (LinearLayout) view.findViewById(R.id.task_check_ll);
		done_percent_tv =	(TextView) view.findViewById(R.id.done_percent_tv);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);

		// The checklist uses a vertical linear list with a one-pixel divider drawn in the app's
		// line color.
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		
		recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0, 1, getResources().getColor(R.color.tw_view_line_color), true));
		// setHasFixedSize tells RecyclerView that changes in the adapter's contents do not resize
		// the RecyclerView itself, so item updates skip a full relayout.
		recyclerView.setHasFixedSize(true);
		// The adapter calls this whenever an item is toggled. Items with status 1 are counted as
		// done and the summary is rewritten; for example, statuses 1, 0, 1 format
		// task_inventory_num with 2 and 3.
		mCheckListAdapter = new TaskDetailCheckListAdapter(mContext, mCheckItems, new OnCheckListChangeListener() {
			@Override
			public void onCheckChanged() {
				// After initData has run with a model that has no checklist, mCheckItems may be
				// null, and then the summary is left unchanged.
				if (mCheckItems != null) {
					int doneCount = 0;
					for (TaskCheckModel m : mCheckItems) {
						if (m.getItemStatus() == 1) {
							doneCount += 1;
						}
					}
					done_percent_tv.setText(String.format(mContext.getString(R.string.task_inventory_num), doneCount, mCheckItems.size()));
				}
			}
		});
		recyclerView.setAdapter(mCheckListAdapter);
	}
	/**
	 * GONE removes the divider from layout entirely, so no space is left when it is hidden.
	 */
	public void setCommentDividerShow(boolean show){
		tvCommentDivider.setVisibility(show ? VISIBLE : GONE);
	}
	/*地址*/
	private void initAddress(){
		// Reads mModel before the null check further down, so a model must already be set. The
		// address row needs a non-empty location name. The map also needs both coordinates above
		// 0, so a point with a zero or negative coordinate hides the map.
		if (!TextUtils.isEmpty(mModel.getLocation())) {
			tvAddress.setText(mContext.getString(R.string.task_location) + " : "  + mModel.getLocation());
			tvAddress.setVisibility(View.VISIBLE);
		}else {
			tvAddress.setVisibility(View.GONE);
		}
		/*设置地图的高度和宽度以及地图的位置*/
		if (mModel != null && mModel.getLocationX() > 0.0 && mModel.getLocationY() > 0.0 
				&& !TextUtils.isEmpty(mModel.getLocation())) {
			mapViewLayout.setVisibility(View.VISIBLE);
			// Map width is the device width minus a 30dp margin on each side. At density 3 on a
			// 1080px screen that is 1080 - 90*2 = 900px. Height comes from mMapView's layout
			// params and zoom is fixed at 17.
			String staticMapUrl = AMapUtil.getStaticMapUrl(mModel.getLocationX(), mModel.getLocationY(), 
					PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 30) * 2, mMapView.getLayoutParams().height, 
					17);  
			ImageLoader.getInstance().displayImage(staticMapUrl, mMapView, options); 
			
		}else {
			mapViewLayout.setVisibility(View.GONE);
		}
	}
	/*参与者和负责人的显示*/
	public void initMemeberAndLeader(String mMemberNames,String firstMemberName) {
		// Lets a caller supply names directly. An empty member string leaves tvMember as it was
		// rather than hiding it, and initText then re-applies the urgent icon from mModel, so
		// mModel must be set.
		if (mMemberNames != null && mMemberNames.length() > 0) {
			tvMember.setVisibility(View.VISIBLE);
			tvMember.setText( mContext.getResources().getString(R.string.member) + "："+mMemberNames);
		}
		if (!TextUtils.isEmpty(firstMemberName)) {
			tvUserName.setText(firstMemberName);
		}
		initText();
	}
	/*任务设置为紧急任务时显示的图标*/
	private void initText() {
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first. Non-urgent tasks get all four compound drawables cleared.
		Drawable img = mContext.getResources().getDrawable(R.drawable.important);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		if (mModel.isUrgent()) {
			tvUserName.setCompoundDrawables(null, null, img, null);
		}else{
			tvUserName.setCompoundDrawables(null, null, null, null);
		}
	}
	/*初始化数据时调用 设置显示的各种属性*/
	public void initData(TaskModel model) {
		// A null model is ignored and the screen keeps its previous contents. Otherwise each
		// section is recomputed from this model, and the model is kept in mModel for the actions.
		if (model != null) {
			mModel = model;
			String infoMember = null;
			MemberModel firstMember = null;
			// The first member is treated as the leader shown in tvUserName. All names are joined
			// with a trailing space each, so members A and B give "A B ".
			List<MemberModel> memberList = model.getMembers();//获取负责人和参与者
			if (memberList != null && memberList.size() > 0) {
				StringBuilder members = new StringBuilder();
				for (MemberModel m : memberList) {
					members.append(m.getShowName() + " ");
				}
				infoMember = members.toString();
				firstMember = memberList.get(0);
				if (firstMember != null) {
					tvUserName.setText(firstMember.getShowName() + " ");
					initText();
				}			
			}
			
			String avatar;
			/*如果model中没有头像的URL 显示头像连接URL为空时显示缩略图 缩略图中某一张为空时显示系统默认图片*/
			if (mModel != null && !TextUtils.isEmpty(mModel.getAvatar())) {
				avatar = mModel.getThumbAvatar();
			} else if (firstMember != null && !TextUtils.isEmpty(firstMember.getThumbAvatar())) {
				avatar = firstMember.getThumbAvatar();
			} else {
				avatar = "drawable://2130838172";
			}
			ImageLoader.getInstance().displayImage(avatar, ivHeadImage, options, imageLoadListener);
			
			// Text color is red when the status detail equals the fixed due-date string, dark gray
			// for DONE and black otherwise. With an empty detail the previous color is kept.
			// initNetState below can still replace both text and color.
			String status = model.getStatus();//任务状态
			if (!TextUtils.isEmpty(model.getStatusDetails())) {
				if (model.getStatusDetails().equals("设到期日")) {
					tvStatus.setTextColor(mContext.getResources().getColor(R.color.tw_red));				
				}else{//详细状态是已经完成时字体为灰色
					if (model.getStatus().equals("DONE")){
						tvStatus.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					}else{
						tvStatus.setTextColor(mContext.getResources().getColor(R.color.tw_black));
					}
				}
			}
			// HyperlinkUtils fills tvTaskDesc with link spans from the description, and the
			// movement method makes those spans respond to taps.
			HyperlinkUtils.getHyperlinks(mContext, StringUtils.checkNull(model.getDesc()), tvTaskDesc);//添加任务描述信息
			tvTaskDesc.setMovementMethod(SpanLinkMovementMethod.getInstance(getResources().getColor(R.color.tw_light_gray), getResources().getColor(R.color.tw_null)));
			/*获取任务的开始结束时间*/
			long start = model.getStartTimeStamp();
			// The date row appears when either timestamp is non-zero. When only one is set, the
			// other (0) is still formatted by TimeUtils.genTimeData relative to now.
			long end = model.getEndTimeStamp();
			long now = System.currentTimeMillis();
			String infoDate = null;//开始时间到结束日期显示的字符
			if (start != 0 || end != 0) {//时间不为0
				infoDate = TimeUtils.genTimeData(start, now) + " " + mContext.getResources().getString(R.string.zhi) + " " + TimeUtils.genTimeData(end, now);
			}
			// The creation time is formatted in every case, but tvCreateInfo is only rewritten
			// when a creator is present; otherwise it keeps its earlier text.
			long createTime = model.getCreatedTimeStamp();//获取创建时间
			String createDate = TimeUtils.genTimeList(createTime, System.currentTimeMillis());//创建时间显示形式
			if (model.getCreator() != null) {
				tvCreateInfo.setText(mContext.getResources().getString(R.string.creater) + "："+StringUtils.checkNull(model.getCreator().getShowName())+" " +StringUtils.checkNull(createDate));//创建人和创建时间
			}
			/*获取小组*/
			String infoGroup = null;
			// Group names are joined the same way as member names, each followed by a space; no
			// groups leaves infoGroup null and the row is hidden below.
			List<GroupModel> groupList = model.getGroupList();
			if (groupList != null && groupList.size() > 0) {
				StringBuilder groups = new StringBuilder();
				for (GroupModel m : groupList) {
					groups.append(m.getName() + " ");
				}
				infoGroup = groups.toString();
			}
			/*获取标签*/
			List<GroupModel> labelList = model.getLabelList();
			// Labels are rebuilt by toShowLabel, which hides the whole label block when the list
			// is null or empty.
			toShowLabel(labelList);
			/*获取完成者的信息*/
			String infoCommitted = null;
			// The completer line needs both a non-zero commit time and a committing user;
			// otherwise infoCommitted stays null and the completer row is hidden in the finish
			// section.
			CommitModel commitModel = model.getCommitInfo();
			if (commitModel != null) {//完成人的信息和完成时间
				long committedTime = commitModel.getCommittedTimeStamp();
				MemberModel committedModel = commitModel.getCommittedUser();
				if (committedTime != 0 && committedModel != null) {
					infoCommitted = committedModel.getName() + " " + TimeUtils.genTimeList(committedTime, now);
				}
			}
			// This runs after the status color was chosen, so while an upload is in progress its
			// text and color replace the normal status display.
			initNetState(model);
			if (!TextUtils.isEmpty(infoDate)) {
				tvDate.setVisibility(View.VISIBLE);
				tvDate.setText( mContext.getResources().getString(R.string.date) + "："+infoDate);
			} else {
				tvDate.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(infoMember)) {
				tvMember.setVisibility(View.VISIBLE);
				tvMember.setText( mContext.getResources().getString(R.string.member) + "："+infoMember);
			} else {
				tvMember.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(infoGroup)) {
				tvGroup.setVisibility(View.VISIBLE);
				tvGroup.setText( mContext.getResources().getString(R.string.group)+"："+ infoGroup);
			} else {
				tvGroup.setVisibility(View.GONE);
			}
			
			//任务描述 图片
			mPicData = model.getPictureList();
			if (mPicData != null) {
				/*图片只有一张时 显示大图*/
				if (mPicData.size() == 1) {
					ehgv.setVisibility(View.GONE);
					oneBigImg.setVisibility(View.VISIBLE);
					String url = ImageUtils.bigUrl(mPicData.get(0));
					if (url.startsWith("http") || url.startsWith("file")) {
						ImageLoader.getInstance().loadImage(url, options, new TWImageLoadingListener(mContext, oneBigImg) {
						});
					} else {
						ImageLoader.getInstance().loadImage("file://" + url, options, new TWImageLoadingListener(mContext, oneBigImg));
					}
					oneBigImg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
                            // The viewer gets the formatted full-size URL and the raw stored entry
                            // for the one picture, with a 100dp size converted to pixels.
                            Intent intent = ConstantParams.getBigImageIntent(mContext, StringUtils.getFormatUrl(mPicData.get(0)), mPicData.get(0),
                                    PxUtils.dip2px(mContext, 100), PxUtils.dip2px(mContext, 100));
                            mContext.startActivity(intent);


						}
					});
				} else {//图片数量大于1张 显示网格图片
					ehgv.setVisibility(View.VISIBLE);
					mPicAdapter = new SquareDetailGridAdapter(mContext);
					mPicAdapter.addItems(mPicData);
					ehgv.setAdapter(mPicAdapter);
					oneBigImg.setVisibility(View.GONE);
				}
			}
			/*完成的情况*/
			if ("NOT_APPRAISED".equals(status) || "DONE".equals(status)) {
				// The finish section appears only for NOT_APPRAISED or DONE; any other status
				// hides it entirely.
				layoutFinish.setVisibility(View.VISIBLE);
				/*添加完成人*/
				if (!TextUtils.isEmpty(infoCommitted)) {
					tvComplater.setVisibility(View.VISIBLE);
					tvComplater.setText(mContext.getResources().getString(R.string.task_complate) + "："+ infoCommitted);
				} else {
					tvComplater.setVisibility(View.GONE);
				}
				/*完成人的描述*/
				if(!TextUtils.isEmpty(model.getFinishText())){
					tvFinishContent.setText(model.getFinishText());
				}else{
					tvFinishContent.setText(R.string.task_have_done);
				}
				/*完成人的图片*/
				List<AudioModel> finishData = TaskUtils.classifyAttachment(model.getFinshMediaList(), "IMAGE");
				// TaskUtils.classifyAttachment splits the finish media. The "IMAGE" group feeds
				// the picture grid, and the "OTHERS" group below feeds the attachment list. If the
				// image group is null, the grid keeps its previous visibility.
				ArrayList<String> finishPics = new ArrayList<String>();
				if(finishData!=null){
					for (AudioModel finishMedia : finishData) {
						finishPics.add(finishMedia.getUrl());
					}
					// The grid is shown only when at least one image URL was collected.
					if (finishPics != null && finishPics.size() > 0) {
						finish_img_grid.setVisibility(View.VISIBLE);
						SquareDetailGridAdapter picAdapter = new SquareDetailGridAdapter(mContext);
						picAdapter.addItems(finishPics);
						finish_img_grid.setAdapter(picAdapter);
						/*点击图片进入到大图看图界面*/
						finish_img_grid.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ArrayList<String> bigUrls = new ArrayList<String>();
								for (String string : finishPics) {
									if (StringUtils.isStartWithHttp(string))
										bigUrls.add(StringUtils.getFormatUrl(string));
									else {
										if (string.startsWith("file://"))
											bigUrls.add(string);
										else {
											bigUrls.add("file://" + string);
										}
									}
								}
								// Unlike the description grid, a fixed 255 by 255 size is passed
								// here without converting it to pixels.
								Intent intent = ConstantParams.getBigImageListIntent(mContext, bigUrls, finishPics, 255, 255, position);
								mContext.startActivity(intent);
							}
						});
					}else{
						finish_img_grid.setVisibility(View.GONE);
					}
				}
			  /*完成的附件信息*/
				final List<AudioModel> finishMediaModels = TaskUtils.classifyAttachment(model.getFinshMediaList(), "OTHERS");
				if(finishMediaModels!=null&&finishMediaModels.size()>0){
				finish_attachment_lv.setVisibility(View.VISIBLE);
				AttachAdapter finishMediaAdapter = new AttachAdapter(mContext, finishMediaModels);
				finish_attachment_lv.setAdapter(finishMediaAdapter);
				finish_attachment_lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The file preview gets a collect model built from the tapped attachment,
						// marked with FROM_SQUARE as its source.
						AudioModel audioModel= finishMediaModels.get(position);
						Intent fileIntent=new Intent();
						fileIntent.setClass(mContext, CollectFilePreviewActivity.class);
						fileIntent.putExtra("collect",CommonMethod.getCollectModel(audioModel) );
						fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
						mContext.startActivity(fileIntent);
					}
				});
				}else{
					finish_attachment_lv.setVisibility(View.GONE);
				}
			}else{
				layoutFinish.setVisibility(View.GONE);
			}
			/*评价方面的信息*/
			mEvaluateModel = model.getEvaluateInfo();
			if("DONE".equals(status)){
				if (mEvaluateModel != null) {
					String score = mEvaluateModel.getEvaluatedScore();
					if (!TextUtils.isEmpty(score)) {
						// Drawing the stars first and then showing the layout means the previous
						// task's stars never flash, because initAppraiseLayout clears them.
						initAppraiseLayout(Integer.parseInt(score));
						layoutEvaluate.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(mEvaluateModel.getEvaluatedText())) {
                            tvEvaluateContent.setText(mEvaluateModel.getEvaluatedText());
							tvEvaluateContent.setVisibility(View.VISIBLE);
                        }else{
							tvEvaluateContent.setVisibility(View.GONE);
						}
						tvEvaluater.setText(mContext.getResources().getString(R.string.judger)+": "
								+ mEvaluateModel.getEvaluator().getName() + " "
								+ TimeUtils.genTimeList(mEvaluateModel.getEvaluatedTimeStamp(), System.currentTimeMillis()));
					}
				}else{
					// For a DONE task without evaluation info only the content text is hidden;
					// layoutEvaluate keeps whatever visibility it had before.
					tvEvaluateContent.setVisibility(View.GONE);
				}
			}else{
				layoutEvaluate.setVisibility(View.GONE);
			}
			// The attachment list is rebuilt in a fixed order: files, voice, video, square items,
			// outside links, related tasks, diaries, locations. MyOnItemClick relies on this same
			// order through commonAddModels.
			commonAddModels.clear();
			ArrayList<AudioModel> otherMediaModels = model.getOthersMediaList();//附件
			if (otherMediaModels != null && otherMediaModels.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
				commonAddModels.addAll(models);
			}
			ArrayList<AudioModel> voiceModels = model.getVoiceMediaList();//声音
			if (voiceModels != null && voiceModels.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
				commonAddModels.addAll(models);
			}
			
			ArrayList<AudioModel> videoModels = model.getVideoMediaList();//视频
			if (videoModels != null && videoModels.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
				commonAddModels.addAll(models);
			}
			ArrayList<SquareDetailModle> squareModels = model.getInteriorLinkList();//广场
			if (squareModels != null && squareModels.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
				commonAddModels.addAll(models);
			}
			ArrayList<CommonAddModel> outModels = model.getOuterLinkList();//外部链接
			if (outModels != null && outModels.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
			}
			ArrayList<CommonAddModel> taskModels = model.getRelationTaskList();//任务
			if (taskModels != null && taskModels.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
			}
			ArrayList<CommonAddModel> diaryModels = model.getRelationDiaryList();//日志
			if (diaryModels != null && diaryModels.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
			}
			ArrayList<CommonAddModel> locationModels = model.getCoordinateList();//位置
			if (locationModels != null && locationModels.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
			}
			// The adapter already holds this list instance; updateData is called only when
			// something was added.
			if ((commonAddModels != null && commonAddModels.size() > 0)) {
				commonAddListAdapter.updateData(commonAddModels);
			}
			//任务提醒时间 显示时间
			if (!TextUtils.isEmpty(model.getRemindTime())&&!"0".equals(model.getRemindTime())){
				// The remind time is a string of epoch milliseconds, and both empty and "0" mean
				// no reminder. Long.parseLong throws on any other non-numeric text.
				alarmTimeLayout.setVisibility(View.VISIBLE);
				mAlarmTime = Long.parseLong(model.getRemindTime());
				tvAlarmTime.setText(DateUtils.getFromatAllDayDateFromLong(mAlarmTime));
			}else{
				alarmTimeLayout.setVisibility(View.GONE);
			}
			// The field is repointed to the model's list. This matters because the checklist
			// listener built in findViewById counts from this field, not from the adapter.
			mCheckItems = model.getTaskItemList();
			if (mCheckItems != null && mCheckItems.size() > 0) {
				taskCheckLayout.setVisibility(View.VISIBLE);
				mCheckListAdapter.updateData(mCheckItems);
				int doneCount = 0;
				for (TaskCheckModel checkItem : mCheckItems) {
					if (checkItem.getItemStatus() == 1) {
						doneCount += 1;
					}

				}
				// Same count as the change listener: for example, four items with three at status
				// 1 format the summary with 3 and 4.
				done_percent_tv.setText(String.format(mContext.getString(R.string.task_inventory_num), doneCount, mCheckItems.size()));
			} else {
				taskCheckLayout.setVisibility(View.GONE);
			}
		}
	}
	/*评价 添加星星和布局的设置*/
	private void initAppraiseLayout(int score) {
		// Clears old stars first so repeated calls don't stack. The first score stars are full and
		// the rest empty: score 3 gives three full and two empty, 5 or more gives five full, and 0
		// or less gives five empty.
		mStartLayout.removeAllViews();
		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(mContext);
			if (i < score) {
				imageView.setImageResource(R.drawable.star_full);
			} else {
				imageView.setImageResource(R.drawable.star_empty);
			}
			// The MATCH_PARENT size is replaced with a 25dp square right after. The margins of 0,
			// 10, 20 and 10 are raw pixels, not dp.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			params.setMargins(0, 10, 20, 10);
			params.height = PxUtils.dip2px(mContext, 25);
			params.width = PxUtils.dip2px(mContext, 25);	
			mStartLayout.addView(imageView, params);
		}
	}
	/*任务状态显示*/
	public void initNetState(TaskModel model) {
		// Upload state decides the status display. PROCEEDING with a recorded error shows an error
		// and hides the upload bar. PROCEEDING otherwise shows the bar, with either a
		// wait-for-wifi message or an uploading message and the animation. Any other state shows
		// the detailed status text.
		if (model != null) {
			String uploadStatus = model.getUploadStatus();//上传状态
			// An upload is in progress only when the upload status is exactly "PROCEEDING"; null
			// and empty fall through to the detailed-status branch.
			if (!TextUtils.isEmpty(uploadStatus) && uploadStatus.equals("PROCEEDING")) {//状态为正在上传
				if (AssociatedFileHelper.getNewInstance(mContext).isError(model.getId(), FindConstant.ASSOCIATED_FILE_TASK_CREATE) ){//出错
					tvStatus.setText(R.string.report_error);
					lin_upload.setVisibility(View.GONE);
				}else {
					lin_upload.setVisibility(View.VISIBLE);//附件布局
					// A GPRS flag of 0 means uploads wait for wifi, so without wifi the status is
					// grayed and no animation runs.
					if (SharedHelper.getFileUploadGprsFlag(mContext) == 0 && !NetworkUtils.isWifiAvailable(mContext)){//仅在wifi上传时显示灰色 提示文字
						tvStatus.setText(R.string.wait_wifi);
						tvStatus.setTextColor(getResources().getColorStateList(R.color.schedule_friend_color));
						upload_desc_tv.setText(R.string.upload_annex_wifi_opened);
					}else {
						tvStatus.setText(R.string.report_ing);//上传中
						tvStatus.setTextColor(getResources().getColorStateList(R.color.tw_black));
						upload_desc_tv.setText(R.string.file_uploading_title2);
						if (!anim.isRunning()){
							anim.start();
						}
					}
				}
				// While uploading, the avatar is made unclickable so the leader can't be changed,
				// and the upload bar is made to open the upload screen through onClick.
				tvStatus.setClickable(true);
				ivHeadImage.setClickable(false);
				lin_upload.setOnClickListener(this);
			}else {//上传成功 或者上次失败 再次打开
				tvStatus.setText(StringUtils.checkNull(model.getStatusDetails()));//设置文字内容 为详细的状态信息
				tvStatus.setClickable(true);
				lin_upload.setVisibility(View.GONE);
				ivHeadImage.setClickable(true);
			}
		}
	}
	/*任务标签*/
	private void toShowLabel(List<GroupModel> findLabelModels) {
		// Labels are removed before re-adding, so calling initData again does not duplicate them;
		// null entries in the list are skipped.
		if (findLabelModels == null || findLabelModels.size() == 0) {// 标签为空隐藏标签布局
			layoutLabel.setVisibility(View.GONE);
		} else {// 不为空添加标签
			layoutLabel.setVisibility(View.VISIBLE);
			layoutLabels.removeAllViews();
			for (int i = 0; i < findLabelModels.size(); i++) {
				GroupModel labelModel = findLabelModels.get(i);
				if (labelModel != null) {
					// Each label is inflated from label_tv_item, and both the item and its text
					// carry the label id as a tag.
					View view = mLayoutInflater.inflate(R.layout.label_tv_item, null, false);
					final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
					tvTitle.setText(labelModel.getName());
					/*弹出标签列表*/
					tvTitle.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, TaskLabelListActivity.class);
							// The id is read back from the tag at click time; the tag is set just
							// below, before any click can happen.
							intent.putExtra("labelId", tvTitle.getTag().toString());
							mContext.startActivity(intent);					
						}
					});
					tvTitle.setTag(labelModel.getId());
					view.setTag(labelModel.getId());
					layoutLabels.addView(view);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_upload:
			// The upload screen opens only when AssociatedFileHelper still has a local record for
			// this task id.
			if (mModel != null && AssociatedFileHelper.getNewInstance(mContext).checkHasLocalModel(mModel.getId())){
				Intent intent = new Intent(mContext, FileUploadingActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.ivHeadImage:
			doChangeLeader();
			break;
		case R.id.tvStatus:
			doChangeStatus();
			break;
		}
	}
	/*普通任务（各个状态） 点击状态 需要变化内容 进行页面的跳转*/
	public void doChangeStatus() {
		// Order of checks: an upload in progress opens the upload screen. A DELETED, DONE,
		// NOT_APPRAISED or BLOCKED task does nothing. Otherwise only the creator or a member gets
		// the date picker, and everyone else gets a no-permission toast.
		String uploadStatus = mModel.getUploadStatus();//获取正在上传的状态
		if (!TextUtils.isEmpty(uploadStatus) && uploadStatus.equals("PROCEEDING")) {
			Intent intent = new Intent(mContext, FileUploadingActivity.class);
			mContext.startActivity(intent);
		}else {
			// Tasks in these statuses ignore taps on the status text.
			if (mModel.getStatus().equals("DELETED") 
					|| mModel.getStatus().equals("DONE")
					|| mModel.getStatus().equals("NOT_APPRAISED")
					|| mModel.getStatus().equals("BLOCKED")
					) {
			} else {
				// isNormalPeople returns false for the creator or a member. mTimeSeting stops a
				// second date dialog from opening while one is still up.
				if (!isNormalPeople()) {//是负责人
					if(!mTimeSeting){
						pickDate();	//弹出日期选择框
					}
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_promission), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/*点击日期 弹出日期选择框*/
	private CustomDateDialog dialog;
	/**
	 * The picker starts at the task's end date, or at today when it has none. The dialog is kept
	 * in the dialog field so MyOnDateChangedListener can update its title as the date changes.
	 */
	private void pickDate() {
		long initDate = 0;
		if (mModel != null) {
			initDate = mModel.getEndTimeStamp();
		}
		// Final so the dialog's onCreate callback can read it to set the picker's starting date.
		final Calendar  calendar = Calendar.getInstance();
		if (initDate != 0) {
			calendar.setTimeInMillis(initDate);
		}
		dialog = new CustomDateDialog(mContext, new ICustomDateListener() {
			
			@Override
			public void onSet(String date, int year, int month, int day) {
				// Year, month and day all 0 is the clear signal: an empty endDate is posted to
				// remove the due date.
				if (year == 0 && month == 0 && day == 0) {
					doHttpDate("");
				} else {
					Calendar c = Calendar.getInstance();	
					// The chosen day is set with the current hour and minute 0. The time part of
					// the formatted string is then overwritten, so the hour itself does not reach
					// the server.
					c.set(year, month, day, c.get(Calendar.HOUR_OF_DAY), 0);
					String dateStr = DateUtils.getFromatAllDayDateFromLong(c.getTimeInMillis());
					/* 将时间部分替换为00:00 */
					if (dateStr.contains(":")) {
						// The text from two characters before the first colon onward is replaced.
						// For example "D 14:00" becomes "D 00:00", which keeps the date part D.
						int index = dateStr.indexOf(":");
						dateStr = dateStr.substring(0, index-2) + "00:00";
					}
					doHttpDate(dateStr);
				}
			}
			
			@Override
			public void onFinish() {
				mTimeSeting = false;
			}

			@Override
			public void onCreate(DatePicker datePicker) {
				mTimeSeting = true;
				// mTimeSeting is set when the dialog builds its picker and cleared in onFinish,
				// which bounds the time doChangeStatus refuses a second dialog.
				datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), MyOnDateChangedListener);
				if(mModel.getStartTimeStamp() != 0){
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(mModel.getStartTimeStamp());
					// The minimum date is midnight at the start of the task's start day, so an end
					// date on the start day is allowed but an earlier one is not.
					startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					datePicker.setMinDate(startCalendar.getTimeInMillis());
				}
			}
		});
		// The title is set from the initial date before show, so it matches the picker before any
		// change event fires.
		dialog.updateTitle(calendar.getTimeInMillis());	
		dialog.show();
	}
	
	/**
	 * True from the dialog's onCreate until its onFinish.
	 */
	private boolean mTimeSeting = false;
	
	/**
	 * On every picker change, the dialog title is updated to the new date (if a dialog exists) and
	 * the date is stored in dateString.
	 */
	DatePicker.OnDateChangedListener MyOnDateChangedListener = new OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			if(dialog!=null){
				dialog.updateTitle(c.getTimeInMillis());	
			}
			dateString = DateUtils.getFromatDateFromLong(c.getTimeInMillis());
		}
	};
	
	/**
	 * Holds the last date picked in the date dialog, formatted by DateUtils.getFromatDateFromLong.
	 */
	private String dateString;

	/**
	 * Posts taskId, endDate (empty clears it) and isNewVersion 1. On a payload without errors, the
	 * returned "task" object is parsed with Gson and handed to the listener, and change type 4 is
	 * broadcast when position is set.
	 */
	private void doHttpDate(final String myDate) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/update-end-date-new.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("taskId", mModel.getId());
			params.put("endDate", myDate);
			params.put("isNewVersion", 1);
			XHttpClient.post(url, params, true, true, new  XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject taskJson = payload.optJSONObject("task");
						Gson gson = new Gson();
						TaskModel model = gson.fromJson(taskJson.toString(), TaskModel.class);
						if (model != null) {
							if(mOnModelUpdateListener!=null)mOnModelUpdateListener.updateView(model);
							if(position!=-1){
								modifySchedule(4,position,ScheduleModel.task2Schedule(model));
							} 					
						}
					}
				}
			});
		}
	}
	/*点击头像 任务未删除且未完成时 有权限者进入负责人选择页面*/
	public void doChangeLeader() {
		// A leader change is allowed when the status is empty or is not DELETED, DONE or
		// NOT_APPRAISED. Unlike doChangeStatus, BLOCKED tasks are allowed here.
		if (TextUtils.isEmpty(mModel.getStatus()) ||
				(!mModel.getStatus().equals("DELETED")
						&& !mModel.getStatus().equals("DONE")
						&& !mModel.getStatus().equals("NOT_APPRAISED"))) {
			if (!isNormalPeople()) {//负责人
				changeLeaderOrMember(null);
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_promission), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*确认当前用户是否为普通人员 即既不是创建者也不是参与者*/
	private boolean isNormalPeople() {
		// Compares the signed-in user's id from MyApplication first with the creator's id and then
		// with each member's id, returning false on the first match. A user who is the third
		// member gets false; a user who is neither creator nor member gets true, including when
		// the member list is null.
		boolean isNormalPeople = true;
		if (mModel.getCreator() != null && MyApplication.getAppInstance().getMineModel(mContext).getId().equals(mModel.getCreator().getId())) {
			isNormalPeople = false;
		} else {
			List<MemberModel> models = mModel.getMembers();
			if (models != null) {
				for (int i = 0; i < models.size(); i++) {
					if (MyApplication.getAppInstance().getMineModel(mContext).getId().equals(models.get(i).getId())) {
						return false;
					}
				}
			} else {
				isNormalPeople = true;
			}
		}
		return isNormalPeople;
	}
	/*参与者列表调用此方法*/
	private void changeLeaderOrMember(String mMemberIdss) {
		// The member list extra is added only when the argument or the current member list is
		// non-null. The picker's result reaches the host activity under RESUTL_LEADER_MEMBER.
		Intent intent = new Intent(mContext, TaskPickMemberActivity.class);
		mMemberList = mModel.getMembers();
		if (mMemberIdss != null || mMemberList != null) {
			intent.putParcelableArrayListExtra("pickMember", mMemberList);
		}
		intent.putExtra("tag", RESULT_LEADER);
		intent.putExtra("type", "edit");
		mContext.startActivityForResult(intent, RESUTL_LEADER_MEMBER);
	}
	/*跳转到动态*/
	public void doDongtai() {
		// Opens the task log screen for the current task id.
		Intent intent = new Intent(mContext, TaskLogActivity.class);
		intent.putExtra("id", mModel.getId());
		mContext.startActivity(intent);
	}
	/*点击删除后调用此方法 先弹出对话框 如果取消则不删除任务*/
	public void doShanchu() {
		// Confirmation comes first; only the confirm button calls doHttpQuitAndDelete with type 0,
		// which deletes the task.
		DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.delete_task), mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doHttpQuitAndDelete(0);
					}
				}, mContext.getResources().getString(R.string.cancel), null).show();
	}
	/*点击编辑按钮时调用此方法*/
	public void doBianji(int comeFrom,GroupModel mGroupModel) {
		// Sends both the whole model and its id with isUpdate true. The group extras are added
		// only for comeFrom 1 with a non-null group, and the host receives the result under
		// REQUEST_EDIT.
		Intent intent = new Intent(mContext, TaskEditActivity.class);
		intent.putExtra("model", mModel);//任务model
		intent.putExtra("id", mModel.getId());//任务id
		intent.putExtra("isUpdate", true);//是否为更新任务
		if(comeFrom==1&&mGroupModel!=null){//comeFrom为1时带上小组信息
			intent.putExtra("come_from", 1);
			intent.putExtra("group", mGroupModel);
		}
		mContext.startActivityForResult(intent, REQUEST_EDIT);
	}
	/*点击退出 请求接口 退出任务*/
	public void doTuichu() {
		// Same confirmation flow as deletion, but type 1 selects the quit-task endpoint.
		DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.exit_task), mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doHttpQuitAndDelete(1);
					}
				}, mContext.getResources().getString(R.string.cancel), null).show();
	}
	/*完成后接口*/
	public void doFinish(int position) {
		// Confirm leads to doHttpDeliver, which marks the task done on the server.
		DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.complate_task), mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doHttpDeliver();
					}
				}, mContext.getResources().getString(R.string.cancel), null).show();
	}
	/*点击完成后 先调用判断是否是自己评价 该方法 弹出评价页面 否则执行完成接口*/
	public void judgeEvaluatorIsOwn() {
		// When the signed-in user is the task's evaluator, the appraisal screen opens. If the
		// evaluation info or the evaluator is missing, or someone else is the evaluator, the plain
		// finish confirmation is shown.
		EvaluateModel evaluateModel = mModel.getEvaluateInfo();
		if (evaluateModel != null) {
			MemberModel evaluator = evaluateModel.getEvaluator();
			if (evaluator != null) {
				if (MyApplication.getAppInstance().getMineModel(mContext).getId().equals(evaluator.getId())) {//跳转到评价页面
					doTakePraise();
				} else {
					doFinish(position);
				}
			} else {
				doFinish(position);
			}
		} else {//如果评价内容为空
			doFinish(position);
		}
	}
	/**
	 * Opens the appraisal screen with the whole model; the result returns to the host under
	 * REQUEST_TAKE_PRAISE.
	 */
	public void doTakePraise() {
		Intent intent = new Intent(mContext, TaskAppraiseActivity.class);
		intent.putExtra("model", mModel);
		mContext.startActivityForResult(intent, REQUEST_TAKE_PRAISE);
	}
	
	/**
	 * Type 0 deletes and any other value quits; both send the signed-in user id and the task id.
	 */
	private void doHttpQuitAndDelete(final int type) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url;
			if (type == 0) {
				url = URLList.getFullUrl("/rest/task/delete-task.json");//请求后台删除任务的接口
			} else {
				url = URLList.getFullUrl("/rest/task/quit-task.json");
			}
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
			params.put("taskId", mModel.getId());
			// On a payload without errors: a toast is shown, this task's alarm is cancelled and
			// the next alarm is set. The model is marked "delete", its local database row is
			// removed, change type 2 is broadcast if position is set, and the host activity is
			// finished.
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
						//取消此任务闹钟
						TaskAlarmHelper.cancelTaskById(mContext, mModel.getId());
						//设置下一个任务闹钟
						TaskAlarmHelper.setNextAlarm(mContext);
						mModel.setStatus("delete");
						TaskLocalDBHelper.deleteByTaskID(mContext, mModel.getId());
						if(position!=-1){
						  modifySchedule(2, position, ScheduleModel.task2Schedule(mModel));
						}
						mContext.finish();
					} 
				}
			});
		}
	}
	/*任务完成时 点击完成调用*/
	public void doHttpDeliver() {
		// Posts to the done-percent endpoint with isNewVersion 1. The returned task goes to the
		// listener, and change type 3 is broadcast when position is set.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
			params.put("taskId", mModel.getId());
			params.put("isNewVersion", 1);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						JSONObject taskJson = payload.optJSONObject("task");
						TaskModel model = gson.fromJson(taskJson.toString(), TaskModel.class);
						if (model != null) {
							if(mOnModelUpdateListener!=null)mOnModelUpdateListener.updateView(model);
							if(position!=-1){
							modifySchedule(3,position,ScheduleModel.task2Schedule(model));
						 } 
						}
					} 
				}
			});
		}
	}
	/*冻结此任务 发出接口请求和发布获取任务信息*/
	public void doHttpCaogao() {
		// Posts to the freeze endpoint. As with the date change, the returned task goes to the
		// listener and change type 4 is broadcast when position is set.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/freeze.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
			params.put("taskId", mModel.getId());
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject taskJson = payload.optJSONObject("task");
						Gson gson = new Gson();
						TaskModel model = gson.fromJson(taskJson.toString(), TaskModel.class);
						if (model != null) {
							if(mOnModelUpdateListener!=null)mOnModelUpdateListener.updateView(model);
							if(position!=-1)modifySchedule(4, position, ScheduleModel.task2Schedule(model));
						}
					}
				}
			});
		}
	}
	
	/**
	 * Receives the task parsed from the server's "task" object after the end-date, finish and
	 * freeze actions.
	 */
	public interface OnModelUpdateListener {
		/**
		 * 更新任务后回调
		 * 
		 * @param newModel
		 */
		void updateView(TaskModel newModel);
	}
	/**
	 * Broadcasts the calendar task update with a bundle under "bundle" holding taskModel, position
	 * and change_type. Types used here are 2 delete or quit, 3 finish, 4 date or freeze, 11
	 * reminder removed and 12 reminder set.
	 */
	private void modifySchedule(int type,int position,ScheduleModel scheduleModel) {
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
		Bundle bundle = new Bundle();	
		bundle.putParcelable("taskModel", scheduleModel);
		bundle.putInt("position", position);
		// change_type is copied only for 1 to 9, 11 and 12. Any other value, such as 10, sends the
		// bundle without a change_type key.
		switch (type) {
		case 1:
			bundle.putInt("change_type", 1);
			break;
		case 2:
			bundle.putInt("change_type", 2);
			break;
		case 3:
			bundle.putInt("change_type", 3);
			break;
		case 4:
			bundle.putInt("change_type", 4);
			break;
		case 5:
			bundle.putInt("change_type", 5);
			break;
		case 6:
			bundle.putInt("change_type", 6);
			break;
		case 7:
			bundle.putInt("change_type", 7);
			break;
		case 8:
			bundle.putInt("change_type", 8);
			break;
		case 9:
			bundle.putInt("change_type", 9);
			break;
		case 11:
			bundle.putInt("change_type", 11);
			break;
		case 12:
			bundle.putInt("change_type", 12);
			break;

		}
		
		intent.putExtra("bundle", bundle);
		mContext.sendBroadcast(intent);
	}
	/*显示提醒时间对话框*/
	public void showAlarmTimeSetDialog() {
		// The dialog starts at the existing reminder or, for a first reminder, at now plus
		// 15*60*1000 = 900000 ms.
		long initDate;
		if (mAlarmTime != 0) {
			initDate = mAlarmTime;
		}else {//没有提醒时间 第一次设置 取当前时间+15分钟
			initDate = System.currentTimeMillis() + 15*60*1000;
		}
		boolean isDeleteShow = false;//是不是显示删除
		// The delete button is offered only while a reminder row is visible, which means a
		// reminder exists.
		if (alarmTimeLayout.getVisibility() == View.VISIBLE) {
			isDeleteShow = true;
		}
		final DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, initDate, false,  isDeleteShow, 1);
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(View v, long date) {
				switch (v.getId()) {
				case R.id.btn_date_today:
					Calendar cal = Calendar.getInstance();
					// The today button means one hour from now with the minutes zeroed; a tap at
					// 14:37 gives 15:00 of the same day, with seconds kept.
					cal.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 0);
					mAlarmTime = cal.getTimeInMillis();
					doSetTaskAlarmHttp(false,mAlarmTime);
					break;
				case R.id.btn_date_delete:
					doSetTaskAlarmHttp(true,0);
					break;
				case R.id.btn_date_ok:
					mAlarmTime = date;
					doSetTaskAlarmHttp(false,mAlarmTime);
					break;
				}
				// The dialog is dismissed after any button callback, including ids not handled
				// above.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/*请求接口*/
	private void doSetTaskAlarmHttp(final boolean isClosed,final long myDate) {
		// A positive time is sent as a formatted remindTime. Removal sends none, so a request
		// without remindTime turns the reminder off.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/setup-task-remind.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
			params.put("taskId", mModel.getId());
			if(myDate > 0){
				params.put("remindTime", DateUtils.getFromatAllDayDateFromLong(myDate));
			}
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						// Removal stores "0" and hides the row with broadcast type 11. Setting
						// stores the time, shows it with broadcast type 12, and sends whatever
						// position holds, even -1.
						if(isClosed){
							mModel.setRemindTime("0");
							modifySchedule(11, position, ScheduleModel.task2Schedule(mModel));
							alarmTimeLayout.setVisibility(View.GONE);
							ToastUtils.show(mContext, R.string.alarm_cancel_success, Toast.LENGTH_SHORT);
						}else {
							mModel.setRemindTime(""+myDate);
							alarmTimeLayout.setVisibility(View.VISIBLE);
							tvAlarmTime.setText(DateUtils.getFromatAllDayDateFromLong(myDate));
							modifySchedule(12, position, ScheduleModel.task2Schedule(mModel));
							ToastUtils.show(mContext, R.string.alarm_set_success, Toast.LENGTH_SHORT);
						}
						// The stored remind time is then set from myDate, which is 0 for a
						// removal, and TaskAlarmHelper.setTaskAlarm is called with the updated
						// model.
						mModel.setRemindTime(""+myDate);
						TaskAlarmHelper.setTaskAlarm(mContext,mModel);
						}else {
							ToastUtils.show(mContext, R.string.alarm_set_failed, Toast.LENGTH_SHORT);
						}
				}
			});
		}
	}
	/**
	 * Set by initData from the model's evaluation info and read when the evaluation section is
	 * drawn.
	 */
	private EvaluateModel mEvaluateModel;
	/**
	 * 播放音频
	 * @param model
	 */
	public void doAudioModel(CommonAddModel model){
		// A null model or an empty URL gives a fixed error toast. Otherwise MediaManager builds
		// the play URI from the audio cache directory and the URL, and its string is passed to
		// M4aPlayActivity.
		File rootPath = StorageUtils.getIndividualCacheDirectory(mContext, "audio");
		/*播放语音*/
		MediaManager mediaManager = MediaManager.getInstance();
		if (null != model && !"".equals(model.getUrl())){
			Uri playUri =mediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
			Intent intent = new Intent(mContext, M4aPlayActivity.class);
			intent.putExtra("url", playUri.toString());
			mContext.startActivity(intent);
		}else {
			Toast.makeText(mContext, "播放链接有误", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Opens the screen matching the tapped attachment's type. The row index comes straight from
	 * commonAddModels, so this depends on the adapter showing that list in the same order.
	 */
	class MyOnItemClick implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Types with no branch below do nothing when tapped.
			CommonAddModel model = commonAddModels.get(position);
			if (model.getType() == CommonAddUtils.ADD_RECORD) {
			
				doAudioModel(model);
			}else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
				if (!Utils.isFastDoubleClick()) {
					Intent intent=new Intent();
				// ACTIVITY, ARTICLE, ANNOUNMNT and SURVEY each map to their own screen, and
				// anything else, including null, opens the article screen. Only this branch is
				// guarded against fast double taps.
				if(model.getThemeType()!=null&&"ACTIVITY".equals(model.getThemeType())){
					intent.setClass(mContext,SquareDetailActivity.class);
				}else if(model.getThemeType()!=null&&"ARTICLE".equals(model.getThemeType())){
					intent.setClass(mContext,SquareDetailArticleActivity.class);
				}else if(model.getThemeType()!=null&&"ANNOUNMNT".equals(model.getThemeType())){
					intent.setClass(mContext,SquareDetailNoticeActivity.class);
				}else if(model.getThemeType()!=null&&"SURVEY".equals(model.getThemeType())){
					intent.setClass(mContext,VoteDisplayDetailActivity.class);
				}else{
				  intent.setClass(mContext,SquareDetailArticleActivity.class);
				}
				intent.putExtra("type", model.getThemeType());
				intent.putExtra("squareId",model.getId());
				intent.putExtra("category", model.getCategory());
				intent.putExtra("companyId", model.getCompanyId());
				mContext.startActivity(intent);}
			}else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
				Intent intent = new Intent();
				intent.setClass(mContext, CommonWebViewActivity.class);
				intent.putExtra("from", "activity");
				intent.putExtra("uuid", model.getUuid());
				// The link URL is passed as the intent data and the uuid as an extra.
				intent.setData(Uri.parse(model.getUrl()));
				mContext.startActivity(intent);
			}else if (model.getType() == CommonAddUtils.ADD_FILE) {
				Intent fileIntent=new Intent();
				fileIntent.setClass(mContext, CollectFilePreviewActivity.class);
				fileIntent.putExtra("collect",CommonMethod.getCollectModelFromCommonAddModel(model) );
				fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
				mContext.startActivity(fileIntent);
			}else if (model.getType() == CommonAddUtils.ADD_DIARY) {
				Intent intent = new Intent(mContext, AchieveDetailActivity.class);
				intent.putExtra("id", model.getId());
				mContext.startActivity(intent);
			}else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
				// As with the task's own map, the item's X goes in as latitude and Y as longitude;
				// the address is stored as the location title.
				CardLocation location =new CardLocation();
				location.setLatitude(model.getLocationX());
				location.setLongitude(model.getLocationY());
				location.setLocationName(model.getLocationName());
				location.setLocationTitle(model.getLocationAddress());
				if (location != null) {
					Intent it = new Intent(mContext, MapLocationShowActivity.class);
					it.putExtra("location", location);
					mContext.startActivity(it);
				}
			}else if (model.getType() == CommonAddUtils.ADD_TASK) {
				Intent intent=new Intent();
				intent.setClass(mContext,TaskDetailActivity.class);
				intent.putExtra("id", model.getId());
				mContext.startActivity(intent);
			}
			else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
				Intent intent = new Intent(mContext, VideoPreviewActivity.class);
				intent.putExtra("model", new VideoFileModel(model));
				mContext.startActivity(intent);
				// A zoom_in enter animation is applied to the video preview, with no exit
				// animation.
				mContext.overridePendingTransition(R.anim.zoom_in, 0);
			}
		}
	}

	/**
	 * Implemented in findViewById and passed to TaskDetailCheckListAdapter, so the done count is
	 * recomputed whenever an item is toggled.
	 */
	public interface OnCheckListChangeListener {
		void onCheckChanged();
	}

	/**
	 * Passes the flag unchanged to the checklist adapter, which is created in findViewById and is
	 * therefore present whenever this is called.
	 */
	public void checkPermission(boolean checkPermission) {
		mCheckListAdapter.setCheckPermission(checkPermission);
	}
}
