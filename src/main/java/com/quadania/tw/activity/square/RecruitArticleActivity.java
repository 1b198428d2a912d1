/*
 * Composes an article or group notice with a title, body text, up to nine pictures, a list of
 * attachments (recordings, videos, files, links, tasks, diaries, locations), labels, a visibility
 * target and unread/share switches, then posts it as one multipart request. onCreate wires the
 * views. initData reads intent extras and the static FindConstant mode (FROM_WHERE,
 * IS_ANNOUNCEMENT) to pick the visibility and title, and initDraftData then lays any saved draft
 * over those values. Pickers return through onActivityResult into two shared lists: mPicData for
 * the picture grid and commonAddModels for the attachment list; updateAddViewAndData keeps the
 * grid's "plus"/"minus" sentinel tiles at the end. The done action validates the form and runs
 * SubmitEditTask, which builds the parameters and hands them to toSendArticle for the POST. On
 * success the draft is deleted and a result is returned; otherwise onDestroy saves a draft under
 * the same key.
 */
package com.quadania.tw.activity.square;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.square.media.AudioM4aActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.helper.SquareDealDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.FindNewSaveModel;
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.richtext.edit.OnActionRecorderListener;
import com.quadania.tw.richtext.edit.RecordActionView;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.FlowLayout;
import com.quadania.tw.view.MyEditListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：新建招募文章
 *
 */
public class RecruitArticleActivity extends BaseActionBarActivity implements View.OnClickListener{

	private EditText etActivityDetail;
	private EditText edtTitle;
	private TextView tvGroupName;
	private RelativeLayout relVisibleCircle;
	private FlowLayout flLabels;
	private RelativeLayout reLabels;
	
	private RadioButton rbIsAllowShare;
	private LinearLayout llIsAllowShare;
	
	private RadioButton rbIsUsingUnread;
	private LinearLayout llIsUsingUnread;
	
	//是否开启未读人员查看结果开关
	private RadioButton rbIsOpenUnReadResult;
	private LinearLayout llIsOpenUnReadResult;
	
	/**
	 * Called when the RecordActionView finishes a recording. It builds an AudioModel from the file
	 * behind the URI, with a default original name of "Audio_" plus a time-based name, then asks
	 * the user to name it before it joins the attachments.
	 */
	OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {
		
		@Override
		public void onFinish(String uri, long millDuration) {
			String errString=TimeUtils.genTimeDataName(System.currentTimeMillis(),System.currentTimeMillis());
			AudioModel audioModel=new AudioModel();
			File file = new File(uri.replace("file://",""));
			if (file != null) {
				audioModel.setFileSize(file.length());
				audioModel.setFileName(file.getName());
			}
			audioModel.setUrl(uri);
			audioModel.setOriginalFileName("Audio_" + errString + ".m4a");
			audioModel.setMediaType("audio");
			showAudioDialog(audioModel);
		}
	};
	
	private RecordActionView mRecordActionView;
	private MediaManager mMediaManager;
	
	private LayoutInflater mInflater;
	/**
	 * Picture grid data: local paths or http URLs, followed by the sentinel strings "plus" (add
	 * tile) and, once there is something to delete, "minus" (delete-mode tile). Code that adds
	 * pictures removes the sentinels and re-appends them afterwards, so a real picture's grid
	 * position equals its list index.
	 */
	private ArrayList<String> mPicData;
	private ExpandableHeightGridView mPicGrid;
	private ScrollView mScroll;
	
	/**
	 * mInner is the content inside the scroll view; scrollToBottom uses its measured height to
	 * compute the scroll offset.
	 */
	private View mInner;
	private View mVisibleLine,read_part_layout;
	
	/**
	 * Groups picked for GROUP visibility. They are passed to the visibility picker as "pick" and
	 * replaced by whatever list the picker returns.
	 */
	private ArrayList<GroupModel> mGroupList;
	private CommonAddListAdapter commonAddListAdapter;
	private MyEditListView commonAddListview;
	/**
	 * Attachments shown in commonAddListview. The list adapter, the draft, getTypeNum and the
	 * submit all read this same list, and MyOnItemClick indexes it by list position.
	 */
	private List<CommonAddModel> commonAddModels;
	
    /**
     * Request codes this class matches in onActivityResult, next to the ConstantParams codes.
     */
    private static final int LABEL_FLAG=5; //标签
    private static final int RESULT_GROUP = 1;  //可视人置返回
	private final static int RESULT_PIC_CHANGE = 10;

	

	private TaskPicListAdapter mPicAdapter;
	
	private CommonAddPopupWindow commonAddPopupWindow;
	/**
	 * Created in SubmitEditTask.onPreExecute. It is dismissed when the task fails, when there is
	 * no network, or when the POST finishes.
	 */
	private Dialog mProgressDialog;
	
	/**
	 * Sent as "receiverType". The values set in this class are "FRN_PUBL" (the default), "ALL",
	 * "GROUP" and "COMPANY", plus whatever the visibility picker returns. receiverIds is sent only
	 * for types other than "FRN_PUBL" and "ALL".
	 */
	private String visibleType = "FRN_PUBL";
	private String tempNames = "";
	/**
	 * tempIds holds the receiver ids for the chosen visibility (group ids or the default company
	 * uuid). It is saved in the draft and returned as "groupId" on success.
	 */
	private String tempIds = "";
	/**
	 * groupId is set only in group mode (FROM_WHERE 2 or 3), from the launch intent. When
	 * non-empty it is appended to the draft key, so each group keeps its own draft.
	 */
	private String groupId = "";
	/**
	 * from_flag "TECHNOLOGY" sends to the technology endpoint and omits the "type" parameter.
	 * from_flag is also stored as the category of the local square rows.
	 */
	private String mImgFile,from_flag="",edgeGraphUrl;
	/**
	 * Set true only after a successful send; onDestroy saves a draft whenever it is false.
	 */
	private boolean isSuccessful = false;
	/**
	 * Comma-separated label names. They are seeded from the "title" extra, replaced by a draft or
	 * by LabelActivity, and sent as "labelNames".
	 */
	private String myLabels;
	/**
	 * topicId and squareId are filled from the send response. titleName, companyId and menuId come
	 * from the launch intent and go into the local square rows and the broadcast.
	 */
	private String topicId="",titleName="",companyId="",squareId="",menuId="";
	private CompanyInfoModel defaultCompanyInfo;
	/**
	 * The unread ints mirror the checked state of their RadioButtons as 0 or 1; the submit and the
	 * draft read these ints, not the buttons.
	 */
	private int isUsingUnread = 0;
	private int isOpenUnReadResult = 0;
	//是否允许分享
	private int isAllowShare=1;
	
	/**
	 * Order matters here. initView creates commonAddModels and its adapter before initData fills
	 * them and loads the draft; initAction attaches the click listeners last.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_recruit_article);
		mGroupList = new ArrayList<GroupModel>();
		
		initActionBar();
		initView();
		
		initData();
		initAction();
	}

	private void initActionBar() {
		ActionBar actionBar=getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.recruit_article));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	/**
	 * Validates the form, then starts the upload. The keyboards are hidden and a fast double click
	 * is dropped. Next, a blank title, a title over 40 characters or a body over 10000 characters
	 * each show a toast and stop, checked in that order; for example, a 41-character title never
	 * reaches the server. Only when every check passes is a new SubmitEditTask run.
	 */
	public void getRichContent() {
		CommonMethod.hidenKeyborad(etActivityDetail);
		CommonMethod.hidenKeyborad(edtTitle);
		if(Utils.isFastDoubleClick()){
			return;
		}
		if ((edtTitle.getText() != null && (edtTitle.getText() == null 
				|| !"".equals(edtTitle.getText().toString().trim())))) {
			if(edtTitle.getText() != null && edtTitle.getText().length() > 40) {
				Toast.makeText(RecruitArticleActivity.this, getString(R.string.input_title_length),
						Toast.LENGTH_SHORT).show();
			} else {
				if(etActivityDetail.getText() != null && etActivityDetail.getText().length() > 10000) {
					Toast.makeText(RecruitArticleActivity.this, getString(R.string.input_content_length),
							Toast.LENGTH_SHORT).show();
				} else {
					new SubmitEditTask().executeNew();
				}
			}

		} else {
			Toast.makeText(RecruitArticleActivity.this, getString(R.string.input_article_title_hint),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	/**
	 * Home closes the screen, and onDestroy then saves a draft; the done item runs the validation
	 * and the submit.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	finish();
	            return true;
	        case R.id.action_done:
	        	getRichContent();
	        	return true;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Binds the views and creates commonAddModels with its adapter in create/edit mode. The
	 * adapter receives handler, whose message 4097 handles the state after a single delete.
	 */
	private void initView() {
		
		// Recordings made through this view come back through mOnActionRecorderListener.
		mRecordActionView = new RecordActionView(RecruitArticleActivity.this);
		mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
		mMediaManager = MediaManager.getInstance();
		
		mInflater = LayoutInflater.from(this);
		etActivityDetail = (EditText) findViewById(R.id.etActivityDetail);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		reLabels = (RelativeLayout)findViewById(R.id.reLabels);
		relVisibleCircle = (RelativeLayout) findViewById(R.id.relVisibleCircle);
		mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
		mScroll = (ScrollView) findViewById(R.id.scroll);
		flLabels = (FlowLayout) findViewById(R.id.flLabels);
		mInner = findViewById(R.id.inner);
		mVisibleLine = findViewById(R.id.mVisibleLine);
		llIsAllowShare = (LinearLayout) findViewById(R.id.llIsAllowShare);
		rbIsAllowShare=(RadioButton) findViewById(R.id.rbIsAllowShare);	
		llIsUsingUnread = (LinearLayout) findViewById(R.id.llIsUsingUnread);
		rbIsUsingUnread=(RadioButton) findViewById(R.id.rbIsUsingUnread);		
		llIsOpenUnReadResult = (LinearLayout) findViewById(R.id.llIsOpenUnReadResult);
		rbIsOpenUnReadResult=(RadioButton) findViewById(R.id.rbIsOpenUnReadResult);
		read_part_layout = findViewById(R.id.read_part_layout);
		
		
		commonAddModels = new ArrayList<CommonAddModel>();
		commonAddListview = (MyEditListView)findViewById(R.id.commonAddListview);
		commonAddListAdapter = new CommonAddListAdapter(RecruitArticleActivity.this, commonAddModels, handler);
		commonAddListAdapter.setIsCreateOrEdit(true);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
	}
	
	//如果有草稿，使用草稿替换掉配置。
	private void initDraftData(){
		// The draft store and key are chosen the same way toSaveMyData and the success path choose
		// them. FROM_WHERE 1 uses the plain store with the article key; other modes use the group
		// store with a notice or article key depending on IS_ANNOUNCEMENT. A non-empty groupId is
		// appended, e.g. groupId "42" gives "find_create_new_article42", so this must run after
		// initData sets groupId.
		FindNewSaveModel detailModle=null;
		if(FindConstant.FROM_WHERE == 1) {
			detailModle = ConstantParams.getLastData(this, 
					TextUtils.isEmpty(groupId) ? "find_create_new_article" : "find_create_new_article" + groupId);
		} else {
			if(FindConstant.IS_ANNOUNCEMENT) {
				detailModle = ConstantParams.getLastGroupData(this, 
						TextUtils.isEmpty(groupId) ? "find_create_new_notice" : "find_create_new_notice" + groupId);
			} else {
				detailModle = ConstantParams.getLastGroupData(this, 
						TextUtils.isEmpty(groupId) ? "find_create_new_article" : "find_create_new_article" + groupId);
			}
		}
		
		// Each draft field overrides the current value only when it is present, so intent extras
		// and defaults survive for fields the draft left empty.
		if(detailModle != null) {
			if(!StringUtils.isEmpty(detailModle.getTitle())) {
				edtTitle.setText(detailModle.getTitle());
			}
			
			if(!StringUtils.isEmpty(detailModle.getContent())) {
				etActivityDetail.setText(detailModle.getContent());
			}
			
			String pics = detailModle.getImageUrls();
			if (!TextUtils.isEmpty(pics)) {
				// The stored string ends with a comma, e.g. "a.jpg,b.jpg,". split drops the
				// trailing empty piece and yields two paths; updateAddViewAndData adds the
				// sentinels after them.
				String[] picArr = pics.split(",");
				if(picArr != null && picArr.length > 0) {
					for (int i = 0; i < picArr.length; i++) {
						mPicData.add(picArr[i]);
					}
				}
			}
			
			String commonAddModelStr = detailModle.getCommonAddModels();
			if(!TextUtils.isEmpty(commonAddModelStr)) {
				// Attachments were saved as a JSON array of each model's getJson output and are
				// read back here with Gson as CommonAddModel objects, after any outer links from
				// the intent.
				Gson gson = new Gson();
				Type listType = new TypeToken<List<CommonAddModel>>(){}.getType();
				List<CommonAddModel> models = gson.fromJson(commonAddModelStr,listType);
				if(models != null) {
					commonAddModels.addAll(models);
				}
			}
			
			if (detailModle.getArrangeName() != null) {
				tvGroupName.setText(detailModle.getArrangeName());
			}
			
			if (detailModle.getArrangeId() != null) {
				tempIds = detailModle.getArrangeId();
			}
			
			if(!StringUtils.isEmpty(detailModle.getMyLabels())) {
				myLabels = detailModle.getMyLabels();
			}
			
			// A draft's visibility replaces the one chosen in initData. For "GROUP", the picked
			// group list is rebuilt from the local group database using the saved ids, and the
			// database is closed right after.
			if(detailModle.getVisibleType() != null) {
				visibleType = detailModle.getVisibleType();
				if("GROUP".equals(visibleType)) {//指定分组
					GroupDBHelper memberDb = GroupDBHelper.getInstance();
					memberDb.openDatabase();
					tempNames = memberDb.getGroupNamesByIds(tempIds);
					mGroupList = memberDb.getGroups(tempIds);
					memberDb.closeDatabase();
				}
			}
			
			// Both unread switches are restored together with the ints that the submit reads.
			if(detailModle.getUsingUnread() == 1) {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
				rbIsUsingUnread.setChecked(true);
				isUsingUnread = 1;
			} else {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
				rbIsUsingUnread.setChecked(false);
				isUsingUnread = 0;
			}
			
			if(detailModle.getOpenUnreadResult() == 1) {
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
				rbIsOpenUnReadResult.setChecked(true);
				isOpenUnReadResult = 1;
			} else {
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
				rbIsOpenUnReadResult.setChecked(false);
				isOpenUnReadResult = 0;
			}
		}
		
		// Runs even when there is no draft, so the grid always gets its "plus" tile.
		updateAddViewAndData();
	}
	
	/**
	 * Plays a recording attachment. A null model or an empty URL shows an error toast and stops.
	 * Otherwise MediaManager turns the URL into a playable URI under the app's "audio" cache
	 * directory, and M4aPlayActivity receives it as the "url" extra.
	 */
	public void doAudioModel(CommonAddModel model) {
		if(model == null || "".equals(model.getUrl())) {
			Toast.makeText(this, "\u64ad\u653e\u94fe\u63a5\u6709\u8bef", Toast.LENGTH_SHORT).show();
			return;
		}
		File rootPath = StorageUtils.getIndividualCacheDirectory(this, "audio");
		Uri playUri=mMediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
		Intent intent = new Intent(this, M4aPlayActivity.class);
		intent.putExtra("url", playUri.toString());
		startActivity(intent);
	}
	
	/**
	 * Sets up the picture grid, reads the launch extras, sets the switches and titles for the
	 * current mode and picks the default visibility. It then overlays the draft and draws the
	 * labels; everything before initDraftData provides values that a draft may replace.
	 */
	private void initData() {
		mPicData = new ArrayList<String>();
		mPicAdapter = new TaskPicListAdapter(mContext, mPicData, handler);
		mPicGrid.setAdapter(mPicAdapter);
		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The sentinels sit at the end of mPicData, so a tapped picture's position is also
				// its index in the stripped list passed to the viewer.
				String url = mPicData.get(position);
				if (url.equals("plus")) {
					showAttachDialog();
				} else if (url.equals("minus")) {
					// Delete mode is toggled on the picture grid and the attachment list together.
					mPicAdapter.changeShowDelete();
					commonAddListAdapter.changeShowDelete();
				}else {
					ArrayList<String> urls = new ArrayList<String>();
					urls.addAll(mPicData);
					urls.remove("minus");
					urls.remove("plus");
					// The viewer returns the remaining URLs under RESULT_PIC_CHANGE, and they
					// replace mPicData.
					Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls,urls,
							PxUtils.dip2px(RecruitArticleActivity.this, 70), 
							PxUtils.dip2px(RecruitArticleActivity.this, 70), position);
					startActivityForResult(intent, RESULT_PIC_CHANGE);
					overridePendingTransition(R.anim.zoom_in, 0);
				}
			}
		});
		Intent intent = getIntent();
		// The "title" extra seeds myLabels; a draft with labels replaces it later.
		if (intent.hasExtra("title")) {
			String title = intent.getStringExtra("title");
			myLabels = title;
		}
		if (intent.hasExtra("from_flag")) {
			from_flag = intent.getStringExtra("from_flag");
		}		
		if (intent.hasExtra("titleName")) {
			titleName = intent.getStringExtra("titleName");
		}
		if (intent.hasExtra("companyId")) {
			companyId = intent.getStringExtra("companyId");
		}	
		if (intent.hasExtra("menuId")) {
			menuId = intent.getStringExtra("menuId");
		}	
		// Outer links passed at launch become attachments before initDraftData appends the draft's
		// attachments, so both sets are kept, intent links first.
		if (intent.hasExtra("outerLinkModel") 
				&& intent.getParcelableArrayListExtra("outerLinkModel") != null) {
			ArrayList<FindOuterLinkModel> outerLinkModels = intent.getParcelableArrayListExtra("outerLinkModel");
			List<CommonAddModel> models = CommonAddUtils.convertFromFindOuterLinkModels(outerLinkModels);
			if(models != null) {
				commonAddModels.addAll(models);
			}
		}
		
		// isAllowShare, isUsingUnread and isOpenUnReadResult still hold their field defaults here
		// (1, 0 and 0). Share therefore starts on and both unread switches start off until a draft
		// is read.
		if(isAllowShare == 1){
			rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_on);
			rbIsAllowShare.setChecked(true);
		}else {
			rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_off);
			rbIsAllowShare.setChecked(false);
		}
		
		if(isUsingUnread == 1){
			rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
			rbIsUsingUnread.setChecked(true);
		}else {
			rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
			rbIsUsingUnread.setChecked(false);
		}
		
		if(isOpenUnReadResult == 1){
			rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
			rbIsOpenUnReadResult.setChecked(true);
		}else {
			rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
			rbIsOpenUnReadResult.setChecked(false);
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		
		// Notice wording applies only outside FROM_WHERE 1 and only when IS_ANNOUNCEMENT is set;
		// otherwise the article title stays.
		if (FindConstant.FROM_WHERE != 1) {
			if(FindConstant.IS_ANNOUNCEMENT) {
				actionBar.setTitle(getResources().getString(R.string.recruit_notice));
				edtTitle.setHint(getResources().getString(R.string.input_notice_title_hint));
				etActivityDetail.setHint(getResources().getString(R.string.notice_detail_hint));
			}
		} else {
			actionBar.setTitle(getResources().getString(R.string.recruit_article));
		}
		
		// Notice mode is detected from the action bar title just set. It hides the share row and
		// makes the submit send allowShare 0.
		if(getSupportActionBar().getTitle().equals(getResources().getString(R.string.recruit_notice))) {
			llIsAllowShare.setVisibility(View.GONE);
			isAllowShare = 0;
		}
		
		if(FindConstant.FROM_WHERE == 2 || FindConstant.FROM_WHERE == 3) {// 分组中的文章和公告
			// Group mode fixes visibility to the group passed in the "groupId" and "groupName"
			// extras. It also sets groupId, which the draft key uses.
			visibleType = "GROUP";
			tempIds = getIntent().getStringExtra("groupId");
			tempNames= getIntent().getStringExtra("groupName");
			groupId = tempIds;
			GroupDBHelper memberDb = GroupDBHelper.getInstance();
			memberDb.openDatabase();
			mGroupList = memberDb.getGroups(tempIds);
			memberDb.closeDatabase();
			tvGroupName.setText(tempNames);
		} else if(FindConstant.FROM_WHERE == 5) {
			// FROM_WHERE 5 posts to everyone and hides the visibility row, its divider and the
			// read section.
			visibleType = "ALL";
			relVisibleCircle.setVisibility(View.GONE);
			mVisibleLine.setVisibility(View.GONE);
			read_part_layout.setVisibility(View.GONE);
			
		} else {
			// Other modes default to the stored default company when one exists; without one,
			// visibleType stays "FRN_PUBL".
			if(SharedHelper.getDefaultCompany(RecruitArticleActivity.this) != null) {
				defaultCompanyInfo = SharedHelper.getDefaultCompany(RecruitArticleActivity.this);
				tempIds = defaultCompanyInfo.getCompanyUuid();
				visibleType = "COMPANY";
				if(defaultCompanyInfo.getCompanyName() != null) {
					tvGroupName.setText(defaultCompanyInfo.getCompanyName());
				}
			}
		}
		// Moves the cursor to the end of any title already present.
		String title=edtTitle.getText().toString();
		if(title!=null && (!"".equals(title))){
			edtTitle.setSelection(title.length());
		}
		// Labels are drawn after initDraftData, so labels from a draft replace those from the
		// intent.
		initDraftData();
		toInitLabelViews(myLabels);
	}
	
	/**
	 * The five rows share this activity's onClick, which switches on the view id.
	 */
	private void initAction() {
		relVisibleCircle.setOnClickListener(this);
		reLabels.setOnClickListener(this);
		llIsAllowShare.setOnClickListener(this);
		llIsUsingUnread.setOnClickListener(this);
		llIsOpenUnReadResult.setOnClickListener(this);
	}
	
	/**
	 * Closes the keyboard and shows the attach popup at the bottom of the screen. The popup is
	 * created once with the current picture list and refreshed through updateData on later
	 * openings.
	 */
	private void showAttachDialog() {
		InputMethodUtils.closeInputMethod(RecruitArticleActivity.this);
		if(commonAddPopupWindow == null){
			commonAddPopupWindow = new CommonAddPopupWindow(RecruitArticleActivity.this, itemsOnClick, mPicData);
		} else {
			commonAddPopupWindow.updateData(mPicData);
		}
		commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}
	
    /**
     * 为弹出窗口实现监听类
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener(){
 
        // Only these two positions are handled in this listener; any other position falls to
        // default and does nothing here.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)  {
        	switch (position) {
			case 6: // 外链
				createDialogShow();
				break;
			case 7: // 录音
				Intent intent = new Intent(RecruitArticleActivity.this,
						AudioM4aActivity.class);
				// The suggested name numbers recordings from one more than the current count; e.g.
				// with two recordings attached it gets 3. The result comes back under
				// RELEVANCE_RECORD.
				intent.putExtra("title", getString(R.string.new_audio_name)+getTypeNum(CommonAddUtils.ADD_RECORD));
				startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
				break;
			default:
				break;
			}
        }        
    };
	
	

	/**
	 * Generated once when the activity is created and sent as "clientId" with every submit from
	 * this screen, so repeated submits from the same instance carry the same value.
	 */
	private String mClientId = System.currentTimeMillis()+"";

	/**
	 * The visibility and label rows open pickers whose results return in onActivityResult under
	 * RESULT_GROUP and LABEL_FLAG. Each of the three switch rows flips its button's track
	 * drawable, its checked state and the matching int field.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.relVisibleCircle:
			intent.setClass(this, SquareVisibleCircleActivity.class);
			// The current visibility, ids, shown name and picked groups are passed so the picker
			// opens on the present choice.
			intent.putExtra("visibleType",visibleType);
			intent.putExtra("ids", tempIds);
			intent.putExtra("names", tvGroupName.getText().toString());
			intent.putExtra("from", "ARTICLE");
			intent.putExtra("admin_group", getIntent().getBooleanExtra("admin_group", false));
			intent.putParcelableArrayListExtra("pick", mGroupList);
			startActivityForResult(intent, RESULT_GROUP);
			break;
		case R.id.reLabels:
			intent.setClass(this, LabelActivity.class);
			intent.putExtra("labels", myLabels);
			intent.putExtra("module", "SQUARE");
			intent.putExtra("from", "Article");
			startActivityForResult(intent, LABEL_FLAG);
			break;
		case R.id.llIsAllowShare:
			if(rbIsAllowShare.isChecked()){
				rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_off);
				rbIsAllowShare.setChecked(false);
				isAllowShare=0;
			}else {
				rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_on);
				rbIsAllowShare.setChecked(true);	
				isAllowShare=1;
			}
			break;
		case R.id.llIsUsingUnread:
			if(rbIsUsingUnread.isChecked()){
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
				rbIsUsingUnread.setChecked(false);
				isUsingUnread = 0;
				//关闭未读功能时，查看未读结果也随之关闭。
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
				rbIsOpenUnReadResult.setChecked(false);
				isOpenUnReadResult = 0;
			}else {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
				rbIsUsingUnread.setChecked(true);	
				// Turning unread marking on leaves the result switch off; it has to be enabled
				// separately.
				isUsingUnread=1;
			}
			break;
		case R.id.llIsOpenUnReadResult:
			// While unread marking is off, taps on this row are ignored, so the result switch
			// cannot be turned on from here.
			if(isUsingUnread == 0){
			// 没有开启未读功能，不应该有查看未读结果功能。			
			}else{
				if(rbIsOpenUnReadResult.isChecked()){
					rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
					rbIsOpenUnReadResult.setChecked(false);
					isOpenUnReadResult = 0;
				}else {
					rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
					rbIsOpenUnReadResult.setChecked(true);	
					isOpenUnReadResult=1;
				}
			}		
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles only RESULT_OK results, keyed by request code. Most branches add to mPicData or
	 * commonAddModels and then refresh the views. After any branch that does not return early, the
	 * scroll view is moved to the bottom so the new item is visible.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_GROUP) {
				if(data == null){
					return;
				}
				// The picker returns names, ids, type and the picked groups. "FRN_PUBL" and "ALL"
				// show fixed labels; any other type, or a missing one, shows the returned names.
				tempNames = data.getStringExtra("names");
				tempIds = data.getStringExtra("ids");
				visibleType = data.getStringExtra("type");// FRN_PUBL 好友可见
				mGroupList = data.getParcelableArrayListExtra("pick");
				if(visibleType != null) {
					if("FRN_PUBL".equals(visibleType)) {
						tvGroupName.setText(getString(R.string.all_friends));
					} else if("ALL".equals(visibleType)) {
						tvGroupName.setText(getString(R.string.all_people));
					} else {
						tvGroupName.setText(tempNames);
					}
				} else {
					tvGroupName.setText(tempNames);
				}
			} else if (requestCode == LABEL_FLAG) {
				if(data == null){ 
					return;
				}
				myLabels=data.getStringExtra("labels");
				toInitLabelViews(myLabels);
			} else if(requestCode == ConstantParams.PiC_FROM_CAMERA){ // 拍照
				// A camera shot is not added directly: it goes to ImageEditActivity first and
				// comes back under RESULT_PIC_EDITOR.
				mImgFile = data.getStringExtra("path");
				Intent intent = new Intent(mContext, ImageEditActivity.class);
				intent.putExtra("imgPath", mImgFile);
				startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
			}else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) { // 图片编辑
				if(data != null){
					mImgFile = data.getStringExtra("imgPath");
					if(!TextUtils.isEmpty(mImgFile)){
						// The sentinels are removed and the new path is appended; then "plus" and
						// "minus" are re-appended so they stay last.
						mPicData.remove("minus");
						mPicData.remove("plus");
						mPicData.add(mImgFile);
						mPicData.add("plus");
						mPicGrid.setVisibility(View.VISIBLE);
						mPicData.add("minus");
						mPicAdapter.notifyDataSetChanged();
					}else {
						Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == RESULT_PIC_CHANGE) {
				// The viewer's list contains no sentinels, so both are re-appended after the
				// contents are replaced.
				ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
				mPicData.clear();
				mPicData.addAll(mUrls);
				mPicData.add("plus");
				mPicData.add("minus");
				mPicAdapter.notifyDataSetChanged();
			} else if(requestCode == ConstantParams.PiC_FROM_ALBUM){ // 选择图片
				if(data != null){
					boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
					if(isFromCamera){
						mImgFile = data.getStringExtra("imgPath");
						if(!TextUtils.isEmpty(mImgFile)){
							mPicData.remove("plus");
							mPicData.remove("minus");
							mPicData.add(mImgFile);
							mPicData.add("plus");
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						}else {
							Toast.makeText(this, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
						}
					}else {
						// Album selections are appended in their returned order; an empty
						// selection changes nothing.
						ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
						if(selectPics != null && selectPics.size() > 0) {
							mPicData.remove("plus");
							mPicData.remove("minus");
							mPicData.addAll(selectPics);
							mPicData.add("plus");
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if(requestCode == ConstantParams.RELEVANCE_ARTICLE){ // 收藏
				
				if(data == null){ 
					return;
				}
				// The collected item is copied field by field into a SquareDetailModle, so it can
				// be converted the same way as an internal article link.
				CollectModel collectModel = data.getParcelableExtra("tran_rich_relevance_model");
				SquareDetailModle model = new SquareDetailModle();
				if (collectModel != null) {
					model.setTitle(collectModel.getTitle());
					model.setSenderId(collectModel.getuId());
					model.setuName(collectModel.getuName());
					model.setSenderAvatarUrl(collectModel.getAvatar());
					model.setId(collectModel.getSquareId());
					model.setCategory(collectModel.getCategory());
					model.setThemeType(collectModel.getThemeType());
					model.setEdgeGraphUrl(collectModel.getEdgeGraphUrl());
					model.setCreateDatetime(collectModel.getCreateTime());
					model.setCompanyId(collectModel.getCompanyId());
					model.setAbstrt(collectModel.getAbstrt());
					commonAddModels.add(CommonAddUtils.convertFromSquareDetailModel(model));
					updateAddViewAndData();
				}
			} else if(requestCode == ConstantParams.RELEVANCE_TASK){ // 关联任务
				ScheduleModel scheduleModel = data.getParcelableExtra("tran_relevance_task_model");
				if (scheduleModel != null) {
					commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
					updateAddViewAndData();
				}
			} else if(requestCode == ConstantParams.RELEVANCE_FILE){ // 多文件选择
				ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
				doFileModels(fileModes);
			} else if(requestCode == ConstantParams.RELEVANCE_DIARY){ // 关联成果
				if(data == null){ 
					return;
				}
				AchieveModel achieveModel = data.getParcelableExtra("tran_relevance_achieve_model");
				if (achieveModel != null) {
					commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
					updateAddViewAndData();
				}
			} else if(requestCode == ConstantParams.RELEVANCE_ADDRESS){ // 位置
				// updateLocation adds nothing when the result carries no "location" extra.
				updateLocation(data);
				
			} else if(requestCode == ConstantParams.RELEVANCE_VIDEO){ // 摄像
				// A recorded video is added at once, named with the new-video prefix, the next
				// video number and ".mp4". This replaces the file name set just above; the size is
				// stored through bytes2kb.
				String path = data.getStringExtra("path");
				if(!TextUtils.isEmpty(path)){
					CommonAddModel addModel = new CommonAddModel();
					File file = new File(path);
					if(file != null){
						addModel.setFileSize(CommonMethod.bytes2kb(file.length()));
						addModel.setTitle(file.getName());
					}
					addModel.setType(CommonAddUtils.ADD_VIDEO);
					addModel.setIconId(R.drawable.type_video);
					addModel.setUrl(path);
					// 重写命名规则
					addModel.setTitle(getString(R.string.new_video_name)+getTypeNum(CommonAddUtils.ADD_VIDEO)+".mp4");
					commonAddModels.add(addModel);
					updateAddViewAndData();
				}
			} else if(requestCode == ConstantParams.RELEVANCE_OUT_LINK){ // 导入外联链接
				// An empty link shows a toast and returns before the scroll. Otherwise
				// toGetNewsInfo resolves the link on the server.
				String inputUrl = data.getStringExtra("out_link");
				if(StringUtils.isEmpty(inputUrl)) {
					Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
					return;
				}
				toGetNewsInfo(inputUrl);
			} else if(requestCode == ConstantParams.RELEVANCE_RECORD){ // 录音
				// The default name is "Audio_" plus a time-based name. A non-empty "name" extra
				// replaces both the original name and the file name with that name plus ".m4a".
				String uri = data.getStringExtra("uri");
				String name = data.getStringExtra("name");
				String errString=TimeUtils.genTimeDataName(System.currentTimeMillis(),System.currentTimeMillis());
				AudioModel audioModel=new AudioModel();
				File file = new File(uri.replace("file://",""));
				if (file != null) {
					audioModel.setFileSize(file.length());
					audioModel.setFileName(file.getName());
				}
				audioModel.setUrl(uri);
				audioModel.setOriginalFileName("Audio_" + errString + ".m4a");
				audioModel.setMediaType("audio");
				if (!TextUtils.isEmpty(name)) {
					audioModel.setOriginalFileName(name + ".m4a");
					audioModel.setFileName(name + ".m4a");
				}
				commonAddModels.add(CommonAddUtils.convertFromAudioModel(audioModel, CommonAddUtils.ADD_RECORD));
				commonAddListAdapter.updateData(commonAddModels);
				
				// When the grid holds only "plus", the first attachment adds the "minus" tile so
				// delete mode becomes reachable.
				if(mPicData.size() == 1 && commonAddModels.size() > 0) {
					mPicData.add("minus");
					mPicAdapter.notifyDataSetChanged();
				}
			}
			// Skipped by the branches above that return early.
			scrollToBottom(mScroll,mInner);
		}
	}
	
	/**
	 * Routes the chosen files. Files of type 2, or whose name marks them as a picture, go into
	 * mPicData; every other file becomes an attachment, typed by its name as a recording, a video
	 * or a plain file. Pictures stop at nine: the count excludes the sentinels, so eight pictures
	 * plus "plus" and "minus" give size 10 and count 8. One more picture is added, and the next
	 * one stops the loop with a toast. New paths land after the sentinels, and
	 * updateAddViewAndData moves the sentinels back to the end.
	 */
	private void doFileModels(ArrayList<MyFileModel> fileModels) {
		if(fileModels == null || fileModels.isEmpty()){
			return;
		}
		for (MyFileModel myFileModel : fileModels) {
			myFileModel.setName(FileUtils.getFileShowName(myFileModel.getName()));
			if(myFileModel.getFileType() != 2 
					&& !FileUtils.isPic(myFileModel.getName())){
				if(FileUtils.isAudio(myFileModel.getName())){
					commonAddModels.add(CommonAddUtils.convertFromMyFileModel(myFileModel, CommonAddUtils.ADD_RECORD));
				}else if(FileUtils.isVideo(myFileModel.getName())){
					commonAddModels.add(CommonAddUtils.convertFromMyFileModel(myFileModel, CommonAddUtils.ADD_VIDEO));
				}else {
					commonAddModels.add(CommonAddUtils.convertFromMyFileModel(myFileModel, CommonAddUtils.ADD_FILE));
				}
				continue;
			}
			int factSize = mPicData.size();
			if(mPicData.contains("minus")){
				factSize--;
			}
			if(mPicData.contains("plus")){
				factSize--;
			}
			if(factSize >= 9){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
				break;
			}
			mPicData.add(myFileModel.getFilePath());
		}
		updateAddViewAndData();
	}

	/**
	 * Latitude goes into locationX and longitude into locationY; the location title is stored as
	 * the address.
	 */
	private void updateLocation(Intent data) {
		CardLocation location = data.getParcelableExtra("location"); // location是CardLocation
		if(location != null) {
			LocationAddModel locationAddModel = new LocationAddModel();
			locationAddModel.setLocationX(location.getLatitude());
			locationAddModel.setLocationY(location.getLongitude());
			locationAddModel.setLocationName(location.getLocationName());
			locationAddModel.setLocationAddress(location.getLocationTitle()); // 详细地址
			commonAddModels.add(CommonAddUtils.convertFromLocationAddModel(locationAddModel));
			updateAddViewAndData();
		}
	}
 	
 	/**
 	 * Builds the multipart parameters, then hands them to toSendArticle. The send goes through
 	 * XHttpClient, so the progress dialog stays up until that request finishes.
 	 */
 	private class SubmitEditTask extends com.quadania.tw.utils.AsyncTask<Void, Void, Boolean> {
 		private XHttpParams params;
 		/**
 		 * The dialog text says notice or article depending on IS_ANNOUNCEMENT.
 		 */
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			String showToast = "";
 			if(FindConstant.IS_ANNOUNCEMENT) {
 				showToast = getResources().getString(R.string.send_notice);
 			} else {
 				showToast = getResources().getString(R.string.send_article);
 			}
 			mProgressDialog = new ProgressDialog(RecruitArticleActivity.this).show(
 					showToast);
 		}

 		/**
 		 * Local pictures become streams named "picture" plus their index in mPicData, keeping the
 		 * original extension; e.g. "/x/a.jpg" at index 0 becomes part "picture0" with file name
 		 * "picture0.jpg". Paths starting with "http" are skipped. Any exception while reading
 		 * pictures returns false, and nothing is sent. The text fields, switch values and
 		 * attachment id lists are added afterwards.
 		 */
 		@Override
 		protected Boolean doInBackground(Void... args) {
 			this.params = new XHttpParamsWithToken(RecruitArticleActivity.this);
 			if (mPicData != null && mPicData.size() > 0) {
 				try {
 					for (int i = 0; i < mPicData.size(); i++) {
 						String uri = mPicData.get(i);
 						if(uri.equals("minus") || uri.equals("plus")) {
 							continue;
 						}
 						// Any path without a dot makes lastIndexOf return -1 and substring throw;
 						// the catch below then stops the submit.
 						String endContent = uri.substring(uri.lastIndexOf("."),
 								uri.length());
 						if (uri != null && !uri.startsWith("http")) {
 							this.params.put("picture" + i, BitmapUtils.inputStreamBitmap(uri),
 									"picture" + i + endContent);
 						}
 					}
 				} catch (RuntimeException e) {
 					e.printStackTrace();
 					return false;
 				} catch (Exception e) {
 					e.printStackTrace();
 					return false;
 				}
 			}
 			
 			// The "TECHNOLOGY" flow sends no "type"; every other flow sends "ARTICLE".
 			if(from_flag.equals("TECHNOLOGY")){
 				//技术分享
 			} else {
 				this.params.put("type", "ARTICLE");
 			}
 			this.params.put("userId", mLoginModel.getId());
 			this.params.put("title", StringUtils.checkNull(edtTitle.getText().toString()));
 			if (etActivityDetail.getText() != null && (!"".equals(edtTitle.getText().toString().trim()))) {
 				String content = etActivityDetail.getText().toString();
 				this.params.put("text", StringUtils.checkNull(content));
 			}else {
 				this.params.put("text", "");
 			}
 			this.params.put("signature", mLoginModel.getName());
 			this.params.put("receiverType", visibleType);
 			// Receiver ids are sent only for visibility types that target specific groups or a
 			// company.
 			if(!"FRN_PUBL".equals(visibleType) && !"ALL".equals(visibleType)) {
 				this.params.put("receiverIds", StringUtils.checkNull(tempIds));
 			}
 			this.params.put("labelNames", StringUtils.checkNull(myLabels));
 			
 			// Video, recording and plain-file attachments are uploaded as streams numbered
 			// "file0", "file1"... in list order, with the attachment title as the file name.
 			// Links, tasks, diaries and locations are sent below as id or coordinate strings.
 			if(commonAddModels != null && commonAddModels.size() > 0) {
 				int index = 0;
 				for (CommonAddModel commonAddModel : commonAddModels) {
 					// 只上传视频、音频和普通文件
 					if(commonAddModel.getType() != CommonAddUtils.ADD_VIDEO
 	 						&& commonAddModel.getType() != CommonAddUtils.ADD_RECORD
	 						&& commonAddModel.getType() != CommonAddUtils.ADD_FILE) {
 						continue;
 					}
 					
 					String path = commonAddModel.getUrl();
 					String fileName = commonAddModel.getTitle();
 					InputStream inputStream = FileUtils.getLocalInputStream(path);
 					this.params.put("file" + index ++, inputStream, fileName);
 				}
 			}
 			
 			// Each of these helpers reads the same commonAddModels list and picks one kind of
 			// attachment.
 			String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
 			this.params.put("interiorLinkId", StringUtils.checkNull(urls));
 			String ids = CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK);
 			this.params.put("outerLinkId", StringUtils.checkNull(ids));
 			
 			//任务id
 			String taskIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK);
 			this.params.put("relationTaskIds", StringUtils.checkNull(taskIds));
 			//日志id
 			String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY);
 			this.params.put("relationDiaryIds", StringUtils.checkNull(dairyIds));
 			//坐标字符串
 			String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
 			this.params.put("coordinateStr", StringUtils.checkNull(coordinateStr));
 			
 			//是否开启未读成员特殊标记
 			this.params.put("usingUnread", String.valueOf(isUsingUnread));
 			//是否开启查看未读结果ID列表
 			this.params.put("openUnreadResult", String.valueOf(isOpenUnReadResult));
 			this.params.put("menuId", menuId);
 			//是否允许分享
 			this.params.put("allowShare",  isAllowShare);
 			
 			this.params.put("clientId", mClientId);
 			return true;
 		}
 		
 		/**
 		 * On success the dialog stays open for the POST; on failure it is dismissed and an error
 		 * toast is shown.
 		 */
 		@Override
 		protected void onPostExecute(Boolean result) {
 			super.onPostExecute(result);
 			if(result){
 				toSendArticle(params);
 			} else {
 				if (mProgressDialog != null && mProgressDialog.isShowing()) {
 					mProgressDialog.dismiss();
 				}
 				Toast.makeText(RecruitArticleActivity.this, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
 			}
 		}
 	}
	
	
	/**
	 * 发送
	 * @param params
	 */
	private void toSendArticle(XHttpParams params) {
		// The endpoint depends on the mode: FROM_WHERE 2 posts a group announcement and 3 a group
		// share. Other modes post to the square, using the technology endpoint when from_flag is
		// "TECHNOLOGY". Without network only the dialog is dismissed, so the form stays as it is
		// and is saved as a draft on exit.
		if(XHttpHelper.checkHttp(this)) {
			String url = "";
			if(FindConstant.FROM_WHERE == 2) {
				url = URLList.getFullUrl("/rest/group/announcement/add-item.json");
			}else if(FindConstant.FROM_WHERE == 3) {
				url = URLList.getFullUrl("/rest/group/share/add-item.json");
			} else {
				if("TECHNOLOGY".equals(from_flag)){
					//技术分享
					url = URLList.getFullUrl("/rest/square/add-item-technology.json");
				} else {
					url = URLList.getFullUrl("/rest/square/add-item.json");
				}
			}
			XHttpClient.post(url, params, new XHttpHandler(this,false,getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// A null result leaves isSuccessful false, so the content is kept as a draft
					// when the screen closes.
					JSONObject jsonObject = XHttpHelper.checkError(RecruitArticleActivity.this, responseBody);
					if (jsonObject != null) {
						FindConstant.SUCCESS_SEND = true;
						JSONObject contentObject =jsonObject.optJSONObject("content");
						if (contentObject != null) {
							// topicIds may hold several comma-separated ids;
							// toInsertNewSquareModel writes one local row per id.
							squareId = contentObject.optString("squareId");
							edgeGraphUrl=contentObject.optString("edgeGraphUrl");
							topicId=contentObject.optString("topicIds");
						}
						
						// Only the square modes (FROM_WHERE 1 and 5) write local rows and send the
						// broadcast, whose "do" extra is "send" followed by titleName; group posts
						// do neither.
						if(FindConstant.FROM_WHERE ==1 || FindConstant.FROM_WHERE == 5) {
							toInsertNewSquareModel();
							Intent intent=new Intent();
							intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
							intent.putExtra("do", "send"+titleName);
							sendBroadcast(intent);
						}
						// Deletes the draft from the same store, under the same key, that
						// initDraftData and toSaveMyData use.
						if(FindConstant.FROM_WHERE == 1) {
							ConstantParams.toDeleteSp(RecruitArticleActivity.this,
									TextUtils.isEmpty(groupId) ? "find_create_new_article" : "find_create_new_article" + groupId);
						} else {
							if(FindConstant.IS_ANNOUNCEMENT) {
								ConstantParams.toDeleteGroupSp(RecruitArticleActivity.this,
										TextUtils.isEmpty(groupId) ? "find_create_new_notice" : "find_create_new_notice" + groupId);
							} else {
								ConstantParams.toDeleteGroupSp(RecruitArticleActivity.this, 
										TextUtils.isEmpty(groupId) ? "find_create_new_article" : "find_create_new_article" + groupId);
							}
						}
						// Set before finish so that onDestroy does not save the sent content as a
						// draft.
						isSuccessful = true;
						Toast.makeText(RecruitArticleActivity.this, RecruitArticleActivity.this.getResources()
								.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
						// The result reuses the launch intent and adds the new square id, cover
						// image, title and receiver ids.
						Intent intent = getIntent();
						intent.putExtra("squareId", squareId);
						intent.putExtra("imageUrl", edgeGraphUrl);
						intent.putExtra("title", StringUtils.checkNull(edtTitle.getText().toString()));
						intent.putExtra("groupId", tempIds);
						RecruitArticleActivity.this.setResult(Activity.RESULT_OK, intent);
						RecruitArticleActivity.this.finish();
					} else {
						isSuccessful = false;
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Dismisses the progress dialog when the request ends.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * 初始化标签
	 */
	private void toInitLabelViews(String labels) {
		// Rebuilds the label chips from a comma-separated string; e.g. "a,b" gives two chips
		// tagged "a" and "b", and null or blank leaves the layout empty. Because all views are
		// removed first, it can be called again when LabelActivity returns.
		flLabels.removeAllViews();
		if(labels!=null && (!"".equals(labels.trim()))){
			if(labels.contains(",")){
				String myLabels[]=labels.split(",");
				final int size=myLabels.length;
				for (int j = 0; j < size; j++) {
					View view=mInflater.inflate(R.layout.label_tv_item, null, false);
					TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
					tvTitle.setText(myLabels[j]);
					tvTitle.setTag(myLabels[j]);
					view.setTag(myLabels[j]);
					flLabels.addView(view);
				}
				
			}else{
				View view=mInflater.inflate(R.layout.label_tv_item, null, false);
				TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
				tvTitle.setText(labels);
				tvTitle.setTag(labels);
				view.setTag(labels);
				flLabels.addView(view);
			}
		}
	}
	
	/**
	 * Waits 500 ms on a worker thread so the newly added rows can be laid out, then posts to
	 * handler, created on the UI thread, to scroll. The offset is the inner view's measured height
	 * minus the scroll view's height, clamped at 0; e.g. 1800 and 1200 give 600, and content
	 * shorter than the viewport gives 0.
	 */
	public void scrollToBottom(final View scroll, final View inner) {
		mPicGrid.setFocusable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int offset = inner.getMeasuredHeight() - scroll.getHeight();
						if (offset < 0) {
							offset = 0;
						}
						scroll.scrollTo(0, offset);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Back finishes the screen directly, which reaches onDestroy and its draft save. Every key
	 * returns false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}
	
	/**
	 * Shared with both adapters. For message 4097, when mPicData has exactly two entries, "minus"
	 * is removed and delete mode is toggled on both adapters before the grid is refreshed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097://单个删除后，恢复到非删除状态
				if(mPicData.size() == 2) {
					mPicData.remove("minus");
					commonAddListAdapter.changeShowDelete();
					mPicAdapter.changeShowDelete();
					mPicAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};	

	/**
	 * The draft is saved before IS_ANNOUNCEMENT is reset, because toSaveMyData picks the notice or
	 * article key from that flag. Resetting the flag here also means the next screen reads it as
	 * false unless a caller sets it again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!isSuccessful) {
			toSaveMyData();
		}
		FindConstant.IS_ANNOUNCEMENT = false;
	}
	
	/**
	 * 发送不成功时保存草稿
	 */
	private void toSaveMyData() {
		// Saves the form as a draft. Pictures, with the sentinels removed, are joined with a
		// trailing comma: ["a.jpg","b.jpg"] gives "a.jpg,b.jpg,", which initDraftData splits back
		// into two paths. Attachments are stored as a JSON array of each model's getJson. The
		// store and key follow the same FROM_WHERE, IS_ANNOUNCEMENT and groupId rules as loading
		// and deleting. Removing the sentinels changes mPicData itself.
		FindNewSaveModel detailModle = new FindNewSaveModel();
		detailModle.setTitle(StringUtils.checkNull(edtTitle.getText().toString().trim()));
		detailModle.setContent(StringUtils.checkNull(etActivityDetail.getText().toString()));
		String pic = "";
		if (mPicData != null && mPicData.size() > 0) {
			mPicData.remove("minus");
			mPicData.remove("plus");
			for(String s : mPicData) {
				pic = pic + s + ",";
			}
			detailModle.setImageUrls(pic);
		}
		
		if(commonAddModels != null && commonAddModels.size() > 0) {
			JSONArray array=new JSONArray();
			for (CommonAddModel commonAddModel : commonAddModels) {
				array.put(commonAddModel.getJson());
			}
			detailModle.setCommonAddModels(array.toString());
		}
		
		detailModle.setArrangeName(StringUtils.checkNull(tvGroupName.getText().toString().trim()));
		detailModle.setVisibleType(visibleType);
		detailModle.setArrangeId(tempIds);
		detailModle.setUsingUnread(isUsingUnread);
		detailModle.setOpenUnreadResult(isOpenUnReadResult);
		detailModle.setMyLabels(myLabels);
		
		if(FindConstant.FROM_WHERE == 1) {
			ConstantParams.toSaveLastData(detailModle, RecruitArticleActivity.this, 
					TextUtils.isEmpty(groupId) ? "find_create_new_article" : "find_create_new_article" + groupId);
		} else {
			if(FindConstant.IS_ANNOUNCEMENT) {
				
				ConstantParams.toSaveGroupLastData(detailModle, RecruitArticleActivity.this, 
						TextUtils.isEmpty(groupId) ? "find_create_new_notice" : "find_create_new_notice" + groupId);
			} else {
				ConstantParams.toSaveGroupLastData(detailModle, RecruitArticleActivity.this, 
						TextUtils.isEmpty(groupId) ? "find_create_new_article" : "find_create_new_article" + groupId);
			}
		}
	}
	
	

	/**
	 * Does nothing when topicIds is null or empty; otherwise inserts one local row per
	 * comma-separated id, e.g. "t1,t2" gives two rows.
	 */
	private void toInsertNewSquareModel() {
		if(topicId != null && (!"".equals(topicId))) {
            if(topicId.contains(",")){
                //批量插入话题
                String mTopicIds[]=topicId.split(",");
                final int topicNum=mTopicIds.length;
                if(topicNum>0){
                    for (int i = 0; i < topicNum; i++) {
                        final String myTopicId=mTopicIds[i];
                        toInsertMyData(myTopicId);
                    }
                }
            }else{
                toInsertMyData(topicId);
            }
        }
	}

	
	/**
	 * Builds a local square row for the sent article from the form and the logged-in user. The
	 * abstract is the body cut to 20 characters, e.g. a 25-character body keeps its first 20. The
	 * counters start at "0", and the stored topic id joins the topic id with menuId, e.g. "t1" and
	 * "m2" give "t1m2".
	 */
	private void toInsertMyData(String topicId) {
		long time = System.currentTimeMillis();
        SquareDetailModle model = new SquareDetailModle();
        /**
         * 设置帖子内容
         */
        String content = etActivityDetail.getText().toString();
        if (content != null && content.length() <= 20) {
            model.setAbstrt(StringUtils.checkNull(content));
        } else if (content != null && content.length() > 20) {
            final String myAbsStr = content.substring(0, 20);
            model.setAbstrt(StringUtils.checkNull(myAbsStr));
        }
        model.setComentCnt("0");
        model.setCreateDatetime(time);
        model.setDsId("");
        model.setFromWho(mLoginModel.getName());
        model.setHotspot(false);
        model.setLastUpdateDatetime(String.valueOf(time));
        model.setMondo("");
        model.setMondoPicUrl("");
        model.setPraiseCnt("0");
        model.setThemeType("ARTICLE"); // 主题类型为文章
        model.setTitle(StringUtils.checkNull(edtTitle.getText().toString()));
        model.setRecommendGrade("");
        model.setHotGrade("");
        model.setSenderAvatarUrl(mLoginModel.getAvatar());
        model.setCategory(from_flag);
        model.setDistillate(false);
        model.setDistilateWeight("");
        model.setSenderId(mLoginModel.getId());
        model.setEdgeGraphUrl("");

        model.setTopicId(topicId+menuId);
        model.setCompanyId(companyId);
        model.setTopicName(titleName);
        SquareDealDBHelper.insertSquareModel(model);
	}
	
	/**
	 * Asks for an outer link in a dialog. An empty entry shows a toast; a non-empty one is passed
	 * to toGetNewsInfo and the dialog is dismissed.
	 */
	private void createDialogShow(){
		//1.创建LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		//2.得到布局文件中的控件
		final View view=inflater.inflate(R.layout.find_dialog_view, null);
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
		DialogUtils.createViewDialog(this,0,view,R.string.find_out_url_hint,0,getString(R.string.sure), // 导入外联链接
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							EditText etOutUrl=(EditText)view.findViewById(R.id.etOutUrl);
							etOutUrl.requestFocus();
							String inputUrl = etOutUrl.getText().toString();
							if(StringUtils.isEmpty(inputUrl)) {
								Toast.makeText(RecruitArticleActivity.this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
							} else {
								toGetNewsInfo(inputUrl);
								dialog.dismiss();
							}
					}
				}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
					}

				}).show();
	}
	
	/**
	 * Sends the URL to the news-info endpoint. When the response holds a "news" object, Gson
	 * parses it into a FindOuterLinkModel, which is appended as an outer-link attachment; a
	 * response without "news" adds nothing. Without network nothing is sent.
	 */
	private void toGetNewsInfo(String inputUrl) {
		if(XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("url", inputUrl);
			params.put("customUuid", "customUuid");
			
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,true,mContext.getString(R.string.operating),true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject json = XHttpHelper.checkError(RecruitArticleActivity.this.mContext, responseBody);
					if(json != null) {
						JSONObject galleryObj = json.optJSONObject("news");
						if (galleryObj == null) {
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<FindOuterLinkModel>(){}.getType(); 
						FindOuterLinkModel findOuterLinkModel = gson.fromJson(galleryObj.toString(), type);
						commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
						
						commonAddListAdapter.updateData(commonAddModels);
						if(mPicData.size() == 1 && commonAddModels.size() > 0) {
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						}
					}
				}
			});

		}
	}
	
	/**
	 * Refreshes the attachment list and normalizes the grid's sentinels. "plus" is moved or added
	 * to the end, and "minus" follows it once there is at least one picture or attachment; e.g.
	 * ["a.jpg"] becomes ["a.jpg","plus","minus"], and an empty grid with no attachments becomes
	 * ["plus"]. The grid adapter is notified only inside the branch that places "minus".
	 */
	private void updateAddViewAndData() {
		commonAddListAdapter.updateData(commonAddModels);
		mPicData.remove("plus");
		mPicData.add("plus");
		if(mPicData.size() > 1 || commonAddModels.size() > 0) {
			mPicData.remove("minus");
			mPicData.add("minus");
			mPicAdapter.notifyDataSetChanged();
		}

	}
	
	//视频
    private void showVideoDialog(final CommonAddModel model){
    	// Asks for a video name, prefilled with the new-video prefix and the next number. The
    	// dialog cannot be cancelled, so the user must confirm or delete. An empty name shows a
    	// toast and opens the dialog again; a valid name gets ".mp4" and the model joins the
    	// attachments. Delete removes the file at the model's URL.
    	final EditText editText=new EditText(this);
    	editText.setText(getString(R.string.new_video_name)+getTypeNum(CommonAddUtils.ADD_VIDEO));
	    Dialog dialog=DialogUtils.createViewDialog(this,0,editText,R.string.input_video_name,0,"确认",new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface d, int which) {
	  				if(TextUtils.isEmpty(editText.getText().toString())){
	  					ToastUtils.show(RecruitArticleActivity.this, getString(R.string.video_name_null),Toast.LENGTH_SHORT);
	  					showVideoDialog(model);
	  				}else{
	  					model.setTitle(editText.getText().toString()+".mp4");
	  					commonAddModels.add(model);
	  					updateAddViewAndData();
	  				}
	  			}
	  		},"删除",new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface dialog, int which) {
	  				FileUtils.deleteFile(model.getUrl());
	  			}
	  		});
  		dialog.setCanceledOnTouchOutside(false);
  		dialog.setCancelable(false);
  		dialog.show();
  		editText.setSelection(editText.getText().toString().length());
    }
    //音频
    private void showAudioDialog(final AudioModel model){
    	// Same flow for recordings. A non-empty name becomes both the original and the file name
    	// with ".m4a", and the model is converted to a recording attachment. The "minus" tile is
    	// added when the grid held only "plus". Delete removes the recorded file.
    	final EditText editText=new EditText(this);
    	editText.setText(getString(R.string.new_audio_name)+getTypeNum(CommonAddUtils.ADD_RECORD));
	    Dialog dialog=DialogUtils.createViewDialog(this,0,editText,R.string.input_audio_name,0,"确认",new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface d, int which) {
	  				if(TextUtils.isEmpty(editText.getText().toString())){
	  					ToastUtils.show(RecruitArticleActivity.this, getString(R.string.audio_name_null),Toast.LENGTH_SHORT);
	  					showAudioDialog(model);	
	  				}else{
	  					model.setOriginalFileName(editText.getText().toString()+".m4a");
	  					model.setFileName(editText.getText().toString()+".m4a");
	  					commonAddModels.add(CommonAddUtils.convertFromAudioModel(model,CommonAddUtils.ADD_RECORD));
	  					commonAddListAdapter.updateData(commonAddModels);
	  					if(mPicData.size() == 1 && commonAddModels.size() > 0) {
	  						mPicData.add("minus");
	  						mPicAdapter.notifyDataSetChanged();
	  					}
	  				}
	  			}
	  		},"删除",new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface dialog, int which) {
	  				FileUtils.deleteFile(model.getUrl());
	  			}
	  		});
  		dialog.setCanceledOnTouchOutside(false);
  		dialog.setCancelable(false);
  		dialog.show();
  		editText.setSelection(editText.getText().toString().length());
    }
    
    /**
     * Returns one more than the number of attachments of the given type, so the first recording is
     * numbered 1, and with two already present the next is 3.
     */
    private int getTypeNum(int type){
    	int num=1;
    	if(commonAddModels!=null && commonAddModels.size()>0){
    		for (CommonAddModel item : commonAddModels) {
    			if(item.getType()==type){
    				num++;
    			}
    		}
    	}
    	return num;
    }
    
    /**
     * Indexes commonAddModels by list position, the same list the adapter was built with.
     * Recordings open the player through doAudioModel, videos open VideoPreviewActivity with a
     * zoom transition, and other attachment types do nothing on click.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener{
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
    		CommonAddModel commonAddModel = commonAddModels.get(position);
    		if(commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
    			doAudioModel(commonAddModel);
    		} else if(commonAddModel.getType() == CommonAddUtils.ADD_VIDEO ) {//摄像
    			Intent intent=new Intent(mContext, VideoPreviewActivity.class);
    			intent.putExtra("model",new VideoFileModel(commonAddModel));
    			mContext.startActivity(intent);
    			overridePendingTransition(R.anim.zoom_in, 0);
    		}
    	}
    }
}
