/*
 * Shows one user's schedule tasks for a date range in a sticky-header list, with pull-to-refresh
 * and a quick-add text field. Rows come either from a POST to the task endpoint or from a cached
 * JSON row in the task database. In both cases they are merged with the local sync entries and
 * passed through setListData. That method sorts the tasks into status buckets and a per-day
 * timeline, assigns header ids, and trims each fixed group to three rows. The flat result goes to
 * the adapter and, as message 111, to the Handler injected through setmHandler, which must be set
 * before any load. The bucket lists are kept so that header clicks, edits and deletions can
 * rebuild mListData without a new request.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.SelectDateManager;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.adapter.ScheduleItemAdapter2;
import com.quadania.tw.db.TaskDBHelper;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.helper.TaskHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskDbModel;
import com.quadania.tw.model.TaskLocalModel;
import com.quadania.tw.utils.DateTimeUtils;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own click listener, but onClick only reacts to the create icon.
 */
public class CustomScheduleListView extends LinearLayout implements
		View.OnClickListener {
	private Context mContext;
	private View rootView;
	private LayoutInflater inflater;
	private LinearLayout layoutAdd;
	private ScheduleItemAdapter2 mAdapter;
	private StickyListHeadersListView mList;
	private ImageView no_task_empty;
	/**
	 * setListData returns the list it was given, so reassigning this field keeps the instance the
	 * adapter was built with.
	 */
	private List<ScheduleModel> mListData;
	/**
	 * Passed to the adapter at construction and with each updateData; nothing here writes into it.
	 */
	private String[] mLabels = new String[2];
	/**
	 * Set true only when a refresh began from a user pull rather than autoRefresh(); every other
	 * load path clears it.
	 */
	public boolean mRefreshFlag = false;
	private MemberModel mLoginModel;
	private PullRefreshLayout mRefreshView;
	private ImageView ivCreate;
	private EditText etInput;
	private Handler mHandler;
	/**
	 * The last requested range, reused by pull-to-refresh and reflushLoaclData.
	 */
	private String mStart, mEnd;
	private String searchTag;

	/**
	 * Buckets filled by setListData. They carry header ids -3 for sync rows, -2 for NEW, -1 for
	 * DELAY and 0 for NOT_APPRAISED. mHeaderTimeListData holds the per-day timeline, whose header
	 * ids start at 1. They hold every matching task, even when the list shows only three.
	 */
	private List<ScheduleModel> mTongBuListData = new ArrayList<>();
	private List<ScheduleModel> mNewListData = new ArrayList<>();
	private List<ScheduleModel> mDelayListData = new ArrayList<>();
	private List<ScheduleModel> mNotAppraisedListData = new ArrayList<>();
	private List<ScheduleModel> mHeaderTimeListData = new ArrayList<>();

	public CustomScheduleListView(Context context) {
		super(context);

		init(context);
	}

	public CustomScheduleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomScheduleListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public String getSearchTag() {
		return searchTag;
	}

	public void setSearchTag(String searchTag) {
		this.searchTag = searchTag;
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public StickyListHeadersListView getmList() {
		return mList;
	}

	public LinearLayout getLayoutAdd() {
		return layoutAdd;
	}
	
	/**
	 * Prepends the model to the sync bucket and the visible list. Only the new model gets the
	 * updated bucket count: with 2 sync rows it gets size 3, while the older ones keep 2. Header
	 * ids are regenerated over the whole visible list, which renumbers the day groups in list
	 * order.
	 */
	public void updateNotifyDataSetChanged(ScheduleModel model){
		if(mTongBuListData == null){
			mTongBuListData = new ArrayList<>();
		}
		mTongBuListData.add(0,model);
		model.setSize(mTongBuListData.size());
		mListData.add(0,model);
		generateHeaderId(mListData);
		notifyDataSetChanged();
	}
	
	/**
	 * Every row sharing the id is changed, because one task can appear as several day rows. Type
	 * 11 sets the remind time to "0" and type 12 copies it from the argument; any other type
	 * changes nothing but still refreshes the adapter.
	 */
	public void updateTaskAlarmIcon(ScheduleModel scheduleModel,int type){
		if(mListData != null && mListData.size() > 0){
			for(ScheduleModel model : mListData){
				if(!TextUtils.isEmpty(model.getId())
						&& model.getId().equals(scheduleModel.getId())){
					if(type == 11){
						model.setRemindTime("0");
					}else if(type == 12){
						model.setRemindTime(scheduleModel.getRemindTime());
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A task split across several days has one copied row per day, and each of those rows gets its
	 * own increment.
	 */
	public void updateCommentCnt(String taskId){
		if (!TextUtils.isEmpty(taskId) && mListData != null && mListData.size() > 0) {
			for (ScheduleModel model : mListData) {
				if(model != null && !TextUtils.isEmpty(model.getId()) && model.getId().equals(taskId)){
					model.setComentCnt(model.getComentCnt() + 1);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The context must be a MainActivity, as the cast shows. A "delete" status rebuilds the list
	 * through updateDelete. Any other status replaces each visible row with the same id by a copy
	 * of the new model that keeps the old row's header id.
	 */
	public void updateSchedulePopupActivityResult(ScheduleModel model,
			int position) {
		if (mListData != null && mListData.size() > 0 && model != null) {
			if (model.getStatus().equals("delete")) {
				updateDelete(model);
			} else {
				for (int i = 0; i < mListData.size(); i++) {
					if (!TextUtils.isEmpty(mListData.get(i).getId())
							&& mListData.get(i).getId().equals(model.getId())) {
						int currentPosition = i;
						ScheduleModel tempModel = mListData.get(currentPosition);
						
						ScheduleModel insertModel = ScheduleModel
								.taskCopy(model);
						insertModel.setHeaderId(tempModel.getHeaderId());

						// For rows other than DELAY, the old row's header time is kept, so the
						// copy stays under the same day header; a DELAY row takes the header time
						// carried by the new model.
						if (!tempModel.getStatus().equals("DELAY")) {
							insertModel.setHeaderTime(tempModel.getHeaderTime());
						}
						updateModel(insertModel, tempModel.getHeaderId(), currentPosition);
					}
				}
			}
			notifyDataSetChanged();
			((MainActivity) mContext).supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Reloads the stored range at once, without the pull animation, and marks the load as not
	 * user-initiated.
	 */
	public void reflushLoaclData(boolean isCaldanerChange) {
		mRefreshFlag = false;
		doHttpGetTaskByDateRanges(mStart, mEnd, isCaldanerChange);
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	
    
	/**
	 * All three constructors pass through here; the layout is inflated straight into this
	 * LinearLayout, so rootView is this view.
	 */
	private void init(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		rootView = inflater.inflate(R.layout.fragment_schedule_list, this);
		findViewById();
		mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
	}

	private void findViewById() {
		layoutAdd = (LinearLayout) rootView.findViewById(R.id.layoutAdd);
		ivCreate = (ImageView) rootView.findViewById(R.id.ivCreate);
		etInput = (EditText) rootView.findViewById(R.id.etInput);

		mRefreshView = (PullRefreshLayout) rootView
				.findViewById(R.id.pullToRefresh);
		mRefreshView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// autoRefresh() also enters onRefreshBegin, so this flag is the only way to tell a
				// finger pull apart from a programmatic refresh.
				final boolean isUserPull = !frame.isAutoRefresh();
				// The fetch starts 1.5 s after the refresh begins and reads mStart and mEnd at
				// that moment, not when the pull started.
				mRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						mRefreshFlag = isUserPull;
						doHttpGetTaskByDateRanges(mStart, mEnd, false);
					}
				}, 1500);
			}

		});

		mList = (StickyListHeadersListView) rootView
				.findViewById(R.id.sticky_list);
		no_task_empty = (ImageView) rootView.findViewById(R.id.no_task_empty);
		mListData = new ArrayList<ScheduleModel>();
		mAdapter = new ScheduleItemAdapter2(mContext, mListData, mLabels, this);
		mList.setAdapter(mAdapter);
		mAdapter.setListView(mList);


		// The header's right-hand button shows the show_all text while its group is trimmed to
		// three rows, so a click on it expands the group; any other text collapses it.
		mList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				LogUtils.d("itemPostion === " + itemPosition + ", headerId === " + headerId);
				TextView textView = (TextView) header.findViewById(R.id.header_right_btn);
				boolean isShowAll = false;
				if (textView.getText().toString().equals(getResources().getString(R.string.show_all))) {
					isShowAll = true;
				}

				pickUpOrSpreadData(headerId, isShowAll);
			}
		});
		ivCreate.setOnClickListener(this);
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// 6 is the value of EditorInfo.IME_ACTION_DONE; IME_NULL covers the Enter key of a
				// hardware keyboard.
				if (actionId == EditorInfo.IME_NULL || actionId == 6) {
					doSubmit();
					return true;
				}
				return false;
			}
		});
	}

	public void autoFresh() {
		mRefreshView.autoRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCreate:
			// The fast double-click check keeps two create screens from opening; the typed text is
			// passed along as the "desc" extra.
			if (!Utils.isFastDoubleClick()) {
				Intent intent = new Intent(mContext, TaskCreateActivity.class);
				intent.putExtra("desc", etInput.getText().toString());
				mContext.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Does not request data itself. After 200 ms it stores the range and calls autoRefresh(); the
	 * refresh handler then fetches 1.5 s later. Because the fields are assigned in the same
	 * runnable, well before that delayed fetch runs, the fetch sees the new range.
	 */
	public void doHttpGetTaskByDateRange(String start, final String end,
			boolean isChange) {
		final String startTime = start;
		final String endTime = end;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshView.autoRefresh();
				mRefreshFlag = false;
				mStart = startTime;
				mEnd = endTime;
			}
		}, 200);
	}

	public void doHttpGetTaskByDateRanges(final String start, final String end,
			final boolean isCalendarChange) {
		// The range is stored before the network check, so a later pull retries the same range
		// even when this call had no connection.
		mStart = start;
		mEnd = end;
		if (XHttpHelper.checkHttp(mContext)) {
			final String url = URLList
					.getFullUrl("/rest/task/find-by-end-date.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("start", start);
			params.put("end", end);
			params.put("noSet", true);
			params.put("complete", "0");
			params.put("limit", 400);
			params.put("isNewVersion", 1);
			
			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, false, null, false) {
				@Override
				public void onStart() {
					super.onStart();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					// checkError yields null when the response reports an error; the displayed
					// rows then stay as they were.
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody, "同步任务数据失败");
					if (payload != null) {
						JSONObject page = payload.optJSONObject("page");
						if (page != null) {
							JSONArray list = page.optJSONArray("content");
							// Only the week that contains today is cached, and it is stored as the
							// raw content string rather than the parsed models.
							if (isSameWeek(start, end)) {
								saveDataToDB(start, end,
										page.optString("content"));
							}
							Gson gson = new Gson();
							Type listType = new TypeToken<List<ScheduleModel>>() {
							}.getType();
							List<ScheduleModel> mTasks = gson.fromJson(
									list.toString(), listType);
							// Order matters: local sync entries go first, then server tasks, and
							// setListData rebuilds the display order from that combined list.
							mListData.clear();
							List<ScheduleModel> syncList = TaskLocalDBHelper
									.getSyncScheduleList(mContext);
							if (syncList != null && syncList.size() > 0) {
								mListData.addAll(syncList);
							}
							((MainActivity) mContext)
									.supportInvalidateOptionsMenu();
							mListData.addAll(mTasks);
							mListData = setListData(mListData, start, end);
							// When no rows are left, both the refresh layout and the list are
							// hidden behind the empty-state image.
							if (mListData != null && mListData.size() == 0) {
								mRefreshView.setVisibility(View.GONE);
								mList.setVisibility(View.GONE);
								no_task_empty.setVisibility(View.VISIBLE);
							} else if (mListData != null && mListData.size() > 0) {
								mRefreshView.setVisibility(View.VISIBLE);
								mList.setVisibility(View.VISIBLE);
								no_task_empty.setVisibility(View.GONE);
							}

							// 这里刷新大日历选中的那天
							mAdapter.setHeaderSection(getSelectionId());
							// The adapter receives the rebuilt rows only after getSelectionId has
							// read their header ids, which setListData has just assigned.
							mAdapter.updateData(mListData, mLabels);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header,
						String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					// On failure the previous rows stay; the adapter is only asked to redraw.
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Ends the refresh animation 300 ms after the request finishes, whatever the
					// outcome.
					mRefreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRefreshView.refreshComplete();
						}
					}, 300);
				}
			});
		} else {
			// Without a network connection nothing is requested, and the pull animation is
			// dismissed after 500 ms.
			mRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshView.refreshComplete();
					mAdapter.notifyDataSetChanged();
				}
			}, 500);
		}
	}

	/**
	 * Places a task on the day timeline. The range runs from the start of the first day to
	 * setEndTimeDayStart, which holds getDayEndTime of the last day. A task with no start time (0)
	 * is added once, itself rather than a copy, at its end time, and only if that time falls
	 * inside the range. Otherwise the start and end are clamped to the range, with an end of 0
	 * meaning the range end, and one copy is added per calendar day, dated at that day's start.
	 */
	private void setHeaderTimeListData(ScheduleModel model,
			String startTimeStr, String endTimeStr) {
		long startTime = model.getStartTimeStamp();
		long endTime = model.getEndDateStamp();

		long setStartTimeDayStart = DateUtils
				.getDayStartTime(DateUtils.formatDateToLong2(startTimeStr));
		long setEndTimeDayStart = DateUtils
				.getDayEndTime(DateUtils.formatDateToLong2(endTimeStr));

		if (startTime == 0) {
			if (endTime <= setEndTimeDayStart
					&& endTime >= setStartTimeDayStart) {
				model.setHeaderTime(endTime);
				mHeaderTimeListData.add(model);
			}
		} else {
			if (startTime < setStartTimeDayStart) {
				startTime = setStartTimeDayStart;
			}

			if (endTime == 0 || endTime > setEndTimeDayStart) {
				endTime = setEndTimeDayStart;
			}

			long tempDayStartTime = DateUtils.getDayStartTime(startTime);
			long tempDayEndTime = DateUtils.getDayEndTime(endTime);

			// If the clamped end day falls before the start day, for example a task that ended
			// before the range began, no row is added.
			if (tempDayEndTime > tempDayStartTime) {
				// Whole days between the two bounds, plus one. If the day end is the last moment
				// before midnight, Monday 10:00 to Wednesday 09:00 spans just under 3 days: 2
				// whole days plus 1 gives copies at Monday, Tuesday and Wednesday 00:00.
				long intervalDays = (tempDayEndTime - tempDayStartTime) / 24
						/ 3600 / 1000 + 1;
				for (long i = 0; i < intervalDays; i++) {
					ScheduleModel tempModel = ScheduleModel.taskCopy(model);
					tempModel.setHeaderTime(i * 24 * 3600 * 1000
							+ tempDayStartTime);
					mHeaderTimeListData.add(tempModel);
				}
			}
		}
	}

	/**
	 * Rebuilds the visible list from scratch. The sync test runs first, so a DELAY or NEW task
	 * whose upload is PROCEEDING counts as sync. Each bucket gets header ids, and each group
	 * records its full size. The list is then filled in the order sync, NEW, DELAY and
	 * NOT_APPRAISED, each with at most three rows, followed by the whole timeline. The list it was
	 * given is returned, after being posted to the Handler.
	 */
	private List<ScheduleModel> setListData(
			List<ScheduleModel> listData, String startTimeStr, String endTimeStr) {

		if (mTongBuListData.size() > 0) {
			mTongBuListData.clear();
		}

		if (mDelayListData.size() > 0) {
			mDelayListData.clear();
		}

		if (mNewListData.size() > 0) {
			mNewListData.clear();
		}

		if (mNotAppraisedListData.size() > 0) {
			mNotAppraisedListData.clear();
		}

		if (mHeaderTimeListData.size() > 0) {
			mHeaderTimeListData.clear();
		}

		for (ScheduleModel model : listData) {
			model.setShowAll(0);
			if (model.getStatus().equals("TONGBU")
					|| (!TextUtils.isEmpty(model.getUploadStatus()) && model
							.getUploadStatus().equals("PROCEEDING"))) {
				mTongBuListData.add(model);
			} else if (model.getStatus().equals("DELAY")) {
				mDelayListData.add(model);

				ScheduleModel tempModel = ScheduleModel.taskCopy(model);
				tempModel.setHeaderTime(tempModel.getEndDateStamp());
				// The timeline copy of a delayed task is relabelled, so generateHeaderId gives it
				// a day id instead of -1, and getSelectionId, which skips DELAY rows, can still
				// select it.
				tempModel.setStatus("REDAY");

				setHeaderTimeListData(tempModel, startTimeStr, endTimeStr);
			} else if (model.getStatus().equals("NEW")) {
				mNewListData.add(model);
			} else if (model.getStatus().equals("NOT_APPRAISED")) {
				mNotAppraisedListData.add(model);
			} else {
				setHeaderTimeListData(model, startTimeStr, endTimeStr);
			}
		}

		// Collections.sort is stable, so tasks on the same day keep their input order, with sync
		// entries ahead of server tasks. Sorting before generateHeaderId makes day ids rise with
		// the date: the earliest day gets 1.
		Collections.sort(mHeaderTimeListData, new Comparator<ScheduleModel>() {
			@Override
			public int compare(ScheduleModel lhs, ScheduleModel rhs) {
				return new Long(lhs.getHeaderTime())
						.compareTo(new Long(rhs.getHeaderTime()));
			}
		});

		// The models are now referenced only by the buckets, so clearing the input list loses
		// nothing.
		listData.clear();

		mTongBuListData = generateHeaderId(mTongBuListData);
		mDelayListData = generateHeaderId(mDelayListData);
		mNewListData = generateHeaderId(mNewListData);
		mNotAppraisedListData = generateHeaderId(mNotAppraisedListData);
		mHeaderTimeListData = generateHeaderId(mHeaderTimeListData);

		// The size is the full bucket count, set before trimming: with 5 NEW tasks each row
		// carries 5 while only 3 are shown.
		for (ScheduleModel model : mTongBuListData) {
			model.setSize(mTongBuListData.size());
		}
		if (mTongBuListData.size() > 3) {
			listData.addAll(mTongBuListData.subList(0, 3));
		} else {
			listData.addAll(mTongBuListData);

		}

		for (ScheduleModel model : mNewListData) {
			model.setSize(mNewListData.size());
		}
		if (mNewListData.size() > 3) {
			listData.addAll(mNewListData.subList(0, 3));
		} else {
			listData.addAll(mNewListData);
		}
		
		for (ScheduleModel model : mDelayListData) {
			model.setSize(mDelayListData.size());
		}
		if (mDelayListData.size() > 3) {
			listData.addAll(mDelayListData.subList(0, 3));
		} else {
			listData.addAll(mDelayListData);
		}

		for (ScheduleModel model : mNotAppraisedListData) {
			model.setSize(mNotAppraisedListData.size());
		}
		if (mNotAppraisedListData.size() > 3) {
			listData.addAll(mNotAppraisedListData.subList(0, 3));
		} else {
			listData.addAll(mNotAppraisedListData);
		}

		listData.addAll(mHeaderTimeListData);
		
		sendMessage(listData);
		return listData;
	}

	/**
	 * Expands or collapses one fixed group in place; clicks on day headers (id 1 or above) do
	 * nothing. The group's rows are found by header id from its first position, replaced by either
	 * the full bucket or its first three entries, and those entries are flagged with showAll 1
	 * (expanded) or 0. If the list was scrolled past the group's start, it jumps back there so
	 * that collapsing does not leave the view beyond the shortened content.
	 */
	private void pickUpOrSpreadData(long headerId, boolean isShowAll) {
		List<ScheduleModel> tempListData = new ArrayList<ScheduleModel>();

		List<ScheduleModel> tempDeleteData;
		int insertIndex = -1;

		if (headerId == -3) {
			if (isShowAll) {
				tempListData = mTongBuListData;
			} else {
				tempListData = mTongBuListData.subList(0, 3);
			}
		} else if (headerId == -2) {
			if (isShowAll) {
				tempListData = mNewListData;
			} else {
				tempListData = mNewListData.subList(0, 3);
			}
		} else if (headerId == -1) {
			if (isShowAll) {
				tempListData = mDelayListData;
			} else {
				tempListData = mDelayListData.subList(0, 3);
			}
		} else if (headerId == 0) {
			if (isShowAll) {
				tempListData = mNotAppraisedListData;
			} else {
				tempListData = mNotAppraisedListData.subList(0, 3);
			}
		} else {
			return;
		}

		tempDeleteData = new ArrayList<ScheduleModel>();
		for (int i = 0; i < mListData.size(); i++) {
			if (mListData.get(i).getHeaderId() == headerId) {
				if (insertIndex == -1) {
					insertIndex = i;
				}
				tempDeleteData.add(mListData.get(i));
			}
		}

		if (insertIndex != -1) {
			for (ScheduleModel model : tempListData) {
				model.setShowAll((isShowAll) ? 1 : 0);
			}
			mListData.removeAll(tempDeleteData);
			mListData.addAll(insertIndex, tempListData);
			int firstPosition=mList.getFirstVisiblePosition();
			mAdapter.notifyDataSetChanged();
			if(firstPosition>insertIndex){
				mList.setSelection(insertIndex);
			}
		}
	}

	/**
	 * Keeps a fixed-group bucket in step with an edited row. The matching bucket entry is
	 * replaced, and the new model takes its header id and expand flag. Day-group ids (1 and above)
	 * only replace the visible row. Either way, the row at position in mListData is overwritten.
	 */
	private void updateModel(ScheduleModel scheduleModel, long headerId,
			int position) {
		if (headerId == -3) {
			if (mTongBuListData != null) {
				scheduleModel.setSize(mTongBuListData.size());
				for (int i = 0; i < mTongBuListData.size(); i++) {
					if (mTongBuListData.get(i).getId().equals(scheduleModel.getId())) {
						scheduleModel.setHeaderId(mTongBuListData.get(i).getHeaderId());
						scheduleModel.setShowAll(mTongBuListData.get(i).getShowAll());
						mTongBuListData.remove(i);
						mTongBuListData.add(i, scheduleModel);
					}
				}
			}
		} else if (headerId == -2) {
			if (mNewListData != null) {
				scheduleModel.setSize(mNewListData.size());
				for (int i = 0; i < mNewListData.size(); i++) {
					if (mNewListData.get(i).getId().equals(scheduleModel.getId())) {
						scheduleModel.setHeaderId(mNewListData.get(i).getHeaderId());
						scheduleModel.setShowAll(mNewListData.get(i).getShowAll());
						mNewListData.remove(i);
						mNewListData.add(i, scheduleModel);
					}
				}
			}
		} else if (headerId == -1) {
			if (mDelayListData != null) {
				scheduleModel.setSize(mDelayListData.size());
				for (int i = 0; i < mDelayListData.size(); i++) {
					if (mDelayListData.get(i).getId().equals(scheduleModel.getId())) {
						scheduleModel.setShowAll(mDelayListData.get(i).getShowAll());
						scheduleModel.setHeaderId(mDelayListData.get(i).getHeaderId());
						mDelayListData.remove(i);
						mDelayListData.add(i, scheduleModel);
					}
				}
			}
		} else if (headerId == 0) {
			if (mNotAppraisedListData != null) {
				scheduleModel.setSize(mNotAppraisedListData.size());
				for (int i = 0; i < mNotAppraisedListData.size(); i++) {
					if (mNotAppraisedListData.get(i).getId().equals(scheduleModel.getId())) {
						scheduleModel.setHeaderId(mNotAppraisedListData.get(i).getHeaderId());
						scheduleModel.setShowAll(mNotAppraisedListData.get(i).getShowAll());
						mNotAppraisedListData.remove(i);
						mNotAppraisedListData.add(i, scheduleModel);
					}
				}
			}
		}

		mListData.remove(position);
		mListData.add(position, scheduleModel);
	}

	/**
	 * Each model records the count of its own bucket, which the adapter can show even when only
	 * three rows are visible.
	 */
	private void updateSize(List<ScheduleModel> list) {
		if (list != null && list.size() > 0) {
			for (ScheduleModel model : list) {
				model.setSize(list.size());
			}
		}
	}

	/**
	 * Removes the task from every bucket and rebuilds mListData in setListData's order. A group
	 * stays expanded when its first remaining entry has showAll 1; otherwise it is trimmed to
	 * three. Every timeline copy with the id is removed, since one task can occupy several days.
	 * The adapter is not notified here; the caller in updateSchedulePopupActivityResult does that.
	 */
	public void updateDelete(ScheduleModel model) {
		mListData.clear();

		if (mTongBuListData != null && mTongBuListData.size() > 0) {

			for (ScheduleModel tempModel : mTongBuListData) {
				if (model.getId().equals(tempModel.getId())) {
					mTongBuListData.remove(tempModel);
					// Leaving right after remove is required: continuing a for-each loop over a
					// list just modified would throw ConcurrentModificationException.
					break;
				}
			}

			if (mTongBuListData.size() > 0
					&& mTongBuListData.get(0).getShowAll() == 1) {
				mListData.addAll(mTongBuListData);
			} else if (mTongBuListData.size() > 3) {
				mListData.addAll(mTongBuListData.subList(0, 3));
			} else {
				mListData.addAll(mTongBuListData);
			}

			updateSize(mTongBuListData);
		}

		if (mNewListData != null && mNewListData.size() > 0) {
			for (ScheduleModel tempModel : mNewListData) {
				if (model.getId().equals(tempModel.getId())) {
					mNewListData.remove(tempModel);
					break;
				}
			}

			if (mNewListData.size() > 0 && mNewListData.get(0).getShowAll() == 1) {
				mListData.addAll(mNewListData);
			} else if (mNewListData.size() > 3) {
				mListData.addAll(mNewListData.subList(0, 3));
			} else {
				mListData.addAll(mNewListData);
			}

			updateSize(mNewListData);
		}

		if (mDelayListData != null && mDelayListData.size() > 0) {
			for (ScheduleModel tempModel : mDelayListData) {
				if (model.getId().equals(tempModel.getId())) {
					mDelayListData.remove(tempModel);
					break;
				}
			}

			if (mDelayListData.size() > 0
					&& mDelayListData.get(0).getShowAll() == 1) {
				mListData.addAll(mDelayListData);
			} else if (mDelayListData.size() > 3) {
				mListData.addAll(mDelayListData.subList(0, 3));
			} else {
				mListData.addAll(mDelayListData);
			}

			updateSize(mDelayListData);
		}

		if (mNotAppraisedListData != null && mNotAppraisedListData.size() > 0) {
			for (ScheduleModel tempModel : mNotAppraisedListData) {
				if (model.getId().equals(tempModel.getId())) {
					mNotAppraisedListData.remove(tempModel);
					break;
				}
			}

			if (mNotAppraisedListData.size() > 0
					&& mNotAppraisedListData.get(0).getShowAll() == 1) {
				mListData.addAll(mNotAppraisedListData);
			} else if (mNotAppraisedListData.size() > 3) {
				mListData.addAll(mNotAppraisedListData.subList(0, 3));
			} else {
				mListData.addAll(mNotAppraisedListData);
			}

			updateSize(mNotAppraisedListData);
		}

		if (mHeaderTimeListData != null) {
			List<ScheduleModel> tempHeaderList = new ArrayList<ScheduleModel>();

			for (ScheduleModel tempModel : mHeaderTimeListData) {
				if (model.getId().equals(tempModel.getId())) {
					tempHeaderList.add(tempModel);
				}
			}

			mHeaderTimeListData.removeAll(tempHeaderList);

			mListData.addAll(mHeaderTimeListData);
		}
		sendMessage(mListData);
	}

	/**
	 * Rewrites header ids in place and returns the same list. Sync rows get -3, NOT_APPRAISED 0,
	 * NEW -2 and DELAY -1. Every other status is grouped by the day string that genTimeData3 makes
	 * from its header time, with ids numbered from 1 in order of first appearance: days Mon, Mon,
	 * Tue give 1, 1, 2. Numbering restarts at 1 on each call.
	 */
	private List<ScheduleModel> generateHeaderId(
			List<ScheduleModel> list) {
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();

		int mHeaderId = 1;
		List<ScheduleModel> hasHeaderIdList = new ArrayList<ScheduleModel>();
		ListIterator<ScheduleModel> it = list.listIterator();
		while (it.hasNext()) {
			ScheduleModel mGridItem = it.next();
			if (!mGridItem.getStatus().equals("TONGBU")
					&& (TextUtils.isEmpty(mGridItem.getUploadStatus()) || !mGridItem
							.getUploadStatus().equals("PROCEEDING"))) {
				if (mGridItem.getStatus().equals("NOT_APPRAISED")) {
					mGridItem.setHeaderId(0);
				} else if (mGridItem.getStatus().equals("NEW")) {
					mGridItem.setHeaderId(-2);
				} else if (mGridItem.getStatus().equals("DELAY")) {
					mGridItem.setHeaderId(-1);
				} else {
					String ymd = TimeUtils.genTimeData3(
							mGridItem.getHeaderTime(), 0);

					if (!mHeaderIdMap.containsKey(ymd)) {
						mGridItem.setHeaderId(mHeaderId);
						mHeaderIdMap.put(ymd, mHeaderId);
						mHeaderId++;
					} else {
						mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
					}
				}
			} else {
				mGridItem.setHeaderId(-3);
			}
			hasHeaderIdList.add(mGridItem);
		}
		list.clear();
		list.addAll(hasHeaderIdList);
		return list;
	}

	/**
	 * The message carries the live list, not a copy, so the receiver sees later edits to it;
	 * mHandler must have been set through setmHandler.
	 */
	private void sendMessage(List<ScheduleModel> hasHeaderIdList) {
		Message msg = new Message();
		msg.what = 111;
		msg.obj = hasHeaderIdList;
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns the header id of the first day-group row whose header time lies between the selected
	 * date's midnight and 24 h later, both ends inclusive, or Long.MIN_VALUE if no row matches.
	 * DELAY rows are skipped, and fixed groups are excluded by requiring an id of 1 or more.
	 */
	public long getSelectionId() {
		CalendarItem item = SelectDateManager.getInstance().getSelecteItem();
		Calendar cal = new GregorianCalendar(item.year, item.month, item.date);
		long time = cal.getTimeInMillis();// 取得此时间的时间戳
		long selectId = Long.MIN_VALUE;
		long timeOffset = time + (60 * 60 * 24 * 1000);// 一天
		for (int i = 0; i < mListData.size(); i++) {
			ScheduleModel m = mListData.get(i);
			if ("DELAY".equals(m.getStatus())) {// 预期的不参与选中选中某一天
				continue;
			}
			int headId = m.getHeaderId();
			if (m.getHeaderTime() >= time && m.getHeaderTime() <= timeOffset
					&& headId >= 1) {
				selectId = headId;
				break;
			}
		}
		return selectId;
	}

	/**
	 * Uses the same 24 h window as getSelectionId but does not skip DELAY rows. It always resets
	 * the highlighted section, to Long.MIN_VALUE when nothing matches, and scrolls only when a row
	 * was found.
	 */
	public void doLocation(long time) {
		int position = -1;
		long secionId = Long.MIN_VALUE;
		long timeOffset = time + (60 * 60 * 24 * 1000);// 一天
		for (int i = 0; i < mListData.size(); i++) {
			ScheduleModel m = mListData.get(i);
			int headId = m.getHeaderId();
			if (m.getHeaderTime() >= time && m.getHeaderTime() <= timeOffset
					&& headId >= 1) {
				position = i;
				secionId = headId;
				break;
			}
		}
		mAdapter.setHeaderSection(secionId);
		if (position != -1) {
			
			mList.setSelection(position);
		}
	}
	
	public void resetListHeaderSection(){
		mAdapter.setHeaderSection(Long.MIN_VALUE);
	}


	/**
	 * Checks only the visible rows; after a rebuild, the delay group shows at least one row
	 * whenever it is non-empty.
	 */
	public boolean hasDelayTasks() {
		if (mListData != null && mListData.size() > 0) {
			for (ScheduleModel model : mListData) {
				if (model.getStatus().equals("DELAY")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the cached response for the week containing cal and merges it with the local sync
	 * entries, just as the network path does. Missing or empty content leaves the list untouched.
	 * Malformed JSON throws before mListData is cleared, so the old rows survive; unlike the
	 * network path, the empty-state views are not toggled here.
	 */
	public void getDataFromDB(Calendar cal) {
			String start = DateTimeUtils.getCurrentWeekDayStartTime(cal);
			String end = DateTimeUtils.getCurrentWeekDayEndTime(cal);
		
		TaskDBHelper taskDBHelper = TaskDBHelper.getInstance();
		taskDBHelper.openDatabase();
		TaskDbModel model = taskDBHelper.getTaskDbModelFromCal(
				mLoginModel.getId(), start, end);
		taskDBHelper.closeDatabase();
		if (model != null && !TextUtils.isEmpty(model.getContent())) {
			try {
				JSONArray list = new JSONArray(model.getContent());
				Gson gson = new Gson();
				Type listType = new TypeToken<List<ScheduleModel>>() {
				}.getType();
				List<ScheduleModel> mTasks = gson.fromJson(list.toString(),
						listType);
				mListData.clear();
				List<ScheduleModel> syncList = TaskLocalDBHelper
						.getSyncScheduleList(mContext);
				if (syncList != null && syncList.size() > 0) {
					mListData.addAll(syncList);
				}
				mListData.addAll(mTasks);
				mListData = setListData(mListData, start, end);
				mAdapter.setHeaderSection(getSelectionId());
				mAdapter.updateData(mListData, mLabels);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the rows stored under this endpoint's url before inserting the new one, then closes
	 * the database.
	 */
	private void saveDataToDB(String start,String end,String content) {
		TaskDbModel model = new TaskDbModel();
		model.setUserId(mLoginModel.getId());
		model.setUrl("/rest/task/find-by-end-date.json");
		model.setStartDate(start);
		model.setEndDate(end);
		model.setContent(content);
		TaskDBHelper taskDBHelper = TaskDBHelper.getInstance();
		taskDBHelper.openDatabase();
		taskDBHelper.deleteByUrl("/rest/task/find-by-end-date.json");
		taskDBHelper.insert(model);
		taskDBHelper.closeDatabase();
	}

	/**
	 * Exact string comparison against the current week's bounds, computed from the device clock at
	 * call time.
	 */
	public boolean isSameWeek(String start, String end) {
		Calendar calendar = Calendar.getInstance();
		String tempStart = DateTimeUtils
				.getCurrentWeekDayStartTime(calendar);
		String tempEnd = DateTimeUtils
				.getCurrentWeekDayEndTime(calendar);
		if (start.equals(tempStart) && end.equals(tempEnd)) {
			return true;
		} else {

			return false;
		}
	}
	/**
	 * Creates a LOCAL task from the typed text. The client id joins "A_", the user id and the
	 * current millis: user 42 at millis 1000 gives "A_42_1000". The task is broadcast first so
	 * that it appears at once, then queued in the local database, then uploaded, and finally the
	 * input is cleared. Empty text does nothing.
	 */
	private void doSubmit() {

		String desc = etInput.getText().toString();
		if (!TextUtils.isEmpty(desc)) {
			TaskLocalModel model = new TaskLocalModel();
			model.setStatus("LOCAL");
			model.setCreatedTimeStamp(System.currentTimeMillis());
			model.setDesc(desc);
			MemberModel creator = new MemberModel();
			creator.setName(mLoginModel.getShowName());
			creator.setAvatar(mLoginModel.getAvatar());
			model.setCreator(creator);
			model.setClientTaskId("A_" + mLoginModel.getId() + "_"
					+ System.currentTimeMillis());

			model.setStatusDetails("同步...");

			modifyTask(model, -1);
			addTaskToUploadQuene(model);
			doCreateTask(model);
			etInput.setText("");
		}
	}

	/**
	 * Broadcasts the task as change type 10; position -1 marks a fresh local insert, and 0 marks a
	 * confirmation after the upload.
	 */
	private void modifyTask(TaskLocalModel localModel, int position) {
		Intent intent = new Intent(
				MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putParcelable("taskModel",
				ScheduleModel.task2ScheduleSync(localModel));
		bundle.putInt("change_type", 10);
		bundle.putInt("position", position);
		intent.putExtra("bundle", bundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Uploads the task as a one-element JSON array under "tasks", with a 60 s timeout. A SUCCESS
	 * reply carries uploadStateMap, keyed by client task id. States "0" and "1" remove the
	 * matching local row and rebroadcast the submitted model. Any other state, as well as a failed
	 * request or no network, hands the work to TaskHelper.initTaskHelper.
	 */
	private void doCreateTask(final TaskLocalModel model) {
		model.setUploadStatus("FINISHED");
		String url = URLList.getFullUrl("/rest/task/upload-offline-tasks.json");
		XHttpParamsWithToken mParams = new XHttpParamsWithToken(mContext);
		JSONArray array = new JSONArray();
		array.put(model.getJson());
		mParams.put("tasks", array.toString());

		// parameters carry the login token, so only the url is logged
		LogUtils.i("发送请求：\n" + url);
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpClient.post(url, mParams, true, false, 60 * 1000,
					new XHttpHandler(mContext) {

						@Override
						public void onSuccess(int statusCode, Header[] header,
								String responseBody) {
							super.onSuccess(statusCode, header, responseBody);
							LogUtils.d("responseBody === " + responseBody);
							JSONObject payload = XHttpHelper.checkError(
									mContext, responseBody,
									mContext.getString(R.string.loading_fail));
							if (payload != null) {
								try {
									// The body is parsed again because the code and the nested
									// payload.uploadStateMap are read from the full response.
									JSONObject o = new JSONObject(responseBody);
									if (o.optString("code").equals("SUCCESS")) {

										JSONObject uploadStateMap = o
												.optJSONObject("payload")
												.optJSONObject("uploadStateMap");

										TaskLocalDBHelper taskLocalDB = TaskLocalDBHelper
												.getInstance();
										taskLocalDB.openDatabase();
										ArrayList<TaskLocalModel> list2 = taskLocalDB
												.getAllTaskLocalList();
										if (uploadStateMap != null && list2 != null && list2.size() > 0) {
											Iterator<String> it = uploadStateMap.keys();
											while (it.hasNext()) {
												String clientTaskId = String.valueOf(it.next());
												String uploadState = uploadStateMap
														.optJSONObject(clientTaskId).getString("uploadState");
												for(TaskLocalModel localModel : list2){
													if (clientTaskId != null
															&& clientTaskId.equals(localModel.getClientTaskId())) {
														if (uploadState.equals("1") || uploadState.equals("0")) {
															taskLocalDB.delByClientTaskId(localModel.getClientTaskId());
															modifyTask(model, 0);
														} else {
															TaskHelper.initTaskHelper(
																	mContext.getApplicationContext(),
																	mLoginModel.getId());
														}
													}
												}
											}
										}
										taskLocalDB.closeDatabase();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] header,
								String responseBody, Throwable throwable) {
							super.onFailure(statusCode, header, responseBody,
									throwable);
							TaskHelper.initTaskHelper(
									mContext.getApplicationContext(),
									mLoginModel.getId());
						}
					});
		} else {
			TaskHelper.initTaskHelper(mContext.getApplicationContext(),
					mLoginModel.getId());
		}
	}

	/**
	 * Stores the task in the local table, so a successful upload can later find it by client task
	 * id and delete it.
	 */
	private void addTaskToUploadQuene(TaskLocalModel model) {
		TaskLocalDBHelper taskLocalDB = TaskLocalDBHelper.getInstance();
		taskLocalDB.openDatabase();
		taskLocalDB.insert(model);
		taskLocalDB.closeDatabase();
	}
}
