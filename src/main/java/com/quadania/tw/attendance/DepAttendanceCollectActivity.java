/*
 * Shows one department's attendance summary for a single chosen day. A one-row DayCalendarLayout
 * picks the day. Each pick, the today button and the first load all pass through
 * refreshOffsetMonthChange, which stores the day in selectTime, updates the title and today
 * button, and requests the statistics from the server. The response is parsed into a
 * DepAttendanceSummary2Model and written to three counters by updateView. The department id,
 * company id and name come from the starting Intent and are passed on to the exception list,
 * detail and monthly rank screens.
 */
package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.CalendarUtils;
import com.fenvelin.cal.widget.DayCalendarLayout;
import com.fenvelin.cal.widget.OnCalendarChangeListener;
import com.fenvelin.cal.widget.OnCalendarDateSelectedListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.DepAttendanceSummary2Model;
import com.quadania.tw.utils.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 部门打卡统计界面
 */
public class DepAttendanceCollectActivity extends BaseActionBarActivity implements View.OnClickListener {

	private DayCalendarLayout day_calendar;
	private RelativeLayout calendar_container;
	/**
	 * Last day chosen in the calendar; each path that changes the day also hands it to
	 * CalendarUtils.setDaySelectCalendar.
	 */
	private CalendarItem lastItem;

	private TextView calendar_title_tv;

	private ImageView today_img;

	private String companyUuid;
	private String depUuid;
	private TextView dep_people_number_tv;
	private TextView number_of_times_tv;
	private TextView exception_tv;
	private LinearLayout exception_ll;
	private LinearLayout see_detail_ll;
	private LinearLayout month_rank_ll;
	/**
	 * Milliseconds of the shown day; sent as businessTime in the summary request and as
	 * business_time to the exception and detail screens.
	 */
	private long selectTime;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dep_attendace_collect_layout);
		// Views must exist before initData, since initData sets the title text and starts a
		// request whose result is written into them.
		initView();

		initData();
	}

	private void initData() {
		// Missing extras leave these null, so the request and the follow-up Intents carry null
		// ids; with an empty dep_name the activity keeps its default title.
		depUuid = getIntent().getStringExtra("dep_uuid");
		companyUuid = getIntent().getStringExtra("com_uuid");
		title = getIntent().getStringExtra("dep_name");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		// 获取今天的日期
		final Calendar cal = Calendar.getInstance();
		// CalendarItem takes Calendar.MONTH, which is zero-based, so 5 March gives month 2; every
		// place here that builds or reads an item uses the same zero-based month.
		lastItem = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		CalendarUtils.setDaySelectCalendar(lastItem);
		selectTime = cal.getTimeInMillis();
		refreshOffsetMonthChange(cal);

	}

	// 初始化View
	private void initView() {
		// The calendar strip is built in code and placed into calendar_container at the height of
		// the dp60 dimension.
		day_calendar = new DayCalendarLayout(mContext);
		day_calendar.setVisibility(View.VISIBLE);
		day_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
		day_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
		day_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
		day_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        getResources().getDimensionPixelOffset(R.dimen.dp60));
		calendar_container = (RelativeLayout) findViewById(R.id.calendar_container);
		calendar_container.addView(day_calendar, params);
		calendar_title_tv = (TextView) findViewById(R.id.calendar_title_tv);
		today_img = (ImageView) findViewById(R.id.today_img);
		today_img.setOnClickListener(this);

		dep_people_number_tv = (TextView) findViewById(R.id.dep_people_number_tv);
		number_of_times_tv = (TextView) findViewById(R.id.number_of_times_tv);
		exception_tv = (TextView) findViewById(R.id.exception_tv);
		exception_ll = (LinearLayout) findViewById(R.id.exception_ll);
		see_detail_ll = (LinearLayout) findViewById(R.id.see_detail_ll);
		month_rank_ll = (LinearLayout) findViewById(R.id.month_rank_ll);
		exception_ll.setOnClickListener(this);
		see_detail_ll.setOnClickListener(this);
		month_rank_ll.setOnClickListener(this);
	}

	/**
	 * A null model, which happens when the response has no result object, shows the no-data text
	 * in all three fields. Otherwise the counts get a 人 suffix. For example, 0 abnormal shows
	 * 无异常考勤 in black, and 3 abnormal shows 3人 in red.
	 */
	private void updateView(DepAttendanceSummary2Model model) {
		if (model != null) {
			dep_people_number_tv.setText(model.getShouldAttendanceNum() + "人");// 应考勤人数
			// 显示 正常考勤人数
			number_of_times_tv.setText(model.getNormalAttendanceNum() + "人");
			// 显示 异常考勤人数
			if (model.getAbnormalAttendanceNum() > 0) {
				exception_tv.setText(model.getAbnormalAttendanceNum() + "人");
				exception_tv.setTextColor(getResources().getColor(R.color.tw_red));
			} else {
				exception_tv.setText("无异常考勤");
				exception_tv.setTextColor(getResources().getColor(R.color.tw_black));
			}
		} else {// 显示无数据
			dep_people_number_tv.setText(R.string.no_data);
			number_of_times_tv.setText(R.string.no_data);
			exception_tv.setText(R.string.no_data);
			exception_tv.setTextColor(getResources().getColor(R.color.tw_black));
		}
	}

	// 按钮点击监听
	@Override
	public void onClick(View v) {
		Intent exceptionIntent;
		switch (v.getId()) {
			// Moves both the widget and the selection back to today, then reloads;
			// setCalendarTitle then hides this button again because the shown day is today.
			case R.id.today_img:
				Calendar cal = new GregorianCalendar();

				day_calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				lastItem = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				CalendarUtils.setDaySelectCalendar(lastItem);
				refreshOffsetMonthChange(Calendar.getInstance());
				break;
			case R.id.exception_ll:// 异常考勤列表界面
				exceptionIntent = new Intent(this, DepAttendanceExceptionListActivity.class);
				exceptionIntent.putExtra("dep_uuid", depUuid);
				exceptionIntent.putExtra("com_uuid", companyUuid);
				// The day passed on is the one last loaded through refreshOffsetMonthChange,
				// formatted by DateUtils.
				exceptionIntent.putExtra("business_time", DateUtils.getFromatDateFromLong(selectTime));
				startActivity(exceptionIntent);
				break;
			case R.id.see_detail_ll:// 查看详情
				Intent intent = new Intent(this, DepAttendanceDetailActivity.class);
				intent.putExtra("dep_uuid", depUuid);
				intent.putExtra("com_uuid", companyUuid);
				intent.putExtra("business_time", DateUtils.getFromatDateFromLong(selectTime));
				startActivity(intent);
				break;
			// The rank screen gets the ids and department name but no day.
			case R.id.month_rank_ll:// 月排行
				Intent rankIntent = new Intent(this, DepAttendanceRankActivity.class);
				rankIntent.putExtra("dep_uuid", depUuid);
				rankIntent.putExtra("com_uuid", companyUuid);
				rankIntent.putExtra("dep_name", title);
				startActivity(rankIntent);
				break;

			default:
				break;
		}
	}

	private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {

		@Override
		public void onCalendarDateSelected(CalendarItem item, boolean isLongClick) {
			// Starts from the current moment and overwrites only year, month and day, so the time
			// of day stays the current one.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, item.year);
			cal.set(Calendar.MONTH, item.month);
			cal.set(Calendar.DATE, item.date);
			lastItem = item;
			refreshOffsetMonthChange(cal);
			CalendarUtils.setDaySelectCalendar(item);
		}

		@Override
		public void onCalendarDateLongPressed(CalendarItem item) {
		}
	};

	private final OnCalendarChangeListener mCalendarChangeListener = new OnCalendarChangeListener() {

		@Override
		public void onUnExpanded() {
		}

		@Override
		public void onSelectChanged(CalendarItem item, boolean isWeek) {
			// Builds the day at midnight from the item's zero-based month.
			Calendar cal = new GregorianCalendar(item.year, item.month, item.date);
			setCalendarTitle(cal);
			lastItem = item;
			CalendarUtils.setDaySelectCalendar(item);
			refreshOffsetMonthChange(cal);
		}

		@Override
		public void onExpanded() {
		}
	};

	/**
	 * Every day change passes through here, so selectTime, the title and the loaded summary always
	 * refer to the same day.
	 */
	private void refreshOffsetMonthChange(Calendar cal) {
		selectTime = cal.getTimeInMillis();
		setCalendarTitle(cal);
		doGetOrgAttendanceSummary(selectTime);
	}

	private void doGetOrgAttendanceSummary(long time) {
		// Without a network connection nothing is sent, and the counters keep whatever they last
		// showed.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/attendace/get-attendance-statistics.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("companyId", companyUuid);
			params.put("orgId", depUuid);
			params.put("businessTime", DateUtils.getFromatDateFromLong(time));
			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
			        mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// When checkError yields null, the view is left as it was. A payload without
					// result resets the counters to no-data through updateView(null).
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject result = payload.optJSONObject("result");
						DepAttendanceSummary2Model tempModel = null;
						if (result != null) {
							tempModel = new Gson().fromJson(result.toString(),
							        DepAttendanceSummary2Model.class);
						}
						updateView(tempModel);
					}
				}
			});
		}

	}

	/**
	 * Shows the year and month of the given day. It hides the today button only when that day
	 * matches today by year, month and day; the time of day is ignored.
	 */
	private void setCalendarTitle(Calendar calendar) {
		calendar_title_tv.setText(DateUtils.getYearAndMonthFromLong(calendar.getTimeInMillis()));
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DATE);

		if (currentYear == calendar.get(Calendar.YEAR)
		        && currentMonth == calendar.get(Calendar.MONTH)
		        && currentDay == calendar.get(Calendar.DATE)) {// 是同一天
			today_img.setVisibility(View.GONE);
		} else {// 不是同一天
			today_img.setVisibility(View.VISIBLE);
		}
	}
}
