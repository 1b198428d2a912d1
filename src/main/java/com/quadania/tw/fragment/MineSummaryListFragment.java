/*
 * Shows day, week and month summary lists as pages of a pager that cannot be swiped, kept in step
 * with a radio group. Checking a button moves the pager and tells the optional switch listener,
 * and a page change checks the matching button back. The pages are built in initData, which must
 * run after initView has found the pager. A broadcast receiver, registered in onActivityCreated
 * and unregistered in onDestroy, refreshes the page whose type matches a successful upload result.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.summary.inner.MineSummaryLayout;
import com.quadania.tw.activity.summary.inner.OnCalendarTypeSwitchListener;
import com.quadania.tw.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MineSummaryListFragment extends BaseFragment {

	private CustomViewPager mCustomViewPager;
	private RadioGroup mRadioGroup;

	/**
	 * Pages in fixed order day, week, month, so index 0, 1 and 2 serve as the pager position, the
	 * radio index and the listener index alike.
	 */
	private List<MineSummaryLayout> listLayouts;

	private MyPagerAdapter mPagerAdapter;
	OnCalendarTypeSwitchListener onCalendarTypeSwitchListener ;//切换日周月的监听

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine_summary_list,
				container, false);
		initView(view);
		initData();
		return view;
	}
	
	/**
	 * Returns the type string of the page on screen; before the view exists it falls back to the
	 * day type, which is also the pager's first page.
	 */
	public String getCurrentSelectType() {
		if(listLayouts != null && mCustomViewPager != null) {
			return listLayouts.get(mCustomViewPager.getCurrentItem()).getType();
		}
		
		return "WORK_SUMMARY_DAY";
	}

	/**
	 * Each MineSummaryLayout is itself a View and is used directly as a pager page, so the same
	 * three instances live for the whole fragment view.
	 */
	private void initData() {

		listLayouts = new ArrayList<MineSummaryLayout>();
		MineSummaryLayout itemDay = new MineSummaryLayout(
				mContext, "WORK_SUMMARY_DAY");
		MineSummaryLayout itemWeek = new MineSummaryLayout(
				mContext, "WORK_SUMMARY_WEEK");
		MineSummaryLayout itemMonth = new MineSummaryLayout(
				mContext, "WORK_SUMMARY_MONTH");

		listLayouts.add(itemDay);
		listLayouts.add(itemWeek);
		listLayouts.add(itemMonth);

		mPagerAdapter = new MyPagerAdapter();
		mCustomViewPager.setAdapter(mPagerAdapter);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered on mContext rather than tied to the view, so it stays active until onDestroy
		// unregisters it.
		mContext.registerReceiver(mSummaryUploadReceiver, new IntentFilter(
				MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_UPLAOD));
	}

	/**
	 * 0:表示天
	 * 1:表示周
	 * 2:表示月
	 * @param index
	 */
	public void setCheckIndex(int index){
		// Calls made before onCreateView are ignored because the pager is still null; a real page
		// change then fires onPageSelected, which checks the matching radio button.
		if(mCustomViewPager != null){
			mCustomViewPager.setCurrentItem(index);
		}
	}
	
	private void initView(View view) {
		mCustomViewPager = (CustomViewPager) view
				.findViewById(R.id.viewpager);
		// With swiping off, pages change only through the radio group or setCheckIndex.
		mCustomViewPager.setCanScroll(false);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// A checked id outside the three known buttons leaves the index at 0, so
						// the day page is shown.
						int checkIndex = 0;

						switch (checkedId) {
						case R.id.radio_day:
							
							checkIndex = 0;
							break;
						case R.id.radio_week:
							checkIndex = 1;
							break;
						case R.id.radio_month:
							checkIndex = 2;
							break;
						}

						// This fires onPageSelected, which checks the same id again; RadioGroup
						// ignores a check of the already-checked button, so the two listeners do
						// not call each other endlessly.
						mCustomViewPager.setCurrentItem(checkIndex);
						
						// Example: tapping the week button gives checkIndex 1 and passes 1 and
						// "WORK_SUMMARY_WEEK" to the listener.
						if(onCalendarTypeSwitchListener!=null){
							onCalendarTypeSwitchListener.onSwitch(checkIndex, listLayouts.get(checkIndex).getType());
						}
					}
					
				});

		mCustomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 maps to day, 1 to week and any other value to month.
				mRadioGroup
						.check(position == 0 ? R.id.radio_day : position == 1 ? R.id.radio_week
								: R.id.radio_month);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	

	}

	/**
	 * Serves the prebuilt views from listLayouts; the page object and its view are the same
	 * instance, which is why isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listLayouts == null ? 0 : listLayouts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the layout stays in listLayouts and instantiateItem adds the
			// same instance back, so its state survives.
			container.removeView(listLayouts.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = listLayouts.get(position);
			container.addView(item);
			return item;
		}

	}

	/**
	 * Acts only when the "result" extra is true; a missing extra counts as false and nothing is
	 * refreshed.
	 */
	BroadcastReceiver mSummaryUploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {

			if (intent != null) {
				boolean isUploadSuccess = intent.getBooleanExtra("result",
						false);

				if (isUploadSuccess) {
					
					String type = intent.getStringExtra("type");
					if ("WORK_SUMMARY_DAY".equals(type)) {
						listLayouts.get(0).refresh();
					} else if("WORK_SUMMARY_WEEK".equals(type)) {
						listLayouts.get(1).refresh();
					} else {
						listLayouts.get(2).refresh();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is set once where it is declared, so this removes the single registration made
		// in onActivityCreated.
		if (mSummaryUploadReceiver != null) {
			mContext.unregisterReceiver(mSummaryUploadReceiver);
		}
	}

	public OnCalendarTypeSwitchListener getOnCalendarTypeSwitchListener() {
		return onCalendarTypeSwitchListener;
	}

	public void setOnCalendarTypeSwitchListener(
			OnCalendarTypeSwitchListener onCalendarTypeSwitchListener) {
		this.onCalendarTypeSwitchListener = onCalendarTypeSwitchListener;
	}
}
