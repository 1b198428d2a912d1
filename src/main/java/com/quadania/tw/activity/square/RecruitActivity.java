/*
 * Runs a form for creating a recruiting event: title, details, sign-up start and end times, an
 * attendee cap, who can see it, labels, images and other attachments. onCreate builds default
 * times, binds views, fills them from intent extras and any saved draft, then wires click
 * handlers; this order matters because initData writes the times that toInitNowDate prepares.
 * Pressing done runs getRichContent, which validates and starts SubmitEditTask; that task builds
 * multipart parameters in the background and hands them to toSendActivity, which posts to an
 * endpoint chosen by FindConstant.FROM_WHERE. mPicData and commonAddModels are shared by the grid,
 * the attachment list, draft saving and submission. If the activity is destroyed without a
 * successful send, the form is saved as a draft for the next launch.
 */
package com.quadania.tw.activity.square;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import com.quadania.tw.richtext.edit.OnActionRecorderListener;
import com.quadania.tw.richtext.edit.RecordActionView;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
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
import com.quadania.tw.view.datedialog.DateTimePickerDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建招募活动
 */
@SuppressLint("SimpleDateFormat")
public class RecruitActivity extends BaseActionBarActivity implements View.OnClickListener {
	/** input */
	private EditText etActivityDetail;
	private EditText edtTitle;
	/**
	 * Attendee cap; getRichContent accepts an integer from 1 to 300, and an empty field means no
	 * upperLimit is sent.
	 */
	private EditText etAttendPerson;
	/** select */
	private TextView tvSignStartTime;//报名开始时间
	private TextView tvSignEndTime;//报名结束时间
	private LinearLayout llSignStartTime;
	private LinearLayout llSignEndTime;
	private TextView tvGroupName;
	private RelativeLayout reLabels;//附加标签
	/** grid */
	private ExpandableHeightGridView mPicGrid;
	private TaskPicListAdapter mPicAdapter;
	private List<CommonAddModel> commonAddModels;
	private CommonAddPopupWindow commonAddPopupWindow;//选择上传文件
	private FlowLayout flLabels;
	private ScrollView mScroll;
	private View mInner;
	private MyEditListView commonAddListview;
	private MediaManager mMediaManager;
	private CommonAddListAdapter commonAddListAdapter;
	/**
	 * Image paths (local files or http URLs) followed by the marker entries "plus" and "minus",
	 * which the grid shows as add and delete tiles. The grid adapter gets this list through
	 * updateData at the end of initData.
	 */
	private ArrayList<String> mPicData;
	private RecordActionView mRecordActionView;
	private LayoutInflater mInflater;
	/**
	 * Shown in SubmitEditTask.onPreExecute; dismissed in toSendActivity's onFinish, when there is
	 * no network, or when building the parameters fails.
	 */
	private Dialog mProgressDialog;
	private ArrayList<GroupModel> mGroupList;
	private CompanyInfoModel defaultCompanyInfo;
	/**
	 * Last image path returned by the camera, editor or album flow.
	 */
	private String mImgFile;
	
	//区域可见
	private String visibleType = "FRN_PUBL";
	private View mVisibleLine;
	private RelativeLayout relVisibleCircle;//可见范围
	private String tempNames = "";//选择群组名称
	/**
	 * Comma-joined ids of the chosen receivers (group ids or the default company uuid); saved in
	 * drafts and returned to the caller as groupId.
	 */
	private String tempIds = "";//选择群组id
	/**
	 * Set to true only after the server accepts the post; onDestroy saves a draft only while this
	 * is false.
	 */
	private boolean isSuccessful = false;
	/**
	 * Filled from the response field topicIds, which can hold several comma-separated ids;
	 * toInsertNewSquareModel inserts one local record per id.
	 */
	private String topicId = "";//话题Id
	private String titleName = "";
	private String companyId = "";
	private String from_flag = "";
	private String squareId = "";
	private String menuId = "";
	private LinearLayout llIsAttend;
	private RadioButton rb1IsAttend;
	private LinearLayout llIsAllowShare;
	private RadioButton rbIsAllowShare;
	private LinearLayout llIsUsingUnread;
	private RadioButton rbIsUsingUnread;
	private LinearLayout llIsOpenUnReadResult;
	private RadioButton rbIsOpenUnReadResult;
	
	/**
	 * Comma-separated label names. They come from the intent's "title" extra, a draft, or
	 * LabelActivity, are drawn by toInitLabelViews and are sent as labelNames.
	 */
	private String myLabels;
	/**
	 * Default sign-up window texts built by toInitNowDate and shown by initData unless a draft
	 * overrides them.
	 */
	private String signStartTime;
	private String signEndTime;
	/**
	 * Switch state sent as whetherBowOut, as the text "true" or "false".
	 */
	private boolean isAttend = true;
	/**
	 * 0 or 1. In onClick, turning this off also resets isOpenUnReadResult, and isOpenUnReadResult
	 * can be switched on only while this is 1.
	 */
	private int isUsingUnread = 0;
	private int isOpenUnReadResult = 0;
	/**
	 * Sent as allowShare; it starts at 1 and is not restored from or saved to drafts.
	 */
	private int isAllowShare = 1;
	private String edgeGraphUrl;
	/**
	 * Request codes for LabelActivity and SquareVisibleCircleActivity; onActivityResult tells the
	 * results apart by them.
	 */
	private static final int LABEL_FLAG = 5;
	private static final int RESULT_GROUP = 0x0001;
	
	/**
	 * Receives a finished recording from mRecordActionView and asks the user to name it before it
	 * becomes an attachment.
	 */
	OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {
		@Override
		public void onFinish(String uri, long millDuration) {
			// The same timestamp is passed twice; the result only builds the default name
			// "Audio_<time>.m4a", which showAudioDialog replaces with the name the user enters.
			String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
			AudioModel model = new AudioModel();
			File file = new File(uri.replace("file://", ""));
			if (file != null ) {
				model.setFileSize(file.length());
				model.setFileName(file.getName());
			}
			model.setUrl(uri);
            model.setOriginalFileName("Audio_" + time + ".m4a");
            model.setMediaType("audio");
            showAudioDialog(model);
		}
	};
	
	/**
	 * Handles taps in the attachment popup. This listener acts only on position 6, which asks for
	 * a link URL, and position 7, which starts the recorder.
	 */
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 6:
				createDialogShow();
				break;
			case 7:
				Intent intent = new Intent(RecruitActivity.this, AudioM4aActivity.class);
				// The default title carries the next number for its type; with two recordings
				// already attached, getTypeNum returns 3.
				intent.putExtra("title",getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
				startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
				break;
			}
		}
	};
	/**
	 * Request code for the large-image viewer opened from the grid; it returns the edited list of
	 * image URLs.
	 */
	private static final int RESULT_PIC_CHANGE = 0x000a;
	/**
	 * Fixed when the activity is created, so every submit attempt from this screen sends the same
	 * clientId.
	 */
	private String mClientId = System.currentTimeMillis()+"";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_recruitment);
		mGroupList = new ArrayList<GroupModel>();
		mContext = this;
		
		// toInitNowDate must run before initData, which puts signStartTime and signEndTime into
		// the views.
		toInitNowDate();
		initView();
		initData();
		initAction();
		initActionBar();
	}
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.recruit_activity));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	/**
	 * 点击完成按钮，校验后发送请求
	 */
	public void getRichContent() {
		// Hides the keyboard for all three inputs before any toast, so the message is not covered.
		CommonMethod.hidenKeyborad(etActivityDetail);
		CommonMethod.hidenKeyborad(etAttendPerson);
		CommonMethod.hidenKeyborad(edtTitle);
		
		// A second tap within Utils' double-click window is ignored, so the task is not started
		// twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
	
		// The empty then-branch with an else means only a title that is not blank after trim
		// passes; "   " counts as missing.
		if (edtTitle.getText() != null && (edtTitle.getText() == null ? false : "".equals(edtTitle.getText()
				.toString().trim()) ? false : true)) {
			
		}else {
			Toast.makeText(this, getString(R.string.input_activity_title_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The 40-character limit counts the untrimmed text, so surrounding spaces count toward it.
		if (edtTitle.getText() != null && edtTitle.getText().length() > 40) {
			Toast.makeText(this,getString(R.string.input_title_length), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (etActivityDetail.getText() != null
				&& etActivityDetail.getText().length() > 10000) {
			Toast.makeText(this, getString(R.string.input_content_length), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The picker's clear button can empty this field, and an empty start time stops the submit
		// here.
		if (tvSignStartTime.getText() != null && (tvSignStartTime.getText() == null ? false : 
			"".equals(tvSignStartTime.getText().toString()) ? false : true)) {
		}else {
			Toast.makeText(this, getString(R.string.sign_start_date), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (tvSignEndTime.getText() != null && (tvSignEndTime.getText() == null ? false : 
			"".equals(tvSignEndTime.getText().toString()) ? false : true)) {
		}else {
			Toast.makeText(this, getString(R.string.sign_end_date), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Example: "0" and "301" are rejected, "300" passes, and an empty field skips the check.
		if (etAttendPerson.getText() != null && !"".equals(etAttendPerson.getText().toString())) {
			int tempNum = Integer.parseInt(etAttendPerson.getText().toString());
			if (tempNum > 300) {
				Toast.makeText(this, getString(R.string.sign_person_max_hint), Toast.LENGTH_SHORT).show();
				return;
			}else if (tempNum == 0) {
				Toast.makeText(this, getString(R.string.sign_person_min_hint), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// toCompareTime returns 1 when start is after end and 0 when they are equal or either text
		// fails to parse, so only a start strictly before the end passes. For example, 09:00 to
		// 18:00 on the same day gives -1.
		int flagTwo = toCompareTime(tvSignStartTime.getText().toString(), tvSignEndTime.getText().toString());
		if (flagTwo == 1  || flagTwo == 0) {
			Toast.makeText(this, getString(R.string.sign_timehint_two), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Validation ends here; the rest of the work runs in SubmitEditTask and then
		// toSendActivity.
		new SubmitEditTask().executeNew();
	}

	/**
	 * 选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Leaving through home or back ends in onDestroy, which saves the draft.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_done:
				getRichContent();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds the default sign-up window: the dates CommonMethod.getDateAfter gives for offsets 1
	 * and 2 from now, at fixed times 09:00 and 18:00.
	 */
	private void toInitNowDate() {
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date signStartDate = CommonMethod.getDateAfter(date, 1);
		String signDeepStartDate = myFormatter.format(signStartDate);
		// With the pattern yyyy-MM-dd HH:mm, characters 0–4 are the year, 5–7 the month and 8–10
		// the day. The formatted time is dropped, and the result is year, year suffix, month,
		// month suffix, day, day suffix, then the fixed time.
		String signStartYear = signDeepStartDate.substring(0, 4);//年
		String signStartMonth = signDeepStartDate.substring(5, 7);//月
		String signStartDay = signDeepStartDate.substring(8, 10);//日
		signStartTime = signStartYear + getResources().getString(R.string.year) +
					    signStartMonth + getResources().getString(R.string.month) +
					    signStartDay + getResources().getString(R.string.day) + " 09:00";
		
		Date signEndDate = CommonMethod.getDateAfter(date, 2);
		String signDeepEndDate = myFormatter.format(signEndDate);
		String signEndYear = signDeepEndDate.substring(0, 4);//年
		String signEndMonth = signDeepEndDate.substring(5, 7);//月
		String signEndDay = signDeepEndDate.substring(8, 10);//日
		signEndTime = signEndYear + getResources().getString(R.string.year) +
				 	  signEndMonth + getResources().getString(R.string.month) +
				 	  signEndDay + getResources().getString(R.string.day) + " 18:00";
	}

	/** 
	 * 初始化View 
	 */
	private void initView() {
		mInflater = LayoutInflater.from(this);
		etActivityDetail = (EditText) findViewById(R.id.etActivityDetail);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		tvSignStartTime = (TextView) findViewById(R.id.tvSignStartTime);
		tvSignEndTime = (TextView) findViewById(R.id.tvSignEndTime);
		llSignStartTime = (LinearLayout) findViewById(R.id.llSignStartTime);
		llSignEndTime = (LinearLayout) findViewById(R.id.llSignEndTime);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		reLabels = (RelativeLayout) findViewById(R.id.reLabels);
		relVisibleCircle = (RelativeLayout) findViewById(R.id.relVisibleCircle);
		etAttendPerson = (EditText) findViewById(R.id.etAttendPerson);
		mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
		flLabels = (FlowLayout) findViewById(R.id.flLabels);
		mScroll = (ScrollView) findViewById(R.id.scroll);
		mInner = findViewById(R.id.inner);
		commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
		mVisibleLine = findViewById(R.id.mVisibleLine);
		llIsAttend = (LinearLayout) findViewById(R.id.llIsAttend);
		rb1IsAttend = (RadioButton) findViewById(R.id.rb1IsAttend);
		llIsAllowShare = (LinearLayout) findViewById(R.id.llIsAllowShare);
		rbIsAllowShare = (RadioButton) findViewById(R.id.rbIsAllowShare);
		llIsUsingUnread = (LinearLayout) findViewById(R.id.llIsUsingUnread);
		rbIsUsingUnread = (RadioButton) findViewById(R.id.rbIsUsingUnread);
		llIsOpenUnReadResult = (LinearLayout) findViewById(R.id.llIsOpenUnReadResult);
		rbIsOpenUnReadResult = (RadioButton) findViewById(R.id.rbIsOpenUnReadResult);
	}
	
	/**
	 * Resolves a playable URI in the app's "audio" cache directory through MediaManager and opens
	 * the player. mMediaManager is assigned in initData, so this works only after onCreate.
	 */
	public void doAudioModel(CommonAddModel model) {
		if (model != null && !"".equals(model.getUrl())) {
			File rootPath = StorageUtils.getIndividualCacheDirectory(this,
					"audio");
			Uri playUri = mMediaManager.getAacUri(rootPath.getAbsolutePath(),
					model.getUrl());
			Intent intent = new Intent(this, M4aPlayActivity.class);
			intent.putExtra("url", playUri.toString());
			startActivity(intent);
		} else {
			// Shown when the model is null or its URL is the empty string.
			Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 
	 * 初始化数据 
	 */
	private void initData() {
		// Steps run in a fixed order: adapters, switch visuals from the field defaults, intent
		// extras, visibility scope by FROM_WHERE, the draft overlay, and finally the grid markers
		// and label chips.
		Intent intent = getIntent();
		commonAddModels = new ArrayList<CommonAddModel>();
		
		mPicAdapter = new TaskPicListAdapter(this,mPicData,handler);
		mPicGrid.setAdapter(mPicAdapter);
		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped entry's value decides the action: the "plus" tile opens the picker,
				// the "minus" tile toggles delete mode, and anything else is an image.
				String url = mPicData.get(arg2);
				if (url.equals("plus")) {
					showAttachDialog();
				} else if (url.equals("minus")) {
					// Both adapters switch delete mode together, so images and attachments can be
					// removed in one mode.
					mPicAdapter.changeShowDelete();
					commonAddListAdapter.changeShowDelete();
				} else {
					// The markers are removed so the viewer sees only images. Markers are appended
					// after the images, so arg2 still indexes the same picture in urls.
					ArrayList<String> urls = new ArrayList<String>();
					urls.addAll(mPicData);
					urls.remove("minus");
					urls.remove("plus");
					Intent intent = ConstantParams.getBigImageChooseListIntent(RecruitActivity.this, urls, urls, PxUtils.dip2px(RecruitActivity.this,70), PxUtils.dip2px(RecruitActivity.this,70), arg2);
					startActivityForResult(intent, RESULT_PIC_CHANGE);
					overridePendingTransition(R.anim.zoom_in, 0);
				}
			}
		});
		
		// These set the switch visuals from the field defaults; a draft read further down may
		// overwrite them.
		if (isAllowShare == 1) {
			rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_on);
			rbIsAllowShare.setChecked(true);
		} else {
			rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_off);
			rbIsAllowShare.setChecked(false);
		}
		
		if(isAttend) { 
			rb1IsAttend.setBackgroundResource(R.drawable.switch_track_on);
			rb1IsAttend.setChecked(true);
		} else {
			rb1IsAttend.setBackgroundResource(R.drawable.switch_track_off);
			rb1IsAttend.setChecked(false);
		}
		
		if (isUsingUnread == 1) {
			rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
			rbIsUsingUnread.setChecked(true);
		} else {
			rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
			rbIsUsingUnread.setChecked(false);
		}
		
		if (isOpenUnReadResult == 1) {
			rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
			rbIsOpenUnReadResult.setChecked(true);
		} else {
			rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
			rbIsOpenUnReadResult.setChecked(false);
		}
		
		// Created here, after the adapter above; updateAddViewAndData at the end of this method
		// passes the list to the adapter.
		mPicData = new ArrayList<String>();
		// The "title" extra is used as the initial labels, and a draft's labels take its place.
		if (intent.hasExtra("title")) {
			String title = intent.getStringExtra("title");
			myLabels = title;
		}
		if (intent.hasExtra("titleName")) {
			titleName = intent.getStringExtra("titleName");
		}
		if (intent.hasExtra("companyId")) {
			companyId = intent.getStringExtra("companyId");
		}
		if (intent.hasExtra("from_flag")) {
			from_flag = intent.getStringExtra("from_flag");
		}
		
		if (intent.hasExtra("menuId")) {
			menuId = intent.getStringExtra("menuId");
		}
		
		// Outer links passed in by the caller become attachments before any draft attachments are
		// added.
		if (intent.hasExtra("outerLinkModel")) {
			ArrayList<FindOuterLinkModel> outerLinkModels = intent.getParcelableArrayListExtra("outerLinkModel");
			if (outerLinkModels != null) {
				List<CommonAddModel> models = CommonAddUtils.convertFromFindOuterLinkModels(outerLinkModels);
				if(models != null){
					commonAddModels.addAll(models);
				}
			}
		}
		
		mRecordActionView = new RecordActionView(this);
		mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
		mMediaManager = MediaManager.getInstance();
		
		commonAddListAdapter = new CommonAddListAdapter(this,commonAddModels,handler);
		commonAddListAdapter.setIsCreateOrEdit(true);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
				
		// Default times; a draft with stored times replaces them below.
		tvSignStartTime.setText(signStartTime);
		tvSignEndTime.setText(signEndTime);
		
		// FROM_WHERE 2 or 3 fixes the audience to the caller's group and loads group records for
		// it. FROM_WHERE 5 uses ALL and hides the scope row. Any other value uses the default
		// company if one is stored; otherwise visibleType stays FRN_PUBL.
		if (FindConstant.FROM_WHERE == 2 || FindConstant.FROM_WHERE == 3) {
			visibleType = "GROUP";
			tempIds = getIntent().getStringExtra("groupId");
			tempNames = getIntent().getStringExtra("groupName");
			GroupDBHelper memberDb = GroupDBHelper.getInstance();
			// The database is opened only around the query and closed right after.
			memberDb.openDatabase();
			mGroupList = memberDb.getGroups(tempIds);
			memberDb.closeDatabase();
			tvGroupName.setText(tempNames);
		} else if(FindConstant.FROM_WHERE == 5){
			visibleType = "ALL";
			relVisibleCircle.setVisibility(View.GONE);
			mVisibleLine.setVisibility(View.GONE);
		}else {
			if (SharedHelper.getDefaultCompany(this) != null) {
				defaultCompanyInfo = SharedHelper.getDefaultCompany(this);
				tempIds = defaultCompanyInfo.getCompanyUuid();
				visibleType = "COMPANY";
				if (defaultCompanyInfo.getCompanyName() != null) {
					tvGroupName.setText(defaultCompanyInfo.getCompanyName());
				}
			}
		}
		
		FindNewSaveModel detailModle;
		// Drafts for FROM_WHERE 1 use one store and all other values use the group store.
		// toSaveMyData and toSendActivity use the same split, so saving, loading and deleting stay
		// paired.
		if (FindConstant.FROM_WHERE == 1) {
			detailModle = ConstantParams.getLastData(this, "find_create_new_activity"); 
		}else {
			detailModle = ConstantParams.getLastGroupData(this, "find_create_new_activity");
		}
		
		// A saved draft overrides the defaults set above: title, dates, audience, labels,
		// attachments and switch states. For isAttend, both the switch and the field are
		// restored.
		if (detailModle != null) {
			if (!StringUtils.isEmpty(detailModle.getTitle())) {
				edtTitle.setText(detailModle.getTitle());
			}
			if (!StringUtils.isEmpty(detailModle.getContent())) {
				etActivityDetail.setText(detailModle.getContent());
			}
			String pics = detailModle.getImageUrls();
			if (!TextUtils.isEmpty(pics)) {
				// Drafts store images joined with a trailing comma; split drops the trailing empty
				// part, so "a.jpg,b.jpg," gives two entries.
				String[] picArr = pics.split(",");
				if (picArr != null && picArr.length > 0) {
					for (int i = 0; i < picArr.length; i++) {
						mPicData.add(picArr[i]);
					}
				}
			}
			
			String commonAddModelStr = detailModle.getCommonAddModels();
			if (!TextUtils.isEmpty(commonAddModelStr)) {
    			// Parses the JSON array toSaveMyData wrote from each model's getJson().
    			Gson gson = new Gson();
    			Type listType = new TypeToken<List<CommonAddModel>>() {}.getType();
    			List<CommonAddModel> models = gson.fromJson(commonAddModelStr, listType);
    			if (models != null) {
    				commonAddModels.addAll(models);
				}
    		}
			
			if (detailModle.getSignStartTime() != null) {
				tvSignStartTime.setText(detailModle.getSignStartTime());
			}
			if (detailModle.getSignEndTime() != null) {
				tvSignEndTime.setText(detailModle.getSignEndTime());
			}
			if (detailModle.getPersonNum() != null) {
				etAttendPerson.setText(detailModle.getPersonNum());
			}
			if (detailModle.getArrangeName() != null) {
				tvGroupName.setText(detailModle.getArrangeName());
			}
			if (detailModle.getArrangeId() != null) {
				tempIds = detailModle.getArrangeId();
			}
			if (!StringUtils.isEmpty(detailModle.getMyLabels())) {
				myLabels = detailModle.getMyLabels();
			}
			if (detailModle.getVisibleType() != null) {
				visibleType = detailModle.getVisibleType();
				// Only ids are stored in drafts, so group names and records are read again from
				// the database for those ids; mGroupList is later passed as the preselection.
				if ("GROUP".equals(visibleType)) {
					GroupDBHelper memberDb = GroupDBHelper.getInstance();
					memberDb.openDatabase();
					tempNames = memberDb.getGroupNamesByIds(tempIds);
					mGroupList = memberDb.getGroups(tempIds);
					memberDb.closeDatabase();
				}
			}
			
			// Places the cursor after a restored title.
			String title = edtTitle.getText().toString();
			if (title != null && !"".equals(title)) {
				edtTitle.setSelection(title.length());
			}
			
			if (detailModle.isAttendActivity()) {
				rb1IsAttend.setBackgroundResource(R.drawable.switch_track_on);
				rb1IsAttend.setChecked(true);
				isAttend = true;
			} else {
				rb1IsAttend.setBackgroundResource(R.drawable.switch_track_off);
				rb1IsAttend.setChecked(false);
				isAttend = false;
			}
			
			if (detailModle.getUsingUnread() == 1) {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
				rbIsUsingUnread.setChecked(true);
				isUsingUnread = 1;
			} else {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
				rbIsUsingUnread.setChecked(false);
				isUsingUnread = 0;
			}
			
			if (detailModle.getOpenUnreadResult() == 1) {
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
				rbIsOpenUnReadResult.setChecked(true);
				isOpenUnReadResult = 1;
			} else {
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
				rbIsOpenUnReadResult.setChecked(false);
				isOpenUnReadResult = 0;
			}
		}
		
		// Places the markers after any draft images and hands mPicData to the grid adapter, then
		// draws the labels.
		updateAddViewAndData();
		toInitLabelViews(myLabels);
	}
	
	/**
	 * 选择图片或拍照
	 */
	private void showAttachDialog() {
		// The popup is created once and given the current mPicData each time it opens.
		InputMethodUtils.closeInputMethod(RecruitActivity.this);
		if (commonAddPopupWindow == null) {
			commonAddPopupWindow = new CommonAddPopupWindow(this, itemsOnClick, mPicData);
		}else {
			commonAddPopupWindow.updateData(mPicData);
		}
		commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Asks for a link URL in a custom dialog; a non-empty URL is fetched through toGetNewsInfo.
	 */
	private void createDialogShow(){
		// 自定义对话框
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.find_dialog_view, null);
		// Requests focus and the soft keyboard so the URL field is ready for typing.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
		DialogUtils.createViewDialog(RecruitActivity.this, 0, view, R.string.find_out_url_hint, 0,getString(R.string.sure), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
						etOutUrl.requestFocus();
						 String inputUrl = etOutUrl.getText().toString();
						 // An empty URL only shows a toast and does not call dismiss; only a valid
						 // URL closes the dialog explicitly.
						 if (StringUtils.isEmpty(inputUrl)) {
							Toast.makeText(RecruitActivity.this, getResources().getString(R.string.outer_nodata_hint),Toast.LENGTH_LONG).show();
						}else {
							toGetNewsInfo(inputUrl);
							dialog.dismiss();
						}
					}
				}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * 获取最新内容接口
	 */
	private void toGetNewsInfo(String inputUrl) {
		// Posts the URL to the news-info service; on success the returned news object is converted
		// into an outer-link attachment.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("url", inputUrl);
			params.put("customUuid", "customUuid");
			XHttpClient.post(url, params, true,true, new XHttpHandler(mContext,true, mContext.getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject page = payload.optJSONObject("news");
						if (page == null) {
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<FindOuterLinkModel>() {}.getType();
						// optJSONObject returns null when "news" is missing, and nothing is added
						// then.
						FindOuterLinkModel findOuterLinkModel = gson.fromJson(page.toString(), type);
						commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
						commonAddListAdapter.updateData(commonAddModels);
						// A size of 1 means mPicData holds only "plus". Adding "minus" shows the
						// delete tile once an attachment exists. The same check follows recordings
						// in onActivityResult and showAudioDialog.
						if (mPicData.size() == 1 && commonAddModels.size() > 0) { 
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}
	
	private void initAction() {
		llSignStartTime.setOnClickListener(this);
		llSignEndTime.setOnClickListener(this);
		reLabels.setOnClickListener(this);
		relVisibleCircle.setOnClickListener(this);
		llIsAttend.setOnClickListener(this);
		llIsAllowShare.setOnClickListener(this);
		llIsUsingUnread.setOnClickListener(this);
		llIsOpenUnReadResult.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the cases that start another screen; toggle cases leave it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.relVisibleCircle:// 可见范围
			intent.setClass(this, SquareVisibleCircleActivity.class);
			intent.putExtra("visibleType", visibleType);
			intent.putExtra("ids", tempIds);
			intent.putExtra("from", "Activity");
			intent.putExtra("names", tvGroupName.getText().toString());
			// The current group selection is passed so the picker can show it as already chosen.
			intent.putParcelableArrayListExtra("pick",mGroupList);
			startActivityForResult(intent, RESULT_GROUP);
			break;
		case R.id.llSignStartTime:// 报名开始时间
			String signStartTime = tvSignStartTime.getText().toString();
			// The shown text is converted to milliseconds so the picker opens at the current
			// value.
			long startSignDate = DateUtils.getDateToLong(signStartTime);
			showTimeDialog(tvSignStartTime, startSignDate);
			break;
		case R.id.llSignEndTime:// 报名结束时间
			String signEndTime = tvSignEndTime.getText().toString();
			long endSignDate = DateUtils.getDateToLong(signEndTime);
			showTimeDialog(tvSignEndTime, endSignDate);
			break;
		case R.id.llIsAttend:// 参加活动
			// Each toggle keeps three things in step: the checked state, the track drawable, and
			// the field that is submitted.
			if(rb1IsAttend.isChecked()) {
				rb1IsAttend.setBackgroundResource(R.drawable.switch_track_off);
				rb1IsAttend.setChecked(false);
				isAttend = false;
			} else {
				rb1IsAttend.setBackgroundResource(R.drawable.switch_track_on);
				rb1IsAttend.setChecked(true);
				isAttend = true;
			}
			break;
		case R.id.reLabels:// 标签
			intent.setClass(this, LabelActivity.class);
			intent.putExtra("labels", myLabels);
			intent.putExtra("module", "SQUARE");
			intent.putExtra("from", "ACTIVITY");
			startActivityForResult(intent,LABEL_FLAG);
			break;
		case R.id.llIsAllowShare: //允许分享
			if(rbIsAllowShare.isChecked()) {
				rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_off);
				rbIsAllowShare.setChecked(false);
				isAllowShare = 0;
			} else {
				rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_on);
				rbIsAllowShare.setChecked(true);
				isAllowShare = 1;
			}
			break;
		case R.id.llIsUsingUnread:// 使用回执
			if(rbIsUsingUnread.isChecked()) {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
				rbIsUsingUnread.setChecked(false);
				isUsingUnread = 0;
				// Turning receipts off also turns off publishing receipt results, which keeps
				// isOpenUnReadResult at 0 whenever isUsingUnread is 0.
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
				rbIsOpenUnReadResult.setChecked(false);
				isOpenUnReadResult = 0;
			} else {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
				rbIsUsingUnread.setChecked(true);
				isUsingUnread = 1;
			}
			break;
		case R.id.llIsOpenUnReadResult:// 公布回执结果
			// Publishing results cannot be switched on while receipts are off.
			if (isUsingUnread == 0) {
				return;
			}
			if(rbIsOpenUnReadResult.isChecked()) {
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
				rbIsOpenUnReadResult.setChecked(false);
				isOpenUnReadResult = 0;
			} else {
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
				rbIsOpenUnReadResult.setChecked(true);
				isOpenUnReadResult = 1;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * getTime滚动时间选择控件
	 */
	public void showTimeDialog(final TextView tvMyDate, long initDate) {
		final DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				initDate, false, 1);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(View v, long date) {
				switch (v.getId()) {
				// "Today" and OK both write the formatted choice; clear empties the field, which
				// getRichContent then rejects.
				case R.id.btn_date_today:
					tvMyDate.setText(DateUtils.getFormatData(date));
					break;
				case R.id.btn_date_clear:
					tvMyDate.setText("");
					break;
				case R.id.btn_date_ok:
					tvMyDate.setText(DateUtils.getFormatData(date));
					break;
				default:
					break;
				}
				// The dialog closes after any button, including unknown ids.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Every branch that does not return early ends with
		// scrollToBottom, so the new item is visible.
		if (RESULT_OK == resultCode) {	
			if (requestCode == RESULT_GROUP) {//选择可见用户
					if (data == null) { return; }
					tempNames = data.getStringExtra("names");
					tempIds = data.getStringExtra("ids");
					visibleType = data.getStringExtra("type");
					mGroupList = data.getParcelableArrayListExtra("pick");
					// A null type falls back to the returned names; FRN_PUBL and ALL show fixed
					// strings instead of names.
					if (visibleType != null) {
						if ("FRN_PUBL".equals(visibleType)) {
							tvGroupName.setText(getString(R.string.all_friends));
						}else if ("ALL".equals(visibleType)) {
							tvGroupName.setText(getString(R.string.all_people));
						}else {
							tvGroupName.setText(tempNames);
						}
					}else {
						tvGroupName.setText(tempNames);
					}
			} else if (requestCode == LABEL_FLAG) {
				if (data == null) {return;}
				myLabels = data.getStringExtra("labels");
				toInitLabelViews(myLabels);
			}else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
				// A camera photo goes to the image editor first, and its result comes back as
				// RESULT_PIC_EDITOR.
				mImgFile = data.getStringExtra("path");
				Intent intent = new Intent(mContext, ImageEditActivity.class);
				intent.putExtra("imgPath", mImgFile);
				startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
				}else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {
					if (data != null) {
						mImgFile = data.getStringExtra("imgPath");
						if (!TextUtils.isEmpty(mImgFile)) {
							// Markers are removed, the image is appended and the markers are
							// re-added, which keeps "plus" and "minus" after every image.
							mPicData.remove("minus");
							mPicData.remove("plus");
							mPicData.add(mImgFile);
							mPicData.add("plus");
							mPicGrid.setVisibility(View.VISIBLE);
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext,
									mContext.getString(R.string.op_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
					if (data != null) {
						// isFromCamera returns one path; otherwise a list of selected album paths
						// comes back. Both append before the re-added markers.
						boolean isFromCamera = data.getBooleanExtra(
								"isFromCamera", false);
						if (isFromCamera) {
							mImgFile = data.getStringExtra("imgPath");
							// 将图片的路径存入数组集合中用于上传
							if (!TextUtils.isEmpty(mImgFile)) {
								mPicData.remove("plus");
								mPicData.remove("minus");
								mPicData.add(mImgFile);
								mPicData.add("plus");
								mPicData.add("minus");
								mPicAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(this, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
							}
						} else {
							ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
							if (selectPics != null && selectPics.size() > 0) {
								mPicData.remove("plus");
								mPicData.remove("minus");
								mPicData.addAll(selectPics);
								mPicData.add("plus");
								mPicData.add("minus");
								mPicAdapter.notifyDataSetChanged();
							}
						}
					}
				}else if (requestCode == RESULT_PIC_CHANGE) {
					// The viewer's list replaces all images, and both markers are appended after
					// it.
					ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
					mPicData.clear();
					mPicData.addAll(mUrls);
					mPicData.add("plus");
					mPicData.add("minus");
					mPicAdapter.notifyDataSetChanged();
				} else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {
					if (data == null) { return; }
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
				}else if (requestCode == ConstantParams.RELEVANCE_TASK) {
					ScheduleModel scheduleModel = data.getParcelableExtra("tran_relevance_task_model");
					if (scheduleModel != null) {
						commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
						updateAddViewAndData();
					}
				}else if (requestCode == ConstantParams.RELEVANCE_FILE) {
					ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
					doFileModels(fileModes);
				}else if (requestCode == ConstantParams.RELEVANCE_DIARY) {
					if (data == null) { return; }
					AchieveModel achieveModel = data.getParcelableExtra("tran_relevance_achieve_model");
					if (achieveModel != null) {
						commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
						updateAddViewAndData();
					}
				}else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {
					updateLocation(data);
				}else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {
					String path = data.getStringExtra("path");
					if (!TextUtils.isEmpty(path)) {
						CommonAddModel addModel = new CommonAddModel();
						File file = new File(path);
						if (file != null) {
							// The file name set here is replaced two lines down by a numbered
							// name; with one video already attached, the title becomes the video
							// prefix, then 2, then ".mp4".
							addModel.setFileSize(CommonMethod.bytes2kb(file.length()));
							addModel.setTitle(file.getName());
						}
						addModel.setType(CommonAddUtils.ADD_VIDEO);
						addModel.setIconId(R.drawable.type_video);
						addModel.setUrl(path);
						addModel.setTitle(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO) + ".mp4");
						commonAddModels.add(addModel);
						updateAddViewAndData();
					}
				}else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) {
					String inputUrl = data.getStringExtra("out_link");
					if (StringUtils.isEmpty(inputUrl)) {
						Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint),Toast.LENGTH_LONG).show();
						return;
					}
					toGetNewsInfo(inputUrl);
				} else if(requestCode == ConstantParams.RELEVANCE_RECORD) {
					// A name returned by the recorder replaces the timestamp-based default for
					// both the original and stored file name.
					String uri = data.getStringExtra("uri");
					String name = data.getStringExtra("name");
					String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
					AudioModel model = new AudioModel();
					File file = new File(uri.replace("file://", ""));
					if (file != null ) {
						model.setFileSize(file.length());
						model.setFileName(file.getName());
					}
					model.setUrl(uri);
		            model.setOriginalFileName("Audio_" + time + ".m4a");
		            model.setMediaType("audio");
		            if (!TextUtils.isEmpty(name)) {
		            	model.setOriginalFileName(name + ".m4a");
						model.setFileName(name + ".m4a");
					}
					commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
		            commonAddListAdapter.updateData(commonAddModels);
		            if (mPicData.size() == 1 && commonAddModels.size() > 0) { 
		    			mPicData.add("minus");
		    			mPicAdapter.notifyDataSetChanged();
		    		}
				}
			// Waits for layout, then scrolls to the bottom, where the new attachment or image
			// appears.
			scrollToBottom(mScroll,mInner);
		}
	}
	
	/**
	 * Images go to the grid and everything else goes to the attachment list. The second argument
	 * of convertFromMyFileModel is the type code: ADD_RECORD (5) for audio, 0 for video and 2 for
	 * other files.
	 */
	private void doFileModels(ArrayList<MyFileModel> fileModels) {
		if (fileModels == null || fileModels.isEmpty()) {
			return;
		}
		for (MyFileModel model : fileModels) {
			// The name is normalised first because the type checks below test the name.
			model.setName(FileUtils.getFileShowName(model.getName()));
			if (model.getFileType() == 2 || FileUtils.isPic(model.getName())) {
				// The markers are not counted when checking the cap of nine images. Once the cap
				// is reached, further images in the batch are dropped, while non-image
				// files are still added.
				int factSize = mPicData.size();
				if (mPicData.contains("minus")) {
					factSize --;
				}
				if (mPicData.contains("plus")) {
					factSize --;
				}
				if (factSize >= 9) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
					continue;
				}
				// The path is added directly; updateAddViewAndData then moves "plus" and "minus"
				// back behind it.
				mPicData.add(model.getFilePath());
			} else if(FileUtils.isAudio(model.getName())) {
				commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model,CommonAddUtils.ADD_RECORD));
			} else if (FileUtils.isVideo(model.getName())) {
				commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model,CommonAddUtils.ADD_VIDEO));
			} else {
				commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model,CommonAddUtils.ADD_FILE));
			}
		}
		// A single refresh after the loop updates both the grid and the list.
		updateAddViewAndData();
	}

	/**
	 * Latitude is stored as X and longitude as Y in the location attachment.
	 */
	private void updateLocation(Intent data) {
		CardLocation location = data.getParcelableExtra("location");
		if (location != null) {
			LocationAddModel locationAddModel = new LocationAddModel();
			locationAddModel.setLocationX(location.getLatitude());
			locationAddModel.setLocationY(location.getLongitude());
			locationAddModel.setLocationName(location.getLocationName());
			locationAddModel.setLocationAddress(location.getLocationTitle());
			commonAddModels.add(CommonAddUtils.convertFromLocationAddModel(locationAddModel));
			updateAddViewAndData();
		}
	}
	
	/**
	 * 初始化标签
	 */
	private void toInitLabelViews(String labels) {
		/**标签数据*/
		flLabels.removeAllViews();
		// All chips are cleared first, so each call redraws the labels from scratch. A blank
		// string leaves no chips.
		if (labels != null &&!"".equals(labels.trim())) {
			View view;
			TextView tvTitle;
			// Each comma-separated part becomes a chip and parts are not trimmed; "a,b" gives two
			// chips, and "a," gives one because split drops the trailing empty part.
			if (labels.contains(",")) {
				String[] myLabels = labels.split(",");
				int size = myLabels.length;
				for (int j = 0; j < size; j++) {
					view = mInflater.inflate(R.layout.label_tv_item, null,false);
					tvTitle = (TextView) view.findViewById(R.id.tvTitle);
					tvTitle.setText(myLabels[j]);
					tvTitle.setTag(myLabels[j]);
					view.setTag(myLabels[j]);
					flLabels.addView(view);
				}
			}else {
				view = mInflater.inflate(R.layout.label_tv_item, null,false);
				tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText(labels);
				tvTitle.setTag(labels);
				view.setTag(labels);
				flLabels.addView(view);
			}
		}
	}
	
	/**
	 * 发送活动
	 * 
	 * @param params
	 */
	private void toSendActivity(XHttpParams params) {
		// The endpoint depends on FROM_WHERE: 2 adds a group announcement, 3 a group share, and
		// any other value a square item.
		if (XHttpHelper.checkHttp(this)) {
			String url;
			if (FindConstant.FROM_WHERE == 2) {
				url = URLList.getFullUrl("/rest/group/announcement/add-item.json");
			}else if (FindConstant.FROM_WHERE == 3) {
				url = URLList.getFullUrl("/rest/group/share/add-item.json");
			}else {
				url = URLList.getFullUrl("/rest/square/add-item.json");
			}
			
			XHttpClient.post(url, params, new XHttpHandler(this, false, getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// checkError returns the parsed payload, or null when the response reports an
					// error.
					JSONObject jsonObject = XHttpHelper.checkError(RecruitActivity.this, responseBody);
					if (jsonObject != null) {
						// A process-wide flag that other screens can read after a send.
						FindConstant.SUCCESS_SEND = true;
						JSONObject contentObject = jsonObject.optJSONObject("content");
						if (contentObject != null) {
							squareId = contentObject.optString("squareId");
							topicId = contentObject.optString("topicIds");
							edgeGraphUrl = contentObject.optString("edgeGraphUrl");
						}
						// Only FROM_WHERE 1 and 5 store the new item locally and broadcast "send"
						// plus the topic name.
						if (FindConstant.FROM_WHERE == 1 || FindConstant.FROM_WHERE == 5) {
							toInsertNewSquareModel();
							Intent intent = new Intent();
							intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
							intent.putExtra("do", "send" + titleName);
							sendBroadcast(intent);
						}
						// The draft is deleted from the same store toSaveMyData would use, so a
						// sent event does not come back as a draft.
						if (FindConstant.FROM_WHERE == 1) {
							ConstantParams.toDeleteSp(RecruitActivity.this, "find_create_new_activity");
						}else {
							ConstantParams.toDeleteGroupSp(RecruitActivity.this, "find_create_new_activity");
						}
						// Set before finish so that onDestroy does not save the form again as a
						// draft.
						isSuccessful = true;
						Toast.makeText(RecruitActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
						// The launching intent is reused as the result, with the new id, image
						// URL, title and group ids added.
						Intent intent = getIntent();
						intent.putExtra("squareId", squareId);
						intent.putExtra("imageUrl", edgeGraphUrl);
						intent.putExtra("title", StringUtils.checkNull(edtTitle.getText().toString()));
						intent.putExtra("groupId", tempIds);
						setResult(RESULT_OK, intent);
						finish();
					}else {
						isSuccessful = false;
					}
				}
				
				@Override
				public void onFinish() {
					// The progress dialog is closed after both success and failure.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}else {
			// Without a network no request is made, so the dialog opened in onPreExecute must be
			// closed here.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 上传编辑内容
	 */
	private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Built in doInBackground and read in onPostExecute.
		 */
		private XHttpParams params;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext).show(getResources().getString(R.string.send_activity));
		}

		@Override
		protected Boolean doInBackground(Void... p) {
			params = new XHttpParamsWithToken(RecruitActivity.this);
			// Only local images are attached, under keys picture<i>. The index i counts marker
			// entries too, so the numbers can have gaps. A path without a "." makes substring
			// throw, and the catch then stops the submit.
			if (mPicData != null && mPicData.size() > 0) {
				try {
					for (int i = 0; i < mPicData.size(); i++) {
						// 本地图片上传
						String uri = mPicData.get(i);
						// Markers are skipped. URLs starting with "http" are not uploaded again.
						// For example, a local "/dir/a.jpg" at index 0 is sent as key picture0
						// with file name picture0.jpg.
						if (!uri.equals("minus")&&!uri.equals("plus")) {
							String endContent = uri.substring(uri.lastIndexOf("."), uri.length());
							if (uri != null && !uri.startsWith("http")) {
								params.put("picture" + i,BitmapUtils.inputStreamBitmap(uri),"picture" + i + endContent);
							}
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
			params.put("type","ACTIVITY");
			params.put("userId",mLoginModel.getId());
			params.put("title",StringUtils.checkNull(edtTitle.getText().toString()));
			
			if (etActivityDetail
					.getText() != null && !"".equals(edtTitle
					.getText().toString().trim())) {
				String content = etActivityDetail.getText().toString();
				params.put("text",StringUtils.checkNull(content));
			}else {
				params.put("text","");
			}
			
			params.put("signature",mLoginModel.getName());
			params.put("receiverType",visibleType);
			// Friends-only and public posts need no receiver ids.
			if (!"FRN_PUBL".equals(visibleType)&&!"ALL".equals(visibleType)) {
				params.put("receiverIds",StringUtils.checkNull(tempIds));
			}
			
			// upperLimit is sent only for a non-empty cap, which getRichContent has already
			// limited to 1–300.
			if (etAttendPerson.getText() != null && (etAttendPerson
					.getText() == null ? false : "".equals(etAttendPerson.getText().toString()) ? false
					: true)) {
				params.put("upperLimit",StringUtils.checkNull(etAttendPerson.getText().toString()));
			}
			// The year and month suffixes become "-" and the day suffix is dropped, so the text
			// becomes "yyyy-MM-dd HH:mm", the same form toCompareTime parses.
			params.put("dtEnrollStart",StringUtils.checkNull(tvSignStartTime.getText().toString().replace(getResources().getString(R.string.year),"-")
							.replace(getResources().getString(R.string.month),"-").replace(getResources().getString(R.string.day), "")));
			params.put("dtEnrollEnd",StringUtils.checkNull(tvSignEndTime.getText().toString()
								.replace(getResources().getString(R.string.year), "-")
								.replace(getResources().getString(R.string.month),"-").replace(getResources().getString(R.string.day), "")));
			params.put("labelNames",StringUtils.checkNull(myLabels));
			// Video, recording and file attachments are uploaded as streams under file0, file1 and
			// so on. The index counts only these types, so a link, a video and a file give file0
			// and file1.
			if (commonAddModels != null && commonAddModels.size() > 0) {
				int index = 0;
				for (CommonAddModel model : commonAddModels) {
					if (model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_RECORD || model.getType() == CommonAddUtils.ADD_FILE) {
						String path = model.getUrl();
						String title = model.getTitle();
						InputStream inputStream = FileUtils.getLocalInputStream(path);
						params.put("file"+index, inputStream, title);
						index ++;
					}
				}
			}
			// The other attachment kinds (articles, outer links, tasks, diaries, locations) are
			// sent as id or coordinate strings built by CommonAddUtils.
			String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
			params.put("interiorLinkId", StringUtils.checkNull(urls));
    		
    		String ids = CommonAddUtils.toGetUuids(commonAddModels,CommonAddUtils.ADD_OUT_LINK);
			params.put("outerLinkId", StringUtils.checkNull(ids));
    		
    		String taskIds = CommonAddUtils.toGetMyIds(commonAddModels,CommonAddUtils.ADD_TASK);
			params.put("relationTaskIds", StringUtils.checkNull(taskIds));
    		
    		String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY);
    		params.put("relationDiaryIds", StringUtils.checkNull(dairyIds));
    		
    		String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
    		params.put("coordinateStr", StringUtils.checkNull(coordinateStr));
    		
			params.put("whetherBowOut", String.valueOf(isAttend));
			
			params.put("usingUnread", String.valueOf(isUsingUnread));
			
			params.put("openUnreadResult", String.valueOf(isOpenUnReadResult));
			
			params.put("menuId", menuId);
			
			params.put("allowShare", isAllowShare);
			// The same clientId goes out on every attempt from this screen.
			params.put("clientId", mClientId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
					// The progress dialog stays open; toSendActivity closes it.
					toSendActivity(params);
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sleeps 500 ms on a worker thread, then posts the scroll to handler so it runs on the main
	 * thread after layout.
	 */
	public void scrollToBottom(final View scroll, final View inner) {
		mPicGrid.setFocusable(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500); // 延时，保证view初始化完毕
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						// Scroll target is the content height minus the viewport height: 1500
						// minus 800 scrolls to 700, and shorter content is clamped to 0.
						int offset = inner.getMeasuredHeight()
								- scroll.getHeight();
						if (offset < 0) {
							offset = 0; // 调整高度
						}
						scroll.scrollTo(0, offset);
					}
				});
			}
		}).start();
	}

	/**
	 * 时间比较大小
	 * 
	 * @return flag:0表示相等、-1表示前面的时间小于后面的时间,1表示前面的时间大于后面的时间比较成功
	 */
	@SuppressLint("SimpleDateFormat")
	private int toCompareTime(String DATEOne, String DATETwo) {
		// Stays 0 when parsing fails, so a bad pair reads as "equal" and getRichContent rejects
		// it.
		int i = 0;
		// Converts the displayed time text back to "yyyy-MM-dd HH:mm" before parsing, with the
		// same replacements SubmitEditTask uses.
		String DATE1 = DATEOne.replace(getResources().getString(R.string.year),"-").replace(getResources().getString(R.string.month),"-").replace(getResources().getString(R.string.day), "");
		String DATE2 = DATETwo.replace(getResources().getString(R.string.year),"-").replace(getResources().getString(R.string.month),"-").replace(getResources().getString(R.string.day), "");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				i = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				i = -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return i;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Every key returns false without calling super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exit other than a successful send keeps the form as a draft.
		if (!isSuccessful) {
			toSaveMyData();
		}
	}
	
	/**
	 * Writes the current form to the draft store that initData reads, choosing the same store by
	 * FROM_WHERE.
	 */
	private void toSaveMyData() {
		FindNewSaveModel detailModle = new FindNewSaveModel();
		
		detailModle.setTitle(StringUtils.checkNull(edtTitle.getText().toString().trim()));
		detailModle.setContent(StringUtils.checkNull(etActivityDetail.getText().toString()));
		String picStr = "";
		if (mPicData != null && mPicData.size() > 0) {
			// The markers are removed before joining so they are not stored. Each path gets a
			// trailing comma, which initData's split ignores.
			mPicData.remove("minus");
			mPicData.remove("plus");
			for (String s:mPicData) {
				picStr += s + ",";
			}
			detailModle.setImageUrls(picStr);
	    }
		
		if (commonAddModels != null && commonAddModels.size() > 0) {
			JSONArray array = new JSONArray();
			for (CommonAddModel model : commonAddModels) {
				array.put(model.getJson());
		    }
			detailModle.setCommonAddModels(array.toString());
		}
		
		detailModle.setSignStartTime(StringUtils.checkNull(tvSignStartTime.getText().toString().trim()));
		detailModle.setSignEndTime(StringUtils.checkNull(tvSignEndTime.getText().toString().trim()));
		detailModle.setPersonNum(StringUtils.checkNull(etAttendPerson.getText().toString().trim()));
		detailModle.setArrangeName(StringUtils.checkNull(tvGroupName.getText().toString().trim()));
		detailModle.setArrangeId(tempIds);
		detailModle.setVisibleType(visibleType);
		// The checked state is saved, which matches isAttend because onClick and initData always
		// update both together.
		if (rb1IsAttend.isChecked()) {
			detailModle.setAttendActivity(true);
		}else {
			detailModle.setAttendActivity(false);
		}
		detailModle.setUsingUnread(isUsingUnread);
		detailModle.setOpenUnreadResult(isOpenUnReadResult);
		detailModle.setMyLabels(myLabels);
		if (FindConstant.FROM_WHERE == 1) {
			ConstantParams.toSaveLastData(detailModle, this, "find_create_new_activity");
		}else {
			ConstantParams.toSaveGroupLastData(detailModle, this, "find_create_new_activity");
		}
	}
	
	/**
	 * 插入新的客户端动态信息
	 */
	private void toInsertNewSquareModel() {
		// Inserts one local record per topic id; "t1,t2" gives two inserts, and an empty value
		// inserts nothing.
		if (topicId == null || "".equals(topicId)) {
			return;
		}
		if (topicId.contains(",")) {
			String[] mTopicIds = topicId.split(",");
			int topicNum = mTopicIds.length;
			if (topicNum > 0) {
				for(int i = 0;i < topicNum;i ++) {
					String myTopicId = mTopicIds[i];
					toInsertMyData(myTopicId);
				}
			}
		}else {
			toInsertMyData(topicId);
		}
	}
	
	/**
	 * 执行本地数据库操作
	 */
	private void toInsertMyData(String topicId) {
		// Builds a local copy of the new item; the abstract is the first 20 characters of the
		// details, so 25 characters are cut to 20.
		long time = System.currentTimeMillis();
		SquareDetailModle model = new SquareDetailModle();
		model.setId(StringUtils.checkNull(squareId));
		String content = etActivityDetail.getText().toString();
		if (content != null && content.length() <= 20) {
			model.setAbstrt(StringUtils.checkNull(content));
		}else if (content != null && content.length() > 20) {
			model.setAbstrt(StringUtils.checkNull(content.substring(0, 20)));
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
		model.setThemeType("ACTIVITY");
		model.setTitle(StringUtils.checkNull(edtTitle.getText().toString()));
		model.setRecommendGrade("");
		model.setHotGrade("");
		model.setSenderAvatarUrl(mLoginModel.getAvatar());
		model.setCategory(from_flag);
		model.setDistillate(false);
		model.setDistilateWeight("");
		model.setSenderId(mLoginModel.getId());
		model.setEdgeGraphUrl("");
		// The stored topic id joins the topic id and menuId; with an empty menuId it is just the
		// topic id.
		model.setTopicId(topicId+menuId);
		model.setCompanyId(companyId);
		model.setTopicName(titleName);
		SquareDealDBHelper.insertSquareModel(model);
	}
	
	/**
	 * Moves "plus" to the end, and then "minus" after it when there is at least one image or
	 * attachment. [a.jpg] becomes [a.jpg, plus, minus]; an empty list with no attachments becomes
	 * [plus].
	 */
	private void updateAddViewAndData() {
		commonAddListAdapter.updateData(commonAddModels);
		mPicData.remove("plus");
		mPicData.add("plus");
		if (mPicData.size() > 1 || commonAddModels.size() > 0) {
			mPicData.remove("minus");
			mPicData.add("minus");
		}
		mPicGrid.setVisibility(View.VISIBLE);
		mPicAdapter.updateData(mPicData);
	}

	/**
	 * Asks for a video name; an empty name shows a toast and opens the dialog again, and "删除"
	 * deletes the file without attaching it.
	 */
	private void showVideoDialog(final CommonAddModel model) {
		final EditText editText = new EditText(RecruitActivity.this);
		editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
		Dialog dialog = DialogUtils.createViewDialog(RecruitActivity.this, 0,editText,
				R.string.input_video_name, 0,"确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.isEmpty(editText.getText().toString())) {
							ToastUtils.show(RecruitActivity.this,getString(R.string.video_name_null), 0);
							showVideoDialog(model);
						}else {
							model.setTitle(editText.getText().toString() + ".mp4");
							commonAddModels.add(model);
							updateAddViewAndData();
						}
					}
				}, "删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.deleteFile(model.getUrl());
					}
				});
		// The dialog cannot be dismissed by back or an outside tap, so the user must either name
		// the file or delete it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		editText.setSelection(editText.getText().toString().length());
	}
	
	/**
	 * Works like showVideoDialog for recordings: the name gets ".m4a" and the grid gets the delete
	 * tile if only "plus" was there.
	 */
	private void showAudioDialog(final AudioModel model) {
		final EditText editText = new EditText(RecruitActivity.this);
		editText.setText(getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
		Dialog dialog = DialogUtils.createViewDialog(RecruitActivity.this, 0,editText,
				R.string.input_audio_name, 0,"确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.isEmpty(editText.getText().toString())) {
							ToastUtils.show(RecruitActivity.this,getString(R.string.audio_name_null), 0);
							showAudioDialog(model);
						}else {
							model.setOriginalFileName(editText.getText().toString() + ".m4a");
							model.setFileName(editText.getText().toString() + ".m4a");
							commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
				            commonAddListAdapter.updateData(commonAddModels);
				            if (mPicData.size() == 1 && commonAddModels.size() > 0) { 
				    			mPicData.add("minus");
				    			mPicAdapter.notifyDataSetChanged();
				    		}
						}
					}
				}, "删除", new DialogInterface.OnClickListener() {
					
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
	 * Returns 1 plus the number of attachments of that type; with two videos attached it returns
	 * 3, used for default names.
	 */
	private int getTypeNum(int type) {
		int num = 1;
		if (commonAddModels != null && commonAddModels.size() > 0) {
			for (CommonAddModel item : commonAddModels) {
				if (item.getType() == type) {
					num ++;
				}
			}
		}
		return num;
	}
	
	class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes commonAddModels directly, and only recordings react to a tap.
			CommonAddModel commonAddModel = commonAddModels.get(position);
			if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
				doAudioModel(commonAddModel);
			}
		}
	   }
	
	/**
	 * Passed to both adapters, and also used by scrollToBottom to return to the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:// 只剩减号时隐藏删除状态
				// A size of 2 means only "plus" and "minus" remain, so the delete tile is removed
				// and both adapters leave delete mode.
				if (mPicData.size() == 2) {
					mPicData.remove("minus");
					commonAddListAdapter.changeShowDelete();
					mPicAdapter.changeShowDelete();
					mPicAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
}
