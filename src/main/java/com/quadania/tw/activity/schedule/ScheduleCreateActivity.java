/*
 * Builds a quick-create screen for a task that sits over a calendar week row. It rebuilds the
 * seven days around the passed end date, maps touches on that row to a day and draws a highlight
 * circle over it. The picked day (mUpCalendarItem) and its column (mTargetSelectPositon) are
 * shared by the touch handler, MySelectView and doSubmit, which turns the day into the task's end
 * date. doSubmit saves the typed text as a local task through TaskHelper and the local database,
 * then broadcasts it on the calendar task update action; the detail button instead passes the text
 * and date on to TaskCreateActivity.
 */
package com.quadania.tw.activity.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvelin.cal.data.CalendarItem;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.helper.TaskHelper;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskLocalModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleCreateActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	private static final int COLUMN_COUNT = 7;
	private EditText etDesc;
	private TextView tvAddMore;
	private TextView tvDetailInfo;
	private ImageView ivStatus;

	private LinearLayout layoutRoot;
	private MemberModel mLeaderModel;
	private String mEndDateStr = "";
	private String mTodayStr = "";
	private LayoutInflater mInflater;
	private String mGroupId;
	private CalendarItem mUpCalendarItem;
	/**
	 * Geometry of the calendar row, from the "XY_Information" extra: index 1 is the row's top y
	 * and index 2 the cell height; only those two are read here.
	 */
	private int[] intArr = new int[3];
	private FrameLayout mTouchViewRect;
	private boolean mIsWeekView = false;
	/**
	 * Days of the displayed week in column order, Sunday first; entries carry the zero-based month
	 * from Calendar.MONTH, which is what cal.set in doSubmit expects.
	 */
	private CalendarItem[] mCalendars = new CalendarItem[7];
	private int mCellHeight;
	private int mCellWidth;
	/**
	 * Column of the highlighted day, or -1 for none; onDraw and setSelectView both stop early on
	 * -1.
	 */
	private int mTargetSelectPositon = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_schedule_create);

		Intent intent = getIntent();

		mEndDateStr = intent.getStringExtra("endDate");
		mUpCalendarItem = (CalendarItem) intent.getParcelableExtra("item");

		// An empty string keeps the later isEmpty and length checks, and createCalendarData's
		// early return, working when no end date is passed.
		if (mEndDateStr == null) {
			mEndDateStr = "";
		}

		intArr = intent.getIntArrayExtra("XY_Information");
		mGroupId = intent.getStringExtra("groupId");
		mIsWeekView = intent.getBooleanExtra("isWeekView", false);

		mInflater = LayoutInflater.from(mContext);

		findViewById();

		// Must run before the search below, which looks for the passed item in mCalendars.
		createCalendarData();

		int witdh = getScreenWidth(this);
		// Integer division, so a 1080-pixel screen gives 154-pixel columns and the last few pixels
		// fall outside every column.
		mCellWidth = witdh / 7;
		// Without the extra, mCellHeight stays 0 and the circle drawn later has no size.
		if(intArr != null){
			mCellHeight = intArr[2];
		}
		if (mUpCalendarItem != null && mIsWeekView) {
			int data = mUpCalendarItem.getDate();
			// Picks the first column whose getDate() equals the passed item's; if mCalendars is
			// still all null, the position stays -1 and nothing is drawn.
			for (int i = 0; i < mCalendars.length; i++) {
				if (mCalendars[i] != null && data == mCalendars[i].getDate()) {
					mTargetSelectPositon = i;
					break;
				}
			}

			setSelectView(mUpCalendarItem);
		}
	}

	private void findViewById() {
		layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
		ivStatus = (ImageView) findViewById(R.id.ivStatus);
		etDesc = (EditText) findViewById(R.id.etDesc);

		tvAddMore = (TextView) findViewById(R.id.tvAddMore);
		tvDetailInfo = (TextView) findViewById(R.id.tvDetailInfo);
		mTouchViewRect = (FrameLayout) findViewById(R.id.touch_view_rect);

		tvAddMore.setOnClickListener(this);
		tvDetailInfo.setOnClickListener(this);
		layoutRoot.setOnClickListener(this);

		etDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Only spaces are removed before the length test, so text made of tabs or line
					// breaks counts as content.
					if (etDesc.getText().length() < 1
							|| etDesc.getText().toString().replaceAll(" ", "")
									.length() < 1) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.empty_task_content),
								Toast.LENGTH_SHORT).show();
					} else {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						doSubmit();
						// Pressing Done saves and closes the screen, while tvAddMore saves and
						// stays open for another entry.
						finish();
					}
					return true;
				}
				return false;
			}
		});

		layoutRoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only the finger-up point selects a day; a release outside the row sets
				// mUpCalendarItem to null, so doSubmit falls back to the passed end date.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 判断手指松开时候的点是否在选中的区域里
					CalendarItem item = resolveTouchedXY(event.getX(),
							event.getY());
					mUpCalendarItem = item;
					setSelectView(item);
					break;
				}
				// Returning false lets the click still reach onClick, which hides the keyboard.
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutRoot:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.tvAddMore:
			if (etDesc.getText().length() < 1
					|| etDesc.getText().toString().replaceAll(" ", "").length() < 1) {
				// Clears a spaces-only entry so the field is empty again.
				etDesc.setText("");
				Toast.makeText(mContext,
						getResources().getString(R.string.empty_task_content),
						Toast.LENGTH_SHORT).show();
			} else {
				doSubmit();
			}
			break;
		// The detail screen receives the text and the end date (the day selected in the row, as
		// doSubmit takes it), and this screen closes. The double-click guard keeps two detail
		// screens from opening.
		case R.id.tvDetailInfo:
			if (!Utils.isFastDoubleClick2()) {
				showOrHidenKeyboard();
				if (mUpCalendarItem != null) {
					Calendar cal = Calendar.getInstance();
					cal.set(mUpCalendarItem.year, mUpCalendarItem.month, mUpCalendarItem.date);
					mEndDateStr = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
				}
				Intent intent = new Intent(mContext, TaskCreateActivity.class);
				intent.putExtra("desc", etDesc.getText().toString());
				intent.putExtra("mEndDateStr", mEndDateStr);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * 显示或隐藏输入法
	 */
	private void showOrHidenKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// This toggles, so it shows the keyboard if it is currently hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void doSubmit() {
		Calendar calendar = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat(getResources().getString(
				R.string.year_month_day));
		// Today's date in the localized year_month_day pattern; it is stored as the create date as
		// is and, with separators stripped, as a start date.
		mTodayStr = format.format(calendar.getTime());

		// The leader is loaded once and reused for later submits from the same screen.
		if (mLeaderModel == null) {
			mLeaderModel = mApp.getMineModel(mContext);

		}
		TaskLocalModel model = new TaskLocalModel();
		// 初始状态本地任务
		model.setStatus("LOCAL");
		model.setCreatedTimeStamp(System.currentTimeMillis());
		// The client id joins the leader id and the current time in milliseconds, so two submits
		// in the same millisecond would share an id.
		model.setClientTaskId(mLeaderModel.getId() + "_"
				+ System.currentTimeMillis());
		String desc = etDesc.getText().toString();
		if (!TextUtils.isEmpty(desc)) {
			model.setDesc(desc);
		}
		MemberModel creator = new MemberModel();
		creator.setName(mLoginModel.getShowName());
		creator.setAvatar(mLoginModel.getAvatar());
		model.setCreator(creator);
		if (mLeaderModel != null) {
			model.setLeader(mLeaderModel);
			model.setLeaderId(mLeaderModel.getId());
		}

		// A day picked on the row overrides the passed end date and is rewritten as an ISO date.
		if(mUpCalendarItem != null ){
			Calendar cal = Calendar.getInstance();
			cal.set(mUpCalendarItem.year, mUpCalendarItem.month, mUpCalendarItem.date);
			SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
			mEndDateStr = shortSdf.format(cal.getTime());
		}
		
		if (!TextUtils.isEmpty(mEndDateStr)) {
			// Year and month markers become dashes and the day marker is dropped, turning a
			// localized date into the dashed form; an ISO date passes through unchanged.
			model.setEndDate(mEndDateStr
					.replace(getResources().getString(R.string.year), "-")
					.replace(getResources().getString(R.string.month), "-")
					.replace(getResources().getString(R.string.day), ""));
		}

		if (mEndDateStr != null && mEndDateStr.length() > 0) {
			// The dates are compared as strings. The end date here is an ISO date (from the week
			// row or the calendar's long press), which sorts below the localized today string, so
			// the start date is the end date and the item shows on the day that was picked.
			if (mEndDateStr.compareTo(mTodayStr) >= 0) {
				model.setStartDate(mTodayStr
						.replace(getResources().getString(R.string.year), "-")
						.replace(getResources().getString(R.string.month), "-")
						.replace(getResources().getString(R.string.day), ""));
			} else {
				model.setStartDate(mEndDateStr
						.replace(getResources().getString(R.string.year), "-")
						.replace(getResources().getString(R.string.month), "-")
						.replace(getResources().getString(R.string.day), ""));
			}
		} else {
			model.setStartDate(mTodayStr
					.replace(getResources().getString(R.string.year), "-")
					.replace(getResources().getString(R.string.month), "-")
					.replace(getResources().getString(R.string.day), ""));
		}
		model.setCreateDate(mTodayStr);
		model.setStatusDetails("同步...");
		model.setMemberIds("");
		model.setGroupIds(mGroupId);
		// The level is always the normal string, so urgent is true only if the normal and
		// important resources hold the same text.
		String level = getResources().getString(R.string.normal);
		if (!TextUtils.isEmpty(level)) {
			if (level.equals(getResources().getString(R.string.important))) {
				model.setUrgent(true);
			} else {
				model.setUrgent(false);
			}
		}
		// The task goes to TaskHelper first, then into the local table, with the database opened
		// and closed around the single insert, and only then is broadcast.
		TaskHelper.addTask(mContext, model);
		// 放进待上传队列，TaskHelper 每 3 秒上传一次
		TaskLocalDBHelper taskLocalDB = TaskLocalDBHelper.getInstance();
		taskLocalDB.openDatabase();
		taskLocalDB.insert(model);
		taskLocalDB.closeDatabase();
		//新增任务；异步广播
		modifyTask(model);

		Toast.makeText(
				mContext,
				getResources().getString(R.string.create_task_success),
				Toast.LENGTH_SHORT).show();
		SharedUtils.removeTaskContentCommon(mContext);
		// TaskHelper is reset with the application context and the login id after each new task.
		TaskHelper.initTaskHelper(mContext.getApplicationContext(), mLoginModel.getId());
		etDesc.setText("");
	}
	
	/**
	 * Sends the task, converted to a ScheduleModel, inside a bundle with a change type and a
	 * position of -1, on the calendar task id update action.
	 */
	private void modifyTask(TaskLocalModel	 localModel) {
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putParcelable("taskModel", ScheduleModel.task2ScheduleSync(localModel));
		bundle.putInt("change_type", 10);
		bundle.putInt("position", -1);
		intent.putExtra("bundle", bundle);
		mContext.sendBroadcast(intent);
	}
	
	
	/**
	 * Full pixel width of the default display, which the row's seven columns divide up.
	 */
	public static int getScreenWidth(Context context) {  
	    WindowManager wm = (WindowManager) context  
	            .getSystemService(Context.WINDOW_SERVICE);  
	    Display disp = wm.getDefaultDisplay();  
	    DisplayMetrics dm = new DisplayMetrics();  
	    disp.getMetrics(dm);  
	    return dm.widthPixels;  
	}  

	/**
	 * Maps a touch to a day of the row. With 154-pixel columns, top 200 and cell height 60, a
	 * touch at (400, 250) lies in column 2 (308 to 462) and inside 200 to 320, so it returns
	 * mCalendars[2]. A shared edge such as x 308 goes to the left column, because the loop stops
	 * at the first match. A miss also resets the selected column to -1.
	 */
	private CalendarItem resolveTouchedXY(float x, float y) {
		CalendarItem result = null;
		if (intArr == null || intArr.length < 2) {
			return null;
		}
		int witdh = getScreenWidth(this);
		mCellWidth = witdh / 7;
		mCellHeight = intArr[2];

		for (int i = 0; i < COLUMN_COUNT; i++) {
			int left = i * mCellWidth;
			int right = left + mCellWidth;

			int top = intArr[1];
			int bottom = top + mCellHeight * 2;
			if (x >= left && x <= right) {

				if (y > top && y < bottom && mCalendars[i] != null) {
					Log.d("SSSS", "cal date 00000== " + mCalendars[i].date);
					mTargetSelectPositon = i;
					return mCalendars[i];
				}
			}

		}
		mTargetSelectPositon = -1;
		return result;
	}

	/**
	 * Rebuilds mCalendars from mEndDateStr. Its localized separators all become dashes, so split
	 * yields year, one-based month and day, and the trailing empty piece is dropped.
	 */
	private void createCalendarData() {

		if (mEndDateStr == null || mEndDateStr.length() < 1) {
			return;
		}

		String modify = "";

		TaskModel taskModel = new TaskModel();
		modify = mEndDateStr
				.replace(getResources().getString(R.string.year), "-")
				.replace(getResources().getString(R.string.month), "-")
				.replace(getResources().getString(R.string.day), "-");
		taskModel.setStartDate(modify);

		String dataStrArr[] = taskModel.getStartDate().split("-");
		CalendarItem item = new CalendarItem(
				Integer.parseInt(dataStrArr[0]),
				Integer.parseInt(dataStrArr[1]), Integer.parseInt(dataStrArr[2]));

		Calendar cal = new GregorianCalendar();
		// 控件想要显示的日期

		cal.set(Calendar.YEAR, item.year); // 年（整型）
		cal.set(Calendar.MONTH, item.month - 1); // 月（从 0 开始计算）
		cal.set(Calendar.DAY_OF_MONTH, item.date); // 日（整型）
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which sets how many days go before
		// and after the given one.
		int cal_week = cal.get(Calendar.DAY_OF_WEEK);

		// 显示0-cal_week的日期
		int index = 0;
		GregorianCalendar date = null;
		int tempCalWeek = cal_week;

		// Fills columns 0 to cal_week-1 from Sunday up to the given day; for a Wednesday (4) these
		// are the day minus 3, 2, 1 and 0. The lenient calendar rolls days below 1 into the
		// previous month.
		while (tempCalWeek > 0) {
			date = new GregorianCalendar();

			date.set(item.year, item.month - 1, item.date - (tempCalWeek - 1));
			mCalendars[index++] = new CalendarItem(date.get(Calendar.YEAR),
					date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			tempCalWeek--;
		}

		// 显示cal_week-6的日期
		tempCalWeek = 1;

		// Fills the remaining 7-cal_week columns with the following days; for Wednesday that is 3
		// days, up to Saturday, with overflow rolling into the next month.
		while (tempCalWeek <= 6 - cal_week + 1) {

			date = new GregorianCalendar();
			date.set(item.year, item.month - 1, item.date + tempCalWeek);
			mCalendars[index++] = new CalendarItem(date.get(Calendar.YEAR),
					date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			tempCalWeek++;

		}

	}

	/**
	 * Replaces any previous overlay with a new full-size MySelectView, which draws from
	 * mTargetSelectPositon and mUpCalendarItem.
	 */
	private void setSelectView(CalendarItem item) {
		if (mTargetSelectPositon == -1) {
			return;
		}
		mTouchViewRect.removeAllViews();

		MySelectView mySelectView = new MySelectView(ScheduleCreateActivity.this);
		mTouchViewRect.addView(mySelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Overlay that draws a filled circle and the day number over the selected column.
	 */
	public class MySelectView extends View {
		private TextPaint mPaint;
		private int mDotColors;

		public MySelectView(Context context) {
			super(context);
			mPaint = new TextPaint();
			mPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_date_text_size));
			mPaint.setColor(0xffdbdbdb); // argb
			mPaint.setAntiAlias(true);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mDotColors = getResources().getColor(R.color.date_select_bg_color);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if(mTargetSelectPositon == -1){
				return;
			}
			
			float yDot = 0;
			// For column 2 with 154-pixel cells, x is 308 + 77 = 385; with top 200 and cell height
			// 60, y is 260, so the circle of radius 60 spans 200 to 320, the same band that
			// resolveTouchedXY accepts.
			float xDot = (float) (mCellWidth * mTargetSelectPositon + mCellWidth /2.0);
			yDot = intArr[1] + mCellHeight;

			mPaint.setColor(mDotColors);
			canvas.drawCircle(xDot, yDot, mCellHeight, mPaint);
			mPaint.setColor(getResources().getColor(
					R.color.calendar_view_today_textcolor_white));
			// The day number is centred horizontally and drawn with its baseline half a cell below
			// the circle's centre.
			canvas.drawText(String.valueOf(mUpCalendarItem.date), xDot,
					yDot + mCellHeight/2,
					mPaint);

		}

	}



}
