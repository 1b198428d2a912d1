/*
 * Lists the attendance records of everyone in a department for one day, page by page, in a
 * sticky-header list, with arrows to step the day back or forward. The day arrives as
 * business_time from the Intent and is sent as businessTime; changing the day resets pageNum to 1
 * and reloads. analyzeData flattens each response's content per person into rows marked with group
 * headers and footers, appends them to mListData and pushes them to the adapter; page 1 clears the
 * list first. Scrolling to the bottom while hasMore is set and no request is running loads the
 * next page, and requestSeq makes only the newest request's callbacks count.
 */
package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.AttendanceDetailModel;
import com.quadania.tw.model.attendance.DepAttendanceListModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门考勤详情
 */

public class DepAttendanceDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

	private List<AttendanceDetailModel> mListData;
	private StickyListHeadersListView mListView;
	private AttendanceDetailAdapter mAdapter;

	private boolean isException;// 是否异常考勤

	private ImageView left_img;
	private ImageView right_img;
	private TextView year_month_tv;
	private String businessTime;
	private Calendar currentCalendar;
	/**
	 * Load-more footer, attached through the handler only while the server reports hasMore.
	 */
	private View rootView;// 加载footer
	private String depUuid;
	private String companyUuid;

	/**
	 * pageNum is the page of the latest request, isLoading blocks a second scroll-triggered
	 * request, and requestSeq numbers requests so answers to an older one are ignored.
	 */
	private boolean hasMore = false;
	private int pageNum = 1;
	private boolean isLoading = false;
	private int requestSeq = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_detail_layout);
		getSupportActionBar().setTitle(R.string.subordinate_attendance_list);

		initView();

		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		depUuid = intent.getStringExtra("dep_uuid");
		companyUuid = intent.getStringExtra("com_uuid");
		businessTime = intent.getStringExtra("business_time");

		currentCalendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(businessTime)) {
			// formatDateToLong2 parses the passed day string so the arrows step from it; without
			// the extra, the arrows step from the current moment.
			currentCalendar.setTimeInMillis(DateUtils.formatDateToLong2(businessTime));
			year_month_tv.setText(businessTime);
		} else {
			year_month_tv.setText(DateUtils.getFromatDateFromLong(currentCalendar.getTimeInMillis()));
		}
		getSubordinateAttendanceFromNet();
	}

	private void initView() {
		findViewById(R.id.dep_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.pullToRefresh).setVisibility(View.GONE);

		// Footer row height is 50dp converted to pixels.
		rootView = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				PxUtils.dip2px(mContext, 50.0F));
		rootView.setLayoutParams(layoutParams);

		left_img = (ImageView) findViewById(R.id.left_img);
		right_img = (ImageView) findViewById(R.id.right_img);
		year_month_tv = (TextView) findViewById(R.id.year_month_tv);

		mListView = (StickyListHeadersListView) findViewById(R.id.dep_sticky_list);
		mListData = new ArrayList<>();
		mAdapter = new AttendanceDetailAdapter(mContext, mListData, 2);
		// Older ListView versions accept a footer after setAdapter only if one was added before
		// it; adding and removing it here lets the handler attach it later.
		mListView.addFooterView(rootView);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(rootView);
		mListView.setOnScrollListener(myOnScrollListener);

		right_img.setOnClickListener(this);
		left_img.setOnClickListener(this);

	}

	//获取部门所有考勤记录
	private void getSubordinateAttendanceFromNet(){
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/attendace/get-subordinate-attdence-all.json");
			final XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("companyId", companyUuid);
			params.put("orgId", depUuid);
			params.put("businessTime", businessTime);
			params.put("pageNum", pageNum);
			// Captured so the callbacks act on the page this request asked for, even if pageNum
			// changes meanwhile.
			final int requestPage = pageNum;
			// A newer request, for example after a day change, raises requestSeq so that this
			// request's callbacks return early.
			final int seq = ++requestSeq;
			isLoading = true;

			XHttpClient.post(url, params, new XHttpHandler(mContext, pageNum == 1,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// Stale response: a newer request has been sent, so this one must not touch
					// the list.
					if (seq != requestSeq) return;
					LogUtils.d("getSaleDetailList success:" + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
					// A missing payload or result puts pageNum back, so the next scroll asks for
					// the same page again.
					if (payload == null || payload.optJSONObject("result") == null) {
						rollbackPage(requestPage);
					}
					if (payload != null) {
						JSONObject result = payload.optJSONObject("result");
						if (result != null) {
							// Page 1 replaces the list; later pages are appended by analyzeData.
							if (requestPage == 1) {
								mListData.clear();
							}
							JSONArray list = result.optJSONArray("content");
							if (list != null) {
								Gson gson = new Gson();
								Type listType = new TypeToken<List<DepAttendanceListModel>>() {
								}.getType();

								List<DepAttendanceListModel> listModels = gson.fromJson(list.toString(), listType);
								analyzeData(listModels);

							}
							// hasMore decides both the footer and whether scrolling can load more;
							// the footer changes through the handler's message queue.
							hasMore = result.optBoolean("hasMore");
							if (hasMore){
								handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
							}else{
								handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
							}
						}

						if (mListData != null) {
							mAdapter.updateData(mListData);
							// Only a fresh first page jumps back to the top; appended pages keep
							// the scroll position.
							if (requestPage == 1 && mListData.size() > 0) {
								mListView.setSelection(0);
							}
						}
						if (mListData == null  || mListData.size() == 0) {
							ToastUtils.show(mContext, R.string.attendance_no_data, Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					if (seq != requestSeq) return;
					// pageNum steps back as it does on an empty result; page 1 is never rolled
					// back.
					rollbackPage(requestPage);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Only the newest request clears isLoading, so a stale finish cannot unlock
					// paging while a newer request runs.
					if (seq == requestSeq) isLoading = false;
				}
			});
		} else {
			// With no connection the page counter is stepped back at once, since no request was
			// made.
			rollbackPage(pageNum);
		}
	}

	/**
	 * Undoes a pageNum++ for a page that did not load. If page 3 fails, pageNum becomes 2 and the
	 * next scroll asks for 3 again; page 1 stays 1.
	 */
	private void rollbackPage(int requestPage) {
		if (requestPage > 1) {
			pageNum = requestPage - 1;
		}
	}


	// 展开每人的考勤记录，并按人员和班次标记分组的头尾
	private void analyzeData(List<DepAttendanceListModel> models) {
		// Each record gets its owner's user id and name, so rows can be grouped by person.
		List<AttendanceDetailModel> tempModels = new ArrayList<>();
		if (models != null && models.size() > 0) {
			for (DepAttendanceListModel listModel : models) {
				if (listModel.getResultList() != null) {
					for (AttendanceDetailModel model : listModel.getResultList()) {
						model.setId(listModel.getUserId());
						model.setName(listModel.getUserName());
						tempModels.add(model);
					}
				}
			}
		}

		// A row opens a group (showHeader 1) when it is first in the batch or its user or shift
		// differs from the previous row; the previous row then closes its group (showFooter 1).
		// Example: A/s1, A/s1, A/s2, B/s2 gives headers on rows 0, 2 and 3 and footers on rows 1
		// and 2, and the last row's footer is not set here. Grouping restarts with each page.
		if (tempModels != null && tempModels.size() > 0) {// 按人员和班次分组
			String shiftId = "";
			String userId = "";

			for (int i = 0; i < tempModels.size(); i++) {
				AttendanceDetailModel model = tempModels.get(i);
				if (i == 0) {// 第一位
					model.setShowHeader(1);
				} else {
					if (!TextUtils.isEmpty(userId)&& userId.equals(model.getId())){
						if (shiftId.equals(model.getShiftId())) {
							model.setShowHeader(0);
							model.setShowFooter(0);
						} else {
							//footer
							tempModels.get(i - 1).setShowFooter(1);
							//header
							model.setShowHeader(1);
						}
					} else {
						// footer
						tempModels.get(i - 1).setShowFooter(1);
						// header
						model.setShowHeader(1);
					}
				}
				// Kept for comparison with the next row.
				shiftId = model.getShiftId();
				userId = model.getId();
			}

			mListData.addAll(tempModels);
		}
	}


	// 左右点选监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_img:
				refreshByDateChange(-1);
				break;
			case R.id.right_img:
				refreshByDateChange(1);
				break;
			default:
				break;
		}

	}

	// 左右点选刷新
	private void refreshByDateChange(int offset) {
		// Going forward, the day is compared with today before the step, so the shown day cannot
		// pass today; going back, the step is taken before that comparison.
		if (offset < 0)
			currentCalendar.add(Calendar.DAY_OF_MONTH, offset);
		if (DateUtils.getFromatDateFromLong(currentCalendar.getTimeInMillis()).equals(
		        DateUtils.getFromatDateFromLong(Calendar.getInstance().getTimeInMillis()))) {
			ToastUtils.show(mContext, "已经是最后一天了", Toast.LENGTH_SHORT);
		} else {
			if (offset > 0)
				currentCalendar.add(Calendar.DAY_OF_MONTH, offset);
			businessTime = DateUtils.getFromatDateFromLong(currentCalendar.getTimeInMillis());
			year_month_tv.setText(businessTime);
			// A new day starts again at page 1, so the list is replaced when the answer arrives.
			pageNum = 1;
			getSubordinateAttendanceFromNet();
		}
	}

	private static final int GROUP_FOOT_SHOW = 101;
	private static final int GROUP_FOOT_HIDE = 102;

	/**
	 * Bound to the looper of the thread that creates the activity. SHOW removes the footer before
	 * adding it, so it is never attached twice.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GROUP_FOOT_SHOW:
					mListView.removeFooterView(rootView);
					mListView.addFooterView(rootView);
					break;
				case GROUP_FOOT_HIDE:
					mListView.removeFooterView(rootView);
					break;
				default:
					break;
			}
		}
	};


	private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {

		boolean mLastItemVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging is checked only when scrolling stops, not on every scroll event.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (mLastItemVisible) {
					// A new page is requested only when no request is running.
					if (hasMore && !isLoading) {// 到底部
						pageNum++;
						getSubordinateAttendanceFromNet();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the visible rows reach the last or second-to-last item, footer included.
			// Example: 21 items with first visible 10 and 10 visible gives 20 >= 20.
			mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
	};
}
