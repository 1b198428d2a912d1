/*
 * Shows one work summary, looked up by the id passed in the intent, as a header above a paged list
 * of its comments. onCreate reads the intent extras and wires the views and adapters, then starts
 * two requests: one for the summary detail and one for the first comment page. The detail response
 * is parsed into model, and initData copies it into the header views and the attachment list.
 * Comment pages are chained through the shared offset, hasMore and isLoading fields, which the
 * scroll listener and getCommentByPage both read. A comment written on another screen comes back
 * through onActivityResult and is inserted at the top of the list.
 */
package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.adapter.SummaryCommentAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.model.summary.SummaryCommentModel;
import com.quadania.tw.model.summary.SummaryDetailModel;
import com.quadania.tw.recycler.EndlessRecyclerOnScrollListener;
import com.quadania.tw.recycler.HFRecyclerViewAdapter;
import com.quadania.tw.recycler.LoadingFooter;
import com.quadania.tw.recycler.RecyclerViewStateUtils;
import com.quadania.tw.recycler.RecyclerViewUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.dragRecycleView.DividerItemDecoration;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkSummaryDetailActivity extends BaseActionBarActivity implements View.OnClickListener {
	/**
	 * Request code for SummaryNewCommentActivity; onActivityResult handles a result only when this
	 * code matches.
	 */
	private static final int CERATE_COMMENT = 10001;
	private ImageView ivUserImage;
	private TextView tvUserName, tvCreateTime,tvReceiver;
	private CustomTextView tvContent;
	/**
	 * Summary id from the intent extra "id"; when it is empty, onCreate starts neither request and
	 * the screen stays unfilled.
	 */
	private String uuid = "";
	private ExpandableHeightGridView mPicGrid;
	private List<String> mPicData;
	private SquareDetailGridAdapter mPicAdapter;
	private DisplayImageOptions options;
	private MyEditListView commonAddListview;
	private List<CommonAddModel> commonAddModels;
	private CommonAddListAdapter commonAddListAdapter;
	private RecyclerView mRecyclerView;
	private HFRecyclerViewAdapter mHFRecyclerViewAdapter;
	private ArrayList<SummaryCommentModel> listComment;
	private SummaryCommentAdapter commentAdapter;
	private View mHeader;
	private LinearLayout llLayoutView,layoutNoComment;
	private String mType;
	/**
	 * When true, onPrepareOptionsMenu inflates no menu, so the member-summary action is not
	 * offered.
	 */
	private boolean isSameOne;
	private RelativeLayout discuss_rl;
	/**
	 * Null until the detail request succeeds; doMemberSummaryList and the comment button check for
	 * it.
	 */
	private SummaryDetailModel model;
	/**
	 * Paging cursor sent to the server. Zero asks for the first page; after each page it becomes
	 * the dtstamp of that page's last comment.
	 */
	private long offset;
	/**
	 * Set in the handler's onStart and cleared in onFinish, so a scroll cannot start a second page
	 * request while one is running.
	 */
	private boolean isLoading;
	/**
	 * Taken from the server's page object; when false, the footer is removed and no further pages
	 * are requested.
	 */
	private boolean hasMore;
	/**
	 * Not reassigned anywhere in this class, so setSelection always takes its first branch.
	 */
	private boolean isNewToOld = true;
	private LayoutInflater mInflater;
	private EndlessRecyclerOnScrollListener mOnScrollListener =  new EndlessRecyclerOnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onLoadNextPage(View view) {
			super.onLoadNextPage(view);
			// A footer already showing Loading means a page request is pending, so a repeated
			// scroll callback is ignored.
			LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
			if (state == LoadingFooter.State.Loading) {
				return;
			}
			// Both checks are needed: hasMore stops requests after the last page, and isLoading
			// covers the interval before the footer state is updated.
			if(hasMore && !isLoading){
				RecyclerViewStateUtils.setFooterViewState(WorkSummaryDetailActivity.this, mRecyclerView, LoadingFooter.State.Loading, null);
				getCommentByPage(false);
			}
		}
	};

	/**
	 * Passed to CommonAddListAdapter. For message 4097, the entry equal to "minus" is removed only
	 * when the picture list holds exactly two entries, and both adapters are then refreshed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				if (mPicData.size() == 2) {
					mPicData.remove("minus");
					commonAddListAdapter.changeShowDelete();
					mPicAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_summary_detail);
		// Uses default_logo while an image loads and when its URI is empty, and caches loaded
		// images in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.build(); // 显示图片的配置
		// The order matters: initParams sets uuid before the check below, and initView creates the
		// views that initData fills. At this point model is still null, so initData does nothing.
		initParams();
        initView();
        initData();
		if(!TextUtils.isEmpty(uuid)){
			//加载总结详情和评论
			getWorkSummaryDetail();
			getCommentByPage(true);
		}

    }

	/**
	 * 初始化传来的数据
	 */
	private void initParams() {
		Intent intent = getIntent();
		uuid = intent.getStringExtra("id");
		mType = intent.getStringExtra("type");
		isSameOne = intent.getBooleanExtra("isSameOne",false);
		if(!TextUtils.isEmpty(mType)){
			if(mType.equals("WORK_SUMMARY_DAY")){
				setTitle(R.string.day_summary_detail);
			}else if(mType.equals("WORK_SUMMARY_WEEK")){
				setTitle(R.string.week_summary_detail);
			}else{
				setTitle(R.string.month_summary_detail);
			}
		}
	}


	/**
	 * The summary header is inflated into a separate view and attached as the RecyclerView header.
	 * Because of this, comments begin after the header position, which setSelection relies on.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.listComment);
		discuss_rl = (RelativeLayout) findViewById(R.id.discuss_rl);
		listComment = new ArrayList<SummaryCommentModel>();

		mHeader = mInflater.inflate(R.layout.work_summary_header_view, null);
		llLayoutView = (LinearLayout) mHeader.findViewById(R.id.llLayoutView);
		commentAdapter = new SummaryCommentAdapter(mContext, listComment);
		mHFRecyclerViewAdapter = new HFRecyclerViewAdapter(commentAdapter);
		mRecyclerView.setAdapter(mHFRecyclerViewAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0,
				1, getResources().getColor(R.color.tw_view_line_color),true));
		RecyclerViewUtils.setHeaderView(mRecyclerView, mHeader);
		mRecyclerView.addOnScrollListener(mOnScrollListener);

		commonAddModels = new ArrayList<>();
		commonAddListview = (MyEditListView) mHeader.findViewById(R.id.commonAddListview);
		commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
		ivUserImage = (ImageView) mHeader.findViewById(R.id.ivUserImage);
		tvUserName = (TextView) mHeader.findViewById(R.id.tvUserName);
		tvCreateTime = (TextView) mHeader.findViewById(R.id.tvCreateDate);
		tvContent = (CustomTextView) mHeader.findViewById(R.id.tvContent);
		mPicGrid = (ExpandableHeightGridView)mHeader.findViewById(R.id.img_grid);
		tvReceiver = (TextView) mHeader.findViewById(R.id.tvReceiver);
		layoutNoComment = (LinearLayout) mHeader.findViewById(R.id.layoutNoComment);
		tvContent.setSelfLinkMask(Linkify.ALL);
		mPicData = new ArrayList<>();
		mPicAdapter = new SquareDetailGridAdapter(mContext);
		// The picture adapter starts empty; initData replaces its items once the detail arrives.
		mPicAdapter.addItems(mPicData);
		mPicGrid.setAdapter(mPicAdapter);
		discuss_rl.setOnClickListener(this);
	}

	/**
	 * Rebuilds the header from model. Both lists are cleared first so that a repeated call does
	 * not duplicate pictures or attachments. If the model has no image list, the grid is hidden.
	 */
	private void initData() {
		if (model != null) {
			mPicData.clear();
			commonAddModels.clear();
			if (model.getImageUrls() != null) {
				mPicGrid.setVisibility(View.VISIBLE);
				mPicData.addAll(model.getImageUrls());
				mPicAdapter.removeAllItems();
				mPicAdapter.addItems(mPicData);
				mPicAdapter.notifyDataSetChanged();
			} else {
				mPicGrid.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(),
					ivUserImage, options, imageLoadListener);
			if (!TextUtils.isEmpty(model.getUserName())) {
				tvUserName.setText(model.getUserName());
			}
			// The creation time is a long value formatted through DateUtils.
			tvCreateTime.setText(DateUtils.getFromatDateFromLong2(model.getCreateTime()));
			if(!TextUtils.isEmpty(model.getContent())){
				tvContent.setText(model.getContent());
			}
			if(!TextUtils.isEmpty(model.getReceiverNames())) {
				tvReceiver.setText(getString(R.string.submit_to)+":"+model.getReceiverNames());
			}
			
			ivUserImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = ConstantParams.getBigImageIntent(mContext,
							model.getBigUserAvatarUrl(),
							model.getUserAvatarUrl(), v.getWidth(), v.getHeight());
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, 0);
				}
			});
			
			mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A copy of the picture URLs is passed as both URL lists, with fixed 210 by
					// 210 sizes and the tapped position.
					ArrayList<String> urls = new ArrayList<String>();
					urls.addAll(mPicData);
					Intent intent = ConstantParams.getBigImageListIntent(
							mContext,
							urls,
							urls,
							210, 210, position);
					startActivity(intent);
				}
			});
			//附件
			ArrayList<AudioModel> otherMediaModels = model.getOthersMediaList();
			if(otherMediaModels != null && otherMediaModels.size()>0){
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
				commonAddModels.addAll(models);
			}
			ArrayList<AudioModel> voiceModels = model.getVoiceMediaList();
			if(voiceModels != null && voiceModels.size()>0){
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
				commonAddModels.addAll(models);
			}
			ArrayList<AudioModel> videoModels = model.getVideoMediaList();
			if(videoModels != null && videoModels.size()>0){
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
				commonAddModels.addAll(models);
			}
			//内部访问链接
			ArrayList<SquareDetailModle> squareModels = model.getInteriorLinkList();
			if(squareModels != null && squareModels.size() >0){
				List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
				commonAddModels.addAll(models);
			}
			//外部链接
			ArrayList<CommonAddModel> outModels = model.getOuterLinkList();
			if(outModels != null && outModels.size() >0){
				// Outer links, tasks, diaries and locations arrive as CommonAddModel already;
				// setDatasType assigns the type that MyOnItemClick dispatches on.
				commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
			}
			//关联任务
			ArrayList<CommonAddModel> taskModels = model.getRelationTaskList();
			if(taskModels != null && taskModels.size() >0){
				commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
			}
			
			//关联日记
			ArrayList<CommonAddModel> diaryModels = model.getRelationDiaryList();
			if(diaryModels != null && diaryModels.size() >0){
				commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
			}
			
			//关联定位
			ArrayList<CommonAddModel> locationModels = model.getCoordinateList();
			if(locationModels != null && locationModels.size() >0){
				commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
			}
			
			// commonAddModels is created in initView and never null here; only emptiness decides
			// whether the attachment list is shown.
			if(commonAddModels != null && commonAddModels.size() > 0){
				commonAddListview.setVisibility(View.VISIBLE);
				commonAddListAdapter.updateData(commonAddModels);
			}else{
				commonAddListview.setVisibility(View.GONE);
			}
			
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating so that preparing it more than once does not stack
		// duplicate items.
		if (menu != null)
			menu.clear();
		if(!isSameOne){
			getMenuInflater().inflate(R.menu.task_menu, menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isComsume = false;
		switch (item.getItemId()) {
		case R.id.fliterEt:
			//该成员的总结列表
			doMemberSummaryList();
			isComsume = true;
			break;
		default:
			isComsume = super.onOptionsItemSelected(item);
			break;
		}
		return isComsume;
	}

	/**
	 * Opens the summary list of the summary's author, passing the same type so the list matches
	 * this summary's period.
	 */
	private void doMemberSummaryList() {
		// 详情尚未加载
		if (model == null) {
			return;
		}
		Intent intent = new Intent(mContext,MemberSummaryListActivity.class);
		intent.putExtra("type", mType);
		intent.putExtra("memberId", model.getCreateUserid());
		intent.putExtra("memberName", model.getUserName());
		mContext.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == CERATE_COMMENT){
				// The new comment is inserted at index 0, giving newest-first order, before the
				// empty-state view and scroll position are updated.
				SummaryCommentModel model = data.getParcelableExtra("summaryCommentModel");
				if(model != null){
					listComment.add(0, model);
					commentAdapter.notifyDataSetChanged();
				}
				if(listComment != null && listComment.size() != 0){//评论列表数据不空
					layoutNoComment.setVisibility(View.GONE);
					setSelection();
				}else{//评论列表为空
					layoutNoComment.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Position 1 is the first comment after the header. The other branch scrolls to
	 * listComment.size(), which is the last comment: with 5 comments, that is position 5.
	 */
	private void setSelection() {
		if(isNewToOld){
			mRecyclerView.scrollToPosition(1);
		}else{
			mRecyclerView.scrollToPosition(listComment.size());
		}
	}
    /**
     * Skipped entirely when XHttpHelper.checkHttp rejects the request. The header layout and
     * comment list are made visible in onFinish, not in onSuccess.
     */
    private void getWorkSummaryDetail() {
    	if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/work-summary/item-detail.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("id", uuid);
			XHttpClient.post(url, params, true,true, new XHttpHandler(mContext, true,mContext.getString(R.string.operating),true) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// checkError returns null for an error response, and in that case the header
					// is left as it was.
					JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
					if(jsonObject!=null){
						Gson gson = new Gson();
						model = gson.fromJson(jsonObject.optJSONObject("content").toString(),  SummaryDetailModel.class);
						if(model!=null){
							initData();
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					llLayoutView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String errorMessage, Throwable error) {
					super.onFailure(statusCode, header, errorMessage, error);

				}
			});
        }
    }

	 @Override
    public void onClick(View v) {
        switch(v.getId()){
           
            case R.id.discuss_rl:
            	Intent intent = new Intent(this,SummaryNewCommentActivity.class);
            	// Before the detail has loaded, the intent id is sent and no content extra is
            	// added.
            	intent.putExtra("id", model!=null ? model.getUuid() : uuid);
            	if(model!=null){
            		intent.putExtra("content", model.getContent());
            	}
            	startActivityForResult(intent, CERATE_COMMENT);
                break;
                
        }
    }
	/**
	 * After an avatar loads, it is replaced with the drawable built by
	 * ImageUtils.getTWSmallDrawable; the other callbacks do nothing.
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
			((ImageView) view).setImageDrawable(ImageUtils
					.getTWSmallDrawable(loadedImage));

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Opens an attachment according to its CommonAddModel type. Position indexes commonAddModels
	 * directly, which matches the adapter's order. A type with no branch here does nothing when
	 * tapped.
	 */
	class MyOnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommonAddModel model = commonAddModels.get(position);
			if(model.getType() == CommonAddUtils.ADD_RECORD){//音频
				doAudioModel(model);
			}else if(model.getType() == CommonAddUtils.ADD_ARTICLE){
				// Only article items use the fast double-click guard, so a quick second tap opens
				// no duplicate screen.
				if(!Utils.isFastDoubleClick()){
					Intent intent = new Intent();
					// The theme type selects the screen: "ACTIVITY", "ARTICLE", "ANNOUNMNT" and
					// "SURVEY" each have their own screen, and null or any other value falls back
					// to the article screen.
					if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) {
						intent.setClass(mContext, SquareDetailActivity.class);
					} else if (model.getThemeType() != null && "ARTICLE".equals(model.getThemeType())) {		
						intent.setClass(mContext, SquareDetailArticleActivity.class);
					}else if (model.getThemeType() != null && "ANNOUNMNT".equals(model.getThemeType())) {		
						intent.setClass(mContext, SquareDetailNoticeActivity.class);
					}else if (model.getThemeType() != null && "SURVEY".equals(model.getThemeType())) {		
						intent.setClass(mContext, VoteDisplayDetailActivity.class);
					}else{
						intent.setClass(mContext, SquareDetailArticleActivity.class);
					}
					intent.putExtra("type", model.getThemeType());
					intent.putExtra("squareId", model.getId());
					intent.putExtra("category", model.getCategory());
					intent.putExtra("companyId", model.getCompanyId());
					startActivity(intent);
				}
			}else if(model.getType() == CommonAddUtils.ADD_OUT_LINK){
				Intent intent = new Intent();
				intent.setClass(WorkSummaryDetailActivity.this, CommonWebViewActivity.class);
				intent.putExtra("from", "activity");
				intent.putExtra("uuid", model.getUuid());
				intent.setData(Uri.parse(model.getUrl()));
				startActivity(intent);
			}else if(model.getType() == CommonAddUtils.ADD_FILE){
				Intent intent = new Intent();
				intent.setClass(mContext, CollectFilePreviewActivity.class);
				intent.putExtra("collect", CommonMethod.getCollectModelFromCommonAddModel(model));
                intent.putExtra("from", FindConstant.FROM_SQUARE);
				startActivity(intent);
			}else if(model.getType() == CommonAddUtils.ADD_DIARY){//关联日记
				Intent intent = new Intent(mContext, AchieveDetailActivity.class);
				intent.putExtra("id", model.getId());
				startActivity(intent);
			}else if(model.getType() == CommonAddUtils.ADD_LOCATION){//坐标
				CardLocation location = new CardLocation();
				// locationX is used as latitude and locationY as longitude, and the address goes
				// into the location title.
				location.setLatitude(model.getLocationX());
				location.setLongitude(model.getLocationY());
				location.setLocationName(model.getLocationName());
				location.setLocationTitle(model.getLocationAddress());
				if(location!=null) {
					Intent it = new Intent(mContext,MapLocationShowActivity.class);
					it.putExtra("location", location);
					startActivity(it);
				}
			}else if (model.getType() == CommonAddUtils.ADD_TASK) {
				Intent intent = new Intent(mContext, TaskDetailActivity.class);
				intent.putExtra("id", model.getId());
				startActivity(intent);
			} else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
				Intent intent = new Intent(mContext,VideoPreviewActivity.class);
				intent.putExtra("model", new VideoFileModel(model));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, 0);
			}
		}
	}
	
	/**
	 * Resolves the recording URL through MediaManager.getAacUri, using an "audio" cache directory,
	 * and passes the resulting URI to M4aPlayActivity. A null model or an empty URL shows a toast
	 * instead.
	 */
	public void doAudioModel(  CommonAddModel audioModel){
		File rootPath = StorageUtils.getIndividualCacheDirectory(mContext,"audio");    			
		MediaManager mediaManager = MediaManager.getInstance();
		if(audioModel != null && !("").equals(audioModel.getUrl())){
			Uri playUri = mediaManager.getAacUri(rootPath.getAbsolutePath(), audioModel.getUrl());
		
			Intent intent = new Intent(this, M4aPlayActivity.class);
			intent.putExtra("url", playUri.toString());
			startActivity(intent);
		}else{
			Toast.makeText(mContext, "播放链接有误", Toast.LENGTH_SHORT).show();
    	}
	}
	/**
	 * Loads one page of comments starting at offset. isReflush is passed to the handler and is
	 * true only for the first load from onCreate; scroll-triggered pages pass false.
	 */
	private void getCommentByPage(final boolean isReflush) {
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/work-summary/comment-list.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			if(!TextUtils.isEmpty(uuid)){
				params.put("wsId", uuid);
			}
			params.put("offset", offset);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, isReflush,mContext.getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject resObj = XHttpHelper.checkError(mContext, responseBody);
					if(resObj!=null){
						JSONObject page = resObj.optJSONObject("page");
						if(page!=null){
							// hasMore is updated before the content is parsed, so onFinish sees
							// this page's value.
							hasMore = page.optBoolean("hasMore");
							JSONArray array = page.optJSONArray("content");
							if(array!=null){
								Gson gson = new Gson();
								Type type = new TypeToken<List<SummaryCommentModel>>(){}.getType();
								List<SummaryCommentModel> tempModels = gson.fromJson(array.toString(), type);
								// An offset of zero marks the first page, so any earlier list is
								// replaced rather than appended to.
								if(offset == 0 ){
									listComment.clear();
								}

								if(tempModels!=null&&tempModels.size()>0){
									listComment.addAll(tempModels);
									commentAdapter.notifyDataSetChanged();
								}
								// For example, if the last comment of a page has dtstamp 1700, the
								// next request sends offset 1700. If a page is empty, offset stays
								// unchanged.
								if(tempModels != null && tempModels.size()>0){
									offset = tempModels.get(tempModels.size() - 1).getDtstamp();
								}
							}
						}
						// The empty-comment view is shown only when the list is still empty after
						// this response.
						if(listComment != null && listComment.size() != 0){
							layoutNoComment.setVisibility(View.GONE);
						}else{
							layoutNoComment.setVisibility(View.VISIBLE);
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
					// Clearing isLoading here lets the next scroll fetch a page. The footer is
					// reset to Normal while more pages remain, and removed after the last page.
					super.onFinish();
					isLoading = false;
					if(hasMore){
						RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
					}else{
						RecyclerViewUtils.removeFooterView(mRecyclerView);
					}
				}
			});
		}
	}
}
