/*
 * Shows a week/month calendar with the selected week's schedule list attached below it. It keeps
 * the title, the today state and the day markers in step with the selection. Every selection goes
 * through onDateSelected, which sets the year-month title and tells the host whether the day is
 * today. It then either reloads the week from the local database and the server, or just scrolls
 * the list to that day. The list hands its tasks back through mHandler, which repaints the day
 * markers, and a broadcast receiver tied to the view applies task changes made on other screens.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.SelectDateManager;
import com.fenvelin.cal.widget.CalendarWidget;
import com.fenvelin.cal.widget.OnCalendarChangeListener;
import com.fenvelin.cal.widget.OnCalendarDateSelectedListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.schedule.ScheduleCreateActivity;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.utils.DateTimeUtils;
import com.quadania.tw.view.CustomScheduleListView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 日程页：周/月日历，下面是所选那一周的任务列表；标题栏显示所选年月
 */
public class ScheduleFragment extends BaseMainFragment {

	/** 所选日期是否是今天 */
	public interface OnCalendarTodayDateChangeListener {
		void onSameDay();

		void onDifferent();
	}

	/**
	 * The what value the list posts with its task list; messages with any other what are ignored.
	 */
	private static final int MSG_TASK_LIST = 111;

	/**
	 * Must be set before onCreateView for a title to appear; without it mTitleText stays null and
	 * title updates are skipped.
	 */
	private FrameLayout titleContainer;
	private TextView mTitleText;
	private OnCalendarTodayDateChangeListener mTodayChangeListener;
	private CalendarWidget mCalendar;
	private CustomScheduleListView mScheduleList;

	/** 列表取到任务后，在日历上标出有任务的日子 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TASK_LIST && mCalendar != null) {
				@SuppressWarnings("unchecked")
				List<ScheduleModel> list = (List<ScheduleModel>) msg.obj;
				// Markers are cleared first, so days whose tasks have gone lose their dot.
				mCalendar.removeAllCustomEventState();
				Calendar cal = Calendar.getInstance();
				for (ScheduleModel model : list) {
					// Only rows with a header id of at least 1 and a positive header time mark a
					// day; one Calendar instance is reused for every row.
					if (model.getHeaderId() >= 1 && model.getHeaderTime() > 0) {
						cal.setTimeInMillis(model.getHeaderTime());
						mCalendar.addCustomEventState(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), 1);
					}
				}
				mCalendar.notifyEventDataChanged();
			}
		}
	};

	public void setTitleContainer(FrameLayout titleContainer) {
		this.titleContainer = titleContainer;
	}

	public void setmTodayChangeListener(OnCalendarTodayDateChangeListener listener) {
		this.mTodayChangeListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_schedule, container, false);
		mCalendar = (CalendarWidget) layout.findViewById(R.id.calendar);
		mScheduleList = new CustomScheduleListView(mContext);
		mScheduleList.setmHandler(mHandler);
		mCalendar.setExtraView(mScheduleList);
		mCalendar.setOnCalendarDateSelectedListener(new OnCalendarDateSelectedListener() {
			@Override
			public void onCalendarDateSelected(CalendarItem item, boolean isSameBlock) {
				// A tap inside the shown week only moves the list, while a tap in another week
				// reloads it.
				onDateSelected(item, !isSameBlock);
			}

			@Override
			public void onCalendarDateLongPressed(CalendarItem item) {
				// 长按某天：在那一天上快速新建，周行的位置和格高交给新建页画出所选的那一天
				int[] location = mCalendar.getWeekViewLocation();
				Intent intent = new Intent(mContext, ScheduleCreateActivity.class);
				// month is zero-based, hence the + 1, so month index 2 on day 5 gives "-03-05"
				// after the padded year. Locale.US keeps the digits ASCII.
				intent.putExtra("endDate", String.format(Locale.US, "%04d-%02d-%02d", item.year, item.month + 1, item.date));
				intent.putExtra("item", item);
				intent.putExtra("isWeekView", true);
				// Carries the week row's x and y plus the cell size, so the create screen can draw
				// the pressed day in place.
				intent.putExtra("XY_Information", new int[] { location[0], location[1],
						mCalendar.getCurrentWeekViewItemWidthAndHeight() });
				startActivity(intent);
			}
		});
		mCalendar.setOnCalendarChangeListener(new OnCalendarChangeListener() {
			@Override
			public void onExpanded() {
			}

			@Override
			public void onUnExpanded() {
			}

			@Override
			public void onSelectChanged(CalendarItem preItem, boolean hasScroll) {
				// Selection changes reported by the calendar itself always reload the week.
				onDateSelected(preItem, true);
			}
		});
		if (titleContainer != null) {
			mTitleText = new TextView(mContext);
			mTitleText.setTextAppearance(mContext, R.style.ScheduleTitleText);
			// Old children are removed, so creating the view again still leaves a single title.
			titleContainer.removeAllViews();
			titleContainer.addView(mTitleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// Runs after the title view exists, so the first title already shows today's month.
		setTodayTime();
		mContext.registerReceiver(mUpdateReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE));
		return layout;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		mContext.unregisterReceiver(mUpdateReceiver);
		super.onDestroyView();
	}

	/** 别处新建、修改任务后的广播：与任务列表页相同的 change_type 约定 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getBundleExtra("bundle");
			if (bundle == null || mScheduleList == null) {
				return;
			}
			int position = bundle.getInt("position", -1);
			int type = bundle.getInt("change_type", -1);
			ScheduleModel model = bundle.getParcelable("taskModel");
			// Types 3 and 8 replace the model at position; 10 inserts a new task unless position
			// is 0; 11 and 12 update the alarm icon; 13 refreshes the comment count for taskId.
			// Anything else reloads the whole local week, including a missing type (-1) or a
			// listed type with a null model.
			if ((type == 3 || type == 8) && model != null) {
				mScheduleList.updateSchedulePopupActivityResult(model, position);
			} else if (type == 10 && model != null && position != 0) {
				// 新建的任务先以“同步...”显示在最前面，上传后再整周刷新
				mScheduleList.updateNotifyDataSetChanged(model);
			} else if ((type == 11 || type == 12) && model != null) {
				mScheduleList.updateTaskAlarmIcon(model, type);
			} else if (type == 13) {
				mScheduleList.updateCommentCnt(bundle.getString("taskId"));
			} else {
				mScheduleList.reflushLoaclData(false);
			}
		}
	};

	/** 选中某天：换周时重新取那一周的任务，否则定位到那一天 */
	private void onDateSelected(CalendarItem item, boolean weekChanged) {
		// Built at local midnight of the selected day; both doLocation and the week range are
		// taken from it.
		Calendar cal = new GregorianCalendar(item.year, item.month, item.date);
		if (mTitleText != null) {
			mTitleText.setText(getString(R.string.schedule_year_month, item.year, item.month + 1));
		}
		Calendar today = Calendar.getInstance();
		// Compares year, zero-based month and day against the device clock.
		boolean sameDay = today.get(Calendar.YEAR) == item.year && today.get(Calendar.MONTH) == item.month
				&& today.get(Calendar.DAY_OF_MONTH) == item.date;
		if (mTodayChangeListener != null) {
			if (sameDay) {
				mTodayChangeListener.onSameDay();
			} else {
				mTodayChangeListener.onDifferent();
			}
		}
		// Local data is shown first, then the server request covers the same week's start and end
		// times.
		if (weekChanged) {
			mScheduleList.getDataFromDB(cal);
			mScheduleList.doHttpGetTaskByDateRange(DateTimeUtils.getCurrentWeekDayStartTime(cal),
					DateTimeUtils.getCurrentWeekDayEndTime(cal), true);
		} else {
			mScheduleList.doLocation(cal.getTimeInMillis());
		}
	}

	/** 日历回到今天 */
	public void setTodayTime() {
		// mCalendar is used without a null check, so this must only be called after the view has
		// been created.
		Calendar today = Calendar.getInstance();
		CalendarItem item = new CalendarItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		SelectDateManager.getInstance().setSelecteItem(item);
		mCalendar.setDate(item.year, item.month, item.date);
		// Treated as a week change, so today's week is always reloaded.
		onDateSelected(item, true);
	}

	/** 重新取当前所选那一周的任务 */
	public void setToday() {
		if (mScheduleList != null) {
			// Reloads the list's local data without moving the selection or the calendar.
			mScheduleList.reflushLoaclData(false);
		}
	}

	public boolean hasDelayTasks() {
		// Returns false until the list view exists.
		return mScheduleList != null && mScheduleList.hasDelayTasks();
	}
}
