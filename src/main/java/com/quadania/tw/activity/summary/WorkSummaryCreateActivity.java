/*
 * Lets the user write a daily, weekly or monthly work summary, choose who receives it, attach
 * pictures and other items, and submit it to the server. Pictures live in a string list shown by a
 * grid. That list also holds two control entries, "plus" and "minus", which are kept at its end.
 * Links, tasks, achievements, locations, audio, video and files live in a CommonAddModel list
 * shown by a second list view. Picker screens return through onActivityResult, which feeds both
 * lists and then scrolls to the bottom. Submitting builds a SummaryLocalModel, opens file streams
 * in an AsyncTask and posts a multipart request. If the screen is destroyed without a successful
 * upload, a draft and the receivers are stored, keyed by summary type, and initLastData reads them
 * back when the screen is created.
 */
package com.quadania.tw.activity.summary;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.SummaryLocalModel;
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
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself for the receiver picker row and the attachment row.
 */
public class WorkSummaryCreateActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	/**
	 * Values of receiverType; they are also written as the type field of each stored receiver
	 * entry, and getSaveReceiver compares against them to pick which model list to deserialize.
	 */
	public static final String RECEIVE_GROUP = "GROUP";
	public static final String RECEIVE_MEMBER = "USER_LIST";

	/**
	 * Request codes for this screen's own child activities; RESULT_LOCATION results are handled
	 * the same way as RELEVANCE_ADDRESS.
	 */
	private static final int REQUEST_RECEIVER = 3;//选择收件人
	private static final int RESULT_LOCATION = 8;
	private static final int RESULT_PIC_CHANGE = 10;//添加过的图

	private TextView mGroup;
	private EditText mContent;
	private ScrollView mScroll;
	private View mInner;// 包住content的父布局
	private TextView mSummaryTitle;// 重点提醒标题，可管理所选部门时才显示

	private ExpandableHeightGridView mPicGrid;
	/**
	 * Image paths or URLs, followed by the control entries "plus" (opens the attachment popup) and
	 * "minus" (toggles delete mode). Code that appends images removes both controls first and
	 * re-adds them, so they stay last.
	 */
	private ArrayList<String> mPicData = new ArrayList<String>();
	private TaskPicListAdapter mPicAdapter;

	private MyEditListView commonAddListview;
	private CommonAddListAdapter commonAddListAdapter;
	/**
	 * Non-picture attachments; positions match the list view rows, which MyOnItemClick relies on,
	 * and getTypeNum counts entries here by type.
	 */
	private List<CommonAddModel> commonAddModels;
	
	/**
	 * Whether the delete badges on grid cells are currently shown; flipped on every tap of
	 * "minus".
	 */
	private boolean isShowDelete = false;
	
	private RecordActionView mRecordActionView;
	private View mAttachRoot;
	
	private RelativeLayout mPickerGroupLayout;

	private String mType;
	private String companyId;

	private String mUserId;

	private ArrayList<GroupModel> mGroupList;
	private ArrayList<MemberModel> mMemberList;

	private String mImgFile;

	private MediaManager mMediaManager;

	private String descHint = "";

	/**
	 * Comma-terminated id list such as "a,b,"; empty means no receiver, which blocks submit.
	 * receiverNames is the space-separated text shown in mGroup.
	 */
	private String receiverIds = "";
	private String receiverNames = "";
	private String receiverType;
	
	private boolean mSync;
	/**
	 * True from the moment a SubmitCreateSummary is constructed until the request finishes or the
	 * network check fails; it stops a second submit from starting meanwhile.
	 */
	private boolean submiting;
	
	/**
	 * Draft loaded in initLastData; null when none is stored.
	 */
	private SummaryLocalModel saveModel;
	/**
	 * Set only after the server accepts the summary, so onDestroy does not write a draft for
	 * content that was already sent.
	 */
	private boolean uploadSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_summary_create);
		// 初始化当前登录人的id
		if (mLoginModel != null && mLoginModel.getId() != null)
			mUserId = mLoginModel.getId();
		else
			mUserId = "";

		// Company id comes from FindConstant when it is set, otherwise from the login model; it
		// goes into the submit request and into the key under which receivers are stored.
		if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID))
			companyId = FindConstant.FIND_MENU_COMPANY_ID;
		else if (!TextUtils.isEmpty(mLoginModel.getCompanyId()))
			companyId = mLoginModel.getCompanyId();

		// Order matters: initView creates the lists and adapters, and initContentView binds
		// mContent; initLastData then fills all of them from the draft.
		initTitle();
		initView();
		initContentView();
		
		initLastData();
	}

	private void initTitle() {
		// Only the three known type values change the title; submit later maps any value other
		// than week or month to "DAY".
		mType = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(mType)) {
			if (mType.equals("WORK_SUMMARY_DAY")) {
				setTitle(R.string.new_day_work_summary);
			} else if (mType.equals("WORK_SUMMARY_WEEK")) {
				setTitle(R.string.new_week_work_summary);
			} else if (mType.equals("WORK_SUMMARY_MONTH")) {
				setTitle(R.string.new_month_work_summary);
			}
		}
	}

	private void initContentView() {
		mContent = (EditText) findViewById(R.id.content);
		mContent.setHint(getString(R.string.hint_input_summary));
		// Minimum height is twice the dp70 dimension so the empty editor still shows a usable
		// area.
		mContent.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.dp70) * 2);

		// A non-empty descHint takes precedence over the draft's content.
		if (descHint != null && descHint.length() > 0) {
			mContent.setText(descHint);
			mContent.setSelection(descHint.length());
		} else if(saveModel != null) {
			String contents = saveModel.getContent();
			if(contents != null && contents.trim().length()>0){
				mContent.setText(contents);
				mContent.setSelection(contents.length());
			}
		}
	}

	private void initView() {
		mGroupList = new ArrayList<GroupModel>();
		mMemberList = new ArrayList<MemberModel>();
		// The recorder view is built in code; its listener receives each finished recording.
		mRecordActionView = new RecordActionView(this);
		mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
		mMediaManager = MediaManager.getInstance();
		mScroll = (ScrollView) findViewById(R.id.scroll);
		mInner = findViewById(R.id.inner);
		mSummaryTitle = (TextView)findViewById(R.id.text_summary_title);

		mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
		mPicAdapter = new TaskPicListAdapter(mContext, mPicData, null);
		mPicGrid.setAdapter(mPicAdapter);
		
		commonAddModels = new ArrayList<CommonAddModel>();
		commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
		// The activity's handler is passed to the adapter so the adapter can send messages that
		// handleMessage below reacts to.
		commonAddListAdapter = new CommonAddListAdapter(this,
				commonAddModels, handler);
		commonAddListAdapter.setIsCreateOrEdit(true);
		commonAddListview.setAdapter(commonAddListAdapter);
		commonAddListview.setOnItemClickListener(new MyOnItemClick());
		
		mPickerGroupLayout = (RelativeLayout) findViewById(R.id.picker_group);
		mPickerGroupLayout.setOnClickListener(this);
		mGroup = (TextView) findViewById(R.id.group);

		mAttachRoot = findViewById(R.id.attach_root);
		mAttachRoot.setOnClickListener(this);

		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Tapped entry decides the action: "plus" opens the attachment popup, "minus"
				// toggles delete mode, and anything else is a picture to preview.
				String url = mPicData.get(arg2);
				if (url.equals("plus")) {
					showCommonAddPopupWindow();
				} else if (url.equals("minus")) {
					// More than two entries means at least one real item besides the controls.
					// Only real images get badges: for [a, b, plus, minus] the tap is at index 3,
					// index 2 is "plus", so size is 4 - 2 = 2 and grid children 0 and 1 are
					// toggled.
					if (mPicAdapter.getCount() > 2) {
						int size;
						if (mPicData.get(arg2 - 1).equals("plus")) {
							size = mPicAdapter.getCount() - 2;
						} else {
							size = mPicAdapter.getCount() - 1;
						}

						// Badge visibility is flipped directly on the grid's current child views,
						// and then both adapters are told to flip their own delete state so views
						// rebuilt later agree.
						if (isShowDelete) {
							isShowDelete = false;
							for (int i = 0; i < size; i++) {
								mPicGrid.getChildAt(i).findViewById(R.id.delete)
										.setVisibility(View.GONE);
							}
						} else {
							isShowDelete = true;
							for (int i = 0; i < size; i++) {
								mPicGrid.getChildAt(i).findViewById(R.id.delete)
										.setVisibility(View.VISIBLE);
							}
						}
					}
					mPicAdapter.changeShowDelete();
					commonAddListAdapter.changeShowDelete();
				} else {

					// remove(Object) drops only the first match, which is enough because each
					// control entry appears once.
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> gvDealPicUrls = new ArrayList<String>();
					urls.addAll(mPicData);
					urls.remove("minus");
					urls.remove("plus");
					if (mPicData != null && mPicData.size() > 0) {
						int size = mPicData.size();
						for(int i = 0; i < size; i++){
							 gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
						}
					}
				 	
					// Opens the image viewer at the tapped position. Because the controls are
					// last, that index is still valid in urls. The edited list comes back under
					// RESULT_PIC_CHANGE.
					Intent intent = ConstantParams.getBigImageChooseListIntent(
						mContext, urls, null,
							210,
							210, arg2);
					startActivityForResult(intent, RESULT_PIC_CHANGE);
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
			case R.id.action_done:
				// Content must have non-blank text and a receiver must be chosen, checked in that
				// order, each with its own toast.
				if(mContent.getText().length() < 1 || mContent.getText().toString().trim().length() < 1){
					ToastUtils.show(mContext, R.string.empty_summary_content, Toast.LENGTH_LONG);
				} else if(TextUtils.isEmpty(receiverIds)){
					ToastUtils.show(mContext, R.string.please_select_receive, Toast.LENGTH_LONG);
				} else {
					InputMethodUtils.closeInputMethod(this);
					// Both the fast double-click check and the submiting flag must pass, so a
					// second tap while a request is running does nothing.
					if(!Utils.isFastDoubleClick3() && !submiting){
						doSubmit();
					}
				}
				// The done item always returns false after handling.
				flag = false;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attach_root:
			showCommonAddPopupWindow();
			break;
			case R.id.picker_group:
				// Current group and member selections are passed so the picker can show them as
				// already chosen; the new choice arrives under REQUEST_RECEIVER.
				Intent intent = new Intent(this, SummaryReceiverActivity.class);
				intent.putExtra("type", mType);
				if (mGroupList != null) {
			 		intent.putParcelableArrayListExtra("pick", mGroupList);
				}
				if (mMemberList != null) {
					intent.putParcelableArrayListExtra("pickMember", mMemberList);
				}
				startActivityForResult(intent, REQUEST_RECEIVER);
				
				break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
		
			super.handleMessage(msg);
			// Message 4097 comes through the handler given to CommonAddListAdapter.
			switch (msg.what) {
			case 4097:
				// With only two grid entries left, "minus" is dropped. When no attachments remain
				// either, both adapters are told to change their delete state, so delete mode does
				// not linger with nothing to delete.
				if(mPicData.size()==2){
					mPicData.remove("minus");
					if (commonAddModels.size() == 0) {
					mPicAdapter.changeShowDelete();
					commonAddListAdapter.changeShowDelete();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {

		@Override
		public void onFinish(String uri, long millDuration) {
			// The timestamp names the default file "Audio_<time>.m4a"; showAudioDialog then lets
			// the user rename it or delete the recording.
			String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
			AudioModel model = new AudioModel();
			File file = new File(uri.replace("file://", ""));
			if(file != null){
				model.setFileSize(file.length());
				model.setFileName(file.getName());
			}
			model.setUrl(uri);
			model.setOriginalFileName("Audio_"+time+".m4a");  
			model.setMediaType("audio");
			showAudioDialog(model);
		}
	};
	
	public void  doAudioModel(CommonAddModel commonAddModel) { 
		// A null model or an empty URL only shows a toast and opens no player.
		if (commonAddModel == null || "".equals(commonAddModel.getUrl())) {
			Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
		} else {
			File ff = StorageUtils.getIndividualCacheDirectory(this, "audio");
			// MediaManager resolves the model's URL against the app's per-user "audio" cache
			// directory; the resulting URI is handed to M4aPlayActivity.
			Uri uri = mMediaManager.getAacUri(ff.getAbsolutePath(), commonAddModel.getUrl());
			Intent intent = new Intent(this, M4aPlayActivity.class);
			intent.putExtra("url", uri.toString());
			startActivity(intent);
			
		}
	}
 
	public void scrollToBottom(final View scroll, final View inner) {
		// Scrolling is delayed so that the lists changed by the caller have been laid out and
		// measured before the offset is computed.
		mPicGrid.setFocusable(true);
 
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sleeps on a worker thread, not on the UI thread; the scroll itself is posted
					// back through handler to run on the main thread.
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Offset is the content height minus the visible height, clamped at zero.
						// For example, inner 1800 px and scroll 1200 px scrolls to 600; if inner
						// is 900 px, it scrolls to 0.
						int offset = inner.getMeasuredHeight()
								- scroll.getHeight();
						if (offset < 0) {
							offset = 0;
						}
						scroll.scrollTo(0, offset);
					}
				});
			}
		}).start();
	}
	private CommonAddPopupWindow commonAddPopupWindow;  //附件选择pw

	 
	private void showCommonAddPopupWindow() {
		InputMethodUtils.closeInputMethod(this);
		// The popup is created once and reused; later calls only hand it the current picture list
		// before showing it at the bottom of the screen.
		if (commonAddPopupWindow == null) { 
			commonAddPopupWindow = new CommonAddPopupWindow(this, itemsOnClick,mPicData);
		} else {
			commonAddPopupWindow.updateData(mPicData);
		}
		commonAddPopupWindow.showAtLocation(
				findViewById(R.id.scroll),  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
 
			// This listener acts only on popup positions 6 (outer link prompt) and 7 (audio
			// recorder); every other position falls through with no action here.
			switch (position) {
			case 6:

				createDialogShow();

				break;
			case 7:
				Intent audio = new Intent(WorkSummaryCreateActivity.this,
						AudioM4aActivity.class);
				// Default recording title is numbered by how many recordings are already attached,
				// for example the new-audio label plus 3 when two exist.
				audio.putExtra("title", getString(R.string.new_audio_name)+getTypeNum(CommonAddUtils.ADD_RECORD));
				startActivityForResult(audio, ConstantParams.RELEVANCE_RECORD);
				break;
			default:
				break;
			}
		}
	};
	
	private void createDialogShow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.find_dialog_view, null);
		// Focuses the inflated view and asks the input method to show the keyboard for the
		// dialog's URL field.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
		DialogUtils.createViewDialog(this, 0, view,
				R.string.find_out_url_hint, 0,
				this.getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {
						EditText etOutUrl = (EditText) view
								.findViewById(R.id.etOutUrl);
						etOutUrl.requestFocus();
						String inputUrl = etOutUrl.getText().toString();
						// An empty URL shows a toast and does not call dismiss; a non-empty one
						// starts the lookup and then dismisses the dialog.
						if (StringUtils.isEmpty(inputUrl)) {
							Toast.makeText(
									WorkSummaryCreateActivity.this,
									getResources().getString(R.string.outer_nodata_hint),
									Toast.LENGTH_LONG).show();
						} else {
							toGetNewsInfo(inputUrl);
							dialog.dismiss();
						}
					}
				},
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	private void toGetNewsInfo(String inputUrl) {
		// Does nothing without a network connection; otherwise it asks the server to describe the
		// URL and attaches the returned news item as an outer link.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("url", inputUrl);
			params.put("customUuid", "customUuid");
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
						// If the "news" object is missing, page is null and nothing is added.
						JSONObject page = payload.optJSONObject("news");
						if (page == null) {
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<FindOuterLinkModel>() {
						}.getType();
						FindOuterLinkModel findOuterLinkModel = gson.fromJson(
								page.toString(), type);
						// The parsed link is appended as an attachment and the list adapter is
						// refreshed.
						commonAddModels.add(CommonAddUtils
								.convertFromFindOuterLinkModel(findOuterLinkModel));
						commonAddListAdapter.updateData(commonAddModels);
						// A grid holding a single entry gets "minus" once an attachment exists, so
						// the delete-mode control appears.
						if(mPicData.size()== 1&&commonAddModels.size()>0){
							mPicData.add("minus");
							mPicAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("Result:" + requestCode + "," + resultCode);
		// Only RESULT_OK results are processed; a cancelled result is ignored and any other result
		// code shows an error toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
				// A camera photo is first sent to ImageEditActivity; the edited path returns under
				// RESULT_PIC_EDITOR.
				mImgFile = data.getStringExtra("path");

				Intent intent = new Intent(mContext, ImageEditActivity.class);
				intent.putExtra("imgPath", mImgFile);
				startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
			} else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {
				if (data != null) { 
			 		mImgFile = data.getStringExtra("imgPath");
			 		if (!TextUtils.isEmpty(mImgFile)) { 
			 			// The controls are removed and re-added after the new image. For example,
			 			// [a, plus, minus] becomes [a, b, plus, minus].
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
				}
			}else if (requestCode == RESULT_PIC_CHANGE) {
				// The viewer returns the remaining images and the list is rebuilt from them. No
				// URLs gives [plus] with no "minus"; one URL a gives [a, plus, minus].
				ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
				mPicData.clear();
				mPicData.addAll(mUrls);
				mPicData.add("plus");
				if (mPicData.size() > 1) {
					mPicData.add("minus");
				}
				mPicAdapter.notifyDataSetChanged();
			} else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
				 
				if (data != null) {
					// The album picker can also return a camera shot, which arrives as a single
					// path; otherwise a list of selected paths arrives.
					boolean isFromCamera = data.getBooleanExtra("isFromCamera",
							false);
					if (isFromCamera) {

						mImgFile = data.getStringExtra("imgPath");
						
						if (!TextUtils.isEmpty(mImgFile)) { 
				 			mPicData.remove("plus");
							mPicData.remove("minus");
							mPicData.add(mImgFile);
							mPicData.add("plus");
							if (mPicData.size() > 1) {
								mPicData.add("minus");
							}
							mPicGrid.setVisibility(View.VISIBLE);
							mPicAdapter.notifyDataSetChanged();
				 		} else {
				 			Toast.makeText(this, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
				 		}
					} else {
						ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
						if(selectPics != null && selectPics.size() > 0){
							mPicData.remove("plus");
							mPicData.remove("minus");
							mPicData.addAll(selectPics);
							mPicData.add("plus");
							if (mPicData.size() > 1) {
								mPicData.add("minus");
							}
							
							mPicGrid.setVisibility(View.VISIBLE);
							mPicAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.op_error),
							Toast.LENGTH_SHORT).show();

				}
			}else if (requestCode == REQUEST_RECEIVER) {
				if (data != null) {
					// Receiver strings are rebuilt from scratch from the new selection.
					receiverIds  = "";
					receiverNames = "";
					receiverType = data.getStringExtra("receiverType");				
					if(!TextUtils.isEmpty(receiverType)){
						boolean isManage = false;
						if (receiverType.equals(RECEIVE_GROUP)) {
							mGroupList = data.getParcelableArrayListExtra("pick");
							if (mGroupList != null && mGroupList.size() > 0) {
								for (GroupModel m: mGroupList) {
									// Names are joined with spaces and ids with a trailing comma,
									// so groups g1 and g2 give "g1,g2,".
									receiverNames += m.getName() + " ";
									receiverIds += m.getId() + ",";
									// The title is shown if the user can manage at least one of
									// the chosen groups.
									if (PermissionUtils.canManageGroup(mUserId, m)) {
										isManage = true;								
									}				
								}
							}
							
 							// Choosing groups clears the members, and choosing members clears the
 							// groups, so only one kind of receiver is held and later stored.
 							mMemberList.clear();
						} else if (receiverType.equals(RECEIVE_MEMBER)){
				 			receiverIds  = "";
							mMemberList = data.getParcelableArrayListExtra("pickMember");
							if (mMemberList != null && mMemberList.size() > 0) {
								for (MemberModel m: mMemberList) {
									receiverNames += m.getShowName() + " ";
									receiverIds += m.getId() + ",";															
								}
							}
							 
							mGroupList.clear();
						}
						
						// mSummaryTitle is visible only when isManage was set, which can happen
						// only in the group branch.
						if(isManage){
							mSummaryTitle.setVisibility(View.VISIBLE);
						} else {
							mSummaryTitle.setVisibility(View.GONE);
						}
						
						if(!TextUtils.isEmpty(receiverNames)){
							mGroup.setText(receiverNames);
						} else {
							mGroup.setText("");
						}
					}
				}
			} else if (requestCode == RESULT_LOCATION) {
				updateLocation (data);			 
			} else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) { // 气泡
					// Copies the collected article's fields into a SquareDetailModle so it can be
					// converted into an attachment row.
					if (data == null)
						return;
					CollectModel collectModel = data
							.getParcelableExtra("tran_rich_relevance_model");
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

						commonAddModels.add(CommonAddUtils
								.convertFromSquareDetailModel(model));
						commonAddListAdapter.updateData(commonAddModels);
						updateAddViewAndData();
					}
			}else if (requestCode == ConstantParams.RELEVANCE_TASK) { // 任务
				// A related task is converted and appended, then the grid controls are refreshed.
				ScheduleModel scheduleModel = data
						.getParcelableExtra("tran_relevance_task_model");
				if (scheduleModel != null) {
					commonAddModels.add(CommonAddUtils
							.convertFromScheduleModel(scheduleModel));
					updateAddViewAndData();

				}

			}  else if (requestCode == ConstantParams.RELEVANCE_FILE ) {
				//我的文件过来的
				ArrayList<MyFileModel> fileModels = data
						.getParcelableArrayListExtra("fileModes");
				// Selected files from the file picker are sorted into pictures or attachments by
				// doFileModels.
				doFileModels(fileModels);
			} else if (requestCode == ConstantParams.RELEVANCE_DIARY) { // 成就
				if (data == null)
					return;
				AchieveModel achieveModel = data
						.getParcelableExtra("tran_relevance_achieve_model");
				if (achieveModel != null) {
					commonAddModels.add(CommonAddUtils
							.convertFromAchieveModel(achieveModel));
					updateAddViewAndData();
				}
			}  else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) { // 地址
				updateLocation (data);	 
			} else if (requestCode == ConstantParams.RELEVANCE_VIDEO) { // 视频
				// Name and size come from the file, with size converted to kilobytes. The title is
				// then replaced by the numbered video label: with one video already attached it
				// ends in "2.mp4".
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					CommonAddModel addModel = new CommonAddModel();
					File file = new File(path);
					if(file != null){
						addModel.setFileSize(CommonMethod.bytes2kb(file.length()));
						addModel.setTitle(file.getName());
					}
					addModel.setType(CommonAddUtils.ADD_VIDEO);
					addModel.setIconId(R.drawable.type_video);
					addModel.setUrl(path);
					addModel.setTitle(getString(R.string.new_video_name)+getTypeNum(CommonAddUtils.ADD_VIDEO) + ".mp4");
					commonAddModels.add(addModel);
					updateAddViewAndData();
				}
			} else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) {

				// An empty link shows a toast and returns before the scroll at the end of this
				// method; otherwise the link is resolved through the server.
				String inputUrl = data.getStringExtra("out_link");
				if (StringUtils.isEmpty(inputUrl)) {
					Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint),
							Toast.LENGTH_LONG).show();
					return;
				} else {
					toGetNewsInfo(inputUrl);
				}

				
			} else if (requestCode == ConstantParams.RELEVANCE_RECORD) { 
				String uri = data.getStringExtra("uri");
				String name = data.getStringExtra("name");
				String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
				AudioModel model = new AudioModel();
				// The file URI prefix is stripped to read size and name from the local file; a
				// non-empty name from the recorder then replaces the default "Audio_<time>.m4a".
				File file = new File(uri.replace("file://", ""));
				if(file != null){
					model.setFileSize(file.length());
					model.setFileName(file.getName());
				}
				model.setUrl(uri);
				model.setOriginalFileName("Audio_"+time+".m4a");  
				model.setMediaType("audio");
				if (!TextUtils.isEmpty(name)) {
					model.setOriginalFileName(name + ".m4a");
					model.setFileName(name+".m4a");
				}
				commonAddModels.add(CommonAddUtils
						.convertFromAudioModel(model, 5));
				commonAddListAdapter.updateData(commonAddModels);
				// Adds the "minus" control when the grid holds a single entry and there is now at
				// least one attachment.
				if(mPicData.size()== 1&&commonAddModels.size()>0){
					mPicData.add("minus");
					mPicAdapter.notifyDataSetChanged();
				}
			}
			// Every handled OK result ends by scrolling to the bottom so the new item is visible.
			scrollToBottom(mScroll, mInner);
		} else if (resultCode == RESULT_CANCELED) {
			return;
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Images go into the picture grid, up to 9 real images not counting the controls. When the
	 * limit is reached, the loop stops: the remaining files are dropped and the view is then
	 * refreshed.
	 */
	private void doFileModels(ArrayList<MyFileModel> fileModels) {
		if (fileModels == null || fileModels.isEmpty()) {
			return;
 
		}
 
		for (MyFileModel myFileModel : fileModels) {
			// The display name is normalized first because the picture, audio and video checks
			// below test its extension.
			myFileModel.setName(FileUtils.getFileShowName(myFileModel.getName()));
			if (myFileModel.getFileType() == 2
					|| FileUtils.isPic(myFileModel.getName())) {
				
				// Counts real images by leaving out the controls; [a, b, plus, minus] counts as 2.
				int factSize = mPicData.size();
				if(mPicData.contains("minus")){
					factSize--;
				}
				if(mPicData.contains("plus")){
					factSize--;
				}
				if(factSize >= 9){
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
					break;
				}
				// The picture's file path is appended; the controls are moved back to the end by
				// updateAddViewAndData afterwards.
				mPicData.add(myFileModel.getFilePath());
				
			} else if (FileUtils.isAudio(myFileModel.getName())) {
				// Audio, video and other files pass the flags 5, 0 and 2 respectively to
				// convertFromMyFileModel.
				commonAddModels.add(CommonAddUtils
						.convertFromMyFileModel(myFileModel, 5));
			} else if (FileUtils.isVideo(myFileModel.getName())) {
				commonAddModels.add(CommonAddUtils
						.convertFromMyFileModel(myFileModel, 0));
			} else {
				commonAddModels.add(CommonAddUtils
						.convertFromMyFileModel(myFileModel, 2));
			}
		}
 
		updateAddViewAndData();

	}
 
	private void updateLocation(Intent data) {
		CardLocation location = data.getParcelableExtra("location");
		if (location != null) {
			LocationAddModel locationAddModel = new LocationAddModel();
			// Latitude is stored as X and longitude as Y; the location's title becomes the
			// address.
			locationAddModel.setLocationX(location.getLatitude());
			locationAddModel.setLocationY(location.getLongitude());
			locationAddModel.setLocationName(location.getLocationName());
			locationAddModel.setLocationAddress(location.getLocationTitle());
 			commonAddModels.add(CommonAddUtils
					.convertFromLocationAddModel(locationAddModel));
			updateAddViewAndData();

		}
	}
	
	/**
	 * 
	 * 视频编辑框
	 * 
	 */
	private void showVideoDialog(final CommonAddModel model) {
		final EditText editText = new EditText(this);
		// Prefills a numbered default name and puts the cursor at its end once the dialog is
		// shown.
		editText.setText(getString(R.string.new_video_name)+getTypeNum(CommonAddUtils.ADD_VIDEO));
		Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name,
				0, "确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name shows a toast and opens a fresh dialog for the same model,
						// so the user must either name the video or delete it.
						if (TextUtils.isEmpty(editText.getText().toString())) {
							ToastUtils.show(WorkSummaryCreateActivity.this, getString(R.string.video_name_null), Toast.LENGTH_SHORT);
							showVideoDialog(model);
						} else {
							model.setTitle(editText.getText().toString()+".mp4");
							commonAddModels.add(model);
							updateAddViewAndData();
						}
					}
				}, "删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Deleting removes the file from disk and adds nothing to the attachments.
						FileUtils.deleteFile(model.getUrl());
					}
				});
		// Touching outside and pressing back are both disabled, so only the two buttons close the
		// dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		editText.setSelection(editText.getText().toString().length());
	}
	/**
	 * 
	 * 音频编辑框
	 * 
	 */
	private void showAudioDialog(final AudioModel model) {
		final EditText editText = new EditText(this);
		// Same flow as showVideoDialog, but for recordings. The typed name becomes both the
		// original and the stored file name with ".m4a" appended.
		editText.setText(getString(R.string.new_audio_name)+getTypeNum(CommonAddUtils.ADD_RECORD));
		Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_audio_name,
				0, "确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.isEmpty(editText.getText().toString())) {
							ToastUtils.show(WorkSummaryCreateActivity.this, getString(R.string.audio_name_null), Toast.LENGTH_SHORT);
							showAudioDialog(model);
						} else {
							model.setOriginalFileName(editText.getText().toString()+".m4a");  
							model.setFileName(editText.getText().toString()+".m4a");
							commonAddModels.add(CommonAddUtils
									.convertFromAudioModel(model, 5));
							commonAddListAdapter.updateData(commonAddModels);
							// Adds the "minus" control when the grid holds a single entry and
							// there is now at least one attachment.
							if(mPicData.size()== 1&&commonAddModels.size()>0){
								mPicData.add("minus");
								mPicAdapter.notifyDataSetChanged();
							}
						}
					}
				}, "删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting removes the recorded file from disk and adds nothing to the
						// attachments.
						FileUtils.deleteFile(model.getUrl());
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		editText.setSelection(editText.getText().toString().length());
	}
	
	private int  getTypeNum(int type){
		// Returns one more than the number of attachments of the given type, so the next default
		// name is numbered in sequence: two videos attached gives 3.
		int num = 1;
		if(commonAddModels != null && commonAddModels.size() > 0){
			for(CommonAddModel item: commonAddModels){
				if(item.getType() == type){
					num++;
				}
			}
		}
		return num;
	}
	
	private void updateAddViewAndData() {
		
		commonAddListAdapter.updateData(commonAddModels);

		// When anything is attached, both controls are moved to the end (or added if absent) and
		// the grid is shown. With no pictures but one attachment, the grid becomes [plus, minus],
		// so the controls stay reachable.
		if (mPicData.size() > 0 || commonAddModels.size() > 0) {
		 
			mPicData.remove("plus");
			mPicData.add("plus");
			mPicData.remove("minus");
			mPicData.add("minus");
			mPicAdapter.notifyDataSetChanged();
			mPicGrid.setVisibility(View.VISIBLE);
		}

	}

	class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes commonAddModels directly; only recordings (played) and videos
			// (previewed) react to a tap.
			final CommonAddModel commonAddModel = commonAddModels.get(position);
			if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
				doAudioModel(commonAddModel);
			} else  if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
				Intent intent = new Intent(mContext, VideoPreviewActivity.class);
				intent.putExtra("model", new VideoFileModel(commonAddModel));
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, 0);
			}
			 
		}

	}
	
	/**
	 * Delimiters for the submit-time file list, which has the form title<SUM>path</SUM> repeated,
	 * for example "a.mp4<SUM>/x/a.mp4</SUM>b.m4a<SUM>/y/b.m4a</SUM>".
	 */
	public static final String SUMMARY_SPECIAL_START = "<SUM>";
	public static final String SUMMARY_SPECIAL_END = "</SUM>";
 	
	private void doSubmit() {
		SummaryLocalModel model = new SummaryLocalModel();
		model.setCreateTimeStamp(System.currentTimeMillis());
		String desc = mContent.getText().toString();
		if(!TextUtils.isEmpty(desc))
			model.setContent(desc);
		// The client id is a random UUID without dashes, which leaves 32 hex characters.
		model.setClientId(UUID.randomUUID().toString().replace("-", ""));
		if(!TextUtils.isEmpty(receiverType))
			model.setReceiverType(receiverType);
		if(receiverIds != null){
			model.setReceiverIds(receiverIds);
		}
	 
		//////对外链接
		model.setOuterLinkId(CommonAddUtils.toGetUuids(commonAddModels,CommonAddUtils.ADD_OUT_LINK));
		///////对内链接
		model.setInteriorLinkId(CommonAddUtils.toGetMyArticles(commonAddModels));
		////////关联任务
		model.setRelationTaskIds( CommonAddUtils.toGetMyIds(commonAddModels,CommonAddUtils.ADD_TASK));
		///////关联日记
		model.setRelationDiaryIds( CommonAddUtils.toGetMyIds(commonAddModels,CommonAddUtils.ADD_DIARY));
		///////附件地址
		model.setCoordinateStr( CommonAddUtils.toGetAddressStr(commonAddModels,true));
		
		if(commonAddModels != null && commonAddModels.size() > 0){
			String commonFiles = "";
			for(CommonAddModel commonAddModel: commonAddModels){
				// Only video, recording and file attachments that have both a URL and a title are
				// uploaded as files; other types travel only through the id strings above.
				if ((commonAddModel.getType() == CommonAddUtils.ADD_VIDEO
						|| commonAddModel.getType() == CommonAddUtils.ADD_RECORD 
						|| commonAddModel.getType() == CommonAddUtils.ADD_FILE)
						&& !TextUtils.isEmpty(commonAddModel.getUrl())
						&& !TextUtils.isEmpty(commonAddModel.getTitle()) ) {

					commonFiles += commonAddModel.getTitle()
							+ SUMMARY_SPECIAL_START
							+ commonAddModel.getUrl()
							+ SUMMARY_SPECIAL_END;
				}
			}
			
			if(!TextUtils.isEmpty(commonFiles))
				model.setCommonFiles(commonFiles);
		}
		
		if(mPicData != null && mPicData.size() > 0){
			StringBuilder sb = new StringBuilder();
			// Pictures are joined with a trailing comma, so [a, b, plus, minus] becomes "a,b,".
			for(String str:mPicData){
				if (!str.equals("plus") && !str.equals("minus")) {
					sb.append(str).append(",");
				}
			}
			model.setPics(sb.toString());
		}
		
		new SubmitCreateSummary(model).executeNew();
	}
	
	/**
	 * Prepares the multipart parameters and file streams in doInBackground, then posts the request
	 * from onPostExecute.
	 */
	private class SubmitCreateSummary extends AsyncTask<Void, Void, Boolean>{

		private SummaryLocalModel mSummaryLocalModel;
		private XHttpParams mParams;
		/**
		 * Every stream opened for the request is kept here so it can be closed if the network
		 * check fails before posting.
		 */
		private List<InputStream> mStreams = new ArrayList<InputStream>();
		
		public SubmitCreateSummary(SummaryLocalModel model){
			// Marks a submit in progress as soon as the task is built; onFinish or the no-network
			// path clears the flag.
			submiting = true;
			mSummaryLocalModel = model;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			showLoadingDialog(getString(R.string.report_ing), false);
			
			mParams = new XHttpParamsWithToken(mContext);
			mParams.put("companyId", companyId);
			if (!TextUtils.isEmpty(mUserId))
				mParams.put("userId", mUserId);
			// Maps the screen type to the server's WEEK or MONTH; any other value, including the
			// daily type, is sent as DAY.
			if (mType.equals("WORK_SUMMARY_WEEK")) {
				mParams.put("type", "WEEK");
			} else if (mType.equals("WORK_SUMMARY_MONTH")) {
				mParams.put("type", "MONTH");
			} else {
				mParams.put("type", "DAY");
			}
			mParams.put("clientId", mSummaryLocalModel.getClientId());
			mParams.put("receiverType", mSummaryLocalModel.getReceiverType());
			mParams.put("receiverIds", mSummaryLocalModel.getReceiverIds());
			mParams.put("content", mSummaryLocalModel.getContent());
			mParams.put("outerLinkId",
					mSummaryLocalModel.getOuterLinkId());
			mParams.put("interiorLinkId", 
					mSummaryLocalModel.getInteriorLinkId());
			mParams.put("relationTaskIds", 
					mSummaryLocalModel.getRelationTaskIds());
			mParams.put("relationDiaryIds", 
					mSummaryLocalModel.getRelationDiaryIds());
			mParams.put("coordinateStr",
					mSummaryLocalModel.getCoordinateStr());
			
			ArrayList<String> picList = new ArrayList<String>();
			
			// Pictures are read back through the model's getPictureList; only paths that
			// FileUtils.isPic accepts are opened.
			List<String> l = mSummaryLocalModel.getPictureList();
			if(l != null && l.size() > 0)
				picList.addAll(l);
			
			if(picList != null && picList.size() > 0){
				for(int i = 0 ; i < picList.size(); i++){
					if (FileUtils.isPic(picList.get(i))) {
						InputStream picStream = BitmapUtils
								.inputStreamBitmap(picList.get(i));
						mStreams.add(picStream);
						// Each picture part uses its path as both the parameter name and the file
						// name.
						mParams.put(
								picList.get(i),
								picStream,
								picList.get(i));
					}
				}
			}
			
			String commonFileStr = mSummaryLocalModel.getCommonFiles();
			if(!TextUtils.isEmpty(commonFileStr)){
				// Splitting on the end marker and then the start marker turns each entry into
				// [title, path]. A title or path that itself contains a marker gives a different
				// piece count and is skipped.
				String[] commonArr = commonFileStr.split(SUMMARY_SPECIAL_END);
				for(String str :commonArr){
					String[] arr = str.split(SUMMARY_SPECIAL_START);
					if(arr.length == 2){
						InputStream inputStream = null;
						if(!TextUtils.isEmpty(arr[1])){
							String path = arr[1];
							if (!TextUtils.isEmpty(path)) {
								inputStream = FileUtils.getLocalInputStream(path);
								mStreams.add(inputStream);
							}
							// The part is named by the attachment title.
							mParams.put(arr[0], inputStream,arr[0]);
						}
					}
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			String url = URLList.getFullUrl("/rest/work-summary/add.json");
			LogUtils.i("发送请求：\n" + url);
			// Without a network connection the streams opened in doInBackground are closed, the
			// loading dialog is hidden and the submit flag is cleared, so the user can try again.
			if (!XHttpHelper.checkHttp(mContext)) {
				for (InputStream stream : mStreams) {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}
				hideLoadingDialog();
				submiting = false;
				return;
			}
			
			// Posts with a timeout of 1000 * 60 ms, which is 60 seconds.
			XHttpClient.post(url, mParams, true, true, 1000 * 60,new XHttpHandler(mContext,false,getString(R.string.report_ing),false) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
									  String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					LogUtils.d("responseBody === " + responseBody);
					
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody, mContext.getString(R.string.loading_fail));
					
					// A non-null payload is the only success path. It marks the upload done so no
					// draft is written, stores the receivers for next time, deletes the draft,
					// broadcasts the result and closes the screen.
					if(payload != null){
						uploadSuccess = true;
						saveReceiver();
						ConstantParams.toDeleteSummarySp(mContext, "summary_create_new_activity", mType);
						Toast.makeText(mContext,
								getResources().getString(R.string.summary_create_success),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_UPLAOD);
						intent.putExtra("result", true);
						intent.putExtra("receiverIds", receiverIds);
						intent.putExtra("receiverType", receiverType);
						intent.putExtra("type", mType);
						sendBroadcast(intent);
						
						finish();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					ToastUtils.show(mContext, R.string.op_error, Toast.LENGTH_LONG);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideLoadingDialog();
					submiting = false;
				}
			});
		}
	}
	
	private void initLastData(){
 
		// The draft is keyed by this screen's name and the summary type, so daily, weekly and
		// monthly drafts are kept apart.
		saveModel = ConstantParams.getLastSummaryData(mContext,
				"summary_create_new_activity",mType);

		if(saveModel != null){
				// In a draft, commonFiles holds a JSON array of CommonAddModel written by
				// saveData, not the marker-delimited string that doSubmit builds.
				String commonAddModelStr = saveModel.getCommonFiles();
				if(!TextUtils.isEmpty(commonAddModelStr)){
					Gson gson = new Gson();
					Type listType = new TypeToken<List<CommonAddModel>>() {
					}.getType();
					List<CommonAddModel> models = gson.fromJson(commonAddModelStr, listType);
					if (models != null) {
						commonAddModels.addAll(models);
					}
				}
				
				//内容
				if (!TextUtils.isEmpty(saveModel.getContent())) {
					mContent.setText(saveModel.getContent());
					mContent.setSelection(saveModel.getContent().length()-1);
				}
		}
		// An imageUrl passed in the intent takes precedence over the draft's pictures. With
		// neither, the grid starts hidden, though updateAddViewAndData shows it again if
		// attachments exist.
		String imageUrl = getIntent().getStringExtra("imageUrl");
		if(!TextUtils.isEmpty(imageUrl)){
			mPicData.add(imageUrl);
		}else{
			if(saveModel != null && !TextUtils.isEmpty(saveModel.getPics())){
				String[] picArr = saveModel.getPics().split(",");
				if(picArr != null && picArr.length > 0){
					for(int i = 0 ; i < picArr.length; i++){
						mPicData.add(picArr[i]);
					}
				}
			} else { 
				mPicGrid.setVisibility(View.GONE);
			}
		}
		
		// A video passed in the intent is attached on top of any draft attachments.
		String videoUrl = getIntent().getStringExtra("videoUrl");
		String videoTitle = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(videoUrl)){
			CommonAddModel addModel = new CommonAddModel();
			addModel.setUrl(videoUrl);
			addModel.setTitle(videoTitle);
			addModel.setType(CommonAddUtils.ADD_VIDEO);
			commonAddModels.add(addModel);
		}
		
		// Adds the controls after the restored pictures and attachments before the receivers are
		// restored.
		updateAddViewAndData();
		// Stored receivers fill mGroupList or mMemberList; the loops below rebuild the id and name
		// strings from them, as the receiver result handler does.
		getSaveReceiver();
		boolean isManage = false;
		if (mGroupList != null && mGroupList.size() > 0) {
			for (GroupModel m: mGroupList) {
				receiverNames += m.getName() + " ";
				receiverIds += m.getId() + ",";
				if (PermissionUtils.canManageGroup(mUserId, m)) {
					isManage = true;								
				}				
			}
		} else if (mMemberList != null && mMemberList.size() > 0){
			for (MemberModel m: mMemberList) {
				receiverNames += m.getShowName() + " ";
				receiverIds += m.getId() + ",";															
			}
		}
		if (!TextUtils.isEmpty(receiverNames)) {
			mGroup.setText(receiverNames);
		}
		if(isManage){
			mSummaryTitle.setVisibility(View.VISIBLE);
		} else {
			mSummaryTitle.setVisibility(View.GONE);
		}
	} 
	
	private void saveData() {
		SummaryLocalModel detailModel = new SummaryLocalModel();
		// Stores content and receivers together with the pictures and attachments for initLastData
		// to restore.
		detailModel.setContent(mContent.getText().toString());
		detailModel.setReceiverType(receiverType);
		detailModel.setReceiverIds(receiverIds);
		detailModel.setReceiverNames(receiverNames);
		
		if(mPicData != null && mPicData.size() > 0){
			String picStr = "";
			// The controls are removed from mPicData itself, so the stored picture string holds
			// only real entries, each followed by a comma.
			mPicData.remove("minus");
			mPicData.remove("plus");
			for(String s : mPicData){
				picStr += s + ",";
			}
			detailModel.setPics(picStr);
		}
		if(commonAddModels != null && commonAddModels.size() > 0){
			// Attachments are serialized through each model's getJson into one JSON array, which
			// initLastData reads back with Gson.
			org.json.JSONArray array = new org.json.JSONArray();
			for (CommonAddModel model : commonAddModels) {
				array.put(model.getJson());
			}
			detailModel.setCommonFiles(array.toString());
		}
		
		ConstantParams.toSaveLastSummaryData(detailModel, mContext,
				"summary_create_new_activity", mType);
		
		saveReceiver();
	}
	
	private void getSaveReceiver(){
		// Receivers are keyed by summary type and company id, so each combination remembers its
		// own last receivers.
		String receiveStr = ConstantParams.getLastSummaryReceiver(mContext, "summary_last_receiver" + mType + companyId);
		if(!TextUtils.isEmpty(receiveStr)){
			try {
				org.json.JSONArray jsonArray = new org.json.JSONArray(receiveStr);
				if(jsonArray != null && jsonArray.length() > 0){
					// The type field of the first entry decides whether the whole array is read as
					// groups or as members.
					JSONObject obj = (JSONObject) jsonArray.get(0);
					if(obj != null){
						receiverType = obj.optString("type");
						if(!TextUtils.isEmpty(receiverType)){
							if(receiverType.equals(WorkSummaryCreateActivity.RECEIVE_GROUP)){
								Gson gson = new Gson();
								Type listType = new TypeToken<List<GroupModel>>(){}.getType();
								List<GroupModel> groups = gson.fromJson(jsonArray.toString(), listType);
								if (groups != null) {
									mGroupList.addAll(groups);
								}
							} else if(receiverType.equals(WorkSummaryCreateActivity.RECEIVE_MEMBER)){
								Gson gson = new Gson();
								Type listType = new TypeToken<List<MemberModel>>(){}.getType();
								List<MemberModel> members = gson.fromJson(jsonArray.toString(), listType);
								if (members != null) {
									mMemberList.addAll(members);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveReceiver() {
		org.json.JSONArray arrays = new org.json.JSONArray();
		// Groups take precedence; each group is tagged with RECEIVE_GROUP so getSaveReceiver can
		// recognize the array on the next load.
		if(mGroupList != null && mGroupList.size() > 0){
			for(GroupModel model : mGroupList){
				model.setType(RECEIVE_GROUP);
				arrays.put(model.getSummaryReceiverJson());
			}
		} else if(mMemberList != null && mMemberList.size() > 0){
			for(MemberModel model : mMemberList){
				arrays.put(model.getSummaryReceiverJson(RECEIVE_MEMBER));
			}
		}
		
		ConstantParams.toSaveLastSummaryReceiver(arrays.toString(), mContext,
				"summary_last_receiver" + mType + companyId );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exit without a successful upload keeps a draft; after a successful upload the draft
		// was already deleted and stays gone.
		if(!uploadSuccess){
			saveData();
		}
	}

}
