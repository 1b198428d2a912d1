/*
 * Horizontally scrolling tab strip tied to a ViewPager. setViewPager registers the strip as the
 * pager's page listener and builds one TextView tab per adapter page. A click on a tab pages the
 * pager to it. Each page selection recolours the tabs and scrolls the chosen one to the middle.
 * Tabs are only rebuilt when notifyDataSetChanged runs, so adapter changes need that call.
 */
package com.quadania.tw.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方可横向滚动的标签条：标签文字取自 getPageTitle，点标签翻到那一页，当前页标签高亮
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = Color.rgb(0xe5, 0x39, 0x35);
	private static final int COLOR_NORMAL = Color.rgb(0x33, 0x33, 0x33);

	private Context mContext;
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		// A HorizontalScrollView holds one child. The tab row takes its content width so it can
		// extend past the screen and scroll.
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			// Detaching from the previous pager stops its page changes from moving this strip
			// after a switch.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		// With no pager or no adapter, the strip is left empty rather than failing.
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		// 12 dp is converted to pixels for the current density, so a density of 2.0 gives 24 px of
		// side padding per tab.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each click listener captures its own final copy of the loop index, so every tab
			// pages to its own position.
			final int index = i;
			TextView tab = new TextView(mContext);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Highlights the pager's current page right after the rebuild, because no page-selected
		// event fires for it.
		setCurrentItem(mViewPager.getCurrentItem());
	}

	private void setCurrentItem(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			((TextView) mTabLayout.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		final View tab = mTabLayout.getChildAt(position);
		if (tab != null) {
			// The scroll centres the tab. For a 400 px strip and a 100 px tab at left 500, the
			// scroll goes to 500 - 150 = 350; smoothScrollTo clamps values outside the scrollable
			// range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only a settled selection updates the strip; the empty scroll callbacks mean the
		// highlight does not follow a drag in progress.
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
