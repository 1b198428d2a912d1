/*
 * Shows the user's sign-in records in a pull-to-refresh list that merges records stored locally
 * but not yet uploaded with pages fetched from the server. A reload clears the list, puts the
 * local records first and then appends the server page; reaching the bottom while hasMore is set
 * fetches the next page and appends it. A date chosen from the menu replaces the list with that
 * day's records, grouped by date header ids. A long press deletes a record, from the local
 * database for local rows and through the server otherwise. A broadcast after a successful offline
 * upload reloads from page one.
 */
package com.quadania.tw.recordlocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.service.SignInService;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.signin.LocationModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomDateDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceDetailActivity extends BaseActionBarActivity {
	private PullToRefreshListView pullToRefresh;
	private ListView mListView;
	private AttendanceDetailAdapter mAdapter;
	private CustomDateDialog dialog;
	private List<LocationActionModel> mListData;
	/**
	 * Set true only when the server's totalPage exceeds pageNum. It is cleared before a next-page
	 * request and restored if that request fails.
	 */
	private boolean hasMore = false;
	private int pageSize = 20;
	/**
	 * Page number, starting at 1. It is incremented before a next-page request and decremented
	 * again on failure or when there is no network.
	 */
	private int pageNum = 1;
	/**
	 * Load-more footer, inflated in initView. It is added and removed only through the handler
	 * messages.
	 */
	private View rootView;
	private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
		// Updated on every onScroll and read when scrolling stops.
		boolean mLastItemVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging starts only when the list comes to rest at its end, not during a fling. The
			// last item's startTime is scaled by 1000 before formatting, and true makes the
			// response append to the list.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (mLastItemVisible && hasMore) {
					// Clearing the flag before the request means later idle events cannot start a
					// second page while this one is pending.
					hasMore = false;
					pageNum++;
					getSaleDetailList(DateUtils
									.getFromatDateFromLong(mListData.get(mListData.size() - 1).getStartTime() * 1000l)
							, true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The minus one counts the list as at its end one row early. For example, with 22
			// total items, first visible 15 and 6 visible, 21 >= 21 gives true.
			mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
	};

	/**
	 * Message codes for the handler that shows or hides the load-more footer.
	 */
	private static final int GROUP_FOOT_SHOW = 101;
	private static final int GROUP_FOOT_HIDE = 102;


	/**
	 * Keeps the date dialog's title in step with the date chosen in the picker.
	 */
	DatePicker.OnDateChangedListener MyOnDateChangedListener = new DatePicker.OnDateChangedListener() {

		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			if (dialog != null) {
				// 更新弹出框的时间显示
				dialog.updateTitle(calendar.getTimeInMillis());
			}
		}
	};

	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GROUP_FOOT_SHOW:
					// Removing the footer before adding it again keeps at most one copy attached
					// when several show messages arrive.
					mListView.removeFooterView(rootView);
					mListView.addFooterView(rootView);
					break;
				case GROUP_FOOT_HIDE:
					mListView.removeFooterView(rootView);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_detail_layout);
		getSupportActionBar().setTitle(R.string.sign_list);
		initView();
		// The first load requests page one and replaces the list.
		getSaleDetailList("", false);

		// Paired with the unregisterReceiver call in onDestroy.
		mContext.registerReceiver(mSyncReceiver,
				new IntentFilter(MyBroadcastIntent.BROADCAST_OFFLINE_SIGN_IN));

		// 初始化签到助手
		SignInService.startSignInService(mContext);
	}

	private void initView() {
		// The footer is made full width and 50dp tall so it shows as a list row.
		rootView = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		rootView.setLayoutParams(layoutParams);
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = pullToRefresh.getRefreshableView();
		mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp10));
		mListData = new ArrayList<LocationActionModel>();
		mAdapter = new AttendanceDetailAdapter(mContext, mListData);
		// Adding a footer before setAdapter makes older ListView versions wrap the adapter so
		// footers can be added later. Removing it straight after hides it until a later page
		// exists.
		mListView.addFooterView(rootView);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(rootView);
		mListView.setOnScrollListener(myOnScrollListener);
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always returns to page one and rebuilds the list with local records
				// at the top.
				pageNum = 1;
				getSaleDetailList("", false);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// position 含下拉刷新头部，需减 1；加载更多的底部视图不对应数据
				if (mListData != null && position >= 1 && position - 1 < mListData.size()
						&& mListData.get(position - 1) != null) {
					// For example, position 1 maps to mListData index 0.
					final LocationActionModel model = mListData.get(position - 1);
					DialogUtils.createNormalDialog(
							mContext,
							0,
							mContext.getResources().getString(
									R.string.delete_sign_in), null,
							mContext.getResources().getString(
									R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A headerId of -1 marks a local record from getDataFromDB.
									// Such a record is deleted from the database only while
									// offline; when online it is not deleted, and an uploading
									// message is shown instead.
									if (model.getHeaderId() == -1) {
										if (!NetworkUtils.isNetworkAvailable(mContext)) {
											LocationDbHelper locationDbHelper = LocationDbHelper.getInstance();
											locationDbHelper.openDatabase();
											int rows = locationDbHelper.deleteDataByUUID(model.getClientId());
											locationDbHelper.closeDatabase();
											// Exactly one row must be deleted by client id before
											// the row is removed from the list.
											if (rows == 1 && mListData != null) {
												mListData.remove(model);
												mAdapter.updateData(mListData);
												ToastUtils.show(mContext, getString(R.string.op_ok), Toast.LENGTH_SHORT);
											} else {
												ToastUtils.show(mContext, getString(R.string.op_error), Toast.LENGTH_SHORT);
											}
										} else {
											ToastUtils.show(mContext, getString(R.string.uploading), Toast.LENGTH_LONG);
										}
									} else {
										doDeleteByNet(model);
									}
								}
							}, mContext.getResources().getString(
									R.string.cancel), null).show();
				}
				// The long press is reported as not consumed.
				return false;
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items in this method.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The map_check item opens the date picker used for the single-day query.
			case R.id.map_check:
				pickDate(1);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 按日期分配headerId，并去掉headerId为-1的本地记录
	private List<LocationActionModel> generateHeaderId(List<LocationActionModel> list) {
		// Maps each formatted day to the header id given to the first record of that day.
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		int mHeaderId = 1;
		List<LocationActionModel> hasHeaderIdList = new ArrayList<LocationActionModel>();
		for (ListIterator<LocationActionModel> it = list.listIterator(); it.hasNext(); ) {
			LocationActionModel mGridItem = it.next();
			if (mGridItem.getHeaderId() != -1) {
				long startTime = 0;
				// A 10-digit startTime is taken as seconds and scaled to milliseconds, so
				// 1500000000 becomes 1500000000000. Any other length is used unchanged.
				if(String.valueOf(mGridItem.getStartTime()).length() == 10){
					startTime = (mGridItem.getStartTime() * 1000l);
				} else {
					startTime = mGridItem.getStartTime();
				}
				String ymd = TimeUtils.genTimeData3(startTime, 0);
				// Ids follow the order in which days first appear. Records on days A, A, B, A get
				// ids 1, 1, 2, 1.
				if (!mHeaderIdMap.containsKey(ymd)) {
					mGridItem.setHeaderId(mHeaderId);
					mHeaderIdMap.put(ymd, mHeaderId);
					mHeaderId++;
				} else {
					mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
				}
				hasHeaderIdList.add(mGridItem);
			}
		}
		// The list is rewritten in place because the caller passes mListData, the same list it
		// then gives to the adapter. Records with headerId -1 are left out.
		list.clear();
		list.addAll(hasHeaderIdList);
		return list;
	}

	private void pickDate(final int type) {
		long initDate = 0;
		Calendar c = Calendar.getInstance();
		// initDate is 0, so the picker opens on today's date.
		if (initDate > 0)
			c.setTimeInMillis(initDate);

		final int initYear = c.get(Calendar.YEAR);
		final int initMonth = c.get(Calendar.MONTH);
		final int initDay = c.get(Calendar.DAY_OF_MONTH);

		dialog = new CustomDateDialog(mContext, new CustomDateDialog.ICustomDateListener() {
			@Override
			public void onCreate(DatePicker datePicker) {
				datePicker.init(initYear, initMonth, initDay, MyOnDateChangedListener);
			}

			@Override
			public void onSet(String date, int year, int month, int day) {
				// A year, month and day that are all 0 go back to the full paged list rather than
				// a single-day query.
				if (year == 0 && month == 0 && day == 0) {
					pageNum = 1;
					getSaleDetailList("", false);
				} else {
					Calendar c = Calendar.getInstance();
					// Keeps the current hour and sets minutes and seconds to zero before the date
					// is formatted for the query.
					c.set(year, month, day, c.get(Calendar.HOUR_OF_DAY), 0, 0);
					searchDaySignInfo(c.getTimeInMillis());
				}
			}

			@Override
			public void onFinish() {

			}
		});
		Calendar calendar = Calendar.getInstance();
		calendar.set(initYear, initMonth, initDay);
		// 更新弹出框的时间显示
		dialog.updateTitle(calendar.getTimeInMillis());
		dialog.show();
	}


	/**
	 * Reads the records not yet uploaded and converts each one, marking it with headerId -1 so the
	 * delete path and generateHeaderId can recognise it. Returns an empty list, never null, when
	 * the query gives nothing.
	 */
	private List<LocationActionModel> getDataFromDB() {
		LocationDbHelper locationDbHelper = LocationDbHelper.getInstance();
		locationDbHelper.openDatabase();
		List<LocationModel> tempList = locationDbHelper.queryListNotUpload(0, null);
		locationDbHelper.closeDatabase();
		List<LocationActionModel> modelsNew = new ArrayList<LocationActionModel>();
		if (tempList != null) {
			for (LocationModel model : tempList) {
				LocationActionModel tmpModel = LocationModel.convertToLocationActionModel(model);
				tmpModel.setHeaderId(-1);
				modelsNew.add(tmpModel);
			}
		}
		return modelsNew;
	}

	//获取打卡行为
	private void getSaleDetailList(String currentDateTime, final boolean theDayBefore) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/basedata/all-getsaledetailall-new.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("pageSizes", pageSize);
			params.put("pageNum", pageNum);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					LogUtils.d("getBehaviordetail success:" + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
					if (payload != null) {
						JSONObject result = payload.optJSONObject("result");
						if (result != null) {
							JSONArray list = result.optJSONArray("resultList");
							if (list != null) {
								Gson gson = new Gson();
								Type listType = new TypeToken<List<LocationActionModel>>() {
								}.getType();
								List<LocationActionModel> locationActionModels = gson.fromJson(list.toString(),
										listType);
								// Local records are re-read only when the list is replaced, so
								// paging never adds them twice.
								if (!theDayBefore) {
									mListData.clear();
									List<LocationActionModel> modelsFromDB = getDataFromDB();
									if (modelsFromDB != null) {
										mListData.addAll(modelsFromDB);
									}
								}
								if (locationActionModels != null && locationActionModels.size() > 0)
									mListData.addAll(locationActionModels);

								if (mListData != null) {
									mAdapter.updateData(mListData);
								}
							}
							// Read even when resultList is absent. With totalPage 3, pageNum 2
							// sets hasMore and shows the footer, and pageNum 3 hides it.
							int totalPage = result.optInt("totalPage");
							if (totalPage > pageNum) {
								hasMore = true;
								handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
							} else {
								hasMore = false;
								handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					// Undoes the increment made before a next-page request so the same page can be
					// asked for again.
					if (theDayBefore) {
						pageNum--;
						hasMore = true;
					}
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The refresh indicator is closed 300 ms after the request ends, whether it
					// succeeded or failed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pullToRefresh.onRefreshComplete();
						}
					}, 300);
				}
			});
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.onRefreshComplete();
				}
			}, 300);
			if (theDayBefore) {
				pageNum--;
				hasMore = true;
			}
			// Offline, rows already on screen are kept. Local records are loaded only into an
			// empty list.
			if (mListData == null || mListData.size() <= 0) {
				List<LocationActionModel> modelsFromDB = getDataFromDB();
				if (modelsFromDB != null) {
					mListData.clear();
					mListData.addAll(0, modelsFromDB);
					mAdapter.updateData(mListData);
				}
			}
		}
	}

	//单日考勤记录
	private void searchDaySignInfo(long queryTime) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/basedata/all-getonoffdetail.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("businessTime", DateUtils.getFromatDateFromLong(queryTime));
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					LogUtils.d("getMoreDataList success:" + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
					if (payload != null) {
						JSONArray list = payload.optJSONArray("result");
						if (list != null) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<LocationActionModel>>() {
							}.getType();
							List<LocationActionModel> locationActionModels = gson.fromJson(list.toString(),
									listType);
							// The day's result replaces the list. An empty day clears it and shows
							// the "no data" toast.
							mListData.clear();
							if (locationActionModels != null && locationActionModels.size() > 0) {
								mListData.addAll(locationActionModels);
							}
							if (mListData.size() > 0) {
								// Header ids are given only for the single-day view, before the
								// adapter is updated.
								generateHeaderId(mListData);
								mAdapter.updateData(mListData);
							} else {
								mAdapter.updateData(mListData);
								ToastUtils.show(mContext, "您选择的当天没有打卡数据", Toast.LENGTH_LONG);
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success or failure, so paging stays off while the single-day list
					// is shown.
					hasMore = false;
					handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
				}
			});
		}
	}

	/**
	 * Deletes a server record by its uuid. The row is removed from the list only when checkError
	 * returns a payload.
	 */
	private void doDeleteByNet(final LocationActionModel model) {
		if (XHttpHelper.checkHttp(mContext, true)) {
			String url = URLList.getFullUrl("/rest/basedata/delete-saledetail-byuuid.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("behavioreDetailUuid", model.getUuid());
			LogUtils.i("发送请求：\n"+url);
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					LogUtils.d("doDeleteByNet success:" + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
					if (payload != null) {
						if (mListData != null) {
							mListData.remove(model);
							mAdapter.updateData(mListData);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * After local records are uploaded, reloading from page one replaces them with the server's
	 * copies.
	 */
	BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isUploadSuccess = intent.getBooleanExtra("isUploadSuccess", false);
			if (isUploadSuccess) {
				pageNum = 1;
				getSaleDetailList("", false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered.
		if (mSyncReceiver != null) {
			unregisterReceiver(mSyncReceiver);
		}
	}
}
