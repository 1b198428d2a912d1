/*
 * Shows day, week and month summary pages in a pager that a radio group drives, and keeps the
 * three pages in step. Checking a radio button moves the pager, refreshes that page and tells an
 * optional calendar-type listener. A pager page change checks the matching button. Each page
 * reports date picks through onSwitch, which adjusts the date and passes it to the other two
 * pages. A receiver registered in onActivityCreated and unregistered in onDestroy refreshes one
 * page on upload or group-update broadcasts. listLayouts is only built in onCreateView, so the
 * receiver and onSwitch rely on it having run.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.fenvelin.cal.data.CalendarItem;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.summary.inner.OnCalendarTypeSwitchListener;
import com.quadania.tw.activity.summary.inner.OnSummaryTypeSwitchListener;
import com.quadania.tw.activity.summary.inner.SubSummaryLayout;
import com.quadania.tw.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SubSummaryListFragment extends BaseFragment implements
		OnSummaryTypeSwitchListener {

	private RadioGroup mRadioGroup;
	private CustomViewPager mCustomViewPager;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Fixed order day, week, month: a list index equals the pager position and the radio button
	 * mapping used in initView.
	 */
	private List<SubSummaryLayout> listLayouts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_mine_summary_list,
				container, false);
		// initView must run first, because initData sets the adapter on the pager that initView
		// looks up.
		initView(mRootView);
		initData();
		return mRootView;
	}

	private void initData() {
		listLayouts = new ArrayList<SubSummaryLayout>();
		listLayouts.add(new SubSummaryLayout(mContext,
				"WORK_SUMMARY_DAY", this));
		listLayouts.add(new SubSummaryLayout(mContext,
				"WORK_SUMMARY_WEEK", this));
		listLayouts.add(new SubSummaryLayout(mContext,
				"WORK_SUMMARY_MONTH", this));
		mPagerAdapter = new MyPagerAdapter();
		mCustomViewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * 返回当前页的类型，未初始化时默认为日
	 */
	public String getCurrentSelectType() {
		String type = "WORK_SUMMARY_DAY";
		if (listLayouts==null||mCustomViewPager==null) {
			return type;
		}
		// The pager position indexes listLayouts directly, which works only because both use the
		// same day/week/month order.
		return listLayouts.get(mCustomViewPager.getCurrentItem()).getType();
	}

	/**
	 * Index 0, 1 or 2 selects day, week or month. Before the view exists the call does nothing.
	 */
	public void setCheckIndex(int index) {
		if (mCustomViewPager != null) {
			mCustomViewPager.setCurrentItem(index);
		}
	}

	private void initView(View mRootView) {
		mCustomViewPager = (CustomViewPager) mRootView
				.findViewById(R.id.viewpager);
		mCustomViewPager.setCanScroll(false);
		mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// A checked id that matches none of the cases falls back to index 0, the
						// day page.
						int index = 0;
						switch (checkedId) {
						case R.id.radio_day:
							index = 0;
							break;
						case R.id.radio_week:
							index = 1;
							break;
						case R.id.radio_month:
							index = 2;
							break;
						}
						mCustomViewPager.setCurrentItem(index);
						listLayouts.get(index).refreshView();
						if (onCalendarTypeSwitchListener!=null) {
							onCalendarTypeSwitchListener.onSwitch(index, listLayouts.get(index).getType());
						}
					}
				});

		mCustomViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Any position other than 0 or 1 maps to month. RadioGroup ignores a check
						// of the button already checked, so a page change caused by the radio
						// listener does not trigger that listener a second time.
						mRadioGroup
								.check(position == 0 ? R.id.radio_day
										: (position == 1 ? R.id.radio_week
												: R.id.radio_month));
					}
				});
	}

	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listLayouts == null ? 0 : listLayouts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listLayouts.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same layout instances are added and removed each time rather than recreated, so
			// a page keeps its state across instantiate and destroy.
			View view = listLayouts.get(position);
			container.addView(view);
			return view;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_UPLAOD
					.equals(intent.getAction())) {
				String receiverType = intent.getStringExtra("receiverType");
				String type = intent.getStringExtra("type");
				// Upload broadcasts are acted on only when the receiverType extra is non-empty.
				// Group updates have no such check.
				if (!TextUtils.isEmpty(receiverType)) {
					if ("WORK_SUMMARY_DAY".equals(type)) {
						listLayouts.get(0).refresh();
					} else if ("WORK_SUMMARY_WEEK".equals(type)) {
						listLayouts.get(1).refresh();
					} else {
						listLayouts.get(2).refresh();
					}
				}
			} else if (MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE
					.equals(intent.getAction())) {
				String type = intent.getStringExtra("type");
				if ("WORK_SUMMARY_DAY".equals(type)) {
					listLayouts.get(0).refresh();
				} else if ("WORK_SUMMARY_WEEK".equals(type)) {
					listLayouts.get(1).refresh();
				} else {
					listLayouts.get(2).refresh();
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter(
				MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE);
		intentFilter
				.addAction(MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_UPLAOD);
		// The registration is on mContext and is paired with the unregister call in onDestroy.
		mContext.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onSwitch(String type, CalendarItem selectDate) {
		if (TextUtils.isEmpty(type)) {
			return;
		}
		CalendarItem calendarItem = selectDate;
		// Month selections become day 1 of the same month, e.g. month 4, day 17 becomes month 4,
		// day 1. Week selections move to the Sunday of that calendar week as java.util.Calendar
		// defines it. In a Sunday-first locale, Wednesday the 17th becomes Sunday the 14th.
		if ("WORK_SUMMARY_MONTH".equals(type)) {
			calendarItem = new CalendarItem(calendarItem.year,
					calendarItem.month, 1);
		} else if ("WORK_SUMMARY_WEEK".equals(type)) {
			Calendar c = new GregorianCalendar(calendarItem.year,
					calendarItem.month, calendarItem.date);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			calendarItem = new CalendarItem(c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DATE));
		}
		// The page whose type matches the sender is skipped. The other two receive the date
		// derived from the sender's type, not their own.
		for (int i = 0; i < listLayouts.size(); i++) {
			if (!type.equals(listLayouts.get(i).getType())) {
				listLayouts.get(i).switchDate(calendarItem);
			}
		}
	}
	/**
	 * Optional. When it is null, radio changes only switch and refresh pages.
	 */
	OnCalendarTypeSwitchListener onCalendarTypeSwitchListener;

	public OnCalendarTypeSwitchListener getOnCalendarTypeSwitchListener() {
		return onCalendarTypeSwitchListener;
	}

	public void setOnCalendarTypeSwitchListener(
			OnCalendarTypeSwitchListener onCalendarTypeSwitchListener) {
		this.onCalendarTypeSwitchListener = onCalendarTypeSwitchListener;
	}
}
