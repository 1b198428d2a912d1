/*
 * Builds a single-question vote from a title, a description, two fixed option fields plus extra
 * option rows, pictures, attachments, labels, a deadline and several switches, then posts it as a
 * survey. onCreate finds the views, applies defaults that depend on FindConstant.FROM_WHERE, and
 * then overlays any draft that toSaveMyData wrote in an earlier onDestroy. The done menu item
 * calls getRichContent, which validates the form and starts SubmitEditTask; that task builds the
 * request parameters in the background and hands them to toSendArticle, which picks the endpoint.
 * On a successful send, toSendArticle deletes the draft and sets isSuccessful, so onDestroy does
 * not save it again. mPicData keeps picture paths followed by the "plus" and "minus" tile markers,
 * commonAddModels keeps the other attachments, and mEditTexts keeps the option fields in the order
 * they are submitted.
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
import android.widget.ImageView;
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
import com.quadania.tw.utils.DateTimePickDialogUtil;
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

@SuppressLint("SimpleDateFormat")
public class VoteCreateActivity extends BaseActionBarActivity implements View.OnClickListener {
	/**
	 * Request code for SquareVisibleCircleActivity; onActivityResult reads the chosen audience
	 * from its result.
	 */
	private static final int RESULT_GROUP = 1;
	/**
	 * Request code for the big-image viewer; its "urls" result replaces the whole picture list.
	 */
	private static final int RESULT_PIC_CHANGE = 10;
	private TaskPicListAdapter mPicAdapter;
	/**
	 * Picture paths or URLs shown in the grid, followed by the marker strings "plus" (add tile)
	 * and "minus" (delete-mode tile). Each update removes the markers and appends them again, so
	 * they stay at the end and the picture indexes do not shift.
	 */
	private ArrayList<String> mPicData;
	private ExpandableHeightGridView mPicGrid;
	private CommonAddPopupWindow commonAddPopupWindow;
	/**
	 * Shows the name of the chosen audience; its text is saved into the draft and passed to the
	 * audience picker as "names".
	 */
	public TextView tvGroupName;
	/**
	 * Path of the last image that came back from the camera or the image editor.
	 */
	private String mImgFile;
	private LinearLayout llSetVisible;

	private View mVisibleLine;

	/**
	 * Groups chosen as the audience; they are sent to the picker and replaced from its result
	 * under the "pick" key.
	 */
	private ArrayList<GroupModel> mGroupList;

	private RelativeLayout relVisibleCircle;

	private EditText etActivityDetail;
	private EditText edtTitle;

	private EditText etOptionOne;
	private EditText etOptionTwo;

	private LinearLayout llMainView;

	private LinearLayout llIsMoreChoice;

	private LinearLayout llDeadLine;

	private LinearLayout llIsAnonymous;

	private TextView tvDate;
	private DateTimePickDialogUtil dateTimePicKDialog;

	private RelativeLayout reLabels;
	private FlowLayout flLabels;

	private LinearLayout llOptionOne;
	private LinearLayout llOptionTwo;

	private LinearLayout llOptionAdd;
	private LinearLayout llAddMoreOption;
	private ImageView ivAddSign;
	private TextView tvAddOption;
	private CommonAddListAdapter commonAddListAdapter;
	private MyEditListView commonAddListview;
	/**
	 * Sent as survey.receiverType. Defaults to "FRN_PUBL" and is changed by FROM_WHERE, the draft
	 * or the picker; for "FRN_PUBL" and "ALL" no receiver ids are sent.
	 */
	private String visibleType = "FRN_PUBL";
	/**
	 * Names and ids of the chosen receivers; tempIds is sent as survey.receiverIds and returned to
	 * the caller as "groupId".
	 */
	private String tempNames = "";
	private String tempIds = "";

	private RadioButton rbIsAnonymous;

	private RadioButton rbIsVisible;
	private RadioButton rbIsMoreChoice;
	private List<CommonAddModel> commonAddModels;

	private RecordActionView mRecordActionView;
	private MediaManager mMediaManager;

	/**
	 * Option fields in display order; initData adds etOptionOne and etOptionTwo first, and the
	 * index of each field in this list becomes its option index in the request.
	 */
	private List<EditText> mEditTexts;
	private LayoutInflater mInflater;

	/**
	 * Number used in the hint of the next added option row. It starts at 3 because the two fixed
	 * fields come first, each new row increments it, and toUpdate resets it to the list size plus
	 * one.
	 */
	private int position = 3;
	/**
	 * Sent as survey.allowLookResult; it follows the rbIsVisible switch.
	 */
	private boolean isVisible = false;
	/**
	 * Sent as survey.allowLookDetail; it follows the rbIsAnonymous switch.
	 */
	private boolean isAnonymous = false;

	/**
	 * Question type sent as quesList[0].type; it is "RADIO" when the multiple-choice switch is off
	 * and "CHECKBOX" when it is on.
	 */
	private String isMoreChoice = "RADIO";
	/**
	 * Comma-separated label names, set from the "title" extra, the draft or LabelActivity, and
	 * sent as survey.labelNames.
	 */
	private String myLabels;
	/**
	 * Default deadline text built by toInitNowDate and written into tvDate by initData.
	 */
	private String deadLineTime = "";

	/**
	 * Request code for LabelActivity.
	 */
	private final static int LABEL_FLAG = 5;
	private CompanyInfoModel defaultCompanyInfo;

	/**
	 * Set to true only after the server accepts the vote; onDestroy saves a draft only while this
	 * is false.
	 */
	private boolean isSuccessful = false;
	/**
	 * Filled from the response field "topicIds", which may hold several ids separated by commas;
	 * toInsertNewSquareModel stores one local row per id.
	 */
	private String topicId = "";
	private String edgeGraphUrl;
	private String titleName = "";
	private String companyId = "";
	private String from_flag = "";
	private String squareId = "";
	private String menuId = "";
	private final String abstrt = "";
	/**
	 * Millisecond timestamp taken when the activity is constructed, sent as survey.clientId; every
	 * submit from this instance sends the same value.
	 */
	private String mClientId = "" + System.currentTimeMillis();

	/**
	 * 0/1 flags sent with the survey. isOpenUnReadResult can only be switched on while
	 * isUsingUnread is 1, and switching isUsingUnread off also resets isOpenUnReadResult to 0.
	 */
	private int isUsingUnread = 0;
	private int isOpenUnReadResult = 0;
	private int isAllowShare = 1;
	private RadioButton rbIsUsingUnread;
	private LinearLayout llIsUsingUnread;
	private RadioButton rbIsOpenUnReadResult;
	private LinearLayout llIsOpenUnReadResult;

	private LinearLayout llIsAllowShare;

	private RadioButton rbIsAllowShare;
	/**
	 * Progress dialog shown by SubmitEditTask.onPreExecute and dismissed by toSendArticle, either
	 * in the handler's onFinish or straight away when there is no network.
	 */
	private Dialog mProgressDialog;

	/**
	 * The order of the calls matters. The lists must exist before initData adds the fixed option
	 * fields, toInitNowDate must fill deadLineTime before initData writes it into tvDate, and
	 * initView must find the views before initData and initAction use them.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_vote);
		mGroupList = new ArrayList<GroupModel>();
		mEditTexts = new ArrayList<EditText>();
		initActionBar();
		toInitNowDate();
		initView();
		initData();
		initAction();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.new_vote));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Runs when the done item is tapped. It hides the keyboard for the four text fields, ignores
	 * rapid repeat taps through Utils.isFastDoubleClick, and then shows the first failing check as
	 * a toast. SubmitEditTask starts only when every check passes.
	 */
	public void getRichContent() {
		CommonMethod.hidenKeyborad(etActivityDetail);
		CommonMethod.hidenKeyborad(etOptionOne);
		CommonMethod.hidenKeyborad(etOptionTwo);
		CommonMethod.hidenKeyborad(edtTitle);

		if (!Utils.isFastDoubleClick()) {
			// A null title counts as empty. The length check below counts the untrimmed text, so "
			// abc " counts as 5 characters while the emptiness check trims it.
			if (edtTitle.getText() == null || (edtTitle.getText() != null && "".equals(edtTitle.getText().toString().trim()))) {
				Toast.makeText(this, getString(R.string.input_vote_title_hint), Toast.LENGTH_SHORT).show();
			} else if (edtTitle.getText() != null && edtTitle.getText().length() > 20) {
				Toast.makeText(this, getString(R.string.input_title_length), Toast.LENGTH_SHORT).show();
			} else if (etActivityDetail.getText() != null && etActivityDetail.getText().length() > 10000) {
				Toast.makeText(this, getString(R.string.input_content_length), Toast.LENGTH_SHORT).show();
			} else if (etOptionOne.getText() != null && "".equals(etOptionOne.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.vote_input_hint_one), Toast.LENGTH_SHORT).show();
			} else if (etOptionTwo.getText() != null && "".equals(etOptionTwo.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.vote_input_hint_two), Toast.LENGTH_SHORT).show();
			} else {
				// mEditTexts also holds the two fixed fields, so they are checked again here. The
				// first blank field in list order stops the submit with a general hint.
				if (mEditTexts != null && mEditTexts.size() > 0) {
					int size = mEditTexts.size();
					for (int j = 0; j < size; j++) {
						if (mEditTexts.get(j) == null || mEditTexts.get(j).getText() == null || "".equals(mEditTexts.get(j).getText().toString().trim())) {
							Toast.makeText(this, getResources().getString(R.string.vote_input_hint), Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				new SubmitEditTask().executeNew();
			}
		}
	}

	/**
	 * Builds the default deadline text. It formats the date returned by
	 * CommonMethod.getDateAfter(now, 2) as yyyy-MM-dd HH:mm and cuts out the year, month and day
	 * at fixed positions, which is safe because that pattern pads every field.
	 */
	private void toInitNowDate() {
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date deadLineDate = CommonMethod.getDateAfter(date, 2);

		String deadDate = myFormatter.format(deadLineDate);
		String signDeadYear = deadDate.substring(0, 4);
		String signDeadMonth = deadDate.substring(5, 7);
		String signDeadDay = deadDate.substring(8, 10);

		// Joins the parts with localized year, month and day strings and fixes the time at 18:00.
		// SubmitEditTask later turns this form back into a dashed date by replacing those same
		// strings.
		deadLineTime = signDeadYear + getResources().getString(R.string.year) + signDeadMonth + getResources().getString(R.string.month) + signDeadDay
				+ getResources().getString(R.string.day) + " 18:00";
	}

	/**
	 * Only looks up views here; click handlers are attached in initData and initAction. mScroll is
	 * set here even though the field is declared further down.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(this);
		etActivityDetail = (EditText) findViewById(R.id.etActivityDetail);
		edtTitle = (EditText) findViewById(R.id.edtTitle);

		llMainView = (LinearLayout) findViewById(R.id.llMainView);

		llOptionOne = (LinearLayout) findViewById(R.id.llOptionOne);
		llOptionTwo = (LinearLayout) findViewById(R.id.llOptionTwo);
		etOptionOne = (EditText) findViewById(R.id.etOptionOne);
		etOptionTwo = (EditText) findViewById(R.id.etOptionTwo);

		llOptionAdd = (LinearLayout) findViewById(R.id.llOptionAdd);
		llAddMoreOption = (LinearLayout) findViewById(R.id.llAddMoreOption);
		ivAddSign = (ImageView) findViewById(R.id.ivAddSign);
		tvAddOption = (TextView) findViewById(R.id.tvAddOption);

		llDeadLine = (LinearLayout) findViewById(R.id.llDeadLine);
		tvDate = (TextView) findViewById(R.id.tvDate);

		rbIsVisible = (RadioButton) findViewById(R.id.rbIsVisible);

		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		llSetVisible = (LinearLayout) findViewById(R.id.llSetVisible);
		relVisibleCircle = (RelativeLayout) findViewById(R.id.relVisibleCircle);
		mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
		// mScroll is the scroll container that scrollToBottom moves after each result from another
		// activity.
		mScroll = (ScrollView) findViewById(R.id.scroll);

		llMainView = (LinearLayout) findViewById(R.id.llMainView);
		llIsAnonymous = (LinearLayout) findViewById(R.id.llIsAnonymous);
		llIsMoreChoice = (LinearLayout) findViewById(R.id.llIsMoreChoice);

		rbIsAnonymous = (RadioButton) findViewById(R.id.rbIsAnonymous);
		rbIsMoreChoice = (RadioButton) findViewById(R.id.rbIsMoreChoice);
		reLabels = (RelativeLayout) findViewById(R.id.reLabels);
		flLabels = (FlowLayout) findViewById(R.id.flLabels);
		mVisibleLine = findViewById(R.id.mVisibleLine);
		commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);

		llIsAllowShare = (LinearLayout) findViewById(R.id.llIsAllowShare);
		rbIsAllowShare = (RadioButton) findViewById(R.id.rbIsAllowShare);

		llIsUsingUnread = (LinearLayout) findViewById(R.id.llIsUsingUnread);
		rbIsUsingUnread = (RadioButton) findViewById(R.id.rbIsUsingUnread);

		llIsOpenUnReadResult = (LinearLayout) findViewById(R.id.llIsOpenUnReadResult);
		rbIsOpenUnReadResult = (RadioButton) findViewById(R.id.rbIsOpenUnReadResult);
	}

	/**
	 * Plays a recorded attachment. A null model or an empty url shows an error toast; otherwise
	 * MediaManager resolves a playable URI under the app's "audio" cache directory, and
	 * M4aPlayActivity is opened with it as "url".
	 */
	public void doAudioModel(CommonAddModel model) {
		if (model == null || "".equals(model.getUrl())) {
			Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
			return;
		}
		File rootPath = StorageUtils.getIndividualCacheDirectory(this, "audio");
		Uri playUri = mMediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
		Intent intent = new Intent(this, M4aPlayActivity.class);
		intent.putExtra("url", playUri.toString());
		startActivity(intent);
	}

	/**
	 * Rebuilds the extra option rows from a restored draft. Entries 0 and 1 already went into the
	 * fixed fields, so the loop starts at 2; for example, four saved options create two rows and
	 * move position from 3 to 5.
	 */
	private void toInitOptionViews(String[] options) {
		int size = options.length;
		LinearLayout.LayoutParams lp;
		for (int i = 2; i < size; i++) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			final View view = LayoutInflater.from(this).inflate(R.layout.vote_option_item, null);
			view.setLayoutParams(lp);
			final EditText etNewItemView = (EditText) view.findViewById(R.id.etNewItemView);
			final ImageView ivNewItemView = (ImageView) view.findViewById(R.id.ivNewItemView);
			etNewItemView.setText(options[i]);
			mEditTexts.add(etNewItemView);
			position++;

			// The delete icon removes both the row and its EditText, then toUpdate renumbers every
			// hint so the numbering matches the remaining order.
			ivNewItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llOptionAdd.removeView(view);
					mEditTexts.remove(etNewItemView);
					toUpdate();
					llOptionAdd.invalidate();
				}
			});
			llOptionAdd.addView(view);
		}
	}

	/**
	 * Sets up the picture grid and the attachment list, applies the default switch states and the
	 * intent extras, and chooses the default audience from FROM_WHERE. A saved draft then
	 * overrides most of those values, and finally the grid markers and label chips are refreshed.
	 * The draft has to come after the defaults so that its values win.
	 */
	private void initData() {

		mPicData = new ArrayList<String>();
		commonAddModels = new ArrayList<CommonAddModel>();

		Intent intent = getIntent();
		mPicAdapter = new TaskPicListAdapter(this, mPicData, handler);
		mPicGrid.setAdapter(mPicAdapter);
		// Grid taps depend on the tile string: "plus" opens the attachment popup, "minus" toggles
		// delete mode on both the picture and attachment adapters, and any other tile opens the
		// viewer.
		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = mPicData.get(position);

				if (url.equals("plus")) {
					showAttachDialog();
				} else if (url.equals("minus")) {
					mPicAdapter.changeShowDelete();
					commonAddListAdapter.changeShowDelete();
				} else {
					// The viewer gets the list without the markers. Because the markers always sit
					// at the end, the tapped position still points at the same picture in the
					// stripped list.
					ArrayList<String> urls = new ArrayList<String>();
					urls.addAll(mPicData);
					urls.remove("minus");
					urls.remove("plus");
					Intent intent = ConstantParams.getBigImageChooseListIntent(VoteCreateActivity.this, urls, urls, PxUtils.dip2px(VoteCreateActivity.this, 70),
							PxUtils.dip2px(VoteCreateActivity.this, 70), position);
					startActivityForResult(intent, RESULT_PIC_CHANGE);
					overridePendingTransition(R.anim.zoom_in, 0);
				}
			}
		});
		// The field defaults are isAllowShare 1 and the two unread flags 0, so these blocks make
		// the switch visuals match. The draft below later restores the unread flags but not
		// isAllowShare.
		if (isAllowShare == 1) {
			rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_on);
			rbIsAllowShare.setChecked(true);
		} else {
			rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_off);
			rbIsAllowShare.setChecked(false);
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
		// The "title" extra is used as the initial label list, not as the vote title.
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

		// Outer-link models passed in the intent become attachments before any draft attachments
		// are appended after them.
		if (intent.hasExtra("outerLinkModel")) {
			ArrayList<FindOuterLinkModel> outerLinkModels = intent.getParcelableArrayListExtra("outerLinkModel");
			if (outerLinkModels != null) {
				List<CommonAddModel> models = CommonAddUtils.convertFromFindOuterLinkModels(outerLinkModels);
				if (models != null) {
					commonAddModels.addAll(models);
				}
			}
		}

		// The recorder view reports finished recordings to mOnActionRecorderListener, which asks
		// for a name before adding the audio.
		mRecordActionView = new RecordActionView(this);
		mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
		mMediaManager = MediaManager.getInstance();
		commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
		commonAddListAdapter.setIsCreateOrEdit(true);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
		// Shows the default deadline; a draft deadline replaces it further down.
		tvDate.setText(deadLineTime);
		// The two fixed option fields are always the first two entries, which getRichContent,
		// toGetOptions and the request all depend on.
		mEditTexts.add(etOptionOne);
		mEditTexts.add(etOptionTwo);
		// For FROM_WHERE 2 or 3 the audience is the group from the "groupId" and "groupName"
		// extras, and the group models are read from GroupDBHelper with the database opened and
		// closed around the read.
		if (FindConstant.FROM_WHERE == 2 || FindConstant.FROM_WHERE == 3) {
			visibleType = "GROUP";
			tempIds = getIntent().getStringExtra("groupId");
			tempNames = getIntent().getStringExtra("groupName");
			GroupDBHelper memberDb = GroupDBHelper.getInstance();
			memberDb.openDatabase();
			mGroupList = memberDb.getGroups(tempIds);
			memberDb.closeDatabase();
			tvGroupName.setText(tempNames);
		} else if (FindConstant.FROM_WHERE == 5) {
			// For FROM_WHERE 5 the audience is "ALL" and the row that opens the audience picker is
			// hidden, so it cannot be changed.
			visibleType = "ALL";
			relVisibleCircle.setVisibility(View.GONE);
			mVisibleLine.setVisibility(View.GONE);
		} else {
			// In every other case the default company becomes the audience when one is stored;
			// otherwise visibleType stays "FRN_PUBL".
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

		// The draft store is chosen the same way in toSaveMyData and in toSendArticle's cleanup:
		// FROM_WHERE 1 uses getLastData, and every other value uses the group store.
		if (FindConstant.FROM_WHERE == 1) {
			detailModle = ConstantParams.getLastData(this, "find_create_new_vote");
		} else {
			detailModle = ConstantParams.getLastGroupData(this, "find_create_new_vote");
		}

		if (detailModle != null) {
			if (detailModle.getTitle() != null && !"".equals(detailModle.getTitle().trim())) {

				// A saved title is restored only if it has more than one character and does not
				// end with "#". For example, "Lunch?" is restored but "#topic#" is not.
				if (detailModle.getTitle().length() > 1) {
					if (!"#".equals(String.valueOf(detailModle.getTitle().charAt(detailModle.getTitle().length() - 1)))) {
						edtTitle.setText(detailModle.getTitle());
					}
				}
			}
			if (detailModle.getContent() != null && !"".equals(detailModle.getContent().trim())) {
				etActivityDetail.setText(detailModle.getContent());
			}

			String pics = detailModle.getImageUrls();
			if (!TextUtils.isEmpty(pics)) {
				// toSaveMyData joins the paths with a trailing comma, and String.split drops
				// trailing empty strings, so "a.jpg,b.jpg," gives exactly two entries.
				String[] picArr = pics.split(",");
				if (picArr != null && picArr.length > 0) {
					for (int i = 0; i < picArr.length; i++) {
						mPicData.add(picArr[i]);
					}
				}
			}

			// Saved attachments are a JSON array written by toSaveMyData; Gson reads them back as
			// a List<CommonAddModel> through the TypeToken.
			String commonAddModelStr = detailModle.getCommonAddModels();
			if (!TextUtils.isEmpty(commonAddModelStr)) {
				Gson gson = new Gson();
				Type listType = new TypeToken<List<CommonAddModel>>() {
				}.getType();
				List<CommonAddModel> models = gson.fromJson(commonAddModelStr, listType);
				if (models != null) {
					commonAddModels.addAll(models);
				}
			}

			if (detailModle.getActivityEndTime() != null) {
				tvDate.setText(detailModle.getActivityEndTime());
			}

			if (detailModle.getArrangeName() != null) {
				tvGroupName.setText(detailModle.getArrangeName());
			}

			// The draft's receiver ids replace any ids set from the intent or the default company
			// above.
			if (detailModle.getArrangeId() != null) {
				tempIds = detailModle.getArrangeId();
			}

			if (!StringUtils.isEmpty(detailModle.getMyLabels())) {
				myLabels = detailModle.getMyLabels();
			}
			if (detailModle.getVisibleType() != null) {
				visibleType = detailModle.getVisibleType();
				// For a group audience, the group names and models are read again from the
				// database for the restored ids, so the picker opens with the same selection.
				if ("GROUP".equals(visibleType)) {
					GroupDBHelper memberDb = GroupDBHelper.getInstance();
					memberDb.openDatabase();
					tempNames = memberDb.getGroupNamesByIds(tempIds);
					mGroupList = memberDb.getGroups(tempIds);
					memberDb.closeDatabase();
				}
			}

			// Options were saved comma-joined by toGetOptions. One entry fills only the first
			// field, two fill both fixed fields, and more than two also rebuild the extra rows.
			if (detailModle.getOptions() != null) {
				String[] options = detailModle.getOptions().split(",");
				if (options.length == 1) {
					llOptionAdd.setVisibility(View.GONE);
					etOptionOne.setText(options[0]);
				} else if (options.length == 2) {
					llOptionAdd.setVisibility(View.GONE);
					etOptionOne.setText(options[0]);
					etOptionTwo.setText(options[1]);
				} else if (options.length > 2) {
					llOptionAdd.setVisibility(View.VISIBLE);
					etOptionOne.setText(options[0]);
					etOptionTwo.setText(options[1]);
					toInitOptionViews(options);
				}
			}

			// The switch and the isMoreChoice field that the request sends are both restored.
			if (detailModle.isMoreChoice()) {
				rbIsMoreChoice.setBackgroundResource(R.drawable.switch_track_on);
				rbIsMoreChoice.setChecked(true);
				isMoreChoice = "CHECKBOX";
			} else {
				rbIsMoreChoice.setBackgroundResource(R.drawable.switch_track_off);
				rbIsMoreChoice.setChecked(false);
				isMoreChoice = "RADIO";
			}

			// The switch state and the isVisible and isAnonymous fields that the request sends
			// are restored together.
			if (detailModle.isVisblePermission()) {
				rbIsVisible.setBackgroundResource(R.drawable.switch_track_on);
				rbIsVisible.setChecked(true);
				isVisible = true;
			} else {
				rbIsVisible.setBackgroundResource(R.drawable.switch_track_off);
				rbIsVisible.setChecked(false);
				isVisible = false;
			}

			if (detailModle.isDetailPermission()) {
				rbIsAnonymous.setBackgroundResource(R.drawable.switch_track_on);
				rbIsAnonymous.setChecked(true);
				isAnonymous = true;
			} else {
				rbIsAnonymous.setBackgroundResource(R.drawable.switch_track_off);
				rbIsAnonymous.setChecked(false);
				isAnonymous = false;
			}
			// The unread switches are restored from the draft as 0/1 values; the field is updated
			// together with the switch so the request sends what the switch shows.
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

		// Places the cursor after any restored title text.
		String title = edtTitle.getText().toString();
		if (title != null && !"".equals(title)) {
			edtTitle.setSelection(title.length());
		}

		// Ensures the "plus" tile is present, and the "minus" tile too when there are pictures or
		// attachments, before the grid is first drawn.
		updateAddViewAndData();
		toInitLabelViews(myLabels);
	}

	/**
	 * All switch rows and picker rows are sent to onClick, which tells them apart by view id.
	 */
	private void initAction() {
		llSetVisible.setOnClickListener(this);
		llDeadLine.setOnClickListener(this);
		relVisibleCircle.setOnClickListener(this);
		llAddMoreOption.setOnClickListener(this);
		llIsAnonymous.setOnClickListener(this);
		llIsMoreChoice.setOnClickListener(this);

		reLabels.setOnClickListener(this);
		llIsAllowShare.setOnClickListener(this);
		llIsUsingUnread.setOnClickListener(this);
		llIsOpenUnReadResult.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	/**
	 * Home only finishes the screen, which leads onDestroy to save a draft; the done item runs
	 * validation and submit.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			getRichContent();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Closes the keyboard, creates the attachment popup once and afterwards only refreshes it with
	 * the current picture list, then shows it at the bottom of the scroll view. Taps inside the
	 * popup go to itemsOnClick.
	 */
	private void showAttachDialog() {
		InputMethodUtils.closeInputMethod(this);
		if (commonAddPopupWindow == null) {
			commonAddPopupWindow = new CommonAddPopupWindow(this, itemsOnClick, mPicData);
		} else {
			commonAddPopupWindow.updateData(mPicData);
		}

		commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shows a dialog that asks for an external link and tries to show the soft keyboard for it. On
	 * confirm, an empty input only shows a hint and dismiss is not called; any other input is
	 * looked up by toGetNewsInfo, and then the dialog is dismissed.
	 */
	private void createDialogShow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.find_dialog_view, null);
		view.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
		DialogUtils.createViewDialog(this, 0, view, R.string.find_out_url_hint, 0, getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
				etOutUrl.requestFocus();
				String inputUrl = etOutUrl.getText().toString();
				if (StringUtils.isEmpty(inputUrl)) {
					Toast.makeText(VoteCreateActivity.this, VoteCreateActivity.this.getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG)
							.show();
				} else {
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
	 * Posts the link to the news-info endpoint when the network check passes. When the response
	 * has no error and holds a "news" object, it is parsed into a FindOuterLinkModel and appended
	 * as an attachment; a missing "news" object adds nothing.
	 */
	private void toGetNewsInfo(String inputUrl) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("url", inputUrl);
			params.put("customUuid", "customUuid");
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(VoteCreateActivity.this.mContext, responseBody);
					if (payload != null) {
						JSONObject page = payload.optJSONObject("news");
						if (page == null) {
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<FindOuterLinkModel>() {
						}.getType();
						FindOuterLinkModel findOuterLinkModel = gson.fromJson(page.toString(), type);
						commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
						commonAddListAdapter.updateData(commonAddModels);
						// A size of 1 means only the "plus" tile is there, so the first attachment
						// added without any pictures also adds the "minus" tile that turns on
						// delete mode.
						if (mPicData.size() == 1 && commonAddModels.size() > 0) {
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	/**
	 * One Intent is created for every click, but only the picker and label cases use it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.relVisibleCircle:
			intent.setClass(this, SquareVisibleCircleActivity.class);
			intent.putExtra("visibleType", visibleType);
			intent.putExtra("ids", tempIds);
			intent.putExtra("names", tvGroupName.getText().toString());
			intent.putParcelableArrayListExtra("pick", mGroupList);
			intent.putExtra("from", "Article");
			startActivityForResult(intent, RESULT_GROUP);
			break;
		case R.id.llAddMoreOption:
			// Each extra option row is added to llOptionAdd. With 17 children one more row is
			// still allowed, and at 18 the limit toast is shown instead.
			if (llOptionAdd.getChildCount() > 17) {
				Toast.makeText(this, getResources().getString(R.string.max_vote_option), Toast.LENGTH_SHORT).show();
			} else {
				llOptionAdd.setVisibility(View.VISIBLE);
				toCreateNewOptionViews();
				llMainView.invalidate();
			}
			break;
		// Turns the displayed deadline text into milliseconds with DateUtils so the picker opens
		// at the current value.
		case R.id.llDeadLine:
			String signDeadTime = tvDate.getText().toString();
			long deadSignDate = DateUtils.getDateToLong(signDeadTime);
			showTimeDialog(tvDate, deadSignDate);
			break;
		// Each switch case updates the background, the checked state and the field that the
		// request sends, so the three always agree.
		case R.id.llIsMoreChoice:
			if (rbIsMoreChoice.isChecked()) {
				rbIsMoreChoice.setBackgroundResource(R.drawable.switch_track_off);
				rbIsMoreChoice.setChecked(false);
				isMoreChoice = "RADIO";
			} else {
				rbIsMoreChoice.setBackgroundResource(R.drawable.switch_track_on);
				rbIsMoreChoice.setChecked(true);
				isMoreChoice = "CHECKBOX";
			}
			break;
		case R.id.llSetVisible:
			if (rbIsVisible.isChecked()) {
				rbIsVisible.setBackgroundResource(R.drawable.switch_track_off);
				rbIsVisible.setChecked(false);
				isVisible = false;
			} else {
				rbIsVisible.setBackgroundResource(R.drawable.switch_track_on);
				rbIsVisible.setChecked(true);
				isVisible = true;
			}
			break;
		case R.id.llIsAnonymous:
			if (rbIsAnonymous.isChecked()) {
				rbIsAnonymous.setBackgroundResource(R.drawable.switch_track_off);
				rbIsAnonymous.setChecked(false);
				isAnonymous = false;
			} else {
				rbIsAnonymous.setBackgroundResource(R.drawable.switch_track_on);
				rbIsAnonymous.setChecked(true);
				isAnonymous = true;
			}
			break;
		case R.id.reLabels:
			intent.setClass(this, LabelActivity.class);
			intent.putExtra("labels", myLabels);
			intent.putExtra("module", "SQUARE");
			intent.putExtra("from", "VOTE");
			startActivityForResult(intent, LABEL_FLAG);
			break;
		case R.id.llIsAllowShare:
			if (rbIsAllowShare.isChecked()) {
				rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_off);
				rbIsAllowShare.setChecked(false);
				isAllowShare = 0;
			} else {
				rbIsAllowShare.setBackgroundResource(R.drawable.switch_track_on);
				rbIsAllowShare.setChecked(true);
				isAllowShare = 1;
			}
			break;
		// Switching unread tracking off also forces the unread-result switch and flag to off.
		case R.id.llIsUsingUnread:
			if (rbIsUsingUnread.isChecked()) {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
				rbIsUsingUnread.setChecked(false);
				isUsingUnread = 0;
				rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
				rbIsOpenUnReadResult.setChecked(false);
				isOpenUnReadResult = 0;
			} else {
				rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
				rbIsUsingUnread.setChecked(true);
				isUsingUnread = 1;
			}
			break;
		case R.id.llIsOpenUnReadResult:
			// While unread tracking is off, taps on the unread-result row do nothing.
			if (isUsingUnread != 0) {
				if (rbIsOpenUnReadResult.isChecked()) {
					rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
					rbIsOpenUnReadResult.setChecked(false);
					isOpenUnReadResult = 0;

				} else {
					rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
					rbIsOpenUnReadResult.setChecked(true);
					isOpenUnReadResult = 1;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the date-time picker at initDate. Both "today" and "ok" write the picked time
	 * formatted by DateUtils, "clear" empties the text, and any button then dismisses the dialog.
	 * A cleared deadline is sent as an empty finishTime.
	 */
	public void showTimeDialog(final TextView tvMyDate, long initDate) {
		final DateTimePickerDialog dialog = new DateTimePickerDialog(this, initDate, false, 1);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(View v, long date) {
				switch (v.getId()) {
				case R.id.btn_date_today:
					tvMyDate.setText(DateUtils.getFormatData(date));
					break;
				case R.id.btn_date_clear:
					tvMyDate.setText("");
					break;
				case R.id.btn_date_ok:
					tvMyDate.setText(DateUtils.getFormatData(date));
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Adds one empty option row. mContext comes from the base activity, and the row is skipped
	 * when it is null. The hint shows the current position, so the first added row reads as option
	 * 3.
	 */
	private void toCreateNewOptionViews() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (mContext != null) {
			final View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_item, null);
			view.setLayoutParams(lp);
			final EditText etNewItemView = (EditText) view.findViewById(R.id.etNewItemView);
			// Every new field is added to mEditTexts, which puts it in validation, in the draft
			// and in the request.
			etNewItemView.setHint(getResources().getString(R.string.input_option) + position);
			mEditTexts.add(etNewItemView);
			position++;

			final ImageView ivNewItemView = (ImageView) view.findViewById(R.id.ivNewItemView);
			ivNewItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llOptionAdd.removeView(view);
					mEditTexts.remove(etNewItemView);
					toUpdate();
					llOptionAdd.invalidate();
				}
			});
			// Focus is requested before the row is attached so the cursor lands in the new field.
			etNewItemView.requestFocus();
			llOptionAdd.addView(view);
		}
	}

	/**
	 * Handles results only when resultCode is RESULT_OK and dispatches on the request code. Every
	 * branch that does not return early ends with a scroll to the bottom, so the added item can be
	 * seen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_GROUP) {
				if (data == null) {
					return;
				}
				// The picker returns names, ids, type and groups. "FRN_PUBL" and "ALL" show fixed
				// localized labels, and every other type, or a missing type, shows the returned
				// names.
				tempNames = data.getStringExtra("names");
				tempIds = data.getStringExtra("ids");
				visibleType = data.getStringExtra("type");
				mGroupList = data.getParcelableArrayListExtra("pick");
				if (visibleType != null) {
					if ("FRN_PUBL".equals(visibleType)) {
						tvGroupName.setText(getString(R.string.all_friends));
					} else if ("ALL".equals(visibleType)) {
						tvGroupName.setText(getString(R.string.all_people));
					} else {
						tvGroupName.setText(tempNames);
					}
				} else {
					tvGroupName.setText(tempNames);
				}
			} else if (requestCode == LABEL_FLAG) {
				if (data == null) {
					return;
				}
				// The returned labels replace the old ones and the chips are rebuilt.
				myLabels = data.getStringExtra("labels");

				toInitLabelViews(myLabels);
			} else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
				// A camera photo is not added directly; it is sent to ImageEditActivity first, and
				// the edited path arrives as RESULT_PIC_EDITOR.
				mImgFile = data.getStringExtra("path");

				Intent intent = new Intent(mContext, ImageEditActivity.class);
				intent.putExtra("imgPath", mImgFile);
				startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);

			} else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {
				if (data != null) {
					mImgFile = data.getStringExtra("imgPath");
					if (!TextUtils.isEmpty(mImgFile)) {
						// The markers are removed, the new image is appended, and "plus" and then
						// "minus" are appended again so they stay last.
						mPicData.remove("minus");
						mPicData.remove("plus");
						mPicData.add(mImgFile);
						mPicData.add("plus");
						mPicGrid.setVisibility(View.VISIBLE);
						mPicData.add("minus");
						mPicAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
					}
					// The editor's original file is deleted whenever a result comes back, even
					// when no edited path was returned.
					String originalFile = data.getStringExtra("originalFile");
					FileUtils.deleteFile(originalFile);
				}
			} else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
				if (data != null) {
					// The album screen can return either a single camera shot under "imgPath" or
					// several picks under "selectList".
					boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
					if (isFromCamera) {
						mImgFile = data.getStringExtra("imgPath");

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

			} else if (requestCode == RESULT_PIC_CHANGE) {
				// The viewer returns the pictures that are left, so deletions made there replace
				// the whole list before the markers are appended again.
				ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
				mPicData.clear();
				mPicData.addAll(mUrls);
				mPicData.add("plus");
				mPicData.add("minus");
				mPicAdapter.notifyDataSetChanged();
			} else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {
				if (data == null) {
					return;
				}
				// A related article comes back as a CollectModel; its fields are copied into a
				// SquareDetailModle, which is then converted into an attachment.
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

			} else if (requestCode == ConstantParams.RELEVANCE_TASK) {
				// A related task is converted and added only when the result holds a
				// ScheduleModel.
				ScheduleModel scheduleModel = (ScheduleModel) data.getParcelableExtra("tran_relevance_task_model");
				if (scheduleModel != null) {
					commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
					updateAddViewAndData();
				}
			} else if (requestCode == ConstantParams.RELEVANCE_FILE) {
				// Picked files go to doFileModels, which sorts them into pictures and attachments.
				ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
				doFileModels(fileModes);
			} else if (requestCode == ConstantParams.RELEVANCE_DIARY) {
				if (data == null) {
					return;
				}
				AchieveModel achieveModel = (AchieveModel) data.getParcelableExtra("tran_relevance_achieve_model");
				if (achieveModel != null) {
					commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
					updateAddViewAndData();
				}
			} else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {
				updateLocation(data);
			} else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {
				// A recorded video becomes a CommonAddModel whose size in kilobytes and name come
				// from the file when a path is returned.
				String path = data.getStringExtra("path");

				if (!TextUtils.isEmpty(path)) {
					CommonAddModel addModel = new CommonAddModel();
					File file = new File(path);
					if (file != null) {
						addModel.setFileSize(CommonMethod.bytes2kb(file.length()));
						addModel.setTitle(file.getName());
					}
					addModel.setType(CommonAddUtils.ADD_VIDEO);
					addModel.setIconId(R.drawable.type_video);
					addModel.setUrl(path);
					// This replaces the file-name title set above. With one video already
					// attached, getTypeNum returns 2 and the title becomes the localized video
					// name followed by "2.mp4".
					addModel.setTitle(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO) + ".mp4");
					commonAddModels.add(addModel);
					updateAddViewAndData();
				}

			} else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) {

				// A link typed on another screen is looked up through the same news-info call as
				// the link dialog.
				String inputUrl = data.getStringExtra("out_link");
				if (StringUtils.isEmpty(inputUrl)) {
					Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
					return;
				} else {
					toGetNewsInfo(inputUrl);
				}
			} else if (requestCode == ConstantParams.RELEVANCE_RECORD) {

				String uri = data.getStringExtra("uri");
				String name = data.getStringExtra("name");

				String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
				AudioModel model = new AudioModel();
				File file = new File(uri.replace("file://", ""));
				if (file != null) {
					model.setFileSize(file.length());
					model.setFileName(file.getName());
				}
				model.setUrl(uri);
				// The default name is "Audio_" plus a generated time string, and a returned name
				// replaces it with that name plus ".m4a".
				model.setOriginalFileName("Audio_" + time + ".m4a");
				model.setMediaType("audio");
				if (!TextUtils.isEmpty(name)) {
					model.setOriginalFileName(name + ".m4a");
					model.setFileName(name + ".m4a");
				}
				commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
				commonAddListAdapter.updateData(commonAddModels);
				// Adds the "minus" tile only when the grid holds just "plus", the same rule as in
				// toGetNewsInfo.
				if (mPicData.size() == 1 && commonAddModels.size() > 0) {
					mPicData.add("minus");
					mPicAdapter.notifyDataSetChanged();
				}
			}
			scrollToBottom(mScroll, llMainView);
		}
	}

	/**
	 * Sorts picked files. Pictures, recognized by file type 2 or by name, go into mPicData until
	 * nine real pictures are present; audio, video and other files become attachments of the
	 * matching type.
	 */
	private void doFileModels(ArrayList<MyFileModel> fileModels) {
		if (fileModels == null || fileModels.isEmpty()) {
			return;
		}

		for (MyFileModel model : fileModels) {
			model.setName(FileUtils.getFileShowName(model.getName()));
			// file type 2 is a picture
			if (model.getFileType() == 2 || FileUtils.isPic(model.getName())) {
				// Counts only real pictures by subtracting one for each marker present. For
				// example, ["a","b","plus","minus"] gives 2.
				int factSize = mPicData.size();
				if (mPicData.contains("minus")) {
					factSize--;
				}
				if (mPicData.contains("plus")) {
					factSize--;
				}

				// Stops at the first picture over the limit of nine; the remaining models in this
				// batch, pictures or not, are skipped and updateAddViewAndData still runs.
				if (factSize >= 9) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
					break;
				} else {
					// New pictures are appended after the markers, and the updateAddViewAndData
					// call below moves the markers back to the end.
					mPicData.add(model.getFilePath());
				}
			} else if (FileUtils.isAudio(model.getName())) {
				commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_RECORD));
			} else if (FileUtils.isVideo(model.getName())) {
				commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_VIDEO));
			} else {
				commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_FILE));
			}
		}
		updateAddViewAndData();
	}

	/**
	 * Turns a picked location into an attachment: latitude is stored as locationX, longitude as
	 * locationY, and the location title as the address.
	 */
	private void updateLocation(Intent data) {
		CardLocation location = (CardLocation) data.getParcelableExtra("location");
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
	 * Clears the label chips and builds one chip per comma-separated label, with the label text
	 * also set as the tag on both the chip and its text view. A null or blank string leaves no
	 * chips.
	 */
	private void toInitLabelViews(String labels) {
		flLabels.removeAllViews();
		if (labels != null && !"".equals(labels.trim())) {
			View view;
			TextView tvTitle;
			if (labels.contains(",")) {
				String[] myLabels = labels.split(",");
				int size = myLabels.length;
				for (int j = 0; j < size; j++) {
					view = mInflater.inflate(R.layout.label_tv_item, null, false);
					tvTitle = (TextView) view.findViewById(R.id.tvTitle);
					tvTitle.setText(myLabels[j]);
					tvTitle.setTag(myLabels[j]);
					view.setTag(myLabels[j]);
					flLabels.addView(view);
				}
			} else {
				view = mInflater.inflate(R.layout.label_tv_item, null, false);
				tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText(labels);
				tvTitle.setTag(labels);
				view.setTag(labels);
				flLabels.addView(view);
			}
		}
	}

	/**
	 * Chooses the endpoint from FROM_WHERE: 2 posts a group announcement survey, 3 posts a group
	 * share survey, and every other value uses the general survey-create endpoint.
	 */
	private void toSendArticle(XHttpParams params) {
		if (XHttpHelper.checkHttp(this)) {
			String url;
			if (FindConstant.FROM_WHERE == 2) {
				url = URLList.getFullUrl("/rest/group/announcement/add-survey.json");
			} else if (FindConstant.FROM_WHERE == 3) {
				url = URLList.getFullUrl("/rest/group/share/add-survey.json");
			} else {
				url = URLList.getFullUrl("/rest/survey/create.json");
			}

			XHttpClient.post(url, params, new XHttpHandler(this, false, getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// checkError returns null for an error response, which leaves isSuccessful
					// false so the draft is saved when the screen closes.
					JSONObject jsonObject = XHttpHelper.checkError(VoteCreateActivity.this, responseBody);
					if (jsonObject != null) {
						FindConstant.SUCCESS_SEND = true;
						// The new square id, the topic ids and the preview image URL are read from
						// the "content" object when it is present.
						JSONObject contentObject = jsonObject.optJSONObject("content");
						if (contentObject != null) {
							VoteCreateActivity.this.squareId = contentObject.optString("squareId");
							VoteCreateActivity.this.topicId = contentObject.optString("topicIds");
							VoteCreateActivity.this.edgeGraphUrl = contentObject.optString("edgeGraphUrl");
						}
						// For FROM_WHERE 1 or 5, local rows are stored for each topic and a
						// broadcast with "send" plus titleName tells listeners that a new item was
						// sent.
						if (FindConstant.FROM_WHERE == 1 || FindConstant.FROM_WHERE == 5) {
							toInsertNewSquareModel();
							Intent intent = new Intent();
							intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
							intent.putExtra("do", "send" + titleName);
							sendBroadcast(intent);
						}

						// Deletes the draft from the same store that initData read it from.
						if (FindConstant.FROM_WHERE == 1) {
							ConstantParams.toDeleteSp(VoteCreateActivity.this, "find_create_new_vote");
						} else {
							ConstantParams.toDeleteGroupSp(VoteCreateActivity.this, "find_create_new_vote");
						}
						// Must be set before finish, otherwise onDestroy would save the vote that
						// was just sent as a draft.
						isSuccessful = true;
						Toast.makeText(VoteCreateActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
						// The result goes back on the launching intent with the square id, the
						// preview image, the title and the receiver ids.
						Intent intent = VoteCreateActivity.this.getIntent();
						intent.putExtra("squareId", squareId);
						intent.putExtra("imageUrl", edgeGraphUrl);
						intent.putExtra("title", StringUtils.checkNull(edtTitle.getText().toString()));
						intent.putExtra("groupId", tempIds);
						VoteCreateActivity.this.setResult(RESULT_OK, intent);
						finish();
					} else {
						isSuccessful = false;
					}
				}

				// Dismisses the progress dialog that SubmitEditTask showed.
				@Override
				public void onFinish() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		} else {
			// With no network nothing is posted, so only the progress dialog is closed and the
			// form stays open.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	private ScrollView mScroll;
	/**
	 * Created with the activity, so it runs on the main thread; it is given to both adapters and
	 * also used by scrollToBottom to get back onto the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				// On message 4097, when exactly two grid entries remain, "minus" is dropped and
				// delete mode is toggled on both adapters.
				if (mPicData.size() == 2) {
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
	 * Sleeps 300 ms on a worker thread so the new content can be laid out, then scrolls on the
	 * main thread to the inner view's height minus the viewport height, never below 0. For
	 * example, an inner height of 1500 and a viewport of 800 scroll to 700.
	 */
	public void scrollToBottom(final View scroll, final View inner) {
		mPicGrid.setFocusable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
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
	 * Calendar.MONTH counts from zero, hence the + 1. No field is padded, so 9:05 is written as
	 * "9:5"; the result is sent as survey.publishTime.
	 */
	private String toGetNowTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
	}

	/**
	 * Renumbers the hints from 1 in list order, including the two fixed fields, and leaves
	 * position at the list size plus one. For example, after deleting the third of four fields the
	 * hints read 1, 2, 3 and position becomes 4.
	 */
	private void toUpdate() {
		int mPosition;
		for (EditText editText : mEditTexts) {
			mPosition = mEditTexts.indexOf(editText) + 1;
			editText.setHint(getResources().getString(R.string.input_option) + mPosition);
			position = mPosition + 1;
		}

		llOptionAdd.invalidate();
	}

	/**
	 * Back simply finishes; onDestroy then decides whether a draft is saved.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exit without a successful send stores the current form as a draft.
		if (!isSuccessful) {
			toSaveMyData();
		}
	}

	/**
	 * Copies the form into a FindNewSaveModel in the shapes that initData reads back: pictures and
	 * options comma-joined, attachments as a JSON array, and the switches taken from the
	 * RadioButtons and the unread fields.
	 */
	private void toSaveMyData() {
		FindNewSaveModel detailModle = new FindNewSaveModel();
		detailModle.setTitle(StringUtils.checkNull(edtTitle.getText().toString().trim()));
		detailModle.setContent(StringUtils.checkNull(etActivityDetail.getText().toString()));

		String picStr = "";
		if (mPicData != null && mPicData.size() > 0) {
			// Removes the markers from mPicData itself before joining. For example,
			// ["a","b","plus","minus"] is saved as "a,b,".
			mPicData.remove("minus");
			mPicData.remove("plus");
			for (String s : mPicData) {
				picStr = picStr + s + ",";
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

		detailModle.setActivityEndTime(StringUtils.checkNull(tvDate.getText().toString().trim()));
		detailModle.setArrangeName(StringUtils.checkNull(tvGroupName.getText().toString().trim()));
		detailModle.setArrangeId(tempIds);
		detailModle.setOptions(toGetOptions());
		detailModle.setVisibleType(visibleType);
		if (rbIsMoreChoice.isChecked()) {
			detailModle.setMoreChoice(true);
		} else {
			detailModle.setMoreChoice(false);
		}
		if (rbIsVisible.isChecked()) {
			detailModle.setVisblePermission(true);
		} else {
			detailModle.setVisblePermission(false);
		}
		if (rbIsAnonymous.isChecked()) {
			detailModle.setDetailPermission(true);
		} else {
			detailModle.setDetailPermission(false);
		}

		detailModle.setUsingUnread(isUsingUnread);
		detailModle.setOpenUnreadResult(isOpenUnReadResult);
		detailModle.setMyLabels(myLabels);

		// Writes to the same store that initData reads and that toSendArticle clears.
		if (FindConstant.FROM_WHERE == 1) {
			ConstantParams.toSaveLastData(detailModle, this, "find_create_new_vote");
		} else {
			ConstantParams.toSaveGroupLastData(detailModle, this, "find_create_new_vote");
		}
	}

	/**
	 * Joins every option text with a trailing comma and drops the last character, so "Yes" and
	 * "No" become "Yes,No". It needs a non-empty mEditTexts, which initData ensures, because
	 * substring(0, -1) would throw.
	 */
	private String toGetOptions() {
		String options = "";
		for (EditText editText : mEditTexts) {
			options = options + editText.getText().toString() + ",";
		}
		return options.substring(0, options.length() - 1);
	}

	/**
	 * Stores one local row for each topic id in the comma-separated topicId; a null or empty value
	 * stores nothing.
	 */
	private void toInsertNewSquareModel() {
		if (topicId != null && !"".equals(topicId)) {
			if (topicId.contains(",")) {
				String[] mTopicIds = topicId.split(",");
				int topicNum = mTopicIds.length;
				if (topicNum > 0) {
					for (int i = 0; i < topicNum; i++) {
						String myTopicId = mTopicIds[i];
						toInsertMyData(myTopicId);
					}
				}
			} else {
				toInsertMyData(topicId);
			}
		}
	}

	/**
	 * Builds a local SquareDetailModle for the sent vote, with zero comment and praise counts,
	 * theme "SURVEY", the current user as sender and the current time, and stores it through
	 * SquareDealDBHelper.
	 */
	private void toInsertMyData(String topicId) {
		long time = System.currentTimeMillis();
		SquareDetailModle model = new SquareDetailModle();
		model.setId(StringUtils.checkNull(squareId));

		String content = etActivityDetail.getText().toString();
		if (StringUtils.isEmptyAndNull(abstrt)) {
			if (content != null && content.length() <= 20) {
				model.setAbstrt(StringUtils.checkNull(content));
			} else if (content != null && content.length() > 20) {
				model.setAbstrt(StringUtils.checkNull(content.substring(0, 20)));
			}
		} else {
			model.setAbstrt(abstrt);
		}
		model.setAbstrt("");
		model.setComentCnt("0");
		model.setCreateDatetime(time);
		model.setDsId("");
		model.setFromWho(mLoginModel.getName());
		model.setHotspot(false);
		model.setLastUpdateDatetime(String.valueOf(time));
		model.setMondo("");
		model.setMondoPicUrl("");
		model.setPraiseCnt("0");
		model.setThemeType("SURVEY");
		model.setTitle(StringUtils.checkNull(edtTitle.getText().toString()));
		model.setRecommendGrade("");
		model.setHotGrade("");
		model.setSenderAvatarUrl(mLoginModel.getAvatar());
		model.setCategory(from_flag);
		model.setDistillate(false);
		model.setDistilateWeight("");
		model.setSenderId(mLoginModel.getId());
		model.setEdgeGraphUrl("");
		// The topic id is stored with menuId appended, so "t1" and "m9" become "t1m9".
		model.setTopicId(topicId + menuId);
		model.setCompanyId(companyId);
		model.setTopicName(titleName);
		SquareDealDBHelper.insertSquareModel(model);
	}

	/**
	 * Refreshes the attachment list and moves "plus" to the end, adding it if it is missing.
	 * "minus" is moved to the end only when there are pictures or attachments; for example,
	 * ["a","plus"] becomes ["a","plus","minus"], while ["plus"] with no attachments stays as it
	 * is.
	 */
	private void updateAddViewAndData() {
		commonAddListAdapter.updateData(commonAddModels);
		mPicData.remove("plus");
		mPicData.add("plus");
		if (mPicData.size() > 1 || commonAddModels.size() > 0) {
			mPicData.remove("minus");
			mPicData.add("minus");
			mPicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When the recorder finishes, an AudioModel is built from the file behind the URI and the user
	 * is asked for a name before it is added.
	 */
	OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {
		@Override
		public void onFinish(String uri, long millDuration) {
			String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
			AudioModel model = new AudioModel();
			File file = new File(uri.replace("file://", ""));
			if (file != null) {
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
	 * Only popup positions 6 and 7 are handled here: 6 opens the external-link dialog, and 7 opens
	 * the recorder with a default title numbered after the existing recordings.
	 */
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			switch (position) {
			case 6:

				VoteCreateActivity.this.createDialogShow();
				break;

			case 7:
				Intent intent = new Intent(VoteCreateActivity.this, AudioM4aActivity.class);
				intent.putExtra("title", getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
				startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
				break;
			}

		}
	};

	/**
	 * Returns one more than the number of attachments of the given type, so two existing
	 * recordings give 3 for the next one.
	 */
	private int getTypeNum(int type) {
		int num = 1;
		if (commonAddModels != null && commonAddModels.size() > 0) {
			for (CommonAddModel item : commonAddModels) {
				if (item.getType() == type) {
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * Asks for a video name. An empty name shows a toast and opens the dialog again, while a
	 * non-empty name gets ".mp4" and is added. The second button deletes the file, and the dialog
	 * cannot be cancelled, so one of the two buttons must be used.
	 */
	private void showVideoDialog(final CommonAddModel model) {
		final EditText editText = new EditText(this);
		editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
		Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name, 0, "确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (TextUtils.isEmpty(editText.getText().toString())) {
					ToastUtils.show(VoteCreateActivity.this, VoteCreateActivity.this.getString(R.string.video_name_null), 0);
					showVideoDialog(model);
				} else {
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
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		editText.setSelection(editText.getText().toString().length());

	}

	/**
	 * Same flow as showVideoDialog for a recording: the name gets ".m4a", the audio is converted
	 * into an attachment, and the "minus" tile is added if this is the first item and no pictures
	 * are present.
	 */
	private void showAudioDialog(final AudioModel model) {
		final EditText editText = new EditText(this);
		editText.setText(getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
		Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_audio_name, 0, "确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (TextUtils.isEmpty(editText.getText().toString())) {
					ToastUtils.show(VoteCreateActivity.this, VoteCreateActivity.this.getString(R.string.audio_name_null), 0);
					showAudioDialog(model);
				} else {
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
	 * Looks up commonAddModels by list position, so it relies on the list showing that collection
	 * in its order. Recordings are played and videos open in VideoPreviewActivity; other types do
	 * nothing.
	 */
	class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommonAddModel commonAddModel = commonAddModels.get(position);
			if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
				doAudioModel(commonAddModel);
			} else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
				Intent intent = new Intent(mContext, VideoPreviewActivity.class);
				intent.putExtra("model", new VideoFileModel(commonAddModel));
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, 0);
			}

		}
	}

	/**
	 * Shows the progress dialog on the UI thread, fills params from the form in doInBackground,
	 * and sends them with toSendArticle in onPostExecute. doInBackground always returns true.
	 */
	private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {
		private XHttpParams params;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(VoteCreateActivity.this).show(getResources().getString(R.string.send_vote));
		}

		@Override
		protected Boolean doInBackground(Void... v) {

			// The token-carrying parameter set is created here and kept in the task field until
			// onPostExecute sends it.
			params = new XHttpParamsWithToken(VoteCreateActivity.this);
			params.put("userId", mLoginModel.getId());
			params.put("survey.type", "VOTE");
			params.put("survey.name", StringUtils.checkNull(edtTitle.getText().toString()));
			params.put("survey.category", "INDIVIDUAL");
			params.put("survey.description", StringUtils.checkNull(etActivityDetail.getText().toString()));
			params.put("survey.status", "PUBLISHED");

			params.put("survey.allowLookResult", String.valueOf(isVisible));
			params.put("survey.allowLookDetail", String.valueOf(isAnonymous));

			if (mPicData != null && mPicData.size() > 0) {
				int i = 0;
				// Pictures are keyed as "picture" plus their index in mPicData; because the
				// markers are last, the real pictures get consecutive keys starting at picture0.
				for (; i < mPicData.size(); i++) {
					try {
						String uri = mPicData.get(i);
						// Skips the sentinel tiles by exact match, so a real path that
						// contains "plus" or "minus" is still uploaded.
						if (uri.equals("minus") || uri.equals("plus")) {
							continue;
						}
						// Takes the extension from the last dot, e.g. ".jpg" from "/sdcard/a.jpg".
						// A path with no dot makes substring throw; the catch below then skips
						// only that picture.
						String endContent = uri.substring(uri.lastIndexOf("."), uri.length());
						// Only local paths are uploaded, as a stream from BitmapUtils; entries
						// starting with "http" send nothing. Any exception skips just that
						// picture.
						if (uri != null && !uri.startsWith("http")) {
							params.put("picture" + i, BitmapUtils.inputStreamBitmap(uri), "picture" + i + endContent);
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			params.put("survey.publishTime", StringUtils.checkNull(toGetNowTime()));
			// Turns the localized deadline back into a dashed date by replacing the year and month
			// strings with "-" and removing the day string, so the default text becomes the
			// yyyy-MM-dd date followed by 18:00.
			params.put("survey.finishTime", StringUtils.checkNull(tvDate.getText().toString()
					.replace(getResources().getString(R.string.year), "-").replace(getResources().getString(R.string.month), "-")
					.replace(getResources().getString(R.string.day), "")));
			params.put("survey.receiverType", visibleType);
			// Receiver ids are sent only for audiences other than "FRN_PUBL" and "ALL".
			if (!"FRN_PUBL".equals(visibleType) && !"ALL".equals(visibleType)) {
				params.put("survey.receiverIds", StringUtils.checkNull(tempIds));
			}

			// The survey always has exactly one question, named after the vote title.
			params.put("quesList[0].name", StringUtils.checkNull(edtTitle.getText().toString()));
			params.put("quesList[0].type", isMoreChoice);
			params.put("quesList[0].questionNo", 1);

			// Options are numbered in mEditTexts order; three fields give optionList[0] to
			// optionList[2] with optionNo 1 to 3.
			if (mEditTexts != null && mEditTexts.size() > 0) {
				int size = mEditTexts.size();
				for (int j = 0; j < size; j++) {
					String title = mEditTexts.get(j).getText().toString().trim();
					params.put("quesList[0].optionList[" + j + "].name", title);
					params.put("quesList[0].optionList[" + j + "].optionNo", j + 1);
				}
			}

			params.put("survey.labelNames", StringUtils.checkNull(myLabels));

			if (commonAddModels != null && commonAddModels.size() > 0) {

				// index counts only uploaded attachments, so the keys run file0, file1 and so on
				// with no gaps.
				int index = 0;
				for (CommonAddModel model : commonAddModels) {
					// only audio, video and file attachments are uploaded
					if (model.getType() == CommonAddUtils.ADD_RECORD || model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_FILE) {

						String path = model.getUrl();
						String title = model.getTitle();
						InputStream inputStream = FileUtils.getLocalInputStream(path);
						params.put("file" + (index++), inputStream, title);
					}
				}
			}

			// The other attachment kinds are sent as id or link lists that CommonAddUtils builds
			// from commonAddModels.
			String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
			params.put("survey.interiorLinkId", StringUtils.checkNull(urls));

			String ids = CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK);
			params.put("survey.outerLinkId", StringUtils.checkNull(ids));

			String taskIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK);
			params.put("survey.relationTaskIds", StringUtils.checkNull(taskIds));
			String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY);
			params.put("survey.relationDiaryIds", StringUtils.checkNull(dairyIds));

			String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
			params.put("survey.coordinateStr", StringUtils.checkNull(coordinateStr));
			// The unread flags are sent as strings and allowShare as its int value.
			params.put("survey.usingUnread", String.valueOf(isUsingUnread));
			params.put("survey.openUnreadResult", String.valueOf(isOpenUnReadResult));
			params.put("survey.menuId", menuId);
			params.put("survey.allowShare", isAllowShare);
			params.put("survey.clientId", mClientId);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				toSendArticle(params);
			}
		}

	}
}
