/*
 * Builds the screen for a photo report: for one chosen terminal, the user adds photos and a remark
 * under each photo type, and the report is queued for upload. onCreate first draws the type rows
 * from the cached type list, then starts location, asks the server for the current types and asks
 * for server time. Each type row owns a TaskPicListAdapter whose list holds photo URIs plus the
 * sentinel entries "plus" and "minus". Camera and preview results come back through
 * onActivityResult and are applied to mClickPicAdapter, the adapter of the last tapped grid.
 * SubmitEditTask turns the rows into upload JSON and a local queue record. finishType, read in
 * onStop by saveToDB, decides whether the draft photo paths are saved, cleared or left alone.
 */
package com.quadania.tw.attendance;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MessageNoNetActivity;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.activity.map.MapRequestAgainActivity;
import com.quadania.tw.activity.photo.TakePhotoActivity;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.attendance.terminal.TerminalSelectActivity;
import com.quadania.tw.db.ReportDataDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.db.SalesPicDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.SalesPicModel;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.model.attendance.ReportDataLocalModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.model.attendance.TerminalImageReportUploadModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.model.attendance.TerminalReportTypeModel;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照上传界面
 *
 */
public class PhotoReportActivity extends BaseActionBarActivity implements View.OnClickListener {

	/**
	 * When checked, the upload model gets isCompensation 1, otherwise 0. It starts checked when
	 * ConstantAttendance.SALES_TYPE equals 1000.
	 */
	private CheckBox cb_paid_report;
	private TextView text_terminal_address;
	private TextView text_location_address;
	/**
	 * Filled by initDistance with either the plain address or the text "距终端N米" once a terminal is
	 * chosen.
	 */
	private TextView text_location_gps_address;
	private TextView text_location_again;
	private View view_Line;
	private Button btn_submit;

	private RelativeLayout rel_terminal;
	private RelativeLayout rel_location;

	private LinearLayout lin_report;

	/**
	 * Holds one inflated row per typeList entry, in the same order. Each row's tag is its
	 * TaskPicListAdapter and its grid's tag is the type uuid. isSubmit, isInput, saveToDB and
	 * SubmitEditTask all read viewList.get(i) for typeList index i, so the two lists must be
	 * rebuilt together.
	 */
	private List<View> viewList;

	private String companyId;

	/**
	 * Server time in milliseconds, 0 until doHttpServerTime succeeds. Submit uses it as the
	 * business date when it is above 0 and otherwise uses the device clock.
	 */
	private long waterTimestamp;

	/**
	 * Created at most once, on the first location error 12 or 13, and dismissed by the next
	 * successful fix.
	 */
	private Dialog locationDialog;

	private TerminalInfoModel selectTerminalModel;
	/**
	 * Latest location callback, including failed ones, so callers that need coordinates check
	 * getErrorCode() == 0 or the latitude first.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Manual location returned by MapRequestAgainActivity. When it is non-null, its coordinates
	 * and name take the place of the GPS fix in initDistance, in the terminal picker and in the
	 * submit.
	 */
	private CardLocation selectLocation;
	/**
	 * Coordinates of the last successful fix, passed to the map screen. A latitude of 0 is treated
	 * there as no fix.
	 */
	private LatLng mCurrentLatlng;
	/**
	 * Cached type list JSON read from the local database. The server reply is compared with it as
	 * a string to decide whether the rows need rebuilding.
	 */
	private String typeJson;

	private List<TerminalReportTypeModel> typeList;

	/**
	 * 最大选择图片数
	 */
	private static final int IMAGE_MAX_NUM = 9;

	/**
	 * Activity结果回调意图,终端选择
	 */
	private static final int REQ_SELECT_TERMINAL = 999;
	/**
	 * Request code for the image preview screen, whose result carries the remaining photo list as
	 * "urls".
	 */
	private static final int RESULT_PIC_CHANGE = 10;

	/**
	 * 退出界面的方式,1直接返回(清除本地图片数据),2跳转其他界面,0其他方式(保存本地图片数据)
	 */
	private int finishType;

	/**
	 * Set after the first successful fix and never cleared. It decides whether the camera gets the
	 * "not located" text.
	 */
	private boolean isLocation;

	/**
	 * Routes by a request code. finishType is set to 2 first, so the onStop that follows neither
	 * saves nor clears the draft. onResume then sets it back to 0 when the user returns.
	 */
	private void gotoNewActivity(int what) {
		finishType = 2;
		if (what == 100) {
			startActivity(new Intent(mContext, MessageNoNetActivity.class));
		} else if (what == 101) {
			startActivity(new Intent(mContext, FileUploadingActivity.class));
		} else if (what == 102) {
			Intent intent = new Intent(this, TerminalSelectActivity.class);
			intent.putExtra("isWorker", true);
			if (selectTerminalModel != null)
				intent.putExtra("model", selectTerminalModel);
			// Coordinates go to the terminal picker only after a successful fix, and a manual
			// location overrides the fix.
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
				double x = aMapLocation.getLatitude();
				double y = aMapLocation.getLongitude();
				if (selectLocation != null) {
					x = selectLocation.getLatitude();
					y = selectLocation.getLongitude();
				}
				intent.putExtra("latitude", x);// 地图请求使用此经纬度
				intent.putExtra("longitude", y);
			}
			startActivityForResult(intent, REQ_SELECT_TERMINAL);
		} else if (what == 103) {
			Intent intent = new Intent(this, MapRequestAgainActivity.class);
			SalesSystemMapShowModel model = new SalesSystemMapShowModel();
			// A latitude of exactly 0 counts as no fix, so the map screen gets no current
			// position.
			if (mCurrentLatlng != null && mCurrentLatlng.latitude != 0) {
				model.setActualAddressX(mCurrentLatlng.latitude);
				model.setActualAddressY(mCurrentLatlng.longitude);
			}
			if (aMapLocation != null) {
				model.setActualAddressName(aMapLocation.getAddress());
			}
			if (selectTerminalModel != null) {
				model.setTerminalX(selectTerminalModel.getPointX());
				model.setTerminalY(selectTerminalModel.getPointY());
				model.setTerminalLocationName(selectTerminalModel.getAddress());
			}
			model.setType(1);
			intent.putExtra("location", model);
			// 2001 is the request code handled in onActivityResult for a manual location.
			startActivityForResult(intent, 2001);
		} else if (what == 104) { // 拍照上报列表
			startActivity(new Intent(this, PhotoReportListActivity.class));
		} else if (what == 105) {// 拍照
			Intent intent = new Intent(this, TakePhotoActivity.class);
			if (mLoginModel != null) {
				intent.putExtra("user_name", mLoginModel.getName());
			}
			// The watermark text passed to the camera has three cases: not located yet, a terminal
			// chosen, or neither.
			String addressDesc;
			if (!isLocation) {
				addressDesc = this.getString(R.string.not_do_location);
			} else if (selectTerminalModel != null) {
				addressDesc = selectTerminalModel.getAddress();
				if (!TextUtils.isEmpty(addressDesc)) {
					// 判断相对于终端是否正常
					int waterDistance = -1;
					if (selectTerminalModel != null && aMapLocation != null) {
						waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(
								new LatLng(selectTerminalModel.getPointX(), selectTerminalModel.getPointY()),
								new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
					}
					if (waterDistance != -1) {
						addressDesc = "距终端" + waterDistance + "米" + "  " + selectTerminalModel.getName();
					}
				}
			} else {
				addressDesc = this.getString(R.string.get_address_fail);
			}
			if (selectTerminalModel != null) {
				intent.putExtra("terminal", selectTerminalModel);
			}
			intent.putExtra("address", addressDesc);
			// The capture time comes from the device clock, not from waterTimestamp.
			intent.putExtra("time", new Date().getTime());
			startActivityForResult(intent, ConstantParams.PiC_FROM_CAMERA);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads the cached types before the server request, so rows can appear at once
		// and are rebuilt only if the server list differs.
		setContentView(R.layout.activity_photo_report, true);
		getSupportActionBar().setTitle(getString(R.string.photo_report));
		initView();
		initHandler();

		doRequestLocation();
		doGetTerminalInfoImageType();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_SWITCH_UPDATE);
		// Covers network changes and the upload switch broadcast, so the top banner is
		// re-evaluated when either changes. onDestroy unregisters it.
		registerReceiver(myConnectionChangeReceiver, intentFilter);

		doHttpServerTime();
	}

	private void initView() {

		cb_paid_report = (CheckBox) findViewById(R.id.cb_paid_report);
		text_terminal_address = (TextView) findViewById(R.id.text_terminal_address);
		text_location_address = (TextView) findViewById(R.id.text_location_address);
		text_location_gps_address = (TextView) findViewById(R.id.text_location_gps_address);
		text_location_again = (TextView) findViewById(R.id.text_location_again);
		view_Line = findViewById(R.id.view_Line);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		rel_terminal = (RelativeLayout) findViewById(R.id.rel_terminal);
		rel_location = (RelativeLayout) findViewById(R.id.rel_location);
		lin_report = (LinearLayout) findViewById(R.id.lin_report);

		// A terminal passed in by the caller is preselected, so the submit check passes without
		// opening the picker.
		if (getIntent().hasExtra("model")) {
			selectTerminalModel = getIntent().getParcelableExtra("model");
			text_terminal_address.setText(selectTerminalModel.getName());
		}
		if (ConstantAttendance.SALES_TYPE == 1000) {
			cb_paid_report.setChecked(true);
		}

		// The company from FindConstant takes precedence over the user's default company.
		// getReportData below filters by companyId, so this must run before it.
		if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
			companyId = FindConstant.FIND_MENU_COMPANY_ID;
		} else if (mLoginModel != null) {
			companyId = SharedHelper.getDefaultCompany(this).getCompanyUuid();
		}
		// 获取类型数据
		List<ReportDataLocalModel> list = getReportData();
		if (list != null && !list.isEmpty()) {
			typeJson = list.get(0).getDataJson();
		}
		// With no cached JSON, typeList stays null and no rows are drawn until the server reply
		// arrives.
		if (!TextUtils.isEmpty(typeJson)) {
			Type listType = new TypeToken<List<TerminalReportTypeModel>>() {
			}.getType();
			Gson gson = new Gson();
			typeList = gson.fromJson(typeJson, listType);
			initImageReportView(true);
		}
	}

	private void initHandler() {
		rel_terminal.setOnClickListener(this);
		rel_location.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// A submit needs a terminal and at least one row with input, and the button is
			// disabled so that only one task runs.
			if (isSubmit()) {
				// isSubmit has just taken the click time (isFastDoubleClick2), so a second check here
				// would drop the submit whenever a millisecond has passed
				if (btn_submit.isClickable()) {
					btn_submit.setBackgroundResource(R.drawable.signed_button);
					btn_submit.setClickable(false);
					new SubmitEditTask().executeNew();
				}
			}
			break;
		case R.id.rel_terminal:
			gotoNewActivity(102);
			break;
		case R.id.rel_location:
			gotoNewActivity(103);
			break;
		// This id exists only in the failure placeholder row, which is the only variant given this
		// listener.
		case R.id.text_report_item: // 数据没有获取到，点击提示重试
			((TextView) (v)).setText("拍照类型获取中...");
			doGetTerminalInfoImageType();
			break;
		}
	}

	/**
	 * 重请求拍照类型
	 */
	private void doGetTerminalInfoImageType() {
		// 判断网络
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/terminal/get-image-type.json");
			if (mLoginModel != null) {
				params.put("userId", mLoginModel.getId());
			}
			params.put("companyId", companyId);
			params.put("typeCode", "TERMINAL_IMAGE");

			XHttpClient.post(url, params,
					new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header, String responseBody) {
							super.onSuccess(statusCode, header, responseBody);
							JSONObject payload = XHttpHelper.checkError(PhotoReportActivity.this.mContext, responseBody);
							// Stays false when the payload is missing, when "list" is absent
							// (JSONException), or when the server JSON equals the cache.
							boolean listChanged = false;
							if (payload != null) {
								try {
									String listJson = payload.getString("list");
									// 跟本地数据对比
									if (TextUtils.isEmpty(typeJson) || !typeJson.equals(listJson)) {
										listChanged = true;
										// 保存数据到本地
										Type listType = new TypeToken<List<TerminalReportTypeModel>>() {
										}.getType();
										Gson gson = new Gson();
										typeList = gson.fromJson(listJson.toString(), listType);

										ReportDataLocalModel localModel = new ReportDataLocalModel();
										localModel.setUserId(mLoginModel.getId());
										localModel.setCompanyId(companyId);
										localModel.setMemberCode("");
										localModel.setDataJson(listJson);
										localModel.setTypeCode("PHOTO_TYPE");
										setReportData(localModel);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// A viewList of null means no rows were built yet, for example on a
							// first run with an empty cache. A null payload then shows the retry
							// placeholder.
							if (listChanged || viewList == null) {
								initImageReportView(payload != null);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] header, String responseBody,
								Throwable throwable) {
							super.onFailure(statusCode, header, responseBody, throwable);
							// When typeList is non-empty, initImageReportView ignores the flag and
							// redraws the rows from typeList and the stored draft.
							initImageReportView(false);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} else {
			// With no network, the cached types are drawn again, or the retry placeholder is shown
			// if there are none.
			initImageReportView(false);
		}
	}

	/**
	 * 拍照位置动态view
	 */
	private void initImageReportView(boolean isGetSuccess) {
		if (typeList != null && !typeList.isEmpty()) {
			view_Line.setVisibility(View.VISIBLE);
			lin_report.removeAllViews();
			viewList = new ArrayList<>();
			SalesPicModel spm = SalesPicDBHelper.getDateFromDb(11);

			for (TerminalReportTypeModel item : typeList) {
				View view = View.inflate(this, R.layout.view_terminal_imagereport_item, null);
				ViewHandler viewHandler = new ViewHandler();
				viewHandler.text_type_name = (TextView) view.findViewById(R.id.text_type_name);
				viewHandler.edit_remark = (EditText) view.findViewById(R.id.edit_remark);
				viewHandler.img_grid = (ExpandableHeightGridView) view.findViewById(R.id.img_grid);
				viewHandler.img_grid.setTag(false);
				viewHandler.text_type_name.setText(item.getName());
				// 一个适配器
				ArrayList<String> mPicData = new ArrayList<>();
				if (spm != null && !(TextUtils.isEmpty(spm.typeUuid) || TextUtils.isEmpty(spm.picUrl))) {
					String[] ids = spm.typeUuid.split(",");
					String[] pics = spm.picUrl.split(",");
					if (ids.length > 0 && pics.length > 0) {
						for (int i = 0; i < ids.length; i++) {
							// 存的时候保证了是一一对应的
							if (!TextUtils.isEmpty(ids[i]) && !TextUtils.isEmpty(item.getUuid())
									&& ids[i].equals(item.getUuid())) {
								// Guards against the id list being longer than the path list, so
								// an index past the paths is skipped.
								if (i < pics.length) {
									if (FileUtils.isFileExit(pics[i])) {
										mPicData.add(pics[i]);
									}
								}
							}
						}
					}
				}
				// Appended after even nine restored photos, giving ten entries. The plus-click
				// handler then refuses to add more.
				mPicData.add("plus");// 首先加上加号，点击进行拍照
				TaskPicListAdapter mPicAdapter = new TaskPicListAdapter(mContext, mPicData, handler);
				// 设置适配器
				viewHandler.img_grid.setAdapter(mPicAdapter);
				viewHandler.img_grid.setOnItemClickListener(itemClickListener);
				// Replaces the earlier false tag. SubmitEditTask reads this uuid back as
				// imageChildId.
				viewHandler.img_grid.setTag(item.getUuid());
				// The row's tag is how the other methods reach this row's adapter.
				view.setTag(mPicAdapter);
				viewList.add(view);
				lin_report.addView(view);
			}
		} else {
			view_Line.setVisibility(View.GONE);
			lin_report.removeAllViews();
			View view = View.inflate(this, R.layout.view_report_none_item, null);
			TextView textView = (TextView) view.findViewById(R.id.text_report_item);
			if (isGetSuccess) {
				textView.setText("未配置拍照类型，请联系公司管理员");
			} else {
				// Only this failure text gets a click listener, and the tap is handled as
				// R.id.text_report_item in onClick.
				textView.setText("获取拍照类型失败，点击重试");
				textView.setOnClickListener(this);
			}
			lin_report.addView(view);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// With unsaved input, it asks for confirmation. Otherwise finishType 1 makes onStop
			// delete the stored draft.
			if (isInput()) {
				exit();
			} else {
				finishType = 1;
				finish();
			}
			break;
		// Opens the report list and returns false, as does the home case.
		case R.id.action_done:
			gotoNewActivity(104);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled picker or camera leaves the
		// state as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_SELECT_TERMINAL) {// 终端选择
				if (data.hasExtra("model") && data.getParcelableExtra("model") != null) {
					selectTerminalModel = data.getParcelableExtra("model");
					text_terminal_address.setText(selectTerminalModel.getName());
					// Recomputes the distance text against the new terminal.
					initDistance(); // 刷新距离
				}
			} else if (requestCode == 2001) {
				CardLocation location = data.getParcelableExtra("location");
				if (location != null) {
					text_location_address.setText(location.getLocationName());
					selectLocation = location;
					initDistance(); // 刷新距离
					// Destroying the client also stops later fixes. A later fix would set
					// selectLocation back to null and override the manual choice.
					destroyLocation(); // 如果重新定位了，就不需要进行原有定位了
				}
			} else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {// 返回刷新
				if (mClickPicAdapter != null) {
					List<String> mPicData = mClickPicAdapter.getDataList();
					String mImgFile = "file://" + data.getStringExtra("path");
					if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
						// Worked example: [p1, plus] becomes [p1, p2, plus]. [p1…p8, plus] becomes
						// nine photos with no plus, because the size reaches IMAGE_MAX_NUM.
						mPicData.remove("plus");
						mPicData.remove("minus");
						mPicData.add(mImgFile);
						if (mPicData.size() < IMAGE_MAX_NUM)
							mPicData.add("plus");
						mClickPicAdapter.setShowDelete(true);
						mClickPicAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == RESULT_PIC_CHANGE) {
				if (mClickPicAdapter != null) {
					List<String> mPicData = mClickPicAdapter.getDataList();
					ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
					// The preview result replaces the whole list, so deletions made there take
					// effect. The plus entry is added back only below nine items.
					mPicData.clear();
					mPicData.addAll(mUrls);
					if (mPicData.size() < IMAGE_MAX_NUM)
						mPicData.add("plus");
					mClickPicAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any return to the screen puts the default back to 0, so the next onStop saves the draft
		// unless an exit path sets 1 or 2.
		finishType = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveToDB();
	}

	/**
	 * 存数据库
	 */
	private void saveToDB() {
		if (finishType == 1) {// 如果是直接返回的话，则把本地的图片数据也清除
			SalesPicDBHelper mSalesPicDb = SalesPicDBHelper.getInstance();
			mSalesPicDb.openDatabase();
			mSalesPicDb.delete(11);
			mSalesPicDb.closeDatabase();
		} else if (finishType == 0) {
			if (typeList != null && typeList.size() > 0) {
				StringBuilder picSb = new StringBuilder();
				StringBuilder idSb = new StringBuilder();

				for (int i = 0; i < typeList.size(); i++) {
					View view = viewList.get(i);
					TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
					List<String> picDatas = new ArrayList<String>();
					picDatas.addAll(adapter.getDataList());
					if (picDatas != null && !picDatas.isEmpty()) {
						// List.remove(Object) drops only the first matching entry, which is enough
						// because each sentinel appears at most once.
						picDatas.remove("plus");
						picDatas.remove("minus");
					}
					for (int j = 0; j < picDatas.size(); j++) {
						String s = picDatas.get(j);
						if (!TextUtils.isEmpty(s)) {
							if (s.startsWith("file://")) {
								s = s.replace("file://", "");
							}
							picSb.append(s).append(",");
							idSb.append(typeList.get(i).getUuid()).append(",");
						}
					}
				}
				if (!TextUtils.isEmpty(picSb.toString())) {
					SalesPicDBHelper mSalesPicDb = SalesPicDBHelper.getInstance();
					mSalesPicDb.openDatabase();
					mSalesPicDb.insert(
							new SalesPicModel(11, "", picSb.toString(), idSb.toString()));
					mSalesPicDb.closeDatabase();
				} else {
					SalesPicDBHelper mSalesPicDb = SalesPicDBHelper.getInstance();
					mSalesPicDb.openDatabase();
					mSalesPicDb.delete(11);
					mSalesPicDb.closeDatabase();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (myConnectionChangeReceiver != null)
			mContext.unregisterReceiver(myConnectionChangeReceiver);

		destroyLocation();
	}

	/**
	 * Set to null by destroyLocation, which makes a second destroy call do nothing.
	 */
	private AMapLocationClient locationClient = null;

	/**
	 * Starts continuous high-accuracy location every 5000 ms with address lookup. The listener
	 * stops it after the first successful fix.
	 */
	private void doRequestLocation() {
		// 初始化locationClient
		locationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位参数和定位监听
		locationClient.setLocationOption(getDefaultOption());
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}

	/**
	 * 默认配置信息
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
		mOption.setInterval(5000);// 设置定位间隔
		mOption.setNeedAddress(true);// 返回逆地理地址信息
		// Continuous mode keeps retrying after failures until a fix succeeds.
		mOption.setOnceLocation(false);// 持续定位
		mOption.setOnceLocationLatest(false);// 不等待wifi刷新
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议
		mOption.setSensorEnable(false);// 不使用传感器
		mOption.setWifiScan(true); // 开启wifi扫描
		mOption.setLocationCacheEnable(false); // 不使用缓存定位
		return mOption;
	}

	/**
	 * 停止定位.
	 */
	private void stopLocation() {
		locationClient.stopLocation();
	}

	/**
	 * 销毁定位.
	 */
	private void destroyLocation() {
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/**
	 * 定位回调
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				// 解析定位结果
				aMapLocation = loc;
				if (aMapLocation.getErrorCode() == 0) {
					text_location_address.setText(aMapLocation.getAddress());
					selectLocation = null;
					initDistance();
					isLocation = true;
					// 记录当前位置点
					mCurrentLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

					if (locationDialog != null && locationDialog.isShowing()) {
						locationDialog.dismiss();
					}

					stopLocation(); // 定位到了就不需要继续定位了
				} else {
					String showStr = PhotoReportActivity.this.getString(R.string.request_location_again);
					SpannableString spannableString = new SpannableString(showStr);
					spannableString.setSpan(
							new ForegroundColorSpan(
									PhotoReportActivity.this.getResources().getColor(R.color.span_link_color)),
							showStr.indexOf("重新定位"), showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					text_location_address.setText(spannableString);
					if (loc.getErrorCode() == 12 || loc.getErrorCode() == 13) {
						if (locationDialog == null) {
							locationDialog = AMapUtil.showLocationPermission(PhotoReportActivity.this.mContext);
						}
					}
				}
			}
		}
	};

	/**
	 * Takes the fix's coordinates and address, then lets a manual location override both. With a
	 * terminal chosen and a non-empty address, the text becomes the floored straight-line
	 * distance. Example: 812.9 m shows "距终端812米". With neither a fix nor a manual location, the
	 * address is empty and so is the text.
	 */
	private void initDistance() {
		String address = "";
		double meX = 0, meY = 0;
		if (aMapLocation != null) {
			meX = aMapLocation.getLatitude();
			meY = aMapLocation.getLongitude();
			address = aMapLocation.getAddress();
		}
		if (selectLocation != null) {
			meX = selectLocation.getLatitude();
			meY = selectLocation.getLongitude();
			address = selectLocation.getLocationName();
		}
		if (selectTerminalModel != null) {

			double terminalX = selectTerminalModel.getPointX();
			double terminalY = selectTerminalModel.getPointY();
			if (!TextUtils.isEmpty(address)) {
				int distance = (int) Math
						.floor(AMapUtils.calculateLineDistance(new LatLng(meX, meY), new LatLng(terminalX, terminalY)));
				address = "距终端" + distance + "米";
			}
		}
		text_location_gps_address.setText(address);

		text_location_gps_address.setVisibility(View.VISIBLE);
		text_location_again.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the views of one type row only while initImageReportView builds it.
	 */
	class ViewHandler {
		TextView text_type_name;
		EditText edit_remark;
		ExpandableHeightGridView img_grid;
	}

	/**
	 * 是否能提交数据
	 */
	private boolean isSubmit() {
		boolean isSubmit = false;
		if (!Utils.isFastDoubleClick2()) {
			if (selectTerminalModel == null) {
				ToastUtils.show(PhotoReportActivity.this, R.string.select_terminal, Toast.LENGTH_SHORT);
			} else {
				// 如果其中有一项不为空，则返回True
				boolean isInit = false;
				if (typeList != null) {
					for (int i = 0; i < typeList.size(); i++) {
						View view = viewList.get(i);
						EditText edit = (EditText) view.findViewById(R.id.edit_remark);
						TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
						List<String> picDatas = adapter.getDataList();
						if (!TextUtils.isEmpty(edit.getText().toString())) {
							isInit = true;
						}
						if (picDatas != null && picDatas.size() > 1) {
							isInit = true;
						}
					}
				}
				if (!isInit) {
					ToastUtils.show(PhotoReportActivity.this, R.string.report_input_toast, Toast.LENGTH_SHORT);
				} else {
					isSubmit = true;
				}
			}
		}
		return isSubmit;
	}

	/**
	 * onPreExecute runs on the UI thread and reads the rows to build the upload JSON and the local
	 * record. doInBackground only stores the record. onPostExecute opens the report list with the
	 * clientId.
	 */
	private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {

		private TerminalReportLocalModel localModel;
		private AssociatedFileModel assFileModel;
		private XHttpParams mParams;
		private String mUrl;

		private List<ImageReportUploadModel> detailList;
		private boolean isNeedUpload;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			localModel = new TerminalReportLocalModel();
			assFileModel = new AssociatedFileModel();
			// This dash-free uuid is the clientId shared by the upload model, the local record and
			// the list screen.
			String uuid = UUID.randomUUID().toString().replace("-", "");
			String pics = "";
			mParams = new XHttpParamsWithToken(PhotoReportActivity.this.mContext);
			detailList = new ArrayList<ImageReportUploadModel>();
			int num = 0;
			for (int i = 0; i < typeList.size(); i++) {
				String filePath = "";
				View view = viewList.get(i);
				TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
				List<String> picDatas = adapter.getDataList();
				if (picDatas != null && !picDatas.isEmpty()) {
					for (String item : picDatas) {
						String uri = item;
						// Entries starting with "http" and the two sentinels are skipped, so only
						// local photo URIs reach pics, filePath and the upload flag.
						if (!uri.equals("minus") && !uri.equals("plus") && !uri.startsWith("http")) {
							if (TextUtils.isEmpty(pics)) {
								pics = pics + uri;
							} else {
								pics = pics + "," + uri;
							}
							num++;
							Uri u = Uri.parse(uri);
							String extensionName = "." + FileUtils.getFileExtension(new File(u.getPath()));
							if (TextUtils.isEmpty(extensionName)) {
							}

							if (TextUtils.isEmpty(filePath)) {
								filePath = u.getPath();
							} else {
								filePath = filePath + "," + u.getPath();
							}
							isNeedUpload = true;
						}
					}
				}
				// A row with no local photos still gives one detail, with an empty path and its
				// remark. A row with n photos gives n details that share the same remark and type
				// uuid. Example: two photos with remark "ok" give two details, both with the
				// description "ok".
				if (TextUtils.isEmpty(filePath)) {
					// 先存本地再上传
					ImageReportUploadModel model = new ImageReportUploadModel();
					model.setDescription(((EditText) view.findViewById(R.id.edit_remark)).getText().toString());
					model.setFilePath(filePath);
					model.setImageChildId(view.findViewById(R.id.img_grid).getTag().toString());
					model.setFileUuid(UUID.randomUUID().toString());
					detailList.add(model);
				} else {
					String[] ss = filePath.split("\\,");
					for (String path : ss) {
						ImageReportUploadModel model = new ImageReportUploadModel();
						model.setDescription(((EditText) view.findViewById(R.id.edit_remark)).getText().toString());
						model.setFilePath(path);
						model.setImageChildId(view.findViewById(R.id.img_grid).getTag().toString());
						model.setFileUuid(UUID.randomUUID().toString());
						detailList.add(model);
					}
				}
			}

			TerminalImageReportUploadModel uploadModel = new TerminalImageReportUploadModel();
			// The server time is preferred, so the business date does not depend on the device
			// clock once doHttpServerTime has succeeded.
			if (waterTimestamp > 0) {
				uploadModel.setBusinessDate(DateUtils.getFormatDataThree(waterTimestamp));
			} else {
				uploadModel.setBusinessDate(DateUtils.getFormatDataThree(new Date().getTime()));
			}

			uploadModel.setClientId(uuid);
			uploadModel.setCompanyId(companyId);
			uploadModel.setDescription("");
			uploadModel.setImageType("TERMINAL_IMAGE");
			uploadModel.setIsCompensation(cb_paid_report.isChecked() ? 1 : 0);
			uploadModel.setIsDel(0);
			uploadModel.setTerminalId(selectTerminalModel.getUuid());

			// Location fields are filled only with a manual location or a fix with a positive
			// latitude and longitude, and the manual one wins. isExceedScope is "1" above 500 m.
			// Example: 640 gives "1", and 500 gives "0".
			if (selectLocation != null || (aMapLocation != null && aMapLocation.getLatitude() > 0 && aMapLocation.getLongitude() > 0)) {
				String address = aMapLocation != null ? aMapLocation.getAddress() : null;
				double x = aMapLocation != null ? aMapLocation.getLatitude() : 0;
				double y = aMapLocation != null ? aMapLocation.getLongitude() : 0;
				if (selectLocation != null) {
					address = selectLocation.getLocationName();
					x = selectLocation.getLatitude();
					y = selectLocation.getLongitude();
				}
				int distance = (int) Math
						.floor(AMapUtils.calculateLineDistance(new LatLng(selectTerminalModel.getPointX(), selectTerminalModel.getPointY()), new LatLng(x, y)));
				uploadModel.setLocationName(address);
				uploadModel.setLocationX(x + "");
				uploadModel.setLocationY(y + "");
				uploadModel.setDistance(distance + "");
				uploadModel.setIsExceedScope((distance > 500 ? 1 : 0) + "");
			}
			uploadModel.setDetail(detailList);

			// "PROCEEDING" marks a report that still has local files to send. Otherwise it is
			// "FINISHED" right away.
			if (isNeedUpload) {// 存在需要上传文件
				uploadModel.setUploadStatus("PROCEEDING"); // 等待上传
			} else {
				uploadModel.setUploadStatus("FINISHED");
			}

			// 关联文件
			assFileModel.setBusinessDate(DateUtils.getDateToLongHMS(uploadModel.getBusinessDate()) + "");
			assFileModel.setBusinessName("拍照上报");
			assFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT);
			assFileModel.setJsonData(new Gson().toJson(detailList));

			// 上传文件信息（数据）
			mParams.put("userId", mLoginModel.getId());
			// The single upload model is wrapped in a JSON array.
			mParams.put("dataJson", "[" + new Gson().toJson(uploadModel) + "]");

			// 本地文件
			localModel.setUserId(mLoginModel.getId());
			// The same array JSON is stored locally, with the photo URIs in pics.
			localModel.setDataJson("[" + new Gson().toJson(uploadModel) + "]");
			localModel.setClientId(uuid);
			localModel.setTimeStamp(assFileModel.getBusinessDate());
			localModel.setPics(pics);
			localModel.setTerminalId(selectTerminalModel.getUuid());
			localModel.setTerminalName(selectTerminalModel.getName());
			localModel.setTypeCode("TERMINAL_IMAGE");
			localModel.setCompanyId(companyId);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// 提交本地数据
			addReportToUploadQuene(localModel);
			// Always reports success, so onPostExecute always leaves the screen.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {

				Intent intent = new Intent(PhotoReportActivity.this, PhotoReportListActivity.class);
				intent.putExtra("clientId", localModel.getClientId());
				startActivity(intent);
				// finishType 1 makes the onStop that follows delete the draft, because the photos
				// are now in the queue record.
				finishType = 1;
				finish();
			}
		}

	}

	/**
	 * 添加到上传队列
	 * 
	 * @param model
	 */
	private void addReportToUploadQuene(final TerminalReportLocalModel model) {
		ReportLocalDBHelper photoLocalDB = ReportLocalDBHelper.getInstance();
		photoLocalDB.openDatabase();
		photoLocalDB.toUpdate(model);
		photoLocalDB.closeDatabase();
		// 发送广播，文件任务上传
		sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_NUM));

	}

	/**
	 * Null until the first grid tap. The camera and preview results and handler message 4098 all
	 * act on this adapter, so they affect the most recently tapped row.
	 */
	private TaskPicListAdapter mClickPicAdapter;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			TaskPicListAdapter mPicAdapter = (TaskPicListAdapter) parent.getAdapter();
			mClickPicAdapter = mPicAdapter;// 保持到全局变量
			List<String> mPicData = mPicAdapter.getDataList();
			ExpandableHeightGridView img_grid = (ExpandableHeightGridView) parent;
			String url = mPicData.get(position);
			if (url.equals("plus")) // 点击的是加号
			{
				// Counts real photos by leaving out the sentinels. Example: nine restored photos
				// plus "plus" is 10 − 1 = 9, which reaches IMAGE_MAX_NUM and shows the toast.
				int factSize = mPicData.size();
				if (mPicData.contains("minus")) {
					factSize--;
				}
				if (mPicData.contains("plus")) {
					factSize--;
				}
				if (factSize >= IMAGE_MAX_NUM) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image),
							Toast.LENGTH_SHORT).show();
				} else {
					// 拍照添加图片
					if (selectTerminalModel != null) {
						gotoNewActivity(105);
					} else {
						ToastUtils.show(PhotoReportActivity.this, "请选择终端", Toast.LENGTH_SHORT);
					}
				}
			} else if (url.equals("minus")) // 点击的是减号
			{
				// update grid view using true grid which not which adapter
				if (mPicAdapter.getCount() > 2) {
					int size;
					if (mPicData.get(position - 1).equals("plus")) {
						size = mPicAdapter.getCount() - 2;
					} else {
						size = mPicAdapter.getCount() - 1;
					}

					if ((boolean) img_grid.getTag()) {
						img_grid.setTag(false);
						// set all visibility gone
						for (int i = 0; i < size; i++) {
							View view2 = img_grid.getChildAt(i);
							view2.findViewById(R.id.delete).setVisibility(View.GONE);
						}
					} else {
						img_grid.setTag(true);
						// set all visibility visible
						for (int i = 0; i < size; i++) {
							View view2 = img_grid.getChildAt(i);
							view2.findViewById(R.id.delete).setVisibility(View.VISIBLE);
						}
					}
				}

				// update value which is truely associated with view
				mPicAdapter.changeShowDelete();
			} else {
				// The sentinels are always at the end of the list, so removing them keeps position
				// pointing at the tapped photo in the list sent to the preview.
				ArrayList<String> urls = new ArrayList<>();
				ArrayList<String> bigUrls = new ArrayList<>();
				urls.addAll(mPicData);
				urls.remove("minus");
				urls.remove("plus");

				for (String string : urls) {
					bigUrls.add(StringUtils.getFormatUrl(string));
				}

				Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls, urls, 210, 210, position);
				startActivityForResult(intent, RESULT_PIC_CHANGE);
			}
		}
	};

	/**
	 * 处理取消和返回时提示信息
	 */
	private void exit() {
		// "Quit" sets finishType 1 so the draft is cleared. "Cancel" has no listener and only
		// closes the dialog.
		DialogUtils
				.createNormalDialog(this, 0, getString(R.string.remind),
						getString(R.string.exit_the_report), getString(R.string.quit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishType = 1;
								PhotoReportActivity.this.finish();
							}
						}, getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Handler消息处理类.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4098:
				List<String> mPicData = mClickPicAdapter.getDataList();
				if (mPicData.size() < IMAGE_MAX_NUM) {
					if (!mPicData.contains("plus")) {
						mPicData.add("plus");
						mClickPicAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInput()) {
				exit();
			} else {
				finishType = 1;
				PhotoReportActivity.this.finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Http请求服务器时间
	 */
	private void doHttpServerTime() {

		waterTimestamp = 0;
		// 判断网络
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/basedata/get-system-time.json");

			XHttpClient.post(url, params,
					new XHttpHandler(mContext, false, mContext.getString(R.string.report_ing), false) {
						@Override
						public void onSuccess(int statusCode, Header[] header, String responseBody) {
							super.onSuccess(statusCode, header, responseBody);
							JSONObject payload = XHttpHelper.checkError(PhotoReportActivity.this.mContext, responseBody);
							if (payload != null) {
								long serverTime = payload.optLong("systemTime");
								waterTimestamp = serverTime * 1000;
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] header, String responseBody,
								Throwable throwable) {
							super.onFailure(statusCode, header, responseBody, throwable);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}
	}

	/**
	 * 保存到本地
	 */
	private void setReportData(ReportDataLocalModel model) {
		ReportDataDBHelper photoLocalDB = ReportDataDBHelper.getInstance();
		photoLocalDB.openDatabase();
		photoLocalDB.toUpdate(model);
		photoLocalDB.closeDatabase();
	}

	/**
	 * 数据可同步列表
	 * 
	 */
	private List<ReportDataLocalModel> getReportData() {

		return ReportDataDBHelper.getSyncReportList(PhotoReportActivity.this, mLoginModel.getId(), companyId, "",
				"PHOTO_TYPE");
	}

	/**
	 * 无网络等，要提前返回时，判断是否有录入信息等，如果有提示提醒进行提醒，避免点击中把数据遗漏了
	 */
	private boolean isInput() {
		boolean isInput = false;

		if (typeList != null) {
			for (int i = 0; i < typeList.size(); i++) {
				View view = viewList.get(i);
				TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
				List<String> picDatas = adapter.getDataList();
				if (picDatas != null && !picDatas.isEmpty()) {
					for (String item : picDatas) {
						String uri = item;
						if (!uri.equals("minus") && !uri.equals("plus") && !uri.startsWith("http")) {
							isInput = true;
						}
					}
				}

				EditText edit = (EditText) view.findViewById(R.id.edit_remark);
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					isInput = true;
				}
			}
		}
		return isInput;
	}

	/**
	 * With a connected network on Wi-Fi, the banner is hidden. With only another network and a
	 * GPRS upload flag of 0, a yellow banner opens FileUploadingActivity. With no connected
	 * network, a red banner opens MessageNoNetActivity.
	 */
	protected BroadcastReceiver myConnectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			boolean newValid = false;
			Context ctxt = PhotoReportActivity.this.mContext;
			Context ctxt_b = PhotoReportActivity.this.mContext;
			ConnectivityManager manager = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo[] info = manager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						// Any one connected network is enough. The loop does not stop early, but
						// that does not change the result.
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							newValid = true;
						}
					}
				}
			}

			if (newValid) {
				if (NetworkUtils.isWifiAvailable(context)) {
					hideErrorOnTop();
				} else {
					if (SharedHelper.getFileUploadGprsFlag(PhotoReportActivity.this.mContext) == 0) {
						String netType = NetworkUtils.getNetTypeDetail(ctxt_b);
						showErrorOnTop(String.format(PhotoReportActivity.this.getString(R.string.pic_upload_wife_opened),
								netType), R.drawable.net_unavailable, R.color.top_tips_yellow, R.drawable.arrow_right,
								true, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										gotoNewActivity(101);
									}
								});
					} else {
						// 隐藏顶部Layout
						hideErrorOnTop();
					}
				}
			} else {
				showErrorOnTop(PhotoReportActivity.this.getString(R.string.net_header_error),
						R.drawable.net_unavailable, R.color.top_tips_red, R.drawable.arrow_right, true,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoNewActivity(100);
							}
						});
			}
		}
	};
}
